/*
 * Runs on the IntentService worker thread, one intent at a time. onHandleIntent reads the extras,
 * and setSound copies the track through open and copy into the public folder for the type,
 * registers it in the media store and makes it the default. A local broadcast then reports
 * RINGTONE_SET or ERROR. A missing item, a live source, a url with no file name, a failed insert,
 * an unchanged setting, or any IOException or RuntimeException along the way all end in ERROR.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification sound or alarm sound. The screens start it with
 * the track (AUDIO_ITEM), the playlist folder its asset path is relative to (AUDIO_FOLDER) and the
 * RingtoneManager type (RINGTONE_TYPE: 1 ringtone, 2 notification, 4 alarm). The track is copied to
 * the public folder of that type, added to the media store and set as the default; the screens hear
 * the outcome through the RINGTONE_SET or ERROR broadcast.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Extra keys and broadcast actions are this prefix followed by a short name, e.g. PREFIX +
     * "ERROR".
     */
    private static final String PREFIX = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without the extra, the ringtone type is used.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR and changes only when every step succeeds, so each path, thrown or not,
        // sends exactly one broadcast.
        String action = "ERROR";
        try {
            // Live sources are refused before any storage is touched.
            if (item != null && !item.source.isLive() && setSound(item, folder, type)) {
                action = "RINGTONE_SET";
            }
        } catch (IOException | RuntimeException exc) {
            exc.printStackTrace();
        }
        // A local broadcast reaches only receivers registered in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PREFIX + action));
    }

    private boolean setSound(AudioItem item, String folder, int type) throws IOException {
        // The copy takes the url's last path segment as its name, e.g. a url ending in
        // /songs/a.mp3 gives a.mp3; a url with no path gives null.
        String name = Uri.parse(item.url).getLastPathSegment();
        if (name == null) {
            return false;
        }
        // Any type other than 1 or 2, including 4, lands in the alarms folder.
        String directory = type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_ALARMS;
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        // The result of mkdirs is ignored; a folder that still doesn't exist surfaces as an
        // IOException when copy opens the file.
        dir.mkdirs();
        // An existing file of the same name is overwritten by copy.
        File file = new File(dir, name);
        copy(open(item, folder), file);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        // The type is guessed from the file name's extension and is null for an extension it
        // doesn't know.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        // For types 1, 2 and 4, exactly one of these three flags is true.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = getContentResolver();
        // The path decides which media store table the row goes into.
        Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // A row left from an earlier copy of the same file would clash with the new one.
        resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        // insert returns null when no row was added, which becomes ERROR.
        Uri sound = resolver.insert(table, values);
        if (sound == null) {
            return false;
        }
        // This writes a system setting; if the write throws, onHandleIntent turns the exception
        // into ERROR.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        // RingtoneManager leaves the setting as it was when the media store can't tell the type.
        return sound.equals(RingtoneManager.getActualDefaultRingtoneUri(this, type));
    }

    /** Asset urls are relative to the playlist folder when one is set; remote urls are downloaded. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        // Sources are tried in order: packaged asset, remote url, then a local file path.
        if (item.isAsset()) {
            // E.g. folder "lists/a" and url "x.mp3" open "lists/a/x.mp3"; a null or empty folder
            // opens the url as it is.
            String path = folder != null && folder.length() > 0 ? folder + "/" + item.url : item.url;
            return getAssets().open(path);
        }
        if (item.hasStreamUrl()) {
            // The download blocks, which is acceptable here because this runs on the worker
            // thread, not the main thread.
            return new URL(item.url).openStream();
        }
        // Anything that is neither an asset nor a stream url is read as a path on the device.
        return new FileInputStream(item.url);
    }

    private static void copy(InputStream source, File file) throws IOException {
        // try-with-resources closes both streams, including the source opened by open, whether or
        // not the copy succeeds.
        try (InputStream in = source; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
        }
    }
}
