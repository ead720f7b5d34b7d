/*
 * Runnable that fills the owner's track info from an AudioItem alone, blanking artist, album, year
 * and shoutcast fields, then removes dialog 3 and shows dialog 2.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class TrackInfoDisplayRunnable implements Runnable {

    final Audio536277 owner;
    final AudioItem item;

    TrackInfoDisplayRunnable(Audio536277 _owner, AudioItem _item) {
        owner = _owner;
        item = _item;
    }

    @Override
    public final void run() {
    	owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.refreshTrackInfoMenu();

        owner.trackInfoTitle 		= item.title;
        owner.trackInfoArtist		= "";
        owner.trackInfoAlbum		= "";
        owner.trackInfoYear 		= "";
        owner.trackInfoShoutcast	= "";
        owner.trackInfoDescription	= item.description;

        // Views are filled only after all six fields are set, and showingTrackInfo is set before
        // dialog 2 appears.
        owner.fillTrackInfoViews();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
