/*
 * Saves an in-memory cache map to disk as a foreground IntentService request and broadcasts the
 * result; the write goes through writeTo's temporary file and rename.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Writes the map registered under FILENAME (AudioCacheService.registerCacheMap) to the app file
 * of that name, and replies SAVED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Started with startForegroundService, so it must enter the foreground.
        startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .build());
        String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME");
        String action = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheSaver.broadcast.ERROR";
        // With no map registered under the name, nothing is written and the reply stays ERROR.
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        if (map != null) {
            try {
                map.writeTo(getFileStreamPath(filename));
                action = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheSaver.broadcast.SAVED";
            } catch (Exception e) {
                // replies ERROR
            }
        }
        Intent reply = new Intent(action);
        // Receivers' filters must list CATEGORY_DEFAULT, since every category on the intent has to
        // match.
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME", filename);
        // After the last queued request IntentService stops the service, which also takes it out
        // of the foreground.
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
