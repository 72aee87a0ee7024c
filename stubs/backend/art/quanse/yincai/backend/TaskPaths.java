// Stand-in for the app's backend, which can't be had: homework (作业) — setting it for a class
// group, lists and likes, students' submissions, reminders, the teacher's comments.
package art.quanse.yincai.backend;

import static art.quanse.yincai.backend.BackendServer.ApiError;
import static art.quanse.yincai.backend.BackendServer.map;
import static art.quanse.yincai.backend.BackendServer.ok;
import static art.quanse.yincai.backend.BackendServer.page;
import static art.quanse.yincai.backend.LessonStore.locked;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A teacher sets homework for one of the teacher's groups (createTask; changing it is refused once
 * someone handed it in); the group's students see it (jobTable, classJobTable), hand it in with
 * text and picture URLs (studentSave), get reminders (jobReminder: a RemindFragment message) and
 * the teacher's star rating, tags and advice (teacherComment). Teacher and students may like it
 * (jobAdmire toggles the caller's like).
 */
public final class TaskPaths {

    private TaskPaths() {
    }

    public static void register(final BackendServer s) {
        s.post("api/job/create/update", locked(TaskPaths::createOrUpdate));
        s.get("api/job/table", locked(r -> {
            Store.User u = r.user(Store.TEACHER, Store.STUDENT);
            return ok(table(r, u, 0));
        }));
        s.get("api/job/class/table", locked(r -> {
            Store.User u = r.user(Store.TEACHER, Store.STUDENT);
            LessonStore.ClassGroup g = LessonStore.of(r.store).groupSeenBy(u, r.qLong("classId"));
            return ok(table(r, u, g.id));
        }));
        s.get("api/job/click/admire", locked(r -> {
            Store.User u = r.user(Store.TEACHER, Store.STUDENT);
            LessonStore.Job j = LessonStore.of(r.store).jobSeenBy(u, r.qLong("jobId"));
            if (!j.admirers.remove(u.id)) {
                j.admirers.add(u.id);
            }
            return ok(map("admire", j.admirers.size(), "admired", j.admirers.contains(u.id)));
        }));
        s.get("api/job/delete", locked(r -> {
            Store.User teacher = r.user(Store.TEACHER);
            LessonStore ls = LessonStore.of(r.store);
            ls.jobs.remove(ls.jobOwnedBy(teacher, r.qLong("jobId")).id);
            return ok();
        }));
        s.get("api/job/teacher/job/detail", locked(TaskPaths::teacherDetail));
        s.get("api/job/click/reminder", locked(TaskPaths::remind));
        s.get("api/job/teacher/student/job/detail", locked(r -> {
            Store.User teacher = r.user(Store.TEACHER);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Job j = ls.jobOwnedBy(teacher, r.qLong("jobId"));
            long studentId = r.qLong("studentId");
            LessonStore.Submission sub = j.submissions.get(studentId);
            if (sub == null) {
                throw new ApiError(1, "该学生尚未提交作业");
            }
            Map<String, Object> studentJob = submission(ls, sub);
            studentJob.put("studentUrl", ls.profile(studentId));
            return ok(map("publishJob", publishJob(ls, j), "studentJob", studentJob));
        }));
        s.get("api/config/comment", r -> {
            r.user();
            return ok(LessonStore.COMMENT_TAGS);
        });
        s.post("api/job/teacher/comment", locked(r -> {
            Store.User teacher = r.user(Store.TEACHER);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Job j = ls.jobOwnedBy(teacher, r.jLong("publishJobId", 0));
            int star = (int) r.jLong("commentStar", 0);
            if (star < 1 || star > 5) {
                throw new ApiError(1, "请选择星级");
            }
            ls.comment(j, r.jLong("studentId", 0), star, r.js("comment"), r.js("commentContent"));
            return ok();
        }));
        s.get("api/job/student/job/detail", locked(r -> {
            Store.User student = r.user(Store.STUDENT);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Job j = ls.jobSeenBy(student, r.qLong("jobId"));
            LessonStore.Submission sub = j.submissions.get(student.id);
            Map<String, Object> upload = sub == null
                    ? map("userName", student.displayName(), "submissionStatus", false, "commentStatus", false)
                    : submission(ls, sub);
            return ok(map("publishJob", publishJob(ls, j), "studentUploadJob", upload));
        }));
        s.post("api/job/student/save", locked(r -> {
            Store.User student = r.user(Store.STUDENT);
            LessonStore ls = LessonStore.of(r.store);
            LessonStore.Job j = ls.jobSeenBy(student, r.jLong("publishJobId", 0));
            long classId = r.jLong("classId", 0);
            if (classId > 0 && classId != j.classId) {
                throw new ApiError(1, "作业不属于该班级");
            }
            String content = r.js("content");
            String url = r.js("url");
            boolean noText = content == null || content.trim().isEmpty();
            boolean noPictures = url == null || url.trim().isEmpty();
            if (noText && noPictures) {
                throw new ApiError(1, "请输入作业内容");
            }
            ls.submit(j, student, content, noPictures ? null : url.trim());
            return ok();
        }));
    }

    // ---- answers ------------------------------------------------------------------------------

    /** TaskTableBean: homework the caller teaches or has to do (classId 0 = all groups), newest first. */
    private static Map<String, Object> table(Req r, Store.User u, long classId) {
        LessonStore ls = LessonStore.of(r.store);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LessonStore.Job j : ls.jobsOf(u, classId)) {
            LessonStore.ClassGroup g = ls.groups.get(j.classId);
            LessonStore.Submission mine = j.submissions.get(u.id);
            rows.add(map("id", j.id, "classId", j.classId, "className", g == null ? null : g.className,
                    "title", j.title, "content", j.content, "url", j.url, "deadTime", j.deadTime,
                    "userName", ls.name(j.teacherId), "profileUrl", ls.profile(j.teacherId),
                    "updateTime", LessonStore.iso(j.updateTime),
                    "admire", j.admirers.size(), "admired", j.admirers.contains(u.id),
                    "submitNumber", submitted(j, g), "amount", g == null ? null : g.studentIds.size(),
                    "submissionStatus", mine != null, "commentStatus", mine != null && mine.commented));
        }
        return page(rows, r.qInt("page", 0), r.qInt("size", 10));
    }

    private static int submitted(LessonStore.Job j, LessonStore.ClassGroup g) {
        int n = 0;
        for (Long id : j.submissions.keySet()) {
            if (g == null || g.studentIds.contains(id)) {
                n++;
            }
        }
        return n;
    }

    /** PublishJobDomBean / PublishJobBean. */
    private static Map<String, Object> publishJob(LessonStore ls, LessonStore.Job j) {
        LessonStore.ClassGroup g = ls.groups.get(j.classId);
        return map("id", j.id, "classId", j.classId, "className", g == null ? null : g.className,
                "title", j.title, "content", j.content, "url", j.url, "deadTime", j.deadTime,
                "updateTime", LessonStore.iso(j.updateTime),
                "userName", ls.name(j.teacherId), "profileUrl", ls.profile(j.teacherId));
    }

    /** StudentUploadJobBean / StudentJobBean. */
    private static Map<String, Object> submission(LessonStore ls, LessonStore.Submission sub) {
        return map("studentId", sub.studentId, "userName", ls.name(sub.studentId),
                "content", sub.content, "url", sub.url,
                "submissionTime", LessonStore.iso(sub.submissionTime), "submissionStatus", true,
                "commentStatus", sub.commented, "commentStar", sub.commentStar, "comment", sub.comment,
                "commentContent", sub.commentContent, "commentTime", LessonStore.iso(sub.commentTime));
    }

    /** JobDetailsBean: the homework and its group's students by state. */
    private static Object teacherDetail(Req r) {
        Store.User teacher = r.user(Store.TEACHER);
        LessonStore ls = LessonStore.of(r.store);
        LessonStore.Job j = ls.jobOwnedBy(teacher, r.qLong("jobId"));
        LessonStore.ClassGroup g = ls.groups.get(j.classId);
        List<Map<String, Object>> commented = new ArrayList<>();
        List<Map<String, Object>> uncommented = new ArrayList<>();
        List<Map<String, Object>> missing = new ArrayList<>();
        List<Long> ids = g == null ? new ArrayList<Long>() : g.studentIds;
        for (Long id : ids) {
            LessonStore.Submission sub = j.submissions.get(id);
            Map<String, Object> row = map("studentId", id, "userName", ls.name(id), "studentUrl", ls.profile(id),
                    "submissionStatus", sub != null, "commentStatus", sub != null && sub.commented,
                    "submissionTime", sub == null ? null : LessonStore.iso(sub.submissionTime));
            (sub == null ? missing : sub.commented ? commented : uncommented).add(row);
        }
        return ok(map("publishJobDom", publishJob(ls, j), "uploadedCommentStudent", commented,
                "uploadedNoCommentStudent", uncommented, "noUploadedStudent", missing));
    }

    /** jobReminder(jobId, studentIds): a reminder message to each listed student who has not handed in. */
    private static Object remind(Req r) {
        Store.User teacher = r.user(Store.TEACHER);
        LessonStore ls = LessonStore.of(r.store);
        LessonStore.Job j = ls.jobOwnedBy(teacher, r.qLong("jobId"));
        LessonStore.ClassGroup g = ls.group(j.classId);
        Set<Long> ids = new LinkedHashSet<>();
        for (String v : r.qAll("studentIds")) {
            for (String part : v.replace("[", "").replace("]", "").split(",")) {
                if (!part.trim().isEmpty()) {
                    try {
                        ids.add(Long.parseLong(part.trim()));
                    } catch (NumberFormatException e) {
                        throw new ApiError(400, "参数 studentIds 不是数字");
                    }
                }
            }
        }
        List<Long> toRemind = new ArrayList<>();
        for (Long id : ids) {
            if (!g.studentIds.contains(id)) {
                throw new ApiError(1, "学生" + ls.name(id) + "不在该班级中");
            }
            if (!j.submissions.containsKey(id)) {
                toRemind.add(id);
            }
        }
        if (toRemind.isEmpty()) {
            throw new ApiError(1, "没有需要提醒的学生");
        }
        for (Long id : toRemind) {
            r.store.addBalanceMessage(id, "作业提醒", "老师" + ls.name(j.teacherId) + "提醒你提交作业《" + j.title + "》，截止时间"
                    + j.deadTime + "。");
            j.reminded.add(id);
        }
        return ok(map("count", toRemind.size()));
    }

    /** createTask (CreateTaskForm: id when editing, classId, title, content, deadTime, url). */
    private static Object createOrUpdate(Req r) {
        Store.User teacher = r.user(Store.TEACHER);
        LessonStore ls = LessonStore.of(r.store);
        long id = r.jLong("id", 0);
        LessonStore.Job j = id > 0 ? ls.jobOwnedBy(teacher, id) : null;
        if (j != null && !j.submissions.isEmpty()) {
            throw new ApiError(1, "已有学生提交，不能修改");
        }
        long classId = r.jLong("classId", 0);
        if (classId <= 0) {
            throw new ApiError(1, "请选择班级");
        }
        LessonStore.ClassGroup g = ls.groupOwnedBy(teacher, classId);
        String title = r.js("title");
        if (title == null || title.trim().isEmpty()) {
            throw new ApiError(1, "请输入作业标题");
        }
        String content = r.js("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(1, "请输入作业内容");
        }
        Date dead = LessonStore.parse(r.js("deadTime"));
        if (dead == null) {
            throw new ApiError(1, "请选择截止时间");
        }
        if (!dead.after(new Date())) {
            throw new ApiError(1, "截止时间不能早于当前时间");
        }
        String url = r.js("url");
        url = url == null || url.trim().isEmpty() ? null : url.trim();
        if (j == null) {
            j = ls.assign(teacher, g, title.trim(), content, LessonStore.fmt(dead), url);
        } else {
            j.classId = g.id;
            j.title = title.trim();
            j.content = content;
            j.deadTime = LessonStore.fmt(dead);
            j.url = url;
            j.updateTime = new Date();
        }
        return ok(map("id", j.id));
    }
}
