// Stand-in for the app's backend, which can't be had: its in-memory state.
package art.quanse.yincai.backend;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Users, sessions, codes and the relations several domains share (org-teacher, org-student,
 * teacher-student, balances, consumption records, messages). A domain keeps the rest of its state in
 * its own class, fetched with {@link #domain(Class)}.
 *
 * <p>Methods tests can use: {@link #lastSmsCode}, {@link #captchaCode}, {@link #createUser},
 * {@link #login}, {@link #findUser}, {@link #user}, {@link #wxCode}, {@link #approveDeletion},
 * {@link #addBalance}, {@link #addSysMessage}, {@link #joinOrg}.
 */
public class Store {

    /** The identities, spelled as the app stores them in SPUtils "identity". */
    public static final String STUDENT = "Student";
    public static final String TEACHER = "Teacher";
    public static final String ORG = "Org";

    /** The deletion ("注销") states the app compares against. */
    public static final String NO_DELETION = "没有注销申请的用户";
    public static final String DELETION_PENDING = "用户注销申请审核中";
    public static final String DELETION_APPROVED_WAITING = "后台同意但未超过15天";
    public static final String DELETION_APPROVED_DUE = "后台同意并且已超过15天";

    public final Random random = new SecureRandom();
    private final AtomicLong seq = new AtomicLong(1000);

    public static class User {
        public final long id;
        /** STUDENT, TEACHER or ORG. */
        public final String role;
        public String mobile;
        public String password;
        public String userName;
        /** Real name (students' and teachers' "name"; for an org the contact person). */
        public String name;
        public String profileUrl;
        public String gender;
        public String grade;
        public String intro;
        /** For an org account: the organisation's name. */
        public String orgName;
        /** Invite code given at teacher registration (may be empty). */
        public String inviteCode;
        public final String createTime = BackendServer.now();
        /** Teaching time left, in minutes (teachers and orgs). */
        public long timeBalance;
        /** Null when no deletion was requested; else one of the DELETION_* states. */
        public String deletionState;
        public String deletionReason;
        public long deletionApprovedAt;
        public String pushToken;
        public String pushPlatform;
        public String wxOpenid;
        public boolean deleted;
        /** Student/teacher real-name check as iscertifie answers it: -1 none, 1 in review, 2 certified, 3 rejected. */
        public int certState = -1;
        /** Org certification as orgType answers it: NON, AUTHING, AUTH, PERSONAL, REJECT. */
        public String orgType = "NON";
        /** Free slots for other domains' per-user values. */
        public final Map<String, Object> extra = new ConcurrentHashMap<>();

        User(long id, String role) {
            this.id = id;
            this.role = role;
        }

        /** An org whose certification went through (company or personal). */
        public boolean orgCertified() {
            return "AUTH".equals(orgType) || "PERSONAL".equals(orgType);
        }

        /** The name the app shows: the nickname, else the real name, else the org name. */
        public String displayName() {
            if (userName != null && !userName.isEmpty()) {
                return userName;
            }
            if (name != null && !name.isEmpty()) {
                return name;
            }
            return orgName;
        }
    }

    /** A teacher belonging to an org. */
    public static class OrgTea {
        /** orgTeaId. */
        public final long id;
        public final long orgId;
        public final long teacherId;
        /** 1 = enabled, 0 = disabled (TeacherManageAdapter: "0:是 1:否" disabled). */
        public int state = 1;
        public boolean claForbidden;
        public boolean stuForbidden;
        /** True when the teacher may see the org's time balance. */
        public boolean jurisdiction;
        public final String createTime = BackendServer.now();

        OrgTea(long id, long orgId, long teacherId) {
            this.id = id;
            this.orgId = orgId;
            this.teacherId = teacherId;
        }
    }

    /** A student belonging to an org, with the org's teachers it is assigned to. */
    public static class OrgStu {
        public final long orgId;
        public final long studentId;
        public final Set<Long> teacherIds = Collections.synchronizedSet(new LinkedHashSet<Long>());
        public final String createTime = BackendServer.now();

        OrgStu(long orgId, long studentId) {
            this.orgId = orgId;
            this.studentId = studentId;
        }
    }

    /** A student in a teacher's own list ("summary"); lesson totals come from {@link #lessons}. */
    public static class TeaStu {
        public final long teacherId;
        public final long studentId;
        public final String createTime = BackendServer.now();

        TeaStu(long teacherId, long studentId) {
            this.teacherId = teacherId;
            this.studentId = studentId;
        }
    }

    /** A message: kind "sys" (SysFragment) or "balance" (RemindFragment). status 1 unread, 2 read. */
    public static class Message {
        public final long id;
        public final long userId;
        public final String kind;
        public final String title;
        public final String content;
        public final String url;
        public final String createTime = BackendServer.now();
        public int status = 1;

        Message(long id, long userId, String kind, String title, String content, String url) {
            this.id = id;
            this.userId = userId;
            this.kind = kind;
            this.title = title;
            this.content = content;
            this.url = url;
        }
    }

    /** A change of a time balance (minutes): recharge (amount = money paid) or class use (amount null). */
    public static class Consumption {
        public final long id;
        public final long userId;
        public final long beginDuration;
        public final long duration;
        public final long afterDuration;
        public final String remark;
        public final BigDecimal amount;
        public final String createTime = BackendServer.now();

        Consumption(long id, long userId, long beginDuration, long duration, long afterDuration, String remark, BigDecimal amount) {
            this.id = id;
            this.userId = userId;
            this.beginDuration = beginDuration;
            this.duration = duration;
            this.afterDuration = afterDuration;
            this.remark = remark;
            this.amount = amount;
        }
    }

    /**
     * A class that took place: the live/timetable domain records one when a class ends
     * ({@link #recordLesson}); people and money screens read totals from these.
     */
    public static class Lesson {
        public final long id;
        public final long timeTableId;
        public final long teacherId;
        /** The teacher's org at the time (0 when none). */
        public final long orgId;
        public final List<Long> studentIds;
        public final Date start;
        public final Date end;
        /** Minutes, rounded up. */
        public final long minutes;

        Lesson(long id, long timeTableId, long teacherId, long orgId, List<Long> studentIds, Date start, Date end) {
            this.id = id;
            this.timeTableId = timeTableId;
            this.teacherId = teacherId;
            this.orgId = orgId;
            this.studentIds = new ArrayList<>(studentIds);
            this.start = start;
            this.end = end;
            this.minutes = Math.max(0, (end.getTime() - start.getTime() + 59999) / 60000);
        }
    }

    private static final class Code {
        final String code;
        final long at;

        Code(String code) {
            this.code = code;
            this.at = System.currentTimeMillis();
        }
    }

    /** How long an SMS code stays valid. */
    public static final long SMS_VALID_MS = 10 * 60 * 1000L;

    public final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, Code> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> wxCodes = new ConcurrentHashMap<>();
    public final List<OrgTea> orgTeas = Collections.synchronizedList(new ArrayList<OrgTea>());
    public final List<OrgStu> orgStus = Collections.synchronizedList(new ArrayList<OrgStu>());
    public final List<TeaStu> teaStus = Collections.synchronizedList(new ArrayList<TeaStu>());
    public final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    public final List<Consumption> consumptions = Collections.synchronizedList(new ArrayList<Consumption>());
    public final List<Lesson> lessons = Collections.synchronizedList(new ArrayList<Lesson>());
    /** Timetable ids booked per teacher ("总预约次数"), kept by the timetable domain. */
    public final Map<Long, Set<Long>> timetablesOfTeacher = new ConcurrentHashMap<>();
    /** Texts served by aboutus(id): 38/43 recharge rules, 39 privacy, 40 licence, 44 about. */
    public final Map<Long, String> texts = new ConcurrentHashMap<>();
    /** The newest app build and its name (versionInfo); the app offers an update when build > 13. */
    public volatile int latestBuild = 13;
    public volatile String latestName = "1.3.0";
    private final Map<Class<?>, Object> domains = new ConcurrentHashMap<>();

    public Store() {
        texts.put(38L, "机构充值规则：购买的课时不退不换，可分配给本机构老师使用。");
        texts.put(39L, "隐私政策：我们只为提供上课服务收集手机号和姓名，不向第三方提供。");
        texts.put(40L, "用户许可协议：注册即表示同意遵守平台规则。");
        texts.put(43L, "充值规则：课时按分钟计算，上课时按实际时长扣除。");
        texts.put(44L, "关于我们：在线音乐教学平台。");
    }

    public long nextId() {
        return seq.incrementAndGet();
    }

    /** A domain's own state, created on first use (the class needs a public no-argument constructor). */
    @SuppressWarnings("unchecked")
    public <T> T domain(Class<T> type) {
        Object o = domains.get(type);
        if (o == null) {
            synchronized (domains) {
                o = domains.get(type);
                if (o == null) {
                    try {
                        o = type.getConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    domains.put(type, o);
                }
            }
        }
        return (T) o;
    }

    // ---- accounts -----------------------------------------------------------------------------

    /** The role constant for the app's spellings: "student", "STUDENT", "Student", "org"... */
    public static String role(String s) {
        if (s == null) {
            return null;
        }
        String l = s.trim().toLowerCase();
        if (l.equals("student")) {
            return STUDENT;
        }
        if (l.equals("teacher")) {
            return TEACHER;
        }
        if (l.equals("org") || l.equals("mechanism") || l.equals("organization")) {
            return ORG;
        }
        return null;
    }

    public static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** The live account of this identity with this mobile, or null. */
    public User findUser(String role, String mobile) {
        if (mobile == null) {
            return null;
        }
        for (User u : users.values()) {
            if (!u.deleted && u.role.equals(role) && mobile.trim().equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The live account with this id, or null. */
    public User user(long id) {
        User u = users.get(id);
        return u == null || u.deleted ? null : u;
    }

    /** Creates an account directly (tests); the mobile must be free for this identity. */
    public synchronized User createUser(String role, String mobile, String password, String userName) {
        if (role(role) == null) {
            throw new IllegalArgumentException("role " + role);
        }
        role = role(role);
        if (findUser(role, mobile) != null) {
            throw new BackendServer.ApiError(1, "该手机号已注册");
        }
        User u = new User(nextId(), role);
        u.mobile = mobile;
        u.password = password;
        u.userName = userName;
        users.put(u.id, u);
        return u;
    }

    /** Opens a session for the user and answers its session3 token. */
    public String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    public User userForToken(String token) {
        if (token == null) {
            return null;
        }
        Long id = tokens.get(token);
        return id == null ? null : user(id);
    }

    /** Ends every session of the user. */
    public void logoutAll(User u) {
        tokens.values().removeIf(id -> id == u.id);
    }

    /** Deletes an account: sessions end, relations go, the mobile becomes free again. */
    public synchronized void deleteUser(User u) {
        u.deleted = true;
        logoutAll(u);
        orgTeas.removeIf(r -> r.teacherId == u.id || r.orgId == u.id);
        orgStus.removeIf(r -> r.studentId == u.id || r.orgId == u.id);
        teaStus.removeIf(r -> r.teacherId == u.id || r.studentId == u.id);
    }

    /** Backend staff approving a deletion request, dueNow = the 15 days have passed. */
    public void approveDeletion(User u, boolean dueNow) {
        u.deletionState = dueNow ? DELETION_APPROVED_DUE : DELETION_APPROVED_WAITING;
        u.deletionApprovedAt = System.currentTimeMillis();
    }

    // ---- codes --------------------------------------------------------------------------------

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    /** Makes up an SMS code for the mobile, "sends" it (to the log) and remembers it. */
    public String sendSms(String mobile, String purpose) {
        String code = digits(6);
        smsCodes.put(mobile, new Code(code));
        System.out.println("[backend] SMS to " + mobile + " (" + purpose + "): code " + code);
        return code;
    }

    /** The last SMS code sent to the mobile (null if none). */
    public String lastSmsCode(String mobile) {
        Code c = smsCodes.get(mobile);
        return c == null ? null : c.code;
    }

    /** True (and the code is used up) when code is the live SMS code of the mobile. */
    public boolean useSms(String mobile, String code) {
        Code c = smsCodes.get(mobile);
        if (c == null || code == null || !c.code.equals(code.trim()) || System.currentTimeMillis() - c.at > SMS_VALID_MS) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    /** Makes up a 4-character picture captcha for the mobile and remembers it. */
    public String newCaptcha(String mobile) {
        String alphabet = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        captchas.put(mobile == null ? "" : mobile, b.toString());
        System.out.println("[backend] captcha for " + mobile + ": " + b);
        return b.toString();
    }

    /** The captcha last drawn for the mobile (null if none). */
    public String captchaCode(String mobile) {
        return captchas.get(mobile);
    }

    /** True (and the captcha is used up) when code matches, ignoring case. */
    public boolean useCaptcha(String mobile, String code) {
        String c = captchas.get(mobile);
        if (c == null || code == null || !c.equalsIgnoreCase(code.trim())) {
            return false;
        }
        captchas.remove(mobile);
        return true;
    }

    /** Plays WeChat's part: a one-time auth code for the WeChat user openid (what SendAuth.Resp carries). */
    public String wxCode(String openid) {
        String code = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        wxCodes.put(code, openid);
        return code;
    }

    /** The openid of a WeChat auth code, used up; null when unknown. */
    public String useWxCode(String code) {
        return code == null ? null : wxCodes.remove(code);
    }

    // ---- relations ----------------------------------------------------------------------------

    /** The org relation of a teacher (a teacher is in at most one org), or null. */
    public OrgTea orgOfTeacher(long teacherId) {
        synchronized (orgTeas) {
            for (OrgTea r : orgTeas) {
                if (r.teacherId == teacherId) {
                    return r;
                }
            }
        }
        return null;
    }

    public OrgTea orgTea(long orgTeaId) {
        synchronized (orgTeas) {
            for (OrgTea r : orgTeas) {
                if (r.id == orgTeaId) {
                    return r;
                }
            }
        }
        return null;
    }

    public List<OrgTea> teachersOfOrg(long orgId) {
        List<OrgTea> out = new ArrayList<>();
        synchronized (orgTeas) {
            for (OrgTea r : orgTeas) {
                if (r.orgId == orgId) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** Puts a teacher into an org (tests and addTeacher); answers the relation. */
    public synchronized OrgTea joinOrg(User org, User teacher) {
        OrgTea old = orgOfTeacher(teacher.id);
        if (old != null) {
            if (old.orgId == org.id) {
                return old;
            }
            throw new BackendServer.ApiError(1, "该老师已加入其他机构");
        }
        OrgTea r = new OrgTea(nextId(), org.id, teacher.id);
        orgTeas.add(r);
        return r;
    }

    public OrgStu orgStu(long orgId, long studentId) {
        synchronized (orgStus) {
            for (OrgStu r : orgStus) {
                if (r.orgId == orgId && r.studentId == studentId) {
                    return r;
                }
            }
        }
        return null;
    }

    public List<OrgStu> studentsOfOrg(long orgId) {
        List<OrgStu> out = new ArrayList<>();
        synchronized (orgStus) {
            for (OrgStu r : orgStus) {
                if (r.orgId == orgId) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** Adds a student to an org (tests and orgStuAdd); answers the relation. */
    public synchronized OrgStu addOrgStu(long orgId, long studentId) {
        OrgStu r = orgStu(orgId, studentId);
        if (r == null) {
            r = new OrgStu(orgId, studentId);
            orgStus.add(r);
        }
        return r;
    }

    public TeaStu teaStu(long teacherId, long studentId) {
        synchronized (teaStus) {
            for (TeaStu r : teaStus) {
                if (r.teacherId == teacherId && r.studentId == studentId) {
                    return r;
                }
            }
        }
        return null;
    }

    public List<TeaStu> studentsOfTeacher(long teacherId) {
        List<TeaStu> out = new ArrayList<>();
        synchronized (teaStus) {
            for (TeaStu r : teaStus) {
                if (r.teacherId == teacherId) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** Adds a student to a teacher's list (no-op when already there); answers the relation. */
    public synchronized TeaStu addTeaStu(long teacherId, long studentId) {
        TeaStu r = teaStu(teacherId, studentId);
        if (r == null) {
            r = new TeaStu(teacherId, studentId);
            teaStus.add(r);
        }
        return r;
    }

    // ---- lessons ------------------------------------------------------------------------------

    /** Records a class that took place (called by the live/timetable domain when a class ends). */
    public Lesson recordLesson(long timeTableId, long teacherId, List<Long> studentIds, Date start, Date end) {
        OrgTea r = orgOfTeacher(teacherId);
        Lesson l = new Lesson(nextId(), timeTableId, teacherId, r == null ? 0 : r.orgId, studentIds, start, end);
        lessons.add(l);
        for (Long sid : studentIds) {
            addTeaStu(teacherId, sid);
        }
        return l;
    }

    /** Lessons, newest first, of a teacher (teacherId 0 = any), within an org (orgId 0 = any), with a student (0 = any). */
    public List<Lesson> lessonsOf(long teacherId, long orgId, long studentId) {
        List<Lesson> out = new ArrayList<>();
        synchronized (lessons) {
            for (Lesson l : lessons) {
                if ((teacherId == 0 || l.teacherId == teacherId) && (orgId == 0 || l.orgId == orgId)
                        && (studentId == 0 || l.studentIds.contains(studentId))) {
                    out.add(l);
                }
            }
        }
        Collections.reverse(out);
        return out;
    }

    public static long minutes(List<Lesson> ls) {
        long m = 0;
        for (Lesson l : ls) {
            m += l.minutes;
        }
        return m;
    }

    /** Notes a timetable booked for a teacher (called by the timetable domain on creation). */
    public void noteTimetable(long teacherId, long timeTableId) {
        timetablesOfTeacher.computeIfAbsent(teacherId, k -> Collections.synchronizedSet(new LinkedHashSet<Long>())).add(timeTableId);
    }

    public void forgetTimetable(long teacherId, long timeTableId) {
        Set<Long> s = timetablesOfTeacher.get(teacherId);
        if (s != null) {
            s.remove(timeTableId);
        }
    }

    public int timetableCount(long teacherId) {
        Set<Long> s = timetablesOfTeacher.get(teacherId);
        return s == null ? 0 : s.size();
    }

    // ---- balances and messages ----------------------------------------------------------------

    /**
     * The account whose time pays for a teacher's classes: the org when the teacher is in one, else
     * the teacher.
     */
    public User payerOf(User teacher) {
        OrgTea r = orgOfTeacher(teacher.id);
        if (r != null) {
            User org = user(r.orgId);
            if (org != null) {
                return org;
            }
        }
        return teacher;
    }

    /**
     * Changes a time balance by minutes (negative = use), records it and answers the record.
     * amount is the money paid (recharges), null for class use.
     */
    public synchronized Consumption addBalance(User u, long minutes, String remark, BigDecimal amount) {
        long before = u.timeBalance;
        u.timeBalance = before + minutes;
        Consumption c = new Consumption(nextId(), u.id, before, minutes, u.timeBalance, remark, amount);
        consumptions.add(c);
        return c;
    }

    public List<Consumption> consumptionsOf(long userId) {
        List<Consumption> out = new ArrayList<>();
        synchronized (consumptions) {
            for (Consumption c : consumptions) {
                if (c.userId == userId) {
                    out.add(c);
                }
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** Adds a system message (SysFragment) for the user. */
    public Message addSysMessage(long userId, String title, String content, String url) {
        Message m = new Message(nextId(), userId, "sys", title, content, url);
        messages.add(m);
        return m;
    }

    /** Adds a balance reminder (RemindFragment) for the user. */
    public Message addBalanceMessage(long userId, String title, String content) {
        Message m = new Message(nextId(), userId, "balance", title, content, null);
        messages.add(m);
        return m;
    }

    public List<Message> messagesOf(long userId, String kind) {
        List<Message> out = new ArrayList<>();
        synchronized (messages) {
            for (Message m : messages) {
                if (m.userId == userId && m.kind.equals(kind)) {
                    out.add(m);
                }
            }
        }
        Collections.reverse(out);
        return out;
    }

    public Message message(long id) {
        synchronized (messages) {
            for (Message m : messages) {
                if (m.id == id) {
                    return m;
                }
            }
        }
        return null;
    }
}
