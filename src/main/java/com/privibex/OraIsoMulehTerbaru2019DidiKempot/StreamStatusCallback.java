/*
 * Carries one item through a status-page download and always calls postTrackInfo for it, with the
 * parsed status on success or empty() on failure.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

/**
 * Bound to one item. Results go to postTrackInfo together with that item.
 */
final class StreamStatusCallback implements DownloadCallbacks.DownloadCallbackListener {

    final Audio536285 owner;
    final AudioItem          item;

    StreamStatusCallback(Audio536285 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onDownloadComplete(String url, String html)
    {
        // parseHtml also returns empty() for a page it can't read, so postTrackInfo sees an
        // unreadable page the same way as a failed download.
        Audio536285.postTrackInfo(owner, item, ShoutcastInfo.parseHtml(html));
    }

    @Override
    public final void onDownloadFailed(String url)
    {
        // The url is stored in lastBadStreamUrl, so a later lookup of it shows the info at once;
        // this one shows it the same way, with no stream status.
        owner.lastBadStreamUrl = url;
        Audio536285.postTrackInfo(owner, item, ShoutcastInfo.empty());
    }
}
