/*
 * Checks the app's start as its manifest defines it. The application object must be
 * MyApplicatioin, and the package's launcher intent must resolve to SplashActivity2. Starting that
 * activity through a full lifecycle must show a dialog whose content text names both agreement
 * documents.
 */
package com.tallarex.ssknife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;


import com.tallarex.ssknife.gradienter.MyApplicatioin;
import com.tallarex.ssknife.gradienter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsFromItsManifestWithTheTermsDialog() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplicatioin);
        // The launch intent is asked for by package name, so this fails if the manifest's launcher
        // entry points anywhere other than SplashActivity2.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tallarex.ssknife.gradienter");
        assertEquals(SplashActivity2.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, so a dialog opened during startup is already the
        // latest one ShadowDialog has recorded.
        Robolectric.buildActivity(SplashActivity2.class, launch).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.widget_contentTextView)).getText().toString();
        // The text is passed as the failure message, so a wrong dialog reports what it actually
        // said.
        assertTrue(text, text.contains("《用户协议》") && text.contains("《隐私政策》"));
    }
}
