// Stand-in for the app's backend, which can't be had: class groups (班级) — a teacher's groups with
// their members, joining by class number, and parents' feedback on a group.
package art.quanse.yincai.backend;

import static art.quanse.yincai.backend.BackendServer.ApiError;
import static art.quanse.yincai.backend.BackendServer.map;
import static art.quanse.yincai.backend.BackendServer.ok;
import static art.quanse.yincai.backend.BackendServer.page;
import static art.quanse.yincai.backend.LessonStore.locked;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * A teacher creates a group from students of the teacher's own (createClass), which gets an
 * 8-digit class number; a student joins with that number (joinClass) and so also becomes one of
 * the teacher's students. Deleting a group deletes its homework.
 */
public final class ClassPaths {

    private ClassPaths() {
    }

    public static void register(final BackendServer s) {
        s.get("api/class/table", locked(r -> {
            Store.User u = r.user(Store.TEACHER, Store.STUDENT);
            return ok(groups(r, u));
        }));
        s.get("api/class/student/table", locked(r -> {
            Store.User u = r.user(Store.STUDENT);
            return ok(groups(r, u));
        }));
        s.post("api/class/create/update", locked(ClassPaths::createOrUpdate));
        s.get("api/class/delete", locked(r -> {
            Store.User teacher = r.user(Store.TEACHER);
            LessonStore ls = LessonStore.of(r.store);
            ls.deleteGroup(ls.groupOwnedBy(teacher, r.qLong("id")));
            return ok();
        }));
        s.get("api/class/one", locked(r -> {
            Store.User u = r.user(Store.TEACHER, Store.STUDENT);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.ClassGroup g = ls.groupSeenBy(u, r.qLong("id"));
            List<Map<String, Object>> students = new ArrayList<>();
            for (Long id : g.studentIds) {
                Store.User st = r.store.user(id);
                if (st != null) {
                    students.add(map("studentId", id, "studentName", st.displayName(), "studentUrl", ls.profile(id),
                            "mobile", st.mobile));
                }
            }
            return ok(map("id", g.id, "className", g.className, "classNumber", g.classNumber, "grade", g.grade,
                    "classStudents", students));
        }));
        s.get("api/class/join/class", locked(r -> {
            Store.User student = r.user(Store.STUDENT);
            LessonStore ls = LessonStore.of(r.store);
            String number = r.need("classNumber").trim();
            LessonStore.ClassGroup g = ls.groupByNumber(number);
            if (g == null) {
                throw new ApiError(1, "班级不存在，请检查班级号");
            }
            if (g.studentIds.contains(student.id)) {
                throw new ApiError(2, "您已在该班级中");
            }
            g.studentIds.add(student.id);
            r.store.addTeaStu(g.teacherId, student.id);
            return ok(map("id", g.id, "className", g.className));
        }));
        s.get("api/class/student/search/feedback", locked(r -> {
            Store.User student = r.user(Store.STUDENT);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.ClassGroup g = ls.groupSeenBy(student, r.qLong("classId"));
            LessonStore.Feedback f = feedback(ls, g.id, student.id);
            if (f == null) {
                throw new ApiError(1, "尚未反馈");
            }
            return ok(map("classId", f.classId, "commentStar", f.commentStar, "feedback", f.feedback,
                    "createTime", LessonStore.fmt(f.createTime)));
        }));
        s.post("api/class/student/save/feedback", locked(r -> {
            Store.User student = r.user(Store.STUDENT);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.ClassGroup g = ls.groupSeenBy(student, r.jLong("classId", 0));
            int star = (int) r.jLong("commentStar", 0);
            if (star < 1 || star > 5) {
                throw new ApiError(1, "请选择星级");
            }
            String text = r.js("feedback");
            if (text == null || text.trim().isEmpty()) {
                throw new ApiError(1, "请输入反馈内容");
            }
            if (feedback(ls, g.id, student.id) != null) {
                throw new ApiError(1, "您已反馈过该班级");
            }
            ls.feedbacks.add(new LessonStore.Feedback(g.id, student.id, star, text));
            return ok();
        }));
    }

    private static LessonStore.Feedback feedback(LessonStore ls, long classId, long studentId) {
        for (LessonStore.Feedback f : ls.feedbacks) {
            if (f.classId == classId && f.studentId == studentId) {
                return f;
            }
        }
        return null;
    }

    /** ClassTableBean: the caller's groups (taught or joined), newest first. */
    private static Map<String, Object> groups(Req r, Store.User u) {
        LessonStore ls = LessonStore.of(r.store);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LessonStore.ClassGroup g : ls.groupsOf(u)) {
            rows.add(map("id", g.id, "className", g.className, "classNumber", g.classNumber, "grade", g.grade,
                    "teacherId", g.teacherId, "teacherName", ls.name(g.teacherId), "teacherUrl", ls.profile(g.teacherId),
                    "studentCount", g.studentIds.size()));
        }
        return page(rows, r.qInt("page", 0), r.qInt("size", 10));
    }

    /** createClass (CreateClassForm: id when editing, className, grade, studentIds). */
    private static Object createOrUpdate(Req r) {
        Store.User teacher = r.user(Store.TEACHER);
        LessonStore ls = LessonStore.of(r.store);
        long id = r.jLong("id", 0);
        LessonStore.ClassGroup g = id > 0 ? ls.groupOwnedBy(teacher, id) : null;
        String name = r.js("className");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(1, "请输入班级名称");
        }
        name = name.trim();
        String grade = r.js("grade");
        if (grade == null || grade.trim().isEmpty() || grade.trim().equals("请选择")) {
            throw new ApiError(1, "请选择年级");
        }
        List<Long> ids = new ArrayList<>(new LinkedHashSet<>(r.jLongs("studentIds")));
        if (ids.isEmpty()) {
            throw new ApiError(1, "请选择学生");
        }
        for (Long sid : ids) {
            ls.student(sid);
        }
        for (LessonStore.ClassGroup other : ls.groupsOf(teacher)) {
            if (other.teacherId == teacher.id && other != g && other.className.equals(name)) {
                throw new ApiError(1, "班级名称已存在");
            }
        }
        if (g == null) {
            g = ls.createGroup(teacher, name, grade.trim(), ids);
        } else {
            g.className = name;
            g.grade = grade.trim();
            g.studentIds.clear();
            g.studentIds.addAll(ids);
        }
        return ok(map("id", g.id, "classNumber", g.classNumber));
    }
}
