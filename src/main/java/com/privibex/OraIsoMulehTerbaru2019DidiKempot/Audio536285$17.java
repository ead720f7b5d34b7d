package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

final class Audio536285$17 implements TrackInfoListener {

    final Audio536285 owner;
    final AudioItem          item;

    Audio536285$17(Audio536285 audio536285, AudioItem audioitem)
    {
        owner = audio536285;
        item = audioitem;
    }

    /**
     * Fills the fields shown by dialog 2 for this item. A null trackinfo blanks artist, album and
     * year, so values from an earlier item never show. The shoutcast field is always cleared.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audio536285.access$5300(owner);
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
        Audio536285.access$5100(owner);
        owner.showingTrackInfo = true;
        Audio536285.access$5500(owner);
        owner.showDialog(2);
    }
}
