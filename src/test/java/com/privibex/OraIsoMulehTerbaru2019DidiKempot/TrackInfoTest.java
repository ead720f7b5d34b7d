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

/** The context menu's "track info": tags of an asset, the file name without tags, a live stream's status, rotation. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TrackInfoTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return AppDriver.screens();
    }

    private final Class<? extends AndromoActivity> screen;
    private final int position;
    private final AppDriver driver = new AppDriver();
    /** Holds the lookups' background work until the test runs it (on a thread of its own). */
    private final PausedExecutorService background = new PausedExecutorService();
    private StubServer server;
    private ActivityController<? extends AndromoActivity> controller;

    public TrackInfoTest(Class<? extends AndromoActivity> screen, Class<?> manager, int position) {
        this.screen = screen;
        this.position = position;
    }

    @Before
    public void open() throws Exception {
        server = StubServer.start(8765, new File("stubs/media"));
        driver.bindAudioService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        controller = driver.openScreen(screen, position);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private RecyclerView recycler() {
        return (RecyclerView) controller.get().findViewById(R.id.recycler);
    }

    private AudioItem item(int row) {
        return (AudioItem) ((AudioListAdapter) recycler().getAdapter()).getItem(row);
    }

    /** The row of the first live stream, or of the first asset. */
    private int row(boolean live) {
        int row = 0;
        while (live ? !item(row).source.isLive() : !item(row).isAsset()) {
            row++;
        }
        return row;
    }

    /** Long-presses the row and picks "track info" in its context menu. */
    private void askTrackInfo(int row) {
        recycler().scrollToPosition(row);
        AppDriver.idle();
        assertTrue(recycler().findViewHolderForAdapterPosition(row).itemView.performLongClick());
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getGroupId() == 6) {
                shadowOf(menu).performItemClick(i);
            }
        }
        assertTrue(shadowOf(controller.get()).getDialogById(3).isShowing());
    }

    /**
     * Runs the lookup, then the main thread; checks that the progress dialog is removed (Robolectric's removeDialog
     * only forgets it, where Android's also dismisses it) and gives the info dialog, which must be showing.
     */
    private Dialog lookUp() {
        background.runAll();
        AppDriver.idle();
        assertNull(shadowOf(controller.get()).getDialogById(3));
        Dialog dialog = shadowOf(controller.get()).getDialogById(2);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Registers tags for the asset of the row, for the descriptor, offset and length it is read with. */
    private void tag(int row) throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        AssetFileDescriptor afd = controller.get().getAssets().openFd(item(row).url);
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_COMPOSER, "Composer");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Rock");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "128000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, "44100");
    }

    private void assertTags(Dialog dialog) {
        assertEquals("Song (Composer)", text(dialog, R.id.title_text));
        assertEquals("Artist", text(dialog, R.id.artist_text));
        assertNull(text(dialog, R.id.album_text));
        assertEquals("2019", text(dialog, R.id.year_text));
        assertEquals("Rock, 128 kbps, 44.1 kHz", text(dialog, R.id.shoutcast_text));
    }

    @Test
    public void assetTrackShowsItsTagsAndDescription() throws Exception {
        int row = row(false);
        tag(row);
        askTrackInfo(row);
        Dialog dialog = lookUp();
        assertTags(dialog);
        assertEquals(item(row).description, text(dialog, R.id.description_text));
    }

    @Test
    public void assetTrackWithoutTagsShowsItsFileName() {
        int row = row(false);
        askTrackInfo(row);
        Dialog dialog = lookUp();
        AudioItem item = item(row);
        assertEquals(item.url.substring(0, item.url.lastIndexOf('.')), text(dialog, R.id.title_text));
        assertNull(text(dialog, R.id.artist_text));
        assertNull(text(dialog, R.id.shoutcast_text));
        assertEquals(item.description, text(dialog, R.id.description_text));
    }

    @Test
    public void liveStreamShowsTheStatusOfItsServer() {
        askTrackInfo(row(true));
        Dialog dialog = lookUp();
        AndromoActivity activity = controller.get();
        assertTrue(text(dialog, R.id.title_text).endsWith("\n\n" + server.currentSongTitle()));
        String status = text(dialog, R.id.shoutcast_text);
        assertTrue(status.startsWith(activity.getString(R.string.metadata_status_online)));
        assertTrue(status.contains(activity.getString(R.string.metadata_current_listeners, server.currentListeners(), server.uniqueListeners())));
        assertTrue(status.contains(activity.getString(R.string.metadata_max_listeners, StubServer.MAX_LISTENERS)));
        assertTrue(status.endsWith(activity.getString(R.string.metadata_bitrate, StubServer.BITRATE_KBPS)));
    }

    @Test
    public void statusPageUnavailableClosesTheProgressAndTellsTheUser() {
        server.stop();
        askTrackInfo(row(true));
        Dialog dialog = lookUp();
        assertEquals(controller.get().getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertNull(text(dialog, R.id.shoutcast_text));
    }

    @Test
    public void rotationDuringTheLookupShowsTheTagsOnTheNewScreen() throws Exception {
        int row = row(false);
        tag(row);
        askTrackInfo(row);
        controller.recreate();
        // Robolectric's showDialog leaves no managed dialog for the framework to restore, so the test
        // does what Activity.restoreManagedDialogs does on a device: it creates and prepares dialog 3.
        controller.get().showDialog(3);
        assertTags(lookUp());
    }
}
