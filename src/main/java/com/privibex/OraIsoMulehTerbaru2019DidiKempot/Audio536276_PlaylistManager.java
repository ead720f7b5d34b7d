/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread, one queued
 * intent at a time, and cancels work on request. Each step records a PlaylistStatus in a volatile
 * field and in private shared preferences, so the static helpers can report progress to any
 * component. Results and failures go out as local broadcasts carrying filename, playlist id or
 * status extras. The static currentPlaylist links the actions: LOAD sets it, EXPAND reads a
 * snapshot and replaces it on success, and SAVE writes it, so EXPAND and SAVE need an earlier LOAD
 * or setCurrentPlaylist call.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class is responsible for loading and expanding {@link Playlist} objects as well as saving
 * them.
 * Other classes can query the status by using the provided helper methods:
 * {@link Audio536276_PlaylistManager#readStatus(ContextWrapper)}, {@link Audio536276_PlaylistManager#isLoading(ContextWrapper)},
 * {@link Audio536276_PlaylistManager#isExpanding(ContextWrapper)}, and {@link Audio536276_PlaylistManager#isSaving(ContextWrapper)}.
 */
public class Audio536276_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread by setStatus and read on the main thread by onDestroy, hence
     * volatile; broadcastError reports whatever value was set last.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL request in onStartCommand and never reset in this class, so any LOAD or
     * EXPAND still handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;

    // We are keeping a reference here in case we need to cancel playlist loading midway
    private volatile Playlist.PlaylistLoader playlistStore;

    // We are keeping a reference here in case we need to cancel playlist expansion midway
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Static, so the playlist outlives each service instance and is shared by the LOAD, EXPAND and
     * SAVE actions and the static accessors.
     */
    private static Playlist currentPlaylist;

    /**
     * Assigned in onCreate; every broadcast below depends on it.
     */
    private LocalBroadcastManager localBroadcaster;

    /**
     * Builds a LOAD request for playlistFile; intents that omit the max-age extra get a one-day
     * limit in onHandleIntent instead.
     */
    static Intent createLoadIntent(final Context context, final String playlistFile) {
        Intent result = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.action.LOAD", null, context, Audio536276_PlaylistManager.class);
        result.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", playlistFile);
        // A max age of zero accepts a saved playlist of any age
        result.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return result;
    }

    /**
     * Reads the saved playlist through a loader kept in a field so a cancel can reach it mid-read,
     * and accepts it only when young enough. Example: with MAX_AGE_MILLISECS of 86,400,000 (one
     * day), a file stamped 2 hours ago has age 7,200,000 and is FRESH; one stamped 2 days ago is
     * STALE and null is returned. Returns null on cancel, loader failure, staleness, a missing
     * file or an I/O error; cancel and loader failure leave the status unchanged.
     */
    private Playlist loadPlaylist(final String playlistFile, final long MAX_AGE_MILLISECS) {
        Playlist result = null;

        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // "Now" is captured before reading, so age is measured against the moment the load
                // started.
                long timestamp = System.currentTimeMillis();
                playlistStore.read(this, playlistFile);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = timestamp - playlistStore.timestamp;
                    // A max age of zero or less skips the age test; otherwise a negative age (a
                    // timestamp after now) is rejected.
                    if  (
                        MAX_AGE_MILLISECS <= 0L ||
                        (
                            age >= 0L &&
                            age <= MAX_AGE_MILLISECS
                        )
                    ) {
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service gets the playlist here, before onHandleIntent stores
                        // it and broadcasts.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException exc) {
                // FileNotFoundException is caught ahead of IOException, its superclass, so a
                // missing file gets its own status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the status persisted by setStatus, so it works from any component, not only the
     * running service; a missing key gives UNKNOWN.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus result =  PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager", Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(PREFERENCES_STATUS)) {
            String status = preferences.getString(PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(status);
        }
        return result;
    }

    /**
     * Shared prefix of this service's action strings, so callers can build or match them.
     */
    public static String getActionPrefix() {
        return "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.";
    }

    /**
     * Lets a caller supply the playlist that EXPAND and SAVE act on without running LOAD.
     */
    static void setCurrentPlaylist(final Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Helper method to save the passed-in {@link com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist}
     * into the specified <code>playlistFile</code> location.
     */
    private void savePlaylist(final Playlist playlist, final String playlistFile) {
        // A null playlist or a null or empty filename is reported as ERROR_SAVING, with the
        // filename (possibly null) in the error broadcast.
        if (
            playlist == null ||
            playlistFile == null ||
            "".equals(playlistFile)
        ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFile, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // The loader field is reused for writing; onDestroy skips cancelling it while status
            // is SAVING.
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.write(this, playlistFile);
                    // Status is set to SAVED before the broadcast so receivers that query it see
                    // the final value.
                    setStatus(PlaylistStatus.SAVED);

                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", playlistFile);
                    localBroadcaster.sendBroadcast(savedIntent);
                } catch (IOException exc) {
                    exc.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFile, null);
                }
            }
        }
    }

    /**
     * Utility method to update the status and persist it in the shared preferences
     */
    private void setStatus(final PlaylistStatus value) {
        // The field is updated first because broadcastError reads it; commit writes synchronously,
        // so readStatus in another component sees the new value as soon as this returns.
        status = value;

        SharedPreferences preferences = getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor  = preferences.edit();
            if (editor != null) {
                editor.putString(PREFERENCES_STATUS, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so callers set the status before calling this;
     * filename and id extras are added only when non-null.
     */
    private void broadcastError(final String playlistFile, final String playlistID) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS", status.name());
        if (playlistFile != null) {
            errorIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", playlistFile);
        }
        if (playlistID != null) {
            errorIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        localBroadcaster.sendBroadcast(errorIntent);
    }

    /**
     * Preference key under which setStatus stores the status name.
     */
    private static final String PREFERENCES_STATUS = "STATUS";

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING is also counted as loading.
     */
    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (
            currentStatus == PlaylistStatus.LOADING ||
            currentStatus == PlaylistStatus.EXPANDING
        );
    }

    /**
     * True for SAVING and also for EXPANDING.
     */
    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (
            currentStatus == PlaylistStatus.SAVING ||
            currentStatus == PlaylistStatus.EXPANDING
        );
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio536276_PlaylistManager() {
        super("Audio536276_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On destruction a busy or pending loader is marked cancelled unless a save is running, so
        // an in-progress write is left to finish; the expander is cancelled whenever busy or
        // pending.
        if (
            status != PlaylistStatus.SAVING &&
            playlistStore != null &&
            (
                playlistStore.isBusy() ||
                playlistStore.isPending()
            )
        ) {
            playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
        }

        if (
            playlistExpander != null &&
            (
                playlistExpander.isBusy() ||
                playlistExpander.isPending()
            )
        ) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action and is ignored.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String playlistFile = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME");
            // Absent this extra, saved playlists older than one day are treated as stale.
            final long PLAYLIST_MAX_AGE_MILLISECS = intent.getLongExtra(
                "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    DateUtils.DAY_IN_MILLIS
            );
            Playlist playlist = null;
            if (
                playlistFile == null ||
                "".equals(playlistFile)
            ) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFile, null);
            } else {
                playlist = loadPlaylist(playlistFile, PLAYLIST_MAX_AGE_MILLISECS);
                // Cancellation is checked after the load returns and wins over a loaded playlist,
                // so a cancel arriving mid-read yields CANCELLED_LOADING.
                if  (
                    cancelled ||
                    (playlistStore != null && playlistStore.isCancelled()) ||
                    (playlistExpander != null && playlistExpander.isCancelled())
                ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFile, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before broadcasting so receivers calling getCurrentPlaylist get
                        // this playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", playlistFile);
                        broadcastIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        localBroadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // The STATUS extra tells receivers why nothing loaded: STALE, NOT_FOUND,
                    // ERROR_LOADING, or still LOADING when the loader failed without throwing.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", playlistFile);
                    localBroadcaster.sendBroadcast(broadcastIntent);

                }
            }
        } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Work on a snapshot, the shared reference is replaced once the expansion succeeds
            final Playlist playlistToExpand = currentPlaylist;
            // Make sure that there is a playlist to expand
            if (playlistToExpand != null) {
                final String playlistID = playlistToExpand.id;
                // Each resource id defaults to 0 when its extra is absent.
                final int filesResID = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResID = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResID = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResID = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String playlistFile = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME");
                // Saving needs SAVE_AFTER_EXPANDING set and a filename other than ""; a null
                // filename passes this test and then savePlaylist sets ERROR_SAVING.
                final boolean saveFile = (
                    !"".equals(playlistFile) &&
                    intent.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
                );

                Playlist playlist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.id);
                } else if (playlistToExpand != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                        if (playlistExpander != null) {
                            // The four arrays are passed together to addTracks, which builds the
                            // tracks from them.
                            String[] filesArray = resources.getStringArray(filesResID);
                            String[] titlesArray = resources.getStringArray(titlesResID);
                            String[] descriptionsArray = resources.getStringArray(descriptionsResID);
                            String[] trackTypesArray = resources.getStringArray(trackTypesResID);
                            // Prepare the PlaylistExpander object
                            Playlist.PlaylistExpander expander = playlistExpander;
                            expander.author = playlistToExpand.author;
                            expander.copyright = playlistToExpand.copyright;
                            expander.description = playlistToExpand.description;
                            expander.version = playlistToExpand.version;
                            playlist = expander
                                    .addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                    .toPlaylist();
                        }
                    }
                }
                // An expander cancelled during addTracks yields CANCELLED_EXPANDING even when a
                // playlist came back.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                } else if (playlist != null) {
                    // Order on success: status EXPANDED, audio service notified, shared reference
                    // replaced, broadcast sent, then the optional save, which moves status on to
                    // SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);

                    // Hand the expanded playlist to the audio service
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // update the reference we keep in the manager
                        currentPlaylist = playlist;
                        // send the result back to Audio
                        broadcastIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        localBroadcaster.sendBroadcast(broadcastIntent);
                    }
                    // Save the expanded playlist if option is enabled
                    if (saveFile) {
                        savePlaylist(playlist, playlistFile);
                    }
                } else {
                    // A null result without cancellation is an expansion error, reported with the
                    // snapshot's id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            } else {
                // With no current playlist there is neither filename nor id to report.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }

        } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.action.SAVE".equals(action)) {
            // SAVE writes whatever currentPlaylist holds at the moment this intent is handled.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(
                currentPlaylist,
                intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME")
            );
        } else if (
            "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.action.CANCEL".equals(action)
        ) {
            // Cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so a CANCEL reaches the loader and expander
        // while the worker is still busy instead of waiting in the queue behind them; the intent
        // is then still queued by super and ignored in onHandleIntent.
        if (
            intent != null &&
            (
                "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.action.CANCEL".equals(intent.getAction())
            )
        ) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Asks the service to stop, which leads to onDestroy and its own cancellation checks.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
