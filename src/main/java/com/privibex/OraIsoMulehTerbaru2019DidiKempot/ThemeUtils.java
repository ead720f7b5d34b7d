/*
 * Resolves theme attributes to colors and style ids, either against a context's own theme or
 * against a fresh theme built from one style.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Reads colors and styles from the theme.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // The result is ignored, so a missing attribute returns 0 from the fresh TypedValue;
        // passing true follows references to the final value.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /** The style resource an attribute of the theme points at, 0 when the theme lacks it. */
    public static int getThemeAttrId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing false stops at the first reference, so data holds the id the attribute points at
        // rather than that id's contents.
        return context.getTheme().resolveAttribute(attr, value, false) ? value.data : 0;
    }

    public static Resources.Theme resolveTheme(Context context, int styleId) {
        Resources.Theme theme = context.getResources().newTheme();
        // The new theme starts empty, so it holds only this style's values.
        theme.applyStyle(styleId, true);
        return theme;
    }

    public static int getPrimaryColor(Resources.Theme theme) {
        return readColor(theme, R.attr.colorPrimary, 0);
    }

    public static int getSecondaryColor(Resources.Theme theme, int fallback) {
        return readColor(theme, android.R.attr.textColorSecondary, fallback);
    }

    private static int readColor(Resources.Theme theme, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (!theme.resolveAttribute(attr, value, true)) {
            return fallback;
        }
        // A color written in place, such as #ff0000, arrives as a color int type and is returned
        // as is.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // Otherwise a color resource or selector is read as a ColorStateList and its default color
        // is used; with no resource id, the fallback is returned.
        return value.resourceId != 0 ? theme.getResources().getColorStateList(value.resourceId, theme).getDefaultColor() : fallback;
    }
}
