/*
 * Runs one audio playlist screen. It builds or loads a Playlist, shows it in a RecyclerView, and
 * hands playback to a bound AudioService, while the seek bar, time labels, play/pause buttons and
 * shuffle/repeat icons follow the service's state. onStart binds the service and registers local
 * receivers for player state, ringtone results and playlist manager events; onStop saves an
 * expandable playlist, unbinds the service and unregisters those receivers. Expandable playlists
 * go through Audio536285_PlaylistManager, and its LOADED and EXPANDED broadcasts replace this
 * screen's playlist and push it into the service. Per-row context menus set a track as a system
 * sound through a permission chain, share it, show its metadata in a dialog fed by background
 * tasks, or drive AudioCacheService downloads.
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

/**
 * Serves as the row tap and row context menu callback for AudioListAdapter, and as the click
 * listener for every control button wired in onCreate. Shuffle and repeat modes are stored in
 * shared preferences and read back each time a playlist is built, an icon is redrawn or the
 * options menu opens.
 */
public class Audio536285 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener
{
    private static boolean enabledByDefault = true;
    /**
     * Static, so one helper is shared by every instance of this screen; isParentReachable queries
     * it with the "material" key.
     */
    private static AndromoActivity.ParentReachability parentHelper = new AndromoActivity.ParentReachability();
    private int toolbarBackgroundColor;
    /**
     * Last text passed to setStatusText. It is kept even when the title view is missing, saved
     * across recreation, and compared with the no_track string to decide whether the service's
     * title may replace it.
     */
    private String statusText;
    /**
     * Taken from the binder in onServiceConnected and nulled in onDestroy. It stays null until
     * binding completes, so most methods check it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    /**
     * Set when cacheServiceConnection connects. While it is null, the cache actions in
     * onContextItemSelected fall back to starting AudioCacheService with an explicit intent.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and cleared in onStop, so a reconciliation pass does not keep running once the
     * screen is stopped.
     */
    private PlaylistCacheTask cacheTask;
    /**
     * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills its sections and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text. It is saved across recreation, reapplied through a
     * posted scrollTo, and reset to 0 each time new info is about to be shown.
     */
    int trackInfoScrollY;
    /**
     * Text for the sections of the track info dialog. fillTrackInfo writes them, they are saved
     * and restored with the instance state, and onPrepareDialog hides any section whose value is
     * null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being looked up. The context menu sets it before dialog 3 opens; it is
     * saved in the instance state so a recreated screen restarts the lookup, and it is cleared
     * once the info is shown or the lookup is cancelled.
     */
    AudioItem pendingItem;
    /**
     * Background lookup started by onPrepareDialog for dialog 3. It is cancelled when the progress
     * dialog is cancelled or the activity is destroyed, and nulled by showTrackInfo.
     */
    MetadataTask pendingTask;
    /**
     * Live stream url whose status lookup is skipped. differsFromLastBadUrl compares against it,
     * and it survives recreation under the "LastBad7Html" key. Being volatile, a write from any
     * thread is seen by the others.
     */
    volatile String lastBadStreamUrl;
    /**
     * True when the track resources describe a playlist the manager must expand. In that case
     * loading, saving, refresh and the onRestart checks go through Audio536285_PlaylistManager
     * instead of building the playlist from resources.
     */
    private boolean playlistExpandable;
    /**
     * When true, whichever of onServiceConnected or bindPlaylist first sees both a playlist and a
     * service may start track 0, and then clears it. onCreate resets it to false.
     */
    private boolean startPlaybackPending;
    private boolean retainingConfig;
    protected RecyclerView trackList;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action whose action view is expanded during expansion. It is null when the menu has
     * no refresh item or has not been built yet; startRefreshProgress then parks the request
     * instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * Holds a progress request made before the options menu existed. onCreateOptionsMenu replays
     * it, and it is saved across recreation.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Keeps the refresh item in the options menu. It is set only from the expandability check, so
     * non-expandable playlists never show refresh.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 is up. Its OK button and its cancel listener clear it. It is saved
     * across recreation, and in onCreate it makes loadPlaylist receive a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * This screen's copy of the playlist. onServiceConnected replaces it with the service's
     * instance when isSameAs matches, so from then on both sides can share one object and its
     * current index.
     */
    private Playlist playlist;
    private PendingTask cacheObserver;
    /**
     * Looked up again on every updatePlayerControls call and nulled in onStop. progressUpdater and
     * the position broadcast skip seek bar updates while it is null.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Stays -1 until onCreate resolves it with AppInfo.getId. The share paths use it to name the
     * app when a track gives no text.
     */
    int appNameId = -1;
    /**
     * Request code and row index carried across the rationale dialog, the settings screen and the
     * permission result. -1 in both means nothing is pending, and every dismissal path resets the
     * two together.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * applyControlColor overwrites this with the swatch text color, or with the toolbar theme's
     * primary color when it is given -1 and the theme attribute resolves.
     */
    private int controlColor = -536870913;
    /**
     * Tint for the shuffle and repeat icons while their mode is off. applyControlColor derives it
     * from controlColor and the toolbar theme.
     */
    private int inactiveControlColor = -536870913;
    /**
     * serviceBound is set by onServiceConnected; serviceBinding is set whenever bindService is
     * called. onStart binds only when both are false, and onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * The first four flags gate context menu entries both when the menu is built and when an entry
     * is chosen. shareEnabled only decides whether the toolbar share action is kept.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareTrackEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Visibility that the next blink tick applies to the current time label; it flips after each
     * tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * task callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Row index taken from the launching intent's AutoPlayTrack extra, -1 for none. It is played
     * once both the service and the playlist exist, then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Completes the bind started in onStart or playTrack. It adopts or seeds the service's
     * playlist, redraws the controls, and carries out any auto-play request that was waiting for
     * the service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries a reference to the running service; the result of get() is
            // null-checked below before the service is used.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updatePlayerControls();
            shouldLogSeekBar();
            // onStop stopped the blink, so a service still paused on this playlist gets its
            // blinking time label back here.
            if (audioService != null && isCurrentPlaylist() && audioService.getPlayerState() == AudioService.PlayerState.Paused) {
                startBlinking(Audio536285.this);
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A non-empty service playlist that isSameAs this screen's is adopted, so the
                // current index and state come from the player; a different non-empty list is left
                // alone. A missing or empty service playlist is replaced with this screen's list
                // instead.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setRestartPending(shouldLogCache());
                        shouldLogCache();
                        AudioListAdapter adapter = (AudioListAdapter) trackList.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setRestartPending(shouldLogCache());
                }
                shouldLogCache();
                // A track named by the launching intent takes priority over the generic start
                // request. Both flags are cleared, so bindPlaylist cannot start playback a second
                // time.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    clearAutoPlayTrack(Audio536285.this);
                    clearStartPlaybackPending(Audio536285.this);
                } else if (startPlaybackPending) {
                    playTrack(0);
                    clearStartPlaybackPending(Audio536285.this);
                }
            }
            // Redraws the shuffle and repeat icons from the saved modes on every connect.
            updateModeIcons(Audio536285.this);
        }

        // The system calls this when the connection is lost, not after unbindService; only the
        // bound flag is cleared and audioService keeps its value.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Receives the cache service reference that the cache actions and PlaylistCacheTask use; on
     * disconnect the cache observer is dropped.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.prefetch("Audio536285_cache.dat");
            shouldLogCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            clearCacheObserver(Audio536285.this);
            shouldLogCache();
        }
    };
    // Makes the current time flash while playback is paused.
    private Blinker blinker = new Blinker(new Runnable() {

        @Override
        public final void run() {
            // The null check covers ticks that arrive before the time label has been looked up or
            // inflated.
            if (currentTimeView != null) {
                // INVISIBLE keeps the view's space, so the controls row doesn't shift while
                // blinking.
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Polls the service once a second while it plays by reposting itself on the seek bar. It stops
     * by itself once isPlaying turns false; updatePlayerControls, reached from onServiceConnected
     * or the Playing broadcast, starts it again.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // getPosition returns -1 when there is no position. That value still goes to
                    // the seek bar, which clamps progress to 0, while the label shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Audio536285.this.progressUpdater, 1000L);
                    }
                    return;
                }
                shouldLogSeekBar();
            }
        }
    };

    /**
     * Static field resetters let the anonymous listeners and inner classes change private state;
     * each returns the value it has just stored.
     */
    static int clearAutoPlayTrack(Audio536285 audio) {
        audio.autoPlayTrack = -1;
        return -1;
    }

    /**
     * Called after auto-play so a later bindPlaylist does not start track 0 again.
     */
    static boolean clearStartPlaybackPending(Audio536285 audio) {
        audio.startPlaybackPending = false;
        return false;
    }

    static PendingTask clearCacheObserver(Audio536285 audio) {
        audio.cacheObserver = null;
        return null;
    }

    /**
     * Builds "title (details)", where details join artist, album and year with ", " in that order
     * and skip blank parts; a stream url follows after one space. Example: title "Song", artist
     * "A", no album, year "1999", stream url U gives "Song (A, 1999) U". Without a title the text
     * is just the url, or empty when that is blank too. The result is always wrapped in the
     * listening_to string.
     */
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
                // The title is non-empty on this branch, so a stream item always gets a space
                // before its url; a non-stream item shares the title alone.
                text = item.hasStreamUrl() ? (title.length() > 0 ? title + " " : title) + item.url : title;
            } else {
                // A track without a title falls back to its url whether or not it is a stream.
                String uri = item.url;
                if (uri != null && uri.length() > 0) {
                    text = item.url;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Remembers the request and track so the permission result or the settings round trip can
     * finish the job. Request codes 1, 2 and 3 map to the RingtoneManager types
     * TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM.
     */
    private void setSoundIfPermitted(int requestCode, int trackIndex) {
        // Stored before the check, so the rationale dialog can reuse the code and
        // onRequestPermissionsResult can find the row once the user answers.
        this.pendingPermissionRequest = requestCode;
        this.pendingTrackIndex = trackIndex;
        // Anything other than PERMISSION_GRANTED means the storage permission is still
        // missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, the user first sees
            // file_save_permission_request, and the real request follows only a tap on OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        // Any button but the positive one, or cancelling, clears the
                        // pending request so a later result can't act on a stale track.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Audio536285.this,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionRequest);
                            return;
                        }
                        clearPendingPermissionRequest(Audio536285.this);
                        clearPendingTrackIndex(Audio536285.this);
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface di) {
                        clearPendingPermissionRequest(Audio536285.this);
                        clearPendingTrackIndex(Audio536285.this);
                    }
                });
                return;
            }
            // No rationale is due, so the permission is requested directly with the same code,
            // which onRequestPermissionsResult maps back to a sound type.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        // The permission is already held, so the sound is applied at once and the pending pair is
        // cleared here, because no result callback will follow.
        switch (requestCode) {
            case 1:
                setSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            // Any other code sets nothing but still clears the pending pair below.
            default:
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Asks Audio536285_PlaylistManager to load the saved JSON copy, accepting one no older than
     * maxAgeMillis. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver, and NOT_LOADED leads to a full expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.action.LOAD",
                null, this, Audio536285_PlaylistManager.class);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536285_playlist.json");
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Fills the info fields from the item, plus stream status for a live track. With a status, a
     * non-empty stream title is added after a blank line, for example "Radio" and "Live Show" give
     * "Radio", an empty line, then "Live Show". The status section lists online state, current and
     * unique listeners, peak, max and bitrate, one per line. Artist, album and year are always
     * blanked here, so their sections stay hidden.
     */
    static void fillTrackInfo(Audio536285 audio, AudioItem item, ShoutcastInfo status) {
        String shoutcast;
        // Compared by reference against ShoutcastInfo.empty(), the value passed when the stream
        // lookup is skipped, so that case gets only the item title and no status section.
        if (status != null && status != ShoutcastInfo.empty()) {
            String separator = System.getProperty("line.separator");
            audio.trackInfoTitle = status.getStreamTitle().length() > 0
                    ? item.title + separator + separator + status.getStreamTitle() : item.title;
            shoutcast = new StringBuilder()
                    .append(audio.getString(status.onlineFlag != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline))
                    .append(separator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(status.currentListeners), Integer.valueOf(status.uniqueListeners))).append(separator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(status.peakListeners))).append(separator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(status.maxListeners))).append(separator)
                    .append(audio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(status.bitrate))).toString();
        } else {
            audio.trackInfoTitle = item.title;
            shoutcast = "";
        }
        audio.trackInfoShoutcast = shoutcast;
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.description;
    }

    /**
     * Clears the pending lookup at once, then posts the dialog swap to the handler so it runs on
     * the UI thread even when a task callback calls it.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo status) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    // Removing dialog 3, rather than just dismissing it, makes the next
                    // showDialog(3) build a fresh progress dialog.
                    removeDialog(3);
                    fillTrackInfo(Audio536285.this, item, status);
                    resetTrackInfoScroll(Audio536285.this);
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastBadUrl(item.url);
                }
            });
        }
    }

    /**
     * Shuffle on is tinted with controlColor; sequential and any other mode use
     * inactiveControlColor. Only the SHUFFLE case keeps the current drawable.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveControlColor;
                    break;
                case SHUFFLE:
                    color = controlColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveControlColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the mode on this screen's playlist and on the service's, reshuffling each when turning
     * shuffle on. The mode is then saved under PLAYLIST_MODE; commit writes synchronously. A toast
     * appears only for a non-empty message, and the options menu passes null.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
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
            // The service's list is shuffled on its own only when it does not match this screen's
            // list, which was just shuffled above.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.matches(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        // getShuffleMode reads this key first, so later playlist builds and icon refreshes see the
        // new mode.
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon in the inactive color, ONE_TRACK switches to the repeat-one
     * icon, and ALL_TRACKS keeps the plain icon; both active modes end tinted with controlColor by
     * the filter applied after the switch.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveControlColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = controlColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = controlColor;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveControlColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Unlike shuffle, repeat reaches the service through its setRepeatMode rather than through the
     * service's playlist object. The mode is saved under REPEAT_MODE and read back by
     * getRepeatMode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by its which argument; cancelling
     * the dialog, for example with back, goes to cancelListener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Pause shows only while this activity's playlist is playing; otherwise play shows. The
     * other one is GONE, so exactly one of the two buttons takes space.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isCurrentPlaylist();
        // Both buttons are looked up lazily and cached in their fields.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    static boolean shouldLogPlayerUpdate() {
        return true;
    }

    /**
     * True only when the cache service is connected, the name is non-empty and a file exists at
     * the service's cached path. PlaylistCacheTask uses it to decide whether a downloaded item
     * stays pinned.
     */
    static boolean isCachedFileAvailable(Audio536285 audio, String path) {
        return audio.audioCacheService != null && path != null && path.length() > 0
                && new File(audio.audioCacheService.getCachedPath(path)).exists();
    }

    /**
     * True only for a non-null url that differs from lastBadStreamUrl; while lastBadStreamUrl is
     * null, every non-null url differs.
     */
    private boolean differsFromLastBadUrl(String url) {
        return url != null && !url.equals(lastBadStreamUrl);
    }

    /**
     * Turns a position or duration in milliseconds into the clock text used by both time labels,
     * delegating to TimeFormat.
     */
    static String formatTime(int millis) {
        return TimeFormat.format(millis);
    }

    /**
     * Used when Settings.System.canWrite is false. It explains the need, then opens the system's
     * MANAGE_WRITE_SETTINGS screen for this package with request code 50. onActivityResult checks
     * canWrite again and resumes through setSoundIfPermitted, which may then ask for storage
     * access as well.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        this.pendingPermissionRequest = requestCode;
        this.pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface di, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The package data uri makes the settings screen open on this app's own entry.
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    intent.setData(Uri.parse("package:com.privibex.OraIsoMulehTerbaru2019DidiKempot"));
                    startActivityForResult(intent, 50);
                    return;
                }
                clearPendingPermissionRequest(Audio536285.this);
                clearPendingTrackIndex(Audio536285.this);
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface di) {
                clearPendingPermissionRequest(Audio536285.this);
                clearPendingTrackIndex(Audio536285.this);
            }
        });
    }

    /**
     * Static bridge to the private showTrackInfo for callers outside the activity's own methods.
     */
    static void postTrackInfo(Audio536285 audio, AudioItem item, ShoutcastInfo status) {
        audio.showTrackInfo(item, status);
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service while keeping the player's place.
     * If the service has no playlist, the new one is simply set. If the service playlist isSameAs
     * the new one without being isEqual to it, the current index is carried over; if it is not the
     * same list, the method returns and the service keeps its list. Example: the service list's
     * index is -1 while item X plays, and X sits at 6 in the new list, so indexOf gives 6 and that
     * becomes the new list's current index.
     */
    static void syncServicePlaylist(Audio536285 audio, Playlist playlist) {
        if (audio.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.normalize();
                // Relies on the callers having already stored the new list in audio.playlist, so
                // this compares the service's list with the incoming one.
                if (!servicePlaylist.isEqual(audio.playlist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // The service list's own index is kept only while it still points at the item
                    // the service is playing; otherwise the playing item is searched for in the
                    // new list, first as an item and then by url.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSameTrack(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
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
                // The new list takes the service's player state, so rows and controls drawn from
                // it match the player.
                playlist.playerState = audio.audioService.getPlayerState();
            }
            // Reached also when the service had no playlist; startIndex is reset to 0 with each
            // handover, as in the other handovers in this class.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.startIndex = 0;
        }
    }

    /**
     * One Toast is reused, so a new message replaces the shown text instead of queuing behind it.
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

    static boolean shouldLogSeekBar() {
        return false;
    }

    /**
     * A color of -1 means no explicit color: the toolbar theme's primary color is used if the
     * theme attribute resolves, otherwise controlColor keeps its value. Playback buttons, title
     * and times get controlColor, while shuffle and repeat start with the inactive tint until
     * their update methods redraw them.
     */
    private void applyControlColor(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                this.controlColor = ThemeUtils.getPrimaryColor(ThemeUtils.resolveTheme(this, toolbarTheme));
            }
        } else {
            this.controlColor = color;
        }
        // The inactive color starts equal to controlColor and becomes the theme's secondary color,
        // computed from controlColor, when a toolbar theme exists.
        inactiveControlColor = this.controlColor;
        int toolbarTheme = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveControlColor = ThemeUtils.getSecondaryColor(ThemeUtils.resolveTheme(this, toolbarTheme), this.controlColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(this.controlColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.controlColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveControlColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveControlColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(this.controlColor);
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid track, not a live stream, and
     * for ringtones a phone radio. Each failure shows a long toast and stops.
     */
    private void setSound(int trackIndex, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    // The live check comes before the telephony check, so a live stream reports
                    // the live-stream message even on a device without a phone radio.
                    if (item.source.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // SetRingtoneService does the work, given the item, the playlist folder used
                    // to locate it, and the RingtoneManager type; it reports back with
                    // RINGTONE_SET or ERROR broadcasts.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_ITEM",
                            item);
                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_TYPE",
                            type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    static boolean shouldLogNowPlaying() {
        return true;
    }

    /**
     * Sets the current index first, because the service receives this same playlist object and
     * starts from it. Playback proceeds only when the adapter has an item at that index and the
     * service is connected; otherwise only the index moves. Each start clears startIndex and the
     * restart flag.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The adapter lookup doubles as a bounds check, since a null item stops the start request.
        AudioListAdapter adapter = (AudioListAdapter) trackList.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setRestartPending(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes updatePlayerControls treat the title as unset
            // and fill it from the service.
            trackTitleView = null;
            // Not bound yet: binds with the same intent and leaves the
            // control update to onServiceConnected.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlayerControls();
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    static boolean shouldLogCache() {
        return false;
    }

    static int clearPendingPermissionRequest(Audio536285 audio) {
        audio.pendingPermissionRequest = -1;
        return -1;
    }

    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are valid; anything else throws
     * IllegalArgumentException.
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
     * statusText is stored even when the view cannot be found, so the text survives into
     * onSaveInstanceState and is shown after recreation.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    static int clearPendingTrackIndex(Audio536285 audio) {
        audio.pendingTrackIndex = -1;
        return -1;
    }

    /**
     * Builds a playlist description with the cache key, the current shuffle and repeat modes and
     * the owning class, registers it as the manager's current playlist, and asks the manager to
     * expand it from the four parallel track arrays and save the result. The refresh progress then
     * runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio536285_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.cacheKey = "Audio536285/playlist_976338_417767_536285";
        builder.expansionType = Playlist.ExpansionType.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClass = getClass().getName();
        // The playlist reaches the manager through this static setter rather than inside the
        // intent, so it must be set before startService.
        Audio536285_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio536285_track_files);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio536285_track_titles);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio536285_track_descriptions);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio536285_track_types);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536285_playlist.json");
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);
        startRefreshProgress();
    }

    static int resetTrackInfoScroll(Audio536285 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Shows the current playlist, reusing the adapter when one exists, and scrolls back to the row
     * saved by saveListState. If the service is connected, a pending auto-play track or start
     * request is carried out only when the player is stopped, or paused on another list; a
     * playing, preparing or paused-on-this-list player is not interrupted. Either way the request
     * is consumed.
     */
    private void bindPlaylist() {
        if (trackList == null) {
            return;
        }
        if (trackList.getAdapter() == null) {
            trackList.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio536285));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) trackList.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // getPreferences is private to this activity class, so the saved row belongs to this
        // screen alone.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
        // Without a service, the requests stay pending for onServiceConnected to handle.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean current = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.getPlayerState() == AudioService.PlayerState.Stopped || audioService.isPaused() && !current) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!startPlaybackPending) {
                    return;
                }
                boolean current = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.getPlayerState() == AudioService.PlayerState.Stopped || audioService.isPaused() && !current) {
                    playTrack(0);
                }
            }
            startPlaybackPending = false;
        }
    }

    /**
     * A fixed file name, not tied to this class the way getPreferences is.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioActivity", Context.MODE_PRIVATE);
    }

    static AudioItem clearPendingItem(Audio536285 audio) {
        audio.pendingItem = null;
        return null;
    }

    /**
     * Reads REPEAT_MODE and defaults to OFF when it is absent. A stored name that is not a
     * RepeatMode constant makes valueOf throw IllegalArgumentException. The playlist and service
     * fallbacks apply only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        SharedPreferences preferences = getAudioPreferences();
        Playlist.RepeatMode mode;
        if (preferences != null) {
            mode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        } else {
            mode = null;
        }
        if (mode == null) {
            if (playlist != null) {
                return playlist.repeatMode;
            }
            if (audioService != null) {
                return audioService.getRepeatMode();
            }
            mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    static MetadataTask clearPendingTask(Audio536285 audio) {
        audio.pendingTask = null;
        return null;
    }

    /**
     * Same pattern as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default; an
     * unknown stored name makes valueOf throw.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        SharedPreferences preferences = getAudioPreferences();
        Playlist.ShuffleMode mode;
        if (preferences != null) {
            mode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        } else {
            mode = null;
        }
        if (mode == null) {
            if (playlist != null) {
                return playlist.shuffleMode;
            }
            if (audioService != null) {
                return audioService.getShuffleMode();
            }
            mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Stores the first fully visible row (0 when none is), and the playlist's player state and
     * current index, in this activity's private preferences. bindPlaylist reads listIndex back. It
     * runs on every pause and before a refresh.
     */
    private void saveListState() {
        if (layoutManager != null) {
            // Returns -1 when no row is fully visible, for example in an empty list, hence the
            // fallback to the top.
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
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

    /**
     * True only when the service is connected and holds the same list as this screen. Controls,
     * broadcasts and prev/next use it so that playback started from another screen does not drive
     * these views.
     */
    private boolean isCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before API 23 (M), writing system settings needed no runtime grant, so older releases always
     * report true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as telephony. Phone type PHONE_TYPE_NONE, as on
     * Wi-Fi-only devices, hides the ringtone entry and blocks setting one.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Expands the refresh item's action view. When the menu item does not exist yet, the request
     * is parked in startProgressWhenActionReady and replayed by onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        startProgressWhenActionReady = pending;
    }

    /**
     * Zeros the seek bar and time label when the player stops, looking the seek bar up again if
     * onStop has dropped it.
     */
    static void resetProgress(Audio536285 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * Clears the parked request as well, so a later onCreateOptionsMenu does not restart the
     * progress.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Refreshes every playback control from the service. When the service plays this playlist the
     * seek bar is enabled; once the player is prepared, the bar gets the duration as its max and
     * the position, the labels get both times, the title is filled if unset, and the updater
     * starts if playing. Otherwise everything resets to 0:00 and no_track, blinking stops and the
     * rows redraw.
     */
    private void updatePlayerControls() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (audioService != null && isCurrentPlaylist()) {
                this.seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    this.seekBar.setMax(audioService.getDuration());
                    // The service title replaces the label only when it is unset or still showing
                    // no_track, so an error message or a now-playing text already shown is kept.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setStatusText(audioService.getTrackTitle());
                    }
                    int position = audioService.getPosition();
                    String time;
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        time = TimeFormat.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        time = "0:00";
                    }
                    setCurrentTime(time);
                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormat.format(duration) : "0:00");
                    if (audioService.isPlaying()) {
                        this.seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // A new listener is set on each refresh; the previous one is simply replaced.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Only user drags seek the player, and only while it is on this list; the
                        // label follows the thumb in both cases.
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(formatTime(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {}
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            // Reached when the service is missing or playing another screen's list.
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setStatusText(getString(R.string.no_track));
            stopBlinking();
            RecyclerView.Adapter adapter = trackList.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The intent only names the file; the playlist itself is handed to the manager through the
     * static setter first.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.action.SAVE",
                null, this, Audio536285_PlaylistManager.class);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536285_playlist.json");
        Audio536285_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startBlinking(Audio536285 audio) {
        if (audio.blinker != null) {
            audio.blinker.start();
        }
    }

    /**
     * Stopping also forces the label visible, because the blinker may have left it INVISIBLE.
     * Nothing happens before the label has been looked up.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static so the service connection and the playlist receiver can redraw both mode icons from
     * the saved modes.
     */
    static void updateModeIcons(Audio536285 audio) {
        audio.updateShuffleIcon(audio.getShuffleMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    /**
     * A negative index means no row was resolved and is ignored; any other tap plays that row at
     * once.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's group id selects the action and its item id carries the row index, which
     * onContextItemSelected reads back. Track info (group 6) is added only for a non-null item,
     * and groups 1 to 4 follow the feature switches.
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
            // A ringtone needs a phone radio, so Wi-Fi-only devices never see this entry.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareTrackEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio536285_activity_title);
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

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Code 50 returns from the write settings screen. If the grant went through and a request is
     * still pending, the sound flow resumes and may ask for storage access next; if not, the
     * pending pair is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result code is not used, because canWriteSettings reads the actual grant directly.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                    setSoundIfPermitted(pendingPermissionRequest, pendingTrackIndex);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles every control button by view id. Play hands this screen's playlist to the service;
     * pause and stop send the service's own actions; prev and next move either the player or only
     * this list; shuffle toggles and repeat cycles.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The playlist goes to the service first, so TRACK_INDEX refers to this
                    // screen's list even if the service was playing another one; without a
                    // playlist the index sent is 0.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Only a service playing this list receives prev and next. Otherwise just this
                // playlist's current index moves and the rows redraw, without starting playback.
                if (isCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between sequential and shuffle, and each change shows a toast.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast for
                // each step.
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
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
     * The group id picks the action and the item id is the row index. Groups 1 to 3 set system
     * sounds, 4 shares the track, 6 looks up track info, and 11 to 19 are cache and playback
     * actions on one row. An item id of -1 or an unknown group goes to the superclass; everything
     * else returns true, including disabled entries.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            int groupId = item.getGroupId();
            // Group 6 is handled in the else branch further down.
            if (groupId != 6) {
                Intent intent = null;
                boolean changed = false;
                outer:
                switch (groupId) {
                    case 1:
                        if (ringtoneEnabled) {
                            // Without WRITE_SETTINGS the system settings screen comes first, and
                            // onActivityResult later resumes with the same code and row.
                            if (canWriteSettings()) {
                                setSoundIfPermitted(1, itemId);
                                return true;
                            }
                            requestWriteSettingsPermission(1, itemId);
                            return true;
                        }
                        break;
                    case 2:
                        if (notificationSoundEnabled) {
                            if (canWriteSettings()) {
                                setSoundIfPermitted(2, itemId);
                                return true;
                            }
                            requestWriteSettingsPermission(2, itemId);
                            return true;
                        }
                        break;
                    case 3:
                        if (alarmSoundEnabled) {
                            if (canWriteSettings()) {
                                setSoundIfPermitted(3, itemId);
                                return true;
                            }
                            requestWriteSettingsPermission(3, itemId);
                            return true;
                        }
                        break;
                    case 4:
                        if (shareTrackEnabled) {
                            if (this.playlist != null) {
                                AudioItem track = this.playlist.getItem(itemId);
                                if (track != null) {
                                    String text = getShareText(track);
                                    // Falls back to naming the app when the track gives no text.
                                    String shareText = text.length() == 0
                                            ? getString(R.string.listening_to, AppInfo.getName(this, appNameId)) : text;
                                    intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", shareText);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
                            // Download and then play: for a remote, non-live track, a PLAY intent
                            // for AudioService naming the row, playlist id, manager prefix and
                            // title is wrapped in a PendingIntent and passed with the download as
                            // its autoplay intent. A second PendingIntent that reloads the saved
                            // playlist rides inside the play intent.
                            case 11:
                                if (this.playlist != null) {
                                    AudioItem track = this.playlist.getItem(itemId);
                                    if (track != null && track.isRemote() && !track.source.isLive()) {
                                        // A fresh request code each time keeps getService from
                                        // returning an earlier PendingIntent with another row's
                                        // extras, because extras do not count when PendingIntents
                                        // are matched.
                                        int requestCode = IdGenerator.next();
                                        Playlist current = this.playlist;
                                        String title = track.title;
                                        Intent playIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.PLAY",
                                                null, this, AudioService.class);
                                        playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX",
                                                itemId);
                                        playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE",
                                                0);
                                        // The playlist id is attached only when a playlist exists,
                                        // which is always the case on this path because of the
                                        // check above.
                                        if (current != null) {
                                            playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_ID",
                                                    current.id);
                                        }
                                        playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_MANAGER_PREFIX",
                                                Audio536285_PlaylistManager.getActionPrefix());
                                        if (title != null && !title.isEmpty()) {
                                            playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TITLE",
                                                    title);
                                        }
                                        Intent loadIntent = Audio536285_PlaylistManager.createLoadIntent(this,
                                                "Audio536285_playlist.json");
                                        playIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_LOAD_INTENT",
                                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                        PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                                        if (service != null) {
                                            // With the cache service connected the download starts
                                            // directly; otherwise a DOWNLOAD intent with AUTOPLAY
                                            // true starts it.
                                            if (audioCacheService != null) {
                                                audioCacheService.startDownload(track.url, false, true, service);
                                                break;
                                            }
                                            Intent downloadIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD",
                                                    null, getApplicationContext(), AudioCacheService.class);
                                            downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI",
                                                    track.url);
                                            downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY",
                                                    true);
                                            downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT",
                                                    service);
                                            startService(downloadIntent);
                                            break;
                                        }
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                        return true;
                                    }
                                }
                                break outer;
                            // Download only: the same remote, non-live rule applies, without
                            // autoplay.
                            case 12:
                                if (this.playlist != null) {
                                    AudioItem track = this.playlist.getItem(itemId);
                                    if (track != null && track.isRemote() && !track.source.isLive()) {
                                        if (audioCacheService != null) {
                                            audioCacheService.queueDownload(track.url);
                                            return true;
                                        }
                                        Intent downloadIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI",
                                                track.url);
                                        downloadIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY",
                                                false);
                                        startService(downloadIntent);
                                        return true;
                                    }
                                }
                                break outer;
                            // Cancelling needs the connected cache service; this action has no
                            // intent fallback.
                            case 13:
                                if (this.playlist != null && audioCacheService != null) {
                                    AudioItem track = this.playlist.getItem(itemId);
                                    if (track != null) {
                                        audioCacheService.cancelDownload(track.url);
                                        return true;
                                    }
                                }
                                break outer;
                            // Groups 14 and 15 both simply play the row.
                            case 14:
                            case 15:
                                playTrack(itemId);
                                break;
                            // Pause and stop are sent only when the row is the service's current
                            // track on this list; for any other row nothing is sent.
                            case 16:
                                if (audioService != null && this.playlist != null
                                        && this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.getCurrentIndex() == itemId) {
                                    audioService.startIndex = 0;
                                    audioService.setRestartPending(false);
                                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                                    return true;
                                }
                                break outer;
                            case 17:
                                if (audioService != null && this.playlist != null
                                        && this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.getCurrentIndex() == itemId) {
                                    audioService.startIndex = 0;
                                    audioService.setRestartPending(false);
                                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                                    return true;
                                }
                                break outer;
                            // Restart from the beginning: the row the player is on is sought to 0.
                            // Whenever the cache service is connected, the row's saved progress is
                            // also reset to 0, and the rows redraw after any change.
                            case 18:
                                if (audioService != null && this.playlist != null) {
                                    if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.getCurrentIndex() == itemId) {
                                        audioService.startIndex = 0;
                                        audioService.setRestartPending(false);
                                        audioService.seekTo(0);
                                        if (audioCacheService != null) {
                                            audioCacheService.setItemProgress(this.playlist.getItemKey(itemId), 0);
                                        }
                                        changed = true;
                                    } else if (audioCacheService != null) {
                                        audioCacheService.setItemProgress(this.playlist.getItemKey(itemId), 0);
                                        changed = true;
                                    }
                                    if (changed) {
                                        RecyclerView.Adapter adapter = this.trackList.getAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                            return true;
                                        }
                                    }
                                }
                                break outer;
                            // Deletes the cached copy, directly when the cache service is
                            // connected and otherwise through a DELETE intent.
                            case 19:
                                if (this.playlist != null) {
                                    AudioItem track = this.playlist.getItem(itemId);
                                    if (track != null) {
                                        if (audioCacheService != null) {
                                            audioCacheService.deleteCached(track.url);
                                            return true;
                                        }
                                        Intent deleteIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DELETE",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        deleteIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI",
                                                track.url);
                                        startService(deleteIntent);
                                        return true;
                                    }
                                }
                                break outer;
                            default:
                                return super.onContextItemSelected(item);
                        }
                        analyticsEventName();
                        getActivityTitleForAnalytics();
                        return true;
                }
            } else if (this.playlist != null) {
                AudioItem track = this.playlist.getItem(itemId);
                if (track != null) {
                    track.source.isLive();
                    pendingItem = track;
                    showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the controls and the list, restores dialog and progress state from the bundle, then
     * gets the playlist. If the manager is busy, its broadcast will supply the playlist; if the
     * resources describe an expandable playlist, a load is requested; otherwise the playlist is
     * built from the resource arrays and bound at once. Service binding waits for onStart.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio536285_activity_title);
        // The inflated controls keep the ids from their own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // If the stub inflates nothing, it is hidden so it takes no space.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // setHasFixedSize tells the RecyclerView that changes to its items do not change its own
        // size.
        trackList = (RecyclerView) findViewById(R.id.recycler);
        trackList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(layoutManager);
        if (appNameId == -1) {
            appNameId = AppInfo.getId(this);
        }
        boolean restoringTrackInfo;
        // A saved pending lookup counts as showing track info for the load decision below.
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            // Keys match the ones written in onSaveInstanceState.
            lastBadStreamUrl = bundle.getString("LastBad7Html");
            pendingItem = bundle.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenActionReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh start, so recreating the activity does not
        // start the track again.
        if (intent != null && bundle == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        startPlaybackPending = false;
        // While the manager is loading or expanding, its broadcast will supply the playlist, so no
        // second request is made here.
        if (!Audio536285_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio536285_track_types,
                    R.array.Audio536285_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Reload from the saved copy unless it is older than a day; restoring track info forces a fresh load.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Non-expandable: the playlist is built synchronously from the four track arrays
                // with the saved modes.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.cacheKey = "Audio536285/playlist_976338_417767_536285";
                Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
                        R.array.Audio536285_track_files,
                        R.array.Audio536285_track_titles,
                        R.array.Audio536285_track_descriptions,
                        R.array.Audio536285_track_types);
                resourceBuilder.expansionType = Playlist.ExpansionType.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClass = getClass().getName();
                playlist = resourceBuilder.build();
                bindPlaylist();
            }
        } else {
            // Only a fresh start recomputes expandability here; after recreation the flags
            // restored from the bundle are kept.
            if (bundle == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio536285_track_types,
                        R.array.Audio536285_track_files);
            }
            // An expansion already in progress keeps its progress indicator across recreation.
            if (Audio536285_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // The volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showIn(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }
        // Uses the toolbar theme's colors until onToolbarSwatchReady passes a text color.
        applyControlColor(-1);
    }

    /**
     * Id 2 is the track info dialog and id 3 the indeterminate progress shown during a lookup;
     * onPrepareDialog fills the first and starts the work for the second.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
                // sections and the scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface di) {
                        showingTrackInfo = false;
                    }
                }).create();
            case 3: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface di) {
                        // Cancelling the progress stops the running task and removes the dialog,
                        // so a later lookup gets a new one; with no task pending, nothing is
                        // cleared.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            clearPendingTask(Audio536285.this);
                            clearPendingItem(Audio536285.this);
                            removeDialog(3);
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
     * The share action is pinned to the toolbar when enabled and removed otherwise. The refresh
     * item is kept only for expandable playlists, and any progress requested before the menu
     * existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                startRefreshProgress();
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
        AdManager.showIn(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any metadata lookup and drops the service reference; unbinding already happened in
     * onStop.
     */
    @Override
    protected void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Items that are not handled here fall through to the superclass. The shuffle items set the
     * mode and are still passed on afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The scroll row is saved first so bindPlaylist can return to it once the expanded
            // list arrives.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // The repeat items need a playlist; without one they go to the superclass.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // Builds the text from the service's prepared track: listening_to with its title, plus
            // the url for a stream item. Without a prepared track, it uses the current playlist
            // item through getShareText. Empty text falls back to naming the app.
            case R.id.share: {
                String text = "";
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getTrackTitle();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null && current.hasStreamUrl()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + current.url;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = getShareText(playlist.getCurrentItem());
                }
                String shareText = text.length() == 0
                        ? getString(R.string.listening_to, AppInfo.getName(this, appNameId)) : text;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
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
     * Saves the list position on every pause, so returning or recreating can scroll back to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section's heading, divider line and text are all set to GONE when the value
        // is empty.
        if (id == 2) {
            // Runs on every showDialog(2), so a recreated dialog is refilled from the restored
            // fields.
            if (this.showingTrackInfo && trackInfoView != null) {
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
                        // Posted so the saved offset is applied after the new text has been laid
                        // out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {

                                @Override
                                public final void run() {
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
                return;
            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup that fits the item. A live stream uses DownloadCallbacks
            // unless its uri equals lastBadStreamUrl or is null, in which case info shows at once
            // with an empty status. Assets use AssetMetadataTask, and anything else uses
            // FileMetadataTask.
            AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.source.isLive()) {
                    if (differsFromLastBadUrl(item.url)) {
                        this.pendingItem = item;
                        StreamStatusCallback callback = new StreamStatusCallback(this, item);
                        DownloadCallbacks task = new DownloadCallbacks(callback);
                        pendingTask = task;
                        task.execute(new String[]{item.url});
                        return;
                    }
                    showTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }
                this.pendingItem = item;
                TrackTagsCallback callback = new TrackTagsCallback(this, item);
                if (item.isAsset()) {
                    AssetMetadataTask task = new AssetMetadataTask(callback);
                    pendingTask = task;
                    // openFd needs the asset to be stored uncompressed. Any IOException, including
                    // a missing file, drops the pending lookup and posts BareTrackInfoRunnable for
                    // the item instead.
                    try {
                        String uri = item.url;
                        String folder = playlist != null ? playlist.folder : null;
                        // Assets sit under the playlist folder when one is set: folder "music" and
                        // url "a.mp3" open "music/a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        pendingTask = null;
                        this.pendingItem = null;
                        if (handler != null) {
                            handler.post(new BareTrackInfoRunnable(this, item));
                        }
                        return;
                    }
                }
                FileMetadataTask task = new FileMetadataTask(callback);
                pendingTask = task;
                task.execute(new String[]{item.url});
                return;
            }
            // With no pending item, NoTrackInfoRunnable is posted instead of a lookup.
            if (handler != null) {
                handler.post(new NoTrackInfoRunnable(this));
            }
        }
    }

    /**
     * Each time the menu opens, checks the submenu entries that match the saved shuffle and repeat
     * modes; any repeat mode other than ONE_TRACK and ALL_TRACKS checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checked = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checked != null) {
                    checked.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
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
                MenuItem checked = subMenu.findItem(checkedId);
                if (checked != null) {
                    checked.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1, 2 and 3 map to the same types as in setSoundIfPermitted. grantResults is
        // empty when the request is interrupted, hence the length check. Pending values are
        // cleared for every code.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * On return from the background, an expandable playlist is refreshed according to the
     * manager's last status: EXPANDED expands again, SAVED reloads the saved copy if it is less
     * than a day old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audio536285_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate restores, under the same keys. The scroll offset is read from the
     * live dialog only while it is showing; otherwise no offset is saved and it restores as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastBadStreamUrl);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Reads the scroll position here because the dialog's view is gone after recreation.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the service with a START intent and registers the three local receivers, each only if
     * it is not already registered. bindService passes this intent to onBind, not onStartCommand.
     * updatePlayerControls runs now with the current audioService value and again in
     * onServiceConnected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Skipped while a bind is already in flight or complete, so repeated starts do not bind
        // twice.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The player receiver covers state, now-playing text, position, track change and error
        // broadcasts.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updatePlayerControls();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache pass, unbinds the service and unregisters every receiver so no broadcast reaches a
     * stopped screen, then drops the cached views so the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio536285_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The next updatePlayerControls looks these views up again from the current layout.
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
        // The blinker is started again by onServiceConnected after the next onStart binds.
        stopBlinking();
    }

    /**
     * A color of -1 leaves the controls background unchanged; textColor goes to applyControlColor,
     * where -1 likewise means use the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            toolbarBackgroundColor = color;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarBackgroundColor);
            }
        }
        applyControlColor(textColor);
    }

    @Override
    protected void onUserLeaveHint() {}

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the manager's results. LOADED and EXPANDED replace this screen's playlist with the
     * manager's current one, reapply the saved modes, sync it into the service, rebind the list
     * and redraw the icons. NOT_LOADED starts an expansion, and an ERROR carrying ERROR_EXPANDING
     * stops the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean updateService = true;
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before playlist is replaced, so isSameAs compares the service's list with
                // the old one. It can stay true only with a non-null audioService.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(Audio536285.this.playlist)) {
                    updateService = false;
                }
                // The saved modes override whatever the loaded playlist carries.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager exposes its result through this static getter; a null result leaves
                // the current playlist in place.
                Playlist loaded = Audio536285_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Audio536285.this.playlist = loaded;
                    Audio536285.this.playlist.repeatMode = repeatMode;
                    Audio536285.this.playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(Audio536285.this, Audio536285.this.playlist);
                    bindPlaylist();
                    updateModeIcons(Audio536285.this);
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(Audio536285.this.playlist);
                        audioService.startIndex = 0;
                    }
                    shouldLogPlayerUpdate();
                    updatePlayerControls();
                    shouldLogSeekBar();
                    if (audioService != null && isCurrentPlaylist()
                            && audioService.getPlayerState() == AudioService.PlayerState.Paused) {
                        startBlinking(Audio536285.this);
                    }
                    shouldLogCache();
                }
                return;
            }
            // No usable saved copy exists, so the list is expanded from the resources instead.
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
                return;
            }
            // Same replacement as for LOADED, without saving, and the refresh progress always
            // stops, even when no playlist came back.
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(Audio536285.this.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expanded = Audio536285_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    Audio536285.this.playlist = expanded;
                    Audio536285.this.playlist.repeatMode = repeatMode;
                    Audio536285.this.playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(Audio536285.this, Audio536285.this.playlist);
                    bindPlaylist();
                    updateModeIcons(Audio536285.this);
                    if (updateService) {
                        audioService.setPlaylist(Audio536285.this.playlist);
                        audioService.startIndex = 0;
                    }
                    shouldLogCache();
                }
                stopRefreshProgress();
                return;
            }
            // PLAYLIST_SAVED needs no action. For ERROR, only an ERROR_EXPANDING status has an
            // effect; an unknown status name makes valueOf throw.
            if (!"com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536285.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_SAVING:
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            shouldLogCache();
        }
    }

    /**
     * Mirrors service broadcasts in the controls, but only while the service is playing this
     * screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checked first, so broadcasts from playback started on another screen change nothing
            // here.
            if (!isCurrentPlaylist()) {
                return;
            }
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.STATE");
                intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlayerState.valueOf(state)) {
                    // Shows the new title and the pause button before playback starts, and zeroes
                    // the progress.
                    case Preparing:
                        if (audioService != null) {
                            setStatusText(audioService.getTrackTitle());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // A real track title is blanked, while a no_track label stays as it is.
                    case Stopped:
                        resetProgress(Audio536285.this);
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null
                                && !statusText.equals(Audio536285.this.getString(R.string.no_track))) {
                            setStatusText("");
                        }
                        break;
                    // updatePlayerControls picks up the duration and restarts the once-a-second
                    // updater.
                    case Playing:
                        shouldLogPlayerUpdate();
                        updatePlayerControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // The paused time blinks until a Preparing, Playing or Stopped state arrives.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking(Audio536285.this);
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Position broadcasts move the thumb and label directly, without waiting for the next
            // poll.
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(position);
                    setCurrentTime(formatTime(position));
                    return;
                }
                shouldLogSeekBar();
                return;
            }
            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                shouldLogNowPlaying();
                String nowPlaying = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text shows no_track; a non-empty one is blanked while the
                // player is stopped and the label still shows a real title.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (audioService != null && audioService.getPlayerState() == AudioService.PlayerState.Stopped
                            && statusText != null
                            && !statusText.equals(Audio536285.this.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = Audio536285.this.getString(R.string.no_track);
                }
                setStatusText(nowPlaying);
                return;
            }
            // TRACK_CHANGED is ignored; ERROR shows the service's message in place of the title.
            if (!"com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED".equals(action)
                    && "com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    // Brings the cache states of the playlist's items in line with the files on disk and the player state.
    final class PlaylistCacheTask extends AsyncTask {
        /**
         * Outer activity whose playlist and services the pass reads from its background thread; it
         * must be set before execute.
         */
        Audio536285 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                // Both cache preferences are read once per pass and apply to every item.
                boolean keepCached = CachePreferences.isKeepCached();
                boolean autoDownload = CachePreferences.isAutoDownload();
                if (activity.audioService != null) {
                    // When the service holds another list, rows are compared against
                    // AudioItem.empty() instead of the playing item.
                    boolean current = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = current ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.url;
                            // Compared once per row; this result decides both the stale-playing
                            // reset and the state update below.
                            boolean isCurrentItem = item.isSameTrack(currentItem);
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // The pinned flag is cleared when files aren't kept cached or the file
                                // is gone. A DOWNLOADED item not yet flagged is flagged if its
                                // file exists and reset to NONE otherwise.
                                if (cacheItem.pinned) {
                                    if (!(keepCached && Audio536285.isCachedFileAvailable(activity, cacheItem.filename))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCached && Audio536285.isCachedFileAvailable(activity, cacheItem.filename)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto download on, queued remote, non-live items are queued
                                // again. A PLAYING or STREAMING mark left on an item that is not
                                // the service's current track becomes STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.source.isLive()) {
                                        activity.audioCacheService.queueDownload(item.url);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!current || !isCurrentItem)) {
                                    activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's state follows the player, whether or not it is
                            // downloaded: STREAMING or PLAYING while playing, PAUSED while paused.
                            // In any other player state it is left unchanged.
                            if (current && isCurrentItem) {
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only the pinned flag and the DOWNLOADED state are
                    // reconciled, and each touched item counts as a change.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.url;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    if (keepCached && Audio536285.isCachedFileAvailable(activity, cacheItem.filename)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepCached && Audio536285.isCachedFileAvailable(activity, cacheItem.filename)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // Boxes the flag for the untyped AsyncTask result that onPostExecute unboxes.
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {}

        /**
         * Rows redraw only when the pass changed something, was not cancelled, and the list still
         * exists.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.trackList != null) {
                RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
