// Stand-in for the ad server and the mediation server, which can't be had here: a plain JDK
// HttpServer on an ephemeral 127.0.0.1 port. It serves the files under its data folder by path,
// with ${BASE} replaced by its own base URL, answers 204 to tracking, record and event paths, and
// logs every request line. It selects and records nothing else.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StubAdServer {

    private static final String[] NO_CONTENT_PATHS = {"/track/", "/event/", "/imp", "/finish", "/click"};

    private final HttpServer server;
    private final File dataDir;
    private final List<String> requests = new ArrayList<>();

    public StubAdServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request line so far, as "METHOD /path?query", in arrival order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** How many requests so far had a path starting with the given prefix. */
    public synchronized int count(String pathPrefix) {
        int n = 0;
        for (String line : requests) {
            if (line.substring(line.indexOf(' ') + 1).startsWith(pathPrefix)) {
                n++;
            }
        }
        return n;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        for (String prefix : NO_CONTENT_PATHS) {
            if (path.startsWith(prefix)) {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
        }
        File file = new File(dataDir, path);
        if (path.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (!path.startsWith("/video/") && !path.startsWith("/image/")) {
            body = new String(body, StandardCharsets.UTF_8).replace("${BASE}", getBaseUrl())
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
