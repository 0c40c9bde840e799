/*
 * Runs a JDK HttpServer on a free localhost port that answers /patch.zip with the given bytes and
 * keeps the body of each post to /ut/collect/0.2 in reports. The constructor starts the server and
 * sets the system property tinker.ut.collector to the collect URL, which the tests rely on to
 * receive reports. close clears that property and stops the server. awaitReport polls reports
 * while the server's handler threads append to it.
 */
package com.qualator.tinker.update;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The stand-in servers for tests: serves one patch file and takes UT collector posts. */
public class LocalServer implements AutoCloseable {
    /**
     * A copy-on-write list because handler threads add while a test thread iterates; each loop
     * walks a snapshot, so it never throws ConcurrentModificationException.
     */
    public final List<String> reports = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    public LocalServer(final byte[] patch) throws IOException {
        // Port 0 lets the system pick a free port, and url reads the chosen one back; backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/patch.zip", exchange -> {
            // For an empty patch, a length of 0 makes HttpServer use chunked encoding, and the
            // body is then sent empty.
            exchange.sendResponseHeaders(200, patch.length);
            exchange.getResponseBody().write(patch);
            exchange.close();
        });
        server.createContext("/ut/collect/0.2", exchange -> {
            // The whole request body is read and decoded as UTF-8 before the reply is sent.
            reports.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] ok = "{}".getBytes();
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
        System.setProperty("tinker.ut.collector", url("/ut/collect/0.2"));
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** Waits up to 10 s for a report containing text. */
    public String awaitReport(String text) throws InterruptedException {
        // 100 rounds with a 100 ms sleep each, about 10 s, before it returns null.
        for (int i = 0; i < 100; i++) {
            for (String report : reports) {
                if (report.contains(text)) {
                    return report;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Override
    public void close() {
        System.clearProperty("tinker.ut.collector");
        server.stop(0);
    }
}
