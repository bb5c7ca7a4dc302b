/*
 * Stand-in for the cloud service the app talks to (test code, not part of the app). A small HTTP
 * server on 127.0.0.1 that answers the calls the app makes (remote configuration, sign-in, hubs,
 * storage, uploads, downloads, translation, comments, activities, wikis, public links, external
 * sites, migration, error reports, crash reports) from the state it keeps in CloudStore, and the
 * plain pages its configuration names. Every object it returns carries its next links ("actions")
 * as absolute URLs.
 *
 * Start: main(new String[]{"8080"}) (port 0 takes any free port; the chosen base URL is printed),
 * or in a test: new CloudServer().start(0), baseUrl(), stop().
 */
package com.evrinex.stubs.server;

import com.evrinex.stubs.server.CloudStore.Activity;
import com.evrinex.stubs.server.CloudStore.ActivityComment;
import com.evrinex.stubs.server.CloudStore.Blob;
import com.evrinex.stubs.server.CloudStore.Comment;
import com.evrinex.stubs.server.CloudStore.ExternalSite;
import com.evrinex.stubs.server.CloudStore.Hub;
import com.evrinex.stubs.server.CloudStore.Item;
import com.evrinex.stubs.server.CloudStore.Project;
import com.evrinex.stubs.server.CloudStore.PublicLink;
import com.evrinex.stubs.server.CloudStore.Session;
import com.evrinex.stubs.server.CloudStore.Upload;
import com.evrinex.stubs.server.CloudStore.User;
import com.evrinex.stubs.server.CloudStore.Wiki;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final CloudStore store = new CloudStore();
    private HttpServer http;
    private ExecutorService executor;
    private String base;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        CloudServer server = new CloudServer();
        server.start(port);
        System.out.println("Cloud service stand-in listening at " + server.baseUrl());
        System.out.println("  environment config: " + server.baseUrl() + "config/environment.json");
    }

    /** Starts listening on 127.0.0.1; port 0 takes any free port. Returns the base URL. */
    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        synchronized (store) {
            // the app joins its api paths ("/api/login") to this address, so it has no trailing slash
            store.envConfig.put("base_url", base.substring(0, base.length() - 1));
            store.envConfig.put("in_maintenance", false);
            // the pages the app opens, served here (plainPage), and the features the stand-in serves
            store.envConfig.put("forgot_password_url", url("pages/reset_password"));
            store.envConfig.put("help_desk_default", url("pages/help"));
            store.envConfig.put("whats_new_base_resource_default", url("pages/whats_new"));
            store.envConfig.put("forums_url", url("pages/forums"));
            store.envConfig.put("privacy_policy_url", url("pages/privacy_policy"));
            store.envConfig.put("device_web_gl_support_url", url("pages/web_gl_support"));
            store.envConfig.put("support_email", "support@example.com");
            // These flags are fixed at start; only a PUT to config/environment.json changes them,
            // and envConfig clears the whole map first, so that PUT must resend base_url and every
            // page URL too.
            store.envConfig.put("enable_on_demand_translation", true);
            store.envConfig.put("supported_model_extensions", Derivatives.MODELS);
            store.envConfig.put("supported_non_model_extensions", Arrays.asList("pdf", "png", "jpg", "jpeg", "txt"));
            store.envConfig.put("is_feedback_enabled", true);
            store.envConfig.put("is_whats_new_enabled", true);
            store.envConfig.put("whats_new_latest_version", 1);
            store.envConfig.put("is_delete_enabled", true);
            store.envConfig.put("is_replies_enabled", true);
            store.envConfig.put("is_markups_creatable", true);
            store.envConfig.put("is_upload_to_buzzsaw_enabled", true);
        }
        return base;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** "http://127.0.0.1:PORT/", ending with a slash. */
    public String baseUrl() {
        return base;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The kept state, for tests that seed or inspect it (lock it while doing so). */
    public CloudStore store() {
        return store;
    }

    // ---- HTTP plumbing --------------------------------------------------------------------------

    /** An error answer in the app's envelope: {"error":{"code","message","description"}}. */
    static final class ApiError extends RuntimeException {
        final int code, status;

        ApiError(int code, int status, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    /** A non-JSON answer. */
    static final class Raw {
        final int status;
        final String contentType;
        final byte[] bytes;

        Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One request: method, path segments, query, headers, body and the merged parameters. */
    final class Call {
        final HttpExchange ex;
        final String method, rawPath;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, Object> params = new LinkedHashMap<>();
        final byte[] body;
        JsonNode json;
        String[] groups;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            rawPath = path.startsWith("/") ? path.substring(1) : path;
            parseForm(ex.getRequestURI().getRawQuery(), query);
            body = readAll(ex.getRequestBody());
            for (Map.Entry<String, String> e : query.entrySet()) {
                params.put(norm(e.getKey()), e.getValue());
            }
            String type = header("Content-Type");
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type != null && type.contains("x-www-form-urlencoded")) {
                Map<String, String> form = new LinkedHashMap<>();
                parseForm(text, form);
                for (Map.Entry<String, String> e : form.entrySet()) {
                    params.put(norm(e.getKey()), e.getValue());
                }
            } else if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    json = MAPPER.readTree(text);
                    if (json.isObject()) {
                        json.fields().forEachRemaining(e -> params.put(norm(e.getKey()), e.getValue()));
                    }
                } catch (IOException ignored) {
                    json = null;
                }
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The first of the named parameters present, as text (names match ignoring case and '_'). */
        String str(String... names) {
            for (String n : names) {
                Object v = params.get(norm(n));
                if (v instanceof JsonNode) {
                    JsonNode node = (JsonNode) v;
                    if (!node.isNull()) {
                        return node.isValueNode() ? node.asText() : node.toString();
                    }
                } else if (v != null) {
                    return v.toString();
                }
            }
            return null;
        }

        Boolean bool(String... names) {
            String s = str(names);
            return s == null ? null : Boolean.valueOf(s.trim().equalsIgnoreCase("true") || s.trim().equals("1"));
        }

        JsonNode node(String... names) {
            for (String n : names) {
                Object v = params.get(norm(n));
                if (v instanceof JsonNode) {
                    return (JsonNode) v;
                }
            }
            return null;
        }

        String group(int i) {
            return groups[i];
        }

        int page() {
            String p = query.get("page");
            return p == null ? 1 : Math.max(1, Integer.parseInt(p));
        }
    }

    static String norm(String key) {
        return key.replace("_", "").toLowerCase(Locale.ROOT);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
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

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            Call call = new Call(ex);
            synchronized (store) {
                Object result = route(call);
                if (result instanceof Raw) {
                    Raw raw = (Raw) result;
                    status = raw.status;
                    type = raw.contentType;
                    bytes = raw.bytes;
                } else {
                    bytes = MAPPER.writeValueAsBytes(result);
                }
            }
        } catch (ApiError e) {
            status = e.status;
            bytes = MAPPER.writeValueAsBytes(error(e.code, e.getMessage()));
        } catch (IOException | RuntimeException e) {
            status = 500;
            bytes = MAPPER.writeValueAsBytes(error(500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static ObjectNode error(int code, String message) {
        ObjectNode root = MAPPER.createObjectNode();
        ObjectNode err = root.putObject("error");
        err.put("code", code);
        err.put("message", message);
        err.put("description", message);
        return root;
    }

    private static ApiError notFound(int code, String what) {
        return new ApiError(code, 404, what + " not found");
    }

    // ---- routing --------------------------------------------------------------------------------

    private interface Handler {
        Object handle(Call c) throws IOException;
    }

    private final List<Object[]> routes = new ArrayList<>();

    private void on(String methods, String regex, Handler h) {
        routes.add(new Object[]{methods, Pattern.compile(regex), h});
    }

    {
        // remote configuration
        on("GET PUT", "config/environment\\.json", this::envConfig);
        on("GET PUT", "config/version_([^/]+)\\.json", this::versionConfig);
        on("GET", "pages/([^/]+)", this::plainPage);
        // account
        on("GET POST", "api/login", this::login);
        on("POST", "api/register", this::register);
        on("POST GET", "api/login_url", this::loginUrl);
        on("GET POST", "sso/login", this::ssoPage);
        on("POST", "api/login/ad", this::adLogin);
        on("GET POST", "api/auth/refresh", this::refresh);
        on("DELETE GET", "api/auth/session", this::logout);
        on("GET", "api/me/analytics_id", this::analyticsId);
        on("POST", "api/external_sites", this::externalLogin);
        on("POST", "api/error_report", this::reportError);
        on("POST", "api/2/apps/([^/]+)/crashes/?", this::crashReport);
        // hubs and preferences
        on("GET", "api/hubs", this::hubs);
        on("GET POST", "api/hubs/new", this::createHub);
        on("GET", "api/hubs/([^/]+)/projects", this::projects);
        on("POST", "api/hubs/([^/]+)/projects", this::createProject);
        on("GET", "api/hubs/([^/]+)/activities", this::hubActivities);
        on("GET POST", "api/hubs/([^/]+)/search", this::searchHub);
        on("GET POST", "api/hubs/([^/]+)/drive_preference", this::drivePreference);
        on("POST", "api/hubs/([^/]+)/migrate", this::migrate);
        // projects
        on("GET", "api/projects/([^/]+)/activities", this::projectActivities);
        on("GET", "api/projects/([^/]+)/wikis", this::wikis);
        on("POST", "api/projects/([^/]+)/invites", this::invite);
        on("GET", "api/wikis/([^/]+)/content", this::wikiContent);
        on("GET", "api/activities/([^/]+)", this::activity);
        on("POST", "api/activities/([^/]+)/comments", this::commentActivity);
        // folders, uploads
        on("GET", "api/folders/([^/]+)/children", this::folderChildren);
        on("POST", "api/folders/([^/]+)/folders", this::createFolder);
        on("POST PUT GET", "api/folders/([^/]+)/uploads", this::uploadTarget);
        on("DELETE", "api/folders/([^/]+)", this::deleteItem);
        on("GET POST", "api/folders/([^/]+)/search", this::searchFolder);
        on("PUT POST", "upload/([^/]+)", this::uploadBytes);
        on("POST PUT", "api/uploads/([^/]+)/complete", this::uploadComplete);
        // files
        on("GET", "api/files/by_link", this::fileByLink);
        on("GET", "api/files/([^/]+)", this::fileInfo);
        on("DELETE", "api/files/([^/]+)", this::deleteItem);
        on("GET", "api/files/([^/]+)/manifest", this::manifest);
        on("GET POST", "api/files/([^/]+)/translate", this::translate);
        on("GET POST", "api/files/([^/]+)/view", this::viewed);
        on("GET", "api/files/([^/]+)/download_data", this::refreshDownloadData);
        on("GET POST PUT DELETE", "api/files/([^/]+)/public_link", this::publicLink);
        on("GET", "api/files/([^/]+)/comments", this::fileComments);
        on("POST", "api/files/([^/]+)/comments", this::addFileComment);
        on("POST", "api/comments/([^/]+)/replies", this::addFileComment);
        on("DELETE", "api/comments/([^/]+)", this::deleteFileComment);
        // public links
        on("POST GET", "api/public_links/open", this::openPublicLink);
        on("GET", "api/public_viewer/([^/]+)", this::openPublicViewerLink);
        // bytes
        on("GET", "blob/([^/]+)", this::blob);
        on("GET", "derivatives/([^/%]+)%2F([^/%]+)%2Fdownload_data", this::refreshSheetData);
        on("GET", "derivatives/([^/%]+)%2F([^/%]+)%2F([^/%]+)", this::derivative);
        on("GET", "share", this::sharePage);
    }

    private Object route(Call c) throws IOException {
        boolean pathKnown = false;
        for (Object[] r : routes) {
            Matcher m = ((Pattern) r[1]).matcher(c.rawPath);
            if (m.matches()) {
                pathKnown = true;
                if ((" " + r[0] + " ").contains(" " + c.method + " ")) {
                    c.groups = new String[m.groupCount() + 1];
                    for (int i = 0; i <= m.groupCount(); i++) {
                        c.groups[i] = decode(m.group(i));
                    }
                    return ((Handler) r[2]).handle(c);
                }
            }
        }
        throw new ApiError(pathKnown ? 303 : 302, pathKnown ? 405 : 404, c.method + " /" + c.rawPath + (pathKnown ? " not allowed" : " not found"));
    }

    // ---- links ----------------------------------------------------------------------------------

    private String url(String path) {
        return base + path;
    }

    private static ObjectNode action(ArrayNode into, String name, String method, String rel) {
        ObjectNode a = into.addObject();
        a.put("name", name);
        a.put("rel", rel);
        a.put("method", method);
        a.put("enabled", true);
        return a;
    }

    /** A signed, expiring URL for a kept blob. */
    private String signedBlobUrl(String blobKey) {
        return signedUrl("blob/" + blobKey, blobKey);
    }

    /** A signed, expiring URL for what is kept under key: loaded without the user's token. */
    private String signedUrl(String path, String key) {
        String sig = CloudStore.secret();
        store.signatures.put(sig, new Object[]{key, store.now() + store.downloadUrlSeconds * 1000});
        return url(path + "?sig=" + sig);
    }

    /** Whether the call carries a live signature for what is kept under key. */
    private boolean signed(Call c, String key) {
        Object[] sig = store.signatures.get(String.valueOf(c.query.get("sig")));
        return sig != null && sig[0].equals(key) && (Long) sig[1] >= store.now();
    }

    // ---- auth -----------------------------------------------------------------------------------

    /** The signed-in user of a request: "Authorization: UserToken <token>". */
    private User user(Call c) {
        Session s = session(c);
        if (s.expiresAt < store.now()) {
            throw new ApiError(105, 401, "User token expired");
        }
        return store.users.get(s.userId);
    }

    private Session session(Call c) {
        String auth = c.header("Authorization");
        String prefix = "usertoken ";
        if (auth == null || !auth.toLowerCase(Locale.ROOT).startsWith(prefix)) {
            throw new ApiError(201, 401, "Missing user token");
        }
        String token = auth.substring(prefix.length()).trim();
        Session s = store.sessions.get(token);
        Session retired = store.retiredTokens.get(token);
        if (s == null && retired != null && !retired.revoked) {
            throw new ApiError(105, 401, "User token expired");
        }
        if (s == null || s.revoked) {
            throw new ApiError(100, 401, "Invalid user token");
        }
        return s;
    }

    /** Calls made with the app's signature ("Authorization: AppToken <hash>" and X-Timestamp). */
    private static void requireSigned(Call c) {
        String auth = c.header("Authorization");
        // Only the form is checked: any value after AppToken, with any X-Timestamp, passes; no
        // hash is computed or compared here.
        if (auth == null || !auth.startsWith("AppToken ") || c.header("X-Timestamp") == null) {
            throw new ApiError(103, 401, "Consumer not verified");
        }
    }

    private static void requireWritable(Hub hub) {
        if (hub != null && hub.entitlementStatus == 1) {
            throw new ApiError(141, 403, "The hub is suspended");
        }
    }

    // ---- configuration --------------------------------------------------------------------------

    private Object envConfig(Call c) {
        if (c.method.equals("PUT")) {
            store.envConfig.clear();
            store.envConfig.putAll(jsonMap(c));
        }
        return store.envConfig;
    }

    private Object versionConfig(Call c) {
        if (c.method.equals("PUT")) {
            store.versionConfigs.put(c.group(1), jsonMap(c));
        }
        Map<String, Object> config = store.versionConfigs.get(c.group(1));
        if (config == null) {
            return new Raw(404, "text/plain", "no configuration for this version".getBytes(StandardCharsets.UTF_8));
        }
        return config;
    }

    /** A plain page the configuration names; the WebGL support page defines detectWebGL(). */
    private Object plainPage(Call c) {
        String name = c.group(1);
        if (!store.envConfig.containsValue(url("pages/" + name))) {
            throw notFound(302, "Page");
        }
        String title = Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('_', ' ');
        String script = !name.equals("web_gl_support") ? "" : "<script>function detectWebGL() {"
                + " if (!window.WebGLRenderingContext) { return -1; } var canvas = document.createElement('canvas');"
                + " return canvas.getContext('webgl') || canvas.getContext('experimental-webgl') ? 1 : 0; }</script>";
        // Every page is a placeholder holding only its title, made from the name, so
        // reset_password gives "Reset password".
        String html = "<html><head><title>" + title + "</title>" + script + "</head><body><h1>" + title + "</h1></body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonMap(Call c) {
        if (c.json == null || !c.json.isObject()) {
            throw new ApiError(202, 400, "A JSON object is expected");
        }
        return MAPPER.convertValue(c.json, Map.class);
    }

    // ---- account --------------------------------------------------------------------------------

    private ObjectNode accountInfo(User u, Session s) {
        ObjectNode root = tokens(s);
        root.set("user_info", userInfo(u));
        ArrayNode actions = root.putArray("actions");
        accountActions(actions, s);
        action(actions, "login", "POST", url("api/login/ad"));
        action(actions, "getHubs", "GET", url("api/hubs"));
        action(actions, "getHubsExtended", "GET", url("api/hubs?extended=1"));
        action(actions, "getAnalyticsId", "GET", url("api/me/analytics_id"));
        action(actions, "buzzsawLogin", "POST", url("api/external_sites"));
        return root;
    }

    private ObjectNode tokens(Session s) {
        ObjectNode root = MAPPER.createObjectNode();
        root.put("user_token", s.userToken);
        root.put("expires_in", Math.max(0, (s.expiresAt - store.now()) / 1000));
        root.put("refresh_token_expires_in", Math.max(0, (s.refreshExpiresAt - store.now()) / 1000));
        return root;
    }

    private void accountActions(ArrayNode actions, Session s) {
        action(actions, "refresh", "GET", url("api/auth/refresh"));
        action(actions, "logout", "DELETE", url("api/auth/session"));
    }

    private static ObjectNode userInfo(User u) {
        ObjectNode n = MAPPER.createObjectNode();
        n.put("id", u.id);
        n.put("email", u.email);
        n.put("first_name", u.firstName);
        n.put("last_name", u.lastName);
        n.put("avatar", u.avatar);
        return n;
    }

    private static String email(Call c) {
        String email = c.str("email", "userId", "userName", "login", "user");
        if (email == null || email.trim().isEmpty()) {
            throw new ApiError(201, 400, "E-mail and password are required");
        }
        return email.trim();
    }

    /** Any e-mail and password sign in; an unknown e-mail becomes a new user. */
    private Object login(Call c) {
        requireSigned(c);
        String email = email(c);
        String password = c.str("password", "passwd", "pass");
        if (password == null || password.isEmpty()) {
            throw new ApiError(201, 400, "E-mail and password are required");
        }
        User u = store.userByEmail(email);
        if (u == null) {
            u = store.createUser(email, null, null);
        }
        if (u.passwordChanged) {
            throw new ApiError(100, 401, "Wrong e-mail or password");
        }
        // Each sign-in stores the password just given, so a later sign-in for the same e-mail
        // passes with any password; only a user whose passwordChanged is set is refused.
        u.encryptedPassword = password;
        return accountInfo(u, store.openSession(u));
    }

    private Object register(Call c) {
        requireSigned(c);
        String email = email(c);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(123, 400, "Invalid e-mail address");
        }
        if (store.userByEmail(email) != null) {
            throw new ApiError(126, 409, "E-mail address already registered");
        }
        String first = c.str("firstName", "first");
        String last = c.str("lastName", "last");
        if (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty()) {
            throw new ApiError(127, 400, "First and last name are required");
        }
        User u = store.createUser(email, first.trim(), last.trim());
        u.encryptedPassword = c.str("password", "passwd", "pass");
        return accountInfo(u, store.openSession(u));
    }

    /** Single sign-on: a page to sign in at, and a request token to finish with. */
    private Object loginUrl(Call c) {
        requireSigned(c);
        String token = CloudStore.secret();
        store.ssoRequests.put(token, null);
        ObjectNode root = MAPPER.createObjectNode();
        String page = url("sso/login?request_token=" + token);
        root.put("url", page);
        root.put("request_token", token);
        root.put("requestToken", token);
        return root;
    }

    /** The sign-in page: with ?email= it signs that user in for the request token. */
    private Object ssoPage(Call c) {
        String token = c.str("request_token");
        if (token == null || !store.ssoRequests.containsKey(token)) {
            throw notFound(302, "Sign-in request");
        }
        String email = c.str("email");
        String html;
        if (email == null) {
            html = "<html><body><form method='post'><input name='request_token' type='hidden' value='" + token
                    + "'/><input name='email'/><button>Sign in</button></form></body></html>";
        } else {
            // Any address entered completes the request without a password; adLogin then accepts
            // the token once and removes it.
            store.ssoRequests.put(token, email);
            html = "<html><body>Signed in as " + email + ". Token: <code>" + token + "</code></body></html>";
        }
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Object adLogin(Call c) {
        requireSigned(c);
        String token = c.str("token", "tokenAD", "adToken", "requestToken");
        String email = token == null ? null : store.ssoRequests.get(token);
        if (email == null) {
            throw new ApiError(100, 401, "The sign-in request was not completed");
        }
        store.ssoRequests.remove(token);
        User u = store.userByEmail(email);
        if (u == null) {
            u = store.createUser(email, null, null);
        }
        return accountInfo(u, store.openSession(u));
    }

    /**
     * Accepts an expired user token: it is the refresh credential, as the app's refresh URL is the
     * same for every session (it tells a failing refresh from other calls by that URL).
     */
    private Object refresh(Call c) {
        Session s = session(c);
        if (s.refreshExpiresAt < store.now()) {
            throw new ApiError(191, 401, "Refresh token expired");
        }
        store.renewSession(s);
        ObjectNode root = tokens(s);
        accountActions(root.putArray("actions"), s);
        return root;
    }

    private Object logout(Call c) {
        Session s = session(c);
        s.revoked = true;
        store.sessions.remove(s.userToken);
        return MAPPER.createObjectNode();
    }

    private Object analyticsId(Call c) {
        User u = user(c);
        if (u.analyticsId == null) {
            u.analyticsId = CloudStore.secret();
        }
        ObjectNode root = MAPPER.createObjectNode();
        root.put("analytics_id", u.analyticsId);
        root.put("analyticsId", u.analyticsId);
        return root;
    }

    /** Signs in to an external storage site; the same site and e-mail need the same password. */
    private Object externalLogin(Call c) {
        User u = user(c);
        String site = c.str("siteName", "site", "server");
        String email = c.str("email", "userName", "user");
        String password = c.str("password");
        if (site == null || email == null || password == null) {
            throw new ApiError(201, 400, "Site, e-mail and password are required");
        }
        ExternalSite found = null;
        for (ExternalSite s : store.externalSites.values()) {
            if (s.userId.equals(u.id) && s.siteName.equalsIgnoreCase(site) && s.email.equalsIgnoreCase(email)) {
                found = s;
            }
        }
        if (found != null && !found.password.equals(password)) {
            throw new ApiError(100, 401, "Wrong e-mail or password for " + site);
        }
        // No external site is contacted: the first sign-in for a site and e-mail creates a local
        // record with an empty root folder, and the password it used is the one later sign-ins
        // must match.
        if (found == null) {
            found = new ExternalSite();
            found.id = store.newId("site");
            found.userId = u.id;
            found.siteName = site;
            found.siteBaseUrl = c.str("siteBaseUrl", "site_base_url");
            found.backendBaseUrl = c.str("backendBaseUrl", "site_backend_base_url");
            found.email = email;
            found.password = password;
            Item root = store.newFolder(null, site, null, null, u.id, 3);
            root.root = true;
            root.externalSiteId = found.id;
            found.rootFolderId = root.id;
            store.externalSites.put(found.id, found);
        }
        // A new external token on every sign-in; reachable compares X-External-Token with this
        // latest one, so an earlier token stops working.
        found.token = CloudStore.secret();
        ObjectNode root = MAPPER.createObjectNode();
        root.put("external_token", found.token);
        root.put("externalToken", found.token);
        root.put("root_folder_id", found.rootFolderId);
        root.set("actions", folderActions(store.items.get(found.rootFolderId)));
        return root;
    }

    private Object reportError(Call c) {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("title", c.str("title"));
        report.put("report", c.str("report"));
        report.put("received_ms", store.now());
        // Error reports, like crash reports below, are only kept in the store's list for tests to
        // read; nothing is forwarded.
        store.errorReports.add(report);
        return MAPPER.createObjectNode();
    }

    /** A crash report as the app's crash reporter sends it: the stack trace and what the app said of it. */
    private Object crashReport(Call c) {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("app_id", c.group(1));
        for (String field : new String[]{"raw", "userID", "contact", "description", "sdk", "sdk_version"}) {
            report.put(field, c.str(field));
        }
        report.put("received_ms", store.now());
        store.crashReports.add(report);
        // The reply is a fixed body whose id is the report's 1-based position in the list.
        return new Raw(201, "application/json", ("{\"id\":" + store.crashReports.size() + "}").getBytes(StandardCharsets.UTF_8));
    }

    // ---- hubs -----------------------------------------------------------------------------------

    private ObjectNode hub(Hub h, User viewer, boolean extended) {
        ObjectNode n = MAPPER.createObjectNode();
        n.put("id", h.id);
        n.put("name", h.name);
        n.put("is_default", h.isDefault);
        n.put("type", h.type);
        n.put("is_ldap", h.isLdap);
        n.put("entitlement_type", h.entitlementType);
        n.put("entitlement_status", h.entitlementStatus);
        if (extended) {
            n.set("user_info", userInfo(viewer));
        }
        ArrayNode a = n.putArray("actions");
        String p = "api/hubs/" + h.id;
        action(a, "createProject", "POST", url(p + "/projects"));
        action(a, "getProjects", "GET", url(p + "/projects"));
        action(a, "hubActivities", "GET", url(p + "/activities"));
        action(a, "filesystemSearch", "GET", url(p + "/search"));
        action(a, "getDrivePreference", "GET", url(p + "/drive_preference"));
        action(a, "setDrivePreference", "GET", url(p + "/drive_preference"));
        return n;
    }

    private Hub hubParam(Call c, User u) {
        Hub h = store.hubOf(u, c.group(1));
        if (h == null) {
            throw notFound(302, "Hub");
        }
        return h;
    }

    private Object hubs(Call c) {
        User u = user(c);
        boolean extended = "1".equals(c.query.get("extended"));
        ArrayNode list = MAPPER.createArrayNode();
        for (Hub h : store.hubsOf(u)) {
            list.add(hub(h, u, extended));
        }
        ObjectNode root = MAPPER.createObjectNode();
        root.set("hubs", list);
        root.set("entries", list);
        action(root.putArray("actions"), "createHub", "GET", url("api/hubs/new"));
        return root;
    }

    /** Creates the user's first hub (the app calls it without a body). */
    private Object createHub(Call c) {
        User u = user(c);
        // The name is always made from the owner's first and last names followed by 's Hub; the
        // request carries none.
        Hub h = store.createHub(u, (u.firstName + " " + u.lastName).trim() + "'s Hub");
        ObjectNode root = MAPPER.createObjectNode();
        ObjectNode n = hub(h, u, true);
        root.set("hub_info", n);
        root.set("hub", n);
        return root;
    }

    private Object drivePreference(Call c) {
        User u = user(c);
        Hub h = hubParam(c, u);
        Boolean show = c.bool("show_drive");
        if (show != null) {
            h.showDrive.put(u.id, show);
        }
        boolean value = Boolean.TRUE.equals(h.showDrive.get(u.id));
        ObjectNode root = MAPPER.createObjectNode();
        root.put("show_drive", value);
        root.put("showDrive", value);
        ObjectNode folder = item(store.items.get(h.driveFolderId));
        root.set("drive_folder", folder);
        root.set("driveFolder", folder);
        root.set("folder_info", folder);
        return root;
    }

    // ---- projects -------------------------------------------------------------------------------

    private ObjectNode project(Project p, User viewer) {
        ObjectNode n = MAPPER.createObjectNode();
        n.put("id", p.id);
        n.put("name", p.name);
        n.put("community_type", p.communityType);
        n.put("description", p.description);
        // is_pinned is always false and entity_source always 1 here; no call changes them.
        n.put("is_pinned", false);
        n.put("members_count", p.members.size());
        Integer memberType = p.members.get(viewer.id);
        n.put("member_status", memberType != null ? 0 : p.pendingApproval.contains(viewer.id) ? 3 : 4);
        n.put("member_type", memberType != null ? memberType : 2);
        n.put("root_folder_id", p.rootFolderId);
        n.put("entity_source", 1);
        n.put("hub_id", p.hubId);
        n.put("created_ms", p.createdMs);
        n.put("size_in_bytes", treeSize(store.items.get(p.rootFolderId)));
        n.set("last_modified", lastModified(p.modifiedMs, p.ownerId));
        n.set("owner", userInfo(store.users.get(p.ownerId)));
        ArrayNode a = folderActions(store.items.get(p.rootFolderId));
        action(a, "activities", "GET", url("api/projects/" + p.id + "/activities"));
        action(a, "wikis", "GET", url("api/projects/" + p.id + "/wikis"));
        action(a, "inviteToProject", "POST", url("api/projects/" + p.id + "/invites"));
        n.set("actions", a);
        return n;
    }

    private long treeSize(Item folder) {
        long size = 0;
        for (Item i : store.children(folder)) {
            size += i.folder ? treeSize(i) : i.size;
        }
        return size;
    }

    private Object projects(Call c) {
        User u = user(c);
        Hub h = hubParam(c, u);
        List<ObjectNode> list = new ArrayList<>();
        for (Project p : store.projects.values()) {
            if (p.hubId.equals(h.id) && p.members.containsKey(u.id)) {
                list.add(project(p, u));
            }
        }
        return page(c, list, MAPPER.createObjectNode(), "entries");
    }

    private Object createProject(Call c) {
        User u = user(c);
        Hub h = hubParam(c, u);
        requireWritable(h);
        String name = c.str("name");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(202, 400, "A project name is required");
        }
        String type = c.str("communityType", "community_type");
        Project p = store.createProject(h, u, name.trim(), type == null ? 0 : Integer.parseInt(type));
        ObjectNode root = MAPPER.createObjectNode();
        root.set("project_info", project(p, u));
        return root;
    }

    private Project projectParam(Call c, User u) {
        Project p = store.projects.get(c.group(1));
        if (p == null || !p.members.containsKey(u.id)) {
            throw notFound(302, "Project");
        }
        return p;
    }

    /** Invites e-mail addresses; a closed project needs a moderator, or the invite waits for one. */
    private Object invite(Call c) {
        User u = user(c);
        Project p = projectParam(c, u);
        requireWritable(store.hubs.get(p.hubId));
        JsonNode invites = c.node("invites");
        int successes = 0;
        ArrayNode failed = MAPPER.createArrayNode();
        ArrayNode pending = MAPPER.createArrayNode();
        boolean needsApproval = p.communityType == 1 && p.members.get(u.id) != 0;
        for (JsonNode inv : invites == null ? MAPPER.createArrayNode() : invites) {
            String email = inv.path("id").asText("");
            int failure = -1;
            User invitee = store.userByEmail(email);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                failure = 1;
            } else if (invitee != null && (p.members.containsKey(invitee.id) || p.pendingApproval.contains(invitee.id))) {
                failure = 0;
            }
            if (failure >= 0) {
                ObjectNode f = failed.addObject();
                f.put("id", email);
                f.put("failure_type", failure);
                f.put("failureType", failure);
                continue;
            }
            // No invitation is sent: an unknown valid address becomes a user at once and, when no
            // approval is needed, joins the project and its hub immediately with member type 1.
            if (invitee == null) {
                invitee = store.createUser(email, null, null);
            }
            if (needsApproval) {
                p.pendingApproval.add(invitee.id);
                pending.add(invitee.email);
            } else {
                p.members.put(invitee.id, 1);
                store.hubs.get(p.hubId).members.add(invitee.id);
                successes++;
            }
        }
        ObjectNode info = MAPPER.createObjectNode();
        info.put("num_of_successes", successes);
        info.put("numOfSuccesses", successes);
        info.put("num_of_failures", failed.size());
        info.put("numOfFailures", failed.size());
        info.set("failed_users", failed);
        info.set("failedUsers", failed);
        info.set("pending_moderator_approval_users", pending);
        info.set("pendingModeratorApprovalUsers", pending);
        ObjectNode root = MAPPER.createObjectNode();
        root.set("invite_info", info);
        return root;
    }

    // ---- storage --------------------------------------------------------------------------------

    private ObjectNode lastModified(long ms, String userId) {
        ObjectNode n = MAPPER.createObjectNode();
        n.put("modified_ms", ms);
        User u = store.users.get(userId);
        if (u != null) {
            n.set("user_info", userInfo(u));
        }
        return n;
    }

    private String rootFolderOf(Item i) {
        Item r = i;
        while (r.parentId != null && store.items.containsKey(r.parentId)) {
            r = store.items.get(r.parentId);
        }
        return r.id;
    }

    private ArrayNode folderActions(Item f) {
        ArrayNode a = MAPPER.createArrayNode();
        String p = "api/folders/" + f.id;
        action(a, "folderList", "GET", url(p + "/children"));
        action(a, "uploadFile", "POST", url(p + "/uploads"));
        action(a, "createFolder", "POST", url(p + "/folders"));
        if (!f.root) {
            action(a, "deleteFolder", "DELETE", url(p));
        }
        if (f.root && f.entitySource == 0) {
            action(a, "filesystemSearch", "GET", url(p + "/search"));
        }
        return a;
    }

    /** A folder ("type":"0") or a file ("type":"1") with its actions. */
    private ObjectNode item(Item i) {
        ObjectNode n = MAPPER.createObjectNode();
        n.put("type", i.folder ? "0" : "1");
        n.put("id", i.id);
        n.put("name", i.name);
        n.put("parent", i.parentId);
        n.put("root_folder_id", rootFolderOf(i));
        n.put("entity_source", i.entitySource);
        n.put("hub_id", i.hubId);
        n.put("created_ms", i.createdMs);
        n.set("last_modified", lastModified(i.modifiedMs, i.modifiedBy));
        User owner = store.users.get(i.ownerId);
        if (owner != null) {
            n.set("owner", userInfo(owner));
        }
        if (i.folder) {
            n.put("size_in_bytes", treeSize(i));
            n.set("actions", folderActions(i));
            return n;
        }
        store.advanceTranslation(i);
        n.put("size_in_bytes", i.size);
        n.put("mime_type", i.mimeType);
        n.put("version_id", i.versionId);
        n.put("permalink", url("api/files/by_link?link=" + i.id));
        n.put("views", i.views);
        if (Derivatives.isModel(i.name)) {
            // the app reads a file without a translation status as ready to open
            n.put("translation_status", i.translationStatus);
            n.put("translated_formats", Derivatives.translatedFormat(i.name));
        }
        if (i.mimeType.startsWith("image/")) {
            ObjectNode thumb = n.putObject("thumbnail");
            thumb.put("url", signedBlobUrl(i.blobKey));
            thumb.put("method", "GET");
        }
        n.set("download_file_data", downloadData(i));
        ArrayNode a = n.putArray("actions");
        String p = "api/files/" + i.id;
        action(a, "selfFile", "GET", url(p));
        action(a, "deleteFile", "DELETE", url(p));
        action(a, "addViewFileActivity", "GET", url(p + "/view"));
        action(a, "getPublicLink", "GET", url(p + "/public_link"));
        action(a, "getCommentsViewer", "GET", url(p + "/comments"));
        action(a, "postCommentViewer", "POST", url(p + "/comments"));
        if (Derivatives.isModel(i.name)) {
            action(a, "manifest", "GET", url(p + "/manifest"));
            action(a, "triggerTranslation", "GET", url(p + "/translate"));
        }
        return n;
    }

    private ObjectNode downloadData(Item file) {
        ObjectNode d = MAPPER.createObjectNode();
        d.put("url", signedBlobUrl(file.blobKey));
        d.put("method", "GET");
        d.putArray("headers");
        action(d.putArray("actions"), "refresh", "GET", url("api/files/" + file.id + "/download_data"));
        return d;
    }

    /** A folder or file the user may reach: a project member, a hub's drive, or an external site. */
    private Item reachable(Call c, User u, String id, boolean folder) {
        Item i = store.items.get(id);
        if (i == null || i.folder != folder) {
            throw folder ? notFound(111, "Folder") : notFound(110, "File");
        }
        if (i.externalSiteId != null) {
            ExternalSite site = store.externalSites.get(i.externalSiteId);
            String token = c.header("X-External-Token");
            if (!site.userId.equals(u.id) || token == null || !token.equals(site.token)) {
                throw new ApiError(160, 401, "The external token is not valid");
            }
            return i;
        }
        Project p = i.projectId != null ? store.projects.get(i.projectId) : null;
        boolean allowed = p != null ? p.members.containsKey(u.id) : store.hubOf(u, i.hubId) != null;
        if (!allowed) {
            throw folder ? notFound(111, "Folder") : notFound(110, "File");
        }
        return i;
    }

    private Object folderChildren(Call c) {
        User u = user(c);
        Item f = reachable(c, u, c.group(1), true);
        List<ObjectNode> list = new ArrayList<>();
        for (Item i : store.children(f)) {
            list.add(item(i));
        }
        return page(c, list, MAPPER.createObjectNode(), "entries");
    }

    private Object createFolder(Call c) {
        User u = user(c);
        Item parent = reachable(c, u, c.group(1), true);
        requireWritable(store.hubs.get(parent.hubId));
        String name = c.str("name", "folderName", "folder_name");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(202, 400, "A folder name is required");
        }
        if (store.child(parent, name.trim()) != null) {
            throw new ApiError(132, 409, "A folder of that name already exists");
        }
        Item f = store.newFolder(parent, name.trim(), null, null, u.id, 0);
        ObjectNode root = MAPPER.createObjectNode();
        root.set("folder_info", item(f));
        return root;
    }

    private Object deleteItem(Call c) {
        User u = user(c);
        boolean folder = c.rawPath.startsWith("api/folders/");
        Item i = reachable(c, u, c.group(1), folder);
        requireWritable(store.hubs.get(i.hubId));
        if (i.root) {
            throw new ApiError(133, 403, "A root folder cannot be deleted");
        }
        store.deleteTree(i);
        return MAPPER.createObjectNode();
    }

    private Object searchHub(Call c) {
        User u = user(c);
        Hub h = hubParam(c, u);
        List<ObjectNode> list = new ArrayList<>();
        String text = searchText(c);
        for (Item i : store.items.values()) {
            Project p = i.projectId != null ? store.projects.get(i.projectId) : null;
            if (p != null && p.hubId.equals(h.id) && p.members.containsKey(u.id) && !i.root && matches(i, text)) {
                list.add(item(i));
            }
        }
        return page(c, list, MAPPER.createObjectNode(), "entries");
    }

    private Object searchFolder(Call c) {
        User u = user(c);
        Item f = reachable(c, u, c.group(1), true);
        List<ObjectNode> list = new ArrayList<>();
        String text = searchText(c);
        for (Item i : new ArrayList<>(store.items.values())) {
            if (i != f && store.isUnder(i, f.id) && matches(i, text)) {
                list.add(item(i));
            }
        }
        return page(c, list, MAPPER.createObjectNode(), "entries");
    }

    private static String searchText(Call c) {
        String text = c.str("search_text", "q");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(202, 400, "search_text is required");
        }
        return text.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean matches(Item i, String text) {
        // Only the name is compared, as a case-insensitive substring; file contents are never
        // searched.
        return i.name.toLowerCase(Locale.ROOT).contains(text);
    }

    /**
     * One page of a list: entries under key, and a nextPage action only while another page
     * follows (the app treats any "actions" key as "more pages").
     */
    private ObjectNode page(Call c, List<? extends JsonNode> all, ObjectNode into, String key) {
        int page = c.page();
        int from = Math.min(all.size(), (page - 1) * store.pageSize);
        int to = Math.min(all.size(), from + store.pageSize);
        into.putArray(key).addAll(all.subList(from, to));
        if (to < all.size()) {
            Map<String, String> q = new LinkedHashMap<>(c.query);
            q.put("page", String.valueOf(page + 1));
            StringBuilder rel = new StringBuilder(url(c.rawPath)).append('?');
            for (Map.Entry<String, String> e : q.entrySet()) {
                rel.append(encode(e.getKey())).append('=').append(encode(e.getValue())).append('&');
            }
            rel.setLength(rel.length() - 1);
            action(into.putArray("actions"), "nextPage", "GET", rel.toString());
        }
        return into;
    }

    // ---- uploads --------------------------------------------------------------------------------

    /** Step 1: where and how to send the bytes, and where to confirm them. */
    private Object uploadTarget(Call c) {
        User u = user(c);
        Item folder = reachable(c, u, c.group(1), true);
        requireWritable(store.hubs.get(folder.hubId));
        String name = c.str("file_name", "fileName", "name");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(202, 400, "file_name is required");
        }
        Upload up = new Upload();
        up.token = CloudStore.secret();
        up.folderId = folder.id;
        up.userId = u.id;
        up.fileName = name.trim();
        store.uploads.put(up.token, up);
        ObjectNode root = MAPPER.createObjectNode();
        root.put("method", "PUT");
        root.put("url", url("upload/" + up.token));
        ObjectNode h = root.putArray("headers").addObject();
        h.put("name", "X-Upload-Token");
        h.put("value", up.token);
        action(root.putArray("actions"), "uploadedFileInfo", "POST", url("api/uploads/" + up.token + "/complete"));
        return root;
    }

    /** Step 2: the bytes themselves (raw body), with the header given in step 1. */
    private Object uploadBytes(Call c) {
        // The bytes need no user token, only the upload token in both the path and X-Upload-Token;
        // a second PUT before completion replaces the bytes sent first.
        Upload up = store.uploads.get(c.group(1));
        if (up == null || up.completed || !up.token.equals(c.header("X-Upload-Token"))) {
            throw new ApiError(303, 403, "Unknown upload");
        }
        up.bytes = c.body;
        ObjectNode root = MAPPER.createObjectNode();
        root.put("upload_id", up.token);
        root.put("size", up.bytes.length);
        return root;
    }

    /** Step 3: the file appears in the folder. */
    private Object uploadComplete(Call c) {
        User u = user(c);
        Upload up = store.uploads.get(c.group(1));
        if (up == null || !up.userId.equals(u.id) || up.completed) {
            throw new ApiError(303, 404, "Unknown upload");
        }
        if (up.bytes == null) {
            throw new ApiError(202, 400, "No bytes were sent for this upload");
        }
        Item folder = reachable(c, u, up.folderId, true);
        if (store.child(folder, up.fileName) != null) {
            throw new ApiError(131, 409, "A file of that name already exists");
        }
        up.completed = true;
        Item f = store.putFile(folder, up.fileName, up.bytes, u.id);
        ObjectNode root = MAPPER.createObjectNode();
        root.set("file_info", item(f));
        return root;
    }

    // ---- files ----------------------------------------------------------------------------------

    private Object fileInfo(Call c) {
        User u = user(c);
        ObjectNode root = MAPPER.createObjectNode();
        root.set("file_info", item(reachable(c, u, c.group(1), false)));
        return root;
    }

    private Object fileByLink(Call c) {
        User u = user(c);
        String link = c.query.get("link");
        if (link == null) {
            throw notFound(110, "File");
        }
        String id = link.contains("link=") ? link.substring(link.indexOf("link=") + 5) : link.substring(link.lastIndexOf('/') + 1);
        ObjectNode root = MAPPER.createObjectNode();
        root.set("file_info", item(reachable(c, u, id, false)));
        return root;
    }

    private Object translate(Call c) {
        User u = user(c);
        Item f = reachable(c, u, c.group(1), false);
        if (!Derivatives.isModel(f.name)) {
            throw new ApiError(603, 400, "Translation is not supported for this file");
        }
        // No conversion runs: translate only sets the status to 0 with a ready time
        // translationMillis ahead, and leaves a status of 0 or 1 as it is.
        if (f.translationStatus != 0 && f.translationStatus != 1) {
            f.translationStatus = 0;
            f.translationReadyAt = store.now() + store.translationMillis;
        }
        return MAPPER.createObjectNode();
    }

    private Object viewed(Call c) {
        User u = user(c);
        Item f = reachable(c, u, c.group(1), false);
        f.views++;
        return MAPPER.createObjectNode();
    }

    private Object refreshDownloadData(Call c) {
        User u = user(c);
        Item f = reachable(c, u, c.group(1), false);
        ObjectNode root = MAPPER.createObjectNode();
        root.set("download_file_data", downloadData(f));
        return root;
    }

    /** The model's translation status and, once translated, its sheets. */
    private Object manifest(Call c) {
        User u = user(c);
        Item f = reachable(c, u, c.group(1), false);
        return manifestOf(f);
    }

    private ObjectNode manifestOf(Item f) {
        if (!Derivatives.isModel(f.name)) {
            throw new ApiError(115, 404, "The file has no manifest");
        }
        store.advanceTranslation(f);
        ObjectNode root = MAPPER.createObjectNode();
        root.put("translation_status", f.translationStatus);
        int progress = 0;
        if (f.translationStatus == 1) {
            progress = 100;
        } else if (f.translationStatus == 0) {
            long left = f.translationReadyAt - store.now();
            // Progress comes from the clock alone: with translationMillis 10000 and 2500 ms left,
            // 100 - 100 * 2500 / 10000 = 75; it stays within 0 to 99 while the status is 0, and a
            // status of 1 shows 100.
            progress = (int) Math.max(0, Math.min(99, 100 - 100 * left / Math.max(1, store.translationMillis)));
        }
        root.put("progress", progress);
        // Not a service URN: just the file id in URL-safe Base64 without padding.
        root.put("viewing_service_urn", Base64.getUrlEncoder().withoutPadding().encodeToString(f.id.getBytes(StandardCharsets.UTF_8)));
        ArrayNode messages = root.putArray("messages");
        for (String warning : f.translationStatus == 1 ? Derivatives.warnings(f.name, store.blobs.get(f.blobKey).bytes) : new ArrayList<String>()) {
            ObjectNode m = messages.addObject();
            m.put("type", "warning");
            m.put("code", "missing-material");
            // Every warning Derivatives finds is reported with the same fixed code,
            // missing-material, and one occurrence.
            m.put("occurrences", 1);
            m.putArray("message").add(warning);
        }
        ArrayNode sheets = root.putArray("sheets");
        if (f.translationStatus == 0 || f.translationStatus == 1) {
            sheets.add(sheet(f, progress));
            if (Derivatives.hasAnimation(f.name)) {
                sheets.add(animationSheet(f, progress));
            }
            List<String> layouts = Derivatives.is2D(f.name) ? Derivatives.layouts(store.blobs.get(f.blobKey).bytes) : new ArrayList<String>();
            for (int i = 0; i < layouts.size(); i++) {
                sheets.add(layoutSheet(f, progress, i + 1, layouts.get(i)));
            }
        }
        ArrayNode headers = root.putArray("headers");
        ObjectNode h = headers.addObject();
        h.put("name", "Authorization");
        h.put("value", "Bearer " + f.derivativeToken);
        return root;
    }

    private ObjectNode sheet(Item f, int progress) {
        return sheet(f, progress, f.id + "-" + f.version);
    }

    /** A drawing's paper-space layout: a 2D sheet of its own beside the model space. */
    private ObjectNode layoutSheet(Item f, int progress, int number, String name) {
        ObjectNode s = sheet(f, progress, f.id + "-" + f.version + "-" + number);
        s.put("title", name);
        s.put("use_as_default", false);
        return s;
    }

    private ObjectNode sheet(Item f, int progress, String guid) {
        boolean twoD = Derivatives.is2D(f.name);
        String prefix = "derivatives/" + f.id + "%2F" + guid + "%2F";
        ObjectNode s = MAPPER.createObjectNode();
        s.put("id", guid);
        s.put("guid", guid);
        s.put("sheet_guid", guid);
        s.put("title", Derivatives.title(f.name));
        s.put("use_as_default", true);
        s.put("progress", progress);
        s.put("file_size", f.size);
        s.put("sheet_type", twoD ? 0 : 1);
        s.put("sheet_format", Derivatives.isNative(f.name) ? 0 : 1);
        s.put("translation_status", f.translationStatus);
        s.set("download_file_data", derivativeData(f, prefix + Derivatives.sheetAsset(f.name)));
        s.set("resource_url", derivativeData(f, prefix + "resource"));
        // thumbnails, messages and extensions are always empty here, as is a 2D sheet's views
        // list.
        s.putArray("thumbnails");
        s.putArray("messages");
        s.putObject("extensions");
        if (twoD) {
            ObjectNode info = s.putObject("info_2d");
            ArrayNode layers = info.putArray("layers");
            List<String> names = Derivatives.layers(store.blobs.get(f.blobKey).bytes);
            for (int i = 0; i < names.size(); i++) {
                ObjectNode l = layers.addObject();
                l.put("id", String.valueOf(i + 1));
                l.put("title", names.get(i));
            }
            info.putArray("views");
        } else {
            ObjectNode nodes = s.putObject("info_3d").putObject("nodes_url");
            nodes.put("url", url(prefix + "nodes?t=" + f.derivativeToken));
            nodes.put("method", "GET");
        }
        return s;
    }

    /** The design's animation: the 3D sheet again, marked as an animation, with its player page. */
    private ObjectNode animationSheet(Item f, int progress) {
        ObjectNode s = sheet(f, progress);
        s.put("id", f.id + "-" + f.version + "-animation");
        s.put("title", Derivatives.title(f.name) + " animation");
        s.put("use_as_default", false);
        s.putObject("extensions").put("isFusion360Animation", true);
        s.set("download_animation_file_data", derivativeData(f, "derivatives/" + f.id + "%2F" + f.id + "-" + f.version + "%2F" + Derivatives.ANIMATION));
        return s;
    }

    private ObjectNode derivativeData(Item f, String path) {
        ObjectNode d = MAPPER.createObjectNode();
        // the animation page is loaded without headers, so its URL carries the token
        d.put("url", url(path) + (path.endsWith(Derivatives.ANIMATION) ? "?t=" + f.derivativeToken : ""));
        d.put("method", "GET");
        ObjectNode h = d.putArray("headers").addObject();
        h.put("name", "Authorization");
        h.put("value", "Bearer " + f.derivativeToken);
        String sheetPath = path.substring(0, path.lastIndexOf("%2F"));
        action(d.putArray("actions"), "refresh", "GET", url(sheetPath + "%2Fdownload_data?asset=" + path.substring(path.lastIndexOf("%2F") + 3)));
        return d;
    }

    private Object refreshSheetData(Call c) {
        User u = user(c);
        Item f = reachable(c, u, c.group(1), false);
        ObjectNode root = MAPPER.createObjectNode();
        String asset = c.query.get("asset") == null ? Derivatives.sheetAsset(f.name) : c.query.get("asset");
        root.set("download_file_data", derivativeData(f, "derivatives/" + f.id + "%2F" + c.group(2) + "%2F" + asset));
        return root;
    }

    /** A translated file's derived assets; they need the file's derivative token. */
    private Object derivative(Call c) throws IOException {
        Item f = store.items.get(c.group(1));
        String asset = c.group(3);
        if (f == null || f.folder) {
            throw notFound(110, "File");
        }
        String bearer = String.valueOf(c.header("Authorization"));
        // nodes and the animation page take the token from ?t=, every other asset from the Bearer
        // header; either way it must equal the file's derivativeToken, and no user token is asked
        // for.
        String token = asset.equals("nodes") || asset.equals(Derivatives.ANIMATION) ? c.query.get("t")
                : bearer.startsWith("Bearer ") ? bearer.substring(7) : null;
        if (token == null || !token.equals(f.derivativeToken)) {
            return new Raw(403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
        }
        store.advanceTranslation(f);
        String guid = f.id + "-" + f.version;
        if (f.translationStatus != 1 || !(c.group(2).equals(guid) || c.group(2).startsWith(guid + "-"))) {
            return new Raw(404, "text/plain", "not translated".getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes = store.blobs.get(f.blobKey).bytes;
        if (asset.equals("nodes")) {
            ObjectNode root = MAPPER.createObjectNode();
            root.put("nodes", Derivatives.nodes(f.name, bytes));
            return root;
        }
        byte[] out = Derivatives.asset(f.name, bytes, c.group(2), asset);
        if (out == null) {
            return new Raw(404, "text/plain", "no such asset".getBytes(StandardCharsets.UTF_8));
        }
        return new Raw(200, asset.equals(Derivatives.ANIMATION) ? "text/html" : "application/octet-stream", out);
    }

    /** Kept bytes behind a signed URL; an expired or unknown signature is refused. */
    private Object blob(Call c) {
        Blob b = store.blobs.get(c.group(1));
        if (b == null || !signed(c, b.key)) {
            return new Raw(403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
        }
        return new Raw(200, b.mimeType, b.bytes);
    }

    // ---- public links ---------------------------------------------------------------------------

    private Object publicLink(Call c) {
        User u = user(c);
        Item f = reachable(c, u, c.group(1), false);
        PublicLink link = store.linkOfFile(f.id);
        Boolean downloadable = c.bool("downloadable", "isDownloadable", "allowDownload", "enabled");
        if (!c.method.equals("GET")) {
            requireWritable(store.hubs.get(f.hubId));
        }
        if (c.method.equals("POST")) {
            if (link == null) {
                link = new PublicLink();
                link.id = CloudStore.secret();
                link.fileId = f.id;
                store.publicLinks.put(link.id, link);
            }
            link.enabled = true;
            link.downloadable = Boolean.TRUE.equals(downloadable);
        } else if (c.method.equals("PUT")) {
            if (link == null || !link.enabled) {
                throw new ApiError(180, 404, "The file has no public link");
            }
            link.downloadable = Boolean.TRUE.equals(downloadable);
        } else if (c.method.equals("DELETE")) {
            if (link == null || !link.enabled) {
                throw new ApiError(180, 404, "The file has no public link");
            }
            link.enabled = false;
        }
        ObjectNode root = MAPPER.createObjectNode();
        boolean on = link != null && link.enabled;
        // The public URL opens only sharePage, a page holding the file name and a password note;
        // no viewer is served there.
        String publicUrl = on ? url("share?public=" + link.id + "&hub=" + f.hubId) : "";
        root.put("public_url", publicUrl);
        root.put("publicUrl", publicUrl);
        root.put("enabled", on);
        root.put("is_enabled", on);
        root.put("downloadable", on && link.downloadable);
        root.put("is_protected", on && link.password != null);
        ArrayNode a = root.putArray("actions");
        String p = url("api/files/" + f.id + "/public_link");
        action(a, "createPublicLink", "POST", p);
        action(a, "updatePublicLink", "PUT", p);
        action(a, "deletePublicLink", "DELETE", p);
        return root;
    }

    /** The page a public URL opens in a browser. */
    private Object sharePage(Call c) {
        PublicLink link = liveLink(c.query.get("public"), false);
        Item f = store.items.get(link.fileId);
        String html = "<html><body><h1>" + f.name + "</h1>" + (link.password != null ? "<p>Protected by a password.</p>" : "")
                + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private PublicLink liveLink(String id, boolean viewer) {
        PublicLink link = id == null ? null : store.publicLinks.get(id);
        if (link == null || !link.enabled || !store.items.containsKey(link.fileId)) {
            throw new ApiError(180, 404, "Public link not found");
        }
        if (link.expiresAt != 0 && link.expiresAt < store.now()) {
            throw viewer ? new ApiError(118, 410, "The link has expired") : new ApiError(180, 404, "Public link not found");
        }
        return link;
    }

    private ObjectNode openedLink(PublicLink link) {
        Item f = store.items.get(link.fileId);
        ObjectNode root = MAPPER.createObjectNode();
        ObjectNode file = item(f);
        file.remove("actions");
        if (!link.downloadable) {
            file.remove("download_file_data");
        }
        root.set("file_info", file);
        if (Derivatives.isModel(f.name)) {
            store.advanceTranslation(f);
            if (f.translationStatus == 1) {
                ObjectNode m = manifestOf(f);
                ObjectNode manifest = root.putObject("manifest");
                manifest.set("sheets", m.get("sheets"));
                manifest.set("messages", m.get("messages"));
                manifest.set("headers", m.get("headers"));
            }
        }
        return root;
    }

    /** Opens a shared file (signed by the app, no user): the password must match when it has one. */
    private Object openPublicLink(Call c) {
        requireSigned(c);
        PublicLink link = liveLink(c.str("publicLinkId", "public_link_id", "linkId", "id"), false);
        String hub = c.str("hubId", "hub");
        if (hub != null && !hub.isEmpty() && !hub.equals(store.items.get(link.fileId).hubId)) {
            throw new ApiError(180, 404, "Public link not found");
        }
        if (link.password != null && !link.password.equals(c.str("password"))) {
            throw new ApiError(170, 403, "The file is protected by a password");
        }
        return openedLink(link);
    }

    private Object openPublicViewerLink(Call c) {
        requireSigned(c);
        PublicLink link = liveLink(c.group(1), true);
        if (link.password != null) {
            throw new ApiError(170, 403, "The file is protected by a password");
        }
        return openedLink(link);
    }

    // ---- comments -------------------------------------------------------------------------------

    private ObjectNode comment(Comment cm) {
        ObjectNode n = MAPPER.createObjectNode();
        n.put("id", cm.id);
        n.put("created_ms", cm.createdMs);
        n.put("message", cm.message);
        n.put("status", cm.status);
        n.put("index", cm.index);
        n.put("sheet_guid", cm.sheetGuid);
        User owner = store.users.get(cm.ownerId);
        ObjectNode ou = n.putObject("oxygen_user");
        ou.put("id", owner.id);
        ou.put("name", (owner.firstName + " " + owner.lastName).trim());
        ou.put("email", owner.email);
        ou.put("avatar", owner.avatar);
        n.putObject("file_info").put("version_id", cm.versionId);
        if (cm.camera != null) {
            n.set("camera", MAPPER.valueToTree(cm.camera));
        }
        n.set("object_info", cm.objectInfo != null ? MAPPER.valueToTree(cm.objectInfo) : MAPPER.createArrayNode());
        n.set("point_info", cm.pointInfo != null ? MAPPER.valueToTree(cm.pointInfo) : MAPPER.createArrayNode());
        n.set("cutplanes", cm.cutplanes != null ? MAPPER.valueToTree(cm.cutplanes) : MAPPER.createArrayNode());
        ArrayNode att = n.putArray("attachments");
        for (String key : cm.attachmentBlobs) {
            ObjectNode a = att.addObject();
            a.put("url", signedBlobUrl(key));
            a.put("mime_type", store.blobs.get(key).mimeType);
        }
        if (cm.markupBlob != null) {
            n.putObject("download_markup_data").put("url", signedBlobUrl(cm.markupBlob));
        }
        ArrayNode replies = n.putArray("comments");
        for (Comment r : store.comments.values()) {
            if (cm.id.equals(r.parentId) && !r.deleted) {
                replies.add(comment(r));
            }
        }
        ArrayNode a = n.putArray("actions");
        action(a, "deleteCommentViewer", "DELETE", url("api/comments/" + cm.id));
        if (cm.parentId == null) {
            action(a, "postReplyViewer", "POST", url("api/comments/" + cm.id + "/replies"));
        }
        return n;
    }

    private Object fileComments(Call c) {
        User u = user(c);
        Item f = reachable(c, u, c.group(1), false);
        ArrayNode list = MAPPER.createArrayNode();
        for (Comment cm : store.comments.values()) {
            if (cm.fileId.equals(f.id) && cm.parentId == null && !cm.deleted) {
                list.add(comment(cm));
            }
        }
        ObjectNode root = MAPPER.createObjectNode();
        root.set("comments", list);
        root.set("entries", list);
        return root;
    }

    /** A comment on a file (with its markup and attachments as kept bytes), or a reply to one. */
    private Object addFileComment(Call c) {
        User u = user(c);
        Comment parent = null;
        Item f;
        if (c.rawPath.startsWith("api/comments/")) {
            parent = store.comments.get(c.group(1));
            if (parent == null || parent.deleted) {
                throw notFound(302, "Comment");
            }
            f = reachable(c, u, parent.fileId, false);
        } else {
            f = reachable(c, u, c.group(1), false);
        }
        String message = c.str("message");
        JsonNode markup = c.node("markup");
        if ((message == null || message.trim().isEmpty()) && markup == null) {
            throw new ApiError(202, 400, "A comment needs a message or a markup");
        }
        Comment cm = new Comment();
        cm.id = store.newId("comment");
        cm.fileId = f.id;
        cm.parentId = parent != null ? parent.id : null;
        cm.ownerId = u.id;
        cm.message = message;
        cm.sheetGuid = parent != null ? parent.sheetGuid : c.str("sheet_guid");
        cm.versionId = f.versionId;
        cm.createdMs = store.now();
        int index = 0;
        for (Comment other : store.comments.values()) {
            if (other.fileId.equals(f.id) && other.parentId == null) {
                index++;
            }
        }
        cm.index = parent != null ? parent.index : index + 1;
        cm.camera = c.node("camera");
        cm.objectInfo = c.node("object_info");
        cm.pointInfo = c.node("point_info");
        cm.cutplanes = c.node("cutplanes");
        if (markup != null && markup.hasNonNull("markup_content")) {
            cm.markupBlob = store.putBlob(Base64.getMimeDecoder().decode(markup.get("markup_content").asText()),
                    markup.path("mime_type").asText("image/svg+xml")).key;
        }
        JsonNode attachments = c.node("attachments");
        if (attachments != null) {
            for (JsonNode a : attachments) {
                if (a.hasNonNull("attachment_content")) {
                    cm.attachmentBlobs.add(store.putBlob(Base64.getMimeDecoder().decode(a.get("attachment_content").asText()),
                            a.path("mime_type").asText("image/jpeg")).key);
                }
            }
        }
        store.comments.put(cm.id, cm);
        ObjectNode root = MAPPER.createObjectNode();
        root.set("comment_info", comment(cm));
        return root;
    }

    private Object deleteFileComment(Call c) {
        User u = user(c);
        Comment cm = store.comments.get(c.group(1));
        if (cm == null || cm.deleted) {
            throw notFound(302, "Comment");
        }
        reachable(c, u, cm.fileId, false);
        if (!cm.ownerId.equals(u.id)) {
            throw new ApiError(170, 403, "Only the author may delete a comment");
        }
        cm.deleted = true;
        return MAPPER.createObjectNode();
    }

    // ---- activities and wikis -------------------------------------------------------------------

    private ObjectNode activity(Activity a, Map<String, User> users) {
        ObjectNode n = MAPPER.createObjectNode();
        n.put("id", a.id);
        n.put("type", a.type);
        n.put("created_ms", a.createdMs);
        n.put("owner_id", a.ownerId);
        n.put("hub_id", a.hubId);
        n.put("project_id", a.projectId);
        users.put(a.ownerId, store.users.get(a.ownerId));
        n.put("subject", a.subject);
        n.put("description", a.description);
        n.put("body", a.body);
        n.put("content", a.body);
        n.put("url", a.url);
        n.put("note", a.note);
        n.put("location", a.location);
        n.put("start_time_ms", a.startTimeMs);
        ArrayNode files = n.putArray("files");
        for (String id : a.fileIds) {
            Item f = store.items.get(id);
            if (f != null) {
                files.add(item(f));
            }
        }
        n.put("num_of_files", files.size());
        n.put("num_of_comments", a.comments.size());
        ArrayNode comments = n.putArray("comments");
        for (ActivityComment cm : a.comments) {
            ObjectNode x = comments.addObject();
            x.put("id", cm.id);
            x.put("owner_id", cm.ownerId);
            x.put("content", cm.content);
            x.put("date_ms", cm.dateMs);
            users.put(cm.ownerId, store.users.get(cm.ownerId));
        }
        ArrayNode actions = n.putArray("actions");
        action(actions, "self", "GET", url("api/activities/" + a.id));
        action(actions, "postComment", "POST", url("api/activities/" + a.id + "/comments"));
        for (Wiki w : store.wikis.values()) {
            // a wiki card's page: the wiki of its project with its title
            if ("5".equals(a.type) && w.projectId.equals(a.projectId) && w.title.equals(a.subject)) {
                // Handed out as a signed URL, so a web view loads the page without the user's
                // token until the signature runs out after downloadUrlSeconds.
                action(actions, "wikiContent", "GET", signedUrl("api/wikis/" + w.id + "/content", w.id));
            }
        }
        return n;
    }

    private ArrayNode usersInfo(Map<String, User> users) {
        ArrayNode list = MAPPER.createArrayNode();
        for (User u : users.values()) {
            if (u != null) {
                list.add(userInfo(u));
            }
        }
        return list;
    }

    private Object activities(Call c, List<Activity> list) {
        List<Activity> sorted = new ArrayList<>(list);
        Collections.reverse(sorted);
        Map<String, User> users = new LinkedHashMap<>();
        List<ObjectNode> nodes = new ArrayList<>();
        for (Activity a : sorted) {
            nodes.add(activity(a, users));
        }
        ObjectNode root = MAPPER.createObjectNode();
        root.set("activity_info", page(c, nodes, MAPPER.createObjectNode(), "entries"));
        root.set("users_info", usersInfo(users));
        return root;
    }

    private Object projectActivities(Call c) {
        User u = user(c);
        Project p = projectParam(c, u);
        List<Activity> list = new ArrayList<>();
        for (Activity a : store.activities.values()) {
            if (p.id.equals(a.projectId)) {
                list.add(a);
            }
        }
        return activities(c, list);
    }

    /** The user's feed: activities of every project of the hub the user is a member of. */
    private Object hubActivities(Call c) {
        User u = user(c);
        Hub h = hubParam(c, u);
        List<Activity> list = new ArrayList<>();
        for (Activity a : store.activities.values()) {
            Project p = store.projects.get(a.projectId);
            if (h.id.equals(a.hubId) && p != null && p.members.containsKey(u.id)) {
                list.add(a);
            }
        }
        return activities(c, list);
    }

    private Activity activityParam(Call c, User u) {
        Activity a = store.activities.get(c.group(1));
        Project p = a == null ? null : store.projects.get(a.projectId);
        if (p == null || !p.members.containsKey(u.id)) {
            throw notFound(302, "Activity");
        }
        return a;
    }

    private Object singleActivity(Activity a) {
        Map<String, User> users = new LinkedHashMap<>();
        ObjectNode root = MAPPER.createObjectNode();
        root.set("activity_info", activity(a, users));
        root.set("users_info", usersInfo(users));
        return root;
    }

    private Object activity(Call c) {
        return singleActivity(activityParam(c, user(c)));
    }

    private Object commentActivity(Call c) {
        User u = user(c);
        Activity a = activityParam(c, u);
        String content = c.str("content", "comment", "message", "body");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(202, 400, "A comment needs content");
        }
        ActivityComment cm = new ActivityComment();
        cm.id = store.newId("acomment");
        cm.ownerId = u.id;
        cm.content = content;
        cm.dateMs = store.now();
        a.comments.add(cm);
        return singleActivity(a);
    }

    private Object wikis(Call c) {
        User u = user(c);
        Project p = projectParam(c, u);
        Map<String, User> users = new LinkedHashMap<>();
        List<ObjectNode> list = new ArrayList<>();
        for (Wiki w : store.wikis.values()) {
            if (w.projectId.equals(p.id)) {
                ObjectNode n = MAPPER.createObjectNode();
                n.put("id", w.id);
                n.put("title", w.title);
                n.put("owner_id", w.ownerId);
                n.put("modified_ms", w.modifiedMs);
                int comments = 0;
                for (Activity a : store.activities.values()) {
                    if ("5".equals(a.type) && p.id.equals(a.projectId) && w.title.equals(a.subject)) {
                        comments += a.comments.size();
                    }
                }
                n.put("num_of_comments", comments);
                users.put(w.ownerId, store.users.get(w.ownerId));
                action(n.putArray("actions"), "wikiContent", "GET", signedUrl("api/wikis/" + w.id + "/content", w.id));
                list.add(n);
            }
        }
        ObjectNode root = page(c, list, MAPPER.createObjectNode(), "entries");
        root.set("users_info", usersInfo(users));
        return root;
    }

    /** A wiki page: for a member, or by the signed link handed out in its actions, as a web view loads it. */
    private Object wikiContent(Call c) {
        Wiki w = store.wikis.get(c.group(1));
        Project p = w == null ? null : store.projects.get(w.projectId);
        if (p == null || !signed(c, w.id) && !p.members.containsKey(user(c).id)) {
            throw notFound(302, "Wiki page");
        }
        String html = "<html><head><title>" + w.title + "</title></head><body>" + w.content + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- migration ------------------------------------------------------------------------------

    /** Maps files of the old storage to the current ones: each known id comes back with its actions. */
    private Object migrate(Call c) {
        User u = user(c);
        Hub h = hubParam(c, u);
        JsonNode files = c.json != null && c.json.isArray() ? c.json : null;
        if (files == null) {
            for (Object v : c.params.values()) {
                if (v instanceof JsonNode && ((JsonNode) v).isArray()) {
                    files = (JsonNode) v;
                }
            }
        }
        ArrayNode items = MAPPER.createArrayNode();
        for (JsonNode old : files == null ? MAPPER.createArrayNode() : files) {
            String id = old.isTextual() ? old.asText() : old.path("id").asText(null);
            Item f = id == null ? null : store.items.get(id);
            if (f == null || f.folder || !h.id.equals(f.hubId)) {
                continue;
            }
            try {
                reachable(c, u, f.id, false);
            } catch (ApiError e) {
                continue;
            }
            ObjectNode m = items.addObject();
            m.put("old_id", id);
            m.put("oldId", id);
            m.put("new_id", f.id);
            m.put("newId", f.id);
            JsonNode actions = item(f).get("actions");
            m.set("actions", actions);
            m.put("actionsJson", actions.toString());
        }
        ObjectNode root = MAPPER.createObjectNode();
        root.putObject("body").set("items", items);
        return root;
    }
}
