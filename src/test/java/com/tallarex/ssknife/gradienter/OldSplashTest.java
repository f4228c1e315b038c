/*
 * Drives SplashActivity under Robolectric against StandInServer and checks how the config answer
 * shapes the splash and the GradienterActivity it opens. Each test calls launch, which checks the
 * default jinju background, waits for the config request and then runs the main looper.
 * levelOpened then takes the next started activity from the shadow application and checks that the
 * splash is finishing. The server comes from Host.server in setUp and is stopped after each test.
 */
package com.tallarex.ssknife.gradienter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tallarex.ssknife.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OldSplashTest {
    private Application app;
    private StandInServer server;
    private SplashActivity splash;
    private View layout;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches the splash; the config answer has come when this returns. */
    private void launch() throws Exception {
        // setup() takes the activity through create, start and resume, so the request awaited
        // below can be made.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        layout = splash.findViewById(R.id.cl_splash);
        assertEquals(R.drawable.jinju, shadowOf(layout.getBackground()).getCreatedFromResId());
        // The request must hold all four parts; "language=" only proves that the key is present,
        // whatever its value.
        Host.waitFor("the config request", () -> server.received("/api_sdk_config?",
                "package_name=com.tallarex.ssknife.gradienter", "version=1.0", "os_version=35", "language="));
        // The request having arrived doesn't mean its answer has been handled, so this pause gives
        // the answer time to be posted before idle() runs the main-looper tasks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent levelOpened() {
        // getNextStartedActivity removes the intent from the queue, so a second call sees only a
        // later start; if nothing started, getComponent on null fails the test.
        Intent level = shadowOf(app).getNextStartedActivity();
        assertEquals(GradienterActivity.class.getName(), level.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return level;
    }

    @Test
    public void theConfigSetsTheBackgroundAndTheLevelGetsItsBannerAndAppId() throws Exception {
        launch();
        TextView countdown = splash.findViewById(R.id.tv_countdown);
        assertEquals("跳过(5)", countdown.getText().toString());
        // The background counts as replaced once the image has been fetched and the drawable no
        // longer comes from the jinju resource.
        Host.waitFor("the served splash image", () -> server.received("/files/splash.png")
                && shadowOf(layout.getBackground()).getCreatedFromResId() != R.drawable.jinju);

        countdown.performClick();
        Intent level = levelOpened();
        // The expected link starts with server.url() because the server writes its own address
        // over ${server} in every answer it sends.
        assertEquals(server.url() + "/files/banner.png", level.getStringExtra("bannerUrl"));
        assertEquals("gh_standin", level.getStringExtra("appId"));
    }

    @Test
    public void anAnswerWithoutTheInfoKeepsTheDefaultsUntilTheCountdownEnds() throws Exception {
        // The key follows the server's naming, name-packageValue.json, so this empty object
        // replaces the config for this package only.
        server.answers.put("api_sdk_config-com.tallarex.ssknife.gradienter.json", "{}");
        launch();
        assertEquals(R.drawable.jinju, shadowOf(layout.getBackground()).getCreatedFromResId());
        // There is no start after 4000 ms but there is one after 6000 ms in total, so the
        // countdown that showed 5 ends between the two.
        Host.clock(4000);
        assertNull(shadowOf(app).getNextStartedActivity());
        Host.clock(2000);
        Intent level = levelOpened();
        // When the answer gave no values, the extras are empty strings, not null.
        assertEquals("", level.getStringExtra("bannerUrl"));
        assertEquals("", level.getStringExtra("appId"));
    }

    @Test
    public void aTapNeedsWechatToOpenTheLevelAndTheMiniProgram() throws Exception {
        launch();
        layout.performClick();
        // Without the package installed, the tap only shows a toast and opens nothing.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        layout.performClick();
        // Once com.tencent.mm is installed, the same tap opens the level. The SDK's log of a
        // failed sendReq shows that the mini-program request was attempted.
        assertNotEquals("", levelOpened().getStringExtra("appId"));
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed")));
    }
}
