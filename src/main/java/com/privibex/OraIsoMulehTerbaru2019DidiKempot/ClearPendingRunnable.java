/*
 * Closes dialog 3 of an Audio536278 and shows the unable_to_get_track_info text as a long toast,
 * with the owner serving as the toast's Context.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.widget.Toast;

final class ClearPendingRunnable implements Runnable {

	final Audio536278 owner;

	ClearPendingRunnable(Audio536278 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
