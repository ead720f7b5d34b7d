/*
 * Runnable that shows track info for an AudioItem without fetched metadata: it takes title and
 * description from the item, clears artist, album, year and Shoutcast fields, then opens dialog 2.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class Audio536280$18 implements Runnable {
    final Audio536280 audio;
    final AudioItem item;

    Audio536280$18(final Audio536280 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio536280.access$5300(this.audio);
        // Unlike the TrackInfo callback, access$5500 runs here before the fields are set.
        Audio536280.access$5500(this.audio);
        this.audio.trackTitle = this.item.title;
        this.audio.trackArtist = "";
        this.audio.trackAlbum = "";
        this.audio.trackYear = "";
        this.audio.trackShoutcast = "";
        this.audio.trackDescription = this.item.description;
        Audio536280.access$5100(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
