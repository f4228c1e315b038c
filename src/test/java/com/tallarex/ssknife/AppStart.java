/*
 * Drives the app through 200 ticks of 100 ms of main-looper time. Each tick builds any newly
 * started activity of this package with Robolectric, prints the screen when its texts change,
 * optionally answers the terms dialog and any permission request, and then advances the clock.
 * Intents for other packages are only printed. The fields stale and answered carry state between
 * ticks, so a dialog from an earlier screen is not shown again and a permission request is not
 * answered twice.
 */
package com.tallarex.ssknife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tallarex.ssknife.gradienter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.StandInServer;

/**
 * The README's start command (not a test): runs the stand-in server, points ssknife.server at it
 * and runs the app in Robolectric as Android does, the application from the manifest, then the
 * launcher activity, the clock running for 20 s. Prints each screen that it reaches with the texts
 * shown on it. With -Dssknife.agree=true it taps 同意 in the terms dialog and grants the
 * permissions asked, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        // The server and the ssknife.server property are set before any activity starts, so the
        // app's first requests already go there.
        StandInServer server = Host.server();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The first intent is the launcher entry from the manifest, the same one a home screen
        // would use.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        String shown = "";
        // 200 ticks of 100 ms give the 20 s the app runs.
        for (int tick = 0; tick < 200; tick++) {
            if (intent != null) {
                // An intent with no component, or one naming another package, cannot be built here
                // and is only printed.
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    // The latest dialog is recorded before the new activity is built, so describe
                    // reports only dialogs that the new screen creates.
                    stale = ShadowDialog.getLatestDialog();
                    // setup() takes the activity through create, start and resume, so what it
                    // shows on resume is present at once.
                    activity = Robolectric.buildActivity(type, intent).setup().get();
                } else {
                    System.out.println("[opens] " + intent);
                }
            }
            String screen = describe(activity);
            // Only changed descriptions are printed; a countdown therefore prints once for each
            // new value.
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
            }
            // Boolean.getBoolean reads the system property and is false when it is unset.
            if (Boolean.getBoolean("ssknife.agree")) {
                agree(app, activity);
            }
            Host.clock(100);
            // getNextStartedActivity takes the next started intent off the queue; null leaves the
            // current activity in place for the next tick.
            intent = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
    }

    private String describe(Activity activity) {
        StringBuilder text = new StringBuilder("[screen] " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : "") + ":");
        texts(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing and is not the one that was latest before this
        // activity was built.
        if (dialog != null && dialog.isShowing() && dialog != stale) {
            text.append("\n  [dialog]");
            texts(dialog.getWindow().getDecorView(), text);
        }
        // The latest toast is never cleared here, so once one has been shown it appears in every
        // later description.
        if (ShadowToast.getLatestToast() != null) {
            text.append("\n  [toast] ").append(ShadowToast.getTextOfLatestToast());
        }
        return text.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty text is printed; Buttons are TextViews, so their labels appear and empty
        // ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        } else if (!(view instanceof TextView) && !(view instanceof ViewGroup) || view instanceof WebView) {
            out.append("\n  <").append(view.getClass().getSimpleName()).append(">");
        }
        // Children are visited depth-first in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * getLastRequestedPermission keeps returning the same request object, so remembering the one
     * answered keeps the grant and the callback from repeating every tick.
     */
    private Object answered;
    /** A dialog of an earlier screen. */
    private Dialog stale;

    private void agree(Application app, Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog with a widget_ok view, the terms dialog's 同意 button, is tapped.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.widget_ok) != null) {
            dialog.findViewById(R.id.widget_ok).performClick();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            // Permissions are granted in the package manager before the callback, so checks made
            // inside onRequestPermissionsResult agree with the result array.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Every requested permission is reported as granted, in the order it was asked.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }
}
