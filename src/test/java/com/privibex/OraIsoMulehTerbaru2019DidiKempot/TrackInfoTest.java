/*
 * Runs the TrackInfoCase steps on every screen: an asset's info with its description, a live
 * stream's status read from StubServer's status page, a failed status fetch that still closes the
 * progress dialog, and a rotation while the lookup is held in the paused executor.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

/** Track info on every screen: an asset's info with its description, a live stream's status, a status page that can't be had, rotation during a lookup. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TrackInfoTest extends TrackInfoCase {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // All screens take part, unlike TrackInfoTagsTest, which uses only the first one.
        return AppDriver.screens();
    }

    public TrackInfoTest(Class<? extends AndromoActivity> screen, Class<?> manager, int position) {
        super(screen, manager, position);
    }

    @Test
    public void assetTrackShowsItsInfoWithItsDescription() throws Exception {
        int row = row(false);
        // The row is tagged so the lookup finds metadata; this test checks only the description,
        // and TrackInfoTagsTest checks the tag fields.
        tag(row);
        askTrackInfo(row);
        Dialog dialog = lookUp();
        assertEquals(item(row).description, text(dialog, R.id.description_text));
    }

    @Test
    public void liveStreamShowsTheStatusOfItsServer() {
        askTrackInfo(row(true));
        Dialog dialog = lookUp();
        AndromoActivity activity = controller.get();
        // No stream is playing here, so the server's current title comes from its first audio
        // file's name.
        assertTrue(text(dialog, R.id.title_text).endsWith("\n\n" + server.currentSongTitle()));
        String status = text(dialog, R.id.shoutcast_text);
        assertTrue(status.startsWith(activity.getString(R.string.metadata_status_online)));
        // The listener counts are read from the server after the lookup and formatted with the
        // app's own strings.
        assertTrue(status.contains(activity.getString(R.string.metadata_current_listeners, server.currentListeners(), server.uniqueListeners())));
        assertTrue(status.contains(activity.getString(R.string.metadata_max_listeners, StubServer.MAX_LISTENERS)));
        // The bitrate line comes last in the status text.
        assertTrue(status.endsWith(activity.getString(R.string.metadata_bitrate, StubServer.BITRATE_KBPS)));
    }

    @Test
    public void statusPageUnavailableStillClosesTheProgress() {
        server.stop();
        askTrackInfo(row(true));
        Dialog dialog = lookUp();
        // When the status can't be read, the status view stays hidden and the dialog still shows.
        assertNull(text(dialog, R.id.shoutcast_text));
    }

    @Test
    public void rotationDuringTheLookupShowsTheInfoOnTheNewScreen() throws Exception {
        int row = row(false);
        tag(row);
        askTrackInfo(row);
        String description = item(row).description;
        // recreate() replaces the activity while the lookup is still held in the background
        // executor.
        controller.recreate();
        // Robolectric's showDialog leaves no managed dialog for the framework to restore, so the test
        // does what Activity.restoreManagedDialogs does on a device: it creates and prepares dialog 3.
        controller.get().showDialog(3);
        // The held lookup runs only now, and its result has to reach dialog 2 of the new activity.
        assertEquals(description, text(lookUp(), R.id.description_text));
    }
}
