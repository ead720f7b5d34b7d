/*
 * Callback for one AudioItem's info lookup. A result goes to the owner's showTrackInfo together
 * with the item, and error codes -3 and -1 store their message in the owner's lastBad7Html.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class ItemDialogListener implements ShoutcastInfoLoader.AudioItemCallback {
    final Audio536279 owner;
    final AudioItem item;

    ItemDialogListener(Audio536279 audio, AudioItem item) {
        owner = audio;
        this.item = item;
    }

    @Override
    public final void onResult(ShoutcastInfo result) {
        owner.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Error codes other than -3 and -1 are ignored.
        switch (code) {
            case -3:
            case -1:
                owner.lastBad7Html = message;
                break;

        }
    }
}
