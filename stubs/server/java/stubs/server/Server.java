// Stand-in for the app's own REST backend (the REST, notifications and ads hosts) and Instagram's
// sign-in, which can't be had: a small HTTP server on loopback that keeps its data in memory and
// answers in the shapes the app's parsers read. Start it alone with:
// java -cp <classes>:<gson> stubs.server.Server [port]
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The HTTP side: listens on loopback, turns each request into a {@link Req} and hands it to
 * {@link Api} under the store's lock. The seed accounts come from stubs/server/seed.json (relative
 * to the working directory) when that file exists.
 */
public class Server {
    static final Gson GSON = new Gson();

    public final Store store = new Store();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Api api = new Api(store);

    private Server(int port) throws IOException {
        store.load(Paths.get("stubs/server/seed.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the given loopback port, 0 for a free one. */
    public static Server start(int port) throws IOException {
        return new Server(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server on http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange x) throws IOException {
        Object out;
        int code = 200;
        try {
            Req r = new Req(x);
            synchronized (store) {
                String host = x.getRequestHeaders().getFirst("Host");
                store.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
                r.me = store.users.get(store.tokens.get(r.p.get("access_token")));
                out = api.route(r);
            }
        } catch (Fail f) {
            code = f.code;
            out = Store.m("error", true, "message", f.msg);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = Store.m("error", true, "message", String.valueOf(e));
        }
        byte[] b;
        String type = "application/json; charset=utf-8";
        if (out instanceof Store.Media md) {
            b = md.data;
            type = md.type;
        } else if (out instanceof URI to) {
            x.getResponseHeaders().set("Location", to.toString());
            code = 302;
            b = new byte[0];
        } else {
            b = GSON.toJson(out).getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Cache-Control", "no-cache");
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    /** An error answer: the status code and the "message" the app shows (a text or a list). */
    static class Fail extends RuntimeException {
        final int code;
        final Object msg;

        Fail(int code, Object msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * One request. The path loses its "/api/vN/" prefix, repeated and trailing slashes; the query,
     * a JSON body (nested objects as "a[b]") and multipart text parts all land in {@link #p};
     * multipart files in {@link #files}. Values need not be encoded, and bare words such as
     * "null" between '&'s are skipped.
     */
    static class Req {
        final String method, path;
        final String[] seg;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Store.Media> files = new HashMap<>();
        final byte[] body;
        Store.User me;

        Req(HttpExchange x) throws IOException {
            String over = x.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            method = over != null ? over.toUpperCase() : x.getRequestMethod();
            path = x.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "")
                    .replaceFirst("^api/v\\d+/", "");
            seg = path.split("/");
            for (int i = 0; i < seg.length; i++) seg[i] = decode(seg[i]);
            String q = x.getRequestURI().getRawQuery();
            for (String kv : q == null ? new String[0] : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
            body = x.getRequestBody().readAllBytes();
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (ct.contains("json") && body.length > 0) {
                JsonElement e = new JsonParser().parse(new String(body, UTF_8));
                if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> {
                    if (en.getValue().isJsonObject()) {
                        en.getValue().getAsJsonObject().entrySet().forEach(in -> put(en.getKey() + "[" + in.getKey() + "]", in.getValue()));
                    } else {
                        put(en.getKey(), en.getValue());
                    }
                });
            } else if (ct.contains("multipart")) {
                Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
                if (bm.find()) multipart(bm.group(1));
            }
        }

        private void put(String k, JsonElement v) {
            if (!v.isJsonNull()) p.put(k, v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }

        private void multipart(String boundary) {
            Pattern name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\""), type = Pattern.compile("Content-Type: *([^\r\n;]+)");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int i = part.indexOf("\r\n\r\n");
                Matcher n = name.matcher(i < 0 ? "" : part.substring(0, i));
                if (!n.find()) continue;
                byte[] v = part.substring(i + 4, Math.max(i + 4, part.length() - 2)).getBytes(ISO_8859_1);
                if (part.substring(0, i).contains("filename=")) {
                    Matcher t = type.matcher(part.substring(0, i));
                    files.put(n.group(1), new Store.Media(v, t.find() ? t.group(1).trim() : "application/octet-stream"));
                } else {
                    p.put(n.group(1), new String(v, UTF_8));
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        /** True for this method and a path of the same length whose parts match ("*" matches any). */
        boolean is(String m, String pattern) {
            String[] ps = pattern.split("/");
            if (!method.equals(m) || ps.length != seg.length) return false;
            for (int i = 0; i < ps.length; i++) if (!ps[i].equals("*") && !ps[i].equals(seg[i])) return false;
            return true;
        }

        /** The signed-in user; a missing or unknown access_token answers 401. */
        Store.User me() {
            if (me == null) throw new Fail(401, "Invalid or expired access token");
            return me;
        }

        /** A parameter, or null when absent, empty of meaning ("null") or blank. */
        String s(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        String s(String k, String def) {
            return s(k) == null ? def : s(k);
        }

        String need(String k) {
            String v = s(k);
            if (v == null) throw new Fail(422, k + " is missing");
            return v;
        }

        long l(String k) {
            try {
                return s(k) == null ? 0 : (long) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String k, int def) {
            return s(k) == null ? def : (int) l(k);
        }

        boolean b(String k) {
            return "true".equals(s(k)) || "1".equals(s(k));
        }

        /** The path part at index i as a number; anything else is a 404. */
        long id(int i) {
            try {
                return Long.parseLong(seg[i]);
            } catch (NumberFormatException e) {
                throw new Fail(404, "Not found");
            }
        }
    }
}
