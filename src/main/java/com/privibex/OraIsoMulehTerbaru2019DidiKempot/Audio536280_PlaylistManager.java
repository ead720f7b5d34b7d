package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.PlaylistExpander;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.PlaylistLoader;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.PlaylistLoader.State;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 
 * An IntentService for loading, expanding and saving playlists. A broadcast
 * is sent upon success or failure.
 * 
 */
public class Audio536280_PlaylistManager extends IntentService {

	/**
	 * the prefix for all actions and broadcasts
	 */
	public static String getPrefix() {
		// Every action and broadcast name starts with this string. The error broadcast in
		// broadcastError builds its action from it at call time, since no constant holds that
		// action.
		return "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager.";
	}

	/**
	 * intent corresponding to load action, which reads the following
	 * extras:<br>
	 * FILENAME: intent extra that is a String representing the file that is to
	 * be loaded as a playlist<br>
	 * MAX_AGE_MILLISECS: intent extra that is a long representing the maximum
	 * age of a playlist before it is considered stale, or 0 to bypass this
	 * functionality<br>
	 */
	public static final String ACTION_LOAD = getPrefix()
			+ "action.LOAD";

	/**
	 * intent corresponding to expand action, which reads the following
	 * extras:<br>
	 * FILES_RES_ID: intent extra that is an int of the array resource
	 * containing the files for the playlist<br>
	 * TITLES_RES_ID: intent extra that is an int of the array resource
	 * containing titles for each file<br>
	 * DESCRIPTIONS_RES_ID: intent extra that is an int of the array resource
	 * containing descriptions for each file<br>
	 * TRACK_TYPES_RES_ID: intent extra that is an int of the array resource
	 * containing the type of each track<br>
	 * SAVE_AFTER_EXPANDING: intent extra that is a boolean representing
	 * whether the resulting playlist should be saved after expanding<br>
	 * FILENAME: intent extra that is a String representing where the playlist
	 * should be saved upon completion of expansion
	 */
	public static final String ACTION_EXPAND = getPrefix()
			+ "action.EXPAND";

	/**
	 * intent corresponding to save action, which reads the following
	 * extras:<br>
	 * FILENAME
	 */
	public static final String ACTION_SAVE = getPrefix()
			+ "action.SAVE";

	/**
	 * intent corresponding to cancel action, which stops any load or
	 * expansion in progress
	 */
	public static final String ACTION_CANCEL = getPrefix()
			+ "action.CANCEL";

	/**
	 * Extra keys use a different prefix from the actions (no Audio536280 segment), so senders must
	 * use these constants rather than build keys from getPrefix().
	 */
	public static final String EXTRA_FILES_RES_ID = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME";

	/**
	 * broadcast containing the following extras: FILENAME, PLAYLIST_ID
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = getPrefix()
			+ "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix()
			+ "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix()
			+ "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = getPrefix()
			+ "broadcast.PLAYLIST_SAVED";

	/**
	 * Return an intent that loads the given playlist file, regardless of its
	 * age
	 * 
	 * @param context
	 * @param playlistFilename
	 *            the playlist file to load
	 * @return an intent for this service
	 */
	static Intent createLoadIntent(Context context,
			String playlistFilename) {
		// The explicit class means only this service receives the intent. The action selects the
		// branch in onHandleIntent.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio536280_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		// 0 disables the staleness check in loadPlaylist. Leaving the extra out would instead fall
		// back to one day in onHandleIntent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int before widening to long.
	 */
	public static final long MILLISECS_PER_DAY = 1000 * 60 * 60 * 24;

	/**
	 * Static so the playlist outlives each service instance. Later EXPAND and SAVE intents read it
	 * from here.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * onStartCommand runs on the main thread and onHandleIntent on the IntentService worker
	 * thread, so these fields are volatile to make cancellation visible across the two.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;

	
	/**
	 * Return the previous status, or UNKNOWN if never set
	 * 
	 * @return a PlaylistStatus
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Status is read from shared preferences, so callers can query it without a service
		// instance.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// Enum.valueOf throws IllegalArgumentException if the stored name matches no
				// PlaylistStatus constant, e.g. after a constant is renamed.
				status = Enum.valueOf(PlaylistStatus.class,
						prefs.getString("STATUS",
								PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Set the status by notifying the preferences, so it can be read by any
	 * class that is calling this service
	 * 
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {
		// The in-memory copy feeds the EXTRA_STATUS of broadcasts. The preference copy is for
		// other classes via getStatus.
		this.status = status;

		SharedPreferences prefs = this.getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536280.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit() writes to disk before returning. All callers run on the worker thread,
				// so the main thread is not blocked.
				editor.commit();
			}
		}
	}

	/**
	 * Return whether an expansion is currently taking place
	 * 
	 * @return true if expanding
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Return whether a load or an expansion is currently taking place
	 * 
	 * @return true if loading or expanding
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Return whether a save or an expansion is currently taking place
	 * 
	 * @return true if saving or expanding
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Set the current playlist
	 * 
	 * @param playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Broadcast an error with an optional filename and playlist ID specified
	 * 
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getPrefix() + "broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status set just before the call, so receivers can tell ERROR_*, NOT_FOUND
		// and CANCELLED_* apart.
		broadcastIntent.putExtra(
				EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
					playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}

	public Audio536280_PlaylistManager() {
		super(Audio536280_PlaylistManager.class.getSimpleName());
	}

	/**
	 * From IntentService
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast needs broadcaster. onCreate runs before any onHandleIntent, so it is set
		// in time.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * From IntentService
	 */
	@Override
	public void onDestroy() {
		// A loader in use for saving is left to finish, so only a running or pending load is
		// cancelled here.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isBusy() || loader.isPending())) {
			loader.state = State.CANCELLED;
		}
		
		if (expander != null && (expander.isBusy() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * From IntentService
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// get the arguments
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without this extra, a playlist older than one day counts as stale. createLoadIntent
			// passes 0 to skip the check.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					MILLISECS_PER_DAY);
			// A missing or empty filename ends with ERROR_LOADING and an error broadcast, and no
			// loader is created.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// load the playlist and broadcast the result, if not cancelled
			Playlist loaded = loadPlaylist(filename, maxAgeMillis);
			// Checked after loadPlaylist returns, because a CANCEL handled in onStartCommand can
			// arrive while the load runs.
			if (cancelled || 
				(loader != null && loader.isCancelled()) ||
				(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			if (loaded != null) {
				if (loaded != null) { 
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is replaced only on a successful, uncancelled load. A stale
					// or failed load leaves the previous one.
					setCurrentPlaylist(loaded);
					broadcastIntent.putExtra(
							Audio536280_PlaylistManager.EXTRA_FILENAME,
							filename);
					broadcastIntent.putExtra(
							Audio536280_PlaylistManager.EXTRA_PLAYLIST_ID,
							loaded.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
			} else {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, or
				// still LOADING when the loader reported failure without throwing.
				broadcastIntent.putExtra(
						Audio536280_PlaylistManager.EXTRA_STATUS,
						status.name());
				broadcastIntent.putExtra(
						Audio536280_PlaylistManager.EXTRA_FILENAME,
						filename);
				broadcaster.sendBroadcast(broadcastIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// retrieve the arguments for the expansion
			Playlist playlist = getCurrentPlaylist();
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = playlist.id;
			
			// A missing resource id extra stays 0, and getStringArray(0) throws
			// Resources.NotFoundException.
			int filesResId = intent.getIntExtra(
					Audio536280_PlaylistManager.EXTRA_FILES_RES_ID,
					0);
			
			int trackTypesResId = intent.getIntExtra(
					Audio536280_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
					0);
			
			int titlesResId = intent.getIntExtra(
					Audio536280_PlaylistManager.EXTRA_TITLES_RES_ID,
					0);
			
			int descriptionsResId = intent.getIntExtra(
					Audio536280_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
					0);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test. savePlaylist then rejects it with ERROR_SAVING.
			boolean save = !"".equals(filename) && intent.getBooleanExtra(
					Audio536280_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
					false);
			
			Playlist expanded = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
			} else if (playlist != null) {
				Resources resources = getResources();
				if (resources != null) {
					expander = new PlaylistExpander(playlist.id, playlist.name);
					if (expander != null) {
						String[] filenames = resources
								.getStringArray(filesResId);
						String[] trackTypes = resources
								.getStringArray(trackTypesResId);
						String[] titles = resources
								.getStringArray(titlesResId);
						String[] descriptions = resources
								.getStringArray(descriptionsResId);
						// Metadata is copied so the expanded playlist keeps the loaded playlist's
						// author, copyright, description and version.
						expander.author = playlist.author;
						expander.copyright = playlist.copyright;
						expander.description = playlist.description;
						expander.version = playlist.version;
						// The four arrays are passed by position, so the resources must list the
						// same tracks in the same order.
						expanded = expander.addTracks(filenames, titles,
								descriptions, trackTypes).build();
					}
				}
			} 
			
			// stop if the expansion was cancelled
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else {
				// send the status and the playlist ID if the expansion was successful
				if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Called before setCurrentPlaylist, so getCurrentPlaylist still returns the
					// unexpanded playlist during this call.
					AudioService.onPlaylistExpanded(expanded);
					if (expanded != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent
						.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expanded);
						broadcastIntent.putExtra(
								Audio536280_PlaylistManager.EXTRA_PLAYLIST_ID,
								expanded.id);
						broadcaster.sendBroadcast(broadcastIntent);				
					}
					
					// savePlaylist sends its own SAVED or error broadcast after the EXPANDED one.
					if (save) {
						savePlaylist(expanded, filename);
					}
				// otherwise send the status
				} else {					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = getCurrentPlaylist();
			String filename = intent
					.getStringExtra(EXTRA_FILENAME);
			// A null current playlist or a missing or empty filename ends in ERROR_SAVING.
			savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand()
		}
	}

	/**
	 * From IntentService
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		String action = intent.getAction();
		// Handled here on the main thread because onHandleIntent runs one intent at a time. It
		// would see CANCEL only after the current load or expansion ended.
		if (ACTION_CANCEL.equals(action)) {
			cancelled = true;
			
			if (loader != null) {
				loader.state = State.CANCELLED;
			}
			
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		
		// CANCEL is still passed on and queued, but its branch in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Load a playlist from file, and return the playlist that is created,
	 * staleness considered
	 * 
	 * @param playlistFilename
	 *            filename for the playlist
	 * @param maxAgeMillis
	 *            the maximum age in milliseconds of the playlist before it is
	 *            considered stale, or 0 to disable this functionality
	 * @return the loaded Playlist, or null if it is stale or could not be
	 *         loaded
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before loading, so time spent reading the file does not add to the age.
				long currentTimeMillis = System.currentTimeMillis();
				loader.read(this, playlistFilename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long playlistAgeMillis = currentTimeMillis - loader.timestamp;
					// if the playlist is not fresh
					if (maxAgeMillis > 0
							&& (playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						// set the status to fresh and hand the playlist
						// to the audio service
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fileNotFoundException) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException iOException) {
				iOException.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Save a playlist, and send a broadcast upon successful completion
	 * 
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// don't save if there isn't a playlist or filename
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		// The loader field is reused so onDestroy can see it. The SAVING status keeps onDestroy
		// from cancelling it.
		loader = new PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(Audio536280_PlaylistManager.EXTRA_FILENAME,
						filename);
				broadcaster.sendBroadcast(broadcastIntent);
			} catch (IOException iOException) {
				iOException.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				return;
			}
		}
	}
}
