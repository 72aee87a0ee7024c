// Stand-in for the app's backend, which can't be had: the live classroom of a timetable — room and
// IM identity, start and end (with billing), heartbeats, class mode, students' seats (podium, mic,
// camera, whiteboard, removal), rush-answer queue, inviting students.
package art.quanse.yincai.backend;

import static art.quanse.yincai.backend.BackendServer.ApiError;
import static art.quanse.yincai.backend.BackendServer.base;
import static art.quanse.yincai.backend.BackendServer.hs;
import static art.quanse.yincai.backend.BackendServer.map;
import static art.quanse.yincai.backend.BackendServer.ok;
import static art.quanse.yincai.backend.BackendServer.page;
import static art.quanse.yincai.backend.LessonStore.locked;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The flow the app drives: getRoomIdV3 (room id, IM user id "T"/"S" + user id, signature) → the
 * teacher's teacherStart makes the class "acting" (refused while the payer's time balance is
 * empty) → students' studentStart → heartbeats (send, keeplive) → teacherConsumption ends it,
 * records the lesson and charges its minutes to the payer (Store.payerOf: the teacher's org, or
 * the teacher). Students may enter only an "acting" class they belong to (or an open big class).
 */
public final class LivePaths {

    private LivePaths() {
    }

    public static void register(final BackendServer s) {
        s.get("api/rtc/roomid/v5", locked(LivePaths::roomId));
        s.post("api/student/start/class/v8", locked(LivePaths::studentStart));
        s.post("api/consumption/add/v4", locked(LivePaths::teacherStart));
        s.post("api/consumption/update/v5", locked(r -> {
            Store.User teacher = r.user(Store.TEACHER);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.taught(teacher, r.qLong("courseId"));
            ls.status(t);
            if (t.consumption == null && (t.startedAt == null || t.endedAt != null)) {
                throw new ApiError(1, "课程尚未开始");
            }
            return ok(ls.finish(t, new Date()));
        }));
        s.get("api/keeplive/send", locked(r -> {
            Store.User teacher = r.user(Store.TEACHER);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.taught(teacher, r.qLong("courseId"));
            String st = ls.status(t);
            if (LessonStore.ACTING.equals(st)) {
                t.lastTeacherBeat = System.currentTimeMillis();
            }
            return hs(0, st, null);
        }));
        s.get("api/keeplive/timeTible", locked(r -> {
            Store.User student = r.user(Store.STUDENT);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.timetable(r.qLong("courseId"));
            LessonStore.Seat seat = seatOf(t, student);
            String st = ls.status(t);
            if (LessonStore.ACTING.equals(st) && !seat.remove) {
                if (!ls.present(t, seat)) {
                    ls.enter(t, student);
                }
                seat.lastBeat = System.currentTimeMillis();
            }
            return hs(0, st, null);
        }));
        s.get("api/timeTable/current/status", locked(r -> {
            Store.User u = r.user();
            LessonStore ls = LessonStore.of(r.store);
            return ok(ls.status(ls.visible(u, r.qLong("id"))));
        }));

        // ---- class mode and the teacher's own camera / microphone
        s.get("api/timeTable/timetable/pattern", locked(r -> {
            Store.User u = r.user();
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.visible(u, r.qLong("timeTableId"));
            return ok(map("pattern", t.pattern, "teacherName", ls.name(t.teacherId),
                    "microphone", t.teacherMicrophone, "video", t.teacherVideo));
        }));
        s.get("api/timeTable/update/big/timetable/pattern", locked(r -> {
            LessonStore.Timetable t = live(r);
            int pattern = r.qInt("pattern", 0);
            if (pattern < 1 || pattern > 3) {
                throw new ApiError(400, "pattern 应为1到3");
            }
            t.pattern = pattern;
            return ok();
        }));
        s.get("api/timeTable/update/big/timetable/vm", locked(r -> {
            LessonStore.Timetable t = live(r);
            int what = r.qInt("pattern", 0);
            boolean on = r.qBool("status", false);
            if (what == 1) {
                t.teacherVideo = on;
            } else if (what == 2) {
                t.teacherMicrophone = on;
            } else {
                throw new ApiError(400, "pattern 应为1（摄像头）或2（麦克风）");
            }
            return ok();
        }));

        // ---- people in the classroom
        s.get("api/timeTable/teacher/v5", locked(r -> {
            Store.User u = r.user();
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.visible(u, r.qLong("timeTableId"));
            return ok(map("teacherId", t.teacherId, "teacherName", ls.name(t.teacherId),
                    "teacherProfileUrl", ls.profile(t.teacherId)));
        }));
        s.get("api/timeTable/students/v5", locked(r -> {
            Store.User u = r.user();
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.visible(u, r.qLong("timeTableId"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Long id : t.studentIds) {
                list.add(map("studentId", id, "studentName", ls.name(id), "studentProfileUrl", ls.profile(id)));
            }
            return ok(map("students", list));
        }));
        s.get("api/summary/invite/page/v8", locked(LivePaths::inviteList));
        s.get("api/summary/invite/page", locked(LivePaths::inviteList));
        s.post("api/timeTable/add/class", locked(r -> {
            Store.User teacher = r.user(Store.TEACHER);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.taught(teacher, r.jLong("id", 0));
            if (LessonStore.CLOSED.equals(ls.status(t))) {
                throw new ApiError(1, "课堂已关闭");
            }
            Set<Long> ids = new LinkedHashSet<>(r.jLongs("studentIds"));
            if (ids.isEmpty()) {
                throw new ApiError(1, "请选择学生");
            }
            List<Long> fresh = new ArrayList<>();
            for (Long id : ids) {
                ls.student(id);
                if (!t.studentIds.contains(id)) {
                    fresh.add(id);
                }
            }
            if (fresh.isEmpty()) {
                throw new ApiError(1, "所选学生已在课程中");
            }
            if (t.studentIds.size() + fresh.size() > (t.big() ? LessonStore.BIG_CLASS_SIZE : 4)) {
                throw new ApiError(1, "超过课程人数上限");
            }
            t.studentIds.addAll(fresh);
            return ok();
        }));

        // ---- a student's seat
        s.get("api/timeTable/up/student", locked(r -> {
            Store.User u = r.user();
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.visible(u, r.qLong("timeTableId"));
            for (LessonStore.Seat seat : ls.presentSeats(t)) {
                if (seat.upDown) {
                    // errcode 0 and no errmsg: someone is on the podium.
                    return map("errcode", 0, "bean", pattern(ls, t, seat));
                }
            }
            return hs(0, "暂无学生上台", null);
        }));
        s.get("api/timeTable/student/pattern", locked(r -> {
            Store.User student = r.user(Store.STUDENT);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.timetable(r.qLong("timeTableId"));
            return ok(pattern(ls, t, seatOf(t, student)));
        }));
        s.get("api/timeTable/update/timetable/student/pattern", locked(r ->
                r.q("studentId") != null ? teacherSetsSeat(r) : studentSetsSeat(r)));
        s.get("api/timeTable/only/oder/students", locked(r -> {
            Store.User u = r.user();
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.visible(u, r.qLong("timeTableId"));
            List<LessonStore.Seat> queue = new ArrayList<>();
            for (LessonStore.Seat seat : ls.presentSeats(t)) {
                if (seat.speakOrder != null) {
                    queue.add(seat);
                }
            }
            Collections.sort(queue, new Comparator<LessonStore.Seat>() {
                @Override
                public int compare(LessonStore.Seat a, LessonStore.Seat b) {
                    return a.speakOrder.compareTo(b.speakOrder);
                }
            });
            return seats(ls, queue);
        }));
        s.get("api/timeTable/oder/students", locked(r -> {
            Store.User u = r.user();
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.visible(u, r.qLong("timeTableId"));
            return seats(ls, ls.presentSeats(t));
        }));
        s.get("api/student/rush/answer", locked(r -> {
            Store.User student = r.user(Store.STUDENT);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.timetable(r.qLong("timeTableId"));
            LessonStore.Seat seat = seatOf(t, student);
            if (!LessonStore.ACTING.equals(ls.status(t)) || !ls.present(t, seat)) {
                throw new ApiError(1, "您不在课堂中");
            }
            if (!seat.forbiddenSpeech || t.pattern == 1) {
                throw new ApiError(1, "当前禁止发言");
            }
            if (seat.upDown) {
                throw new ApiError(1, "您已经上台了，无需抢答");
            }
            if (seat.speakOrder != null) {
                throw new ApiError(1, "您已在抢答队列中");
            }
            seat.speakOrder = ++t.speakSeq;
            return ok();
        }));
        s.get("api/student/cancel/rush/answer", locked(r -> {
            Store.User student = r.user(Store.STUDENT);
            LessonStore.Timetable t = LessonStore.of(r.store).timetable(r.qLong("timeTableId"));
            seatOf(t, student).speakOrder = null;
            return ok();
        }));
        s.get("api/student/signout/class", locked(r -> {
            Store.User student = r.user(Store.STUDENT);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Timetable t = ls.timetable(r.qLong("timeTableId"));
            ls.leave(t, seatOf(t, student), System.currentTimeMillis());
            return ok();
        }));
    }

    // ---- flow ---------------------------------------------------------------------------------

    /** getRoomIdV3(courseId, platform, uuid): RtcBean {userId, userSig, roomId}. */
    private static Object roomId(Req r) {
        Store.User u = r.user(Store.TEACHER, Store.STUDENT);
        LessonStore ls = LessonStore.of(r.store);
        LessonStore.Timetable t = ls.timetable(r.qLong("courseId"));
        String st = ls.status(t);
        if (Store.TEACHER.equals(u.role)) {
            ls.taught(u, t.id);
            ls.checkEnabled(u);
            if (LessonStore.CLOSED.equals(st)) {
                throw new ApiError(1, "课堂已关闭");
            }
        } else {
            mayEnter(ls, t, u, st);
        }
        String im = LessonStore.imId(u);
        return ok(map("userId", im, "userSig", ls.userSig(im), "roomId", LessonStore.roomId(t)));
    }

    private static void mayEnter(LessonStore ls, LessonStore.Timetable t, Store.User student, String st) {
        if (!ls.sees(student, t)) {
            throw new ApiError(1, "您不是该课程的学生");
        }
        LessonStore.Seat seat = t.seats.get(student.id);
        if (seat != null && seat.removeStatus != null && seat.removeStatus == 1) {
            throw new ApiError(1, "您已被老师移出课堂");
        }
        if (LessonStore.CLOSED.equals(st)) {
            throw new ApiError(1, "课堂已关闭");
        }
        if (!LessonStore.ACTING.equals(st)) {
            throw new ApiError(1, "老师未开课，请稍后再试");
        }
        if (!t.studentIds.contains(student.id) && t.studentIds.size() >= LessonStore.BIG_CLASS_SIZE) {
            throw new ApiError(1, "课堂人数已满");
        }
    }

    /** studentStart (BaseBean): the student enters the acting class. */
    private static Object studentStart(Req r) {
        Store.User student = r.user(Store.STUDENT);
        LessonStore ls = LessonStore.of(r.store);
        LessonStore.Timetable t = ls.timetable(r.qLong("timeTableId"));
        mayEnter(ls, t, student, ls.status(t));
        ls.enter(t, student);
        return base(0, "成功");
    }

    /** teacherStart: the class starts ("acting"); refused while the payer has no time left. */
    private static Object teacherStart(Req r) {
        Store.User teacher = r.user(Store.TEACHER);
        LessonStore ls = LessonStore.of(r.store);
        LessonStore.Timetable t = ls.taught(teacher, r.qLong("courseId"));
        ls.checkEnabled(teacher);
        String st = ls.status(t);
        if (LessonStore.CLOSED.equals(st)) {
            throw new ApiError(1, "课堂已关闭");
        }
        Store.User payer = r.store.payerOf(teacher);
        if (t.startedAt == null && payer.timeBalance <= 0) {
            throw new ApiError(2, payer == teacher ? "课时余额不足，请充值后再上课" : "机构课时余额不足，请联系机构充值");
        }
        ls.start(t, new Date());
        return ok(map("id", t.id, "startTime", LessonStore.fmt(t.startedAt), "balance", payer.timeBalance));
    }

    /** The teacher's acting class of the request's timeTableId. */
    private static LessonStore.Timetable live(Req r) {
        Store.User teacher = r.user(Store.TEACHER);
        LessonStore ls = LessonStore.of(r.store);
        LessonStore.Timetable t = ls.taught(teacher, r.qLong("timeTableId"));
        if (!LessonStore.ACTING.equals(ls.status(t))) {
            throw new ApiError(1, "课程未在进行中");
        }
        return t;
    }

    /** The student's seat; errcode 1 when the student never entered. */
    private static LessonStore.Seat seatOf(LessonStore.Timetable t, Store.User student) {
        LessonStore.Seat seat = t.seats.get(student.id);
        if (seat == null) {
            throw new ApiError(1, "您尚未进入课堂");
        }
        return seat;
    }

    /** inviteV8 / invite (StudentListBean, no Hs): the teacher's students not yet in the class. */
    private static Object inviteList(Req r) {
        Store.User teacher = r.user(Store.TEACHER);
        LessonStore ls = LessonStore.of(r.store);
        LessonStore.Timetable t = ls.taught(teacher, r.qLong("timeTableId"));
        Set<Long> ids = new LinkedHashSet<>();
        for (Store.TeaStu ts : r.store.studentsOfTeacher(teacher.id)) {
            ids.add(ts.studentId);
        }
        long orgId = ls.orgOf(teacher.id);
        if (orgId != 0) {
            for (Store.OrgStu os : r.store.studentsOfOrg(orgId)) {
                if (os.teacherIds.contains(teacher.id)) {
                    ids.add(os.studentId);
                }
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Long id : ids) {
            Store.User st = r.store.user(id);
            if (st != null && !t.studentIds.contains(id)) {
                rows.add(map("student", map("id", id, "userName", st.displayName(), "mobile", st.mobile)));
            }
        }
        Map<String, Object> m = page(rows, r.qInt("page", 0), r.qInt("size", 10));
        m.put("errcode", 0);
        return m;
    }

    // ---- seats --------------------------------------------------------------------------------

    /** PatternBean. */
    static Map<String, Object> pattern(LessonStore ls, LessonStore.Timetable t, LessonStore.Seat seat) {
        boolean present = ls.present(t, seat);
        long used = seat.usedTime + (present ? (System.currentTimeMillis() - seat.presentSince) / 1000 : 0);
        return map("id", seat.id, "timeTableId", t.id,
                "teacherId", t.teacherId, "teacherName", ls.name(t.teacherId), "teacherProfileUrl", ls.profile(t.teacherId),
                "studentId", seat.studentId, "studentName", ls.name(seat.studentId),
                "studentProfileUrl", ls.profile(seat.studentId),
                "interTime", LessonStore.fmt(seat.interTime), "usedTime", used, "missinged", !present,
                "microphone", seat.microphone, "video", seat.video, "whiteboard", seat.whiteboard,
                "upDown", seat.upDown, "forbiddenSpeech", seat.forbiddenSpeech,
                "remove", seat.remove, "removeStatus", seat.removeStatus, "removeTime", LessonStore.fmt(seat.removeTime),
                "speakOrder", seat.speakOrder);
    }

    /** BigStudentsBean.BeanBean. */
    static Map<String, Object> seat(LessonStore ls, LessonStore.Seat seat) {
        return map("studentId", seat.studentId, "studentName", ls.name(seat.studentId),
                "studentProfileUrl", ls.profile(seat.studentId),
                "speakOrder", seat.speakOrder == null ? 0 : seat.speakOrder, "upDown", seat.upDown,
                "forbiddenSpeech", seat.forbiddenSpeech, "whiteboard", seat.whiteboard,
                "video", seat.video, "microphone", seat.microphone);
    }

    /** BigStudentsBean: {errcode, errmsg, bean: [BeanBean]}. */
    private static Map<String, Object> seats(LessonStore ls, List<LessonStore.Seat> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (LessonStore.Seat seat : list) {
            out.add(seat(ls, seat));
        }
        return map("errcode", 0, "errmsg", "成功", "bean", out);
    }

    /**
     * updateStudentPattern(timeTableId, studentId, pattern, model, status), the teacher's: pattern 1
     * removes the student (model 1 out of the class for good, 2 class ended for the student, 3 out
     * of the room), 2 lets the student speak and chat (forbiddenSpeech true) or not, 3 podium
     * up/down (one student at a time), 4 whiteboard.
     */
    private static Object teacherSetsSeat(Req r) {
        LessonStore.Timetable t = live(r);
        LessonStore ls = LessonStore.of(r.store);
        long studentId = r.qLong("studentId");
        int pattern = r.qInt("pattern", 0);
        boolean on = r.qBool("status", false);
        LessonStore.Seat seat = t.seats.get(studentId);
        if (seat == null || seat.remove) {
            throw new ApiError(1, "该学生不在课堂中");
        }
        switch (pattern) {
            case 1:
                int model = r.qInt("model", 1);
                if (model < 1 || model > 3) {
                    throw new ApiError(400, "model 应为1到3");
                }
                ls.leave(t, seat, System.currentTimeMillis());
                seat.remove = true;
                seat.removeStatus = model;
                seat.removeTime = new Date();
                break;
            case 2:
                seat.forbiddenSpeech = on;
                if (!on) {
                    seat.microphone = false;
                    seat.speakOrder = null;
                }
                break;
            case 3:
                if (on) {
                    if (!ls.present(t, seat)) {
                        throw new ApiError(1, "该学生不在课堂中");
                    }
                    for (LessonStore.Seat other : t.seats.values()) {
                        other.upDown = false;
                    }
                    seat.upDown = true;
                    seat.speakOrder = null;
                    seat.microphone = seat.forbiddenSpeech;
                    seat.video = true;
                } else {
                    seat.upDown = false;
                }
                break;
            case 4:
                seat.whiteboard = on;
                break;
            default:
                throw new ApiError(400, "pattern 应为1到4");
        }
        return ok(seat(ls, seat));
    }

    /** updateStudentPattern(timeTableId, pattern, status), the student's own: 5 camera, 6 microphone. */
    private static Object studentSetsSeat(Req r) {
        Store.User student = r.user(Store.STUDENT);
        LessonStore ls = LessonStore.of(r.store);
        LessonStore.Timetable t = ls.timetable(r.qLong("timeTableId"));
        LessonStore.Seat seat = seatOf(t, student);
        if (!LessonStore.ACTING.equals(ls.status(t)) || !ls.present(t, seat)) {
            throw new ApiError(1, "您不在课堂中");
        }
        int pattern = r.qInt("pattern", 0);
        boolean on = r.qBool("status", false);
        if (pattern == 5) {
            seat.video = on;
        } else if (pattern == 6) {
            if (on && !seat.forbiddenSpeech) {
                throw new ApiError(1, "您已被禁言");
            }
            seat.microphone = on;
        } else {
            throw new ApiError(400, "pattern 应为5（摄像头）或6（麦克风）");
        }
        return ok(seat(ls, seat));
    }
}
