/*
 * Plays each screen's tracks through the audio service under Robolectric, running once per screen
 * listed by AppDriver.screens, which supplies the screen class, its manager class and its launcher
 * position. Before each test a stub server on port 8765 serves stubs/media, every shadow media
 * player reports a 3000 ms duration, and AppDriver binds the service. The helpers tap rows, click
 * views or pick menu items and then let AppDriver run the queued service starts; elapse moves the
 * main looper's clock forward, which drives progress updates and track ends. Assertions read both
 * the service and the screen's views.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

/** The audio service plays each screen's tracks as the screen's controls ask. Every track lasts 3 s. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaybackTest {

    private static final String P = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.";

    /**
     * Each run is labelled by its screen class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return AppDriver.screens();
    }

    private final Class<? extends AndromoActivity> screen;
    /**
     * Used only by the last test, to find the method that builds the load intent.
     */
    private final Class<?> manager;
    private final int position;
    private final AppDriver driver = new AppDriver();
    private StubServer server;
    private AudioService service;
    private AndromoActivity activity;

    public PlaybackTest(Class<? extends AndromoActivity> screen, Class<?> manager, int position) {
        this.screen = screen;
        this.manager = manager;
        this.position = position;
    }

    @Before
    public void start() throws Exception {
        server = StubServer.start(8765, new File("stubs/media"));
        // Every data source reports 3000 ms of audio and no preparation delay, so the 0:03 totals
        // and the 3000 ms track ends below follow from this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Bound before any screen opens; the tests then read playback state straight from this
        // instance.
        service = driver.bindAudioService();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ActivityController<? extends AndromoActivity> open() {
        // Stores the activity for the view and menu helpers below.
        ActivityController<? extends AndromoActivity> controller = driver.openScreen(screen, position);
        activity = controller.get();
        return controller;
    }

    private void tap(int row) {
        AppDriver.tapRow(activity, row);
        // Runs the service starts the tap queued, so the play request has reached the service
        // before the asserts.
        driver.runServices();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        driver.runServices();
    }

    private void menu(int id) {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id));
        driver.runServices();
    }

    private void elapse(long millis) {
        // Advancing the looper clock runs the progress updates and track-end callbacks due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        driver.runServices();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void aTappedTrackPlaysWithItsTitleTimesAndSeekBar() {
        open();
        tap(0);
        assertEquals("Track one", text(R.id.track_title));
        // 3000 ms shows as 0:03.
        assertEquals("0:03", text(R.id.time_total));
        assertEquals(View.GONE, visibility(R.id.play));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        elapse(1000);
        assertEquals("0:01", text(R.id.time_current));
        // The bar counts seconds, so 1000 ms in gives progress 1.
        assertEquals(1, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void pausePlayNextPreviousAndStopDriveTheService() {
        open();
        tap(0);
        click(R.id.pause);
        assertTrue(service.isPaused());
        elapse(500);
        // While paused the current time blinks, and 500 ms later it is hidden.
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        click(R.id.next);
        assertEquals("Track two", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Track one", text(R.id.track_title));
        menu(R.id.stop);
        assertEquals(AudioService.PlayerState.Stopped, service.getPlayerState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
    }

    @Test
    public void withAnotherPlaylistInTheServiceNextMovesOnlyTheScreensCursor() {
        open();
        // A one-track playlist under another id, then played with the service's play action, so
        // the service no longer plays the screen's list.
        service.setPlaylist(new Playlist.PlaylistExpander("other", "Other").addTracks(new String[]{"track_one.wav"},
                new String[]{"Other track"}, new String[]{""}, new String[]{"asset"}).toPlaylist());
        driver.app.startService(new Intent(service.getPlayAction(), null, driver.app, AudioService.class));
        driver.runServices();
        // With another list playing, next clicks move only the screen's cursor; the service keeps
        // its own track.
        click(R.id.next);
        click(R.id.next);
        assertEquals("Other track", service.getTrackTitle());
        // Play then gives the service the screen's list at that cursor, which shows Track two.
        click(R.id.play);
        assertEquals("Track two", text(R.id.track_title));
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        open();
        tap(0);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
        // Called as a user drag (fromUser true) to value 2, and the idle lets the seek reach the
        // service.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2, true);
        AppDriver.idle();
        // The position reads 2, the same units as the bar's value.
        assertEquals(2, service.getPosition());
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void aTrackThatEndsMovesOnByTheRepeatMode() {
        open();
        // One click on the indicator makes the track repeat itself: after 3000 ms Track one is
        // still playing.
        click(R.id.indicator_repeat);
        tap(0);
        elapse(3000);
        assertEquals("Track one", service.getTrackTitle());
        assertTrue(service.isPlaying());
        menu(R.id.repeat_mode_all);
        // Row 6 is the last of the seven; with repeat all its end wraps to Track one, and with
        // repeat off play stops.
        tap(6);
        elapse(3000);
        assertEquals("Track one", text(R.id.track_title));
        menu(R.id.repeat_mode_off);
        tap(6);
        elapse(3000);
        assertEquals(AudioService.PlayerState.Stopped, service.getPlayerState());
    }

    @Test
    public void shuffleFromItsIndicatorPlaysEachTrackOnceARoundAndPersists() {
        open();
        click(R.id.indicator_shuffle);
        menu(R.id.repeat_mode_all);
        tap(0);
        Set<Integer> played = new HashSet<Integer>();
        // One 3000 ms round per track; with repeat all, seven distinct indexes show each track
        // played once, and the round ends back at index 0.
        for (int i = 0; i < 7; i++) {
            played.add(service.getPlaylist().getCurrentIndex());
            elapse(3000);
        }
        assertEquals(7, played.size());
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        // Reopening the screen shows the shuffle item checked, so the mode survived.
        activity = driver.openScreen(screen, position).get();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.shuffle_mode_on).isChecked());
    }

    @Test
    public void assetRemoteAndLiveTracksPlay() {
        open();
        // These rows cover the asset, remote and live kinds named in the test; the last one leaves
        // the service streaming.
        for (int row : new int[]{0, 2, 3}) {
            tap(row);
            assertTrue(service.isPlaying());
            assertEquals(service.getPlaylist().getItem(row).title, text(R.id.track_title));
        }
        assertTrue(service.isStreaming());
    }

    @Test
    public void aTrackThatCannotBeOpenedEndsInAnErrorShownAsTheTitle() {
        // The shadow player throws this when given row 2's URL, and the message is shown in place
        // of the title.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8765/track_three.wav"), new IOException("Cannot open track three"));
        open();
        tap(2);
        assertEquals(AudioService.PlayerState.Stopped, service.getPlayerState());
        assertEquals("Cannot open track three", text(R.id.track_title));
    }

    @Test
    public void theAutoPlayTrackExtraStartsThatTrackOnceBound() {
        // AutoPlayTrack 1 plays the second track once the screen has bound to the service.
        activity = Robolectric.buildActivity(screen, new Intent(driver.app, screen).putExtra("AutoPlayTrack", 1)).setup().get();
        driver.runServices();
        assertTrue(service.isPlaying());
        assertEquals("Track two", text(R.id.track_title));
    }

    @Test
    public void aStoppedAutoPlayTrackStaysStoppedWhenTheScreenIsRecreated() {
        ActivityController<? extends AndromoActivity> controller = Robolectric.buildActivity(screen, new Intent(driver.app, screen).putExtra("AutoPlayTrack", 1)).setup();
        activity = controller.get();
        driver.runServices();
        menu(R.id.stop);
        // Recreating the screen must not start the autoplay track a second time after the stop.
        controller.recreate();
        driver.runServices();
        assertEquals(AudioService.PlayerState.Stopped, service.getPlayerState());
    }

    @Test
    public void aPausedScreenStopsBlinkingWhenItStops() {
        ActivityController<? extends AndromoActivity> controller = open();
        tap(0);
        click(R.id.pause);
        // Once the screen is stopped, time_current stays visible over two 500 ms ticks, so the
        // blinking no longer toggles it.
        controller.pause().stop();
        for (int tick = 0; tick < 2; tick++) {
            elapse(500);
            assertEquals(View.VISIBLE, visibility(R.id.time_current));
        }
    }

    @Test
    public void theServiceKeepsPlayingItsPlaylistAcrossTheScreensStopAndStart() {
        ActivityController<? extends AndromoActivity> controller = open();
        tap(1);
        // The service keeps playing while the screen is stopped; after the restart, the screen
        // shows index 1 and a pause button.
        controller.pause().stop();
        driver.runServices();
        controller.restart().start().resume();
        driver.runServices();
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals("Track two", text(R.id.track_title));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
    }

    @Test
    public void aServiceWithoutPlaylistTakesWhatTheManagerHandsItAndPlaysTheAwaitedTrack() throws Exception {
        open();
        String id = service.getPlaylist().id;
        // A second driver binds a fresh service that has no playlist yet.
        AppDriver second = new AppDriver();
        AudioService fresh = second.bindAudioService();
        // A refresh on the first screen hands its playlist out, and the fresh service takes it:
        // same id, seven tracks.
        menu(R.id.refresh);
        second.runServices();
        assertEquals(id, fresh.getPlaylist().id);
        assertEquals(7, fresh.getPlaylist().size());
        // The manager's load-intent builder, whatever its name (createLoadIntent, buildLoadIntent).
        Method load = null;
        // Picks a method that returns Intent and takes a Context and a String; it is invoked with
        // a null target, so it must be static.
        for (Method method : manager.getDeclaredMethods()) {
            if (method.getReturnType() == Intent.class && Arrays.equals(method.getParameterTypes(), new Class<?>[]{Context.class, String.class})) {
                load = method;
            }
        }
        load.setAccessible(true);
        Intent loadIntent = (Intent) load.invoke(null, driver.app, screen.getSimpleName() + "_playlist.json");
        // Asks to play index 1 of that playlist id, carrying the manager's load intent wrapped in
        // a PendingIntent.
        driver.app.startService(new Intent(P + "audio.action.PLAY", null, driver.app, AudioService.class)
                .putExtra(P + "extra.TRACK_INDEX", 1).putExtra(P + "extra.PLAYLIST_ID", id)
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(driver.app, 1, loadIntent, 0)));
        second.runServices();
        assertEquals("Track two", fresh.getTrackTitle());
        assertTrue(fresh.isPlaying());
    }
}
