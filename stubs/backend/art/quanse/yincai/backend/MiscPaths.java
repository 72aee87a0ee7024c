// Stand-in for the app's backend, which can't be had: messages, the mini-program shop list, the
// FAQ and the campus ambassador sign-up.
package art.quanse.yincai.backend;

import static art.quanse.yincai.backend.BackendServer.ApiError;
import static art.quanse.yincai.backend.BackendServer.map;
import static art.quanse.yincai.backend.BackendServer.ok;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Sys / SysBalance list the caller's messages (status 1 unread, 2 read); messageClick marks one read.
 * appAll lists the shop's mini-programs; all (FAQ) answers ProblemBean unwrapped. judge answers "yes"
 * for an approved campus ambassador, else the URL of the recruiting poster; signupInfo answers the
 * sign-up state ("0" none, "1" applied, "2" approved, "3" rejected); signUp applies. infuYCINVITE
 * answers the share card a teacher sends to invite students. Staff review:
 * {@link #reviewAmbassador}.
 */
public final class MiscPaths {

    public static final class State {
        /** AppBean rows: appName, appPlatform ("WX" or "DY"), appIntroduce, appQRCode, originalId. */
        public final List<Map<String, Object>> apps = new ArrayList<>();
        /** ProblemBean rows: title, content. */
        public final List<Map<String, Object>> faq = new ArrayList<>();
        /** userId -> "1" applied, "2" approved, "3" rejected. */
        public final Map<Long, String> ambassadors = new ConcurrentHashMap<>();
        public volatile String posterUrl;

        public State() {
            apps.add(map("appName", "音才排课", "appPlatform", "WX", "appIntroduce", "机构排课、约课小程序",
                    "originalId", "gh_yincai_paike"));
            apps.add(map("appName", "音才商城", "appPlatform", "WX", "appIntroduce", "乐器与教材商城",
                    "originalId", "gh_yincai_shop"));
            apps.add(map("appName", "音才抖音号", "appPlatform", "DY", "appIntroduce", "在抖音搜索“音才教室”关注我们",
                    "originalId", "dy_yincai"));
            faq.add(map("title", "如何添加学生？", "content", "老师在“学生”页点击添加，输入学生注册的手机号查找后添加。"));
            faq.add(map("title", "上课时长如何计算？", "content", "按老师实际上课时长（分钟）从剩余时长中扣除。"));
            faq.add(map("title", "如何充值？", "content", "在“充值”页选择时长套餐，使用微信支付。"));
            faq.add(map("title", "忘记密码怎么办？", "content", "在登录页点击“忘记密码”，通过短信验证码重设。"));
        }
    }

    private MiscPaths() {
    }

    public static void register(final BackendServer s) {
        s.get("api/message/Sys", r -> ok(messageRows(r.store.messagesOf(r.user().id, "sys"))));
        s.get("api/message/SysBalance", r -> ok(messageRows(r.store.messagesOf(r.user().id, "balance"))));
        s.get("api/message/click", r -> {
            Store.User u = r.user();
            Store.Message m = r.store.message(r.qLong("messageId"));
            if (m == null || m.userId != u.id) {
                throw new ApiError(1, "消息不存在");
            }
            m.status = 2;
            return ok();
        });

        s.get("api/app/filter/all", r -> {
            r.user();
            State st = r.store.domain(State.class);
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> a : st.apps) {
                Map<String, Object> row = new java.util.LinkedHashMap<>(a);
                row.put("appQRCode", qrUrl(r, String.valueOf(a.get("originalId"))));
                rows.add(row);
            }
            return ok(rows);
        });
        // ProblemBean, not wrapped in Hs.
        s.get("api/question/all/v3", r -> map("errcode", 0, "errmsg", "成功", "list", r.store.domain(State.class).faq));

        // WXBean for a teacher inviting students through a mini-program card: the page carries the teacher's id.
        s.get("api/app/info/YC-INVITE", r -> {
            Store.User u = r.user(Store.TEACHER);
            return ok(map("shareTitle", "邀请你加入TA的学生",
                    "shareDescription", "点击加入，和老师一起在线上课",
                    "originalId", "gh_yincai_invite",
                    "path", "pages/invite/index",
                    "hdImageDataPath", shareCoverUrl(r)));
        });

        s.get("api/ambassador/judge", r -> {
            Store.User u = r.user();
            if ("2".equals(r.store.domain(State.class).ambassadors.get(u.id))) {
                return ok("yes");
            }
            return ok(posterUrl(r));
        });
        s.get("api/ambassador/signupInfo", r -> {
            Store.User u = r.user();
            String state = r.store.domain(State.class).ambassadors.get(u.id);
            return ok(state == null ? "0" : state);
        });
        s.get("api/ambassador/signup/v2", r -> {
            Store.User u = r.user();
            State st = r.store.domain(State.class);
            String state = st.ambassadors.get(u.id);
            if ("1".equals(state) || "2".equals(state)) {
                throw new ApiError(1, "2".equals(state) ? "您已是校园大使" : "您已报名，请等待审核");
            }
            st.ambassadors.put(u.id, "1");
            return ok();
        });
    }

    /** Staff review of a campus ambassador application (tests). Answers false when none is pending. */
    public static boolean reviewAmbassador(Store store, Store.User u, boolean approve) {
        State st = store.domain(State.class);
        if (!"1".equals(st.ambassadors.get(u.id))) {
            return false;
        }
        st.ambassadors.put(u.id, approve ? "2" : "3");
        store.addSysMessage(u.id, "校园大使报名", approve ? "恭喜您成为校园大使。" : "很遗憾，您的校园大使报名未通过。", null);
        return true;
    }

    private static List<Object> messageRows(List<Store.Message> ms) {
        List<Object> rows = new ArrayList<>();
        for (Store.Message m : ms) {
            rows.add(map("id", m.id, "title", m.title, "content", m.content, "url", m.url,
                    "createTime", m.createTime, "status", m.status));
        }
        return rows;
    }

    /** The recruiting poster: a picture put into storage on first use. */
    private static String posterUrl(Req r) throws IOException {
        State st = r.store.domain(State.class);
        if (st.posterUrl == null) {
            st.posterUrl = putPicture(r, "static/ambassador-poster.png", 360, 540, "Campus Ambassador");
        }
        return st.posterUrl;
    }

    private static String shareCoverUrl(Req r) throws IOException {
        String path = "static/invite-cover.png";
        if (StoragePaths.stored(r.server, path) == null) {
            putPicture(r, path, 500, 400, "Invite");
        }
        return r.server.cosUrl() + path;
    }

    private static String qrUrl(Req r, String originalId) throws IOException {
        String path = "static/qr-" + originalId + ".png";
        if (StoragePaths.stored(r.server, path) == null) {
            putPicture(r, path, 200, 200, originalId);
        }
        return r.server.cosUrl() + path;
    }

    /** Draws a labelled picture into storage and answers its URL. */
    private static String putPicture(Req r, String path, int w, int h, String label) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(250, 236, 214));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(120, 60, 20));
        g.drawRect(4, 4, w - 9, h - 9);
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
            g.drawString(label, 10, h / 2);
        } catch (Throwable noFonts) {
            // A machine without fonts gets the frame only.
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        StoragePaths.Files f = r.store.domain(StoragePaths.Files.class);
        f.data.put(path, out.toByteArray());
        f.types.put(path, "image/png");
        return r.server.cosUrl() + path;
    }
}
