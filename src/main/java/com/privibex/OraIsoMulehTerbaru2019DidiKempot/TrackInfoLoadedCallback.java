/*
 * Callback that, when track info arrives, fills the owner's track info fields from it and from the
 * item, then removes dialog 3 and shows dialog 2.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class TrackInfoLoadedCallback implements TrackInfoCallback {

    final Audio536277 owner;
    final AudioItem item;

    TrackInfoLoadedCallback(Audio536277 _owner, AudioItem _item) {
        owner = _owner;
        item = _item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
    	owner.removeDialog(3);
        owner.clearTrackInfo();

        owner.trackInfoTitle	= item.title;

        // A null trackInfo leaves artist, album and year as empty strings, so the dialog still
        // shows the item's title and description.
        if ( trackInfo != null ) {
            owner.trackInfoArtist	= trackInfo.artist;
            owner.trackInfoAlbum	= trackInfo.album;
            owner.trackInfoYear		= trackInfo.year;
        } else {
            owner.trackInfoArtist	= "";
            owner.trackInfoAlbum	= "";
            owner.trackInfoYear 	= "";
        }

        owner.trackInfoShoutcast	= "";
        owner.trackInfoDescription	= item.description;

        owner.fillTrackInfoViews();
        owner.showingTrackInfo = true;
        // Here the menu refresh runs after showingTrackInfo is set to true, and just before dialog
        // 2 is shown.
        owner.refreshTrackInfoMenu();
        owner.showDialog(2);
    }
}
