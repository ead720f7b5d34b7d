/*
 * Runs one request at a time on the IntentService worker thread, so a load never overlaps another
 * load; the file name is looked up in the app's private files folder.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * Reads the app file FILENAME, registers the map under that name with
 * AudioCacheService.registerCacheMap and replies LOADED, or FILE_NOT_FOUND or ERROR. Replies
 * carry FILENAME and MERGE_AND_DELETE as requested.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String filename = intent.getStringExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME");
        String action;
        File file = getFileStreamPath(filename);
        if (!file.exists()) {
            action = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
        } else {
            try {
                AudioCacheService.registerCacheMap(filename, AudioCacheMap.readFrom(file));
                action = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheLoader.broadcast.LOADED";
            } catch (Exception e) {
                action = "com.privibex.OraIsoMulehTerbaru2019DidiKempot.AudioCacheLoader.broadcast.ERROR";
            }
        }
        Intent reply = new Intent(action);
        // IntentFilter matching needs every category of the intent to be in the filter, so
        // receivers must list CATEGORY_DEFAULT to get this reply.
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.FILENAME", filename);
        // Passed through untouched, false when absent; the loader itself does nothing with it.
        reply.putExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.privibex.OraIsoMulehTerbaru2019DidiKempot.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
