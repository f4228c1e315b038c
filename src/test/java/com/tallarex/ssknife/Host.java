package com.tallarex.ssknife;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    /** Runs the main looper, the clock standing, until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("waited in vain for " + what);
    }

    /** Lets the clock run for the given milliseconds, in steps of 100. */
    public static void clock(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }
}
