/*
 * Drives the teacher and organisation screens through their people-management flows against a
 * backend whose store each test seeds directly and inspects afterwards. A test creates accounts
 * and relations in backend.store, signs in or logs in, and launches a home or detail activity. It
 * then clicks through views and polls until lists or texts settle. It asserts both what the screen
 * shows and what the store now holds, so a passing test shows that the UI action reached the
 * backend. Two private helpers select list rows by a child view id, and one of them finds a row by
 * its shown text.
 */
package art.quanse.yincai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A teacher's students, an organisation's students and teachers, a teacher's organisation
 * and the limits an organisation sets on a teacher.
 */
public class PeopleJobsTest extends AppTest {

    // ---- a teacher's students

    @Test
    public void teacherListsAddsAndDeletesStudents() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        Store.User kept = account(Store.STUDENT, "小明");
        Store.User added = account(Store.STUDENT, "小红");
        // One 45-minute lesson with one student is why the row below is expected to read a count
        // of "1" and a total of "00:45".
        lesson(teacher, 45, kept);
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);

        View page = tab(home, R.id.btnStudent, StudentFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.student_rl);
        // The list fills only after the fragment's request returns, so the test polls instead of
        // asserting at once.
        waitFor("the teacher's students", () -> column(list, R.id.Nickname).equals(Arrays.asList("小明")));
        assertEquals(Arrays.asList("1"), column(list, R.id.Already));
        assertEquals(Arrays.asList("00:45"), column(list, R.id.totalTime));
        // Only the timestamp's shape is checked, because the lesson ends an hour before the
        // current clock and its exact value changes on every run.
        assertTrue(column(list, R.id.LatelyTime).get(0).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(View.GONE, page.findViewById(R.id.ll_not_student).getVisibility());

        click(page.findViewById(R.id.addStudent));
        AddStudentActivity add = next(home, AddStudentActivity.class);
        // The info panel stays hidden until a lookup by mobile number succeeds; the check after
        // the lookup shows that it has appeared.
        assertEquals(View.GONE, add.findViewById(R.id.ll_information).getVisibility());
        type(add, R.id.studentNumber, added.mobile);
        click(add.findViewById(R.id.tv_establish));
        waitFor("the student found", () -> "小红".equals(text(add, R.id.tv_name)));
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_information).getVisibility());
        click(add.findViewById(R.id.tv_over));
        waitFor("the add screen to close", add::isFinishing);
        // A non-null relation proves that tapping tv_over created the teacher-student link in the
        // store, not only on the screen.
        assertNotNull(backend.store.teaStu(teacher.id, added.id));

        // A teacher's delete takes effect without a confirmation dialog; the organisation's delete
        // further down needs one.
        click(row(list, R.id.Nickname, "小明").findViewById(R.id.delete));
        waitFor("the list without 小明", () -> column(list, R.id.Nickname).equals(Arrays.asList("小红")));
        assertNull(backend.store.teaStu(teacher.id, kept.id));

        click(row(list, R.id.Nickname, "小红").findViewById(R.id.delete));
        waitFor("an empty list", () -> column(list, R.id.Nickname).isEmpty());
        // The no-student panel is checked only after leaving the tab and coming back, which shows
        // the page again; the test does not expect the panel right after the last delete.
        tab(home, R.id.btnPersonal, MyFragment.class);
        tab(home, R.id.btnStudent, StudentFragment.class);
        waitFor("the no-student panel", () -> page.findViewById(R.id.ll_not_student).getVisibility() == View.VISIBLE);
    }

    @Test
    public void teacherInvitesStudentsOverWeChat() throws Exception {
        Store.User teacher = account(Store.TEACHER, "李老师");
        signIn(teacher);
        // The fake is installed before the home screen launches, so the share request is captured
        // as a started activity.
        FakeWeChat.install();
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        StudentFragment students = tab(home, R.id.btnStudent, StudentFragment.class);
        // Reads the fragment's private "bitmap" field and waits until it is set, because the last
        // assertion needs non-empty thumbnail bytes on the shared card.
        waitFor("the invitation card with its picture", () -> field(students, "bitmap") != null);

        click(students.getView().findViewById(R.id.invitation_register));

        // The share leaves the app as an activity start aimed at the WeChat package, so it is read
        // from the application's record of started activities.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no request handed to WeChat", sent);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        Bundle card = sent.getExtras();
        // The card's fields are read under the bundle keys used by the WeChat SDK. The
        // mini-program path must carry the teacher's id so that an invitee can be tied to this
        // teacher.
        assertEquals("李老师邀请你加入TA的学生", card.getString("_wxobject_title"));
        assertTrue(card.getString("_wxminiprogram_username").startsWith("gh_yincai_invite"));
        assertTrue(card.getString("_wxminiprogram_path"), card.getString("_wxminiprogram_path").contains("inviteUserId=" + teacher.id));
        assertTrue(card.getByteArray("_wxobject_thumbdata").length > 0);
    }

    @Test
    public void teacherForbiddenByTheOrgHasNoStudentControlsAfterLogin() {
        Store.User org = certifiedOrg("星光艺术");
        Store.User teacher = account(Store.TEACHER, "赵老师");
        // joinOrg returns the org-teacher relation, so the student-editing ban is set before the
        // teacher logs in.
        backend.store.joinOrg(org, teacher).stuForbidden = true;
        backend.store.addTeaStu(teacher.id, account(Store.STUDENT, "小刚").id);

        // Logs in through MainActivity instead of signIn, because the flag check below relies on
        // the login reply having written stuForbidden into the shared preferences.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.bt_teacher);
        type(main, R.id.et_mobile, teacher.mobile);
        type(main, R.id.et_password, "pass1234");
        ((android.widget.CheckBox) main.findViewById(R.id.read)).setChecked(true);
        click(main.findViewById(R.id.tv_login));
        HomeTeacherActivity home = next(main, HomeTeacherActivity.class);
        assertTrue(SPUtils.share().getBoolean("stuForbidden", false));

        View page = tab(home, R.id.btnStudent, StudentFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.student_rl);
        waitFor("the teacher's students", () -> column(list, R.id.Nickname).equals(Arrays.asList("小刚")));
        // The controls are INVISIBLE rather than GONE, so they keep their space in the layout; the
        // per-row delete is hidden in the same way.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.addStudent).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.invitation_register).getVisibility());
        assertEquals(View.INVISIBLE, rows(list, R.id.Nickname).get(0).findViewById(R.id.delete).getVisibility());
    }

    // ---- an organisation's students

    @Test
    public void orgListsAddsAndDeletesStudents() {
        Store.User org = certifiedOrg("彩虹琴行");
        Store.User kept = account(Store.STUDENT, "小华");
        Store.User added = account(Store.STUDENT, "小丽");
        // Seeds the relation directly so the list has one known row before the screen opens.
        backend.store.addOrgStu(org.id, kept.id);
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);

        View page = tab(home, R.id.btnStudent, StudentManageFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.student_rl);
        waitFor("the org's students", () -> column(list, R.id.nickname).equals(Arrays.asList("小华")));
        // The account column shows the student's mobile number.
        assertEquals(Arrays.asList(kept.mobile), column(list, R.id.accountNumber));
        assertEquals(View.GONE, page.findViewById(R.id.ll_non).getVisibility());

        click(page.findViewById(R.id.addStudent));
        AddStudentActivity add = next(home, AddStudentActivity.class);
        type(add, R.id.studentNumber, added.mobile);
        click(add.findViewById(R.id.tv_establish));
        waitFor("the student found", () -> "小丽".equals(text(add, R.id.tv_name)));
        click(add.findViewById(R.id.tv_over));
        waitFor("the add screen to close", add::isFinishing);
        assertNotNull(backend.store.orgStu(org.id, added.id));

        click(row(list, R.id.nickname, "小华").findViewById(R.id.delete));
        // Unlike the teacher's delete, removing a student from an organisation first asks for
        // confirmation with this exact message.
        confirm("确认从机构下移除此学生？");
        waitFor("the row removed", () -> column(list, R.id.nickname).isEmpty());
        assertNull(backend.store.orgStu(org.id, kept.id));
    }

    @Test
    public void orgGetsTheStudentsOfAPageThatFailedToLoadOnTheNextScroll() {
        Store.User org = certifiedOrg("彩虹琴行");
        Set<String> names = new HashSet<>();
        // Fifteen students make a full first page of 10 and a second page of 5.
        for (int i = 1; i <= 15; i++) {
            Store.User student = account(Store.STUDENT, "学生" + i);
            backend.store.addOrgStu(org.id, student.id);
            names.add(student.userName);
        }
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);
        RecyclerView list = tab(home, R.id.btnStudent, StudentManageFragment.class).getView().findViewById(R.id.student_rl);
        waitFor("the first page", () -> column(list, R.id.nickname).size() == 10);

        // Points the base URL at port 1 on the loopback address, where nothing answers, so the
        // next page request fails.
        System.setProperty("yincai.baseUrl", "http://127.0.0.1:1/");
        scrollToEnd(list);
        // Right after the scroll, the footer shows the loading text; the wait below checks that it
        // stops once the request has failed.
        assertTrue(texts(laidOut(list)).contains("正在加载..."));
        waitFor("the footer to stop loading", () -> !texts(laidOut(list)).contains("正在加载..."));

        // With the backend reachable again, a second scroll must request the page that failed
        // instead of skipping it.
        backend.pointAppHere();
        scrollToEnd(list);
        waitFor("the second page", () -> column(list, R.id.nickname).size() == 15);
        // A size of 15 (10 + 5) together with a set of 15 distinct names shows that no student is
        // missing or repeated across the two pages.
        assertEquals(names, new HashSet<>(column(list, R.id.nickname)));
    }

    @Test
    public void uncertifiedOrgIsToldToCertifyBeforeManagingPeople() {
        // A plain ORG account, not made through certifiedOrg, so the organisation is uncertified.
        Store.User org = account(Store.ORG, "未认证机构");
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);

        View students = tab(home, R.id.btnStudent, StudentManageFragment.class).getView();
        // Waits until the add button is no longer clickable before checking the empty panel and
        // the toast that come with the same state.
        waitFor("adding students disabled", () -> !students.findViewById(R.id.addStudent).isClickable());
        assertEquals(View.VISIBLE, students.findViewById(R.id.ll_non).getVisibility());
        assertEquals("机构未认证，请先完成认证", lastToast());

        View teachers = tab(home, R.id.btnTeacherManage, TeacherManageFragment.class).getView();
        waitFor("adding teachers disabled", () -> !teachers.findViewById(R.id.addTeacher).isClickable());
        assertEquals(View.VISIBLE, teachers.findViewById(R.id.ll_non).getVisibility());
    }

    // ---- an organisation's teachers

    @Test
    public void orgListsSearchesAndAddsTeachers() {
        Store.User org = certifiedOrg("知音琴行");
        Store.User zhang = account(Store.TEACHER, "张老师");
        Store.User liu = account(Store.TEACHER, "刘老师");
        Store.User newcomer = account(Store.TEACHER, "陈老师");
        backend.store.joinOrg(org, zhang);
        // State 0 marks 刘老师 as disabled, which is why the disable column reads "否" then "是".
        backend.store.joinOrg(org, liu).state = 0;
        // A 90-minute lesson gives 张老师 a count of "1" and "01:30"; 刘老师 has none, so "0" and
        // "00:00".
        lesson(zhang, 90, account(Store.STUDENT, "小东"));
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);

        TeacherManageFragment teachers = tab(home, R.id.btnTeacherManage, TeacherManageFragment.class);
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

        click(page.findViewById(R.id.addTeacher));
        AddTeacherActivity add = next(home, AddTeacherActivity.class);
        type(add, R.id.studentNumber, newcomer.mobile);
        click(add.findViewById(R.id.ll_query));
        waitFor("the teacher found", () -> "陈老师".equals(text(add, R.id.tv_name)));
        click(add.findViewById(R.id.tv_over));
        waitFor("the add screen to close", add::isFinishing);
        // The newcomer now belongs to this organisation, which shows that the add screen wrote the
        // relation.
        assertEquals(org.id, backend.store.orgOfTeacher(newcomer.id).orgId);
    }

    @Test
    public void orgOpensATeacherAndSetsItsLimits() {
        Store.User org = certifiedOrg("远山画室");
        Store.User teacher = account(Store.TEACHER, "孙老师");
        // The relation object is kept so the test can watch its state, stuForbidden, claForbidden
        // and jurisdiction change as the switches are tapped.
        Store.OrgTea rel = backend.store.joinOrg(org, teacher);
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);
        RecyclerView list = tab(home, R.id.btnTeacherManage, TeacherManageFragment.class).getView().findViewById(R.id.teacher_rl);
        waitFor("the org's teachers", () -> column(list, R.id.nickname).equals(Arrays.asList("孙老师")));

        click(rows(list, R.id.nickname).get(0).findViewById(R.id.detailed));
        TeacherDetailsActivity details = next(home, TeacherDetailsActivity.class);
        waitFor("the teacher's details", () -> text(details, R.id.tv_phone).equals(teacher.mobile));
        assertEquals("昵称：孙老师", text(details, R.id.tv_nick_name));
        assertEquals("学生增删", text(details, R.id.tv_student));
        assertEquals("课程增删", text(details, R.id.tv_timetable));

        // Disabling the account asks first, and the state drops to 0 only after confirmation.
        click(details.findViewById(R.id.iv_disable));
        confirm("禁用后教师将无法使用账号，确定禁用？");
        waitFor("the teacher disabled", () -> rel.state == 0);

        click(details.findViewById(R.id.iv_student_emendation));
        confirm("禁用后教师将无法编辑学生权限，确定禁用？");
        waitFor("students forbidden", () -> "学生增删取消".equals(text(details, R.id.tv_student)));
        assertTrue(rel.stuForbidden);

        click(details.findViewById(R.id.iv_class_emendation));
        confirm("禁用后教师将无法编辑课堂权限，确定禁用？");
        waitFor("classes forbidden", () -> "课程增删取消".equals(text(details, R.id.tv_timetable)));
        assertTrue(rel.claForbidden);

        // Allowing again goes without a question.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(details.findViewById(R.id.iv_student_emendation));
        waitFor("students allowed", () -> "学生增删".equals(text(details, R.id.tv_student)));
        assertFalse(rel.stuForbidden);
        click(details.findViewById(R.id.iv_disable));
        waitFor("the teacher enabled", () -> rel.state == 1);
        // An unchanged dialog count proves that neither re-allowing tap opened a question.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The balance: allowed at once, forbidden after a question.
        click(details.findViewById(R.id.iv_see_surplus));
        // The screen keeps its own copy of the switch: wait for it, not only for the backend.
        View surplus = details.findViewById(R.id.iv_see_surplus);
        waitFor("the balance shown to the teacher", () -> rel.jurisdiction
                && shadowOf(surplus.getBackground()).getCreatedFromResId() == R.mipmap.on);
        // The switch is now on, so this tap turns it off and must be confirmed.
        click(details.findViewById(R.id.iv_see_surplus));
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
        // The assigned student is linked on both sides: the org relation lists the teacher, and a
        // teacher-student relation exists.
        backend.store.addOrgStu(org.id, assigned.id).teacherIds.add(teacher.id);
        backend.store.addTeaStu(teacher.id, assigned.id);
        signIn(org);
        TeacherDetailsActivity details = launch(TeacherDetailsActivity.class, new Intent().putExtra("teacherId", teacher.id));
        RecyclerView list = details.findViewById(R.id.rv_student);
        waitFor("the teacher's students", () -> column(list, R.id.nickname).equals(Arrays.asList("小雪")));

        click(details.findViewById(R.id.distribution_student));
        PopupWindow popup = popup();
        RecyclerView choices = popup.getContentView().findViewById(R.id.dialog_student);
        // The chooser lists every student of the organisation, including one already assigned to
        // this teacher.
        waitFor("the org's students to choose from", () -> column(choices, R.id.nickname).equals(Arrays.asList("小雨", "小雪")));
        click(row(choices, R.id.nickname, "小雨").findViewById(R.id.rl_delete));
        click(popup.getContentView().findViewById(R.id.btn_save));
        waitFor("both students listed", () -> column(list, R.id.nickname).size() == 2);
        assertEquals("分配成功", lastToast());
        // Saving writes both links for the newly assigned student: the teacher id on the org
        // relation and a teacher-student relation.
        assertTrue(backend.store.orgStu(org.id, free.id).teacherIds.contains(teacher.id));
        assertNotNull(backend.store.teaStu(teacher.id, free.id));

        click(row(list, R.id.nickname, "小雪").findViewById(R.id.delete));
        confirm("确认从老师下移除此学生？");
        waitFor("小雪 removed", () -> column(list, R.id.nickname).equals(Arrays.asList("小雨")));
        // Removal clears both links, which mirrors how assignment set them.
        assertFalse(backend.store.orgStu(org.id, assigned.id).teacherIds.contains(teacher.id));
        assertNull(backend.store.teaStu(teacher.id, assigned.id));
    }

    @Test
    public void orgSeesATeachersLessonsAndRemovesTheTeacher() {
        Store.User org = certifiedOrg("晨曦声乐");
        Store.User teacher = account(Store.TEACHER, "吴老师");
        backend.store.joinOrg(org, teacher);
        // One 30-minute lesson with two students gives a lesson count of 1, a row reading "2个",
        // and "30" minutes.
        lesson(teacher, 30, account(Store.STUDENT, "小北"), account(Store.STUDENT, "小南"));
        signIn(org);
        TeacherDetailsActivity details = launch(TeacherDetailsActivity.class, new Intent().putExtra("teacherId", teacher.id));
        waitFor("the teacher's details", () -> "已上课次数：1".equals(text(details, R.id.tv_frequency)));

        click(details.findViewById(R.id.btn_detailed));
        TeacherDetailedActivity lessons = next(details, TeacherDetailedActivity.class);
        RecyclerView list = lessons.findViewById(R.id.detailed_rl);
        waitFor("the teacher's lessons", () -> column(list, R.id.tv_number).equals(Arrays.asList("2个")));
        assertEquals(Arrays.asList("30"), column(list, R.id.tv_min));

        click(details.findViewById(R.id.btn_delete));
        // This removal uses the dialog's own tv_confirm view rather than the confirm helper, then
        // the details screen closes.
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm));
        waitFor("the details closed", details::isFinishing);
        assertEquals("移除成功", lastToast());
        assertNull(backend.store.orgOfTeacher(teacher.id));
    }

    // ---- a teacher's organisation

    @Test
    public void teacherSeesItsOrganisationAndItsLessons() {
        Store.User org = certifiedOrg("蓝天琴房");
        // A balance of 600 minutes together with jurisdiction true is why the teacher sees
        // "机构剩余时长：600分钟".
        org.timeBalance = 600;
        Store.User teacher = account(Store.TEACHER, "郑老师");
        backend.store.joinOrg(org, teacher).jurisdiction = true;
        lesson(teacher, 60, account(Store.STUDENT, "小西"));
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        View my = tab(home, R.id.btnPersonal, MyFragment.class).getView();
        assertEquals(View.VISIBLE, my.findViewById(R.id.llOrgInformation).getVisibility());

        click(my.findViewById(R.id.llOrgInformation));
        OrgInformationActivity info = next(home, OrgInformationActivity.class);
        waitFor("the org's name", () -> "蓝天琴房".equals(text(info, R.id.tv_orgName)));
        assertEquals("机构剩余时长：600分钟", text(info, R.id.tv_orgTime));
        waitFor("the teacher's figures", () -> teacher.mobile.equals(text(info, R.id.tv_mobile)));
        assertEquals("1", text(info, R.id.tv_class));
        assertEquals("60分钟", text(info, R.id.tv_total_duration));

        click(info.findViewById(R.id.detailed));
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
        // Sets the "disable" preference so the end of the test can show that leaving clears it.
        SPUtils.share().put("disable", true);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        View my = tab(home, R.id.btnPersonal, MyFragment.class).getView();
        click(my.findViewById(R.id.llOrgInformation));
        OrgInformationActivity info = next(home, OrgInformationActivity.class);
        waitFor("the org's name", () -> "白鹭书院".equals(text(info, R.id.tv_orgName)));
        // This teacher's relation has no jurisdiction, so the balance line shows the no-permission
        // text instead of minutes.
        assertEquals("机构剩余时长：您没有查看权限", text(info, R.id.tv_orgTime));

        click(info.findViewById(R.id.tv_orgBack));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.et_back)).setText("退出");
        click(dialog.findViewById(R.id.tv_confirm));
        // Any text other than the exact phrase is refused with a toast, and the relation stays in
        // the store.
        assertEquals("请输入正确的文本", lastToast());
        assertNotNull(backend.store.orgOfTeacher(teacher.id));

        click(info.findViewById(R.id.tv_orgBack));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) again.findViewById(R.id.et_back)).setText("退出机构");
        click(again.findViewById(R.id.tv_confirm));
        waitFor("the org left", info::isFinishing);
        assertEquals("退出机构成功", lastToast());
        assertNull(backend.store.orgOfTeacher(teacher.id));
        // Leaving resets orgId to 0. Reading "disable" with a default of true and getting false
        // shows the flag was written as false, not merely removed.
        assertEquals(0L, SPUtils.share().getLong("orgId"));
        assertFalse(SPUtils.share().getBoolean("disable", true));
    }

    // ---- helpers

    /** A class of the given minutes that ended an hour ago. */
    private static void lesson(Store.User teacher, int minutes, Store.User... students) {
        // Collects the student ids for recordLesson, which takes ids rather than users.
        List<Long> ids = new ArrayList<>();
        for (Store.User s : students) {
            ids.add(s.id);
        }
        // The lesson ends one hour before now, and its start is the given minutes earlier. For
        // example, 45 minutes gives a start 105 minutes ago. The L suffix keeps the millisecond
        // arithmetic in long.
        long end = System.currentTimeMillis() - 3600_000L;
        backend.store.recordLesson(backend.store.nextId(), teacher.id, ids, new Date(end - minutes * 60_000L), new Date(end));
    }

    /** The list's rows that hold the view id (the load-more footer holds none), laid out. */
    private static List<View> rows(RecyclerView list, int id) {
        // Keeps only rows that contain the view id, so a load-more footer never counts as a row.
        List<View> out = new ArrayList<>();
        for (View child : rows(list)) {
            if (child.findViewById(id) != null) {
                out.add(child);
            }
        }
        return out;
    }

    /**
     * Returns the first laid-out row whose view with that id shows exactly the given text. If
     * there is none, it fails and lists the column's values to show what was there.
     */
    private static View row(RecyclerView list, int id, String value) {
        for (View row : rows(list, id)) {
            if (value.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + value + " in " + column(list, id));
    }
}
