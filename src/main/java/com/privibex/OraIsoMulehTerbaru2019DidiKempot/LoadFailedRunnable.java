package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class LoadFailedRunnable implements Runnable {

	final Audio536278 this$0;
	final AudioItem item;

	LoadFailedRunnable(Audio536278 this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audio536278.clearTrackInfo(this$0);
		Audio536278.hideTrackInfoSpinner(this$0);
		this.this$0.trackInfoTitle = item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = item.description;
		Audio536278.applyTrackInfoText(this$0);
		this.this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
