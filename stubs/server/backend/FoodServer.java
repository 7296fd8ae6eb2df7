package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1:PORT
 * (res/values/server.xml points the app at it). Each area of the API is a class named
 * backend.*Api implementing {@link Area}; it is found on start, keeps its state in memory, seeded
 * from its own file in stubs/server/data/ (read relative to the project root), and registers
 * routes. Envelope routes answer {status, message, fUpdate, rUpdate, uMessage} as
 * Connections.checkForRequestStatus reads it. Query values are %-decoded; a '+' stays a '+'.
 */
public class FoodServer {

    /** The port: the build's server.port setting (pom.xml), which also makes the app's server_url. */
    public static final int PORT = Integer.getInteger("foodcart.port", 18765);
    public static final String BASE = "http://127.0.0.1:" + PORT;
    public static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String STARTED = "foodcart.server.started";
    private static final String DATA = "stubs/server/data/";

    /** One area of the API: its state and its routes. */
    public interface Area {
        /** (Re)loads the area's state from its data file(s): on start and on reset. */
        void load() throws IOException;

        /** Registers the area's routes with {@link #route}: once, on start. */
        void routes();
    }

    public interface Handler {
        /**
         * The answer: a {@link Reply} is sent as it is; anything else is written as JSON, as the
         * envelope's message on an envelope route. Throw {@link #fail} to refuse.
         */
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        /** The part of the path after the route's prefix (e.g. an id), "" for an exact route. */
        public final String rest;
        public final String body;
        private final Map<String, String> query;

        Request(String method, String path, String rest, String body, Map<String, String> query) {
            this.method = method;
            this.path = path;
            this.rest = rest;
            this.body = body;
            this.query = query;
        }

        /** The query value, or null when absent. */
        public String query(String name) {
            return query.get(name);
        }

        /** The body as a JSON tree; a missing or "null" body is a NullNode. */
        public JsonNode json() throws IOException {
            return MAPPER.readTree(body.isEmpty() ? "null" : body);
        }
    }

    /** A non-JSON answer, e.g. an image. */
    public static class Reply {
        final int code;
        final String type;
        final byte[] bytes;

        public Reply(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A refusal: status false on an envelope route (HTTP 200), else the HTTP code. */
    public static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Route {
        final boolean envelope;
        final Handler handler;

        Route(boolean envelope, Handler handler) {
            this.envelope = envelope;
            this.handler = handler;
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final List<Area> AREAS = new ArrayList<>();
    private static boolean forcedUpdate;
    private static String updateMessage = "";

    /**
     * Starts the server once per JVM (a system property guards it, since Robolectric may load this
     * class in more than one class loader). Fails when the port is taken.
     */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
                findAreas();
                route("POST", "/debug/reset", true, r -> load());
                route("POST", "/debug/flags", true, r -> {
                    forcedUpdate = Boolean.parseBoolean(r.query("fUpdate"));
                    updateMessage = r.query("uMessage") == null ? "" : r.query("uMessage");
                    return forcedUpdate;
                });
                load();
                server.createContext("/", FoodServer::serve);
                server.setExecutor(Executors.newCachedThreadPool(task -> {
                    Thread thread = new Thread(task, "food-server");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
                System.setProperty(STARTED, BASE);
            } catch (Exception e) {
                throw new IllegalStateException("replacement server could not start on port " + PORT
                        + " (taken by another run? build with -Dserver.port=<a free port>)", e);
            }
        }
    }

    /** Runs the server alone, e.g. to try it with curl. */
    public static void main(String[] args) {
        ensureStarted();
        System.out.println("Replacement server on " + BASE);
    }

    /** Reloads every area's data and clears the flags. Works from any class loader (over HTTP). */
    public static void reset() {
        call("/debug/reset");
    }

    /** Makes every envelope answer carry fUpdate (the forced update) and the given uMessage. */
    public static void setForcedUpdate(boolean fUpdate, String uMessage) {
        call("/debug/flags?fUpdate=" + fUpdate + "&uMessage=" + encode(uMessage == null ? "" : uMessage));
    }

    /**
     * Registers a route. A prefix ending in "/" matches every path below it (the rest goes to
     * {@link Request#rest}); any other prefix matches only itself. GET routes answer HEAD too.
     */
    public static void route(String method, String prefix, boolean envelope, Handler handler) {
        ROUTES.put(method + " " + prefix, new Route(envelope, handler));
    }

    public static Failure fail(String message) {
        return new Failure(400, message);
    }

    public static Failure fail(int code, String message) {
        return new Failure(code, message);
    }

    /** Reads stubs/server/data/NAME as a JSON tree. */
    public static JsonNode readData(String name) throws IOException {
        String text = new String(java.nio.file.Files.readAllBytes(new File(DATA + name).toPath()), "UTF-8");
        return MAPPER.readTree(text.replace("127.0.0.1:18765", "127.0.0.1:" + PORT));
    }

    public static ObjectNode object() {
        return MAPPER.createObjectNode();
    }

    public static ArrayNode array() {
        return MAPPER.createArrayNode();
    }

    /** A deep copy (Jackson 1.9 nodes have no deepCopy). */
    @SuppressWarnings("unchecked")
    public static <T extends JsonNode> T copy(T node) {
        return (T) MAPPER.valueToTree(node);
    }

    /** Every backend.*Api class beside this one is an area. */
    private static void findAreas() throws Exception {
        File folder = new File(FoodServer.class.getResource("FoodServer.class").toURI()).getParentFile();
        for (String file : folder.list()) {
            if (file.endsWith("Api.class") && !file.contains("$")) {
                String name = "backend." + file.substring(0, file.length() - ".class".length());
                Area area = (Area) Class.forName(name, true, FoodServer.class.getClassLoader())
                        .getDeclaredConstructor().newInstance();
                area.routes();
                AREAS.add(area);
            }
        }
    }

    private static synchronized Object load() throws IOException {
        for (Area area : AREAS) {
            area.load();
        }
        forcedUpdate = false;
        updateMessage = "";
        return true;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String key = null;
        for (String candidate : ROUTES.keySet()) {
            String prefix = candidate.substring(candidate.indexOf(' ') + 1);
            boolean sameMethod = candidate.startsWith(method + " ") || (method.equals("HEAD") && candidate.startsWith("GET "));
            boolean matches = prefix.endsWith("/") ? path.startsWith(prefix) : path.equals(prefix);
            if (sameMethod && matches && (key == null || candidate.length() > key.length())) {
                key = candidate;
            }
        }
        Route route = key == null ? null : ROUTES.get(key);
        int code = 200;
        String type = "application/json; charset=UTF-8";
        byte[] bytes;
        try {
            if (route == null) {
                throw fail(404, "No route for " + method + " " + path);
            }
            String rest = path.substring(key.length() - key.indexOf(' ') - 1);
            Request request = new Request(method, path, decode(rest), readBody(exchange.getRequestBody()),
                    parseQuery(exchange.getRequestURI().getRawQuery()));
            Object answer;
            synchronized (FoodServer.class) {
                answer = route.handler.handle(request);
            }
            if (answer instanceof Reply) {
                code = ((Reply) answer).code;
                type = ((Reply) answer).type;
                bytes = ((Reply) answer).bytes;
            } else {
                bytes = MAPPER.writeValueAsBytes(route.envelope ? envelope(true, MAPPER.valueToTree(answer)) : answer);
            }
        } catch (Failure failure) {
            if (route != null && route.envelope) {
                bytes = MAPPER.writeValueAsBytes(envelope(false, MAPPER.getNodeFactory().textNode(failure.getMessage())));
            } else {
                code = failure.code;
                type = "text/plain; charset=UTF-8";
                bytes = failure.getMessage().getBytes("UTF-8");
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain; charset=UTF-8";
            bytes = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, method.equals("HEAD") ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        if (!method.equals("HEAD")) {
            out.write(bytes);
        }
        out.close();
    }

    private static ObjectNode envelope(boolean status, JsonNode message) {
        ObjectNode envelope = object();
        envelope.put("status", status);
        envelope.put("message", message);
        envelope.put("fUpdate", forcedUpdate);
        envelope.put("rUpdate", false);
        envelope.put("uMessage", updateMessage);
        return envelope;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String raw) {
        try {
            return URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return raw;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        return body.toString("UTF-8");
    }

    private static void call(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
            connection.setRequestMethod("POST");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException(path + " answered " + connection.getResponseCode());
            }
            connection.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException("replacement server not reachable; call ensureStarted() first", e);
        }
    }
}
