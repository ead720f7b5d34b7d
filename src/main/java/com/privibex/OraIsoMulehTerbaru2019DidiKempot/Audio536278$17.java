package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class Audio536278$17 implements TrackInfoCallback {

	final Audio536278 this$0;
	final AudioItem item;

	Audio536278$17(Audio536278 this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	/**
	 * Title and description always come from the item. A null trackInfo blanks artist, album and
	 * year, and the Shoutcast text is always cleared.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		Audio536278.clearTrackInfo(this$0);
		this.this$0.trackInfoTitle = item.title;
		if (trackInfo != null) {
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.year;
		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = item.description;
		Audio536278.applyTrackInfoText(this$0);
		// The flag is set before showDialog(2) runs.
		this.this$0.showingTrackInfo = true;
		Audio536278.hideTrackInfoSpinner(this$0);
		this$0.showDialog(2);
	}
}
