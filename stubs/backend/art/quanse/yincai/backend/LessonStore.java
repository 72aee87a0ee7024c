// Stand-in for the app's backend, which can't be had: the state of timetables (scheduled classes),
// live classrooms, class groups, homework and feedback, with the rules that change it.
package art.quanse.yincai.backend;

import static art.quanse.yincai.backend.BackendServer.ApiError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One per {@link Store} (fetch it with {@link #of(Store)}); TimetablePaths, LivePaths, ClassPaths
 * and TaskPaths read and change it under its lock.
 *
 * <p>A timetable's status, as the app reads it: "open" (booked, more than {@link #COMING_MS} ahead),
 * "comming" (starting soon, or due but the teacher has not started it), "acting" (the teacher
 * started it: teacherStart; only now may students enter), "closed" (ended by teacherConsumption;
 * or left running {@link #OVERRUN_MS} past its booked end with no teacher heartbeat; or never
 * started before its booked end).
 *
 * <p>Methods tests can use to set up state: {@link #book}, {@link #bookBig}, {@link #start},
 * {@link #finish}, {@link #enter}, {@link #addCourseware}, {@link #createGroup}, {@link #assign},
 * {@link #submit}, {@link #comment}, {@link #timetable}, {@link #group}, {@link #job}, {@link #status}.
 */
public class LessonStore {

    /** Small (1:1 / up to 4 students) classes answer classSize 1; big classes this. */
    public static final int BIG_CLASS_SIZE = 40;
    /** How long before its booked time a class counts as "comming". */
    public static final long COMING_MS = 30 * 60 * 1000L;
    /**
     * A started class closes by itself once it is {@link #OVERRUN_MS} past its booked end and its
     * teacher sent no heartbeat for this long.
     */
    public static final long TEACHER_LOST_MS = 5 * 60 * 1000L;
    public static final long OVERRUN_MS = 30 * 60 * 1000L;
    /** A student whose heartbeat stopped this long ago counts as gone. */
    public static final long STUDENT_LOST_MS = 60 * 1000L;
    /** Below this many minutes a payer gets a balance reminder after a class. */
    public static final long LOW_BALANCE_MINUTES = 60;
    /** The comment tags configComment answers. */
    public static final String COMMENT_TAGS = "书写工整,完成认真,思路清晰,有进步,继续加油,需要改进,按时提交,字迹潦草";

    public static final String OPEN = "open";
    public static final String COMING = "comming";
    public static final String ACTING = "acting";
    public static final String CLOSED = "closed";

    /** A courseware file of a timetable. */
    public static class Courseware {
        public final long id;
        public final long timeTableId;
        public final String name;
        public final String linkUrl;

        Courseware(long id, long timeTableId, String name, String linkUrl) {
            this.id = id;
            this.timeTableId = timeTableId;
            this.name = name;
            this.linkUrl = linkUrl;
        }
    }

    /** A student's place in a timetable's classroom (the app's PatternBean / BigStudentsBean.BeanBean). */
    public static class Seat {
        public final long id;
        public final long studentId;
        /** First entry (studentStart), null before. */
        public Date interTime;
        public boolean present;
        public long lastBeat;
        public long presentSince;
        /** Seconds spent in the classroom. */
        public long usedTime;
        /** As the app reads it: true when the teacher lets the student speak and chat. */
        public boolean forbiddenSpeech;
        public boolean microphone = true;
        public boolean video = true;
        public boolean whiteboard;
        public boolean upDown;
        public boolean remove;
        /** 1 removed from the class, 2 class ended for the student, 3 sent out of the room. */
        public Integer removeStatus;
        public Date removeTime;
        /** Place in the rush-answer queue, null when not queued. */
        public Integer speakOrder;

        Seat(long id, long studentId) {
            this.id = id;
            this.studentId = studentId;
        }
    }

    /** A scheduled class. */
    public static class Timetable {
        public final long id;
        public String name;
        public long teacherId;
        /** The org it belongs to (arranged by it, or its teacher's org at booking), 0 for none. */
        public long orgId;
        public Date appointment;
        /** Booked minutes. */
        public int duration;
        /** 1 small class, {@link #BIG_CLASS_SIZE} big class. */
        public int classSize = 1;
        /** Big classes: 1 open (anyone with the share may join), 2 private. 0 for small classes. */
        public int open;
        public boolean quick;
        public boolean deleted;
        public final List<Long> studentIds = new ArrayList<>();
        public final List<Courseware> coursewares = new ArrayList<>();
        public final Date createTime = new Date();
        /** Actual start (teacherStart) and end. */
        public Date startedAt;
        public Date endedAt;
        public long lastTeacherBeat;
        /** Class mode: 1 nobody may speak, 2 free speech, 3 hands up / rush answer. */
        public int pattern = 2;
        public boolean teacherVideo = true;
        public boolean teacherMicrophone = true;
        public final Map<Long, Seat> seats = new LinkedHashMap<>();
        public int speakSeq;
        /** What teacherConsumption answered (balance, consumption, person), kept for a repeated call. */
        public Map<String, Object> consumption;

        Timetable(long id) {
            this.id = id;
        }

        public Date endAppointment() {
            return new Date(appointment.getTime() + duration * 60000L);
        }

        public boolean big() {
            return classSize != 1;
        }
    }

    /** A class group (班级) of a teacher, joined by its 8-digit number. */
    public static class ClassGroup {
        public final long id;
        public final long teacherId;
        public String className;
        public String grade;
        public final String classNumber;
        public final List<Long> studentIds = new ArrayList<>();
        public final Date createTime = new Date();

        ClassGroup(long id, long teacherId, String classNumber) {
            this.id = id;
            this.teacherId = teacherId;
            this.classNumber = classNumber;
        }
    }

    /** A parent's feedback on a class group. */
    public static class Feedback {
        public final long classId;
        public final long studentId;
        public final int commentStar;
        public final String feedback;
        public final Date createTime = new Date();

        Feedback(long classId, long studentId, int commentStar, String feedback) {
            this.classId = classId;
            this.studentId = studentId;
            this.commentStar = commentStar;
            this.feedback = feedback;
        }
    }

    /** A student's homework submission and the teacher's comment on it. */
    public static class Submission {
        public final long studentId;
        public String content;
        public String url;
        public Date submissionTime;
        public boolean commented;
        public int commentStar;
        public String comment;
        public String commentContent;
        public Date commentTime;

        Submission(long studentId) {
            this.studentId = studentId;
        }
    }

    /** A homework (作业) set for a class group. */
    public static class Job {
        public final long id;
        public long classId;
        public final long teacherId;
        public String title;
        public String content;
        /** Picture URLs joined by commas, or null. */
        public String url;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String deadTime;
        public Date updateTime = new Date();
        public final Set<Long> admirers = new LinkedHashSet<>();
        public final Map<Long, Submission> submissions = new LinkedHashMap<>();
        public final List<Long> reminded = new ArrayList<>();

        Job(long id, long teacherId) {
            this.id = id;
            this.teacherId = teacherId;
        }
    }

    public final Map<Long, Timetable> timetables = new LinkedHashMap<>();
    public final Map<Long, ClassGroup> groups = new LinkedHashMap<>();
    public final Map<Long, Job> jobs = new LinkedHashMap<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    /** IM signature per IM user id ("S12", "T7"), made up on first use. */
    public final Map<String, String> userSigs = new LinkedHashMap<>();
    private volatile Store store;

    /** The one LessonStore of a store. */
    public static LessonStore of(Store store) {
        LessonStore l = store.domain(LessonStore.class);
        l.store = store;
        return l;
    }

    public Store store() {
        return store;
    }

    /** Wraps a route so it runs under this store's lock (every route of the four lesson domains does). */
    public static BackendServer.Handler locked(final BackendServer.Handler h) {
        return new BackendServer.Handler() {
            @Override
            public Object handle(Req r) throws Exception {
                LessonStore ls = of(r.store);
                synchronized (ls) {
                    return h.handle(r);
                }
            }
        };
    }

    // ---- times --------------------------------------------------------------------------------

    /** "yyyy-MM-dd HH:mm:ss", or null. */
    public static String fmt(Date d) {
        return d == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /** "yyyy-MM-ddTHH:mm:ss" (the form some lists cut at 'T'), or null. */
    public static String iso(Date d) {
        return d == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(d);
    }

    public static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" (either with 'T'); null when it is none of them. */
    public static Date parse(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim().replace('T', ' ');
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String p : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setLenient(false);
            try {
                Date d = f.parse(t);
                if (f.format(d).length() == t.length()) {
                    return d;
                }
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    // ---- users --------------------------------------------------------------------------------

    public Store.User user(long id) {
        return store.user(id);
    }

    public String name(long userId) {
        Store.User u = store.user(userId);
        return u == null ? "" : u.displayName();
    }

    public String profile(long userId) {
        Store.User u = store.user(userId);
        return u == null || u.profileUrl == null || u.profileUrl.isEmpty() ? null : u.profileUrl;
    }

    /** The live student account with this id; errcode 1 when there is none. */
    public Store.User student(long id) {
        Store.User u = store.user(id);
        if (u == null || !Store.STUDENT.equals(u.role)) {
            throw new ApiError(1, "学生不存在");
        }
        return u;
    }

    /** The teacher's org relation, failing when the org disabled the teacher. */
    public void checkEnabled(Store.User teacher) {
        Store.OrgTea rel = store.orgOfTeacher(teacher.id);
        if (rel != null && rel.state == 0) {
            throw new ApiError(1, "您已被机构禁用");
        }
    }

    /** Fails when the teacher's org forbids the teacher to create or delete classes. */
    public void checkMayManageClasses(Store.User teacher) {
        Store.OrgTea rel = store.orgOfTeacher(teacher.id);
        if (rel != null && rel.claForbidden) {
            throw new ApiError(1, "机构已禁止您创建或删除课程");
        }
        checkEnabled(teacher);
    }

    // ---- timetables ---------------------------------------------------------------------------

    /** The live (not deleted) timetable; errcode 1 when there is none. */
    public Timetable timetable(long id) {
        Timetable t = timetables.get(id);
        if (t == null || t.deleted) {
            throw new ApiError(1, "课程不存在");
        }
        return t;
    }

    /** The status now, closing the class first when its teacher has been gone past its booked end. */
    public String status(Timetable t) {
        long now = System.currentTimeMillis();
        if (t.endedAt != null) {
            return CLOSED;
        }
        if (t.startedAt != null) {
            long end = t.endAppointment().getTime();
            if (now - t.lastTeacherBeat > TEACHER_LOST_MS && now > end + OVERRUN_MS) {
                // Nobody ended it: it counts as having run to its booked end (or the last heartbeat, if later).
                finish(t, new Date(Math.max(Math.max(t.lastTeacherBeat, end), t.startedAt.getTime())));
                return CLOSED;
            }
            return ACTING;
        }
        if (now >= t.endAppointment().getTime()) {
            return CLOSED;
        }
        if (now >= t.appointment.getTime() - COMING_MS) {
            return COMING;
        }
        return OPEN;
    }

    /** True when the user may see the timetable: its teacher, org, a member, or any student for an open big class. */
    public boolean sees(Store.User u, Timetable t) {
        if (Store.TEACHER.equals(u.role)) {
            return t.teacherId == u.id;
        }
        if (Store.ORG.equals(u.role)) {
            return t.orgId == u.id;
        }
        return t.studentIds.contains(u.id) || (t.big() && t.open == 1);
    }

    public Timetable visible(Store.User u, long id) {
        Timetable t = timetable(id);
        if (!sees(u, t)) {
            throw new ApiError(1, "无权查看该课程");
        }
        return t;
    }

    /** The timetable taught by this teacher; errcode 1 otherwise. */
    public Timetable taught(Store.User teacher, long id) {
        Timetable t = timetable(id);
        if (t.teacherId != teacher.id) {
            throw new ApiError(1, "这不是您的课程");
        }
        return t;
    }

    /** The timetable this user may change: its teacher or its org. */
    public Timetable managed(Store.User u, long id) {
        Timetable t = timetable(id);
        if (Store.TEACHER.equals(u.role) ? t.teacherId != u.id : !(Store.ORG.equals(u.role) && t.orgId == u.id)) {
            throw new ApiError(1, "无权修改该课程");
        }
        return t;
    }

    /** The user's timetables (teacher: taught, org: its own, student: attended), not deleted. */
    public List<Timetable> timetablesOf(Store.User u) {
        List<Timetable> out = new ArrayList<>();
        for (Timetable t : timetables.values()) {
            if (t.deleted) {
                continue;
            }
            boolean mine;
            if (Store.TEACHER.equals(u.role)) {
                mine = t.teacherId == u.id;
            } else if (Store.ORG.equals(u.role)) {
                mine = t.orgId == u.id;
            } else {
                mine = t.studentIds.contains(u.id);
            }
            if (mine) {
                out.add(t);
            }
        }
        return out;
    }

    public static void byAppointment(List<Timetable> list, final boolean newestFirst) {
        Collections.sort(list, new Comparator<Timetable>() {
            @Override
            public int compare(Timetable a, Timetable b) {
                int c = a.appointment.compareTo(b.appointment);
                if (c == 0) {
                    c = Long.compare(a.id, b.id);
                }
                return newestFirst ? -c : c;
            }
        });
    }

    /** Checks the booking fields; answers the appointment. */
    public Date checkBooking(String name, String appointmentTime, long duration, boolean mustBeFuture) {
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(1, "请输入课程名称");
        }
        Date at = parse(appointmentTime);
        if (at == null) {
            throw new ApiError(1, "上课时间格式不正确");
        }
        if (duration < 30 || duration > 180) {
            throw new ApiError(1, "预约时长应在30到180分钟之间");
        }
        if (mustBeFuture && at.getTime() + duration * 60000L <= System.currentTimeMillis()) {
            throw new ApiError(1, "上课时间已过");
        }
        return at;
    }

    /** Fails when the teacher or one of the students has another class overlapping [at, at+duration). */
    public void checkFree(long teacherId, List<Long> studentIds, Date at, long duration, long exceptId) {
        long from = at.getTime();
        long to = from + duration * 60000L;
        for (Timetable t : timetables.values()) {
            if (t.deleted || t.id == exceptId || t.endedAt != null) {
                continue;
            }
            boolean overlaps = t.appointment.getTime() < to && from < t.endAppointment().getTime();
            if (!overlaps) {
                continue;
            }
            if (t.teacherId == teacherId) {
                throw new ApiError(1, "该时间段老师已有课程：" + t.name);
            }
            for (Long s : studentIds) {
                if (t.studentIds.contains(s)) {
                    throw new ApiError(1, "该时间段学生" + name(s) + "已有课程：" + t.name);
                }
            }
        }
    }

    private Timetable newTimetable(long teacherId, long orgId, String name, Date at, int duration) {
        Timetable t = new Timetable(store.nextId());
        t.name = name.trim();
        t.teacherId = teacherId;
        t.orgId = orgId;
        t.appointment = at;
        t.duration = duration;
        timetables.put(t.id, t);
        store.noteTimetable(teacherId, t.id);
        return t;
    }

    /** The org a teacher's own bookings belong to (0 when none). */
    public long orgOf(long teacherId) {
        Store.OrgTea rel = store.orgOfTeacher(teacherId);
        return rel == null ? 0 : rel.orgId;
    }

    /** Books a small class (tests may call it directly; no time checks). orgId 0 = the teacher's org. */
    public synchronized Timetable book(Store.User teacher, long orgId, String name, Date at, int duration, List<Long> studentIds) {
        Timetable t = newTimetable(teacher.id, orgId != 0 ? orgId : orgOf(teacher.id), name, at, duration);
        t.studentIds.addAll(new LinkedHashSet<>(studentIds));
        return t;
    }

    /** Books a big class (open 1 open, 2 private); no time checks. orgId 0 = the teacher's org. */
    public synchronized Timetable bookBig(Store.User teacher, long orgId, String name, Date at, int duration, int open, List<Long> studentIds) {
        Timetable t = newTimetable(teacher.id, orgId != 0 ? orgId : orgOf(teacher.id), name, at, duration);
        t.classSize = BIG_CLASS_SIZE;
        t.open = open == 2 ? 2 : 1;
        t.studentIds.addAll(new LinkedHashSet<>(studentIds));
        return t;
    }

    public synchronized void delete(Timetable t) {
        if (ACTING.equals(status(t))) {
            throw new ApiError(1, "正在上课的课程不能删除");
        }
        t.deleted = true;
        store.forgetTimetable(t.teacherId, t.id);
    }

    public synchronized Courseware addCourseware(Timetable t, String url) {
        if (url == null || url.trim().isEmpty()) {
            throw new ApiError(1, "课件地址不能为空");
        }
        String u = url.trim();
        String name = u.substring(u.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        try {
            name = java.net.URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignored) {
        }
        if (name.isEmpty()) {
            name = "课件";
        }
        Courseware c = new Courseware(store.nextId(), t.id, name, u);
        t.coursewares.add(c);
        return c;
    }

    // ---- the classroom ------------------------------------------------------------------------

    /** The IM user id the classroom uses: "T" + id for teachers, "S" + id for students. */
    public static String imId(Store.User u) {
        return (Store.TEACHER.equals(u.role) ? "T" : "S") + u.id;
    }

    public synchronized String userSig(String imId) {
        String sig = userSigs.get(imId);
        if (sig == null) {
            sig = "sig-" + imId + "-" + UUID.randomUUID().toString().replace("-", "");
            userSigs.put(imId, sig);
        }
        return sig;
    }

    /** The classroom's room id (an int, as the app narrows it). */
    public static int roomId(Timetable t) {
        return (int) (t.id % 1000000000L);
    }

    /** The teacher starts the class (tests may call it directly; no balance check). */
    public synchronized void start(Timetable t, Date at) {
        if (t.startedAt == null) {
            t.startedAt = at;
        }
        t.lastTeacherBeat = System.currentTimeMillis();
    }

    public Seat seat(Timetable t, long studentId) {
        Seat s = t.seats.get(studentId);
        if (s == null) {
            s = new Seat(store.nextId(), studentId);
            t.seats.put(studentId, s);
        }
        return s;
    }

    /** A student enters the classroom (tests may call it directly): becomes a member and present. */
    public synchronized Seat enter(Timetable t, Store.User student) {
        if (!t.studentIds.contains(student.id)) {
            t.studentIds.add(student.id);
        }
        Seat s = seat(t, student.id);
        long now = System.currentTimeMillis();
        if (s.interTime == null) {
            s.interTime = new Date(now);
        }
        if (!s.present) {
            s.present = true;
            s.presentSince = now;
        }
        s.lastBeat = now;
        if (s.remove) {
            s.remove = false;
            s.removeStatus = null;
            s.removeTime = null;
        }
        return s;
    }

    /** A student leaves the classroom: the time present is added up, queue and podium places end. */
    public synchronized void leave(Timetable t, Seat s, long at) {
        if (s.present) {
            s.usedTime += Math.max(0, (at - s.presentSince) / 1000);
            s.present = false;
        }
        s.speakOrder = null;
        s.upDown = false;
    }

    /** Present now: entered, not removed, heartbeat not lost (a lost one leaves the room). */
    public synchronized boolean present(Timetable t, Seat s) {
        if (s.present && System.currentTimeMillis() - s.lastBeat > STUDENT_LOST_MS) {
            leave(t, s, s.lastBeat);
        }
        return s.present && !s.remove;
    }

    /** The students present, in order of first entry. */
    public synchronized List<Seat> presentSeats(Timetable t) {
        List<Seat> out = new ArrayList<>();
        for (Seat s : t.seats.values()) {
            if (present(t, s)) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * Ends the class at the given time: everyone leaves, the lesson is recorded for the people and
     * money screens, and its minutes are charged to the payer (the teacher's org, or the teacher).
     * Answers TeacherUpdataBean {balance, consumption, person}; a second call answers the same.
     */
    public synchronized Map<String, Object> finish(Timetable t, Date end) {
        if (t.consumption != null) {
            return t.consumption;
        }
        if (t.startedAt == null) {
            throw new ApiError(1, "课程尚未开始");
        }
        if (end.before(t.startedAt)) {
            end = t.startedAt;
        }
        t.endedAt = end;
        List<Long> attended = new ArrayList<>();
        for (Seat s : t.seats.values()) {
            leave(t, s, end.getTime());
            if (s.interTime != null && (s.removeStatus == null || s.removeStatus != 1)) {
                attended.add(s.studentId);
            }
        }
        Store.Lesson lesson = store.recordLesson(t.id, t.teacherId, attended, t.startedAt, end);
        long minutes = lesson.minutes;
        Store.User teacher = store.user(t.teacherId);
        long balance = 0;
        if (teacher != null) {
            Store.User payer = store.payerOf(teacher);
            Store.Consumption c = store.addBalance(payer, -minutes,
                    "上课消费：" + t.name + "（" + name(t.teacherId) + "，" + attended.size() + "名学生）", null);
            balance = c.afterDuration;
            if (balance < LOW_BALANCE_MINUTES) {
                store.addBalanceMessage(payer.id, "课时余额不足",
                        "剩余课时" + balance + "分钟，请及时充值，以免影响上课。");
            }
        }
        Map<String, Object> m = BackendServer.map("balance", balance, "consumption", minutes, "person", attended.size());
        t.consumption = m;
        return m;
    }

    // ---- class groups -------------------------------------------------------------------------

    public ClassGroup group(long id) {
        ClassGroup g = groups.get(id);
        if (g == null) {
            throw new ApiError(1, "班级不存在");
        }
        return g;
    }

    /** The group as its teacher or one of its students sees it; errcode 1 for anyone else. */
    public ClassGroup groupSeenBy(Store.User u, long id) {
        ClassGroup g = group(id);
        if (!(g.teacherId == u.id || g.studentIds.contains(u.id))) {
            throw new ApiError(1, "您不是该班级的成员");
        }
        return g;
    }

    public ClassGroup groupOwnedBy(Store.User teacher, long id) {
        ClassGroup g = group(id);
        if (g.teacherId != teacher.id) {
            throw new ApiError(1, "这不是您的班级");
        }
        return g;
    }

    public ClassGroup groupByNumber(String number) {
        for (ClassGroup g : groups.values()) {
            if (g.classNumber.equals(number)) {
                return g;
            }
        }
        return null;
    }

    /** Creates a class group with a fresh 8-digit number (tests may call it directly). */
    public synchronized ClassGroup createGroup(Store.User teacher, String className, String grade, List<Long> studentIds) {
        String number;
        do {
            number = String.valueOf(10000000 + store.random.nextInt(90000000));
        } while (groupByNumber(number) != null);
        ClassGroup g = new ClassGroup(store.nextId(), teacher.id, number);
        g.className = className;
        g.grade = grade;
        g.studentIds.addAll(new LinkedHashSet<>(studentIds));
        groups.put(g.id, g);
        return g;
    }

    public synchronized void deleteGroup(ClassGroup g) {
        groups.remove(g.id);
        List<Long> gone = new ArrayList<>();
        for (Job j : jobs.values()) {
            if (j.classId == g.id) {
                gone.add(j.id);
            }
        }
        for (Long id : gone) {
            jobs.remove(id);
        }
    }

    /** The groups the user teaches (teacher) or belongs to (student), newest first. */
    public List<ClassGroup> groupsOf(Store.User u) {
        List<ClassGroup> out = new ArrayList<>();
        for (ClassGroup g : groups.values()) {
            if (g.teacherId == u.id || g.studentIds.contains(u.id)) {
                out.add(g);
            }
        }
        Collections.reverse(out);
        return out;
    }

    // ---- homework -----------------------------------------------------------------------------

    public Job job(long id) {
        Job j = jobs.get(id);
        if (j == null) {
            throw new ApiError(1, "作业不存在");
        }
        return j;
    }

    public Job jobOwnedBy(Store.User teacher, long id) {
        Job j = job(id);
        if (j.teacherId != teacher.id) {
            throw new ApiError(1, "这不是您布置的作业");
        }
        return j;
    }

    /** The job as its teacher or a student of its class sees it. */
    public Job jobSeenBy(Store.User u, long id) {
        Job j = job(id);
        ClassGroup g = groups.get(j.classId);
        if (!(j.teacherId == u.id || (g != null && g.studentIds.contains(u.id)))) {
            throw new ApiError(1, "您不是该班级的成员");
        }
        return j;
    }

    /** Sets homework for a group (tests may call it directly). deadTime "yyyy-MM-dd HH:mm:ss". */
    public synchronized Job assign(Store.User teacher, ClassGroup g, String title, String content, String deadTime, String url) {
        Job j = new Job(store.nextId(), teacher.id);
        j.classId = g.id;
        j.title = title;
        j.content = content;
        j.deadTime = deadTime;
        j.url = url;
        jobs.put(j.id, j);
        return j;
    }

    /** A student hands in (or changes) homework (tests may call it directly). */
    public synchronized Submission submit(Job j, Store.User student, String content, String url) {
        Submission s = j.submissions.get(student.id);
        if (s == null) {
            s = new Submission(student.id);
            j.submissions.put(student.id, s);
        }
        s.content = content;
        s.url = url;
        s.submissionTime = new Date();
        return s;
    }

    /** The teacher comments on a submission (tests may call it directly). */
    public synchronized Submission comment(Job j, long studentId, int star, String comment, String commentContent) {
        Submission s = j.submissions.get(studentId);
        if (s == null) {
            throw new ApiError(1, "该学生尚未提交作业");
        }
        s.commented = true;
        s.commentStar = star;
        s.comment = comment;
        s.commentContent = commentContent;
        s.commentTime = new Date();
        return s;
    }

    /** Jobs of the groups the user teaches or belongs to (classId 0 = every group), newest first. */
    public List<Job> jobsOf(Store.User u, long classId) {
        List<Job> out = new ArrayList<>();
        for (Job j : jobs.values()) {
            if (classId != 0 && j.classId != classId) {
                continue;
            }
            ClassGroup g = groups.get(j.classId);
            if (j.teacherId == u.id || (g != null && g.studentIds.contains(u.id))) {
                out.add(j);
            }
        }
        Collections.sort(out, new Comparator<Job>() {
            @Override
            public int compare(Job a, Job b) {
                int c = b.updateTime.compareTo(a.updateTime);
                return c != 0 ? c : Long.compare(b.id, a.id);
            }
        });
        return out;
    }

    /** Today's date moved by days, at 00:00. */
    public static Date dayStart(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}
