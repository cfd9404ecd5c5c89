/*
 * Helpers shared by the Robolectric tests: fixed file contents, a local HTTP server with three
 * paths, reading the Unity log, and a loop that drives the main looper while polling. Work posted
 * to the main looper runs only inside waitUntil or an explicit idle, so tests must call one of
 * them before asserting on what callbacks recorded.
 */
package com.fenvira;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * What the game receives through UnitySendMessage, and waiting for work of other threads.
 */
public final class TestSupport {

    /** What /file serves. */
    public static final byte[] FILE = new byte[100_000];

    static {
        // Fixed seed, so the file holds the same bytes on every run.
        new Random(7).nextBytes(FILE);
    }

    /**
     * A local HTTP server: /file answers FILE, /missing 404, /slow sends 1000 of its 2000 bytes
     * and then stalls.
     */
    public static HttpServer startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // One thread per exchange, so a stalled /slow doesn't hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/file", exchange -> {
            exchange.sendResponseHeaders(200, FILE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(FILE);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            exchange.sendResponseHeaders(200, 2000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[1000]);
            // Flushed so the client receives the headers and the first half before the stall.
            out.flush();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Closing with 2000 bytes declared but only 1000 sent leaves the client with a short
            // body.
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until the condition holds, for at most timeoutMillis. */
    public static void waitUntil(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Runs every main-thread task posted so far before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
