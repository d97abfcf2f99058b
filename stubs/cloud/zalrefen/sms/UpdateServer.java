/*
 * Stand-in for the update and mirror download servers (www.apps-download.example,
 * www.mirror-download.example), which can't be reached from here: a small HTTP server on a free
 * loopback port that serves the files of a folder by path, the host name being a sub-folder.
 * "Range: bytes=N-" gives 206 and the bytes from N on, unless ranges are ignored as some servers
 * do (200 and the whole file); a missing file gives 404. The JVM's
 * http.proxyHost/http.proxyPort settings point the code's URLs at it.
 */
package cloud.zalrefen.sms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Serves the folder's files over loopback HTTP; awaitDownloads steps the main looper and checks
 * every thread's stack for UpdateSoft frames, stopping after three quiet polls or 20 seconds.
 */
public class UpdateServer {
    private final HttpServer server;
    private final File root;
    private boolean ignoreRanges;

    public UpdateServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Sends plain HTTP of this JVM through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Answers every request with 200 and the whole file, as a server without ranges does. */
    public void ignoreRanges() {
        ignoreRanges = true;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until no download of UpdateSoft is running any more. */
    public static void awaitDownloads() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = downloading() ? 0 : quiet + 1;
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean downloading() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(UpdateSoft.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : exchange.getRequestHeaders().getFirst("Host");
        File file = new File(new File(root, host == null ? "" : host), uri.getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int start = 0;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the open form bytes=N- is honoured; bytes=N-M, suffix ranges and multiple ranges
        // get 200 and the whole file, where a standard HTTP server returns just the requested
        // bytes.
        if (!ignoreRanges && range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            // A start past the end is clamped to the length and still answered with 206 and an
            // empty body (10 bytes from 10 give "bytes 10-9/10"), where a standard server answers
            // 416.
            start = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), data.length);
            status = 206;
            exchange.getResponseHeaders().add("Content-Range",
                    "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
        }
        int length = data.length - start;
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, start, length);
        }
    }
}
