// Stand-in for the app's backend, which can't be had: one request as the stand-in server sees it.
package art.quanse.yincai.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query parameters (and form-encoded body fields), the raw body, the JSON body, headers and the
 * caller named by the session3 header.
 */
public class Req {

    public final BackendServer server;
    public final Store store;
    public final String method;
    /** Path relative to the base URL, decoded, without a leading slash. */
    public final String path;
    public final byte[] body;
    private final HttpExchange exchange;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private JsonObject json;

    Req(BackendServer server, HttpExchange exchange, String method, String path, byte[] body) {
        this.server = server;
        this.store = server.store;
        this.exchange = exchange;
        this.method = method;
        this.path = path;
        this.body = body;
        parse(exchange.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                k = URLDecoder.decode(k, "UTF-8");
                v = URLDecoder.decode(v, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A query/form parameter, or null when absent. */
    public String q(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** Every value of a repeated parameter (Retrofit sends a @Query list as name=a&name=b). */
    public List<String> qAll(String name) {
        List<String> v = params.get(name);
        return v == null ? Collections.<String>emptyList() : v;
    }

    /** A required parameter; a missing one answers errcode 400. */
    public String need(String name) {
        String v = q(name);
        if (v == null) {
            throw new BackendServer.ApiError(400, "缺少参数 " + name);
        }
        return v;
    }

    public long qLong(String name, long def) {
        String v = q(name);
        if (v == null || v.isEmpty() || v.equals("null")) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(400, "参数 " + name + " 不是数字");
        }
    }

    public long qLong(String name) {
        need(name);
        return qLong(name, 0);
    }

    public int qInt(String name, int def) {
        return (int) qLong(name, def);
    }

    public boolean qBool(String name, boolean def) {
        String v = q(name);
        return v == null ? def : Boolean.parseBoolean(v.trim());
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body as an object (empty when there is none). */
    public JsonObject json() {
        if (json == null) {
            String text = bodyText().trim();
            JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
            json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
        return json;
    }

    /** A string field of the JSON body, or null. */
    public String js(String name) {
        JsonElement e = json().get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public long jLong(String name, long def) {
        JsonElement e = json().get(name);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        try {
            return e.getAsLong();
        } catch (RuntimeException x) {
            throw new BackendServer.ApiError(400, "字段 " + name + " 不是数字");
        }
    }

    public boolean jBool(String name, boolean def) {
        JsonElement e = json().get(name);
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }

    /** A list of longs from a JSON array field (empty when absent). */
    public List<Long> jLongs(String name) {
        List<Long> out = new ArrayList<>();
        JsonElement e = json().get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonNull()) {
                    out.add(x.getAsLong());
                }
            }
        }
        return out;
    }

    /** A JSON string field that must be non-empty; else errcode 400 with errmsg. */
    public String jNeed(String name, String errmsg) {
        String v = js(name);
        if (v == null || v.trim().isEmpty()) {
            throw new BackendServer.ApiError(400, errmsg);
        }
        return v.trim();
    }

    /** The JSON body parsed into a class (e.g. one of the app's form classes). */
    public <T> T bodyAs(Class<T> type) {
        return BackendServer.GSON.fromJson(json(), type);
    }

    /** The session3 header, or null when the app sent its "session3" placeholder or nothing. */
    public String token() {
        String t = header("session3");
        return t == null || t.isEmpty() || t.equals("session3") ? null : t;
    }

    /** The caller, or null when not logged in. */
    public Store.User userOrNull() {
        return store.userForToken(token());
    }

    /** The caller; answers errcode 401 when not logged in, or 403 when the role is not one of roles. */
    public Store.User user(String... roles) {
        Store.User u = userOrNull();
        if (u == null) {
            throw new BackendServer.ApiError(BackendServer.NOT_LOGGED_IN, "请先登录");
        }
        if (roles.length > 0) {
            for (String r : roles) {
                if (r.equals(u.role)) {
                    return u;
                }
            }
            throw new BackendServer.ApiError(403, "无权限");
        }
        return u;
    }
}
