/*
 * Callback that forwards an item's Shoutcast info to the owner's showTrackInfo and records the
 * request URL on the owner for some download results.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class TrackInfoItemCallback implements ShoutcastInfoLoader.AudioItemCallback {

    final Audio536277 owner;
    final AudioItem item;

    TrackInfoItemCallback(Audio536277 _owner, AudioItem _item) {
        owner = _owner;
        item = _item;
    }

    @Override
    public final void onShoutcastInfo(ShoutcastInfo shoutcastInfo) {
        owner.showTrackInfo( item, shoutcastInfo );
    }

    @Override
    public final void onDownloadResult(String requestUrl, int statusCode) {
        // Only status codes -3 and -1 reach the assignment; every other code returns early and
        // leaves lastRequestUrl unchanged.
        switch ( statusCode ) {
	        case -3:
	        case -1:
	            break;
	        default:
	            return;
        }

        owner.lastRequestUrl = requestUrl;
    }
}
