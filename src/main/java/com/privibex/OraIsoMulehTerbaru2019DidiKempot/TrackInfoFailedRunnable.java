/*
 * Removes dialog 3 from the activity and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
  TrackInfoFailedRunnable(Audio536284 outer) {
    this.outer = outer;
  }

  private final Audio536284 outer;
  @Override
  public final void run() {
    int dialogId = 3;
      outer.removeDialog(dialogId);

    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
