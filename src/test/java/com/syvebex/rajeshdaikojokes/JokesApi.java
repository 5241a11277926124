package com.syvebex.rajeshdaikojokes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import stubs.JokesServer;

/** Test helpers: the stub jokes API on this machine, and waiting for what other threads answer. */
public final class JokesApi {

    /** Starts the stub on a free port with stubs/jokes.tsv, or else the given data lines, and points the app at it. */
    public static JokesServer start(String... lines) throws IOException {
        Path data = Path.of("stubs/jokes.tsv");
        if (lines.length > 0) {
            data = Files.createTempFile("jokes", ".tsv");
            Files.write(data, List.of(lines));
        }
        JokesServer server = new JokesServer(0, data);
        System.setProperty("jokes.api", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /** Runs the main looper until done holds: Glide loads on threads of its own. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
