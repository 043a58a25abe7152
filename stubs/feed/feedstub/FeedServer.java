// Stand-in for the app's servers (app-server.example, sportsfeed.example and the stream and logo
// hosts that their feeds name), which can't be reached here. An HTTP proxy on 127.0.0.1: a
// proxy-form request "GET http://HOST/PATH" gets the file HOST/PATH under its folder, or 404.
// It prints each request line with its headers. The JVM's http.proxyHost and http.proxyPort
// point the app's HttpURLConnection traffic (Volley, Glide, ExoPlayer) at it.
package feedstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedServer {

    private final Path root;
    private final HttpServer server;
    /** Each request line with its headers, as printed. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    public FeedServer(Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving and points this JVM's HTTP traffic at it. */
    public FeedServer start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        StringBuilder entry = new StringBuilder(exchange.getRequestMethod() + " " + uri);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            entry.append("\n  ").append(header.getKey()).append(": ").append(String.join(", ", header.getValue()));
        }
        System.out.println("[feed] " + entry);
        log.add(entry.toString());

        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Path file = root.resolve(host + uri.getPath()).normalize();
        try (OutputStream body = exchange.getResponseBody()) {
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
            exchange.sendResponseHeaders(200, Files.size(file));
            Files.copy(file, body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".mpd")) return "application/dash+xml";
        return "application/octet-stream";
    }
}
