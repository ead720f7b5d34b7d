/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, using the outer
 * Audio536282 as context.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

	private final Audio536282 outer;

	UnableToGetInfoRunnable(Audio536282 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
