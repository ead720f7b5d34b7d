/*
 * Closes dialog 3 of an Audio536285 and shows the unable_to_get_track_info text as a long toast,
 * with the owner as its Context.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.widget.Toast;

final class NoTrackInfoRunnable implements Runnable {

    final Audio536285 owner;

    NoTrackInfoRunnable(Audio536285 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Only closes dialog 3.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
