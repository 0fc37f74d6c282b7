// Stand-in for the app's backend (the shop server that commands the app): a small server on
// 127.0.0.1 that speaks the app's wire protocol as its socket client implements it and serves the
// files Volley loads. Every answer is computed from the received command and the given folder.
package com.telbero.standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the app's backend. POST (any path, e.g. /api): a long-lived chunked request whose
 * chunks are command collections {"ver","cmds":[{"name","params"}],"serial"}; each command is
 * answered with one collection per chunk (JSON, or msgpack maps, optionally gzip per chunk).
 * GET /files/&lt;path&gt; serves &lt;folder&gt;/files/&lt;path&gt;.
 * Folder: appStart.json, pages/&lt;pageId&gt;.html (+ optional pages/&lt;pageId&gt;.json with extra
 * setPage params), data/&lt;src&gt;.json, deeplinks/&lt;link&gt;.json, push/&lt;id&gt;.json
 * (the .json command files hold a list of commands), files/.
 */
public class StandInBackend {

    /**
     * Numbers read into Object become Long when integral and Double otherwise, so a received
     * serial 5 stays 5 rather than 5.0, and push ids build names like push/7.json; HTML escaping
     * is off so page content keeps its literal angle brackets in the JSON sent back.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /** Cache time (ms) of answers whose folder gives none. */
    private static final long MAX_AGE = 60000;

    /**
     * Fixed per instance: every answer chunk of every connection uses the same format and
     * compression.
     */
    private final boolean msgpack;
    private final boolean gzip;
    /**
     * Shared by all connections and incremented once per sent collection, so the first answer
     * carries serial 1.
     */
    private final AtomicInteger serverSerial = new AtomicInteger();
    /** Read and cleared by tests while connection threads add to it. */
    private final List<Map<String, Object>> received = new CopyOnWriteArrayList<>();
    /**
     * Synchronized so stop can iterate under its lock while connection threads add and remove
     * sockets.
     */
    private final List<Socket> connections = Collections.synchronizedList(new ArrayList<>());
    /** The collection serials received from each client id. */
    private final Map<String, Set<Long>> clientSerials = new ConcurrentHashMap<>();
    /**
     * Set by start; getPort, stop and every folder read need start to have run first.
     */
    private File folder;
    private ServerSocket server;

    public StandInBackend(boolean msgpack, boolean gzip) {
        this.msgpack = msgpack;
        this.gzip = gzip;
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public void start(File folder, int port) throws IOException {
        this.folder = folder;
        // Backlog 50, bound to the loopback address only, so only local clients reach it.
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        log("listening on http://127.0.0.1:" + getPort() + "/api with folder " + folder
                + (msgpack ? ", msgpack" : ", json") + (gzip ? ", gzip" : ""));
        // Each accepted socket gets its own thread because a POST stream stays open for the
        // client's whole session and would otherwise block every later connection.
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "backend-connection");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // After stop closes the server, accept throws; that expected failure is not
                    // logged and the loop ends on isClosed.
                    if (!server.isClosed()) log("accept failed: " + e);
                }
            }
        }, "backend-accept");
        // Daemon threads do not keep the JVM alive, which is why main joins its own thread.
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The commands received so far, in order. */
    public List<Map<String, Object>> received() {
        return received;
    }

    public void stop() throws IOException {
        server.close();
        synchronized (connections) {
            for (Socket s : connections) s.close();
        }
        log("stopped");
    }

    private void serve(Socket socket) {
        connections.add(socket);
        // The try-with-resources closes the socket when the request ends, which also ends a file
        // response sent with Connection: close.
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<>();
            // Headers end at the first empty line; names are lower-cased so later lookups use keys
            // such as x-telbero-api-cid.
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            // A connection closed before sending anything reads a null request line and is dropped
            // without an answer.
            if (requestLine == null) return;
            String[] parts = requestLine.split(" ");
            if (parts[0].equals("GET")) {
                serveFile(parts[1], s.getOutputStream());
            } else if (parts[0].equals("POST")) {
                stream(parts[1], headers, in, s.getOutputStream());
            } else {
                log("unexpected request: " + requestLine);
            }
        } catch (IOException e) {
            log("connection ended: " + e);
        } finally {
            connections.remove(socket);
        }
    }

    /** The app's streaming request: answer headers at once, then read chunks until EOF. */
    @SuppressWarnings("unchecked")
    private void stream(String path, Map<String, String> headers, InputStream in, OutputStream out) throws IOException {
        String cid = headers.get("x-telbero-api-cid");
        log("POST " + path + " cid=" + cid + " cserial=" + headers.get("x-telbero-api-cserial")
                + " sserial=" + headers.get("x-telbero-api-sserial") + " cookie=" + headers.get("cookie")
                + " content-encoding=" + headers.get("content-encoding"));
        // A request without a client id is a new client and gets a fresh 32-character hex id,
        // without dashes, in both the id header and the session cookie.
        boolean newClient = cid == null;
        if (newClient) cid = UUID.randomUUID().toString().replace("-", "");
        StringBuilder h = new StringBuilder("HTTP/1.1 200 OK\r\n")
                .append("Content-Type: ").append(msgpack ? "application/msgpack" : "application/json").append("\r\n")
                .append("Transfer-Encoding: chunked\r\nX-Telbero-Api: brofist\r\n")
                .append("X-Telbero-Api-Cid: ").append(cid).append("\r\n");
        // a known client reconnecting re-sends its collections with a higher serial than this one
        if (clientSerials.containsKey(cid)) h.append("X-Telbero-Api-Cserial: ").append(Collections.max(clientSerials.get(cid))).append("\r\n");
        // Only new clients get the cookie; a returning client keeps the one it already sent.
        if (newClient) h.append("Set-Cookie: sgsession=").append(cid).append("; Path=/\r\n");
        if (gzip) h.append("Content-Encoding: gzip\r\n");
        // The headers are flushed before any chunk is read, so the client sees the response while
        // its request body is still open.
        out.write(h.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();

        // A chunk is "hex CRLF data CRLF"; the CRLF after the data is read as an empty line and
        // skipped, and a "0" chunk (end of a one-shot body) does not end the stream.
        for (String line = readLine(in); line != null; line = readLine(in)) {
            // The CRLF that closes each chunk's data is read here as an empty line.
            if (line.trim().isEmpty()) continue;
            // The size line is hex: "1a" gives 26 bytes of data.
            int size = Integer.parseInt(line.trim(), 16);
            if (size == 0) continue;
            byte[] data = in.readNBytes(size);
            // A short read means the client closed mid-chunk, so the stream ends.
            if (data.length < size) break;
            // Gzip is detected per chunk by its 0x1f 0x8b magic bytes, so compressed and plain
            // chunks can be mixed on one connection.
            if (size > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
                data = new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
            }
            String json = new String(data, StandardCharsets.UTF_8).trim();
            // An empty object is only a keep-alive and carries no commands.
            if (json.equals("{}")) {
                log("keep-alive");
                continue;
            }
            log("received " + json);
            Map<String, Object> collection = GSON.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
            // A serial already recorded for this client id is a re-sent collection: if serial 3
            // arrives again after a reconnect, add returns false and the whole collection is
            // skipped. A collection without a numeric serial is always processed.
            if (collection.get("serial") instanceof Number && !clientSerials.computeIfAbsent(cid, k -> ConcurrentHashMap.newKeySet())
                    .add(((Number) collection.get("serial")).longValue())) {
                log("collection " + collection.get("serial") + " of " + cid + " was received before, skipped");
                continue;
            }
            // Commands are answered in order, and each answer goes out as its own chunk before the
            // next command is handled.
            for (Map<String, Object> cmd : (List<Map<String, Object>>) collection.get("cmds")) {
                Map<String, Object> params = (Map<String, Object>) cmd.get("params");
                // Every command is recorded, including those that get no answer.
                received.add(cmd);
                // Missing params become an empty map, so answer never sees null params.
                List<Object> answer = answer((String) cmd.get("name"), params != null ? params : new HashMap<>());
                if (answer != null) send(out, answer);
            }
        }
        log("client " + cid + " closed its connection");
    }

    /** The server commands that answer one client command, or null for a command that is only logged. */
    private List<Object> answer(String name, Map<String, Object> p) throws IOException {
        // Unknown command names fall to default and are only recorded and logged.
        switch (name) {
            case "appStart":
                return commands("appStart.json");
            case "getPage": {
                String pageId = (String) p.get("pageId");
                String html = read("pages/" + pageId + ".html");
                if (html == null) {
                    log("no file pages/" + pageId + ".html, getPage not answered");
                    return null;
                }
                // The optional JSON seeds the setPage params; pageId, content and baseUrl then
                // always overwrite it, while a maxAge given there is kept.
                String extra = read("pages/" + pageId + ".json");
                Map<String, Object> page = extra != null ? GSON.fromJson(extra, new TypeToken<LinkedHashMap<String, Object>>() {}.getType())
                        : new LinkedHashMap<>();
                page.put("pageId", pageId);
                page.put("content", html);
                // Relative asset URLs in the page resolve against this server, whose GET handler
                // serves them from the folder's files directory.
                page.put("baseUrl", "http://127.0.0.1:" + getPort() + "/files/");
                page.putIfAbsent("maxAge", MAX_AGE);
                return List.of(command("setPage", page));
            }
            case "dataRequest": {
                String src = (String) p.get("param1");
                String body = read("data/" + src.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*:(//)?", "").replace('/', '_') + ".json");
                // The request's dataId is returned as pageId and the source string is echoed as
                // serial.
                return List.of(command("dataResponse", map("pageId", p.get("dataId"), "serial", src,
                        "status", body != null ? 200 : 404, "body", body != null ? body : "",
                        "bodyContentType", "application/json", "maxAge", body != null ? MAX_AGE : 0)));
            }
            case "openDeepLink": {
                // Leading slashes are dropped first: "/a/b" becomes deeplinks/a_b.json. Both the
                // response and its Finished command go in one collection, even when the file is
                // missing and cmds is empty.
                String link = ((String) p.get("deepLink")).replaceFirst("^/+", "").replace('/', '_');
                Object serial = p.get("linkSerial");
                return List.of(command("deepLinkResponse", map("linkSerial", serial, "cmds", commands("deeplinks/" + link + ".json"))),
                        command("deepLinkResponseFinished", map("linkSerial", serial)));
            }
            case "openPushNotification": {
                Object id = p.get("notificationId");
                // The id is used in the file name as received, so a numeric id 7 reads
                // push/7.json.
                return List.of(command("pushNotificationResponse", map("notificationId", id, "cmds", commands("push/" + id + ".json"))),
                        command("pushNotificationResponseFinished", map("notificationId", id)));
            }
            default:
                return null;
        }
    }

    private void send(OutputStream out, List<Object> cmds) throws IOException {
        // Insertion order from map keeps the keys as ver, cmds, serial in both JSON and msgpack.
        Map<String, Object> collection = map("ver", "1.2", "cmds", cmds, "serial", serverSerial.incrementAndGet());
        String json = GSON.toJson(collection);
        // Only the logged text is cut to 300 characters; the full collection is sent.
        log("answer " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
        byte[] data = encode(collection, json);
        // Chunk framing: a 300-byte payload is preceded by "12c" and CRLF and followed by CRLF.
        out.write((Integer.toHexString(data.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** One collection per chunk; with gzip each chunk is a complete gzip member, as the app's reader expects. */
    private byte[] encode(Map<String, Object> collection, String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (msgpack) {
            // Msgpack is built from the map itself; the JSON string is then used only for the log.
            pack(new MessagePack().createPacker(bytes), collection);
        } else {
            bytes.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (!gzip) return bytes.toByteArray();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the bytes read afterwards form one
        // complete gzip member.
        try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
            z.write(bytes.toByteArray());
        }
        return zipped.toByteArray();
    }

    /**
     * Maps and lists are written with their size first, map keys always as strings; any other
     * value, such as a Long, Double, String or Boolean from Gson, goes to the packer's generic
     * write.
     */
    private static void pack(Packer pk, Object v) throws IOException {
        if (v == null) {
            pk.writeNil();
        } else if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            pk.writeMapBegin(m.size());
            for (Map.Entry<?, ?> e : m.entrySet()) {
                pk.write(String.valueOf(e.getKey()));
                pack(pk, e.getValue());
            }
            pk.writeMapEnd();
        } else if (v instanceof List) {
            List<?> l = (List<?>) v;
            pk.writeArrayBegin(l.size());
            for (Object o : l) pack(pk, o);
            pk.writeArrayEnd();
        } else {
            pk.write(v);
        }
    }

    private void serveFile(String path, OutputStream out) throws IOException {
        // The query is dropped: "/files/css/a.css?v=2" serves files/css/a.css under the folder.
        String rel = path.split("\\?")[0];
        // Paths outside /files/ or containing ".." get no file and so a 404 with an empty body.
        File file = rel.startsWith("/files/") && !rel.contains("..") ? new File(folder, rel.substring(1)) : null;
        boolean found = file != null && file.isFile();
        log("GET " + path + (found ? "" : " -> 404"));
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        String name = rel.toLowerCase();
        // The content type is chosen from the lower-cased extension, with octet-stream for
        // anything unlisted.
        String type = name.endsWith(".css") ? "text/css" : name.endsWith(".js") ? "application/javascript"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html"
                : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        // max-age is in seconds: 60000 ms gives 60. Content-Length and Connection: close tell the
        // client where the body ends.
        out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nCache-Control: max-age=" + MAX_AGE / 1000
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** The list of commands in a folder file; an empty list when there is none. */
    private List<Object> commands(String file) throws IOException {
        // A missing file is logged and yields an empty list, so callers still send their response
        // commands.
        String json = read(file);
        if (json == null) log("no file " + file + ", answering no commands");
        return json != null ? GSON.fromJson(json, new TypeToken<List<Object>>() {}.getType()) : new ArrayList<>();
    }

    private String read(String file) throws IOException {
        File f = new File(folder, file);
        // Anything that is not a regular file, including a directory, reads as null.
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static Map<String, Object> command(String name, Map<String, Object> params) {
        return map("name", name, "params", params);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments alternate key and value; keys must be strings, and a repeated key keeps its
        // last value.
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** A line up to LF without its CR; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes one char, so lines are read as single-byte text; a CR anywhere in the
        // line is dropped.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            // At end of stream a partial last line is still returned; only an empty one gives
            // null.
            if (c == -1) return sb.length() > 0 ? sb.toString() : null;
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    private static void log(String message) {
        System.out.println("[backend] " + message);
    }

    /** Runs the stand-in alone: [--folder DIR] [--port N] [--msgpack] [--gzip]. */
    public static void main(String[] args) throws Exception {
        // The default folder is relative to the working directory.
        File folder = new File("example/backend");
        int port = 0;
        boolean msgpack = false, gzip = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                // --folder and --port consume the next argument as their value.
                case "--folder": folder = new File(args[++i]); break;
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--msgpack": msgpack = true; break;
                case "--gzip": gzip = true; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        new StandInBackend(msgpack, gzip).start(folder, port);
        // The server threads are daemons, so blocking here on the current thread keeps the process
        // serving until it is interrupted or killed.
        Thread.currentThread().join();
    }
}
