package art.quanse.yincai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import art.quanse.yincai.activity.AddStudentActivity;
import art.quanse.yincai.activity.AddTeacherActivity;
import art.quanse.yincai.activity.HomeMechanismActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.activity.OrgInformationActivity;
import art.quanse.yincai.activity.TeacherDetailedActivity;
import art.quanse.yincai.activity.TeacherDetailsActivity;
import art.quanse.yincai.backend.Store;
import art.quanse.yincai.fragment.MyFragment;
import art.quanse.yincai.fragment.StudentFragment;
import art.quanse.yincai.fragment.StudentManageFragment;
import art.quanse.yincai.fragment.TeacherManageFragment;
import art.quanse.yincai.util.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * J28–J31: a teacher's students, an organisation's students and teachers, a teacher's organisation
 * (jobs.md §2 "Org limits on a teacher").
 */
public class PeopleJobsTest extends AppTest {

    // ---- J28 a teacher's students

    @Test
    public void teacherListsAddsAndDeletesStudents() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        Store.User kept = account(Store.STUDENT, "小明");
        Store.User added = account(Store.STUDENT, "小红");
        lesson(teacher, 45, kept);
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);

        click(home, R.id.btnStudent);
        View page = page(home, StudentFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.student_rl);
        waitFor("the teacher's students", () -> column(list, R.id.Nickname).equals(Arrays.asList("小明")));
        assertEquals(Arrays.asList("1"), column(list, R.id.Already));
        assertEquals(Arrays.asList("00:45"), column(list, R.id.totalTime));
        assertTrue(column(list, R.id.LatelyTime).get(0).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(View.GONE, page.findViewById(R.id.ll_not_student).getVisibility());

        guardedClick(page.findViewById(R.id.addStudent));
        AddStudentActivity add = next(home, AddStudentActivity.class);
        type(add, R.id.studentNumber, added.mobile);
        guardedClick(add.findViewById(R.id.tv_establish));
        waitFor("the student found", () -> "小红".equals(text(add, R.id.tv_name)));
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_information).getVisibility());
        guardedClick(add.findViewById(R.id.tv_over));
        waitFor("the add screen to close", add::isFinishing);
        assertNotNull(backend.store.teaStu(teacher.id, added.id));

        click(row(list, R.id.Nickname, "小明").findViewById(R.id.delete));
        waitFor("the list without 小明", () -> column(list, R.id.Nickname).equals(Arrays.asList("小红")));
        assertNull(backend.store.teaStu(teacher.id, kept.id));
    }

    @Test
    public void teacherInvitesStudentsOverWeChat() throws Exception {
        Store.User teacher = account(Store.TEACHER, "李老师");
        signIn(teacher);
        installWeChat();
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        click(home, R.id.btnStudent);
        StudentFragment students = page(home, StudentFragment.class);
        waitFor("the invitation card with its picture", () -> field(students, "bitmap") != null);

        click(students.getView().findViewById(R.id.invitation_register));

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no request handed to WeChat", sent);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        Bundle card = sent.getExtras();
        assertEquals("李老师邀请你加入TA的学生", card.getString("_wxobject_title"));
        assertTrue(card.getString("_wxminiprogram_username").startsWith("gh_yincai_invite"));
        assertTrue(card.getString("_wxminiprogram_path"), card.getString("_wxminiprogram_path").contains("inviteUserId=" + teacher.id));
        assertTrue(card.getByteArray("_wxobject_thumbdata").length > 0);
    }

    @Test
    public void teacherForbiddenByTheOrgHasNoStudentControlsAfterLogin() {
        Store.User org = certifiedOrg("星光艺术");
        Store.User teacher = account(Store.TEACHER, "赵老师");
        backend.store.joinOrg(org, teacher).stuForbidden = true;
        backend.store.addTeaStu(teacher.id, account(Store.STUDENT, "小刚").id);

        MainActivity main = launch(MainActivity.class);
        click(main, R.id.bt_teacher);
        type(main, R.id.et_mobile, teacher.mobile);
        type(main, R.id.et_password, "pass1234");
        ((android.widget.CheckBox) main.findViewById(R.id.read)).setChecked(true);
        guardedClick(main.findViewById(R.id.tv_login));
        HomeTeacherActivity home = next(main, HomeTeacherActivity.class);
        assertTrue(SPUtils.share().getBoolean("stuForbidden", false));

        click(home, R.id.btnStudent);
        View page = page(home, StudentFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.student_rl);
        waitFor("the teacher's students", () -> column(list, R.id.Nickname).equals(Arrays.asList("小刚")));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.addStudent).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.invitation_register).getVisibility());
        assertEquals(View.INVISIBLE, rows(list, R.id.Nickname).get(0).findViewById(R.id.delete).getVisibility());
    }

    // ---- J29 an organisation's students

    @Test
    public void orgListsAddsAndDeletesStudents() {
        Store.User org = certifiedOrg("彩虹琴行");
        Store.User kept = account(Store.STUDENT, "小华");
        Store.User added = account(Store.STUDENT, "小丽");
        backend.store.addOrgStu(org.id, kept.id);
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);

        click(home, R.id.btnStudent);
        View page = page(home, StudentManageFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.student_rl);
        waitFor("the org's students", () -> column(list, R.id.nickname).equals(Arrays.asList("小华")));
        assertEquals(Arrays.asList(kept.mobile), column(list, R.id.accountNumber));
        assertEquals(View.GONE, page.findViewById(R.id.ll_non).getVisibility());

        guardedClick(page.findViewById(R.id.addStudent));
        AddStudentActivity add = next(home, AddStudentActivity.class);
        type(add, R.id.studentNumber, added.mobile);
        guardedClick(add.findViewById(R.id.tv_establish));
        waitFor("the student found", () -> "小丽".equals(text(add, R.id.tv_name)));
        guardedClick(add.findViewById(R.id.tv_over));
        waitFor("the add screen to close", add::isFinishing);
        assertNotNull(backend.store.orgStu(org.id, added.id));

        click(row(list, R.id.nickname, "小华").findViewById(R.id.delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认从机构下移除此学生？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        click(confirm.findViewById(R.id.tv_confirm));
        waitFor("the row removed", () -> column(list, R.id.nickname).isEmpty());
        assertNull(backend.store.orgStu(org.id, kept.id));
    }

    @Test
    public void uncertifiedOrgIsToldToCertifyBeforeManagingPeople() {
        Store.User org = account(Store.ORG, "未认证机构");
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);

        click(home, R.id.btnStudent);
        View students = page(home, StudentManageFragment.class).getView();
        waitFor("adding students disabled", () -> !students.findViewById(R.id.addStudent).isClickable());
        assertEquals(View.VISIBLE, students.findViewById(R.id.ll_non).getVisibility());
        assertEquals("机构未认证，请先完成认证", lastToast());

        click(home, R.id.btnTeacherManage);
        View teachers = page(home, TeacherManageFragment.class).getView();
        waitFor("adding teachers disabled", () -> !teachers.findViewById(R.id.addTeacher).isClickable());
        assertEquals(View.VISIBLE, teachers.findViewById(R.id.ll_non).getVisibility());
    }

    // ---- J30 an organisation's teachers

    @Test
    public void orgListsSearchesAndAddsTeachers() {
        Store.User org = certifiedOrg("知音琴行");
        Store.User zhang = account(Store.TEACHER, "张老师");
        Store.User liu = account(Store.TEACHER, "刘老师");
        Store.User newcomer = account(Store.TEACHER, "陈老师");
        backend.store.joinOrg(org, zhang);
        backend.store.joinOrg(org, liu).state = 0;
        lesson(zhang, 90, account(Store.STUDENT, "小东"));
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);

        click(home, R.id.btnTeacherManage);
        TeacherManageFragment teachers = page(home, TeacherManageFragment.class);
        View page = teachers.getView();
        RecyclerView list = page.findViewById(R.id.teacher_rl);
        waitFor("the org's teachers", () -> column(list, R.id.nickname).equals(Arrays.asList("张老师", "刘老师")));
        assertEquals(Arrays.asList("1", "0"), column(list, R.id.already));
        assertEquals(Arrays.asList("01:30", "00:00"), column(list, R.id.classHours));
        assertEquals(Arrays.asList("否", "是"), column(list, R.id.tv_disable));

        ((TextView) page.findViewById(R.id.et_teacher)).setText(liu.mobile.substring(5));
        assertEquals(Arrays.asList("刘老师"), column(list, R.id.nickname));
        ((TextView) page.findViewById(R.id.et_teacher)).setText("");
        assertEquals(2, column(list, R.id.nickname).size());

        guardedClick(page.findViewById(R.id.addTeacher));
        AddTeacherActivity add = next(home, AddTeacherActivity.class);
        type(add, R.id.studentNumber, newcomer.mobile);
        guardedClick(add.findViewById(R.id.ll_query));
        waitFor("the teacher found", () -> "陈老师".equals(text(add, R.id.tv_name)));
        guardedClick(add.findViewById(R.id.tv_over));
        waitFor("the add screen to close", add::isFinishing);
        assertEquals(org.id, backend.store.orgOfTeacher(newcomer.id).orgId);
    }

    @Test
    public void orgOpensATeacherAndSetsItsLimits() {
        Store.User org = certifiedOrg("远山画室");
        Store.User teacher = account(Store.TEACHER, "孙老师");
        Store.OrgTea rel = backend.store.joinOrg(org, teacher);
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);
        click(home, R.id.btnTeacherManage);
        RecyclerView list = page(home, TeacherManageFragment.class).getView().findViewById(R.id.teacher_rl);
        waitFor("the org's teachers", () -> column(list, R.id.nickname).equals(Arrays.asList("孙老师")));

        click(rows(list, R.id.nickname).get(0).findViewById(R.id.detailed));
        TeacherDetailsActivity details = next(home, TeacherDetailsActivity.class);
        waitFor("the teacher's details", () -> text(details, R.id.tv_phone).equals(teacher.mobile));
        assertEquals("昵称：孙老师", text(details, R.id.tv_nick_name));
        assertEquals("学生增删", text(details, R.id.tv_student));
        assertEquals("课程增删", text(details, R.id.tv_timetable));

        guardedClick(details.findViewById(R.id.iv_disable));
        confirm("禁用后教师将无法使用账号，确定禁用？");
        waitFor("the teacher disabled", () -> rel.state == 0);

        guardedClick(details.findViewById(R.id.iv_student_emendation));
        confirm("禁用后教师将无法编辑学生权限，确定禁用？");
        waitFor("students forbidden", () -> "学生增删取消".equals(text(details, R.id.tv_student)));
        assertTrue(rel.stuForbidden);

        guardedClick(details.findViewById(R.id.iv_class_emendation));
        confirm("禁用后教师将无法编辑课堂权限，确定禁用？");
        waitFor("classes forbidden", () -> "课程增删取消".equals(text(details, R.id.tv_timetable)));
        assertTrue(rel.claForbidden);

        // Allowing again goes without a question.
        int dialogs = ShadowDialog.getShownDialogs().size();
        guardedClick(details.findViewById(R.id.iv_student_emendation));
        waitFor("students allowed", () -> "学生增删".equals(text(details, R.id.tv_student)));
        assertFalse(rel.stuForbidden);
        guardedClick(details.findViewById(R.id.iv_disable));
        waitFor("the teacher enabled", () -> rel.state == 1);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The balance: allowed at once, forbidden after a question.
        guardedClick(details.findViewById(R.id.iv_see_surplus));
        waitFor("the balance shown to the teacher", () -> rel.jurisdiction);
        guardedClick(details.findViewById(R.id.iv_see_surplus));
        confirm("禁用后教师将无法查看机构时长，确定禁用？");
        waitFor("the balance hidden from the teacher", () -> !rel.jurisdiction);
    }

    @Test
    public void orgAssignsAndRemovesATeachersStudents() {
        Store.User org = certifiedOrg("清风舞蹈");
        Store.User teacher = account(Store.TEACHER, "周老师");
        backend.store.joinOrg(org, teacher);
        Store.User free = account(Store.STUDENT, "小雨");
        Store.User assigned = account(Store.STUDENT, "小雪");
        backend.store.addOrgStu(org.id, free.id);
        backend.store.addOrgStu(org.id, assigned.id).teacherIds.add(teacher.id);
        backend.store.addTeaStu(teacher.id, assigned.id);
        signIn(org);
        TeacherDetailsActivity details = launch(TeacherDetailsActivity.class, new Intent().putExtra("teacherId", teacher.id));
        RecyclerView list = details.findViewById(R.id.rv_student);
        waitFor("the teacher's students", () -> column(list, R.id.nickname).equals(Arrays.asList("小雪")));

        guardedClick(details.findViewById(R.id.distribution_student));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView choices = popup.getContentView().findViewById(R.id.dialog_student);
        waitFor("the org's students to choose from", () -> column(choices, R.id.nickname).equals(Arrays.asList("小雨", "小雪")));
        click(row(choices, R.id.nickname, "小雨").findViewById(R.id.rl_delete));
        click(popup.getContentView().findViewById(R.id.btn_save));
        waitFor("both students listed", () -> column(list, R.id.nickname).size() == 2);
        assertEquals("分配成功", lastToast());
        assertTrue(backend.store.orgStu(org.id, free.id).teacherIds.contains(teacher.id));
        assertNotNull(backend.store.teaStu(teacher.id, free.id));

        click(row(list, R.id.nickname, "小雪").findViewById(R.id.delete));
        confirm("确认从老师下移除此学生？");
        waitFor("小雪 removed", () -> column(list, R.id.nickname).equals(Arrays.asList("小雨")));
        assertFalse(backend.store.orgStu(org.id, assigned.id).teacherIds.contains(teacher.id));
        assertNull(backend.store.teaStu(teacher.id, assigned.id));
    }

    @Test
    public void orgSeesATeachersLessonsAndRemovesTheTeacher() {
        Store.User org = certifiedOrg("晨曦声乐");
        Store.User teacher = account(Store.TEACHER, "吴老师");
        backend.store.joinOrg(org, teacher);
        lesson(teacher, 30, account(Store.STUDENT, "小北"), account(Store.STUDENT, "小南"));
        signIn(org);
        TeacherDetailsActivity details = launch(TeacherDetailsActivity.class, new Intent().putExtra("teacherId", teacher.id));
        waitFor("the teacher's details", () -> "已上课次数：1".equals(text(details, R.id.tv_frequency)));

        guardedClick(details.findViewById(R.id.btn_detailed));
        TeacherDetailedActivity lessons = next(details, TeacherDetailedActivity.class);
        RecyclerView list = lessons.findViewById(R.id.detailed_rl);
        waitFor("the teacher's lessons", () -> column(list, R.id.tv_number).equals(Arrays.asList("2个")));
        assertEquals(Arrays.asList("30"), column(list, R.id.tv_min));

        click(details.findViewById(R.id.btn_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm));
        waitFor("the details closed", details::isFinishing);
        assertEquals("移除成功", lastToast());
        assertNull(backend.store.orgOfTeacher(teacher.id));
    }

    // ---- J31 a teacher's organisation

    @Test
    public void teacherSeesItsOrganisationAndItsLessons() {
        Store.User org = certifiedOrg("蓝天琴房");
        org.timeBalance = 600;
        Store.User teacher = account(Store.TEACHER, "郑老师");
        backend.store.joinOrg(org, teacher).jurisdiction = true;
        lesson(teacher, 60, account(Store.STUDENT, "小西"));
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        click(home, R.id.btnPersonal);
        View my = page(home, MyFragment.class).getView();
        assertEquals(View.VISIBLE, my.findViewById(R.id.llOrgInformation).getVisibility());

        guardedClick(my.findViewById(R.id.llOrgInformation));
        OrgInformationActivity info = next(home, OrgInformationActivity.class);
        waitFor("the org's name", () -> "蓝天琴房".equals(text(info, R.id.tv_orgName)));
        assertEquals("机构剩余时长：600分钟", text(info, R.id.tv_orgTime));
        waitFor("the teacher's figures", () -> teacher.mobile.equals(text(info, R.id.tv_mobile)));
        assertEquals("1", text(info, R.id.tv_class));
        assertEquals("60分钟", text(info, R.id.tv_total_duration));

        guardedClick(info.findViewById(R.id.detailed));
        TeacherDetailedActivity lessons = next(info, TeacherDetailedActivity.class);
        RecyclerView list = lessons.findViewById(R.id.detailed_rl);
        waitFor("the teacher's lessons", () -> column(list, R.id.tv_min).equals(Arrays.asList("60")));
        assertEquals(Arrays.asList("1个"), column(list, R.id.tv_number));
    }

    @Test
    public void teacherLeavesTheOrganisationOnlyWithTheExactPhrase() {
        Store.User org = certifiedOrg("白鹭书院");
        Store.User teacher = account(Store.TEACHER, "冯老师");
        backend.store.joinOrg(org, teacher);
        signIn(teacher);
        SPUtils.share().put("disable", true);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        click(home, R.id.btnPersonal);
        View my = page(home, MyFragment.class).getView();
        guardedClick(my.findViewById(R.id.llOrgInformation));
        OrgInformationActivity info = next(home, OrgInformationActivity.class);
        waitFor("the org's name", () -> "白鹭书院".equals(text(info, R.id.tv_orgName)));
        assertEquals("机构剩余时长：您没有查看权限", text(info, R.id.tv_orgTime));

        guardedClick(info.findViewById(R.id.tv_orgBack));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.et_back)).setText("退出");
        click(dialog.findViewById(R.id.tv_confirm));
        assertEquals("请输入正确的文本", lastToast());
        assertNotNull(backend.store.orgOfTeacher(teacher.id));

        guardedClick(info.findViewById(R.id.tv_orgBack));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) again.findViewById(R.id.et_back)).setText("退出机构");
        click(again.findViewById(R.id.tv_confirm));
        waitFor("the org left", info::isFinishing);
        assertEquals("退出机构成功", lastToast());
        assertNull(backend.store.orgOfTeacher(teacher.id));
        assertEquals(0L, SPUtils.share().getLong("orgId"));
        assertFalse(SPUtils.share().getBoolean("disable", true));
    }

    // ---- helpers

    /** An org whose certification went through (the state CertPaths.review leaves). */
    private static Store.User certifiedOrg(String name) {
        Store.User org = account(Store.ORG, name);
        org.orgName = name;
        org.orgType = "AUTH";
        return org;
    }

    /** A class of the given minutes that ended an hour ago. */
    private static void lesson(Store.User teacher, int minutes, Store.User... students) {
        List<Long> ids = new ArrayList<>();
        for (Store.User s : students) {
            ids.add(s.id);
        }
        long end = System.currentTimeMillis() - 3600_000L;
        backend.store.recordLesson(backend.store.nextId(), teacher.id, ids, new Date(end - minutes * 60_000L), new Date(end));
    }

    /** Waits out Check.isFastClick's 500 ms guard, then taps. */
    private static void guardedClick(View view) {
        try {
            Thread.sleep(520);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        click(view);
    }

    /** The latest question shown (delete_teacher_dialog): checks its text and confirms it. */
    private static void confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(question, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        click(dialog.findViewById(R.id.tv_confirm));
    }

    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment f : fragments(activity)) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + fragments(activity));
    }

    /** The list's rows that hold the view id (the load-more footer holds none), laid out. */
    private static List<View> rows(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(id) != null) {
                out.add(child);
            }
        }
        return out;
    }

    private static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list, id)) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static View row(RecyclerView list, int id, String value) {
        for (View row : rows(list, id)) {
            if (value.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + value + " in " + column(list, id));
    }

    private static Object field(Object target, String name) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * WeChat installed as the SDK checks it (package com.tencent.mm signed with the certificate the
     * SDK compares against, announcing an SDK level that takes mini-program cards), so that the
     * SDK hands a request over as the intent WeChat would receive.
     */
    private static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature(WECHAT_CERT)};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** The certificate WXApiImplComm.validateAppSignature (wechat-sdk-android 6.8.0) accepts. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
}
