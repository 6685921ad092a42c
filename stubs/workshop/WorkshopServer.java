package workshop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the workshop's backend server, which can't be had: a small HTTP server that answers
 * the app's Retrofit calls (api.api.ApiService) from an in-memory store loaded from stubs/data.json,
 * keeps what the app sends, and serves the images in stubs/images. Run it alone with
 * {@code main(port)}; tests start it in-process on a free port.
 */
public class WorkshopServer {
    private static final Path DIR = Paths.get("stubs");
    private static WorkshopServer shared;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private JsonObject store;

    interface Handler {
        Object handle(Map<String, String> params, String body);
    }

    private static class Route {
        final String method;
        final Pattern path;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
            while (m.find()) names.add(m.group(1));
            this.path = Pattern.compile(template.replaceAll("\\{\\w+}", "([^/]+)"));
        }
    }

    public WorkshopServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        routes();
        http.start();
    }

    /** The one server of this process, started on a free port the first time. */
    public static synchronized WorkshopServer shared() throws IOException {
        if (shared == null) shared = new WorkshopServer(0);
        return shared;
    }

    public static void main(String[] args) throws IOException {
        WorkshopServer server = new WorkshopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Workshop stand-in server on " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Reloads the store from stubs/data.json, dropping what the app sent. */
    public synchronized void reset() throws IOException {
        store = new JsonParser().parse(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The live store, for checking what the app sent. */
    public JsonObject store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void routes() {
        route("GET", "api/session", (p, b) -> store.get("session"));
    }

    private void route(String method, String template, Handler handler) {
        routes.add(new Route(method, "/" + template, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                serveImage(ex, path);
                return;
            }
            if (!store.get("token").getAsString().equals(ex.getRequestHeaders().getFirst("token"))) {
                send(ex, 401, "{}");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (Route r : routes) {
                Matcher m = r.path.matcher(path);
                if (!r.method.equals(ex.getRequestMethod()) || !m.matches()) continue;
                Map<String, String> params = query(ex.getRequestURI().getRawQuery());
                for (int i = 0; i < r.names.size(); i++) params.put(r.names.get(i), m.group(i + 1));
                Object result;
                synchronized (this) {
                    result = r.handler.handle(params, body);
                }
                if (result == null) send(ex, 404, "{}");
                else send(ex, 200, result instanceof JsonElement ? result.toString() : new Gson().toJson(result));
                return;
            }
            send(ex, 404, "{}");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{}");
        }
    }

    /** Serves a file of stubs/images; the size folders (100, 150, 200, 250) all give the same file. */
    private void serveImage(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        Path file = DIR.resolve("images").resolve(parts[2]).resolve(parts[parts.length - 1]);
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The first element of an array whose field equals the value, or null. */
    static JsonObject find(JsonArray array, String field, int value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsInt() == value) return o;
        }
        return null;
    }
}
