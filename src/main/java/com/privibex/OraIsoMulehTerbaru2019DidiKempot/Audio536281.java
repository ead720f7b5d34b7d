/*
 * Runs an audio playlist screen: it gets a track list, shows it in a RecyclerView, and drives a
 * bound AudioService with action intents for play, pause, stop, previous and next, while a
 * connected AudioCacheService keeps per-track download records. onStart binds the player service
 * and registers three local broadcast receivers, and onStop unbinds and unregisters them, so
 * service updates reach the UI only between those two calls. Loading and expanding the list run in
 * Audio536281_PlaylistManager, which answers through PlaylistManagerReceiver; each result replaces
 * the playlist field and is matched up with the service's list. Shuffle and repeat modes are kept
 * in shared preferences and reapplied to lists as they are built or loaded. A per-track context
 * menu offers a track info dialog fed by background metadata tasks, setting a sound after
 * permission checks, sharing, and cache actions.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Implements the click listener for the control buttons and the adapter's item-click and
 * context-menu callbacks, so AudioListAdapter reports row taps and long presses straight back to
 * playTrack and onCreateContextMenu.
 */
public class Audio536281 extends com.privibex.OraIsoMulehTerbaru2019DidiKempot.AndromoActivity
		implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {

	private static boolean enabledByDefault = true;
	/**
	 * Static, so one instance serves every Audio536281; isParentReachable queries it with this
	 * activity and the key "material".
	 */
	private static AndromoActivity.ParentReachability parentReachability = new AndromoActivity.ParentReachability();

	/**
	 * Local broadcasts stay inside this process; onStart registers all three receivers with it and
	 * onStop removes them.
	 */
	private LocalBroadcastManager broadcastManager;

	private int toolbarColor;

	/**
	 * Inflated by onCreateDialog for id 2 and read again by onPrepareDialog and
	 * onSaveInstanceState; null until the info box is first built.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the info box, saved only while it shows and reset to 0 whenever new info
	 * arrives.
	 */
	int trackInfoScrollY;
	/**
	 * Track info fields, filled by showTrackInfo or TrackInfoCallback and drawn by
	 * onPrepareDialog; a null or empty value hides its whole section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; set before showDialog(3), cleared once a result or error
	 * is handled, and saved so a recreated activity can resume the fetch.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running metadata task, cancelled when the progress dialog is cancelled or the activity
	 * is destroyed.
	 */
	MetadataTask trackInfoTask;
	/**
	 * Saved in the instance state, so the failed stream stays skipped after recreation.
	 */
	volatile String lastBadStreamUrl;
	/**
	 * True when the track resources need expansion by the playlist manager; the list then comes
	 * from its broadcasts, is saved in onStop and refreshed in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the first track plays as soon as both the service and the list are present;
	 * cleared once used.
	 */
	private boolean autoPlayPending;
	/**
	 * Set when the activity is retained for a configuration change and cleared in onPause.
	 */
	private boolean configChanging;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The refresh menu entry, kept only while needRefresh holds; null makes updateRefreshAction
	 * defer through progressWhenReady.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a refresh animation requested before the menu existed, so onCreateOptionsMenu can
	 * start it.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps its refresh entry; saved across recreation.
	 */
	private boolean needRefresh;

	/**
	 * Set from the binder in onServiceConnected and cleared in onDestroy; each use checks it for
	 * null.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	/**
	 * The list this screen shows; it may be a separate object from the service's list, so isSameAs
	 * decides whether both describe the same tracks.
	 */
	private Playlist playlist;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private PendingTask playerHolder;

	/**
	 * Views cached on first lookup; onStop clears seekBar and trackTitleView so the next refresh
	 * finds them again.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * True while the info box is open or should reopen after recreation; OK or cancel on the
	 * dialog clears it.
	 */
	boolean showingTrackInfo;
	/**
	 * Looked up once in onCreate; the share actions use it for their fallback text.
	 */
	int appNameId = -1;
	/**
	 * Carry a sound request across the permission prompt or the settings screen; -1 in both means
	 * nothing is pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingRequestTrack = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One Toast reused by showToast, so quick messages replace each other.
	 */
	private Toast toast = null;
	/**
	 * Starting tints until applyToolbarColor sets them: selected for active controls, default for
	 * indicators whose mode is off.
	 */
	private int selectedIconColor = 0xDFFFFFFF;
	private int defaultIconColor = 0xDFFFFFFF;

	/**
	 * bindRequested blocks a second bindService while one is pending; onStop resets both flags
	 * after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Menu switches checked by onCreateContextMenu and again in onContextItemSelected before
	 * acting.
	 */
	private boolean showRingtoneMenu = true;
	private boolean showNotificationMenu = true;
	private boolean showAlarmMenu = true;
	private boolean showShareMenu = true;
	private boolean showShareAction = true;

	/**
	 * Next visibility the blinker applies to the elapsed-time view.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created with the activity, so runnables posted to it run on that thread; task callbacks use
	 * it to change dialogs.
	 */
	private final Handler handler = new Handler();
	/**
	 * Last text put in the title view; saved across recreation and compared with the no-track
	 * string to decide whether a real title shows.
	 */
	private String statusText;
	private int rotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra; -1 means none, and it is
	 * consumed once.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Cache connection flag and the background task that reconciles cache records; onStop cancels
	 * the task.
	 */
	private boolean cacheBound;
	private CacheSyncTask cacheTask;

	/**
	 * Builds the share text for one track. With a title, any album, artist and year follow in
	 * parentheses, comma separated in that order: title "Song", no album, artist "Ann", year
	 * "1999" gives "Song (Ann, 1999)". An item with a stream url gets the url appended after a
	 * space. The result is always passed through the listening_to format string, with an empty
	 * name for a null item.
	 */
	private String buildListeningText(AudioItem item) {
		String name = "";

		if (null != item) {
			String title = item.title;
			if (null != title && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;

				boolean hasAlbum = null != album && album.length() > 0;
				boolean hasArtist = null != artist && artist.length() > 0;
				boolean hasYear = null != year && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					title = title + " (";
					if (hasAlbum) {
						title = title + album;
						if (hasArtist) {
							title = title + ", " + artist;
						}
						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasArtist) {
						title = title + artist;
						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasYear) {
						title = title + year;
					}
					title = title + ")";
				}
				name = title;
				if (item.hasStreamUrl()) {
					if (name.length() > 0) {
						name = name + " ";
					}
					name = name + item.url;
				}
			} else {
				// No title: the url alone is used, and the name stays empty when the url is null
				// or empty as well.
				String id = item.url;
				if (null != id && id.length() > 0) {
					name = item.url;
				}
			}
		}
		return getString(R.string.listening_to, name);
	}

	/**
	 * Runs when the bindService call from onStart or playTrack connects. It matches the activity's
	 * list with the one the service holds before honouring any autoplay request, so playTrack
	 * hands over a list after the two have been reconciled.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName comp, IBinder binder) {
			// The binder is the service's ServiceBinder; the reference taken from serviceRef is
			// checked for null by the code below before use.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			refreshPlayerUi();
			// A service paused on this playlist makes the elapsed time blink, as the Paused branch
			// of AudioServiceReceiver does.
			if (null != audioService && isServiceOnCurrentPlaylist()
					&& audioService.getPlayerState() == AudioService.PlayerState.Paused) {
				startBlink();
			}
			if (null != playlist && null != audioService) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (null != servicePlaylist && servicePlaylist.size() != 0) {
					// Both lists describe the same tracks, so the activity adopts the service's
					// object and the adapter follows, sharing current index and player state.
					if (playlist.isSameAs(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.startIndex = 0;
						audioService.setRestartPending(false);
						AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
						if (null != adapter) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setRestartPending(false);
				}
				// An explicit AutoPlayTrack index wins over autoPlayPending, which starts at track
				// 0; both are consumed so a later reconnect does not start playback again.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
			// The indicators are drawn from the stored preferences, the same source
			// onPrepareOptionsMenu checks.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag changes; audioService keeps its last reference until the next
			// connection or onDestroy replaces it.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName comp, IBinder binder) {
			// Once connected, the cache service is given its state file name and asked to prefetch
			// this screen's cache file.
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.prefetch("Audio536281_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			playerHolder = null;
		}
	};

	/**
	 * Starts setting a track as a sound. requestCode picks the kind, 1 ringtone, 2 notification, 3
	 * alarm, the same numbers used as context menu groups and permission request codes. Code and
	 * track are stored first so onRequestPermissionsResult and the rationale dialog can finish or
	 * clear the request.
	 */
	private void requestRingtoneAction(final int requestCode, int track) {
		pendingRequestCode = requestCode;
		pendingRequestTrack = track;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// The platform asks for an explanation first: a confirm dialog shows, only its OK
			// button makes the permission request, and cancel, back or an outside touch clear the
			// pending request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Audio536281.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestCode);
										break;
									default:
										pendingRequestCode = -1;
										pendingRequestTrack = -1;
										break;
								}
							}
						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRequestCode = -1;
								pendingRequestTrack = -1;
							}
						});
			} else {
				// No rationale needed, so the system prompt shows at once and
				// onRequestPermissionsResult finishes the job with the same code.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		} else {
			// Storage permission is already held, so the sound is set right away; a code other
			// than 1 to 3 only clears the pending request.
			switch (requestCode) {
				case 1:
					setAsRingtoneType(track, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setAsRingtoneType(track, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setAsRingtoneType(track, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingRequestCode = -1;
			pendingRequestTrack = -1;
		}
	}

	/**
	 * Asks Audio536281_PlaylistManager to read the saved playlist file, passing the age in
	 * milliseconds the file may have. The answer comes back to PlaylistManagerReceiver as
	 * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion instead.
	 */
	private void loadPlaylist(long maxFileAgeMilliSecs) {
		Intent loadIntent = new Intent(
				"com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.action.LOAD",
				null, this, Audio536281_PlaylistManager.class);
		loadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
				"Audio536281_playlist.json");
		loadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxFileAgeMilliSecs);
		startService(loadIntent);
	}

	@Override
	protected boolean isParentReachable() {
		return parentReachability.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Fills the info fields for a live stream. shoutcastInfo is compared by reference with
	 * ShoutcastInfo.empty(), so only a parsed result adds a status block. A non-empty stream title
	 * goes under the item title after a blank line, and the status text has one line each for
	 * online state, current and unique listeners, peak, maximum and bitrate. Artist, album and
	 * year are set empty so onPrepareDialog hides those rows.
	 */
	private void showTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
		String sc;
		if (null != shoutcastInfo && shoutcastInfo != ShoutcastInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if (shoutcastInfo.getStreamTitle().length() > 0) {
				trackInfoTitle = item.title + newline + newline + shoutcastInfo.getStreamTitle();
			} else {
				trackInfoTitle = item.title;
			}
			sc = getString((shoutcastInfo.onlineFlag != 0)
					? R.string.metadata_status_online
					: R.string.metadata_status_offline) + newline;
			sc = sc + getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners,
					shoutcastInfo.uniqueListeners) + newline;
			sc = sc + getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + newline;
			sc = sc + getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + newline;
			sc = sc + getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
		} else {
			trackInfoTitle = item.title;
			sc = "";
		}
		trackInfoShoutcast = sc;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Clears the fetch state and shows the result. The dialog swap is posted to the activity's
	 * handler so callers on any thread can use it; there the progress dialog 3 is removed before
	 * dialog 2 opens at scroll position 0, and onPrepareDialog draws the fields set by
	 * showTrackInfo.
	 */
	private void postTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					showTrackInfo(item, shoutcastInfo);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					differsFromLastBadUrl(item.url);
				}
			});
		}
	}

	/**
	 * SHUFFLE keeps the current icon and tints it with selectedIconColor; SEQUENTIAL and any other
	 * value restore the plain shuffle icon in defaultIconColor.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton view = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (null != view) {
			int filter;
			switch (shuffleMode) {
				case SEQUENTIAL:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					filter = defaultIconColor;
					break;
				case SHUFFLE:
					filter = selectedIconColor;
					break;
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					view.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			view.setColorFilter(filter, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies a shuffle mode to both lists and stores it. The local list is shuffled first; the
	 * service's list is shuffled on its own only when it does not match the local one or there is
	 * no local list. The mode is committed under PLAYLIST_MODE, which getShuffleMode reads back. A
	 * toast shows only for a non-empty message, so the menu path, which passes null, stays silent.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastMsg) {
		if (null != playlist) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (null != audioService) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (null != servicePlaylist) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				if (null != playlist) {
					if (!servicePlaylist.matches(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences settings = getAppPreferences();
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (null != toastMsg && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * OFF shows the plain repeat icon in the default tint, ONE_TRACK swaps in the repeat-one icon
	 * and ALL_TRACKS the plain one, both in the selected tint; the filter set after the switch is
	 * the one that remains.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (null != view) {
			int filter;
			switch (repeatMode) {
				case OFF:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					filter = defaultIconColor;
					break;
				case ONE_TRACK:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					filter = selectedIconColor;
					break;
				case ALL_TRACKS:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					filter = selectedIconColor;
					break;
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			view.setColorFilter(filter, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The service gets the mode through its setter and the local list directly, then REPEAT_MODE
	 * is committed for getRepeatMode; toasts follow the same rule as setShuffleMode.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMsg) {
		if (null != audioService) {
			audioService.setRepeatMode(mode);
		}
		if (null != playlist) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);
		SharedPreferences settings = getAppPreferences();
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (null != toastMsg && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Both buttons share okListener, which tells them apart by its which argument, so anything but
	 * BUTTON_POSITIVE counts as a refusal; back or an outside touch reaches cancelListener
	 * instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
		(new android.support.v7.app.AlertDialog.Builder(this))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, okListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	/**
	 * Pause shows only when playState is true and the service is on this playlist; in every other
	 * case play shows. The buttons are looked up lazily and cached in their fields.
	 */
	private void updatePlayPauseButtons(boolean playState) {
		boolean onCurrentPlaylist = playState && isServiceOnCurrentPlaylist();
		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			if (onCurrentPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			if (onCurrentPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False when the cache service is not connected or the name is null or empty; otherwise checks
	 * that the path the cache service maps the name to exists on disk.
	 */
	private boolean isCachedFileAvailable(String fileName) {
		return null != audioCacheService && null != fileName && fileName.length() > 0
				&& new File(audioCacheService.getCachedPath(fileName)).exists();
	}

	/**
	 * True for any non-null uri except the one whose status fetch failed last. lastBadStreamUrl is
	 * volatile because a task callback writes it.
	 */
	private boolean differsFromLastBadUrl(String url) {
		return (url != null && !url.equals(lastBadStreamUrl));
	}

	/**
	 * Used when Settings.System.canWrite is false on API 23 and later. OK opens the system screen
	 * for this package with request code 50, and onActivityResult resumes the stored request; any
	 * other answer clears it.
	 */
	private void requestWriteSettingsPermission(final int requestCode, int track) {
		pendingRequestCode = requestCode;
		pendingRequestTrack = track;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.privibex.OraIsoMulehTerbaru2019DidiKempot"));
						startActivityForResult(intent, 50);
						break;
					default:
						pendingRequestCode = -1;
						pendingRequestTrack = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingRequestTrack = -1;
			}
		});
	}

	// Hands a playlist to the service, keeping the service's current track selected when possible
	private void syncPlaylistWithService(Playlist newPlaylist) {
		if (null != audioService && null != newPlaylist) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (null != servicePlaylist) {
				Playlist.normalize();
				// PlaylistManagerReceiver assigns the playlist field before calling, so this
				// compares the service's list with the new one; when they are equal, no index
				// search is needed and only the player state is copied.
				if (!servicePlaylist.isEqual(playlist)) {
					// A service list with different tracks belongs to another playlist, so the
					// service is left alone and the new list is not handed over.
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's own index is trusted only while it points at the item the
					// service reports as current; otherwise the new list is searched, first by
					// item and then by url. Example: index 3 of the service list no longer holds
					// the current item X, and X sits at 5 in the new list, so 5 is used.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (null != currentItem) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUrl(currentItem.url);
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.playerState = audioService.getPlayerState();
			}
			// A service without any list simply receives the new one; startIndex is reset to 0 as
			// the other hand-overs do.
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		// Code 50 is the return from the write-settings screen. If permission was granted and a
		// request is pending, requestRingtoneAction runs again and goes on to check storage
		// permission; otherwise the request is dropped.
		switch (requestCode) {
			case 50:
				if (canWriteSettings()) {
					if (-1 != pendingRequestCode && -1 != pendingRequestTrack) {
						requestRingtoneAction(pendingRequestCode, pendingRequestTrack);
					}
				} else {
					pendingRequestCode = -1;
					pendingRequestTrack = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Maps the three RingtoneManager types to their message labels; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid track index, not a live
	 * stream, and for TYPE_RINGTONE isNonGsmPhone must be true. Each failure shows its own toast
	 * and stops. On success SetRingtoneService gets the item, the playlist folder and the type,
	 * and its outcome arrives as a broadcast to SetRingtoneReceiver.
	 */
	private void setAsRingtoneType(int track, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (null != playlist) {
				if (playlist.isValidIndex(track)) {
					item = playlist.getItem(track);
				}
				if (null != item) {
					if (item.source.isLive()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
						return;
					}
					if (!isNonGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_FOLDER",
							playlist.folder);
					intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_TYPE",
							type);
					startService(intent);
					return;
				}
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onToolbarSwatchReady(int usableColor, int iconColor) {
		// -1 means there is no usable swatch color, so the controls bar keeps its current
		// background.
		if (usableColor != -1) {
			toolbarColor = usableColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (null != layout) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColor(iconColor);
	}

	/**
	 * Derives two tints. With iconColor -1 the selected color comes from the toolbar theme's
	 * primary color, keeping its previous value when the theme attribute is missing. The default
	 * color is the theme's secondary color computed from the selected one, or equals the selected
	 * one without a theme. Play, pause, previous, next and the text views take the selected tint;
	 * the shuffle and repeat indicators take the default tint.
	 */
	private void applyToolbarColor(int iconColor) {
		if (iconColor == -1) {
			int themeId = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				Resources.Theme toolbarContext = ThemeUtils.resolveTheme(this, themeId);
				iconColor = ThemeUtils.getPrimaryColor(toolbarContext);
				selectedIconColor = iconColor;
			}
		} else {
			selectedIconColor = iconColor;
		}
		defaultIconColor = selectedIconColor;
		int themeId = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			Resources.Theme toolbarContext = ThemeUtils.resolveTheme(this, themeId);
			defaultIconColor = ThemeUtils.getSecondaryColor(toolbarContext, selectedIconColor);
		}
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (null != imageView) {
			imageView.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.pause);
		if (null != imageView) {
			imageView.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (null != textView) {
			textView.setTextColor(selectedIconColor);
		}
		textView = (TextView) findViewById(R.id.time_current);
		if (null != textView) {
			textView.setTextColor(selectedIconColor);
		}
		imageView = (ImageView) findViewById(R.id.prev);
		if (null != imageView) {
			imageView.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.next);
		if (null != imageView) {
			imageView.setColorFilter(selectedIconColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (null != imageView) {
			imageView.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (null != imageView) {
			imageView.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
		}
		textView = (TextView) findViewById(R.id.time_total);
		if (null != textView) {
			textView.setTextColor(selectedIconColor);
		}
	}

	/**
	 * The Toast is created lazily and reused; null or empty messages are ignored.
	 */
	private void showToast(final String message) {
		if (null != message && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (null != toast) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Named preference file holding REPEAT_MODE and PLAYLIST_MODE, separate from the per-activity
	 * getPreferences file used by savePlaybackState and refreshAdapter.
	 */
	private SharedPreferences getAppPreferences() {
		return getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Reads the stored mode with OFF as default. Enum.valueOf never returns null and throws
	 * IllegalArgumentException for a name that is no constant, so the fallbacks to the playlist
	 * and service run only when no preference object is returned.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		SharedPreferences settings = getAppPreferences();
		Playlist.RepeatMode result = null;
		if (null != settings) {
			result = Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		}
		if (null == result) {
			if (null != playlist) {
				result = playlist.repeatMode;
			} else if (null != audioService) {
				result = audioService.getRepeatMode();
			} else {
				result = Playlist.RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as default.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		SharedPreferences settings = getAppPreferences();
		Playlist.ShuffleMode result = null;
		if (null != settings) {
			result = Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		if (null == result) {
			if (null != playlist) {
				result = playlist.shuffleMode;
			} else if (null != audioService) {
				result = audioService.getShuffleMode();
			} else {
				result = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Stores the first completely visible row, with -1 (no row fully visible) saved as 0, for
	 * refreshAdapter to scroll back to, plus the list's player state and current index when there
	 * is a list. Nothing is saved before onCreate has made the layout manager.
	 */
	private void savePlaybackState() {
		if (null != layoutManager) {
			int firstVisibleRow = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisibleRow == -1) {
				firstVisibleRow = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (null != prefs) {
				SharedPreferences.Editor editor = prefs.edit();
				if (null != editor) {
					editor.putInt("listIndex", firstVisibleRow);
					if (null != playlist) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio536281_activity_title);
	}

	/**
	 * Builds the event name from the activity type in lower case, giving "audio_event".
	 */
	private static String analyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Sets up the controls, restores saved state, then picks the playlist source. With the
	 * playlist manager idle, an expandable list is loaded from its saved file and any other list
	 * is built at once from the resource arrays; with the manager already working, the activity
	 * waits for its broadcast. The display rotation is recorded, and theme-based tints apply until
	 * onToolbarSwatchReady supplies real ones.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audio536281_activity_title);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (null != stub) {
			// The controls bar is inflated into the stub; -1 is View.NO_ID, which leaves the
			// inflated root with the id from its own layout. A null result hides the stub.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			if (null == stub.inflate()) {
				stub.setVisibility(View.GONE);
			}
		}
		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			playButton.setOnClickListener(this);
		}
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (null != button) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (null != button) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (null != button) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.indicator_repeat);
		if (null != button) {
			button.setOnClickListener(this);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (appNameId == -1) {
			appNameId = AppInfo.getId(this);
		}
		boolean restoringTrackInfo;
		// A saved state brings back the info box fields and the status text. A pending fetch item
		// also counts as restoring track info, which changes the age passed to loadPlaylist below.
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadStreamUrl = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (null != pendingTrackItem) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (null != statusText) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		Intent intent = getIntent();
		// Autoplay is read from the launching intent only on a fresh start, so recreation does not
		// start a track again.
		if (null != intent && null == savedInstanceState) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		// isExpandable judges from the track types and files arrays whether the list must be
		// expanded by the manager service.
		if (!Audio536281_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio536281_track_types,
					R.array.Audio536281_track_files);
			if (playlistExpandable) {
				needRefresh = true;
				// 86400000 ms is one day; 0 is passed instead while the info box is shown or being
				// restored.
				loadPlaylist((!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L);
			} else {
				// Not expandable: the list is built synchronously from the file, title,
				// description and type arrays with the stored modes, and the adapter is filled
				// right away.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.cacheKey = "Audio536281/playlist_976338_417767_536281";
				expander = expander.fromResources(this,
						R.array.Audio536281_track_files,
						R.array.Audio536281_track_titles,
						R.array.Audio536281_track_descriptions,
						R.array.Audio536281_track_types);
				expander.expansionType = Playlist.ExpansionType.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.ownerClass = getClass().getName();
				playlist = expander.build();
				refreshAdapter();
			}
		} else {
			// The manager is already loading. On a fresh start expandability is computed here
			// because no saved state supplied it, and the refresh progress shows if an expansion
			// is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio536281_track_types,
						R.array.Audio536281_track_files);
				needRefresh = playlistExpandable;
			}
			if (Audio536281_PlaylistManager.isExpanding(this)) {
				updateRefreshAction();
			}
		}
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showIn(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (null != display) {
			rotation = display.getRotation();
		}
		applyToolbarColor(-1);
	}

	/**
	 * Below API 23 there is no runtime check for system settings, so writing is taken as allowed.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	/**
	 * True when no TelephonyManager is available or the device reports any phone type other than
	 * PHONE_TYPE_NONE; the ringtone menu entry and setting a ringtone both need it true.
	 */
	private boolean isNonGsmPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (null == telephonyManager) {
			return true;
		}
		return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Managed dialogs: the Activity creates each id once and caches it until removeDialog, while
	 * onPrepareDialog runs on every showDialog. Id 2 is the info box around the view kept in
	 * trackInfoView, and closing it by OK or cancel clears showingTrackInfo. Id 3 is the
	 * indeterminate progress shown while metadata loads; cancelling it cancels the task and
	 * removes the dialog, so the next showDialog(3) builds it anew.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				return new android.support.v7.app.AlertDialog.Builder(this)
						.setCancelable(true)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						}).create();
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (null != trackInfoTask) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackItem = null;
							removeDialog(3);
						}
					}
				});
				return progressDialog;
			default:
				return super.onCreateDialog(id);
		}
	}

	/**
	 * The share entry is pinned to the toolbar with its icon, or removed. The refresh entry exists
	 * only when needRefresh; its reference is kept for the progress animation, and a progress
	 * request made before the menu existed is applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (null != shareItem) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (null != shareItem) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				updateRefreshAction();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.showIn(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The list position and playback state are saved on every pause.
		super.onPause();
		savePlaybackState();
		configChanging = false;
	}

	/**
	 * Shuffle choices leave handled false, so super also receives them after the mode is set;
	 * repeat choices count as handled only with a playlist. Stop reaches the service as an intent.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Playlist.ShuffleMode shuffleMode;
		Playlist.RepeatMode repeatMode;
		boolean handled = false;
		switch (id) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh:
				savePlaybackState();
				expandPlaylist();
				analyticsEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			case R.id.shuffle_mode_off:
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				break;
			case R.id.shuffle_mode_on:
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				break;
			case R.id.repeat_mode_off:
				if (null != playlist) {
					repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (null != playlist) {
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (null != playlist) {
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.stop:
				if (null != audioService) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			// Share text: with a prepared service, its track title unless it is the no-track text,
			// plus any stream url; otherwise the list's current item formatted by
			// buildListeningText; if still empty, the app name.
			case R.id.share:
				Intent shareIntent;
				String listeningText = "";
				if (null != audioService && audioService.isPrepared()) {
					String currentTrackTitle = audioService.getTrackTitle();
					if (null != currentTrackTitle && currentTrackTitle.length() > 0 && !currentTrackTitle.equals(getString(R.string.no_track))) {
						listeningText = getString(R.string.listening_to, currentTrackTitle);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (null != audioItem && audioItem.hasStreamUrl()) {
						if (listeningText.length() > 0) {
							listeningText = listeningText + " ";
						}
						listeningText = listeningText + audioItem.url;
					}
				} else if (null != playlist && playlist.getCurrentIndex() != -1) {
					listeningText = buildListeningText(playlist.getCurrentItem());
				}

				if (listeningText.length() == 0) {
					listeningText = getString(R.string.listening_to, AppInfo.getName(this, appNameId));
				}
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
				startActivity(shareIntent);
				handled = true;
				break;
		}
		return (handled) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored modes; any repeat mode but ONE_TRACK or
		// ALL_TRACKS checks repeat off.
		MenuItem mode = menu.findItem(R.id.shuffle_mode);
		if (null != mode) {
			SubMenu modeMenu = mode.getSubMenu();
			if (null != modeMenu) {
				int id = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = modeMenu.findItem(id);
				if (null != item) {
					item.setChecked(true);
				}
			}
		}
		mode = menu.findItem(R.id.repeat_mode);
		if (null != mode) {
			SubMenu modeMenu = mode.getSubMenu();
			if (null != modeMenu) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (repeatMode) {
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem item = modeMenu.findItem(id);
				if (null != item) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Codes 1 to 3 are the sound kinds from requestRingtoneAction, with the track taken from
		// pendingRequestTrack stored before the prompt. A denial does nothing, and the pending
		// request is cleared for every code.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneType(pendingRequestTrack, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneType(pendingRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneType(pendingRequestTrack, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingRequestTrack = -1;
	}

	@Override
	protected void onDestroy() {
		// A running metadata task is cancelled, and the pending item and service reference are
		// dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * On return to the screen an expandable list follows the manager status: EXPANDED starts a new
	 * expansion, SAVED reloads the file with a one-day age limit, and other statuses leave the
	 * list as is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Audio536281_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != pendingTrackItem) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadStreamUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the info box shows, so a
		// recreated box reopens at the same place.
		if (showingTrackInfo && null != trackInfoView) {
			View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (null != trackInfoScrollView) {
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * True only with a connected service, a local list, and isSameAs matching the service's list;
	 * most controls check this before steering the service.
	 */
	private boolean isServiceOnCurrentPlaylist() {
		return null != audioService && null != playlist && playlist.isSameAs(audioService.getPlaylist());
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Every section follows one rule: a non-empty value shows heading, divider and text,
			// while null or empty hides all three; a missing title shows the no-title text
			// instead.
			if (this.showingTrackInfo && null != trackInfoView) {
				TextView content = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (null != content) {
					content.setText((trackInfoTitle != null && trackInfoTitle
							.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (null != artistHeading) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (null != artistLine) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (null != artist) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != artistHeading) {
						artistHeading.setVisibility(View.GONE);
					}
					if (null != artistLine) {
						artistLine.setVisibility(View.GONE);
					}
					if (null != artist) {
						artist.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (null != albumHeading) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (null != albumLine) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (null != album) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != albumHeading) {
						albumHeading.setVisibility(View.GONE);
					}
					if (null != albumLine) {
						albumLine.setVisibility(View.GONE);
					}
					if (null != album) {
						album.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (null != yearHeading) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (null != yearLine) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (null != year) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != yearHeading) {
						yearHeading.setVisibility(View.GONE);
					}
					if (null != yearLine) {
						yearLine.setVisibility(View.GONE);
					}
					if (null != year) {
						year.setVisibility(View.GONE);
					}
				}
				View scHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View scLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView sc = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (null != scHeading) {
						scHeading.setVisibility(View.VISIBLE);
					}
					if (null != scLine) {
						scLine.setVisibility(View.VISIBLE);
					}
					if (null != sc) {
						sc.setText(trackInfoShoutcast);
						sc.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != scHeading) {
						scHeading.setVisibility(View.GONE);
					}
					if (null != scLine) {
						scLine.setVisibility(View.GONE);
					}
					if (null != sc) {
						sc.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (null != descriptionHeading) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (null != descriptionText) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll restore is posted so it runs after the new text has been laid
						// out.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (null != scrollView) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (null != descriptionHeading) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (null != descriptionText) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Each showDialog(3) starts the metadata fetch here for pendingTrackItem. Live items
			// fetch the stream status unless their uri is the one that failed last (lastBadStreamUrl).
			// In that case the info is shown at once with an empty status.
			final AudioItem item = pendingTrackItem;
			if (null != item) {
				if (item.source.isLive()) {
					if (differsFromLastBadUrl(item.url)) {
						pendingTrackItem = item;
						AudioItemCallbackAdapter callback = new AudioItemCallbackAdapter(this, item);
						DownloadCallbacks task = new DownloadCallbacks(callback);
						trackInfoTask = task;
						task.execute(new String[]{item.url});
						return;
					}
					postTrackInfo(item, ShoutcastInfo.empty());
					return;
				}
				pendingTrackItem = item;
				TrackInfoCallback callback = new TrackInfoCallback(this, item);
				// Asset tracks open a descriptor from the app's assets with the playlist folder
				// prefixed: folder "music" and url "a.mp3" open "music/a.mp3".
				if (item.isAsset()) {
					AssetMetadataTask task = new AssetMetadataTask(callback);
					trackInfoTask = task;
					try {
						String assetPath = item.url;
						String trackFolder = playlist != null ? playlist.folder : null;
						if (null != trackFolder && !"".equals(trackFolder)) {
							assetPath = trackFolder + "/" + assetPath;
						}
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
					} catch (IOException ioe) {
						ioe.printStackTrace();
						trackInfoTask = null;
						pendingTrackItem = null;
						if (handler != null) {
							handler.post(new TrackInfoRunnable(this, item));
						}
					}
					return;
				}
				// Other non-live tracks read their tags from the url through FileMetadataTask, and
				// the result comes back through the same TrackInfoCallback.
				FileMetadataTask task = new FileMetadataTask(callback);
				trackInfoTask = task;
				task.execute(new String[]{item.url});
				return;
			}
			// showDialog(3) without a pending item removes the progress dialog and reports an
			// error.
			if (handler != null) {
				handler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}

	/**
	 * Refreshes the player type, binds the player service once, and registers the three local
	 * receivers. The receivers are created only when null because onStop unregisters them and sets
	 * them to null, so a repeated onStart never registers twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent(
					"com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.START",
					null, this, AudioService.class);
			startIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		refreshPlayerUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Mirrors onStart: an expandable list is saved unless a save is already running, the cache
		// task is cancelled, the service unbound and the receivers removed, so no broadcast
		// updates the hidden UI. The title view and seek bar references are dropped so the next
		// refresh finds them again.
		if (playlistExpandable && !Audio536281_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (null != cacheTask) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (null != audioServiceReceiver) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (null != setRingtoneReceiver) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (null != playlistManagerReceiver) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
		// The blinker is started again by onServiceConnected after the next onStart binds.
		restartBlink();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Play hands this activity's list to the service and plays its current index. Previous and
	 * next go to the service only when it is on this playlist; otherwise they just move the local
	 * selection and redraw the list, without playback.
	 */
	@Override
	public void onClick(View view) {
		if (null != view) {
			int id = view.getId();
			Intent controlIntent;
			if (id == R.id.play) {
				if (null != audioService) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					controlIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					// With no playlist the index sent is 0.
					int index = 0;
					if (null != playlist) {
						index = playlist.getCurrentIndex();
					}
					controlIntent.putExtra(
							"com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX",
							index);
					controlIntent.putExtra(
							"com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE",
							0);
					startService(controlIntent);
					analyticsEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (null != audioService) {
					controlIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(controlIntent);
				}
			} else if (id == R.id.stop) {
				if (null != audioService) {
					controlIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(controlIntent);
				}
			} else if (id == R.id.prev) {
				if (isServiceOnCurrentPlaylist()) {
					controlIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(controlIntent);
				} else {
					if (null != playlist) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isServiceOnCurrentPlaylist()) {
					controlIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(controlIntent);
				} else {
					if (null != playlist) {
						playlist.advance(Playlist.AdvanceMode.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (id == R.id.indicator_shuffle) {
				// Tapping the shuffle indicator toggles between SEQUENTIAL and SHUFFLE and says so
				// in a toast.
				Playlist.ShuffleMode current = getShuffleMode();
				if (current == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Each tap steps repeat from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				Playlist.RepeatMode current = getRepeatMode();
				switch (current) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public final void onItemClick(int position) {
		// A negative position is ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);
		analyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Selects the position locally and, when the adapter has an item there and a service is
	 * connected, hands the list over and sends a play intent for that index. If the service is not
	 * bound yet, the same intent is used to bind, and the UI refresh is left to
	 * onServiceConnected.
	 */
	private void playTrack(int position) {
		if (null != playlist) {
			playlist.setCurrentIndex(position);
		}
		AudioListAdapter adapter = ((AudioListAdapter) recyclerView.getAdapter());
		AudioItem audioItem = (null == adapter) ? null : ((AudioItem) adapter.getItem(position));
		if (null != audioItem && null != audioService) {
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setRestartPending(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", position);
			startService(playIntent);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			refreshPlayerUi();
		}
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, int position) {
		// The group id of each entry names the action and its item id carries the track position,
		// which onContextItemSelected reads back. Group 6, track info, is added only when the item
		// exists; groups 1 to 4 are ringtone, notification, alarm and share, each behind its flag,
		// with the ringtone also needing isNonGsmPhone.
		if (null != playlist && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (null != audioItem) {
				menu.setHeaderTitle(audioItem.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (showRingtoneMenu && isNonGsmPhone()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (showNotificationMenu) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmMenu) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (showShareMenu) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int position = menuItem.getItemId();
		// Item id -1 does not belong to a track entry.
		if (position == -1) {
			return super.onContextItemSelected(menuItem);
		}
		int group = menuItem.getGroupId();
		// Group 6 stores the item and shows the progress dialog, whose onPrepareDialog launches
		// the metadata task.
		if (group == 6) {
			if (null != playlist) {
				AudioItem audioItem = playlist.getItem(position);
				if (null != audioItem) {
					audioItem.source.isLive();
					pendingTrackItem = audioItem;
					showDialog(3);
				}
			}
			return true;
		}
		AudioItem audioItem;
		Intent intent = null;
		boolean trackEvent = false;
		// Groups 1 to 3 need the write-settings permission first on API 23 and later; without it
		// the settings screen is requested and the sound request resumes from onActivityResult.
		switch (group) {
			case 1:
				if (showRingtoneMenu) {
					if (canWriteSettings()) {
						requestRingtoneAction(1, position);
					} else {
						requestWriteSettingsPermission(1, position);
					}
				}
				break;
			case 2:
				if (showNotificationMenu) {
					if (canWriteSettings()) {
						requestRingtoneAction(2, position);
					} else {
						requestWriteSettingsPermission(2, position);
					}
				}
				break;
			case 3:
				if (showAlarmMenu) {
					if (canWriteSettings()) {
						requestRingtoneAction(3, position);
					} else {
						requestWriteSettingsPermission(3, position);
					}
				}
				break;
			case 4:
				if (showShareMenu) {
					if (null != playlist) {
						AudioItem trackItem = playlist.getItem(position);
						if (null != trackItem) {
							String listeningText = buildListeningText(trackItem);
							if (listeningText.length() == 0) {
								listeningText = getString(R.string.listening_to, AppInfo.getName(this, appNameId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listeningText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (null != intent) {
						startActivity(intent);
					}
				}
				break;
			// Group 11 downloads a remote, non-live track and plays it when done. The cache
			// service, or the DOWNLOAD intent when it is not connected, receives a PendingIntent
			// for a PLAY intent carrying the index, playlist id, manager action prefix, title, and
			// a PendingIntent that reloads the playlist file. Each PendingIntent gets a fresh
			// request code from IdGenerator, since equal intents with the same code would resolve
			// to one shared PendingIntent.
			case 11:
				if (null != playlist) {
					audioItem = playlist.getItem(position);
					if (null != audioItem && audioItem.isRemote() && !audioItem.source.isLive()) {
						int code = IdGenerator.next();
						Playlist currentPlaylist = playlist;
						String title = audioItem.title;
						Intent playIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.PLAY",
								null, this, AudioService.class);
						playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
						if (null != currentPlaylist) {
							playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_ID",
									currentPlaylist.id);
						}
						playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_MANAGER_PREFIX",
								Audio536281_PlaylistManager.getActionPrefix());
						if (null != title && !title.isEmpty()) {
							playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TITLE", title);
						}
						Intent playlistLoadIntent = Audio536281_PlaylistManager.createLoadIntent(this, "Audio536281_playlist.json");
						playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, IdGenerator.next(),
										playlistLoadIntent, 0));
						PendingIntent autoplayIntent = PendingIntent.getService(this, code, playIntent, 0);
						if (null != autoplayIntent) {
							if (null != audioCacheService) {
								audioCacheService.startDownload(audioItem.url, false, true, autoplayIntent);
							} else {
								Intent cacheIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								cacheIntent.putExtra(
										"com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI",
										audioItem.url);
								cacheIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", true);
								cacheIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT",
										autoplayIntent);
								startService(cacheIntent);
							}
							trackEvent = true;
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Group 12 queues a download without autoplay, directly or through a DOWNLOAD intent
			// when the cache service is not connected.
			case 12:
				if (null != playlist) {
					audioItem = playlist.getItem(position);
					if (null != audioItem && audioItem.isRemote() && !audioItem.source.isLive()) {
						if (null != audioCacheService) {
							audioCacheService.queueDownload(audioItem.url);
						} else {
							intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI",
									audioItem.url);
							intent.putExtra(
									"com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			// Group 13 cancels a download, but only through a connected cache service.
			case 13:
				if (null != playlist && null != audioCacheService) {
					audioItem = playlist.getItem(position);
					if (null != audioItem) {
						audioCacheService.cancelDownload(audioItem.url);
					}
				}
				break;
			// Groups 14 and 15 both play the track.
			case 14:
			case 15:
				playTrack(position);
				trackEvent = true;
				break;
			// Groups 16 and 17 pause or stop, but only when the service is on this playlist and
			// the row is its current track.
			case 16:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.getCurrentIndex() == position) {
					audioService.startIndex = 0;
					audioService.setRestartPending(false);
					Intent controlIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(controlIntent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.getCurrentIndex() == position) {
					audioService.startIndex = 0;
					audioService.setRestartPending(false);
					Intent controlIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(controlIntent);
				}
				break;
			// Group 18 rewinds to the start: the service's current track is sought to 0, and the
			// stored progress for the track is reset whenever the cache service is connected. The
			// list is redrawn only if one of those happened.
			case 18:
				if (audioService != null && playlist != null) {
					boolean stopped = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.getCurrentIndex() == position) {
						audioService.startIndex = 0;
						audioService.setRestartPending(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getItemKey(position), 0);
						}
						stopped = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemProgress(playlist.getItemKey(position), 0);
						stopped = true;
					}
					if (stopped) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Group 19 deletes the cached copy, directly or through a DELETE intent.
			case 19:
				if (null != playlist) {
					audioItem = playlist.getItem(position);
					if (null != audioItem) {
						if (null != audioCacheService) {
							audioCacheService.deleteCached(audioItem.url);
						} else {
							intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI",
									audioItem.url);
							startService(intent);
						}
					}
				}
				break;
			default:
				if (group < 1 || group > 4) {
					return super.onContextItemSelected(menuItem);
				}
				break;
		}
		// Download-and-play and play are the only actions that report an analytics event.
		if (trackEvent) {
			analyticsEventName();
			getActivityTitleForAnalytics();
		}
		return true;
	}

	/**
	 * Applies playlist manager results. sameList is taken before the field is replaced: it is true
	 * when a service is connected and holds no list or one matching the old list, and then the new
	 * list is handed to the service again after syncPlaylistWithService. The stored repeat and
	 * shuffle modes override those in the received list.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean sameList;
			Playlist.ShuffleMode shuffle;
			Playlist.RepeatMode repeat;
			Playlist pl;
			if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				sameList = !(audioService == null || (null != audioService.getPlaylist()
						&& !audioService.getPlaylist().isSameAs(playlist)));
				repeat = getRepeatMode();
				shuffle = getShuffleMode();
				pl = Audio536281_PlaylistManager.getCurrentPlaylist();
				if (null != pl) {
					playlist = pl;
					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;
					syncPlaylistWithService(playlist);
					refreshAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// A loaded list is saved back and the player UI redrawn, with the pause blink
					// restored if the service is paused on it.
					savePlaylist();
					if (sameList) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					refreshPlayerUi();
					if (null != audioService && isServiceOnCurrentPlaylist()
							&& audioService.getPlayerState() == AudioService.PlayerState.Paused) {
						startBlink();
					}
				}
			} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved list could be used, so it is rebuilt by expansion.
				expandPlaylist();
			} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				sameList = !(audioService == null || (null != audioService.getPlaylist()
						&& !audioService.getPlaylist().isSameAs(playlist)));
				repeat = getRepeatMode();
				shuffle = getShuffleMode();
				pl = Audio536281_PlaylistManager.getCurrentPlaylist();
				if (null != pl) {
					playlist = pl;
					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;
					syncPlaylistWithService(playlist);
					refreshAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (sameList) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}
				// The refresh animation stops whether or not a list arrived.
				stopRefreshAnimation();
			} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusStr = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					// The status extra must name a PlaylistStatus constant, as valueOf throws
					// otherwise; only an expansion error changes the UI, by stopping the refresh
					// animation.
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						case ERROR_SAVING:
						case ERROR_LOADING:
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Reconciles the cache service's per-track records with the list and the player in the
	 * background. It returns true when any record changed, so onPostExecute redraws the list
	 * unless cancelled; both loops check isCancelled before each track.
	 */
	final class CacheSyncTask extends AsyncTask<Audio536281, Integer, Boolean> {

		Audio536281 activity;

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Boolean doInBackground(Audio536281... param) {
			Playlist currentPlaylist = activity.playlist;
			boolean result = false;
			if (null != currentPlaylist && null != activity.audioCacheService) {
				boolean keepCached = CachePreferences.isKeepCached();
				boolean autoDownload = CachePreferences.isAutoDownload();
				// With a player service, the current track of the service's list gets its live
				// state, and other tracks may be marked STOPPED.
				if (null != activity.audioService) {
					boolean servicePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentItem = servicePlaylist ? activity.audioService.getCurrentItem()
							: AudioItem.empty();
					int n = activity.playlist.size();
					for (int i = 0; i < n && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (null != item) {
							String id = item.url;
							boolean isCurrent = item.isSameTrack(currentItem);
							if (activity.audioCacheService.isDownloaded(id)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(id);
								// A pinned item is unpinned when keeping is off or its file is
								// gone. An unpinned DOWNLOADED item is pinned when keeping is on
								// and the file exists, otherwise reset to NONE.
								if (cacheItem.pinned) {
									if (!(keepCached && activity.isCachedFileAvailable(cacheItem.filename))) {
										activity.audioCacheService.setItemFlag(id, false);
										result = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (keepCached && activity.isCachedFileAvailable(cacheItem.filename)) {
										activity.audioCacheService.setItemFlag(id, true);
									} else {
										activity.audioCacheService.setItemState(id, CacheItem.CacheState.NONE);
									}
									result = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// With auto download on, a QUEUED remote, non-live track is queued
								// again; a PLAYING or STREAMING mark on a track that is not the
								// service's current one becomes STOPPED.
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									if (item.isRemote() && !item.source.isLive()) {
										activity.audioCacheService.queueDownload(item.url);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& (!servicePlaylist || !isCurrent)) {
									activity.audioCacheService.setItemState(id, CacheItem.CacheState.STOPPED);
									result = true;
								}
							}
							// The current track follows the service: STREAMING or PLAYING while
							// playing, PAUSED while paused, and left unchanged when neither.
							if (servicePlaylist && isCurrent) {
								CacheItem.CacheState playState;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										playState = CacheItem.CacheState.STREAMING;
									} else {
										playState = CacheItem.CacheState.PLAYING;
									}
								} else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									playState = CacheItem.CacheState.PAUSED;
								}
								activity.audioCacheService.setItemState(id, playState);
								result = true;
							}
						}
					}
				} else {
					// Without a player service only the pin and DOWNLOADED rules above apply.
					int n = activity.playlist.size();
					for (int i = 0; i < n && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (null != item) {
							String id = item.url;
							if (activity.audioCacheService.isDownloaded(id)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(id);
								if (cacheItem.pinned) {
									if (keepCached && activity.isCachedFileAvailable(cacheItem.filename)) {
										continue;
									}
									activity.audioCacheService.setItemFlag(id, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (keepCached && activity.isCachedFileAvailable(cacheItem.filename)) {
										activity.audioCacheService.setItemFlag(id, true);
									} else {
										activity.audioCacheService.setItemState(id, CacheItem.CacheState.NONE);
									}
								}
								result = true;
							}
						}
					}
				}
			} else if (null != activity.playlist) {
				AudioCacheService cacheService = activity.audioCacheService;
			}
			return new Boolean(result);
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			if (!isCancelled() && result && null != activity.recyclerView) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Updates the controls from the player's broadcasts and ignores them all while the service is
	 * on another playlist. A state name that is null or not a PlayerState makes valueOf throw.
	 * After any state change the list is redrawn so its rows reflect the new state.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isServiceOnCurrentPlaylist()) {
				return;
			}
			if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.STATE");
				intent.getIntExtra(
						"com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
				switch (AudioService.PlayerState.valueOf(stateName)) {
					// Preparing shows the new title and zeroes the position; Stopped zeroes it and
					// blanks a real title but keeps the no-track text; Playing does a full
					// refresh, which starts the one-second updater; Paused makes the elapsed time
					// blink.
					case Preparing:
						if (null != audioService) {
							setTrackTitle(audioService.getTrackTitle());
						}
						updatePlayPauseButtons(true);
						restartBlink();
						if (null != seekBar) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						restartBlink();
						if (null != statusText && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						refreshPlayerUi();
						updatePlayPauseButtons(true);
						restartBlink();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						startBlink();
						break;
					default:
						break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions are ignored until refreshPlayerUi has found the seek bar.
				if (seekBar != null) {
					int position = intent.getIntExtra(
							"com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormat.format(position));
				}
			} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent
						.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.NOW_PLAYING_TEXT");
				// An empty text shows the no-track label; while stopped, a text arriving over a
				// real title blanks it instead.
				if (null == title || title.length() == 0) {
					title = getString(R.string.no_track);
				} else {
					if (null != audioService && audioService.getPlayerState() == AudioService.PlayerState.Stopped
							&& null != statusText && !statusText.equals(getString(R.string.no_track))) {
						title = "";
					}
				}
				setTrackTitle(title);
			} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR".equals(action)) {
				// An error message replaces the title text.
				String error = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE");
				if (error != null) {
					setTrackTitle(error);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Starts a rebuild of the list by the playlist manager. A list built only from the cache key,
	 * modes and owner class is stored in the manager first, then the service receives the four
	 * resource array ids, the file name and a flag to save after expanding. The refresh progress
	 * starts now, and PLAYLIST_EXPANDED or an expansion ERROR stops it.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio536281_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.cacheKey = "Audio536281/playlist_976338_417767_536281";
		expander.expansionType = Playlist.ExpansionType.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClass = getClass().getName();
		Audio536281_PlaylistManager.setCurrentPlaylist(expander.build());
		expandIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio536281_track_files);
		expandIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio536281_track_titles);
		expandIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio536281_track_descriptions);
		expandIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio536281_track_types);
		expandIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
				"Audio536281_playlist.json");
		expandIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(expandIntent);
		updateRefreshAction();
	}

	/**
	 * Creates the adapter the first time and later only swaps its playlist, then scrolls to the
	 * row savePlaybackState stored. Pending autoplay runs only when the service is stopped, or
	 * paused on another playlist, so running playback is not replaced; the autoplay request is
	 * dropped either way.
	 */
	private void refreshAdapter() {
		if (null == recyclerView) {
			return;
		}
		if (null == recyclerView.getAdapter()) {
			recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio536281));
		} else {
			AudioListAdapter adapter = ((AudioListAdapter) recyclerView.getAdapter());
			if (null != adapter) {
				adapter.setPlaylist(playlist);
			}
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (null != prefs) {
			int firstVisibleRow = prefs.getInt("listIndex", 0);
			if (null != layoutManager) {
				layoutManager.scrollToPosition(firstVisibleRow);
			}
		}
		if (null != playlist && null != audioService) {
			if (autoPlayTrack >= 0) {
				boolean onCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.getPlayerState() == AudioService.PlayerState.Stopped || (audioService.isPaused() && !onCurrentPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean onCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.getPlayerState() == AudioService.PlayerState.Stopped || (audioService.isPaused() && !onCurrentPlaylist)) {
					playTrack(0);
				}
			} else {
				return;
			}
			autoPlayPending = false;
		}
	}

	/**
	 * With the menu built the refresh entry's action view expands now; otherwise progressWhenReady
	 * asks onCreateOptionsMenu to do it.
	 */
	private void updateRefreshAction() {
		boolean start = true;
		if (null != refreshItem) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			start = false;
		}
		progressWhenReady = start;
	}

	private void stopRefreshAnimation() {
		if (null != refreshItem) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		progressWhenReady = false;
	}

	private void resetSeekBar() {
		if (null == seekBar) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (null != seekBar) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Finds the seek bar again on each call because onStop drops it. Without a service on this
	 * playlist the bar is disabled and zeroed, the title shows the no-track text and the list is
	 * redrawn. Otherwise a prepared track sets the range to its duration, shows its title when no
	 * real title is shown, and fills both times, with -1 from the service shown as 0:00; while
	 * playing, progressUpdater is scheduled after one second.
	 */
	private void refreshPlayerUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isServiceOnCurrentPlaylist()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				restartBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			seekBar.setEnabled(true);
			if (audioService.isPrepared()) {
				seekBar.setMax(audioService.getDuration());
				if (trackTitleView == null || statusText == null
						|| statusText
						.equals(getString(R.string.no_track))) {
					setTrackTitle(audioService.getTrackTitle());
				}
				int position = audioService.getPosition();
				String time;
				if (position != -1) {
					seekBar.setProgress(position);
					time = TimeFormat.format(position);
				} else {
					seekBar.setProgress(0);
					time = "0:00";
				}
				setCurrentTimeText(time);
				int duration = audioService.getDuration();
				time = (duration != -1) ? TimeFormat.format(duration)
						: "0:00";
				setTotalTimeText(time);
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				seekBar.setProgress(0);
			}
			// A user drag seeks the service only while it is on this playlist, but the time label
			// follows the drag in any case.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						if (audioService != null) {
							if (isServiceOnCurrentPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(TimeFormat.format(progress));
						}
					}
				}
			});
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes the current list through the manager's static slot before starting SAVE with the
	 * same file name loadPlaylist reads.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536281.PlaylistManager.action.SAVE",
				null, this, Audio536281_PlaylistManager.class);
		saveIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
				"Audio536281_playlist.json");
		Audio536281_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (null != currentTimeView) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (null != totalTimeView) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * statusText keeps the text even when the view is not found, so saving state and later
	 * comparisons still see it.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (null != trackTitleView) {
			trackTitleView.setText(title);
		}
	}

	private void startBlink() {
		if (null != blinker) {
			blinker.start();
		}
	}

	/**
	 * Stops the blink and leaves the elapsed time visible; nothing happens until currentTimeView
	 * has been looked up.
	 */
	private void restartBlink() {
		if (null != blinker && null != currentTimeView) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Polls the service once a second and reschedules itself only while it plays, so pausing or
	 * stopping ends the loop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (null != audioService) {
				if (null != seekBar) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * Each tick flips the elapsed-time view between visible and invisible.
	 */
	private Blinker blinker = new Blinker(new Runnable() {
		@Override
		public void run() {
			if (null != currentTimeView) {
				TextView timeView = currentTimeView;
				if (blinkVisible) {
					timeView.setVisibility(View.VISIBLE);
				} else {
					timeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	// Receives the stream status of a live track
	static final class AudioItemCallbackAdapter implements DownloadCallbacks.DownloadCallbackListener {

		/**
		 * The weak reference lets a finished fetch reach the activity only while it has not been
		 * collected; item is the track the fetch was for.
		 */
		final WeakReference<Audio536281> activityReference;
		final AudioItem item;

		AudioItemCallbackAdapter(Audio536281 activity, AudioItem item) {
			this.activityReference = new WeakReference<Audio536281>(activity);
			this.item = item;
		}

		@Override
		public void onDownloadComplete(String url, String html) {
			Audio536281 activity = activityReference.get();
			if (null != activity) {
				// The fetched page is parsed into a stream status and shown.
				activity.postTrackInfo(item, ShoutcastInfo.parseHtml(html));
			}
		}

		@Override
		public void onDownloadFailed(String url) {
			Audio536281 activity = activityReference.get();
			if (null != activity) {
				// remembered so the status page of this stream is not requested again
				activity.lastBadStreamUrl = item.url;
				activity.postTrackInfo(item, ShoutcastInfo.empty());
			}
		}
	}

	// Receives the tags read from a file or asset track
	static final class TrackInfoCallback implements AssetMetadataTask.OnGetAssetMetadataListener {

		final WeakReference<Audio536281> activityReference;
		final AudioItem item;

		TrackInfoCallback(Audio536281 activity, AudioItem item) {
			this.activityReference = new WeakReference<Audio536281>(activity);
			this.item = item;
		}

		@Override
		public void onGetAssetMetadata(AssetFileDescriptor afd, final AudioInfo metadata) {
			final Audio536281 activity = activityReference.get();
			if (null != activity) {
				// The task reports from its worker thread, so the dialogs are changed through the
				// activity's handler, as the stream path does.
				activity.handler.post(new Runnable() {
					@Override
					public void run() {
				activity.trackInfoTask = null;
				activity.pendingTrackItem = null;
				activity.removeDialog(3);
				activity.trackInfoTitle = item.title;
				// A null metadata result still opens the info box, with album, artist and year
				// empty and so hidden.
				activity.trackInfoAlbum = null != metadata ? metadata.album : "";
				activity.trackInfoArtist = null != metadata ? metadata.artist : "";
				activity.trackInfoYear = null != metadata ? metadata.year : "";
				activity.trackInfoShoutcast = "";
				activity.trackInfoDescription = item.description;
				activity.trackInfoScrollY = 0;
				activity.showingTrackInfo = true;
				activity.showDialog(2);
					}
				});
			}
		}

		/**
		 * Drops the pending request and the progress dialog and reports the failure with a toast.
		 */
		public void onError() {
			Audio536281 activity = activityReference.get();
			if (null != activity) {
				activity.trackInfoTask = null;
				activity.pendingTrackItem = null;
				activity.removeDialog(3);
				Toast.makeText(activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
	}

	// Shows the basic track info when the asset could not be opened
	static final class TrackInfoRunnable implements Runnable {

		final WeakReference<Audio536281> activityReference;
		final AudioItem item;

		TrackInfoRunnable(Audio536281 activity, AudioItem item) {
			this.activityReference = new WeakReference<Audio536281>(activity);
			this.item = item;
		}

		@Override
		public void run() {
			// Removes the progress dialog and shows the info with an empty stream status, leaving
			// only title and description.
			Audio536281 activity = activityReference.get();
			if (null != activity) {
				activity.removeDialog(3);
				activity.postTrackInfo(item, ShoutcastInfo.empty());
			}
		}
	}

	/**
	 * Posted by onPrepareDialog when showDialog(3) ran without a pending item.
	 */
	static final class TrackInfoErrorRunnable implements Runnable {

		final WeakReference<Audio536281> activityReference;

		TrackInfoErrorRunnable(Audio536281 activity) {
			this.activityReference = new WeakReference<Audio536281>(activity);
		}

		@Override
		public void run() {
			Audio536281 activity = activityReference.get();
			if (null != activity) {
				activity.removeDialog(3);
				Toast.makeText(activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
	}
}
