/*
 * Runs a screen that lists the tracks of one playlist and drives their playback through
 * AudioService, with play, pause, previous, next, shuffle and repeat controls, a seek bar and a
 * context menu for each track. In onCreate the playlist is either built straight from string-array
 * resources or, when those resources need expanding, requested from Audio536278_PlaylistManager,
 * whose local broadcasts later replace the playlist field. onStart binds AudioService and
 * registers three local broadcast receivers, and onStop undoes each of these, so broadcasts reach
 * the screen only between the two calls. The playlist field, the bound audioService and the saved
 * shuffle and repeat preferences are the state that the receivers, click handlers and menu
 * handlers share. Context menu actions set a track as ringtone, notification or alarm sound once
 * the needed permissions are granted, share a description of a track, manage cached downloads, or
 * open a track info dialog that background metadata tasks fill.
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

import com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioListAdapter.ContextMenuListener;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioListAdapter.ItemClickListener;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioService.PlayerState;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.AdvanceMode;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.ExpansionType;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.PlaylistExpander;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.RepeatMode;
import com.privibex.OraIsoMulehTerbaru2019DidiKempot.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons and its own item and context-menu
 * listener for the list rows: refreshPlaylistView passes this three times when it creates the
 * AudioListAdapter, so row taps arrive in onItemClick and row menus in onCreateContextMenu and
 * onContextItemSelected.
 */
public class Audio536278 extends AndromoActivity implements View.OnClickListener, ItemClickListener, ContextMenuListener {

    // Fields
    private static boolean sEnabled = true;
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable asks it
     * with the key material.
     */
    private static AndromoActivity.ParentReachability parentChecker = new AndromoActivity.ParentReachability();

    /**
     * The playlist this screen shows. It is replaced when the playlist manager broadcasts a loaded
     * or expanded list, and onServiceConnected swaps it for the service's own instance when
     * isSameAs matches, so the list and the service then refer to one object and share its current
     * index.
     */
    private Playlist playlist;
    private PendingTask pendingLoadTask;

    /**
     * Looked up once in onCreate. Several handlers call getAdapter on it without a null check, so
     * the layout must contain R.id.recycler before any of them run.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Reloaded from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Obtained in onCreate, before onStart registers the receivers with it; onStop unregisters
     * them from this same instance.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Each receiver field is non-null only between onStart and onStop; the null checks in both
     * methods keep each receiver registered at most once.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Taken from the binder in onServiceConnected and cleared in onDestroy. Nearly every handler
     * checks it for null, because clicks and broadcasts can arrive before the binding completes.
     */
    private AudioService audioService;
    /**
     * Set only through cacheServiceConnection. Where it is null, the context menu handlers fall
     * back to sending intents to AudioCacheService instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    /**
     * Cancelled and dropped in onStop; its doInBackground checks isCancelled on each item, so a
     * cancel ends the walk early.
     */
    private CacheSyncTask cacheSyncTask;
    private boolean cacheBound;

    /**
     * Set true in onRetainCustomNonConfigurationInstance and back to false by the next onPause.
     */
    private boolean retainingInstance;
    /**
     * Rotation of the default display when onCreate ran; stays -1 when no display was returned.
     */
    private int lastRotation = -1;

    /**
     * The refresh menu item while the options menu shows it, else null. startRefreshAnimation
     * expands its action view when it exists and otherwise defers through startProgressWhenReady.
     */
    private MenuItem refreshItem;
    /**
     * True when the track resources need expansion by the playlist manager. It gates saving in
     * onStop and reloading in onRestart, and survives recreation through the saved state key
     * PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    /**
     * Records a refresh animation requested before the options menu existed; onCreateOptionsMenu
     * starts the animation once it has found refreshItem.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; on first creation it follows
     * playlistExpandable, afterwards it comes from the saved state.
     */
    private boolean needRefreshAction;
    /**
     * Inflated anew each time onCreateDialog builds dialog 2; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * True while the track info dialog is open; its OK button and cancel listener clear it, and
     * onCreate uses it to reload the playlist at once instead of after a day.
     */
    boolean showingTrackInfo;
    /**
     * The trackInfo strings are written by fillTrackInfo, shown by onPrepareDialog for dialog 2
     * and carried across recreation in the saved state; an empty or null value hides that section
     * of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, saved while it is shown, restored after layout in
     * onPrepareDialog and reset to 0 whenever new info arrives.
     */
    int trackInfoScrollY;
    /**
     * The background metadata fetch for the track info dialog; the progress dialog's cancel
     * listener and onDestroy cancel it, and showTrackInfo clears it when the result is in.
     */
    MetadataTask metadataTask;
    /**
     * Track whose info is being fetched. It is saved as a parcelable, and its presence after a
     * restore counts as a fetch in progress when onCreate picks the reload age.
     */
    AudioItem pendingItem;
    /**
     * Compared by differsFromLastBadUrl: a live stream whose url equals it skips the download and
     * shows empty stream info. Being volatile, a write on any thread is seen by the next read.
     */
    volatile String lastBadUrl;
    /**
     * Reused by showToast, so a new message replaces the text of the one toast instead of queuing
     * another.
     */
    private Toast toast = null;

    /**
     * The view fields below are looked up lazily on first use; onStop clears seekBar and
     * trackTitleView, and playTrack clears trackTitleView, so the next use finds them again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. Several handlers
     * compare it with the no_track string to decide whether a title may be blanked, and it is
     * restored from the saved state.
     */
    private String statusText;
    private int toolbarColor;
    /**
     * Both colors start equal and are replaced by applyThemeColors from onCreate and again from
     * onToolbarSwatchReady.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;

    /**
     * serviceBindRequested keeps onStart from binding a second time while a bind is pending;
     * onStop clears both flags only when the bind had completed.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * These flags gate the context menu entries and handlers for ringtone, notification, alarm and
     * share, and whether the options menu keeps its share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * -1 until onCreate fills it from AppInfo; the share handlers use it to get the app name when
     * no track text is available.
     */
    int appId = -1;
    /**
     * Flipped on every blink tick; it decides whether the next tick shows or hides the current
     * time.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it from showTrackInfo
     * and onPrepareDialog run on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Which sound type waits on a permission (1 ringtone, 2 notification, 3 alarm) and for which
     * playlist position; -1 in both means nothing waits. They are cleared when the request
     * completes, is declined or the dialog is cancelled.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestIndex = -1;

    /**
     * Track index from the AutoPlayTrack extra on first creation; it is played once the service
     * binds or the list refreshes, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Forced to false in onCreate; when true, track 0 is played once, the same way autoPlayTrack
     * is.
     */
    private boolean pendingAutoPlay;

    /**
     * Receives the AudioService binding requested in onStart or playTrack and brings the screen
     * and the service's playlist in line.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder baseBinder) {
            // The null checks on audioService below allow for this lookup yielding null.
            audioService = (AudioService) ((ServiceBinder) baseBinder).serviceRef.get();
            serviceBound = true;

            // Runs before the playlists are reconciled below, so the controls first reflect
            // whatever the service is already playing.
            refreshPlaybackUi();

            if (audioService != null) {
                // A paused track of this playlist is shown by blinking the current time.
                if (isPlayingThisPlaylist()) {
                    if (audioService.getPlayerState() == PlayerState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            }

            // Reconciles the two playlists: an empty service playlist is seeded with this one; a
            // matching one (isSameAs) replaces this activity's copy so list and service share one
            // object; a different non-empty one is left playing untouched.
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    // If the current service playlist is empty, initialize it
                    // with the playlist we're listening to.
                    audioService.setPlaylist(playlist);
                    // Each place in this class that hands a playlist to the service also resets
                    // startIndex to 0.
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);
                } else if (playlist.isSameAs(currentPlaylist)) {
                    // From here on the activity and the service hold the same Playlist, so index
                    // changes made by either are visible to both.
                    playlist = currentPlaylist;
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);

                    AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }

                // A track from the AutoPlayTrack extra wins over pendingAutoPlay, and both are
                // consumed so a later reconnect does not replay them. E.g. an extra of 3 plays
                // index 3 and leaves autoPlayTrack at -1 and pendingAutoPlay false.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }

            // The icons follow the saved preferences rather than the service's playlist, matching
            // what the shuffle and repeat buttons read when toggled.
            updateShuffleIcon(getSavedShuffleMode());
            updateRepeatIcon(getSavedRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder baseBinder) {
            // Once set, the cache handlers call this service directly instead of sending it
            // intents.
            audioCacheService = (AudioCacheService) ((ServiceBinder) baseBinder).serviceRef.get();
            cacheBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.prefetch("Audio536278_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // Clears the pending load task along with the binding flag.
            pendingLoadTask = null;
        }
    };

    /**
     * Each tick flips currentTimeView between visible and invisible, so a paused position blinks;
     * stopBlinking stops the Blinker and forces the view back to visible.
     */
    private Blinker blinkController = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                // The flag flips after use, so with blinkVisible false the first tick hides the
                // time and the second shows it.
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Classes
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles the playlist manager's results: a loaded or expanded list replaces the playlist
         * field and goes to the service when the service has none or the same one, a missing saved
         * list triggers expansion, and an expansion error ends the refresh animation.
         */
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            String action = intent.getAction();
            RepeatMode repeatMode = null;
            ShuffleMode shuffleMode = null;
            Playlist newPlaylist = null;

            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced below, so isSameAs compares the service's
                // list against the playlist that was on screen, not the new one.
                boolean updatePlayer = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                // The saved modes override whatever modes the loaded list carried, so a reload
                // does not undo the user's shuffle or repeat choice.
                repeatMode = getSavedRepeatMode();
                shuffleMode = getSavedShuffleMode();
                // The manager publishes its result through this static getter; a null result
                // leaves the screen and the service unchanged.
                newPlaylist = Audio536278_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // setItemsFromServicePlaylist carries the service's current track into the new
                    // list before the adapter is given it, so the row being played stays marked.
                    setItemsFromServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getSavedShuffleMode());
                    updateRepeatIcon(getSavedRepeatMode());
                    // The loaded list is saved again at once; the expanded branch below does not
                    // save here, as expandPlaylist asks the manager to save after expanding.
                    savePlaylist();
                    if (updatePlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    // Refreshes the controls and resumes the blink for a paused track, the same
                    // way onServiceConnected does.
                    refreshPlaybackUi();
                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            if (audioService.getPlayerState() == PlayerState.Paused) {
                                if (blinkController != null) {
                                    blinkController.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no stored list to load, the playlist is rebuilt from the resources through
                // the manager.
                expandPlaylist();
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Whether the service has no playlist or is using this one
                boolean updatePlayer = (audioService != null) && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                // Same steps as the loaded branch, except that nothing is saved and the refresh
                // animation ends afterwards.
                repeatMode = getSavedRepeatMode();
                shuffleMode = getSavedShuffleMode();
                newPlaylist = Audio536278_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setItemsFromServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getSavedShuffleMode());
                    updateRepeatIcon(getSavedRepeatMode());

                    if (updatePlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Runs even when the manager returned no playlist, so the spinner does not keep
                // turning.
                stopRefreshAnimation();
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusValue = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS");
                if (statusValue != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for any status name it
                    // does not know. Only an expansion error affects this screen, by ending the
                    // refresh animation.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            String action = intent.getAction();

            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.STATE");
                intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);

                // The STATE extra must name a PlayerState constant; valueOf throws otherwise.
                switch (PlayerState.valueOf(state)) {
                    case Playing:
                        refreshPlaybackUi();
                        // Playing refreshes the whole control bar, which also restarts the
                        // one-second progress ticker.
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        // Paused shows the play button and blinks the time to mark the held
                        // position.
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    case Stopped:
                        // Stopped puts the seek bar and time back to zero; the seek bar is looked
                        // up again because onStop clears the field.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();

                        // The title is cleared after a stop unless it already shows the no_track
                        // text, so a stop does not erase that placeholder.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing already shows the pause button and the new title, with the
                        // position at zero, before playback starts.
                        if (audioService != null) {
                            setTrackTitle(audioService.getTrackTitle());
                        }

                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                }

                // Every state change redraws the rows so they can reflect the new player state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is in the same units as getDuration, which refreshPlaybackUi
                    // set as the seek bar's maximum, and TimeFormat turns it into the time text.
                    int position = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                }
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.NOW_PLAYING_TEXT");
                // An empty text falls back to the no_track placeholder; while the service is
                // stopped any other text is blanked unless the placeholder is already shown.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getPlayerState() == PlayerState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                text = "";
                            }
                        }
                    }
                }

                setTrackTitle(text);
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR".equals(action)) {
                // Service errors are shown in place of the track title; a broadcast without a
                // message changes nothing.
                String message = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    // Brings the cache states of the playlist's items in line with the files and the player
    final class CacheSyncTask extends AsyncTask {
        /**
         * Walks every playlist item off the main thread. For each url the cache reports as
         * downloaded it reconciles the pinned flag and the state with the keep-cached setting and
         * the file on disk, queues QUEUED remote non-live items when auto-download is on, and
         * stops stale playing states. The service's current track then gets STREAMING, PLAYING or
         * PAUSED. It returns whether anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = playlist;
            boolean changed = false;
            // Without a playlist or a bound cache service nothing is checked and the result is
            // false.
            if (currentPlaylist != null && audioCacheService != null) {
                boolean keepCached = CachePreferences.isKeepCached();
                boolean autoDownload = CachePreferences.isAutoDownload();
                if (audioService != null) {
                    boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                    // With another playlist in the service the current item is AudioItem.empty(),
                    // and the samePlaylist checks below keep any item here from being treated as
                    // current.
                    AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    // Checking isCancelled per item lets the cancel in onStop end a long walk
                    // early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.url;
                            boolean isCurrent = item.isSameTrack(currentItem);
                            if (audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                                // A pinned entry stays pinned only while keep-cached is on and its
                                // file still exists. E.g. keep-cached off, or the file deleted,
                                // clears the pin.
                                if (cacheItem.pinned) {
                                    if (!(keepCached && isCachedFileAvailable(cacheItem.filename))) {
                                        audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // An unpinned DOWNLOADED entry is pinned when it may be kept
                                    // and its file exists; otherwise its state goes to NONE.
                                    // Either way the list changed.
                                    if (keepCached && isCachedFileAvailable(cacheItem.filename)) {
                                        audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // Auto-download only queues remote items that are not live
                                // streams, since a live stream has no file to fetch.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.source.isLive()) {
                                        audioCacheService.queueDownload(item.url);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!samePlaylist || !isCurrent)) {
                                    // A PLAYING or STREAMING mark left on an item the service is
                                    // not playing is set to STOPPED.
                                    audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current track gets its live state whether or not it is
                            // downloaded, so the row shows streaming, playing or paused.
                            if (samePlaylist && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setItemState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        audioCacheService.setItemState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setItemState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound player only the pin and DOWNLOADED pass runs; playing states
                    // are left as they are.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.url;
                            if (audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    if (!(keepCached && isCachedFileAvailable(cacheItem.filename))) {
                                        audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCached && isCachedFileAvailable(cacheItem.filename)) {
                                        audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService cacheService = audioCacheService;
            }
            // Boxed for the raw AsyncTask signature; onPostExecute unboxes it.
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // A cancelled run never refreshes the list; a completed run refreshes it only when
            // some state changed.
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio536278_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id given in its own layout file instead of
            // taking one from the stub.
            stub.setInflatedId(View.NO_ID);
            View controlsTop = stub.inflate();
            if (controlsTop == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The buttons are wired to onClick here; the prev and next buttons are only found, not
        // kept in fields.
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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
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

        // Looked up once; later share actions read the app name through this id.
        if (appId == -1) {
            appId = AppInfo.getId(this);
        }

        boolean currentlyFetchingImageData = false;
        // Each key read here matches one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pending item means a metadata fetch was under way, which makes the reload
            // below happen at once.
            currentlyFetchingImageData = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown at once; refreshPlaybackUi may replace it once the
            // service is bound.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The extra is read only on first creation, so recreating the activity does not replay the
        // autoplay request.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Reset on every creation, so only autoPlayTrack can ask for a track to play from here.
        pendingAutoPlay = false;

        boolean scheduleLoadTask = false;
        // While the manager is already loading or expanding, no new load is started; the pending
        // work reports back through PlaylistManagerReceiver.
        if (Audio536278_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandability is computed only on first creation; after recreation it comes from the
            // saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio536278_track_types, R.array.Audio536278_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Resumes the refresh spinner for an expansion that was running before recreation.
            if (Audio536278_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            // With an idle manager, expandable resources are loaded through the manager and others
            // are built here.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio536278_track_types, R.array.Audio536278_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                scheduleLoadTask = true;
            } else {
                // Non-expandable resources are turned into a playlist on the spot and shown
                // without a round trip through the manager.
                PlaylistExpander builder = new PlaylistExpander(this);
                builder.cacheKey = "Audio536278/playlist_976338_417767_536278";
                builder = builder.fromResources(this, R.array.Audio536278_track_files, R.array.Audio536278_track_titles,
                        R.array.Audio536278_track_descriptions, R.array.Audio536278_track_types);
                builder.expansionType = ExpansionType.AUTOMATIC;
                // The new list starts in the saved shuffle and repeat modes.
                builder.shuffleMode = getSavedShuffleMode();
                builder.repeatMode = getSavedRepeatMode();
                // The class name is the playlist's owner; the cache key is its id, which isSameAs
                // comparisons and the PLAYLIST_ID extra rely on.
                builder.ownerClass = this.getClass().getName();
                playlist = builder.build();
                refreshPlaylistView();
            }
        }

        if (scheduleLoadTask) {
            // Reload at once while track info is shown or being fetched, else only after a day
            long maxAge = (!showingTrackInfo && !currentlyFetchingImageData) ? 86400000L : 0L;
            loadPlaylistIfStale(maxAge);
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showIn(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the colors from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is read from the dialog only while it shows; otherwise the key is absent and
        // the restore defaults to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.showIn(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Rebuilds the control bar from the service. While the service plays this playlist it enables
     * the seek bar, copies duration and position when prepared, starts the one-second ticker if
     * playing and installs the seek listener; otherwise it resets everything to zero with the
     * no_track title.
     */
    private void refreshPlaybackUi() {
        // Looked up on each call because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            // Without a seek bar in the layout nothing else is updated either.
            return;
        }

        if (audioService != null && isPlayingThisPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                // The service title is used only when no title is shown yet or the placeholder is,
                // so a text from a broadcast, such as an error message, is kept.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getTrackTitle());
                }

                int playPosition = audioService.getPosition();
                // -1 means the position is unknown. E.g. getPosition -1 shows 0:00 with the thumb
                // at the start, while 65000 passes 65000 to the seek bar and TimeFormat.
                if (playPosition != -1) {
                    seekBar.setProgress(playPosition);
                    setCurrentTimeText(TimeFormat.format(playPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }

                int totalTime = audioService.getDuration();
                if (totalTime != -1) {
                    setTotalTimeText(TimeFormat.format(totalTime));
                } else {
                    setTotalTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    // Starts the ticker; progressRunnable keeps re-posting itself while the
                    // service plays.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }

            // The listener is replaced on each refresh and acts only on the service bound at the
            // time it fires.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress calls from this class report fromUser false and are ignored, so
                    // only a drag by the user seeks.
                    if (fromUser) {
                        if (audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }

                            // The time text follows the thumb even when the service is on another
                            // playlist and no seek happens.
                            setCurrentTimeText(TimeFormat.format(progress));
                        }
                    }
                }
            });

            // The button shown follows the service's playing flag, filtered again by
            // updatePlayPauseButtons.
            updatePlayPauseButtons(audioService.isPlaying());
        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();

            // Redraws the rows so no track stays marked as playing.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Ticks once a second while the service plays: copies the position to the seek bar and time
     * text and re-posts itself. It stops once the service is not playing, onStop has cleared the
     * seekBar field, or audioService is null.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int playPosition = audioService.getPosition();
                    if (playPosition != -1) {
                        seekBar.setProgress(playPosition);
                        setCurrentTimeText(TimeFormat.format(playPosition));
                    } else {
                        // SeekBar limits progress to its range, so -1 puts the thumb at the start.
                        seekBar.setProgress(playPosition);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Shows exactly one of play and pause: pause when the caller reports playing and the service
     * is on this playlist, play otherwise. E.g. true while the service plays another playlist
     * still shows play.
     */
    private void updatePlayPauseButtons(boolean service) {
        boolean playing;

        if (service && isPlayingThisPlaylist()) {
            playing = true;
        } else {
            playing = false;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {

                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks icon and tint per mode: OFF uses the repeat icon in inactiveColor, ALL_TRACKS the same
     * icon in activeColor, ONE_TRACK the repeat-one icon in activeColor. Any other value is tinted
     * inactive and returns early.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int indicatorColor;

            switch (repeatMode) {
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_repeat_black_24dp));
                // No repeating
                indicatorColor = inactiveColor;
                break;

            case ALL_TRACKS:
                // Repeating on a per-playlist basis
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_repeat_black_24dp));
                int color = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
                repeatIndicator.setColorFilter(color);
                indicatorColor = activeColor;
                break;

            case ONE_TRACK:
                // Repeating on a per-item basis
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_repeat_one_black_24dp));
                indicatorColor = activeColor;
                break;
            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_repeat_black_24dp));
                repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                return;
            }

            repeatIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a repeat mode to the service, the on-screen playlist, the icon and the REPEAT_MODE
     * preference, in that order; the preference is what getSavedRepeatMode, the repeat button and
     * the options menu read later. A null or empty msg skips the toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes the file before returning, on the calling thread.
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * SEQUENTIAL sets the shuffle icon in inactiveColor; SHUFFLE keeps the current drawable and
     * tints it activeColor; any other value tints inactive and returns early.
     */
    private void updateShuffleIcon(ShuffleMode shuffleMode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            int indicatorColor = inactiveColor;
            switch (shuffleMode) {
            case SEQUENTIAL:
                // Sequential playback
                imageButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_shuffle_black_24dp));
                break;
            case SHUFFLE:
                // Randomized playback
                indicatorColor = activeColor;
                // Keep default image
                break;
            default:
                imageButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                return;
            }

            imageButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the mode on this playlist and on the service's playlist, shuffling them when the mode
     * is SHUFFLE, then updates the icon and the PLAYLIST_MODE preference. When the service list
     * matches this one it is not shuffled a second time; otherwise it gets its own shuffle.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String msg) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // With no bound service only this playlist and the preference change; the service picks up
        // the saved mode later through onServiceConnected.
        Playlist servicePlaylist = audioService != null ?
                audioService.getPlaylist() : null;

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    boolean sameList = servicePlaylist.matches(playlist);
                    if (!sameList) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * statusText is updated even when the view is missing, so saved state and the placeholder
     * comparisons stay correct.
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

    private void setCurrentTimeText(String time) {
        // The blinker and stopBlinking also use this cached view, so they do nothing until it has
        // been looked up once.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Stores the first fully visible row (0 when there is none, e.g. an empty list) as listIndex,
     * which refreshPlaylistView scrolls back to, plus the playlist's player state and current
     * index. These go to this activity's own preferences, not to the named file of getPrefs.
     */
    private void savePlaybackState() {
        if (layoutManager == null) {
            return;
        }

        int selectedId = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (selectedId == RecyclerView.NO_POSITION) {
            selectedId = 0;
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", selectedId);

                if (playlist != null) {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * The named preferences file that holds REPEAT_MODE and PLAYLIST_MODE; any context opening the
     * same name shares these modes.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioActivity", Context.MODE_PRIVATE);
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Selects the position, hands the playlist to the service and sends it the play action with
     * TRACK_INDEX. If the binding is not live it also binds with the same intent, and
     * refreshPlaybackUi then runs from onServiceConnected. Nothing is sent when audioService is
     * null or the adapter has no item at position.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            // The index is set even when no play command follows, so the row selection moves
            // regardless.
            playlist.setCurrentIndex(position);
        }

        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setRestartPending(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", position);
            startService(intent);
            // Cleared so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                return;
            }

            refreshPlaybackUi();
        }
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
     * Builds the row menu: the item id carries the position and the group id the action that
     * onContextItemSelected dispatches on (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share).
     * An invalid position gets no entries at all.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry appears only on devices isPhoneDevice accepts.
        if (ringtoneEnabled && isPhoneDevice()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }

        if (notificationEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    private boolean isPhoneDevice() {
        // A missing TelephonyManager counts as a phone, so only a device reporting PHONE_TYPE_NONE
        // is treated as unable to take a ringtone.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position holds an
     * item, the item is not live, and a ringtone goes to a phone; each failure shows a toast and
     * stops. Otherwise SetRingtoneService gets the item, the playlist folder and the
     * RingtoneManager type.
     */
    private void setItemAsSound(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
        }

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                    .show();
            return;
        } else if (item.source.isLive()) {
            String name = getSoundTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, name), Toast.LENGTH_LONG).show();
            return;
        } else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    private void loadPlaylistIfStale(long maxAge) {
        // Sends the LOAD action to the playlist manager with the playlist file name and maxAge in
        // milliseconds; onCreate passes 0 or one day, onRestart one day.
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.action.LOAD", null, this, Audio536278_PlaylistManager.class);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", "Audio536278_playlist.json");
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private static String getEventName() {
        // E.g. Audio lower-cased gives audio, and the suffix makes audio_event.
        String eventName = "Audio".toLowerCase();
        eventName += "_event";
        return eventName;
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other type throws
     * IllegalArgumentException. setItemAsSound only passes those three.
     */
    private String getSoundTypeName(int type) {
        int resourceId = 0;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            resourceId = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            resourceId = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_ALARM:
            resourceId = R.string.alarm_sound;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resourceId);
    }

    private void expandPlaylist() {
        // Publishes a playlist built without fromResources, carrying only the cache key, modes and
        // owner, as the manager's current playlist, then sends EXPAND with the four resource ids,
        // the file name and SAVE_AFTER_EXPANDING. The spinner runs until PLAYLIST_EXPANDED or an
        // expansion error arrives.
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio536278_PlaylistManager.class);
        PlaylistExpander builder = new PlaylistExpander(this);
        builder.cacheKey = "Audio536278/playlist_976338_417767_536278";
        builder.expansionType = ExpansionType.AUTOMATIC;
        builder.shuffleMode = getSavedShuffleMode();
        builder.repeatMode = getSavedRepeatMode();
        // The owner class and cache key match those onCreate uses, so the expanded list compares
        // as the same playlist as the one built there.
        builder.ownerClass = this.getClass().getName();

        Audio536278_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID", R.array.Audio536278_track_files);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio536278_track_titles);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio536278_track_descriptions);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio536278_track_types);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", "Audio536278_playlist.json");
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshAnimation();
    }

    private void refreshPlaylistView() {
        // Creates the adapter on the first call and afterwards only gives it the new list, then
        // scrolls to the saved listIndex and runs any pending autoplay.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audio536278));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        int listIndex = 0;
        if (prefs != null) {
            // listIndex is the row savePlaybackState stored in onPause or before a refresh; it
            // defaults to the top.
            listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

        // With no service yet the autoplay request is kept for onServiceConnected, which plays it
        // without the checks below.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.isSameAs(currentPlaylist);

                // Autoplay only takes over while the service has no track ready, or while it is paused
                // on a different playlist. Otherwise the request is dropped without playing.
                if (!audioService.isPrepared() ||
                        (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                // The request is consumed whether or not it played.
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.isSameAs(currentPlaylist);

                if (!audioService.isPrepared() ||
                        (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            pendingAutoPlay = false;
        }
    }

    private void savePlaylist() {
        // The SAVE intent carries only the file name, so the list to save is published first
        // through setCurrentPlaylist.
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.action.SAVE", null, this, Audio536278_PlaylistManager.class);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME", "Audio536278_playlist.json");
        Audio536278_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands the new playlist to the service, keeping the service's current track selected
    private void setItemsFromServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a bound service or a new list. If the service holds a list that is
        // neither equal to the old on-screen list nor the same as the new one, it returns without
        // handing over. Otherwise the new list's current index is moved to the service's current
        // track and the list takes the service's player state before it is handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.normalize();
                if (!servicePlaylist.isEqual(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    // The service's own index is trusted only while it still points at the item
                    // being played. E.g. index 4 holding some other item falls back to a search of
                    // newPlaylist by item, then by url.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUrl(currentItem.url);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // A result of -1, or any out-of-range index, leaves the new list's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                newPlaylist.playerState = audioService.getPlayerState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    private boolean isCachedFileAvailable(String path) {
        // Null or empty paths and an unbound cache service count as unavailable; otherwise the
        // file at the cache service's path must exist.
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCachedPath(path)).exists();
    }

    private boolean isPlayingThisPlaylist() {
        // The test most handlers use to decide whether service events and transport buttons apply
        // to this screen.
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void applyThemeColors(int parsedColor) {
        // -1 takes activeColor from the toolbar theme's primary color, or keeps the current value
        // when there is no toolbar theme; any other value is used as is. inactiveColor is the
        // theme's secondary color derived from activeColor, or activeColor without a theme.
        if (parsedColor == -1) {
            int themeId = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                activeColor = ThemeUtils.getPrimaryColor(ThemeUtils.resolveTheme(this, themeId));
            }
        } else {
            activeColor = parsedColor;
        }

        inactiveColor = activeColor;
        int themeId = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.resolveTheme(this, themeId), activeColor);
        }

        // Transport buttons and the time and title texts take activeColor; the shuffle and repeat
        // indicators start in inactiveColor until their update methods retint them.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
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
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.play) {
            // User pressed play button
            if (audioService != null) {
                // Play hands this playlist to the service first, so the button always plays from
                // this screen's list, at its current index or 0 without a list.
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", playlist != null ?
                        playlist.getCurrentIndex() : 0);
                intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            // User pressed pause button
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            // User pressed stop button
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // User pressed previous track button
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.next) {
            // User pressed next track button
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // The toggle reads the saved mode rather than the playlist's, so it flips whatever the
            // preference last held.
            ShuffleMode shuffleMode = getSavedShuffleMode();
            if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF,
            // each with its own toast.
            RepeatMode repeatMode = getSavedRepeatMode();
            switch (repeatMode) {
                case ALL_TRACKS:
                    repeatMode = RepeatMode.OFF;
                    this.setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                    break;
                case OFF:
                    repeatMode = RepeatMode.ONE_TRACK;
                    this.setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    repeatMode = RepeatMode.ALL_TRACKS;
                    this.setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                    break;
            }
        }
    }

    /**
     * Builds the share text: the title, then album, artist and year in parentheses joined by
     * commas with empty ones skipped, then the url when the item has a stream url; with no title,
     * only the url. E.g. title T, artist A and year Y without album give T (A, Y). The result is
     * wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String complete = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean gotAlbum = album != null && album.length() > 0;
                boolean gotArtist = artist != null && artist.length() > 0;
                boolean gotYear = year != null && year.length() > 0;
                if (gotAlbum || gotArtist || gotYear) {
                    complete = title + " (";

                    if (gotAlbum) {
                        complete += album;
                        if (gotArtist) {
                            complete += ", " + artist;
                        }

                        if (gotYear) {
                            complete += ", " + year;
                        }
                    } else if (gotArtist) {
                        complete += artist;
                        if (gotYear) {
                            complete += ", " + year;
                        }
                    } else if (gotYear) {
                        complete += year;
                    }

                    complete += ")";
                } else {
                    complete = title;
                }

                boolean shareable = item.hasStreamUrl();
                if (shareable) {
                    if (complete.length() > 0) {
                        complete += " ";
                    }

                    complete += item.url;
                }
            } else {
                if (item.url != null && item.url.length() > 0) {
                    complete = item.url;
                }
            }
        }

        return getString(R.string.listening_to, complete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int position = menuItem.getItemId();
        // An id of -1 holds no position, so the base class handles the item.
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }

        Intent shareIntent = null;
        int errorResId = 0;

        int groupId = menuItem.getGroupId();
        switch (groupId) {
            // Group 6 sets pendingItem and opens the progress dialog; onPrepareDialog for dialog 3
            // then starts the fetch.
            case 6: {
                // Fetch the track info, then show it
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        item.source.isLive();
                        pendingItem = item;
                        showDialog(3);
                    }
                }
                break;
            }

            // Groups 14 and 15 both play the chosen position.
            case 14:
            case 15:
                // Change to a different track
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Group 16 pauses only when the chosen row is the current track of the list the
            // service is playing; for any other row nothing is sent.
            case 16:
                // Pause the current track
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && position == playlist.getCurrentIndex()) {
                        audioService.startIndex = 0;
                        audioService.setRestartPending(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                        return true;
                    }
                }
                break;
            case 17:
                // Stop the current track
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && position == playlist.getCurrentIndex()) {
                        audioService.startIndex = 0;
                        audioService.setRestartPending(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                        return true;
                    }
                }
                break;
            // Group 18 restarts the current track at 0 and zeroes its stored progress; for any
            // other row only the stored progress is zeroed, and only with a bound cache service.
            case 18:
                // Reset the playback position
                boolean positionSet = false;
                if (audioService != null && playlist != null) {
                    boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                    boolean currentTrack = position == playlist.getCurrentIndex();

                    if (samePlaylist && currentTrack) {
                        audioService.startIndex = 0;
                        audioService.setRestartPending(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getItemKey(position), 0);
                        }
                        positionSet = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemProgress(playlist.getItemKey(position), 0);
                        positionSet = true;
                    }

                    if (positionSet) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
                break;
            // Each sound type first needs the write-settings permission and then the storage
            // permission; the group id is passed on as the request code.
            case 1:
                // Ringtone
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, position);
                    } else {
                        requestWriteSettingsThenSetRingtone(1, position);
                    }
                }
                break;
            case 2:
                // Notification sound
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, position);
                    } else {
                        requestWriteSettingsThenSetRingtone(2, position);
                    }
                }
                break;
            case 3:
                // Alarm sound
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, position);
                    } else {
                        requestWriteSettingsThenSetRingtone(3, position);
                    }
                }
                break;
            // Group 19 deletes the cached file directly through a bound cache service, or sends a
            // DELETE intent when none is bound.
            case 19:
                // Remove the cached file
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(item.url);
                        } else {
                            Intent deleteIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", item.url);
                            startService(deleteIntent);
                            return true;
                        }
                    }
                }
                break;
            // Group 11 downloads a remote non-live track and plays it after: a PLAY intent with
            // position, playlist id, manager prefix, title and a pending LOAD of the playlist file
            // is wrapped in a PendingIntent and handed to the download as its autoplay action.
            case 11:
                // Download, then play
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        if (item.isRemote() && !item.source.isLive()) {
                            // A fresh IdGenerator request code keeps this PendingIntent from
                            // reusing the slot of an earlier one with the same action and
                            // component, since extras alone do not tell PendingIntents apart.
                            int requestCode = IdGenerator.next();
                            Playlist autoPlayContext = playlist;
                            String title = item.title;
                            Intent autoPlayIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.PLAY", null, this,
                                    AudioService.class);
                            autoPlayIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", position);
                            autoPlayIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);

                            if (autoPlayContext != null) {
                                // The playlist id lets the receiver of the play intent tell which
                                // list the position belongs to.
                                autoPlayIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_ID", autoPlayContext.id);
                            }

                            String prefix = Audio536278_PlaylistManager.getActionPrefix();
                            autoPlayIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_MANAGER_PREFIX", prefix);

                            if (title != null && !title.isEmpty()) {
                                autoPlayIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TITLE", title);
                            }

                            Intent loadIntent = Audio536278_PlaylistManager.createLoadIntent(this, "Audio536278_playlist.json");
                            PendingIntent pendingLoadIntent = PendingIntent.getService(this, IdGenerator.next(),
                                    loadIntent, 0);
                            autoPlayIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode,
                                    autoPlayIntent, 0);

                            if (pendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(item.url, false, true, pendingIntent);
                                } else {
                                    Intent cacheIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", item.url);
                                    cacheIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(cacheIntent);
                                }
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                return true;
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                    }
                }
                break;
            // Group 12 queues the download without autoplay, through the bound cache service or a
            // DOWNLOAD intent with AUTOPLAY false.
            case 12:
                // Download for later
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        if (item.isRemote() && !item.source.isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(item.url);
                                return true;
                            } else {
                                Intent cacheIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", item.url);
                                cacheIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                                return true;
                            }
                        }
                    }
                }
                break;
            // Group 13 cancels only through a bound cache service; without one nothing is sent.
            case 13:
                // Cancel the download
                if (playlist != null) {
                    AudioCacheService cacheService = audioCacheService;
                    if (cacheService != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            cacheService.cancelDownload(item.url);
                            return true;
                        }
                    }
                }
                break;
            // Group 4 shares the track description as plain text; a missing playlist or item shows
            // an error toast instead.
            case 4:
                // Share
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            String complete = describeTrack(item);
                            if (complete.length() == 0) {
                                String appName = AppInfo.getName(this, appId);
                                complete = getString(R.string.listening_to, appName);
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, complete);
                        } else {
                            errorResId = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        errorResId = R.string.error_no_playlist;
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    } else if (errorResId != 0) {
                        Toast.makeText(this, errorResId, Toast.LENGTH_LONG).show();
                    }
                }

                break;
            default:
                return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    /**
     * Records the request, then: with WRITE_EXTERNAL_STORAGE granted it sets the sound now and
     * clears the record; if a rationale should be shown it asks through a dialog whose OK requests
     * the permission; otherwise it requests directly. The request code doubles as the sound type,
     * which onRequestPermissionsResult maps back.
     */
    private void setRingtoneWithPermission(int requestCode, int requestIndex) {
        pendingRequestCode = requestCode;
        pendingRequestIndex = requestIndex;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    setItemAsSound(requestIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setItemAsSound(requestIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setItemAsSound(requestIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingRequestIndex = -1;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // OK requests the permission with the recorded code; any other button or a cancel
            // clears the record, so no stale request is resumed later.
            showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Audio536278.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    pendingRequestCode);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestCode = -1;
                            pendingRequestIndex = -1;
                            break;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    pendingRequestCode = -1;
                    pendingRequestIndex = -1;
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    requestCode);
        }
    }

    /**
     * Below Android M the write-settings permission is granted at install, so the check passes.
     */
    private boolean canWriteSettings() {
        boolean allowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            allowed = Settings.System.canWrite(this);
        }
        return allowed;
    }

    /**
     * Records the request and explains the need; OK opens the system write-settings screen for
     * this package with request code 50, and onActivityResult resumes from there.
     */
    private void requestWriteSettingsThenSetRingtone(int requestCode, int requestIndex) {
        pendingRequestCode = requestCode;
        pendingRequestIndex = requestIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.privibex.OraIsoMulehTerbaru2019DidiKempot"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingRequestIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingRequestIndex = -1;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingRequestIndex != -1) {
                        setRingtoneWithPermission(pendingRequestCode, pendingRequestIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingRequestIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Maps codes 1, 2 and 3 back to ringtone, notification and alarm. An empty grantResults counts
     * as denied, and the record is cleared after any code, including ones passed to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestCode = -1;
        pendingRequestIndex = -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        boolean success = super.onCreateOptionsMenu(inflater, menu, false);
        return success;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean gotItem = true;

        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.refresh:
                // User clicked the Refresh items
                savePlaybackState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    gotItem = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    gotItem = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    gotItem = false;
                }
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                gotItem = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                gotItem = false;
                break;

            case R.id.share:
                // Share prefers the service's prepared track (its title plus its url when
                // streamable), then a description of the playlist's current item, and falls back
                // to the app name.
                String shareText = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getTrackTitle();

                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }

                    AudioItem item = audioService.getCurrentItem();
                    if (item != null) {
                        boolean shareable = item.hasStreamUrl();

                        if (shareable) {
                            if (shareText.length() > 0) {
                                shareText += " ";
                            }
                            shareText += item.url;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = describeTrack(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    String appName = AppInfo.getName(this, appId);
                    shareText = getString(R.string.listening_to, appName);
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            default:
                gotItem = false;
                break;
        }

        if (!gotItem) {
            boolean success = super.onOptionsItemSelected(menuItem);
            if (success) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        // Saving on each pause keeps listIndex current for the next refreshPlaylistView.
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);

        if (dialogId == 2) {
            // A dialog without track info or without its view is left as created.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }

            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                // An empty title shows the track_has_no_title text.
                String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle :
                        getString(R.string.track_has_no_title);
                textView.setText(title);
            }

            View header = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (header != null) {
                    header.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (header != null) {
                    header.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            header = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (header != null) {
                    header.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (header != null) {
                    header.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            header = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (header != null) {
                    header.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (header != null) {
                    header.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            header = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (header != null) {
                    header.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (header != null) {
                    header.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            header = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (header != null) {
                    header.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);

                    // Posted so the scroll runs after the dialog is laid out. E.g. a restored
                    // trackInfoScrollY of 300 brings the text back to that offset.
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
                if (header != null) {
                    header.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
        } else if (dialogId == 3) {
            AudioItem item = pendingItem;
            // With no item to fetch, ClearPendingRunnable is posted instead of run inline, so it
            // runs after onPrepareDialog returns.
            if (item == null) {
                if (handler != null) {
                    handler.post(new ClearPendingRunnable(this));
                }
                return;
            }

            boolean liveStream = item.source.isLive();
            if (liveStream) {
                // A live stream whose url equals lastBadUrl skips the download and opens the
                // dialog with empty stream info.
                if (!differsFromLastBadUrl(item.url)) {
                    showTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }

                pendingItem = item;
                // Live streams get their stream details through a download task fed with the url.
                TrackInfoDownloadCallback callback = new TrackInfoDownloadCallback(this, item);

                DownloadCallbacks downloadTask = new DownloadCallbacks(callback);
                metadataTask = downloadTask;
                downloadTask.execute(new String[] { item.url });
            } else {
                pendingItem = item;
                TrackInfoFileCallback callback = new TrackInfoFileCallback(this, item);

                boolean isAsset = item.isAsset();
                if (isAsset) {
                    AssetMetadataTask assetTask = new AssetMetadataTask(callback);
                    metadataTask = assetTask;

                    try {
                        String file = item.url;
                        String assetFolder = playlist != null ? playlist.folder : null;
                        // Assets live under the playlist folder when one is set. E.g. folder audio
                        // and url a.mp3 open audio/a.mp3; an empty folder opens a.mp3.
                        if (assetFolder != null && !"".equals(assetFolder)) {
                            file = assetFolder + "/" + file;
                        }

                        assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(file) });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed open clears the fetch state and posts LoadFailedRunnable to
                        // report it.
                        metadataTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new LoadFailedRunnable(this, item));
                        }
                    }
                } else {
                    // Items that are neither live nor assets are read by FileMetadataTask from
                    // their url.
                    FileMetadataTask fileTask = new FileMetadataTask(callback);
                    metadataTask = fileTask;
                    fileTask.execute(new String[] { item.url });
                }
            }
        }
    }

    // Fills the fields shown by the track info dialog
    private void fillTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
        String shoutcastText;
        // Stream details appear only for a real result, not for ShoutcastInfo.empty(). A non-empty
        // song title is added under the track title after a blank line.
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // E.g. title T with stream title S gives T, a blank line, then S; an empty stream
            // title leaves just T.
            trackInfoTitle = shoutcastInfo.getStreamTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + shoutcastInfo.getStreamTitle() : item.title;
            // The stream details are five lines: online or offline, current and unique listeners,
            // peak listeners, maximum listeners and bitrate.
            shoutcastText = new StringBuilder()
                    .append(getString(shoutcastInfo.onlineFlag != 0
                            ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(shoutcastInfo.currentListeners), Integer.valueOf(shoutcastInfo.uniqueListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastInfo.peakListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastInfo.maxListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastInfo.bitrate)))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }

        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are always blanked here, so dialog 2 hides their sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private boolean differsFromLastBadUrl(String url) {
        // A null url counts as the bad one, so it is not fetched. E.g. with lastBadUrl null, any
        // non-null url differs.
        boolean differs = false;
        if (url != null) {
            differs = !url.equals(lastBadUrl);
        }
        return differs;
    }

    /**
     * Clears the fetch state at once, then on the handler's thread closes the progress dialog,
     * fills the fields, resets the scroll and opens dialog 2, whatever thread calls it.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, shoutcastInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastBadUrl(item.url);
                }
            });
        }
    }

    // TrackInfoFileCallback and LoadFailedRunnable take these steps of showTrackInfo in turn.

    /** The fetch is over, so nothing is pending any more. */
    static void clearTrackInfo(Audio536278 activity) {
        activity.metadataTask = null;
        activity.pendingItem = null;
    }

    /** New info opens scrolled to the top. */
    static void applyTrackInfoText(Audio536278 activity) {
        activity.trackInfoScrollY = 0;
    }

    /** Closes the progress dialog of the fetch. */
    static void hideTrackInfoSpinner(Audio536278 activity) {
        activity.removeDialog(3);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;

        switch (dialogId) {
            case 2:
                // Track info
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK and cancel both mark the dialog closed, so it is not reopened
                                // from saved state.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case 3:
                // Progress while the track info is fetched
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling does nothing while no fetch runs.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });

                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
        }

        return dialog;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();

            if (subMenu != null) {
                ShuffleMode shuffleMode = getSavedShuffleMode();
                int itemId = shuffleMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                menuItem = subMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getSavedRepeatMode();
                int itemId = R.id.repeat_mode_off;

                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                }

                menuItem = subMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        boolean show = super.onPrepareOptionsMenu(menu);

        return show;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed: an EXPANDED status from the manager triggers
        // another expansion, SAVED reloads the file when it is older than a day, and any other
        // status does nothing.
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audio536278_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change in progress; the next onPause clears the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio536278_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding only after a completed bind; a bind still pending keeps serviceBindRequested
        // set.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
        // The blinker is started again by onServiceConnected after the next onStart binds.
        stopBlinking();
    }

    @Override
    protected void onStart() {
        super.onStart();

        this.playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.START", null, Audio536278.this, AudioService.class);
            serviceIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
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
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // The playlist manager receiver is registered after the binding request, so a loaded or
        // expanded list may arrive before or after onServiceConnected; both paths hand the list to
        // the service.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536278.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    private void startRefreshAnimation() {
        // Expands the refresh item's action view when the menu exists; otherwise the request waits
        // in startProgressWhenReady for onCreateOptionsMenu.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        // Also drops a deferred request, so a later menu build does not start a spinner for
        // finished work.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }

        startProgressWhenReady = false;
    }

    private void stopBlinking() {
        // Acts only once currentTimeView has been found; forcing it visible keeps a stop between
        // ticks from leaving the time hidden.
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same click listener serves OK and Cancel and tells them apart by the button id;
     * dismissing the dialog goes to the cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener);
        dialogBuilder.create().show();
    }

    /**
     * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL when it is absent. valueOf either returns a
     * constant or throws IllegalArgumentException for a name that is no ShuffleMode, so with
     * preferences present the fallback chain below is not reached.
     */
    private ShuffleMode getSavedShuffleMode() {
        ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String shuffleText = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
            shuffleMode = ShuffleMode.valueOf(shuffleText);
        }

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Same pattern as getSavedShuffleMode with REPEAT_MODE and a default of OFF; a stored name
     * that is no RepeatMode makes valueOf throw.
     */
    private RepeatMode getSavedRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String repeatText = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatText);
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private void showToast(String message) {
        // Null and empty messages are ignored; the first call creates the toast and later calls
        // reuse it with new text.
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

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio536278_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout controlLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlLayout != null) {
                controlLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(textColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

}
