package com.team.sportshype;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import feedstub.FeedServer;

import static org.robolectric.Shadows.shadowOf;

/** The feed stand-in on a test's own folder, and a wait for the app's requests to come back. */
class TestFeed {

    final Path root;
    final FeedServer server;

    TestFeed() throws IOException {
        root = Files.createTempDirectory("feed");
        server = new FeedServer(root).start();
    }

    /** Serves body at url, an http:// address that the app fetches. */
    TestFeed put(String url, String body) throws IOException {
        Path file = root.resolve(url.substring("http://".length()));
        Files.createDirectories(file.getParent());
        Files.writeString(file, body);
        return this;
    }

    void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
