/*
 * Closes the owner's dialog 3 and shows a long toast saying track info is unavailable.
 * Toast.makeText needs a thread with a Looper.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.widget.Toast;

final class TrackInfoFailureTask implements Runnable{
    final Audio536279 owner;

    TrackInfoFailureTask(Audio536279 audio) {
        owner = audio;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
