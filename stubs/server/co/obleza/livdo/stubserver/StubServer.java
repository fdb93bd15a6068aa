// Stand-in for the workspace API (/api/v1/app/ and /api/v1/), the lock API (/lockapi/v1/) and the
// lock vendor's cloud (/v3/): one small HTTP server over an in-memory store, for tests and local runs.
package co.obleza.livdo.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@link #start(int)}; each start seeds a fresh store. Roots: {@code /api/v1/app/} and
 * {@code /api/v1/} (workspace API), {@code /lockapi/v1/} (lock API), {@code /v3/} (lock cloud).
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;
    private final Api api;

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.store = Store.seeded();
        this.api = new Api(store, this);
    }

    /** Binds 127.0.0.1 on the port (0 picks a free one) and starts serving a freshly seeded store. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer server = new StubServer(http, pool);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** The push token last sent for the member (community/member/device_id); no route reads it back. */
    public String deviceIdOf(String email) {
        synchronized (store) { return store.memberByEmail(email).deviceId; }
    }

    /** The amount captured under the payment id (paymentCapture/razorpay), or null; no route reads it back. */
    public Double capturedAmount(String paymentId) {
        synchronized (store) {
            for (Store.Payment p : store.payments) if (p.paymentId.equals(paymentId)) return p.amount;
            return null;
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server listening on " + server.baseUrl());
        System.out.println("Roots: " + server.baseUrl() + "api/v1/app/, " + server.baseUrl() + "api/v1/, "
                + server.baseUrl() + "lockapi/v1/, " + server.baseUrl() + "v3/");
        System.out.println("Seeded accounts (space " + server.store.space.id + "):");
        for (Store.Member m : server.store.members.values()) {
            System.out.println("  " + m.email + "  password " + (m.password == null ? "(not set)" : m.password)
                    + "  alternate_id " + m.alternateId + "  mobile " + m.mobile + "  "
                    + (m.type == 1 ? "owner of " : "member of ") + server.store.companies.get(m.companyId).name
                    + (server.store.lockAccounts.containsKey(m.mobile) ? "  (lock account registered)" : ""));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange);
            synchronized (store) {
                reply = api.dispatch(req);
            }
        } catch (RuntimeException e) {
            reply = Reply.json(500, Api.fail("Server error: " + e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.bytes);
            }
        } finally {
            exchange.close();
        }
    }

    /** What goes back: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status; this.type = type; this.bytes = bytes;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String page) {
            return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One multipart form part. */
    static final class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename; this.bytes = bytes;
        }

        String text() { return new String(bytes, StandardCharsets.UTF_8); }
    }

    /** A request: method, decoded path segments, query, headers and body. */
    static final class Req {
        final String method, path, contentType, authorization;
        final Map<String, List<String>> query = new HashMap<>();
        final byte[] body;
        Map<String, String> params = Collections.emptyMap();
        private JsonObject json;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            body = readAll(exchange.getRequestBody());
        }

        /** Matches "METHOD /a/{x}/c" against this request; on a match the {x} values go to params. */
        boolean matches(String method, String pattern) {
            if (!this.method.equals(method)) return false;
            String[] want = pattern.split("/");
            String[] got = path.split("/");
            if (want.length != got.length) return false;
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].startsWith("{")) found.put(want[i].substring(1, want[i].length() - 1), decode(got[i]));
                else if (!want[i].equals(got[i])) return false;
            }
            params = found;
            return true;
        }

        String param(String name) { return params.get(name); }
        int intParam(String name) { return toInt(params.get(name), -1); }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> queries(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        int intQuery(String name, int fallback) { return toInt(query(name), fallback); }

        /** The JSON body as an object; an empty or non-object body reads as {}. */
        JsonObject json() {
            if (json == null) {
                try {
                    json = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                } catch (JsonParseException e) {
                    json = null;
                }
                if (json == null) json = new JsonObject();
            }
            return json;
        }

        String str(String key) { return Api.str(json(), key); }

        Integer integer(String key) {
            Double d = number(key);
            return d == null ? null : d.intValue();
        }

        Double number(String key) {
            JsonElement e = json().get(key);
            if (e == null || !e.isJsonPrimitive()) return null;
            try {
                return e.getAsDouble();
            } catch (NumberFormatException ex) {
                return null;
            }
        }

        /** The parts of a multipart/form-data body by name, or null when the body is not one. */
        Map<String, Part> parts() {
            if (contentType == null || !contentType.startsWith("multipart/")) return null;
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!b.find()) return null;
            String all = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
            Map<String, Part> parts = new HashMap<>();
            for (String chunk : all.split(Pattern.quote("--" + b.group(1)))) {
                int headEnd = chunk.indexOf("\r\n\r\n");
                if (!chunk.startsWith("\r\n") || headEnd < 0 || !chunk.endsWith("\r\n")) continue;
                String head = chunk.substring(2, headEnd);
                String content = chunk.substring(headEnd + 4, Math.max(headEnd + 4, chunk.length() - 2));
                String name = attribute(head, "name");
                if (name != null) {
                    parts.put(name, new Part(attribute(head, "filename"), content.getBytes(StandardCharsets.ISO_8859_1)));
                }
            }
            return parts;
        }

        private static String attribute(String head, String name) {
            Matcher m = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }

        private static int toInt(String s, int fallback) {
            try {
                return s == null ? fallback : Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** A one-page PDF (Helvetica, 12 pt) with the given lines; characters outside ASCII become '?'. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT\n/F1 12 Tf\n18 TL\n56 780 Td\n");
        for (String line : lines) {
            text.append('(');
            for (char c : line.toCharArray()) {
                if (c == '(' || c == ')' || c == '\\') text.append('\\').append(c);
                else text.append(c >= 32 && c < 127 ? c : '?');
            }
            text.append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >>"
                        + " /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
