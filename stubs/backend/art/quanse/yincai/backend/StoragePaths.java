// Stand-in for the app's backend and cloud storage host (HttpUtils.COS_URL), which can't be had:
// upload signing (cosPPT), signed upload (putPicture) and download.
package art.quanse.yincai.backend;

import static art.quanse.yincai.backend.BackendServer.ApiError;
import static art.quanse.yincai.backend.BackendServer.map;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * cosPPT(name) answers {https, path, sign}: https is the storage base ({@link BackendServer#cosUrl()}),
 * path a fresh object path ending in the file name, sign the one Authorization value the storage
 * accepts for a PUT of that path. The app stores https + path as the file's URL; a GET of it
 * answers the bytes.
 */
public final class StoragePaths {

    /** Storage lives under this path of the server. */
    public static final String PREFIX = "cos/";

    /** Stored objects and open upload signatures. */
    public static final class Files {
        public final Map<String, byte[]> data = new ConcurrentHashMap<>();
        public final Map<String, String> types = new ConcurrentHashMap<>();
        /** object path -> the sign a PUT must carry. */
        public final Map<String, String> signs = new ConcurrentHashMap<>();
    }

    private StoragePaths() {
    }

    public static void register(final BackendServer s) {
        s.post("api/file/cos/ppt", r -> {
            r.user();
            String name = r.need("path");
            name = name.substring(name.replace('\\', '/').lastIndexOf('/') + 1).trim();
            if (name.isEmpty()) {
                throw new ApiError(1, "文件名不能为空");
            }
            String path = "files/" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "/" + name;
            String sign = "q-sign-" + UUID.randomUUID().toString().replace("-", "");
            r.store.domain(Files.class).signs.put(path, sign);
            // SignResult, not wrapped in Hs.
            return map("https", r.server.cosUrl(), "path", path, "sign", sign);
        });
        s.route("PUT", PREFIX + "**", r -> {
            Files f = r.store.domain(Files.class);
            String path = r.path.substring(PREFIX.length());
            String sign = f.signs.get(path);
            if (sign == null || !sign.equals(r.header("Authorization"))) {
                return new BackendServer.Raw(403, "application/xml", "<Error><Code>SignatureDoesNotMatch</Code></Error>".getBytes("UTF-8"));
            }
            f.signs.remove(path);
            f.data.put(path, r.body);
            String type = r.header("Content-Type");
            f.types.put(path, type == null ? "application/octet-stream" : type);
            r.server.log("stored " + path + " (" + r.body.length + " bytes)");
            return null;
        });
        s.get(PREFIX + "**", r -> {
            Files f = r.store.domain(Files.class);
            String path = r.path.substring(PREFIX.length());
            byte[] data = f.data.get(path);
            if (data == null) {
                return new BackendServer.Raw(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes("UTF-8"));
            }
            return new BackendServer.Raw(200, f.types.get(path), data);
        });
    }

    /** The bytes stored under an object path or its full URL (https + path), or null (tests). */
    public static byte[] stored(BackendServer s, String pathOrUrl) {
        String p = pathOrUrl;
        if (p.startsWith(s.cosUrl())) {
            p = p.substring(s.cosUrl().length());
        }
        return s.store.domain(Files.class).data.get(p);
    }
}
