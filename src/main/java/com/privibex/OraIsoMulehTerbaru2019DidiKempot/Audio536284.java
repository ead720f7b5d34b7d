/*
 * An Android screen that shows a playlist of audio tracks with player controls and drives a
 * separately bound playback service. It sends intents to that service and follows its state
 * through local broadcasts. The playlist is built in one of two ways. It can be built straight
 * from resource arrays, or it can go through a playlist manager service that loads, expands and
 * saves it and then broadcasts the result, after which the receiver swaps in the manager's shared
 * playlist. Shuffle and repeat modes live in shared preferences and are pushed into both this
 * screen's playlist and the service's. onStart binds to the player and registers the receivers,
 * and onStop saves, unbinds and unregisters them. Context-menu actions cover ringtone setting,
 * with a two-step permission flow, sharing, track info dialogs and cache operations.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Audio536284 extends AndromoActivity
        implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {

    private static boolean enabledDefault = true;
    /**
     * Static, so every instance shares one checker; isParentReachable asks it about the "material"
     * parent.
     */
    private static AndromoActivity.ParentReachability parentChecker =
            new AndromoActivity.ParentReachability();

    /**
     * Last text passed to setTrackTitle, kept even when no title view exists yet, so it can be
     * saved under "StatusText" and compared with the no_track string to decide whether the title
     * needs refreshing.
     */
    private String statusText;
    /**
     * Background for the music controls, stored only when onToolbarSwatchReady receives a value
     * other than -1.
     */
    private int swatchColor;
    /**
     * Resource id used by AppInfo.getName for the fallback share text when no track text can be
     * built.
     */
    int appNameId = -1;

    /**
     * Set by updateRefreshProgress when a refresh spinner is wanted but the refresh menu item does
     * not exist yet; onCreateOptionsMenu starts the spinner once it finds the item. Saved across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it follows playlistExpandable, so only
     * expandable playlists offer a refresh.
     */
    private boolean needRefreshAction;
    /**
     * Result of Playlist.isExpandable on the track type and file arrays. True sends the playlist
     * through the manager service (load, expand, save); false builds it directly in onCreate. It
     * also gates the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;

    /**
     * When true, the next onServiceConnected or setupPlaylistView starts track 0 and clears it;
     * onCreate resets it to false.
     */
    private boolean refreshPending;
    /**
     * Set and cleared by cacheConnection's callbacks.
     */
    private boolean cacheBound;

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none; it is
     * consumed once, by onServiceConnected or setupPlaylistView, and then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Together with pendingRequestIndex this carries a ringtone request across permission dialogs
     * and the system settings screen: the code is 1 for ringtone, 2 for notification and 3 for
     * alarm, and the index is the playlist position. -1 in either means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestIndex = -1;

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause clears it.
     */
    private boolean configRetained;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheTask;
    /**
     * Re-read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast made lazily by showToast and reused, with its text replaced, for every later
     * message.
     */
    private Toast toast = null;
    /**
     * Local broadcast manager used for all three receivers; the receiver fields below are non-null
     * exactly while registered, since onStart registers only when null and onStop unregisters and
     * nulls them.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * The time views and seek bar are looked up lazily; onStop nulls seekBar so the next
     * updatePlayerUi finds it again.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    /**
     * applyThemeColors overwrites both colours. The primary tints play, pause, prev, next and the
     * time and title texts, and marks shuffle and repeat as on; the secondary tints shuffle and
     * repeat when they are off.
     */
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;
    /**
     * playerBound becomes true only in onServiceConnected; bindRequested is set as soon as
     * bindService is called, so onStart does not bind a second time while the connection is still
     * pending. onStop clears both after unbinding.
     */
    private boolean playerBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches, all true here, that decide which context-menu entries appear and whether
     * their selections act.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Flashes the current-time view while playback is paused; blinkVisible is the visibility the
     * next tick applies.
     */
    private Blinker blinker;
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so posted runnables run on the thread the activity was built on;
     * task callbacks use it to reach the views.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    /**
     * Contents of the track-info dialog (id 2). They are filled by showTrackInfo or the asset
     * metadata callback, read by onPrepareDialog, and saved in onSaveInstanceState so the dialog
     * can be rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info the progress dialog (id 3) is fetching; it is saved as "GettingTrackInfo" so
     * a fetch interrupted by recreation can run again.
     */
    AudioItem pendingItem;
    /**
     * The running metadata or page download task; it is cancelled when the progress dialog is
     * cancelled or the activity is destroyed.
     */
    MetadataTask pendingTask;
    /**
     * Page text last received that parsed to ShoutcastInfo.empty(); hasChangedHtml compares a
     * string against it. Volatile, since download callbacks may write it off the main thread.
     */
    volatile String lastBadHtml;
    /**
     * This screen's playlist. It can be replaced by the manager's shared playlist on LOADED or
     * EXPANDED broadcasts, or by the service's own instance when onServiceConnected finds they are
     * the same playlist.
     */
    private Playlist playlist;
    /**
     * The refresh menu item while needRefreshAction holds; it stays null before the menu is
     * created or when refresh is removed.
     */
    private MenuItem refreshItem;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * True while the track-info dialog should be on screen; its OK button and its cancel both
     * clear it.
     */
    boolean showingTrackInfo;
    /**
     * Inflated body of dialog 2, kept so onPrepareDialog and onSaveInstanceState can find its
     * views.
     */
    private android.view.View trackInfoView;
    private PendingTask pendingCallback;
    /**
     * Both service references come from binder callbacks and stay null until the matching
     * connection reports in.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;

    public Audio536284() {
        // Each tick flips the current-time view. Starting with blinkVisible false, the first run
        // hides the view and sets the flag true, and the next run shows it again, so the view
        // alternates for as long as the blinker keeps calling.
        blinker = new Blinker(new Runnable() {
            @Override
            public final void run() {
                // Ticks before the time view has been looked up do nothing, and they do not flip
                // the flag either.
                if (currentTimeView != null){
                    if (blinkVisible) {
                        currentTimeView.setVisibility(android.view.View.VISIBLE);
                    } else {
                        currentTimeView.setVisibility(android.view.View.INVISIBLE);
                    }

                    blinkVisible = !blinkVisible;
                }
            }
        });

    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as an adapter's "no position", are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the controls stub and buttons are wired first, then the recycler
        // view, then saved state, and only then the playlist path, because setupPlaylistView needs
        // the recycler and layout manager in place.
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audio536284_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            // NO_ID leaves the inflated root with the id from its own layout instead of overriding
            // it.
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(android.view.View.NO_ID);
            android.view.View inflated = stub.inflate();
            // If inflation yields nothing, the stub is hidden so it takes no space.
            if (inflated == null) {
                stub.setVisibility(android.view.View.GONE);
            }
        }

        // The buttons may already have been found by updatePlayPauseButtons, so they are looked up
        // only when still null.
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

        // The layout must contain this recycler view, because it is used below without a null
        // check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // The recycler's own size does not depend on how many rows it holds.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        // -1 marks the app name id as not yet read.
        if (appNameId == -1) {
            appNameId = AppInfo.getId(this);
        }

        boolean fetchingTrackInfo = false;

        // These keys must match the ones written in onSaveInstanceState; a missing key yields
        // null, false or the given default.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            // A saved pending item means a track-info fetch was under way when the activity was
            // recreated; that later lowers the playlist's accepted age to 0.
            if (pendingItem != null) {
                fetchingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // The title view is updated only when a status was saved, so a null does not blank it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restoring these three flags lets a recreated screen show the same refresh item and
            // spinner state as before.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        }

        Intent intent = getIntent();
        // The launch extras are read only on a fresh start, so a rotation does not replay the
        // autoplay request.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared on every create; only later code turns it on.
        refreshPending = false;

        // When the manager is already loading or expanding, no new request is sent; the playlist
        // arrives through the PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast handled by
        // PlaylistManagerReceiver.
        if (Audio536284_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandability is computed only on a fresh start, because after recreation the
            // restored flags already hold it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable
                        (this, R.array.Audio536284_track_types, R.array.Audio536284_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If the manager is expanding, the refresh spinner is started, or deferred until the
            // menu exists.
            if (Audio536284_PlaylistManager.isExpanding(this)) {
                updateRefreshProgress();
            }
        } else {
            // With the manager idle, the path is chosen here: an expandable playlist is loaded
            // asynchronously, and any other playlist is built synchronously from the resource
            // arrays.
            playlistExpandable = Playlist.isExpandable
                    (this, R.array.Audio536284_track_types, R.array.Audio536284_track_files);

            if (playlistExpandable) {
                // Load the saved playlist; a fresh start accepts one up to a day old
                needRefreshAction = true;
                // maxAge stays 0 when the screen is being restored with the track-info dialog open
                // or a fetch pending; otherwise it is 86400000 ms, that is 24 × 60 × 60 × 1000.
                long maxAge = 0L;
                if (!showingTrackInfo && !fetchingTrackInfo) {
                    maxAge = 86400000L;
                }
                loadPlaylist(maxAge);
            } else {
                // The non-expandable path needs no manager round trip, so the playlist view is set
                // up at once, using the shuffle and repeat modes stored in preferences.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // This cache key and owner class must match the ones in expandPlaylist, so both
                // paths describe the same playlist.
                expander.cacheKey = "Audio536284/playlist_976338_417767_536284";
                Playlist.PlaylistExpander trackExpander = expander.fromResources(this, R.array.Audio536284_track_files,
                        R.array.Audio536284_track_titles,
                        R.array.Audio536284_track_descriptions,
                        R.array.Audio536284_track_types);
                // Shuffle and repeat come from getPrefs, so the new playlist starts in the modes
                // the user last chose.
                trackExpander.expansionType = Playlist.ExpansionType.AUTOMATIC;
                trackExpander.shuffleMode = getShuffleMode();
                trackExpander.repeatMode = getRepeatMode();
                // The owner class is this class's name.
                trackExpander.ownerClass = getClass().getName();
                // The service gets this playlist later, from onServiceConnected or a play action.
                playlist = trackExpander.build();

                setupPlaylistView();
            }
        }

        // Volume keys on this screen adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

        AdManager.showIn(this, contentAdLayout);

        // The rotation is taken from the default display.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyThemeColors for the toolbar theme's own colours; onToolbarSwatchReady
        // reapplies them later with the swatch text colour.
        applyThemeColors(-1);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Invalid positions produce an empty menu.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            // A missing item still gets the action entries under a generic header, but no
            // track-info entry.
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone is offered only on devices hasTelephony counts as phones; notification and
            // alarm sounds need no telephony.
            if (ringtoneEnabled  && hasTelephony()) {
                menu.add(1, position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio536284_activity_title);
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
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 50 is the request code passed to startActivityForResult in
            // requestWriteSettingsPermission.
            case 50:
                if (canWriteSettings()) {
                    // The result code is not used; the check is whether settings are now writable.
                    // If they are, the remembered request moves on to the storage-permission step.
                    if (pendingRequestCode != -1 && pendingRequestIndex != -1) {
                        requestRingtonePermission(pendingRequestCode, pendingRequestIndex);
                    }
                } else {
                    // Denied: the pending ringtone request is dropped.
                    pendingRequestCode = -1;
                    pendingRequestIndex = -1;
                }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(android.view.View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();

        // Play gives the service this playlist and starts the service's play action at the
        // playlist's current index (0 when there is no playlist), with player type 0.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                int savedTrack = 0;

                if (playlist != null) {
                    savedTrack = playlist.getCurrentIndex();
                }

                intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", savedTrack);
                intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            // Pause and stop send the service's own action strings to its class; the service
            // decides what state follows.
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.next) {
            // When the service is playing this playlist, the service advances itself. Otherwise
            // only the local current index moves (in MANUAL mode) and the list is redrawn so its
            // highlighted row follows.
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.prev) {
            // Mirrors next: the service steps back when it owns playback, and otherwise the local
            // playlist moves to its previous entry.
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between the two modes: SEQUENTIAL becomes SHUFFLE, and any other mode
            // becomes SEQUENTIAL. The toast text confirms the new state.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();

            // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, persisting each step through
            // setRepeatMode.
            switch (repeatMode) {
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();

        // Items without a position come from elsewhere and go to the base class.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            // Share builds the same text as the options-menu share for that item and falls back to
            // the app name when it comes out empty. With no playlist or no item, an error toast is
            // shown instead.
            case 4:
                if (shareEnabled) {
                    int errorResId = 0;
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String shareText = buildNowPlayingText(audioItem);
                            // buildNowPlayingText wraps its result in the listening_to format, so
                            // this fallback only applies when that formatted string is empty.
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        AppInfo.getName(this, appNameId));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        } else {
                            errorResId = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        errorResId = R.string.error_no_playlist;
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    } else {
                        Toast.makeText(this, errorResId, Toast.LENGTH_LONG).show();
                    }

                    // Share selections are consumed whether or not sharing is enabled.
                    return true;
                }
                return true;
            // Track info does not fetch here. It stores the item and shows dialog 3, whose
            // onPrepareDialog starts the fetch using pendingItem.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        audioItem.source.isLive();
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                return true;
            // Groups 1 to 3 share one flow: if system settings are writable, go straight to the
            // storage-permission step; otherwise first ask the user to allow settings writes. The
            // code passed on later picks TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                    return true;
                }
                return true;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                    return true;
                }
                return true;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                    return true;
                }
                return true;
            // Queue a download only for remote items that are not live streams. The bound cache
            // service is called directly; without it, the service is started with a DOWNLOAD
            // intent and autoplay off.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null
                            && audioItem.isRemote() && !audioItem.source.isLive()) {
                        if (cacheService != null) {
                            cacheService.queueDownload(audioItem.url);
                        } else {
                            Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", audioItem.url);
                            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", false);

                            startService(intent);
                        }

                        return true;
                    }
                }
                return true;
            // Cancelling needs a bound cache service; without one the selection is consumed and
            // nothing happens.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.url);
                        return true;
                    }
                }
                return true;
            // Removes the cached copy, directly or through a DELETE intent when the cache service
            // is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCached(audioItem.url);
                        } else {
                            Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", audioItem.url);

                            startService(intent);
                        }

                        return true;
                    }
                }
                return true;

            // Both play groups start the chosen position through playTrack.
            case 14:
            case 15:
                playTrack(position);
                break;
            // Stop and pause (groups 17 and 16) act only when the service is on this same playlist
            // and the position is playable; startIndex is reset and restart is cancelled before
            // the action is sent.
            case 17:
                if (audioService != null && playlist != null) {
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());

                    isPlaying = isPlaying && playlist.isItemPlayable(position);

                    if (isPlaying) {
                        audioService.startIndex = 0;
                        audioService.setRestartPending(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());

                        startService(intent);

                        return true;
                    }
                }
                return true;
            case 16:
                if (audioService != null && playlist != null) {
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());

                    isPlaying = isPlaying && playlist.isItemPlayable(position);

                    if (isPlaying) {
                        audioService.startIndex = 0;
                        audioService.setRestartPending(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());

                        startService(intent);

                        return true;
                    }
                }
                return true;
            // Restart from the beginning. If this playlist is playing, the player seeks to 0 and
            // the stored progress is reset. If not, only the stored progress is reset, which needs
            // a bound cache service. The list is redrawn when anything changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean refreshList = false;
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());

                    isPlaying = isPlaying && playlist.isItemPlayable(position);

                    if (isPlaying) {
                        audioService.startIndex = 0;
                        audioService.setRestartPending(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemProgress(playlist.getItemKey(position), 0);
                        }
                        refreshList = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setItemProgress(playlist.getItemKey(position), 0);
                            refreshList = true;
                        }
                    }

                    if (refreshList) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        return true;
                    }
                }
                return true;
            // Download then play, for remote non-live items. A PLAY intent for this position is
            // wrapped in a PendingIntent and handed to the cache service, so the service can start
            // playback after the download finishes.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null
                            && audioItem.isRemote() && !audioItem.source.isLive()) {
                        // A fresh request code keeps this PendingIntent from matching, and so
                        // reusing, one made earlier for a different track.
                        int token = IdGenerator.next();
                        Playlist actualPlaylist = playlist;
                        String title = audioItem.title;
                        Intent serviceIntent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.PLAY",
                                null, this, AudioService.class);

                        serviceIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", position);
                        serviceIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);

                        if (actualPlaylist != null) {
                            serviceIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_ID",
                                    actualPlaylist.id);
                        }

                        String prefsName = Audio536284_PlaylistManager.getPreferencesName();
                        serviceIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_MANAGER_PREFIX",
                                prefsName);

                        if (title != null && !title.isEmpty()) {
                            serviceIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TITLE", title);
                        }

                        // A second PendingIntent, with its own fresh code, lets the player reload
                        // the saved playlist file; it travels inside the play intent.
                        Intent loadIntent = Audio536284_PlaylistManager.createLoadIntent
                                (this, "Audio536284_playlist.json");
                        // Flags 0 return an existing matching PendingIntent unchanged or create a
                        // new one.
                        PendingIntent pendingLoad = PendingIntent.getService
                                (this, IdGenerator.next(), loadIntent, 0);
                        serviceIntent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYLIST_LOAD_INTENT",
                                pendingLoad);

                        PendingIntent pendingIntent = PendingIntent.getService
                                (this, token, serviceIntent, 0);

                        if (pendingIntent != null) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.url, false, true, pendingIntent);
                            } else {
                                Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FROM_URI", audioItem.url);
                                intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY", true);
                                intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUTOPLAY_INTENT",
                                        pendingIntent);

                                startService(intent);
                            }
                        } else {
                            // No PendingIntent means nothing could start playback later, so the
                            // user is told and no download is queued.
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();

                            return true;
                        }

                        break;
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }

        getEventName();
        getActivityTitleForAnalytics();

        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                // Both OK and cancel clear showingTrackInfo, so a later recreation does not reopen
                // the dialog.
                return new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch and removes the dialog, so the
                // next showDialog(3) builds a fresh one and runs onPrepareDialog again.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // With no task running, the cancel only closes the dialog and leaves
                        // pendingItem as it is.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });

                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the fetch here and dropping the item keeps late results from reopening
        // dialogs; the service binding itself is released in onStop, not here.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        MenuItem shareItem;

        if (shareMenuEnabled) {
            shareItem = menu.findItem(R.id.share);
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
            this.refreshItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                updateRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Handled by the base class's variant that takes the inflater; false is passed through
        // unchanged.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

        AdManager.showIn(this, contentAdLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        Intent intent;
        int id = item.getItemId();

        switch (id) {
            // This item only shows the no_current_track message.
            case R.id.goto_current_track:
                handled = true;

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.shuffle_mode_off:
                handled = false;
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                handled = false;
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

                    handled = true;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;

                    handled = true;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;

                    handled = true;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;
            // Stop sends the service's stop action when bound, and is still consumed when not.
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // Share text is built in order of preference: from the prepared service, then from the
            // playlist's current item, then from the app name.
            case R.id.share:
                handled = true;
                String shareText = "";
                // From the service, text is "listening to" plus the title, unless the title is
                // empty or the no_track placeholder. The item's url is then appended after a space
                // when it has a stream url, so an untitled stream shares just its url.
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getTrackTitle();

                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasStreamUrl()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.url;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    shareText = buildNowPlayingText(currentItem);
                }

                // An empty text here means neither source produced anything.
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to,
                            AppInfo.getName(this, appNameId));
                }

                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

                startActivity(intent);
                break;
            // Saves the list position first, then asks the manager to rebuild the playlist from
            // resources; the spinner stops when PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast
            // arrives.
            case R.id.refresh:
                handled = true;
                savePlaylistState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;
            default:
                handled = false;
                break;
        }


        // Unhandled items, and the shuffle items, go to the base class, whose answer is returned.
        if (!handled) {
            boolean superHandled = super.onOptionsItemSelected(item);
            if (superHandled) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        savePlaylistState();
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Filled only while showingTrackInfo holds and the body has been inflated by
                // onCreateDialog.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String title;
                        // An empty or null title shows the track_has_no_title text.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title = trackInfoTitle;
                        } else {
                            title = getString(R.string.track_has_no_title);
                        }
                        textView.setText(title);
                    }

                    android.view.View heading, lineView;

                    final ScrollView scrollView;

                    // Each following section (artist, album, year, stream info, description) has a
                    // heading, a divider line and a text view; all three are shown when the value
                    // is non-empty and hidden with GONE otherwise.
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);


                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(android.view.View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(android.view.View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(android.view.View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(android.view.View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(android.view.View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(android.view.View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(android.view.View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(android.view.View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(android.view.View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(android.view.View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(android.view.View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(android.view.View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(android.view.View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(android.view.View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(android.view.View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(android.view.View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(android.view.View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(android.view.View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(android.view.View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(android.view.View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(android.view.View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(android.view.View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(android.view.View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(android.view.View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(android.view.View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(android.view.View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(android.view.View.VISIBLE);
                            // The saved scroll is restored only in the description branch, and it
                            // is posted so the scroll happens after the newly set text has been
                            // laid out.
                            scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(android.view.View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(android.view.View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(android.view.View.GONE);
                        }
                    }
                }

                break;
            // Starts the fetch for the item chosen in the context menu.
            case 3:
                final AudioItem item = pendingItem;

                if (item != null) {
                    // Live streams get info by downloading and parsing the stream's page; other
                    // items are read for tags from an asset or a file.
                    if (item.source.isLive()) {
                        // hasChangedHtml is false for a null url or one equal to lastBadHtml; in
                        // that case no download is made and the dialog shows only the title and
                        // description.
                        if (hasChangedHtml(item.url)) {
                            pendingItem = item;

                            DownloadCallbacks.DownloadCallbackListener htmlCallbacks = new DownloadCallbacks.DownloadCallbackListener() {
                                // A failed download is treated like an empty page.
                                public final void onDownloadFailed(String url) {
                                    onDownloadComplete(url, null);
                                }

                                public final void onDownloadComplete(String url, String html) {
                                    // A null page gives empty info, which showTrackInfo shows as
                                    // title and description only.
                                    if (html == null) {
                                        showTrackInfo(item, ShoutcastInfo.empty());
                                    } else {
                                        ShoutcastInfo shoutcastInfo = ShoutcastInfo.parseHtml(html);

                                        // Parsed-but-empty info is shown the same way, and the
                                        // page text is kept in lastBadHtml.
                                        if (shoutcastInfo == ShoutcastInfo.empty()) {
                                            showTrackInfo(item, shoutcastInfo);
                                            removeDialog(3);
                                            lastBadHtml = html;
                                        } else {
                                            showTrackInfo(item, shoutcastInfo);
                                        }
                                    }
                                }
                            };

                            // The task is kept in pendingTask so cancelling the progress dialog or
                            // destroying the activity can stop it.
                            DownloadCallbacks downloadTask = new DownloadCallbacks(htmlCallbacks);
                            pendingTask = downloadTask;

                            downloadTask.execute(new String[]{item.url});

                        } else {
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                        break;
                    }

                    pendingItem = item;

                    // The callback may arrive off the main thread, so only field resets happen
                    // here and all view and dialog work is posted to the handler.
                    AssetMetadataTask.OnGetAssetMetadataListener callbacks = new AssetMetadataTask.OnGetAssetMetadataListener() {
                        public final void onGetAssetMetadata(AssetFileDescriptor afd, final AudioInfo info) {
                            // The track's tags give artist, album and year; there is no stream
                            // block.
                            pendingTask = null;
                            pendingItem = null;
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(3);
                                    trackInfoTitle = item.title;
                                    trackInfoArtist = info.artist;
                                    trackInfoAlbum = info.album;
                                    trackInfoYear = info.year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    };
                    // Assets are opened through the AssetManager. A playlist folder, when set, is
                    // prefixed: folder "music" and url "a.mp3" open "music/a.mp3".
                    if (item.isAsset()) {
                        AssetMetadataTask assetMetadataTask =
                                new AssetMetadataTask(callbacks);
                        pendingTask = assetMetadataTask;
                        try {
                            String fileName = item.url;
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            assetMetadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        showTrackInfo(item, ShoutcastInfo.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        // Non-asset items are read by url through FileMetadataTask, with the same
                        // callback.
                        FileMetadataTask fileMetadataTask =
                                new FileMetadataTask(callbacks);
                        pendingTask = fileMetadataTask;
                        fileMetadataTask.execute(new String[]{item.url});
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                            showingTrackInfo = false;
                        }
                    });
                }

                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleMenuItem != null) {
            SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();

            if (shuffleMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int subMenuId;
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    subMenuId = R.id.shuffle_mode_off;
                } else {
                    subMenuId = R.id.shuffle_mode_on;
                }
                MenuItem item = shuffleMenu.findItem(subMenuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);

        if (repeatMenuItem != null) {
            SubMenu repeatMenu = repeatMenuItem.getSubMenu();

            if (repeatMenu != null) {
                // Every RepeatMode case is mapped; the initial value keeps "off" ticked for
                // anything else.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int subMenuId = R.id.repeat_mode_off;

                switch (repeatMode) {
                    case ALL_TRACKS:
                        subMenuId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                        subMenuId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        subMenuId = R.id.repeat_mode_single;
                        break;
                }
                MenuItem item = repeatMenu.findItem(subMenuId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Cleared after every result, granted or not, and for request codes handled by the base
        // class too.
        pendingRequestCode = -1;
        pendingRequestIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status =
                    Audio536284_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
    public Object onRetainCustomNonConfigurationInstance() {
        configRetained = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only when a fetch is in progress, so onCreate's null check tells the two cases
        // apart.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read live from the open dialog; otherwise no key is written and
        // onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            android.view.View scrollView = trackInfoView.findViewById(R.id.scrollview);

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
    protected void onStart() {
        super.onStart();

        // Read before binding.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding uses the START action and BIND_AUTO_CREATE, so the service is created if needed;
        // the rest happens in playbackConnection.onServiceConnected.
        if (!playerBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // AudioServiceReceiver handles player state, position, now-playing text, track change and
        // error broadcasts.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR");
            // The default category is added to each filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        // SetRingtoneReceiver gets SetRingtoneService's success and error broadcasts.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // PlaylistManagerReceiver gets the manager's loaded, not-loaded, saved, expanded and error
        // broadcasts.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Runs with whatever service reference exists now; onServiceConnected runs it again once
        // bound.
        updatePlayerUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Skipped while the manager is already saving or expanding, so two writes to the same file
        // are not queued.
        if (playlistExpandable && !Audio536284_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding happens only after the connection was made; both flags are cleared so the next
        // onStart binds again.
        if (playerBound) {
            unbindService(playbackConnection);
            playerBound = false;
            bindRequested = false;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropped so the next updatePlayerUi and setTrackTitle look them up again.
        trackTitleView = null;

        seekBar = null;

        // Stopping the spinner also clears startProgressWhenReady.
        stopRefreshProgress();
        // The blinker is started again by onServiceConnected after the next onStart binds.
        stopBlinking();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchTextColor) {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);

            if (musicControls != null) {
                musicControls.setBackgroundColor(this.swatchColor);
            }
        }

        // swatchTextColor may itself be -1, in which case the theme colours are used.
        applyThemeColors(swatchTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Background pass that brings the cache service's per-item states into line with the playlist
     * and the player. It returns whether anything changed, and onPostExecute then redraws the
     * list.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be assigned before execute, because doInBackground reads it without a null check.
         */
        Audio536284 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Unboxes the Boolean made in doInBackground.
            Boolean bresult = (Boolean) result;

            // Nothing is redrawn after a cancel, when nothing changed, or when the recycler has
            // gone.
            if (!isCancelled() && bresult.booleanValue() && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            CacheItem cacheItem;
            String uri;

            // Without a playlist and a bound cache service there is nothing to reconcile, so the
            // result is false.
            if (currentPlaylist != null && activity.cacheService != null) {
                CacheItem.CacheState state;

                // keepCached decides whether downloaded files stay pinned; autoDownload lets
                // queued items be re-queued.
                boolean keepCached = CachePreferences.isKeepCached();

                boolean autoDownload = CachePreferences.isAutoDownload();

                // With a player, running states are also corrected; without one, only the pinning
                // pass below runs.
                if (activity.audioService != null) {
                    boolean isPlayingPlaylist = activity.playlist.isSameAs(
                            activity.audioService.getPlaylist());

                    AudioItem current;

                    // When the player is on another playlist, the placeholder from
                    // AudioItem.empty() stands in for the current item.
                    if (isPlayingPlaylist) {
                        current = activity.audioService.getCurrentItem();
                    } else {
                        current = AudioItem.empty();
                    }

                    // isCancelled is checked on every item so cancelling in onStop ends the pass
                    // early.
                    for (int i = 0, count = activity.playlist.size();
                         i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);

                        if (audioItem != null) {
                            uri = audioItem.url;

                            // Whether this row is the service's current track, compared with
                            // isSameTrack.
                            boolean isCurrentItem = audioItem.isSameTrack(current);

                            if (activity.cacheService.isDownloaded(uri)) {
                                cacheItem = activity.cacheService.getCacheItem(uri);
                                // A pinned item stays pinned only if keepCached holds and its file
                                // is still on disk; otherwise the flag is cleared. A DOWNLOADED
                                // item that is not pinned becomes pinned under the same condition,
                                // or goes back to NONE.
                                if (cacheItem.pinned) {
                                    if (!(keepCached && activity.isCachedFilePresent(cacheItem.filename))) {
                                        activity.cacheService.setItemFlag(uri, false);

                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCached && activity.isCachedFilePresent(cacheItem.filename)) {
                                        activity.cacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.cacheService.setItemState(uri,
                                                        CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }
                                // State comes from the cacheItem fetched above.
                                state = cacheItem.state;

                                // With auto-download on, a queued remote non-live item is queued
                                // again with the cache service.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isRemote() && !audioItem.source.isLive()) {
                                        activity.cacheService.queueDownload(audioItem.url);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING)
                                        && (!isPlayingPlaylist || !isCurrentItem)) {
                                    activity.cacheService.setItemState(uri,
                                            CacheItem.CacheState.STOPPED);

                                    changed = true;
                                }
                            }

                            // The current item then takes the player's live state: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and no change otherwise.
                            if (isPlayingPlaylist) {
                                if (isCurrentItem) {
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            activity.cacheService.setItemState(uri,
                                                    CacheItem.CacheState.STREAMING);
                                        } else {
                                            activity.cacheService.setItemState(uri,
                                                    CacheItem.CacheState.PLAYING);
                                        }

                                        changed = true;
                                    } else if (activity.audioService.isPaused()) {
                                        activity.cacheService.setItemState(uri,
                                                CacheItem.CacheState.PAUSED);

                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Same pinning rules as above, applied when no player is bound.
                    for (int i = 0, count = activity.playlist.size();
                         i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);

                        if (audioItem != null) {
                            uri = audioItem.url;

                            if (activity.cacheService.isDownloaded(uri)) {
                                cacheItem = activity.cacheService.getCacheItem(uri);

                                if (cacheItem.pinned) {
                                    if (!(keepCached && activity.isCachedFilePresent(cacheItem.filename))) {
                                        activity.cacheService.setItemFlag(uri, false);

                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCached && activity.isCachedFilePresent(cacheItem.filename)) {
                                        activity.cacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.cacheService.setItemState(uri,
                                                        CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.cacheService;
            }

            // Boxed so onPostExecute can unbox it.
            return new Boolean(changed);
        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Broadcasts are ignored unless the bound service is playing this screen's playlist, so
         * another playlist's playback does not move these controls.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;

            action = intent.getAction();

            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.STATE");

                intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PLAYER_TYPE", 0);

                // valueOf throws if the state extra is missing or is not a PlayerState name.
                AudioService.PlayerState state = AudioService.PlayerState.valueOf(stateName);

                switch (state) {
                    // Playing: full refresh, pause button shown, blinking stopped.
                    case Playing:
                        updatePlayerUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Preparing: title taken from the service, seek bar and time reset to zero,
                    // pause button shown.
                    case Preparing:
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
                    // Stopped: the seek bar may have been dropped by onStop, so it is looked up
                    // again before resetting.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();

                        // A stopped player blanks the title unless it already shows the no_track
                        // placeholder.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Paused: play button shown and the time view starts blinking.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                }

                // Every state change redraws the list so row indicators follow the player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);

                    setCurrentTimeText(TimeFormat.format(position));
                }
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.NOW_PLAYING_TEXT");

                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getPlayerState() == AudioService.PlayerState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }

                setTrackTitle(nowPlayingText);
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.broadcast.ERROR".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.ERROR_MESSAGE");
                if (nowPlayingText != null) {
                    setTrackTitle(nowPlayingText);
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean currentPlaylist;

                // Worked out before the playlist is replaced, because it asks whether the service
                // holds no playlist or the one being replaced.
                currentPlaylist = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // A null shared playlist leaves everything as it was.
                Playlist newPlaylist = Audio536284_PlaylistManager.getSharedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Modes come from preferences, so a loaded playlist takes the user's current
                    // settings rather than the saved ones. The service then gets it with its
                    // playing position carried over.
                    syncServicePlaylist(playlist);

                    setupPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    savePlaylist();

                    // If the service was on the old playlist, or had none, it is pointed at the
                    // new instance and restarted from index 0.
                    if (currentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updatePlayerUi();

                    // A paused player on this playlist resumes blinking, since updatePlayerUi
                    // stopped it.
                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getPlayerState() == AudioService.PlayerState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing saved to load, so the playlist is rebuilt from resources.
                expandPlaylist();
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean currentPlaylist;

                // Same swap as for LOADED, without the save and UI refresh, since expanding saves
                // by itself.
                currentPlaylist = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audio536284_PlaylistManager.getSharedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    setupPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (currentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                // The spinner started by expandPlaylist ends here on success.
                stopRefreshProgress();
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.broadcast.ERROR".equals(action)) {
                PlaylistStatus status;

                String intentExtra =
                        intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.STATUS");
                // valueOf throws for a status name that is not a PlaylistStatus. Only an expansion
                // error needs handling, to stop the spinner.
                if (intentExtra != null) {
                    status = PlaylistStatus.valueOf(intentExtra);

                    switch (status) {
                        case ERROR_SAVING:
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Builds "title (artist, album, year)" with only the parts present, then adds the item's url
     * after a space when it has a stream url, and wraps the result in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text;
        text = "";

        if (item != null) {
            // Example: title "Song", no artist, album "Best", year "2001" gives "Song (Best,
            // 2001)".
            text = item.title;

            if (text != null && text.length() > 0) {
                String artist = item.artist;

                String album = item.album;

                String year = item.year;

                boolean hasArtist;

                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }

                boolean hasAlbum;

                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }

                boolean hasYear = false;

                if (year != null && year.length() > 0) {
                    hasYear = true;
                }

                // Parentheses are added only when at least one of artist, album or year is
                // non-empty.
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";

                    if (hasArtist) {
                        text += artist;

                        if (hasAlbum) {
                            text += ", " + album;
                        }

                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;

                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }

                    text += ")";
                }

                // Items with a stream url also get that url appended.
                if (item.hasStreamUrl()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.url;
                }
            } else {
                // Without a title the url alone is used, or "" when that is empty too; a null item
                // also leaves "".
                text = item.url;
                if (text == null || text.length() <= 0) {
                    text = "";
                } else {
                    text = item.url;
                }
            }
        }

        // The result is never empty, because the format string is always applied.
        return getString(R.string.listening_to, text);
    }

    /**
     * One listener handles both buttons and tells them apart by `which`; the cancel listener
     * covers back and outside touches.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).
                setNegativeButton(android.R.string.cancel, listener).
                setOnCancelListener(cancelListener).
                create().show();
    }

    /**
     * Second step of the ringtone flow: the storage permission. The remembered code (1 to 3)
     * doubles as the request code, so onRequestPermissionsResult can map the answer back to a
     * ringtone type.
     */
    private void requestRingtonePermission(int code, final int index) {
        pendingRequestCode = code;
        pendingRequestIndex = index;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Already granted: the sound is set at once and the pending request is cleared.
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // When the system says to explain first, a confirm dialog comes before the request;
            // declining or cancelling it drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Audio536284.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingRequestIndex = -1;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRequestIndex = -1;
                            }
                        });

            } else {
                // No explanation needed, so the system permission prompt is shown directly.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingRequestCode);
            }
        } else {
            // Any other code sets nothing, and the pending request is still cleared.
            switch(pendingRequestCode) {
                case 1:
                    setRingtoneFromItem(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtoneFromItem(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtoneFromItem(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingRequestIndex = -1;
        }
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        String type = "Audio".toLowerCase();

        return type + "_event";
    }

    /**
     * Asks the manager to load the playlist file; the answer comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.action.LOAD",
                null, this, Audio536284_PlaylistManager.class);

        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536284_playlist.json");
        // The age limit is passed through in milliseconds.
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * Finishes a live-stream fetch. The pending state is cleared now, and the dialog swap is
     * posted to the handler so it runs on the handler's thread.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        // Cleared before posting, so a cancel or destroy in between finds no task to stop.
        pendingTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    String text, newline;

                    removeDialog(3);

                    // Without stream info, only the title and description show.
                    if (shoutcastInfo == null || shoutcastInfo == ShoutcastInfo.empty()) {
                        trackInfoTitle = item.title;
                        text = "";
                    } else {
                        // With a stream title, it follows the item title after a blank line:
                        // "Radio" and "Live now" give "Radio", an empty line, then "Live now".
                        newline = System.getProperty("line.separator");
                        if (shoutcastInfo.getStreamTitle().length() > 0) {
                            trackInfoTitle = item.title +
                                    newline + newline +
                                    shoutcastInfo.getStreamTitle();

                        } else {
                            trackInfoTitle = item.title;
                        }
                        // The status line reads online when onlineFlag is non-zero, and is
                        // followed by the listener counts, the peak, the maximum and the bitrate,
                        // one per line.
                        text = getString(shoutcastInfo.onlineFlag != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                newline +
                                getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) +
                                newline +
                                getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) +
                                newline +
                                getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) +
                                newline +
                                getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
                    }

                    trackInfoShoutcast = text;
                    // Live streams carry no tag data, so artist, album and year are blanked to
                    // hide those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    hasChangedHtml(item.url);
                }
            });
        }
    }

    // Hands the playlist to the service, carrying over the playing track and player state.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Needs both a service and a playlist; otherwise nothing is handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();

            // A service with no playlist simply takes the new one, with no index or state carried
            // over.
            if (oldPlaylist != null) {
                Playlist.normalize();

                // When the service's playlist equals this screen's, the index is left alone and
                // only the player state is copied.
                if (!oldPlaylist.isEqual(playlist)) {
                    // A playlist with a different identity is left in the service untouched and
                    // the new one is not handed over.
                    if (!oldPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    // The old index is kept if it still points at the track the service is on.
                    // Otherwise the new playlist is searched by item, then by url, and a track
                    // that cannot be found gives -1.
                    int index = oldPlaylist.getCurrentIndex();

                    if (index == -1 || !AudioItem.areSameTrack(
                            oldPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem =
                                audioService.getCurrentItem();

                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);

                            if (index == -1) {
                                index = newPlaylist.indexOfUrl(currentItem.url);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // Invalid indexes, including -1, leave the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Lets the list show the player's state for the current row.
                newPlaylist.playerState = audioService.getPlayerState();
            }

            // startIndex is reset with every handover, as in the other places that set the
            // playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * False for a null or empty path or an unbound cache service; otherwise the path is resolved
     * through the cache service and checked on disk.
     */
    private boolean isCachedFilePresent(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getCachedPath(path)).exists();
    }

    /**
     * False for null, and true for any other string that differs from lastBadHtml.
     */
    private boolean hasChangedHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * -1 takes the primary colour from the toolbar theme, keeping the previous value if the theme
     * cannot be resolved; any other value is used as is.
     */
    private void applyThemeColors(int themeTextColor) {
        int themeResId;

        if (themeTextColor == -1) {
            themeResId = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);

            if (themeResId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.resolveTheme(this, themeResId));

            }
        } else {
            primaryColor = themeTextColor;
        }

        // The secondary colour falls back to the primary unless the theme supplies one derived
        // from it.
        secondaryColor = primaryColor;

        themeResId = ThemeUtils.getThemeAttrId(this, R.attr.toolbar_theme);

        if (themeResId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.resolveTheme(this, themeResId), primaryColor);
        }

        // Transport buttons and time texts get the primary colour; the shuffle and repeat
        // indicators get the secondary until updateShuffleIndicator and updateRepeatIndicator
        // retint them.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView view = (TextView) findViewById(R.id.track_title);
        if (view != null) {
            view.setTextColor(primaryColor);
        }

        view = (TextView) findViewById(R.id.time_current);
        if (view != null) {
            view.setTextColor(primaryColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        view = (TextView) findViewById(R.id.time_total);
        if (view != null) {
            view.setTextColor(primaryColor);
        }
    }

    /**
     * The total-time view is looked up once and cached.
     */
    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * A named preferences file holding PLAYLIST_MODE and REPEAT_MODE, separate from
     * getPreferences, which holds the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Off shows the plain icon in the secondary colour and on keeps the icon in the primary
     * colour, so the tint alone signals the state.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton;

        shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (shuffleButton != null) {
            switch(shuffleMode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Before API 23 the write-settings permission is granted at install, so true is returned
     * without checking.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * First step of the ringtone flow: after the user confirms, the system's write-settings screen
     * for this package opens. onActivityResult picks up request code 50 and continues to the
     * storage step.
     */
    private void requestWriteSettingsPermission(int code, final int index) {
        pendingRequestCode = code;
        pendingRequestIndex = index;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Declining or cancelling the confirm dialog drops the pending
                                // request.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.privibex.OraIsoMulehTerbaru2019DidiKempot"));
                                startActivityForResult(intent, 50);

                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingRequestIndex = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRequestIndex = -1;
                    }
                });
    }

    /**
     * Sets the mode on this screen's playlist and on the service's playlist, persists it, and
     * shows the message if one is given. Menu selections pass null, so they show no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        // Switching to SHUFFLE reshuffles this playlist; switching to SEQUENTIAL only changes the
        // mode.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioPlaylist = null;

        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }

        // The service's playlist is reshuffled only when matches() reports it differs from the
        // local one, which was already shuffled above.
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean shuffleCurrentPlaylist = true;
                if (playlist != null) {
                    shuffleCurrentPlaylist = !audioPlaylist.matches(playlist);
                }
                if (shuffleCurrentPlaylist) {
                    audioPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        // commit writes synchronously, so getShuffleMode reads the new value at once.
        prefs = getPrefs();
        if (prefs != null) {
            editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message) {
        if (message == null || message.length() <= 0) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * ONE_TRACK shows the repeat-one icon, and ONE_TRACK and ALL_TRACKS are both tinted primary.
     * OFF and any other mode show the plain icon in secondary.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatButton;

        repeatButton = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatButton != null) {
            switch(repeatMode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and the local playlist, updates the icon, persists it under
     * REPEAT_MODE and toasts the message when it is non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        prefs = getPrefs();
        if (prefs != null) {
            editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }

    }

    /**
     * Checks are made in order: external storage mounted, a playlist, a valid item, not a live
     * stream, and for ringtones a telephony device. Each failure ends in its own toast, and only
     * when all pass is SetRingtoneService started.
     */
    private void setRingtoneFromItem(int index, int type) {
        String state = Environment.getExternalStorageState();

        // Without mounted external storage nothing is attempted and the toast names the sound
        // type.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;

            if (playlist != null) {
                // An invalid index leaves item null and gives the "could not get selected item"
                // toast.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    boolean isLiveStream = item.source.isLive();

                    // Live streams have no file to set, so they are refused.
                    if (isLiveStream) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean hasTelephony = hasTelephony();
                        boolean onWiFiOnly = !hasTelephony;

                        // Notification and alarm sounds are still allowed on devices without
                        // telephony.
                        if (onWiFiOnly && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();

                        } else {
                            // The service gets the item, the playlist folder and the
                            // RingtoneManager type; its result comes back to SetRingtoneReceiver.
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);

                            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.RINGTONE_TYPE",
                                    type);

                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE gives false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyService =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyService == null || telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }

        return false;
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts.
     */
    private String getRingtoneTypeName(int type) {
        int resId = 0;

        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            default:
                // Any other type throws, so callers must pass only the three handled types.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resId);
    }

    /**
     * Lazily finds and caches the current-time view; the blinker and stopBlinking use the same
     * field.
     */
    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Runs when the bind from onStart or playTrack completes. It stores the service, refreshes the
     * controls, reconciles playlists, then runs any pending autoplay or refresh play.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder service) {
            // The binder carries a reference to the service, and audioService is checked for null
            // below before use.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();

            playerBound = true;

            updatePlayerUi();

            // A service paused on this playlist restarts the blink, because updatePlayerUi above
            // stopped it.
            if (audioService != null && isPlayingPlaylist()) {
                if (audioService.getPlayerState() == AudioService.PlayerState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            // Needs both a local playlist and a service.
            if (playlist != null && audioService != null) {
                Playlist oldPlaylist;

                oldPlaylist = audioService.getPlaylist();

                // A service with no or an empty playlist takes this one.
                if (oldPlaylist == null || oldPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);
                } else if (playlist.isSameAs(oldPlaylist)) {
                    playlist = oldPlaylist;
                    audioService.startIndex = 0;
                    audioService.setRestartPending(false);

                    AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(oldPlaylist);
                    }
                }

                // A pending autoplay wins over a pending refresh; both are consumed.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                } else if (refreshPending){
                    playTrack(0);
                    refreshPending = false;
                }
            }

            // Indicators are refreshed in any case, from the stored preference modes.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only playerBound is cleared; audioService keeps its last value.
            playerBound = false;
        }
    };

    /**
     * Stores the cache service and tells it which cache files to use.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();

            cacheBound = true;

            // The file names are set once, on each connection.
            cacheService.setCurrentFile("audio_cache.dat");

            cacheService.prefetch("Audio536284_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;

            pendingCallback = null;
        }
    };

    /**
     * Makes index the current track, then asks the service to play it. Nothing starts without a
     * bound service or an adapter row at that index.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            // Set before the service gets the playlist, so the service sees the new current index.
            playlist.setCurrentIndex(index);
        }

        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();

        AudioItem currentItem = null;

        if (adapter != null) {
            // The item is looked up through the adapter, so index means a list row.
            currentItem = (AudioItem) adapter.getItem(index);
        }

        if (currentItem != null) {

            // The service receives this playlist, and playback restarts from the given index.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setRestartPending(false);

                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.TRACK_INDEX", index);

                startService(intent);

                // Dropped so the title view is looked up again on the next title update.
                trackTitleView = null;

                // When not yet bound, binding with the same intent leads to onServiceConnected,
                // which refreshes the UI; otherwise the refresh is immediate.
                if (!playerBound) {
                    bindRequested = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlayerUi();
                }
            }
        }
    }

    /**
     * Asks the manager to rebuild the playlist from the four resource arrays and save it to the
     * playlist file afterwards; PlaylistManagerReceiver adopts the result.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio536284_PlaylistManager.class);

        Playlist.PlaylistExpander builder;

        // The shared playlist starts out as an empty shell with the same key and owner as in
        // onCreate. The manager fills it from the resource arrays and saves it after expanding.
        builder = new Playlist.PlaylistExpander(this);

        builder.cacheKey = "Audio536284/playlist_976338_417767_536284";
        builder.expansionType = Playlist.ExpansionType.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClass = getClass().getName();

        // Published before starting the service.
        Audio536284_PlaylistManager.setSharedPlaylist(builder.build());

        // The manager gets resource ids, not the arrays themselves.
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio536284_track_files);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio536284_track_titles);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio536284_track_descriptions);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio536284_track_types);
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536284_playlist.json");
        // Expanding also writes the playlist file.
        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(intent);

        // Starts the spinner, or defers it until the menu exists.
        updateRefreshProgress();
    }

    /**
     * Attaches the playlist to the list, restores the saved scroll position, and runs any pending
     * autoplay or refresh play once a service is bound.
     */
    private void setupPlaylistView() {
        boolean currentPlaylist;

        // Called before the recycler exists, it does nothing.
        if (recyclerView == null) {
            return;
        }

        // The adapter is created once, with this activity as its click and context-menu listener;
        // later calls only swap its playlist.
        if (recyclerView.getAdapter() == null) {
            AudioListAdapter adapter = new AudioListAdapter
                    (this, this, this,
                            playlist, R.layout.audio_list_row_audio536284);

            recyclerView.setAdapter(adapter);
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Reads "listIndex", written by savePlaylistState, from the activity's own preferences; 0
        // when absent.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int scrollPos = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollPos);
            }
        }

        // Without a playlist or a service the pending flags are kept for onServiceConnected.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                currentPlaylist = playlist.isSameAs(audioService.getPlaylist());

                // A pending autoplay starts only if the service has no track prepared, or is
                // paused on a different playlist. autoPlayTrack is used up in both cases.
                if (!audioService.isPrepared() || (audioService.isPaused() && !currentPlaylist)) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            } else if (refreshPending){
                currentPlaylist = playlist.isSameAs(audioService.getPlaylist());

                // Refresh plays track 0 under the same condition as autoplay.
                if (!audioService.isPrepared() || (audioService.isPaused() && !currentPlaylist)) {
                    playTrack(0);
                }
            } else {
                // Nothing was pending, so there is nothing to clear.
                return;
            }

            refreshPending = false;
        }
    }

    /**
     * Stored preference first, with OFF as the default. An unknown stored name makes valueOf
     * throw.
     */
    private Playlist.RepeatMode getRepeatMode() {
        SharedPreferences prefs;
        Playlist.RepeatMode repeatMode = null;

        prefs = getPrefs();

        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE",
                            Playlist.RepeatMode.OFF.name()));
        }

        // valueOf never returns null, so this fallback runs only when getPrefs returns null.
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        SharedPreferences prefs;
        Playlist.ShuffleMode shuffleMode = null;

        prefs = getPrefs();

        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(
                    prefs.getString("PLAYLIST_MODE",
                            Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        // Again reached only when no preferences are available.
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Saves the list scroll position and, when a playlist exists, its player state and current
     * index to the activity's own preferences.
     */
    private void savePlaylistState() {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (layoutManager != null) {
            // -1 means no row is fully visible, for example on an empty list, and is stored as 0.
            int scrollPos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollPos == -1) {
                scrollPos = 0;
            }

            prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                editor = prefs.edit();

                if (editor != null) {
                    editor.putInt("listIndex", scrollPos);
                    if (playlist != null) {
                        // Stored by name, so it can be read back with PlayerState.valueOf.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when a service is bound and it holds the same playlist (isSameAs) as this screen.
     */
    private boolean isPlayingPlaylist() {
        if (audioService == null) {
            return false;
        }
        return playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * The SAVE intent carries only the file name; the playlist goes through setSharedPlaylist, the
     * same slot the receiver reads after LOAD and EXPAND.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.privibex.OraIsoMulehTerbaru2019DidiKempot.Audio536284.PlaylistManager.action.SAVE",
                null, this, Audio536284_PlaylistManager.class);

        intent.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.PlaylistManager.extra.FILENAME",
                "Audio536284_playlist.json");

        // Published before the service is started.
        Audio536284_PlaylistManager.setSharedPlaylist(playlist);

        startService(intent);
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise it records the
     * request so onCreateOptionsMenu starts it.
     */
    private void updateRefreshProgress() {
        boolean startWhenReady = false;

        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        } else {
            startWhenReady = true;
        }

        startProgressWhenReady = startWhenReady;
    }

    /**
     * Collapses the spinner if shown and cancels any deferred start.
     */
    private void stopRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Redraws every control from the service. Without a service on this playlist, it shows an
     * idle, disabled state with the no_track title.
     */
    private void updatePlayerUi() {
        // Looked up on every call, since onStop may have dropped it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // Idle state: disabled bar, both times at 0:00, play button shown, blinking stopped,
            // list redrawn.
            if (audioService == null || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);

                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));

                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else {
                seekBar.setEnabled(true);

                // A prepared track sets the bar's maximum to the duration, so position and range
                // share units.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is refreshed only when no view is cached yet or the placeholder is
                    // still showing, so text set by broadcasts is not overwritten.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getTrackTitle());
                    }

                    String text;
                    int position = audioService.getPosition();

                    // -1 from the service means an unknown position or duration; either is shown
                    // as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);

                        text = TimeFormat.format(position);
                    } else {
                        seekBar.setProgress(0);

                        text = "0:00";
                    }

                    setCurrentTimeText(text);

                    int duration = audioService.getDuration();

                    if (duration != -1) {
                        text = TimeFormat.format(duration);
                    } else {
                        text = "0:00";
                    }

                    setTotalTimeText(text);

                    // While playing, progressUpdater takes over once a second.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Drags by the user seek the service only when it is on this playlist, but the
                // time text follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormat.format(progress));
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
            }
        }
    }

    /**
     * Records statusText even if the view cannot be found, so saved state still has it.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Exactly one button shows: pause only when playing is true and the service is on this
     * playlist, and play otherwise.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlayingPlaylist = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(android.view.View.GONE);
            } else {
                playButton.setVisibility(android.view.View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(android.view.View.VISIBLE);
            } else {
                pauseButton.setVisibility(android.view.View.GONE);
            }
        }
    }

    /**
     * The blinker is stopped only once the time view is known, and the view is then left visible.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();

            currentTimeView.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Polls the service once a second while it plays. The loop ends when playback stops, the
     * service is null, or onStop has nulled the seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            String text;

            if (audioService == null) {
                return;
            }

            // The seek bar is nulled in onStop, which ends the loop while the screen is hidden.
            if (seekBar == null) {
                return;
            }

            int position = audioService.getPosition();

            // A -1 position is passed to the bar as is, and the text shows 0:00.
            if (position != -1) {
                seekBar.setProgress(position);

                text = TimeFormat.format(position);
            } else {
                seekBar.setProgress(position);

                text = "0:00";
            }

            setCurrentTimeText(text);

            // Reschedules itself only while the service reports playing.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

}
