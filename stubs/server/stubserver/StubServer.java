// Part of the stand-in for the app's backend: the HTTP server, its routes and the endpoint registry.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers {@code POST /service.asmx/<Name>} (form field Param = JSON text, optional AccessToken
 * header) from the endpoints registered with {@link #on}, and {@code GET /Uploads/<file>} from
 * {@code db().uploads}. It listens on 127.0.0.1 and makes itself the JVM's HTTP proxy, so every
 * http:// URL the app requests reaches it whatever the host name; only the path is routed.
 * Endpoint calls run one at a time under the Db's lock (tests that touch db() from their own
 * thread while requests run may synchronize on it too).
 */
public final class StubServer {
    private static final String[] AREAS = {"AuthEndpoints", "VehicleEndpoints", "TrackingEndpoints",
        "ReportEndpoints", "NotificationEndpoints", "ReminderEndpoints", "SettingEndpoints",
        "SettingListEndpoints", "PaymentEndpoints"};
    private static final Db DB = new Db();
    private static StubServer instance;
    /** Print one line per request to stdout (system property stubserver.verbose, on in main). */
    static volatile boolean verbose = Boolean.getBoolean("stubserver.verbose");

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /**
     * Starts the server once per class loader (later calls return the same one) and makes it the
     * proxy. Robolectric loads this class again in each sandbox, so each call points the JVM's
     * proxy at the caller's own server.
     */
    public static synchronized StubServer start() {
        if (instance != null) {
            instance.proxy();
            return instance;
        }
        StubServer s;
        try {
            s = new StubServer(HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0));
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot bind", e);
        }
        for (String area : AREAS) {
            Class<?> c;
            try {
                c = Class.forName("stubserver." + area);
            } catch (ClassNotFoundException absent) {
                continue;
            }
            try {
                c.getMethod("register", StubServer.class).invoke(null, s);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(area + ".register failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area + " has no public static register(StubServer)", e);
            }
        }
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread inherits the daemon flag of the thread that starts it; a daemon
        // one lets a test JVM end without System.exit.
        Thread starter = new Thread(s.http::start, "stubserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        s.proxy();
        instance = s;
        return s;
    }

    private void proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The live data every endpoint works on. */
    public static Db db() {
        return DB;
    }

    /** Drops all changes: every table, the track and the uploads are reloaded from the seed. */
    public static void reset() {
        DB.reset();
    }

    /** Registers (or replaces) the endpoint answering POST /service.asmx/<name>. */
    public void on(String name, Endpoint e) {
        endpoints.put(name, e);
    }

    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        StubServer s = start();
        System.out.println("stub server on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy)");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            String method = ex.getRequestMethod();
            if (verbose) {
                System.out.println("stubserver: " + method + " " + uri);
            }
            if (method.equals("GET") && path.startsWith("/Uploads/")) {
                byte[] bytes = DB.uploads.get(path.substring("/Uploads/".length()));
                if (bytes == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "no upload " + path);
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
                }
            } else if (method.equals("POST") && path.startsWith("/service.asmx/")) {
                String name = path.substring("/service.asmx/".length());
                Endpoint e = endpoints.get(name);
                if (e == null) {
                    System.err.println("stubserver: NO ENDPOINT for " + name + " (" + uri + ")");
                    send(ex, 404, "text/plain; charset=utf-8", "stub server has no endpoint " + name);
                    return;
                }
                String host = uri.getHost() != null ? uri.getHost()
                    : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
                Call call = new Call(param(read(ex.getRequestBody())),
                    ex.getRequestHeaders().getFirst("AccessToken"), DB, host);
                JSONArray reply;
                try {
                    synchronized (DB) {
                        reply = e.handle(call);
                    }
                } catch (Replies.Refusal r) {
                    reply = Replies.fail(r.getMessage());
                }
                send(ex, 200, "application/json; charset=utf-8", stringify(reply).toString());
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "stub server: nothing at " + method + " " + path);
            }
        } catch (Throwable t) {
            System.err.println("stubserver: failure on " + ex.getRequestURI());
            t.printStackTrace();
            StringWriter w = new StringWriter();
            t.printStackTrace(new PrintWriter(w));
            try {
                send(ex, 500, "text/plain; charset=utf-8", w.toString());
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    /** Decodes the form body (Volley adds a trailing '&') and parses its Param field. */
    static JSONObject param(String body) throws Exception {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("Param")) {
                return new JSONObject(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return new JSONObject();
    }

    /** Safety net for the "strings only" rule: numbers and booleans of each row become strings. */
    private static JSONArray stringify(JSONArray reply) throws Exception {
        if (reply == null) {
            throw new IllegalStateException("endpoint returned null");
        }
        for (int i = 0; i < reply.length(); i++) {
            JSONObject row = reply.optJSONObject(i);
            if (row == null) {
                continue;
            }
            for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = row.get(k);
                if (v instanceof Number || v instanceof Boolean) {
                    row.put(k, String.valueOf(v));
                }
            }
        }
        return reply;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }
}
