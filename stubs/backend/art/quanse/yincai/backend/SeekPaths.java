// Stand-in for the app's backend, which can't be had: the marketplace (找老师 / 找学生 postings).
package art.quanse.yincai.backend;

import static art.quanse.yincai.backend.BackendServer.ApiError;
import static art.quanse.yincai.backend.BackendServer.map;
import static art.quanse.yincai.backend.BackendServer.ok;
import static art.quanse.yincai.backend.BackendServer.page;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A teacher posts "找学生" offers (tea/save/update: SeekStudentForm), a student posts "找老师" requests
 * (stu/save/update: SeekTeacherForm); posting needs a passed real-name check. The "stu/" paths are the
 * student's side: stu/all and stu/find/detail browse teachers' postings, stu/found lists those whose
 * contact the student paid for, stu/history the student's own postings; "tea/" paths mirror them.
 */
public final class SeekPaths {

    public static final class Posting {
        public final long id;
        public final long ownerId;
        /** Store.TEACHER (an offer seen by students) or Store.STUDENT (a request seen by teachers). */
        public final String ownerRole;
        public String title;
        public String teaSubject;
        public String grade;
        public String teaYear;
        public BigDecimal chargeStandard;
        public String detail;
        public boolean isopen = true;
        public boolean deleted;
        /** With a "T" between date and time: the app shows the part before it. */
        public String createTime = BackendServer.now().replace(' ', 'T');

        public Posting(long id, long ownerId, String ownerRole) {
            this.id = id;
            this.ownerId = ownerId;
            this.ownerRole = ownerRole;
        }
    }

    /** The postings and the subject/grade lists (myList; "全部", first, is the pickers' no-filter entry). */
    public static final class Postings {
        public final List<Posting> all = Collections.synchronizedList(new ArrayList<Posting>());
        public final List<String> grades = new ArrayList<>(Arrays.asList(
                "全部", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "初一", "初二", "初三", "高一", "高二", "高三"));
        public final List<String> subjects = new ArrayList<>(Arrays.asList(
                "全部", "钢琴", "小提琴", "古筝", "声乐", "吉他", "架子鼓", "美术", "书法", "舞蹈", "乐理"));

        public Posting get(long id) {
            synchronized (all) {
                for (Posting p : all) {
                    if (p.id == id) {
                        return p;
                    }
                }
            }
            return null;
        }

        /** Live postings, newest first. */
        public List<Posting> live() {
            List<Posting> out = new ArrayList<>();
            synchronized (all) {
                for (Posting p : all) {
                    if (!p.deleted) {
                        out.add(p);
                    }
                }
            }
            Collections.reverse(out);
            return out;
        }
    }

    private SeekPaths() {
    }

    public static void register(final BackendServer s) {
        s.get("api/config/subject/grade", r -> {
            r.user();
            Postings ps = r.store.domain(Postings.class);
            return ok(map("grade", ps.grades, "subject", ps.subjects));
        });
        for (final String side : new String[]{"stu", "tea"}) {
            // The caller's role on this side, and the role of the postings it browses.
            final String me = side.equals("stu") ? Store.STUDENT : Store.TEACHER;
            final String them = side.equals("stu") ? Store.TEACHER : Store.STUDENT;
            s.post("api/publishInfo/" + (side.equals("stu") ? "stu" : "tea") + "/save/update", r -> save(r, me));
            s.get("api/publishInfo/" + side + "/all", r -> browse(r, me, them));
            s.get("api/publishInfo/" + side + "/find/detail", r -> detail(r, me, them));
            s.get("api/publishInfo/" + side + "/found", r -> {
                Store.User u = r.user(me);
                MoneyPaths.State money = r.store.domain(MoneyPaths.State.class);
                List<Object> rows = new ArrayList<>();
                for (Posting p : r.store.domain(Postings.class).live()) {
                    if (p.ownerRole.equals(them) && money.paidContact(u.id, p.id)) {
                        rows.add(row(r.store, p));
                    }
                }
                return ok(page(rows, r.qInt("page", 0), r.qInt("size", 10)));
            });
            s.get("api/publishInfo/" + side + "/history", r -> {
                Store.User u = r.user(me);
                List<Object> rows = new ArrayList<>();
                for (Posting p : r.store.domain(Postings.class).live()) {
                    if (p.ownerId == u.id) {
                        rows.add(row(r.store, p));
                    }
                }
                return ok(page(rows, r.qInt("page", 0), r.qInt("size", 10)));
            });
            s.get("api/publishInfo/" + side + "/update/open", r -> {
                Posting p = own(r, me);
                p.isopen = !p.isopen;
                return ok();
            });
            s.get("api/publishInfo/" + side + "/delete", r -> {
                Posting p = own(r, me);
                p.deleted = true;
                return ok();
            });
        }
    }

    /** The caller's own live posting named by the id parameter. */
    private static Posting own(Req r, String me) {
        Store.User u = r.user(me);
        Posting p = r.store.domain(Postings.class).get(r.qLong("id"));
        if (p == null || p.deleted || p.ownerId != u.id) {
            throw new ApiError(1, "该信息不存在");
        }
        return p;
    }

    /** Creates (no id) or edits (id of an own posting) the caller's posting. */
    private static Object save(Req r, String me) {
        Store.User u = r.user(me);
        if (u.certState != 2) {
            throw new ApiError(1, "请先完成实名认证");
        }
        Postings ps = r.store.domain(Postings.class);
        String title = r.jNeed("title", "请输入标题");
        String grade = r.jNeed("grade", "请选择年级");
        String subject = r.jNeed("teaSubject", "请选择科目");
        String detail = r.js("detail");
        if (detail == null) {
            detail = r.js("describe");
        }
        BigDecimal charge = null;
        if (me.equals(Store.TEACHER)) {
            String c = r.js("chargeStandard");
            if (c == null || c.isEmpty()) {
                throw new ApiError(1, "请输入收费标准");
            }
            try {
                charge = new BigDecimal(c);
            } catch (NumberFormatException e) {
                throw new ApiError(1, "收费标准有误");
            }
        }
        long id = r.jLong("id", -1);
        Posting p;
        if (id > 0) {
            p = ps.get(id);
            if (p == null || p.deleted || p.ownerId != u.id) {
                throw new ApiError(1, "该信息不存在");
            }
        } else {
            p = new Posting(r.store.nextId(), u.id, me);
            ps.all.add(p);
        }
        p.title = title;
        p.grade = grade;
        p.teaSubject = subject;
        p.detail = detail;
        if (me.equals(Store.TEACHER)) {
            p.teaYear = r.js("teaYear");
            p.chargeStandard = charge;
        }
        return ok();
    }

    /** Open postings of the other side, filtered by text (title/detail/name), grade and subject. */
    private static Object browse(Req r, String me, String them) {
        r.user(me);
        String str = r.q("str");
        String grade = r.q("grade");
        String subject = r.q("teaSubject");
        List<Object> rows = new ArrayList<>();
        for (Posting p : r.store.domain(Postings.class).live()) {
            if (!p.ownerRole.equals(them) || !p.isopen) {
                continue;
            }
            if (grade != null && !grade.isEmpty() && !grade.equals(p.grade)) {
                continue;
            }
            if (subject != null && !subject.isEmpty() && !subject.equals(p.teaSubject)) {
                continue;
            }
            if (str != null && !str.trim().isEmpty()) {
                Store.User owner = r.store.user(p.ownerId);
                String hay = p.title + " " + p.detail + " " + (owner == null ? "" : owner.displayName());
                if (!hay.contains(str.trim())) {
                    continue;
                }
            }
            rows.add(row(r.store, p));
        }
        return ok(page(rows, r.qInt("page", 0), r.qInt("size", 10)));
    }

    /** FindDetailBean: the posting, and its owner's mobile once the caller paid for it. */
    private static Object detail(Req r, String me, String them) {
        Store.User u = r.user(me);
        Posting p = r.store.domain(Postings.class).get(r.qLong("id"));
        if (p == null || p.deleted || !p.ownerRole.equals(them)) {
            throw new ApiError(1, "该信息不存在");
        }
        Store.User owner = r.store.user(p.ownerId);
        boolean paid = r.store.domain(MoneyPaths.State.class).paidContact(u.id, p.id);
        Map<String, Object> info = map("id", p.id, "title", p.title, "teaSubject", p.teaSubject, "grade", p.grade,
                "teaYear", p.teaYear, "chargeStandard", p.chargeStandard, "detail", p.detail,
                "userName", owner == null ? "" : owner.displayName(), "gender", owner == null ? null : owner.gender,
                "createTime", p.createTime);
        Map<String, Object> bean = map("payment", paid, them.equals(Store.TEACHER) ? "teacherInfo" : "studentInfo", info);
        if (paid && owner != null) {
            bean.put("mobile", owner.mobile);
        }
        return ok(bean);
    }

    /** SeekAllStudentBean.ContentBean. */
    private static Map<String, Object> row(Store store, Posting p) {
        Store.User owner = store.user(p.ownerId);
        return map("id", p.id, "title", p.title, "teaSubject", p.teaSubject, "grade", p.grade, "teaYear", p.teaYear,
                "chargeStandard", p.chargeStandard, "detail", p.detail, "isopen", p.isopen,
                "userName", owner == null ? "" : owner.displayName(), "gender", owner == null ? null : owner.gender,
                "createTime", p.createTime);
    }
}
