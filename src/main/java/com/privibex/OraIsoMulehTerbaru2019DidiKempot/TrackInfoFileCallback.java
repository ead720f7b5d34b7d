/*
 * Receives a track's tags from AssetMetadataTask for one item, then on the main thread fills
 * Audio536278's track info fields and shows dialog 2. The owner's fields are shared with any other
 * callback, so the last callback to run decides what dialog 2 shows.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.content.res.AssetFileDescriptor;

final class TrackInfoFileCallback implements AssetMetadataTask.OnGetAssetMetadataListener {

	final Audio536278 owner;
	final AudioItem item;

	TrackInfoFileCallback(Audio536278 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onGetAssetMetadata(AssetFileDescriptor afd, final AudioInfo trackInfo) {
		// The task reports on its own thread; the dialogs are changed on the main thread.
		owner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// trackInfo is declared final so the runnable can capture it.
				onTrackInfo(trackInfo);
			}
		});
	}

	/**
	 * Title and description always come from the item. A null trackInfo blanks artist, album and
	 * year, and the Shoutcast text is always cleared.
	 */
	final void onTrackInfo(AudioInfo trackInfo) {
		// Dialog 3 is removed first, so it is never up together with dialog 2.
		owner.removeDialog(3);
		Audio536278.clearTrackInfo(owner);
		this.owner.trackInfoTitle = item.title;
		if (trackInfo != null) {
			this.owner.trackInfoArtist = trackInfo.artist;
			this.owner.trackInfoAlbum = trackInfo.album;
			this.owner.trackInfoYear = trackInfo.year;
		} else {
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		// Tag data carries no stream status, so this field is blanked even when trackInfo is
		// present.
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = item.description;
		// Called only after every field is set, so the text it applies belongs to this item.
		Audio536278.applyTrackInfoText(owner);
		// The flag is set before showDialog(2) runs.
		this.owner.showingTrackInfo = true;
		Audio536278.hideTrackInfoSpinner(owner);
		owner.showDialog(2);
	}
}
