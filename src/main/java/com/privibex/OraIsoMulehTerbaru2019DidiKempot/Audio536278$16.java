package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import com.privibex.OraIsoMulehTerbaru2019DidiKempot.ShoutcastInfoLoader.AudioItemCallback;

/**
 * Passes the result of the Shoutcast lookup for one item back to the owner.
 */
final class Audio536278$16 implements AudioItemCallback {

	final Audio536278 this$0;
	final AudioItem item;

	Audio536278$16(Audio536278 this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onShoutcastInfo(ShoutcastInfo shoutcastInfo) {
		this$0.showTrackInfo(item, shoutcastInfo);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only codes -3 and -1 record the URL in lastBadUrl, and other errors are ignored.
		if (errorCode == -3 || errorCode == -1) {
			this$0.lastBadUrl = url;
		}
	}
}
