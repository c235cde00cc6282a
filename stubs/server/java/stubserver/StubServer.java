/*
 * Stand-in for the app's own servers, which can't be had here. One small server answers every host
 * the app names:
 *   www.acme.example        /wp-json/: the WordPress-style site (categories, tags, posts, the
 *                           acme_plugin nearby query) and the acme-extension plugin (user, order,
 *                           shop, tools, update), see WpSite and AcmeExtension;
 *   app.example             the splash ad config /data/splash/ad.txt;
 *   www.app-server.example  /data/ao.json and the splash images /data/splash/<name>;
 *   downloads.example       the APKs; thumbs.example /timthumb.php;
 *   www.cityguide.example   the post images /data/images/<name>, and img.cityguide.example (plain
 *                           HTTP) the same images, see FileHosts.
 * HTTPS on 127.0.0.1:443 with the key in ${https.dir}/server.p12 (made by keytool at build time,
 * named by -Dtest.https.keystore), plain HTTP on 127.0.0.1:80 for img.cityguide.example. The app's
 * JVM reaches it through -Djdk.net.hosts.file and the trust store (the pom's test.jvm.flags).
 * Data lives in memory, seeded from stubserver/seed.json; every reply is computed from the request.
 *
 * Run on its own: mvn -B -o test-compile exec:exec -Dexec.mainClass=stubserver.StubServer
 * In-process: StubServer.start() (idempotent) and StubServer.stop().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One endpoint. */
    public interface Handler {
        void handle(Request request) throws IOException;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String INSTANCE_KEY = "stubserver.instance";
    private static StubServer running;

    /** host -> path prefix -> handler; the longest matching prefix wins. */
    private final Map<String, Map<String, Handler>> routes = new LinkedHashMap<>();
    /** path -> how many requests it has had. */
    private final Map<String, Integer> hits = new LinkedHashMap<>();
    private final HttpsServer https;
    private final HttpServer http;
    final JsonObject seed;
    final AcmeExtension acme;
    private volatile com.sun.net.httpserver.Headers lastHeaders;

    private StubServer() throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        WpSite site = new WpSite(seed);
        acme = new AcmeExtension(seed, site);
        register("www.acme.example", "/wp-json/669e40b854e5ed89bc374e62800f507d/", site::handleWp);
        register("www.acme.example", "/wp-json/acme_plugin/v1/post", site::handleNearby);
        register("www.acme.example", "/wp-json/acme-extension/", acme::handle);
        new FileHosts(seed).registerAll(this);
        new AmapWebService().registerAll(this);

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", ex -> dispatch(ex, true));
        https.setExecutor(Executors.newCachedThreadPool(daemon()));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", ex -> dispatch(ex, false));
        http.setExecutor(Executors.newCachedThreadPool(daemon()));
    }

    /** Starts the server once per JVM; later calls return the running one. */
    @SuppressWarnings("unchecked")
    public static synchronized StubServer start() throws Exception {
        if (running != null) {
            return running;
        }
        // A server started by another class loader (another Robolectric sandbox, the launcher) is
        // stopped first: it holds the ports, and its data is out of this loader's reach.
        Object other = System.getProperties().get(INSTANCE_KEY);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        StubServer server = new StubServer();
        server.https.start();
        server.http.start();
        running = server;
        System.getProperties().put(INSTANCE_KEY, (Runnable) StubServer::stop);
        return server;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running.http.stop(0);
            running = null;
            System.getProperties().remove(INSTANCE_KEY);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stubserver] https://127.0.0.1:443 for " + String.join(" ", running.routes.keySet()));
        System.out.println("[stubserver] http://127.0.0.1:80 for img.cityguide.example");
        System.out.println("[stubserver] seeded from stubserver/seed.json; Ctrl-C stops it");
        Thread.currentThread().join();
    }

    public synchronized void register(String host, String pathPrefix, Handler handler) {
        routes.computeIfAbsent(host, h -> new LinkedHashMap<>()).put(pathPrefix, handler);
    }

    /** The orders the user with this mobile has made, as the order endpoints keep them. */
    public synchronized List<JsonObject> orders(String mobile) {
        return acme.ordersOf(mobile);
    }

    /** The SMS code last sent to this mobile (no SMS gateway carries it here), or null. */
    public synchronized String smsCode(String mobile) {
        return acme.smsCode(mobile);
    }

    /** The avatar (base64) that the user with this mobile has uploaded, or "". */
    public synchronized String avatar(String mobile) {
        return acme.avatar(mobile);
    }

    /** How many requests this path (without the query) has had. */
    public synchronized int requests(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** Makes user/update announce this version as the newest (the seed's equals the app's). */
    public synchronized void setNewestVersion(String version, int versionNo) {
        JsonObject update = seed.getAsJsonObject("update");
        update.addProperty("version", version);
        update.addProperty("version_no", String.valueOf(versionNo));
    }

    /** A header of the last request that reached the server, or null. */
    public String lastHeader(String name) {
        return lastHeaders == null ? null : lastHeaders.getFirst(name);
    }

    private void dispatch(HttpExchange ex, boolean secure) throws IOException {
        try {
            Request request = new Request(ex);
            lastHeaders = ex.getRequestHeaders();
            Handler handler = null;
            int best = -1;
            if (secure || FileHosts.HTTP_HOST.equals(request.host)) {
                synchronized (this) {
                    hits.merge(request.path, 1, Integer::sum);
                    for (Map.Entry<String, Handler> e : routes.getOrDefault(request.host, Map.of()).entrySet()) {
                        if (request.path.startsWith(e.getKey()) && e.getKey().length() > best) {
                            best = e.getKey().length();
                            handler = e.getValue();
                        }
                    }
                }
            }
            if (handler == null) {
                request.error(404, "rest_no_route", "No route was found matching the URL and request method.");
            } else {
                synchronized (this) {
                    handler.handle(request);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("test.https.keystore", "target/https/server.p12");
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(path))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        // The first provider: Conscrypt under Robolectric. Forcing SunJSSE there breaks its TLS.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        };
    }

    /** One request, read in full, with the helpers to answer it. */
    public static final class Request {
        public final HttpExchange exchange;
        public final String method;
        public final String host;
        public final String path;
        /** Query parameters, then form fields of a form body. */
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getRawPath();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(buf);
            body = buf.toByteArray();
            parseForm(ex.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(bodyText());
            }
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or an empty one. */
        public JsonObject bodyJson() {
            try {
                JsonElement e = JsonParser.parseString(bodyText());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        public void json(int status, JsonElement reply) throws IOException {
            send(status, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }

        /** A WordPress REST error: {"code", "message", "data": {"status"}}. */
        public void error(int status, String code, String message) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("message", message);
            JsonObject data = new JsonObject();
            data.addProperty("status", status);
            o.add("data", data);
            json(status, o);
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(data);
                }
            }
        }
    }
}
