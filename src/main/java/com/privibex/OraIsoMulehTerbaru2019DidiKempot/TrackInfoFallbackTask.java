/*
 * Replaces dialog 3 with dialog 2, filled only from the item's title and description, and leaves
 * artist, album, year and shoutcast empty.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class TrackInfoFallbackTask implements Runnable{
    final Audio536279 owner;
    final AudioItem item;

    TrackInfoFallbackTask(Audio536279 audio, AudioItem item) {
        owner = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.resetPlaybackUi();
        owner.showTrackInfoProgress();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // All fields are set before applyTrackInfoLayout so it reads them, and showingTrackInfo is
        // set before dialog 2 opens.
        owner.applyTrackInfoLayout();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

}
