/*
 * Receives looked-up track info for one item and replaces dialog 3 on the owner with dialog 2.
 * Title and description come from the item, and artist, album and year come from the info.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class TrackInfoLoadListener implements TrackInfoCallback {
    final Audio536279 owner;
    final AudioItem item;

    TrackInfoLoadListener(Audio536279 audio, AudioItem item) {
        owner = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        owner.resetPlaybackUi();
        owner.trackInfoTitle = item.title;
        // With null info the three fields become empty strings rather than null, and the shoutcast
        // field is always empty.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // The fields are filled before applyTrackInfoLayout runs and before dialog 2 is shown, so
        // both see the new values.
        owner.applyTrackInfoLayout();
        owner.showingTrackInfo = true;
        owner.showTrackInfoProgress();
        owner.showDialog(2);
    }

}
