package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stub back end: the replacement, for runs and tests, of the company's REST back end that the Ventas
 * app talks to (api/Service.java: the API_SERVER base URL joined with a WS_* path). It listens on
 * 127.0.0.1, takes each request as the app sends it (POST with form fields, a JSON body or a
 * multipart body, at the path spelled as in Service, with or without its trailing "/" or space) and
 * answers with the JSON keys that the app's response classes read, or with a PDF/HTML document.
 *
 * The data lives in memory, one Store per database (LIVE, DEV), seeded from data/stubserver/seed.json;
 * new/modify/delete requests change it, and lists, totals and counts are computed from it. login/
 * checks usuario and password and gives a hash; every other request must carry usuario, hash and
 * database of a live session, or it gets "Authentication Error" / "Authentication Timeout", the texts
 * that the app treats as an expired session.
 *
 * Run: java -cp out:gson.jar:stubs/server/data stubserver.StubServer 18080 [seed.json]
 * Tests: StubServer s = StubServer.start(0); ... s.getUrl() ... s.stop();
 */
public final class StubServer {

    /** What a path does: gets the request, returns a JsonObject or a Doc, or throws Fail. */
    interface Handler {
        Object run(Req q) throws Exception;
    }

    /** A business error: answered as {"error": message} (or ["message"] where the app reads a list). */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** A document answer (PDF or HTML). */
    static final class Doc {
        final byte[] body;
        final String type;
        final String name;

        Doc(byte[] body, String type, String name) {
            this.body = body;
            this.type = type;
            this.name = name;
        }
    }

    private static final class Route {
        final Handler handler;
        final boolean open;
        final boolean errorList;

        Route(Handler handler, boolean open, boolean errorList) {
            this.handler = handler;
            this.open = open;
            this.errorList = errorList;
        }
    }

    static final class Session {
        final String usuario;
        final String database;
        long last;

        Session(String usuario, String database) {
            this.usuario = usuario;
            this.database = database;
            this.last = System.currentTimeMillis();
        }
    }

    /** One request: its path, its fields, the store of its database and the logged user. */
    static final class Req {
        final String path;
        final Map<String, String> p;
        final Map<String, byte[]> files;
        final Store st;
        final String database;
        final String baseUrl;
        final String remote;
        final StubServer server;
        JsonObject user;
        int total = -1;

        Req(String path, Map<String, String> p, Map<String, byte[]> files, Store st, String database, String baseUrl, String remote, StubServer server) {
            this.path = path;
            this.p = p;
            this.files = files;
            this.st = st;
            this.database = database;
            this.baseUrl = baseUrl;
            this.remote = remote;
            this.server = server;
        }

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return !get(key).isEmpty();
        }

        int num(String key, int def) {
            return has(key) ? (int) Store.n(get(key)) : def;
        }

        String usuario() {
            return Store.s(user, "usuario");
        }

        boolean seller() {
            return Store.i(user, "vendedor") == 1;
        }

        /** A permission flag of the logged user ("1" = granted). */
        boolean may(String permission) {
            return user != null && Store.s(user.getAsJsonObject("permisos"), permission).equals("1");
        }

        String need(String key, String message) {
            if (!has(key)) throw new Fail(message);
            return get(key);
        }
    }

    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, Store> stores = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();

    private StubServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        for (JsonElement db : seed.getAsJsonObject("settings").getAsJsonArray("databases")) {
            stores.put(db.getAsString().toUpperCase(), new Store(seed));
        }
        Account.routes(this);
        Clients.routes(this);
        Orders.routes(this);
        Budgets.routes(this);
        Payments.routes(this);
        Cheques.routes(this);
        Boxes.routes(this);
        Documents.routes(this);
        Products.routes(this);
        Messages.routes(this);
        Reports.routes(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
    }

    /** Starts on the port (0 = any free one) with the seed bundled in data/stubserver/seed.json. */
    public static StubServer start(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IOException("stubserver/seed.json is not on the class path");
            return new StubServer(port, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    /** Starts on the port (0 = any free one) with the seed read from a file. */
    public static StubServer start(int port, Path seedFile) throws IOException {
        return new StubServer(port, JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL to store as the app's API_SERVER setting; it ends in "/" like Service's. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StubServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Stub back end listening on " + s.getUrl());
    }

    // ---- routing table ----

    /** A path that needs a session; the path is given as Service spells it. */
    void on(String path, Handler h) {
        routes.put(key(path), new Route(h, false, false));
    }

    /** Like on(), for answers whose "error" the app reads as a list of texts. */
    void onListError(String path, Handler h) {
        routes.put(key(path), new Route(h, false, true));
    }

    /** A path that needs no session (login, files). */
    void open(String path, Handler h) {
        routes.put(key(path), new Route(h, true, false));
    }

    private static String key(String path) {
        String k = path.trim();
        while (k.endsWith("/")) k = k.substring(0, k.length() - 1).trim();
        int slash = k.lastIndexOf('/');
        return slash >= 0 ? k.substring(slash + 1) : k;
    }

    Store store(String database) {
        return stores.get(database.toUpperCase());
    }

    String newSession(String usuario, String database) {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        StringBuilder hash = new StringBuilder();
        for (byte x : b) hash.append(String.format("%02x", x));
        sessions.put(hash.toString(), new Session(usuario, database.toUpperCase()));
        return hash.toString();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getPath();
            String path = key(rawPath);
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), params);
            readBody(ex, params, files);
            int file = rawPath.indexOf("/archivo/");
            if (file >= 0) { // a file path: archivo/<database>/<file id>/<name>, or archivo/<database>/<tipo>/<record id>.pdf
                String[] part = rawPath.substring(file + 9).split("/");
                path = "archivo";
                params.put("database", part[0]);
                // fewer parts name no file: the handler finds none (404 below)
                if (part.length >= 3) {
                    if (part[1].matches("\\d+")) {
                        params.put("id", part[1]);
                    } else {
                        params.put("tipo", part[1]);
                        params.put("id", part[2].replaceFirst("\\.pdf$", ""));
                    }
                }
            }

            Route route = routes.get(path);
            if (route == null) {
                JsonObject o = new JsonObject();
                o.addProperty("error", "Servicio inexistente: " + path);
                send(ex, 404, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String database = params.containsKey("database") && !params.get("database").trim().isEmpty()
                    ? params.get("database").trim().toUpperCase() : "LIVE";
            Store st = store(database);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/";
            Req q = new Req(path, params, files, st == null ? store("LIVE") : st, database, base,
                    ex.getRemoteAddress().getAddress().getHostAddress(), this);

            Object answer;
            synchronized (this) {
                String authError = route.open ? null : (st == null ? "Authentication Error" : authenticate(q));
                if (authError != null) {
                    answer = error(q, authError, route.errorList);
                } else {
                    try {
                        answer = route.handler.run(q);
                    } catch (Fail f) {
                        answer = error(q, f.getMessage(), route.errorList);
                    }
                }
            }
            if (answer instanceof Doc) {
                Doc d = (Doc) answer;
                ex.getResponseHeaders().add("Content-Disposition", "inline; filename=\"" + d.name + "\"");
                send(ex, 200, d.type, d.body);
            } else {
                JsonObject o = (JsonObject) answer;
                if (!o.has("api")) o.add("api", api(q));
                // a file path answers no file with 404, as a file host does
                send(ex, path.equals("archivo") ? 404 : 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("error", "Error interno: " + e);
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Null when usuario/hash/database belong to a live session; else the error text the app looks for. */
    private String authenticate(Req q) {
        Session s = sessions.get(q.get("hash"));
        if (s == null || !s.usuario.equalsIgnoreCase(q.get("usuario")) || !s.database.equalsIgnoreCase(q.database)) {
            return "Authentication Error";
        }
        long timeout = (long) Store.n(q.st.setting("session_timeout_minutes")) * 60_000L;
        if (timeout > 0 && System.currentTimeMillis() - s.last > timeout) {
            sessions.remove(q.get("hash"));
            return "Authentication Timeout";
        }
        s.last = System.currentTimeMillis();
        q.user = q.st.find("usuarios", "usuario", s.usuario);
        return q.user == null ? "Authentication Error" : null;
    }

    private JsonObject error(Req q, String message, boolean asList) {
        JsonObject o = new JsonObject();
        if (asList) {
            com.google.gson.JsonArray a = new com.google.gson.JsonArray();
            a.add(message);
            o.add("error", a);
        } else {
            o.addProperty("error", message);
        }
        return o;
    }

    /** The "api" block that every answer carries (Api entity keys). */
    JsonObject api(Req q) {
        JsonObject a = new JsonObject();
        a.addProperty("timestamp", Store.now());
        a.addProperty("ip", q.remote);
        a.addProperty("app_latest", q.st.setting("app_latest"));
        a.addProperty("app_min", q.st.setting("app_min"));
        a.addProperty("database", q.database);
        a.addProperty("action", q.path);
        a.addProperty("description", "Ventas - " + q.path);
        a.addProperty("record_total", q.total >= 0 ? String.valueOf(q.total) : "");
        a.addProperty("hostname", q.st.setting("hostname"));
        a.addProperty("server_addr", "127.0.0.1");
        a.addProperty("remote_addr", q.remote);
        a.addProperty("server_name", q.st.setting("server_name"));
        a.addProperty("api_url", q.baseUrl);
        return a;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            body = b.toByteArray();
        }
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type, params, files);
        } else if (text.startsWith("{")) {
            // JSON bodies (sent with the form content type by OkHttpRequestBuilder.buildJsonRequest)
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            parseForm(text, params);
        }
    }

    private static void parseForm(String text, Map<String, String> params) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        int at = type.indexOf("boundary=");
        if (at < 0) return;
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] raw = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) files.put(name.group(1), raw);
            else params.put(name.group(1), new String(raw, StandardCharsets.UTF_8));
        }
    }
}
