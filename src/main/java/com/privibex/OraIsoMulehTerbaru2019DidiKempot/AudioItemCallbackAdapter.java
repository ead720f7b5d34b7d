/*
 * Passes the outcome of a ShoutcastTask lookup for one AudioItem to its Audio536281 owner: a
 * result is shown as that item's track info.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class AudioItemCallbackAdapter implements ShoutcastTask.AudioItemCallback {

    final Audio536281 owner;

    final AudioItem item;

    AudioItemCallbackAdapter(Audio536281 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onItemResult(ShoutcastInfo shoutcastInfo) {
        owner.showTrackInfo(item, shoutcastInfo);
    }

    @Override
    public final void onItemError(String text, int error) {
        // Only error codes -3 and -1 store the returned text in owner.lastBadHtml; any other code
        // is ignored.
        switch (error) {
        case -3:
        case -1:
            owner.lastBadHtml = text;
            break;
        }
    }
}
