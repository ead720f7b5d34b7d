/*
 * Base for the app's screens: onCreate has the subclass set its layout, then turns on the action
 * bar's up arrow when the toolbar is enabled and a parent is reachable. A tap on that arrow opens
 * the nearest parent with CLEAR_TOP and finishes this screen. Subclasses supply the parent names,
 * layout, flags and analytics labels through the abstract methods, and isParentReachable drives
 * both the arrow and the tap.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * The base of the app's screens: it sets the screen's layout and title, and leads up to the
 * parent screen that the screen names.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Tells whether a screen's parent can be opened from it. */
    public static class ParentReachability {
        /**
         * True only for a non-null array whose first name is non-empty, so {""} or an empty array
         * gives false; the activity must be an AndromoActivity or the cast throws
         * ClassCastException.
         */
        public boolean isReachable(Activity activity, String style) {
            String[] parents = ((AndromoActivity) activity).getParentClassNamesArray();
            return parents != null && parents.length > 0 && parents[0].length() > 0;
        }
    }

    /** The class names of the screens above this one, the nearest first. */
    public abstract String[] getParentClassNamesArray();

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    /** Colors taken from the toolbar's image; -1 where it gave none. */
    protected abstract void onToolbarSwatchReady(int defaultColor, int actionBarColor);

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before getSupportActionBar so the layout, and any toolbar it installs, is in place;
        // a screen without an action bar gets null and no up arrow.
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isToolbarEnabled()) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * Called when the ads are ready only after the screen was shown, so the screen can put its ad
     * in place again. The ad stand-in has no ads, so here it is never called.
     */
    public void onDelayedAdLoad() {
    }

    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean detail) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Uses only the first name; with CLEAR_TOP, if that screen already sits lower in the
            // task, the screens above it are closed and it comes forward instead of being stacked
            // again.
            Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
