/*
 * Answers player settings with fixed values: the context is never read, so every caller gets the
 * streaming player type.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.content.Context;

/**
 * Player settings of the app.
 */
public final class PodcastPreferences {

    /**
     * Private so the class serves only through its static methods.
     */
    private PodcastPreferences() {
    }

    /** This app streams every track it plays. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
