// Replacement backend for tests and local runs (stand-in for the real server, which can't be had here).
// Usage:  StubServer s = StubServer.start(0);      // 0 = a free port; listens on 127.0.0.1 only
//         String base = s.url();                    // "http://127.0.0.1:PORT/"; s.httpsUrl() is the TLS twin
//         s.data().place("1").point_amount = 50;    // test code only: no endpoint ever mints points
//         s.stop();
//   CLI:  java -cp <classes>:gson-2.10.1.jar stubserver.StubServer [port]   (default 8080, stays up)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP (and HTTPS) server of the replacement backend. Requests "/x.php" and "/x" go to the
 * {@link Endpoint} registered as "x" (last path segment); other paths are served from
 * {@link Data#files}; anything else is a 404 with a small JSON. Each part of the app registers its
 * endpoints from its own class in the constructor (StartApi now; InApi, OutApi, ... later).
 */
public class StubServer {
    static final String KEYSTORE = "stubs/server/stubserver/server.p12", KEYSTORE_PASSWORD = "changeit";

    private final Data data = new Data();
    private final Map<String, Endpoint> routes = new HashMap<>();
    /** Every request as "METHOD name", in arrival order (for test assertions). */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** While true every connection is closed unanswered, as if the server were down (tests: the offline path). */
    public volatile boolean down;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    private StubServer() {
        new StartApi(data).register(routes);
        RecordsApi records = new RecordsApi(data);
        records.register(routes);
        new OutApi(data, records).register(routes);
        CarparkApi carpark = new CarparkApi(data);
        carpark.register(routes);
        new FormApi(data, carpark).register(routes);
        new DeviceApi(data).register(routes);
        new OwnerApi(data).register(routes);
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        try {
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            s.http = HttpServer.create(new InetSocketAddress(lo, port), 0);
            s.http.createContext("/", ex -> s.handle(ex, false));
            s.http.setExecutor(s.pool);
            s.http.start();
            SSLContext ssl = sslContext();
            if (ssl != null) {
                s.https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
                s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                s.https.createContext("/", ex -> s.handle(ex, true));
                s.https.setExecutor(s.pool);
                s.https.start();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The TLS listener (self-signed CN=127.0.0.1, pinned by the app as res/raw/my_cert.pem), or null without a keystore. */
    public String httpsUrl() {
        return https == null ? null : "https://127.0.0.1:" + https.getAddress().getPort() + "/";
    }

    public Data data() {
        return data;
    }

    /** The endpoint registry, keyed by path without ".php" (e.g. "check_mac"). */
    public Map<String, Endpoint> routes() {
        return routes;
    }

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server: " + s.url());
        System.out.println("stub server (TLS): " + s.httpsUrl());
    }

    /** Loads server.p12 from the classpath (stubserver/server.p12) or from {@link #KEYSTORE} under the working directory. */
    static SSLContext sslContext() {
        InputStream found = StubServer.class.getResourceAsStream("server.p12");
        try (InputStream in = found != null ? found : Files.exists(Path.of(KEYSTORE)) ? new FileInputStream(KEYSTORE) : null) {
            if (in == null) {
                System.err.println("stubserver: no " + KEYSTORE + ", HTTPS listener off");
                return null;
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (Exception e) {
            throw new IllegalStateException("stubserver: cannot load " + KEYSTORE, e);
        }
    }

    private void handle(HttpExchange ex, boolean tls) {
        try {
            if (down) return;
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8).replaceFirst("^/+", "");
            String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.php$", "");
            byte[] raw = ex.getRequestBody().readAllBytes();
            Req req = new Req(ex.getRequestMethod(), name, ex.getRequestHeaders(), raw, tls, tls ? httpsUrl() : url());
            calls.add(ex.getRequestMethod() + " " + name);
            Endpoint ep = routes.get(name);
            Object out;
            synchronized (data) {
                if (ep != null) out = ep.handle(query(ex.getRequestURI().getRawQuery()), req.text(), req);
                else if (data.files.containsKey(path)) out = data.files.get(path);
                else out = Endpoint.Reply.json(404, Json.ack(false, "not found: /" + path));
            }
            send(ex, out);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, Endpoint.Reply.json(500, Json.ack(false, "server error: " + t)));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Object out) throws IOException {
        Endpoint.Reply r = out instanceof Endpoint.Reply ? (Endpoint.Reply) out
                : out instanceof byte[] ? new Endpoint.Reply(200, "image/jpeg", (byte[]) out)
                : Endpoint.Reply.json(200, String.valueOf(out));
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) ex.getResponseBody().write(r.body);
    }

    /** URL-decoded (UTF-8) query parameters; a missing key reads as "". */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>() {
            @Override
            public String get(Object k) {
                return getOrDefault(k, "");
            }
        };
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            q.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
