/*
 * Runs playlist load, expand and save work on an IntentService worker thread, driven by Intents
 * whose actions are LOAD, EXPAND, SAVE and CANCEL. Each step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences, so the static getStatus, isLoading, isExpanding
 * and isSaving helpers can read it from any ContextWrapper. Results go out as local broadcasts:
 * loaded, not loaded, expanded, saved, or error, with error and not-loaded carrying the status
 * name. A static playlist set by a successful LOAD or EXPAND, or by setLoadedPlaylist, is the
 * input for EXPAND and SAVE. CANCEL is handled in onStartCommand on the main thread, where it sets
 * flags that the worker checks.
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

public class Audio536282_PlaylistManager extends IntentService {
    /**
     * Written only through setStatus on the worker thread and read by onDestroy on the main
     * thread, so it is volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader for the current load or save, replaced on each one; onStartCommand and onDestroy
     * reach it from the main thread to mark it CANCELLED.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent; nothing in this class sets it back to false, so it stays true for
     * the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives one service instance; it is the input for EXPAND and SAVE and is
     * replaced after a successful load or expansion.
     */
    private static Playlist loadedPlaylist = null;
    private LocalBroadcastManager broadcastManager;
    
    private static final String EXTRA = ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.");
    
    /**
     * getActionPrefix is a method, so this initializer works even though the method is declared
     * below; a static field declared later would still be null at this point.
     */
    private static final String BROADCAST_ACTION = getActionPrefix() + "broadcast.";
    
    private static final String ACTION_PLAYLIST_LOADED = BROADCAST_ACTION + "PLAYLIST_LOADED";
    
    private static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION + "PLAYLIST_NOT_LOADED";
    
    private static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION + "PLAYLIST_EXPANDED";
    
    private static final String ACTION_PLAYLIST_SAVED = BROADCAST_ACTION + "PLAYLIST_SAVED";
    
    private static final String ACTION_PLAYLIST_ERROR = BROADCAST_ACTION + "ERROR";
    
    /**
     * Shared prefix of the command and broadcast actions; for example the loaded broadcast is this
     * prefix followed by "broadcast.PLAYLIST_LOADED".
     */
    public static String getActionPrefix() {
        return ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536282.PlaylistManager.");
    }
    
    private static final String ACTION_LOAD = getActionPrefix() +
        "action.LOAD";
    
    private static final String ACTION_EXPAND = getActionPrefix() +
        "action.EXPAND";
    
    private static final String ACTION_SAVE = getActionPrefix() +
        "action.SAVE";
    
    private static final String ACTION_CANCEL = getActionPrefix() +
        "action.CANCEL";

    /**
     * Name of the private SharedPreferences file in which setStatus persists the status.
     */
    private static final String PREFS_KEY = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536282.PlaylistManager";
    
    private static final String PREFS_STATUS_KEY = "STATUS";
    static final String EXTRA_FILENAME = EXTRA + "FILENAME";
    
    /**
     * A value of 0 or less turns the age check in loadPlaylist off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA +
        "MAX_AGE_MILLISECS";
    /**
     * Resource ids of the string arrays used by EXPAND; a missing extra gives 0, and
     * getStringArray rejects that id with Resources.NotFoundException.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA + "FILES_RES_ID";
    
    private static final String EXTRA_TITLES_RES_ID = EXTRA + "TITLES_RES_ID";
    
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA +
        "DESCRIPTIONS_RES_ID";
    
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA +
        "TRACK_TYPES_RES_ID";
    
    private static final String EXTRA_PLAYLIST_ID = EXTRA + "PLAYLIST_ID";
    
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA + 
        "SAVE_AFTER_EXPANDING";
    
    private static final String EXTRA_STATUS = EXTRA + "STATUS";

    /**
     * 24*60*60*1000 = 86,400,000 ms, one day; this fits in an int, so the int arithmetic does not
     * overflow. It applies when a LOAD intent has no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	public Audio536282_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio536282_PlaylistManager");
	}
	
	static Intent buildLoadIntent(Context ctx, String playlistFileName) {
	    Intent intent = new Intent(ACTION_LOAD, null, ctx, 
	        Audio536282_PlaylistManager.class);
	    intent.putExtra(EXTRA_FILENAME, playlistFileName);
	    // A max age of 0 turns the age check off, so the file loads however old it is; without
	    // this extra the one-day default would apply.
	    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
	    return intent;
	}
    
    /**
     * Returns null on cancellation, loader failure, a stale timestamp, a missing file or an IO
     * error. For example, with a limit of 86,400,000 ms and a timestamp 100,000,000 ms old, the
     * age exceeds the limit and the status becomes STALE. A timestamp in the future gives a
     * negative age, which is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        // Stored in the field before reading so a CANCEL arriving on the main thread can mark this
        // loader while read runs.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) return playlist;
        try {
            // The time is taken before the read, so time spent reading is not counted in the age.
            long now = System.currentTimeMillis();
            loader.read(this, filename);
            // Catch user cancellations here
            if (loader.isCancelled() || loader.hasFailed()) {
                // The status is left at LOADING; onHandleIntent then reports CANCELLED_LOADING if
                // cancelled, or otherwise a not-loaded broadcast.
                return playlist;
            }
            long age = now - loader.timestamp;
            if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            } else {
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }
    
    /**
     * Falls back to UNKNOWN when no status has been saved. valueOf throws IllegalArgumentException
     * if the stored string names no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = 
            ctx.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, 
                PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * Gives EXPAND and SAVE an input without a LOAD having run first.
     */
    static void setLoadedPlaylist(Playlist pl) {
        loadedPlaylist = pl;
    }
    
    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
     * Otherwise the playlist is wrapped in a loader and written, then SAVED is broadcast with the
     * filename.
     */
    private void savePlaylist(final Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set before the loader is created, so onDestroy sees SAVING and leaves the
            // write running.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction(ACTION_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcast);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            } 
        }
    }
    
    /**
     * commit writes synchronously, so a receiver that calls getStatus after the broadcast that
     * follows sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = 
            getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if(edit != null) {
                edit.putString(PREFS_STATUS_KEY, newStatus.name());
                edit.commit();
            }
        }
    }
    
    /**
     * The broadcast carries the current status name, which is why every caller sets the status
     * before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) 
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcast);
    }
    
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }
    
    static boolean isExpanding(ContextWrapper ctx) {
        return (getStatus(ctx) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * EXPANDING counts as loading here and as saving in isSaving. A save that follows an expansion
     * reports SAVING, because savePlaylist sets that status.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (
            (status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING)
        );
    }

    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (
            (status == PlaylistStatus.SAVING) ||
            (status == PlaylistStatus.EXPANDING)
        );
    }

	@Override
	public void onCreate() {
	    super.onCreate();
	    // Every broadcast path uses this manager, so all broadcasts happen after onCreate.
	    broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
	    // The loader is marked CANCELLED only when it is pending or busy and no save is in
	    // progress. The expander is cancelled in either case.
	    if (status != PlaylistStatus.SAVING) {
	        // Do not try to cancel a saving thread.

	        if (loader != null && 
	           (loader.isPending() || loader.isBusy())) {
	            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
	        }
	    }
    	if (expander != null && (expander.isPending() || expander.isBusy())) {
    	    expander.cancel();
    	}
    	super.onDestroy();
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
	    
	    if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_LOAD.equals(action)) {

	            // LOADING is persisted first, so isLoading reports true during the read.
	            setStatus(PlaylistStatus.LOADING);
	            String filename = intent.getStringExtra(EXTRA_FILENAME);
	            long maxAgeMilliSecs = 
	                intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
	                    DEFAULT_MAX_AGE_MILLISECS);
	            if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
	            } else {
	                Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
	                if (cancelled || 
	                        (loader != null && loader.isCancelled()) ||
	                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
	                } else {
    	                // A null playlist leads to a not-loaded broadcast whose status is STALE,
    	                // NOT_FOUND or ERROR_LOADING, or still LOADING when the loader reported
    	                // failure.
    	                if (playlist != null) {
    	                    if (playlist != null) {
    	                        Intent broadcast = new Intent();
    	                        broadcast.setAction(ACTION_PLAYLIST_LOADED);
    	                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	                        // Stored before the broadcast, so a receiver that calls
    	                        // getLoadedPlaylist gets this playlist.
    	                        loadedPlaylist = playlist;
    	                        broadcast.putExtra(EXTRA_FILENAME, filename);
    	                        broadcast.putExtra(
    	                            EXTRA_PLAYLIST_ID, playlist.id);
    	                        broadcastManager.sendBroadcast(broadcast);
    	                    }
    	                } else {
    	                    Intent broadcast = new Intent();
    	                    broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
    	                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	                    broadcast.putExtra(EXTRA_STATUS, status.name());
    	                    broadcast.putExtra(EXTRA_FILENAME, filename);
    	                    broadcastManager.sendBroadcast(broadcast);
    	                }
	                }
	            }
	        } else if (ACTION_EXPAND.equals(action)) {
	            setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = null;
                String playlistId;
                int filesResId, titlesResId, descriptionsResId, trackTypesResId;
                String newFilename;
                boolean saveAfterExpanding;
                // A local copy, so a call to setLoadedPlaylist during the expansion does not
                // change the input.
                Playlist inputPlaylist = loadedPlaylist;
                if (inputPlaylist != null) {
                    playlistId = inputPlaylist.id;
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = 
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = 
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = 
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    newFilename = 
                        intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename passes this check, so
                    // the flag alone decides, and savePlaylist then reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(newFilename) &&
                        intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.id);
                    } else {
                        if (inputPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = 
                                    new Playlist.PlaylistExpander(
                                        inputPlaylist.id, inputPlaylist.name);
                                if (expander != null) {
                                    String[] filenames = 
                                        resources.getStringArray(filesResId);
                                    String[] titles = 
                                        resources.getStringArray(titlesResId);
                                    String[] descriptions = 
                                        resources.getStringArray(
                                            descriptionsResId);
                                    String[] trackTypes = 
                                        resources.getStringArray(
                                            trackTypesResId);
                                    // The new playlist keeps the input's id, name, description,
                                    // author, genre and image; only the tracks come from the
                                    // resource arrays.
                                    expander.description = inputPlaylist.description;
                                    expander.author = inputPlaylist.author;
                                    expander.genre = inputPlaylist.genre;
                                    expander.image = inputPlaylist.image;
                                    expanded = 
                                        expander.addTracks(
                                            filenames, 
                                            titles, 
                                            descriptions, 
                                            trackTypes)
                                        .build();
                                }
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    // Returning here is required: playlistId and the other locals are assigned
                    // only in the branch above and are read below it.
                    return;
                }
                // An expander that was cancelled outranks a built result, so a playlist finished
                // after cancellation is dropped.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaces the shared playlist before the broadcast, so a later SAVE
                        // writes the expanded version.
                        loadedPlaylist = expanded;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    if (saveAfterExpanding)
                        savePlaylist(expanded, newFilename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here as well as in savePlaylist, so the status reads SAVING from the moment
                // the intent is handled.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                    loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }
    
    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                if (expander != null) {
                        expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
