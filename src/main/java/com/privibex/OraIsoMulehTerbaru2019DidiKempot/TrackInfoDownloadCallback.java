/*
 * Ties one item to a status-page lookup for Audio536278 and always calls showTrackInfo for that
 * item, with the parsed page or empty().
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

/**
 * Passes the result of the Shoutcast lookup for one item back to the owner.
 */
final class TrackInfoDownloadCallback implements DownloadCallbacks.DownloadCallbackListener {

	final Audio536278 owner;
	final AudioItem item;

	TrackInfoDownloadCallback(Audio536278 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onDownloadComplete(String url, String html) {
		// An unreadable page also becomes empty(), so it shows the same as a failed download.
		owner.showTrackInfo(item, ShoutcastInfo.parseHtml(html));
	}

	@Override
	public final void onDownloadFailed(String url) {
		// The URL is recorded in lastBadUrl, so a later request shows the info without fetching
		// it again; this one shows it the same way, without stream details.
		owner.lastBadUrl = url;
		owner.showTrackInfo(item, ShoutcastInfo.empty());
	}
}
