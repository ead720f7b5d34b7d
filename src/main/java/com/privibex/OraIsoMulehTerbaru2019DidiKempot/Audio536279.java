/*
 * Shows one audio playlist with a player bar and per-row context actions, while playback runs in a
 * bound AudioService and loading, expanding and saving of the list run in a playlist-manager
 * service. Requests go out as intents and answers come back as local broadcasts, which the inner
 * receivers turn into a new Playlist pushed to the player through syncPlaylistWithService. The
 * playlist, the audioService set on connect and the auto-play fields are shared by lifecycle
 * callbacks, receivers and the service connection, so each null-checks before acting. onStart
 * binds and registers receivers; onStop saves, unbinds and unregisters.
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
 * Acts as click listener for the player-bar buttons and as the adapter's row-click and
 * context-menu listener, so button taps reach onClick and row events reach onItemClick and
 * onCreateContextMenu here.
 */
public class Audio536279 extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    /**
     * Ids passed to showDialog and removeDialog; onCreateDialog builds and onPrepareDialog fills
     * the dialog for each id.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to continue
     * the pending sound request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * 86,400,000 ms is 24 hours (24 × 60 × 60 × 1000); passed to the manager in loadPlaylist as
     * the maximum age of the saved playlist file.
     */
    private static final long MAX_CACHE_AGE = 86400000L;

    private static boolean sharedEnabled = true;
    
    /**
     * Vibrant swatch colour last applied as the player bar background in onToolbarSwatchReady.
     */
    private int toolbarColor;
    
    /**
     * Rows of the playlist; onCreate sets it, and several methods use it without a null check, so
     * they depend on onCreate having run.
     */
    protected RecyclerView playlistView;
    /**
     * Its first completely visible row is stored as listIndex by savePlaybackPosition and scrolled
     * back to by refreshPlaylistView.
     */
    protected LinearLayoutManager layoutManager;
    
    /**
     * The list shown here. It is replaced when the manager broadcasts a loaded or expanded list,
     * and by the player's own instance in onServiceConnected when both describe the same list, so
     * index changes made on either side land on one object.
     */
    private Playlist playlist;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy;
     * onServiceDisconnected leaves it set.
     */
    private AudioService audioService;
    /**
     * In-process broadcast manager used to register and unregister the three receivers below.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Each receiver field doubles as its registration flag: non-null means registered in onStart,
     * and onStop unregisters and nulls it so the next onStart registers a fresh one.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Set by cacheConnection. When it is null, the cache actions in onContextItemSelected fall
     * back to starting AudioCacheService with DOWNLOAD or DELETE intents.
     */
    private AudioCacheService audioCacheService;
    private PendingTask trackHolder;
    /**
     * Cancelled and dropped in onStop, so its result does not reach a stopped activity.
     */
    private CacheSyncTask cacheSyncTask;
    
    // Track info dialog fields:
    private View trackInfoView;
    /**
     * Values shown by the track info dialog, plus the description's scroll offset.
     * showTrackInfoFields fills them, onPrepareDialog copies them into the views, and
     * onSaveInstanceState and onCreate carry them across recreation so the dialog can be rebuilt
     * without a new fetch.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * -1 means not looked up yet; onCreate fills it from AppInfo.getId, and both share actions use
     * it to name the app when there is no track text.
     */
    int appNameId = -1;
    
    /**
     * Item whose info is being fetched. It is set before showDialog(DIALOG_PROGRESS), whose
     * preparation starts the fetch, and cleared when the fetch ends, fails or is cancelled; while
     * set it is saved as a Parcelable and read back in onCreate.
     */
    AudioItem pendingItem;
    /**
     * Running fetch, kept so cancelling the progress dialog or onDestroy can cancel it.
     */
    MetadataTask trackInfoTask;
    /**
     * volatile, so a write made on one thread is visible to reads on another without locking.
     */
    volatile String lastBadStreamUrl;
    
    /**
     * Last text put in the track title view. It is kept even when the view is missing, saved
     * across recreation, and compared with the no_track string to decide whether a player title
     * may overwrite it.
     */
    private String statusText;
    /**
     * Refresh action item, set only when needRefresh holds; expanding its action view is how
     * refresh progress is shown.
     */
    private MenuItem refreshMenuItem;
    /**
     * needRefresh keeps the refresh menu item; refreshInProgress records a progress request made
     * before the menu existed, which onCreateOptionsMenu replays.
     */
    private boolean needRefresh, refreshInProgress;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean configChanging;
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int lastRotation = -1;
    
    /**
     * True when the track resource arrays describe an expandable playlist; it gates loading in
     * onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    private boolean autoPlayOnRefresh;
    /**
     * One-shot auto-play index read from the launching intent's AutoPlayTrack extra, -1 for none.
     * onServiceConnected and refreshPlaylistView each reset it once they act on it, so a requested
     * track is started at most once per launch.
     */
    private int autoPlayTrack = -1;
    
    /**
     * Sound request id (1 to 3) and row position waiting for a permission answer; -1 in both means
     * nothing is pending.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionPosition = -1;
    
    /**
     * True while the track info dialog should be up; set by showTrackInfo, cleared by the dialog's
     * OK and cancel, and saved so a recreated activity loads its playlist with age 0 while it is
     * up.
     */
    boolean showingTrackInfo;

    /**
     * Player-bar views, looked up lazily by the setters because the bar is inflated from a
     * ViewStub in onCreate; onStop drops trackTitleView and seekBar so they are looked up again
     * after restart.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    /**
     * Read from podcast preferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one already on
     * screen.
     */
    private Toast toast = null;

    /**
     * Tints for active and inactive controls; applyToolbarTint replaces both from the toolbar
     * theme or the toolbar swatch.
     */
    private int accentColor = -536870913;
    private int inactiveColor = -536870913;
    
    /**
     * serviceBound is true between connect and unbind. bindRequestedFlag marks a bind already
     * asked for, so onStart does not call bindService again while one is pending; onStop resets
     * both.
     */
    private boolean serviceBound = false;
    private boolean bindRequestedFlag = false;
    
    /**
     * Static, so one reachability checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentReachability parentChecker = new AndromoActivity.ParentReachability();
    
    // Context menu options:
    private boolean ringtoneEnabled = true;
    /**
     * Gates for the context menu entries and the share action; all start true and nothing in this
     * class changes them.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
    /**
     * Phase of the elapsed-time blink; flipped by each run of the blinker runnable.
     */
    private boolean blinkState = false;
    /**
     * Created on the thread that builds the activity, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Each run toggles the elapsed time between visible and invisible, so two runs make one blink.
     * startBlinking starts it while playback is paused and resetPlaybackUi stops it.
     */
    private Blinker blinkScheduler = new Blinker(new Runnable() {
        @Override
        public final void run() {
            // The blinker may run before the time view has been looked up, in which case the run
            // does nothing and blinkState is not flipped.
            if (Audio536279.this.currentTimeView != null) {
                TextView v;

                if (blinkState) {
                    v = Audio536279.this.currentTimeView;
                    v.setVisibility(View.VISIBLE);
                } else {
                    v = Audio536279.this.currentTimeView;
                    v.setVisibility(View.INVISIBLE);
                }
                blinkState = !blinkState;
            }
        }
    });
    
    /**
     * Builds the share text for one item. A non-empty title gets album, artist and year in
     * parentheses, comma-separated in that order with missing parts left out, and a stream item
     * then gets its url after a space. Without a title the url alone is used. Example: title Song,
     * album A, no artist, year 1999 gives Song (A, 1999). The result is always wrapped in the
     * listening_to format, even for a null item.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = null;
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (item.hasStreamUrl()) {
                    if (title.length() > 0)
                        title += " ";
                    title += item.url;
                }
                nowPlaying = title;
            } else {
                String uri = item.url;
                if (uri != null && uri.length() > 0)
                    nowPlaying = item.url;
                else
                    nowPlaying = "";
            }
        } else
            nowPlaying = "";
        return getString(R.string.listening_to, nowPlaying);
    }
    
    /**
     * requestID 1, 2 and 3 mean ringtone, notification and alarm. These are the same numbers used
     * as context-menu group ids and as cases in onRequestPermissionsResult. position is the playlist
     * position. Both are kept in the pendingPermission fields because the grant arrives in a later
     * callback.
     */
    private void requestStoragePermission(int requestID, int position) {
        int permissionCheck;

        pendingPermissionRequest = requestID;
        pendingPermissionPosition = position;

        // Already granted: the else branch acts at once. Otherwise the answer arrives later in
        // onRequestPermissionsResult with requestID as the request code.
        permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When the platform says a rationale is due, the user confirms first; OK issues the
            // request with the stored id, while Cancel or a dismissal clears the pending fields so
            // no later callback acts on them.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audio536279.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionRequest);
                                break;

                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionPosition = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestID);
            }
        } else {
            // Maps the request id to the matching RingtoneManager type; an id outside 1 to 3 does
            // nothing but still clears the pending fields.
            switch (requestID) {
                case 1:
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionRequest = -1;
            pendingPermissionPosition = -1;
        }
    }

    /**
     * One listener serves both buttons, so it must branch on which; a cancel such as the back key
     * goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Bridges binding and playlist state. On connect it takes the service from the binder, redraws
     * the player bar, starts the blink if this playlist is paused, reconciles the two playlists,
     * fires any pending auto-play, then refreshes the shuffle and repeat icons from saved
     * preferences.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            // Set before updatePlaybackUi and playTrackAt run, so playTrackAt does not bind a
            // second time.
            serviceBound = true;
            updatePlaybackUi();
            if (audioService != null && isPlayingThisPlaylist()) {
                AudioService.PlayerState ps = audioService.getPlayerState();
                if (ps == AudioService.PlayerState.Paused)
                    startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();

                // Player holds no tracks: give it ours and start from index 0 with no restart
                // pending.
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);
                } else if (playlist.isSameAs(currentPlaylist)) {
                    playlist = currentPlaylist;
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);

                    AudioListAdapter adapter = (AudioListAdapter) playlistView.getAdapter();

                    if (adapter != null)
                        adapter.setPlaylist(currentPlaylist);
                }

                // autoPlayTrack wins over autoPlayOnRefresh; both are cleared after one play so a
                // reconnect does not start the track again.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayOnRefresh = false;
                } else if (autoPlayOnRefresh) {
                    playTrackAt(0);
                    autoPlayOnRefresh = false;
                }
            }
            updateShuffleIcon(getSavedShuffleMode());
            updateRepeatIcon(getSavedRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * True only when the cache service is bound, uri is non-empty and a file exists at the cache
     * path it maps uri to. CacheSyncTask passes a cache item's file name here.
     */
    private boolean isCachedFile(String uri) {
        AudioCacheService audioCacheService = this.audioCacheService;

        if (audioCacheService == null || uri == null || uri.length() == 0)
            return false;

        return new File(audioCacheService.getCachedPath(uri)).exists();
    }

    private boolean cacheBound = false;
    
    /**
     * False for a null url, so such a stream skips the query. lastBadStreamUrl is kept across
     * recreation through the saved state.
     */
    private boolean differsFromLastBadUrl(String url) { return url != null && !url.equals(lastBadStreamUrl); }
    
    /**
     * Polls the player once a second while it plays: each run shows the position, with 0:00 when
     * the player reports -1, and reposts itself only while isPlaying is still true, so pausing or
     * stopping ends the loop. It is posted on the seek bar, so it runs on the UI thread and needs
     * the bar to exist.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (Audio536279.this.seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    
                    if (seekPosition != -1) {
                        Audio536279.this.seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormat.format(seekPosition));
                    } else {
                        Audio536279.this.seekBar.setProgress(seekPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        Audio536279.this.seekBar.postDelayed(progressUpdater, 1000 /* 1 second*/);
                }
            }
        }
    };
    
    // Reconciles the cache entries of the playlist with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Owner whose playlist and services are read; it must be set before execute, because
         * doInBackground reads it without a check.
         */
        Audio536279 activity;
        
        /**
         * Runs off the UI thread and returns true when any cache state or flag changed. With the
         * player bound it also mirrors the player's state onto the current track; without it only
         * pinned and downloaded entries are reconciled.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentList = activity.playlist;
            boolean changed = false;
            
            if (currentList != null && activity.audioCacheService != null) {
                // Both preferences are read once per run, so a change made mid-run applies on the
                // next run.
                boolean keepCached = CachePreferences.isKeepCached();
                boolean autoDownload = CachePreferences.isAutoDownload();

                if (activity.audioService != null) {
                    // Only when the player holds this playlist is its current item used; otherwise
                    // an empty item is compared, so no row counts as the current track.
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem current = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();

                    // isCancelled is checked on each pass, so onStop's cancel ends the loop
                    // between items.
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            String uri = item.url;
                            boolean isCurrentTrack = item.isSameTrack(current);

                            if ((activity.audioCacheService.isDownloaded(uri))) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);

                                // A pinned entry stays pinned only while keepCached is on and its
                                // file exists. Example: keepCached false gives isCached false, so
                                // setItemFlag(uri, false) runs and changed becomes true.
                                if (cacheItem.pinned) {
                                    boolean isCached = (keepCached && activity.isCachedFile(cacheItem.filename));
                                    if (!isCached) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean isCached = (keepCached && activity.isCachedFile(cacheItem.filename));

                                    if (isCached)
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    else
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    changed = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;

                                // Queued downloads start only when
                                // CachePreferences.isAutoDownload(), and only for downloadable
                                // items that are not streams.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.source.isLive()) {
                                        activity.audioCacheService.queueDownload(item.url);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                            && !(isCurrentPlaylist && isCurrentTrack)) {
                                    activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track takes the live state: playing and streaming gives
                            // STREAMING, playing gives PLAYING, paused gives PAUSED; any other
                            // player state skips the row without marking a change.
                            if (isCurrentPlaylist && isCurrentTrack) {
                                AudioCacheService acs;
                                CacheItem.CacheState newCS;

                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        acs = activity.audioCacheService;
                                        newCS = CacheItem.CacheState.STREAMING;
                                    } else {
                                        acs = activity.audioCacheService;
                                        newCS = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    acs = activity.audioCacheService;
                                    newCS = CacheItem.CacheState.PAUSED;
                                } else
                                    continue;
                                acs.setItemState(uri, newCS);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Player not bound: only the pin and downloaded reconciliation runs, since
                    // there is no player state to copy.
                    int trackCount = activity.playlist.size();

                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {
                            String uri = item.url;

                            if ((activity.audioCacheService.isDownloaded(uri))) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);

                                if (cacheItem.pinned) {
                                    boolean isCached = (keepCached && activity.isCachedFile(cacheItem.filename));

                                    if (!isCached) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean isCached = (keepCached && activity.isCachedFile(cacheItem.filename));

                                    if (isCached)
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    else
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService acs = activity.audioCacheService;
            }

            return (new Boolean(changed));
        }

        @Override
        protected final void onCancelled() {
        }
        
        @Override
        protected final void onPostExecute(Object result) {
            boolean changed = ((Boolean) result).booleanValue();
            
            if (!isCancelled() && changed) {
                if (activity.playlistView != null) {
                    RecyclerView.Adapter a = activity.playlistView.getAdapter();
                    
                    if (a != null)
                        a.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * On connect keeps the cache service and hands it two state file names; on disconnect only the
     * bound flag and trackHolder are reset, and audioCacheService stays set.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.prefetch("Audio536279_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            trackHolder = null;
        }
    };

    /**
     * statusText is stored even when the view is not found, so the text can still be saved and
     * applied later.
     */
    private void setTrackTitleText(final String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Looks the view up on first use and ignores the call when the layout has no such view;
     * setTotalTimeText follows the same pattern.
     */
    private void setCurrentTimeText(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Zeroes the bar and the elapsed time; used when the player reports Stopped.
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

    /**
     * Starts the elapsed-time blink that marks a paused track.
     */
    private void startBlinking() {
        if (blinkScheduler != null) {
            blinkScheduler.start();
        }
    }
    
    /**
     * Stops the blink and forces the time visible, so a blink stopped in its hidden phase does not
     * leave the time blank; does nothing until the time view has been found.
     */
    private void resetPlaybackUi() {
        if (blinkScheduler != null && currentTimeView != null) {
            blinkScheduler.stop();
            currentTimeView.setVisibility(View.VISIBLE);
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
    
    private static String getEventPrefix() {
        return "Audio".toLowerCase() + "_event";
    }
    
    /**
     * Asks the playlist manager to rebuild the list from the track resource arrays. An empty
     * expander carrying the saved modes and this class name is stored as the manager's current
     * playlist first, then EXPAND is sent with the array ids, the file name and a request to save
     * afterwards. The answer arrives as PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver,
     * which hides the progress shown here.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio536279_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        
        // Same cache key as the list built in onCreate, so both paths identify one playlist.
        expander.cacheKey = "Audio536279/playlist_976338_417767_536279";
        expander.expansionType = Playlist.ExpansionType.AUTOMATIC;
        expander.shuffleMode = getSavedShuffleMode();
        expander.repeatMode = getSavedRepeatMode();
        expander.ownerClass = getClass().getName();
        Audio536279_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio536279_track_files);
        expandIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio536279_track_titles);
        expandIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio536279_track_descriptions);
        expandIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio536279_track_types);
        expandIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536279_playlist.json");
        expandIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(expandIntent);
        showRefreshProgress();
    }
    
    /**
     * Shows the playlist and runs a pending auto-play. The adapter is created on the first call
     * and re-pointed after that, the scroll position saved as listIndex is restored, and auto-play
     * starts only when the player is stopped, or paused on a different list. Example:
     * autoPlayTrack 2 with the player paused on this same list plays nothing but still resets
     * autoPlayTrack to -1.
     */
    private void refreshPlaylistView() {
        if (playlistView == null)
            return;
        
        if (playlistView.getAdapter() == null) {
            playlistView.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audio536279));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) playlistView.getAdapter();
            
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        // getPreferences is this activity's own file, separate from the named file getPrefs uses
        // for shuffle and repeat.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            int i = prefs.getInt("listIndex", 0);
            
            if (layoutManager != null)
                layoutManager.scrollToPosition(i);
        }
        
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.getPlayerState() == AudioService.PlayerState.Stopped || (audioService.isPaused() && !isSamePlaylist))
                    playTrackAt(autoPlayTrack);
                autoPlayTrack = -1;
            } else if (autoPlayOnRefresh) {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.getPlayerState() == AudioService.PlayerState.Stopped || (audioService.isPaused() && !isSamePlaylist))
                    playTrackAt(0);
            } else
                return;
            // With neither request pending the method has already returned, so this line runs only
            // after one of the auto-play branches.
            autoPlayOnRefresh = false;
        }
    }

    /**
     * Marks position as current and asks the player to start it. It needs an adapter row at that
     * position and a bound player; the list is handed over with index 0 and no restart pending,
     * then a play intent carrying TRACK_INDEX is started. playlistView must already exist.
     */
    private void playTrackAt(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        AudioListAdapter adapter = (AudioListAdapter) playlistView.getAdapter();

        if ((adapter != null ? (AudioItem) adapter.getItem(position) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setRestartPending(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropped so the next title update looks the view up again.
            trackTitleView = null;
            // Not bound yet: bind with the same intent and let onServiceConnected redraw the bar;
            // already bound: redraw now.
            if (!serviceBound) {
                bindRequestedFlag = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }
    
    /**
     * Passes the list through the manager's static current playlist, then starts SAVE; completion
     * is broadcast as PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.action.SAVE",
                null, Audio536279.this, Audio536279_PlaylistManager.class);
        
        saveIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536279_playlist.json");
        Audio536279_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }
    
    /**
     * With the refresh item present, expands its action view; without it, sets refreshInProgress
     * so onCreateOptionsMenu shows progress once the item exists. Example: a call from onCreate
     * before the menu is built leaves refreshInProgress true.
     */
    private void showRefreshProgress() {
        boolean needReset = true;

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            needReset = false;
        }
        refreshInProgress = needReset;
    }

    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }
    
    /**
     * False only when a telephony manager exists and reports PHONE_TYPE_NONE; a missing manager
     * counts as having phone service. It controls the ringtone menu entry and the ringtone check
     * in setAsSound.
     */
    private boolean hasPhoneService() {
        TelephonyManager telMgr;
        
        telMgr = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        return (telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ?
                true : false);
    }

    /**
     * Settings.System.canWrite exists from API 23; earlier versions are treated as allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);
        else
            return true;
    }
    
    /**
     * True when the player holds a list that isSameAs this one, whatever its play state.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }
    
    /**
     * Redraws the player bar from the player. While this playlist is loaded and prepared it sets
     * the bar's range to the duration, fills both times, sets the title only when none is shown,
     * and starts the poller when playing; an unprepared track shows 0. Otherwise the bar goes
     * idle: disabled, 0:00 times, the no_track title and the play button shown.
     */
    private void updatePlaybackUi() {
        // Looked up on every call, since onStop clears the cached bar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    String audioTitle;

                    seekBar.setMax(audioService.getDuration());
                    // A title already set, such as stream text from a broadcast, is kept unless it
                    // is the no_track text.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitleText(audioService.getTrackTitle());
                    int seekPosition = audioService.getPosition();

                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        audioTitle = TimeFormat.format(seekPosition);
                    } else {
                        seekBar.setProgress(0);
                        audioTitle = "0:00";
                    }
                    setCurrentTimeText(audioTitle);
                    int totalTime = audioService.getDuration();

                    // A duration of -1 shows 0:00.
                    if (totalTime != -1)
                        audioTitle = TimeFormat.format(totalTime);
                    else
                        audioTitle = "0:00";
                    setTotalTimeText(audioTitle);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else
                    seekBar.setProgress(0);
                // Replaced on each call; only user drags act. The seek goes to the player only
                // while it holds this playlist, but the elapsed text follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist())
                                audioService.seekTo(progress);
                            setCurrentTimeText(TimeFormat.format(progress));
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }
                });
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                resetPlaybackUi();
                // Rows are redrawn to match the idle player.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows pause only while the player is playing this playlist and play otherwise, so the two
     * are never visible together.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean isPlayingThis = (isPlaying && isPlayingThisPlaylist());

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlayingThis)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlayingThis)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Track info: the inflated view is kept in trackInfoView so onPrepareDialog can fill it, and
     * OK and cancel both clear showingTrackInfo. Progress: cancelling it cancels the fetch, drops
     * pendingItem and removes the dialog so the next show builds it afresh.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                
                return (new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create());
            }
            case DIALOG_PROGRESS: {
                ProgressDialog pd = new ProgressDialog(this);

                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });

                return (pd);
            }
        }
        return super.onCreateDialog(id);
    }
    
    /**
     * Runs on each showDialog. For track info it fills five sections; each section's heading, rule
     * and text are shown when its value is non-empty and set GONE otherwise, and an empty title
     * falls back to track_has_no_title.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (titleText != null)
                        titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title)));

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistText != null)
                            artistText.setVisibility(View.GONE);
                    }
                    
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumText != null)
                            albumText.setVisibility(View.GONE);
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearText != null)
                            yearText.setVisibility(View.GONE);
                    }

                    View scHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View scLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView scText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (scHeading != null)
                            scHeading.setVisibility(View.VISIBLE);
                        if (scLine != null)
                            scLine.setVisibility(View.VISIBLE);
                        if (scText != null) {
                            scText.setText(trackInfoShoutcast);
                            scText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (scHeading != null)
                            scHeading.setVisibility(View.GONE);
                        if (scLine != null)
                            scLine.setVisibility(View.GONE);
                        if (scText != null)
                            scText.setVisibility(View.GONE);
                    }

                    View descHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descHeading != null)
                            descHeading.setVisibility(View.VISIBLE);
                        if (descLine != null)
                            descLine.setVisibility(View.VISIBLE);
                        if (descText != null) {
                            descText.setText(trackInfoDescription);
                            descText.setVisibility(View.VISIBLE);
                            // Posted so the saved offset is applied after the new text has been
                            // laid out.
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
                        if (descHeading != null)
                            descHeading.setVisibility(View.GONE);
                        if (descLine != null)
                            descLine.setVisibility(View.GONE);
                        if (descText != null)
                            descText.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case DIALOG_PROGRESS: {
                // Preparing the progress dialog is what starts the fetch for pendingItem. A stream
                // queries stream info unless its uri equals lastBadStreamUrl, in which case it goes
                // straight to track info with empty stream details. Other items read file or asset
                // metadata.
                if (pendingItem != null) {
                    AudioItem item = pendingItem;

                    if (item.source.isLive()) { // if stream item
                        if (differsFromLastBadUrl(item.url)) {
                            pendingItem = item;
                            // Both outcomes end in showTrackInfo: parsed stream status on success
                            // and empty status on failure, so a failed query still shows the
                            // item's own fields.
                            DownloadCallbacks statusTask = new DownloadCallbacks(new DownloadCallbacks.DownloadCallbackListener() {
                                @Override
                                public final void onDownloadComplete(String url, String html) {
                                    showTrackInfo(item, ShoutcastInfo.parseHtml(html));
                                }
                                @Override
                                public final void onDownloadFailed(String url) {
                                    showTrackInfo(item, ShoutcastInfo.empty());
                                }
                            });

                            // Kept so cancelling the progress dialog can stop the query.
                            trackInfoTask = statusTask;
                            statusTask.execute(item.url);
                        } else
                            showTrackInfo(item, ShoutcastInfo.empty());
                    } else {
                        pendingItem = item;
                        // The metadata read here is not copied into the dialog; success shows the
                        // playlist's own title and description with empty stream status. A fault
                        // clears pendingItem and posts the dialog removal and an error toast.
                        AssetMetadataTask.OnGetAssetMetadataListener metadataListener = new AssetMetadataTask.OnGetAssetMetadataListener() {
                            @Override
                            public final void onGetAssetMetadata(AssetFileDescriptor afd, AudioInfo metadata) {
                                showTrackInfo(item, ShoutcastInfo.empty());
                            }
                            public final void onFault(Exception e) {
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(DIALOG_PROGRESS);
                                            showToast(getString(R.string.error_could_not_get_audio_item));
                                        }
                                    });
                                }
                            }
                        };
                        
                        // Assets are opened relative to the playlist folder when it is non-empty:
                        // folder music and url a.mp3 open music/a.mp3. If openFd throws, the same
                        // cleanup as a fault is posted.
                        if (item.isAsset()) {
                            AssetMetadataTask assetTask = new AssetMetadataTask(metadataListener);
                            
                            trackInfoTask = assetTask;
                            try {
                                String assetName = item.url;
                                String assetFolder = playlist != null ? playlist.folder : null;

                                if (assetFolder != null && !"".equals(assetFolder))
                                    assetName = assetFolder + "/" + assetName;
                                assetTask.execute(getAssets().openFd(assetName));
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                trackInfoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(DIALOG_PROGRESS);
                                            showToast(getString(R.string.error_could_not_get_audio_item));
                                        }
                                    });
                                }
                            }
                        } else {
                            // Other items pass their url to the file metadata task.
                            FileMetadataTask fileTask = new FileMetadataTask(metadataListener);
                            
                            trackInfoTask = fileTask;
                            fileTask.execute(item.url);
                        }
                    }
                } else if (handler != null) {
                    // No item to fetch: the removal and error toast are posted rather than done
                    // inside onPrepareDialog.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(DIALOG_PROGRESS);
                            showToast(getString(R.string.error_could_not_get_audio_item));
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Ends a fetch. The task and pending item are cleared at once, then the UI work is posted to
     * the handler so it runs on the UI thread whichever thread the callback came from: remove the
     * progress dialog, fill the fields, reset the scroll to the top and show the info dialog,
     * whose onPrepareDialog copies the fields in.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_PROGRESS);
                    showTrackInfoFields(item, shoutcastInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    differsFromLastBadUrl(item.url);
                }
            });
        }
    }
    
    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Named preferences file holding REPEAT_MODE and PLAYLIST_MODE.
     */
    private SharedPreferences getPrefs() {
        return (getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioActivity", MODE_PRIVATE));
    }

    /**
     * Reads the enum name saved under REPEAT_MODE, defaulting to OFF. Enum.valueOf never returns
     * null and throws on an unknown name, so the fallbacks to the playlist, the player and OFF run
     * only when no preferences object is returned.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode savedRM = null;

        if (prefs != null) {
            savedRM = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                            Playlist.RepeatMode.OFF.name()));
        }
        if (savedRM == null) {
            if (playlist != null)
                return playlist.repeatMode;
            else if (audioService != null)
                return audioService.getRepeatMode();
            else
                return Playlist.RepeatMode.OFF;
        } else
            return savedRM;
    }

    /**
     * Applies the mode to the player and the playlist, updates the icon, stores the name with a
     * synchronous commit, and toasts only when a message is given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * OFF keeps the plain icon with the inactive tint, ONE_TRACK shows the repeat-one icon with
     * the accent tint, and ALL_TRACKS the plain icon with the accent tint; ALL_TRACKS returns
     * early after setting its own drawable and tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        int inactiveStateIcon = R.drawable.ic_repeat_black_24dp;
        int activeStateIcon = inactiveStateIcon;
        int iconColor = inactiveColor;
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null) {
            switch (repeatMode) {
                default: {
                    activeStateIcon = inactiveStateIcon;
                    iconColor = inactiveColor;
                    break;
                }

                case OFF: {
                    activeStateIcon = inactiveStateIcon;
                    iconColor = inactiveColor;
                    break;
                }

                case ONE_TRACK: {
                    activeStateIcon = R.drawable.ic_repeat_one_black_24dp;
                    iconColor = accentColor;
                    break;
                }

                case ALL_TRACKS: {
                    activeStateIcon = inactiveStateIcon;
                    iconColor = accentColor;
                    repeatIndicator.setImageDrawable(getResources().getDrawable(activeStateIcon));
                    repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            repeatIndicator.setImageDrawable(getResources().getDrawable(activeStateIcon));
            repeatIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Same scheme as getSavedRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.ShuffleMode savedSM = null;

        if (prefs != null) {
            savedSM = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                            Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (savedSM == null) {
            if (playlist != null)
                return playlist.shuffleMode;
            else if (audioService != null)
                return audioService.getShuffleMode();
            else
                return Playlist.ShuffleMode.SEQUENTIAL;
        } else
            return savedSM;
    }

    /**
     * Applies the mode to this playlist, shuffling it for SHUFFLE, then to the player's playlist,
     * which is shuffled only when there is no local list or it does not match the local one. The
     * icon, a synchronous preference commit and an optional toast follow.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist currentPlaylist;

        if (audioService != null)
            currentPlaylist = audioService.getPlaylist();
        else
            currentPlaylist = null;

        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist == null || !currentPlaylist.matches(playlist))) {
                currentPlaylist.shuffle();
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
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * SHUFFLE only changes the tint to the accent and keeps the drawable; other modes reset the
     * drawable and use the inactive tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        int activeStateIcon = R.drawable.ic_shuffle_black_24dp;
        int iconColor = inactiveColor;

        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (shuffleIndicator != null) {
            switch (shuffleMode) {
                default: {
                    activeStateIcon = R.drawable.ic_shuffle_black_24dp;
                    iconColor = inactiveColor;
                    break;
                }

                case SEQUENTIAL: {
                    activeStateIcon = R.drawable.ic_shuffle_black_24dp;
                    iconColor = inactiveColor;
                    break;
                }

                case SHUFFLE: {
                    // only the tint changes, the icon stays as it is
                    shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            shuffleIndicator.setImageDrawable(getResources().getDrawable(activeStateIcon));
            shuffleIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Keys for instance state, except KEY_AUTO_PLAY_TRACK, which is read from the launching
     * intent's extras.
     */
    private static final String KEY_AUTO_PLAY_TRACK = "AutoPlayTrack";
    private static final String KEY_NEED_REFRESH = "NeedRefreshAction";
    private static final String KEY_LAST_STATUS_TEXT = "StatusText";
    private static final String KEY_REFRESH_IN_PROGRESS = "StartProgressWhenActionReady";
    private static final String KEY_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SY = "TrackInfoScrollY";
    
    /**
     * Hands one row to SetRingtoneService as the given RingtoneManager type after checks that each
     * end in a toast when they fail: external storage mounted, a playlist, a valid row, not a live
     * stream, and for ringtones a phone. The item, the playlist folder and the type travel as
     * extras.
     */
    private void setAsSound(int position, int type) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(Audio536279.this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;

            if ((playlist.isValidIndex(position))) {
                item = playlist.getItem(position);
            }
            if (item != null) {
                if (item.source.isLive()) {
                    Toast.makeText(Audio536279.this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                            Toast.LENGTH_LONG).show();
                } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(Audio536279.this,
                            R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(Audio536279.this, SetRingtoneService.class);
                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_ITEM",
                            item);
                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_TYPE",
                            type);
                    startService(intent);
                }
            } else {
                Toast.makeText(Audio536279.this,
                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audio536279.this,
                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored.
        if (position < 0)
            return;
        playTrackAt(position);
        getEventPrefix();
        getActivityTitleForAnalytics();
    }
    
    /**
     * The group id encodes the action and the item id the row index; onContextItemSelected reads
     * both back. The info entry in group 6 is added only for a non-null item, and the ringtone
     * entry only on a device with phone service.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService())
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
    }
    
    /**
     * The item id is the row and the group picks the action. Groups 1 to 3 pass the write-settings
     * check before the storage permission step, 4 shares, 6 opens track info, and 11 to 19 drive
     * download, playback and cache actions for the row.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        
        if (position != -1) {
            int groupId = item.getGroupId();
            
            switch (groupId) {
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            audioItem.source.isLive();
                            pendingItem = audioItem;
                            showDialog(DIALOG_PROGRESS); // will fetch in dialog prep
                        }
                    }
                    break;
                }

                case 1: {
                    if (ringtoneEnabled) {
                        // Write-settings comes first: with it the storage permission step runs;
                        // without it the system settings screen opens and onActivityResult
                        // continues.
                        if (canWriteSettings())
                            requestStoragePermission(1, position);
                        else
                            requestWriteSettingsPermission(1, position);
                        return true;
                    }
                    break;
                }

                case 2: {
                    if (notificationEnabled) {
                        if (canWriteSettings())
                            requestStoragePermission(2, position);
                        else
                            requestWriteSettingsPermission(2, position);
                        return true;
                    }
                    break;
                }

                case 3: {
                    if (alarmEnabled) {
                        if (canWriteSettings())
                            requestStoragePermission(3, position);
                        else
                            requestWriteSettingsPermission(3, position);
                        return true;
                    }
                    break;
                }

                case 4: {
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);

                            if (audioItem != null) {
                                // Share text for the row; the app-name fallback applies when it
                                // comes back empty.
                                String nowPlaying = buildNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0)
                                    nowPlaying = getString(R.string.listening_to, AppInfo.getName(this, appNameId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else
                            Toast.makeText(Audio536279.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                    break;
                }

                // Download then play: a play intent for AudioService carrying the row index,
                // player type 0, playlist id, manager prefix, title and a PendingIntent that
                // reloads the saved playlist is wrapped in a PendingIntent and handed to the cache
                // along with the download. Only remote, non-live items qualify.
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLive()) {
                            // Each PendingIntent gets its own request code from IdGenerator, so
                            // the play and load intents are not merged with each other or with
                            // earlier ones.
                            int intentCode = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String audioTitle = audioItem.title;
                            Intent pintent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.PLAY",
                                    null, Audio536279.this, AudioService.class);

                            pintent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", position);
                            pintent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null)
                                pintent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            pintent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audio536279_PlaylistManager.getPrefix());
                            if (audioTitle != null && !audioTitle.isEmpty())
                                pintent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TITLE", audioTitle);
                            Intent loadIntent = Audio536279_PlaylistManager.createLoadIntent(Audio536279.this,
                                    "Audio536279_playlist.json");

                            pintent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent playIntent = PendingIntent.getService(this, intentCode, pintent, 0);
                            if (playIntent != null) {
                                // With the cache service bound, the download is queued directly
                                // together with playIntent. Otherwise a DOWNLOAD intent starts the service
                                // with AUTOPLAY set and the same playIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.url, false, true, playIntent);
                                } else {
                                    Intent ci = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);

                                    ci.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", audioItem.url);
                                    ci.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", true);
                                    ci.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(ci);
                                }
                            } else {
                                Toast.makeText(Audio536279.this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                                return (true);
                            }
                            getEventPrefix();
                            getActivityTitleForAnalytics();
                            return true;
                        }
                    }
                    break;
                }

                // Queues the download only, with no play request; again only for remote, non-live
                // items.
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(audioItem.url);
                            } else {
                                Intent ci = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                ci.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", audioItem.url);
                                ci.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", false);
                                startService(ci);
                            }
                            return true;
                        }
                    }
                    break;
                }

                // Cancelling needs the bound cache service; when unbound the case leaves the
                // switch.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem ai = playlist.getItem(position);

                        if (ai != null) {
                            audioCacheService.cancelDownload(ai.url);
                            return true;
                        }
                    }
                    break;
                }

                case 14:
                case 15: {
                    playTrackAt(position);
                    getEventPrefix();
                    getActivityTitleForAnalytics();
                    return true;
                }

                // Pause here and stop below act only when this row is the current track of the
                // list the player holds.
                case 16: {
                    if (audioService != null && playlist != null) {
                        Playlist currentPlaylist = audioService.getPlaylist();

                        if (playlist.isSameAs(currentPlaylist) && playlist.getCurrentIndex() == position) {
                            audioService.startIndex = 0;
                            audioService.setRestartPending(false);

                            Intent nintent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());

                            startService(nintent);
                            return true;
                        }
                    }
                    break;
                }

                case 17: {
                    if (audioService != null && playlist != null) {
                        Playlist currentPlaylist = audioService.getPlaylist();

                        if (playlist.isSameAs(currentPlaylist) && playlist.getCurrentIndex() == position) {
                            audioService.startIndex = 0;
                            audioService.setRestartPending(false);

                            Intent nintent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());

                            startService(nintent);
                            return true;
                        }
                    }
                    break;
                }

                // Restart from zero: for the current track the player seeks to 0 and the saved
                // progress under the row's key is zeroed; for other rows only the saved progress
                // is zeroed, which needs the cache service. Rows are redrawn when anything
                // changed.
                case 18: {
                    boolean progress = false;

                    if (audioService != null && playlist != null) {
                        Playlist currentPlaylist = audioService.getPlaylist();

                        if (playlist.isSameAs(currentPlaylist) && playlist.getCurrentIndex() == position) {
                            audioService.startIndex = 0;
                            audioService.setRestartPending(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setItemProgress(playlist.getItemKey(position), 0);
                            progress = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getItemKey(position), 0);
                            progress = true;
                        }
                        if (progress) {
                            RecyclerView.Adapter adapter = playlistView.getAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                return true;
                            }
                        }
                    }
                    break;
                }

                // Deletes the cached file directly when bound, or through a DELETE intent
                // otherwise.
                case 19: {
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(position);

                        if (ai != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(ai.url);
                            } else {
                                Intent ci = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);

                                ci.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", ai.url);
                                startService(ci);
                            }
                            return true;
                        }
                    }
                    break;
                }

                default:
                    return super.onContextItemSelected(item);
            }
            // Every case that leaves the switch with break reaches here and reports the item as
            // handled.
            return true;
        }
        return super.onContextItemSelected(item);
    }
    
    /**
     * Names the sound type for toasts; any type other than the three RingtoneManager constants
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
    
    /**
     * Stores the pending request, then asks for confirmation; OK opens the system screen that
     * grants write-settings to this package, and the return lands in onActivityResult with
     * REQUEST_WRITE_SETTINGS. Cancel clears the pending fields.
     */
    private void requestWriteSettingsPermission(final int requestID, final int position) {
        pendingPermissionRequest = requestID;
        pendingPermissionPosition = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);

                        intent.setData(Uri.parse("package:com.privibex.OraIsoMulehTerbaru2019DidiKempot"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    }

                    default: {
                        pendingPermissionRequest = -1;
                        pendingPermissionPosition = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingPermissionPosition = -1;
            }
        });
    }
    
    /**
     * The result code is not used: the grant is read again with canWriteSettings. If it is now
     * allowed and a request is still pending, the storage permission step runs with it; otherwise
     * the pending fields are cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS: {
                if (canWriteSettings()) {
                    if (pendingPermissionRequest != -1 && pendingPermissionPosition != -1) {
                        requestStoragePermission(pendingPermissionRequest, pendingPermissionPosition);
                    }
                } else {
                    pendingPermissionRequest = -1;
                    pendingPermissionPosition = -1;
                }
            }
        }
        
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // pendingPermissionPosition holds the track position stored by requestStoragePermission; the
        // request code alone picks the sound type.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsSound(pendingPermissionPosition, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsSound(pendingPermissionPosition, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsSound(pendingPermissionPosition, RingtoneManager.TYPE_ALARM);
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // Cleared whatever the answer, including for request codes passed to the superclass.
        pendingPermissionRequest = -1;
        pendingPermissionPosition = -1;
    }
    
    /**
     * Fills the dialog fields. Stream status other than the one returned by empty(), compared by
     * reference, adds the stream title after a blank line and a block of online state, current and
     * unique listeners, peak, maximum and bitrate, one per line with the system line separator.
     * Artist, album and year are always set empty here, so onPrepareDialog hides those sections.
     */
    private void showTrackInfoFields(AudioItem item, ShoutcastInfo shoutcastInfo) {
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String newline = System.getProperty("line.separator");
            String description;

            if (shoutcastInfo.getStreamTitle().length() > 0)
                trackInfoTitle = item.title + newline + newline + shoutcastInfo.getStreamTitle();
            else
                trackInfoTitle = item.title;
            description = getString(shoutcastInfo.onlineFlag != 0 ? R.string.metadata_status_online :
                    R.string.metadata_status_offline);
            description += newline + getString(R.string.metadata_current_listeners,
                    shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners);
            description += newline + getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners);
            description += newline + getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners);
            description += newline + getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
            trackInfoShoutcast = description;
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Hooks for the parent activity: a fixed analytics title and type, no custom window colour,
     * the parent class list from resources, not a detail screen, and the toolbar on.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio536279_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared static checker with the material key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Player-bar clicks. Play hands this playlist to the player and starts it at the list's
     * current index, or 0 without a list; pause and stop go straight to the player. Previous and
     * next go to the player while it holds this list, and otherwise move this list's own current
     * index and redraw. Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF,
     * ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                // Nothing happens until the player is bound; unlike playTrackAt, play does not
                // bind on its own.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventPrefix();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            } else if (id == R.id.stop) {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                if (getSavedShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                switch (getSavedRepeatMode()) {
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

    /**
     * The player bar is inflated before any view lookups, saved state is restored before the
     * playlist is requested because its flags pick the load age, and the auto-play index is read
     * only on a fresh start. With the manager idle, an expandable list is loaded from its saved
     * file and a fixed list is built from resources at once; with the manager busy, its broadcast
     * delivers the list.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio536279_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps the id its own root declares.
            stub.setInflatedId(-1);
            if (stub.inflate() == null)
                stub.setVisibility(View.GONE);
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);

        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);
        // Looked up once per instance.
        if (appNameId == -1)
            appNameId = AppInfo.getId(this);

        boolean restoringTrackInfo;

        // A pending fetch or a shown info dialog counts as restoring track info, which makes the
        // load below use age 0.
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean(KEY_SHOWING_TRACK_INFO);
            showingTrackInfo = restoringTrackInfo;
            lastBadStreamUrl = bundle.getString(KEY_LAST_BAD_7_HTML);
            pendingItem = bundle.getParcelable(KEY_GETTING_TRACK_INFO);
            if (pendingItem != null)
                restoringTrackInfo = true;
            trackInfoTitle = bundle.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = bundle.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = bundle.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = bundle.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = bundle.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = bundle.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = bundle.getInt(KEY_TRACK_INFO_SY, 0);
            statusText = bundle.getString(KEY_LAST_STATUS_TEXT);
            if (statusText != null)
                setTrackTitleText(statusText);
            refreshInProgress = bundle.getBoolean(KEY_REFRESH_IN_PROGRESS);
            needRefresh = bundle.getBoolean(KEY_NEED_REFRESH);
            playlistExpandable = bundle.getBoolean(KEY_IS_EXPANDABLE);
        } else
            restoringTrackInfo = false;

        Intent intent = getIntent();

        // Only on a fresh start, so recreation after a rotation does not start the track again.
        if (intent != null && bundle == null) {
            autoPlayTrack = intent.getIntExtra(KEY_AUTO_PLAY_TRACK, -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayOnRefresh = false;
        if (!Audio536279_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio536279_track_types,
                    R.array.Audio536279_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // MAX_CACHE_AGE normally, 0 while track info is shown or being restored.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? MAX_CACHE_AGE : 0L);
            } else {
                // Not expandable: the list is built straight from the resource arrays with the
                // saved modes and shown without the manager.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

                builder.cacheKey = "Audio536279/playlist_976338_417767_536279";
                Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
                        R.array.Audio536279_track_files,
                        R.array.Audio536279_track_titles,
                        R.array.Audio536279_track_descriptions,
                        R.array.Audio536279_track_types);
                resourceBuilder.expansionType = Playlist.ExpansionType.AUTOMATIC;
                resourceBuilder.shuffleMode = getSavedShuffleMode();
                resourceBuilder.repeatMode = getSavedRepeatMode();
                resourceBuilder.ownerClass = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // On a fresh start the flags are computed here; after recreation the saved ones stand.
            if (bundle == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio536279_track_types, R.array.Audio536279_track_files);
            }
            if (Audio536279_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showIn(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (defaultDisplay != null)
            lastRotation = defaultDisplay.getRotation();
        // -1 means no swatch yet, so the first tint comes from the toolbar theme.
        applyToolbarTint(-1);
    }

    /**
     * Share is pinned to the bar with its icon when enabled and removed otherwise. Refresh stays
     * only when needRefresh holds, and a progress request recorded before the menu existed is
     * replayed now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else
            menu.removeItem(R.id.share);
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.showIn(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Refresh stores the scroll position and then expands. The repeat entries need a playlist. The
     * shuffle entries report unhandled after applying the mode, so the superclass also receives
     * them.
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
                savePlaybackPosition();
                expandPlaylist();
                getEventPrefix();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else
                    handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else
                    handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else
                    handled = false;
                break;
            case R.id.share: {
                String nowPlaying = "";

                // A prepared player supplies the text: its title unless empty or no_track, plus
                // the stream url for stream items. Otherwise the list's current item is used, and
                // an empty result falls back to the app name.
                if (audioService != null && audioService.isPrepared()) {
                    String serviceText = audioService.getTrackTitle();

                    if (serviceText != null && serviceText.length() > 0
                            && !serviceText.equals(getString(R.string.no_track)))
                        nowPlaying = getString(R.string.listening_to, serviceText);

                    AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null && currentItem.hasStreamUrl()) {
                        if (nowPlaying.length() > 0)
                            nowPlaying = nowPlaying + " ";
                        nowPlaying = nowPlaying + currentItem.url;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
                }

                String shareText = nowPlaying.length() == 0
                        ? getString(R.string.listening_to, AppInfo.getName(this, appNameId)) : nowPlaying;
                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        if (!handled)
            return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Runs each time the menu opens, checking the shuffle and repeat entries from the saved
     * preferences.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();

            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getSavedShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();

            if (subMenu != null) {
                int checkedId = R.id.repeat_mode_off;

                switch (getSavedRepeatMode()) {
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

                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Binds the player once per start with the START action and player type 0, registers the
     * player, ringtone and playlist-manager receivers for their actions with the DEFAULT category,
     * then redraws the bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        
        if (!serviceBound && !bindRequestedFlag) {
            bindRequestedFlag = true;

            Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.START",
                    null, this, AudioService.class);

            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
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
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        
        updatePlaybackUi();
    }
    
    /**
     * Undoes onStart. An expandable list is saved unless the manager is already saving or
     * expanding, the cache task is cancelled, the player is unbound with both bind flags reset,
     * the receivers are unregistered, and cached views, refresh progress and the blink are reset.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio536279_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequestedFlag = false;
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
        hideRefreshProgress();
        // The blinker is started again by onServiceConnected after the next onStart binds.
        resetPlaybackUi();
    }
    
    /**
     * Saves the scroll position each time the activity leaves the foreground and ends any
     * configuration-change mark.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlaybackPosition();
        configChanging = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Cancels a running info fetch and drops the pending item and the player reference.
     */
    @Override
    protected void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }
    
    /**
     * Coming back to an expandable list redoes the manager step its status shows: EXPANDED expands
     * again and SAVED loads the file with the 24-hour age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus ps = Audio536279_PlaylistManager.getStatus(this);

            if (ps == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (ps == PlaylistStatus.SAVED)
                loadPlaylist(MAX_CACHE_AGE);
        }
    }

    /**
     * Asks the manager to load the saved file if it is no older than maxAge ms; the answer is
     * PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver expand instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.action.LOAD",
                null, this, Audio536279_PlaylistManager.class);

        loadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536279_playlist.json");
        loadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }
    
    /**
     * A vibrant colour of -1 leaves the player bar background unchanged; the muted colour is
     * passed on, where -1 means use the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int lightVibrantColor, int lightMutedColor) {
        if (lightVibrantColor != -1) {
            toolbarColor = lightVibrantColor;
            LinearLayout menuBar = (LinearLayout) findViewById(R.id.music_controls);

            if (menuBar != null)
                menuBar.setBackgroundColor(toolbarColor);
        }
        applyToolbarTint(lightMutedColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    
    /**
     * Handles setting text values in the player bar
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) // only react while this playlist is playing
                return;
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.STATE");
                intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
                AudioService.PlayerState playerState = AudioService.PlayerState.valueOf(stateString);
                switch (playerState) {
                    // Preparing shows the new title and the pause button, stops the blink and
                    // zeroes the bar. Playing redraws everything, Stopped zeroes the bar and
                    // clears the title unless it is no_track, and Paused shows play and starts the
                    // blink.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitleText(audioService.getTrackTitle());
                        }
                        updatePlayButtons(true);
                        resetPlaybackUi();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        updatePlaybackUi();
                        updatePlayButtons(true);
                        resetPlaybackUi();
                        break;
                    }
                    case Stopped: {
                        resetSeekBar();
                        updatePlayButtons(false);
                        resetPlaybackUi();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    }
                    case Paused: {
                        updatePlayButtons(false);
                        startBlinking();
                        break;
                    }
                    default:
                        break;
                }
                // Rows are redrawn after every state change.
                RecyclerView.Adapter adapter = playlistView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates move the bar and the elapsed time; a missing extra reads as 0.
                if (seekBar != null) {
                    int seekPosition;

                    seekPosition = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.NOW_PLAYING_TEXT");

                // Empty text becomes no_track. Non-empty text becomes an empty string when the
                // player is stopped and a title other than no_track is shown. Example: a stopped
                // player showing Song receives a new text and the title goes blank.
                if (statusText == null || statusText.length() == 0)
                    statusText = getString(R.string.no_track);
                else if (audioService != null &&
                        audioService.getPlayerState() == AudioService.PlayerState.Stopped &&
                        Audio536279.this.statusText != null &&
                        !Audio536279.this.statusText.equals(getString(R.string.no_track)))
                    statusText = "";
                setTrackTitleText(statusText);
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE");

                // Error text replaces the title.
                if (errorMessage != null) {
                    setTrackTitleText(errorMessage);
                }
            }
        }
    }
    
    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions; it only
     * reads the action.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    
    /**
     * Applies the manager's answers. Loaded and expanded lists are taken from the manager's static
     * current playlist, given the saved modes, synced with the player and shown; NOT_LOADED starts
     * an expansion; an expansion error hides progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the field is replaced: true when the player has no list or holds
                // the same list as the old one, so it is handed the new list and starts from index
                // 0.
                boolean wantAutoPlay = (audioService == null ? false : audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode savedRM = getSavedRepeatMode();
                Playlist.ShuffleMode savedSM = getSavedShuffleMode();
                Playlist newPlaylist = Audio536279_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = savedRM;
                    playlist.shuffleMode = savedSM;
                    syncPlaylistWithService(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getSavedShuffleMode());
                    updateRepeatIcon(getSavedRepeatMode());
                    // A loaded list is written back to its file; an expanded one is not saved
                    // here, since EXPAND asked the manager to save afterwards.
                    savePlaylist();
                    if (wantAutoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updatePlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        AudioService.PlayerState ps = audioService.getPlayerState();
                        if (ps == AudioService.PlayerState.Paused)
                            startBlinking();
                    }
                }
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean wantAutoPlay = (audioService == null ? false : audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode savedRM = getSavedRepeatMode();
                Playlist.ShuffleMode savedSM = getSavedShuffleMode();
                Playlist newPlaylist = Audio536279_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = savedRM;
                    playlist.shuffleMode = savedSM;
                    syncPlaylistWithService(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getSavedShuffleMode());
                    updateRepeatIcon(getSavedRepeatMode());
                    if (wantAutoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Progress ends whether or not the manager supplied a list.
                hideRefreshProgress();
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536279.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS");

                if (status != null) {
                    PlaylistStatus ps = PlaylistStatus.valueOf(status);
                    switch (ps) {
                        case ERROR_SAVING:
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING: {
                            hideRefreshProgress();
                            return;
                        }
                        default:
                            return;
                    }
                }
            }
        }
    }
    
    /**
     * Gives the player the new list while keeping its place. If the player's list is not equal to
     * this one and not the same list as newPlaylist, nothing is handed over. For the same list,
     * the current index is kept when it still points at the playing item, or found again by item
     * and then by url. Example: old index 3 no longer matches but the playing url sits at index 5,
     * so 5 becomes current.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();

            if (currentPlaylist != null) {
                Playlist.normalize();
                if (!currentPlaylist.isEqual(playlist)) {
                    if (!currentPlaylist.isSameAs(newPlaylist)) {
                        return;
                    } else {
                        int oldIndex = currentPlaylist.getCurrentIndex();
                        int newIndex = -1;

                        if (oldIndex == -1 || !AudioItem.areSameTrack(currentPlaylist.getItem(oldIndex),
                                audioService.getCurrentItem())) {
                            AudioItem currentItem = audioService.getCurrentItem();
                            int itemIndex;

                            if (currentItem != null) {
                                itemIndex = newPlaylist.indexOf(currentItem);
                                if (itemIndex == -1)
                                    itemIndex = newPlaylist.indexOfUrl(currentItem.url);
                            } else
                                itemIndex = -1;
                            newIndex = itemIndex;
                        } else
                            newIndex = oldIndex;
                        // An index of -1 or out of range leaves the new list's current index
                        // unchanged.
                        if (newPlaylist.isValidIndex(newIndex))
                            newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // The player's state is copied even when the lists are equal and no index mapping
                // ran.
                newPlaylist.playerState = audioService.getPlayerState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Computes the accent and inactive tints and applies them to the player bar. With -1 the
     * accent is the toolbar theme's primary colour, kept as is if the theme attribute is missing;
     * otherwise the given muted colour. The inactive tint starts equal to the accent and becomes
     * the theme's secondary colour when the theme exists. Shuffle and repeat get the inactive tint
     * until their icons are updated.
     */
    private void applyToolbarTint(int lastMutedColor) {
        View playView, pauseView;

        if (lastMutedColor == -1) {
            int toolbarTheme = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);

            if (toolbarTheme != 0) {
                accentColor = ThemeUtils.getPrimaryColor(ThemeUtils.resolveTheme(this, toolbarTheme));
            }
        } else
            accentColor = lastMutedColor;
        inactiveColor = accentColor;
        int toolbarTheme = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);

        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.resolveTheme(this, toolbarTheme), accentColor);
        }
        if ((playView = findViewById(R.id.play)) != null)
            ((ImageView) playView).setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        if ((pauseView = findViewById(R.id.pause)) != null)
            ((ImageView) pauseView).setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setTextColor(accentColor);
        TextView timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setTextColor(accentColor);
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
            shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
            repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        TextView timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setTextColor(accentColor);
    }
    
    /**
     * pendingItem is saved only while a fetch is running and the scroll offset only while the
     * dialog is shown; the other values are saved every time and read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(KEY_LAST_BAD_7_HTML, lastBadStreamUrl);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SY, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_REFRESH_IN_PROGRESS, refreshInProgress);
        outState.putBoolean(KEY_NEED_REFRESH, needRefresh);
        outState.putBoolean(KEY_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_LAST_STATUS_TEXT, statusText);
    }

    /**
     * Saved values are read in onCreate, so nothing more happens here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle saved) {
        super.onRestoreInstanceState(saved);
    }
    
    /**
     * Marks a configuration change in progress; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return (super.onRetainCustomNonConfigurationInstance());
    }
    
    /**
     * Stores the first fully visible row, 0 when none, as listIndex, plus the playlist's player
     * state name and current index, with a synchronous commit. refreshPlaylistView scrolls back to
     * listIndex.
     */
    private void savePlaybackPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            
            if (firstVisible == RecyclerView.NO_POSITION)
                firstVisible = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }
}
