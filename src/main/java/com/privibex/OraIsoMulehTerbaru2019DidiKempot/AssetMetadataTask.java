/*
 * Reads the tags of one asset file descriptor in the background with MediaMetadataRetriever, turns
 * them into an AudioInfo, hands the result to the listener and then closes the descriptor.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset track. The listener gets AudioInfo.empty() when the asset has no
 * tags or can't be read.
 */
public class AssetMetadataTask extends MetadataTask<AssetFileDescriptor> {

    public interface OnGetAssetMetadataListener {
        void onGetAssetMetadata(AssetFileDescriptor afd, AudioInfo info);
    }

    private final OnGetAssetMetadataListener listener;

    public AssetMetadataTask(OnGetAssetMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(AssetFileDescriptor... afds) {
        AssetFileDescriptor afd = afds[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        AudioInfo info;
        try {
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            info = AudioInfo.fromRetriever(retriever);
        } catch (RuntimeException exc) {
            info = AudioInfo.empty();
        } finally {
            release(retriever);
        }
        // A cancelled task skips the callback but still closes the descriptor below, so the
        // listener must not use afd after its call returns.
        if (!isCancelled()) {
            listener.onGetAssetMetadata(afd, info);
        }
        try {
            afd.close();
        } catch (IOException ignored) {
            // Nothing more can be done with it.
        }
        return null;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // Nothing is left to free.
        }
    }
}
