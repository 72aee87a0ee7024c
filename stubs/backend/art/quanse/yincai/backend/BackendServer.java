// Stand-in for the app's backend (HttpUtils.BASE_URL) and its cloud storage host (HttpUtils.COS_URL),
// which can't be had. One small in-memory server on 127.0.0.1 (JDK HttpServer + Gson).
package art.quanse.yincai.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: routing table, JSON helpers, token lookup, base URLs.
 *
 * <p>Paths are the UserApi paths relative to {@link #baseUrl()} (e.g. "api/get/userInfo"). Storage
 * lives under "cos/" ({@link #cosUrl()}). Each domain registers its routes in its own class
 * (AccountPaths, StoragePaths, ...), called from {@link #registerDomains()}.
 *
 * <p>Start: {@code java -cp ... art.quanse.yincai.backend.BackendServer [port]} prints the base URL.
 * Point the app at it with the system properties {@code yincai.baseUrl} and {@code yincai.cosUrl}
 * (see {@link #pointAppHere()}).
 */
public class BackendServer {

    /** One route's work. Returns the answer: a Map/bean (sent as JSON), a {@link Raw}, or null (empty 200). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A non-JSON answer (images, stored files) or a JSON answer with another HTTP status. */
    public static final class Raw {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Thrown by handlers (and {@link Req#user}) to answer {errcode, errmsg} in the Hs shape. */
    public static final class ApiError extends RuntimeException {
        public final int errcode;

        public ApiError(int errcode, String errmsg) {
            super(errmsg);
            this.errcode = errcode;
        }
    }

    /** Errcode answered when a path needs a logged-in caller and the session3 header names none. */
    public static final int NOT_LOGGED_IN = 401;

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final class Route {
        final String method;
        final String path;
        final boolean prefix;
        final Handler handler;

        Route(String method, String path, boolean prefix, Handler handler) {
            this.method = method;
            this.path = path;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    public final Store store;
    private final Map<String, Route> exact = new ConcurrentHashMap<>();
    private final List<Route> prefixes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean quiet = Boolean.getBoolean("yincai.backend.quiet");

    public BackendServer() {
        this(new Store());
    }

    public BackendServer(Store store) {
        this.store = store;
        registerDomains();
    }

    /** Every domain's routes; a new domain class adds its line here. */
    protected void registerDomains() {
        AccountPaths.register(this);
        StoragePaths.register(this);
        PeoplePaths.register(this);
        MoneyPaths.register(this);
        SeekPaths.register(this);
        CertPaths.register(this);
        MiscPaths.register(this);
        TimetablePaths.register(this);
        ClassPaths.register(this);
        TaskPaths.register(this);
        LivePaths.register(this);
    }

    /** Starts a server on 127.0.0.1 at port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer();
        b.listen(port);
        return b;
    }

    public synchronized BackendServer listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        // Started from a daemon thread, so its dispatcher thread is a daemon too and a test JVM can
        // exit even when stop() is never called (main() keeps the JVM alive by joining).
        final HttpServer started = server;
        Thread starter = new Thread(started::start, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("listening at " + baseUrl());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The URL for HttpUtils.BASE_URL (trailing slash kept, as Retrofit needs). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The URL for HttpUtils.COS_URL; cosPPT answers it as "https". */
    public String cosUrl() {
        return baseUrl() + StoragePaths.PREFIX;
    }

    /** Sets the system properties HttpUtils reads, so the app in this JVM talks to this server. */
    public BackendServer pointAppHere() {
        System.setProperty("yincai.baseUrl", baseUrl());
        System.setProperty("yincai.cosUrl", cosUrl());
        return this;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    /**
     * Registers a handler. path is relative to the base URL, without a leading slash; a path ending
     * in "**" matches every path starting with what comes before it.
     */
    public void route(String method, String path, Handler handler) {
        if (path.endsWith("**")) {
            synchronized (prefixes) {
                prefixes.add(new Route(method, path.substring(0, path.length() - 2), true, handler));
            }
        } else {
            exact.put(method + " " + path, new Route(method, path, false, handler));
        }
    }

    public void get(String path, Handler handler) {
        route("GET", path, handler);
    }

    public void post(String path, Handler handler) {
        route("POST", path, handler);
    }

    /** True when some route serves method + path (for tests checking coverage). */
    public boolean serves(String method, String path) {
        return find(method, path) != null;
    }

    private Route find(String method, String path) {
        Route r = exact.get(method + " " + path);
        if (r != null) {
            return r;
        }
        synchronized (prefixes) {
            for (Route p : prefixes) {
                if (p.method.equals(method) && path.startsWith(p.path)) {
                    return p;
                }
            }
        }
        return null;
    }

    public void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        int status = 200;
        String method = ex.getRequestMethod();
        String path = "";
        try {
            // A "+" in a path is a plus, not a space.
            path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            Req req = new Req(this, ex, method, path, readAll(ex.getRequestBody()));
            Route route = find(method, path);
            if (route == null) {
                log("no route: " + method + " /" + path);
                status = 404;
                answer = hs(404, "no such path: " + path, null);
            } else {
                if (!quiet) {
                    log(method + " /" + path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
                }
                try {
                    answer = route.handler.handle(req);
                } catch (ApiError e) {
                    answer = hs(e.errcode, e.getMessage(), null);
                }
            }
        } catch (Exception e) {
            log("failed: " + method + " /" + path + ": " + e);
            e.printStackTrace(System.out);
            status = 500;
            answer = hs(500, String.valueOf(e), null);
        }
        byte[] body;
        String type;
        if (answer instanceof Raw) {
            Raw raw = (Raw) answer;
            status = raw.status;
            body = raw.body == null ? new byte[0] : raw.body;
            type = raw.contentType;
        } else if (answer == null) {
            body = new byte[0];
            type = null;
        } else {
            body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=UTF-8";
        }
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if ("HEAD".equals(method) || body.length == 0) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- JSON helpers -------------------------------------------------------------------------

    /** The app's Hs shape: {errcode, errmsg, bean}. */
    public static Map<String, Object> hs(int errcode, String errmsg, Object bean) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", errcode);
        m.put("errmsg", errmsg);
        if (bean != null) {
            m.put("bean", bean);
        }
        return m;
    }

    public static Map<String, Object> ok(Object bean) {
        return hs(0, "成功", bean);
    }

    public static Map<String, Object> ok() {
        return hs(0, "成功", null);
    }

    /** The BaseBean shape: {errcode, errmsg}. */
    public static Map<String, Object> base(int errcode, String errmsg) {
        return hs(errcode, errmsg, null);
    }

    /** A map from alternating keys and values; null values are left out. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    /** A Spring-style page of items (0-based page number), as the app's *Bean.getContent() reads it. */
    public static Map<String, Object> page(List<?> all, int page, int size) {
        if (size <= 0) {
            size = 10;
        }
        if (page < 0) {
            page = 0;
        }
        int from = Math.min(all.size(), page * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("content", new ArrayList<>(all.subList(from, to)));
        m.put("totalElements", all.size());
        m.put("totalPages", (all.size() + size - 1) / size);
        m.put("number", page);
        m.put("size", size);
        m.put("numberOfElements", to - from);
        m.put("first", page == 0);
        m.put("last", to >= all.size());
        m.put("empty", to == from);
        return m;
    }

    /** "yyyy-MM-dd HH:mm:ss" of now, the time format the app shows and parses. */
    public static String now() {
        return time(new Date());
    }

    public static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer b = start(port);
        System.out.println(b.baseUrl());
        System.out.println("storage: " + b.cosUrl());
        System.out.println("app setting: -Dyincai.baseUrl=" + b.baseUrl() + " -Dyincai.cosUrl=" + b.cosUrl());
        Thread.currentThread().join();
    }
}
