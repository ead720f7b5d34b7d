package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

/**
 * Bound to one item. Results go to access$3300 together with that item.
 */
final class Audio536285$16 implements ItemInfoTask.DialogListener {

    final Audio536285 owner;
    final AudioItem          item;

    Audio536285$16(Audio536285 audio536285, AudioItem audioitem)
    {
        owner = audio536285;
        item = audioitem;
    }

    @Override
    public final void onResult(ItemResult itemresult)
    {
        Audio536285.access$3300(owner, item, itemresult);
    }

    @Override
    public final void onResponse(String s, int i)
    {
        // Only codes -3 and -1 store the text in lastHtml; every other code is ignored.
        switch(i)
        {
        default:
            return;

        case -3: 
        case -1: 
            owner.lastHtml = s;
            break;
        }
    }
}
