package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.content.res.AssetFileDescriptor;

final class TrackTagsCallback implements AssetMetadataTask.OnGetAssetMetadataListener {

    final Audio536285 owner;
    final AudioItem          item;

    TrackTagsCallback(Audio536285 audio536285, AudioItem audioitem)
    {
        owner = audio536285;
        item = audioitem;
    }

    @Override
    public final void onGetAssetMetadata(AssetFileDescriptor afd, final AudioInfo trackinfo)
    {
        // The task reports on its own thread; the dialogs are changed on the main thread.
        owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onTrackInfo(trackinfo);
            }
        });
    }

    /**
     * Fills the fields shown by dialog 2 for this item. A null trackinfo blanks artist, album and
     * year, so values from an earlier item never show. The shoutcast field is always cleared.
     */
    final void onTrackInfo(AudioInfo trackinfo)
    {
        owner.removeDialog(3);
        Audio536285.clearPendingTask(owner);
        owner.trackInfoTitle = item.title;
        if(trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audio536285.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        Audio536285.clearPendingItem(owner);
        owner.showDialog(2);
    }
}
