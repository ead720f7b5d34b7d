/*
 * Turns a TrackInfo result for one AudioItem into the activity's track-info display. It removes
 * dialog 3 and clears the fields, then fills title and description from the item and artist, album
 * and year from the TrackInfo. Finally it populates, refreshes and shows dialog 2.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
  TrackInfoLoadedCallback(Audio536284 outer, AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  private final Audio536284 outer;
  private final AudioItem item;
  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    int dialogId;
    dialogId = 3;
    outer.removeDialog(dialogId);
    Audio536284.clearTrackInfo(outer);
    final AudioItem playable;
    playable = item;
    String title;
    title = playable.title;
    outer.trackInfoTitle = title;
    // A null TrackInfo still leads to the dialog, with artist, album and year set to empty strings
    // rather than left null.
    if(trackInfo != null) {
      outer.trackInfoArtist = trackInfo.artist;
      outer.trackInfoAlbum = trackInfo.album;
      outer.trackInfoYear = trackInfo.year;
    } else {
      outer.trackInfoArtist = "";
      outer.trackInfoAlbum = "";
      outer.trackInfoYear = "";
    }
      // The Shoutcast text is always blank on this path.
      String shoutcast = "";
      outer.trackInfoShoutcast = shoutcast;
      outer.trackInfoDescription = item.description;
      Audio536284.populateTrackInfo(outer);
      outer.showingTrackInfo = true;
    final Audio536284 activity = outer;
      Audio536284.refreshTrackInfoDialog(activity);
      dialogId = 2;
      activity.showDialog(dialogId);
  }
}
