/*
 * Loads, expands and saves a playlist on the worker thread of an IntentService, and reports each
 * outcome as a local broadcast. Every step also writes a PlaylistStatus to SharedPreferences, so
 * the static query methods can read progress from any context, including after this instance is
 * gone. A load reads a file through PlaylistLoader and stores the result in the static
 * currentPlaylist. An expand builds a new playlist from that one plus four string-array resources
 * through PlaylistExpander, and can then save it; a save writes currentPlaylist. Expand and save
 * both read currentPlaylist, so they need a prior load or setCurrentPlaylist call, while a cancel
 * intent sets volatile flags from the main thread that the running handler checks.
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

public class Audio536278_PlaylistManager extends IntentService {

    public Audio536278_PlaylistManager() {
        super("Audio536278_PlaylistManager");
    }

    public static final String ACTION_LOAD = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.action.CANCEL";

    public static final String EXTRA_FILENAME = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String BROADCAST_PREFIX = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    public static final String EXTRA_STATUS = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Volatile because onHandleIntent assigns it on the worker thread while onStartCommand and
     * onDestroy cancel it from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel intent and never cleared, so it stays true for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast send
     * its name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so the loaded or expanded playlist outlives the service instance and the static
     * getters can reach it; replaced by a successful load, by a successful expand, or by
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Builds an intent that loads the given playlist file; a max age of 0
     * means the file is never treated as stale.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio536278_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the read is cancelled or fails, or when the file is stale, missing or
     * unreadable. Every case except a cancelled or failed read sets its own status.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        loader = new Playlist.PlaylistLoader();

        Playlist playlist = null;

        if (loader != null) {
            try {
                // The time is captured before the read, so the age is measured from when reading
                // started.
                long now = System.currentTimeMillis();
                loader.read(this, fileName);

                if (loader.isCancelled() || loader.hasFailed()) {
                    return playlist;
                }

                long age = now - loader.timestamp;
                // Example: with maxAge 3600000 and a file timestamp 5000000 ms before now, age is
                // 5000000, which exceeds maxAge, so the result is STALE. A timestamp in the future
                // gives a negative age and is also stale. A maxAge of 0 or less skips the check
                // entirely.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                // AudioService hears of the new playlist here, before onHandleIntent sends the
                // loaded broadcast.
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

    /**
     * Reads the persisted status rather than the instance field, so it works when no service is
     * running. It returns UNKNOWN if no status was ever written, and Enum.valueOf throws if the
     * stored name matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The preference file name and the "STATUS" key must match those used in setStatus.
        SharedPreferences prefs = context.getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = Enum.valueOf(PlaylistStatus.class, prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    public static String getActionPrefix() {
        return "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio536278_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty name fails with ERROR_SAVING and an error broadcast
     * without a playlist id. A successful write sets SAVED and broadcasts PLAYLIST_SAVED with the
     * file name, and an IOException sets ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || ("").equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        // SAVING is set before writing, so isSavingOrExpanding reports true during the write and
        // onDestroy leaves this loader running.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.write(this, fileName);
            setStatus(PlaylistStatus.SAVED);

            Intent savedIntent = new Intent();
            savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            savedIntent.putExtra(EXTRA_FILENAME, fileName);
            broadcastManager.sendBroadcast(savedIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * The field is updated first and the preference afterwards. commit() writes synchronously, so
     * a getStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus theStatus) {
        status = theStatus;
        SharedPreferences prefs = getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }

        editor.putString("STATUS", theStatus.name());
        editor.commit();
    }

    /**
     * EXTRA_STATUS carries the current status, so callers set the failure status before calling.
     * The file name and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent brIntent = new Intent();
        brIntent.setAction(BROADCAST_ERROR);
        brIntent.addCategory(Intent.CATEGORY_DEFAULT);
        brIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            brIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            brIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(brIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * This and the two checks below go by the persisted status, not by live loader or expander
     * state.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onCreate runs before any onStartCommand or onHandleIntent, and
        // every broadcast path dereferences it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is not cancelled while status is SAVING, so a write in progress can finish. The
        // loader is cancelled by setting its state directly, while the expander goes through
        // cancel().
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isBusy() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null && (expander.isBusy() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread and handles one queued intent at a time, in arrival
     * order.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // LOADING is set first so isLoadingOrExpanding reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // An absent extra defaults to 86400000 ms (24 hours); intents from createLoadIntent
            // always carry 0, which disables the age check.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            if (fileName == null || ("").equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }

            Playlist playlist = loadPlaylist(fileName, maxAge);

            // A cancel can come from onStartCommand while loadPlaylist runs, so all three flags
            // are checked after it returns, and this outranks both the loaded and not-loaded
            // results.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                // intent was cancelled *during* load, let loading task end but loaded playlist will not be used
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }

            // The not-loaded broadcast forwards whatever status loadPlaylist left: STALE,
            // NOT_FOUND or ERROR_LOADING, or LOADING when the read itself failed.
            if (playlist == null) {
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                broadcastManager.sendBroadcast(notLoadedIntent);
                return;
            }

            if (playlist != null) {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // currentPlaylist is replaced before the broadcast goes out, so receivers that
                // call getCurrentPlaylist see the new playlist.
                currentPlaylist = playlist;
                loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(loadedIntent);
                return;
            }

        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist expandedPlaylist = null;
            // A local copy keeps the expansion working on one playlist even if setCurrentPlaylist
            // runs meanwhile.
            Playlist playlistToExpand = currentPlaylist;
            if (playlistToExpand == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = playlistToExpand.id;

            // Each of the four resource ids defaults to 0 when its extra is absent.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descresId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty name turns saving off. A null name leaves the flag as sent, and
            // savePlaylist then rejects it with ERROR_SAVING.
            boolean saveAfterExpanding = ("").equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // The cancelled flag is checked only once, before expanding starts; a cancel that
            // arrives later is caught through the expander check below.
            if (cancelled) {
                // intent was cancelled *during* expanding, let loading end
                // and loaded playlist will not be used
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistToExpand.id);
            } else if (playlistToExpand != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The expander takes the current playlist's id and name, so the expanded
                    // playlist keeps the same id that the broadcasts report.
                    expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);

                    if (expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descresId);
                        String[] types = resources.getStringArray(typesResId);
                        expander.description = playlistToExpand.description;
                        // Copies the current playlist's description and other details into the
                        // expander before expand receives the resource arrays.
                        expander.author = playlistToExpand.author;
                        expander.copyright = playlistToExpand.copyright;
                        expander.version = playlistToExpand.version;
                        expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
                    }
                }
            }

            // onStartCommand can cancel the expander from the main thread while addTracks or build
            // runs.
            if (expander != null && expander.isCancelled()) {
                // intent was cancelled by service being Cancelled
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (expandedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            // Order: the status is persisted, then AudioService is told, then currentPlaylist is
            // replaced and the expanded broadcast is sent.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);

            if (expandedPlaylist == null) {
                return;
            }

            Intent expandedIntent = new Intent();
            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(expandedIntent);

            // The save runs after the expanded broadcast, so status moves from EXPANDED to SAVING
            // and then to SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, filename);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // If nothing was loaded, currentPlaylist is null and savePlaylist reports
            // ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel reaches a load or
        // expand that is still running on the worker thread. stopSelf then leads to onDestroy,
        // which cancels anything still busy.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        // The superclass queues every intent, cancel intents included, so each one also reaches
        // onHandleIntent, where a cancel does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
