/*
 * Static helpers shared by the tests. server starts a StandInServer with port 0 that serves files
 * from stubs/data, and publishes its url as ssknife.server, which UpdateChecker reads. waitFor
 * spins the main looper while its clock stands still, giving real background threads time to
 * finish. clock advances the looper's time in 100 ms steps. freshStorage points the download
 * folder and the FileProvider cache at the current test's storage.
 */
package com.tallarex.ssknife;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.tallarex.ssknife.ad.device.StoragePaths;
import com.tallarex.ssknife.gradienter.MyApplicatioin;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.StandInServer;

/**
 * The host's part in tests: the stand-in server as ssknife.server, and the main looper run while
 * the app's background threads work.
 */
public final class Host {
    private Host() {
    }

    public static StandInServer server() throws Exception {
        StandInServer server = new StandInServer(0, new File("stubs/data"));
        System.setProperty("ssknife.server", server.url());
        return server;
    }

    /** As after a first launch: the terms taken and the splash's permissions granted. */
    public static void termsAndPermissionsTaken() {
        // Grants the same three permissions the splash asks for and sets the terms flag, so the
        // splash shows neither its dialog nor a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MyApplicatioin.getPrefsHelper().setTermsServiceShown(true);
    }

    /** Runs the main looper, the clock standing, until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms make up the 10 s limit.
        for (int i = 0; i < 500; i++) {
            // idle runs the tasks that are due now, without moving the looper clock forward.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws an AssertionError naming the awaited condition.
        fail("waited in vain for " + what);
    }

    /** The next activity started that matches, waited for. */
    public static Intent startedActivity(String what, Predicate<Intent> matches) throws InterruptedException {
        // A one-element array lets the lambda hand its result out, because a lambda can capture
        // only effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(what, () -> {
            // Drains the started-activity queue until a match is found; intents that do not match
            // are taken off the queue and lost.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = matches.test(next) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Robolectric makes a new external storage folder for each test, while a device keeps one: the
     * app's download folder (fixed when its class loads) and FileProvider's cached roots follow it.
     */
    public static void freshStorage() {
        // storageDir is a static field assigned directly, so it must be reset before the code
        // under test builds a path from it.
        StoragePaths.storageDir = Environment.getExternalStorageDirectory() + "/tallarex_gradienter/";
        // Clearing FileProvider's static sCache by reflection makes later getUriForFile calls work
        // out their roots from the new storage folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Lets the clock run for the given milliseconds, in steps of 100. */
    public static void clock(long millis) throws InterruptedException {
        // Millis that are not a multiple of 100 round up: clock(150) runs two steps, 200 ms in
        // all.
        for (long t = 0; t < millis; t += 100) {
            // idleFor moves the looper clock and runs what falls due; the short sleep lets
            // background threads progress between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }
}
