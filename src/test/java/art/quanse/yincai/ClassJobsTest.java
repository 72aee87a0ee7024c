/*
 * Drives the app's class-group and homework screens end to end under Robolectric. Each test signs
 * in as the teacher or a student, taps views by id, and then checks both the toasts shown and the
 * records held in a LessonStore built over the test backend's store. The before-step creates one
 * teacher and one pupil and links them. Most tests then seed groups, jobs, submissions or grades
 * directly into that LessonStore before launching a screen, so the UI has to read them back.
 * Results that arrive asynchronously are awaited with waitFor conditions, while input the screen
 * must reject before any request is asserted straight after the click. Private helpers at the end
 * find fragment views and list rows, set a deadline through the pickers, answer the image picker
 * and compare stored bytes.
 */
package art.quanse.yincai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import art.quanse.yincai.activity.AssignmentActivity;
import art.quanse.yincai.activity.ClassDetailsActivity;
import art.quanse.yincai.activity.CommentStudentActivity;
import art.quanse.yincai.activity.FoundClassActivity;
import art.quanse.yincai.activity.FullImageActivity;
import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.activity.ParentFeedbackActivity;
import art.quanse.yincai.activity.StudentAddClassActivity;
import art.quanse.yincai.activity.StudentTaskDetailsActivity;
import art.quanse.yincai.activity.SubmitTaskActivity;
import art.quanse.yincai.activity.SubmittedDetailsActivity;
import art.quanse.yincai.activity.TaskDetailsActivity;
import art.quanse.yincai.activity.TaskListActivity;
import art.quanse.yincai.backend.LessonStore;
import art.quanse.yincai.backend.StoragePaths;
import art.quanse.yincai.backend.Store;
import art.quanse.yincai.fragment.ClassFragment;
import art.quanse.yincai.fragment.StudentClassFragment;
import art.quanse.yincai.fragment.StudentTaskFragment;
import art.quanse.yincai.fragment.TaskFragment;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A teacher's class groups and their members, joining one by its number, homework
 * set, handed in with photos, tracked, reminded and graded, parents' feedback on a group, likes.
 */
public class ClassJobsTest extends AppTest {

    /**
     * View over the backend store that the tests use both to seed data and to read back what the
     * screens saved; it is rebuilt before every test.
     */
    private LessonStore lessons;
    /**
     * Teacher account that creates groups, sets homework and grades it; every test signs in either
     * as this account or as a student.
     */
    private Store.User teacher;
    /**
     * Student who is linked to the teacher before each test, so he is the first entry in the
     * teacher's student picker.
     */
    private Store.User pupil;

    @Before
    public void people() {
        // The LessonStore is wrapped around backend.store, so records it creates are the ones the
        // launched screens fetch, and changes the screens make show up on the same objects.
        lessons = LessonStore.of(backend.store);
        teacher = account(Store.TEACHER, "王老师");
        pupil = account(Store.STUDENT, "小明");
        // Linking the pair puts the pupil in the teacher's student list; the pickers in the group
        // tests rely on him being row 0 there.
        backend.store.addTeaStu(teacher.id, pupil.id);
    }

    // ---- class groups -------------------------------------------------------------------

    @Test
    public void teacherCreatesAClassGroup() {
        // Creates a group through the home tab and checks the stored group, including its
        // generated class number.
        HomeTeacherActivity home = teacherHome();
        click(home, R.id.btnClass);
        click(view(home, ClassFragment.class, R.id.tv_found_class));
        FoundClassActivity found = next(home, FoundClassActivity.class);
        assertEquals("创建班级", text(found, R.id.tv_found_class));
        type(found, R.id.tv_name, "钢琴一班");
        click(found, R.id.ll_select_class);
        // Row 2 of the grade popup is expected to fill in 三年级, as the next assertion checks.
        click(row(popup().getContentView().findViewById(R.id.dialog_class), 2));
        assertEquals("三年级", text(found, R.id.tv_class));
        // The student picker is only opened once the loading dialog has closed; clicking earlier
        // would show a list with no rows yet.
        waitFor("the teacher's students", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(found.findViewById(R.id.ll_select_student));
        PopupWindow students = popup();
        // Clicking the row's rl_delete control is what marks the student as chosen here; the saved
        // label below then lists that student.
        click(row(students.getContentView().findViewById(R.id.dialog_student), 0).findViewById(R.id.rl_delete));
        click(students.getContentView().findViewById(R.id.btn_save));
        assertEquals("小明", text(found, R.id.tv_students));

        click(found.findViewById(R.id.tv_found_class));

        // Creation is asynchronous, so the test waits for the screen to finish before it reads the
        // toast and the store.
        waitFor("the group to be created", found::isFinishing);
        assertEquals("创建成功", lastToast());
        LessonStore.ClassGroup g = lessons.groupsOf(teacher).get(0);
        assertEquals("钢琴一班", g.className);
        assertEquals("三年级", g.grade);
        // The single member is the pupil chosen in the picker, stored by id.
        assertEquals(Arrays.asList(pupil.id), g.studentIds);
        // The group gets an eight-character class number; the joining tests below type exactly
        // this value.
        assertEquals(8, g.classNumber.length());
    }

    @Test
    public void aClassGroupNeedsStudentsAndAFreshName() {
        // Seeds a group with this name first, so the form submitted later collides with it.
        lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        signIn(teacher);
        FoundClassActivity found = launch(FoundClassActivity.class);
        type(found, R.id.tv_name, "钢琴一班");
        click(found, R.id.ll_select_class);
        click(row(popup().getContentView().findViewById(R.id.dialog_class), 0));

        // No students have been chosen yet, so this submit is refused on the spot; the toast is
        // read without waiting, which shows the check runs before any request.
        click(found.findViewById(R.id.tv_found_class));
        assertEquals("请选择学生", lastToast());

        waitFor("the teacher's students", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(found.findViewById(R.id.ll_select_student));
        PopupWindow students = popup();
        click(row(students.getContentView().findViewById(R.id.dialog_student), 0).findViewById(R.id.rl_delete));
        click(students.getContentView().findViewById(R.id.btn_save));
        click(found.findViewById(R.id.tv_found_class));

        // Once students are chosen, the name clash comes back from the server as a toast whose
        // exact text carries a leading 1, hence the wait and the exact comparison.
        waitFor("the refusal", () -> "1班级名称已存在".equals(lastToast()));
        assertFalse(found.isFinishing());
        // Still one group, so the refused form stored nothing.
        assertEquals(1, lessons.groupsOf(teacher).size());
    }

    @Test
    public void teacherEditsAClassGroupFromItsDetails() {
        // A second linked student makes the teacher's picker have two rows, so row 1 can be added
        // alongside the existing member.
        Store.User second = account(Store.STUDENT, "小红");
        backend.store.addTeaStu(teacher.id, second.id);
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        HomeTeacherActivity home = teacherHome();
        click(home, R.id.btnClass);
        click(listRow(home, ClassFragment.class, R.id.rv_class, "钢琴一班"));
        ClassDetailsActivity details = next(home, ClassDetailsActivity.class);
        // The member list loads asynchronously; the change button is used only after the pupil's
        // name has appeared.
        waitFor("the members", () -> texts(laidOut(details.findViewById(R.id.rv_students))).contains("小明"));

        click(details, R.id.tv_change);
        FoundClassActivity found = next(details, FoundClassActivity.class);
        // Opened from the details screen, the same form switches to edit mode and is prefilled
        // with the group's name and grade.
        assertEquals("修改班级", text(found, R.id.tv_found_class));
        assertEquals("钢琴一班", text(found, R.id.tv_name));
        assertEquals("一年级", text(found, R.id.tv_class));
        type(found, R.id.tv_name, "钢琴提高班");
        waitFor("the teacher's students", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(found.findViewById(R.id.ll_select_student));
        PopupWindow students = popup();
        // The existing member stays selected and row 1 is added, which gives the joined label of
        // both names checked below.
        click(row(students.getContentView().findViewById(R.id.dialog_student), 1).findViewById(R.id.rl_delete));
        click(students.getContentView().findViewById(R.id.btn_save));
        assertEquals("小明,小红", text(found, R.id.tv_students));
        click(found.findViewById(R.id.tv_found_class));

        waitFor("the change to be saved", found::isFinishing);
        // The assertions read the same ClassGroup object that was seeded, so saving an edit
        // updates that record in place rather than creating a new one.
        assertEquals("钢琴提高班", g.className);
        assertEquals(Arrays.asList(pupil.id, second.id), g.studentIds);
    }

    @Test
    public void teacherDeletesAClassGroupAndItsHomework() {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        signIn(teacher);
        // groupExtras supplies the id, name and grade that the details screen reads from its
        // intent.
        ClassDetailsActivity details = launch(ClassDetailsActivity.class, groupExtras(g));
        click(details, R.id.tv_change);
        FoundClassActivity found = next(details, FoundClassActivity.class);
        // In edit mode the form shows a delete control under tv_change, which a new-group form
        // does not need.
        assertEquals(View.VISIBLE, found.findViewById(R.id.tv_change).getVisibility());

        click(found, R.id.tv_change);
        // Deletion goes through a confirmation dialog before any request is made.
        confirm("确认删除该班级？");

        waitFor("the group to be deleted", found::isFinishing);
        assertEquals("删除成功", lastToast());
        // Both the form and the details screen it came from close, since the group they showed no
        // longer exists.
        assertTrue(details.isFinishing());
        assertTrue(lessons.groupsOf(teacher).isEmpty());
        // The job assigned to the group is gone too, so the delete cascades to the group's
        // homework.
        assertFalse(lessons.jobs.containsKey(job.id));
    }

    // ---- joining by number --------------------------------------------------------------

    @Test
    public void studentJoinsAClassGroupByItsNumber() {
        // A student not yet in the group and not linked to the teacher joins by typing the group's
        // number.
        Store.User newcomer = account(Store.STUDENT, "小刚");
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        signIn(newcomer);
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.btnClass);
        View join = view(home, StudentClassFragment.class, R.id.tv_found_class);
        // The student's class tab reuses tv_found_class as its join button, with a different label
        // than the teacher's create button.
        assertEquals("加入班级", ((android.widget.TextView) join).getText().toString());
        click(join);
        StudentAddClassActivity add = next(home, StudentAddClassActivity.class);
        type(add, R.id.view_verification, g.classNumber);

        click(add.findViewById(R.id.tv_add));

        waitFor("joining", add::isFinishing);
        assertEquals("加入成功", lastToast());
        // Joining adds the newcomer to the group's member list.
        assertTrue(g.studentIds.contains(newcomer.id));
        // Joining also creates the teacher-student link that the before-step made by hand for the
        // pupil.
        assertNotNull(backend.store.teaStu(teacher.id, newcomer.id));
    }

    @Test
    public void joiningNeedsTheEightDigitsOfAnExistingGroupOnce() {
        // Three attempts in a row, each with a different refusal: a short number, an unknown
        // number, and the pupil's own group.
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        signIn(pupil);
        StudentAddClassActivity add = launch(StudentAddClassActivity.class);

        // Dropping the first character leaves seven characters, which is refused locally; the
        // toast is checked right after the click without waiting.
        type(add, R.id.view_verification, g.classNumber.substring(1));
        click(add.findViewById(R.id.tv_add));
        assertEquals("请输入正确的班级号", lastToast());

        // Replaces the first digit so the number keeps eight digits but matches no group. For
        // example, 12345678 becomes 92345678 and 98765432 becomes 18765432, so the result always
        // differs from the real number.
        String other = g.classNumber.startsWith("9") ? "1" + g.classNumber.substring(1) : "9" + g.classNumber.substring(1);
        type(add, R.id.view_verification, other);
        click(add.findViewById(R.id.tv_add));
        // An unknown number comes back as a server answer, so the test waits for the toast with
        // the leading 1.
        waitFor("unknown number", () -> "1班级不存在，请检查班级号".equals(lastToast()));

        type(add, R.id.view_verification, g.classNumber);
        click(add.findViewById(R.id.tv_add));
        // The pupil is already a member, which yields the toast with the leading 2, and the member
        // list stays unchanged.
        waitFor("already a member", () -> "2您已在该班级中".equals(lastToast()));
        assertFalse(add.isFinishing());
        assertEquals(Arrays.asList(pupil.id), g.studentIds);
    }

    // ---- members ------------------------------------------------------------------------

    @Test
    public void aStudentSeesTheMembersOfHisGroupButCannotChangeIt() {
        // The student view of the details screen lists the members and hides the edit control.
        Store.User second = account(Store.STUDENT, "小红");
        lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id, second.id));
        signIn(pupil);
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.btnClass);

        click(listRow(home, StudentClassFragment.class, R.id.rv_class, "钢琴一班"));

        ClassDetailsActivity details = next(home, ClassDetailsActivity.class);
        // The wait stops when both members have been laid out; the next line then checks their
        // order, which matches the order of the ids given at creation.
        waitFor("the members", () -> texts(laidOut(details.findViewById(R.id.rv_students))).size() == 2);
        assertEquals(Arrays.asList("小明", "小红"), texts(details.findViewById(R.id.rv_students)));
        // tv_change is GONE for a student, so students cannot reach the edit form.
        assertEquals(View.GONE, details.findViewById(R.id.tv_change).getVisibility());
    }

    // ---- setting homework ---------------------------------------------------------------

    @Test
    public void teacherAssignsHomeworkWithAPictureToAGroup() throws Exception {
        // Sets homework from a group row's assignment control, with a deadline and one picture,
        // and checks the stored job and uploaded bytes.
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        HomeTeacherActivity home = teacherHome();
        click(home, R.id.btnClass);
        // control also checks that the row's button carries this label, which catches the wrong
        // button being clicked.
        click(control(listRow(home, ClassFragment.class, R.id.rv_class, "钢琴一班"), R.id.ll_assignment, "布置作业"));
        AssignmentActivity assign = next(home, AssignmentActivity.class);
        assertEquals("钢琴一班", text(assign, R.id.tv_class));
        type(assign, R.id.et_title, "练习音阶");
        type(assign, R.id.et_content, "C大调音阶十遍");
        // pickDeadline returns the day it set, so the stored deadline can be compared below.
        Calendar day = pickDeadline(assign);
        File picture = picture("score.png");
        click(assign, R.id.ll_upload_img);
        // Answers the image picker that the upload button started with this file's path.
        pick(assign, picture);

        click(assign.findViewById(R.id.tv_submit));

        waitFor("the homework to be set", assign::isFinishing);
        assertEquals("布置成功", lastToast());
        LessonStore.Job job = lessons.jobsOf(teacher, g.id).get(0);
        assertEquals("练习音阶", job.title);
        assertEquals("C大调音阶十遍", job.content);
        // The stored deadline is the picked day as yyyy-MM-dd followed by 18:30:00, since
        // pickDeadline sets 18:30 and the seconds come out as zero.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 18:30:00", job.deadTime);
        // The job's url points at storage that holds exactly the picked file's bytes.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), StoragePaths.stored(backend, job.url));
    }

    @Test
    public void teacherPicksTheGroupWhenAssigningFromTheHomeworkTab() {
        lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴二班", "二年级", Arrays.asList(pupil.id));
        HomeTeacherActivity home = teacherHome();
        click(home, R.id.btnTask);
        click(view(home, TaskFragment.class, R.id.tv_assignment));
        AssignmentActivity assign = next(home, AssignmentActivity.class);
        type(assign, R.id.et_title, "练习音阶");
        type(assign, R.id.et_content, "C大调音阶十遍");
        pickDeadline(assign);
        click(assign.findViewById(R.id.tv_submit));
        // The refusal is checked at once, so it happens before any request.
        assertEquals("请选择班级", lastToast());

        // The group list loads asynchronously; each poll clicks the selector again until a popup
        // is actually showing.
        waitFor("the teacher's groups", () -> {
            click(assign, R.id.tv_class);
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return w != null && w.isShowing();
        });
        ListView groups = (ListView) popup().getContentView();
        // Position 0 gives the second group created, so the list shows the newest group first.
        groups.performItemClick(null, 0, 0);
        assertEquals("钢琴二班", text(assign, R.id.tv_class));
        click(assign.findViewById(R.id.tv_submit));

        waitFor("the homework to be set", assign::isFinishing);
        assertEquals("练习音阶", lessons.jobsOf(teacher, g.id).get(0).title);
    }

    @Test
    public void teacherChangesHomeworkNobodyHandedIn() {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        signIn(teacher);
        TaskDetailsActivity details = launch(TaskDetailsActivity.class, new Intent().putExtra("jobId", job.id));
        waitFor("the homework", () -> "练习音阶".equals(text(details, R.id.tv_title)));
        // The edit control is visible here; the tracking test below shows it GONE once someone has
        // handed in.
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_change).getVisibility());

        click(details, R.id.tv_change);
        AssignmentActivity assign = next(details, AssignmentActivity.class);
        assertEquals("修改作业", text(assign, R.id.tv_title));
        assertEquals("钢琴一班", text(assign, R.id.tv_class));
        assertEquals("C大调音阶十遍", text(assign, R.id.et_content));
        type(assign, R.id.et_content, "G大调音阶十遍");
        click(assign.findViewById(R.id.tv_submit));

        waitFor("the change", assign::isFinishing);
        assertEquals("修改成功", lastToast());
        // The seeded Job object carries the new content, so the edit updated the existing record.
        assertEquals("G大调音阶十遍", job.content);
        // A single job after the edit confirms the change did not add a second one.
        assertEquals(1, lessons.jobsOf(teacher, 0).size());
    }

    // ---- tracking and grading -----------------------------------------------------------

    @Test
    public void teacherTracksHomeworkAndRemindsThoseWhoHaveNotHandedIn() {
        // Two members, one of whom hands in, give the 1/2 count, one name on each tab, and one
        // reminder target.
        Store.User late = account(Store.STUDENT, "小红");
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id, late.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        lessons.submit(job, pupil, "弹完了", null);
        HomeTeacherActivity home = teacherHome();
        click(home, R.id.btnTask);
        View item = listRow(home, TaskFragment.class, R.id.task_rl, "练习音阶");
        // Submitted count over group size: one of the two members has handed in.
        assertEquals("1/2", text(item, R.id.tv_number));

        click(item);
        TaskDetailsActivity details = next(home, TaskDetailsActivity.class);
        waitFor("the homework", () -> "已提交(1)".equals(text(details, R.id.tv_submitted)));
        assertEquals("未提交(1)", text(details, R.id.tv_not_submitted));
        // The edit control is hidden because a submission exists.
        assertEquals(View.GONE, details.findViewById(R.id.tv_change).getVisibility());
        assertEquals(Arrays.asList("小明"), column(details.findViewById(R.id.rv_students), R.id.tv_name));
        // The remind button is not shown on the submitted tab; it appears only after switching to
        // the not-submitted tab.
        assertFalse(details.findViewById(R.id.tv_remind).isShown());
        click(details, R.id.ll_not_submitted);
        assertEquals(Arrays.asList("小红"), column(details.findViewById(R.id.rv_students), R.id.tv_name));
        click(details.findViewById(R.id.tv_remind));

        waitFor("the reminder", () -> "提醒成功".equals(lastToast()));
        // A reminder reaches only the late student, as one message of kind balance; the pupil who
        // handed in gets none.
        assertEquals(1, backend.store.messagesOf(late.id, "balance").size());
        assertTrue(backend.store.messagesOf(pupil.id, "balance").isEmpty());
        // The job records who was reminded, by id.
        assertEquals(Arrays.asList(late.id), job.reminded);
    }

    @Test
    public void teacherFollowsOneGroupsHomeworkFromTheGroupList() {
        // Homework in a second group of the same teacher must not appear in the first group's
        // list.
        LessonStore.ClassGroup other = lessons.createGroup(teacher, "钢琴二班", "二年级", Arrays.asList(pupil.id));
        lessons.assign(teacher, other, "练习琶音", "C大调琶音五遍", deadline(), null);
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        HomeTeacherActivity home = teacherHome();
        click(home, R.id.btnClass);
        click(control(listRow(home, ClassFragment.class, R.id.rv_class, "钢琴一班"), R.id.ll_manage_task, "作业管理"));
        TaskListActivity posts = next(home, TaskListActivity.class);
        RecyclerView list = posts.findViewById(R.id.task_rl);
        waitFor("the group's homework", () -> texts(laidOut(list)).contains("练习音阶"));
        // Only the chosen group's homework is listed.
        assertFalse(texts(list).contains("练习琶音"));

        click(row(list, 0));

        TaskDetailsActivity details = next(posts, TaskDetailsActivity.class);
        // The row passes the job's id to the details screen as a long extra named jobId.
        assertEquals(job.id, details.getIntent().getLongExtra("jobId", 0));
        waitFor("the homework", () -> "练习音阶".equals(text(details, R.id.tv_title)));
        assertEquals("未提交(1)", text(details, R.id.tv_not_submitted));
    }

    @Test
    public void teacherOpensASubmissionAndGradesIt() throws Exception {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        // Two image urls joined by a comma make up one submission's pictures, shown as separate
        // rows.
        lessons.submit(job, pupil, "弹完了", "https://example.invalid/a.png,https://example.invalid/b.png");
        signIn(teacher);
        TaskDetailsActivity details = launch(TaskDetailsActivity.class, new Intent().putExtra("jobId", job.id));
        waitFor("the submissions", () -> column(details.findViewById(R.id.rv_students), R.id.tv_name).contains("小明"));
        click(row(details.findViewById(R.id.rv_students), 0));
        SubmittedDetailsActivity submitted = next(details, SubmittedDetailsActivity.class);
        waitFor("the submission", () -> "弹完了".equals(text(submitted, R.id.tv_content)));
        assertEquals("小明", text(submitted, R.id.tv_name));
        assertEquals("点评作业", text(submitted, R.id.tv_comment));
        // Row 1 opens the second url of the comma-joined list in the full-image screen.
        click(row(submitted.findViewById(R.id.rv_task_images), 1));
        FullImageActivity full = next(submitted, FullImageActivity.class);
        assertEquals("https://example.invalid/b.png", full.getIntent().getStringExtra("path"));

        click(submitted, R.id.tv_comment);
        CommentStudentActivity comment = next(submitted, CommentStudentActivity.class);
        assertEquals("小明", text(comment, R.id.tv_name));
        RecyclerView tags = comment.findViewById(R.id.rv_comment);
        // The tag list loads asynchronously; rows are clicked only once a known tag has been laid
        // out.
        waitFor("the tags", () -> texts(laidOut(tags)).contains("书写工整"));
        click(row(tags, 0));
        // Rows 0 and 3 are chosen; they are stored below as 书写工整,有进步, joined with a comma.
        click(row(tags, 3));
        // Tapping the fourth star sets a rating of 4.
        click(comment, R.id.iv_stars4);
        type(comment, R.id.et_comment, "节奏再稳一些");
        click(comment.findViewById(R.id.tv_send_comment));

        waitFor("the grade", comment::isFinishing);
        assertEquals("点评成功", lastToast());
        LessonStore.Submission sub = job.submissions.get(pupil.id);
        // Grading marks the submission as commented and stores stars, joined tags and advice
        // separately.
        assertTrue(sub.commented);
        assertEquals(4, sub.commentStar);
        assertEquals("书写工整,有进步", sub.comment);
        assertEquals("节奏再稳一些", sub.commentContent);
    }

    @Test
    public void aGradeNeedsStarsATagAndAdvice() {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        lessons.submit(job, pupil, "弹完了", null);
        signIn(teacher);
        CommentStudentActivity comment = launch(CommentStudentActivity.class,
                new Intent().putExtra("jobId", job.id).putExtra("studentId", pupil.id).putExtra("studentName", "小明"));
        RecyclerView tags = comment.findViewById(R.id.rv_comment);
        // The screen shows one row per comma-separated entry of COMMENT_TAGS, so the wait ends
        // once every tag is laid out.
        waitFor("the tags", () -> texts(laidOut(tags)).size() == LessonStore.COMMENT_TAGS.split(",").length);

        click(comment.findViewById(R.id.tv_send_comment));
        assertEquals("请选择星级", lastToast());
        click(comment, R.id.iv_stars2);
        click(comment.findViewById(R.id.tv_send_comment));
        assertEquals("请选择评价", lastToast());
        click(row(tags, 1));
        // A second click on the same tag deselects it, so the next submit is refused again for
        // lacking a tag.
        click(row(tags, 1));
        click(comment.findViewById(R.id.tv_send_comment));
        assertEquals("请选择评价", lastToast());
        click(row(tags, 1));
        // Advice of spaces only counts as empty.
        type(comment, R.id.et_comment, "  ");
        click(comment.findViewById(R.id.tv_send_comment));
        assertEquals("请填写建议", lastToast());

        assertFalse(comment.isFinishing());
        // No refused attempt marked the submission as graded.
        assertFalse(job.submissions.get(pupil.id).commented);
    }

    @Test
    public void teacherDeletesHomeworkFromTheHomeworkTab() {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        HomeTeacherActivity home = teacherHome();
        click(home, R.id.btnTask);
        click(listRow(home, TaskFragment.class, R.id.task_rl, "练习音阶").findViewById(R.id.ll_delete));
        // Deleting from the homework tab also needs confirmation.
        confirm("确认删除该作业？");

        RecyclerView list = (RecyclerView) view(home, TaskFragment.class, R.id.task_rl);
        // The row disappears from the tab once the deletion is done, and the job leaves the store.
        waitFor("the row to go", () -> !texts(laidOut(list)).contains("练习音阶"));
        assertFalse(lessons.jobs.containsKey(job.id));
    }

    // ---- handing in ---------------------------------------------------------------------

    @Test
    public void studentHandsInHomeworkWithAPhoto() throws Exception {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        signIn(pupil);
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.btnTask);
        View item = listRow(home, StudentTaskFragment.class, R.id.task_rl, "练习音阶");
        // An unsubmitted job offers the hand-in label on the student's row.
        assertEquals("去提交作业", text(item, R.id.tv_submit));
        click(item);
        StudentTaskDetailsActivity details = next(home, StudentTaskDetailsActivity.class);
        waitFor("the homework", () -> "提交作业".equals(text(details, R.id.tv_change)));
        assertEquals("练习音阶", text(details, R.id.tv_title));
        assertEquals("C大调音阶十遍", text(details, R.id.tv_content));
        // The student's own submission section is GONE while nothing has been handed in.
        assertEquals(View.GONE, details.findViewById(R.id.ll_submit_task).getVisibility());

        click(details, R.id.tv_change);
        SubmitTaskActivity submit = next(details, SubmitTaskActivity.class);
        File photo = picture("practice.png");
        click(submit, R.id.ll_upload_img);
        // The upload button opens a popup whose photo button starts the image picker answered on
        // the next line.
        click(popup().getContentView().findViewById(R.id.btn_photo));
        pick(submit, photo);
        type(submit, R.id.et_content, "弹了十遍");
        click(submit.findViewById(R.id.tv_submit));

        waitFor("the submission", submit::isFinishing);
        assertEquals("提交成功", lastToast());
        LessonStore.Submission sub = job.submissions.get(pupil.id);
        assertEquals("弹了十遍", sub.content);
        // The photo may be stored after the screen has closed, so the bytes are only read once the
        // url resolves to something stored.
        waitFor("the photo upload", () -> StoragePaths.stored(backend, sub.url) != null);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), StoragePaths.stored(backend, sub.url));
    }

    @Test
    public void homeworkWhosePhotoFailedToUploadIsHandedInOnceTheStorageIsBack() throws Exception {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        signIn(pupil);
        SubmitTaskActivity submit = launch(SubmitTaskActivity.class,
                new Intent().putExtra("jobId", job.id).putExtra("classId", g.id));
        File photo = picture("practice.png");
        click(submit, R.id.ll_upload_img);
        click(popup().getContentView().findViewById(R.id.btn_photo));
        pick(submit, photo);
        type(submit, R.id.et_content, "弹了十遍");

        // Points the app's storage url at a local port that refuses connections, so the upload
        // fails.
        System.setProperty("yincai.cosUrl", "http://127.0.0.1:1/");
        click(submit.findViewById(R.id.tv_submit));
        waitFor("the failed upload", () -> "图片上传失败".equals(lastToast()));
        assertFalse(submit.isFinishing());
        // The failed upload stops the hand-in, so no submission is created.
        assertTrue(job.submissions.isEmpty());

        // Points storage back at the test backend before retrying from the same screen.
        backend.pointAppHere();
        click(submit.findViewById(R.id.tv_submit));
        waitFor("the submission", submit::isFinishing);
        String url = job.submissions.get(pupil.id).url;
        // No comma in the url means the retry stored one photo rather than adding it to a leftover
        // one.
        assertFalse(url.contains(","));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), StoragePaths.stored(backend, url));
    }

    @Test
    public void studentChangesWhatHeHandedIn() {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        // Seeds an earlier submission with text and one image url so the edit path is taken.
        lessons.submit(job, pupil, "弹了五遍", "https://example.invalid/a.png");
        signIn(pupil);
        StudentTaskDetailsActivity details = launch(StudentTaskDetailsActivity.class,
                new Intent().putExtra("jobId", job.id).putExtra("classId", g.id));
        // With a submission present the button reads 修改作业 and the earlier text is shown.
        waitFor("the submission", () -> "修改作业".equals(text(details, R.id.tv_change)));
        assertEquals("弹了五遍", text(details, R.id.tv_student_content));

        click(details, R.id.tv_change);
        SubmitTaskActivity submit = next(details, SubmitTaskActivity.class);
        // The submit screen is told it is editing through a change extra, and its text box is
        // prefilled.
        assertEquals("change", submit.getIntent().getStringExtra("change"));
        assertEquals("弹了五遍", text(submit, R.id.et_content));
        type(submit, R.id.et_content, "弹了十遍");
        click(submit.findViewById(R.id.tv_submit));

        waitFor("the change", submit::isFinishing);
        LessonStore.Submission sub = job.submissions.get(pupil.id);
        assertEquals("弹了十遍", sub.content);
        // Only the text was edited, so the earlier image url is kept as it was.
        assertEquals("https://example.invalid/a.png", sub.url);
    }

    @Test
    public void emptyHomeworkIsNotHandedIn() {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        signIn(pupil);
        SubmitTaskActivity submit = launch(SubmitTaskActivity.class,
                new Intent().putExtra("jobId", job.id).putExtra("classId", g.id));
        // Content of spaces only is treated as empty.
        type(submit, R.id.et_content, "   ");

        click(submit.findViewById(R.id.tv_submit));

        // The refusal is immediate, and nothing is stored.
        assertEquals("请输入内容", lastToast());
        assertTrue(job.submissions.isEmpty());
    }

    @Test
    public void studentSeesTheTeachersGrade() {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        lessons.submit(job, pupil, "弹了十遍", null);
        // Seeds a five-star grade with two comma-joined tags and advice.
        lessons.comment(job, pupil.id, 5, "书写工整,有进步", "继续保持");
        signIn(pupil);
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.btnTask);
        View item = listRow(home, StudentTaskFragment.class, R.id.task_rl, "练习音阶");
        // A graded job changes the row's button label to 查看点评.
        assertEquals("查看点评", text(item, R.id.tv_submit));

        click(item.findViewById(R.id.tv_submit));

        StudentTaskDetailsActivity details = next(home, StudentTaskDetailsActivity.class);
        waitFor("the grade", () -> "继续保持".equals(text(details, R.id.tv_proposal)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_comment_task).getVisibility());
        // The stored tag string is shown as one row per tag.
        assertEquals(Arrays.asList("书写工整", "有进步"), texts(laidOut(details.findViewById(R.id.rv_evaluate))));
    }

    // ---- parents' feedback --------------------------------------------------------------

    @Test
    public void studentRatesAClassGroupOnce() {
        // Feedback on a group is reached from the group row's control, which the student view
        // labels 家长反馈.
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        signIn(pupil);
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.btnClass);
        View item = listRow(home, StudentClassFragment.class, R.id.rv_class, "钢琴一班");
        click(control(item, R.id.ll_assignment, "家长反馈"));
        ParentFeedbackActivity feedback = next(home, ParentFeedbackActivity.class);
        // The form becomes visible only after the screen has loaded, so the stars are tapped after
        // that.
        waitFor("the form", () -> feedback.findViewById(R.id.ll_feedback).getVisibility() == View.VISIBLE);
        click(feedback, R.id.iv_stars4);
        type(feedback, R.id.et_comment, "老师很耐心");

        click(feedback, R.id.tv_send_comment);

        waitFor("the feedback", feedback::isFinishing);
        assertEquals("反馈成功", lastToast());
        // The saved entry is read from the end of the feedback list, where the new entry is
        // expected.
        LessonStore.Feedback saved = lessons.feedbacks.get(lessons.feedbacks.size() - 1);
        assertEquals(g.id, saved.classId);
        assertEquals(pupil.id, saved.studentId);
        assertEquals(4, saved.commentStar);
        assertEquals("老师很耐心", saved.feedback);
        ParentFeedbackActivity again = launch(ParentFeedbackActivity.class, new Intent().putExtra("classId", g.id));
        // Opening the screen again for the same group hides the form and the send button, so a
        // student can rate a group only once.
        waitFor("the form to hide", () -> again.findViewById(R.id.ll_feedback).getVisibility() == View.GONE);
        assertFalse(again.findViewById(R.id.tv_send_comment).isShown());
    }

    @Test
    public void feedbackNeedsTextAndStars() {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        signIn(pupil);
        ParentFeedbackActivity feedback = launch(ParentFeedbackActivity.class, new Intent().putExtra("classId", g.id));

        type(feedback, R.id.et_comment, "老师很耐心");
        click(feedback, R.id.tv_send_comment);
        assertEquals("请选择星级", lastToast());
        click(feedback, R.id.iv_stars3);
        type(feedback, R.id.et_comment, " ");
        click(feedback, R.id.tv_send_comment);
        assertEquals("请输入反馈内容", lastToast());

        // Lets pending work run before checking, so nothing stored for this group is missed.
        idle();
        assertTrue(lessons.feedbacks.stream().noneMatch(f -> f.classId == g.id));
    }

    // ---- likes --------------------------------------------------------------------------

    @Test
    public void teacherLikesAndUnlikesAHomeworkPost() {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        // Likes toggle: the first click adds the teacher to the job's admirers and the second
        // removes him, with the count on the row.
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        HomeTeacherActivity home = teacherHome();
        click(home, R.id.btnTask);
        RecyclerView list = (RecyclerView) view(home, TaskFragment.class, R.id.task_rl);
        View item = listRow(home, TaskFragment.class, R.id.task_rl, "练习音阶");
        assertEquals("赞一下(0)", text(item, R.id.tv_fabulous));

        click(item.findViewById(R.id.ll_fabulous));
        // The row is looked up again from the list instead of reusing item, so the check reads
        // whatever view the list is showing after the change.
        waitFor("the like", () -> "已点赞(1)".equals(text(row(list, 0), R.id.tv_fabulous)));
        assertTrue(job.admirers.contains(teacher.id));

        click(row(list, 0).findViewById(R.id.ll_fabulous));
        waitFor("the unlike", () -> "赞一下(0)".equals(text(row(list, 0), R.id.tv_fabulous)));
        assertTrue(job.admirers.isEmpty());
    }

    @Test
    public void studentLikesAPostOnHisTabAndSeesItInTheGroupsList() {
        LessonStore.ClassGroup g = lessons.createGroup(teacher, "钢琴一班", "一年级", Arrays.asList(pupil.id));
        LessonStore.Job job = lessons.assign(teacher, g, "练习音阶", "C大调音阶十遍", deadline(), null);
        // The teacher's like is seeded, so the student's like makes the count 2 and his unlike
        // brings it back to 1.
        job.admirers.add(teacher.id);
        signIn(pupil);
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.btnTask);
        RecyclerView tab = (RecyclerView) view(home, StudentTaskFragment.class, R.id.task_rl);
        click(listRow(home, StudentTaskFragment.class, R.id.task_rl, "练习音阶").findViewById(R.id.ll_fabulous));
        waitFor("the like", () -> "已点赞(2)".equals(text(row(tab, 0), R.id.tv_fabulous)));
        assertTrue(job.admirers.contains(pupil.id));

        click(home, R.id.btnClass);
        // The student view labels the group row's homework control 查看作业 and opens the same
        // TaskListActivity as the teacher's.
        click(control(listRow(home, StudentClassFragment.class, R.id.rv_class, "钢琴一班"), R.id.ll_manage_task, "查看作业"));
        TaskListActivity posts = next(home, TaskListActivity.class);
        RecyclerView list = posts.findViewById(R.id.task_rl);
        // The group's list shows the like made on the other tab.
        waitFor("the group's homework", () -> texts(laidOut(list)).contains("已点赞(2)"));
        click(row(list, 0).findViewById(R.id.ll_fabulous));

        waitFor("the unlike", () -> "赞一下(1)".equals(text(row(list, 0), R.id.tv_fabulous)));
        // Unliking from the group's list removes only the pupil; the teacher's like is still
        // counted.
        assertFalse(job.admirers.contains(pupil.id));
    }

    // ---- steps ------------------------------------------------------------------------------

    /** A control of a list row, checked to be labelled label. */
    private static View control(View item, int id, String label) {
        // texts of the control must be exactly one string equal to label, so a control carrying
        // extra text also fails.
        View control = item.findViewById(id);
        assertEquals(Arrays.asList(label), texts(control));
        return control;
    }

    /**
     * Signs in as the teacher and opens the teacher home, the start of most teacher tests.
     */
    private HomeTeacherActivity teacherHome() {
        signIn(teacher);
        return launch(HomeTeacherActivity.class);
    }

    /** A view of the home pager's page of that type. */
    private static View view(FragmentActivity home, Class<? extends Fragment> page, int id) {
        // Looks up the fragment of that class in the home screen and searches its view; the
        // assertion fails early when the id is not on that page.
        View v = page(home, page).getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    /** The row of a page's list that shows text, once the list loaded it. */
    private static View listRow(FragmentActivity home, Class<? extends Fragment> page, int listId, final String text) {
        final RecyclerView list = (RecyclerView) view(home, page, listId);
        // Rows load asynchronously, so this waits until a row showing the text exists and then
        // looks it up again to return it.
        waitFor(text + " in the list", () -> row(list, text) != null);
        return row(list, text);
    }

    /**
     * Extras the class details screen reads: id, name and grade of the group.
     */
    private static Intent groupExtras(LessonStore.ClassGroup g) {
        return new Intent().putExtra("classId", g.id).putExtra("className", g.className).putExtra("classGrade", g.grade);
    }

    /** Tomorrow 18:30 as the deadline pickers set it; answers the day. */
    private static Calendar pickDeadline(Activity assign) {
        // Tomorrow at 18:30 in local time; seconds are left as they are, since only the date and
        // the hour and minute go through the pickers.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 18);
        day.set(Calendar.MINUTE, 30);
        // Sets the date and time through the screen's two picker fields, as a user would.
        pickDateAndTime(assign, R.id.tv_date, R.id.tv_time, day.getTime());
        return day;
    }

    /** Answers the image picker the screen opened with the file, as the picker returns it. */
    private static void pick(Activity screen, File file) {
        // Takes the result request the screen started and checks that it went to the library's
        // ImageSelectorActivity.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), request.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(file.getAbsolutePath()));
        // Returns RESULT_OK with a one-entry list of the file's absolute path under the library's
        // result key, as the picker itself does.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
        // Lets the screen handle the result before the test goes on.
        idle();
    }

    /**
     * A deadline two days ahead, formatted by LessonStore.fmt for seeding jobs directly. The 1000L
     * makes the last multiplication long, giving 172800000 ms; the earlier int product 172800 is
     * small enough not to overflow.
     */
    private static String deadline() {
        return LessonStore.fmt(new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L));
    }

    /**
     * Fails with nothing stored when no bytes were found, and with stored bytes differ when the
     * contents do not match, so the two failures can be told apart.
     */
    private static void assertArrayEquals(byte[] expected, byte[] actual) {
        assertNotNull("nothing stored", actual);
        assertTrue("stored bytes differ", Arrays.equals(expected, actual));
    }
}
