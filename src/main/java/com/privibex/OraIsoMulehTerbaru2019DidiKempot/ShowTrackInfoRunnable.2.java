/*
 * Shows track info built from the AudioItem alone, with title and description from the item and
 * artist, album, year and Shoutcast text blanked. It removes dialog 3, clears and refreshes the
 * fields, then shows dialog 2.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class ShowTrackInfoRunnable implements Runnable {
  ShowTrackInfoRunnable(Audio536284 outer, AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  private final Audio536284 outer;
  private final AudioItem item;

  @Override
  public final void run() {
    final Audio536284 activity = outer;
    int dialogId = 3;
      activity.removeDialog(dialogId);
      Audio536284.clearTrackInfo(activity);
      // The refresh runs before the fields are set here, while TrackInfoLoadedCallback refreshes
      // after populateTrackInfo.
      Audio536284.refreshTrackInfoDialog(activity);
      activity.trackInfoTitle = item.title;
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;
      Audio536284.populateTrackInfo(activity);
      activity.showingTrackInfo = true;
      dialogId = 2;
      activity.showDialog(dialogId);
  }
}
