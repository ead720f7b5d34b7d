package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and keeps the ad space
 * empty, so the screens run without one.
 */
public final class AdManager {

    private AdManager() {
    }

    public static void showIn(Context context, LinearLayout adLayout) {
    }

    public static void refresh() {
    }
}
