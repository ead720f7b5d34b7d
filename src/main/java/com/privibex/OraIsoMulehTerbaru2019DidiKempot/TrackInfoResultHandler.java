/*
 * Fills the owner's track info fields from a finished lookup for one item, then shows them in
 * dialog 2. The item supplies the title and description, and the TrackInfo supplies artist, album
 * and year.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class TrackInfoResultHandler implements TrackInfoCallback {

    final Audio536281 owner;

    final AudioItem item;

    TrackInfoResultHandler(Audio536281 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.trackInfoTitle = item.title;
        // A null TrackInfo still opens the dialog, with artist, album and year set to empty
        // strings.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // The views are refreshed only after every field is set.
        owner.updateTrackInfoViews();
        owner.showingTrackInfo = true;
        owner.showTrackInfoViews();
        owner.showDialog(2);
    }
}
