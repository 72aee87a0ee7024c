// Stand-in for the app's backend, which can't be had: real-name checks of students and teachers,
// and org certification (company or personal) with the face-check session and its daily limit.
package art.quanse.yincai.backend;

import static art.quanse.yincai.backend.BackendServer.ApiError;
import static art.quanse.yincai.backend.BackendServer.map;
import static art.quanse.yincai.backend.BackendServer.ok;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * iscertifie answers the check state as its errcode (-1 none, 1 in review, 2 certified, 3 rejected);
 * authentication files a check for review. orgType answers NON / AUTHING / AUTH / PERSONAL / REJECT.
 * detect opens a face-check session (at most {@link #DAILY_LIMIT} a day; allowAuth tells whether one
 * is left); addAuthData (company, goes to review) and personal (done at once) need a session for the
 * same name and ID number; register tells whether an ID number is free. Staff review:
 * {@link #review}.
 */
public final class CertPaths {

    public static final int DAILY_LIMIT = 3;

    public static final class Detect {
        public final long userId;
        public final String name;
        public final String idCard;
        public final String bizToken = UUID.randomUUID().toString();
        public final Date at = new Date();

        Detect(long userId, String name, String idCard) {
            this.userId = userId;
            this.name = name;
            this.idCard = idCard;
        }
    }

    /** One filed check: a person's (student/teacher) or an org's (kind AUTH or PERSONAL). */
    public static final class Filing {
        public final long userId;
        public final String kind;
        public final String realName;
        public final String identityNumber;
        public String companyName;
        public List<String> files = new ArrayList<>();
        public final String createTime = BackendServer.now();

        Filing(long userId, String kind, String realName, String identityNumber) {
            this.userId = userId;
            this.kind = kind;
            this.realName = realName;
            this.identityNumber = identityNumber;
        }
    }

    public static final class State {
        public final List<Detect> detects = Collections.synchronizedList(new ArrayList<Detect>());
        public final List<Filing> filings = Collections.synchronizedList(new ArrayList<Filing>());

        List<Detect> today(long userId) {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            List<Detect> out = new ArrayList<>();
            synchronized (detects) {
                for (Detect d : detects) {
                    if (d.userId == userId && new SimpleDateFormat("yyyy-MM-dd").format(d.at).equals(day)) {
                        out.add(d);
                    }
                }
            }
            return out;
        }

        /** The newest filing of the user, or null. */
        public Filing last(long userId) {
            Filing f = null;
            synchronized (filings) {
                for (Filing x : filings) {
                    if (x.userId == userId) {
                        f = x;
                    }
                }
            }
            return f;
        }
    }

    private CertPaths() {
    }

    public static void register(final BackendServer s) {
        s.get("api/authentication/iscertifie", r -> {
            Store.User u = r.user(Store.STUDENT, Store.TEACHER);
            String msg = u.certState == 2 ? "已认证" : u.certState == 1 ? "审核中" : u.certState == 3 ? "认证失败" : "未认证";
            return BackendServer.hs(u.certState, msg, null);
        });
        s.post("api/authentication/save/authentication", r -> {
            Store.User u = r.user(Store.STUDENT, Store.TEACHER);
            if (u.certState == 1 || u.certState == 2) {
                throw new ApiError(1, u.certState == 1 ? "认证审核中，请勿重复提交" : "您已认证");
            }
            String name = r.jNeed("userName", "请输入姓名");
            String id = r.jNeed("idNumber", "请输入身份证号");
            if (!validId(id)) {
                throw new ApiError(1, "请检查身份证号是否正确");
            }
            String prove = r.jNeed("proveUrl", "请上传身份证照片");
            String[] urls = prove.split(",");
            if (urls.length != 2) {
                throw new ApiError(1, "请上传身份证正反面照片");
            }
            Filing f = new Filing(u.id, u.role, name, id.toUpperCase());
            for (String url : urls) {
                f.files.add(issuedFile(r, url));
            }
            r.store.domain(State.class).filings.add(f);
            u.certState = 1;
            return ok();
        });

        s.get("api/org/get/orgType", r -> ok(r.user(Store.ORG).orgType));
        s.get("api/org/allowAuth", r -> {
            Store.User u = r.user();
            String type = r.need("authType");
            if (!type.equals("AUTH") && !type.equals("PERSONAL")) {
                throw new ApiError(1, "认证类型错误");
            }
            if (u.role.equals(Store.ORG) && (u.orgType.equals("AUTH") || u.orgType.equals("AUTHING")
                    || (type.equals("PERSONAL") && u.orgType.equals("PERSONAL")))) {
                throw new ApiError(1, u.orgType.equals("AUTHING") ? "认证审核中" : "您已认证");
            }
            List<Detect> today = r.store.domain(State.class).today(u.id);
            return ok(map("allow", today.size() < DAILY_LIMIT,
                    "lastAuthTime", today.isEmpty() ? null : BackendServer.time(today.get(today.size() - 1).at)));
        });
        s.get("api/org/judge/register", r -> {
            Store.User u = r.user(Store.ORG);
            String id = r.need("identityNumber").trim();
            if (!validId(id)) {
                throw new ApiError(1, "请检查身份证号是否正确");
            }
            if (idTaken(r.store, u.id, id)) {
                throw new ApiError(1, "该身份证号已被其他机构认证");
            }
            return ok();
        });
        s.get("api/faceId/detect", r -> {
            Store.User u = r.user();
            String name = r.need("name").trim();
            String id = r.need("idCard").trim().toUpperCase();
            if (name.isEmpty() || !validId(id)) {
                throw new ApiError(1, "请检查姓名和身份证号");
            }
            State st = r.store.domain(State.class);
            if (st.today(u.id).size() >= DAILY_LIMIT) {
                throw new ApiError(1, "今日认证次数到达上限，请联系客服处理");
            }
            Detect d = new Detect(u.id, name, id);
            st.detects.add(d);
            return ok(map("bizToken", d.bizToken));
        });
        s.post("api/org/auth/addAuthData/v2", r -> {
            Store.User u = r.user(Store.ORG);
            if (u.orgType.equals("AUTH") || u.orgType.equals("AUTHING")) {
                throw new ApiError(1, u.orgType.equals("AUTHING") ? "认证审核中" : "您已认证");
            }
            String name = r.jNeed("realName", "请输入真实姓名");
            String id = r.jNeed("identityNumber", "请输入身份证号").toUpperCase();
            String company = r.jNeed("companyName", "请输入公司名称");
            checkFaceSession(r, u, name, id);
            Filing f = new Filing(u.id, "AUTH", name, id);
            f.companyName = company;
            JsonElement files = r.json().get("filePaths");
            if (files == null || !files.isJsonArray() || files.getAsJsonArray().size() < 2) {
                throw new ApiError(1, "请上传营业执照和教师资格证");
            }
            for (JsonElement e : files.getAsJsonArray()) {
                f.files.add(issuedFile(r, e.isJsonNull() ? null : e.getAsString()));
            }
            r.store.domain(State.class).filings.add(f);
            u.orgType = "AUTHING";
            return ok();
        });
        s.post("api/org/auth/personal", r -> {
            Store.User u = r.user(Store.ORG);
            if (!u.orgType.equals("NON") && !u.orgType.equals("REJECT")) {
                throw new ApiError(1, u.orgType.equals("AUTHING") ? "认证审核中" : "您已认证");
            }
            String name = r.jNeed("realName", "请输入真实姓名");
            String id = r.jNeed("identityNumber", "请输入身份证号").toUpperCase();
            checkFaceSession(r, u, name, id);
            r.store.domain(State.class).filings.add(new Filing(u.id, "PERSONAL", name, id));
            u.orgType = "PERSONAL";
            u.name = name;
            return ok();
        });
    }

    /**
     * Staff review of the user's pending check (tests): a student/teacher in review becomes
     * certified (2) or rejected (3); an org in AUTHING becomes AUTH or REJECT. Leaves a system
     * message. Answers false when nothing was pending.
     */
    public static boolean review(Store store, Store.User u, boolean approve) {
        if (u.role.equals(Store.ORG)) {
            if (!u.orgType.equals("AUTHING")) {
                return false;
            }
            u.orgType = approve ? "AUTH" : "REJECT";
            Filing f = store.domain(State.class).last(u.id);
            if (approve && f != null && f.companyName != null) {
                u.orgName = f.companyName;
            }
        } else {
            if (u.certState != 1) {
                return false;
            }
            u.certState = approve ? 2 : 3;
        }
        store.addSysMessage(u.id, approve ? "认证通过" : "认证未通过",
                approve ? "您提交的认证资料已审核通过。" : "您提交的认证资料未通过审核，请重新提交。", null);
        return true;
    }

    /** A face-check session of the caller today for this name and ID number is required. */
    private static void checkFaceSession(Req r, Store.User u, String name, String id) {
        for (Detect d : r.store.domain(State.class).today(u.id)) {
            if (d.name.equals(name) && d.idCard.equals(id)) {
                if (idTaken(r.store, u.id, id)) {
                    throw new ApiError(1, "该身份证号已被其他机构认证");
                }
                return;
            }
        }
        throw new ApiError(1, "请先完成人脸识别");
    }

    private static boolean idTaken(Store store, long userId, String id) {
        State st = store.domain(State.class);
        synchronized (st.filings) {
            for (Filing f : st.filings) {
                Store.User other = store.user(f.userId);
                if (f.userId != userId && other != null && other.role.equals(Store.ORG)
                        && f.identityNumber.equalsIgnoreCase(id) && !other.orgType.equals("REJECT")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A file URL must be one this server's storage handed out (cosPPT) and received. */
    private static String issuedFile(Req r, String url) {
        if (url == null || url.trim().isEmpty()) {
            throw new ApiError(1, "请上传照片");
        }
        url = url.trim();
        if (StoragePaths.stored(r.server, url) == null) {
            throw new ApiError(1, "照片未上传成功，请重新上传");
        }
        return url;
    }

    /** An 18-character resident ID number with a valid birth date and check character. */
    public static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            Date birth = f.parse(id.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (java.text.ParseException e) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
