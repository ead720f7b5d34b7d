/*
 * Shows dialog 2 of an Audio536278 with only the item's own title and description, the other
 * fields blank, after closing dialog 3. Clearing the old info and hiding the spinner come before
 * the fields are filled, and applyTrackInfoText comes after, so it works on the values set here.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class LoadFailedRunnable implements Runnable {

	final Audio536278 owner;
	final AudioItem item;

	LoadFailedRunnable(Audio536278 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audio536278.clearTrackInfo(owner);
		Audio536278.hideTrackInfoSpinner(owner);
		this.owner.trackInfoTitle = item.title;
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = item.description;
		Audio536278.applyTrackInfoText(owner);
		this.owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
