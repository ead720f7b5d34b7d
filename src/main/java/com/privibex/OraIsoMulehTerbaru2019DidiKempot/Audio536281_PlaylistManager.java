/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests take effect at once in onStartCommand on the main thread. Each request
 * sets a status that setStatus keeps in a field and also writes to shared preferences, so other
 * components can poll it through the static getStatus and isLoading, isExpanding and isSaving
 * helpers. Results go out as local broadcasts carrying the filename, playlist id or status name.
 * The playlist produced by a load or expand is kept in a static field and handed to AudioService.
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
 * Audio536281_PlaylistManager is a service that manages the loading, saving, and expanding of Playlist instances.
 * 
 * The actions this service responds to also issue local broadcast receiver intents to notify
 * the application of completion and status of each action.
 * When handling these actions, the status is updated in shared preferences. This status can also
 * be read before requesting an action to know whether another action is in progress or not.
 */
public class Audio536281_PlaylistManager extends IntentService 
{
	/**
	 * Every action and broadcast name is built on this prefix, but the extra keys use the separate
	 * INTENT_EXTRA_PREFIX, which lacks the Audio536281 segment, so senders must use these
	 * constants rather than rebuild the strings.
	 */
	private static final String	    ACTION_PREFIX = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.";
	static final String	            ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	static final String	            ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String	            ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String	            ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String	            INTENT_EXTRA_PREFIX = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.";
	/**
	 * ERROR and PLAYLIST_NOT_LOADED broadcasts carry the status name in the STATUS extra so
	 * receivers can tell the failure cases apart.
	 */
	static final String	            BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String	            BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String	            BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String	            BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String	            BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Static, so the last loaded or expanded playlist outlives this service instance, and it is
     * what EXPAND and SAVE work on.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * The volatile fields are written by onStartCommand and onDestroy on the main thread and read
     * by onHandleIntent on the worker thread; cancelled is set only by a cancel request.
     */
    private volatile boolean cancelled;
    /**
     * Holds whichever PlaylistLoader ran last, whether it read a playlist or wrote one in
     * savePlaylist, so a cancel request can reach either.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the status: broadcasts report this value, while other components read the
     * persisted copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Sends a max age of 0, which turns off the staleness check in loadPlaylist, so any readable
     * file is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio536281_PlaylistManager.class);
        intent.putExtra(INTENT_EXTRA_PREFIX + "FILENAME", filename);
        intent.putExtra(INTENT_EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    /**
     * Returns null when the playlist is stale, not found, unreadable, or when the loader reports
     * cancelled or failed; a reported failure sets ERROR_LOADING, a cancel leaves the status as is.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, and age is measured from the loader's
                // timestamp; a timestamp later than this time gives a negative age, which also
                // counts as stale.
                long currentTime = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = currentTime - loader.timestamp;
                    // Example: with the default max age of 86,400,000 ms, a playlist stamped
                    // 90,000,000 ms earlier is STALE; with a max age of 0 this test is skipped
                    // entirely.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        // Only on this path does the status become FRESH and AudioService hear of
                        // the playlist; onHandleIntent still decides whether to publish it.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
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
     * Lets callers outside the service check progress before sending a request; a missing key
     * gives UNKNOWN, and a stored string must match a PlaylistStatus name or valueOf throws
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    
    public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, since an expand builds a new
	 * playlist and may save it when SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

	static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

	/**
	 * IntentService requires a name for its worker thread, supplied here.
	 */
	public Audio536281_PlaylistManager() {
        super("Audio536281_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast below goes through this manager, so it must exist before onHandleIntent
        // runs, which creating it in onCreate ensures.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // The loader field also holds the saver while a save runs, so it is left alone during
        // SAVING to let the write finish; a busy or pending expander is cancelled in any status.
        if (status != PlaylistStatus.SAVING) {
            if (this.loader != null && (loader.isBusy() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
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
                // LOADING is persisted before any check so pollers see that the request started,
                // even when the filename is then rejected.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(INTENT_EXTRA_PREFIX + "FILENAME");
                // Without the extra, max age defaults to 24 hours (86,400,000 ms);
                // createLoadIntent sends 0 instead.
                final long maxAgeMillis = intent.getLongExtra(INTENT_EXTRA_PREFIX + "MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                Playlist newPlaylist = null;
                if (filename == null || "".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);                	
                } else {
                    newPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel request, a cancelled loader, or an expander left cancelled by an
                    // earlier expand sends the CANCELLED_LOADING error instead of a result.
                    if (!this.cancelled 
                    		&& (loader == null || !loader.isCancelled())
                    		&& (expander == null || !expander.isCancelled())) {
	                	// A null result comes from a stale, missing or unreadable file; the STATUS
	                	// extra, set inside loadPlaylist, says which.
	                	if (newPlaylist == null) {
	                        Intent broadcastIntent = new Intent();
	                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        broadcastIntent.putExtra(INTENT_EXTRA_PREFIX + "STATUS", status.name());
	                        broadcastIntent.putExtra(INTENT_EXTRA_PREFIX + "FILENAME", filename);
	                        broadcastManager.sendBroadcast(broadcastIntent);
	                	} else {
	                        if (newPlaylist != null) {
	                            Intent broadcastIntent = new Intent();
	                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                            // currentPlaylist is replaced before the broadcast so a receiver
	                            // calling getCurrentPlaylist sees the new playlist.
	                            currentPlaylist = newPlaylist;
	                            broadcastIntent.putExtra(INTENT_EXTRA_PREFIX + "FILENAME", filename);
	                            broadcastIntent.putExtra(INTENT_EXTRA_PREFIX + "PLAYLIST_ID", newPlaylist.id);
	                            broadcastManager.sendBroadcast(broadcastIntent);
	                        }
	                	}
                    } else {
                    	// The status is set before broadcastError because the error intent reports
                    	// the current status.
                    	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    	broadcastError(filename, null);  
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works from the static currentPlaylist, so a load must have succeeded
                // first; otherwise it ends in ERROR_EXPANDING with neither filename nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist sourcePlaylist = currentPlaylist;
                Playlist newPlaylist = null;
                String playlistId = null;
                if (sourcePlaylist != null) {
                	playlistId = sourcePlaylist.id;
                    // These extras are resource ids of string arrays giving each new track's file,
                    // title, description and type, passed in that order to addTracks.
                    final int filesResId = intent.getIntExtra(INTENT_EXTRA_PREFIX + "FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(INTENT_EXTRA_PREFIX + "TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra(INTENT_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra(INTENT_EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra(INTENT_EXTRA_PREFIX + "FILENAME");
                    // Saving after expanding needs both the SAVE_AFTER_EXPANDING flag and a
                    // filename that is not empty.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(INTENT_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);
                    if (cancelled) {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	broadcastError(null, sourcePlaylist.id);
                    } else {
	                    if (sourcePlaylist != null) {
	                    	Resources res = getResources();
	                    	if (res != null) {
			                	expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
			                	if (expander != null) {
				                    final String[] files = res.getStringArray(filesResId);
				                    final String[] titles = res.getStringArray(titlesResId);							
				                    final String[] descriptions = res.getStringArray(descriptionsResId);
				                    final String[] types  = res.getStringArray(trackTypesResId);
				                    expander.author = sourcePlaylist.author;
				                    expander.copyright = sourcePlaylist.copyright;
				                    expander.description = sourcePlaylist.description;
				                    expander.version = sourcePlaylist.version;
				                    newPlaylist = expander.addTracks(files, titles, descriptions, types).build();
	                    		}
		                	}
	                	}
                    }
                    
					// When the expander reports cancelled, the built playlist is dropped: no
					// EXPANDED broadcast, no save, and the status becomes CANCELLED_EXPANDING.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,  playlistId);
						return ;
                    }
                    
                    if (newPlaylist != null) {
                    	setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, which currentPlaylist also
                        // becomes.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra(INTENT_EXTRA_PREFIX + "PLAYLIST_ID", newPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save goes through savePlaylist, which moves the status to SAVING and
                        // then SAVED or ERROR_SAVING and sends its own broadcast.
                        if (saveAfterExpanding) {
	                        savePlaylist(newPlaylist, filename);
	                    }
                    } else {
                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    	broadcastError(null, playlistId);
                    }
                } else {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever currentPlaylist holds; a null playlist or a null or empty
                // filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(INTENT_EXTRA_PREFIX + "FILENAME"));
            } else if (ACTION_CANCEL.equals(action)) {
            	// Nothing to do here; cancel is handled in onStartCommand.
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		// Cancel is handled here, immediately, rather than queued behind the other
    		// (LOAD, EXPAND, SAVE) work.
	    	if (ACTION_CANCEL.equals(intent.getAction())) {
	            // The flag stays set on this instance; LOAD checks it after reading and EXPAND
	            // before building.
	            cancelled = true;
	            if (this.loader != null) {
	                // Marks the current loader, reader or saver, as cancelled; loadPlaylist leaves
	                // the status unchanged for a cancelled loader.
	                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
	            }
	            if (expander != null) {
	                expander.cancel();
	            }
	            stopSelf();
	    	}
    	}
    	// Super still queues the cancel intent, and onHandleIntent then does nothing for it.
    	return super.onStartCommand(intent, flags, startId);
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
        // saved starts as the validity check and is cleared on an IOException, so the single test
        // below reports every failure as ERROR_SAVING.
        boolean saved = (playlist != null) && (filename != null) && !"".equals(filename);
        if (saved) {
            setStatus(PlaylistStatus.SAVING);
            // The saver is also stored in loader so a cancel request can reach it.
            Playlist.PlaylistLoader saver = loader = new Playlist.PlaylistLoader(playlist);
            if (saver == null) {
                return;
            }
            try {
                saver.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(INTENT_EXTRA_PREFIX + "FILENAME", filename);
                broadcastManager.sendBroadcast(broadcastIntent);
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * commit writes synchronously, so the persisted status is updated before the next step or
     * broadcast.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Filename and playlist id are added only when non-null, so receivers must allow either to be
     * absent; the STATUS extra is always present.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(INTENT_EXTRA_PREFIX + "STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra(INTENT_EXTRA_PREFIX + "FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(INTENT_EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
