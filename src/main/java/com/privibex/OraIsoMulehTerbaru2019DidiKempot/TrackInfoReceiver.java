/*
 * Fills the outer Audio536282 track info fields from a looked-up TrackInfo, using empty artist,
 * album and year when none arrives, then shows dialog 2.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class TrackInfoReceiver implements TrackInfoListener {

	private final Audio536282 outer;
	private final AudioItem item;

	TrackInfoReceiver(Audio536282 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		this.outer.prepareTrackInfoDialog();
		this.outer.trackInfoTitle = this.item.title;
		if (trackInfo != null) {
			this.outer.trackInfoArtist = trackInfo.artist;
			this.outer.trackInfoAlbum = trackInfo.album;
			this.outer.trackInfoYear = trackInfo.year;
		} else {
			this.outer.trackInfoArtist = "";
			this.outer.trackInfoAlbum = "";
			this.outer.trackInfoYear = "";
		}
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		this.outer.setupAndRegisterIcecastReceiver();
		this.outer.showingTrackInfo = true;
		// Unlike ShowTrackInfoRunnable, the download button is refreshed after the fields are set
		// rather than before.
		this.outer.updateDownloadButton();
		this.outer.showDialog(2);
	}
}
