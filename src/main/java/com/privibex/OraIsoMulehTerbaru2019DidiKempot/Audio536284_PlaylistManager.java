/*
 * Loads, expands and saves a playlist on the service's single worker thread, one queued intent at
 * a time. Each outcome is reported through local broadcasts, and a status name is written to
 * private shared preferences so the static helpers can query it from other components. A loaded or
 * expanded playlist is kept in a static field for the process and passed to AudioService. Cancel
 * requests are handled in onStartCommand on the main thread, which sets volatile flags that the
 * worker checks. Expanding starts from the static playlist, so a load or setSharedPlaylist must
 * come first.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio536284_PlaylistManager extends IntentService {
	/**
	 * Name of the preferences file whose "STATUS" key is written by updateStatus and read by
	 * readStatus.
	 */
	static final String PREFERENCES_NAME = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager";
	
	private static final String ACTION_LOAD = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.ERROR";

	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Static so it outlives a single service instance. It is set by a fresh load, a successful
	 * expand or setSharedPlaylist, and it is read by EXPAND and SAVE.
	 */
	private static Playlist sharedPlaylist;

	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
	 * the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;

	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Set to true only in onStartCommand. LOAD checks it after reading, and EXPAND checks it
	 * before building.
	 */
	private volatile boolean cancelRequested;

	/**
	 * In-memory copy of the last status passed to updateStatus. broadcastError and the not-loaded
	 * broadcast report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio536284_PlaylistManager() {
		super("Audio536284_PlaylistManager");
	}

	/**
	 * A maximum age of 0 makes loadPlaylist accept a file of any age. An intent without this extra
	 * falls back to 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio536284_PlaylistManager.class);
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 0);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, setting STALE, NOT_FOUND or
	 * ERROR_LOADING. If the loader reports cancelled or failed after the read, null is returned and
	 * the status stays as it was.
	 */
	private Playlist loadPlaylist(String filename, final long maxAgeMillisecs) {
		Playlist playlist = null;
		
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// The time is taken before the read, so the age is measured from when loading
				// started.
				long now = System.currentTimeMillis();
				playlistLoader.read(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// For example, a timestamp 1000 ms before now with the one-day default gives
					// age 1000, which is fresh. A timestamp in the future gives a negative age,
					// which is stale unless the maximum age is 0 or less.
					long age = now - playlistLoader.timestamp;
					// a non-positive maximum age accepts a playlist of any age
					if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
						playlist = playlistLoader.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist before onHandleIntent stores it in
						// sharedPlaylist and sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						updateStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. Enum valueOf throws
	 * IllegalArgumentException for a stored string that names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(
					prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Appends a trailing dot, so the result is not the same string that readStatus and
	 * updateStatus pass to getSharedPreferences.
	 */
	public static String getPreferencesName() {
		return PREFERENCES_NAME + ".";
	}

	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist or a null or empty filename ends here with ERROR_SAVING. The error
		// broadcast then omits the filename extra when it is null.
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// SAVING is set before writing so that onDestroy leaves the loader alone while the write
		// is in progress.
		updateStatus(PlaylistStatus.SAVING);

		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader != null) {
			try {
				playlistLoader.write(this, filename);
				updateStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", filename);
				// The saved broadcast carries only the filename and no playlist id.
				broadcastManager.sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return;
		}

		// Reached only when write threw an IOException.
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void updateStatus(PlaylistStatus statusUpdate) {
		// The field is assigned first so that a broadcastError right after this call reports the
		// new status. commit writes synchronously, so readStatus elsewhere sees the value as soon
		// as this returns.
		status = statusUpdate;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", statusUpdate.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the current field, so callers update the status before calling
	 * this. The filename and id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", filename);
		}
		if (id != null) {
			intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	/**
	 * These helpers read the persisted status, not the field, so they work from any component
	 * without a service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Unless a save is in progress, a pending or busy loader is marked cancelled, and a
		// pending or busy expander is cancelled as well.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isBusy())) {
			playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}

		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isBusy())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String action = null;

		if (intent != null) {
			action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted first. If the loader ends cancelled or failed without
				// throwing, LOADING is still the status carried by the not-loaded broadcast.
				updateStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				
				final String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME");
				final long maxAgeMillisecs = intent.getLongExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// A null or empty filename skips loading and reports ERROR_LOADING at once.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Cancellation is checked after the read, so even a fresh playlist is discarded. A
				// cancelled expander left from an earlier EXPAND in the same instance also
				// triggers this branch.
				if (cancelRequested
						|| (playlistLoader != null && playlistLoader.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) {
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					if (playlist != null) {
						Intent intentUpdate = new Intent();
						intentUpdate.setAction(BROADCAST_PLAYLIST_LOADED);
						intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
						sharedPlaylist = playlist;
						intentUpdate.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", filename);
						intentUpdate.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcastManager.sendBroadcast(intentUpdate);
					}
				} else {
					// The STATUS extra tells receivers why nothing was loaded: STALE, NOT_FOUND,
					// ERROR_LOADING, or LOADING when the loader gave up without throwing.
					Intent intentUpdate = new Intent();
					intentUpdate.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
					intentUpdate.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS", status.name());
					intentUpdate.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", filename);
					broadcastManager.sendBroadcast(intentUpdate);
				}
				return;
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				
				// Reads the static field once into a local, so the rest of this branch uses the
				// same base playlist and id.
				Playlist basePlaylist = sharedPlaylist;
				if (basePlaylist == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String baseId = basePlaylist.id;

				final int fileXmlResId = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

				final String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME");
				// The save runs only if the extra is true and the filename is not empty. A null
				// filename still passes this test, but savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				Playlist playlistExpanded = null;
				if (cancelRequested) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, baseId);
				} else if (basePlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						playlistExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
						if (playlistExpander != null) {
							String[] files = res.getStringArray(fileXmlResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							playlistExpander.author = basePlaylist.author;
							playlistExpander.image = basePlaylist.image;
							playlistExpander.description = basePlaylist.description;
							playlistExpander.copyright = basePlaylist.copyright;
							playlistExpanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).toPlaylist();
						}
					}
				}

				// If the expander was cancelled, that outcome wins over any result it produced.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, baseId);
				} else if (playlistExpanded != null) {
					updateStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist; sharedPlaylist becomes the
					// expanded one just after.
					AudioService.onPlaylistExpanded(playlistExpanded);
					if (playlistExpanded != null) {
						Intent intentUpdate = new Intent();
						intentUpdate.setAction(BROADCAST_PLAYLIST_EXPANDED);
						intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
						sharedPlaylist = playlistExpanded;
						intentUpdate.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.PLAYLIST_ID", playlistExpanded.id);
						broadcastManager.sendBroadcast(intentUpdate);
					}
					// The status then moves from EXPANDED to SAVING, and then to SAVED or
					// ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlistExpanded, filename);
						return;
					}

				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, baseId);
				}
				return;
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever sharedPlaylist holds. If no playlist has been loaded or set,
				// savePlaylist reports ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME");
				savePlaylist(sharedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelRequested = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf stops the service once the worker's queue is empty, and onDestroy then
				// cancels anything still pending.
				stopSelf();
			}
		}
		// The IntentService superclass queues every intent, including CANCEL, for onHandleIntent,
		// where the CANCEL branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
