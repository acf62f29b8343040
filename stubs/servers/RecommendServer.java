// Stand-in for the recommended-apps service that the side panel asks at most every two hours
// (GET /v1/srv_house/sidebar/app_list). The real service cannot be reached from here: this one
// listens on 127.0.0.1 and answers with the apps it was given. The program finds it through the
// global setting app.res.RecommendKeyParts.KEY_RECOMMEND_URL ("smartsidebar_recommend_server_url"),
// which holds baseUrl().
package servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RecommendServer {
    public static final String PATH = "/v1/srv_house/sidebar/app_list";

    private final HttpServer server;
    private final List<Map<String, Object>> apps = new ArrayList<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final Gson gson = new Gson();

    private RecommendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port. */
    public static RecommendServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        RecommendServer stand = new RecommendServer(http);
        http.createContext(PATH, stand::answer);
        http.start();
        return stand;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** One recommended app; it is shown at most [frequency] times a day. */
    public synchronized void addApp(String packageName, String appName, int orderNo, String jumpUrl, int frequency) {
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("strategyId", (long) (apps.size() + 1));
        app.put("userGroupId", 1L);
        app.put("appName", appName);
        app.put("appPackage", packageName);
        app.put("appIcon", "");
        Map<String, Object> effect = new LinkedHashMap<>();
        effect.put("frequency", frequency);
        effect.put("unit", 3);
        app.put("effectFrequency", effect);
        app.put("orderNo", orderNo);
        app.put("jumpUrl", jumpUrl);
        apps.add(app);
    }

    public synchronized void clearApps() {
        apps.clear();
    }

    /** The query parameters of each request served, oldest first. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status;
        String body;
        synchronized (this) {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            requests.add(query);
            if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
                body = "";
            } else if (query.getOrDefault("duid", "").isEmpty()) {
                status = 200;
                body = gson.toJson(reply(1001, "duid missing", null));
            } else {
                status = 200;
                body = gson.toJson(reply(0, "", new ArrayList<>(apps)));
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("srvTraceId", Long.toHexString(System.nanoTime()));
        reply.put("data", data);
        return reply;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(key, value);
        }
        return query;
    }
}
