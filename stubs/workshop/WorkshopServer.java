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
    private final Map<String, byte[]> uploads = new HashMap<>();

    interface Handler {
        Object handle(Map<String, String> params, byte[] body, String contentType);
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
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        reset();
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

    /** Reloads the store from stubs/data.json, where {base_url} stands for this server's address, dropping what the app sent. */
    public synchronized void reset() throws IOException {
        store = json(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8).replace("{base_url}", baseUrl()).getBytes(StandardCharsets.UTF_8));
        uploads.clear();
    }

    /** The live store, for checking what the app sent. */
    public JsonObject store() {
        return store;
    }

    private void routes() {
        route("GET", "api/session", (p, b, t) -> store.get("session"));
        route("GET", "api/companies/{company}/orders", (p, b, t) -> store.get("orders"));
        route("GET", "api/companies/{company}/orders/{order}", (p, b, t) -> order(p));
        route("GET", "api/orders/{order}/pdf", (p, b, t) -> order(p));
        route("PUT", "api/companies/{company}/orders", (p, b, t) -> updateOrder(json(b)));
        route("GET", "api/companies/{company}/orders/{order}/service-items", (p, b, t) -> serviceItems(order(p), p));
        route("GET", "api/orders/{order}/invoice-items", (p, b, t) -> order(p).get("invoice_items"));
        route("POST", "api/orders/{order}/email", (p, b, t) -> sendEmail(order(p)));
        route("POST", "api/orders/{order}/client-signature", (p, b, t) -> saveClientSignature(order(p), b, t));
        route("GET", "api/clients/{client}/phones", (p, b, t) -> client(p).get("phones"));
        route("GET", "api/companies/{company}/signature-text", (p, b, t) -> store.get("signature_text"));
        route("GET", "api/companies/{company}/clients/{client}/data-protection", (p, b, t) -> consent(client(p)));
        route("POST", "api/companies/{company}/clients/{client}/data-protection", (p, b, t) -> saveConsent(client(p), p));
        route("GET", "api/sales/{sale}/invoice", (p, b, t) -> find(store.getAsJsonArray("invoices"), "sale_id", Integer.parseInt(p.get("sale"))));
        route("GET", "api/reviews/{review}", (p, b, t) -> find(store.getAsJsonArray("reviews"), "id", Integer.parseInt(p.get("review"))));
        route("GET", "api/companies/{company}/charts", (p, b, t) -> store.get("charts"));
    }

    private JsonObject order(Map<String, String> p) {
        return find(store.getAsJsonArray("orders"), "id", Integer.parseInt(p.get("order")));
    }

    private JsonObject client(Map<String, String> p) {
        return find(store.getAsJsonArray("clients"), "id", Integer.parseInt(p.get("client")));
    }

    /** Stores the order's fields as sent, but the signature, which only its upload sets: 1 when the order exists, else 0. */
    private Object updateOrder(JsonObject sent) {
        JsonObject stored = find(store.getAsJsonArray("orders"), "id", sent.get("id").getAsInt());
        if (stored == null) return 0;
        for (Map.Entry<String, JsonElement> field : sent.entrySet())
            if (!field.getKey().equals("client_signature_photo")) stored.add(field.getKey(), field.getValue());
        return 1;
    }

    /** The order's service items of that service and service type (0 for all) whose name holds the search text. */
    private Object serviceItems(JsonObject order, Map<String, String> p) {
        JsonArray result = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("service_items")) {
            JsonObject item = e.getAsJsonObject();
            if (matches(item, "service_id", p.get("service")) && matches(item, "service_type_id", p.get("service_type"))
                    && item.get("name").getAsString().toLowerCase().contains(p.getOrDefault("search", "").toLowerCase()))
                result.add(item);
        }
        return result;
    }

    private static boolean matches(JsonObject item, String field, String wanted) {
        return wanted == null || wanted.equals("0") || (item.has(field) && item.get(field).getAsString().equals(wanted));
    }

    /** Records the e-mail as sent when the order's client has an address: 1, else 0. */
    private Object sendEmail(JsonObject order) {
        JsonObject client = find(store.getAsJsonArray("clients"), "id", order.get("client_id").getAsInt());
        if (client == null || !client.has("email") || client.get("email").getAsString().isEmpty()) return 0;
        if (!store.has("emails_sent")) store.add("emails_sent", new JsonArray());
        JsonObject email = new JsonObject();
        email.addProperty("order_id", order.get("id").getAsInt());
        email.addProperty("to", client.get("email").getAsString());
        store.getAsJsonArray("emails_sent").add(email);
        return 1;
    }

    /** Keeps the uploaded PNG as the order's client signature, served from images/signature/. */
    private Object saveClientSignature(JsonObject order, byte[] body, String contentType) {
        byte[] png = multipartFile(body, contentType);
        String name = "client_" + order.get("id").getAsInt() + ".png";
        uploads.put(name, png);
        order.addProperty("client_signature_photo", baseUrl() + "images/signature/" + name);
        return 1;
    }

    private static Object consent(JsonObject client) {
        JsonObject consent = new JsonObject();
        consent.add("use_personal_data", client.get("use_personal_data"));
        return consent;
    }

    private static Object saveConsent(JsonObject client, Map<String, String> p) {
        client.addProperty("use_personal_data", Integer.parseInt(p.get("use_personal_data")));
        return 1;
    }

    /** The bytes of the first file part of a multipart/form-data body. */
    private static byte[] multipartFile(byte[] body, String contentType) {
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf(boundary, start);
        return java.util.Arrays.copyOfRange(body, start, end);
    }

    private static JsonObject json(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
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
            byte[] body = ex.getRequestBody().readAllBytes();
            for (Route r : routes) {
                Matcher m = r.path.matcher(path);
                if (!r.method.equals(ex.getRequestMethod()) || !m.matches()) continue;
                Map<String, String> params = query(ex.getRequestURI().getRawQuery());
                for (int i = 0; i < r.names.size(); i++) params.put(r.names.get(i), m.group(i + 1));
                Object result;
                synchronized (this) {
                    result = r.handler.handle(params, body, ex.getRequestHeaders().getFirst("Content-Type"));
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

    /** Serves an uploaded image or a file of stubs/images; the size folders (100, 150, 200, 250) all give the same file. */
    private void serveImage(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        String name = parts[parts.length - 1];
        Path file = DIR.resolve("images").resolve(parts[2]).resolve(name);
        byte[] bytes = uploads.containsKey(name) ? uploads.get(name) : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        if (bytes == null) {
            send(ex, 404, "");
            return;
        }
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
