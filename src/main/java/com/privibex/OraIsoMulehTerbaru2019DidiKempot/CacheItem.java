/*
 * A mutable record of one cached uri's state, pin flag, file name and stored position, with a
 * field-by-field copy.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

/**
 * One entry of an AudioCacheMap. AudioCacheMap.getItem hands out copies, so a caller reads the
 * values as they were when it asked, whatever setState calls follow.
 */
public class CacheItem {
    public enum CacheState {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    public CacheState state = CacheState.NONE;
    /** Set once the file is downloaded and kept in the cache. */
    public boolean pinned;
    /**
     * Name of the cached file inside AudioCacheMap.getDirectory(), or null before a path is set.
     * AudioCacheService.getCachedPath turns it into the full path.
     */
    public String filename;
    /** The position the screens store with setItemProgress. */
    public int progress;

    /**
     * A new item: state NONE, not pinned, no filename, progress 0.
     */
    public static CacheItem empty(){
        return new CacheItem();
    }

    /**
     * Every field is a primitive, an enum or a String, so the copy shares nothing that can change
     * under it.
     */
    final CacheItem copy(){
        CacheItem item = new CacheItem();
        item.state = state;
        item.pinned = pinned;
        item.filename = filename;
        item.progress = progress;
        return item;
    }
}
