/*
 * Robolectric tests of SplashActivity2's first-launch flow. Each test gets a fresh StandInServer,
 * stopped afterwards, and the PrefsHelper from MyApplicatioin. It then drives the splash through
 * the terms dialog, the permission request with code 1001, the countdown, taps, and the flag that
 * skips the splash. Each test checks which activity, service, toast or server request follows.
 */
package com.tallarex.ssknife;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.tallarex.ssknife.ad.view.ProtocolWebviewActivity;
import com.tallarex.ssknife.gradienter.GradienterActivity;
import com.tallarex.ssknife.gradienter.MyApplicatioin;
import com.tallarex.ssknife.gradienter.R;
import com.tallarex.ssknife.gradienter.UpdateDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    /**
     * The order matters: request contents are compared with assertArrayEquals.
     */
    private static final String[] PERMISSIONS = {READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    private Application app;
    private PrefsHelper prefs;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application for each test, so this PrefsHelper starts empty
        // every time.
        prefs = MyApplicatioin.getPrefsHelper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SplashActivity2 launch() {
        return Robolectric.buildActivity(SplashActivity2.class).setup().get();
    }

    /** Terms taken and permissions granted before, no network: the splash counts down. */
    private SplashActivity2 launchOffline() {
        Host.termsAndPermissionsTaken();
        // With no active network the splash goes to its offline path and counts down.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity2 splash = launch();
        // Runs the tasks the splash has posted, so the countdown has started when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        // All permissions were granted beforehand, so no request is expected.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        return splash;
    }

    private void assertLevelOpened(SplashActivity2 splash) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GradienterActivity.class.getName(), next.getComponent().getClassName());
        // The level is expected to be opened with isForeground true, and the splash to finish.
        assertTrue(next.getBooleanExtra("isForeground", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void termsCancelClosesWithoutTheFlagAndOkSavesItAndAsksPermissions() {
        SplashActivity2 first = launch();
        // With empty prefs the terms dialog shows; cancel closes the splash and leaves the flag
        // unset.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_cancel).performClick();
        assertTrue(first.isFinishing());
        assertFalse(prefs.getTermsServiceShown());

        // The flag is still false, so a second launch shows the dialog again.
        SplashActivity2 second = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.widget_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getTermsServiceShown());
        ShadowActivity.PermissionsRequest request = shadowOf(second).getLastRequestedPermission();
        // Accepting stores the flag and asks for all three permissions with request code 1001.
        assertEquals(1001, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // With the flag stored, a third launch adds no dialog, so the count of shown dialogs stays
        // the same.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void termsLinksOpenTheProtocolPageTitledForTheirAddress() {
        launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.widget_contentTextView);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The terms text carries exactly two clickable spans, user terms first and privacy second.
        assertEquals(2, links.length);

        // Robolectric records the started intent but does not launch it, so the page is built here
        // from that intent.
        links[0].onClick(content);
        ProtocolWebviewActivity page = Robolectric.buildActivity(ProtocolWebviewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("http://t.vendor.example/user-notice.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The back icon finishes the page.
        page.findViewById(R.id.ic_back).performClick();
        assertTrue(page.isFinishing());

        links[1].onClick(content);
        page = Robolectric.buildActivity(ProtocolWebviewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());

        // An address the dialog does not link to, given directly as the url extra, gets its own
        // title, so the title follows the address.
        Intent other = new Intent(app, ProtocolWebviewActivity.class).putExtra("url", "http://t.vendor.example/feedback.html");
        page = Robolectric.buildActivity(ProtocolWebviewActivity.class, other).setup().get();
        assertEquals("意见反馈", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void onlyMissingPermissionsAreAskedAndOneDeniedClosesTheSplash() throws Exception {
        prefs.setTermsServiceShown(true);
        // Only READ_PHONE_STATE is granted beforehand, so the request holds just the other two, in
        // order.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        SplashActivity2 splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The second permission is denied.
        splash.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(app.getString(R.string.no_permission_info), ShadowToast.getTextOfLatestToast());
        // The splash shows the no_permission_info toast and stays open for a while before closing.
        assertFalse(splash.isFinishing());
        Host.waitFor("the splash to close", splash::isFinishing);
        // A denied permission means no ad request reaches the server.
        assertFalse(server.received("/api"));
    }

    @Test
    public void allPermissionsGrantedLoadTheAdsAndTheUpdateCheck() throws Exception {
        prefs.setTermsServiceShown(true);
        SplashActivity2 splash = launch();
        // Granting before the callback makes the splash's own permission checks pass too.
        shadowOf(app).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(1001, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        // The two ad types and the update check are requested from background threads, hence
        // waitFor rather than a direct assertion.
        Host.waitFor("the ad and update requests", () -> server.received("/api/getMedia?", "adType=open_screen")
                && server.received("/api/getMedia?", "adType=banner")
                && server.received("/api_app_update?app_name=SwissArmyKnife"));
        // With the update answer served from stubs/data, the test expects UpdateDownloadService to
        // be started without any tap.
        assertEquals(UpdateDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheCountdownRunsAndLeadsToTheLevel() throws Exception {
        SplashActivity2 splash = launchOffline();
        TextView countdown = splash.findViewById(R.id.tv_countdown);
        // The countdown starts at 5 and, after 1.5 s, reads 4.
        assertEquals("跳过(5)", countdown.getText().toString());
        Host.clock(1500);
        assertEquals("跳过(4)", countdown.getText().toString());
        // Nothing opens before the countdown ends.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Six seconds in all, more than the five-second count, so the level opens.
        Host.clock(4500);
        assertLevelOpened(splash);
    }

    @Test
    public void aTapOnTheCountdownOpensTheLevelAtOnce() {
        SplashActivity2 splash = launchOffline();
        // A tap on the countdown skips the rest of it.
        splash.findViewById(R.id.tv_countdown).performClick();
        assertLevelOpened(splash);
    }

    @Test
    public void theSplashOnResumeFlagSkipsTheSplashAndDestroyClearsIt() {
        prefs.setTermsServiceShown(true);
        prefs.setSplashOnResume(true);
        // The controller is kept so that destroy can be driven after the checks.
        ActivityController<SplashActivity2> controller = Robolectric.buildActivity(SplashActivity2.class).setup();
        assertLevelOpened(controller.get());
        // Destroying the splash clears the splash-on-resume flag.
        controller.destroy();
        assertFalse(prefs.getSplashOnResume());
    }

    @Test
    public void aTapWithoutWechatShowsAToastAndTheCountdownGoesOn() throws Exception {
        SplashActivity2 splash = launchOffline();
        // Without the package the tap looks for, the tap shows a toast, and the countdown carries
        // on to the level.
        splash.findViewById(R.id.cl_splash).performClick();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        Host.clock(6000);
        assertLevelOpened(splash);
    }

    @Test
    public void aTapWithWechatOpensTheLevelAndSendsTheMiniProgramRequest() {
        // The package the tap looks for is installed as a PackageInfo with one made-up signature.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        SplashActivity2 splash = launchOffline();
        splash.findViewById(R.id.cl_splash).performClick();
        // With the package present, the tap opens the level at once.
        assertLevelOpened(splash);
        // WeChat itself is not here: the SDK checks its signature and ends the request.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed")));
    }
}
