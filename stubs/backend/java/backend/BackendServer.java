/*
 * Answers HTTP requests from an in-memory store. For a POST, serve reads the session from the bsid
 * cookie, parses a form or multipart body into a Req, and then, holding the store's lock, tries
 * the routes in registration order. The handler is chosen by the field a, or else by the route's
 * default, and its JSON answer gets is_success set to true unless the handler already set it. A
 * Req.Fail becomes an is_success false answer listing its errors, and any other exception becomes
 * a single server error. A GET returns a saved upload or runs login/verify or subscription/check,
 * and otherwise answers 404.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working stand-in for the app's server, on 127.0.0.1 only. Every operation of the app's
 * two Retrofit interfaces (ApiService for the publisher, ApiService2 for the subscriber) is a POST
 * on a path from the root whose field "a" picks the operation; uploaded files are served back by
 * GET. Everything is kept in one in-memory {@link Store}, seeded from seed.json with one app and
 * its publisher account.
 */
public class BackendServer {

    /** One operation. */
    public interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    /** A path pattern such as "admin/story/{app}/{story}" with its handlers by "a". */
    private static class Route {
        final String[] segments;
        final Map<String, Handler> byAction = new HashMap<>();
        Handler whenNoAction;

        Route(String pattern) {
            this.segments = pattern.split("/");
        }

        boolean match(String[] parts, Map<String, String> values) {
            if (parts.length != segments.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    values.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    public static final String COOKIE_NAME = "bsid";

    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Route> routesByPattern = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final File filesDir;
    private HttpServer server;
    private ExecutorService executor;

    private BackendServer() throws IOException {
        filesDir = Files.createTempDirectory("backend-files").toFile();
        filesDir.deleteOnExit();
        seed();
        new SharedOps(this).register();
        new AdminOps(this).register();
        new SubscriberOps(this).register();
    }

    /** Starts a server on 127.0.0.1 and the given port (0 picks a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.executor = Executors.newCachedThreadPool();
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", backend::serve);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The root URL the app's ApiConfig points at, ending in "/". */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The store, for tests that must set up records no app operation creates (e.g. a free trial). */
    public Store store() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        BackendServer backend = start(port);
        System.out.println("Backend stand-in listening on " + backend.getUrl());
    }

    // ---- registration, used by the *Ops classes ----

    void on(String pattern, String action, Handler handler) {
        Route route = routesByPattern.get(pattern);
        if (route == null) {
            route = new Route(pattern);
            routesByPattern.put(pattern, route);
            routes.add(route);
        }
        if (action == null) {
            route.whenNoAction = handler;
        } else {
            route.byAction.put(action, handler);
        }
    }

    Store getStore() {
        return store;
    }

    /** Opens a session for the account and sets its cookie on the answer. */
    void openSession(Req r, String type, String id, String appId) {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        JsonObject session = new JsonObject();
        session.addProperty("id", token.toString());
        session.addProperty("type", type);
        session.addProperty("account_id", id);
        session.addProperty("app_id", appId);
        store.insert("sessions", session);
        r.setCookie = COOKIE_NAME + "=" + token + "; Path=/; HttpOnly";
    }

    /** Ends the caller's session. */
    void closeSession(Req r) {
        if (r.session != null) {
            store.update("sessions", Store.text(r.session, "token"), deleted());
        }
    }

    private static JsonObject deleted() {
        JsonObject changes = new JsonObject();
        changes.addProperty("is_deleted", true);
        return changes;
    }

    /** Keeps an uploaded file and returns the path it is served under (beginning with "/"). */
    String saveFile(Req.FilePart part) throws IOException {
        String name = part.fileName == null ? "file" : part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String stored = store.next("files") + "-" + name;
        Files.write(new File(filesDir, stored).toPath(), part.data);
        return "/files/" + stored;
    }

    /** The bytes of a kept file, by the path saveFile returned; null when there is none. */
    byte[] readFile(String path) throws IOException {
        if (path == null || !path.startsWith("/files/")) {
            return null;
        }
        File file = new File(filesDir, path.substring("/files/".length()));
        if (!file.getParentFile().equals(filesDir) || !file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }

    // ---- seed ----

    private void seed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("seed.json is not on the classpath");
        }
        JsonObject seed;
        try {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        for (Entry<String, JsonElement> table : seed.entrySet()) {
            for (JsonElement record : table.getValue().getAsJsonArray()) {
                store.insert(table.getKey(), record.getAsJsonObject().deepCopy());
            }
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                serveGet(exchange, path);
                return;
            }
            Req r = new Req();
            r.session = sessionOf(exchange);
            parseBody(exchange, r);
            String json;
            // One request at a time touches the store, so records are never read while changed.
            synchronized (store) {
                json = gson.toJson(dispatch(path, r));
            }
            if (r.setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", r.setCookie);
            }
            sendJson(exchange, json);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, gson.toJson(failure(new String[]{"Server error: " + e})));
        } finally {
            exchange.close();
        }
    }

    private JsonObject dispatch(String path, Req r) {
        String trimmed = path.replaceAll("^/+", "").replaceAll("/+$", "");
        String[] parts = trimmed.split("/");
        for (Route route : routes) {
            Map<String, String> values = new HashMap<>();
            if (route.match(parts, values)) {
                r.path.putAll(values);
                String action = r.get("a");
                Handler handler = action == null ? null : route.byAction.get(action);
                if (handler == null) {
                    handler = route.whenNoAction;
                }
                if (handler == null) {
                    return failure(new String[]{"Unknown operation a=" + action + " on " + trimmed});
                }
                try {
                    if (r.app() != null && store.get("apps", r.app()) == null) {
                        throw new Req.Fail("Unknown app " + r.app());
                    }
                    JsonObject answer = handler.handle(r);
                    if (!answer.has("is_success")) {
                        answer.addProperty("is_success", true);
                    }
                    return answer;
                } catch (Req.Fail fail) {
                    return failure(fail.errors);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return failure(new String[]{"Unknown path " + trimmed});
    }

    private static JsonObject failure(String[] errors) {
        JsonObject answer = new JsonObject();
        answer.addProperty("is_success", false);
        JsonArray list = new JsonArray();
        for (String error : errors) {
            list.add(error);
        }
        answer.add("errors", list);
        return answer;
    }

    private void serveGet(HttpExchange exchange, String path) throws IOException {
        byte[] file = readFile(path);
        if (file != null) {
            String type = URLConnection.guessContentTypeFromName(path);
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, file.length);
            OutputStream out = exchange.getResponseBody();
            out.write(file);
            out.close();
            return;
        }
        Req r = new Req();
        r.session = sessionOf(exchange);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, r);
        }
        String trimmed = path.replaceAll("^/+", "");
        if (!trimmed.startsWith("login/verify") && !trimmed.startsWith("subscription/check")) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String json;
        synchronized (store) {
            JsonObject answer;
            try {
                answer = trimmed.startsWith("login/verify") ? SubscriberOps.verifyLogin(this, r)
                        : SubscriberOps.checkSubscription(this, r);
            } catch (Req.Fail fail) {
                answer = failure(fail.errors);
            }
            json = gson.toJson(answer);
        }
        sendJson(exchange, json);
    }

    private void sendJson(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The session named by the request's cookie (the app sends back the whole Set-Cookie text). */
    private JsonObject sessionOf(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String cookie = part.trim();
                if (cookie.startsWith(COOKIE_NAME + "=")) {
                    JsonObject session = store.get("sessions", cookie.substring(COOKIE_NAME.length() + 1));
                    if (session != null && !Store.flag(session, "is_deleted")) {
                        JsonObject view = new JsonObject();
                        view.addProperty("token", Store.text(session, "id"));
                        view.addProperty("type", Store.text(session, "type"));
                        view.addProperty("id", Store.text(session, "account_id"));
                        view.addProperty("app_id", Store.text(session, "app_id"));
                        return view;
                    }
                }
            }
        }
        return null;
    }

    private static void parseBody(HttpExchange exchange, Req r) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type, r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r);
        }
    }

    private static void parseForm(String text, Req r) throws IOException {
        if (text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            r.fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new Req.Fail("Multipart body without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, new Req.FilePart(fileName, partType, data));
                } else {
                    r.fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            position = next;
        }
    }

    private static String headerParam(String line, String param) {
        java.util.regex.Matcher matcher =
                java.util.regex.Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(line);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
