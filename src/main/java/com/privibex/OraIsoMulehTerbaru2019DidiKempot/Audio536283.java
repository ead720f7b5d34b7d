/*
 * Runs a playlist screen: tracks appear in a RecyclerView, and the activity controls a bound
 * AudioService by sending it start-service intents. It keeps the play controls, seek bar, time
 * labels and title in step with local broadcasts from that service. onStart binds the service and
 * registers three local broadcast receivers; onStop saves the playlist, unbinds and unregisters
 * them, so service broadcasts reach the screen only between those two calls. The playlist is
 * either built at once from resource arrays or obtained from the playlist manager service, which
 * loads a saved JSON file or expands the list and reports back by broadcast. A newly received list
 * replaces the activity's field and is merged into the service's playlist. Shuffle and repeat
 * modes persist in a private preference file and are pushed to both playlists.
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
import android.graphics.drawable.Drawable;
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
 * Is also the click listener for the transport buttons and the row-click and context-menu listener
 * for the list adapter, so all user input about tracks arrives through this class.
 */
public class Audio536283 extends AndromoActivity
        implements View.OnClickListener, AudioListAdapter.ItemClickListener,
        AudioListAdapter.ContextMenuListener {

    /**
     * Broadcast receiver to listen for changes in the state of the audio player.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Each branch is chosen by the broadcast's action string. A broadcast whose action matches
         * none of the branches, such as TRACK_CHANGED from the filter, falls through and changes
         * nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Playback on some other playlist must not drive these controls, so every broadcast is
            // dropped unless the service's playlist isSameAs this activity's playlist.
            if (!Audio536283.this.isPlayingThisPlaylist()) return;

            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.STATE");
                // Enum.valueOf throws for a null or unknown name, so the service must put the
                // exact name of a PlayerState constant into the STATE extra.
                AudioService.PlayerState state = AudioService.PlayerState.valueOf(s);
                switch (state) {
                    // A new track is being prepared: its title is taken from the service, the
                    // pause button is shown at once, any paused-state blinking stops, and the seek
                    // bar and clock return to zero.
                    case Preparing:
                        if (audioService != null) {
                            Audio536283.this.setTrackTitle(audioService.getTrackTitle());
                        }
                        Audio536283.this.updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // onStop sets seekBar to null, so a Stopped broadcast that arrives before
                        // refreshPlaybackUi runs again looks the view up here instead of skipping
                        // the reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");

                        Audio536283.this.updatePlayPauseButtons(false);
                        stopBlinking();
                        // The title is blanked only when it does not already show the "no track"
                        // text, so that message stays visible after a stop.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            Audio536283.this.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // refreshPlaybackUi reloads the duration, position and total time, and
                        // restarts the once-a-second progress polling that stopped while playback
                        // was not running.
                        Audio536283.this.refreshPlaybackUi();
                        Audio536283.this.updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    case Paused:
                        // The pause button gives way to the play button, and the blinker starts
                        // flashing the current-time label until a later state calls stopBlinking.
                        Audio536283.this.updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                }
                // Rows draw per-track play state from the playlist, so the whole list is redrawn
                // after any state change.
                RecyclerView.Adapter adapter = Audio536283.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED".equals(action)) {
                // The position is in the same unit as the seek bar's max, which refreshPlaybackUi
                // sets from getDuration. A missing extra yields 0.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormat.format(pos));
                }

            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the "no track" string. A non-empty text that
                // arrives while the service is Stopped is replaced by an empty title, unless the
                // "no track" message is showing.
                if (s == null || s.length() == 0) {
                    s = getString(R.string.no_track);
                } else {
                    if (audioService != null &&
                            audioService.getPlayerState() == AudioService.PlayerState.Stopped) {
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            s = "";
                        }
                    }
                }
                Audio536283.this.setTrackTitle(s);

            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR".equals(action)) {
                // The service's error message is shown in the title slot. A broadcast without the
                // extra leaves the title as it is.
                String s = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE");
                if (s != null) {
                    setTrackTitle(s);
                }
            }
        }
    }

    /**
     * Broadcast receiver to listen for changes in progress of setting ringtones.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Broadcast receiver to listen for changes in state of the playlist manager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Receives the playlist manager's results for the load, expand and error requests that
         * this activity starts. The only other action in the filter, PLAYLIST_SAVED, matches no
         * branch here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Refresh ListView etc. with current playlist.
                // Check for currently-playing track.
                boolean playingIt = false;
                // Whether the service is on this playlist must be decided before the field is
                // replaced below, because isSameAs compares against the old playlist. A
                // service with no playlist at all also counts as playing it, so the freshly loaded
                // list is handed over.
                if (audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist))) {
                    playingIt = true;
                }

                // The modes come from the stored preferences, falling back to the current playlist
                // only when no preferences object is returned. They are read before the field is
                // replaced so that the loaded list takes the user's current modes rather than
                // those stored in the file.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // A null result leaves the old playlist, the list view and the service untouched.
                Playlist newPlaylist = Audio536283_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    Audio536283.this.playlist = newPlaylist;
                    Audio536283.this.playlist.repeatMode = repeatMode;
                    Audio536283.this.playlist.shuffleMode = shuffleMode;

                    // Try to merge new playlist with old one
                    mergeWithServicePlaylist(Audio536283.this.playlist);

                    // updatePlaylistView binds or updates the adapter, restores the saved scroll
                    // position and may start a pending autoplay, so it must run after the field
                    // holds the new list.
                    updatePlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Automatically save the playlist
                    savePlaylist();

                    // mergeWithServicePlaylist can return without handing anything to the service,
                    // so a service that was on the previous list, or on none, is moved onto the
                    // new one here.
                    if (playingIt) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    Audio536283.this.refreshPlaybackUi();

                    // The receiver's Paused branch only fires on a state change, so a service that
                    // is already paused when the list arrives has its blinking restarted here.
                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            if (audioService.getPlayerState() == AudioService.PlayerState.Paused) {
                                if (blinker != null) {
                                    blinker.start();
                                }
                            }
                        }
                    }
                }

            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved list could be loaded, the list is rebuilt from the resource arrays
                // instead. The expand request also asks the manager to save the result, and it
                // starts the refresh animation.
                expandPlaylist();

            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Refresh ListView etc. with current playlist.
                // Check for currently-playing track.
                boolean playingIt = false;
                if (audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist))) {
                    playingIt = true;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // Mirrors the loaded branch, but without savePlaylist: expandPlaylist already set
                // SAVE_AFTER_EXPANDING, so the manager saves the expanded list itself.
                Playlist newPlaylist = Audio536283_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    Audio536283.this.playlist = newPlaylist;
                    Audio536283.this.playlist.repeatMode = repeatMode;
                    Audio536283.this.playlist.shuffleMode = shuffleMode;

                    // Try to merge new playlist with old one
                    mergeWithServicePlaylist(Audio536283.this.playlist);

                    updatePlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (playingIt) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                // Runs whether or not a playlist was returned, so the refresh animation started by
                // expandPlaylist always ends when expansion reports back.
                stopRefreshAnimation();

            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must be a PlaylistStatus constant name or valueOf throws. Only
                // an expansion error stops the refresh animation; load and save errors leave the
                // screen as it is.
                String statusString = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;

                        case ERROR_SAVING:
                        case ERROR_LOADING:
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Broadcast receiver to listen for changes in state of the audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // AsyncTask to sync up the cache state with that of the playlist.
    final class CacheSyncTask extends AsyncTask {

        /**
         * Must be assigned before execute: doInBackground dereferences it without a null check and
         * reads the activity's playlist and both service fields from the worker thread.
         */
        Audio536283 activity;

        /**
         * Walks the playlist on a background thread and reconciles each downloaded track's cache
         * entry (pinned flag, local file and playback state) with the preferences and the service.
         * It returns a Boolean that is true when any entry was changed.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            boolean changed = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // Both cache preferences are read once per run, so a change made during a sync
                // takes effect on the next run.
                boolean keepCached = CachePreferences.isKeepCached();
                boolean cacheAheadAuto = CachePreferences.isAutoDownload();

                if (activity.audioService != null) {
                    // The service's current item is used only when the service is on this
                    // playlist; otherwise AudioItem.empty() is compared against, so playback on
                    // another list is not attributed to these rows.
                    boolean same = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem playingTrack;
                    if (same) {
                        playingTrack = activity.audioService.getCurrentItem();
                    } else {
                        playingTrack = AudioItem.empty();
                    }
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; ++i) {
                        // Checked on each item so that cancel(true) from onStop ends the walk
                        // before the next item instead of after the whole list.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.url;
                        boolean isPlayingThisTrack = item.isSameTrack(playingTrack);

                        if (activity.audioCacheService.isDownloaded(uri)) {
                            CacheItem ci = activity.audioCacheService.getCacheItem(uri);
                            // A pinned entry stays pinned only while keep-cached is on and its
                            // file still exists under getCachedPath. Otherwise the pin flag is
                            // cleared so the cache may remove the file.
                            if (ci.pinned) {
                                boolean cachedLocally = false;
                                if (keepCached) {
                                    String path = null;
                                    if (activity.audioCacheService != null &&
                                            ci.filename != null &&
                                            ci.filename.length() > 0) {
                                        path = activity.audioCacheService.getCachedPath(ci.filename);
                                        if (new File(path).exists()) {
                                            cachedLocally = true;
                                        }
                                    }
                                }
                                if (!cachedLocally) {
                                    // File is not wanted locally any more
                                    activity.audioCacheService.setItemFlag(uri, false);
                                    changed = true;
                                }
                            } else {
                                // An unpinned entry that is DOWNLOADED is pinned when keep-cached
                                // is on and its file exists. If either fails it is reset to NONE,
                                // so the row no longer claims a local copy. Both outcomes count as
                                // a change.
                                if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    // See if file is still present locally
                                    boolean cachedLocally = false;
                                    if (keepCached) {
                                        String path = null;
                                        if (activity.audioCacheService != null &&
                                                ci.filename != null &&
                                                ci.filename.length() > 0) {
                                            path = activity.audioCacheService.getCachedPath(ci.filename);
                                            if (new File(path).exists()) {
                                                cachedLocally = true;
                                            }
                                        }
                                    }
                                    if (cachedLocally) {
                                        // Make sure the file won't be deleted
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }

                            CacheItem.CacheState newCacheState = ci.state;
                            // With auto-download on, a QUEUED entry for a remote, non-live item is
                            // queued for download. Otherwise, a PLAYING or STREAMING mark left on
                            // an entry that is no longer the service's current track is turned
                            // back to STOPPED.
                            if (cacheAheadAuto && newCacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isRemote() && !item.source.isLive()) {
                                    activity.audioCacheService.queueDownload(item.url);
                                }
                            } else {
                                if (newCacheState == CacheItem.CacheState.PLAYING ||
                                        newCacheState == CacheItem.CacheState.STREAMING) {
                                    if (!same || !isPlayingThisTrack) {
                                        // If we were playing this item but are not any more,
                                        // change state.
                                        activity.audioCacheService.setItemState
                                                (uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                        }

                        // For the track the service is on, the entry takes the service's state:
                        // STREAMING or PLAYING while playing, and PAUSED while paused. In any
                        // other service state the item is skipped without counting a change.
                        if (same && isPlayingThisTrack) {
                            // Set the state in the cache map
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setItemState
                                            (uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setItemState
                                            (uri, CacheItem.CacheState.PLAYING);
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setItemState
                                        (uri, CacheItem.CacheState.PAUSED);
                            } else {
                                continue;
                            }
                            changed = true;
                        }
                    }
                } else {
                    // Without a bound audio service no track can be current, so only the pin and
                    // local-file reconciliation above runs and playback states are left alone.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.url;

                        if (activity.audioCacheService.isDownloaded(uri)) {
                            CacheItem ci = activity.audioCacheService.getCacheItem(uri);
                            if (ci.pinned) {
                                boolean cachedLocally = false;
                                if (keepCached) {
                                    String path = null;
                                    if (activity.audioCacheService != null &&
                                            ci.filename != null && ci.filename.length() > 0) {
                                        path = activity.audioCacheService.getCachedPath(ci.filename);
                                        if (new File(path).exists()) {
                                            cachedLocally = true;
                                        }
                                    }
                                }
                                if (!cachedLocally) {
                                    // File is not wanted locally any more
                                    activity.audioCacheService.setItemFlag(uri, false);
                                    changed = true;
                                }
                            } else {
                                if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    // See if file is still present locally
                                    boolean cachedLocally = false;
                                    if (keepCached) {
                                        String path = null;
                                        if (activity.audioCacheService != null &&
                                                ci.filename != null && ci.filename.length() > 0) {
                                            path = activity.audioCacheService.getCachedPath(ci.filename);
                                            if (new File(path).exists()) {
                                                cachedLocally = true;
                                            }
                                        }
                                    }
                                    if (cachedLocally) {
                                        // Make sure the file won't be deleted
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else {
                if (activity.playlist != null) {
                    AudioCacheService cacheService = activity.audioCacheService;
                }
            }
            // The result is boxed because the task is declared with raw Object types;
            // onPostExecute casts it back.
            return new Boolean(changed);
        }

        @Override
        protected void onCancelled() {

        }

        /**
         * The list is redrawn only for a run that finished uncancelled and changed at least one
         * entry, because rows draw cache state from the service.
         */
        @Override
        protected void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;

            if (!isCancelled()) {
                if (changed.booleanValue()) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapterGeneral = activity.recyclerView.getAdapter();
                        if (adapterGeneral != null) {
                            adapterGeneral.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Binding supplies a ServiceBinder holding a reference to the AudioService; onStart and
     * playTrack both bind with this connection.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // The controls are brought up to date before the playlists are reconciled, so the
            // screen reflects what the service is already doing.
            Audio536283.this.refreshPlaybackUi();

            if (audioService != null) {
                if (isPlayingThisPlaylist()) {
                    if (audioService.getPlayerState() == AudioService.PlayerState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }

            // Load and/or refresh playlist etc.
            if (playlist != null && audioService != null) {
                // A service with no tracks adopts this activity's list. If the service is already
                // on the same playlist, the activity adopts the service's object instead, so the
                // index and state shown are those of the running playback and the adapter is
                // switched to that object.
                Playlist audioServicePlaylist = audioService.getPlaylist();
                if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);
                } else {
                    // Merge old & new playlists
                    boolean same = playlist.isSameAs(audioServicePlaylist);
                    if (same) {
                        playlist = audioServicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setRestartPending(false);

                        AudioListAdapter adapter =
                                (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                }

                // A track requested through the AutoPlayTrack extra is played once the service is
                // reachable and is then consumed by setting it to -1. A track request takes
                // precedence over autoPlayFirst, and both are cleared so a later reconnect does
                // not play again.
                if (autoPlayTrack >= 0) {
                    Audio536283.this.playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }

            // Set modes in UI
            updateShuffleIndicator(Audio536283.this.getShuffleMode());
            updateRepeatIndicator(Audio536283.this.getRepeatMode());
        }

        // Only the bound flag is cleared. audioService keeps the last reference, and the methods
        // that use it check only for null.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            // The cache service is reached through the same ServiceBinder type as the audio
            // service.
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.prefetch("Audio536283_cache.dat");

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // pendingLoad is dropped together with the connection so it does not outlive the
            // service it was meant for.
            cacheServiceBound = false;
            pendingLoad = null;
        }
    };

    /**
     * -1 means the id has not been looked up yet; onCreate fills it from AppInfo.getId once, and
     * the share actions use it for the app name.
     */
    int appNameId = -1;

    /**
     * Called from the stream download callbacks. It clears the lookup state at once so
     * onSaveInstanceState no longer saves the item, and it posts the dialog work to the handler so
     * it runs on the thread that created the activity.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo trackInfo) {
        currentTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_TRACK_LOOKUP);

                    String s = "";

                    // A null result (download failed) or the object returned by
                    // ShoutcastInfo.empty(), compared by reference, shows just the item title with
                    // no stream section.
                    if (trackInfo == null || trackInfo == ShoutcastInfo.empty()) {
                        trackInfoTitle = item.title;
                    } else {
                        // The stream title follows the item title after a blank line. For example,
                        // title "Radio" and stream title "Song" give "Radio", an empty line, then
                        // "Song".
                        String nl = System.getProperty ("line.separator");
                        if (trackInfo.getStreamTitle().length() > 0) {
                            trackInfoTitle = item.title + nl + nl + trackInfo.getStreamTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Five lines (online status, current and unique listeners, peak, maximum
                        // and bitrate) are joined with the platform line separator into the text
                        // for the stream section of the dialog.
                        s = getString
                                ((trackInfo != null && trackInfo.onlineFlag != 0) ?
                                        R.string.metadata_status_online :
                                        R.string.metadata_status_offline) + nl +
                                getString(R.string.metadata_current_listeners,
                                        trackInfo.currentListeners,
                                        trackInfo.uniqueListeners) + nl +
                                getString(R.string.metadata_peak_listeners,
                                        trackInfo.peakListeners) + nl +
                                getString(R.string.metadata_max_listeners,
                                        trackInfo.maxListeners) + nl +
                                getString(R.string.metadata_bitrate,
                                        trackInfo.bitrate);
                    }
                    // Stream status carries no artist, album or year, so those fields are emptied
                    // and onPrepareDialog hides their rows.
                    trackInfoShoutcast = s;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    // A fresh dialog starts at the top; only a restored dialog reuses a saved
                    // scroll offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    differsFromLastBadUrl(item.url);
                }
            });
        }
    }

    /**
     * Text for the track-info dialog, written before DIALOG_TRACK_INFO is shown and read in
     * onPrepareDialog. onSaveInstanceState stores and onCreate restores all six, so a recreated
     * dialog shows the same text.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
            trackInfoShoutcast, trackInfoDescription;

    /**
     * Vertical scroll of the dialog's description, captured in onSaveInstanceState and reapplied
     * after layout in onPrepareDialog.
     */
    int trackInfoScrollY;

    /**
     * Builds the sharing text for one item and wraps it in the listening_to format string. For
     * example, title "Song", artist "B" and year "2001" give "Song (B, 2001)". When the title is
     * empty only the URL is used, and when the item is null the format receives an empty string.
     */
    private String describeItem(AudioItem item) {
        String result = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                String result1 = title;
                // The parenthesised part is added only when at least one of album, artist or year
                // is present. Album comes first, and commas separate only the fields that exist.
                if (hasAlbum || hasArtist || hasYear) {
                    result1 += " (";
                    if (hasAlbum) {
                        result1 += album;
                        if (hasArtist) {
                            result1 += ", " + artist;
                        }
                        if (hasYear) {
                            result1 += ", " + year;
                        }
                    } else if (hasArtist) {
                        result1 += artist;
                        if (hasYear) {
                            result1 += ", " + year;
                        }
                    } else if (hasYear) {
                        result1 += year;
                    }
                    result1 += ")";
                }
                // Items with a stream URL get the URL appended after a space, so a shared stream
                // can be opened directly.
                if (item.hasStreamUrl()) {
                    if (result1.length() > 0) {
                        result1 += " ";
                    }
                    result1 += item.url;
                }
                result = result1;
            } else {
                String uri = item.url;
                if (uri != null && uri.length() > 0) {
                    result = item.url;
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * The item whose info lookup is in progress. It is non-null from the context-menu choice until
     * a result or cancel, and is saved as a Parcelable so the lookup restarts after recreation.
     */
    AudioItem pendingItem;

    /**
     * The running metadata task, kept so the lookup dialog's cancel and onDestroy can stop it.
     */
    MetadataTask currentTask;

    /**
     * Volatile because the download callbacks may read it off the main thread through
     * differsFromLastBadUrl. It is restored from and saved to the instance state.
     */
    volatile String lastBadStreamUrl;
    /**
     * True when the resource arrays describe a list that needs expansion; only then does onStop
     * save the list and onRestart reload or re-expand it.
     */
    private boolean playlistExpandable;
    private boolean autoPlayFirst;
    /**
     * Set when the activity is retained for a configuration change and cleared again in every
     * onPause.
     */
    private boolean configChanging;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Remember which ringtone action (1–3) and track were chosen while a permission screen or
     * dialog is open. -1 in both means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Null when the menu has not been built yet or needRefresh removed the refresh item; the
     * refresh animation then only sets progressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * progressWhenReady records a refresh animation requested before the menu existed; needRefresh
     * decides whether the refresh item is kept at all. Both survive recreation through the saved
     * state.
     */
    private boolean progressWhenReady, needRefresh;

    /**
     * True while the info dialog should be visible; both of the dialog's closing paths reset it,
     * and its saved value selects a zero maxAge in onCreate.
     */
    boolean showingTrackInfo;

    private int toolbarColor;

    /**
     * Null until onServiceConnected and again after onDestroy; most callers check it before
     * sending intents built from its action getters.
     */
    private AudioService audioService;
    private boolean cacheServiceBound;
    private Playlist playlist;
    private PendingTask pendingLoad;

    private AudioCacheService audioCacheService;
    private CacheSyncTask cacheTask;

    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView, trackTitleView;
    private ImageButton playButton, pauseButton;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

    /**
     * Both colors are replaced by applyToolbarColors, which onCreate calls at its end and
     * onToolbarSwatchReady calls again.
     */
    private int defaultColor = -536870913;
    private int tintColor = -536870913;

    /**
     * serviceStartRequested blocks a second bindService while the first connection is still
     * pending; onStop clears both flags after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceStartRequested = false;

    // The following are hard-coded constants:
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    /**
     * Decides in onCreateOptionsMenu whether the share item is pinned to the toolbar or removed.
     */
    private boolean shareMenuShown = true;

    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private boolean blinkVisible = false;  // for current-time view blinking
    /**
     * Each tick flips the current-time label's visibility, so a paused track's time flashes. The
     * Blinker decides the timing between ticks.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ?
                        View.VISIBLE : View.INVISIBLE);
                // blinkVisible starts false, so the first tick hides the label and the second
                // shows it again: false gives INVISIBLE, then true gives VISIBLE.
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Mirrors the text last passed to setTrackTitle. Comparing it with the "no track" string
     * decides whether new titles may overwrite it, and it is saved and restored with the instance
     * state.
     */
    private String statusText;

    /**
     * Created with the activity on the main thread, so runnables posted to it can show and remove
     * dialogs.
     */
    private final Handler handler = new Handler();

    /**
     * Polls the service once a second while it plays, moving the seek bar and clock. It stops
     * rescheduling itself as soon as isPlaying is false.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    // -1 means the service has no position yet, and the clock then reads 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormat.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }

                    // Continue at intervals, if playing:
                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        // Posting on the seek bar ties the next poll to that view's message queue;
                        // refreshPlaybackUi starts the first poll.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Display rotation captured in onCreate; -1 remains if no display was returned.
     */
    private int rotation = -1;

    /**
     * Track index from the AutoPlayTrack extra, read only on a fresh start. -1 means no autoplay,
     * and it is reset to -1 once it has been tried.
     */
    private int autoPlayTrack = -1;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio536283_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * The result is always "audio_event", because "Audio".toLowerCase() is "audio".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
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

    @Override
    protected boolean isParentReachable() {
        return parentLookup.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Handles the return from the system write-settings screen. If the grant was given, the
     * pending ringtone action is resumed through the storage-permission step; otherwise the
     * pending request is cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSIONS_REQUEST_MANAGE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 &&
                        pendingTrackIndex != -1) {
                    setAsWithPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the transport buttons. Play, pause and stop do nothing until the service is bound;
     * previous and next act on the service only while it is on this playlist.
     */
    @Override  // View.OnClickListener
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is handed this playlist before the play intent, and the index
                    // sent is the playlist's current one, or 0 when there is none.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays another list, previous and next only move this list's
                // selection and redraw it, without starting playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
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
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        // MANUAL marks the step as user-initiated; Playlist decides how that
                        // interacts with the repeat and shuffle modes.
                        playlist.advance(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new
                // state.
                Playlist.ShuffleMode sm = getShuffleMode();
                if (sm == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));

                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, one step per tap.
                Playlist.RepeatMode rm = getRepeatMode();
                switch (rm) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The group id chosen in onCreateContextMenu selects the action, and the item id carries the
     * track index. An item id of -1 is left to the superclass.
     */
    @Override  // android.app.Activity
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        switch (groupId) {
            // Groups 1–3 double as the PERMISSIONS_REQUEST_SET_* codes (1, 2, 3), so the group is
            // passed on unchanged. Without the write-settings grant the user is first sent to the
            // settings screen.
            case 1:
                if (!ringtoneEnabled) break;
                if (canWriteSettings()) {
                    setAsWithPermission(1, id);
                } else {
                    requestWriteSettingsPermission(1, id);
                }
                break;

            case 2:
                if (!notificationEnabled) break;
                if (canWriteSettings()) {
                    setAsWithPermission(2, id);
                } else {
                    requestWriteSettingsPermission(2, id);
                }
                break;

            case 3:
                if (!alarmEnabled) break;
                if (canWriteSettings()) {
                    setAsWithPermission(3, id);
                } else {
                    requestWriteSettingsPermission(3, id);
                }
                break;

            // Sharing uses describeItem for the selected track and falls back to the app name when
            // the text is empty. A missing playlist or item only shows a toast, and the loop
            // breaks out without starting anything.
            case 4:
                if (!shareEnabled) break;
                // Share this track
                Intent intent = null;
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(id);
                    if (selectedItem != null) {
                        String message = describeItem(selectedItem);
                        if (message.length() == 0) {
                            message = getString(R.string.listening_to,
                                    AppInfo.getName(this, appNameId));
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    startActivity(intent);
                    return true;
                } else {
                    break;
                }

            // Setting pendingItem before showDialog matters: onPrepareDialog for
            // DIALOG_TRACK_LOOKUP reads it to choose and start the metadata task.
            case 6:
                // Show info for this track
                if (playlist != null) {
                    AudioItem infoItem = playlist.getItem(id);
                    if (infoItem != null) {
                        pendingItem = infoItem;
                        showDialog(DIALOG_TRACK_LOOKUP);
                    }
                }
                break;

            // Download-then-play: a play intent for this track is wrapped in a PendingIntent and
            // given to the cache service, which can fire it once the file is downloaded. Local and
            // live items are skipped.
            case 11:
                // Download this track, then play it
                if (playlist == null) break;
                AudioItem selectedItem = playlist.getItem(id);
                if (selectedItem != null && selectedItem.isRemote() &&
                        !selectedItem.source.isLive()) {
                    // A fresh request code keeps this PendingIntent from being matched to an
                    // earlier one whose intent differs only in extras, which PendingIntent
                    // matching ignores.
                    int newRequestId = IdGenerator.next();
                    Playlist newPlaylist = playlist;
                    String newTitle = selectedItem.title;
                    Intent newIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.PLAY",
                            null, this, AudioService.class);

                    newIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", id);
                    newIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);

                    if (newPlaylist != null) {
                        newIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_ID",
                                newPlaylist.id);
                    }

                    newIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_MANAGER_PREFIX",
                            Audio536283_PlaylistManager.getActionPrefix());

                    if (newTitle != null && !newTitle.isEmpty()) {
                        newIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TITLE", newTitle);
                    }

                    // PendingIntent that loads the saved playlist again
                    Intent loadIntent = Audio536283_PlaylistManager.createLoadIntent
                            (this, "Audio536283_playlist.json");
                    // The play intent also carries a PendingIntent that asks the playlist manager
                    // to load the saved file, separately numbered by IdGenerator for the same
                    // reason.
                    PendingIntent loadPendingIntent = PendingIntent.getService
                            (this, IdGenerator.next(), loadIntent, 0);

                    newIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_LOAD_INTENT",
                            loadPendingIntent);

                    // Turn it into a PendingIntent:
                    PendingIntent newPendingIntent = PendingIntent.getService
                            (this, newRequestId, newIntent, 0);

                    if (newPendingIntent != null) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload
                                    (selectedItem.url, false, true, newPendingIntent);
                        } else {
                            // Request caching
                            Intent downloadIntent = new Intent
                                    ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI",
                                    selectedItem.url);
                            downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT",
                                    newPendingIntent);
                            startService(downloadIntent);
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        return true;
                    }

                    getEventName();
                    getActivityTitleForAnalytics();

                }
                break;

            // Caches without playing: the URL is queued directly when the cache service is bound,
            // or sent as a DOWNLOAD intent with AUTOPLAY false.
            case 12:
                // Cache this track
                if (playlist == null) break;
                selectedItem = playlist.getItem(id);
                if (selectedItem != null && selectedItem.isRemote() &&
                        !selectedItem.source.isLive()) {
                    if (audioCacheService != null) {
                        audioCacheService.queueDownload(selectedItem.url);
                    } else {
                        // Request caching
                        Intent downloadIntent = new Intent
                                ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", selectedItem.url);
                        downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                    }
                }
                break;

            // Cancelling needs the bound cache service; without it, the request is ignored.
            case 13:
                if (playlist == null || audioCacheService == null) break;
                selectedItem = playlist.getItem(id);
                if (selectedItem != null) {
                    audioCacheService.cancelDownload(selectedItem.url);
                }
                break;

            case 14:
            case 15:
                // Play this track
                playTrack(id);

                getEventName();
                getActivityTitleForAnalytics();
                break;

            // Pause and stop act only when the service is on this playlist and the chosen row is
            // its current track; otherwise the choice is ignored.
            case 16:
                // Pause this track
                if (audioService == null) break;
                if (playlist == null) break;
                boolean same = playlist.isSameAs(audioService.getPlaylist());
                if (!same) break;
                if (playlist.getCurrentIndex() != id) break;
                audioService.startIndex = 0;
                audioService.setRestartPending(false);
                intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(intent);
                break;

            case 17:
                // Stop this track
                if (audioService == null) break;
                if (playlist == null) break;
                same = playlist.isSameAs(audioService.getPlaylist());
                if (!same) break;
                if (playlist.getCurrentIndex() != id) break;
                audioService.startIndex = 0;
                audioService.setRestartPending(false);
                intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
                break;

            // Reset clears the stored progress for the track. When that track is the one the
            // service is on, playback is also moved to position 0, and the list is redrawn only if
            // something was reset.
            case 18:
                // Reset the state of this track.
                if (audioService == null) break;
                if (playlist == null) break;
                same = playlist.isSameAs(audioService.getPlaylist());
                boolean reset = false;
                if (same && playlist.getCurrentIndex() == id) {
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setItemProgress(playlist.getItemKey(id), 0);
                    }
                    reset = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setItemProgress(playlist.getItemKey(id), 0);
                    reset = true;
                }
                if (reset) {
                    // Refresh the list view
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Deletion goes directly to the bound cache service, or as a DELETE intent that starts
            // the service when it is not bound.
            case 19:
                // Delete this track
                if (playlist == null) break;
                selectedItem = playlist.getItem(id);
                if (selectedItem != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteCached(selectedItem.url);
                    } else {
                        // Pass the request on to the service
                        Intent deleteIntent = new Intent
                                ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", selectedItem.url);
                        startService(deleteIntent);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);

        }

        // Every handled group, including those that broke out early, reports the item as consumed.
        return true;
    }

    /**
     * Sets up views and listeners, restores saved dialog and status state, and starts or adopts
     * the playlist load. Binding and receivers are left to onStart.
     */
    @Override  // AndromoActivity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained first because the receivers registered in onStart use it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio536283_activity_title);

        // The music controls are inflated from a ViewStub. NO_ID keeps the id the layout gives its
        // root, so findViewById for the buttons works afterwards.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) stub.setVisibility(View.GONE);
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton indicatorShuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicatorShuffleButton != null) {
            indicatorShuffleButton.setOnClickListener(this);
        }
        ImageButton indicatorRepeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (indicatorRepeatButton != null) {
            indicatorRepeatButton.setOnClickListener(this);
        }

        // setHasFixedSize is called without a null check, so the audio_main layout must contain
        // the recycler view.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameId == -1) {
            appNameId = AppInfo.getId(this);
        }

        // wasShowingInfo is true when the info dialog was open or a lookup was pending at save
        // time.
        boolean wasShowingInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            wasShowingInfo = showingTrackInfo;
            lastBadStreamUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) wasShowingInfo = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The restored title is shown at once so the controls are not blank until the service
            // connects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                Audio536283.this.setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Read only on a fresh start, so recreation after rotation does not autoplay the track
        // again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        }

        // Initialize the playlist for display
        autoPlayFirst = false;
        // If the manager is already loading (for example, after recreation), the activity waits
        // for its broadcast. Otherwise an expandable list is loaded from the saved file with
        // maxAge 86,400,000 ms (24 × 60 × 60 × 1000, one day), or 0 when the info dialog was
        // involved.
        if (!Audio536283_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio536283_track_types, R.array.Audio536283_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                long maxAge = showingTrackInfo || wasShowingInfo ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            } else {
                // Create a playlist from the (limited) hardcoded information
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Non-expandable playlists are built synchronously from the resource arrays. The
                // cache key is the same one expandPlaylist uses, so both paths describe the same
                // list.
                expander.cacheKey = "Audio536283/playlist_976338_417767_536283";

                expander = expander.fromResources(this,
                        R.array.Audio536283_track_files, R.array.Audio536283_track_titles,
                        R.array.Audio536283_track_descriptions, R.array.Audio536283_track_types);

                expander.expansionType = Playlist.ExpansionType.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClass = getClass().getName();
                playlist = expander.build();
                updatePlaylistView();
            }
        } else {
            // Flags are recomputed only on a fresh start, because a recreated activity has them
            // from the saved state. A running expansion gets its refresh animation back.
            if (savedInstanceState == null) {
                needRefresh = playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Audio536283_track_types, R.array.Audio536283_track_files);
            }
            if (Audio536283_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.showIn(this, contentAdLayout);

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 selects the theme's toolbar colors until onToolbarSwatchReady supplies a swatch.
        applyToolbarColors(-1);
    }

    /**
     * A null URL counts as not different, so an item without a URL is never looked up over the
     * network.
     */
    private boolean differsFromLastBadUrl(String url) {
        return url != null && !url.equals(lastBadStreamUrl);
    }

    /**
     * Ids for the activity's managed dialogs: 2 is the info dialog and 3 is the lookup progress
     * dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;

    private static final int DIALOG_TRACK_LOOKUP = 3;

    private View trackInfoView;

    /**
     * Builds the managed dialogs once. The info dialog's view is kept in trackInfoView so
     * onPrepareDialog can fill it each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // Both closing paths clear showingTrackInfo so that a recreated
                            // activity does not show the dialog again.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }})
                        .create();

            // The indeterminate progress dialog shown while metadata is fetched. Cancelling it
            // cancels the task, forgets the item and removes the dialog so the next lookup gets a
            // fresh one.
            case DIALOG_TRACK_LOOKUP:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (currentTask != null) {
                            currentTask.cancel(true);
                            currentTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_TRACK_LOOKUP);
                        }
                    }});
                return progressDialog;

            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * The share item is either pinned to the toolbar or removed. The refresh item stays only when
     * needRefresh is set, and a refresh requested before the menu existed is started now that the
     * item can animate.
     */
    @Override  // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuShown) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.showIn(this, contentAdLayout);
    }

    /**
     * Cancels a running lookup task and drops the service reference, so code that runs after
     * destruction sees no service.
     */
    @Override  // android.app.Activity
    protected void onDestroy() {
        // Canceling the metadata task on destruction, if it is already running
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * handled tracks whether this method consumed the item; anything left unhandled goes to the
     * superclass.
     */
    @Override  // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Refresh saves the scroll position and current track first, then expands the list
            // again. The PLAYLIST_EXPANDED broadcast later replaces the playlist.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                handled = true;

                getEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // The share text prefers what the service is playing: its title unless it is the "no
            // track" text, plus the stream URL. Otherwise it describes this list's current track,
            // and as a last resort it names the app.
            case R.id.share:
                // Share status
                String message = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getTrackTitle();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackTitle);
                    }

                    // Picking up info from the AudioItem if possible
                    AudioItem selectedItem = audioService.getCurrentItem();
                    if (selectedItem != null) {
                        if (selectedItem.hasStreamUrl()) {
                            if (message.length() > 0) {
                                message += " ";
                            }
                            message += selectedItem.url;
                        }
                    }
                } else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        AudioItem selectedItem = playlist.getCurrentItem();
                        message = describeItem(selectedItem);
                    }
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to,
                            AppInfo.getName(this, appNameId));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(shareIntent);
                handled = true;
                break;

            // The shuffle items leave handled false, so after the mode is set the item is also
            // passed to the superclass.
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;

            // The repeat items count as handled only when a playlist exists; without one, the mode
            // is not changed here.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            // Stop sends the stop action only while the service is bound, but the item is consumed
            // either way.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        if (!handled) {
            if (super.onOptionsItemSelected(item)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Static helper that the superclass uses to tell whether the parent screen can be reached.
     */
    private static AndromoActivity.ParentReachability parentLookup = new AndromoActivity.ParentReachability();
    private static boolean defaultEnabled = true;

    /**
     * Saves the list position and current track on every pause, then clears configChanging.
     */
    @Override  // android.app.Activity
    protected void onPause() {
        super.onPause();

        savePlaybackState();

        configChanging = false;
    }

    /**
     * Runs each time a managed dialog is shown. The info dialog gets its text and row visibility;
     * the lookup dialog starts the task that fetches the metadata.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each optional section (artist, album, year, stream, description) is shown only
                // when its text is non-empty, and its heading and divider are hidden with it.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            // The scroll offset is applied in a posted runnable, because the
                            // ScrollView has no content height until the new text has been laid
                            // out.
                            final ScrollView svText = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (svText != null) {
                                svText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        svText.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_TRACK_LOOKUP:
                // Copied to a final local so the callbacks below keep the item even after
                // pendingItem is cleared.
                final AudioItem savedPendingItem = pendingItem;
                // A lookup dialog restored without an item has nothing to fetch. It is removed in
                // a posted runnable because the dialog is still being prepared at this point.
                if (savedPendingItem == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_TRACK_LOOKUP);
                            }
                        });
                    }
                    break;
                }

                if (savedPendingItem.source.isLive()) {
                    // A stream is queried only when its URI differs from lastBadStreamUrl. Otherwise
                    // the title is shown straight away without network info.
                    if (differsFromLastBadUrl(savedPendingItem.url)) {
                        // Set pendingItem before creating closure
                        pendingItem = savedPendingItem;

                        DownloadCallbacks.DownloadCallbackListener listener = new DownloadCallbacks.DownloadCallbackListener() {
                            @Override
                            public void onDownloadComplete(String url, String html) {
                                showTrackInfo(savedPendingItem, ShoutcastInfo.parseHtml(html));
                            }

                            @Override
                            public void onDownloadFailed(String url) {
                                showTrackInfo(savedPendingItem, null);
                            }
                        };

                        // The download runs on its own task and reports through the listener,
                        // which passes the parsed status or null to showTrackInfo.
                        DownloadCallbacks task = new DownloadCallbacks(listener);
                        currentTask = task;
                        task.execute(new String[]{savedPendingItem.url});
                    } else {
                        showTrackInfo(savedPendingItem, ShoutcastInfo.empty());
                    }
                } else {
                    // Set pendingItem before creating closure
                    pendingItem = savedPendingItem;
                    // Shared by the asset and file tasks. The dialog is filled from the item's own
                    // fields, and the switch between dialogs is posted to the handler.
                    AssetMetadataTask.OnGetAssetMetadataListener listener = new AssetMetadataTask.OnGetAssetMetadataListener() {
                        @Override
                        public void onGetAssetMetadata(AssetFileDescriptor afd, AudioInfo result) {
                            trackInfoTitle = savedPendingItem.title;
                            trackInfoAlbum = savedPendingItem.album;
                            trackInfoArtist = savedPendingItem.artist;
                            trackInfoYear = savedPendingItem.year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = savedPendingItem.description;
                            trackInfoScrollY = 0;

                            currentTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_TRACK_LOOKUP);
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    };

                    // Assets are opened relative to the playlist folder. For example, folder
                    // "music" and URL "a.mp3" give "music/a.mp3". An empty folder leaves the URL
                    // as it is.
                    if (savedPendingItem.isAsset()) {
                        AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                        currentTask = assetTask;
                        try {
                            String trackPath = savedPendingItem.url;
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                trackPath = folder + "/" + trackPath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(trackPath);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                         trackInfoTitle = savedPendingItem.title;
                                         trackInfoAlbum = savedPendingItem.album;
                                         trackInfoArtist = savedPendingItem.artist;
                                         trackInfoYear = savedPendingItem.year;
                                         trackInfoShoutcast = "";
                                         trackInfoDescription = savedPendingItem.description;
                                         trackInfoScrollY = 0;

                                         removeDialog(DIALOG_TRACK_LOOKUP);
                                         showingTrackInfo = true;
                                         showDialog(DIALOG_TRACK_INFO);
                                     }
                                });
                            }
                        }
                    } else {
                        // Non-asset tracks are read by URL through FileMetadataTask with the same
                        // listener.
                        FileMetadataTask fileTask = new FileMetadataTask(listener);
                        currentTask = fileTask;
                        fileTask.execute(new String[]{savedPendingItem.url});
                    }
                }
                break;

            default:
                return;
        }
    }

    /**
     * Checks the radio item that matches the stored shuffle and repeat modes each time the menu
     * opens, so it reflects changes made with the indicator buttons.
     */
    @Override  // android.app.Activity
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeSubmenu, repeatModeSubmenu;

        shuffleModeSubmenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeSubmenu != null) {
            SubMenu submenu = shuffleModeSubmenu.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int itemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on;
                MenuItem menuItem = submenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        repeatModeSubmenu = menu.findItem(R.id.repeat_mode);
        if (repeatModeSubmenu != null) {
            SubMenu submenu = repeatModeSubmenu.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatItemId = R.id.repeat_mode_off;
                // Any mode other than ONE_TRACK and ALL_TRACKS checks the "off" item.
                switch (repeatMode) {
                    case ONE_TRACK:  repeatItemId = R.id.repeat_mode_single; break;
                    case ALL_TRACKS: repeatItemId = R.id.repeat_mode_all; break;
                    default: break;
                }
                MenuItem repeatItem = submenu.findItem(repeatItemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1–3 come from setAsWithPermission and map to ringtone, notification and alarm
     * sounds. The pending track is used only when the first result is a grant, and the pending
     * values are cleared afterwards for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_SET_RINGTONE:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case PERMISSIONS_REQUEST_SET_ALARM_SOUND:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * For expandable lists only: when the manager reports EXPANDED the list is expanded again, and
     * when it reports SAVED it is reloaded with a one-day age limit (86,400,000 ms). Other
     * statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            // 24 × 60 × 60 × 1000 = 86,400,000 ms, the same limit onCreate uses.
            long maxAge = 24 * 60 * 60 * 1000;  // Age of stored playlist before it needs refreshing (ms)

            PlaylistStatus status = Audio536283_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override  // android.app.Activity
    protected void onResume() {
        super.onResume();
    }

    /**
     * Marks that the activity is being retained across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Each key written here must match the one onCreate reads, or that value silently returns its
     * default. The scroll offset is captured only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadStreamUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Runs before the screen becomes visible. It binds the audio service once, registers the
     * receivers, and then syncs the controls with whatever the service is doing.
     */
    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter;

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to audio service
        if (!serviceBound && !serviceStartRequested) {
            serviceStartRequested = true;

            Intent startIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if it is not running, and the START action with
            // PLAYER_TYPE 0 accompanies the binding.
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }


        // Register AudioServiceReceiver
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED");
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

        // Register SetRingtoneReceiver
        if (setRingtoneReceiver == null) {
            filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Register PlaylistManagerReceiver
        if (playlistManagerReceiver == null) {
            // The manager's broadcasts carry this activity's action prefix, matching the intents
            // sent by loadPlaylist, savePlaylist and expandPlaylist.
            filter = new IntentFilter
                    ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction
                    ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction
                    ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction
                    ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction
                    ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }


        // Complete setting up views etc.
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable list, cancels the cache sync, unbinds the service and unregisters all
     * receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist if it is expandable and not already being saved
        if (playlistExpandable && !Audio536283_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceStartRequested = false;
        }

        // Unregister AudioServiceReceiver etc.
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

        // The cached views are dropped so the next refreshPlaybackUi or setTrackTitle looks them
        // up again. A null trackTitleView also lets refreshPlaybackUi overwrite the title.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
        // The blinker is started again by onServiceConnected after the next onStart binds.
        stopBlinking();

    }

    /**
     * -1 means no swatch color was found; the controls' background is changed only for a real
     * color, while the text and icon colors are recomputed from statusSwatch either way.
     */
    @Override  // AndromoActivity
    protected void onToolbarSwatchReady(int toolbarSwatch, int statusSwatch) {
        if (toolbarSwatch != -1) {
            toolbarColor = toolbarSwatch;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColors(statusSwatch);
    }

    @Override  // AndromoActivity
    protected void onUserLeaveHint() { }

    @Override  // AndromoActivity
    protected void setContentView() { setContentView(R.layout.audio_main); }

    /**
     * The first three codes equal the context-menu group ids for ringtone, notification and alarm.
     * Code 50 identifies the return from the write-settings screen.
     */
    private static final int PERMISSIONS_REQUEST_SET_RINGTONE = 1;
    private static final int PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND = 2;
    private static final int PERMISSIONS_REQUEST_SET_ALARM_SOUND = 3;
    private static final int PERMISSIONS_REQUEST_MANAGE_WRITE_SETTINGS = 50;

    /**
     * Builds the per-track menu for a valid index only. Each entry's item id is the track index
     * and its group id the action that onContextItemSelected dispatches on.
     */
    @Override  // AudioListAdapter.ContextMenuListener
    public void onCreateContextMenu(ContextMenu menu, int id) {
        if (playlist == null) return;
        if (!playlist.isValidIndex(id)) return;   // restricts to the valid range

        AudioItem audioItem = playlist.getItem(id);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            // Track info is offered only when the item exists; the header then shows the item's
            // title.
            menu.add(6, id, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);  // unexpected
        }

        // The ringtone entry appears only on devices with phone hardware, matching the check in
        // startSetRingtone.
        if (ringtoneEnabled && hasTelephony()) {
            menu.add(1, id, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2, id, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3, id, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, id, 0, R.string.audio_context_menu_share);
        }
    }

    @Override  // AudioListAdapter.ItemClickListener
    public void onItemClick(int index) {
        if (index < 0) return;

        playTrack(index);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Asks the playlist manager to rebuild the list from the resource arrays and save it under the
     * same file name used for loading. The result arrives as PLAYLIST_EXPANDED or ERROR in
     * PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio536283_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.cacheKey = "Audio536283/playlist_976338_417767_536283";
        expander.expansionType = Playlist.ExpansionType.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClass = getClass().getName();

        // The manager's current playlist is set from this expander (same cache key, modes and
        // owner) before the service is started.
        Audio536283_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio536283_track_files);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio536283_track_titles);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio536283_track_descriptions);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio536283_track_types);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536283_playlist.json");
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // The animation stops when the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING
        // status.
        startRefreshAnimation();
    }

    /**
     * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. maxAge in milliseconds is
     * passed through unchanged.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent
                ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.action.LOAD", null,
                        this, Audio536283_PlaylistManager.class);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536283_playlist.json");
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Syncs the seek bar, clock, total time, title and buttons with the service. They are live
     * only while the service is bound and on this playlist; in every other case they are reset to
     * an idle "no track" display.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {

                seekBar.setEnabled(true);
                // Before the service is prepared there is no duration, so the bar stays at 0.
                if (audioService.isPrepared()) {

                    seekBar.setMax(audioService.getDuration());
                    // The service's title overwrites the displayed one only when no title view is
                    // cached or the status is missing or "no track", so an error message or blank
                    // title set by a broadcast survives.
                    if (trackTitleView == null ||
                            statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getTrackTitle());
                    }

                    String timeString = "0:00";
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        timeString = TimeFormat.format(position);
                    } else {
                        seekBar.setProgress(0);
                        timeString = "0:00";
                    }
                    setCurrentTime(timeString);

                    // A duration of -1 (unknown) shows as 0:00.
                    int duration = audioService.getDuration();
                    timeString = "0:00";
                    if (duration != -1) {
                        timeString = TimeFormat.format(duration);
                    } else {
                        timeString = "0:00";
                    }
                    setTotalTime(timeString);

                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        // Starts the one-second polling loop of progressRunnable while playing.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener replaces the old one on each refresh. Only drags by the user seek
                // the service, and then only when it is on this list; the clock follows the thumb
                // either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            // Ask the service to change position.
                            if (audioService != null) {
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormat.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Idle state: the bar is disabled and zeroed, times read 0:00, the title reads "no
                // track", blinking stops and the list is redrawn.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                // Set to 0:00
                setCurrentTime("0:00");
                setTotalTime("0:00");

                setTrackTitle(getString(R.string.no_track));

                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist. It then scrolls to
     * the row saved by savePlaybackState and tries any pending autoplay.
     */
    private void updatePlaylistView() {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this,
                    this, playlist, R.layout.audio_list_row_audio536283));
        } else {
            AudioListAdapter adapter =
                    (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // getPreferences is this activity's own file, separate from getAppPreferences, and
        // listIndex defaults to row 0.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

        // Start playing the autoplay track, if requested.
        if (playlist != null) {
            if (audioService != null) {
                if (autoPlayTrack >= 0) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean same = playlist.isSameAs(servicePlaylist);
                    boolean canPlay = false;
                    // Autoplay starts only when the service is stopped, or paused on a different
                    // list, so it never interrupts live playback or resumes this list's paused
                    // track.
                    if (audioService.getPlayerState() == AudioService.PlayerState.Stopped) {
                        canPlay = true;
                    } else if (audioService.isPaused()) {
                        if (!same) {
                            canPlay = true;
                        }
                    }
                    if (canPlay) {
                        playTrack(autoPlayTrack);
                    }
                    // The request is consumed even when it was not allowed to play.
                    autoPlayTrack = -1;
                } else if (autoPlayFirst) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean same = playlist.isSameAs(servicePlaylist);
                    boolean canPlay = false;
                    if (audioService.getPlayerState() == AudioService.PlayerState.Stopped) {
                        canPlay = true;
                    } else if (audioService.isPaused()) {
                        if (!same) {
                            canPlay = true;
                        }
                    }
                    if (canPlay) {
                        playTrack(0);
                    }
                }
                // autoPlayFirst is cleared once a service was present, whether or not it played.
                autoPlayFirst = false;
            }
        }
    }

    /**
     * The SAVE intent carries only the file name; the list goes through setCurrentPlaylist just
     * before the service starts.
     */
    private void savePlaylist() {
        Intent intent = new Intent
                ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536283.PlaylistManager.action.SAVE", null,
                        this, Audio536283_PlaylistManager.class);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536283_playlist.json");
        Audio536283_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Brings the service onto newPlaylist. A service on an unrelated list (neither isEqual to the
     * current list nor isSameAs the new one) is left alone. For the same list with changed
     * contents, the track the service is on stays selected.
     */
    private void mergeWithServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.normalize();
                if (!servicePlaylist.isEqual(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keep the track that the service is on selected in the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only while it still points at the service's
                    // current item. Otherwise the item is searched for in the new list, first as
                    // an item and then by URL, and -1 means it was not found.
                    if (index == -1 || !AudioItem.areSameTrack(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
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
                    // An invalid index (for example -1) leaves the new list's selection unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied so rows and the saved state show the service's real
                // state.
                newPlaylist.playerState = audioService.getPlayerState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException. startSetRingtone passes only those three.
     */
    private String getRingtoneTypeName(int type) {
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
     * Before API 23 (M), writing system settings needs no runtime grant, so it is reported as
     * allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * PHONE_TYPE_NONE marks a device without phone hardware. When no TelephonyManager is returned,
     * telephony is assumed to exist.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        } else {
            return true;
        }
    }

    /**
     * The label is left VISIBLE because the blinker may have stopped on a hidden tick. Nothing
     * happens before the view has been looked up.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The pending action is stored before the dialog so onActivityResult can resume it. OK opens
     * the system write-settings screen for this package; any other outcome clears the pending
     * action.
     */
    private void requestWriteSettingsPermission(final int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.privibex.OraIsoMulehTerbaru2019DidiKempot"));
                                startActivityForResult(intent, PERMISSIONS_REQUEST_MANAGE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Setting a sound also needs WRITE_EXTERNAL_STORAGE. If the user refused it before, a
     * rationale dialog comes first. The request code passed to the system is the ringtone type
     * code, so onRequestPermissionsResult knows which sound to set.
     */
    private void setAsWithPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.
                checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.
                    shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.
                                                requestPermissions(Audio536283.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // With storage already granted, the sound is set at once and the pending values are
            // cleared, since no callback will do it.
            switch (requestCode) {
                case PERMISSIONS_REQUEST_SET_RINGTONE:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSIONS_REQUEST_SET_NOTIFICATION_SOUND:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSIONS_REQUEST_SET_ALARM_SOUND:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The same click listener serves both buttons and tells them apart by the which argument;
     * dismissing the dialog goes to cancelListener.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message).
                setPositiveButton(android.R.string.ok, listener).
                setNegativeButton(android.R.string.cancel, listener).
                setOnCancelListener(cancelListener).
                create().show();
    }

    /**
     * Requires mounted external storage, a playlist and a valid, non-live item; ringtones
     * additionally require telephony. Each failure shows a toast. The work is done by
     * SetRingtoneService, which gets the item, the playlist folder and the sound type.
     */
    private void startSetRingtone(int trackIndex, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            AudioItem item = null;
            if (playlist.isValidIndex(trackIndex)) {
                item = playlist.getItem(trackIndex);
            }
            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            // Live streams have no fixed file to copy, so they are refused for every sound type.
            if (item.source.isLive()) {
                Toast.makeText(this,
                        getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                return;
            }
            if (!hasTelephony()) {
                if (type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_FOLDER",
                    playlist.folder);

            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when both the service and a playlist exist and the service's list isSameAs this
     * one; most playback controls key off this test.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing is true and the service is
     * on this list, play in every other case.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The refresh item's action view is expanded as the progress animation. Without a menu item,
     * progressWhenReady records the request for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        progressWhenReady = false;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            progressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Saves the first fully visible row (0 when none is fully visible) together with the list's
     * player state and current track. commit writes synchronously before onPause returns.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Shuffles the local list when the mode is SHUFFLE. The service's list is shuffled only when
     * it does not already match the local one, so a shared list is not shuffled twice. The mode is
     * stored and a toast shown when a message is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null ?
                        true :
                        !servicePlaylist.matches(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * SEQUENTIAL shows the shuffle icon in tintColor; SHUFFLE keeps the icon and switches it to
     * defaultColor, so the mode is shown by color alone.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton sb = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (sb != null) {
            switch (mode) {
                case SEQUENTIAL:
                    Drawable drawable = getResources().
                            getDrawable(R.drawable.ic_shuffle_black_24dp);
                    sb.setImageDrawable(drawable);
                    sb.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    sb.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    drawable = getResources().
                            getDrawable(R.drawable.ic_shuffle_black_24dp);
                    sb.setImageDrawable(drawable);
                    sb.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;

            }
        }
    }

    /**
     * The service's repeat mode is set first, then the local list's, and the mode is persisted
     * under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the repeat icon in tintColor. ONE_TRACK shows the repeat-one icon and ALL_TRACKS
     * the repeat icon, both finally filtered with defaultColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    Drawable drawable = getResources().
                            getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatIndicator.setImageDrawable(drawable);
                    repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    drawable = getResources().
                            getDrawable(R.drawable.ic_repeat_one_black_24dp);
                    repeatIndicator.setImageDrawable(drawable);
                    repeatIndicator.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    drawable = getResources().
                            getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatIndicator.setImageDrawable(drawable);
                    int color = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
                    repeatIndicator.setColorFilter(color);
                    repeatIndicator.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    drawable = getResources().
                            getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatIndicator.setImageDrawable(drawable);
                    repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;

            }
        }
    }

    /**
     * The stored name must be a ShuffleMode constant or valueOf throws; with no stored value the
     * default is SEQUENTIAL. The playlist and service are consulted only when no preferences
     * object is returned.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = null;
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            result = Playlist.ShuffleMode
                    .valueOf(preferences.getString(PLAYLIST_MODE,
                            Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Same lookup as getShuffleMode for REPEAT_MODE, defaulting to OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode result = null;
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            result = Playlist.RepeatMode
                    .valueOf(preferences.getString(REPEAT_MODE,
                            Playlist.RepeatMode.OFF.name()));
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.repeatMode;
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = Playlist.RepeatMode.OFF;
            }
        }

        return result;
    }

    /**
     * One Toast is reused, so rapid mode taps replace its text instead of queuing a new toast each
     * time.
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
     * A named preference file, separate from getPreferences, that holds the shuffle and repeat
     * modes.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * -1 takes the primary color of the toolbar theme; any other value is used directly. tintColor
     * is the theme's secondary color, or defaultColor when no theme is found. Transport icons and
     * time labels get defaultColor, and the mode indicators get tintColor.
     */
    private void applyToolbarColors(int swatchProfileTextColor) {
        if (swatchProfileTextColor == -1) {
            int toolbarTheme = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                defaultColor = ThemeUtils.getPrimaryColor(ThemeUtils.resolveTheme(this, toolbarTheme));
            }
        } else {
            defaultColor = swatchProfileTextColor;
        }
        tintColor = defaultColor;
        int toolbarTheme = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            tintColor = ThemeUtils.getSecondaryColor(ThemeUtils.resolveTheme(this, toolbarTheme), defaultColor);
        }

        ImageView imageView;

        imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView;
        textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(defaultColor);
        }
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(defaultColor);
        }
        imageView = (ImageView)findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(defaultColor);
        }
    }

    /**
     * Selects the track in the local list and looks it up through the adapter, so nothing plays
     * before the adapter exists. The service then gets the list and a play intent for that index.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem selectedItem = null;
        if (adapter != null) {
            selectedItem = (AudioItem) ((AudioListAdapter)adapter).getItem(trackIndex);
        }
        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setRestartPending(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Clearing the cached title view lets refreshPlaybackUi replace the title with the
                // new track's.
                trackTitleView = null;
                // If the service is not bound, the play intent is also used to bind, and
                // onServiceConnected refreshes the controls. Otherwise they are refreshed now.
                if (!serviceBound) {
                    serviceStartRequested = true;
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so later comparisons and the
     * saved state still see the latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The label is looked up lazily and cached, and setting the time is skipped while the view is
     * absent.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

}
