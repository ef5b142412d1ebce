// Stand-in for the company's web service (for runs and tests): the HTTP server.
// Serves POST /V5.4/json/<Service>.asmx/<Op> on 127.0.0.1 only, decodes the form (UTF-8, keys upper case),
// hands it to the operation registered in Ops and writes the reply. Unknown operation: HTTP 404.
// Files the app uploaded (pictures) are served at /V5.4/files/<id>.jpg (see Files).
// Also serves GET /V5.4/<Page>.aspx?<query> (the web pages the app opens) to the page registered in Ops.
// Run alone:  java -cp <classes>:<gson jar>:stubs/server/resources stubserver.StubServer [port]   (default 8080)
// In a test:  StubServer s = StubServer.start(0); ... s.port() ... s.store() ... s.stop();
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {

    /** Path prefix of every JSON operation. */
    public static final String PREFIX = "/V5.4/json/";

    /** Path prefix of the web pages (<Page>.aspx). */
    public static final String PAGES = "/V5.4/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Ops ops;
    private volatile boolean log;

    private StubServer(HttpServer http, ExecutorService pool, Store store, Ops ops) {
        this.http = http;
        this.pool = pool;
        this.store = store;
        this.ops = ops;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        s.log = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stand-in server on " + s.baseUrl() + PREFIX + " (" + s.ops.paths().size()
                + " operations); Ctrl-C stops it");
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed data. */
    public static StubServer start(int port) throws IOException {
        return start(port, Store.fromSeed());
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the given store. */
    public static StubServer start(int port, Store store) throws IOException {
        Ops ops = Ops.all();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AtomicInteger n = new AtomicInteger();
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        StubServer s = new StubServer(http, pool, store, ops);
        http.createContext("/", s::serve);
        http.setExecutor(pool);
        http.start();
        store.setBaseUrl(s.baseUrl());
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:port": the app's server setting points here. */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public Store store() { return store; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            reply = route(ex, path);
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            System.err.println("stubserver: " + path + " failed\n" + trace);
            reply = Reply.raw(500, "text/plain; charset=utf-8", "stand-in server error in " + path + ": " + e);
        }
        if (log) System.out.println(ex.getRequestMethod() + " " + path + " -> " + reply);
        byte[] body = reply.bytes();
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(HttpExchange ex, String path) throws Exception {
        if (path.startsWith(Files.PREFIX)) {
            return Files.serve(path.substring(Files.PREFIX.length()), store);
        }
        Ops.Op page = path.startsWith(PAGES) ? ops.page(path.substring(PAGES.length())) : null;
        if (page != null && "GET".equalsIgnoreCase(ex.getRequestMethod())) {
            return page.handle(decodeForm(ex.getRequestURI().getRawQuery()), store);
        }
        if (!path.startsWith(PREFIX)) {
            return Reply.raw(404, "text/plain; charset=utf-8", "not found: " + path);
        }
        String name = path.substring(PREFIX.length());
        Ops.Op op = ops.get(name);
        if (op == null) {
            return Reply.raw(404, "text/plain; charset=utf-8", "unknown operation: " + name);
        }
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            return Reply.raw(405, "text/plain; charset=utf-8", "use POST for " + name);
        }
        return op.handle(decodeForm(readAll(ex.getRequestBody())), store);
    }

    /** application/x-www-form-urlencoded (UTF-8) → keys upper case, looked up case-insensitively. */
    static Map<String, String> decodeForm(String body) {
        Map<String, String> form = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (body == null || body.isEmpty()) return form;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(k.toUpperCase(Locale.ROOT), v);
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }
}
