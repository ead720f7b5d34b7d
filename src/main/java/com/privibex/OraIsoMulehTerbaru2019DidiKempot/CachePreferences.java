/*
 * Returns three fixed flags through static getters. The values are constants, so each getter gives
 * the same answer on every call for the life of the app.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

/**
 * The cache settings. The app has no settings screen, so they keep these values: caching is on,
 * downloaded files are kept, and queued downloads are not restarted without the user.
 */
public class CachePreferences {
    private static final boolean ENABLED = true;
    private static final boolean KEEP_CACHED = true;
    private static final boolean AUTO_DOWNLOAD = false;

    /** When false, AudioCacheService neither downloads nor deletes. */
    public static boolean isEnabled(){
        return ENABLED;
    }

    /** Whether downloaded files stay pinned in the cache. */
    public static boolean isKeepCached(){
        return KEEP_CACHED;
    }

    /** Whether items left QUEUED are downloaded again by the screens. */
    public static boolean isAutoDownload(){
        return AUTO_DOWNLOAD;
    }
}
