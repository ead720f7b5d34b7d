/*
 * Passes a dialog result on to the outer Audio536282 together with the item; on failure it keeps
 * the html only for response codes -3 and -1 and ignores other codes.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class TrackInfoDialogListener implements DialogHost.DialogListener {

	private final Audio536282 outer;
	private final AudioItem item;

	TrackInfoDialogListener(Audio536282 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onItemResult(ItemResult result) {
		this.outer.localOnTrackInfo(this.item, result);
	}

	@Override
	public final void onFailure(String html, int responseCode) {
		if (((responseCode == -3) || (responseCode == -1))) {
			this.outer.lastBadHtml = html;
		}
	}
}
