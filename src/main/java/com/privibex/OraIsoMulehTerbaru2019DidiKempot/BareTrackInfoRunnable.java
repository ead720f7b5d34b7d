/*
 * Fills the track info fields of an Audio536285 from one AudioItem's own title and description,
 * leaving artist, album, year and the shoutcast field as empty strings. Dialog 3 is closed and the
 * owner's pending task and item are cleared before dialog 2 opens on these values.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class BareTrackInfoRunnable implements Runnable {

    final Audio536285 owner;
    final AudioItem          item;

    BareTrackInfoRunnable(Audio536285 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Shows dialog 2 without fetched track info, blanking every field except title and
     * description. Unlike the listener, clearPendingItem runs before the fields are set.
     */
    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audio536285.clearPendingTask(owner);
        Audio536285.clearPendingItem(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audio536285.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
