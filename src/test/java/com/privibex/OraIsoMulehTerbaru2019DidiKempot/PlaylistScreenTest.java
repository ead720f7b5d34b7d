/*
 * Checks that each screen listed by AppDriver, opened from its launcher position, builds its
 * playlist from the stub server, saves it as a JSON file named after the screen, reloads it on a
 * later start, and refreshes it from the options menu. The manager parameter goes unused, and each
 * test starts the stub server on port 8765 and binds the audio service first.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

/** The launcher opens each screen, and the screen's manager loads, expands, saves and refreshes its playlist. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistScreenTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return AppDriver.screens();
    }

    private final Class<? extends AndromoActivity> screen;
    private final int position;
    private final AppDriver driver = new AppDriver();
    private StubServer server;

    public PlaylistScreenTest(Class<? extends AndromoActivity> screen, Class<?> manager, int position) {
        this.screen = screen;
        this.position = position;
    }

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(8765, new File("stubs/media"));
        driver.bindAudioService();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The app file the screen's playlist is saved to, named after the screen's class.
     */
    private File playlistFile() {
        return driver.app.getFileStreamPath(screen.getSimpleName() + "_playlist.json");
    }

    @Test
    public void firstStartExpandsTheRemotePlaylistAndSavesIt() {
        AndromoActivity activity = driver.openScreen(screen, position).get();
        // Four tracks of the arrays, and the server's playlist of three in place of its entry.
        assertEquals(7, AppDriver.rows(activity));
        assertTrue(playlistFile().exists());
    }

    @Test
    public void stopSavesAndTheNextStartLoadsTheSavedPlaylist() {
        ActivityController<? extends AndromoActivity> first = driver.openScreen(screen, position);
        // Deleted first, so the file found after the stop can only have come from the stop's save.
        assertTrue(playlistFile().delete());
        first.pause().stop();
        driver.runServices();
        assertTrue(playlistFile().exists());
        // With the server down, seven rows on the reopened screen can only come from the saved
        // file.
        server.stop();
        assertEquals(7, AppDriver.rows(driver.openScreen(screen, position).get()));
    }

    @Test
    public void refreshShowsProgressUntilTheExpansionEnds() {
        AndromoActivity activity = driver.openScreen(screen, position).get();
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        activity.onOptionsItemSelected(refresh);
        // The expanded action view is the progress shown while the expansion runs.
        assertTrue(refresh.isActionViewExpanded());
        driver.runServices();
        assertFalse(refresh.isActionViewExpanded());
    }

    @Test
    public void refreshWithTheServerDownEndsInAnErrorAndStopsTheProgress() {
        AndromoActivity activity = driver.openScreen(screen, position).get();
        server.stop();
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        activity.onOptionsItemSelected(refresh);
        driver.runServices();
        assertFalse(refresh.isActionViewExpanded());
        // A failed refresh keeps all seven rows already shown.
        assertEquals(7, AppDriver.rows(activity));
    }
}
