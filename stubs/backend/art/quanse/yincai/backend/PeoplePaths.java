// Stand-in for the app's backend, which can't be had: people management (a teacher's students,
// an org's students and teachers, a teacher's org).
package art.quanse.yincai.backend;

import static art.quanse.yincai.backend.BackendServer.ApiError;
import static art.quanse.yincai.backend.BackendServer.map;
import static art.quanse.yincai.backend.BackendServer.ok;
import static art.quanse.yincai.backend.BackendServer.page;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Teacher: studentAll, studentFind/Add/Delete. Org: orgStu list/find/add/delete/table/distribution,
 * orgTea list/detail/add/state/jurisdiction/delete, teacher search, per-teacher lesson detail.
 * Teacher in an org: getOrgTime, information, leave (teaOrgDelete), own lesson detail.
 */
public final class PeoplePaths {

    /** What getOrgTime answers instead of a number when the org has not let the teacher see its balance. */
    public static final String NO_BALANCE_RIGHT = "该用户没有查询权限";

    private PeoplePaths() {
    }

    public static void register(final BackendServer s) {
        // ---- a teacher's own students
        s.get("api/summary/all/v3", PeoplePaths::studentAll);
        s.post("api/student/find/v3", r -> {
            r.user(Store.TEACHER);
            return ok(studentInfo(findStudent(r)));
        });
        s.post("api/student/add/v7", r -> {
            Store.User t = r.user(Store.TEACHER);
            checkStuRight(r, t);
            Store.User st = findStudent(r);
            if (r.store.teaStu(t.id, st.id) != null) {
                throw new ApiError(1, "该学生已添加");
            }
            r.store.addTeaStu(t.id, st.id);
            return ok();
        });
        s.post("api/student/delete/v7", r -> {
            Store.User t = r.user(Store.TEACHER);
            checkStuRight(r, t);
            Store.TeaStu rel = r.store.teaStu(t.id, r.qLong("studentId"));
            if (rel == null) {
                throw new ApiError(1, "该学生不在您的学生列表中");
            }
            r.store.teaStus.remove(rel);
            Store.OrgTea org = r.store.orgOfTeacher(t.id);
            if (org != null) {
                Store.OrgStu os = r.store.orgStu(org.orgId, rel.studentId);
                if (os != null) {
                    os.teacherIds.remove(t.id);
                }
            }
            return ok();
        });

        // ---- an org's students
        s.get("api/orgStu/list", r -> {
            Store.User org = certifiedOrg(r);
            List<Object> rows = new ArrayList<>();
            for (Store.OrgStu os : r.store.studentsOfOrg(org.id)) {
                rows.add(orgStudentRow(r.store, os, 0));
            }
            return ok(page(rows, r.qInt("page", 0), r.qInt("size", 10)));
        });
        s.get("api/orgStu/teacher/list", r -> {
            Store.User org = certifiedOrg(r);
            long teacherId = r.qLong("teacherId");
            List<Object> rows = new ArrayList<>();
            for (Store.OrgStu os : r.store.studentsOfOrg(org.id)) {
                if (os.teacherIds.contains(teacherId)) {
                    rows.add(orgStudentRow(r.store, os, teacherId));
                }
            }
            return ok(page(rows, r.qInt("page", 0), r.qInt("size", 10)));
        });
        s.get("api/orgStu/table", r -> {
            Store.User org = certifiedOrg(r);
            long teacherId = r.qLong("teacherId");
            List<Object> rows = new ArrayList<>();
            for (Store.OrgStu os : r.store.studentsOfOrg(org.id)) {
                Store.User st = r.store.user(os.studentId);
                if (st != null) {
                    rows.add(map("id", st.id, "userName", st.displayName(), "mobile", st.mobile, "grade", st.grade,
                            "flag", os.teacherIds.contains(teacherId) ? "1" : "-1"));
                }
            }
            return ok(page(rows, r.qInt("page", 0), r.qInt("size", 10)));
        });
        s.get("api/orgStu/find", r -> {
            certifiedOrg(r);
            return ok(studentInfo(findStudent(r)));
        });
        s.get("api/orgStu/add", r -> {
            Store.User org = certifiedOrg(r);
            Store.User st = r.store.user(r.qLong("studentId"));
            if (st == null || !st.role.equals(Store.STUDENT)) {
                throw new ApiError(1, "该学生不存在");
            }
            synchronized (r.store) {
                if (r.store.orgStu(org.id, st.id) != null) {
                    throw new ApiError(1, "该学生已添加");
                }
                r.store.addOrgStu(org.id, st.id);
            }
            return ok();
        });
        s.get("api/orgStu/delete", r -> {
            Store.User org = certifiedOrg(r);
            Store.OrgStu os = r.store.orgStu(org.id, r.qLong("studentId"));
            if (os == null) {
                throw new ApiError(1, "该学生不在本机构");
            }
            for (Long tid : os.teacherIds) {
                Store.TeaStu ts = r.store.teaStu(tid, os.studentId);
                if (ts != null) {
                    r.store.teaStus.remove(ts);
                }
            }
            r.store.orgStus.remove(os);
            return ok();
        });
        s.get("api/orgStu/delete/teaStu", r -> {
            Store.User org = certifiedOrg(r);
            long teacherId = r.qLong("teacherId");
            ownTeacher(r, org, teacherId);
            Store.OrgStu os = r.store.orgStu(org.id, r.qLong("studentId"));
            if (os == null || !os.teacherIds.remove(teacherId)) {
                throw new ApiError(1, "该学生未分配给该老师");
            }
            Store.TeaStu ts = r.store.teaStu(teacherId, os.studentId);
            if (ts != null) {
                r.store.teaStus.remove(ts);
            }
            return ok();
        });
        s.post("api/orgStu/distribution", r -> {
            Store.User org = certifiedOrg(r);
            long teacherId = r.jLong("teacherId", 0);
            ownTeacher(r, org, teacherId);
            JsonElement list = r.json().get("list");
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
                throw new ApiError(1, "请选择学生");
            }
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                long studentId = o.get("studentId").getAsLong();
                int flag = o.has("flag") ? o.get("flag").getAsInt() : 1;
                Store.OrgStu os = r.store.orgStu(org.id, studentId);
                if (os == null) {
                    throw new ApiError(1, "该学生不在本机构");
                }
                if (flag == 1) {
                    os.teacherIds.add(teacherId);
                    r.store.addTeaStu(teacherId, studentId);
                } else {
                    os.teacherIds.remove(teacherId);
                    Store.TeaStu ts = r.store.teaStu(teacherId, studentId);
                    if (ts != null) {
                        r.store.teaStus.remove(ts);
                    }
                }
            }
            return ok();
        });

        // ---- an org's teachers
        s.get("api/orgTea/list/v7", r -> {
            Store.User org = certifiedOrg(r);
            List<Object> rows = new ArrayList<>();
            for (Store.OrgTea ot : r.store.teachersOfOrg(org.id)) {
                Store.User t = r.store.user(ot.teacherId);
                if (t != null) {
                    List<Store.Lesson> ls = r.store.lessonsOf(t.id, org.id, 0);
                    rows.add(map("teacherId", t.id, "orgTeaId", ot.id, "userName", t.displayName(), "mobile", t.mobile,
                            "closedCount", ls.size(), "totalDuration", Store.minutes(ls), "state", ot.state,
                            "claForbidden", ot.claForbidden, "stuForbidden", ot.stuForbidden));
                }
            }
            return ok(page(rows, r.qInt("page", 0), r.qInt("size", 10)));
        });
        s.get("api/teacher/getInfoByMobile", r -> {
            certifiedOrg(r);
            Store.User t = r.store.findUser(Store.TEACHER, r.need("mobile").trim());
            if (t == null) {
                throw new ApiError(1, "该老师未注册");
            }
            return ok(map("id", t.id, "userName", t.displayName(), "mobile", t.mobile, "gender", t.gender));
        });
        s.post("api/orgTea/add", r -> {
            Store.User org = certifiedOrg(r);
            Store.User t = r.store.user(r.qLong("teacherId"));
            if (t == null || !t.role.equals(Store.TEACHER)) {
                throw new ApiError(1, "该老师不存在");
            }
            Store.OrgTea old = r.store.orgOfTeacher(t.id);
            if (old != null && old.orgId == org.id) {
                throw new ApiError(1, "该老师已是本机构老师");
            }
            r.store.joinOrg(org, t);
            return ok();
        });
        s.get("api/orgTea/detail/v7", r -> {
            Store.User org = certifiedOrg(r);
            Store.OrgTea ot = ownTeacher(r, org, r.qLong("teacherId"));
            Store.User t = r.store.user(ot.teacherId);
            List<Store.Lesson> ls = r.store.lessonsOf(t.id, org.id, 0);
            return ok(map("teacherId", t.id, "orgTeaId", ot.id, "userName", t.displayName(), "mobile", t.mobile,
                    "profileUrl", t.profileUrl, "totalCount", r.store.timetableCount(t.id), "closedCount", ls.size(),
                    "totalDuration", Store.minutes(ls), "state", ot.state, "claForbidden", ot.claForbidden,
                    "stuForbidden", ot.stuForbidden, "remainTime", ot.jurisdiction ? 1 : 2));
        });
        s.post("api/orgTea/change/state/v7", r -> {
            Store.User org = certifiedOrg(r);
            Store.OrgTea ot = r.store.orgTea(r.jLong("orgTeaId", 0));
            if (ot == null || ot.orgId != org.id) {
                throw new ApiError(1, "该老师不是本机构老师");
            }
            boolean enable = r.jBool("enable", false);
            int flag = (int) r.jLong("flag", 0);
            if (flag == 1) {
                // enable true: the account may be used again (state 1); false: disabled (state 0).
                ot.state = enable ? 1 : 0;
            } else if (flag == 2) {
                ot.stuForbidden = enable;
            } else if (flag == 3) {
                ot.claForbidden = enable;
            } else {
                throw new ApiError(1, "参数错误");
            }
            return ok();
        });
        s.get("api/orgTea/update/jurisdiction", r -> {
            Store.User org = certifiedOrg(r);
            Store.OrgTea ot = ownTeacher(r, org, r.qLong("teacherId"));
            ot.jurisdiction = !ot.jurisdiction;
            return ok();
        });
        s.post("api/orgTea/delete/v4", r -> {
            Store.User org = certifiedOrg(r);
            Store.OrgTea ot = r.store.orgTea(r.qLong("orgTeaId"));
            if (ot == null || ot.orgId != org.id) {
                throw new ApiError(1, "该老师不是本机构老师");
            }
            leave(r.store, ot);
            return ok();
        });
        s.get("api/orgTea/timeTableDetail/v7", r -> {
            Store.User org = certifiedOrg(r);
            long teacherId = r.qLong("teacherId");
            ownTeacher(r, org, teacherId);
            return ok(page(lessonRows(r.store.lessonsOf(teacherId, org.id, 0)), r.qInt("page", 0), r.qInt("size", 10)));
        });

        // ---- a teacher's org
        s.get("api/account/tea/getTimebal", r -> {
            Store.User t = r.user(Store.TEACHER);
            Store.OrgTea ot = r.store.orgOfTeacher(t.id);
            Store.User org = ot == null ? null : r.store.user(ot.orgId);
            if (org == null) {
                throw new ApiError(1, "您还没有加入机构");
            }
            return ok(map("orgName", org.orgName, "profileUrl", org.profileUrl,
                    "timeBalance", ot.jurisdiction ? String.valueOf(org.timeBalance) : NO_BALANCE_RIGHT));
        });
        s.get("api/orgTea/account/information", r -> {
            Store.User t = r.user(Store.TEACHER);
            Store.OrgTea ot = r.store.orgOfTeacher(t.id);
            if (ot == null) {
                throw new ApiError(1, "您还没有加入机构");
            }
            List<Store.Lesson> ls = r.store.lessonsOf(t.id, ot.orgId, 0);
            return ok(map("teacherId", t.id, "orgTeaId", ot.id, "userName", t.displayName(), "mobile", t.mobile,
                    "state", ot.state, "totalCount", r.store.timetableCount(t.id), "closedCount", ls.size(),
                    "totalDuration", Store.minutes(ls)));
        });
        s.post("api/orgTea/teaDelete/v4", r -> {
            Store.User t = r.user(Store.TEACHER);
            Store.OrgTea ot = r.store.orgOfTeacher(t.id);
            if (ot == null) {
                throw new ApiError(1, "您还没有加入机构");
            }
            leave(r.store, ot);
            return ok();
        });
        s.get("api/orgTea/teaTimeDetail", r -> {
            Store.User t = r.user(Store.TEACHER);
            return ok(page(lessonRows(r.store.lessonsOf(t.id, 0, 0)), r.qInt("page", 0), r.qInt("size", 10)));
        });
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The calling org; errcode 1 while its certification has not gone through. */
    static Store.User certifiedOrg(Req r) {
        Store.User org = r.user(Store.ORG);
        if (!org.orgCertified()) {
            throw new ApiError(1, "机构未认证，请先完成认证");
        }
        return org;
    }

    /** The org's relation to teacherId; errcode 1 when the teacher is not in this org. */
    static Store.OrgTea ownTeacher(Req r, Store.User org, long teacherId) {
        Store.OrgTea ot = r.store.orgOfTeacher(teacherId);
        if (ot == null || ot.orgId != org.id || r.store.user(teacherId) == null) {
            throw new ApiError(1, "该老师不是本机构老师");
        }
        return ot;
    }

    /** A teacher in an org the org forbade adding and deleting students. */
    private static void checkStuRight(Req r, Store.User teacher) {
        Store.OrgTea ot = r.store.orgOfTeacher(teacher.id);
        if (ot != null && ot.stuForbidden) {
            throw new ApiError(1, "机构已关闭您的学生增删权限");
        }
    }

    /** The student account named by the mobile parameter; errcode 1 when there is none. */
    private static Store.User findStudent(Req r) {
        String mobile = r.need("mobile").trim();
        Store.User st = r.store.findUser(Store.STUDENT, mobile);
        if (st == null) {
            throw new ApiError(1, "该学生未注册");
        }
        return st;
    }

    /** StudentInformationBean. */
    static Map<String, Object> studentInfo(Store.User st) {
        return map("id", st.id, "userName", st.displayName(), "mobile", st.mobile, "gender", st.gender, "grade", st.grade);
    }

    /** A teacher leaves its org: the org's students are no longer assigned to it. */
    private static void leave(Store store, Store.OrgTea ot) {
        for (Store.OrgStu os : store.studentsOfOrg(ot.orgId)) {
            if (os.teacherIds.remove(ot.teacherId)) {
                Store.TeaStu ts = store.teaStu(ot.teacherId, os.studentId);
                if (ts != null) {
                    store.teaStus.remove(ts);
                }
            }
        }
        store.orgTeas.remove(ot);
    }

    /** OrgStudentBean.ContentBean: lessons within the org (with one teacher when teacherId != 0). */
    private static Map<String, Object> orgStudentRow(Store store, Store.OrgStu os, long teacherId) {
        Store.User st = store.user(os.studentId);
        List<Store.Lesson> ls = store.lessonsOf(teacherId, os.orgId, os.studentId);
        return map("studentId", os.studentId, "userName", st == null ? "" : st.displayName(),
                "mobile", st == null ? "" : st.mobile, "hadAttend", String.valueOf(ls.size()),
                "lateTime", ls.isEmpty() ? "" : BackendServer.time(ls.get(0).start), "totalTime", Store.minutes(ls));
    }

    /** studentAll: a teacher's students (for a student, its teachers) with lesson totals. */
    private static Object studentAll(Req r) {
        Store.User u = r.user(Store.TEACHER, Store.STUDENT);
        List<Object> list = new ArrayList<>();
        List<Store.TeaStu> rels = new ArrayList<>();
        synchronized (r.store.teaStus) {
            for (Store.TeaStu ts : r.store.teaStus) {
                if (u.role.equals(Store.TEACHER) ? ts.teacherId == u.id : ts.studentId == u.id) {
                    rels.add(ts);
                }
            }
        }
        for (Store.TeaStu ts : rels) {
            Store.User other = r.store.user(u.role.equals(Store.TEACHER) ? ts.studentId : ts.teacherId);
            if (other == null) {
                continue;
            }
            List<Store.Lesson> ls = r.store.lessonsOf(ts.teacherId, 0, ts.studentId);
            list.add(map("studentId", other.id,
                    "student", map("id", other.id, "userName", other.displayName(), "mobile", other.mobile, "profileUrl", other.profileUrl),
                    "givenLessonsCount", ls.size(),
                    "lastDate", ls.isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(ls.get(0).start),
                    "totalTimeLength", Store.minutes(ls)));
        }
        // AllStudentBean, not wrapped in Hs.
        return map("errcode", 0, "errmsg", "成功", "list", list);
    }

    /** TeacherDetailedBean.ContentBean rows (times as yyyy-MM-ddTHH:mm:ss, as the adapter cuts them). */
    static List<Object> lessonRows(List<Store.Lesson> ls) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        List<Object> rows = new ArrayList<>();
        for (Store.Lesson l : ls) {
            rows.add(map("id", l.id, "timeTableId", l.timeTableId, "actualStartTime", iso.format(l.start),
                    "actualEndTime", iso.format(l.end), "actualDuration", l.minutes, "studentCount", l.studentIds.size()));
        }
        return rows;
    }
}
