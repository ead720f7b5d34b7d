/*
 * Callback that passes a Shoutcast info result for one AudioItem to Audio536280.access$3300, and
 * on error stores the bad HTML in lastBad7Html only for reasons -3 or -1.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class Audio536280$16 implements ShoutcastInfoLoader.AudioItemCallback {
	final Audio536280 audio;
	final AudioItem item;
	
	Audio536280$16(final Audio536280 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onShoutcastInfo(final ShoutcastInfo shoutcastInfo) {
		Audio536280.access$3300(this.audio, this.item, shoutcastInfo);
	}
	
	@Override
	public final void onError(final String badHTML, final int reason) {
		if ((reason == -3) || (reason == -1)) {
			this.audio.lastBad7Html = badHTML;
		}
	}
}
