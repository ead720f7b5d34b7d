package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

/**
 * Passes the result of the Shoutcast lookup for one item back to the owner.
 */
final class TrackInfoDownloadCallback implements DownloadCallbacks.DownloadCallbackListener {

	final Audio536278 this$0;
	final AudioItem item;

	TrackInfoDownloadCallback(Audio536278 this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onDownloadComplete(String url, String html) {
		this$0.showTrackInfo(item, ShoutcastInfo.parseHtml(html));
	}

	@Override
	public final void onDownloadFailed(String url) {
		// The URL is recorded in lastBadUrl, so a later request shows the info without fetching
		// it again; this one shows it the same way, without stream details.
		this$0.lastBadUrl = url;
		this$0.showTrackInfo(item, ShoutcastInfo.empty());
	}
}
