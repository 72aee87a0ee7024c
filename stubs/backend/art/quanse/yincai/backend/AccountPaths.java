// Stand-in for the app's backend, which can't be had: accounts, codes, login, profile, deletion.
package art.quanse.yincai.backend;

import static art.quanse.yincai.backend.BackendServer.ApiError;
import static art.quanse.yincai.backend.BackendServer.base;
import static art.quanse.yincai.backend.BackendServer.map;
import static art.quanse.yincai.backend.BackendServer.ok;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Register (student, teacher, org) with SMS codes behind a picture captcha; password login per
 * identity answering the session3 token; password reset; WeChat login and mobile binding; the
 * org relation read at teacher login; push token; version and texts; profile; account deletion.
 */
public final class AccountPaths {

    /** Sessions opened by wxLogin for a WeChat user not yet bound to an account: token -> role + openid. */
    public static final class WxPending {
        public final Map<String, String[]> byToken = new ConcurrentHashMap<>();
    }

    /** The download host's folder of app builds (versionInfo's versionAndroidUrl points into it). */
    public static final String APK_PREFIX = "download/";

    private AccountPaths() {
    }

    public static void register(final BackendServer s) {
        // ---- registration
        s.get("login/code/pictrue/v5", AccountPaths::captcha);
        s.post("login/registered/code/v4", r -> ok(sendCode(r, true)));
        s.post("login/registered/code", r -> sendCode(r, true));
        s.post("login/rest/password/code/v4", r -> ok(sendCode(r, false)));
        s.post("login/add/student/v3", r -> registerPerson(r, Store.STUDENT));
        s.post("login/add/v4", r -> registerPerson(r, Store.TEACHER));
        s.post("login/add/org", AccountPaths::registerOrg);
        s.post("login/student/update", r -> update(r, Store.STUDENT));
        s.post("login/teacher/update", r -> update(r, Store.TEACHER));

        // ---- password reset
        s.post("login/rest/student", r -> reset(r, Store.STUDENT));
        s.post("login/rest/teacher", r -> reset(r, Store.TEACHER));
        s.post("login/rest/org", r -> reset(r, Store.ORG));

        // ---- login
        s.post("login/student/android/v5", r -> login(r, Store.STUDENT));
        s.post("login/teacher/android/v6", r -> login(r, Store.TEACHER));
        s.post("login/org/android/v5", r -> login(r, Store.ORG));
        s.get("api/orgTea/relationship/v7", AccountPaths::relationship);
        s.get("api/user/wxapp/login", AccountPaths::wxLogin);
        s.get("api/user/wxapp/sms", AccountPaths::wxSms);
        s.get("api/user/wxapp/mobile", AccountPaths::wxMobile);
        s.get("api/push/user/token", r -> {
            Store.User u = r.user();
            u.pushToken = r.need("token");
            u.pushPlatform = r.q("plateform");
            return ok();
        });

        // ---- app info
        s.get("api/version/info", r -> ok(map("build", r.store.latestBuild, "name", r.store.latestName,
                "versionAndroidUrl", r.server.baseUrl() + APK_PREFIX + "yincai-" + r.store.latestBuild + ".apk")));
        s.get(APK_PREFIX + "**", AccountPaths::apk);
        s.get("api/config/aboutus", r -> {
            String text = r.store.texts.get(r.qLong("id"));
            if (text == null) {
                throw new ApiError(1, "没有该内容");
            }
            return ok(text);
        });

        // ---- profile
        s.get("api/get/userInfo", r -> ok(userInfo(r.user())));
        s.post("api/index/updateUserInfo", r -> {
            Store.User u = r.user();
            String userName = r.js("userName");
            String profileUrl = r.js("profileUrl");
            if (userName == null && profileUrl == null) {
                throw new ApiError(1, "没有要修改的内容");
            }
            if (userName != null) {
                if (userName.trim().isEmpty()) {
                    throw new ApiError(1, "昵称不能为空");
                }
                u.userName = userName.trim();
            }
            if (profileUrl != null) {
                u.profileUrl = profileUrl;
            }
            return ok();
        });

        // ---- account deletion
        s.get("api/logout/registered/code", AccountPaths::deletionCode);
        s.post("api/logout/apply", AccountPaths::deletionApply);
        s.get("api/logout/cancel/apply", r -> {
            Store.User u = r.user();
            if (deletionState(u) == null) {
                throw new ApiError(1, Store.NO_DELETION);
            }
            u.deletionState = null;
            u.deletionReason = null;
            return ok();
        });
        s.get("api/logout/confirm", r -> {
            Store.User u = r.user();
            if (!Store.DELETION_APPROVED_DUE.equals(deletionState(u))) {
                throw new ApiError(1, deletionState(u) == null ? Store.NO_DELETION : "注销申请尚未生效");
            }
            r.store.deleteUser(u);
            r.server.log("account " + u.id + " (" + u.role + " " + u.mobile + ") deleted");
            return ok();
        });
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The deletion state, moving an approved request to "due" once 15 days have passed. */
    public static String deletionState(Store.User u) {
        if (Store.DELETION_APPROVED_WAITING.equals(u.deletionState)
                && System.currentTimeMillis() - u.deletionApprovedAt >= 15L * 24 * 3600 * 1000) {
            u.deletionState = Store.DELETION_APPROVED_DUE;
        }
        return u.deletionState;
    }

    /** The user object login answers carry. */
    public static Map<String, Object> userMap(Store.User u) {
        return map("id", u.id, "userName", u.userName, "name", u.name, "mobile", u.mobile,
                "profileUrl", u.profileUrl, "gender", u.gender, "grade", u.grade, "orgName", u.orgName,
                "createTime", u.createTime);
    }

    /** MyUserInfoBean. */
    public static Map<String, Object> userInfo(Store.User u) {
        return map("id", u.id, "userName", u.displayName(), "name", u.name, "mobile", u.mobile,
                "profileUrl", u.profileUrl, "gender", u.gender, "grade", u.grade, "intro", u.intro,
                "orgName", u.orgName, "role", u.role);
    }

    private static String mobile(String m) {
        if (!Store.validMobile(m == null ? null : m.trim())) {
            throw new ApiError(1, "请输入正确的手机号");
        }
        return m.trim();
    }

    private static Object captcha(Req r) throws IOException {
        String mobile = r.q("mobile");
        String code = r.store.newCaptcha(mobile);
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, 120, 48);
        try {
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
            for (int i = 0; i < code.length(); i++) {
                g.setColor(new Color(r.store.random.nextInt(120), r.store.random.nextInt(120), 80 + r.store.random.nextInt(120)));
                g.drawString(String.valueOf(code.charAt(i)), 10 + i * 26, 34 + r.store.random.nextInt(8) - 4);
            }
        } catch (Throwable noFonts) {
            // A machine without fonts draws only the noise; the code is still in the log and captchaCode.
        }
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(r.store.random.nextInt(255), r.store.random.nextInt(255), r.store.random.nextInt(255)));
            g.drawLine(r.store.random.nextInt(120), r.store.random.nextInt(48), r.store.random.nextInt(120), r.store.random.nextInt(48));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new BackendServer.Raw(200, "image/png", out.toByteArray());
    }

    /**
     * codeV4 / passwordV4 (RegisteredForm: mobile, role, imgVerfyCode): the captcha must match; a
     * registration code needs a free mobile, a reset code a registered one. Answers RegisteredBean.
     */
    private static Map<String, Object> sendCode(Req r, boolean registering) {
        String mobile = r.js("mobile");
        if (!Store.validMobile(mobile == null ? null : mobile.trim())) {
            // RegisteredBean.value false: "请检查手机号是否正确".
            return map("value", false);
        }
        mobile = mobile.trim();
        if (!r.store.useCaptcha(mobile, r.js("imgVerfyCode"))) {
            throw new ApiError(1, "图形验证码错误");
        }
        String role = Store.role(r.js("role"));
        if (role != null) {
            Store.User u = r.store.findUser(role, mobile);
            if (registering && u != null) {
                throw new ApiError(1, "该手机号已注册");
            }
            if (!registering && u == null) {
                throw new ApiError(1, "该手机号未注册");
            }
        }
        r.store.sendSms(mobile, registering ? "register" : "reset password");
        return map("value", true);
    }

    /**
     * The APK of the newest build: a zip archive holding the build's number and name, and payload
     * enough for a download that reports its progress in several steps. Older builds are gone.
     */
    private static Object apk(Req r) throws IOException {
        String file = r.path.substring(APK_PREFIX.length());
        if (!file.equals("yincai-" + r.store.latestBuild + ".apk")) {
            return new BackendServer.Raw(404, "text/plain", "no such build".getBytes("UTF-8"));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("META-INF/build.txt"));
        zip.write(("build=" + r.store.latestBuild + "\nname=" + r.store.latestName + "\n").getBytes("UTF-8"));
        zip.closeEntry();
        ZipEntry payload = new ZipEntry("classes.dex");
        payload.setMethod(ZipEntry.STORED);
        // The payload is no app code but 256 KB of pseudo-random bytes seeded by the build number,
        // so a given build always gets the same payload bytes and CRC; a STORED entry needs its
        // size and CRC set before putNextEntry, which ZipOutputStream checks.
        byte[] bytes = new byte[256 * 1024];
        new java.util.Random(r.store.latestBuild).nextBytes(bytes);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        payload.setSize(bytes.length);
        payload.setCrc(crc.getValue());
        zip.putNextEntry(payload);
        zip.write(bytes);
        zip.closeEntry();
        zip.close();
        return new BackendServer.Raw(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    /** student / teacher (RegisterStudentForm: userName, mobile, password, code, platform, textCode). */
    private static Object registerPerson(Req r, String role) {
        String mobile = mobile(r.js("mobile"));
        String password = r.jNeed("password", "请输入密码");
        if (r.store.findUser(role, mobile) != null) {
            throw new ApiError(1, "该手机号已注册");
        }
        if (!r.store.useSms(mobile, r.js("code"))) {
            throw new ApiError(1, "短信验证码错误");
        }
        Store.User u = r.store.createUser(role, mobile, password, r.js("userName"));
        u.inviteCode = r.js("textCode");
        r.server.log("registered " + role + " " + mobile + " as " + u.id);
        return ok();
    }

    /** registerOrg (OrgForm: orgName, userName, mobile, password, code, platform). */
    private static Object registerOrg(Req r) {
        String orgName = r.jNeed("orgName", "请输入机构名称");
        String mobile = mobile(r.js("mobile"));
        String password = r.jNeed("password", "请输入密码");
        if (r.store.findUser(Store.ORG, mobile) != null) {
            throw new ApiError(1, "该手机号已注册");
        }
        if (!r.store.useSms(mobile, r.js("code"))) {
            throw new ApiError(1, "短信验证码错误");
        }
        Store.User u = r.store.createUser(Store.ORG, mobile, password, orgName);
        u.orgName = orgName;
        u.name = r.js("userName");
        r.server.log("registered org " + orgName + " " + mobile + " as " + u.id);
        return ok();
    }

    /**
     * update / teacherUpdate (UpdateForm, after registration): the account of the form's mobile +
     * password when it carries them, else the caller by session; sets whichever profile fields the
     * form carries.
     */
    private static Object update(Req r, String role) {
        Store.User u;
        if (r.js("mobile") != null || r.js("password") != null) {
            u = r.store.findUser(role, r.js("mobile"));
            if (u == null || r.js("password") == null || !r.js("password").equals(u.password)) {
                throw new ApiError(1, "用户名或密码错误");
            }
        } else {
            u = r.user();
        }
        if (r.js("userName") != null) {
            u.userName = r.js("userName");
        }
        if (r.js("name") != null) {
            u.name = r.js("name");
        }
        if (r.js("gender") != null) {
            u.gender = r.js("gender");
        }
        if (r.js("grade") != null) {
            u.grade = r.js("grade");
        }
        if (r.js("profileUrl") != null) {
            u.profileUrl = r.js("profileUrl");
        }
        if (r.js("intro") != null) {
            u.intro = r.js("intro");
        }
        return ok();
    }

    /** retrieveStudent / retrieveTeacher (BaseBean) / restOrg (Hs): RetrieveFrom mobile, password, code. */
    private static Object reset(Req r, String role) {
        String mobile = mobile(r.js("mobile"));
        String password = r.jNeed("password", "请输入新密码");
        Store.User u = r.store.findUser(role, mobile);
        if (u == null) {
            throw new ApiError(1, "该手机号未注册");
        }
        if (!r.store.useSms(mobile, r.js("code"))) {
            throw new ApiError(1, "短信验证码错误");
        }
        u.password = password;
        r.store.logoutAll(u);
        return base(0, "密码修改成功");
    }

    /** loginStudent / loginTeacherV4 / loginOrg (StudentForm: username, password, version) -> StudentBean. */
    private static Object login(Req r, String role) {
        String mobile = r.js("username");
        if (mobile == null || mobile.trim().isEmpty()) {
            throw new ApiError(1, "请输入手机号");
        }
        Store.User u = r.store.findUser(role, mobile.trim());
        if (u == null) {
            throw new ApiError(1, "该手机号未注册");
        }
        if (r.js("password") == null || !r.js("password").equals(u.password)) {
            throw new ApiError(1, "密码错误");
        }
        String token = r.store.login(u);
        Map<String, Object> login = map("session3", token, "user", userMap(u));
        if (role.equals(Store.TEACHER)) {
            Store.OrgTea rel = r.store.orgOfTeacher(u.id);
            if (rel != null) {
                login.put("orgId", rel.orgId);
            }
            login.put("disable", rel != null && rel.state == 0);
        } else {
            login.put("disable", false);
        }
        if (role.equals(Store.ORG)) {
            login.put("orgId", u.id);
        }
        String state = deletionState(u);
        return ok(map("login", login, "message", state == null ? Store.NO_DELETION : state));
    }

    /** relationship(orgId): the org's limits on the calling teacher; errcode -1 when not in that org. */
    private static Object relationship(Req r) {
        Store.User u = r.user(Store.TEACHER);
        long orgId = r.qLong("orgId", 0);
        Store.OrgTea rel = r.store.orgOfTeacher(u.id);
        if (orgId == 0 || rel == null || rel.orgId != orgId) {
            throw new ApiError(-1, "未加入机构");
        }
        return ok(map("claForbidden", rel.claForbidden, "stuForbidden", rel.stuForbidden));
    }

    /** WXLoginBean for a bound account. */
    private static Map<String, Object> wxBean(Req r, Store.User u, String token) {
        Map<String, Object> user = map("name", u.displayName(), "mobile", u.mobile, "profileUrl", u.profileUrl);
        Map<String, Object> bean = map("session3", token, "role", u.role.toUpperCase(), "user", user);
        if (u.role.equals(Store.STUDENT)) {
            user.put("studentId", u.id);
        } else if (u.role.equals(Store.TEACHER)) {
            user.put("teacherId", u.id);
            Store.OrgTea rel = r.store.orgOfTeacher(u.id);
            if (rel != null) {
                bean.put("orgId", rel.orgId);
            }
            bean.put("disable", rel != null && rel.state == 0);
        } else {
            user.put("orgId", u.id);
            bean.put("orgId", u.id);
        }
        String state = deletionState(u);
        bean.put("message", state == null ? Store.NO_DELETION : state);
        return bean;
    }

    /**
     * wxLogin(code, role): the code must come from {@link Store#wxCode}. A bound account gets a
     * session; an unbound WeChat user gets a session for binding and a user with no id.
     */
    private static Object wxLogin(Req r) {
        String role = Store.role(r.q("role"));
        if (role == null) {
            throw new ApiError(1, "角色错误");
        }
        String openid = r.store.useWxCode(r.q("code"));
        if (openid == null) {
            // The 40029 errcode mirrors the one WeChat's API gives for an invalid login code.
            throw new ApiError(40029, "invalid code");
        }
        for (Store.User u : r.store.users.values()) {
            if (!u.deleted && u.role.equals(role) && openid.equals(u.wxOpenid)) {
                return ok(wxBean(r, u, r.store.login(u)));
            }
        }
        String token = "wx" + java.util.UUID.randomUUID().toString().replace("-", "");
        r.store.domain(WxPending.class).byToken.put(token, new String[]{role, openid});
        return ok(map("session3", token, "role", role.toUpperCase(), "user", map(), "message", Store.NO_DELETION, "disable", false));
    }

    /** wxAppSMS(mobile): the SMS code for binding a WeChat session to a mobile. */
    private static Object wxSms(Req r) {
        String mobile = mobile(r.q("mobile"));
        r.store.sendSms(mobile, "bind WeChat");
        return ok();
    }

    /**
     * wxAppMobile(mobile, smsCode): binds the pending WeChat session to the account with that mobile
     * (creating one when there is none) and answers WXLoginBean with a real session.
     */
    private static Object wxMobile(Req r) {
        String[] pending = r.token() == null ? null : r.store.domain(WxPending.class).byToken.get(r.token());
        if (pending == null) {
            throw new ApiError(1, "请先微信登录");
        }
        String mobile = mobile(r.q("mobile"));
        if (!r.store.useSms(mobile, r.q("smsCode"))) {
            throw new ApiError(1, "短信验证码错误");
        }
        Store.User u = r.store.findUser(pending[0], mobile);
        if (u == null) {
            u = r.store.createUser(pending[0], mobile, Long.toHexString(r.store.random.nextLong()),
                    "微信用户" + mobile.substring(7));
        }
        u.wxOpenid = pending[1];
        r.store.domain(WxPending.class).byToken.remove(r.token());
        return ok(wxBean(r, u, r.store.login(u)));
    }

    /** registeredCode(mobile, picCode): SMS code for deleting the calling account. */
    private static Object deletionCode(Req r) {
        Store.User u = r.user();
        String mobile = mobile(r.q("mobile"));
        if (!mobile.equals(u.mobile)) {
            throw new ApiError(1, "请输入当前账号的手机号");
        }
        if (!r.store.useCaptcha(mobile, r.q("picCode"))) {
            throw new ApiError(1, "图形验证码错误");
        }
        r.store.sendSms(mobile, "delete account");
        return ok(map("value", true));
    }

    /** logout(LogoutUserForm: mobile, code, reason): files the deletion request for review. */
    private static Object deletionApply(Req r) {
        Store.User u = r.user();
        String mobile = mobile(r.js("mobile"));
        if (!mobile.equals(u.mobile)) {
            throw new ApiError(1, "请输入当前账号的手机号");
        }
        if (deletionState(u) != null) {
            throw new ApiError(1, deletionState(u));
        }
        if (!r.store.useSms(mobile, r.js("code"))) {
            throw new ApiError(1, "短信验证码错误");
        }
        u.deletionState = Store.DELETION_PENDING;
        u.deletionReason = r.js("reason");
        return ok();
    }
}
