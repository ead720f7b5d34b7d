/*
 * Formats a time in seconds as m:ss, or as h:mm:ss once it reaches an hour.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import java.util.Locale;

/**
 * Formats a time in seconds, the unit of the player's position and duration, as m:ss or h:mm:ss.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    public static String format(int seconds) {
        // E.g. 3725 gives 1 hour, 2 minutes and 5 seconds, "1:02:05"; 125 gives "2:05", with no
        // hour part.
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        // Locale.US keeps the digits ASCII whatever the device language.
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
