/*
 * Exercises the audio cache service's download, cancel, delete, save, load and prefetch jobs under
 * Robolectric, calling it both through start intents and directly on the instance taken from its
 * binder. setUp points java.io.tmpdir at the app cache directory, starts a stub HTTP server over
 * stubs/media, registers one local receiver for every cache and downloader broadcast, and creates
 * the service; tearDown undoes each of these. Robolectric only records service starts, so start
 * delivers them by hand, runServices drains that queue while idling the main looper, and runUntil
 * repeats this while downloads run on other threads. Every broadcast lands in received, and last
 * picks the newest of an action.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** AudioCacheService's jobs, driven by start intents and through its binder, as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of every action and extra name used here; start also uses it to tell the app's own
     * services from outside components.
     */
    private static final String P = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class, so repeated starts reach the same instance and tearDown
     * destroys each once. setUp seeds it with AudioCacheService, so intent starts and direct calls
     * hit the same object.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
    /**
     * All broadcasts in arrival order, never cleared during a test, so last can find a broadcast
     * from any earlier step.
     */
    private final List<Intent> received = new ArrayList<Intent>();
    /** Starts of components outside the app, such as the autoplay intent. */
    private final List<Intent> otherStarts = new ArrayList<Intent>();
    /**
     * Registered only with LocalBroadcastManager, so it sees in-process broadcasts, which arrive
     * only when the main looper is idled.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };
    /**
     * The JVM's own java.io.tmpdir, put back in tearDown so later tests are unaffected.
     */
    private String tmpdir;
    private StubServer server;
    private NotificationManager notifications;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // As on Android, where java.io.tmpdir is the app's cache directory.
        tmpdir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        // Port 0 takes any free port, so URLs are always built from baseUrl and never from a fixed
        // host and port.
        server = StubServer.start(0, new File("stubs/media"));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter filter = new IntentFilter(P + "FileDownloader.broadcast.PROGRESS");
        for (String action : Arrays.asList("STATUS_CHANGE", "SAVED", "LOADED", "DOWNLOADING", "DOWNLOADED", "DELETED", "ERROR")) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        // Broadcasts that carry the default category still match; broadcasts with no category
        // match regardless.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        services.put(AudioCacheService.class, controller);
        // The binder holds the service in serviceRef; the tests call this instance directly and
        // also reach it through start, since both use the same controller.
        service = (AudioCacheService) ((ServiceBinder) controller.get().onBind(new Intent(app, AudioCacheService.class))).serviceRef.get();
    }

    @After
    public void tearDown() {
        // Covers services that start created during the test as well as the one made in setUp.
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Clears the static registration for both cache file names the tests use, so one test's
        // map is not seen by the next.
        AudioCacheService.registerCacheMap("audio_cache.dat", null);
        AudioCacheService.registerCacheMap("Audio536276_cache.dat", null);
        server.stop();
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    @Test
    public void downloadPutsTheTrackInTheCacheAndPlaysIt() throws Exception {
        String url = server.baseUrl() + "track_one.wav";
        byte[] track = Files.readAllBytes(new File("stubs/media/track_one.wav").toPath());
        // A part left by an earlier attempt is resumed with a Range request.
        File part = new File(service.cacheMap.buildPath(url) + ".part");
        part.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(part);
        // Only the first 1000 bytes go into the part, so the service must fetch the rest; the full
        // byte comparison below checks that the two halves join correctly.
        out.write(track, 0, 1000);
        out.close();
        // Points at a component outside the app, so when the service fires it, start records it in
        // otherStarts and creates no service.
        PendingIntent play = PendingIntent.getService(app, 0, new Intent("test.PLAY").setClassName(app, "test.Player"), PendingIntent.FLAG_IMMUTABLE);
        Intent download = new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", url).putExtra(P + "extra.AUTOPLAY", true).putExtra(P + "extra.AUTOPLAY_INTENT", play);
        // The notification must be up as soon as the start is handled, before any background
        // download work has run.
        start(download);
        assertNotNull(shadowOf(notifications).getNotification(R.id.audio_download_notification));

        runUntil(() -> last("AudioCache.broadcast.DOWNLOADED") != null);
        CacheItem item = service.getCacheItem(url);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        // A download started with autoplay ends pinned.
        assertTrue(item.pinned);
        assertArrayEquals(track, Files.readAllBytes(new File(service.getCachedPath(item.filename)).toPath()));
        // Once complete, the part's bytes live in the cached file and the .part file is gone.
        assertFalse(part.exists());
        assertEquals(url, last("AudioCache.broadcast.DOWNLOADING").getStringExtra(P + "extra.FROM_URI"));
        // TOTAL_BYTES is the whole track length, not just the bytes fetched after the first 1000.
        assertEquals(track.length, last("FileDownloader.broadcast.PROGRESS").getLongExtra(P + "extra.TOTAL_BYTES", 0));
        // The first outside start is the autoplay intent, fired when the download ended.
        assertEquals("test.PLAY", otherStarts.get(0).getAction());
        assertNull(shadowOf(notifications).getNotification(R.id.audio_download_notification));

        // Asked again, the cached track plays at once, with no download.
        start(download);
        runServices();
        // Two plays, one per request; the second needed no download, so no notification came back.
        assertEquals(2, otherStarts.size());
        assertNull(shadowOf(notifications).getNotification(R.id.audio_download_notification));
    }

    @Test
    public void failedDownloadsEndInError() throws Exception {
        // Two URLs whose downloads fail against the stub server; each must end in ERROR with no
        // cached file left.
        for (String name : Arrays.asList("missing.wav", "7.html")) {
            final String url = server.baseUrl() + name;
            // The request is accepted; the failure arrives later, on the download thread.
            assertTrue(service.queueDownload(url));
            runUntil(() -> service.getCacheItem(url).state == CacheItem.CacheState.ERROR);
            assertFalse(new File(service.getCachedPath(service.getCacheItem(url).filename)).exists());
        }
        // Once nothing is downloading, the notification is gone.
        assertNotNull(last("AudioCache.broadcast.ERROR"));
        assertNull(shadowOf(notifications).getNotification(R.id.audio_download_notification));
    }

    @Test
    public void cancelStopsQueuedAndRunningDownloads() throws Exception {
        final String stream = server.baseUrl() + "stream";
        final String queued = server.baseUrl() + "track_two.wav";
        // Started at once rather than queued, so it holds the downloader while track_two waits in
        // the queue.
        service.startDownload(stream, false, false, null);
        service.queueDownload(queued);
        // Waiting for DOWNLOADING makes sure the cancel below hits a download that is running, not
        // one still queued.
        runUntil(() -> service.getCacheItem(stream).state == CacheItem.CacheState.DOWNLOADING);
        // The endless stream keeps the downloader busy, so track_two is still waiting.
        service.cancelDownload(queued);
        service.cancelDownload(stream);
        runUntil(() -> service.getCacheItem(stream).state == CacheItem.CacheState.CANCELLED
                && service.getCacheItem(queued).state == CacheItem.CacheState.CANCELLED);
        // The running download leaves no .part behind, and the queued one never wrote its cached
        // file.
        assertFalse(new File(service.cacheMap.buildPath(stream) + ".part").exists());
        assertFalse(new File(service.cacheMap.buildPath(queued)).exists());
        assertNull(shadowOf(notifications).getNotification(R.id.audio_download_notification));
    }

    @Test
    public void deleteRemovesTheCachedFileOrReportsWhyNot() throws Exception {
        final String url = server.baseUrl() + "track_two.wav";
        service.queueDownload(url);
        runUntil(() -> service.getCacheItem(url).state == CacheItem.CacheState.DOWNLOADED);
        File cached = new File(service.getCachedPath(service.getCacheItem(url).filename));
        // Delete by intent, naming the track by its URL in FROM_URI.
        start(new Intent(P + "AudioCache.action.DELETE", null, app, AudioCacheService.class).putExtra(P + "extra.FROM_URI", url));
        runUntil(() -> last("AudioCache.broadcast.DELETED") != null);
        assertFalse(cached.exists());
        // The item stays in the map, back to READY and unpinned, rather than being removed.
        assertEquals(CacheItem.CacheState.READY, service.getCacheItem(url).state);
        assertFalse(service.getCacheItem(url).pinned);

        // A folder that is not empty in the file's place cannot be deleted.
        assertTrue(new File(cached, "inside").mkdirs());
        // true only means the request was taken; the failure to delete arrives afterwards as an
        // ERROR broadcast.
        assertTrue(service.deleteCached(url));
        runUntil(() -> last("AudioCache.broadcast.ERROR") != null);
        Intent error = last("AudioCache.broadcast.ERROR");
        // The message is built from the string resource with the cached path, while FILE carries
        // the URL rather than the path.
        assertEquals(app.getString(R.string.unable_to_delete_file, cached.getPath()), error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(url, error.getStringExtra(P + "extra.FILE"));
    }

    @Test
    public void saveCacheThenLoadCacheRestoresTheItems() throws Exception {
        String url = "http://127.0.0.1/song.mp3";
        // Names the file that SAVE_CACHE writes and LOAD_CACHE reads; runServices runs whatever
        // service start this queues.
        service.setCurrentFile("audio_cache.dat");
        runServices();
        service.setItemState(url, CacheItem.CacheState.DOWNLOADED);
        service.setItemFlag(url, true);
        service.setItemProgress(url, 42);
        start(new Intent(P + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class));
        // Delivers the saver start that SAVE_CACHE queued, then the SAVED broadcast it sends.
        runServices();
        assertEquals("audio_cache.dat", last("AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(app.getFileStreamPath("audio_cache.dat").exists());

        // Changed after the save, so the values read after LOAD_CACHE can only have come from the
        // file.
        service.setItemState(url, CacheItem.CacheState.ERROR);
        start(new Intent(P + "AudioCache.action.LOAD_CACHE", null, app, AudioCacheService.class));
        runServices();
        assertNotNull(last("AudioCache.broadcast.LOADED"));
        CacheItem item = service.getCacheItem(url);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.pinned);
        assertEquals(42, item.progress);
    }

    @Test
    public void aChangeMadeWhileASaveRunsIsSavedByTheNextSaveIfChanged() throws Exception {
        String url = "http://127.0.0.1/song.mp3";
        service.setCurrentFile("audio_cache.dat");
        runServices();
        service.setItemState(url, CacheItem.CacheState.DOWNLOADED);
        // Only queues the saver's start; the next line runs it.
        start(new Intent(P + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class));
        // The saver writes the file; its SAVED reply waits on the main looper.
        start(shadowOf(app).getNextStartedService());
        Thread.sleep(5);
        // Made after the saver has written the file but before its SAVED reply is handled on the
        // looper.
        service.setItemState(url, CacheItem.CacheState.STOPPED);
        runServices();
        // With ONLY_IF_CHANGED this save must still write, because the STOPPED change came after
        // the last write; the load below expecting STOPPED checks this.
        start(new Intent(P + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class)
                .putExtra(P + "extra.ONLY_IF_CHANGED", true));
        runServices();

        // Set only in memory, so the load below must replace it with the saved STOPPED.
        service.setItemState(url, CacheItem.CacheState.ERROR);
        start(new Intent(P + "AudioCache.action.LOAD_CACHE", null, app, AudioCacheService.class));
        runServices();
        assertEquals(CacheItem.CacheState.STOPPED, service.getCacheItem(url).state);
    }

    @Test
    public void prefetchMergesTheScreenFileIntoTheCurrentOne() throws Exception {
        String early = "http://127.0.0.1/early.mp3";
        String screens = "http://127.0.0.1/screens.mp3";
        // The screen's own cache file, written beforehand with one downloaded item.
        final File screenFile = app.getFileStreamPath("Audio536276_cache.dat");
        AudioCacheMap screenMap = new AudioCacheMap(null);
        screenMap.setState(screens, CacheItem.CacheState.DOWNLOADED);
        screenMap.writeTo(screenFile);
        // Held only in the service's memory, so finding it after the merge shows the current map
        // was kept, not replaced.
        service.setItemState(early, CacheItem.CacheState.DOWNLOADED);

        service.setCurrentFile("audio_cache.dat");
        service.prefetch("Audio536276_cache.dat");
        // The merge is done when LOADED has arrived and the screen file has been deleted.
        runUntil(() -> last("AudioCache.broadcast.LOADED") != null && !screenFile.exists());
        assertTrue(service.isDownloaded(early));
        assertTrue(service.isDownloaded(screens));
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getCacheItem(screens).state);
        // Merged once: the screen file is not asked for again.
        service.prefetch("Audio536276_cache.dat");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void itemSettersChangeTheItemAndBroadcastStatusChanges() {
        String url = "http://127.0.0.1/song.mp3";
        service.setItemState(url, CacheItem.CacheState.PLAYING);
        // Taken before the changes below; the check that it still reads PLAYING shows later
        // setters do not alter an item already handed out.
        CacheItem before = service.getCacheItem(url);
        service.setItemState(url, CacheItem.CacheState.STOPPED);
        service.setItemFlag(url, true);
        service.setItemProgress(url, 7);
        // STATUS_CHANGE broadcasts arrive only when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CacheItem.CacheState.PLAYING, before.state);
        CacheItem item = service.getCacheItem(url);
        assertEquals(CacheItem.CacheState.STOPPED, item.state);
        assertTrue(item.pinned);
        assertEquals(7, item.progress);
        // True for this item, which only the setters touched, and false for an unknown URL, whose
        // item reads NONE.
        assertTrue(service.isDownloaded(url));
        assertFalse(service.isDownloaded("http://127.0.0.1/other.mp3"));
        assertEquals(CacheItem.CacheState.NONE, service.getCacheItem("http://127.0.0.1/other.mp3").state);
        // The latest change carries the state's name as text and the URL as FILE.
        Intent change = last("AudioCache.broadcast.STATUS_CHANGE");
        assertEquals("STOPPED", change.getStringExtra(P + "extra.STATUS"));
        assertEquals(url, change.getStringExtra(P + "extra.FILE"));
    }

    /**
     * Takes the action without the prefix and walks backward, so the newest match wins; returns
     * null if there is none.
     */
    private Intent last(String action) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if ((P + action).equals(received.get(i).getAction())) {
                return received.get(i);
            }
        }
        return null;
    }

    /** Android's part: delivers a service start, creating the service on its first start. */
    private void start(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        // Outside components, such as the autoplay target, are recorded and never run.
        if (!name.startsWith(P)) {
            otherStarts.add(intent);
            return;
        }
        Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            // The first start creates the service with this intent; later starts reuse the
            // controller.
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
        }
        if (controller.get() instanceof IntentService) {
            // onHandleIntent is protected, so it is called by reflection, which runs the
            // IntentService's work on the test thread instead of its worker thread.
            Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(controller.get(), intent);
        } else {
            // Start id 1 on every call.
            controller.get().onStartCommand(intent, 0, 1);
        }
    }

    /** Runs the services started so far, and those they start, with the broadcasts they send. */
    private void runServices() throws Exception {
        // Idles first, so broadcasts and posted work already queued run before any new start.
        shadowOf(Looper.getMainLooper()).idle();
        // Loops until the queue is empty, since each start can queue further starts.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            start(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs services and broadcasts until done holds, while downloads go on in the background. */
    private void runUntil(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds with a 10 ms sleep each, at least ten seconds, before giving up.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            runServices();
            Thread.sleep(10);
        }
        // Checks again, so a timeout fails as an assertion.
        assertTrue(done.call());
    }
}
