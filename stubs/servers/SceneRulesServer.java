// Stand-in for the scene-rules service that OnLineDataFusionManager polls (GET /api/os-sider/getConfig,
// at most every six hours or on a language change). The real service cannot be reached from here:
// this one listens on 127.0.0.1, checks each request's signature the way the service does
// (sign = SHA-256 hex of appId + timestamp + sorted params + body + secret, with the app id and
// secret it was started with) and answers with the scenes and entries it was given; a request with
// a wrong or missing signature gets 401 and no data. The program finds it through the app feature
// "com.oplus.smartsidebar.scene_rules_url", which holds baseUrl().
package servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SceneRulesServer {
    public static final String PATH = "/api/os-sider/getConfig";

    private final HttpServer server;
    private final String appId;
    private volatile String secret;
    private final List<Map<String, Object>> scenes = new ArrayList<>();
    private final List<Map<String, Object>> entries = new ArrayList<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final Gson gson = new Gson();

    private SceneRulesServer(HttpServer server, String appId, String secret) {
        this.server = server;
        this.appId = appId;
        this.secret = secret;
    }

    /** Starts on a free loopback port, accepting requests signed with this app id and secret. */
    public static SceneRulesServer start(String appId, String secret) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SceneRulesServer stand = new SceneRulesServer(http, appId, secret);
        http.createContext(PATH, stand::answer);
        http.start();
        return stand;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** One entry (functionType 0: a stable tool, 1: a scene function). */
    public synchronized void addEntry(long id, String name, String aliasName, int functionType, String actionLink) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", id);
        entry.put("name", name);
        entry.put("language", "en-US");
        entry.put("nameTranslated", name);
        entry.put("aliasName", aliasName);
        entry.put("functionType", functionType);
        entry.put("actionLink", actionLink);
        entry.put("recommend", false);
        entry.put("recommendOrder", entries.size());
        entries.add(entry);
    }

    /** One scene: shown on the listed pages ("*" for the whole app) of a package, offering the aliases. */
    public synchronized void addScene(long id, String sceneName, String packageName, List<String> pages,
            List<String> entryAliases) {
        Map<String, Object> scene = new LinkedHashMap<>();
        scene.put("id", id);
        scene.put("sceneName", sceneName);
        scene.put("titleTranslated", sceneName);
        scene.put("guidance", 1);
        List<Map<String, Object>> display = new ArrayList<>();
        for (String alias : entryAliases) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("aliasName", alias);
            display.add(item);
        }
        scene.put("shortcutFunctionDisplayList", display);
        Map<String, Object> scope = new LinkedHashMap<>();
        scope.put("id", id);
        scope.put("pkgName", packageName);
        scope.put("pageList", pages);
        List<Map<String, Object>> scopes = new ArrayList<>();
        scopes.add(scope);
        scene.put("scopeDetailList", scopes);
        scenes.add(scene);
    }

    /** The service's key changes (rotated): requests signed with the old one are refused. */
    public void setSecret(String secret) {
        this.secret = secret;
    }

    /** Headers of every request received, in order. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : new String[]{"appId", "timestamp", "sign", "model", "language", "brand"}) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value != null) {
                headers.put(name, value);
            }
        }
        requests.add(headers);
        String id = headers.get("appId");
        String ts = headers.get("timestamp");
        String sign = headers.get("sign");
        Map<String, Object> reply = new LinkedHashMap<>();
        int status;
        if (id == null || ts == null || sign == null || !id.equals(appId)
                || !sign.equals(sha256Hex(id + ts + secret))) {
            status = 401;
            reply.put("code", 401);
            reply.put("msg", "bad signature");
        } else {
            status = 200;
            reply.put("code", 0);
            reply.put("msg", "ok");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("shortcutFunctionList", entries);
            data.put("sceneList", scenes);
            reply.put("data", data);
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
