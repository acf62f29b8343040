// Stand-in for the transfer server and its object storage, which cannot be reached from here: a
// small HTTP server on loopback (127.0.0.1) that keeps groups, file records and stored objects in
// memory for real. It answers the transfer kit's API (/cloudTurn/api/v1/...) and, on every other
// path, S3-style object requests (PUT/GET/HEAD/DELETE /bucket/key). Point the kit at it with the
// global setting transmit_kit_host = url().
package loopback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class TransferServer {
    public static final String BUCKET = "dock";
    private static final String API = "/cloudTurn/api/v1/";

    /** One file the server keeps, with the fields the kit reads back (FileInfo). */
    public static class FileRecord {
        public String id;
        public Integer fileType;
        public String batchNum;
        public String sdkGroupId;
        public String sdkFileId;
        public String fileContent;
        public String fileName;
        public String ocsUrl;
        public Long fileSize;
        public Integer status;
        public String thumb;
        public Object linkInfo;
        public Long uploadTime;
    }

    private final Gson gson = new Gson();
    private final long capacity;
    private final Map<String, FileRecord> files = new LinkedHashMap<>();
    private final Set<String> groups = new LinkedHashSet<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private HttpServer server;

    public TransferServer(long capacityBytes) {
        capacity = capacityBytes;
    }

    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return url();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- what tests and the launcher can look at or put in ----

    public synchronized List<FileRecord> files() {
        return new ArrayList<>(files.values());
    }

    public synchronized Set<String> groups() {
        return new LinkedHashSet<>(groups);
    }

    public synchronized byte[] object(String key) {
        return objects.get(key);
    }

    /** Puts a file that only the server holds (as if sent from another device). */
    public synchronized FileRecord putFile(String fileName, int fileType, byte[] content, String groupId) {
        FileRecord record = new FileRecord();
        record.id = UUID.randomUUID().toString();
        record.fileName = fileName;
        record.fileContent = fileName;
        record.fileType = fileType;
        record.fileSize = (long) content.length;
        record.ocsUrl = "remote/" + record.id + "/" + fileName;
        record.sdkGroupId = groupId;
        record.sdkFileId = record.id;
        record.batchNum = groupId;
        record.status = 1;
        record.uploadTime = System.currentTimeMillis();
        objects.put(record.ocsUrl, content);
        files.put(record.id, record);
        groups.add(groupId);
        return record;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(API)) {
                api(exchange, path.substring(API.length()));
            } else {
                storage(exchange, path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String method) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            String text = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        String token = body != null && body.has("token") && !body.get("token").isJsonNull()
                ? body.get("token").getAsString() : query.get("token");
        if (token == null || token.isEmpty()) {
            reply(exchange, 1003, null);
            return;
        }
        synchronized (this) {
            switch (method) {
                case "getStsInfo": {
                    Map<String, Object> sts = new HashMap<>();
                    sts.put("ak", "loopback");
                    sts.put("sk", "loopback");
                    sts.put("token", token);
                    sts.put("expiration", System.currentTimeMillis() + 3600_000L);
                    sts.put("region", "us-east-1");
                    sts.put("endpoint", url());
                    sts.put("bucket", BUCKET);
                    reply(exchange, 200, sts);
                    return;
                }
                case "createGroup":
                    groups.add(query.get("batchNum"));
                    reply(exchange, 200, query.get("batchNum"));
                    return;
                case "finishGroup":
                    reply(exchange, 200, Boolean.FALSE);
                    return;
                case "fileList":
                    fileList(exchange, query);
                    return;
                case "fileUpload":
                    fileUpload(exchange, body);
                    return;
                case "fileStatusUpdate":
                    fileStatusUpdate(exchange, body);
                    return;
                case "fileDelete":
                    fileDelete(exchange, body);
                    return;
                case "spaceInfo": {
                    Map<String, Object> space = new HashMap<>();
                    space.put("leftSpace", leftSpace());
                    reply(exchange, 200, space);
                    return;
                }
                case "setAutoSync":
                    reply(exchange, 200, Boolean.TRUE);
                    return;
                default:
                    send(exchange, 404, "text/plain", new byte[0], null);
            }
        }
    }

    private long leftSpace() {
        long used = 0;
        for (FileRecord record : files.values()) {
            used += record.fileSize == null ? 0 : record.fileSize;
        }
        return capacity - used;
    }

    private void fileList(HttpExchange exchange, Map<String, String> query) throws IOException {
        int pageNum = Math.max(1, parseInt(query.get("pageNum"), 1));
        int pageSize = Math.max(1, parseInt(query.get("pageSize"), 20));
        List<FileRecord> all = new ArrayList<>(files.values());
        all.sort(Comparator.comparing((FileRecord r) -> r.uploadTime == null ? 0L : r.uploadTime).reversed());
        int from = Math.min(all.size(), (pageNum - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        Map<String, Object> data = new HashMap<>();
        data.put("leftSpace", leftSpace());
        data.put("pageNum", pageNum);
        data.put("pageSize", pageSize);
        data.put("total", all.size());
        data.put("pages", (all.size() + pageSize - 1) / pageSize);
        data.put("list", all.subList(from, to));
        reply(exchange, 200, data);
    }

    private void fileUpload(HttpExchange exchange, JsonObject body) throws IOException {
        long size = body.has("fileSize") && !body.get("fileSize").isJsonNull() ? body.get("fileSize").getAsLong() : 0;
        if (size > leftSpace()) {
            reply(exchange, 604, null);
            return;
        }
        FileRecord record = new FileRecord();
        record.id = UUID.randomUUID().toString();
        record.fileSize = size;
        record.fileContent = string(body, "fileContent");
        record.batchNum = string(body, "batchNum");
        record.sdkGroupId = string(body, "sdkGroupId");
        record.sdkFileId = string(body, "sdkFileId");
        record.ocsUrl = string(body, "ocsUrl");
        record.thumb = string(body, "thumb");
        record.uploadTime = body.has("uploadTime") && !body.get("uploadTime").isJsonNull()
                ? body.get("uploadTime").getAsLong() : System.currentTimeMillis();
        if (body.has("fileType") && !body.get("fileType").isJsonNull()) {
            // Text (1) and links (6) carry their content in the request and are complete at once.
            record.fileType = body.get("fileType").getAsInt();
            record.fileName = body.has("textFileName") ? string(body, "textFileName") : record.fileContent;
            if (record.fileType == 6 && record.fileContent != null) {
                record.linkInfo = JsonParser.parseString(record.fileContent);
            }
            record.status = 1;
        } else {
            record.fileName = record.fileContent;
            record.fileType = typeOf(record.fileName);
            record.status = 0;
        }
        files.put(record.id, record);
        if (record.sdkGroupId != null) {
            groups.add(record.sdkGroupId);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("id", record.id);
        data.put("fileType", record.fileType);
        data.put("genThumb", Boolean.FALSE);
        reply(exchange, 200, data);
    }

    private void fileStatusUpdate(HttpExchange exchange, JsonObject body) throws IOException {
        FileRecord record = files.get(string(body, "id"));
        if (record == null) {
            reply(exchange, 601, null);
            return;
        }
        int status = body.has("fileStatus") && !body.get("fileStatus").isJsonNull() ? body.get("fileStatus").getAsInt() : 0;
        if (status == 2) {
            // The upload was given up: the record and any stored bytes go.
            files.remove(record.id);
            objects.remove(record.ocsUrl);
        } else if (record.ocsUrl != null && objects.containsKey(record.ocsUrl)) {
            record.status = 1;
            if (body.has("thumb") && !body.get("thumb").isJsonNull()) {
                record.thumb = body.get("thumb").getAsString();
            }
        } else {
            // The bytes never reached the storage.
            reply(exchange, 601, null);
            return;
        }
        reply(exchange, 200, Boolean.TRUE);
    }

    private void fileDelete(HttpExchange exchange, JsonObject body) throws IOException {
        List<String> success = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        if (body.has("idMap") && body.get("idMap").isJsonObject()) {
            for (String id : body.getAsJsonObject("idMap").keySet()) {
                FileRecord record = files.remove(id);
                if (record == null) {
                    failed.add(id);
                } else {
                    if (record.ocsUrl != null) {
                        objects.remove(record.ocsUrl);
                    }
                    success.add(id);
                }
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("successList", success);
        data.put("failedList", failed);
        reply(exchange, 200, data);
    }

    /**
     * No request here is authenticated: the AWS Signature Version 4 Authorization header or
     * presigned query is never checked, whereas S3 refuses a missing or wrong signature with 403.
     */
    private void storage(HttpExchange exchange, String path) throws IOException {
        // Path style: /bucket/key...
        String trimmed = path.startsWith("/") ? path.substring(1) : path;
        int slash = trimmed.indexOf('/');
        // A path with no key, such as GET /dock, gets 400 here, while S3 answers a GET on a bucket
        // with a listing of its objects.
        if (slash <= 0) {
            send(exchange, 400, "text/plain", new byte[0], null);
            return;
        }
        // The bucket segment is ignored, so every bucket shares one key space and an unknown
        // bucket is never reported; S3 keeps keys per bucket and answers NoSuchBucket for one that
        // does not exist.
        String key = URLDecoder.decode(trimmed.substring(slash + 1), "UTF-8");
        String method = exchange.getRequestMethod();
        // Any query string is ignored, so uploading one part of a multipart upload (partNumber,
        // uploadId) replaces the whole object with that part's bytes. A Content-MD5 header or a
        // hex x-amz-content-sha256 header is not compared with the body, as S3 does.
        if ("PUT".equals(method)) {
            byte[] data = read(exchange.getRequestBody());
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            // The chunk signatures of an aws-chunked body are dropped unchecked, whereas S3
            // verifies each one.
            if (sha != null && sha.startsWith("STREAMING-")) {
                data = decodeAwsChunked(data);
            }
            synchronized (this) {
                objects.put(key, data);
            }
            send(exchange, 200, null, new byte[0], md5(data));
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            byte[] data;
            synchronized (this) {
                data = objects.get(key);
            }
            if (data == null) {
                // S3's NoSuchKey error also carries Message, Key and RequestId elements; only Code
                // is sent here.
                send(exchange, 404, "application/xml",
                        "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            // The Content-Type and x-amz-meta headers given at upload are not stored, so HEAD and
            // GET always report application/octet-stream with no user metadata and no
            // Last-Modified, unlike S3.
            if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().add("ETag", "\"" + md5(data) + "\"");
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, -1);
            } else {
                // A Range header is ignored and the whole object comes back with 200, whereas S3
                // returns 206 with just the requested bytes.
                send(exchange, 200, "application/octet-stream", data, md5(data));
            }
        } else if ("DELETE".equals(method)) {
            synchronized (this) {
                objects.remove(key);
            }
            send(exchange, 204, null, null, null);
        } else {
            // POST, which S3 uses to start and complete multipart uploads, gets 405 here.
            send(exchange, 405, "text/plain", new byte[0], null);
        }
    }

    /** Body of an aws-chunked upload: "size-in-hex;chunk-signature=...\r\n" data "\r\n", ended by size 0. */
    static byte[] decodeAwsChunked(byte[] raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < raw.length) {
            int lineEnd = indexOfCrlf(raw, pos);
            if (lineEnd < 0) {
                break;
            }
            String header = new String(raw, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semi = header.indexOf(';');
            int size = Integer.parseInt((semi >= 0 ? header.substring(0, semi) : header).trim(), 16);
            pos = lineEnd + 2;
            if (size == 0) {
                break;
            }
            out.write(raw, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    private static int indexOfCrlf(byte[] raw, int from) {
        for (int i = from; i + 1 < raw.length; i++) {
            if (raw[i] == '\r' && raw[i + 1] == '\n') {
                return i;
            }
        }
        return -1;
    }

    public static int typeOf(String name) {
        String lower = name == null ? "" : name.toLowerCase();
        if (lower.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp|heic)$")) {
            return 2;
        }
        if (lower.matches(".*\\.(mp4|mkv|3gp|mov|avi|webm)$")) {
            return 3;
        }
        if (lower.matches(".*\\.(mp3|m4a|wav|aac|flac|ogg)$")) {
            return 5;
        }
        return 4;
    }

    private void reply(HttpExchange exchange, int code, Object data) throws IOException {
        Map<String, Object> response = new HashMap<>();
        response.put("code", code);
        response.put("msg", code == 200 ? "success" : "error");
        response.put("data", data);
        send(exchange, 200, "application/json", gson.toJson(response).getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data, String etag) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().add("Content-Type", type);
        }
        if (etag != null) {
            exchange.getResponseHeaders().add("ETag", "\"" + etag + "\"");
        }
        if (data == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String string(JsonObject body, String name) {
        return body != null && body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
