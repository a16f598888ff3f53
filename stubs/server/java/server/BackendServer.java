/*
 * Stand-in: a small working replacement of the app's own backend (not part of the app). It answers
 * the paths that the app's net/Request* classes name: each request is a form post with the fields
 * "token" and "params" (the request object as JSON), and each reply is the envelope that
 * BaseResponseMessage reads (res_code, result, message, time). Its data lives in stubs/server/data
 * and is kept in memory. It also serves static files (covers, pages) and the packs that the app
 * downloads from its storage host (BCS_HOST / BCS_BUCKET).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One API path: gets the call, returns the reply's result, or throws ApiError. */
    public interface Handler {
        JsonElement handle(Call call) throws ApiError;
    }

    /** A reply with a res_code other than 0. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its path, its params JSON, its token, and this server's host:port as the app reached it. */
    public static class Call {
        public final String path;
        public final JsonObject params;
        public final String token;
        public final String host;
        public final BackendServer server;

        Call(String path, JsonObject params, String token, String host, BackendServer server) {
            this.path = path;
            this.params = params;
            this.token = token;
            this.host = host;
            this.server = server;
        }

        /** A string field of params; "" when missing or null. */
        public String str(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public int num(String name, int def) {
            JsonElement e = params.get(name);
            if (e == null || e.isJsonNull() || e.getAsString().isEmpty()) return def;
            return e.getAsInt();
        }

        /** An address the app opens with "http://" + value: this server's host:port and the path. */
        public String url(String path) {
            return host + path;
        }
    }

    /** A static file or pack: its bytes and content type, made on demand. */
    public interface FileSource {
        byte[] get(String path, Call call) throws IOException;
    }

    public static final Gson GSON = new Gson();

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, FileSource> files = new HashMap<String, FileSource>();
    public final File dataDir;
    public final Store store;

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.store = new Store(this);
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Modules.install(this);
    }

    /** Starts on 127.0.0.1 at port (0: a free port), with the data folder stubs/server/data or -Dserver.data. */
    public static BackendServer start(int port) throws IOException {
        File data = new File(System.getProperty("server.data", "stubs/server/data"));
        final BackendServer s = new BackendServer(port, data);
        Thread accept = new Thread(() -> {
            while (!s.socket.isClosed()) {
                try {
                    final Socket c = s.socket.accept();
                    s.pool.execute(() -> s.serve(c));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "backend-accept");
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        pool.shutdownNow();
    }

    /** Registers an API path; it answers with and without a trailing slash. */
    public void route(String path, Handler h) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        routes.put(p, h);
    }

    /** Registers a GET file source for every path under prefix (e.g. "/bcs/"); the call's params hold the query's fields. */
    public void files(String prefix, FileSource source) {
        files.put(prefix, source);
    }

    /** Reads a JSON file of the data folder. */
    public JsonElement data(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    /** One HTTP/1.1 exchange a connection: request line, headers, body by Content-Length; the reply closes it. */
    private void serve(Socket c) {
        try {
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            String method = line[0];
            Map<String, String> headers = new HashMap<String, String>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            for (int off = 0, n; off < body.length && (n = in.read(body, off, body.length - off)) > 0; ) off += n;
            String target = line[1];
            int q = target.indexOf('?');
            String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), StandardCharsets.UTF_8);
            String query = q < 0 ? null : target.substring(q + 1);
            String host = headers.containsKey("host") ? headers.get("host") : "127.0.0.1:" + port();
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            respond(out, method, path, query, headers, body, host);
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private void respond(OutputStream out, String method, String path, String query, Map<String, String> headers,
                         byte[] body, String host) throws IOException {
        try {
            String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            Handler h = routes.get(p);
            if (h != null) {
                api(out, p, h, host, new String(body, StandardCharsets.UTF_8), query);
                return;
            }
            for (Map.Entry<String, FileSource> f : files.entrySet()) {
                if (path.startsWith(f.getKey())) {
                    byte[] file = f.getValue().get(path.substring(f.getKey().length()),
                            new Call(path, query == null ? new JsonObject() : GSON.toJsonTree(parseForm(query)).getAsJsonObject(), "", host, this));
                    if (file != null) {
                        sendFile(out, method, headers.get("range"), file, path);
                        return;
                    }
                }
            }
            send(out, "404 Not Found", "text/plain", null, "not found".getBytes(StandardCharsets.UTF_8), true);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(out, "500 Internal Server Error", "text/plain", null, String.valueOf(e).getBytes(StandardCharsets.UTF_8), true);
        }
    }

    private void api(OutputStream out, String path, Handler h, String host, String form, String query) throws IOException {
        Map<String, String> fields = parseForm(form);
        if (query != null) fields.putAll(parseForm(query));
        String params = fields.get("params");
        JsonObject json = params == null || params.isEmpty() ? new JsonObject() : JsonParser.parseString(params).getAsJsonObject();
        JsonObject reply = new JsonObject();
        try {
            JsonElement result = h.handle(new Call(path, json, fields.get("token"), host, this));
            reply.addProperty("res_code", 0);
            reply.add("result", result == null ? JsonNull.INSTANCE : result);
            reply.addProperty("message", "");
        } catch (ApiError e) {
            reply.addProperty("res_code", e.code);
            reply.add("result", new JsonObject());
            reply.addProperty("message", e.getMessage());
        }
        reply.addProperty("time", System.currentTimeMillis());
        send(out, "200 OK", "application/json;charset=utf-8", null, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), true);
    }

    /** Sends a whole file, or the part that a "Range: bytes=a-b" header asks for; HEAD sends headers only. */
    private void sendFile(OutputStream out, String method, String range, byte[] file, String path) throws IOException {
        String status = "200 OK";
        int from = 0, to = file.length - 1;
        StringBuilder extra = new StringBuilder("Content-MD5: " + md5(file) + "\r\nAccept-Ranges: bytes\r\n");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0].trim());
            if (r.length > 1 && !r[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(r[1].trim()));
            status = "206 Partial Content";
            extra.append("Content-Range: bytes " + from + "-" + to + "/" + file.length + "\r\n");
        }
        String type = path.endsWith(".htm") || path.endsWith(".html") ? "text/html;charset=utf-8"
                : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        byte[] part = java.util.Arrays.copyOfRange(file, from, Math.max(from, to + 1));
        boolean head = "HEAD".equals(method);
        send(out, status, type, extra.toString(), head ? file : part, !head);
    }

    /** Writes a reply whose Content-Length is body's length; the body itself only when withBody. */
    private static void send(OutputStream out, String status, String type, String extra, byte[] body, boolean withBody)
            throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\n" + (extra == null ? "" : extra) + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (withBody) out.write(body);
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') sb.append((char) b);
        }
        return sb.toString();
    }

    public static String md5(byte[] body) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend replacement listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
