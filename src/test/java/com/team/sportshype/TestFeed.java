/*
 * A JUnit rule giving each test its own temporary folder served by a FeedServer, plus helpers that
 * run the main looper while the app's requests travel. put writes a response body under the
 * folder, waitFor and runFor pump the looper, and after() drains late requests before the server
 * stops.
 */
package com.team.sportshype;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import feedstub.FeedServer;

import static org.robolectric.Shadows.shadowOf;

/** The feed stand-in on a test's own folder, and a wait for the app's requests to come back. */
class TestFeed extends ExternalResource {

    /**
     * The folder that put writes into and the server serves from.
     */
    Path root;
    /**
     * Its log holds one string per request, starting with "GET " and the full address and
     * including the request's headers.
     */
    FeedServer server;

    @Override
    protected void before() throws IOException {
        root = Files.createTempDirectory("feed");
        server = new FeedServer(root).start();
    }

    /**
     * Before stopping, runs the main looper until no request has come for 200 ms (two seconds at
     * most), so that the app's answers land in the test that asked for them, not in the next one.
     */
    @Override
    protected void after() {
        try {
            // For example, requests arriving every 100 ms keep the loop going until the two-second
            // cap, while a quiet 200 ms ends it after one round.
            long end = System.currentTimeMillis() + 2000;
            int seen;
            do {
                seen = server.log.size();
                runFor(200);
            } while (server.log.size() != seen && System.currentTimeMillis() < end);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            // Stops the server even when the wait was interrupted.
            server.stop();
        }
    }

    /** Serves body at url, an http:// address that the app fetches. */
    TestFeed put(String url, String body) throws IOException {
        Path file = root.resolve(url.substring("http://".length()));
        Files.createDirectories(file.getParent());
        // Writing the same url again replaces the earlier body.
        Files.writeString(file, body);
        return this;
    }

    /**
     * Runs the main looper until the condition holds, failing after twenty seconds. The clock goes
     * on with it, for the player's background looper runs by Robolectric's clock.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is real time, not Robolectric's clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round moves the looper's clock on by 20 ms and runs what falls due. The
            // condition is checked only after that, so even a condition that already holds costs
            // one round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Real sleep lets the server and the app's network threads make progress between
            // rounds.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for that many milliseconds, so that what the app fetches meanwhile comes back. */
    static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is real time, so the looper keeps being pumped for at least that long.
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
