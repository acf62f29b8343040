package com.heytap.nearx.tangramconfig.server;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.nearx.tangramconfig.TangramConfigCtrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the cloud config server: a small http server on loopback (127.0.0.1, a free port)
// that answers the config SDK's check-update request (POST /v5/sdk/<product>/checkUpdate, form
// field "body" = base64url of the JSON request). It holds, per product, the configs put into it;
// a config is sent (with its content inline, as a file config) when the client's version of it is
// older. start() points the config SDK at it through the tangram.config.url property.
public class ConfigServer {
    private final Map<String, Map<String, Config>> products = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;
    private volatile int productVersion = 1;

    private static final class Config {
        final int version;
        final byte[] content;

        Config(int version, byte[] content) {
            this.version = version;
            this.content = content;
        }
    }

    /** Puts (or replaces) a config of a product; the product version goes up with each change. */
    public void putConfig(String productId, String configCode, int version, String content) {
        products.computeIfAbsent(productId, k -> new ConcurrentHashMap<>())
                .put(configCode, new Config(version, content.getBytes(StandardCharsets.UTF_8)));
        productVersion++;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v5/sdk/", this::handle);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(TangramConfigCtrl.CONFIG_URL_PROPERTY, url);
        return url;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            System.clearProperty(TangramConfigCtrl.CONFIG_URL_PROPERTY);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // /v5/sdk/<product>/checkUpdate
        if (!"POST".equals(exchange.getRequestMethod()) || parts.length != 5 || !"checkUpdate".equals(parts[4])) {
            reply(exchange, 404, "{}");
            return;
        }
        JsonObject request = parseBody(readAll(exchange.getRequestBody()));
        if (request == null) {
            reply(exchange, 400, "{}");
            return;
        }
        Map<String, Config> configs = products.getOrDefault(parts[3], Map.of());
        JsonArray items = new JsonArray();
        JsonArray products = request.getAsJsonArray("product_list");
        if (products != null && products.size() > 0) {
            JsonArray asked = products.get(0).getAsJsonObject().getAsJsonArray("configinfo");
            for (int i = 0; asked != null && i < asked.size(); i++) {
                JsonObject one = asked.get(i).getAsJsonObject();
                String code = one.get("config_code").getAsString();
                Config config = configs.get(code);
                int local = one.has("version") ? one.get("version").getAsInt() : Integer.MIN_VALUE;
                if (config != null && config.version > local) {
                    JsonObject item = new JsonObject();
                    item.addProperty("config_code", code);
                    item.addProperty("version", config.version);
                    item.addProperty("config_version", config.version);
                    item.addProperty("type", 2);
                    item.addProperty("content", Base64.encodeToString(config.content, Base64.NO_WRAP));
                    items.add(item);
                }
            }
        }
        JsonObject product = new JsonObject();
        product.addProperty("product_version", productVersion);
        product.add("item", items);
        JsonArray productList = new JsonArray();
        if (items.size() > 0) {
            productList.add(product);
        }
        JsonObject response = new JsonObject();
        response.addProperty("error_code", 200);
        response.add("product", productList);
        reply(exchange, 200, gson.toJson(response));
    }

    /** The form field "body" holds "body=<base64url JSON>&sdkVersion=..."; the version is not used. */
    private JsonObject parseBody(String form) {
        for (String field : form.split("&")) {
            String value = URLDecoder.decode(field, StandardCharsets.UTF_8);
            if (value.startsWith("body=body=")) {
                String encoded = value.substring("body=body=".length());
                int end = encoded.indexOf('&');
                if (end >= 0) {
                    encoded = encoded.substring(0, end);
                }
                byte[] json = Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_WRAP);
                return gson.fromJson(new String(json, StandardCharsets.UTF_8), JsonObject.class);
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
