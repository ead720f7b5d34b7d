/*
 * Closes dialog 3 on the owner and shows a long toast saying track info could not be fetched.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audio536281 owner;

    TrackInfoErrorRunnable(Audio536281 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
