/*
 * Removes dialog 3 from the outer Audio536283 and shows the unable_to_get_track_info message as a
 * toast.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.widget.Toast;

final class Audio536283$19 implements Runnable {
    final /* synthetic */ Audio536283 this$0;
    
    Audio536283$19(Audio536283 playlistActivity) {
        super();
        this$0 = playlistActivity;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
    
}
