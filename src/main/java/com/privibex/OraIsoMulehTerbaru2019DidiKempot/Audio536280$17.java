/*
 * Callback that, once track info arrives for an AudioItem, removes dialog 3, fills the Audio536280
 * track fields from the item and the TrackInfo, marks track info as showing and opens dialog 2.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class Audio536280$17 implements TrackInfoCallback {
	final Audio536280 audio;
	final AudioItem item;
	
	Audio536280$17(final Audio536280 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.audio.removeDialog(3);
		Audio536280.access$5300(this.audio);
		this.audio.trackTitle = this.item.title;
		// A null TrackInfo sets artist, album and year to empty strings, so values from an earlier
		// track are overwritten.
		if (trackInfo != null) {
			this.audio.trackArtist = trackInfo.artist;
			this.audio.trackAlbum = trackInfo.album;
			this.audio.trackYear = trackInfo.year;
		} else {
			this.audio.trackArtist = "";
			this.audio.trackAlbum = "";
			this.audio.trackYear = "";
		}
		this.audio.trackShoutcast = "";
		this.audio.trackDescription = this.item.description;
		Audio536280.access$5100(this.audio);
		this.audio.showingTrackInfo = true;
		Audio536280.access$5500(this.audio);
		this.audio.showDialog(2);
	}
}
