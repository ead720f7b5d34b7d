/*
 * Receives the result of a Shoutcast info lookup for one AudioItem. On success it hands the info
 * and that item to Audio536284.showTrackInfo; on some failures it keeps the returned text on the
 * activity.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class ItemCallbackForTrackInfo implements ShoutcastInfoLoader.AudioItemCallback {
  ItemCallbackForTrackInfo(Audio536284 outer, AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  private final Audio536284 outer;
  private final AudioItem item;
  @Override
  public final void onShoutcastInfo(final ShoutcastInfo si) {
    Audio536284.showTrackInfo(this.outer, this.item, si);
  }

  @Override
  public final void onFailure(final String data, final int error) {
    // only error codes -3 and -1 keep the returned data
    switch(error) {
      case -3:
      case -1:
        final Audio536284 activity = this.outer;
        // Overwrites any earlier lastBadHtml; any other code leaves it unchanged.
        activity.lastBadHtml = data;
      break;
      default:
      break;
    }
  }
}
