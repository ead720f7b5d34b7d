/*
 * Runs an audio screen that shows a playlist as a scrolling list with transport controls, plays it
 * through a bound AudioService, and keeps the controls in step with the service through local
 * broadcasts. A fixed playlist is built straight from resource arrays. An expandable one goes
 * through Audio536277_PlaylistManager, which returns it through the static
 * setLoadedPlaylist/getLoadedPlaylist hand-off and PLAYLIST_* broadcasts. onCreate picks the
 * playlist source, onStart binds the service and registers the receivers, and onStop saves,
 * unbinds and unregisters. Shuffle and repeat modes live in shared preferences and are copied into
 * both the activity's playlist and the service's. A context menu per row sets ringtones after
 * permission round-trips, shares a track, drives cache downloads, or fetches metadata into a
 * track-info dialog.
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

import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.AdvanceMode;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.ExpansionType;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.RepeatMode;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The adapter calls back into onItemClick and onCreateContextMenu, and the control buttons wired
 * in onCreate all share the single onClick below.
 */
public class Audio536277 extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {

    /**
     * Ids for the managed dialogs, passed to showDialog and removeDialog and resolved in
     * onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Registered in onStart for the five service actions and unregistered in onStop, so it only
     * touches views while the activity is started.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast is ignored unless the service holds a playlist that isSameAs this
            // activity's, so playback of another list leaves this screen's controls alone.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.STATE");
                intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState constant, and NullPointerException if the STATE extra is missing.
                AudioService.PlayerState state = AudioService.PlayerState.valueOf(stateName);
                // Playing rebuilds the whole player UI, which also restarts progressUpdater.
                // Preparing zeroes the bar and shows the service title. Paused starts the time
                // blink. Stopped zeroes the bar and blanks the title.
                switch (state) {
                    case Playing:
                        refreshPlayerUi();
                        updatePlayButtons(true);
                        stopTimeBlink();
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getTrackTitle());
                        }
                        updatePlayButtons(true);
                        stopTimeBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Paused: {
                        updatePlayButtons(false);
                        startTimeBlink();
                    }
                    break;
                    case Stopped: {
                        resetSeekBar();
                        updatePlayButtons(false);
                        stopTimeBlink();
                        // statusText is the last title set through setTrackTitle. A title already
                        // showing no_track is kept, so a stopped player keeps that label instead
                        // of going blank.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    }
                    break;
                    default:
                        break;
                }
                // recyclerView is assigned in onCreate, before onStart registers this receiver, so
                // it is set here. Rebinding every row lets the list reflect the new player state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is in the same units as the seek bar's max, which
                    // refreshPlayerUi takes from getDuration. A missing extra gives 0, which shows
                    // as "0:00".
                    int position = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                }
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to no_track. A real text is blanked when the
                // service is stopped and the title already shows something other than no_track,
                // the same rule the Stopped branch applies.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null) {
                    AudioService.PlayerState playerState = audioService.getPlayerState();
                    boolean hideText = (playerState == AudioService.PlayerState.Stopped &&
                            statusText != null &&
                            !statusText.equals(getString(R.string.no_track)));
                    if (hideText) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR".equals(action)) {
                // A null message leaves the current title untouched.
                String errorMessage = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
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
     * Handles the playlist manager's answers. LOADED and EXPANDED adopt the list left in the
     * manager's static slot. NOT_LOADED falls back to a fresh expansion. An ERROR with
     * ERROR_EXPANDING stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This is computed before playlist is replaced, so it tests the old list. The
                // service is re-pointed afterwards only if it had no playlist or held this
                // activity's previous one.
                boolean needToRefresh = (audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist)));

                // Both modes are read from preferences before the candidate is adopted, and they
                // overwrite the candidate's own modes, so the user's choices survive a reload.
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();

                Playlist candidate = Audio536277_PlaylistManager.getLoadedPlaylist();
                if (candidate != null) {
                    playlist = candidate;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The order matters. The service hand-over first copies the service's current
                    // index into the list, then the adapter, icons and saved copy see that index.
                    // savePlaylist saves whatever playlist holds at that moment.
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateModeIcons();
                    savePlaylist();

                    // syncServicePlaylist can return without calling setPlaylist, when the service
                    // holds a different list. This call still re-points the service when it had
                    // held the old version of this list.
                    if (needToRefresh) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    refreshPlayerUi();
                    // refreshPlayerUi never starts the blinker, so a paused service playing this
                    // list gets it started here.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getPlayerState() == AudioService.PlayerState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Without a usable saved copy, the list is rebuilt. expandPlaylist also shows the
                // refresh spinner until PLAYLIST_EXPANDED or an expansion error arrives.
                expandPlaylist();
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Mirrors the LOADED branch, but skips savePlaylist, because expandPlaylist asks
                // the manager to save after expanding. It also skips refreshPlayerUi.
                boolean needToRefresh = (audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist)));

                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();

                Playlist candidate = Audio536277_PlaylistManager.getLoadedPlaylist();
                if (candidate != null) {
                    playlist = candidate;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateModeIcons();

                    if (needToRefresh) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The spinner is hidden even when no candidate is available, so a failed hand-off
                // does not leave it spinning.
                hideRefreshIcon();
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws for any name that is not a PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    // Only expansion errors change the UI. Load and save errors fall through
                    // without action.
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshIcon();
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * serviceBound is true from onServiceConnected until onStop or onServiceDisconnected.
     * serviceBindRequested stops onStart from binding a second time while a connection is still
     * pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * The list shown by the adapter. onServiceConnected may replace it with the service's own
     * instance, after which both sides share one object.
     */
    private Playlist playlist;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once and reused, so a new message replaces the text of the visible toast rather than
     * queueing another.
     */
    private Toast toast = null;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    private static boolean initialRun = true;
    /**
     * Set when showRefreshIcon runs before the options menu exists. onCreateOptionsMenu then
     * expands the spinner. Saved in the instance bundle.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu. It is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Marks a playlist that goes through the playlist manager. Such a list is saved in onStop and
     * reloaded or re-expanded in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, track 0 is started once a playlist and the service are both available.
     */
    private boolean autoPlayPending;
    private boolean resumeFromRetain;
    private AudioServiceReceiver audioServiceReceiver;

    private LocalBroadcastManager broadcastManager;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Flipped by the blinker on each tick, so the current-time text alternates between visible and
     * invisible.
     */
    private boolean timeBlinkVisible = false;
    /**
     * Created with the activity on its main thread. Worker callbacks post dialog changes through
     * it.
     */
    private final Handler handler = new Handler();

    /**
     * State of the track-info dialog, written to the instance bundle so the dialog and its scroll
     * position survive recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * The row whose metadata is being fetched. It is non-null only while the progress dialog's
     * fetch is in flight.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata task. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed.
     */
    MetadataTask trackInfoTask;
    /**
     * Compared with a live stream's URL in isNewStreamUrl. A match skips the network request and
     * shows the dialog without stream data. Read from several threads, hence volatile.
     */
    volatile String lastBadStreamUrl;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Gate the context-menu entries added in onCreateContextMenu and the actions taken in
     * onContextItemSelected.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action entirely.
     */
    private boolean shareMenuEnabled = true;

    /**
     * Starting tint values, used until applyThemeColors replaces them in onCreate.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    private int toolbarColor;
    private String statusText;
    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * On connect, keeps the cache service and tells it which cache data to use. The cache service
     * is then used directly by the context menu, the track-info code and CacheSyncTask.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName component, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.prefetch("Audio536277_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName component) {
            cacheBound = false;
            playlistHolder = null;
        }
    };
    /**
     * Ringtone type (1 ringtone, 2 notification, 3 alarm) and row index kept across the permission
     * dialogs and the settings screen. Both are -1 when nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingItemIndex = -1;

    private PendingTask playlistHolder;

    private CacheSyncTask cacheSyncTask;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static ParentReachability parentChecker = new ParentReachability();

    /**
     * Display rotation read in onCreate. -1 until then.
     */
    private int lastRotation = -1;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra on a fresh start. It is
     * consumed once, by refreshPlaylistAdapter or onServiceConnected, whichever finds both a
     * playlist and the service.
     */
    private int autoPlayTrack = -1;

    /**
     * Every key written here is read back in onCreate. Changing a key on one side only loses that
     * value on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A saved item means a metadata fetch was in flight. onCreate treats its presence as
        // pending track info.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        // Saved under the key onCreate reads it back from.
        outState.putString("LastBad7Html", lastBadStreamUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // hold the scroll position to restore after rotation
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean(StartProgressWhenReady, startProgressWhenReady);
        outState.putBoolean(NeedRefreshAction, needRefreshAction);
        outState.putBoolean(PlaylistIsExpandable, playlistExpandable);
        outState.putString(BUNDLE_STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * The common gate for UI updates. It is true only when the service is bound and its playlist
     * isSameAs this one.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }


    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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
     * A swatch of -1 leaves the controls background alone. applyThemeColors then treats a theme
     * color of -1 as "derive from the toolbar theme".
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int themeColor) {
        if (swatchColor != -1) {
            // swatch color
            toolbarColor = swatchColor;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }

        // theme color (shown adjacent to transport controls)
        applyThemeColors(themeColor);
    }

    /**
     * activeColor tints play, pause, prev, next, the title and both times. inactiveColor tints
     * shuffle and repeat, which updateShuffleIcon and updateRepeatIcon later recolor by mode.
     * onCreate calls this with -1, and the toolbar swatch callback calls it again with a real
     * color.
     */
    private void applyThemeColors(int themeColor) {
        // color for time, buttons and title
        if (themeColor == -1) {
            int themeId = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                activeColor = ThemeUtils.getPrimaryColor(ThemeUtils.resolveTheme(this, themeId));
            }
        } else {
            activeColor = themeColor;
        }

        // inactive button color
        inactiveColor = activeColor;
        // If the toolbar theme attribute is missing, inactiveColor stays equal to activeColor, and
        // the shuffle and repeat icons look the same on and off.
        int themeId = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.resolveTheme(this, themeId), activeColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(activeColor);
        }
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(activeColor);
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

        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(activeColor);
        }
    }

    /**
     * Maximum playlist age in hours. Callers convert it with 3,600,000 ms per hour: 24 × 3,600,000
     * = 86,400,000 ms, passed to loadPlaylist.
     */
    private static final double PLAYLIST_TTL = 24;

    /**
     * Polls the service once a second, but reschedules itself only while the service is playing,
     * so the chain ends by itself on pause or stop. A position of -1 sets the bar to -1, which
     * ProgressBar clamps to its minimum, and shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();

                    String time;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        time = TimeFormat.format(position);
                    } else {
                        seekBar.setProgress(position);
                        time = "0:00";
                    }
                    setCurrentTimeText(time);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * refreshItem is kept so showRefreshIcon and hideRefreshIcon can expand or collapse it later.
     * A spinner requested before the menu existed is shown here. Without needRefreshAction the
     * item is removed and refreshItem cleared, so both methods do nothing to the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshIcon();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the submenu entries that match the saved modes. Any shuffle mode other than
     * SEQUENTIAL checks "on", and repeat defaults to the "off" entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Repeat entries need a playlist, otherwise they go to the base class. Shuffle entries change
     * the mode and still leave handled false, so the base class also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position and track are saved before the list is rebuilt, so
                // refreshPlaylistAdapter can restore the position afterwards.
                savePlaylistState();
                expandPlaylist();
                getEventPrefix();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // Prefers the service's prepared track: the listening_to text with its title, then its
            // stream URL after a space. Without a prepared track, the playlist's current item goes
            // through getShareText. If both give nothing, the app's name is shared. Example: title
            // "T" and stream URL "u" give listening_to("T") + " u".
            case R.id.share: {
                String text = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getTrackTitle();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasStreamUrl()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.url;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = getShareText(playlist.getCurrentItem());
                }
                String shareText = text.length() == 0
                        ? getString(R.string.listening_to, AppInfo.getName(this, fallbackNameId))
                        : text;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        if (!handled) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * An empty list built from the expander, with this activity's cache key and modes, is placed
     * in the manager's static slot before the service starts. The intent names the four resource
     * arrays and the save file. The manager answers with PLAYLIST_EXPANDED or an ERROR, and the
     * spinner shows until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio536277_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.cacheKey = "Audio536277/playlist_976338_417767_536277";
        expander.expansionType = ExpansionType.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClass = getClass().getName();

        Audio536277_PlaylistManager.setLoadedPlaylist(expander.build());

        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio536277_track_files);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio536277_track_titles);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio536277_track_descriptions);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio536277_track_types);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536277_playlist.json");
        // Asks the manager to save once expanded, which is why the EXPANDED branch of the receiver
        // does not save again.
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(intent);
        showRefreshIcon();
    }

    /**
     * The first call creates the adapter, and later calls only swap the playlist. The scroll
     * position restored here is the one savePlaylistState wrote. After that, any pending auto-play
     * runs if the service is already bound.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this,
                    this,
                    this,
                    playlist, R.layout.audio_list_row_audio536277));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // getPreferences is this activity's private store. Modes are kept separately, in the named
        // store from getPrefs.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt(CurrentListIndexKey, CurrentListIndexDefault);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

        // Without both a playlist and the bound service, auto-play waits. onServiceConnected
        // performs it once the connection arrives.
        if (playlist == null || audioService == null) {
            return;
        }
        if (autoPlayTrack >= 0) {
            boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
            // Auto-play starts only when the service has no track prepared (stopped or preparing),
            // or is paused on a different playlist. autoPlayTrack is reset either way, so a request
            // is tried once.
            if (!audioService.isPrepared() || (audioService.isPaused() && !isSamePlaylist)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else if (autoPlayPending) {
            boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
            if (!audioService.isPrepared() || (audioService.isPaused() && !isSamePlaylist)) {
                playTrack(0);
            }
        } else {
            return;
        }
        autoPlayPending = false;
    }


    /**
     * The named store for shuffle and repeat modes, read by getShuffleMode and getRepeatMode and
     * written by the mode setters.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * A stored or default name is always turned into a mode, so the playlist, service and OFF
     * fallbacks are reached only when getPrefs returns null. A stored name that is not a
     * RepeatMode constant makes valueOf throw.
     */
    private RepeatMode getRepeatMode() {
        SharedPreferences prefs = getPrefs();
        RepeatMode repeat = (prefs != null ? RepeatMode.valueOf(prefs.getString(PlaylistRepeatModeKey,
                RepeatMode.OFF.name())) : null);
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.repeatMode;
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * Same rule as getRepeatMode. Nothing stored gives SEQUENTIAL, and a stored name that is not a
     * ShuffleMode constant makes valueOf throw.
     */
    private ShuffleMode getShuffleMode() {
        SharedPreferences prefs = getPrefs();
        ShuffleMode shuffle = (prefs != null ? ShuffleMode.valueOf(prefs.getString(PlaylistModeKey,
                ShuffleMode.SEQUENTIAL.name())) : null);
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            } else {
                shuffle = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible or the list is
     * empty, and that is saved as 0. commit writes synchronously, so the values are in place
     * before a refresh or a pause continues.
     */
    private void savePlaylistState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(CurrentListIndexKey, listIndex);

                    if (playlist != null) {
                        editor.putString(PlaylistStateKey, playlist.playerState.name());
                        editor.putInt(CurrentTrackKey, playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change. onPause clears the flag again.
        resumeFromRetain = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Only expandable playlists are refreshed on return. EXPANDED triggers a fresh expansion, and
     * SAVED reloads the saved copy when it is under 24 hours old. Any other status leaves the list
     * as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audio536277_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(Double.valueOf(PLAYLIST_TTL * 3600000.0).longValue());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The list travels through setLoadedPlaylist, which is set before the service starts. The
     * answer is PLAYLIST_SAVED or an ERROR with ERROR_SAVING.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.action.SAVE",
                null, this, Audio536277_PlaylistManager.class);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536277_playlist.json");
        Audio536277_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Saving is skipped while a save is already running. The receivers are unregistered, so
     * broadcasts that arrive while stopped never touch views. seekBar and trackTitleView are
     * cleared, so later use looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio536277_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            // Reset together with serviceBound, so the next onStart binds again.
            serviceBindRequested = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshIcon();
        // The blinker is started again by onServiceConnected after the next onStart binds.
        stopTimeBlink();
    }

    /**
     * Keys for the instance bundle and the preference stores. Renaming one loses the values stored
     * under the old name.
     */
    private static final String StartProgressWhenReady = "StartProgressWhenActionReady";
    private static final String NeedRefreshAction = "NeedRefreshAction";

    private static final String CurrentListIndexKey = "listIndex";
    private static final int CurrentListIndexDefault = 0;

    private static final String CurrentTrackKey = "currentTrack";
    private static final String PlaylistStateKey = "playerState";

    private static final String PlaylistModeKey = "PLAYLIST_MODE";
    private static final String PlaylistRepeatModeKey = "REPEAT_MODE";

    private static final String PlaylistIsExpandable = "PlaylistIsExpandable";

    private static final String BUNDLE_STATUS_TEXT = "StatusText";

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause, so the scroll position and current track are always saved when the
        // user leaves.
        savePlaylistState();
        resumeFromRetain = false;
    }

    private void startTimeBlink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Forces the time back to visible, so stopping mid-blink never leaves it hidden. Nothing
     * happens before currentTimeView has been looked up.
     */
    private void stopTimeBlink() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * onStop clears seekBar, so it is found again before being zeroed.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    // Hands the freshly loaded playlist to the service, carrying over the service's current track.
    private void syncServicePlaylist(Playlist candidate) {
        if (audioService != null && candidate != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // The playlist seen here was already replaced by the candidate in the receiver, so
                // an equal service list skips the index search and only takes the player state
                // below.
                Playlist.normalize();
                if (!serviceList.isEqual(playlist)) {
                    // A service list from a different playlist ends the method without a
                    // hand-over, so the service keeps playing its own list.
                    if (!serviceList.isSameAs(candidate)) {
                        return;
                    }
                    // The service's index is kept while it still names the service's current item.
                    // Otherwise the item is looked up in the candidate, first as an item, then by
                    // URL. Example: the service reports index 3, but its current track now sits at
                    // 5 in the candidate, so indexOf gives 5.
                    int serviceIndex = serviceList.getCurrentIndex();
                    if (serviceIndex == -1 ||
                            !AudioItem.areSameTrack(serviceList.getItem(serviceIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            serviceIndex = candidate.indexOf(currentItem);
                            if (serviceIndex == -1) {
                                serviceIndex = candidate.indexOfUrl(currentItem.url);
                            }
                        } else {
                            serviceIndex = -1;
                        }
                    }

                    // -1 or any other index out of range leaves the candidate's own current index
                    // unchanged.
                    if (candidate.isValidIndex(serviceIndex)) {
                        candidate.setCurrentIndex(serviceIndex);
                    }
                }
                candidate.playerState = audioService.getPlayerState();
            }

            audioService.setPlaylist(candidate);
            audioService.startIndex = 0;
        }
    }

    /**
     * Play gives the service this playlist and starts its current index, or 0 without a playlist.
     * Prev and next go to the service only when it plays this list. Otherwise they move the local
     * cursor and redraw, or report that there is no playlist. The repeat button cycles OFF →
     * ONE_TRACK → ALL_TRACKS → OFF.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                int currentIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", currentIndex);
                intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
                startService(intent);

                getEventPrefix();
                getActivityTitleForAnalytics();
                return;
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(intent);
                return;
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
                return;
            }
        } else if (id == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        } else if (id == R.id.indicator_shuffle) {
            ShuffleMode mode = getShuffleMode();
            if (mode == ShuffleMode.SEQUENTIAL) {
                setShuffleMode(ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
            return;
        } else if (id == R.id.indicator_repeat) {
            RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF: {
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                }
                break;
                case ONE_TRACK: {
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                }
                break;
                case ALL_TRACKS: {
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                }
                break;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * SHUFFLE keeps the current drawable and takes the active tint. SEQUENTIAL and any other mode
     * reset the drawable and use the inactive tint.
     */
    private void updateShuffleIcon(ShuffleMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * The local list is reshuffled every time SHUFFLE is chosen. The service's list is reshuffled
     * only when it does not match the local one, or when there is no local list. The mode is
     * saved, so getShuffleMode and the menu pick it up.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = (audioService != null ?
                audioService.getPlaylist() :
                null);
        if (serviceList != null) {
            serviceList.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE && (playlist != null ?
                    !serviceList.matches(playlist) : true)) {
                serviceList.shuffle();
            }
        }

        updateShuffleIcon(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PlaylistModeKey, shuffleMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Only ONE_TRACK switches to the repeat-one drawable. ONE_TRACK and ALL_TRACKS take the active
     * tint, and OFF and any other mode take the inactive tint.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (repeatMode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    int accentColor = ThemeUtils.getAttrColor(this,
                            R.attr.colorPrimary);
                    repeatButton.setColorFilter(accentColor);
                    repeatButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Updates the service, the local playlist, the icon and the saved preference in turn. The
     * toast shows only for button presses, because menu selections pass null.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PlaylistRepeatModeKey, mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The manager answers with PLAYLIST_LOADED when it has a saved copy within the age limit, or
     * with PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.action.LOAD",
                null, this, Audio536277_PlaylistManager.class);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536277_playlist.json");
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Set in onCreate from AppInfo.getId when still -1. Used to name the app in share text when a
     * track gives nothing.
     */
    int fallbackNameId = -1;
    /**
     * Request code for the system write-settings screen, matched in onActivityResult.
     */
    private static final int RequestCodeWriteSettingsPermission = 50;

    /**
     * Negative indexes are ignored. Any other index plays, and the two calls after it only build
     * analytics values.
     */
    @Override
    public void onItemClick(int itemIndex) {
        if (itemIndex < 0) {
            return;
        }

        playTrack(itemIndex);

        getEventPrefix();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's item id is the row index and its group id names the action: 6 track info, 1
     * ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected decodes both. The ringtone
     * entry needs a device with a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int itemIndex) {
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneCapable()) {
                menu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * An item id of -1 goes to the base class. Group 6 opens track info at the end. Groups 1–3 ask
     * for write-settings access first when it is missing and go on from onActivityResult. Groups
     * 11–19 download, queue, cancel, play, pause, stop, rewind or delete a row's cached copy.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemIndex = item.getItemId();
        if (itemIndex == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        if (groupId != 6) {
            // The label matters. "break menuGroups" leaves both switches and returns true without
            // the analytics calls. A plain break inside the inner switch reaches those calls and
            // then returns true.
            menuGroups:
            switch (groupId) {
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(1, itemIndex);
                            return true;
                        }
                        requestWriteSettingsPermission(1, itemIndex);
                        return true;
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(2, itemIndex);
                            return true;
                        }
                        requestWriteSettingsPermission(2, itemIndex);
                        return true;
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(3, itemIndex);
                            return true;
                        }
                        requestWriteSettingsPermission(3, itemIndex);
                        return true;
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(itemIndex);
                            if (selectedItem != null) {
                                String text = getShareText(selectedItem);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to, AppInfo.getName(this, fallbackNameId))
                                        : text;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                    break;
                default:
                    switch (groupId) {
                        case 11:
                            if (playlist != null) {
                                AudioItem selectedItem = playlist.getItem(itemIndex);
                                if (selectedItem != null && selectedItem.isRemote() && !selectedItem.source.isLive()) {
                                    // Each PendingIntent gets its own request code from IdGenerator.
                                    // PendingIntents that differ only in extras count as the same
                                    // one, and with flag 0 an existing one is reused with its old
                                    // extras. Without a fresh code, two rows downloaded one after
                                    // another could autoplay the first row's index.
                                    int requestCode = IdGenerator.next();
                                    // The PLAY request carries the row index, the playlist id, the
                                    // manager's action prefix, the title and a PendingIntent that
                                    // starts the manager's load. It is wrapped in a PendingIntent
                                    // that goes to the cache service with the download.
                                    Playlist currentPlaylist = playlist;
                                    String title = selectedItem.title;
                                    Intent playIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.PLAY",
                                            null, this, AudioService.class);
                                    playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX",
                                            itemIndex);
                                    playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE",
                                            0);
                                    if (currentPlaylist != null) {
                                        playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_ID",
                                                currentPlaylist.id);
                                    }
                                    playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_MANAGER_PREFIX",
                                            Audio536277_PlaylistManager.getActionPrefix());
                                    if (title != null && !title.isEmpty()) {
                                        playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TITLE",
                                                title);
                                    }
                                    Intent loadIntent = Audio536277_PlaylistManager.createLoadIntent(this,
                                            "Audio536277_playlist.json");
                                    playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_LOAD_INTENT",
                                            PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                    PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                    if (autoplayIntent != null) {
                                        // A bound cache service is called directly. Otherwise a
                                        // DOWNLOAD intent carries the same URL and autoplay
                                        // request. Both paths continue to the analytics calls.
                                        if (cacheService != null) {
                                            cacheService.startDownload(selectedItem.url, false, true, autoplayIntent);
                                            break;
                                        }
                                        Intent downloadIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI",
                                                selectedItem.url);
                                        downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY",
                                                true);
                                        downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT",
                                                autoplayIntent);
                                        startService(downloadIntent);
                                        break;
                                    }
                                    // Reached only when no PendingIntent could be made.
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                    return true;
                                }
                            }
                            break menuGroups;
                        case 12:
                            // Queues the download without autoplay, through the bound service or
                            // else a DOWNLOAD intent with AUTOPLAY false.
                            if (playlist != null) {
                                AudioItem selectedItem = playlist.getItem(itemIndex);
                                if (selectedItem != null && selectedItem.isRemote() && !selectedItem.source.isLive()) {
                                    if (cacheService != null) {
                                        cacheService.queueDownload(selectedItem.url);
                                        return true;
                                    }
                                    Intent downloadIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI",
                                            selectedItem.url);
                                    downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY",
                                            false);
                                    startService(downloadIntent);
                                    return true;
                                }
                            }
                            break menuGroups;
                        case 13:
                            // Cancelling needs the bound cache service. There is no intent
                            // fallback.
                            if (playlist != null && cacheService != null) {
                                AudioItem selectedItem = playlist.getItem(itemIndex);
                                if (selectedItem != null) {
                                    cacheService.cancelDownload(selectedItem.url);
                                    return true;
                                }
                            }
                            break menuGroups;
                        case 14:
                        // Both groups just play the row, then continue to the analytics calls.
                        case 15:
                            playTrack(itemIndex);
                            break;
                        case 16:
                            // Pause and stop apply only to a playable row of the playlist the
                            // service holds.
                            if (audioService != null && playlist != null
                                    && playlist.isSameAs(audioService.getPlaylist())
                                    && playlist.isItemPlayable(itemIndex)) {
                                audioService.startIndex = 0;
                                audioService.setRestartPending(false);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                                return true;
                            }
                            break menuGroups;
                        case 17:
                            if (audioService != null && playlist != null
                                    && playlist.isSameAs(audioService.getPlaylist())
                                    && playlist.isItemPlayable(itemIndex)) {
                                audioService.startIndex = 0;
                                audioService.setRestartPending(false);
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                                return true;
                            }
                            break menuGroups;
                        // Rewinding a playable row of the service's playlist also seeks the player
                        // to 0. For any other row, only the cache service's saved position is reset,
                        // and only when the cache service is bound.
                        case 18:
                            if (audioService != null && playlist != null) {
                                boolean changed = false;
                                if (playlist.isSameAs(audioService.getPlaylist())
                                        && playlist.isItemPlayable(itemIndex)) {
                                    audioService.startIndex = 0;
                                    audioService.setRestartPending(false);
                                    audioService.seekTo(0);
                                    if (cacheService != null) {
                                        cacheService.setItemProgress(playlist.getItemKey(itemIndex), 0);
                                    }
                                    changed = true;
                                } else if (cacheService != null) {
                                    cacheService.setItemProgress(playlist.getItemKey(itemIndex), 0);
                                    changed = true;
                                }
                                if (changed) {
                                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                        return true;
                                    }
                                }
                            }
                            break menuGroups;
                        case 19:
                            if (playlist != null) {
                                AudioItem selectedItem = playlist.getItem(itemIndex);
                                if (selectedItem != null) {
                                    if (cacheService != null) {
                                        cacheService.deleteCached(selectedItem.url);
                                        return true;
                                    }
                                    Intent deleteIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI",
                                            selectedItem.url);
                                    startService(deleteIntent);
                                    return true;
                                }
                            }
                            break menuGroups;
                        default:
                            return super.onContextItemSelected(item);
                    }
                    getEventPrefix();
                    getActivityTitleForAnalytics();
                    return true;
            }
        } else if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(itemIndex);
            if (selectedItem != null) {
                selectedItem.source.isLive();
                trackInfoItem = selectedItem;
                showDialog(DIALOG_PROGRESS);
            }
        }
        return true;
    }

    /**
     * The row must exist in the adapter and the service must exist, otherwise only the cursor
     * moves. The service gets this playlist and a PLAY request for the index. When not yet bound,
     * the same intent is also used to bind, and onServiceConnected refreshes the UI.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null ?
                (AudioItem) adapter.getItem(trackIndex) :
                null);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setRestartPending(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Clearing the view makes refreshPlayerUi take the title from the service again
            // instead of keeping the current text.
            trackTitleView = null;

            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlayerUi();
            }
        }
    }

    /**
     * The seek bar is looked up on each call because onStop clears it. When the service plays this
     * list, the bar is enabled, sized from the duration, positioned, and polled by progressUpdater
     * while playing. Otherwise every control is reset, the title shows no_track and the list is
     * redrawn.
     */
    private void refreshPlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        if (audioService != null && isPlayingCurrentPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());

                if (trackTitleView == null ||
                        statusText == null ||
                        statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getTrackTitle());
                }

                String time;
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    time = TimeFormat.format(position);
                } else {
                    seekBar.setProgress(0);
                    time = "0:00";
                }
                setCurrentTimeText(time);

                int duration = audioService.getDuration();
                // A duration of -1 from the service is shown as "0:00".
                setTotalTimeText(duration != -1 ?
                        TimeFormat.format(duration) : "0:00");

                if (audioService.isPlaying()) {
                    // Removing before posting keeps a single polling chain even when this method
                    // runs many times in a row.
                    seekBar.removeCallbacks(progressUpdater);
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser filters out progress set by code, from progressUpdater and the
                    // receivers, so only drags seek. The time label follows the drag even if the
                    // service has since switched lists.
                    if (fromUser && audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(TimeFormat.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            updatePlayButtons(audioService.isPlaying());
        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTimeBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the caller says the service
     * is playing and it is playing this playlist.
     */
    private void updatePlayButtons(boolean isPlaying) {
        isPlaying = (isPlaying && isPlayingCurrentPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * statusText is saved in the instance bundle and compared against no_track by the receivers
     * and refreshPlayerUi.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    // Builds "title (artist, album, year)" plus the link where the item allows it.
    private String getShareText(AudioItem item) {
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
                // Worked cases: artist "A" and year "1999" give "T (A, 1999)". Album "B" alone
                // gives "T (B)". Year alone gives "T (1999)". With none of the three the title
                // stays "T". A stream URL "u" is appended after a space, as in "T (A) u".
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
                text = item.hasStreamUrl() ? (title.length() > 0 ? title + " " : title) + item.url : title;
            } else {
                String uri = item.url;
                if (uri != null && uri.length() > 0) {
                    text = item.url;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Needs the bound cache service and a non-empty name, and checks the file at the path the
     * cache service gives for it.
     */
    private boolean isCachedFilePresent(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getCachedPath(fileName)).exists();
    }

    /**
     * A null URL never counts as new.
     */
    private boolean isNewStreamUrl(String url) {
        return url != null && !url.equals(lastBadStreamUrl);
    }

    /**
     * Artist, album and year are always blanked, so the dialog hides those sections for these
     * items. With stream data, the stream title follows the item title after a blank line, and the
     * status lines list online state, listeners, peak, maximum and bitrate.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastInfo metadata) {
        String shoutcast;
        // ShoutcastInfo.empty() is compared by identity. Only that exact instance, or null,
        // counts as having no stream data.
        if (metadata != null && metadata != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = metadata.getStreamTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + metadata.getStreamTitle()
                    : item.title;
            shoutcast = new StringBuilder()
                    .append(getString(metadata.onlineFlag != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate)))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * The task and item are cleared first, so a later save no longer records a fetch in progress.
     * The dialog swap is posted to the handler, so it runs on the activity's thread whatever
     * thread the callback arrives on.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS);
                    fillTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    // The stream uri is checked against lastBadStreamUrl here, but the result is not kept.
                    isNewStreamUrl(item.url);
                }
            });
        }
    }

    /**
     * Before API 23 no special access is needed, so this is always true there.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as phone-capable. Only PHONE_TYPE_NONE rules the device
     * out.
     */
    private boolean isPhoneCapable() {
        TelephonyManager telephoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return !(telephoneManager != null &&
                telephoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    }

    // requestCode: 1 ringtone, 2 notification sound, 3 alarm sound
    private void setRingtoneWithPermission(int requestCode, int selectedIndex) {
        pendingRequestCode = requestCode;
        pendingItemIndex = selectedIndex;
        // Without storage permission, the user first sees the rationale dialog when Android
        // suggests one. The grant result returns through onRequestPermissionsResult under the same
        // code 1–3, which names the ringtone type.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio536277.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingItemIndex = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // With permission already held, the ringtone is set at once and the pending values are
            // cleared.
            switch (requestCode) {
                case 1:
                    setRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingItemIndex = -1;
        }
    }


    /**
     * OK opens the system write-settings screen for this application's package. Cancel, the back
     * key or any other button clears the pending request.
     */
    private void requestWriteSettingsPermission(int requestCode, int selectedIndex) {
        pendingRequestCode = requestCode;
        pendingItemIndex = selectedIndex;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.privibex.OraIsoMulehTerbaru2019DidiKempot"));
                        startActivityForResult(intent, RequestCodeWriteSettingsPermission);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), listener, onCancelListener);
    }

    /**
     * After the settings screen, the pending request goes on to the storage permission check if
     * access was granted, and is dropped otherwise. With no break, this case falls into the
     * default, so the base class also receives the result.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent intent) {
        switch (requestCode) {
            case RequestCodeWriteSettingsPermission: {
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingItemIndex != -1) {
                        setRingtoneWithPermission(pendingRequestCode, pendingItemIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingItemIndex = -1;
                }
            }
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Codes 1–3 set the matching type for the pending row, and only when the first result is
        // granted. An empty result array, from an interrupted request, does nothing. The pending
        // values are cleared for every code.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingItemIndex = -1;
    }

    /**
     * Checks run in order: storage mounted, playlist present, index valid, not a live stream, and
     * phone radio for the ringtone type. Each failure shows a toast and stops. SetRingtoneService
     * does the work and reports through the RINGTONE_SET or ERROR broadcast.
     */
    private void setRingtone(int selectedIndex, int ringtoneType) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem selectedItem = playlist.isValidIndex(selectedIndex) ? playlist.getItem(selectedIndex) : null;
        if (selectedItem != null) {
            if (selectedItem.source.isLive()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                        getRingtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG).show();
                return;
            }

            boolean canSetRingtone = isPhoneCapable();
            if (!canSetRingtone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_ITEM",
                    selectedItem);
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_FOLDER",
                    playlist.folder);
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_TYPE",
                    ringtoneType);
            startService(intent);
        } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types named here are valid. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId = R.string.ringtone;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resId);
    }

    /**
     * The same listener serves both buttons, so it tells them apart by the which argument. A
     * dismissal goes to cancelListener.
     */
    private void showConfirmDialog(String text,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        android.support.v7.app.AlertDialog dialog = builder.setMessage(text)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
    }

    /**
     * Managed dialogs are created once and reused until removeDialog. The track-info view is kept
     * in trackInfoView for onPrepareDialog and for saving the scroll position. Cancelling the
     * progress dialog cancels the fetch, and it is removed so the next request builds it again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true);
                android.support.v7.app.AlertDialog dialog = builder.setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, listener).
                        setOnCancelListener(onCancelListener).
                        create();
                return dialog;
            }
            case DIALOG_PROGRESS: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                return dialog;
            }
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * The track-info dialog shows each section only when its text is non-empty. Preparing the
     * progress dialog starts the fetch: a live stream's status page through DownloadCallbacks, an
     * asset through AssetMetadataTask, and any other URL through FileMetadataTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                // The saved scroll position is posted, so it applies after layout. It is restored
                // only when a description is shown, and the method returns there.
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            // Kept in a final local, so the callbacks still have the item after showTrackInfo
            // clears the field.
            final AudioItem pendingItem = this.trackInfoItem;
            if (pendingItem != null) {
                if (pendingItem.source.isLive()) {
                    // A live stream is only queried when its uri differs from lastBadStreamUrl. Otherwise
                    // the dialog opens straight away with empty metadata and no network request.
                    if (isNewStreamUrl(pendingItem.url)) {
                        this.trackInfoItem = pendingItem;
                        DownloadCallbacks.DownloadCallbackListener listener = new DownloadCallbacks.DownloadCallbackListener() {
                            @Override
                            public void onDownloadComplete(String url, String html) {
                                showTrackInfo(pendingItem, ShoutcastInfo.parseHtml(html));
                            }

                            @Override
                            public void onDownloadFailed(String url) {
                                // Without the status page the dialog shows the item alone.
                                showTrackInfo(pendingItem, ShoutcastInfo.empty());
                            }
                        };
                        DownloadCallbacks task = new DownloadCallbacks(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{pendingItem.url});
                        return;
                    }
                    showTrackInfo(pendingItem, ShoutcastInfo.empty());
                    return;
                }
                this.trackInfoItem = pendingItem;
                AssetMetadataTask.OnGetAssetMetadataListener listener = new AssetMetadataTask.OnGetAssetMetadataListener() {
                    @Override
                    public void onGetAssetMetadata(AssetFileDescriptor afd, final AudioInfo info) {
                        // The task reports from its worker thread, so the dialogs are changed on
                        // the thread that created this activity.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                trackInfoTask = null;
                                trackInfoItem = null;
                                removeDialog(DIALOG_PROGRESS);
                                // An empty title from the file's metadata falls back to the
                                // playlist's title. The file's artist, album and year replace the
                                // saved values.
                                trackInfoTitle = info.title.length() > 0 ? info.title : pendingItem.title;
                                trackInfoAlbum = info.album;
                                trackInfoArtist = info.artist;
                                trackInfoYear = info.year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = pendingItem.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(DIALOG_TRACK_INFO);
                            }
                        });
                    }
                };
                if (pendingItem.isAsset()) {
                    AssetMetadataTask task = new AssetMetadataTask(listener);
                    trackInfoTask = task;
                    try {
                        String uri = pendingItem.url;
                        String folder = playlist != null ? playlist.folder : null;
                        // Example: folder "music" and URL "a.mp3" open "music/a.mp3". A null or
                        // empty folder opens "a.mp3" as it is.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_PROGRESS);
                                    fillTrackInfo(pendingItem, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }
                FileMetadataTask task = new FileMetadataTask(listener);
                trackInfoTask = task;
                task.execute(new String[]{pendingItem.url});
                return;
            }
            // With no pending item, the progress dialog is removed and nothing is fetched.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_PROGRESS);
                    }
                });
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.showIn(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running metadata fetch, so its callback does not show dialogs for a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        String label = getString(R.string.Audio536277_activity_title);
        return label;
    }
    private AudioService audioService;

    /**
     * On connect, the UI is rebuilt first and the blinker restarted for a paused track of this
     * list. Then the playlists are reconciled: an empty service list receives this one, and a
     * matching one replaces this one. Last, any pending auto-play runs.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();

            serviceBound = true;
            refreshPlayerUi();

            if (audioService != null && isPlayingCurrentPlaylist() &&
                    audioService.getPlayerState() == AudioService.PlayerState.Paused) {
                startTimeBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);
                } else if (playlist.isSameAs(serviceList)) {
                    // From here the activity, the adapter and the service share one Playlist
                    // instance, so index changes made by the service show in the list.
                    playlist = serviceList;
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);

                    AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }

                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            updateModeIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Each tick flips the current-time text between visible and invisible. stopTimeBlink forces it
     * visible again.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkVisible ?
                        View.VISIBLE :
                        View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Lower-cases "Audio", giving "audio_event".
     */
    private static String getEventPrefix() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Wires the controls and the list first, then restores the dialog and title state from a saved
     * bundle. Auto-play is taken only on a fresh start, so recreation does not replay. The
     * playlist comes from resources, from the manager, or is already on its way through the
     * manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio536277_activity_title);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated view keeps the id from its own layout.
            controlsStub.setInflatedId(View.NO_ID);
            View inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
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

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (fallbackNameId == -1) {
            fallbackNameId = AppInfo.getId(this);
        }

        // true while the track info dialog is being shown or fetched
        boolean trackInfoPending = false;
        // These values mirror onSaveInstanceState. A saved fetch item counts as pending track info
        // even when the dialog flag was false.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadStreamUrl = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (trackInfoItem != null) {
                trackInfoPending = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean(StartProgressWhenReady);
            needRefreshAction = savedInstanceState.getBoolean(NeedRefreshAction);
            playlistExpandable = savedInstanceState.getBoolean(PlaylistIsExpandable);
        }

        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        boolean havePlaylist = Audio536277_PlaylistManager.isLoading(this);
        // Unless the manager is already loading, an expandable list is loaded through it. A fixed
        // list is built straight from the resource arrays with no service round-trip.
        if (!havePlaylist) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio536277_track_types, R.array.Audio536277_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // While track info is pending, a max age of 0 is passed to the manager. Otherwise
                // 24 hours is passed, as 86,400,000 ms.
                long maxAgeMillis = (trackInfoPending || showingTrackInfo) ?
                        0 :
                        Double.valueOf(PLAYLIST_TTL * 3600000.0)
                                .longValue();
                loadPlaylist(maxAgeMillis);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.cacheKey = "Audio536277/playlist_976338_417767_536277";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audio536277_track_files,
                        R.array.Audio536277_track_titles,
                        R.array.Audio536277_track_descriptions,
                        R.array.Audio536277_track_types);
                resourceExpander.expansionType = ExpansionType.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClass = getClass().getName();
                playlist = resourceExpander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // The manager is already at work, and its answer arrives through the receiver
            // registered in onStart. The flags are set again only on a fresh start, because a
            // saved bundle already restored them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio536277_track_types, R.array.Audio536277_track_files);
                needRefreshAction = playlistExpandable;
            }

            boolean pending = Audio536277_PlaylistManager.isExpanding(this);
            if (pending) {
                showRefreshIcon();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.showIn(this, adLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        applyThemeColors(-1);
    }

    /**
     * Before the options menu exists, the request is remembered in startProgressWhenReady, and
     * onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshIcon() {
        boolean delayShowRefresh;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            delayShowRefresh = false;
        } else {
            delayShowRefresh = true;
        }
        startProgressWhenReady = delayShowRefresh;
    }

    private void hideRefreshIcon() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Binds once per start with the START action, and registers each receiver only if onStop has
     * cleared it, so no receiver is registered twice. The player UI is refreshed last with
     * whatever service state is already known.
     */
    @Override
    protected void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }


        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED");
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

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536277.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlayerUi();
    }

    // Brings the cache state of every playlist item in line with the files on disk and the player.
    final class CacheSyncTask extends AsyncTask {
        Audio536277 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // A pinned entry stays pinned only while keep-cached is on and its file exists. An
            // unpinned DOWNLOADED entry is pinned under that same test, otherwise reset to NONE.
            // With auto-download, QUEUED remote entries that are not live are queued again.
            // Playing or streaming states on rows other than the current one become STOPPED.
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.cacheService != null) {
                boolean keepCached = CachePreferences.isKeepCached();
                boolean autoDownload = CachePreferences.isAutoDownload();
                if (activity.audioService != null) {
                    boolean isSamePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service holds another list, rows are compared with
                    // AudioItem.empty(), and the current-row branch below is skipped because
                    // isSamePlaylist is false.
                    AudioItem currentItem = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.url;
                            boolean isCurrent = item.isSameTrack(currentItem);
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    if (!(keepCached && activity.isCachedFilePresent(cacheItem.filename))) {
                                        activity.cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCached && activity.isCachedFilePresent(cacheItem.filename)) {
                                        activity.cacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                if (autoDownload && status == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.source.isLive()) {
                                        activity.cacheService.queueDownload(item.url);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
                                        && (!isSamePlaylist || !isCurrent)) {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row takes STREAMING, PLAYING or PAUSED from the service.
                            // A stopped service leaves its state unchanged.
                            if (isSamePlaylist && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheState playStatus;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.cacheService;
                                        playStatus = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.cacheService;
                                        playStatus = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.cacheService;
                                    playStatus = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemState(uri, playStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the service, only the pin and downloaded bookkeeping runs. Rows that
                    // need no change are skipped without setting changed.
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.url;
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    if (keepCached && activity.isCachedFilePresent(cacheItem.filename)) {
                                        continue;
                                    }
                                    activity.cacheService.setItemFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepCached && activity.isCachedFilePresent(cacheItem.filename)) {
                                        activity.cacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * The list is redrawn only for a finished task that changed something.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
