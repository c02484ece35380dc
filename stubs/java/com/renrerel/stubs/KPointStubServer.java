/*
 * Stand-in for the KPoint REST server, for tests and local runs (the real one can't be had here).
 *
 * Plain JDK HttpServer on 127.0.0.1 plus org.json; all data in memory, seeded from stubs/data/kpoint.json.
 * A request names its domain by the host of its Host header (any port): in the shipped data "127.0.0.1" is the
 * domain "acme", where the app is allowed, and "localhost" is "globex", where it is refused; so one server on
 * one port serves both. Refusals answer a 4xx status with {"error":{"code":…,"message":…}}.
 * The endpoints of one kapsule (viewer, media, offline, upload) are in KPointStubKapsules; its media files in
 * stubs/media (beside the data file's folder).
 *
 * Alone:  java -cp <classes>:<org.json> com.renrerel.stubs.KPointStubServer <port> [dataFile]
 * Tests:  server = new KPointStubServer(0, dataFile); server.start(); … server.getPort(); … server.stop();
 *         server.refuseUploads(true) makes the upload target refuse chunks (503) until set back;
 *         server.offlineAnalytics() holds the offline analytics the app has posted.
 */
package com.renrerel.stubs;

import com.renrerel.stubs.KPointStubData.Domain;
import com.renrerel.stubs.KPointStubData.Session;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class KPointStubServer {

    /** A refusal: sent as the error envelope with this status. */
    static final class StubError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        StubError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: its params (query, form or JSON body merged), domain and session. */
    static final class Call {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        /** the file parts of a multipart body, by name */
        final Map<String, byte[]> files = new LinkedHashMap<>();
        Matcher m;
        Domain domain;
        Session session;
        String hostPort;
        String port;
        String base;

        Call(HttpExchange ex) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
        }

        String param(String name) {
            return params.get(name);
        }

        String need(String name) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) {
                throw new StubError(400, "MISSING_PARAM", "Parameter " + name + " is required");
            }
            return v;
        }

        int num(String name, int def) {
            try {
                int n = params.containsKey(name) ? Integer.parseInt(params.get(name).trim()) : def;
                if (n < 0) {
                    throw new NumberFormatException();
                }
                return n;
            } catch (NumberFormatException e) {
                throw new StubError(400, "BAD_PARAM", "Parameter " + name + " must be a number >= 0");
            }
        }

        JSONObject me() {
            return session == null ? null : session.user;
        }

        JSONObject user() {
            return required(me());
        }
    }

    /** What a handler answers when it is not plain JSON. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    private static final class Route {
        final Set<String> methods = new LinkedHashSet<>();
        final Pattern pattern;
        final Handler handler;

        Route(String methods, String regex, Handler handler) {
            for (String m : methods.split("\\|")) {
                this.methods.add(m);
            }
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private final int requestedPort;
    private final KPointStubData data;
    private final List<Route> routes = new ArrayList<>();
    private final KPointStubKapsules kapsules;
    private HttpServer server;
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private final List<String> offlineAnalytics = new CopyOnWriteArrayList<>();
    private volatile boolean refuseUploads;
    private volatile int refusedChunks;

    public KPointStubServer(int port, File dataFile) throws Exception {
        this.requestedPort = port;
        this.data = new KPointStubData(dataFile);
        this.kapsules = new KPointStubKapsules(this, data, new File(dataFile.getAbsoluteFile().getParentFile().getParentFile(), "media"));
        addRoutes();
    }

    public static void main(String[] args) throws Exception {
        final KPointStubServer s = new KPointStubServer(Integer.parseInt(args[0]),
                new File(args.length > 1 ? args[1] : "stubs/data/kpoint.json"));
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        for (Domain d : s.data.domains) {
            System.out.println("KPoint stand-in: domain " + d.name + " at http://" + d.host + ":" + s.getPort());
        }
    }

    /** One dispatcher thread handles every exchange, so the data needs no locks. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** While set, the upload target answers every chunk with 503. */
    public void refuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    boolean refusesUploads() {
        if (refuseUploads) {
            refusedChunks++;
        }
        return refuseUploads;
    }

    /** The problem reports the app has sent, oldest first. */
    public List<JSONObject> reports() {
        return reports;
    }

    /** The offline analytics files the app has posted (their data), oldest first. */
    public List<String> offlineAnalytics() {
        return offlineAnalytics;
    }

    /** How many chunks the upload target has refused. */
    public int refusedChunks() {
        return refusedChunks;
    }

    static JSONObject required(JSONObject me) {
        if (me == null) {
            throw new StubError(401, "AUTH_REQUIRED", "Sign in first");
        }
        return me;
    }

    void route(String methods, String regex, Handler handler) {
        routes.add(new Route(methods, regex, handler));
    }

    private void addRoutes() {
        // sign-in, app and user
        route("GET", "/api/v3/domains", this::domains);
        route("GET", "/api/v3/app/validate", this::validateApp);
        route("GET", "/api/v3/app/menu", this::menu);
        route("GET|POST", "/app/auth/login", this::login);
        route("GET", "/authenticate/success", c -> new Reply(200, HTML, html("Signed in", "<p>You are signed in.</p>")));
        route("GET", "/api/v3/auth/google", this::googleSignIn);
        route("GET", "/api/v3/auth/validate", this::validateToken);
        route("GET|POST", "/api/v3/auth/logout", this::logout);
        route("GET", "/api/v3/auth/touch", this::touchSession);
        route("GET", "/api/v3/users/me", c -> c.domain.userJson(c.user(), c.hostPort));
        route("GET|PUT", "/api/v3/users", this::userTopics);
        route("GET", "/api/v3/users/search", this::userSearch);
        route("GET|POST|DELETE", "/api/v3/users/lists", this::savedLists);
        route("PUT", "/api/v3/users/(\\d+)", this::gdprConsent);
        route("GET", "/api/v3/terms", this::terms);
        route("POST", "/api/v3/reports", this::report);
        route("GET", "/api/v3/topics", this::topics);
        route("GET", "/api/v3/topics/popular", this::popularTopics);
        route("POST", "/api/v3/devices", this::registerDevice);
        route("GET", "/api/v3/devices/unregister", this::unregisterDevice);
        // kapsule lists and search
        route("GET", "/api/v3/videos", c -> videos(c, c.need("scope")));
        route("GET", "/api/v3/videos/(recommended|live|recordings|mylive)", c -> videos(c, c.m.group(1)));
        route("GET", "/api/v3/search", this::search);
        route("GET", "/api/v3/search/suggestions", this::suggestions);
        route("GET", "/api/v3/videos/([^/]+)", c -> c.domain.kapsuleJson(c.domain.kapsule(c.m.group(1), c.me()), c.base, c.me()));
        route("GET", "/api/v3/videos/([^/]+)/related", this::related);
        route("GET", "/api/v3/videos/([^/]+)/lists", c -> c.domain.listsOf(c.user(), c.domain.kapsule(c.m.group(1), c.me()).getString("id")));
        // channels
        route("GET", "/api/v3/channels", this::channels);
        route("GET", "/api/v3/channels/feed", this::channelFeed);
        route("GET", "/api/v3/channels/([^/]+)", c -> c.domain.channelJson(c.domain.channel(c.m.group(1)), c.base, c.me()));
        route("GET", "/api/v3/channels/([^/]+)/(videos|contents|content)", this::channelContents);
        route("POST|DELETE", "/api/v3/channels/([^/]+)/subscription", this::subscription);
        // playlists (PlaylistsManager turns the video_suffix "/v2/playlist" into "/v3/playlists")
        route("GET", "/api/v3/playlists", this::playlists);
        route("GET", "/api/v3/playlists/(\\d+)", c -> c.domain.playlistJson(c.domain.playlist(c.m.group(1)), c.base));
        route("GET", "/api/(?:v3/playlists|v2/playlist)/(\\d+)/videos", this::playlistVideos);
        route("GET", "/api/v1/xapi/playlist/(\\d+)", this::playlistWithVideos);
        route("GET", "/api/v1/xapi/playlist/(\\d+)/kapsules", this::playlistVideos);
        // the endpoints of one kapsule: playback, artifacts, live, media, offline, upload (before analytics: quiz answers)
        kapsules.addRoutes();
        // analytics: a started playback counts a view, offline analytics are kept, the rest is taken and dropped
        route("GET|POST", "/api/v3/analytics/.+|/api/v1/xapi/kapsule/[^/]+/track/.+|/api/v3/videos/[^/]+/track/.+", this::analytics);
        // web links and images the JSON hands out
        route("GET", "/(videos|channels|playlists)/([^/]+)", this::webPage);
        route("GET", "/images/(video|channel|playlist)/([^/]+)\\.png", this::image);
    }

    // ---- transport

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = toReply(dispatch(new Call(ex)));
        } catch (StubError e) {
            reply = error(e.status, e.code, e.getMessage());
        } catch (Exception e) {
            reply = error(500, "SERVER_ERROR", String.valueOf(e));
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", reply.type);
        for (Map.Entry<String, String> e : reply.headers.entrySet()) {
            h.add(e.getKey(), e.getValue());
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Object dispatch(Call c) throws Exception {
        Route found = null;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(c.path);
            if (m.matches()) {
                found = r;
                if (r.methods.contains(c.method)) {
                    c.m = m;
                    prepare(c);
                    return r.handler.handle(c);
                }
            }
        }
        throw found == null ? new StubError(404, "NOT_FOUND", "No such API: " + c.path)
                : new StubError(405, "METHOD_NOT_ALLOWED", c.method + " is not served on " + c.path);
    }

    /** Reads params, the domain (Host header) and the session (Authorization header or ksid cookie). */
    private void prepare(Call c) throws Exception {
        HttpExchange ex = c.ex;
        parseForm(ex.getRequestURI().getRawQuery(), c.params);
        byte[] raw = readAll(ex.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim(), c);
        } else if (type.contains("json") && !body.trim().isEmpty()) {
            JSONObject json = body.trim().startsWith("[") ? new JSONArray(body).optJSONObject(0) : new JSONObject(body);
            Iterator<String> keys = json == null ? null : json.keys();
            while (keys != null && keys.hasNext()) {
                String k = keys.next();
                c.params.put(k, json.get(k).toString());
            }
        } else {
            parseForm(body, c.params);
        }
        c.hostPort = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        c.base = "http://" + c.hostPort;
        int colon = c.hostPort.lastIndexOf(':');
        String host = colon < 0 ? c.hostPort : c.hostPort.substring(0, colon);
        c.port = colon < 0 ? "" : c.hostPort.substring(colon);
        c.domain = data.domainForHost(host);
        if (c.domain == null) {
            throw new StubError(404, "UNKNOWN_DOMAIN", "No KPoint domain at " + c.hostPort);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? null : auth.trim().substring(auth.trim().lastIndexOf(' ') + 1);
        c.session = data.session(token, c.domain);
        if (c.session == null) {
            c.session = data.session(cookie(ex, "ksid"), c.domain);
        }
    }

    private static Reply toReply(Object out) {
        if (out instanceof Reply) {
            return (Reply) out;
        }
        return new Reply(200, JSON, out.toString());
    }

    static Reply error(int status, String code, String message) {
        try {
            JSONObject e = new JSONObject().put("code", code).put("message", message);
            return new Reply(status, JSON, new JSONObject().put("error", e).toString());
        } catch (Exception x) {
            throw new IllegalStateException(x);
        }
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Parts with a filename go to files, the others to params. */
    private static void parseMultipart(byte[] raw, String boundary, Call c) {
        String s = new String(raw, StandardCharsets.ISO_8859_1), delimiter = "--" + boundary;
        for (int at = s.indexOf(delimiter); at >= 0 && !s.startsWith("--", at + delimiter.length()); ) {
            int start = s.indexOf("\r\n", at) + 2, end = s.indexOf("\r\n" + delimiter, start), split = s.indexOf("\r\n\r\n", start);
            if (end < 0 || split < 0 || split > end) {
                throw new StubError(400, "BAD_MULTIPART", "The multipart body is cut short");
            }
            String headers = s.substring(start, split);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                throw new StubError(400, "BAD_MULTIPART", "A part has no name");
            }
            byte[] content = s.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                c.files.put(name.group(1), content);
            } else {
                c.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = end + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        for (int i = 0; cookies != null && i < cookies.size(); i++) {
            for (String part : cookies.get(i).split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** {totalcount, first, list} for items first .. first+max-1 of all. */
    private static JSONObject page(List<JSONObject> all, int first, int max) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = first; i < all.size() && i < first + max; i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("totalcount", all.size()).put("first", first).put("list", list);
    }

    static JSONObject page(Call c, List<JSONObject> all) throws Exception {
        return page(all, c.num("first", 0), c.num("max", 20));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- sign-in, app and user

    private Object domains(Call c) throws Exception {
        String email = c.need("email").trim();
        JSONArray out = new JSONArray();
        for (Domain d : data.domains) {
            if (d.servesEmail(email)) {
                out.put(d.host + c.port);
            }
        }
        return out;
    }

    /** The app id comes as header KCID (signed in) or as param client_id / app_id. */
    private Object validateApp(Call c) throws Exception {
        String appId = c.ex.getRequestHeaders().getFirst("KCID");
        appId = appId != null ? appId : c.param("client_id") != null ? c.param("client_id") : c.need("app_id");
        JSONObject app = data.app(appId);
        boolean allowed = app != null && KPointStubData.contains(c.domain.json.optJSONArray("allowed_apps"), appId);
        int version = c.num("app_version", Integer.MAX_VALUE);
        boolean valid = app != null && version >= app.optInt("latest_version");
        boolean force = app != null && version < app.optInt("min_version");
        String msg = app == null ? "Unknown app " + appId
                : !allowed ? c.domain.json.optString("refused_message", "This app is not allowed on " + c.hostPort)
                : !valid ? "A newer version of " + app.optString("name") + " is available." : "";
        JSONObject prefs = new JSONObject(c.domain.json.getJSONObject("preferences").toString())
                .put("domain", c.hostPort).put("server_epoch", System.currentTimeMillis() / 1000);
        return new JSONObject().put("app_allowed", allowed).put("valid", valid).put("force", force).put("msg", msg)
                .put("domain_preferences", prefs).put("server_mode", c.domain.json.optJSONObject("server_mode"));
    }

    private Object menu(Call c) throws Exception {
        JSONArray kapsules = new JSONArray();
        for (String title : new String[] {"Recent", "Popular", "Trending", "Featured"}) {
            kapsules.put(new JSONObject().put("title", title).put("url", c.base + "/api/v3/videos?scope=" + title.toLowerCase()));
        }
        JSONArray channels = new JSONArray();
        for (JSONObject ch : c.domain.channels.values()) {
            if (c.me() == null || c.domain.subscribed(ch, c.me())) {
                String api = c.base + "/api/v3/channels/" + ch.getString("name");
                channels.put(new JSONObject().put("name", ch.getString("name")).put("title", ch.getString("displayname"))
                        .put("url", api).put("channel_url", c.base + "/channels/" + ch.getString("name"))
                        .put("kapsules_url", api + "/videos").put("content_url", api + "/contents"));
            }
        }
        JSONArray my = new JSONArray();
        if (c.me() != null) {
            my.put(new JSONObject().put("title", "My kapsules").put("url", c.base + "/api/v3/videos?scope=my"));
            my.put(new JSONObject().put("title", "Recommended").put("url", c.base + "/api/v3/videos/recommended"));
        }
        return new JSONObject().put("kapsules", kapsules).put("channels", channels).put("my", my);
    }

    /**
     * The web-block: a form with input id "email", and the Google link where the domain allows Google sign-in;
     * success redirects to redirect_uri?sessionid=… with cookie ksid.
     */
    private Object login(Call c) throws Exception {
        String redirect = c.params.containsKey("redirect_uri") ? c.param("redirect_uri") : "authenticate/success";
        String error = "";
        if (c.method.equals("POST")) {
            JSONObject u = c.domain.userByLogin(String.valueOf(c.param("email")).trim());
            if (u != null && u.getString("password").equals(c.param("password"))) {
                Session s = data.newSession(c.domain, u);
                String to = redirect.startsWith("/") ? redirect : "/" + redirect;
                return new Reply(302, HTML, "").header("Location", c.base + to + "?sessionid=" + s.sessionid)
                        .header("Set-Cookie", "ksid=" + s.ksid + "; Path=/; HttpOnly");
            }
            error = "<p id=\"error\" style=\"color:red\">Wrong email or password.</p>";
        }
        String form = error + "<form method=\"post\" action=\"/app/auth/login\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + esc(redirect) + "\">"
                + "<p><input id=\"email\" name=\"email\" type=\"text\" placeholder=\"Email\" value=\"" + esc(c.param("email")) + "\"></p>"
                + "<p><input id=\"password\" name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                + "<p><button id=\"signin\" type=\"submit\">Sign in</button></p></form>";
        if (c.domain.json.getJSONObject("preferences").optString("auth_types").contains("GOOGLE")) {
            form += "<p><a id=\"google\" href=\"/app/extauth/google/initiate\">Sign in with Google</a></p>";
        }
        return new Reply(200, HTML, html("Sign in to " + esc(c.domain.name), form));
    }

    /**
     * token = clientId + ":" + KPointConfig.encrypt(json, app secret), json {email, displayname, client_id, account, ts}.
     * Decoded as KPointConfig encodes: AES/CBC/PKCS5Padding, key = SHA-256(UTF-8 secret), Base64 (standard, no wrap)
     * of a random 16 byte IV followed by the cipher text. A '+' that arrives as a space (unencoded query) is taken back.
     */
    private Object googleSignIn(Call c) throws Exception {
        String token = c.need("token");
        int colon = token.indexOf(':');
        JSONObject app = colon < 0 ? null : data.app(token.substring(0, colon));
        if (app == null) {
            throw new StubError(400, "INVALID_TOKEN", "The token names no known app");
        }
        if (!KPointStubData.contains(c.domain.json.optJSONArray("allowed_apps"), app.getString("id"))) {
            throw new StubError(403, "APP_NOT_ALLOWED", "This app is not allowed on " + c.hostPort);
        }
        JSONObject claims;
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(app.getString("secret").getBytes(StandardCharsets.UTF_8));
            byte[] sealed = Base64.getDecoder().decode(token.substring(colon + 1).replace(' ', '+'));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(sealed, 0, 16));
            byte[] plain = cipher.doFinal(sealed, 16, sealed.length - 16);
            claims = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new StubError(400, "INVALID_TOKEN", "The token does not decrypt with the app's secret");
        }
        if (!app.getString("id").equals(claims.optString("client_id"))) {
            throw new StubError(400, "INVALID_TOKEN", "The token's client_id is not its app");
        }
        JSONObject u = c.domain.userByLogin(claims.optString("email"));
        if (u == null || !u.getString("email").equalsIgnoreCase(claims.optString("email"))) {
            throw new StubError(403, "USER_NOT_FOUND", "No user " + claims.optString("email") + " on " + c.hostPort);
        }
        Session s = data.newSession(c.domain, u);
        return new Reply(200, JSON, new JSONObject().put("result", true).put("sessionid", s.sessionid).toString())
                .header("Set-Cookie", "ksid=" + s.ksid + "; Path=/; HttpOnly");
    }

    /** The token comes as param access_token / token, else as header or cookie. */
    private Object validateToken(Call c) throws Exception {
        String token = c.param("access_token") != null ? c.param("access_token") : c.param("token");
        boolean valid = token != null ? data.session(token, c.domain) != null : c.session != null;
        return new JSONObject().put("valid", valid);
    }

    /** Keep-alive: {"result": whether the session (param session_id, else the request's own) is alive}. */
    private Object touchSession(Call c) throws Exception {
        String id = c.param("session_id");
        return new JSONObject().put("result", id != null ? data.session(id, c.domain) != null : c.session != null);
    }

    private Object logout(Call c) throws Exception {
        if (c.session == null) {
            return new JSONObject().put("result", false);
        }
        data.endSession(c.session);
        return new Reply(200, JSON, new JSONObject().put("result", true).toString())
                .header("Set-Cookie", "ksid=; Path=/; Max-Age=0");
    }

    /** GET: the user's topics {"tags":[…]}; PUT ?topics=a,b, sets them. */
    private Object userTopics(Call c) throws Exception {
        JSONObject u = c.user();
        if (c.method.equals("PUT")) {
            JSONArray topics = new JSONArray();
            for (String t : c.need("topics").split(",")) {
                if (!t.trim().isEmpty() && !KPointStubData.contains(topics, t.trim())) {
                    topics.put(t.trim());
                }
            }
            u.put("topics", topics);
        }
        return new JSONObject().put("uid", u.getInt("uid")).put("tags", u.getJSONArray("topics"));
    }

    private Object userSearch(Call c) throws Exception {
        c.user();
        JSONArray out = new JSONArray();
        for (JSONObject u : c.domain.users.values()) {
            if (KPointStubData.matches(u, c.param("qtext"))) {
                out.put(new JSONObject().put("id", u.getInt("uid")).put("name", u.getString("username"))
                        .put("displayname", u.getString("displayname")).put("email", u.getString("email")).put("type", "USER"));
            }
        }
        return out;
    }

    /** GET: list names, or with list_name its kapsules; POST adds and DELETE removes content_id in list_name. */
    private Object savedLists(Call c) throws Exception {
        JSONObject lists = c.user().getJSONObject("lists");
        if (c.method.equals("GET") && c.param("list_name") == null) {
            return new JSONArray(new ArrayList<>(toList(lists.names())));
        }
        String name = c.need("list_name");
        JSONArray ids = lists.optJSONArray(name);
        if (ids == null && !c.method.equals("POST")) {
            throw new StubError(404, "NOT_FOUND", "No saved list " + name);
        }
        if (c.method.equals("GET")) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject k : c.domain.published(ids)) {
                out.add(c.domain.kapsuleJson(k, c.base, c.me()));
            }
            return page(c, out);
        }
        String id = c.domain.kapsule(c.need("content_id"), c.me()).getString("id");
        if (c.method.equals("POST")) {
            if (ids == null) {
                lists.put(name, ids = new JSONArray());
            }
            if (!KPointStubData.contains(ids, id)) {
                ids.put(id);
            }
        } else if (KPointStubData.indexOf(ids, id) < 0) {
            throw new StubError(404, "NOT_IN_LIST", id + " is not in " + name);
        } else {
            ids.remove(KPointStubData.indexOf(ids, id));
        }
        return new JSONObject().put("result", true).put("listname", name).put("content_id", id)
                .put("user_lists", c.domain.listsOf(c.me(), id));
    }

    static List<Object> toList(JSONArray a) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.opt(i));
        }
        return out;
    }

    /** PUT /api/v3/users/<uid>?gdpr_consent=1 */
    private Object gdprConsent(Call c) throws Exception {
        JSONObject u = c.user();
        if (u.getInt("uid") != Integer.parseInt(c.m.group(1))) {
            throw new StubError(403, "FORBIDDEN", "Only the user may give their own consent");
        }
        u.put("gdpr_consent", "1".equals(c.need("gdpr_consent")));
        return new JSONObject().put("result", true).put("gdpr_consent", u.getBoolean("gdpr_consent"));
    }

    /** A problem report, kept with its domain and its user (when signed in). */
    private Object report(Call c) throws Exception {
        c.need("message");
        JSONObject r = new JSONObject(c.params).put("domain", c.domain.name);
        if (c.me() != null) {
            r.put("email", c.me().getString("email"));
        }
        reports.add(r);
        return new JSONObject().put("result", true);
    }

    /** A JSON string of HTML. */
    private Object terms(Call c) throws Exception {
        String type = c.params.containsKey("type") ? c.param("type") : "creator";
        String html = c.domain.json.getJSONObject("terms").optString(type, null);
        if (html == null) {
            throw new StubError(404, "NOT_FOUND", "No terms of type " + type);
        }
        return new Reply(200, JSON, JSONObject.quote(html));
    }

    private Object topics(Call c) throws Exception {
        String q = c.params.containsKey("qtext") ? c.param("qtext").trim().toLowerCase() : "";
        JSONArray out = new JSONArray();
        for (Object t : toList(c.domain.json.getJSONArray("topics"))) {
            if (t.toString().toLowerCase().contains(q)) {
                out.put(t);
            }
        }
        return new JSONObject().put("topics", out);
    }

    /** [{tag, count, weightage}]: the domain's topics by how many published kapsules carry them. */
    private Object popularTopics(Call c) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        int top = 1;
        for (Object t : toList(c.domain.json.getJSONArray("topics"))) {
            int n = 0;
            for (JSONObject k : c.domain.published()) {
                n += KPointStubData.contains(k.optJSONArray("tags"), t) ? 1 : 0;
            }
            top = Math.max(top, n);
            if (n > 0) {
                out.add(new JSONObject().put("tag", t).put("count", n));
            }
        }
        out.sort(KPointStubData.by("count", true));
        for (JSONObject t : out) {
            t.put("weightage", t.getInt("count") * 100 / top);
        }
        return new JSONArray(out);
    }

    private Object registerDevice(Call c) throws Exception {
        String token = c.need("device_token");
        c.domain.devices.put(token, new JSONObject().put("device_token", token).put("device_type", c.param("device_type"))
                .put("app_name", c.param("app_name")).put("os_version", c.param("os_version"))
                .put("uid", c.me() == null ? null : c.me().getInt("uid")));
        return new JSONObject().put("result", true);
    }

    private Object unregisterDevice(Call c) throws Exception {
        return new JSONObject().put("result", c.domain.devices.remove(c.need("device_token")) != null);
    }

    // ---- kapsule lists and search

    /** A KPointContentList of a scope; qtext filters, order_by/order_type re-sort; Trending pages by last_index. */
    private Object videos(Call c, String scope) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject k : c.domain.scope(scope, c.me(), c.params)) {
            if (KPointStubData.matches(k, c.param("qtext"))) {
                out.add(k);
            }
        }
        if (c.param("order_by") != null) {
            out.sort(KPointStubData.by(c.param("order_by"), !"asc".equalsIgnoreCase(c.param("order_type"))));
        }
        List<JSONObject> rendered = new ArrayList<>();
        for (JSONObject k : out) {
            rendered.add(c.domain.kapsuleJson(k, c.base, c.me()));
        }
        if (scope.equals("trending")) {
            JSONObject page = page(rendered, c.num("last_index", 0), c.num("max", 10));
            return page.put("last_index", c.num("last_index", 0) + page.getJSONArray("list").length());
        }
        return page(c, rendered);
    }

    private Object related(Call c) throws Exception {
        JSONObject k = c.domain.kapsule(c.m.group(1), c.me());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : c.domain.published()) {
            if (o != k && Domain.sharedTags(o.optJSONArray("tags"), k.optJSONArray("tags")) > 0) {
                out.add(o);
            }
        }
        out.sort(KPointStubData.by("view_count", true));
        out.sort((a, b) -> Domain.sharedTags(b.optJSONArray("tags"), k.optJSONArray("tags"))
                - Domain.sharedTags(a.optJSONArray("tags"), k.optJSONArray("tags")));
        List<JSONObject> rendered = new ArrayList<>();
        for (JSONObject o : out) {
            rendered.add(c.domain.kapsuleJson(o, c.base, c.me()));
        }
        return page(c, rendered);
    }

    /** Videos, then playlists, then channels matching qtext, with counts of each. */
    private Object search(Call c) throws Exception {
        String q = c.param("qtext");
        List<JSONObject> all = new ArrayList<>();
        int videos = 0, playlists = 0, channels = 0;
        for (JSONObject k : c.domain.published()) {
            if (KPointStubData.matches(k, q)) {
                all.add(c.domain.kapsuleJson(k, c.base, c.me()));
                videos++;
            }
        }
        for (JSONObject p : c.domain.playlists.values()) {
            if (KPointStubData.matches(p, q)) {
                all.add(c.domain.playlistJson(p, c.base));
                playlists++;
            }
        }
        for (JSONObject ch : c.domain.channels.values()) {
            if (KPointStubData.matches(ch, q)) {
                all.add(c.domain.channelJson(ch, c.base, c.me()));
                channels++;
            }
        }
        return page(c, all).put("counts", new JSONObject().put("videos", videos).put("playlists", playlists).put("channels", channels));
    }

    /** Up to ten titles and tags holding qtext. */
    private Object suggestions(Call c) throws Exception {
        String q = c.need("qtext").trim().toLowerCase();
        Set<String> out = new LinkedHashSet<>();
        List<JSONObject> items = new ArrayList<>(c.domain.published());
        items.addAll(c.domain.playlists.values());
        items.addAll(c.domain.channels.values());
        for (JSONObject o : items) {
            List<Object> words = toList(o.optJSONArray("tags"));
            words.add(0, o.getString("displayname"));
            for (Object w : words) {
                if (out.size() < 10 && w.toString().toLowerCase().contains(q)) {
                    out.add(w.toString());
                }
            }
        }
        return new JSONArray(new ArrayList<>(out));
    }

    // ---- channels

    /** scope=not_subscribed: only those the user has not joined; scope=subscribed: only joined ones. */
    private Object channels(Call c) throws Exception {
        String scope = String.valueOf(c.param("scope"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject ch : c.domain.channels.values()) {
            boolean joined = c.domain.subscribed(ch, c.me());
            if (KPointStubData.matches(ch, c.param("qtext")) && !(scope.equals("not_subscribed") && joined)
                    && !(scope.equals("subscribed") && !joined)) {
                out.add(c.domain.channelJson(ch, c.base, c.me()));
            }
        }
        out.sort(KPointStubData.by("displayname", false));
        return page(c, out);
    }

    /** The kapsules of the channels the user joined, newest first. */
    private Object channelFeed(Call c) throws Exception {
        JSONObject me = c.user();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject ch : c.domain.channels.values()) {
            for (JSONObject k : c.domain.published(ch.optJSONArray("videos"))) {
                if (c.domain.subscribed(ch, me) && !out.contains(k) && KPointStubData.matches(k, c.param("qtext"))) {
                    out.add(k);
                }
            }
        }
        boolean asc = "asc".equalsIgnoreCase(c.param("order_type"));
        out.sort(KPointStubData.by(c.params.containsKey("order_by") ? c.param("order_by") : "time_created", !asc));
        List<JSONObject> rendered = new ArrayList<>();
        for (JSONObject k : out) {
            rendered.add(c.domain.kapsuleJson(k, c.base, me));
        }
        return page(c, rendered);
    }

    /** videos: its kapsules; contents (and content, the app's link): its playlists, then its kapsules. */
    private Object channelContents(Call c) throws Exception {
        JSONObject ch = c.domain.channel(c.m.group(1));
        List<JSONObject> out = new ArrayList<>();
        if (!c.m.group(2).equals("videos")) {
            for (Object id : toList(ch.getJSONArray("playlists"))) {
                out.add(c.domain.playlistJson(c.domain.playlist(id.toString()), c.base));
            }
        }
        for (JSONObject k : c.domain.published(ch.optJSONArray("videos"))) {
            out.add(c.domain.kapsuleJson(k, c.base, c.me()));
        }
        return page(c, out);
    }

    /** POST joins, DELETE leaves. */
    private Object subscription(Call c) throws Exception {
        JSONObject ch = c.domain.channel(c.m.group(1));
        int uid = c.user().getInt("uid");
        JSONArray subscribers = ch.getJSONArray("subscribers");
        int at = KPointStubData.indexOf(subscribers, uid);
        if (c.method.equals("POST") && at < 0) {
            subscribers.put(uid);
        } else if (c.method.equals("DELETE") && at >= 0) {
            subscribers.remove(at);
        }
        return new JSONObject().put("result", true).put("is_subscribed", c.method.equals("POST"))
                .put("member_count", subscribers.length());
    }

    // ---- playlists

    private Object playlists(Call c) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : c.domain.playlists.values()) {
            if (KPointStubData.matches(p, c.param("qtext"))) {
                out.add(c.domain.playlistJson(p, c.base));
            }
        }
        return page(c, out);
    }

    private Object playlistVideos(Call c) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject k : c.domain.published(c.domain.playlist(c.m.group(1)).optJSONArray("videos"))) {
            out.add(c.domain.kapsuleJson(k, c.base, c.me()));
        }
        return page(c, out);
    }

    /** The playlist with its kapsules: parses as Playlist and as KPointContentList. */
    private Object playlistWithVideos(Call c) throws Exception {
        JSONObject out = (JSONObject) playlistVideos(c);
        JSONObject p = c.domain.playlistJson(c.domain.playlist(c.m.group(1)), c.base);
        for (Object key : toList(p.names())) {
            out.put(key.toString(), p.get(key.toString()));
        }
        return out;
    }

    // ---- analytics, web links, images

    /** A started playback counts a view; offline analytics are kept; the rest is taken and dropped. */
    private Object analytics(Call c) throws Exception {
        if (c.path.endsWith("/analytics/offline")) {
            offlineAnalytics.add(c.need("data"));
        }
        String url = c.param("url");
        if (c.path.endsWith("/start-playback") && url != null) {
            JSONObject k = c.domain.kapsules.get(url.substring(url.lastIndexOf('/') + 1));
            if (k != null) {
                k.put("view_count", k.optInt("view_count") + 1);
            }
        }
        return new JSONObject().put("result", true);
    }

    private Object webPage(Call c) throws Exception {
        String kind = c.m.group(1), id = c.m.group(2);
        JSONObject o = kind.equals("videos") ? c.domain.kapsule(id, c.me())
                : kind.equals("channels") ? c.domain.channel(id) : c.domain.playlist(id);
        return new Reply(200, HTML, html(esc(o.getString("displayname")), "<p>" + esc(o.optString("description")) + "</p>"));
    }

    /** A plain tile in a colour of its own. */
    private Object image(Call c) throws Exception {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((c.m.group(2).hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
