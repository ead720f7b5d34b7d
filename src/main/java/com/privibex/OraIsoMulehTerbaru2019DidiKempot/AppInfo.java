/*
 * Gives the app's name from its manifest label: getId's resource when it is non-zero, otherwise
 * the label the package manager loads.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.content.Context;

/**
 * The app's own name, for texts that speak of the app.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /** The string resource of the app's name, 0 when the label is no resource. */
    public static int getId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static String getName(Context context, int id) {
        return id != 0 ? context.getString(id) : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
