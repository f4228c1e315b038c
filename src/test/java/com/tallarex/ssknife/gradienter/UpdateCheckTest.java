/*
 * Runs SplashActivity2 under Robolectric against StandInServer to check the update prompt and the
 * download it leads to. launchSplash waits for the update request and then runs the main looper.
 * The tests then read the dialog through ShadowAlertDialog, the started service through the shadow
 * application, and the installer intent through Host.startedActivity. Pressing the positive button
 * of an offered update starts a service with a url extra, and the test hands that intent to
 * UpdateDownloadService itself.
 */
package com.tallarex.ssknife.gradienter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.tallarex.ssknife.Host;
import com.tallarex.ssknife.SplashActivity2;
import com.tallarex.ssknife.ad.device.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * The server builds this name from the path name, a hyphen, the app_name value and .json:
     * api_app_update + "-" + SwissArmyKnife + ".json".
     */
    private static final String ANSWER = "api_app_update-SwissArmyKnife.json";
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        Host.termsAndPermissionsTaken();
        Host.freshStorage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The splash checks for updates; the answer has come when this returns. */
    private void launchSplash() throws Exception {
        Robolectric.buildActivity(SplashActivity2.class).setup();
        // version_code=1 is the version the request reports; the second test expects an answer
        // with version_code 1 to show no dialog.
        Host.waitFor("the update check", () -> server.received("/api_app_update?app_name=SwissArmyKnife&version_code=1"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedForTheInstaller() throws Exception {
        launchSplash();
        Host.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("水平仪 1.1", shadowOf(dialog).getTitle().toString());
        assertEquals("新版本：修复已知问题", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent download = shadowOf(app).getNextStartedService();
        // Other services may start before the download. Each call takes the next queued intent, so
        // the loop moves on to the first intent with a url and fails on null if none comes.
        while (!download.hasExtra("url")) {
            download = shadowOf(app).getNextStartedService();
        }
        assertEquals(server.url() + "/files/update.apk", download.getStringExtra("url"));
        // Robolectric doesn't run started services by itself, so the test creates the service and
        // delivers the intent with start id 1.
        Robolectric.buildService(UpdateDownloadService.class, download).create().startCommand(0, 1);
        Intent install = Host.startedActivity("the installer", i -> "application/vnd.android.package-archive".equals(i.getType()));
        assertEquals("ut.gradienter.application.fileprovider", install.getData().getAuthority());
        // The flag lets the installer read the content URI it is given.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved file must be as long as the one the server sent from stubs/data/files, a path
        // read relative to the working directory.
        assertEquals(new File("stubs/data/files/update.apk").length(), new File(StoragePaths.storageDir, "update.apk").length());
    }

    @Test
    public void theInstalledVersionOrAServerErrorShowsNoDialog() throws Exception {
        server.answers.put(ANSWER, "{\"version_code\":1,\"version_name\":\"1.0\",\"download_url\":\"\",\"description\":\"\"}");
        launchSplash();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The list is cleared so that the second launch waits for a new update request and can't
        // match the first one.
        server.requests.clear();
        // failing is checked after the override in answers, so this request now gets 500 even
        // though ANSWER is still set.
        server.failing.add(ANSWER);
        launchSplash();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
