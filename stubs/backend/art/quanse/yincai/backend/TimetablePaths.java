// Stand-in for the app's backend, which can't be had: timetables (scheduled classes) — booking,
// arranging, changing, deleting, calendar and lists, details, courseware, teaching-time records.
package art.quanse.yincai.backend;

import static art.quanse.yincai.backend.BackendServer.ApiError;
import static art.quanse.yincai.backend.BackendServer.map;
import static art.quanse.yincai.backend.BackendServer.ok;
import static art.quanse.yincai.backend.BackendServer.page;
import static art.quanse.yincai.backend.LessonStore.locked;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Who sees which timetables: a teacher those taught, an org those belonging to it (arranged by it,
 * or booked by its teachers), a student those attended. Small classes answer classSize 1 (the app
 * opens the 1:1 screens), big classes {@link LessonStore#BIG_CLASS_SIZE}.
 *
 * <p>Time formats follow the screens: IndexBean (index lists) "yyyy-MM-ddTHH:mm:ss", OrgCourseBean
 * and TimeTableDetailsBean "yyyy-MM-dd HH:mm:ss". The classes that took place (teaching-time
 * records) are Store.Lesson records, which LivePaths writes when a class ends and PeoplePaths reads.
 */
public final class TimetablePaths {

    /** The path of the share cover picture bigTable answers. */
    public static final String COVER = "api/app/info/bigTable/cover.png";

    private TimetablePaths() {
    }

    public static void register(final BackendServer s) {
        // ---- calendar and lists
        s.get("api/timeTable/month/courses", locked(TimetablePaths::monthCourses));
        s.get("api/timeTable/course/check", locked(TimetablePaths::courseCheck));
        s.get("api/index/v4", locked(TimetablePaths::index));
        s.get("api/summary/search/teacher", locked(TimetablePaths::haveTeacher));

        // ---- booking and changing
        s.post("api/timeTable/add/v7", locked(r -> teacherClass(r, false)));
        s.post("api/timeTable/update/v7", locked(r -> teacherClass(r, true)));
        s.post("api/timeTable/arrange/class", locked(r -> arrange(r, false)));
        s.post("api/timeTable/update/arrange/class", locked(r -> arrange(r, true)));
        s.post("api/timeTable/order/big/timetable", locked(r -> big(r, false)));
        s.post("api/timeTable/update/order/big/timetable", locked(r -> big(r, true)));
        s.post("api/timeTable/quick/creation/v2", locked(TimetablePaths::quick));
        s.get("api/timeTable/delete/big/timetable", locked(r -> {
            Store.User u = r.user(Store.TEACHER, Store.ORG);
            LessonStore ls = LessonStore.of(r.store);
            if (Store.TEACHER.equals(u.role)) {
                ls.checkMayManageClasses(u);
            }
            ls.delete(ls.managed(u, r.qLong("timeTableId")));
            return ok();
        }));

        // ---- details
        s.get("api/timeTable/find/v7", locked(r -> {
            Store.User u = r.user();
            LessonStore ls = LessonStore.of(r.store);
            return ok(details(ls, ls.visible(u, r.qLong("id"))));
        }));
        s.get("api/app/info/bigTable", r -> {
            r.user();
            return ok(map("shareTitle", "邀请你来上大班课",
                    "shareDescription", "点击进入课堂，和老师同学一起在线上课",
                    "originalId", "gh_yincai_bigtable",
                    "path", "pages/bigTable/index",
                    "hdImageDataPath", r.server.baseUrl() + COVER));
        });
        s.get(COVER, r -> new BackendServer.Raw(200, "image/png", cover()));

        // ---- courseware
        s.post("api/timeTable/set/coursewear/url/v3", locked(r -> {
            Store.User u = r.user(Store.TEACHER, Store.ORG);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.managed(u, r.jLong("id", 0));
            ls.addCourseware(t, r.js("coursewareUrl"));
            return ok(indexItem(ls, t));
        }));
        s.post("api/timeTable/delete/coursewear/url", locked(r -> {
            Store.User u = r.user(Store.TEACHER, Store.ORG);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.managed(u, r.jLong("id", 0));
            long cid = r.jLong("coursewearId", 0);
            for (LessonStore.Courseware c : t.coursewares) {
                if (c.id == cid) {
                    t.coursewares.remove(c);
                    return ok();
                }
            }
            throw new ApiError(1, "课件不存在");
        }));
    }

    // ---- answers ------------------------------------------------------------------------------

    private static List<Map<String, Object>> studentNames(LessonStore ls, LessonStore.Timetable t) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Long id : t.studentIds) {
            out.add(map("studentId", id, "studentName", ls.name(id), "studentProfileUrl", ls.profile(id)));
        }
        return out;
    }

    private static List<Map<String, Object>> coursewares(LessonStore.Timetable t) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (LessonStore.Courseware c : t.coursewares) {
            out.add(map("id", c.id, "timeTableId", c.timeTableId, "name", c.name, "linkUrl", c.linkUrl));
        }
        return out;
    }

    /** IndexBean.TableBean.ContentBean (also setCoursewearUrl's answer). */
    public static Map<String, Object> indexItem(LessonStore ls, LessonStore.Timetable t) {
        return map("id", t.id, "name", t.name, "teacherName", ls.name(t.teacherId),
                "appointmentTime", LessonStore.iso(t.appointment),
                "endAppointTime", LessonStore.iso(t.endAppointment()),
                "startTime", LessonStore.iso(t.startedAt), "endTime", LessonStore.iso(t.endedAt),
                "duration", t.duration, "status", ls.status(t), "classSize", t.classSize, "open", t.open,
                "students", studentNames(ls, t), "coursewareUrls", coursewares(t));
    }

    /** OrgCourseBean.ContentBean. */
    public static Map<String, Object> courseItem(LessonStore ls, LessonStore.Timetable t) {
        return map("id", t.id, "name", t.name, "teacherName", ls.name(t.teacherId),
                "appointmentTime", LessonStore.fmt(t.appointment),
                "endAppointTime", LessonStore.fmt(t.endAppointment()),
                "createTime", LessonStore.fmt(t.startedAt), "endTime", LessonStore.fmt(t.endedAt),
                "duration", t.duration, "status", ls.status(t), "classSize", t.classSize, "open", t.open,
                "students", studentNames(ls, t), "coursewareUrls", coursewares(t));
    }

    /** TimeTableDetailsBean. */
    public static Map<String, Object> details(LessonStore ls, LessonStore.Timetable t) {
        return map("id", t.id, "name", t.name, "teacherId", t.teacherId, "teacherName", ls.name(t.teacherId),
                "teacherProfileUrl", ls.profile(t.teacherId),
                "appointmentTime", LessonStore.fmt(t.appointment),
                "endAppointTime", LessonStore.fmt(t.endAppointment()),
                "createTime", LessonStore.fmt(t.startedAt), "endTime", LessonStore.fmt(t.endedAt),
                "duration", t.duration, "open", t.open, "status", ls.status(t), "classSize", t.classSize,
                "orgId", t.orgId, "students", studentNames(ls, t), "coursewareUrls", coursewares(t));
    }

    // ---- calendar and lists -------------------------------------------------------------------

    /** monthCourses(yyyy-MM): the days of the caller's classes, closed ones and the rest. */
    private static Object monthCourses(Req r) {
        Store.User u = r.user();
        String month = r.need("appointmentTime").trim();
        if (!month.matches("\\d{4}-\\d{2}")) {
            throw new ApiError(400, "月份格式应为yyyy-MM");
        }
        LessonStore ls = LessonStore.of(r.store);
        TreeSet<String> closed = new TreeSet<>();
        TreeSet<String> open = new TreeSet<>();
        for (LessonStore.Timetable t : ls.timetablesOf(u)) {
            String day = LessonStore.day(t.appointment);
            if (day.startsWith(month)) {
                (LessonStore.CLOSED.equals(ls.status(t)) ? closed : open).add(day);
            }
        }
        return ok(map("closeClass", new ArrayList<>(closed), "unCloseClass", new ArrayList<>(open)));
    }

    /** courseCheck(yyyy-MM-dd, page, size): the caller's classes booked on that day, by time. */
    private static Object courseCheck(Req r) {
        Store.User u = r.user();
        String day = r.need("appointmentTime").trim();
        if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new ApiError(400, "日期格式应为yyyy-MM-dd");
        }
        LessonStore ls = LessonStore.of(r.store);
        List<LessonStore.Timetable> list = new ArrayList<>();
        for (LessonStore.Timetable t : ls.timetablesOf(u)) {
            if (LessonStore.day(t.appointment).equals(day)) {
                list.add(t);
            }
        }
        LessonStore.byAppointment(list, false);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LessonStore.Timetable t : list) {
            rows.add(courseItem(ls, t));
        }
        return ok(page(rows, r.qInt("page", 0), r.qInt("size", 10)));
    }

    /** index(type, page, size): 0 all not closed, 1 today, 2 tomorrow (by time), 3 closed (newest first). */
    private static Object index(Req r) {
        Store.User u = r.user();
        int type = r.qInt("type", 0);
        LessonStore ls = LessonStore.of(r.store);
        List<LessonStore.Timetable> list = new ArrayList<>();
        Date today = LessonStore.dayStart(0);
        Date tomorrow = LessonStore.dayStart(1);
        Date after = LessonStore.dayStart(2);
        for (LessonStore.Timetable t : ls.timetablesOf(u)) {
            boolean closed = LessonStore.CLOSED.equals(ls.status(t));
            boolean in;
            switch (type) {
                case 0:
                    in = !closed;
                    break;
                case 1:
                    in = !t.appointment.before(today) && t.appointment.before(tomorrow);
                    break;
                case 2:
                    in = !t.appointment.before(tomorrow) && t.appointment.before(after);
                    break;
                case 3:
                    in = closed;
                    break;
                default:
                    throw new ApiError(400, "type 应为0到3");
            }
            if (in) {
                list.add(t);
            }
        }
        LessonStore.byAppointment(list, type == 3);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LessonStore.Timetable t : list) {
            rows.add(indexItem(ls, t));
        }
        return ok(map("table", page(rows, r.qInt("page", 0), r.qInt("size", 10))));
    }

    /** haveTeacher: errcode 0 when the student has a teacher (list, org, class, group), else -1. */
    private static Object haveTeacher(Req r) {
        Store.User u = r.user(Store.STUDENT);
        LessonStore ls = LessonStore.of(r.store);
        boolean has = false;
        synchronized (r.store.teaStus) {
            for (Store.TeaStu ts : r.store.teaStus) {
                has |= ts.studentId == u.id;
            }
        }
        synchronized (r.store.orgStus) {
            for (Store.OrgStu os : r.store.orgStus) {
                has |= os.studentId == u.id && !os.teacherIds.isEmpty();
            }
        }
        has |= !ls.timetablesOf(u).isEmpty() || !ls.groupsOf(u).isEmpty();
        if (!has) {
            throw new ApiError(-1, "您还没有老师");
        }
        return ok();
    }

    // ---- booking ------------------------------------------------------------------------------

    /** Student ids of a form: distinct, each a student account, 1 to 4 of them. */
    private static List<Long> smallClassStudents(Req r, LessonStore ls) {
        List<Long> ids = new ArrayList<>(new LinkedHashSet<>(r.jLongs("studentIds")));
        if (ids.isEmpty()) {
            throw new ApiError(1, "请选择上课学生");
        }
        if (ids.size() > 4) {
            throw new ApiError(1, "小班课最多4名学生");
        }
        for (Long id : ids) {
            ls.student(id);
        }
        return ids;
    }

    private static void checkNotStarted(LessonStore ls, LessonStore.Timetable t) {
        String st = ls.status(t);
        if (LessonStore.ACTING.equals(st) || LessonStore.CLOSED.equals(st)) {
            throw new ApiError(1, "课程已开始或已结束，不能修改");
        }
    }

    private static void setTeacher(Store store, LessonStore.Timetable t, long teacherId) {
        if (t.teacherId != teacherId) {
            store.forgetTimetable(t.teacherId, t.id);
            t.teacherId = teacherId;
            store.noteTimetable(teacherId, t.id);
        }
    }

    /** addClass / updateClass: a teacher books a small class for students of the teacher's own. */
    private static Object teacherClass(Req r, boolean update) {
        Store.User teacher = r.user(Store.TEACHER);
        LessonStore ls = LessonStore.of(r.store);
        ls.checkMayManageClasses(teacher);
        LessonStore.Timetable t = null;
        if (update) {
            t = ls.taught(teacher, r.jLong("id", 0));
            if (t.big()) {
                throw new ApiError(1, "大班课请在大班课页面修改");
            }
            checkNotStarted(ls, t);
        }
        String name = r.js("name");
        long duration = r.jLong("duration", 0);
        Date at = ls.checkBooking(name, r.js("appointmentTime"), duration, true);
        List<Long> ids = smallClassStudents(r, ls);
        long orgId = ls.orgOf(teacher.id);
        for (Long id : ids) {
            Store.OrgStu os = orgId == 0 ? null : r.store.orgStu(orgId, id);
            boolean mine = r.store.teaStu(teacher.id, id) != null || (os != null && os.teacherIds.contains(teacher.id))
                    || (t != null && t.studentIds.contains(id));
            if (!mine) {
                throw new ApiError(1, "学生" + ls.name(id) + "不是您的学生");
            }
        }
        ls.checkFree(teacher.id, ids, at, duration, t == null ? 0 : t.id);
        if (t == null) {
            t = ls.book(teacher, 0, name, at, (int) duration, ids);
        } else {
            t.name = name.trim();
            t.appointment = at;
            t.duration = (int) duration;
            t.studentIds.clear();
            t.studentIds.addAll(ids);
        }
        return ok(map("id", t.id, "name", t.name));
    }

    /** arrangeClass / updateArrangeClass: an org arranges a small class for its teacher and students. */
    private static Object arrange(Req r, boolean update) {
        Store.User org = r.user(Store.ORG);
        LessonStore ls = LessonStore.of(r.store);
        LessonStore.Timetable t = null;
        if (update) {
            t = ls.managed(org, r.jLong("id", 0));
            if (t.big()) {
                throw new ApiError(1, "大班课请在大班课页面修改");
            }
            checkNotStarted(ls, t);
        }
        String name = r.js("name");
        long duration = r.jLong("duration", 0);
        Date at = ls.checkBooking(name, r.js("appointmentTime"), duration, true);
        Store.User teacher = orgTeacher(r, ls, org);
        List<Long> ids = smallClassStudents(r, ls);
        for (Long id : ids) {
            if (r.store.orgStu(org.id, id) == null) {
                throw new ApiError(1, "学生" + ls.name(id) + "不属于本机构");
            }
        }
        ls.checkFree(teacher.id, ids, at, duration, t == null ? 0 : t.id);
        if (t == null) {
            t = ls.book(teacher, org.id, name, at, (int) duration, ids);
        } else {
            t.name = name.trim();
            t.appointment = at;
            t.duration = (int) duration;
            setTeacher(r.store, t, teacher.id);
            t.studentIds.clear();
            t.studentIds.addAll(ids);
        }
        return ok(map("id", t.id));
    }

    /** The form's teacherId, a teacher of the org. */
    private static Store.User orgTeacher(Req r, LessonStore ls, Store.User org) {
        long teacherId = r.jLong("teacherId", 0);
        if (teacherId == 0) {
            throw new ApiError(1, "请选择上课老师");
        }
        Store.OrgTea rel = r.store.orgOfTeacher(teacherId);
        Store.User teacher = r.store.user(teacherId);
        if (rel == null || rel.orgId != org.id || teacher == null) {
            throw new ApiError(1, "该老师不属于本机构");
        }
        if (rel.state == 0) {
            throw new ApiError(1, "该老师已被禁用");
        }
        return teacher;
    }

    /** bigTimetable / updateBigTimetable: an org (for one of its teachers) or a teacher books a big class. */
    private static Object big(Req r, boolean update) {
        Store.User u = r.user(Store.TEACHER, Store.ORG);
        LessonStore ls = LessonStore.of(r.store);
        boolean byOrg = Store.ORG.equals(u.role);
        if (!byOrg) {
            ls.checkMayManageClasses(u);
        }
        LessonStore.Timetable t = null;
        if (update) {
            t = ls.managed(u, r.jLong("id", 0));
            if (!t.big()) {
                throw new ApiError(1, "小班课请在排课页面修改");
            }
            checkNotStarted(ls, t);
        }
        String name = r.js("name");
        long duration = r.jLong("duration", 0);
        Date at = ls.checkBooking(name, r.js("appointmentTime"), duration, true);
        Store.User teacher;
        if (byOrg) {
            teacher = update && r.jLong("teacherId", 0) == 0 ? r.store.user(t.teacherId) : orgTeacher(r, ls, u);
        } else {
            teacher = u;
        }
        int open = (int) r.jLong("open", 1);
        if (open != 1 && open != 2) {
            throw new ApiError(1, "请选择公开或私密");
        }
        ls.checkFree(teacher.id, t == null ? new ArrayList<Long>() : t.studentIds, at, duration, t == null ? 0 : t.id);
        if (t == null) {
            t = ls.bookBig(teacher, byOrg ? u.id : 0, name, at, (int) duration, open, new ArrayList<Long>());
        } else {
            t.name = name.trim();
            t.appointment = at;
            t.duration = (int) duration;
            t.open = open;
            setTeacher(r.store, t, teacher.id);
        }
        return ok(map("id", t.id));
    }

    /** quickCreation: a teacher's 1:1 classroom starting now. */
    private static Object quick(Req r) {
        Store.User teacher = r.user(Store.TEACHER);
        LessonStore ls = LessonStore.of(r.store);
        ls.checkMayManageClasses(teacher);
        String name = r.js("name");
        if (name == null || name.trim().isEmpty()) {
            name = teacher.displayName() + "的快速课堂";
        }
        long duration = r.jLong("duration", 60);
        Date at = r.js("appointmentTime") == null ? new Date() : ls.checkBooking(name, r.js("appointmentTime"), duration, true);
        if (duration < 30 || duration > 180) {
            throw new ApiError(1, "预约时长应在30到180分钟之间");
        }
        ls.checkFree(teacher.id, new ArrayList<Long>(), at, duration, 0);
        LessonStore.Timetable t = ls.book(teacher, 0, name, at, (int) duration, new ArrayList<Long>());
        t.quick = true;
        return ok(map("id", t.id, "name", t.name));
    }

    /** The share cover: a small drawn PNG. */
    private static byte[] cover() throws Exception {
        BufferedImage img = new BufferedImage(300, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, new Color(0xFA, 0xB0, 0x05), 300, 240, new Color(0xF0, 0x3E, 0x3E)));
        g.fillRect(0, 0, 300, 240);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
        g.drawString("LIVE CLASS", 45, 135);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
