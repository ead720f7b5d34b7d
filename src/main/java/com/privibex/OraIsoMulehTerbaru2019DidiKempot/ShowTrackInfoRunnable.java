/*
 * Fills the outer Audio536282 track info fields with only the item's own title and description,
 * blanking artist, album, year and shoutcast, then registers the Icecast receiver, flags the info
 * as showing and shows dialog 2.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class ShowTrackInfoRunnable implements Runnable {

	private final Audio536282 outer;
	private final AudioItem item;

	ShowTrackInfoRunnable(Audio536282 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		this.outer.prepareTrackInfoDialog();
		this.outer.updateDownloadButton();
		this.outer.trackInfoTitle = this.item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		this.outer.setupAndRegisterIcecastReceiver();
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
