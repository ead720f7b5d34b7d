/*
 * Owns one MediaPlayer at a time and walks a Playlist with it, all on the main thread. Start
 * commands pick play, pause, stop, previous or next; prepare builds a new player for the current
 * track; and the player callbacks start it, move on at its end or report an error. Each state
 * change is stored on the service, mirrored on the playlist, then broadcast locally with the
 * player type. A play request for a playlist the service lacks waits until a manager hands that
 * playlist in.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of a playlist for every screen. The screens bind it to hand it their playlist
 * and start it with the play, pause, stop, previous and next actions; it tells them what it does
 * through local broadcasts. Positions and durations are in seconds, -1 when unknown.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlayerState { Preparing, Playing, Paused, Stopped }

    private static final String PACKAGE = "com.privibex.OraIsoMulehTerbaru2019DidiKempot";
    private static final String ACTION_PREFIX = PACKAGE + ".audio.action.";
    private static final String EXTRA_PREFIX = PACKAGE + ".extra.";
    private static final String BROADCAST_PREFIX = PACKAGE + ".broadcast.";

    /** The service that runs now, which the playlist managers hand their playlists to. */
    private static AudioService running;

    /** The track a play request without a valid track index starts at. */
    public int startIndex;
    private Playlist playlist;
    private PlayerState playerState = PlayerState.Stopped;
    private MediaPlayer player;
    /** The track the player holds, which stays the current item after a stop. */
    private AudioItem item;
    /**
     * Taken from the PLAYER_TYPE extra of binds and start commands, kept when the extra is absent,
     * and echoed in every STATE_CHANGED broadcast.
     */
    private int playerType;
    /** Set while a play request waits for its playlist to be loaded by its manager. */
    private boolean restartPending;
    /**
     * With awaitedIndex, names the playlist and track that a waiting play request wants; read only
     * while restartPending is set.
     */
    private String awaitedPlaylistId;
    private int awaitedIndex;

    /** Called by the playlist managers when they have loaded a playlist from its file. */
    static void onPlaylistLoaded(Playlist loaded) {
        offer(loaded);
    }

    /** Called by the playlist managers with the expanded playlist. */
    static void onPlaylistExpanded(Playlist expanded) {
        offer(expanded);
    }

    /**
     * The managers call from their own threads. The running service takes the playlist when it
     * holds none of its own (null or empty) or when a play request waits for it; then it plays
     * the waiting track.
     */
    private static void offer(final Playlist handed) {
        // Posted to the main thread, where the commands and player callbacks also run, so the
        // service's fields are only touched there. Example: waiting for "a" at index 3, a handed
        // "a" replaces the playlist and plays track 3, while a handed "b" is dropped if the
        // service already holds tracks. If the awaited index is invalid, the playlist is taken but
        // the request keeps waiting.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = running;
                if (service == null || handed == null) {
                    return;
                }
                boolean awaited = service.restartPending && handed.id != null && handed.id.equals(service.awaitedPlaylistId);
                if (awaited || service.playlist == null || service.playlist.size() == 0) {
                    service.setPlaylist(handed);
                }
                if (awaited && handed.isValidIndex(service.awaitedIndex)) {
                    service.restartPending = false;
                    service.play(service.awaitedIndex);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        release();
        // Cleared only while it still points at this instance, so a newer service isn't cleared by
        // an older one.
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            // A bind may set the player type without starting anything; each bind gets a new
            // binder around this service.
            playerType = intent.getIntExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
        }
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            // START_NOT_STICKY: the system doesn't restart the service with a null intent after
            // killing it, and such an intent is ignored here anyway.
            return START_NOT_STICKY;
        }
        playerType = intent.getIntExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
        if (action.equals(getPlayAction())) {
            int index = intent.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX", startIndex);
            String playlistId = intent.getStringExtra(EXTRA_PREFIX + "PLAYLIST_ID");
            PendingIntent load = intent.getParcelableExtra(EXTRA_PREFIX + "PLAYLIST_LOAD_INTENT");
            // Example: holding playlist "p", a request for "q" with a load intent waits for "q"; a
            // request for "p", or one without an id or load intent, plays at once from the held
            // playlist, or does nothing when none is held.
            if (load != null && playlistId != null && (playlist == null || playlist.size() == 0 || !playlistId.equals(playlist.id))) {
                // Without that playlist of its own, the service has its manager load the saved
                // file; onPlaylistLoaded then plays the track.
                restartPending = true;
                awaitedPlaylistId = playlistId;
                awaitedIndex = index;
                try {
                    load.send();
                } catch (PendingIntent.CanceledException exc) {
                    // A cancelled load intent drops the request, so nothing plays.
                    restartPending = false;
                }
            } else {
                play(index);
            }
        } else if (action.equals(getPauseAction())) {
            // Only a playing track pauses; a track still preparing is left alone.
            if (isPlaying()) {
                player.pause();
                setState(PlayerState.Paused);
            }
        } else if (action.equals(getStopAction())) {
            stop();
        } else if (action.equals(getPreviousAction())) {
            if (playlist != null) {
                playlist.previous();
                // Prepares the new current track whatever previous() returns, whereas next only
                // moves when advance succeeds and otherwise keeps the current track playing.
                prepare();
            }
        } else if (action.equals(getNextAction())) {
            if (playlist != null && playlist.advance(Playlist.AdvanceMode.MANUAL)) {
                prepare();
            }
        }
        return START_NOT_STICKY;
    }

    /** Plays the track at index, or resumes it when the player holds it already. */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (!playlist.isValidIndex(index)) {
            // Example: index 7 in a five-track playlist falls back to startIndex.
            index = startIndex;
        }
        if (isPrepared() && AudioItem.areSameTrack(item, playlist.getItem(index))) {
            // The player holds this track already, so it goes on instead of starting over.
            playlist.setCurrentIndex(index);
            item = playlist.getItem(index);
            // A track already playing only has its Playing state broadcast again.
            if (isPaused()) {
                player.start();
            }
            setState(PlayerState.Playing);
            return;
        }
        playlist.setCurrentIndex(index);
        prepare();
    }

    /** Opens the playlist's current track: an asset of the app, or a file or URL. */
    private void prepare() {
        // The old player is released first, so only one MediaPlayer exists and no callback fires
        // for a stale track.
        release();
        item = playlist.getCurrentItem();
        if (item == null) {
            setState(PlayerState.Stopped);
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        setState(PlayerState.Preparing);
        // Listeners learn of the new track and its title before it can play, while the state is
        // Preparing.
        send(new Intent(BROADCAST_PREFIX + "TRACK_CHANGED"));
        send(new Intent(BROADCAST_PREFIX + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA_PREFIX + "NOW_PLAYING_TEXT", getTrackTitle()));
        try {
            if (item.isAsset()) {
                // Asset paths are relative to the playlist folder when one is set.
                String path = playlist.folder != null && playlist.folder.length() > 0 ? playlist.folder + "/" + item.url : item.url;
                AssetFileDescriptor afd = getAssets().openFd(path);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // MediaPlayer lets the caller close the descriptor as soon as setDataSource
                    // returns.
                    afd.close();
                }
            } else {
                player.setDataSource(item.url);
            }
            // Returns at once; onPrepared later starts playback, or onError reports a failure.
            player.prepareAsync();
        } catch (IOException | RuntimeException exc) {
            // Some exceptions carry no message, so their toString is sent instead.
            fail(exc.getMessage() != null ? exc.getMessage() : exc.toString());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlayerState.Playing);
    }

    /** A track that ends moves on by the playlist's repeat and shuffle modes. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // When advance gives false, the end of the playlist stops the service.
        if (playlist != null && playlist.advance(Playlist.AdvanceMode.AUTOMATIC)) {
            prepare();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(getString(R.string.error_playing_track, item != null ? item.title : "", what));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Unlike stop, does not call stopSelf; the ERROR broadcast carries the message.
     */
    private void fail(String message) {
        release();
        setState(PlayerState.Stopped);
        send(new Intent(BROADCAST_PREFIX + "ERROR").putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", message));
    }

    private void stop() {
        release();
        setState(PlayerState.Stopped);
        // A service that screens are still bound to stays alive until they unbind.
        stopSelf();
    }

    private void release() {
        if (player != null) {
            // Set to null so that later calls find no player and release can safely be repeated.
            player.release();
            player = null;
        }
    }

    private void setState(PlayerState state) {
        playerState = state;
        if (playlist != null) {
            // Mirrored on the playlist so code holding only the playlist sees the player's state.
            playlist.playerState = state;
        }
        send(new Intent(BROADCAST_PREFIX + "STATE_CHANGED").putExtra(EXTRA_PREFIX + "STATE", state.name())
                .putExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType));
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist value) {
        // Only swaps the list; the player keeps the track it holds until the next prepare.
        playlist = value;
    }

    /** The track the player holds or last held. */
    public AudioItem getCurrentItem() {
        return item;
    }

    public String getTrackTitle() {
        return item != null ? item.title : getString(R.string.no_track);
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public boolean isPrepared() {
        return playerState == PlayerState.Playing || playerState == PlayerState.Paused;
    }

    public boolean isPreparing() {
        return playerState == PlayerState.Preparing;
    }

    public boolean isPaused() {
        return playerState == PlayerState.Paused;
    }

    public boolean isPlaying() {
        return playerState == PlayerState.Playing;
    }

    public boolean isStreaming() {
        // True only for live sources while actually playing, so a paused stream gives false.
        return isPlaying() && item != null && item.source.isLive();
    }

    /** False drops a play request that waits for its playlist to be loaded. */
    public void setRestartPending(boolean value) {
        restartPending = value;
    }

    public void seekTo(int seconds) {
        if (isPrepared()) {
            // Seconds to milliseconds: seeking to 90 asks the player for 90000; nothing happens
            // before the track is prepared.
            player.seekTo(seconds * 1000);
            send(new Intent(BROADCAST_PREFIX + "POSITION_CHANGED").putExtra(EXTRA_PREFIX + "SEEK_POSITION", seconds));
        }
    }

    public int getPosition() {
        // Integer division truncates: 61999 ms gives 61.
        return isPrepared() ? player.getCurrentPosition() / 1000 : -1;
    }

    /** -1 also for a live stream, which has no end. */
    public int getDuration() {
        int millis = isPrepared() ? player.getDuration() : -1;
        // MediaPlayer gives -1 or 0 when no length is known; 185400 ms gives 185.
        return millis > 0 ? millis / 1000 : -1;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        // Without a playlist this reports sequential, and getRepeatMode reports off, rather than
        // null.
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public String getPlayAction() {
        // onStartCommand compares against these exact strings, so senders must build their
        // intents' actions with them.
        return ACTION_PREFIX + "PLAY";
    }

    public String getPauseAction() {
        return ACTION_PREFIX + "PAUSE";
    }

    public String getStopAction() {
        return ACTION_PREFIX + "STOP";
    }

    public String getPreviousAction() {
        return ACTION_PREFIX + "PREVIOUS";
    }

    public String getNextAction() {
        return ACTION_PREFIX + "NEXT";
    }
}
