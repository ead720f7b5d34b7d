/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A cancel intent is caught in onStartCommand
 * on the main thread and flags the running PlaylistLoader or PlaylistExpander, which the worker
 * checks afterwards. Every step records a PlaylistStatus both in a volatile field and in
 * SharedPreferences, so static helpers such as isLoadingOrExpanding can query it without a service
 * instance. The static currentPlaylist links the steps: a load sets it, an expand reads it and
 * replaces it with the result, and a save writes it to a file, so expand and save need a prior
 * successful load or a setCurrentPlaylist call.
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

public class Audio536279_PlaylistManager extends IntentService {
    // Broadcast action names for this intent service
    private static final String BROADCAST_PACKAGE_NAME =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.";
    /**
     * Package-private action names that receivers register for; the ERROR broadcast carries
     * EXTRA_STATUS and, when known, the filename or playlist id.
     */
    static final String BROADCAST_ACTION_ERROR =
            BROADCAST_PACKAGE_NAME + "broadcast.ERROR";
    static final String BROADCAST_ACTION_PLAYLIST_LOADED =
            BROADCAST_PACKAGE_NAME + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
            BROADCAST_PACKAGE_NAME + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_ACTION_PLAYLIST_SAVED =
            BROADCAST_PACKAGE_NAME + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
            BROADCAST_PACKAGE_NAME + "broadcast.PLAYLIST_EXPANDED";

    // Intent actions for this intent service
    private static final String ACTION_LOAD =
            BROADCAST_PACKAGE_NAME + "action.LOAD";
    private static final String ACTION_EXPAND =
            BROADCAST_PACKAGE_NAME + "action.EXPAND";
    private static final String ACTION_SAVE =
            BROADCAST_PACKAGE_NAME + "action.SAVE";
    private static final String ACTION_CANCEL =
            BROADCAST_PACKAGE_NAME + "action.CANCEL";

    // Intent extras for this intent service
    private static final String EXTRA_FILENAME =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME";
    /**
     * Resource ids of the string arrays an expand reads; each defaults to 0 when the extra is
     * absent.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Long extra; a value of 0 or below turns off the staleness check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS";

    /**
     * SharedPreferences file holding the last status under PREF_STATUS, written by setStatus and
     * read by getStatus.
     */
    private static final String PREFS_NAME =
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager";

    private static final String PREF_STATUS = "STATUS";

    // Default maximum age of a loaded playlist file: one day (24 hours)
    // = 1000 * 60 * 60 * 24 = 86400000
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    // PlaylistManager IntentService properties
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Loader and expander of the running request are kept in volatile fields because the worker
     * thread creates them while onStartCommand and onDestroy cancel them from the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the persisted status, read by broadcastError and the not-loaded broadcast
     * to fill EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set on the main thread by a cancel intent and checked by load and expand on the worker
     * thread.
     */
    private volatile boolean cancelled;
    // Reference to the current playlist
    private static Playlist currentPlaylist;

    /**
     * Builds an explicit load intent whose max age is 0, which disables the staleness check, so a
     * file of any age loads.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
                Audio536279_PlaylistManager.ACTION_LOAD, null,
                context, Audio536279_PlaylistManager.class);
        intent.putExtra(Audio536279_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audio536279_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * The stored string must be a PlaylistStatus name, since valueOf throws
     * IllegalArgumentException otherwise.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings =
                context.getSharedPreferences(Audio536279_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        // With no stored key the result stays UNKNOWN.
        if (settings != null && settings.contains(Audio536279_PlaylistManager.PREF_STATUS)) {
            status =
                    PlaylistStatus.valueOf(
                            settings.getString(Audio536279_PlaylistManager.PREF_STATUS,
                                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public Audio536279_PlaylistManager() {
        super("Audio536279_PlaylistManager");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // a load or expand still running in onHandleIntent.
        if (intent != null) {
            String action = intent.getAction();
            // Cancel any load or expand in progress and stop the service
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // The loader is cancelled by writing its state directly, while the expander is
                    // cancelled through its own method.
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast path uses this manager, so it must exist before onHandleIntent runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader used for saving is left alone so destroying the service does not cut a write
        // short; only a busy or pending read is cancelled.
        if (status != PlaylistStatus.SAVING &&
                loader != null &&
                (loader.isBusy() || loader.isPending())) {
            // Cancel loading if already started
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null) {
            if (expander.isBusy() || expander.isPending()) {
                // Cancel expanding if already started
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status is stored before reading so isLoadingOrExpanding reports true for the
                // whole read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default applies only when the extra is missing; createLoadIntent always
                // supplies 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                // Try to load the playlist from the file.
                if (filename != null && !"".equals(filename)) {
                    // loadPlaylist returns a playlist only after setting FRESH; otherwise it
                    // returns null with status STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
                    // when the loader failed or was cancelled without an exception.
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation takes priority over any result, so a playlist read just before
                    // a cancel is discarded and currentPlaylist keeps its old value.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        // Attempt to load the playlist was cancelled, so set status
                        // and send broadcast
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    } else if (loadedPlaylist != null) {
                        // Successfully loaded playlist from file, so broadcast
                        // an intent here when done
                        // Create the intent
                        if (loadedPlaylist != null) {
                            final Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the source for later expand and save
                            // requests.
                            currentPlaylist = loadedPlaylist;
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            // Broadcast the intent
                            broadcastManager.sendBroadcast(localIntent);
                        }
                        // Ok, we're actually done here
                        return;
                    } else {
                        // Reached for a stale, missing, unreadable or failed file; EXTRA_STATUS
                        // tells receivers which, for example STALE when the file is older than the
                        // max age.
                        final Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Load did not complete successfully
                        localIntent.putExtra(EXTRA_STATUS, status.name());
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        // Broadcast the intent
                        broadcastManager.sendBroadcast(localIntent);
                    }
                } else {
                    // A null or empty filename is reported as an error without touching the file
                    // system.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Try to expand the playlist
                setStatus(PlaylistStatus.EXPANDING);
                // Reading the static once gives this request one fixed source even if
                // setCurrentPlaylist is called meanwhile.
                final Playlist sourcePlaylist = currentPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;
                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.id;
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: a filename of "list.json" with the flag true gives true, while an
                    // empty filename gives false even with the flag set; a null filename passes
                    // this test and is then rejected by savePlaylist.
                    saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                } else {
                    // Could not expand current playlist, so set status and
                    // broadcast error before returning
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // A cancel that arrived before this point skips building the expander.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    if (sourcePlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Create a new playlist expander object
                            expander = new Playlist.PlaylistExpander(
                                    sourcePlaylist.id,
                                    sourcePlaylist.name);
                            if (expander != null) {
                                // Expand the playlist
                                final String[] urls = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Metadata other than id and name is copied from the source so the
                                // expanded playlist keeps it.
                                expander.description = sourcePlaylist.description;
                                expander.author = sourcePlaylist.author;
                                expander.image = sourcePlaylist.image;
                                expander.version = sourcePlaylist.version;
                                expandedPlaylist =
                                        expander
                                                .addTracks(urls,
                                                        titles,
                                                        descriptions,
                                                        trackTypes)
                                                .build();
                            }
                        }
                    }
                }
                // Checked after build so a cancel during addTracks discards the result even if
                // build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    // Attempt to expand the playlist was cancelled, so set status
                    // and send broadcast error before returning
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (expandedPlaylist != null) {
                    // Successfully expanded the playlist, so broadcast an
                    // intent when done
                    setStatus(PlaylistStatus.EXPANDED);

                    // Notify the application that the playlist has been expanded
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    // Create the intent
                    if (expandedPlaylist != null) {
                        // AudioService is told first, then receivers get the id of the playlist
                        // now stored in currentPlaylist.
                        final Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        // Broadcast the intent
                        broadcastManager.sendBroadcast(localIntent);
                    }
                    // If the save_after_expanding flag is set, then save expanded playlist
                    // to the specified file
                    if (saveAfterExpanding) {
                        // The expanded playlist is saved directly, and savePlaylist sends its own
                        // saved or error broadcast.
                        savePlaylist(expandedPlaylist, filename);
                        return;
                    }
                } else {
                    // Reached when no resources or expander were available or the cancelled flag
                    // skipped building.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Save to file
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds; a null playlist or a null or empty
                // filename becomes ERROR_SAVING inside savePlaylist.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Reads the file through a new PlaylistLoader kept in the shared field so it can be cancelled,
     * then judges freshness against the time taken just before the read.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        // Try to load the playlist
        loader = new Playlist.PlaylistLoader();
        Playlist loadedPlaylist = null;
        if (loader != null) {
            try {
                // Set the current system time
                final long currentTimeMillis = System.currentTimeMillis();
                // Load the playlist from file
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with a max age of 86400000 and a file stamped 90000000 ms before
                    // now, age is 90000000, which exceeds the limit, so the file is STALE; a
                    // timestamp later than now gives a negative age and is stale too.
                    final long age = currentTimeMillis - loader.timestamp;
                    if (maxAgeMillisecs > 0L &&
                            (age < 0L || age > maxAgeMillisecs)) {
                        // A maximum age was given and the file's age is
                        // negative or beyond it, so the file is "stale".
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    } else {
                        // Read in the playlist to create a new one
                        loadedPlaylist = loader.getPlaylist(this);
                        // Set the playlist status
                        setStatus(PlaylistStatus.FRESH);
                        // Notify the application that a playlist has been loaded
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException and must be caught first,
                // which lets a missing file report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Validates the input, then writes through a new PlaylistLoader wrapping the playlist; the
     * SAVING status keeps onDestroy from cancelling this loader.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Create a new playlist loader object and use it to save the
        // specified playlist to a file
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;
        try {
            // The saved broadcast is sent only if write returns without an IOException.
            loader.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent localIntent = new Intent();
            localIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra(EXTRA_FILENAME, filename);
            // Broadcast the intent
            broadcastManager.sendBroadcast(localIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field first, then persists with commit, which writes synchronously, so getStatus
     * in another component sees the value once this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Callers set the new status first because EXTRA_STATUS is read from the field here.
     */
    private void broadcastError(final String filename, final String playlistId) {
        // Create and broadcast a local error intent
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ACTION_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) localIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Static accessors let other classes read or replace the playlist that expand and save will
     * use.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These read the persisted status, so they reflect the last step recorded by any service
     * instance, including one that has since stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Common prefix of the broadcast and action names.
     */
    public static String getPrefix() {
        return BROADCAST_PACKAGE_NAME;
    }
}
