package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.content.res.AssetFileDescriptor;

final class TrackInfoFileCallback implements AssetMetadataTask.OnGetAssetMetadataListener {

	final Audio536278 this$0;
	final AudioItem item;

	TrackInfoFileCallback(Audio536278 this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onGetAssetMetadata(AssetFileDescriptor afd, final AudioInfo trackInfo) {
		// The task reports on its own thread; the dialogs are changed on the main thread.
		this$0.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onTrackInfo(trackInfo);
			}
		});
	}

	/**
	 * Title and description always come from the item. A null trackInfo blanks artist, album and
	 * year, and the Shoutcast text is always cleared.
	 */
	final void onTrackInfo(AudioInfo trackInfo) {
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
