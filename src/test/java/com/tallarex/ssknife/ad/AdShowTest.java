/*
 * Tests the ad flow against the local HTTP server returned by Host.server(). setUp marks terms and
 * permissions as taken and tearDown stops the server. Tests drive SplashActivity2 for the
 * open-screen image ad and BannerAdController for banners, and call AdRequestHandler and
 * DeviceInfo directly. Replies come from fixtures in stubs/data, which a test can override by name
 * in server.answers; server.received confirms that a request with the given path fragments
 * arrived. Helpers read private fields through ReflectionHelpers, because the loader chain the
 * tests need to see is not exposed.
 */
package com.tallarex.ssknife.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarex.ssknife.Host;
import com.tallarex.ssknife.PrefsHelper;
import com.tallarex.ssknife.SplashActivity2;
import com.tallarex.ssknife.ad.controller.AdController;
import com.tallarex.ssknife.ad.device.AdInfo;
import com.tallarex.ssknife.ad.device.DeviceInfo;
import com.tallarex.ssknife.ad.service.AdRequestHandler;
import com.tallarex.ssknife.ad.view.BannerAdController;
import com.tallarex.ssknife.ad.view.WebAdView;
import com.tallarex.ssknife.gradienter.GradienterActivity;
import com.tallarex.ssknife.gradienter.MyApplicatioin;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdShowTest {
    private Application app;
    private PrefsHelper prefs;
    private StandInServer server;
    /**
     * Collects every status callback from banners built by banner(), as "status/flag" (for example
     * "10/true"); tests poll it for one code.
     */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        prefs = MyApplicatioin.getPrefsHelper();
        Host.termsAndPermissionsTaken();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a fixture from stubs/data, relative to the working directory, as UTF-8 text; a missing
     * file throws and fails the test.
     */
    private static String data(String name) throws Exception {
        return new String(Files.readAllBytes(new File("stubs/data", name).toPath()), "UTF-8");
    }

    private SplashActivity2 launchSplash() {
        // setup() runs the whole lifecycle, so the splash has already sent its ad request when
        // this returns.
        return Robolectric.buildActivity(SplashActivity2.class).setup().get();
    }

    private ImageView showOpenScreenAd(SplashActivity2 splash) throws Exception {
        RelativeLayout layout = splash.findViewById(R.id.cl_splash);
        // The ad view is added as the last child of the splash layout, so the test waits until
        // that child is an ImageView.
        Host.waitFor("the image ad", () -> layout.getChildAt(layout.getChildCount() - 1) instanceof ImageView);
        return (ImageView) layout.getChildAt(layout.getChildCount() - 1);
    }

    private BannerAdController banner(int loadMode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        // The callback feeds statuses. "gradienter_ut2" is the position id, which the fetch test
        // later expects to see sent as posId.
        return new BannerAdController(activity, container, (status, flag) -> statuses.add(status + "/" + flag), loadMode, "gradienter_ut2");
    }

    /** The web view of the HTML ad that the banner shows; Robolectric's WebView loads no page, so the test reports its progress. */
    private RelativeLayout finishHtmlAd(BannerAdController banner) throws Exception {
        // field() yields null while any link of adLoader → handler → task → webAdView is still
        // null, so this waits until the HTML ad has created its view.
        Host.waitFor("the HTML ad", () -> field(banner, "adLoader", "handler", "task", "webAdView") != null);
        WebView web = (WebView) field(banner, "adLoader", "handler", "task", "webAdView", "webView");
        // Reporting progress 100 counts as the page having loaded; the test then expects the
        // banner to report "10/true".
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        Host.waitFor("status 10", () -> statuses.contains("10/true"));
        RelativeLayout container = ReflectionHelpers.getField(banner, "container");
        assertTrue(container.getChildAt(0) instanceof WebView);
        return container;
    }

    /**
     * Follows a chain of private field names and returns null as soon as one link is null, instead
     * of throwing. For example, with path adLoader, handler, task and a null handler, the result
     * is null.
     */
    private static Object field(Object object, String... path) {
        for (String name : path) {
            object = object == null ? null : ReflectionHelpers.getField(object, name);
        }
        return object;
    }

    @Test
    public void theOpenScreenImageAdShowsIsCountedAndEndsInTheLevel() throws Exception {
        SplashActivity2 splash = launchSplash();
        ImageView ad = showOpenScreenAd(splash);
        assertNotNull(ad.getDrawable());
        // The ad request must carry the host package and version 1, the ad type, and the device
        // fields that DeviceInfo collects.
        assertTrue(server.received("/api/getMedia?hostPackageName=com.tallarex.ssknife.gradienter&hostAppVersion=1",
                "adType=open_screen", "&model=robolectric", "&screenSize=", "&density="));
        Host.waitFor("the impression ping", () -> server.received("/track/show?ad=1"));
        // The ad runs between 4.5 and 5.5 seconds: nothing has started at 4500 ms, but after
        // another 1000 ms GradienterActivity has started and the splash is finishing.
        Host.clock(4500);
        assertNull(shadowOf(app).getNextStartedActivity());
        Host.clock(1000);
        assertEquals(GradienterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aTapOnTheImageAdOpensItsLandingUrlAndIsCounted() throws Exception {
        showOpenScreenAd(launchSplash()).performClick();
        Host.waitFor("the click ping", () -> server.received("/track/click?ad=1"));
        // The click opens the landing address through an ACTION_VIEW intent, after the click ping
        // has reached the server.
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(server.url() + "/track/landing?ad=1", landing.getDataString());
    }

    @Test
    public void noAdOrAnImageThatFailsStartsTheCountdown() throws Exception {
        // An empty array means no ad, so the splash must fall back to its skip countdown starting
        // at 5.
        server.answers.put("getMedia-open_screen.json", "[]");
        TextView countdown = launchSplash().findViewById(R.id.tv_countdown);
        Host.waitFor("the countdown (no ad)", () -> "跳过(5)".equals(countdown.getText().toString()));

        JSONObject ad = new JSONArray(data("getMedia-open_screen.json")).getJSONObject(0);
        // The second run serves a real ad whose image the server does not have. The countdown must
        // appear as well, and the image must have been requested.
        server.answers.put("getMedia-open_screen.json", "[" + ad.put("showImageUrl", "${server}/files/none.png") + "]");
        TextView failed = launchSplash().findViewById(R.id.tv_countdown);
        Host.waitFor("the countdown (failed image)", () -> "跳过(5)".equals(failed.getText().toString()));
        assertTrue(server.received("/files/none.png"));
    }

    @Test
    public void pauseStoresTheBannerAndLoadMode1ShowsItFromThere() throws Exception {
        // Pausing an AdController of type "banner" fetches the banner and stores it in prefs; the
        // wait ends once the stored string contains a marker from the banner fixture.
        new AdController(Robolectric.buildActivity(Activity.class).setup().get(), "banner", "gradienter_ut2").pause();
        Host.waitFor("the stored banner", () -> prefs.getBannerAdString().contains("OneMob"));
        finishHtmlAd(banner(1));
        // Exactly one getMedia request (the one from the pause) proves that load mode 1 showed the
        // stored banner without fetching again.
        assertEquals(1, server.requests.stream().filter(request -> request.startsWith("/api/getMedia?")).count());
        // Showing the banner must also record a positive banner_time in the "ut_sdk_wrap"
        // preferences.
        assertTrue(app.getSharedPreferences("ut_sdk_wrap", 0).getLong("banner_time", 0) > 0);
    }

    @Test
    public void loadMode0FetchesTheBannerAndAnHtmlAdShowsInAWebAdView() throws Exception {
        // With no stored banner, load mode 0 has to fetch one.
        prefs.setBannerAdString("");
        RelativeLayout container = finishHtmlAd(banner(0));
        assertTrue(server.received("/api/getMedia?", "adType=banner", "posId=gradienter_ut2"));
        Host.waitFor("the impression ping", () -> server.received("/track/show?ad=3"));
        container.performClick();
        Host.waitFor("the click ping", () -> server.received("/track/click?ad=3"));
        // A click on the container must report status "11/true" as well as sending the click ping.
        assertTrue(statuses.contains("11/true"));
    }

    @Test
    public void anAdAnsweredAfterTheLoaderStoppedIsNotShown() throws Exception {
        // A bare loopback socket that the test answers by hand, so the reply can be held back
        // until after destroy(). Port 0 picks a free port, and a backlog of 1 is enough for the
        // single fetch.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The system property points the banner's request at this socket, as the accept()
            // below relies on.
            System.setProperty("ssknife.server", "http://127.0.0.1:" + slow.getLocalPort());
            slow.setSoTimeout(10000);
            BannerAdController banner = banner(0);
            // Idling the main looper lets the banner send its request before the test accepts the
            // connection.
            shadowOf(Looper.getMainLooper()).idle();
            try (Socket fetch = slow.accept()) {
                // The loader is destroyed while its request is still unanswered, so the reply
                // arrives only after it has stopped.
                banner.destroy();
                shadowOf(Looper.getMainLooper()).idle();
                // This reply bypasses the server, so the ${server} placeholder in the fixture is
                // replaced here by hand.
                byte[] body = data("getMedia-banner.json").replace("${server}", server.url()).getBytes("UTF-8");
                fetch.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                fetch.getOutputStream().write(body);
                fetch.setSoTimeout(10000);
                // Reading until end of stream keeps the socket open until the client has consumed
                // the reply and closed. The 10-second timeout bounds the wait by throwing.
                while (fetch.getInputStream().read() != -1) {
                }
            }
            // Even after 10 more seconds, the stopped loader holds no task and no status was
            // reported.
            Host.clock(10000);
            assertNull(field(banner, "adLoader", "handler", "task"));
            assertTrue(statuses.isEmpty());
        }
    }

    @Test
    public void parseAdDropsAnAdWithAFieldMissingAndReadsTheAdExtOfOneMob() throws Exception {
        AdRequestHandler handler = new AdRequestHandler(Robolectric.buildActivity(Activity.class).get(), "banner", "gradienter_ut2");
        JSONArray ads = new JSONArray(data("getMedia-open_screen.json"));
        // Removing upClickUrl from the second ad makes parseAds drop that ad, leaving one of the
        // two; the remaining ad has hrefType 0.
        ads.getJSONObject(1).remove("upClickUrl");
        List<AdInfo> parsed = handler.parseAds(ads.toString());
        assertEquals(1, parsed.size());
        assertEquals(0, parsed.get(0).getHrefType());

        // The banner fixture's first element is itself a JSON string, which parseAd reads as an
        // HTML ad with hrefType 1 that is clickable.
        AdInfo html = handler.parseAd(new JSONArray(data("getMedia-banner.json")).getString(0));
        assertEquals("html", html.getShowType());
        assertTrue(html.getCreative().startsWith("<html>"));
        assertEquals(1, html.getHrefType());
        assertTrue(html.isClickable());
    }

    @Test
    public void collectFillsTheFieldsThatTheAdRequestSends() {
        DeviceInfo info = DeviceInfo.collect(app);
        assertEquals("com.tallarex.ssknife.gradienter", info.packageName);
        assertEquals(1, info.appVersionCode);
        assertEquals("robolectric", info.modelName);
        assertTrue(info.screenSize.matches("\\d+x\\d+"));
        assertNotNull(info.density);
        // The MAC address is either empty or colon-separated pairs of upper-case hex digits.
        assertTrue(info.macAddress.matches("([0-9A-F]{2}(:[0-9A-F]{2})*)?"));
    }

    @Test
    public void collectWithoutThePhoneStatePermissionReadsTheVersionAndTheCellOfAGsmPhone() {
        // Clearing the requested permissions makes collect run as if the phone-state permission
        // had never been declared.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        GsmCellLocation cell = new GsmCellLocation();
        // With LAC 7 and CID 1234 on a GSM phone, collect must still report the cell id as "1234"
        // and the version as 1.
        cell.setLacAndCid(7, 1234);
        shadowOf(telephony).setCellLocation(cell);
        DeviceInfo info = DeviceInfo.collect(app);
        assertEquals(1, info.appVersionCode);
        assertEquals("1234", info.cellId);
        // Without read-phone-state permission, getImei must return null.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertNull(DeviceInfo.getImei(app));
    }
}
