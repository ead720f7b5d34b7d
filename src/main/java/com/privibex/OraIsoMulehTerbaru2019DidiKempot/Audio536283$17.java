/*
 * Fills the outer Audio536283's track-info fields for the captured item from a TrackInfo result.
 * It then removes dialog 3 and shows dialog 2.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class Audio536283$17 implements TrackInfoCallback {
    final /* synthetic */ Audio536283 this$0;
    final /* synthetic */ AudioItem val$item;
    
    Audio536283$17(Audio536283 playlistActivity, AudioItem audioItem) {
        super();
        this$0 = playlistActivity;
        val$item = audioItem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Audio536283.access$5300(this$0);
        this$0.trackInfoTitle = val$item.title;
        // A null result still shows the dialog. Artist, album and year are set to empty strings,
        // so values from an earlier item do not remain.
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The Shoutcast field is cleared for every result, since TrackInfo supplies no value for
        // it here.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audio536283.access$5100(this$0);
        this$0.showingTrackInfo = true;
        Audio536283.access$5500(this$0);
        this$0.showDialog(2);
    }
    
}
