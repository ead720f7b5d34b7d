/*
 * Shows track info for the captured item using only its title and description. It removes dialog
 * 3, calls the outer helpers and then shows dialog 2.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class Audio536283$18 implements Runnable {
    final /* synthetic */ Audio536283 this$0;
    final /* synthetic */ AudioItem val$item;
    
    Audio536283$18(Audio536283 playlistActivity, AudioItem audioItem) {
        super();
        this$0 = playlistActivity;
        val$item = audioItem;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audio536283.access$5300(this$0);
        Audio536283.access$5500(this$0);
        this$0.trackInfoTitle = val$item.title;
        // Artist, album, year and Shoutcast are cleared so that values left over from an earlier
        // item are not displayed.
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audio536283.access$5100(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
    
}
