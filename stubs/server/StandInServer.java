/*
 * Serves the app's HTTP calls from files on the loopback interface and records them for tests to
 * check. handle stores each path and query in requests, and received looks for one entry that
 * holds every given part. answers overrides a data file's text under the same derived name.
 * failing is checked after that override, so a failing name answers 500 even when it is
 * overridden, while a failing file under /files/ answers 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's remote servers: the ad server (https://media.adserver.example) and the
 * update and configuration server (https://update.example). The app reaches it through the system
 * property ssknife.server. It answers on localhost from the files in stubs/data, chosen by the
 * request: /api/getMedia by adType, /api_app_update by app_name, /api_sdk_config by package_name
 * (file "name-value.json"). In an answer "${server}" becomes this server's address, so the images,
 * APKs and trackers that it hands out are fetched from it too: /files/NAME serves stubs/data/files,
 * /track/... answers 200. Each request is printed.
 * Run alone: java stubs/server/StandInServer.java [port]
 */
public class StandInServer {
    private static final Map<String, String> SELECTORS = new HashMap<>();

    static {
        SELECTORS.put("getMedia", "adType");
        SELECTORS.put("api_app_update", "app_name");
        SELECTORS.put("api_sdk_config", "package_name");
    }

    private final HttpServer http;
    private final File data;
    /** Each request's path and query, in the order received. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Answers by data file name that replace the folder's, set by a test. */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Data file names that answer 500. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    public StandInServer(int port, File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Whether a request whose path and query hold all the parts has been received. */
    public boolean received(String... parts) {
        for (String request : requests) {
            boolean all = true;
            for (String part : parts) {
                all &= request.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        requests.add(uri.toString());
        System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + uri);
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        if (path.startsWith("/track/")) {
            body = "ok".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/")) {
            File file = new File(data, "files/" + name);
            body = file.isFile() && !failing.contains(name) ? Files.readAllBytes(file.toPath()) : null;
        } else {
            String selector = SELECTORS.get(name);
            String fileName = (selector == null ? name : name + "-" + query(uri).get(selector)) + ".json";
            String text = answers.get(fileName);
            File file = new File(data, fileName);
            if (text == null && file.isFile()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            if (failing.contains(fileName)) {
                send(exchange, 500, "error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            body = text == null ? null : text.replace("${server}", url()).getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, body);
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> params = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = new StandInServer(port, new File("stubs/data"));
        System.out.println("stand-in server at " + server.url() + " (ssknife.server)");
    }
}
