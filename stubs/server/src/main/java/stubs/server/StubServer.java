// Stand-in for the app's servers (main API, campaign, skill match, market, SendBird Desk, images, stubs.example):
// one process on :80 (http) and :443 (https), dispatching on the Host header.
package stubs.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.net.ssl.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Runs one HTTP listener and, when the HTTPS port is positive, one HTTPS listener that loads its
 * key from server.p12. Both share one handler, which wraps each exchange in a Req, routes it by
 * Host header and path prefix to the per-service handlers, and writes back the Res they return.
 * Routing runs under a lock on the class, so handlers use the shared state one request at a time
 * even though each listener has eight worker threads. A null result becomes a 404, a thrown Fail
 * sends its own response, and any other exception becomes a 500. Req reads the body once, then
 * parses the form, JSON and multipart forms of it only when first asked for.
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static State state;

    public static void main(String[] args) throws Exception {
        // The desk host (desk-api-<app id>.sendbird.com) holds underscores, which the JDK's TLS server rejects as an SNI
        // name; there is one certificate for all hosts, so the server ignores SNI.
        System.setProperty("jdk.tls.server.disableExtensions", "server_name");
        state = State.load();
        String bind = System.getProperty("stub.bind", "127.0.0.1");
        int http = Integer.getInteger("stub.http.port", 80), https = Integer.getInteger("stub.https.port", 443);
        HttpHandler h = StubServer::handle;
        HttpServer s = HttpServer.create(new InetSocketAddress(bind, http), 50);
        s.createContext("/", h);
        s.setExecutor(Executors.newFixedThreadPool(8));
        s.start();
        if (https > 0) {
            String dir = System.getProperty("stub.tls.dir", defaultTlsDir());
            char[] pw = System.getProperty("stub.tls.password", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of(dir, "server.p12"))) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer t = HttpsServer.create(new InetSocketAddress(bind, https), 50);
            t.setHttpsConfigurator(new HttpsConfigurator(ctx));
            t.createContext("/", h);
            t.setExecutor(Executors.newFixedThreadPool(8));
            t.start();
        }
        log("stub server on " + bind + " http:" + http + " https:" + https);
    }

    static String defaultTlsDir() {
        try {
            Path p = Path.of(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return p.getParent().resolve("tls").toString();   // target/stub-server.jar or target/classes -> target/tls
        } catch (Exception e) { return "tls"; }
    }

    static void log(String s) { System.out.println(s); System.out.flush(); }

    static void handle(HttpExchange x) throws IOException {
        Res r;
        Req q = null;
        try {
            q = new Req(x);
            synchronized (StubServer.class) { r = route(q); }
        } catch (Fail f) {
            r = f.res;
        } catch (Exception e) {
            e.printStackTrace();
            r = Res.json(500, o("message", "Server error: " + e));
        }
        if (r == null) r = Res.json(404, o("message", "Not found"));
        log((q == null ? "?" : q.method + " " + q.host + q.path) + " -> " + r.status);
        x.getResponseHeaders().set("Content-Type", r.type);
        byte[] b = r.body;
        x.sendResponseHeaders(r.status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream os = x.getResponseBody()) { os.write(b); }
        x.close();
    }

    static Res route(Req q) throws Exception {
        String h = q.host, p = q.path;
        if (h.equals("stubs.example")) return StubsApi.handle(q);
        if (h.startsWith("desk-api-") && h.endsWith(".sendbird.com")) return StubsApi.desk(q);
        if (p.startsWith("/files/") && (h.equals("api.example") || h.equals("campaign.example"))) return file(p.substring(7));
        switch (h) {
            case "api.example":
                if (p.startsWith("/api/v1/web/api/market/")) return MarketApi.image(q, p.substring(23), "category/icon/", "subcategory/icon/");
                return p.startsWith("/api/v1/") ? MainApi.handle(q, p.substring(8)) : null;
            case "campaign.example": return p.startsWith("/api/web/v1/") ? CampaignApi.handle(q, p.substring(12)) : null;
            case "host2.example": return p.startsWith("/skill-match/mobile/api/") ? SkillMatchApi.handle(q, p.substring(24)) : null;
            case "market-api.example": return p.startsWith("/api/v1/") ? MarketApi.handle(q, p.substring(8)) : null;
            case "market.example":
                return p.startsWith("/api/v1/web/api/market/") ? MarketApi.image(q, p.substring(23), "advert/image/", "buy/request/image/", "profile/picture/") : null;
            case "mymarket.example":
                return p.startsWith("/api/v1/web/api/market/") ? MarketApi.image(q, p.substring(23), "subcategory/icon/") : null;
            default: return null;
        }
    }

    static Res file(String name) {
        State.Blob b = state.files.get(name);
        return b == null ? Res.json(404, o("message", "No such file")) : new Res(200, b.type, b.data);
    }

    /** Ordered JSON object from key/value pairs. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static int num(String s, int def) {
        try { return s == null ? def : (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    /** A response; handlers return one or throw Fail. */
    static final class Res {
        final int status; final String type; final byte[] body;
        Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Res json(int status, Object o) { return new Res(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8)); }
        static Res ok(Object o) { return json(200, o); }
    }

    static final class Fail extends RuntimeException {
        final Res res;
        Fail(int status, Object body) { super(null, null, false, false); res = Res.json(status, body); }
    }

    record Part(String name, String filename, String type, byte[] data) {
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    /** A request: query, form, JSON and multipart bodies read on demand. */
    static final class Req {
        final HttpExchange x; final String method, host, path; final byte[] body;
        final Map<String, String> query; Map<String, String> form; Map<String, Part> parts; JsonElement json;

        Req(HttpExchange x) throws IOException {
            this.x = x;
            method = x.getRequestMethod();
            String h = Optional.ofNullable(x.getRequestHeaders().getFirst("Host")).orElse("").toLowerCase(Locale.ROOT);
            host = h.replaceFirst(":\\d+$", "");
            path = x.getRequestURI().getPath();
            query = decode(x.getRequestURI().getRawQuery());
            try (InputStream in = x.getRequestBody()) { body = in.readAllBytes(); }
        }

        String header(String n) { return x.getRequestHeaders().getFirst(n); }
        String type() { return Optional.ofNullable(header("Content-Type")).orElse("").toLowerCase(Locale.ROOT); }

        /** A parameter from the query, the form, or a multipart text part. */
        String p(String n) {
            if (query.containsKey(n)) return query.get(n);
            if (type().startsWith("application/x-www-form-urlencoded")) {
                if (form == null) form = decode(new String(body, StandardCharsets.UTF_8));
                return form.get(n);
            }
            Part pt = part(n);
            return pt == null || pt.filename != null ? null : pt.text();
        }

        JsonObject json() {
            if (json == null) {
                try { json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)); } catch (JsonParseException e) { json = JsonNull.INSTANCE; }
            }
            if (!json.isJsonObject()) throw new Fail(400, o("message", "A JSON object body is required"));
            return json.getAsJsonObject();
        }

        Part part(String n) {
            if (parts == null) parts = multipart();
            return parts.get(n);
        }

        private Map<String, Part> multipart() {
            Map<String, Part> m = new HashMap<>();
            String ct = Optional.ofNullable(header("Content-Type")).orElse("");
            int bi = ct.indexOf("boundary=");
            if (!ct.toLowerCase(Locale.ROOT).startsWith("multipart/") || bi < 0) return m;
            byte[] delim = ("--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2;                                    // CRLF after the boundary
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attr(head, "name"), file = attr(head, "filename"), type = "application/octet-stream";
                for (String line : head.split("\r\n"))
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) type = line.substring(13).trim();
                if (name != null) m.put(name, new Part(name, file, type, data));
                pos = next;
            }
            return m;
        }

        private static String attr(String head, String a) {
            java.util.regex.Matcher mt = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
            return mt.find() ? mt.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = from; i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        static Map<String, String> decode(String s) {
            Map<String, String> m = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) return m;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            return m;
        }
    }
}
