package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.widget.Toast;

final class ClearPendingRunnable implements Runnable {

	final Audio536278 this$0;

	ClearPendingRunnable(Audio536278 this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// Dialog 3 is removed first, and the 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
