/*
 * Keeps one MarketServer per class copy and hands its address to the app through JVM-wide system
 * properties. waitFor is the polling loop every test uses for asynchronous replies.
 */
package com.drasaza.market;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import stubserver.MarketServer;

/** Test support: runs the backend stand-in on loopback, points the app at it, and waits while the main looper runs. */
public final class Backend {

    private static MarketServer server;

    private Backend() {
    }

    /**
     * Starts the stand-in once per Robolectric sandbox and sets the app's base URL and the proxy for its absolute
     * http:// URLs. A sandbox of another graphics mode has its own copy of this class, and so its own stand-in: the
     * settings, which the whole JVM shares, are set again on every call, so each test reaches its own sandbox's one.
     */
    public static synchronized MarketServer start() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port, which is read back through port() for
                // the proxy setting.
                server = MarketServer.start(0);
            } catch (IOException e) {
                // Wrapped unchecked, so callers such as @Before methods need no throws clause.
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("market.baseUrl", server.baseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Each pass first idles the main looper so posted callbacks and delivered replies run,
        // then checks the condition, then sleeps 20 ms so server and worker threads can progress.
        // An interrupt restores the flag and returns false at once.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
