// Stand-in for the site's API server, written from the app's callers (R.string.api_url +
// "<endpoint>?..."): a small working replacement on 127.0.0.1:8765 that computes its answers from
// what it is sent and what it stores (Store). This file is the core: the HTTP server, the route
// table, the client_token check and the JSON helpers. The endpoints live in one class per area
// (Accounts, Photos, ...), each adding its routes in its register(), called from start().
//
// Adding an endpoint (in a class of its own area):
//   ApiServer.route("settings", req -> {             // client_token required, else HTTP 401
//       JsonObject answer = ApiServer.ok();
//       ApiServer.info(answer).addProperty("gps", req.account.gps);
//       return answer;                               // a JsonObject, or an ApiServer.Raw
//   });
// req.params holds every parameter (query string over form body), req.parts the multipart file
// parts, req.account the member of the client_token. Handlers run holding Store.get()'s lock.
//
// The app's success test (Utils.checkErrorMessages) is: the answer text holds "code":200. A
// refusal is HTTP 200 with {"info":{"code":403,"message":...}}; the app toasts info.message.
// A refusal's code must not be 401 (the app would log out), nor may it carry an "error" object (the
// app would read its "message" and "url"). A bad or missing client_token is HTTP 401.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class ApiServer {

    public static final int PORT = Integer.getInteger("standin.port", 8765);
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";
    /** What login hands out as profile_photo_path: the app appends "<db_id>/<file>". */
    public static final String PHOTOS_URL = BASE_URL + "photos/";

    /** Answers one request with a JsonObject (sent as JSON) or a Raw. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** A non-JSON answer: bytes with a content type (a photo, an HTML page). */
    public static final class Raw {
        final int status;
        final String contentType;
        final byte[] data;

        public Raw(int status, String contentType, byte[] data) {
            this.status = status;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A file part of a multipart/form-data body. */
    public static final class Part {
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public static final class Request {
        public final String method;
        /** The path without its leading "/", e.g. "login", "photos/100/1.jpg". */
        public final String path;
        /** Form body (urlencoded or multipart fields) first, then the query string over it. */
        public final Map<String, String> params;
        /** Multipart file parts by part name. */
        public final Map<String, Part> parts;
        public final byte[] body;
        /** The member of the client_token; null only on public routes. */
        public final Store.Account account;

        Request(String method, String path, Map<String, String> params, Map<String, Part> parts, byte[] body,
                Store.Account account) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.parts = parts;
            this.body = body;
            this.account = account;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null ? fallback : v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** The file part of that name, else the first file part whatever its name; null if none. */
        public Part file(String name) {
            Part p = parts.get(name);
            if (p == null && !parts.isEmpty()) {
                p = parts.values().iterator().next();
            }
            return p;
        }
    }

    private static final class Route {
        final Handler handler;
        final boolean needsToken;

        Route(Handler handler, boolean needsToken) {
            this.handler = handler;
            this.needsToken = needsToken;
        }
    }

    private static final Map<String, Route> routes = new HashMap<String, Route>();
    private static final Map<String, Route> prefixRoutes = new LinkedHashMap<String, Route>();
    private static HttpServer server;

    /** An endpoint that needs a valid client_token (else HTTP 401). */
    public static synchronized void route(String path, Handler handler) {
        routes.put(path, new Route(handler, true));
    }

    /** An endpoint open without a token (login, signup, ...); req.account is set if a valid token came. */
    public static synchronized void routePublic(String path, Handler handler) {
        routes.put(path, new Route(handler, false));
    }

    /** Open endpoints for every path that starts with prefix, e.g. "photos/". */
    public static synchronized void routePublicPrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, new Route(handler, false));
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        // The areas: each adds its routes.
        Accounts.register();
        Photos.register();
        Pictures.register();
        Profiles.register();
        Messenger.register();
        ChatFiles.register();
        Mail.register();
        SpeedDating.register();
        TravelCalendar.register();
        Members.register();
        Radar.register();
        Settings.register();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", ApiServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-api");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    // ---- JSON helpers ----

    /** {"info":{"code":200}} */
    public static JsonObject ok() {
        JsonObject info = new JsonObject();
        info.addProperty("code", 200);
        JsonObject answer = new JsonObject();
        answer.add("info", info);
        return answer;
    }

    /** {"info":{"code":200,"message":message}} */
    public static JsonObject ok(String message) {
        JsonObject answer = ok();
        info(answer).addProperty("message", message);
        return answer;
    }

    /** A refusal the app toasts: {"info":{"code":403,"message":message}}. */
    public static JsonObject refused(String message) {
        JsonObject info = new JsonObject();
        info.addProperty("code", 403);
        info.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("info", info);
        return answer;
    }

    /** The "info" object of an answer, to add fields to. */
    public static JsonObject info(JsonObject answer) {
        return answer.getAsJsonObject("info");
    }

    /**
     * One page (request parameter page, from 1) of size rows under key, with url_more "?page=<next>",
     * or "?page=-1" on the last page, as the app appends it after the endpoint.
     */
    public static <T> JsonObject page(Request req, List<T> all, int size, String key, Function<T, JsonObject> row) {
        int page = Math.max(1, req.intParam("page", 1));
        int from = Math.min((page - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        JsonArray rows = new JsonArray();
        for (T t : all.subList(from, to)) {
            rows.add(row.apply(t));
        }
        JsonObject answer = ok();
        info(answer).addProperty("url_more", "?page=" + (to < all.size() ? page + 1 : -1));
        info(answer).add(key, rows);
        return answer;
    }

    // ---- serving ----

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            // (the JDK server itself answers 400 to a target that starts with "//")
            String path = uri.getRawPath().substring(1);
            byte[] body = readAll(exchange.getRequestBody());

            Map<String, String> params = new LinkedHashMap<String, String>();
            Map<String, Part> parts = new LinkedHashMap<String, Part>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            } else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                Multipart.parse(body, type, params, parts);
            }
            parseQuery(uri.getRawQuery(), params);

            Route route = findRoute(path);
            if (route == null) {
                sendJson(exchange, 404, refused("Unknown endpoint."));
                return;
            }
            Store store = Store.get();
            synchronized (store) {
                Store.Account account = store.accountByToken(params.get("client_token"));
                if (route.needsToken && account == null) {
                    JsonObject answer = new JsonObject();
                    JsonObject info = new JsonObject();
                    info.addProperty("code", 401);
                    info.addProperty("message", "Invalid token.");
                    answer.add("info", info);
                    sendJson(exchange, 401, answer);
                    return;
                }
                if (account != null) {
                    account.lastSeen = System.currentTimeMillis();
                }
                Object out = route.handler.handle(new Request(exchange.getRequestMethod(), path, params,
                        Collections.unmodifiableMap(parts), body, account));
                if (out instanceof Raw) {
                    Raw raw = (Raw) out;
                    exchange.getResponseHeaders().set("Content-Type", raw.contentType);
                    send(exchange, raw.status, raw.data);
                } else {
                    sendJson(exchange, 200, (JsonObject) out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            send(exchange, 500, ("stand-in failed: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Route findRoute(String path) {
        synchronized (ApiServer.class) {
            Route route = routes.get(path);
            if (route == null) {
                for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        return e.getValue();
                    }
                }
            }
            return route;
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        if (exchange.getRequestMethod().equalsIgnoreCase("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** name=value pairs joined by "&", URL-decoded; later pairs win. */
    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    /**
     * URL-decoding that also takes raw values (some callers send them unencoded): "+" is a space,
     * "%XX" a byte, and a "%" not followed by two hex digits stays as it is.
     */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
                i++;
            } else if (c == '%' && i + 2 < s.length()
                    && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 3;
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }
}
