/*
 * Callback holding one Audio536283 and one AudioItem; it relays HTML results and Shoutcast info
 * for that item back to the Audio536283.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class Audio536283$16 implements DownloadCallbacks.AudioItemCallback {
    final /* synthetic */ Audio536283 this$0;
    final /* synthetic */ AudioItem val$item;
    
    Audio536283$16(Audio536283 playlistActivity, AudioItem audioItem) {
        super();
        this$0 = playlistActivity;
        val$item = audioItem;
    }
    
    @Override
    public final void onHtmlResult(String result, int status){
        // Status -1 or -3 stores the HTML in lastHtml and falls through to the shared return; any
        // other status leaves lastHtml unchanged.
        switch (status) {
            case -1:
            case -3:
                this$0.lastHtml = result;
            default:
                return;
        }
    }
    
    @Override
    public final void onShoutcastInfo(ShoutcastInfo info) {
        // Passes the captured item together with the info to Audio536283.access$3300.
        Audio536283.access$3300(this$0, val$item, info);
    }
    
}
