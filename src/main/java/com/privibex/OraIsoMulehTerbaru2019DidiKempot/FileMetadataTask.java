/*
 * On a worker thread, opens the first path with MediaMetadataRetriever, converts it with
 * AudioInfo.fromRetriever and hands the result to the listener, which runs on that same worker
 * thread.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a track given by a file path or a URL. It reports through the asset task's
 * listener, with no AssetFileDescriptor.
 */
public class FileMetadataTask extends MetadataTask<String> {

    private final AssetMetadataTask.OnGetAssetMetadataListener listener;

    public FileMetadataTask(AssetMetadataTask.OnGetAssetMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... paths) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        AudioInfo info;
        try {
            // Remote addresses go through the setDataSource overload that takes request headers,
            // here an empty map. Any other string is taken as a file path.
            if (paths[0].startsWith("http://") || paths[0].startsWith("https://")) {
                retriever.setDataSource(paths[0], new java.util.HashMap<String, String>());
            } else {
                retriever.setDataSource(paths[0]);
            }
            info = AudioInfo.fromRetriever(retriever);
        } catch (RuntimeException exc) {
            // A bad source surfaces as a RuntimeException such as IllegalArgumentException. The
            // listener then still gets AudioInfo.empty(), so it is called exactly once unless the
            // task is cancelled.
            info = AudioInfo.empty();
        } finally {
            // Released on every path, whether or not reading succeeded.
            AssetMetadataTask.release(retriever);
        }
        if (!isCancelled()) {
            listener.onGetAssetMetadata(null, info);
        }
        return null;
    }
}
