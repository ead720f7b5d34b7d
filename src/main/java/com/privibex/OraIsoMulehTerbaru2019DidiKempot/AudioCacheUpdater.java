/*
 * Marks one track as downloaded and pinned in a given cache file on a foreground worker thread,
 * then saves the file. When an in-memory map is registered for that file it edits that map, so its
 * users see the change; otherwise it edits a map read from the file or a new empty one.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * SET_DOWNLOADED records KEY as downloaded at PATH in the cache file AUDIO_CACHE_FILENAME, which
 * is not the current one: in the map registered under that name if there is one, else in the
 * file's own entries, and writes the file. Replies SAVED or ERROR with the request's extras
 * (KEY, PATH, AUTOPLAY and AUTOPLAY_INTENT among them).
 */
public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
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
        // Checked after startForeground so the foreground requirement is met whatever action
        // arrives; other actions end with no reply.
        if (!"com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.KEY");
        String path = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.PATH");
        String action = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheUpdater.broadcast.ERROR";
        try {
            File file = getFileStreamPath(filename);
            AudioCacheMap map = AudioCacheService.getCacheMap(filename);
            if (map == null) {
                // A map read from the file, or a new one, has no listeners, so the setters below
                // notify nobody; a registered map's statusListener is told from this worker
                // thread.
                map = file.exists() ? AudioCacheMap.readFrom(file) : new AudioCacheMap(null);
            }
            // A null key makes all three setters do nothing, yet the file is still written and the
            // reply is SAVED.
            map.setPath(key, path);
            map.setFlag(key, true);
            map.setState(key, CacheItem.CacheState.DOWNLOADED);
            map.writeTo(file);
            action = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheUpdater.broadcast.SAVED";
        } catch (Exception e) {
            // replies ERROR
        }
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
