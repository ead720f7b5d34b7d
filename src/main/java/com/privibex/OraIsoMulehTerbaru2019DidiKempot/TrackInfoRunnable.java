/*
 * Shows one item's track info without any lookup result. The title and description come from the
 * item, while artist, album, year and Shoutcast are set empty before the views refresh and dialog
 * 2 opens.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class TrackInfoRunnable implements Runnable {

    final Audio536281 owner;

    final AudioItem item;

    TrackInfoRunnable(Audio536281 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.showTrackInfoViews();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.updateTrackInfoViews();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
