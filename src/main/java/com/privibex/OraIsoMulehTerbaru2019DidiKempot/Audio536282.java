/*
 * Runs a music-player screen: a RecyclerView lists the tracks of the current Playlist, and the
 * play, pause, seek, shuffle and repeat controls follow the bound AudioService. The playlist is
 * built directly from resource arrays, or, when those arrays need expanding, comes from
 * Audio536282_PlaylistManager through LOAD, EXPAND and SAVE intents whose results return as local
 * broadcasts to PlaylistManagerReceiver. onStart binds the player service and registers three
 * local receivers, and onStop undoes both; onServiceConnected reconciles the service's playlist
 * with currentPlaylist and consumes any pending auto-play. The row context menu sets tracks as
 * ringtone, notification or alarm sound after write-settings and storage permission steps, shares
 * now-playing text, opens a track-info dialog fed by background metadata tasks, and drives
 * AudioCacheService downloads. Shuffle and repeat modes persist in a named preferences file, while
 * list position and player state go to the activity's own preferences.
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

/**
 * Implements the button, row-click and row context-menu callbacks itself, so refreshList hands
 * this one object to the adapter three times and every control reports back to the same methods.
 */
public class Audio536282 extends AndromoActivity
    implements
        View.OnClickListener,
        AudioListAdapter.ItemClickListener,
        AudioListAdapter.ContextMenuListener {

    /**
     * Preferences file for the shuffle and repeat mode names only; list position, player state and
     * current track go to getPreferences(MODE_PRIVATE) instead, so a reader must use the matching
     * store or it will see defaults.
     */
    private static final String PREFS_NAME = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioActivity";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Keys savePosition writes into the activity's own preferences; of these three, only listIndex
     * is read back in this class, by refreshList, with 0 as its default.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";

    /**
     * Request code for the system write-settings page; onActivityResult matches it to resume the
     * sound-setting flow, and it stays apart from the permission request codes 1 to 3.
     */
    private static final int CONFIRM_WRITE_SETTINGS = 50;
    /**
     * Managed-dialog ids for showDialog, removeDialog, onCreateDialog and onPrepareDialog: one
     * shows the gathered track info, the other is the progress dialog whose preparation starts the
     * fetch.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Runtime-permission request codes, each paired with one RingtoneManager type in
     * checkStoragePermission and onRequestPermissionsResult; the same value rides in
     * pendingRequestCode across the settings detour.
     */
    private static final int REQUEST_SET_RINGTONE = 1;
    private static final int REQUEST_SET_NOTIFICATION = 2;
    private static final int REQUEST_SET_ALARM = 3;

    /**
     * Menu group ids: onContextItemSelected switches on the group and reads the track index from
     * the item id. onCreateContextMenu here adds the track-info, ringtone, notification, alarm and
     * share groups; the cache groups are handled whenever a menu item carries them.
     */
    private static final int CONTEXT_GROUP_RINGTONE = 1;
    private static final int CONTEXT_GROUP_NOTIFICATION = 2;
    private static final int CONTEXT_GROUP_ALARM = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_GROUP_CACHED = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_REGULAR = 14;
    private static final int CONTEXT_GROUP_PLAY_CACHED = 15;
    private static final int CONTEXT_GROUP_PAUSE_CACHED = 16;
    private static final int CONTEXT_GROUP_STOP_CACHED = 17;
    private static final int CONTEXT_GROUP_RESET_CACHED = 18;
    private static final int CONTEXT_GROUP_DELETE_CACHED = 19;

    /**
     * PLAYLIST_FILENAME names the file the manager loads and saves, PLAYLIST_CACHE_PATH is the
     * cache key given to each PlaylistExpander, and the age limit is one day: 24 × 60 × 60 × 1000
     * = 86,400,000 ms.
     */
    private static final String PLAYLIST_FILENAME = "Audio536282_playlist.json";
    private static final String PLAYLIST_CACHE_PATH = "Audio536282/playlist_976338_417767_536282";
    private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Service actions used when this activity builds intents itself; elsewhere it asks the bound
     * AudioService for its play, pause, stop, previous and next action strings instead.
     */
    private static final String ACTION_PLAY =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.PLAY";
    private static final String ACTION_START =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.START";
    private static final String ACTION_DOWNLOAD =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD";
    private static final String ACTION_DELETE =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DELETE";

    /**
     * Extra keys for service intents and broadcasts; values travel only under these names, so each
     * must match the key the receiving or sending service uses.
     */
    private static final String EXTRA_TRACK_INDEX =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE";
    private static final String EXTRA_PLAYLIST_ID =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_MANAGER_PREFIX =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_MANAGER_PREFIX";
    private static final String EXTRA_TITLE =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TITLE";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_LOAD_INTENT";
    private static final String EXTRA_FROM_URI =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI";
    private static final String EXTRA_AUTOPLAY =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY";
    private static final String EXTRA_AUTOPLAY_INTENT =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT";
    private static final String EXTRA_STATE =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.STATE";
    private static final String EXTRA_SEEK_POSITION =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE";

    /**
     * Broadcasts the audio service sends through LocalBroadcastManager; onStart registers
     * AudioServiceReceiver for all five and onStop unregisters it.
     */
    private static final String BROADCAST_ACTION_STATE_CHANGED =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED";
    private static final String BROADCAST_ACTION_NOW_PLAYING_TEXT_CHANGED =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_ACTION_POSITION_CHANGED =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_ACTION_TRACK_CHANGED =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ACTION_ERROR =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR";

    /**
     * Names shared with SetRingtoneService: setTrackAsSound fills the three extras, and
     * SetRingtoneReceiver is registered for the two result actions.
     */
    private static final String BROADCAST_ACTION_RINGTONE_SET =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_ACTION_RINGTONE_ERROR =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR";
    private static final String EXTRA_RINGTONE_AUDIO_ITEM =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_ITEM";
    private static final String EXTRA_RINGTONE_AUDIO_FOLDER =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_TYPE";

    /**
     * Actions sent to Audio536282_PlaylistManager and the broadcasts it answers with;
     * PlaylistManagerReceiver handles LOADED, NOT_LOADED, EXPANDED, SAVED and ERROR, while the
     * extras carry the file name, age limit, resource array ids, save flag and error status.
     */
    private static final String PLAYLIST_ACTION_LOAD =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536282.PlaylistManager.action.LOAD";
    private static final String PLAYLIST_ACTION_EXPAND =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536282.PlaylistManager.action.EXPAND";
    private static final String PLAYLIST_ACTION_SAVE =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536282.PlaylistManager.action.SAVE";
    private static final String PLAYLIST_BROADCAST_LOADED =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536282.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_BROADCAST_NOT_LOADED =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536282.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_BROADCAST_SAVED =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536282.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_BROADCAST_EXPANDED =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536282.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_BROADCAST_ERROR =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536282.PlaylistManager.broadcast.ERROR";
    private static final String PLAYLIST_EXTRA_FILENAME =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME";
    private static final String PLAYLIST_EXTRA_MAX_AGE_MILLISECS =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PLAYLIST_EXTRA_FILES_RES_ID =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID";
    private static final String PLAYLIST_EXTRA_TITLES_RES_ID =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PLAYLIST_EXTRA_DESCRIPTIONS_RES_ID =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PLAYLIST_EXTRA_TRACK_TYPES_RES_ID =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PLAYLIST_EXTRA_SAVE_AFTER_EXPANDING =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PLAYLIST_EXTRA_STATUS =
        "com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS";

    /**
     * Bundle keys written by onSaveInstanceState and read in onCreate; each string is only a key,
     * so renaming one drops that piece of state on the next restore.
     */
    private static final String INSTANCE_SHOWING_TRACK_INFO =
        "ShowingTrackInfo";
    private static final String INSTANCE_LAST_BAD_HTML =
        "LastBad7Html";
    private static final String INSTANCE_GETTING_TRACK_INFO =
        "GettingTrackInfo";
    private static final String INSTANCE_TRACK_INFO_SCROLL_Y =
        "TrackInfoScrollY";
    private static final String INSTANCE_PLAYLIST_IS_EXPANDABLE =
        "PlaylistIsExpandable";
    private static final String INSTANCE_STATUS_TEXT =
        "StatusText";
    private static final String INSTANCE_START_PROGRESS_WHEN_ACTION_READY =
        "StartProgressWhenActionReady";
    private static final String INSTANCE_NEED_REFRESH_ACTION =
        "NeedRefreshAction";

    /**
     * Bundle keys for the six track-info texts, saved so a recreated activity can redraw the open
     * dialog without fetching the metadata again.
     */
    private static final String TRACK_INFO_TITLE =
        "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM =
        "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST =
        "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR =
        "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST =
        "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION =
        "TrackInfoDescription";

    /**
     * Last text given to setTrackTitle, kept even when the view is missing; compared with the
     * no_track string to decide whether a new title may replace it or whether a stop should blank
     * it.
     */
    private String statusText;
    /**
     * Set in onServiceConnected and cleared only in onDestroy; binding completes asynchronously,
     * so each use checks it for null first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private LocalBroadcastManager localBroadcast;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Content view of the track-info dialog, inflated in onCreateDialog; onPrepareDialog fills its
     * rows and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset and texts for the track-info dialog, filled by fillTrackInfo or
     * MetadataListener before the dialog shows and saved in the instance bundle.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; set before the progress dialog opens, cleared when the
     * fetch ends or is cancelled, and saved so a restored activity fetches again.
     */
    AudioItem gettingTrackInfo;
    /**
     * Running fetch, held so cancelling the progress dialog or destroying the activity can stop
     * it.
     */
    MetadataTask metadataTask;
    /**
     * Stream URL whose Shoutcast status last failed to arrive; onPrepareDialog shows such a stream
     * without fetching it again, and the value survives recreation through the bundle.
     */
    volatile String lastBadStreamUrl;
    /**
     * True while the track-info dialog is open; its OK and cancel handlers clear it, and onCreate
     * uses it to choose the playlist load age.
     */
    boolean showingTrackInfo;

    /**
     * Playlist shown in the list; null until resources or the manager supply one, and after a
     * reconcile it may be the very object the service plays, so changes to it reach the service
     * too.
     */
    private Playlist currentPlaylist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * True when the resource arrays need the playlist manager to expand them; it routes onCreate
     * to the manager, enables reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Set when a refresh animation is wanted before the options menu exists; onCreateOptionsMenu
     * starts the animation once it has found the refresh item.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; onCreateOptionsMenu removes the item when this
     * is false.
     */
    private boolean needRefresh;
    private MenuItem refreshItem;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private int toolbarColor;
    /**
     * -1 until onCreate looks up the app name id; share text uses it to name the app when no track
     * text is available.
     */
    int appNameId = -1;

    /**
     * Static, so shared by every instance of this activity rather than reset on recreation.
     */
    private static boolean firstRun = true;
    private static AndromoActivity.ParentReachability reachability =
        new AndromoActivity.ParentReachability();

    /**
     * Sound request and track waiting on permission dialogs; -1 in both means nothing is pending,
     * and each path that ends the flow resets the pair.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Cleared when the cache service disconnects.
     */
    private PendingTask pendingTask;
    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One reusable toast, created on first use by showToast.
     */
    private Toast toast = null;
    /**
     * Control colors; both start equal, and applyToolbarColor replaces them from the toolbar theme
     * or swatch.
     */
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;
    /**
     * bindRequested keeps onStart from binding again while a bind is in flight; serviceBound is
     * set by onServiceConnected. onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches: each context-menu entry is added and handled only while its flag is true,
     * and shareInActionBar pins the share item to the action bar.
     */
    private boolean canRingtone = true;
    private boolean canNotification = true;
    private boolean canAlarm = true;
    private boolean canShare = true;
    private boolean shareInActionBar = true;
    /**
     * Whether the next blink tick shows the elapsed-time view.
     */
    private boolean blinkOn = false;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted here update
     * views on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Bound cache service; the download and delete actions fall back to intents sent to
     * AudioCacheService when it is null.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;

    /**
     * refreshOnResume asks for the first track to play once playlist and service are both ready,
     * and onCreate sets it false. retainedForConfig is set when the activity is kept for a
     * configuration change and cleared in onPause.
     */
    private boolean refreshOnResume;
    private boolean retainedForConfig;
    private int rotation = -1;
    /**
     * Track index from the launch intent's AutoPlayTrack extra, or -1; consumed once by
     * onServiceConnected or refreshList, whichever first has both a playlist and a service.
     */
    private int autoPlayTrack = -1;

    /**
     * Player service connection: on connect it adopts the service, refreshes the controls,
     * reconciles the two playlists and consumes any pending auto-play.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Refresh before reconciling so the controls reflect what the service is already
            // doing.
            refreshPlayerUi();

            // Resume blinking the elapsed time while playback is paused.
            if (audioService != null
                && isPlayingPlaylist()
                && audioService.getPlayerState() == AudioService.PlayerState.Paused)
            {
                startBlink();
            }

            // An empty service receives this list; a service holding the same list lends its
            // object to the activity, so both share one index and state, and the adapter switches
            // to it. A different non-empty list in the service is left playing untouched.
            if (currentPlaylist != null && audioService != null) {
                Playlist playlist = audioService.getPlaylist();
                if (playlist == null || playlist.size() == 0) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);
                } else if (currentPlaylist.isSameAs(playlist)) {
                    currentPlaylist = playlist;
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);
                    AudioListAdapter adapter =
                        (AudioListAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
                // Auto-play from the intent wins over refreshOnResume; both are consumed here so
                // refreshList does not start a track a second time.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshOnResume = false;
                } else if (refreshOnResume) {
                    playTrack(0);
                    refreshOnResume = false;
                }
            }

            // Indicators are redrawn from the stored modes after the reconcile.
            updateIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag drops; audioService keeps its reference until onDestroy, and onStop
            // unbinds only while serviceBound is true.
            serviceBound = false;
        }
    };

    /**
     * Cache service connection: on connect it hands the service the two file names as given; on
     * disconnect it drops pendingTask.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.prefetch("Audio536282_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            pendingTask = null;
        }
    };

    /**
     * Blink runnable for the paused state: each tick flips the elapsed-time view between visible
     * and invisible, so two ticks make one full blink.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                int visibility =
                    blinkOn ? View.VISIBLE : View.INVISIBLE;
                timeCurrentView.setVisibility(visibility);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Polls the service once a second; it reposts itself only when isPlaying() is true, so a pause
     * or stop ends the loop with the tick that sees it.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                // A position of -1 means none is known: the bar receives the value unchanged and
                // the label shows 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormat.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressTicker, 1000L);
                }
            }
        }
    };

    /**
     * Builds the "listening to" text for a track from its title, details
     * and URL.
     */
    private String getNowPlayingLine(AudioItem item) {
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
                // Details go in parentheses: artist, then album, then year, comma-separated and
                // skipping blanks. Title Song with artist A and year 1999 gives Song (A, 1999);
                // album B and year 2000 alone give Song (B, 2000); year only gives Song (2000).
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
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // For an item with a stream URL the URL follows the title after one space, so Song
                // (A) becomes Song (A), a space, and the URL; other items use the title alone.
                text = item.hasStreamUrl()
                    ? (title.length() > 0 ? title + " " : title) + item.url
                    : title;
            } else {
                // With no title the URL alone is used; with neither, the text stays empty.
                String url = item.url;
                if (url != null && url.length() > 0) {
                    text = item.url;
                }
            }
        }
        // The text always goes through the listening_to format, so a null item still yields that
        // format with an empty argument.
        return getString(R.string.listening_to, text);
    }

    /**
     * Sets the track as a sound once storage permission is available,
     * asking for it first if needed.
     */
    private void checkStoragePermission(int requestCode, int trackIndex) {
        // Stored first so the dialog listeners and onRequestPermissionsResult know which sound and
        // track were asked for.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED)
        {
            // After an earlier denial an explanation is shown first; OK requests the permission
            // with the stored code, while Cancel or dismissing clears the pending pair.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(
                                        Audio536282.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                    break;
                                default:
                                    pendingRequestCode = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                        }
                    });
                return;
            }
            // No explanation needed, so request at once; the answer arrives in
            // onRequestPermissionsResult, which performs the action and clears the pending pair.
            ActivityCompat.requestPermissions(
                this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }
        // Permission already held, so act at once. Example: REQUEST_SET_ALARM with track 4 calls
        // setTrackAsSound(4, TYPE_ALARM).
        switch (requestCode) {
            case REQUEST_SET_RINGTONE:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_SET_NOTIFICATION:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_SET_ALARM:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Clear the pending pair so a later settings result cannot replay this request.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Sends LOAD to the playlist manager with the file name and age limit; the manager answers
     * with LOADED or NOT_LOADED, which PlaylistManagerReceiver turns into a shown list or an
     * expand. onCreate passes 0 instead of one day while a track-info dialog is being restored.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
            PLAYLIST_ACTION_LOAD, null, this, Audio536282_PlaylistManager.class);
        intent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra(PLAYLIST_EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
        startService(intent);
    }

    /**
     * Fills the track info fields from the track and its Shoutcast status.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcast;
        // ShoutcastInfo.empty() is compared by reference as the "no info" marker. The current song
        // is added under the title after a blank line.
        if (info != null && info != ShoutcastInfo.empty()) {
            // Example: item title Radio with stream title Tune gives Radio, a blank line, then
            // Tune; an empty stream title leaves just Radio.
            String newline = System.getProperty("line.separator");
            trackInfoTitle = info.getStreamTitle().length() > 0
                ? item.title + newline + newline + info.getStreamTitle()
                : item.title;
            // Five lines: online or offline, current and unique listeners, peak listeners, maximum
            // listeners, then bitrate, each formatted from a string resource.
            shoutcast = new StringBuilder()
                .append(getString(info.onlineFlag != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.peakListeners)))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.maxListeners)))
                .append(newline)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.bitrate)))
                .toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Artist, album and year are blanked so onPrepareDialog hides those rows; only
        // MetadataListener fills them.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Ends a fetch: clears the task and target at once, then posts to the handler so the progress
     * dialog is removed and the info dialog shown on the main thread, scrolled to the top.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        metadataTask = null;
        gettingTrackInfo = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Audio536282.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    Audio536282.this.showDialog(DIALOG_TRACK_INFO);
                    differsFromLastBadUrl(item.url);
                }
            });
        }
    }

    /**
     * SEQUENTIAL resets the icon and uses the inactive color, SHUFFLE keeps the icon and uses the
     * active color, and any other value resets icon and color and returns early.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    button.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to both the activity's and the service's playlists, redraws the
     * indicator, stores the mode name and shows the message if one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
            // Switching to SHUFFLE reorders the list at once; SEQUENTIAL only sets the flag.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // The service list is shuffled only when it does not match currentPlaylist, so a
            // shared or matching list is not shuffled a second time.
            if (mode == Playlist.ShuffleMode.SHUFFLE
                && (currentPlaylist == null || !servicePlaylist.matches(currentPlaylist)))
            {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // commit() writes before returning, so getShuffleMode reads the new value straight away.
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        // The options menu passes null, so changes made there show no toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF and unknown values show the plain repeat icon in the inactive color; ONE_TRACK shows the
     * repeat-one icon and ALL_TRACKS the plain icon, both in the active color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;
                default:
                    view.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the mode on the service and on the current playlist, redraws the indicator, persists
     * the name with commit() and toasts the message when one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OK and Cancel share clickListener, which tells them apart by the which argument; back or an
     * outside touch goes to cancelListener instead.
     */
    private void showPermissionDialog(
        String message,
        DialogInterface.OnClickListener clickListener,
        DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, clickListener)
            .setNegativeButton(android.R.string.cancel, clickListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * Shows pause only when playing is true and the service holds this activity's playlist,
     * otherwise play; when both views exist exactly one is visible. The views are found lazily and
     * cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only with a bound cache service, a non-empty name, and an existing file at the path the
     * service maps that name to.
     */
    private boolean isCachedFile(String path) {
        return cacheService != null
            && path != null
            && path.length() > 0
            && new File(cacheService.getCachedPath(path)).exists();
    }

    /**
     * A null URL never counts as different, so a track without a URL is treated like a known bad
     * stream.
     */
    private boolean differsFromLastBadUrl(String url) {
        return url != null && !url.equals(lastBadStreamUrl);
    }

    /**
     * Stores the pending pair and offers the system write-settings page for this package;
     * onActivityResult then continues with the storage check if writing is now allowed. Declining
     * or cancelling clears the pair.
     */
    private void requestSettingsPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.privibex.OraIsoMulehTerbaru2019DidiKempot"));
                            Audio536282.this.startActivityForResult(intent, CONFIRM_WRITE_SETTINGS);
                            break;
                        default:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
            });
    }

    /**
     * Hands the given playlist to the audio service, carrying over the
     * current track position when the service plays the same list.
     */
    private void syncPlaylistWith(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.normalize();
                // An equal service list only needs its player state copied below. Otherwise the
                // service must hold the same playlist as the new one, or the method returns
                // without handing anything over.
                if (!servicePlaylist.isEqual(currentPlaylist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // Use the service list's index when it still points at the service's current
                    // item; otherwise search the new list for that item, first with indexOf, then
                    // by URL. Example: service on index 3 whose current item now sits at 5 in the
                    // new list gives 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1
                        || !AudioItem.areSameTrack(
                            servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = playlist.indexOf(current);
                            if (index == -1) {
                                index = playlist.indexOfUrl(current.url);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's own index unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Copy the service's player state so the list shows the same playing, paused or
                // stopped state as the service.
                playlist.playerState = audioService.getPlayerState();
            }
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Reuses one Toast so quick toggles replace its text rather than queue new toasts; null or
     * empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Applies the toolbar's foreground color to the player controls; -1
     * takes the color from the toolbar theme.
     */
    private void applyToolbarColor(int color) {
        // With -1 and no toolbar theme, activeColor keeps its earlier value.
        if (color == -1) {
            int themeId = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getPrimaryColor(ThemeUtils.resolveTheme(this, themeId));
                activeColor = color;
            }
        } else {
            activeColor = color;
        }
        // inactiveColor starts equal to activeColor and, when a toolbar theme exists, becomes that
        // theme's secondary color derived from it.
        inactiveColor = activeColor;
        int themeId = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(
                ThemeUtils.resolveTheme(this, themeId), activeColor);
        }
        // Play, pause, prev, next and both time labels take the active color; shuffle and repeat
        // start with the inactive color until their indicators are redrawn.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(activeColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(activeColor);
        }
    }

    /**
     * Starts the service that sets the track as ringtone, notification or
     * alarm sound.
     *
     * @param type a RingtoneManager sound type.
     */
    private void setTrackAsSound(int index, int type) {
        // Checks in order: external storage mounted, playlist present, valid index, not a live
        // stream, and for ringtones a phone radio; each failure shows its own toast and stops.
        // Only when every check passes is SetRingtoneService started with item, folder and type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (currentPlaylist != null) {
                AudioItem item;
                if (currentPlaylist.isValidIndex(index)) {
                    item = currentPlaylist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.source.isLive()) {
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                            Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Ringtones need telephony; isCellular is false only when the phone type is
                    // NONE.
                    if (!isCellular() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra(EXTRA_RINGTONE_AUDIO_ITEM, item);
                    intent.putExtra(EXTRA_RINGTONE_AUDIO_FOLDER, currentPlaylist.folder);
                    intent.putExtra(EXTRA_RINGTONE_TYPE, type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this,
            getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
            Toast.LENGTH_LONG).show();
    }

    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Moves the playlist index, then, if the adapter has an item there and the service exists,
     * hands over the playlist with restart state cleared and sends the play action with the index.
     */
    private void playTrack(int index) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(index);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null
            && audioService != null)
        {
            audioService.setPlaylist(currentPlaylist);
            audioService.startIndex = 0;
            audioService.setRestartPending(false);
            Intent intent = new Intent(
                audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, index);
            startService(intent);
            // Dropping the cached view makes the next setTrackTitle look it up again.
            trackTitleView = null;
            // Not yet bound: bind with the same intent; onServiceConnected refreshes the controls,
            // so refreshPlayerUi is skipped here.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlayerUi();
        }
    }

    private void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Returns the text audio_event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException, so callers must pass one of the three.
     */
    private String getSoundTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * statusText changes even when the view cannot be found, so later comparisons see the latest
     * title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays: an expander-built
     * playlist is stored in the manager before the EXPAND intent goes out, SAVE_AFTER_EXPANDING
     * asks for the file to be written, and the EXPANDED broadcast brings the result to
     * PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
            PLAYLIST_ACTION_EXPAND, null, getApplicationContext(), Audio536282_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.cacheKey = PLAYLIST_CACHE_PATH;
        expander.expansionType = Playlist.ExpansionType.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClass = getClass().getName();
        Audio536282_PlaylistManager.setLoadedPlaylist(expander.build());
        intent.putExtra(PLAYLIST_EXTRA_FILES_RES_ID, R.array.Audio536282_track_files);
        intent.putExtra(PLAYLIST_EXTRA_TITLES_RES_ID, R.array.Audio536282_track_titles);
        intent.putExtra(PLAYLIST_EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio536282_track_descriptions);
        intent.putExtra(PLAYLIST_EXTRA_TRACK_TYPES_RES_ID, R.array.Audio536282_track_types);
        intent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra(PLAYLIST_EXTRA_SAVE_AFTER_EXPANDING, true);
        startService(intent);
        // Start the refresh animation now, or mark it to start once the menu exists.
        updateRefreshState();
    }

    /**
     * Shows currentPlaylist, restores the saved scroll position, then consumes any pending
     * auto-play or first-track refresh.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is made once and afterwards only given the new playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, currentPlaylist,
                R.layout.audio_list_row_audio536282));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }
        // Scroll position saved by savePosition; 0 when none is stored.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt(PREF_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
        if (currentPlaylist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());
                // Play only when the service is stopped, or paused on a different playlist; &&
                // binds tighter than ||, so a paused session of this list is left alone.
                if (audioService.getPlayerState() == AudioService.PlayerState.Stopped || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Nothing requested, so return without touching playback.
                if (!refreshOnResume) {
                    return;
                }
                boolean samePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());
                if (audioService.getPlayerState() == AudioService.PlayerState.Stopped || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            refreshOnResume = false;
        }
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * Reads the stored name with OFF as default; Enum.valueOf throws for a name matching no
     * constant. The fallbacks to the playlist, the service and OFF run only when
     * getSharedPreferences returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        SharedPreferences preferences = getPrefs();
        Playlist.RepeatMode mode;
        if (preferences != null) {
            mode = Playlist.RepeatMode.valueOf(
                preferences.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        } else {
            mode = null;
        }
        if (mode == null) {
            if (currentPlaylist != null) {
                return currentPlaylist.repeatMode;
            }
            if (audioService != null) {
                return audioService.getRepeatMode();
            }
            mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        SharedPreferences preferences = getPrefs();
        Playlist.ShuffleMode mode;
        if (preferences != null) {
            mode = Playlist.ShuffleMode.valueOf(
                preferences.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        } else {
            mode = null;
        }
        if (mode == null) {
            if (currentPlaylist != null) {
                return currentPlaylist.shuffleMode;
            }
            if (audioService != null) {
                return audioService.getShuffleMode();
            }
            mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible and the layout manager
     * returns -1, together with the playlist's player state and current index.
     */
    private void savePosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt(PREF_LIST_INDEX, position);
                    if (currentPlaylist != null) {
                        editor.putString(PREF_PLAYER_STATE, currentPlaylist.playerState.name());
                        editor.putInt(PREF_CURRENT_TRACK, currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True when the service holds a playlist that isSameAs currentPlaylist; controls act through
     * the service only then.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null
            && currentPlaylist != null
            && currentPlaylist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before API 23 there is no runtime check here, so true; from API 23 the user's setting
     * decides.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Treats a missing TelephonyManager as cellular; only PHONE_TYPE_NONE, as on devices without a
     * phone radio, returns false.
     */
    private boolean isCellular() {
        TelephonyManager telephonyManager =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
            || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Expands the refresh item's action view if the menu exists; otherwise records the request for
     * onCreateOptionsMenu.
     */
    private void updateRefreshState() {
        boolean startLater;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startLater = false;
        } else {
            startLater = true;
        }
        startProgressWhenReady = startLater;
    }

    /**
     * Zeros the bar and the elapsed label, leaving the total time as is.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Collapses the refresh action view and cancels any deferred start.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Redraws the controls from the service: enabled and synced when it plays this playlist,
     * otherwise disabled and reset to no_track.
     */
    private void refreshPlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                // Duration, position and title are read only once the track is prepared; before
                // that the bar just shows 0.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // Take the service's title only when none is set yet or the placeholder
                    // no_track is showing, so a newer title from a broadcast is kept.
                    if (trackTitleView == null || statusText == null
                        || statusText.equals(getString(R.string.no_track)))
                    {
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
                    setCurrentTime(time);
                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormat.format(duration) : "0:00");
                    // Start the once-a-second ticker only while playing; it stops itself
                    // otherwise.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only user drags seek, and only while this playlist is the one playing; the label
                // follows the drag whenever the service exists.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            // Not this playlist: disable the bar, show play, zero both times, show no_track, stop
            // blinking and redraw the list.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores currentPlaylist in the manager's slot before sending SAVE with the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
            PLAYLIST_ACTION_SAVE, null, this, Audio536282_PlaylistManager.class);
        intent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
        Audio536282_PlaylistManager.setLoadedPlaylist(currentPlaylist);
        startService(intent);
    }

    private void startBlink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Does nothing until the time view has been looked up; otherwise stops blinking and leaves the
     * view visible.
     */
    private void resetBlink() {
        if (blinker != null && timeCurrentView != null) {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void updateIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Item click handler for RecyclerView -- a track has been selected.
     */
    @Override
    public void onItemClick(final int index) {
        // Negative positions such as RecyclerView.NO_POSITION (-1) are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Context menu creation callback for RecyclerView.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int index) {

        // Invalid indexes add nothing. Each item id carries the track index so
        // onContextItemSelected knows the row.
        if (currentPlaylist != null
            && currentPlaylist.isValidIndex(index))
        {
            AudioItem item = currentPlaylist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(
                    CONTEXT_GROUP_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone is offered only on devices with telephony, matching the check in
            // setTrackAsSound.
            if (canRingtone && isCellular()) {
                menu.add(
                    CONTEXT_GROUP_RINGTONE, index, 0,
                    R.string.audio_context_menu_ringtone);
            }
            if (canNotification) {
                menu.add(
                    CONTEXT_GROUP_NOTIFICATION, index, 0,
                    R.string.audio_context_menu_notification_sound);
            }
            if (canAlarm) {
                menu.add(
                    CONTEXT_GROUP_ALARM, index, 0,
                    R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(
                    CONTEXT_GROUP_SHARE, index, 0,
                    R.string.audio_context_menu_share);
            }

        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio536282_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(
            R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return reachability.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the write-settings page: if writing is now allowed and a request is pending,
        // continue with the storage permission step; otherwise drop the request.
        switch (requestCode) {
            case CONFIRM_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                        checkStoragePermission(pendingRequestCode, pendingTrackIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back button handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * OnClickListener callback.
     *
     * @param v the View that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();

        // Play hands the service this playlist and plays its current index, or 0 when no playlist
        // exists.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(currentPlaylist);
                audioService.startIndex = 0;

                String servicePlayerAction = audioService.getPlayAction();

                Intent intent = new Intent(
                    servicePlayerAction,
                    null,
                    this,
                    audioService.getClass());

                int trackIndex = currentPlaylist != null ?
                    currentPlaylist.getCurrentIndex() : 0;
                intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
                intent.putExtra(EXTRA_PLAYER_TYPE, 0);

                startService(intent);

                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                String pauseAction = audioService.getPauseAction();
                Intent intent = new Intent(
                    pauseAction,
                    null,
                    this,
                    audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                String stopAction = audioService.getStopAction();
                Intent intent = new Intent(
                    stopAction,
                    null,
                    this,
                    audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // Prev and next go through the service only when it plays this list; otherwise they
            // move the list's own index and redraw, or toast when there is no list.
            if (isPlayingPlaylist()) {
                String prevAction = audioService.getPreviousAction();
                Intent intent = new Intent(
                    prevAction,
                    null,
                    this,
                    audioService.getClass());
                startService(intent);
            } else if (currentPlaylist != null) {
                currentPlaylist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                String nextAction = audioService.getNextAction();
                Intent intent = new Intent(
                    nextAction,
                    null,
                    this,
                    audioService.getClass());
                startService(intent);
            } else if (currentPlaylist != null) {
                currentPlaylist.advance(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles: SEQUENTIAL turns it on, any other mode turns it off.
            Playlist.ShuffleMode currentMode = getShuffleMode();
            if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(
                    Playlist.ShuffleMode.SHUFFLE,
                    getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(
                    Playlist.ShuffleMode.SEQUENTIAL,
                    getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new mode.
            Playlist.RepeatMode currentMode = getRepeatMode();
            switch (currentMode) {
                case OFF:
                    setRepeatMode(
                        Playlist.RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(
                        Playlist.RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(
                        Playlist.RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;

        // The item id is the track index; -1 marks items not built by this list and goes to the
        // superclass.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();

        // Groups that break out without acting still reach the final return true, so the selection
        // counts as handled.
        switch (groupId) {
            case CONTEXT_GROUP_RINGTONE:
                if (canRingtone) {
                    // Sound entries first need write-settings; without it the settings detour runs
                    // and onActivityResult resumes with the storage step.
                    if (canWriteSettings()) {
                        checkStoragePermission(
                            REQUEST_SET_RINGTONE, index);
                    } else {
                        requestSettingsPermission(
                            REQUEST_SET_RINGTONE, index);
                    }
                    return true;
                }
                break;
            case CONTEXT_GROUP_NOTIFICATION:
                if (canNotification) {
                    if (canWriteSettings()) {
                        checkStoragePermission(
                            REQUEST_SET_NOTIFICATION, index);
                    } else {
                        requestSettingsPermission(
                            REQUEST_SET_NOTIFICATION, index);
                    }
                    return true;
                }
                break;
            case CONTEXT_GROUP_ALARM:
                if (canAlarm) {
                    if (canWriteSettings()) {
                        checkStoragePermission(
                            REQUEST_SET_ALARM, index);
                    } else {
                        requestSettingsPermission(
                            REQUEST_SET_ALARM, index);
                    }
                    return true;
                }
                break;
            case CONTEXT_GROUP_SHARE:
                if (canShare) {
                    // Share sends the row's now-playing line as plain text through ACTION_SEND; a
                    // missing playlist or item shows a toast instead.
                    intent = null;
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(index);
                        if (audioItem != null) {
                            String nowPlaying = getNowPlayingLine(audioItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(
                                    R.string.listening_to,
                                    AppInfo.getName(this, appNameId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            String text =
                                getString(R.string.error_could_not_get_selected_item);
                            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String text =
                            getString(R.string.error_no_playlist);
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                }
                break;
            case CONTEXT_GROUP_TRACK_INFO:
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(index);
                    if (audioItem != null) {
                        boolean isStream =
                            audioItem.source.isLive();
                        // Only the target is stored; showing the progress dialog runs
                        // onPrepareDialog, which starts the fetch.
                        gettingTrackInfo = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                return true;
            case CONTEXT_GROUP_CACHED:
                if (currentPlaylist != null) {
                    AudioItem audioItem =
                        currentPlaylist.getItem(index);
                    // Download-and-play is for remote, non-live items only. A PendingIntent that
                    // plays this index in this playlist, carrying another PendingIntent to reload
                    // the playlist file, goes to the bound cache service or to AudioCacheService
                    // in an intent with autoplay set.
                    if (audioItem != null
                        && audioItem.isRemote()
                        && !audioItem.source.isLive())
                    {
                        // Distinct request codes keep each PendingIntent from matching and
                        // replacing an earlier one built from an equal intent.
                        int requestCode = IdGenerator.next();
                        PendingIntent pending = null;
                        Playlist playlist = currentPlaylist;
                        String title = audioItem.title;

                        intent = new Intent(
                            ACTION_PLAY,
                            null,
                            this,
                            AudioService.class);
                        intent.putExtra(
                            EXTRA_TRACK_INDEX, index);
                        intent.putExtra(
                            EXTRA_PLAYER_TYPE, 0);
                        if (playlist != null) {
                            intent.putExtra(
                                EXTRA_PLAYLIST_ID,
                                playlist.id);
                        }
                        intent.putExtra(
                            EXTRA_PLAYLIST_MANAGER_PREFIX,
                            Audio536282_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra(
                                EXTRA_TITLE, title);
                        }
                        Intent loadIntent = Audio536282_PlaylistManager.buildLoadIntent(
                            this,
                            PLAYLIST_FILENAME
                        );
                        PendingIntent loadPending = PendingIntent.getService(
                            this,
                            IdGenerator.next(),
                            loadIntent,
                            0);
                        intent.putExtra(
                            EXTRA_PLAYLIST_LOAD_INTENT, loadPending);

                        pending = PendingIntent.getService(
                            this,
                            requestCode,
                            intent,
                            0);

                        if (pending != null) {
                            if (cacheService != null) {
                                cacheService.startDownload(
                                    audioItem.url,
                                    false,
                                    true,
                                    pending);
                            } else {
                                intent = new Intent(
                                    ACTION_DOWNLOAD,
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                intent.putExtra(
                                    EXTRA_FROM_URI, audioItem.url);
                                intent.putExtra(EXTRA_AUTOPLAY, true);
                                intent.putExtra(
                                    EXTRA_AUTOPLAY_INTENT, pending);
                                startService(intent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                            return true;
                        } else {
                            String text = getString(
                                R.string.error_unable_to_start_audio_service);
                            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                            return true;
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_DOWNLOAD:
                if (currentPlaylist != null) {
                    AudioItem audioItem =
                        currentPlaylist.getItem(index);
                    if (audioItem != null
                        && audioItem.isRemote()
                        && !audioItem.source.isLive())
                    {
                        // Queues a plain download without autoplay, directly on the bound service
                        // or through an intent to AudioCacheService.
                        if (cacheService != null) {
                            cacheService.queueDownload(audioItem.url);
                        } else {
                            intent = new Intent(
                                ACTION_DOWNLOAD,
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra(EXTRA_FROM_URI, audioItem.url);
                            intent.putExtra(EXTRA_AUTOPLAY, false);
                            startService(intent);
                        }

                        return true;
                    }
                }
                break;
            case CONTEXT_GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; without it nothing is cancelled.
                if (currentPlaylist != null && cacheService != null) {
                    AudioItem audioItem = currentPlaylist.getItem(index);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.url);
                        return true;
                    }
                }
                break;
            // Regular and play-cached rows both just play the track.
            case CONTEXT_GROUP_REGULAR:
            case CONTEXT_GROUP_PLAY_CACHED:
                playTrack(index);

                getEventName();
                getActivityTitleForAnalytics();
                return true;
            case CONTEXT_GROUP_PAUSE_CACHED:
                // Pause and stop act only when this row is the service's current track in this
                // playlist; restart state is cleared first.
                if (audioService != null
                    && currentPlaylist != null
                    && currentPlaylist.isSameAs(audioService.getPlaylist())
                    && currentPlaylist.getCurrentIndex() == index)
                {
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);
                    intent = new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                    return true;
                }
                break;
            case CONTEXT_GROUP_STOP_CACHED:
                if (audioService != null
                    && currentPlaylist != null
                    && currentPlaylist.isSameAs(audioService.getPlaylist())
                    && currentPlaylist.getCurrentIndex() == index)
                {
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);
                    intent = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                    return true;
                }
                break;
            case CONTEXT_GROUP_RESET_CACHED:
                // Reset rewinds the service when the row is the current track and zeroes the
                // stored progress in the cache service; the list then redraws.
                if (audioService != null && currentPlaylist != null) {
                    boolean refresh = false;

                    if (currentPlaylist.isSameAs(audioService.getPlaylist())
                        && currentPlaylist.getCurrentIndex() == index)
                    {
                        audioService.startIndex = 0;
                        audioService.setRestartPending(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemProgress(currentPlaylist.getItemKey(index), 0);
                        }
                        refresh = true;
                    } else if (cacheService != null) {
                        cacheService.setItemProgress(currentPlaylist.getItemKey(index), 0);
                        refresh = true;
                    }

                    if (refresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_DELETE_CACHED:
                if (currentPlaylist != null) {
                    AudioItem audioItem =
                        currentPlaylist.getItem(index);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCached(audioItem.url);
                        } else {
                            intent = new Intent(
                                ACTION_DELETE,
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra(
                                EXTRA_FROM_URI, audioItem.url);
                            startService(intent);
                        }
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up controls, list and saved state, then picks the playlist source: the manager when
        // the resource arrays need expanding, else a playlist built directly from resources.
        super.onCreate(savedInstanceState);
        localBroadcast = LocalBroadcastManager.getInstance(
            this);
        setToolbarTitle(R.string.Audio536282_activity_title);
        // The controls stub inflates music_controls; NO_ID leaves the inflated root's own id in
        // place, and a failed inflate hides the stub.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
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

        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameId == -1) {
            appNameId = AppInfo.getId(this);
        }

        // True when the saved state shows or fetches track info.
        boolean restoringTrackInfo;
        // Restore track-info state and the refresh flags; a saved title is shown at once.
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState;
            restoringTrackInfo =
                bundle.getBoolean(INSTANCE_SHOWING_TRACK_INFO);
            showingTrackInfo = restoringTrackInfo;
            lastBadStreamUrl =
                bundle.getString(INSTANCE_LAST_BAD_HTML);
            gettingTrackInfo =
                bundle.getParcelable(INSTANCE_GETTING_TRACK_INFO);
            if (gettingTrackInfo != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = bundle.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = bundle.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = bundle.getString(TRACK_INFO_ARTIST);
            trackInfoYear = bundle.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = bundle.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = bundle.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY =
                bundle.getInt(INSTANCE_TRACK_INFO_SCROLL_Y, 0);
            statusText = bundle.getString(INSTANCE_STATUS_TEXT);

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = bundle.getBoolean(
                INSTANCE_START_PROGRESS_WHEN_ACTION_READY);
            needRefresh =
                bundle.getBoolean(INSTANCE_NEED_REFRESH_ACTION);
            playlistExpandable =
                bundle.getBoolean(INSTANCE_PLAYLIST_IS_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }

        // Auto-play is read only on a fresh start, so a recreation does not play again.
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        refreshOnResume = false;

        // Manager idle, so decide the playlist source now.
        if (!Audio536282_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Audio536282_track_types,
                R.array.Audio536282_track_files);

            if (playlistExpandable) {
                needRefresh = true;
                // With track info open or being fetched the load passes 0; otherwise it passes the
                // one-day limit.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? PLAYLIST_MAX_AGE_MILLISECS : 0L);
            } else {
                // Not expandable: build the playlist synchronously from the four resource arrays
                // and show it.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(
                    this
                );
                expander.cacheKey = PLAYLIST_CACHE_PATH;
                expander = expander.fromResources(
                        this,
                        R.array.Audio536282_track_files,
                        R.array.Audio536282_track_titles,
                        R.array.Audio536282_track_descriptions,
                        R.array.Audio536282_track_types);
                expander.expansionType = Playlist.ExpansionType.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClass = getClass().getName();
                currentPlaylist = expander.build();
                refreshList();
            }
        } else {
            // Manager still loading: a fresh start reads again whether the list can be
            // expanded, while a restore keeps the saved flags.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audio536282_track_types,
                    R.array.Audio536282_track_files);
                needRefresh = playlistExpandable;
            }

            // An expand already under way gets its refresh animation started or deferred.
            if (Audio536282_PlaylistManager.isExpanding(this)) {
                updateRefreshState();
            }
        }

        // Volume keys adjust the music stream while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showIn(
            this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Records the current display rotation.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        applyToolbarColor(-1);
    }

    /**
     * Creation callback for the dialogs used by the player.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Track-info dialog: OK or cancel marks it closed so a restore does not open it again.
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                return new android.support.v7.app.AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
            // Progress dialog: cancelling stops a running fetch and removes the dialog so a later
            // show builds it afresh.
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pdialog = new ProgressDialog(this);
                pdialog.setMessage(getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            gettingTrackInfo = null;
                            Audio536282.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return pdialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Creates and shows the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Share is pinned to the action bar or removed; refresh is kept only when needRefresh, and
        // a deferred refresh animation starts once its item exists.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        MenuItem shareItem = null;
        if (shareInActionBar) {
            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                updateRefreshState();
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
        AdManager.showIn(
            this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Called when the activity is about to be destroyed.
     */
    @Override
    protected void onDestroy() {
        // Stops any fetch and drops the track and service references; unbinding itself happens in
        // onStop.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Called when an options item has been selected.
     *
     * @param item the item that was selected.
     * @return true if the item was handled here or by the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        String text = null;

        // Shuffle items leave handled false, so the superclass also sees them and its answer sets
        // the return value; repeat items count as handled only with a playlist.
        switch (item.getItemId()) {
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.refresh:
                // Save the current list position.
                savePosition();
                // Rebuild from resources; the EXPANDED broadcast delivers the new list and stops
                // the animation.
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                text = "";

                // Share text: with a prepared service, listening_to around its title unless that
                // is no_track, plus any stream URL; otherwise the current row's now-playing line;
                // with neither, the app name.
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getTrackTitle();
                    if (nowPlaying != null
                        && nowPlaying.length() > 0
                        && !nowPlaying.equals(getString(R.string.no_track)))
                    {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasStreamUrl()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += audioItem.url;
                    }
                } else if (currentPlaylist != null) {
                    int index = currentPlaylist.getCurrentIndex();
                    if (index != -1) {
                        text = getNowPlayingLine(
                            currentPlaylist.getCurrentItem());
                    }
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to,
                        AppInfo.getName(this, appNameId));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);

                handled = true;
                break;
            // Stop counts as handled even without a service.
            case R.id.stop:
                if (audioService != null) {
                    String stopAction = audioService.getStopAction();
                    Intent stopIntent = new Intent(
                        stopAction,
                        null,
                        this,
                        audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
        }

        if (!handled) {
            if (!super.onOptionsItemSelected(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called prior to onStop().
     */
    @Override
    protected void onPause() {
        // Saves scroll position and player state whenever the activity leaves the foreground.
        super.onPause();
        savePosition();
        retainedForConfig = false;
    }

    /**
     * Fills the track info dialog from the stored track info, or starts
     * fetching the metadata for the "getting track info" dialog.
     *
     * @param id the ID of the dialog.
     * @param dialog the Dialog object being displayed.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Fills each row from the stored texts; a row with an empty value hides its
                // heading, divider and text, so only known fields show. The title falls back to
                // track_has_no_title.
                if (showingTrackInfo && trackInfoView != null) {
                    String text = null;

                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        text = trackInfoTitle;
                        if (text == null || text.length() == 0) {
                            text = getString(R.string.track_has_no_title);
                        }
                        textView.setText(text);
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    text = trackInfoArtist;
                    if (text != null && text.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    text = trackInfoAlbum;
                    if (text != null && text.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    text = trackInfoYear;
                    if (text != null && text.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    text = trackInfoShoutcast;
                    if (text != null && text.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    text = trackInfoDescription;
                    if (text != null && text.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(text);
                            textView.setVisibility(View.VISIBLE);

                            // Posted so the scroll runs after the new text is laid out.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                if (gettingTrackInfo != null) {
                    final AudioItem item = gettingTrackInfo;
                    boolean isStream = item.source.isLive();
                    // Streams get their Shoutcast status fetched. A URL equal to lastBadStreamUrl
                    // failed before, so it is shown at once with no Shoutcast info instead of
                    // fetched again.
                    if (isStream) {
                        String url = item.url;
                        boolean differsFromLastBadUrl =
                            url != null ?
                            !url.equals(lastBadStreamUrl) :
                            false;

                        // DownloadCallbacks fetches the stream URL in the background and
                        // DownloadListener turns the result into Shoutcast info for the dialog.
                        if (differsFromLastBadUrl) {
                            gettingTrackInfo = item;
                            DownloadListener downloadListener =
                                new DownloadListener(this, item);
                            DownloadCallbacks listener =
                                new DownloadCallbacks(downloadListener);
                            metadataTask = listener;
                            listener.execute(new String[] {item.url});
                        } else {
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    } else {
                        gettingTrackInfo = item;
                        MetadataListener metadataListener =
                            new MetadataListener(this, item);
                        // Asset tracks open a descriptor inside the playlist folder, so folder
                        // songs and url a.mp3 give songs/a.mp3; a missing asset shows the info
                        // without Shoutcast status.
                        if (item.isAsset()) {
                            AssetMetadataTask metadataTask =
                                new AssetMetadataTask(metadataListener);
                            this.metadataTask = metadataTask;
                            try {
                                String filepath = item.url;
                                String folder = currentPlaylist != null ? currentPlaylist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    filepath = folder + "/" + filepath;
                                }
                                AssetFileDescriptor afd =
                                    getAssets().openFd(filepath);
                                metadataTask.execute(new AssetFileDescriptor[] {afd});
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                this.metadataTask = null;
                                gettingTrackInfo = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Audio536282.this
                                                .removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            showTrackInfo(item, ShoutcastInfo.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            // Other files are read from their URL by FileMetadataTask, and
                            // MetadataListener shows the result.
                            FileMetadataTask metadataTask =
                                new FileMetadataTask(metadataListener);
                            this.metadataTask = metadataTask;
                            metadataTask.execute(new String[] {item.url});
                        }
                    }
                } else {
                    // Nothing to fetch, for example after a restore without a saved target, so the
                    // progress dialog is removed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Checks the current shuffle and repeat modes in the options menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries for the stored shuffle and repeat modes; a repeat mode
        // outside the three known ones checks off.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem subItem = null;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    subItem = subMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    subItem = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem subItem = null;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                subItem = subMenu.findItem(id);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Processing method called as a delayed response to a request for file
     * system access permission.
     *
     * @param requestCode the request code corresponding to this request.
     * @param permissions the requested permissions.
     * @param grantResults the result of this permission request.
     */
    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults)
    {
        // Grants act on pendingTrackIndex with the type matching the code; denials do nothing and
        // other codes go to the superclass. The pending pair is cleared in every case.
        switch (requestCode) {
            case REQUEST_SET_RINGTONE:
                if (grantResults.length > 0
                    && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED)
                {
                    setTrackAsSound(
                        pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_SET_NOTIFICATION:
                if (grantResults.length > 0
                    && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED)
                {
                    setTrackAsSound(
                        pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_SET_ALARM:
                if (grantResults.length > 0
                    && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED)
                {
                    setTrackAsSound(
                        pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(
                    requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Called when the activity restarts after being stopped; continues with
     * the playlist according to the playlist manager's status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Expandable lists follow the manager's status: after an expand the list is expanded
        // again, after a save it is reloaded with the one-day limit.
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus playlistStatus = Audio536282_PlaylistManager.getStatus(
                this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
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

    /**
     * Notes that the activity is being retained for a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks the activity as kept for a configuration change; onPause clears the mark.
        this.retainedForConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Instance data is being saved as part of moving to the background.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Bundle bundle = savedInstanceState;
        // The fetch target and dialog texts are saved so onCreate can resume them; the scroll
        // offset is read from the live dialog only while it is shown.
        if (gettingTrackInfo != null) {
            bundle.putParcelable(INSTANCE_GETTING_TRACK_INFO, gettingTrackInfo);
        }
        bundle.putString(INSTANCE_LAST_BAD_HTML, lastBadStreamUrl);
        bundle.putBoolean(INSTANCE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt(INSTANCE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        bundle.putString(TRACK_INFO_TITLE, trackInfoTitle);
        bundle.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        bundle.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        bundle.putString(TRACK_INFO_YEAR, trackInfoYear);
        bundle.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        bundle.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        bundle.putBoolean(
            INSTANCE_START_PROGRESS_WHEN_ACTION_READY,
            startProgressWhenReady);
        bundle.putBoolean(INSTANCE_NEED_REFRESH_ACTION, needRefresh);
        bundle.putBoolean(
            INSTANCE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        bundle.putString(INSTANCE_STATUS_TEXT, statusText);
    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    protected void onStart() {
        // Binds the player service once per start and registers the three local receivers, each
        // guarded so a repeated start does not register twice; onStop undoes each step.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent(
                ACTION_START,
                null,
                this,
                AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, 0);
            // BIND_AUTO_CREATE creates the service if needed; onServiceConnected follows
            // asynchronously.
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    BROADCAST_ACTION_STATE_CHANGED);
            filter.addAction(BROADCAST_ACTION_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(BROADCAST_ACTION_POSITION_CHANGED);
            filter.addAction(BROADCAST_ACTION_TRACK_CHANGED);
            filter.addAction(BROADCAST_ACTION_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcast.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    BROADCAST_ACTION_RINGTONE_SET);
            filter.addAction(BROADCAST_ACTION_RINGTONE_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcast.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    PLAYLIST_BROADCAST_LOADED);
            filter.addAction(PLAYLIST_BROADCAST_NOT_LOADED);
            filter.addAction(PLAYLIST_BROADCAST_SAVED);
            filter.addAction(PLAYLIST_BROADCAST_EXPANDED);
            filter.addAction(PLAYLIST_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcast.registerReceiver(playlistReceiver, filter);
            }
        }

        // Redraw now; the service's state arrives later through onServiceConnected.
        refreshPlayerUi();
    }

    /**
     * Called when the activity is no longer visible to the user.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable list is written out when the activity leaves the screen, unless the
        // manager is already saving.
        if (playlistExpandable) {
            if (!Audio536282_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbind only when bound, since unbinding a connection that is not registered throws.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            localBroadcast.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
        // The blinker is started again by onServiceConnected after the next onStart binds.
        resetBlink();
    }

    /**
     * Applies the toolbar swatch colors to the music controls.
     *
     * @param backgroundColor the background color for the controls, or -1.
     * @param textColor the foreground color for the controls.
     */
    @Override
    protected void onToolbarSwatchReady(
        int backgroundColor,
        int textColor)
    {
        // A -1 background leaves the controls' background alone; the text color always goes
        // through applyToolbarColor, where -1 picks the theme color.
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;

            LinearLayout linearLayout =
                (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColor(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }


    /***********************************************************************
     * Supporting classes.
     ***********************************************************************/

    /**
     * Receives the Shoutcast status of a stream and shows it as track info.
     */
    static final class DownloadListener implements DownloadCallbacks.DownloadCallbackListener {
        private final Audio536282 activity;
        private final AudioItem item;

        DownloadListener(Audio536282 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onDownloadComplete(String url, String html) {
            onShoutcastInfo(ShoutcastInfo.parseHtml(html));
        }

        @Override
        public void onDownloadFailed(String url) {
            onShoutcastInfo(null);
        }

        public void onShoutcastInfo(ShoutcastInfo info) {
            // A null info, from a failed download or from parseHtml, records the URL as bad so the
            // next request shows the item without fetching.
            if (info == null) {
                activity.lastBadStreamUrl = item.url;
            }
            activity.showTrackInfo(item, info);
        }
    }

    /**
     * Receives the metadata read from a track file and shows it as track
     * info.
     */
    static final class MetadataListener implements AssetMetadataTask.OnGetAssetMetadataListener {
        private final Audio536282 activity;
        private final AudioItem item;

        MetadataListener(Audio536282 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onGetAssetMetadata(AssetFileDescriptor afd, AudioInfo info) {
            onMetadata(info.title, info.album, info.artist, info.year);
        }

        /**
         * Clears the fetch state, falls back to the item's title when the file has none, blanks
         * the Shoutcast text and posts the dialog switch to the main thread.
         */
        public void onMetadata(String title, String album, String artist, String year) {
            activity.metadataTask = null;
            activity.gettingTrackInfo = null;
            activity.trackInfoTitle =
                title != null && title.length() > 0 ? title : item.title;
            activity.trackInfoAlbum = album;
            activity.trackInfoArtist = artist;
            activity.trackInfoYear = year;
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.description;
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.removeDialog(DIALOG_GETTING_TRACK_INFO);
                    activity.trackInfoScrollY = 0;
                    activity.showingTrackInfo = true;
                    activity.showDialog(DIALOG_TRACK_INFO);
                }
            });
        }
    }

    /**
     * Checks which playlist files are really in the cache and updates the
     * cache service's item states to match, including the state of the
     * track the audio service is on.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Reference to the containing activity.
         */
        Audio536282 activity;

        @Override
        protected final Boolean doInBackground(Void... params) {
            // activity must be set before execute; with no playlist or cache service the task
            // reports no change.
            boolean changed = false;

            if (activity.currentPlaylist == null
                || activity.cacheService == null)
            {
                return new Boolean(changed);
            }

            // With keepOffline off every stored file counts as not cached, so pins are dropped and
            // downloaded items reset to NONE.
            boolean keepOffline = CachePreferences.isKeepCached();
            boolean downloadQueued = CachePreferences.isAutoDownload();

            if (activity.audioService != null) {
                boolean isSamePlaylist =
                    activity.currentPlaylist.isSameAs(
                        activity.audioService.getPlaylist());
                // When the service plays another list, AudioItem.empty() is compared instead, so
                // no row counts as the service's item.
                AudioItem audioServiceItem =
                    isSamePlaylist ?
                    activity.audioService.getCurrentItem() :
                    AudioItem.empty();

                int count = activity.currentPlaylist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem pieceAudioItem =
                        activity.currentPlaylist.getItem(i);
                    if (pieceAudioItem == null) {
                        continue;
                    }
                    String url = pieceAudioItem.url;
                    boolean isAudioServiceItem =
                        pieceAudioItem.isSameTrack(audioServiceItem);

                    if (activity.cacheService.isDownloaded(url)) {
                        CacheItem item =
                            activity.cacheService.getCacheItem(url);
                        // Pinned items lose the pin when their file is missing; unpinned
                        // DOWNLOADED items are pinned if the file exists and reset to NONE if not.
                        if (item.pinned) {
                            boolean isCached =
                                keepOffline ? activity.isCachedFile(item.filename) : false;
                            if (!isCached) {
                                activity.cacheService.setItemFlag(url, false);
                                changed = true;
                            }
                        } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean isCached =
                                keepOffline ? activity.isCachedFile(item.filename) : false;
                            if (isCached) {
                                activity.cacheService.setItemFlag(url, true);
                            } else {
                                activity.cacheService.setItemState(url, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }

                        CacheItem.CacheState state = item.state;
                        // With auto-download on, queued remote non-live items are queued again;
                        // rows still marked playing or streaming that are not the service's
                        // current item become STOPPED.
                        if (downloadQueued && state == CacheItem.CacheState.QUEUED) {
                            if (pieceAudioItem.isRemote()
                                && !pieceAudioItem.source.isLive())
                            {
                                activity.cacheService.queueDownload(pieceAudioItem.url);
                            }
                        } else if (state == CacheItem.CacheState.PLAYING
                            || state == CacheItem.CacheState.STREAMING)
                        {
                            if (!isSamePlaylist || !isAudioServiceItem) {
                                activity.cacheService.setItemState(url, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // The service's current row gets STREAMING or PLAYING while playing and PAUSED
                    // while paused; each write marks the list as changed.
                    if (isSamePlaylist && isAudioServiceItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setItemState(url, CacheItem.CacheState.STREAMING);
                            } else {
                                activity.cacheService.setItemState(url, CacheItem.CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setItemState(url, CacheItem.CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // No service: only the pin and downloaded-state checks run.
                int count = activity.currentPlaylist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = activity.currentPlaylist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String url = item.url;
                    if (activity.cacheService.isDownloaded(url)) {
                        CacheItem cacheItem =
                            activity.cacheService.getCacheItem(url);
                        if (cacheItem.pinned) {
                            boolean isCached =
                                keepOffline ? activity.isCachedFile(cacheItem.filename) : false;
                            if (isCached) {
                                continue;
                            }
                            activity.cacheService.setItemFlag(url, false);
                            changed = true;
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean isCached =
                                keepOffline ? activity.isCachedFile(cacheItem.filename) : false;
                            if (isCached) {
                                activity.cacheService.setItemFlag(url, true);
                            } else {
                                activity.cacheService.setItemState(url, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                    }
                }
            }

            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // Redraw only after an uncancelled run that changed something.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Receiver for broadcasts from the audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(
            Context context,
            Intent intent)
        {
        }
    }

    /**
     * Receiver for player state, position, text and error broadcasts from
     * the audio service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(
            Context context,
            Intent intent)
        {
            String action = intent.getAction();
            // Broadcasts about another playlist are ignored.
            if (!isPlayingPlaylist()) {
                return;
            }
            if (BROADCAST_ACTION_STATE_CHANGED.equals(action)) {
                String stateName = intent.getStringExtra(EXTRA_STATE);
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);

                // Preparing shows the new title with pause visible and zeroed progress; Playing
                // redraws from the service; Paused shows play and blinks the time; Stopped zeros
                // progress and blanks any real title.
                switch (AudioService.PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getTrackTitle());
                        }
                        updatePlayPauseButtons(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        resetBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        resetBlink();
                        if (statusText != null
                            && !statusText.equals(
                            Audio536282.this
                            .getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (BROADCAST_ACTION_POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormat.format(seekPosition));
                }
            } else if (BROADCAST_ACTION_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String text = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
                // Empty text shows no_track; while stopped, a real title already shown is blanked
                // rather than replaced.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null
                        && audioService.getPlayerState() == AudioService.PlayerState.Stopped)
                    {
                        if (statusText != null
                            && !statusText.equals(getString(R.string.no_track)))
                        {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if (BROADCAST_ACTION_TRACK_CHANGED.equals(action)) {
            } else if (BROADCAST_ACTION_ERROR.equals(action)) {
                // Error text replaces the title when present.
                String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Audio item related receiver for messages emitted by the set ringtone
     * service.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(
            Context context,
            Intent intent)
        {
            String action = intent.getAction();
            if (BROADCAST_ACTION_RINGTONE_SET.equals(action)) {
            } else if (BROADCAST_ACTION_RINGTONE_ERROR.equals(action)) {
            }
        }
    }

    /**
     * Audio item related receiver for messages emitted as a result of
     * PlaylistManager services.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Responds to messages from PlaylistManager.
         *
         * @param context the Context where the broadcast was received.
         * @param intent the broadcast Intent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PLAYLIST_BROADCAST_LOADED.equals(action)) {
                // A loaded playlist is shown in the RecyclerView.
                boolean isPlayingCurrentPlaylist = audioService != null ?
                    audioService.getPlaylist() == null
                    || audioService.getPlaylist().isSameAs(currentPlaylist): false;

                // isPlayingCurrentPlaylist was computed against the old currentPlaylist before it
                // is replaced, and is true when the service has no list or holds the same one. The
                // stored modes then override whatever the loaded list carried.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio536282_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    currentPlaylist = newPlaylist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    // syncPlaylistWith carries the service's index and state onto the new list and
                    // hands it over.
                    syncPlaylistWith(currentPlaylist);

                    refreshList();
                    updateIndicators();

                    // The list is written back after every load. onStop skips its own save while
                    // the manager is saving.
                    savePlaylist();

                    // Hand the list over again when the service was on the old list or had none.
                    if (isPlayingCurrentPlaylist) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }

                    refreshPlayerUi();

                    // Resume blinking the elapsed time while playback is paused.
                    if (audioService != null
                        && isPlayingPlaylist()
                        && audioService.getPlayerState() == AudioService.PlayerState.Paused)
                    {
                        startBlink();
                    }
                }
            } else if (PLAYLIST_BROADCAST_NOT_LOADED.equals(action)) {
                // No stored playlist, so build it again from the resources.
                expandPlaylist();
            } else if (PLAYLIST_BROADCAST_EXPANDED.equals(action)) {
                // Same handling as a load but without the save; the refresh animation stops
                // whether or not a list came back.
                boolean isPlayingCurrentPlaylist = audioService != null ?
                    audioService.getPlaylist() == null
                    || audioService.getPlaylist().isSameAs(currentPlaylist) : false;

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio536282_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    currentPlaylist = newPlaylist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    syncPlaylistWith(currentPlaylist);

                    refreshList();
                    updateIndicators();

                    if (isPlayingCurrentPlaylist) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }
                }

                stopRefreshAnimation();
            } else if (PLAYLIST_BROADCAST_SAVED.equals(action)) {
            } else if (PLAYLIST_BROADCAST_ERROR.equals(action)) {
                // Only an expand error stops the refresh animation; load and save errors change
                // nothing here. valueOf throws for a status name that is not a PlaylistStatus
                // constant.
                String status = intent.getStringExtra(PLAYLIST_EXTRA_STATUS);
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                    }
                }
            }
        }
    }
}
