/*
 * Robolectric tests, run once for each screen that AppDriver.screens() lists, long-press a track
 * row, pick an entry of its context menu by group id and check what follows. Before each test a
 * StubServer serves stubs/media on port 8765, the audio service is bound, external storage is
 * mounted and MediaStoreProvider answers for the media store; only then does the screen open. The
 * sound tests run the started services and read RingtoneManager's default back through the
 * provider's rows, or expect no row at all. The share tests read the ACTION_SEND intent the
 * activity started.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Each screen sets a track as ringtone, notification or alarm sound through SetRingtoneService, and shares tracks. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RingtoneTest {

    /**
     * The name "{0}" labels each run with the first value of its row, the screen class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each row holds three values, screen class, manager class and position, in the order the
        // constructor takes them.
        return AppDriver.screens();
    }

    /**
     * This is the runtime permission the tests grant up front, or wait for the app to request and
     * then answer.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    // Rows of the screens' arrays: two assets, a remote file, a live stream.
    private static final int ASSET = 1, REMOTE = 2, LIVE = 3;
    private final Class<? extends AndromoActivity> screen;
    private final int position;
    private final AppDriver driver = new AppDriver();
    /**
     * One provider per test instance, so the rows always start empty and never leak between tests.
     */
    private final MediaStoreProvider mediaStore = new MediaStoreProvider();
    private StubServer server;
    private AndromoActivity activity;
    private ListView menu;

    /**
     * The manager class is received but not kept; only the screen and the position are used to
     * open it.
     */
    public RingtoneTest(Class<? extends AndromoActivity> screen, Class<?> manager, int position) {
        this.screen = screen;
        this.position = position;
    }

    @Before
    public void open() throws Exception {
        server = StubServer.start(8765, new File("stubs/media"));
        driver.bindAudioService();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // RingtoneManager asks the media store for the sound's type under the user's authority.
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
        // Both authorities point at the same instance, so a row inserted under one name is found
        // under the other.
        ShadowContentResolver.registerProviderInternal("0@media", mediaStore);
        activity = driver.openScreen(screen, position).get();
    }

    @After
    public void stopServer() {
        // Stopping frees port 8765 and ends any live stream, so the next test can bind the same
        // port again.
        server.stop();
    }

    /** The device's media store: keeps the rows the app adds and answers their type. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Row ids are 1-based: the row with id n is at index n - 1.
         */
        final List<ContentValues> rows = new ArrayList<ContentValues>();

        ContentValues row(Uri uri) {
            // Worked example: the first insert returns uri/1, and parseId gives 1, which becomes
            // index 0; a uri without a numeric id fails here.
            return rows.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the new size, so the ids follow the insert order: 1, 2, 3 and so on.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public String getType(Uri uri) { return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE); }
        /**
         * delete, query and update leave the rows as they are, and query gives null.
         */
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void writeSettings(int mode) {
        // Sets the WRITE_SETTINGS app op for this app's uid and package: MODE_ALLOWED grants it,
        // MODE_ERRORED refuses it.
        shadowOf((AppOpsManager) driver.app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), driver.app.getPackageName(), mode);
    }

    private View row(int row) {
        // Scroll and idle first: findViewHolderForAdapterPosition has a holder only for a row that
        // has been laid out.
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        recycler.scrollToPosition(row);
        AppDriver.idle();
        return recycler.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Long-presses a row and returns the place of the group's entry in its context menu, -1 if none. */
    private int menuEntry(int row, int group) {
        // The long click opens the row's context menu, shown as an android.app.AlertDialog list
        // whose items are MenuItems.
        row(row).performLongClick();
        // Kept in a field so that pick can click the entry found here.
        menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getGroupId() == group) {
                return i;
            }
        }
        // -1 means no entry belongs to the group, as when a menu leaves an action out.
        return -1;
    }

    private void pick(int row, int group) {
        int entry = menuEntry(row, group);
        // Idling runs the work the click posted to the main looper before the test checks
        // anything.
        shadowOf(menu).performItemClick(entry);
        AppDriver.idle();
    }

    private void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /** The default sound of the type, once the service has run: the track's copy in the media store. */
    private void assertSoundSet(int type, String flag) {
        // The service has to run before the default is read; otherwise nothing has been written
        // yet.
        driver.runServices();
        // The default URI points into MediaStoreProvider, and row() turns its id back into the
        // inserted values.
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(driver.app, type);
        ContentValues row = mediaStore.row(sound);
        // The flag is a column name, such as IS_RINGTONE, that the inserted row must set to true.
        assertTrue(row.getAsBoolean(flag));
        // The DATA path has to name a non-empty file, which shows the track was copied before
        // being registered.
        assertTrue(new File(row.getAsString(MediaStore.MediaColumns.DATA)).length() > 0);
    }

    private void assertNothingSet() {
        driver.runServices();
        // An empty list means the service inserted nothing, so no sound was changed.
        assertTrue(mediaStore.rows.isEmpty());
    }

    @Test
    public void eachTypeWithBothPermissionsBecomesTheDefaultSound() {
        shadowOf(driver.app).grantPermissions(STORAGE);
        // The groups used here: 1 is ringtone, 2 notification, 3 alarm, 4 share; rows 0 and ASSET
        // are the two assets and REMOTE is the remote file.
        pick(0, 1);
        assertSoundSet(RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.AudioColumns.IS_RINGTONE);
        pick(ASSET, 2);
        assertSoundSet(RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
        pick(REMOTE, 3);
        assertSoundSet(RingtoneManager.TYPE_ALARM, MediaStore.Audio.AudioColumns.IS_ALARM);
    }

    /**
     * Order matters: storage is granted and the op refused before the pick, so the app asks for
     * confirmation and then opens the settings screen.
     */
    private void askWriteSettings(int answer) {
        shadowOf(driver.app).grantPermissions(STORAGE);
        writeSettings(AppOpsManager.MODE_ERRORED);
        pick(ASSET, 2);
        confirm();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, prompt.intent.getAction());
        // The answer is set before the result arrives, so the app's check on return already sees
        // it.
        writeSettings(answer);
        // The result code is 0 in both tests, so only the app op set just before tells them apart.
        shadowOf(activity).receiveResult(prompt.intent, 0, null);
    }

    @Test
    public void writeSettingsNotGrantedDropsTheRequest() {
        askWriteSettings(AppOpsManager.MODE_ERRORED);
        assertNothingSet();
    }

    @Test
    public void writeSettingsGrantedResumesTheRequest() {
        askWriteSettings(AppOpsManager.MODE_ALLOWED);
        assertSoundSet(RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
    }

    private void askStorage(int answer) {
        // Storage is not granted here, so picking the alarm sound makes the app request it first.
        pick(ASSET, 3);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // The answer is delivered with the request code the app itself used.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
    }

    @Test
    public void storageNotGrantedDropsTheRequest() {
        askStorage(PackageManager.PERMISSION_DENIED);
        assertNothingSet();
    }

    @Test
    public void storageGrantedResumesTheRequest() {
        askStorage(PackageManager.PERMISSION_GRANTED);
        assertSoundSet(RingtoneManager.TYPE_ALARM, MediaStore.Audio.AudioColumns.IS_ALARM);
    }

    @Test
    public void aLiveStreamIsRefused() {
        shadowOf(driver.app).grantPermissions(STORAGE);
        pick(LIVE, 2);
        // The toast text is built from the same string resources, with the notification sound's
        // name filled in.
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.notification_sound)), ShadowToast.getTextOfLatestToast());
        assertNothingSet();
    }

    @Test
    public void noRingtoneWithoutAPhoneRadio() {
        // With no phone radio, the ringtone entry, group 1, must be missing from the menu.
        shadowOf((TelephonyManager) driver.app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertEquals(-1, menuEntry(ASSET, 1));
    }

    private void assertShared(String title) {
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.listening_to, title), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareFromTheMenuSendsTheNowPlayingText() {
        // A plain click plays the second asset, so the options menu's share text names "Track
        // two".
        row(ASSET).performClick();
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.share));
        assertShared("Track two");
    }

    @Test
    public void shareATrackFromItsContextMenu() {
        pick(REMOTE, 4);
        // The remote row's text carries its title and the URL on the fixed port 8765.
        assertShared("Track three http://127.0.0.1:8765/track_three.wav");
    }
}
