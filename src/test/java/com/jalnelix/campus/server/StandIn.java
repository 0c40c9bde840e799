package com.jalnelix.campus.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/**
 * Test helper: starts the campus backend stand-in once per test JVM, on the port of
 * R.string.vap_https, and waits on the main looper for asynchronous results.
 */
public final class StandIn {
    private static final String RUNNING = "campus.server.port";

    public static int start(Context context) throws Exception {
        if (System.getProperty(RUNNING) != null) {
            return Integer.getInteger(RUNNING);
        }
        int port = Uri.parse(context.getString(com.qualator.network.vap.R.string.vap_https)).getPort();
        // The port is the build's setting (campus.port): test runs of other checkouts on this
        // machine with the same port wait here until the one holding it ends.
        try {
            new java.io.RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "campus-standin-" + port + ".lock"), "rw").getChannel().lock();
        } catch (java.nio.channels.OverlappingFileLockException held) {
            // this JVM holds it already
        }
        final Process process = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                CampusServer.class.getName(), String.valueOf(port),
                System.getProperty("campus.keystore"), System.getProperty("campus.keystore.password"),
                "stubs/com/jalnelix/campus/server/seed.json")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // ended, and its port free, before this JVM lets the next one have the lock
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
                // the JVM is going anyway
            }
        }));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        if (!"ready".equals(out.readLine())) {
            throw new IllegalStateException("stand-in server did not start");
        }
        System.setProperty(RUNNING, String.valueOf(port));
        return port;
    }

    /** Sets config keys on the stand-in, as its operators would. */
    public static void setConfig(String json) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection)
                new URL("https://localhost:" + start(org.robolectric.RuntimeEnvironment.getApplication()) + "/admin/config").openConnection();
        connection.setDoOutput(true);
        try (OutputStream body = connection.getOutputStream()) {
            body.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("admin/config " + connection.getResponseCode());
        }
        // Read to its end: a reply left unread is closed by its finalizer, which hands the socket to
        // the JDK's keep-alive cleaner while Conscrypt's finalizer frees it (an uncaught NPE there).
        connection.getInputStream().readAllBytes();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
