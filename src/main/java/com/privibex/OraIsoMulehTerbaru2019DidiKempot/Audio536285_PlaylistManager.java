/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a CANCEL action is caught in onStartCommand on the main thread so it can reach work
 * already in progress. Loading reads a file through a Playlist.PlaylistLoader, expanding appends
 * tracks from string-array resources to the current playlist through a Playlist.PlaylistExpander,
 * and saving writes the current playlist back out. Each step records a PlaylistStatus both in a
 * volatile field and in shared preferences, so the static helpers can report progress without a
 * service instance. Results go out as local broadcasts, and the last loaded or expanded playlist
 * is kept in a static field that later requests use.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio536285_PlaylistManager extends IntentService {
    /**
     * Set only by a CANCEL action on the main thread and read on the worker thread, hence
     * volatile; once set it stays true for the life of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Created on the worker thread for each EXPAND request and read from the main thread by
     * onStartCommand and onDestroy to cancel it, hence volatile.
     */
    private volatile Playlist.PlaylistExpander expander;

    /** Status of the PlaylistManager. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save on the worker thread, and reached from the main thread to set
     * its state to CANCELLED.
     */
    private volatile Playlist.PlaylistLoader store;
    private LocalBroadcastManager broadcaster;
    /**
     * Static so the playlist outlives any single service instance; LOAD and EXPAND set it, EXPAND
     * and SAVE read it, and setCurrentPlaylist lets other classes replace it.
     */
    private static Playlist currentPlaylist;

    public Audio536285_PlaylistManager() {
        super("Audio536285_PlaylistManager");
    }

    /**
     * Action and broadcast names all start with the prefix from getActionPrefix, so they share one
     * namespace ending in "PlaylistManager.".
     */
    private static final String ACTION_CANCEL =
            getActionPrefix() + "action.CANCEL";
    private static final String ACTION_EXPAND =
            getActionPrefix() + "action.EXPAND";
    private static final String ACTION_LOAD =
            getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE =
            getActionPrefix() + "action.SAVE";

    /**
     * Carries EXTRA_STATUS with the status name at send time, plus the filename or playlist id
     * when known.
     */
    public static final String BROADCAST_ERROR =
            getActionPrefix() + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    /** Broadcast when no playlist could be loaded. */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    /** Broadcast to confirm a save. */
    public static final String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * The preferences file name is the action prefix with its final dot stripped by the regex, so
     * it ends in "PlaylistManager".
     */
    private static final String PREF_FILE_NAME =
            getActionPrefix().replaceAll("\\.$", "");
    private static final String PREF_STATUS = "STATUS";

    // Extras use a prefix without the "Audio536285." segment.
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_PLAYLIST_ID =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_STATUS =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Default maximum age when a LOAD intent has no max-age extra: 1000 × 60 × 60 × 24 =
     * 86,400,000 ms, one day.
     */
    static final long MAX_AGE_LOAD_MILLISECS = 1000 * 60 * 60 * 24;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a readable file from this
     * intent is accepted however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audio536285_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the read succeeds, is not cancelled and, for a positive
     * maxAgeMillis, is young enough; the other paths return null after setting the status the
     * caller reports.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // The field is assigned before reading so that a CANCEL in onStartCommand or onDestroy can
        // set the state of this store mid-read.
        store = new Playlist.PlaylistLoader();
        if (store != null) {
            try {
                // now is taken before the read, so time spent reading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                store.read(this, filename);
                // On cancel the status is not changed here, so it stays LOADING as set by
                // onHandleIntent until the caller's cancel check. On failure it becomes
                // ERROR_LOADING and the caller's NOT_LOADED broadcast follows.
                if (store.isCancelled()) return playlist;
                if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                long age = now - store.timestamp;
                // A negative age means the stored timestamp lies in the future and is treated as
                // stale too. With maxAgeMillis 86,400,000 and a file written 90,000,000 ms before
                // now, age exceeds the limit and STALE is set.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // FRESH is committed and AudioService is called before onHandleIntent sends the
                // LOADED broadcast.
                playlist = store.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /** Returns PlaylistManager's status the last time it was active. */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Default if no status can be found: UNKNOWN.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Reads the same private preferences file that setStatus writes, so the result is the last
        // status any instance of this service committed.
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME,
                MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // valueOf needs the stored text to be the exact name of a PlaylistStatus constant.
            status = PlaylistStatus.valueOf(
                    prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /** Returns prefix to be used in other classes on PlaylistManager actions. */
    public static String getActionPrefix() {
        return "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.";
    }


    static void setCurrentPlaylist(Playlist playlist) {
        Audio536285_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails before any write, with ERROR_SAVING
        // set first so broadcastError reports that status.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);

        // Replacing store lets a CANCEL in onStartCommand reach this write, whereas onDestroy
        // skips cancelling while the status is SAVING.
        store = new Playlist.PlaylistLoader(playlist);
        if (store == null) return;
        try {
            store.write(this, filename);
            // SAVED is committed before the broadcast, so a receiver calling isSavingOrExpanding
            // no longer sees SAVING.
            setStatus(PlaylistStatus.SAVED);
            Intent broadcastSaved = new Intent();
            broadcastSaved.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcastSaved.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastSaved.putExtra(EXTRA_FILENAME, filename);
            broadcaster.sendBroadcast(broadcastSaved);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /** Writes current status to preferences. */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        SharedPreferences prefs =
                getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;
        editor.putString(PREF_STATUS, playlistStatus.name());
        // commit writes synchronously, so the status is in the file before this method returns and
        // before any broadcast that follows it.
        editor.commit();
    }

    /**
     * EXTRA_STATUS comes from the status field, so callers set the status before calling this;
     * filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastLoaded = new Intent();
        broadcastLoaded.setAction(BROADCAST_ERROR);
        broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastLoaded.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastLoaded.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastLoaded.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcastLoaded);
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status rather than the field, so any component with a
     * ContextWrapper can call them even when no service instance is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service lifecycle runs onCreate before any onHandleIntent call, so broadcaster is
        // set before the first broadcast.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel unless saving.
        if (status != PlaylistStatus.SAVING && store != null &&
                (store.isBusy() || store.isPending())) {
            // A loader that is busy or pending is marked CANCELLED unless a save is under way, so
            // a write in progress is left to finish.
            store.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        // The expander is cancelled whatever the status, including during the save that can follow
        // an expansion.
        if (expander != null && (expander.isBusy() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is committed first so isLoadingOrExpanding reports true while the read
                // runs.
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, maxAge is one day; createLoadIntent passes 0 instead.
                long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                MAX_AGE_LOAD_MILLISECS);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Don't continue if this intent was cancelled.
                    if (cancelled ||
                            (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        // Any of the three cancel signals wins over a loaded playlist: status
                        // becomes CANCELLED_LOADING and an error broadcast is sent instead of
                        // LOADED.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastLoaded = new Intent();
                            broadcastLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast is sent, so receivers
                            // can read it through getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcastLoaded.putExtra(EXTRA_FILENAME, filename);
                            broadcastLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcastLoaded);
                        }
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Reached when loadPlaylist returned null without a cancel; EXTRA_STATUS tells
                // receivers whether the file was STALE, NOT_FOUND or ERROR_LOADING.
                Intent broadcastLoaded = new Intent();
                broadcastLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastLoaded.putExtra(EXTRA_STATUS, status.name());
                broadcastLoaded.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(broadcastLoaded);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                // Expansion needs a current playlist from an earlier LOAD, EXPAND or
                // setCurrentPlaylist call.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String id = playlist.id;
                // Missing resource ids default to 0, which getStringArray cannot resolve, so an
                // EXPAND intent must carry all four ids.
                int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, so saving then depends only on the boolean
                // extra and savePlaylist rejects the null name with ERROR_SAVING; an empty
                // filename turns saving off outright.
                boolean save = !"".equals(filename);
                if (save) {
                    save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false);
                }

                Playlist expandedPlaylist = null;
                // Don't expand if this intent was cancelled.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(
                                playlist.id, playlist.name);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.
                                    getStringArray(descriptionsResId);
                            String[] trackTypes = resources.
                                    getStringArray(trackTypesResId);
                            // The expander inherits author, copyright, description and version from
                            // the current playlist, so that these survive expansion.
                            expander.author = playlist.author;
                            expander.copyright = playlist.copyright;
                            expander.description = playlist.description;
                            expander.version = playlist.version;
                            // The four arrays go to addTracks in the order files, titles,
                            // descriptions, track types, and build returns the expanded playlist.
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).
                                    build();
                        }
                    }
                }
                // Don't continue if this intent was cancelled.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                }

                // AudioService is called, currentPlaylist is replaced and EXPANDED is broadcast
                // before any save, so a saved file holds the expanded playlist.
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcastExpanded = new Intent();
                        broadcastExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        broadcastExpanded.putExtra(EXTRA_PLAYLIST_ID,
                                expandedPlaylist.id);
                        broadcaster.sendBroadcast(broadcastExpanded);
                    }
                    // The save reuses savePlaylist, moving the status from EXPANDED through SAVING
                    // to SAVED or ERROR_SAVING.
                    if (save) savePlaylist(expandedPlaylist, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again in savePlaylist when the playlist and filename are
                // usable; otherwise savePlaylist changes it to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before IntentService queues the intent, so
            // this reaches a load or expansion already running on the worker thread instead of
            // waiting behind it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null)
                    store.state = Playlist.PlaylistLoader.State.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf leads to onDestroy, which again cancels any loader or expander still
                // busy or pending.
                stopSelf();

            }
        }
        // The CANCEL intent is still queued by super; onHandleIntent matches no branch for it and
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
