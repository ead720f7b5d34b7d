/*
 * Runs an audio playlist screen: it builds or loads a Playlist, shows it in a RecyclerView, and
 * drives a bound AudioService by sending it start intents for play, pause, stop, previous and
 * next. Playlist loading, expanding and saving are handed to Audio536276_PlaylistManager, whose
 * local broadcasts let PlaylistManagerReceiver replace currentPlaylist and pass it to the service;
 * AudioServiceReceiver turns player broadcasts into seek bar, time and title updates. onStart
 * binds the service and registers the three receivers, and onStop unbinds and unregisters them, so
 * broadcasts are handled only while the screen is started. Track info is fetched in the background
 * behind managed dialog 3 and shown in dialog 2. Ringtone, notification and alarm sounds go
 * through SetRingtoneService once the write-settings and storage permissions are granted.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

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

public class Audio536276 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {

	/**
	 * Static, so one instance is shared by every Audio536276 object; isParentReachable asks it
	 * about this activity.
	 */
	private static AndromoActivity.ParentReachability parentReachability = new AndromoActivity.ParentReachability();
	private static boolean defaultEnabled = true;

	/**
	 * True when the track resources need expanding by the playlist manager; it decides between
	 * loading a saved playlist and building one in place, and whether onStop saves and onRestart
	 * reloads.
	 */
	private boolean playlistExpandable;
	private boolean autoPlayFirst;
	/**
	 * Set when the framework asks for a non-configuration instance and cleared again in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * The value -1 means no app-name string id is set yet; onCreate fills it in once.
	 */
	int appNameId = -1;
	/**
	 * Last default swatch color from onToolbarSwatchReady, used as the background of the music
	 * controls.
	 */
	private int toolbarColor;

	protected RecyclerView recycler;
	protected LinearLayoutManager layoutManager;

	/**
	 * The refresh action from the options menu, or null before the menu exists or when needRefresh
	 * is false; startRefreshAnimation expands it as a progress indicator.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a refresh animation asked for before refreshItem existed, so onCreateOptionsMenu
	 * can start it once the menu is built; it is also kept across recreation.
	 */
	private boolean refreshPending;
	/**
	 * Keeps the refresh action in the options menu; onCreate sets it when the playlist is
	 * expandable.
	 */
	private boolean needRefresh;

	/**
	 * True while track info dialog 2 is up; its OK button and its cancel both clear it, and
	 * onPrepareDialog fills the dialog only while it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Sound type waiting on a permission (1 ringtone, 2 notification, 3 alarm), or -1 when none;
	 * it is also used as the request code for the storage permission.
	 */
	private int pendingType = -1;
	/**
	 * Playlist position to set as the sound once the permission arrives, or -1 when none.
	 */
	private int pendingItemId = -1;
	/**
	 * Replaced in every onStart by the value from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Both colors are overwritten by applyToolbarColor, which onCreate runs with -1 so they come
	 * from the theme.
	 */
	private int activeColor = 0xdfffffff;
	private int inactiveColor = 0xdfffffff;
	/**
	 * True from onServiceConnected until onStop unbinds or the service disconnects.
	 */
	private boolean playerBound = false;
	private boolean bindRequested = false;
	/**
	 * Set and cleared by cacheConnection; cacheService is used only when non-null.
	 */
	private boolean cacheBound;
	private AudioService audioService;
	private AudioCacheService cacheService;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheSyncTask;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView titleView;
	private TextView timeCurrentView;
	private TextView timeTotalView;
	private SeekBar seekBar;
	/**
	 * Each receiver is created and registered in onStart only when null, and unregistered and
	 * nulled in onStop, so each is registered at most once per start.
	 */
	private AudioServiceReceiver audioReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * The playlist shown in the list. It is replaced by the manager's playlist on load or expand,
	 * or by the service's own instance when both are the same playlist, so the list and the
	 * service can end up sharing one object.
	 */
	private Playlist currentPlaylist;
	private PendingTask pendingTask;
	/**
	 * Switches for the context menu entries; onCreateContextMenu adds, and onContextItemSelected
	 * acts on, an entry only while its switch is true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Decides whether the share action stays in the options menu, pinned to the toolbar, or is
	 * removed.
	 */
	private boolean shareVisible = true;
	/**
	 * Content view of track info dialog 2, inflated in onCreateDialog and read by onPrepareDialog
	 * and onSaveInstanceState.
	 */
	private View infoView;
	/**
	 * Text for dialog 2. infoShoutcast holds stream status lines for live items, or genre, bit
	 * rate and sample rate for assets. All six are saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * Scroll offset of the dialog's description; reset to 0 for each new lookup and captured when
	 * state is saved.
	 */
	int scrollY;
	/**
	 * Item whose info is being fetched; set before showDialog(3) and cleared by each completion,
	 * failure and cancel path.
	 */
	AudioItem pendingItem;
	/**
	 * The running info lookup, an AssetMetadataTask, FileMetadataTask or DownloadCallbacks; it is
	 * cancelled when dialog 3 is cancelled or the activity is destroyed.
	 */
	MetadataTask metadataTask;
	/**
	 * Declared volatile, so a write made on another thread is visible to the next thread that
	 * reads it.
	 */
	volatile String lastBadStreamUrl;
	/**
	 * Flipped by blinker on each tick to alternate the current-time label between shown and
	 * hidden.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created while the activity is constructed on the main thread, so every runnable posted to it
	 * runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Last text passed to setTrackTitle; kept so the title survives recreation and so receivers
	 * can tell whether the no_track text is showing.
	 */
	private String statusText;
	private int lastRotation = -1;
	/**
	 * Track to start once both playlist and service are ready, taken from the launching intent's
	 * AutoPlayTrack extra; -1 means none, and it is reset to -1 once used.
	 */
	private int autoPlayTrack = -1;

	@Override
	public String[] getParentClassNamesArray() {
		// Parent class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * A defaultColor of -1 means no swatch color, so the controls keep their background;
	 * actionBarColor goes to applyToolbarColor, which treats -1 as taking the color from the
	 * theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int defaultColor, int actionBarColor) {
		if (defaultColor != -1) {
			toolbarColor = defaultColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}

		applyToolbarColor(actionBarColor);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static reachability helper with the "material" key.
		return parentReachability.isReachable(this, "material");
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Flag raised before super builds the retained object.
		this.retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio536276_activity_title);
	}

	/**
	 * Empty body that does not call super, so nothing runs when the user leaves the screen.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Sets up the controls and the list, restores saved state, then picks how to get the playlist:
	 * when the manager is not already loading, an expandable playlist is loaded from its saved
	 * file and any other is built straight from the track resource arrays; while it is loading,
	 * only flags are set and the result arrives later as a broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audio536276_activity_title);
		// The controls come from a ViewStub; setInflatedId(-1), which is View.NO_ID, leaves the
		// inflated root with the id from its own layout, and a null result hides the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up only when not already cached, and a listener is attached only when
		// the view exists, as the controls layout may lack some of them.
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.indicator_repeat);
		if (button != null) {
			button.setOnClickListener(this);
		}

		this.recycler = findViewById(R.id.recycler);
		// setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so it
		// can skip a relayout on updates.
		this.recycler.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.recycler.setLayoutManager(layoutManager);
		// The -1 sentinel means the app-name id is still unresolved.
		if (this.appNameId == -1) {
			this.appNameId = AppInfo.getId(this);
		}

		boolean restoringTrackInfo;
		// A saved pendingItem counts as restoring track info even when the dialog flag was false,
		// since pendingItem is set only while a lookup is under way.
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = restoringTrackInfo;
			this.lastBadStreamUrl = savedInstanceState.getString("LastBad7Html");
			this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.pendingItem != null) {
				restoringTrackInfo = true;
			}
			this.infoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.infoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.infoYear = savedInstanceState.getString("TrackInfoYear");
			this.infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.infoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			// The saved status text is put back on the title before the service reconnects.
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}

			this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		Intent intent = this.getIntent();
		// Extras are read only on a fresh start; after recreation autoPlayTrack stays -1, so a
		// restored screen does not start playback a second time.
		if (intent != null && savedInstanceState == null) {
			this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		// refreshList and onServiceConnected play item 0 only while this is true.
		this.autoPlayFirst = false;
		if (!Audio536276_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio536276_track_types, R.array.Audio536276_track_files);
			if (this.playlistExpandable) {
				this.needRefresh = true;
				// 86400000 ms is 24 hours: on a normal start a saved playlist up to a day old is
				// asked for, while 0 is passed when track info is being restored.
				this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// Not expandable: the playlist is built synchronously from the files, titles,
				// descriptions and types arrays with the stored shuffle and repeat modes, then
				// shown at once through refreshList.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.cacheKey = "Audio536276/playlist_976338_417767_536276";
				builder = builder.fromResources(this, R.array.Audio536276_track_files, R.array.Audio536276_track_titles, R.array.Audio536276_track_descriptions, R.array.Audio536276_track_types);
				builder.expansionType = Playlist.ExpansionType.AUTOMATIC;
				builder.shuffleMode = this.getShuffleMode();
				builder.repeatMode = this.getRepeatMode();
				builder.ownerClass = this.getClass().getName();
				this.currentPlaylist = builder.build();
				this.refreshList();
			}
		} else {
			// The manager is already busy; on a fresh start the flags are computed here, while
			// after recreation the values read from the bundle stand.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio536276_track_types, R.array.Audio536276_track_files);
				this.needRefresh = this.playlistExpandable;
			}

			if (Audio536276_PlaylistManager.isExpanding(this)) {
				// Before the menu exists this only records refreshPending, and onCreateOptionsMenu
				// starts the animation later.
				this.startRefreshAnimation();
			}
		}

		// The hardware volume keys control media volume on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
		AdManager.showIn(this, adLayout);
		// The display rotation at creation is stored in lastRotation.
		Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.lastRotation = display.getRotation();
		}

		// -1 makes applyToolbarColor take both colors from the toolbar theme.
		this.applyToolbarColor(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs: id 2 is the track info dialog built on infoView, id 3 an indeterminate
		// progress dialog shown while info is fetched; other ids go to super.
		switch(id) {
			case 2:
				this.infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.infoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Audio536276.this.showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Audio536276.this.showingTrackInfo = false;
					}
				}).create();
			case 3:
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				// Cancelling the progress dialog stops the running lookup and removes dialog 3, so
				// the next showDialog(3) builds a new one; with no task running, cancel does
				// nothing more.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (metadataTask != null) {
							metadataTask.cancel(true);
							metadataTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
				return dialog;
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onDestroy() {
		// Any info lookup is cancelled and the item and service references are dropped before the
		// activity goes away.
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}

		this.pendingItem = null;
		this.audioService = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The list scroll position and the playlist cursor are stored on every pause.
		this.savePosition();
		this.retainingInstance = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist reacts to the manager's last recorded status: EXPANDED runs
		// expandPlaylist again, SAVED reloads the saved file with the 24-hour limit, and any other
		// status does nothing.
		if (this.playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Audio536276_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Player type is reread on each start.
		this.playerType = PodcastPreferences.getPlayerType(this);
		// bindRequested stops a second bindService call while a first one is still waiting for
		// onServiceConnected.
		if (!this.playerBound && !this.bindRequested) {
			this.bindRequested = true;
			// The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates
			// the service if it is not running.
			Intent audioIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
			this.bindService(audioIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}

		IntentFilter filter;
		if (this.audioReceiver == null) {
			// The audio receiver listens for state, now-playing text, position, track change and
			// error broadcasts from the service.
			filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioReceiver = new AudioServiceReceiver();
			if (this.audioReceiver != null) {
				this.broadcastManager.registerReceiver(this.audioReceiver, filter);
			}
		}

		if (this.ringtoneReceiver == null) {
			// The ringtone receiver listens for the set and error broadcasts of
			// SetRingtoneService.
			filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new SetRingtoneReceiver();
			if (this.ringtoneReceiver != null) {
				this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
			}
		}

		if (this.playlistReceiver == null) {
			// The playlist receiver listens for the loaded, not loaded, saved, expanded and error
			// broadcasts of the playlist manager.
			filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistReceiver = new PlaylistManagerReceiver();
			if (this.playlistReceiver != null) {
				this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
			}
		}

		// Controls are updated before the bind completes; onServiceConnected calls updateControls
		// again once the service is known.
		this.updateControls();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager reports it is already saving, so a second save
		// is not started on top of one in progress.
		if (this.playlistExpandable && !Audio536276_PlaylistManager.isSaving(this)) {
			this.savePlaylist();
		}

		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}

		// Unbinding happens only when bound; both flags are reset so the next onStart binds again.
		if (this.playerBound) {
			this.unbindService(this.playerConnection);
			this.playerBound = false;
			this.bindRequested = false;
		}

		if (this.audioReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// titleView and seekBar are dropped so they are looked up again later; a null seekBar also
		// stops the progressUpdater chain on its next tick.
		this.titleView = null;
		this.seekBar = null;
		this.stopRefreshAnimation();
		// The blinker is started again by onServiceConnected after the next onStart binds.
		this.stopBlinking();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu inMenu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, inMenu);
		// When shareVisible, the share item is always shown as a toolbar action with the share
		// icon; otherwise it is removed from the menu.
		if (this.shareVisible) {
			MenuItem menuItem = inMenu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			inMenu.removeItem(R.id.share);
		}

		// The refresh item is kept only when needRefresh, and an animation requested before the
		// menu existed is started now.
		if (this.needRefresh) {
			this.refreshItem = inMenu.findItem(R.id.refresh);
			if (this.refreshPending) {
				this.startRefreshAnimation();
			}
		} else {
			this.refreshItem = null;
			inMenu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, inMenu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu inMenu) {
		// Runs each time the menu opens and checks the submenu entries that match the stored
		// shuffle and repeat modes.
		MenuItem submenuItem = inMenu.findItem(R.id.shuffle_mode);
		SubMenu submenu;
		MenuItem item;
		if (submenuItem != null) {
			submenu = submenuItem.getSubMenu();
			if (submenu != null) {
				item = submenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		submenuItem = inMenu.findItem(R.id.repeat_mode);
		if (submenuItem != null) {
			submenu = submenuItem.getSubMenu();
			if (submenu != null) {
				// Any repeat mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
				int id = -1;
				Playlist.RepeatMode repeatMode = this.getRepeatMode();
				switch(repeatMode) {
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
				}

				item = submenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(inMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		StringBuilder text;
		Playlist.ShuffleMode mode;
		switch(item.getItemId()) {
			// This entry always reports that there is no current track.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before the expansion replaces the list.
				this.savePosition();
				this.expandPlaylist();
				getAnalyticsEventType();
				this.getActivityTitleForAnalytics();
				handled = true;
				break;
			default:
				break;
			case R.id.share:
				text = new StringBuilder();
				// With a prepared track the text is "listening to" the service's title, skipped
				// when empty or equal to no_track, plus the stream URL when there is one; without
				// a prepared track it comes from the playlist's current item, and when both give
				// nothing the app name is shared instead.
				if (this.audioService != null && this.audioService.isPrepared()) {
					String title = this.audioService.getTrackTitle();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						text.append(this.getString(R.string.listening_to, title));
					}

					AudioItem currentItem = this.audioService.getCurrentItem();
					if (currentItem != null && currentItem.hasStreamUrl()) {
						if (text.length() > 0) {
							text.append(" ");
						}

						text.append(currentItem.url);
					}
				} else if (this.currentPlaylist != null && this.currentPlaylist.getCurrentIndex() != -1) {
					AudioItem currentItem = this.currentPlaylist.getCurrentItem();
					text = new StringBuilder(this.getNowPlayingText(currentItem));
				}

				String shareText = text.length() == 0 ? this.getString(R.string.listening_to, AppInfo.getName(this, this.appNameId)) : text.toString();
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("text/plain");
				shareIntent.putExtra("android.intent.extra.TEXT", shareText);
				this.startActivity(shareIntent);
				handled = true;
				break;
			case R.id.stop:
				// Stop is sent to the service only when it is bound.
				if (this.audioService != null) {
					Intent audioIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(audioIntent);
				}

				handled = true;
				break;
			// The shuffle entries leave handled false, so their result comes from super; the
			// repeat entries count as handled only when a playlist exists.
			case R.id.shuffle_mode_on:
				mode = Playlist.ShuffleMode.SHUFFLE;
				this.setShuffleMode(mode, null);
				break;
			case R.id.shuffle_mode_off:
				mode = Playlist.ShuffleMode.SEQUENTIAL;
				this.setShuffleMode(mode, null);
				break;
			case R.id.repeat_mode_off:
				if (this.currentPlaylist != null) {
					this.setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.currentPlaylist != null) {
					this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.currentPlaylist != null) {
					this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
		}

		if (!handled) {
			return !super.onOptionsItemSelected(item) ? false : true;
		} else {
			return true;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id != 2) {
			if (id == 3) {
				if (this.pendingItem != null) {
					AudioItem item = this.pendingItem;
					// Non-live items read tags from the audio itself: assets through an
					// AssetFileDescriptor, other items through their URL.
					if (!item.source.isLive()) {
						this.pendingItem = item;
						OnGetAssetItemMetadataListener listener = new OnGetAssetItemMetadataListener(this, item);
						if (item.isAsset()) {
							this.metadataTask = new AssetMetadataTask(listener);

							try {
								String filePath = item.url;
								// Example: folder "music" and url "a.mp3" give "music/a.mp3"; with
								// a null or empty folder the URL is used as is.
								String assetFolder = this.currentPlaylist != null ? this.currentPlaylist.folder : null;
								if (assetFolder != null && !"".equals(assetFolder)) {
									filePath = assetFolder + "/" + filePath;
								}

								AssetFileDescriptor assetFileDescriptor = this.getAssets().openFd(filePath);
								((AssetMetadataTask)this.metadataTask).execute(new AssetFileDescriptor[]{assetFileDescriptor});
							} catch (IOException e) {
								// An asset that cannot be opened clears the lookup; removing the
								// progress dialog and showing the toast are posted, so they run
								// after onPrepareDialog has returned.
								e.printStackTrace();
								this.metadataTask = null;
								this.pendingItem = null;
								if (this.handler != null) {
									this.handler.post(new Runnable() {
										@Override
										public void run() {
											Audio536276.this.removeDialog(3);
											Toast.makeText(Audio536276.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						} else {
							// Non-asset, non-live items are read by FileMetadataTask from their
							// URL.
							this.metadataTask = new FileMetadataTask(listener);
							((FileMetadataTask)this.metadataTask).execute(new String[]{item.url});
						}
					} else if (this.differsFromLastBadUrl(item.url)) {
						this.pendingItem = item;
						OnGetShoutcastMetadataListener listener = new OnGetShoutcastMetadataListener(this, item);
						this.metadataTask = new DownloadCallbacks(listener);
						((DownloadCallbacks)this.metadataTask).execute(new String[]{item.url});
					} else {
						this.showTrackInfo(item, ShoutcastInfo.empty());
					}
				} else if (this.handler != null) {
					this.handler.post(new Runnable() {
						@Override
						public void run() {
							Audio536276.this.removeDialog(3);
						}
					});
				}
			}
		} else if (this.showingTrackInfo && this.infoView != null) {
			TextView textView = (TextView)this.infoView.findViewById(R.id.title_text);
			if (textView != null) {
				// The title falls back to track_has_no_title when empty.
				textView.setText(this.infoTitle != null && this.infoTitle.length() > 0 ? this.infoTitle : this.getString(R.string.track_has_no_title));
			}

			// Each optional field has a heading, a divider line and a text view that are shown
			// together when its text is non-empty and set to GONE otherwise, so empty fields take
			// no space; artist, album, year, stream info and description all follow this pattern.
			View headingView = this.infoView.findViewById(R.id.artist_heading);
			View lineView = this.infoView.findViewById(R.id.artist_line);
			textView = (TextView)this.infoView.findViewById(R.id.artist_text);
			if (this.infoArtist != null && this.infoArtist.length() > 0) {
				if (headingView != null) {
					headingView.setVisibility(View.VISIBLE);
				}

				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}

				if (textView != null) {
					textView.setText(this.infoArtist);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (headingView != null) {
					headingView.setVisibility(View.GONE);
				}

				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}

				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}

			headingView = this.infoView.findViewById(R.id.album_heading);
			lineView = this.infoView.findViewById(R.id.album_line);
			textView = (TextView)this.infoView.findViewById(R.id.album_text);
			if (this.infoAlbum != null && this.infoAlbum.length() > 0) {
				if (headingView != null) {
					headingView.setVisibility(View.VISIBLE);
				}

				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}

				if (textView != null) {
					textView.setText(this.infoAlbum);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (headingView != null) {
					headingView.setVisibility(View.GONE);
				}

				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}

				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}

			headingView = this.infoView.findViewById(R.id.year_heading);
			lineView = this.infoView.findViewById(R.id.year_line);
			textView = (TextView)this.infoView.findViewById(R.id.year_text);
			if (this.infoYear != null && this.infoYear.length() > 0) {
				if (headingView != null) {
					headingView.setVisibility(View.VISIBLE);
				}

				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}

				if (textView != null) {
					textView.setText(this.infoYear);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (headingView != null) {
					headingView.setVisibility(View.GONE);
				}

				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}

				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}

			headingView = this.infoView.findViewById(R.id.shoutcast_heading);
			lineView = this.infoView.findViewById(R.id.shoutcast_line);
			textView = (TextView)this.infoView.findViewById(R.id.shoutcast_text);
			if (this.infoShoutcast != null && this.infoShoutcast.length() > 0) {
				if (headingView != null) {
					headingView.setVisibility(View.VISIBLE);
				}

				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}

				if (textView != null) {
					textView.setText(this.infoShoutcast);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (headingView != null) {
					headingView.setVisibility(View.GONE);
				}

				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}

				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}

			headingView = this.infoView.findViewById(R.id.description_heading);
			lineView = this.infoView.findViewById(R.id.description_line);
			textView = (TextView)this.infoView.findViewById(R.id.description_text);
			if (this.infoDescription != null && this.infoDescription.length() > 0) {
				if (headingView != null) {
					headingView.setVisibility(View.VISIBLE);
				}

				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}

				if (textView != null) {
					textView.setText(this.infoDescription);
					textView.setVisibility(View.VISIBLE);
					ScrollView scrollView = (ScrollView)this.infoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// The scroll is posted so it runs after the new description is laid out,
						// restoring scrollY from before recreation, or 0 for a new lookup.
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollTo(0, Audio536276.this.scrollY);
							}
						});
					}
				}
			} else {
				if (headingView != null) {
					headingView.setVisibility(View.GONE);
				}

				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}

				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys match the ones read back in onCreate; pendingItem is written only when a lookup is
		// under way.
		if (this.pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		}

		outState.putString("LastBad7Html", this.lastBadStreamUrl);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		View scrollView;
		// The scroll offset is taken only while dialog 2 is showing; otherwise the last stored
		// scrollY is not written.
		if (this.showingTrackInfo && this.infoView != null) {
			scrollView = this.infoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.scrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.scrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.infoTitle);
		outState.putString("TrackInfoAlbum", this.infoAlbum);
		outState.putString("TrackInfoArtist", this.infoArtist);
		outState.putString("TrackInfoYear", this.infoYear);
		outState.putString("TrackInfoShoutcast", this.infoShoutcast);
		outState.putString("TrackInfoDescription", this.infoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
		outState.putBoolean("NeedRefreshAction", this.needRefresh);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// A null view is ignored.
		if (v == null) {
			return;
		}

		int viewId = v.getId();
		Intent audioIntent;
		// Play hands currentPlaylist to the service and asks it to play the playlist's current
		// index, or 0 without a playlist; nothing happens before the service is bound.
		if (viewId == R.id.play) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.currentPlaylist);
				this.audioService.startIndex = 0;
				audioIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
				audioIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", this.currentPlaylist != null ? this.currentPlaylist.getCurrentIndex() : 0);
				audioIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
				this.startService(audioIntent);
				getAnalyticsEventType();
				this.getActivityTitleForAnalytics();
			}
		} else if (viewId == R.id.pause) {
			if (this.audioService != null) {
				audioIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
				this.startService(audioIntent);
			}
		} else if (viewId == R.id.stop) {
			if (this.audioService != null) {
				audioIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				this.startService(audioIntent);
			}
		} else if (viewId == R.id.prev) {
			if (this.isPlayingThisPlaylist()) {
				audioIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
				this.startService(audioIntent);
			} else if (this.currentPlaylist != null) {
				this.currentPlaylist.previous();
				RecyclerView.Adapter adapter = this.recycler.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.next) {
			if (this.isPlayingThisPlaylist()) {
				audioIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
				this.startService(audioIntent);
			} else if (this.currentPlaylist != null) {
				this.currentPlaylist.advance(Playlist.AdvanceMode.MANUAL);
				RecyclerView.Adapter adapter = this.recycler.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.indicator_shuffle) {
			if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
			} else {
				this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat) {
			// Repeat cycles from OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
			// for each step.
			Playlist.RepeatMode repeatMode = this.getRepeatMode();
			switch(repeatMode) {
				case OFF:
					this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		// Negative positions are ignored.
		if (position < 0) {
			return;
		}

		this.playItem(position);
		getAnalyticsEventType();
		this.getActivityTitleForAnalytics();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, int position) {
		// Entries use the group id as the action (6 track info, 1 ringtone, 2 notification, 3
		// alarm, 4 share) and the playlist position as the item id, which onContextItemSelected
		// reads back; nothing is added for an invalid position.
		if (this.currentPlaylist != null && this.currentPlaylist.isValidIndex(position)) {
			AudioItem item = this.currentPlaylist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone radio, as reported by isPhoneCapable.
			if (this.ringtoneEnabled && this.isPhoneCapable()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}

			if (this.notificationEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (this.alarmEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (this.shareEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the playlist position and the group id picks the action; an id of -1
		// goes to super. A known group whose checks fail breaks out of the switch and the method
		// still returns true.
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		} else {
			Intent intent;
			AudioItem audioItem;
			switch(item.getGroupId()) {
				case 1:
					// Sound groups 1 to 3 first need the write-settings permission: with it they
					// move to the storage check, without it the user is asked and the choice is
					// kept in pendingType and pendingItemId.
					if (this.ringtoneEnabled) {
						if (this.canWriteSettings()) {
							this.checkStoragePermissionAndSet(1, position);
						} else {
							this.askWriteSettingsPermission(1, position);
						}

						return true;
					}
					break;
				case 2:
					if (this.notificationEnabled) {
						if (this.canWriteSettings()) {
							this.checkStoragePermissionAndSet(2, position);
						} else {
							this.askWriteSettingsPermission(2, position);
						}

						return true;
					}
					break;
				case 3:
					if (this.alarmEnabled) {
						if (this.canWriteSettings()) {
							this.checkStoragePermissionAndSet(3, position);
						} else {
							this.askWriteSettingsPermission(3, position);
						}

						return true;
					}
					break;
				case 4:
					// Share sends the item's now-playing text, or the app name when that text is
					// empty; a missing playlist or item gives a toast instead.
					if (this.shareEnabled) {
						intent = null;
						if (this.currentPlaylist != null) {
							audioItem = this.currentPlaylist.getItem(position);
							if (audioItem != null) {
								String text = this.getNowPlayingText(audioItem);
								if (text.length() == 0) {
									text = this.getString(R.string.listening_to, AppInfo.getName(this, this.appNameId));
								}

								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							this.startActivity(intent);
							return true;
						}
					}
					break;
				case 6:
					// pendingItem is set before showDialog(3) because onPrepareDialog reads it to
					// start the lookup.
					if (this.currentPlaylist != null) {
						audioItem = this.currentPlaylist.getItem(position);
						if (audioItem != null) {
							audioItem.source.isLive();
							this.pendingItem = audioItem;
							this.showDialog(3);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
				case 11:
					// Remote, non-live items only: a PLAY intent for the service is wrapped in a
					// PendingIntent so the download can start playback when done, and a second
					// PendingIntent lets the service reload the saved playlist file. The bound
					// cache service is used directly when present, else a DOWNLOAD start intent is
					// sent.
					if (this.currentPlaylist != null) {
						audioItem = this.currentPlaylist.getItem(position);
						if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLive()) {
							int requestCode = IdGenerator.next();
							Playlist playlist = this.currentPlaylist;
							String text = audioItem.title;
							intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.PLAY", null, this, AudioService.class);
							intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", position);
							intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
							if (playlist != null) {
								intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_ID", playlist.id);
							}

							intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_MANAGER_PREFIX", Audio536276_PlaylistManager.getActionPrefix());
							if (text != null && !text.isEmpty()) {
								intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TITLE", text);
							}

							Intent load = Audio536276_PlaylistManager.createLoadIntent(this, "Audio536276_playlist.json");
							intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), load, 0));
							PendingIntent play = PendingIntent.getService(this, requestCode, intent, 0);
							if (play != null) {
								if (this.cacheService != null) {
									this.cacheService.startDownload(audioItem.url, false, true, play);
								} else {
									intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", audioItem.url);
									intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", true);
									intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT", play);
									this.startService(intent);
								}

								getAnalyticsEventType();
								this.getActivityTitleForAnalytics();
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}

							return true;
						}
					}
					break;
				case 12:
					// Queues a download of a remote, non-live item without auto-play, through the
					// bound cache service or a DOWNLOAD intent.
					if (this.currentPlaylist != null) {
						audioItem = this.currentPlaylist.getItem(position);
						if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLive()) {
							if (this.cacheService != null) {
								this.cacheService.queueDownload(audioItem.url);
							} else {
								intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", audioItem.url);
								intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", false);
								this.startService(intent);
							}

							return true;
						}
					}
					break;
				case 13:
					// Cancelling a download needs the bound cache service; without it the entry
					// does nothing.
					if (this.currentPlaylist != null && this.cacheService != null) {
						audioItem = this.currentPlaylist.getItem(position);
						if (audioItem != null) {
							this.cacheService.cancelDownload(audioItem.url);
							return true;
						}
					}
					break;
				case 14:
				// Both groups simply play the item at that position.
				case 15:
					this.playItem(position);
					getAnalyticsEventType();
					this.getActivityTitleForAnalytics();
					return true;
				case 16:
					// Pausing applies only when the service is on this playlist and the item is
					// playable; the position itself is not sent.
					if (this.audioService != null && this.currentPlaylist != null
							&& this.currentPlaylist.isSameAs(this.audioService.getPlaylist())
							&& this.currentPlaylist.isItemPlayable(position)) {
						this.audioService.startIndex = 0;
						this.audioService.setRestartPending(false);
						intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						this.startService(intent);
						return true;
					}
					break;
				case 17:
					if (this.audioService != null && this.currentPlaylist != null
							&& this.currentPlaylist.isSameAs(this.audioService.getPlaylist())
							&& this.currentPlaylist.isItemPlayable(position)) {
						this.audioService.startIndex = 0;
						this.audioService.setRestartPending(false);
						intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						this.startService(intent);
						return true;
					}
					break;
				case 18:
					// With the service on this playlist and the item playable, playback is sought
					// to 0 and the stored progress cleared; otherwise only the stored progress is
					// cleared, and only when the cache service is bound. The list is redrawn when
					// either happened.
					if (this.audioService != null && this.currentPlaylist != null) {
						boolean reset = false;
						if (this.currentPlaylist.isSameAs(this.audioService.getPlaylist()) && this.currentPlaylist.isItemPlayable(position)) {
							this.audioService.startIndex = 0;
							this.audioService.setRestartPending(false);
							this.audioService.seekTo(0);
							if (this.cacheService != null) {
								this.cacheService.setItemProgress(this.currentPlaylist.getItemKey(position), 0);
							}

							reset = true;
						} else if (this.cacheService != null) {
							this.cacheService.setItemProgress(this.currentPlaylist.getItemKey(position), 0);
							reset = true;
						}

						if (reset) {
							RecyclerView.Adapter adapter = this.recycler.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
								return true;
							}
						}
					}
					break;
				case 19:
					// Deletes the cached copy through the bound cache service or a DELETE intent.
					if (this.currentPlaylist != null) {
						audioItem = this.currentPlaylist.getItem(position);
						if (audioItem != null) {
							if (this.cacheService != null) {
								this.cacheService.deleteCached(audioItem.url);
							} else {
								intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", audioItem.url);
								this.startService(intent);
							}

							return true;
						}
					}
					break;
			}

			return true;
		}
	}

	private boolean isPlayingThisPlaylist() {
		// False whenever the service or the playlist is missing.
		return this.audioService == null ? false : (this.currentPlaylist == null ? false : this.currentPlaylist.isSameAs(this.audioService.getPlaylist()));
	}

	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		// The mode goes to both the shown and the service's playlist. When the service's playlist
		// matches currentPlaylist it is not shuffled again, since currentPlaylist was already
		// shuffled above; the mode is then stored with commit, which writes synchronously.
		if (this.currentPlaylist != null) {
			this.currentPlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				this.currentPlaylist.shuffle();
			}
		}

		Playlist servicePlaylist = null;
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				if (this.currentPlaylist != null) {
					if (!servicePlaylist.matches(this.currentPlaylist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}

		this.updateShuffleIndicator(mode);
		SharedPreferences preferences = this.getAppPreferences();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			this.showToast(message);
		}

	}

	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		// The mode goes to the service, to the shown playlist and to preferences, each only when
		// present.
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if (this.currentPlaylist != null) {
			this.currentPlaylist.repeatMode = mode;
		}

		this.updateRepeatIndicator(mode);
		SharedPreferences preferences = this.getAppPreferences();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			this.showToast(message);
		}

	}

	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		// SHUFFLE only retints with the active color; any other mode resets the icon and uses the
		// inactive color.
		ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			switch(mode) {
				case SHUFFLE:
					button.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
					break;
				case SEQUENTIAL:
				default:
					button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
			}
		}

	}

	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		// ONE_TRACK shows the repeat-one icon and ALL_TRACKS the repeat icon, both in the active
		// color; OFF and anything else shows the repeat icon in the inactive color.
		ImageView repeatView = findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch(mode) {
				case ONE_TRACK:
					repeatView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					repeatView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					repeatView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
					break;
				case OFF:
				default:
					repeatView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
			}
		}

	}

	private void showToast(String text) {
		// One Toast is created on first use and reused, so repeated taps replace its text in a
		// single toast; null or empty text shows nothing.
		if (text != null && text.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}

	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		// The same listener handles OK and Cancel; callers tell them apart by the which argument,
		// -1 for the positive and -2 for the negative button.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	private String getNowPlayingText(AudioItem item) {
		// Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)"; a
		// stream item then gets " " and its URL appended. Without a title the URL alone is used,
		// and the result is always wrapped in the listening_to string, even when empty.
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = title + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					title = details + ")";
				}
				text = item.hasStreamUrl() ? (title.length() > 0 ? title + " " : title) + item.url : title;
			} else if (item.url != null && item.url.length() > 0) {
				text = item.url;
			}
		}
		return getString(R.string.listening_to, text);
	}

	private boolean differsFromLastBadUrl(String url) {
		// A null URL never counts as different, so callers skip the download for it.
		return url != null && !url.equals(this.lastBadStreamUrl);
	}

	private static String getAnalyticsEventType() {
		// Always returns "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	private boolean cachedFileExists(String filename) {
		// False when the cache service is not bound or the name is null or empty; otherwise it
		// checks the file at the service's cached path.
		return this.cacheService != null && filename != null && filename.length() > 0 && new File(this.cacheService.getCachedPath(filename)).exists();
	}

	private void startRefreshAnimation() {
		// Before the menu exists the request is only recorded in refreshPending; once expanded,
		// the pending flag is cleared.
		if (this.refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
			this.refreshPending = false;
		} else {
			this.refreshPending = true;
		}

	}

	private void stopRefreshAnimation() {
		// The pending flag is cleared even when no menu item exists yet.
		if (this.refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
		}

		this.refreshPending = false;
	}

	private void expandPlaylist() {
		// The playlist built here has no tracks from resources; it gives the manager the cache
		// key, modes and owner, while the resource array ids travel as extras.
		// SAVE_AFTER_EXPANDING asks the manager to store the result in the same JSON file that
		// loadPlaylist reads.
		Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio536276_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.cacheKey = "Audio536276/playlist_976338_417767_536276";
		builder.expansionType = Playlist.ExpansionType.AUTOMATIC;
		builder.shuffleMode = this.getShuffleMode();
		builder.repeatMode = this.getRepeatMode();
		builder.ownerClass = this.getClass().getName();
		Playlist playlist = builder.build();
		Audio536276_PlaylistManager.setCurrentPlaylist(playlist);
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID", R.array.Audio536276_track_files);
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio536276_track_titles);
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio536276_track_descriptions);
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio536276_track_types);
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", "Audio536276_playlist.json");
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		this.startService(intent);
		this.startRefreshAnimation();
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Asynchronous: currentPlaylist changes only when PlaylistManagerReceiver gets a loaded
		// broadcast.
		Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.action.LOAD", null, this, Audio536276_PlaylistManager.class);
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", "Audio536276_playlist.json");
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}

	private void savePlaylist() {
		// The playlist is handed to the manager through its static setter before the save intent
		// is started.
		Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.action.SAVE", null, this, Audio536276_PlaylistManager.class);
		intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", "Audio536276_playlist.json");
		Audio536276_PlaylistManager.setCurrentPlaylist(this.currentPlaylist);
		this.startService(intent);
	}

	// Hands the loaded playlist to the service, keeping the service's current track where possible
	private void syncServicePlaylist(Playlist playlist) {
		// When the service has a different playlist that is not the same as the new one, the
		// method returns without handing anything over. When it is the same playlist, the new
		// instance takes the service's current track before it replaces the service's copy.
		if (this.audioService != null && playlist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.normalize();
				if (!servicePlaylist.isEqual(this.currentPlaylist)) {
					if (!servicePlaylist.isSameAs(playlist)) {
						return;
					}

					// The service's own index is kept when it still points at the playing item;
					// otherwise the playing item is searched in the new list, first as an item and
					// then by URL. Example: index 3 no longer matching, with the item at 5 in the
					// new list, gives 5; -1 from both searches leaves the cursor as is.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSameTrack(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem item = this.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUrl(item.url);
							}
						} else {
							index = -1;
						}
					}

					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}

				// The new instance takes the service's player state so the list shows what is
				// actually playing.
				playlist.playerState = this.audioService.getPlayerState();
			}

			// When the service has no playlist yet, the new one is handed over directly.
			this.audioService.setPlaylist(playlist);
			this.audioService.startIndex = 0;
		}
	}

	private void refreshList() {
		// Without a recycler there is nothing to show or play.
		if (this.recycler == null) {
			return;
		}

		if (this.recycler.getAdapter() == null) {
			// The adapter is made once and later only given the new playlist.
			this.recycler.setAdapter(new AudioListAdapter(this, this, this, this.currentPlaylist, R.layout.audio_list_row_audio536276));
		} else {
			AudioListAdapter adapter = (AudioListAdapter)this.recycler.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(this.currentPlaylist);
			}
		}

		// Scroll position comes from savePosition's listIndex, 0 if never stored.
		SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);
			if (this.layoutManager != null) {
				this.layoutManager.scrollToPosition(listIndex);
			}
		}

		boolean samePlaylist;
		// Auto-play needs both a playlist and a bound service; before the bind onServiceConnected
		// does the same job. A requested track is used once whether or not it starts.
		if (this.currentPlaylist != null && this.audioService != null) {
			if (this.autoPlayTrack >= 0) {
				samePlaylist = this.currentPlaylist.isSameAs(this.audioService.getPlaylist());
				// Auto-play starts only while the service has no track prepared (stopped or
				// preparing), or while it is paused on another playlist, so playback of this
				// playlist that is already running is not restarted.
				if (!this.audioService.isPrepared() || this.audioService.isPaused() && !samePlaylist) {
					this.playItem(this.autoPlayTrack);
				}

				this.autoPlayTrack = -1;
			} else {
				// Without a track request or autoPlayFirst the method ends here.
				if (!this.autoPlayFirst) {
					return;
				}

				samePlaylist = this.currentPlaylist.isSameAs(this.audioService.getPlaylist());
				if (!this.audioService.isPrepared() || this.audioService.isPaused() && !samePlaylist) {
					this.playItem(0);
				}
			}

			this.autoPlayFirst = false;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 50 is the request code of the write-settings screen; on return the permission is checked
		// again, and a pending sound continues to the storage check or is dropped.
		if (requestCode == 50) {
			if (this.canWriteSettings()) {
				if (this.pendingType != -1 && this.pendingItemId != -1) {
					this.checkStoragePermissionAndSet(this.pendingType, this.pendingItemId);
				}
			} else {
				this.pendingType = -1;
				this.pendingItemId = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean canWriteSettings() {
		// Before API 23 there is no runtime check here, so it returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	private SharedPreferences getAppPreferences() {
		// Named preference file that holds the shuffle and repeat modes, apart from the
		// per-activity file that savePosition uses.
		return this.getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioActivity", Context.MODE_PRIVATE);
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// The stored name is turned back into the enum, defaulting to SEQUENTIAL; the fallbacks to
		// the playlist, the service and finally SEQUENTIAL apply only when no preferences object
		// is returned.
		SharedPreferences preferences = this.getAppPreferences();
		Playlist.ShuffleMode mode = null;
		if (preferences != null) {
			mode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (this.currentPlaylist != null) {
				mode = this.currentPlaylist.shuffleMode;
			} else if (this.audioService != null) {
				mode = this.audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	private Playlist.RepeatMode getRepeatMode() {
		// Same as getShuffleMode, with OFF as the default and final fallback.
		SharedPreferences preferences = this.getAppPreferences();
		Playlist.RepeatMode mode = null;
		if (preferences != null) {
			mode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (this.currentPlaylist != null) {
				mode = this.currentPlaylist.repeatMode;
			} else if (this.audioService != null) {
				mode = this.audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}

		return mode;
	}

	private void savePosition() {
		// The first fully visible row is stored, with -1 (none fully visible) stored as 0; with a
		// playlist its player state name and current index are stored as well.
		if (this.layoutManager != null) {
			int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}

			SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (this.currentPlaylist != null) {
						editor.putString("playerState", this.currentPlaylist.playerState.name());
						editor.putInt("currentTrack", this.currentPlaylist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}

	}

	private void setTrackTitle(String text) {
		// statusText is recorded even when the view cannot be found.
		this.statusText = text;
		if (this.titleView == null) {
			this.titleView = (TextView)this.findViewById(R.id.track_title);
		}

		if (this.titleView != null) {
			this.titleView.setText(text);
		}
	}

	private void setTimeCurrent(String text) {
		// The label is looked up once and cached.
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
		}

		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(text);
		}
	}

	private void setTimeTotal(String text) {
		// The label is looked up once and cached.
		if (this.timeTotalView == null) {
			this.timeTotalView = (TextView)this.findViewById(R.id.time_total);
		}

		if (this.timeTotalView != null) {
			this.timeTotalView.setText(text);
		}
	}

	private void playItem(int index) {
		// The cursor moves before the item check, so an index with no adapter item still changes
		// currentIndex but plays nothing.
		if (this.currentPlaylist != null) {
			this.currentPlaylist.setCurrentIndex(index);
		}

		AudioListAdapter adapter = (AudioListAdapter)this.recycler.getAdapter();
		AudioItem item = adapter != null ? (AudioItem)adapter.getItem(index) : null;
		if (item == null) {
			return;
		}

		if (this.audioService != null) {
			this.audioService.setPlaylist(this.currentPlaylist);
			this.audioService.startIndex = 0;
			this.audioService.setRestartPending(false);
			Intent audioIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			audioIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", index);
			this.startService(audioIntent);
			// Dropping titleView makes updateControls fetch it again and write the new track's
			// title.
			this.titleView = null;
			// When not bound, the play intent itself is used to bind; otherwise the controls
			// refresh at once.
			if (!this.playerBound) {
				this.bindRequested = true;
				this.bindService(audioIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				this.updateControls();
			}
		}

	}

	private void setShoutcastTrackInfo(AudioItem item, ShoutcastInfo info) {
		// Example: item title "Radio" with stream title "Live" gives "Radio", two line separators,
		// then "Live". The status text lists online state, current and unique listeners, peak,
		// maximum and bit rate on separate lines; artist, album and year are emptied so their rows
		// hide.
		String shoutcastText;
		if (info != null && info != ShoutcastInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			this.infoTitle = info.getStreamTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + info.getStreamTitle() : item.title;
			shoutcastText = new StringBuilder()
					.append(getString(info.onlineFlag != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, info.bitrate)).toString();
		} else {
			this.infoTitle = item.title;
			shoutcastText = "";
		}

		this.infoShoutcast = shoutcastText;
		this.infoArtist = "";
		this.infoAlbum = "";
		this.infoYear = "";
		this.infoDescription = item.description;
	}

	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		// The lookup state is cleared at once; the dialog swap is posted to the main thread so it
		// can be called from any callback.
		this.metadataTask = null;
		this.pendingItem = null;
		if (this.handler != null) {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					Audio536276.this.removeDialog(3);
					Audio536276.this.setShoutcastTrackInfo(item, info);
					Audio536276.this.scrollY = 0;
					Audio536276.this.showingTrackInfo = true;
					Audio536276.this.showDialog(2);
					Audio536276.this.differsFromLastBadUrl(item.url);
				}
			});
		}
	}

	private void checkStoragePermissionAndSet(int type, int itemId) {
		// The pending values are stored first because the permission answer arrives later in
		// onRequestPermissionsResult, which reads them.
		this.pendingType = type;
		this.pendingItemId = itemId;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			// When a rationale is due, the user confirms first; OK requests the permission with
			// pendingType as the request code, while Cancel, back or any other button drops the
			// pending sound.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case -2:
								Audio536276.this.pendingType = -1;
								Audio536276.this.pendingItemId = -1;
								break;
							case -1:
								ActivityCompat.requestPermissions(Audio536276.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audio536276.this.pendingType);
								break;
							default:
								Audio536276.this.pendingType = -1;
								Audio536276.this.pendingItemId = -1;
						}

					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Audio536276.this.pendingType = -1;
						Audio536276.this.pendingItemId = -1;
					}
				});
			} else {
				// Without a rationale the permission is requested directly, using the sound type
				// as the request code.
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
			}
		} else {
			// With storage permission granted the sound is set at once and the pending values
			// cleared.
			switch(type) {
				case 1:
					this.setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					this.setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					this.setAsSound(itemId, RingtoneManager.TYPE_ALARM);
			}

			this.pendingType = -1;
			this.pendingItemId = -1;
		}

	}

	private void askWriteSettingsPermission(int type, int itemId) {
		// Opens the system write-settings screen for this package with request code 50, handled in
		// onActivityResult; Cancel or back drops the pending sound.
		this.pendingType = type;
		this.pendingItemId = itemId;
		this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case -2:
						Audio536276.this.pendingType = -1;
						Audio536276.this.pendingItemId = -1;
						break;
					case -1:
						Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:com.privibex.OraIsoMulehTerbaru2019DidiKempot"));
						Audio536276.this.startActivityForResult(intent, 50);
						break;
					default:
						Audio536276.this.pendingType = -1;
						Audio536276.this.pendingItemId = -1;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Audio536276.this.pendingType = -1;
				Audio536276.this.pendingItemId = -1;
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request codes 1 to 3 are the sound types; a grant sets the pending item as that sound.
		// The pending values are cleared afterwards for every code, granted or not.
		switch(requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setAsSound(this.pendingItemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setAsSound(this.pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setAsSound(this.pendingItemId, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		this.pendingType = -1;
		this.pendingItemId = -1;
	}

	private void setAsSound(int itemId, int type) {
		// Needs mounted external storage; live streams are refused, and a ringtone is refused on a
		// device without a phone radio. Otherwise SetRingtoneService gets the item, the playlist
		// folder and the RingtoneManager type, and reports back through broadcasts.
		String state = Environment.getExternalStorageState();
		if (!"mounted".equals(state)) {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		} else {
			if (this.currentPlaylist != null) {
				AudioItem item = null;
				if (this.currentPlaylist.isValidIndex(itemId)) {
					item = this.currentPlaylist.getItem(itemId);
				}

				if (item != null) {
					if (item.source.isLive()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}

					if (!this.isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_FOLDER", this.currentPlaylist.folder);
					intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_TYPE", type);
					this.startService(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

		}
	}

	private boolean isPhoneCapable() {
		// Without a TelephonyManager it assumes a phone; otherwise phone type 0, PHONE_TYPE_NONE,
		// means no radio.
		TelephonyManager manager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		return manager == null ? true : manager.getPhoneType() != 0;
	}

	private String getRingtoneTypeName(int type) {
		// Ringtone, notification and alarm types map to their names; any other value throws
		// IllegalArgumentException.
		int resource;
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				resource = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resource = R.string.notification_sound;
				break;
			case 3:
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
			case RingtoneManager.TYPE_ALARM:
				resource = R.string.alarm_sound;
		}

		return this.getString(resource);
	}

	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The service comes from the binder's serviceRef and may be null, which the checks
			// below allow for.
			audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
			playerBound = true;
			Audio536276.this.updateControls();
			if (audioService != null && Audio536276.this.isPlayingThisPlaylist() && audioService.getPlayerState() == AudioService.PlayerState.Paused) {
				if (blinker != null) {
					blinker.start();
				}
			}

			if (currentPlaylist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// A non-empty service playlist that is the same as ours replaces currentPlaylist,
				// so the list shows the service's instance; an empty or missing one is replaced by
				// ours. A different non-empty playlist is left alone.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (currentPlaylist.isSameAs(servicePlaylist)) {
						currentPlaylist = servicePlaylist;
						audioService.startIndex = 0;
						audioService.setRestartPending(false);
						AudioListAdapter adapter = (AudioListAdapter)recycler.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(currentPlaylist);
					audioService.startIndex = 0;
					audioService.setRestartPending(false);
				}

				// A track request takes priority over autoPlayFirst, and each is used once.
				if (autoPlayTrack >= 0) {
					Audio536276.this.playItem(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst) {
					Audio536276.this.playItem(0);
					autoPlayFirst = false;
				}
			}

			// Indicators follow the stored modes once the service is known.
			Audio536276.this.updateShuffleIndicator(getShuffleMode());
			Audio536276.this.updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			playerBound = false;
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Once bound, the cache service is told its current file and asked to prefetch this
			// screen's cache file.
			cacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
			cacheBound = true;
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.prefetch("Audio536276_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			// pendingTask is dropped when the cache service disconnects.
			pendingTask = null;
		}
	};
	private void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only while playing this playlist; playback of another playlist
		// still shows play.
		boolean showPauseButton = playing && Audio536276.this.isPlayingThisPlaylist();
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if (this.playButton != null) {
			if (showPauseButton) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			if (showPauseButton) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}

	}

	private void updateControls() {
		// The seek bar is looked up on each call, since onStop drops it.
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService != null && this.isPlayingThisPlaylist()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.isPrepared()) {
					this.seekBar.setMax(this.audioService.getDuration());
					// The title is refreshed from the service only when no view is cached, no text
					// is recorded, or the no_track text shows, so a title set by a broadcast is
					// not overwritten.
					if (this.titleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
						this.setTrackTitle(this.audioService.getTrackTitle());
					}

					int positionInSec = this.audioService.getPosition();
					String viewText;
					// -1 from getPosition means the position is unknown and shows as 0:00; the
					// same applies to the duration below.
					if (positionInSec != -1) {
						this.seekBar.setProgress(positionInSec);
						viewText = TimeFormat.format(positionInSec);
					} else {
						this.seekBar.setProgress(0);
						viewText = "0:00";
					}

					this.setTimeCurrent(viewText);
					int totalInSec = this.audioService.getDuration();
					if (totalInSec != -1) {
						viewText = TimeFormat.format(totalInSec);
					} else {
						viewText = "0:00";
					}

					this.setTimeTotal(viewText);
					// Removing the callback first keeps a single one-second chain when
					// updateControls runs again.
					if (this.audioService.isPlaying()) {
						this.seekBar.removeCallbacks(this.progressUpdater);
						this.seekBar.postDelayed(this.progressUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingThisPlaylist()) {
								audioService.seekTo(progress);
							}

							setTimeCurrent(TimeFormat.format(progress));
						}

					}
				});
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				// Without this playlist in the service the controls are reset to a stopped look
				// and the list redrawn.
				this.seekBar.setEnabled(false);
				this.seekBar.setProgress(0);
				this.updatePlayPauseButtons(false);
				this.setTimeCurrent("0:00");
				this.setTimeTotal("0:00");
				this.setTrackTitle(this.getString(R.string.no_track));
				this.stopBlinking();
				RecyclerView.Adapter adapter = this.recycler.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		}
	}

	private void stopBlinking() {
		// Stops only when the label is known, and leaves it visible.
		if (this.blinker != null && this.timeCurrentView != null) {
			this.blinker.stop();
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Each tick flips the current-time label between visible and invisible; it is started when
	 * playback is paused.
	 */
	private Blinker blinker = new Blinker(new Runnable() {
		@Override
		public void run() {
			if (Audio536276.this.timeCurrentView != null) {
				if (blinkVisible) {
					timeCurrentView.setVisibility(View.VISIBLE);
				} else {
					timeCurrentView.setVisibility(View.INVISIBLE);
				}

				blinkVisible = !blinkVisible;
			}

		}
	});
	/**
	 * Updates the bar and label once a second while playing; it stops when the service or seek bar
	 * is gone or playback has stopped.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) {
				return;
			}

			if (seekBar == null) {
				return;
			}

			int positionInSec = audioService.getPosition();
			String viewText;
			if (positionInSec != -1) {
				seekBar.setProgress(positionInSec);
				viewText = TimeFormat.format(positionInSec);
			} else {
				seekBar.setProgress(positionInSec);
				viewText = "0:00";
			}

			setTimeCurrent(viewText);
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000L);
			}

		}
	};
	private void applyToolbarColor(int defaultColor) {
		// -1 means no color was given, so the active color is taken from the toolbar theme's
		// primary color; when the theme attribute is missing, the previous active color stays.
		if (defaultColor != -1) {
			this.activeColor = defaultColor;
		} else {
			int attrId = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
			if (attrId != 0) {
				defaultColor = ThemeUtils.getPrimaryColor(ThemeUtils.resolveTheme(this, attrId));
				this.activeColor = defaultColor;
			}
		}

		// The inactive color starts as the active one and is replaced by the theme's secondary
		// color when the theme attribute exists.
		this.inactiveColor = this.activeColor;
		int attrId = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
		if (attrId != 0) {
			this.inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.resolveTheme(this, attrId), this.activeColor);
		}

		ImageView playView = findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		}

		playView = findViewById(R.id.pause);
		if (playView != null) {
			playView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(this.activeColor);
		}

		textView = findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(this.activeColor);
		}

		playView = findViewById(R.id.prev);
		if (playView != null) {
			playView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		}

		playView = findViewById(R.id.next);
		if (playView != null) {
			playView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		}

		// Shuffle and repeat start in the inactive color; their indicators retint them when a mode
		// is active.
		playView = findViewById(R.id.indicator_shuffle);
		if (playView != null) {
			playView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		playView = findViewById(R.id.indicator_repeat);
		if (playView != null) {
			playView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		textView = findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(this.activeColor);
		}

	}

	/**
	 * Brings the cache service's item states in line with the playlist, the keep-cached and
	 * auto-download preferences and the player, on a background thread; it works only with both
	 * the playlist and cache service present, and stops early when cancelled.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audio536276 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist playlist = this.activity.currentPlaylist;
			boolean modified = false;
			if (playlist != null && this.activity.cacheService != null) {
				boolean keepCached = CachePreferences.isKeepCached();
				boolean autoDownload = CachePreferences.isAutoDownload();
				if (this.activity.audioService != null) {
					// When the service plays another playlist, the empty item stands in as the
					// current one, so no row is treated as current.
					boolean isTrackCurrent = this.activity.currentPlaylist.isSameAs(this.activity.audioService.getPlaylist());
					AudioItem currentItem = isTrackCurrent ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = this.activity.currentPlaylist.size();

					for (int i = 0; i < count && !this.isCancelled(); ++i) {
						AudioItem item = this.activity.currentPlaylist.getItem(i);
						if (item != null) {
							String url = item.url;
							boolean isCurrentItem = item.isSameTrack(currentItem);
							if (this.activity.cacheService.isDownloaded(url)) {
								CacheItem cacheItem = this.activity.cacheService.getCacheItem(url);
								// A pinned item is unpinned when keep-cached is off or its file is
								// gone; an unpinned DOWNLOADED item is pinned when both hold, and
								// reset to NONE otherwise.
								if (cacheItem.pinned) {
									if (!(keepCached && this.activity.cachedFileExists(cacheItem.filename))) {
										this.activity.cacheService.setItemFlag(url, false);
										modified = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (keepCached && this.activity.cachedFileExists(cacheItem.filename)) {
										this.activity.cacheService.setItemFlag(url, true);
									} else {
										this.activity.cacheService.setItemState(url, CacheItem.CacheState.NONE);
									}

									modified = true;
								}

								CacheItem.CacheState state = cacheItem.state;
								// With auto-download on, queued remote non-live items are queued
								// again; a PLAYING or STREAMING state on any item that is not the
								// current one becomes STOPPED.
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									if (item.isRemote() && !item.source.isLive()) {
										this.activity.cacheService.queueDownload(item.url);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isTrackCurrent || !isCurrentItem)) {
									this.activity.cacheService.setItemState(url, CacheItem.CacheState.STOPPED);
									modified = true;
								}
							}

							// The current item takes STREAMING or PLAYING while playing, or PAUSED
							// while paused, from the service.
							if (isTrackCurrent && isCurrentItem) {
								CacheItem.CacheState cacheState;
								if (this.activity.audioService.isPlaying()) {
									if (this.activity.audioService.isStreaming()) {
										cacheState = CacheItem.CacheState.STREAMING;
									} else {
										cacheState = CacheItem.CacheState.PLAYING;
									}

									this.activity.cacheService.setItemState(url, cacheState);
									modified = true;
								} else if (this.activity.audioService.isPaused()) {
									this.activity.cacheService.setItemState(url, CacheItem.CacheState.PAUSED);
									modified = true;
								}
							}
						}
					}
				} else {
					// Without a bound player only the pinning rules run; play states are left as
					// they are.
					int count = this.activity.currentPlaylist.size();

					for (int i = 0; i < count && !this.isCancelled(); ++i) {
						AudioItem item = this.activity.currentPlaylist.getItem(i);
						if (item != null) {
							String url = item.url;
							if (this.activity.cacheService.isDownloaded(url)) {
								CacheItem cacheItem = this.activity.cacheService.getCacheItem(url);
								if (cacheItem.pinned) {
									if (!(keepCached && this.activity.cachedFileExists(cacheItem.filename))) {
										this.activity.cacheService.setItemFlag(url, false);
										modified = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (keepCached && this.activity.cachedFileExists(cacheItem.filename)) {
										this.activity.cacheService.setItemFlag(url, true);
									} else {
										this.activity.cacheService.setItemState(url, CacheItem.CacheState.NONE);
									}

									modified = true;
								}
							}
						}
					}
				}
			} else if (this.activity.currentPlaylist != null) {
				AudioCacheService service = this.activity.cacheService;
			}

			// Reports whether any cache state was changed, so the list is redrawn only then.
			return new Boolean(modified);
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean modified = (Boolean)result;
			// A cancelled task or one with no change leaves the list as it is.
			if (!this.isCancelled() && modified && this.activity.recycler != null) {
				RecyclerView.Adapter adapter = this.activity.recycler.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Turns tags read from an asset or file into the track info fields, then swaps dialog 3 for
	 * dialog 2 on the main thread.
	 */
	class OnGetAssetItemMetadataListener implements AssetMetadataTask.OnGetAssetMetadataListener {
		AudioItem item;
		Audio536276 activity;

		OnGetAssetItemMetadataListener(Audio536276 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void onGetAssetMetadata(AssetFileDescriptor afd, final AudioInfo info) {
			// The lookup state is cleared before the UI work is posted.
			activity.metadataTask = null;
			activity.pendingItem = null;
			if (activity.handler != null) {
				activity.handler.post(new Runnable() {
					@Override
					public void run() {
						StringBuilder text;
						// Compared by reference with what AudioInfo.empty() returns; a real result
						// uses its title, or the item title when empty, plus artist, album and
						// year.
						if (info != null && info != AudioInfo.empty()) {
							activity.infoTitle = !info.title.isEmpty() ? info.title : item.title;
							activity.infoArtist = info.artist;
							activity.infoAlbum = info.album;
							activity.infoYear = info.year;
							String composerTitle;
							// Example: title "Song" with composer " Bach " becomes "Song (Bach)".
							if (!info.composer.isEmpty()) {
								composerTitle = info.composer.trim();
								activity.infoTitle = activity.infoTitle + " (" + composerTitle + ")";
							}

							// Genre, bit rate and sample rate are joined with ", " into the
							// stream-info field, e.g. "Pop, 128 kbps"; empty parts are left out.
							text = new StringBuilder();
							if (!info.genre.isEmpty()) {
								if (text.length() > 0) {
									text.append(", ");
								}

								text.append(info.genre);
							}

							if (!info.bitRate.isEmpty()) {
								if (text.length() > 0) {
									text.append(", ");
								}

								text.append(info.bitRate);
							}

							if (!info.sampleRate.isEmpty()) {
								if (text.length() > 0) {
									text.append(", ");
								}

								text.append(info.sampleRate);
							}

							activity.infoShoutcast = text.toString();
						} else {
							// No tags: title, artist, album and year are derived from the item's
							// URL as a file name.
							AudioInfo assetInfo = AudioInfo.fromFileName(item.url, "", false);
							activity.infoTitle = assetInfo.displayTitle;
							activity.infoArtist = assetInfo.artist;
							activity.infoAlbum = assetInfo.album;
							activity.infoYear = assetInfo.year;
							activity.infoShoutcast = "";
						}

						activity.infoDescription = item.description;
						activity.removeDialog(3);
						activity.scrollY = 0;
						activity.showingTrackInfo = true;
						activity.showDialog(2);
						activity.differsFromLastBadUrl(item.url);
					}
				});
			}

		}
	}

	/**
	 * Receives the stream status page download and shows the track info from it, or without it
	 * when the download fails.
	 */
	class OnGetShoutcastMetadataListener implements DownloadCallbacks.DownloadCallbackListener {
		AudioItem item;
		Audio536276 activity;

		OnGetShoutcastMetadataListener(Audio536276 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void onDownloadComplete(String url, String html) {
			// The status page is parsed only when there is one and the URL is plain http. A
			// stream without a readable page is kept in lastBadStreamUrl, so its next lookup skips
			// the download (onPrepareDialog); its info then shows without a status.
			final AudioItem item = this.item;
			final ShoutcastInfo info = html != null && item.url.startsWith("http://") ? ShoutcastInfo.parseHtml(html) : ShoutcastInfo.empty();
			if (info == ShoutcastInfo.empty()) {
				activity.lastBadStreamUrl = url;
			}
			// The lookup state is cleared before the UI work is posted.
			activity.metadataTask = null;
			activity.pendingItem = null;
			if (activity.handler != null) {
				activity.handler.post(new Runnable() {
					@Override
					public void run() {
						// No dialogs are touched once the activity is finishing.
						if (!isFinishing()) {
							activity.removeDialog(3);
							showTrackInfo(item, info);
						}

					}
				});
			}
		}

		@Override
		public void onDownloadFailed(String url) {
			final AudioItem item = this.item;
			// The lookup state is cleared before the UI work is posted.
			activity.metadataTask = null;
			activity.pendingItem = null;
			if (activity.handler != null) {
				activity.handler.post(new Runnable() {
					@Override
					public void run() {
						// The user is told, and the info shows without a status.
						if (!isFinishing()) {
							activity.removeDialog(3);
							Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
							showTrackInfo(item, ShoutcastInfo.empty());
						}

					}
				});
			}

		}
	}

	/**
	 * Applies the playlist manager's results: loaded and expanded playlists replace
	 * currentPlaylist, a failed load starts an expansion, and an expansion error stops the refresh
	 * animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Playlist.RepeatMode repeatMode;
			Playlist.ShuffleMode shuffleMode;
			Playlist playlist;
			boolean samePlaylist;
			if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before currentPlaylist is replaced: true when the service has no
				// playlist or the old one, in which case the new playlist is handed to it below.
				samePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(currentPlaylist));
				repeatMode = Audio536276.this.getRepeatMode();
				shuffleMode = Audio536276.this.getShuffleMode();
				playlist = Audio536276_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					currentPlaylist = playlist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;
					syncServicePlaylist(currentPlaylist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// A loaded playlist is saved again right away and the controls refreshed, and
					// the blinker starts when this playlist is paused.
					savePlaylist();
					if (samePlaylist) {
						audioService.setPlaylist(currentPlaylist);
						audioService.startIndex = 0;
					}

					updateControls();
					if (audioService != null && isPlayingThisPlaylist() && audioService.getPlayerState() == AudioService.PlayerState.Paused) {
						if (blinker != null) {
							blinker.start();
						}
					}
				}
			} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved playlist, so it is built again from the resources.
				expandPlaylist();
			} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same as the loaded case, but without saving or a control refresh; the refresh
				// animation stops whether or not a playlist arrived.
				samePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(currentPlaylist));
				repeatMode = Audio536276.this.getRepeatMode();
				shuffleMode = Audio536276.this.getShuffleMode();
				playlist = Audio536276_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					currentPlaylist = playlist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;
					syncServicePlaylist(currentPlaylist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (samePlaylist) {
						audioService.setPlaylist(currentPlaylist);
						audioService.startIndex = 0;
					}
				}

				stopRefreshAnimation();
			} else if (!"com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536276.PlaylistManager.broadcast.ERROR".equals(action)) {
					String errorStatus = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS");
					if (errorStatus != null) {
						// The status string is turned back into a PlaylistStatus; only
						// ERROR_EXPANDING has an effect, stopping the refresh animation.
						PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
						switch (status) {
							case ERROR_EXPANDING:
								stopRefreshAnimation();
								break;
							case ERROR_LOADING:
							case ERROR_SAVING:
							default:
								break;
						}
					}
				}
			}

		}
	}

	/**
	 * Receives the set and error broadcasts of SetRingtoneService; neither leads to any action.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET".equals(action) && "com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR".equals(action)) {
				;
			}
		}
	}

	/**
	 * Takes no action on any broadcast.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			;
		}
	}

	/**
	 * Mirrors player broadcasts onto the controls, but only while the service plays this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isPlayingThisPlaylist()) {
				int progress;
				AudioService.PlayerState state;
				if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.STATE");
					intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
					state = AudioService.PlayerState.valueOf(stateString);
					switch(state) {
						// Preparing shows the new title and the pause button and resets time and
						// bar to zero.
						case Preparing:
							if (audioService != null) {
								setTrackTitle(audioService.getTrackTitle());
							}

							updatePlayPauseButtons(true);
							stopBlinking();
							if (seekBar != null) {
								seekBar.setProgress(0);
							}

							setTimeCurrent("0:00");
							break;
						// Playing runs updateControls, which also restarts the progress chain.
						case Playing:
							updateControls();
							updatePlayPauseButtons(true);
							stopBlinking();
							break;
						// Paused shows play and starts blinking the current time.
						case Paused:
							updatePlayPauseButtons(false);
							if (blinker != null) {
								blinker.start();
							}
							break;
						// Stopped resets the bar and time, shows play, and blanks the title unless
						// it already reads no_track.
						case Stopped:
							if (seekBar == null) {
								seekBar = (SeekBar)findViewById(R.id.seekbar);
							}

							if (seekBar != null) {
								seekBar.setProgress(0);
							}

							setTimeCurrent("0:00");
							updatePlayPauseButtons(false);
							stopBlinking();
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								setTrackTitle("");
							}
							break;
						default:
							break;
					}

					// The list is redrawn after any state change so rows reflect the new state.
					RecyclerView.Adapter adapter = recycler.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// A missing position extra counts as 0.
						progress = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.SEEK_POSITION", 0);
						seekBar.setProgress(progress);
						setTimeCurrent(TimeFormat.format(progress));
					}
				} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track; when the service is stopped and the title is
					// not no_track, the new text is blanked.
					if (text != null && text.length() != 0) {
						if (audioService != null && audioService.getPlayerState() == AudioService.PlayerState.Stopped && statusText != null) {
							if (!statusText.equals(getString(R.string.no_track))) {
								text = "";
							}
						}
					} else {
						text = getString(R.string.no_track);
					}

					setTrackTitle(text);
				} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED".equals(action)) {
					;
				} else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR".equals(action)) {
					// An error message replaces the title.
					String errorMessage = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						setTrackTitle(errorMessage);
					}
				}

			}
		}
	}
}
