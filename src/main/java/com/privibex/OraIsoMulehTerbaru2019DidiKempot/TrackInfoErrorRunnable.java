/*
 * Runnable that removes dialog 3 on the owner and shows a long toast with the
 * unable_to_get_track_info string, using the owner as the toast's Context.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audio536277 owner;

    TrackInfoErrorRunnable(Audio536277 _owner) {
        owner = _owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(
            owner, 
            R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG
        )
        .show();
    }
}
