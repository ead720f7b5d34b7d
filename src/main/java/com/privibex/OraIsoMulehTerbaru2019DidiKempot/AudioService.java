package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays the tracks of a playlist for every screen.
 */
public class AudioService extends Service {

    public enum PlayerState { Preparing, Playing, Paused, Stopped }

    private static final String ACTION_PREFIX = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.audio.action.";

    public int startIndex;
    private Playlist playlist;
    private PlayerState playerState = PlayerState.Stopped;

    static void onPlaylistLoaded(Playlist loaded) {
    }

    static void onPlaylistExpanded(Playlist beforeExpansion) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist value) {
        playlist = value;
    }

    public AudioItem getCurrentItem() {
        return playlist != null ? playlist.getCurrentItem() : null;
    }

    public String getTrackTitle() {
        AudioItem item = getCurrentItem();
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
        AudioItem item = getCurrentItem();
        return isPlaying() && item != null && item.source.isLive();
    }

    public void setRestartPending(boolean value) {
    }

    public void seekTo(int seconds) {
    }

    public int getPosition() {
        return -1;
    }

    public int getDuration() {
        return -1;
    }

    public Playlist.ShuffleMode getShuffleMode() {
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
