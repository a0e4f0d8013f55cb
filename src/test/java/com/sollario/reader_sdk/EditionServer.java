/*
 * Serves files from a folder over HTTP on a loopback address, mapping each request path to a file
 * path, so reader code can fetch an edition without a network. It also provides idleUntil, which
 * lets tests wait on that asynchronous fetch.
 */
package com.sollario.reader_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Serves the sample edition in stubs/edition (or another folder) on this machine for the tests. */
public class EditionServer {
    private final HttpServer server;

    public EditionServer() throws IOException {
        this("stubs/edition");
    }

    public EditionServer(String folder) throws IOException {
        // Port 0 lets the system pick a free port, so several servers can run at once; url reads
        // the real port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The leading slash is dropped so the path resolves under folder, which is relative to
            // the working directory.
            Path file = Paths.get(folder, exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
            // A missing or empty file gets 404 with length -1, meaning no body. Any other file
            // gets 200 with its exact length.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String file) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
    }

    public void stop() {
        // Stopping at once with no delay makes later requests to this port fail. Tests use that to
        // take the network away.
        server.stop(0);
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds with a 20 ms sleep come to about five seconds. On timeout the method just
        // returns, so callers must check the result themselves.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
