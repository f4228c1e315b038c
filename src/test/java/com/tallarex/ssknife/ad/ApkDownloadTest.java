/*
 * Tests the download ad. A tap on the splash's open-screen ad, whose action URL is an APK, starts
 * DownloadService; Robolectric only records that start, so the test creates the service and sends
 * it one command itself. From there it checks the APK saved under StoragePaths.storageDir, the
 * prefs maps keyed by package ("apps_local", "apps_name", "apps_url", "apps_report", "apps_note"),
 * the tracking pings, the notifications titled by state and app name, and the installer intent. It
 * also checks what the package-added broadcast leads to. Host.freshStorage() empties the storage
 * before each test.
 */
package com.tallarex.ssknife.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tallarex.ssknife.Host;
import com.tallarex.ssknife.SplashActivity2;
import com.tallarex.ssknife.ad.device.StoragePaths;
import com.tallarex.ssknife.ad.service.DownloadService;
import com.tallarex.ssknife.ad.util.SharedPrefsUtil;
import com.tallarex.ssknife.ad.view.NoteActivity;
import com.tallarex.ssknife.gradienter.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
    /**
     * The package that the fixture's download ad declares; it is the key in every prefs map the
     * tests read or preset.
     */
    private static final String PKG = "com.tallarex.adsample";
    private Application app;
    private StandInServer server;
    /**
     * Kept after tapDownloadAd so assertAdClosed can inspect the layout's last child.
     */
    private RelativeLayout splashLayout;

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

    /** The splash shows the download ad at this address, and a tap on it starts the download service. */
    private void tapDownloadAd(String apkUrl) throws Exception {
        String data = new String(Files.readAllBytes(new File("stubs/data/getMedia-open_screen.json").toPath()), "UTF-8");
        // The second ad of the fixture is the download ad; only its actionUrl is replaced, and any
        // ${server} placeholder is left for the server to fill in.
        JSONObject ad = new JSONArray(data).getJSONObject(1).put("actionUrl", apkUrl);
        server.answers.put("getMedia-open_screen.json", "[" + ad + "]");
        splashLayout = Robolectric.buildActivity(SplashActivity2.class).setup().get().findViewById(R.id.cl_splash);
        Host.waitFor("the ad", () -> splashLayout.getChildAt(splashLayout.getChildCount() - 1) instanceof ImageView);
        splashLayout.getChildAt(splashLayout.getChildCount() - 1).performClick();
        // Drains the recorded service starts until DownloadService turns up, skipping any others;
        // if none is found, the tap started no download.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                // Flags 0 and start id 1 stand in for the system delivering the start.
                Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("no download started");
    }

    private Notification notification(String title) throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification[] found = new Notification[1];
        // Every poll scans all posted notifications and keeps the last one whose title matches.
        Host.waitFor(title, () -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                found[0] = title.equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void assertAdClosed() throws Exception {
        // The ad counts as closed once the layout's last child is no longer the ad's ImageView.
        Host.waitFor("the ad to close", () -> !(splashLayout.getChildAt(splashLayout.getChildCount() - 1) instanceof ImageView));
    }

    private Intent installer() throws Exception {
        // The installer is recognised by the APK MIME type on the started intent.
        return Host.startedActivity("the installer", i -> "application/vnd.android.package-archive".equals(i.getType()));
    }

    /**
     * Registers PKG with a launcher activity PKG.Main, so the package manager can both report it
     * as installed and resolve a launch intent for it.
     */
    private void installApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void anAdApkIsDownloadedInstalledAndOpened() throws Exception {
        tapDownloadAd("${server}/files/app.apk");
        Intent install = installer();
        // The APK is handed over as a content Uri of the app's FileProvider authority, not as a
        // file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("ut.gradienter.application.fileprovider", install.getData().getAuthority());
        String path = SharedPrefsUtil.getPref(app, "apps_local", PKG);
        // The saved path must lie under storageDir and end in utt.apk, and its size must equal
        // that of the stub file that was served.
        assertTrue(path.startsWith(StoragePaths.storageDir) && path.endsWith("utt.apk"));
        assertEquals(new File("stubs/data/files/app.apk").length(), new File(path).length());
        assertEquals("示例应用", SharedPrefsUtil.getPref(app, "apps_name", PKG));
        assertTrue(server.received("/track/start_download?ad=2"));
        assertTrue(server.received("/track/finish_download?ad=2"));
        // The "download finished" notification must show progress at 100.
        assertEquals(100, shadowOf(notification("下载完成:示例应用")).getProgress());

        installApp();
        // The package-added broadcast, with a package: Uri, triggers the install ping and the
        // "installation finished" notification.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        Host.waitFor("the install ping", () -> server.received("/track/installed?ad=2"));
        Intent note = shadowOf(notification("安装完成:示例应用").contentIntent).getSavedIntent();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());

        // NoteActivity finishes right after create, having started PKG's launcher activity and
        // sent the active ping.
        assertTrue(Robolectric.buildActivity(NoteActivity.class, note).create().get().isFinishing());
        assertEquals(PKG, Host.startedActivity("the app", i -> i.getComponent() != null).getComponent().getPackageName());
        Host.waitFor("the active ping", () -> server.received("/track/active?ad=2"));

        String other = "com.tallarex.othersample";
        // Another package is prepared directly in apps_note and apps_name; the
        // "com.ut.activate.intent.note" broadcast must post its notification with that package in
        // the pkg extra.
        SharedPrefsUtil.putPrefs(app, "apps_note", Collections.singletonMap(other, "1999"));
        SharedPrefsUtil.putPrefs(app, "apps_name", Collections.singletonMap(other, "另一个应用"));
        app.sendBroadcast(new Intent("com.ut.activate.intent.note").setPackage(app.getPackageName()).putExtra("pkg", other));
        assertEquals(other, shadowOf(notification("安装完成:另一个应用").contentIntent).getSavedIntent().getStringExtra("pkg"));
    }

    @Test
    public void aServerErrorClosesTheAdAndReportsTheError() throws Exception {
        // The server has no missing.apk, so the download must fail, post the error notification
        // and close the ad.
        tapDownloadAd("${server}/files/missing.apk");
        notification("下载出错:示例应用");
        assertAdClosed();
    }

    @Test
    public void anAppInstalledAlreadyIsOpenedAndOneDownloadedAlreadyIsInstalledAtOnce() throws Exception {
        // Presets prefs as if an earlier download had recorded the URL and an active-report list
        // (a JSON array of URLs under PKG + "active").
        String url = server.url() + "/files/app";
        SharedPrefsUtil.putPrefs(app, "apps_url", Collections.singletonMap(PKG, url));
        SharedPrefsUtil.putPrefs(app, "apps_report", Collections.singletonMap(PKG + "active", "[\"" + server.url() + "/track/active?ad=9\"]"));
        installApp();
        tapDownloadAd(url + ".apk");
        assertAdClosed();
        // Because PKG is installed, the tap must send the activate broadcast and the stored active
        // ping instead of downloading.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.ut.activate.intent".equals(i.getAction())));
        Host.waitFor("the active ping", () -> server.received("/track/active?ad=9"));

        // After the package is removed, a copy of the APK recorded in apps_local must be used
        // directly: the ad closes and /files/app.apk is never requested.
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        File apk = new File(StoragePaths.storageDir, "app.apk");
        apk.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/files/app.apk").toPath(), apk.toPath());
        SharedPrefsUtil.putPrefs(app, "apps_local", Collections.singletonMap(PKG, apk.getPath()));
        tapDownloadAd(url + ".apk");
        assertAdClosed();
        assertFalse(server.received("/files/app.apk"));
    }
}
