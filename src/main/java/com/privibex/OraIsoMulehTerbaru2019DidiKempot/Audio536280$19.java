/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast over the
 * Audio536280 context.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.widget.Toast;

final class Audio536280$19 implements Runnable {
    final Audio536280 audio;

    Audio536280$19(final Audio536280 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
