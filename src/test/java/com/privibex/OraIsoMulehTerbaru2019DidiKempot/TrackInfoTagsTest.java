/*
 * Runs the TrackInfoCase steps on the first screen only, to check exactly what the info dialog
 * holds: a tagged asset's fields, an untagged asset named after its file, and a toast when the
 * status page can't be read.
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

/** How the reference screen shows track info: tags, the file name without tags, the user told of a failure. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TrackInfoTagsTest extends TrackInfoCase {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // subList(0, 1) keeps only the first row of parameters, so these checks run on one screen.
        return AppDriver.screens().subList(0, 1);
    }

    public TrackInfoTagsTest(Class<? extends AndromoActivity> screen, Class<?> manager, int position) {
        super(screen, manager, position);
    }

    @Test
    public void assetTrackShowsItsTagsAndDescription() throws Exception {
        int row = row(false);
        tag(row);
        askTrackInfo(row);
        Dialog dialog = lookUp();
        // The tag layout is checked here once and is not repeated for every screen.
        assertTags(dialog);
        assertEquals(item(row).description, text(dialog, R.id.description_text));
    }

    @Test
    public void assetTrackWithoutTagsShowsItsFileName() {
        int row = row(false);
        askTrackInfo(row);
        Dialog dialog = lookUp();
        AudioItem item = item(row);
        // The title is the URL up to its last dot; for example, "a/b.mp3" gives "a/b".
        assertEquals(item.url.substring(0, item.url.lastIndexOf('.')), text(dialog, R.id.title_text));
        // Without tags the artist and status views stay hidden.
        assertNull(text(dialog, R.id.artist_text));
        assertNull(text(dialog, R.id.shoutcast_text));
        assertEquals(item.description, text(dialog, R.id.description_text));
    }

    @Test
    public void statusPageUnavailableIsToldToTheUser() {
        // The server is stopped before the request, so the live row's status fetch fails during
        // lookUp.
        server.stop();
        askTrackInfo(row(true));
        // Even after the failure, lookUp still requires the progress dialog to be removed and the
        // info dialog to be shown.
        lookUp();
        assertEquals(controller.get().getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
