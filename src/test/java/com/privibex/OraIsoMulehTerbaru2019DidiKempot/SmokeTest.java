package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resourcesAndSupportLibraryWork() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(app.getString(R.string.app_name).isEmpty());
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(app, R.style.AppTheme))
                .setTitle(R.string.app_name).setPositiveButton(android.R.string.ok, null).create();
        dialog.show();
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
