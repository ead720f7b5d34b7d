package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import stubserver.StubServer;

/** Audio536280 alone reads the live stream's status page into its track info. */
@RunWith(RobolectricTestRunner.class)
public class StreamStatusTest {

    @Test
    public void trackInfoOfTheLiveStreamShowsTheServersStatus() throws Exception {
        StubServer server = StubServer.start(8765, new File("stubs/media"));
        try {
            ShadowPausedAsyncTask.overrideExecutor(new Executor() {
                @Override
                public void execute(Runnable task) {
                    task.run();
                }
            });
            AppDriver driver = new AppDriver();
            driver.bindAudioService();
            List<String> launcher = Arrays.asList(driver.app.getResources().getStringArray(R.array.main_screen_classes));
            Audio536280 screen = driver.openScreen(Audio536280.class, launcher.indexOf(Audio536280.class.getName())).get();
            // Row 3 is the live stream; its context menu starts with Track info.
            AppDriver.row(screen, 3).performLongClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            AppDriver.idle();
            TextView status = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text);
            String line = System.getProperty("line.separator");
            assertEquals(screen.getString(R.string.metadata_status_online) + line
                    + screen.getString(R.string.metadata_current_listeners, 0, 0) + line
                    + screen.getString(R.string.metadata_peak_listeners, 0) + line
                    + screen.getString(R.string.metadata_max_listeners, StubServer.MAX_LISTENERS) + line
                    + screen.getString(R.string.metadata_bitrate, StubServer.BITRATE_KBPS), status.getText().toString());
        } finally {
            server.stop();
        }
    }
}
