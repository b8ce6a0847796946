// Stand-in for the scanner SDK maker's resolver service (GET /resolve?payload=...), which turns payloads into content items.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the SDK's Resolver in the shape it reads: 200 with {"payload", "contentItems": [{"title",
 * "content"}]}, 404 when it has no content, 400 for a payload that is not "Kind/value".
 * <p>
 * A payload resolves to the items registered for it; failing that, a code whose text is a web
 * address resolves to that address (its title the address without the scheme). Everything else,
 * product numbers and watermarks included, has content only once registered.
 * <ul>
 * <li>GET  /resolve?payload=Kind/value : the content items</li>
 * <li>POST /stub/content?payload=..&amp;title=..&amp;content=.. : adds an item for that payload</li>
 * </ul>
 */
public class ResolverServer {

    private final HttpServer http;
    private final Map<String, List<String[]>> catalogue = new HashMap<>();

    private ResolverServer(HttpServer http) {
        this.http = http;
    }

    public static ResolverServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ResolverServer server = new ResolverServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a content item for the payload, after those it already has. */
    public synchronized void addContent(String payload, String title, String content) {
        catalogue.computeIfAbsent(payload, k -> new ArrayList<>()).add(new String[]{title, content});
    }

    public static void main(String[] args) throws Exception {
        ResolverServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Resolver stand-in listening on http://127.0.0.1:" + server.port() + "/resolve");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (path.equals("/resolve") && ex.getRequestMethod().equals("GET")) {
                resolve(ex, query.get("payload"));
            } else if (path.equals("/stub/content") && ex.getRequestMethod().equals("POST")) {
                String payload = query.get("payload");
                if (payload == null || payload.isEmpty()) {
                    send(ex, 400, "payload is required");
                    return;
                }
                addContent(payload, query.getOrDefault("title", ""), query.getOrDefault("content", ""));
                send(ex, 200, "ok");
            } else {
                send(ex, 404, "not found");
            }
        } finally {
            ex.close();
        }
    }

    private void resolve(HttpExchange ex, String payload) throws IOException {
        int slash = payload != null ? payload.indexOf('/') : -1;
        if (slash <= 0 || slash == payload.length() - 1) {
            send(ex, 400, "payload must be Kind/value");
            return;
        }
        List<String[]> items;
        synchronized (this) {
            items = new ArrayList<>(catalogue.getOrDefault(payload, new ArrayList<>()));
        }
        String value = payload.substring(slash + 1);
        if (items.isEmpty() && (value.startsWith("http://") || value.startsWith("https://"))) {
            items.add(new String[]{value.substring(value.indexOf("//") + 2), value});
        }
        if (items.isEmpty()) {
            send(ex, 404, "no content for " + payload);
            return;
        }
        JsonArray array = new JsonArray();
        for (String[] item : items) {
            JsonObject object = new JsonObject();
            object.addProperty("title", item[0]);
            object.addProperty("content", item[1]);
            array.add(object);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("payload", payload);
        answer.add("contentItems", array);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> values = new LinkedHashMap<>();
        if (rawQuery == null) {
            return values;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, StandardCharsets.UTF_8);
            String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8) : "";
            values.put(key, value);
        }
        return values;
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
