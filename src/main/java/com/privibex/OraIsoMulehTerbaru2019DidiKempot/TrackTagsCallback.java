/*
 * Receives a track's tags from AssetMetadataTask for one item, then on the main thread fills
 * Audio536285's track info fields and shows dialog 2. Everything runs in one fixed order: dialog 3
 * goes, the fields are set, and only then is dialog 2 shown.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.content.res.AssetFileDescriptor;

final class TrackTagsCallback implements AssetMetadataTask.OnGetAssetMetadataListener {

    final Audio536285 owner;
    final AudioItem          item;

    TrackTagsCallback(Audio536285 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onGetAssetMetadata(AssetFileDescriptor afd, final AudioInfo trackInfo)
    {
        // The task reports on its own thread; the dialogs are changed on the main thread.
        owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // trackInfo is declared final so the runnable can capture it.
                onTrackInfo(trackInfo);
            }
        });
    }

    /**
     * Fills the fields shown by dialog 2 for this item. A null trackInfo blanks artist, album and
     * year, so values from an earlier item never show. The shoutcast field is always cleared.
     */
    final void onTrackInfo(AudioInfo trackInfo)
    {
        // Dialog 3 is removed first, so it is never up together with dialog 2.
        owner.removeDialog(3);
        Audio536285.clearPendingTask(owner);
        // The title and description come from the item, not from the tags, so they show even when
        // trackInfo is null.
        owner.trackInfoTitle = item.title;
        if(trackInfo != null)
        {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // Called after every text field is set and before the dialog is shown.
        Audio536285.resetTrackInfoScroll(owner);
        // Set before showDialog(2), so anything that runs during showDialog already sees the flag.
        owner.showingTrackInfo = true;
        Audio536285.clearPendingItem(owner);
        // Last step, so the dialog opens with every field for this item already in place.
        owner.showDialog(2);
    }
}
