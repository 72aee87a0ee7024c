/*
 * Robolectric tests of the schedule screens: the calendar page, the whole, today, tomorrow and
 * history course lists, scheduling and changing classes as a teacher or an organisation, class
 * details, courseware upload, download and deletion, and sharing a big class. Each test seeds
 * state straight into the shared backend through lessons() and backend.store, signs a user in,
 * launches a screen, and drives it with taps, typing and popup picks. Server answers arrive
 * asynchronously, so visible results are polled with waitFor, or settle() when nothing visible
 * changes. Assertions check both the views and the stored LessonStore.Timetable objects, which the
 * screens are expected to update in place. The private helpers at the end build dates, find a
 * day's cell in the calendar grid and read its mark.
 */
package art.quanse.yincai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import art.quanse.yincai.activity.AddClassRoomActivity;
import art.quanse.yincai.activity.AddStudentActivity;
import art.quanse.yincai.activity.AddTeacherActivity;
import art.quanse.yincai.activity.BigChangeTimetableActivity;
import art.quanse.yincai.activity.BigTimetableDetailsActivity;
import art.quanse.yincai.activity.CoursewareUrlsActivity;
import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.activity.HomeMechanismActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.activity.OrgAddClassRoomActivity;
import art.quanse.yincai.activity.TimetableDetailsActivity;
import art.quanse.yincai.backend.LessonStore;
import art.quanse.yincai.backend.StoragePaths;
import art.quanse.yincai.backend.Store;
import art.quanse.yincai.fragment.CurriculumFragment;
import art.quanse.yincai.fragment.HistoryFragment;
import art.quanse.yincai.fragment.TeacherCurriculumFragment;
import art.quanse.yincai.fragment.TimetableManageFragment;
import art.quanse.yincai.fragment.TodayFragment;
import art.quanse.yincai.fragment.TomorrowFragment;
import art.quanse.yincai.fragment.WholeFragment;

import com.ldf.calendar.view.DayView;
import com.ldf.calendar.view.MonthPager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The schedule — calendar, course lists, scheduling, details, courseware, sharing. */
public class ScheduleJobsTest extends AppTest {

    // ---- the calendar ------------------------------------------------------------------------

    @Test
    public void studentBrowsesTheCalendarAndOpensAOneToOneClass() {
        // One teacher and one pupil, with two classes that differ only in day and state, so the
        // calendar must tell them apart by date and by mark opacity.
        Store.User teacher = account(Store.TEACHER, "王老师");
        Store.User pupil = account(Store.STUDENT, "小明");
        int today = today().get(Calendar.DAY_OF_MONTH);
        // 23:00 today keeps this class later than the current time for most of the day, so it
        // counts as a class still to come.
        Date tonight = at(today, 23, 0);
        // Another day of the same month: the 1st, or the 2nd when today is the 1st. For example,
        // today the 1st gives day 2 and today the 15th gives day 1.
        Date earlier = at(today == 1 ? 2 : 1, 10, 0);
        lessons().book(teacher, 0, "钢琴课", tonight, 60, Arrays.asList(pupil.id));
        LessonStore.Timetable theory = lessons().book(teacher, 0, "乐理", earlier, 60, Arrays.asList(pupil.id));
        // Starting the class at its appointment and finishing it 45 minutes later (45 × 60,000 =
        // 2,700,000 ms) leaves it in the ended state, which the list and the details both show as
        // "已结束".
        lessons().start(theory, earlier);
        lessons().finish(theory, new Date(earlier.getTime() + 45 * 60_000L));
        signIn(pupil);
        HomeActivity home = launch(HomeActivity.class);
        // The calendar page is the TimetableManageFragment hosted by the home screen. Its
        // RecyclerView lists the classes of the selected day.
        View page = page(home, TimetableManageFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.rv_time_table);

        // At first the list shows only today's classes. The ended class on the other day must not
        // appear until that day's cell is tapped.
        waitFor("today's classes", () -> column(list, R.id.tv_title).equals(Arrays.asList("钢琴课")));
        // The arrange entry is for organisations and stays hidden for a student.
        assertFalse(page.findViewById(R.id.tv_arrange).isShown());
        // mark() returns a boxed Float, and the float assertEquals below would unbox a null.
        // Waiting until the mark exists keeps the first read from racing the month's answer.
        waitFor("the month's marks", () -> mark(page, tonight) != null);
        assertEquals(1f, mark(page, tonight), 0.01f);
        // An ended class leaves a faded mark of about 0.35, against full opacity for a class to
        // come.
        assertEquals(0.35f, mark(page, earlier), 0.01f);
        // freeDay returns the smallest day that is neither class day. For example, today the 1st
        // and the other day the 2nd gives the 3rd, which must carry no mark.
        assertNull(mark(page, at(freeDay(today, today == 1 ? 2 : 1), 10, 0)));

        // Tapping another day's cell reloads the list for that day, so the list is polled again
        // instead of being read at once.
        click(cell(page, earlier));
        waitFor("that day's classes", () -> column(list, R.id.tv_title).equals(Arrays.asList("乐理")));
        assertEquals("已结束", ((TextView) row(list, 0).findViewById(R.id.tv_state)).getText().toString());
        click(row(list, 0));
        TimetableDetailsActivity details = next(home, TimetableDetailsActivity.class);
        // The row hands the details screen the timetable id as a long extra named "id". The
        // default of 0 would show that no id was passed.
        assertEquals(theory.id, details.getIntent().getLongExtra("id", 0));
        waitFor("the details", () -> "乐理".equals(text(details, R.id.tv_class_name)));
        assertEquals("王老师", text(details, R.id.tv_teacher_name));
        assertEquals("小明", text(details, R.id.tv_student_name1));
        assertEquals("已结束", text(details, R.id.tv_states));
    }

    @Test
    public void orgCalendarListsItsClassesTurnsMonthsAndOpensABigClass() {
        // An organisation's calendar: one big class today, and one small class on the 15th of next
        // month, which is only reachable by turning the month.
        Store.User org = certifiedOrg("音才琴行");
        Store.User teacher = orgTeacher(org, "王老师");
        lessons().bookBig(teacher, org.id, "合唱大课", at(today().get(Calendar.DAY_OF_MONTH), 23, 0), 60, 1,
                new ArrayList<Long>());
        // Moving to the 1st before adding a month keeps the month step clean whatever today's day
        // is. For example, Jan 31 becomes Jan 1, then Feb 1, then Feb 15 at 10 o'clock. The
        // minutes and seconds stay those of the current time.
        Calendar next = today();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, 15);
        next.set(Calendar.HOUR_OF_DAY, 10);
        lessons().book(teacher, org.id, "视唱", next.getTime(), 60, new ArrayList<Long>());
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);
        View page = page(home, TimetableManageFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.rv_time_table);

        // The title bar is visible for an organisation.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tl_title).getVisibility());
        waitFor("the org's classes", () -> column(list, R.id.tv_title).equals(Arrays.asList("合唱大课")));
        // The empty-state panel goes once the organisation has a class listed.
        assertEquals(View.GONE, page.findViewById(R.id.ll_not).getVisibility());
        // Rows of big classes are labelled "大班课" in their type field.
        assertEquals("大班课", ((TextView) row(list, 0).findViewById(R.id.tv_type)).getText().toString());

        click(page.findViewById(R.id.iv_next_month));
        // The title reads "YYYY年 M月". Calendar.MONTH counts from zero, hence the +1: for example
        // MONTH 0 is shown as "1月". cell() matches pages against this same format.
        assertEquals(next.get(Calendar.YEAR) + "年 " + (next.get(Calendar.MONTH) + 1) + "月", text(home, R.id.tv_years));
        // A mark on the 15th of next month shows that the turned page loaded that month's classes.
        waitFor("next month's marks", () -> mark(page, next.getTime()) != null);
        // Turning back to the current month puts today's big class at row 0 again for the tap
        // below.
        click(page.findViewById(R.id.iv_last_month));

        click(row(list, 0));
        BigTimetableDetailsActivity details = next(home, BigTimetableDetailsActivity.class);
        // Big-class details prefix each value with its label, so whole strings such as "名称：合唱大课"
        // are compared.
        waitFor("the details", () -> "名称：合唱大课".equals(text(details, R.id.tv_class_name)));
        assertEquals("教师：王老师", text(details, R.id.tv_tea_name));
    }

    // ---- the course lists -------------------------------------------------------------------

    @Test
    public void studentBrowsesWholeTodayTomorrowAndHistoryLists() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        Store.User pupil = account(Store.STUDENT, "小明");
        List<Long> him = Arrays.asList(pupil.id);
        // Three classes for one pupil: today at 23:00, tomorrow at 10:00 (dayStart(1) plus 10 ×
        // 3,600,000 ms), and yesterday at 10:00. The last one is started and finished so that it
        // moves to the history list.
        lessons().book(teacher, 0, "钢琴课", at(today().get(Calendar.DAY_OF_MONTH), 23, 0), 60, him);
        lessons().book(teacher, 0, "视唱", new Date(LessonStore.dayStart(1).getTime() + 10 * 3600_000L), 60, him);
        LessonStore.Timetable past = lessons().book(teacher, 0, "乐理",
                new Date(LessonStore.dayStart(-1).getTime() + 10 * 3600_000L), 60, him);
        lessons().start(past, past.appointment);
        lessons().finish(past, new Date(past.appointment.getTime() + 45 * 60_000L));
        signIn(pupil);
        HomeActivity home = launch(HomeActivity.class);
        View curriculum = page(home, CurriculumFragment.class).getView();

        // No addTeaStu link is made here, so the only tie between this pupil and the teacher is
        // the booked classes. The no-teacher panel must still disappear.
        waitFor("the student has a teacher", () -> curriculum.findViewById(R.id.ll_not).getVisibility() == View.GONE);
        click(curriculum.findViewById(R.id.btnWhole));
        WholeFragment whole = page(home, WholeFragment.class);
        // The whole list holds the classes to come in time order, today's then tomorrow's, and not
        // the ended one.
        assertEquals(Arrays.asList("钢琴课", "视唱"), listed(whole, R.id.whileRecyclerView));
        // A student can neither delete a class nor enter one the teacher has not started.
        View upcoming = row(whole.getView().findViewById(R.id.whileRecyclerView), 0);
        // Delete, enter and in-class controls are all hidden on a student's row for a class the
        // teacher has not started.
        assertEquals(View.GONE, upcoming.findViewById(R.id.delete_class).getVisibility());
        assertEquals(View.GONE, upcoming.findViewById(R.id.tvGetInto).getVisibility());
        assertEquals(View.GONE, upcoming.findViewById(R.id.inClass).getVisibility());
        click(curriculum.findViewById(R.id.btnToday));
        // The today, tomorrow and history tabs each keep only their own slice of the same three
        // classes.
        assertEquals(Arrays.asList("钢琴课"), listed(page(home, TodayFragment.class), R.id.todayRecyclerView));
        click(curriculum.findViewById(R.id.btnTomorrow));
        assertEquals(Arrays.asList("视唱"), listed(page(home, TomorrowFragment.class), R.id.tomorrowRecyclerView));
        click(curriculum.findViewById(R.id.btnHistory));
        HistoryFragment history = page(home, HistoryFragment.class);
        assertEquals(Arrays.asList("乐理"), listed(history, R.id.historyRecyclerView));
        View closed = row(history.getView().findViewById(R.id.historyRecyclerView), 0);
        // In the history list the ended class is labelled "已关闭", while the details screen shows
        // the same state as "已结束".
        assertEquals("已关闭", ((TextView) closed.findViewById(R.id.tvStatus)).getText().toString());
        // Entering is never offered for a class in the history list.
        assertEquals(View.GONE, closed.findViewById(R.id.tvGetInto).getVisibility());
    }

    @Test
    public void studentWithoutTeacherKeepsTheNoTeacherPanel() {
        // A fresh student with no bookings and no teacher link.
        signIn(account(Store.STUDENT, "小红"));
        HomeActivity home = launch(HomeActivity.class);
        View curriculum = page(home, CurriculumFragment.class).getView();
        WholeFragment whole = page(home, WholeFragment.class);

        // waitFor cannot wait for something that never happens. The test first waits for the
        // fragment's view, then lets any answers land with settle() before checking that the panel
        // stayed and the list is empty.
        waitFor("the empty list", () -> whole.getView() != null);
        settle();
        assertEquals(View.VISIBLE, curriculum.findViewById(R.id.ll_not).getVisibility());
        assertEquals(Collections.emptyList(), column(whole.getView().findViewById(R.id.whileRecyclerView), R.id.tvName));
    }

    // ---- a teacher schedules and changes a class ----------------------------------------------

    @Test
    public void teacherSchedulesAClassThatHisStudentThenSees() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        Store.User pupil = account(Store.STUDENT, "小明");
        // Linking teacher and pupil fills the student picker of the scheduling screen with exactly
        // one entry.
        backend.store.addTeaStu(teacher.id, pupil.id);
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        View curriculum = page(home, TeacherCurriculumFragment.class).getView();

        click(curriculum.findViewById(R.id.tvAddClassRoom));
        AddClassRoomActivity add = next(home, AddClassRoomActivity.class);
        // The screen keeps the server's students in its studentData field, read here by
        // reflection. Its size of 1 shows that the answer has arrived.
        waitFor("the teacher's students", () -> listField(add, "studentData").size() == 1);
        type(add, R.id.et_class_name, "钢琴课");
        click(add, R.id.tv_students);
        // Position 0 is the only student offered.
        pick(popup(), 0);
        assertEquals("小明", text(add, R.id.tv_students));
        Date when = new Date(LessonStore.dayStart(1).getTime() + 10 * 3600_000L);
        pickDateAndTime(add, R.id.tv_date, R.id.tv_time, when);
        // One tap on the increase control brings the duration field to 75, and 75 is what gets
        // stored.
        click(add, R.id.iv_add);
        assertEquals("75", text(add, R.id.et_time));
        click(add.findViewById(R.id.tv_establish));

        // The scheduling screen finishing is the sign that the booking succeeded. The toast and
        // the stored timetable are checked only after that.
        waitFor("the booking", add::isFinishing);
        assertEquals("排课成功", lastToast());
        LessonStore.Timetable t = only(lessons().timetablesOf(teacher));
        assertEquals("钢琴课", t.name);
        assertEquals(when, t.appointment);
        assertEquals(75, t.duration);
        assertEquals(Arrays.asList(pupil.id), t.studentIds);

        // A fresh home launch makes the calendar load again with the new class. onTheCalendar then
        // taps the class's day.
        HomeTeacherActivity again = launch(HomeTeacherActivity.class);
        assertEquals(Arrays.asList("钢琴课"), onTheCalendar(again, when));
        // The same class must also reach the pupil's whole list once the pupil signs in.
        signIn(pupil);
        HomeActivity pupilHome = launch(HomeActivity.class);
        click(page(pupilHome, CurriculumFragment.class).getView().findViewById(R.id.btnWhole));
        assertEquals(Arrays.asList("钢琴课"), listed(page(pupilHome, WholeFragment.class), R.id.whileRecyclerView));
    }

    @Test
    public void teacherChangesAClassFromItsDetails() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        Store.User pupil = account(Store.STUDENT, "小明");
        backend.store.addTeaStu(teacher.id, pupil.id);
        // Two days ahead at 09:00 (dayStart(2) plus 9 × 3,600,000 ms). The change form shows that
        // time as "09:00:00".
        LessonStore.Timetable t = lessons().book(teacher, 0, "钢琴课",
                new Date(LessonStore.dayStart(2).getTime() + 9 * 3600_000L), 60, Arrays.asList(pupil.id));
        signIn(teacher);
        // The details screen is launched straight with the id extra, without going through a list.
        TimetableDetailsActivity details = launch(TimetableDetailsActivity.class, new Intent().putExtra("id", t.id));
        waitFor("the details", () -> "未开始".equals(text(details, R.id.tv_states)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_change).getVisibility());

        click(details.findViewById(R.id.btn_change));
        AddClassRoomActivity change = next(details, AddClassRoomActivity.class);
        // The same AddClassRoomActivity opens in change mode, with its title and fields pre-filled
        // from the timetable.
        assertEquals("修改排课", text(change, R.id.tv_title));
        assertEquals("钢琴课", text(change, R.id.et_class_name));
        assertEquals("小明", text(change, R.id.tv_students));
        assertEquals("09:00:00", text(change, R.id.tv_time));
        type(change, R.id.et_class_name, "钢琴进阶");
        // One tap on the decrease control takes the stored 60 minutes to 45, so each step is 15
        // minutes.
        click(change, R.id.iv_reduce);
        click(change.findViewById(R.id.tv_establish));

        waitFor("the change", change::isFinishing);
        assertEquals("修改成功", lastToast());
        // The checks read the very Timetable object booked above, so the change must update it in
        // place. A count of 1 shows that no second class was created.
        assertEquals("钢琴进阶", t.name);
        assertEquals(45, t.duration);
        assertEquals(1, lessons().timetablesOf(teacher).size());
    }

    @Test
    public void teacherSchedulingNeedsAStudentAndAFreeTime() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        Store.User pupil = account(Store.STUDENT, "小明");
        backend.store.addTeaStu(teacher.id, pupil.id);
        Date when = new Date(LessonStore.dayStart(1).getTime() + 10 * 3600_000L);
        // The teacher already has a 60-minute class from 10:00 to 11:00 tomorrow. The new class is
        // placed at 10:30, inside it.
        lessons().book(teacher, 0, "乐理", when, 60, new ArrayList<Long>());
        signIn(teacher);
        AddClassRoomActivity add = launch(AddClassRoomActivity.class);
        waitFor("the teacher's students", () -> listField(add, "studentData").size() == 1);
        type(add, R.id.et_class_name, "钢琴课");
        pickDateAndTime(add, R.id.tv_date, R.id.tv_time, new Date(when.getTime() + 30 * 60_000L));

        // Submitting without a student is refused on the spot, so the toast is read without
        // waiting.
        click(add.findViewById(R.id.tv_establish));
        assertEquals("请选择上课学生", lastToast());
        // The student picker can also be opened from the select-student icon.
        click(add, R.id.iv_select_student);
        pick(popup(), 0);
        click(add.findViewById(R.id.tv_establish));
        // The overlap is refused by the server, so its toast arrives later and is polled. The
        // screen stays open and no class is added.
        waitFor("the refusal", () -> "该时间段老师已有课程：乐理".equals(lastToast()));
        assertFalse(add.isFinishing());
        assertEquals(1, lessons().timetablesOf(teacher).size());
    }

    @Test
    public void teacherForbiddenToManageClassesGetsNoScheduleDeleteOrChange() {
        Store.User org = certifiedOrg("音才琴行");
        Store.User teacher = orgTeacher(org, "王老师");
        // claForbidden is set on the organisation record of the teacher, read back through
        // orgOfTeacher.
        backend.store.orgOfTeacher(teacher.id).claForbidden = true;
        Store.User pupil = account(Store.STUDENT, "小明");
        LessonStore.Timetable t = lessons().book(teacher, 0, "钢琴课",
                new Date(LessonStore.dayStart(1).getTime() + 10 * 3600_000L), 60, Arrays.asList(pupil.id));
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        View curriculum = page(home, TeacherCurriculumFragment.class).getView();

        // The add and fast buttons are made INVISIBLE, not GONE, so they keep their place in the
        // layout.
        assertEquals(View.INVISIBLE, curriculum.findViewById(R.id.tvAddClassRoom).getVisibility());
        assertEquals(View.INVISIBLE, curriculum.findViewById(R.id.tvFastClassRoom).getVisibility());
        click(curriculum.findViewById(R.id.btnWhole));
        WholeFragment whole = page(home, WholeFragment.class);
        assertEquals(Arrays.asList("钢琴课"), listed(whole, R.id.whileRecyclerView));
        // Even with the class listed, its row offers no delete control.
        assertEquals(View.GONE, row(whole.getView().findViewById(R.id.whileRecyclerView), 0)
                .findViewById(R.id.delete_class).getVisibility());

        TimetableDetailsActivity details = launch(TimetableDetailsActivity.class, new Intent().putExtra("id", t.id));
        waitFor("the details", () -> "未开始".equals(text(details, R.id.tv_states)));
        // On the details screen, change, delete and the courseware edit entry are all hidden for
        // this teacher.
        assertEquals(View.GONE, details.findViewById(R.id.btn_change).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tv_edit).getVisibility());
    }

    // ---- an organisation arranges classes -------------------------------------------------

    @Test
    public void orgArrangesASmallClassForItsTeacherAndStudent() {
        Store.User org = certifiedOrg("音才琴行");
        Store.User teacher = orgTeacher(org, "王老师");
        Store.User pupil = account(Store.STUDENT, "小明");
        // Linking the pupil to the organisation fills the student picker; the teacher picker is
        // filled by orgTeacher's joinOrg.
        backend.store.addOrgStu(org.id, pupil.id);
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);

        click(page(home, TimetableManageFragment.class).getView().findViewById(R.id.tv_arrange));
        OrgAddClassRoomActivity add = next(home, OrgAddClassRoomActivity.class);
        // Both picker lists must have arrived before either popup can offer an entry.
        waitFor("teachers and students", () -> listField(add, "teacherData").size() == 1
                && listField(add, "studentData").size() == 1);
        type(add, R.id.et_class_name, "钢琴课");
        click(add, R.id.iv_select_teacher);
        pick(popup(), 0);
        assertEquals("王老师", text(add, R.id.tv_teacher));
        click(add, R.id.iv_select_student);
        pick(popup(), 0);
        assertEquals("小明", text(add, R.id.tv_student1));
        // Tomorrow at 15:30: 15 × 3,600,000 plus 30 × 60,000 = 55,800,000 ms after dayStart(1).
        Date when = new Date(LessonStore.dayStart(1).getTime() + 15 * 3600_000L + 30 * 60_000L);
        // The organisation form names its time field tvTime, unlike tv_time on the teacher's form.
        pickDateAndTime(add, R.id.tv_date, R.id.tvTime, when);
        type(add, R.id.et_time, "90");
        click(add.findViewById(R.id.tv_establish));

        waitFor("the arrangement", add::isFinishing);
        assertEquals("排课成功", lastToast());
        LessonStore.Timetable t = only(lessons().timetablesOf(org));
        assertEquals("钢琴课", t.name);
        assertEquals(teacher.id, t.teacherId);
        assertEquals(Arrays.asList(pupil.id), t.studentIds);
        assertEquals(when, t.appointment);
        assertEquals(90, t.duration);
        // A small class arranged with one student is stored with classSize 1.
        assertEquals(1, t.classSize);

        assertEquals(Arrays.asList("钢琴课"), onTheCalendar(launch(HomeMechanismActivity.class), when));
        // teacherTab signs the teacher in, so the organisation's arrangement must show up on the
        // teacher's own tomorrow tab.
        TomorrowFragment tomorrow = teacherTab(teacher, R.id.btnTomorrow, TomorrowFragment.class, R.id.tomorrowRecyclerView);
        assertEquals(Arrays.asList("钢琴课"), listed(tomorrow, R.id.tomorrowRecyclerView));
    }

    @Test
    public void orgArrangesAPrivateBigClass() {
        Store.User org = certifiedOrg("音才琴行");
        Store.User teacher = orgTeacher(org, "王老师");
        signIn(org);
        OrgAddClassRoomActivity add = launch(OrgAddClassRoomActivity.class);
        waitFor("teachers", () -> listField(add, "teacherData").size() == 1);

        type(add, R.id.et_class_name, "合唱大课");
        // Switching to a big class hides the student row and shows the open or private choice
        // instead.
        click(add, R.id.bt_big_class);
        assertEquals(View.GONE, add.findViewById(R.id.ll_add_student).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_open).getVisibility());
        // Choosing private is expected to store open as 2.
        click(add, R.id.rl_private);
        click(add, R.id.iv_select_teacher);
        pick(popup(), 0);
        Date when = new Date(LessonStore.dayStart(1).getTime() + 19 * 3600_000L);
        pickDateAndTime(add, R.id.tv_date, R.id.tvTime, when);
        type(add, R.id.et_time, "60");
        click(add.findViewById(R.id.tv_establish));

        waitFor("the big class", add::isFinishing);
        // A big class answers with "添加完成" rather than the small class's "排课成功".
        assertEquals("添加完成", lastToast());
        LessonStore.Timetable t = only(lessons().timetablesOf(org));
        assertEquals("合唱大课", t.name);
        assertTrue(t.big());
        assertEquals(2, t.open);
        assertEquals(teacher.id, t.teacherId);
        assertEquals(when, t.appointment);
    }

    @Test
    public void orgArrangementChecksTheFormAndLeadsToAddingPeople() {
        // A new organisation with no teachers and no students. settle() lets the empty pickers'
        // answers land before the form is checked.
        Store.User org = certifiedOrg("新开琴行");
        signIn(org);
        OrgAddClassRoomActivity add = launch(OrgAddClassRoomActivity.class);
        settle();

        // The form checks the name first and the student second, one toast per submit.
        click(add.findViewById(R.id.tv_establish));
        assertEquals("请输入课程名称", lastToast());
        type(add, R.id.et_class_name, "钢琴课");
        click(add.findViewById(R.id.tv_establish));
        assertEquals("请选择上课学生", lastToast());

        // No teachers yet: the picker offers to add one.
        click(add, R.id.iv_select_teacher);
        // With no teachers, the teacher picker offers, through a confirm dialog, to go and add
        // one. Accepting opens AddTeacherActivity.
        confirm("您目前没有老师，是否去添加老师？");
        next(add, AddTeacherActivity.class);
        // The add-student link leads to AddStudentActivity. Neither path books anything.
        click(add.findViewById(R.id.tv_add_student));
        next(add, AddStudentActivity.class);
        assertTrue(lessons().timetablesOf(org).isEmpty());
    }

    @Test
    public void orgChangesAnArrangedClassFromItsDetails() {
        Store.User org = certifiedOrg("音才琴行");
        Store.User teacher = orgTeacher(org, "王老师");
        Store.User pupil = account(Store.STUDENT, "小明");
        Store.User second = account(Store.STUDENT, "小红");
        // Two students in the organisation, so a second one can be added to a class that already
        // has the first.
        backend.store.addOrgStu(org.id, pupil.id);
        backend.store.addOrgStu(org.id, second.id);
        LessonStore.Timetable t = lessons().book(teacher, org.id, "钢琴课",
                new Date(LessonStore.dayStart(2).getTime() + 9 * 3600_000L), 60, Arrays.asList(pupil.id));
        signIn(org);
        TimetableDetailsActivity details = launch(TimetableDetailsActivity.class, new Intent().putExtra("id", t.id));
        waitFor("the details", () -> "未开始".equals(text(details, R.id.tv_states)));

        click(details.findViewById(R.id.btn_change));
        OrgAddClassRoomActivity change = next(details, OrgAddClassRoomActivity.class);
        assertEquals("修改排课", text(change, R.id.tv_title));
        // In change mode the small or big class tabs are hidden, so the kind of class cannot be
        // switched.
        assertEquals(View.GONE, change.findViewById(R.id.ll_tab).getVisibility());
        assertEquals("王老师", text(change, R.id.tv_teacher));
        assertEquals("小明", text(change, R.id.tv_student1));
        waitFor("students", () -> listField(change, "studentData").size() == 2);
        click(change, R.id.iv_select_student);
        // The position is looked up by name in the screen's list instead of being assumed from the
        // list's order.
        pick(popup(), listField(change, "studentData").indexOf("小红"));
        // The second student fills the second slot, and the stored ids keep the order in which the
        // students were added.
        assertEquals("小红", text(change, R.id.tv_student2));
        click(change.findViewById(R.id.tv_establish));

        waitFor("the change", change::isFinishing);
        assertEquals("修改成功", lastToast());
        assertEquals(Arrays.asList(pupil.id, second.id), t.studentIds);
        assertEquals(1, lessons().timetablesOf(org).size());
    }

    // ---- details, change and delete ---------------------------------------------------------

    @Test
    public void orgChangesAndDeletesABigClass() {
        Store.User org = certifiedOrg("音才琴行");
        Store.User teacher = orgTeacher(org, "王老师");
        Store.User other = orgTeacher(org, "李老师");
        // A big class with two teachers in the organisation, so the change can move it to the
        // other teacher.
        LessonStore.Timetable t = lessons().bookBig(teacher, org.id, "合唱大课",
                new Date(LessonStore.dayStart(1).getTime() + 19 * 3600_000L), 60, 1, new ArrayList<Long>());
        signIn(org);
        BigTimetableDetailsActivity details = launch(BigTimetableDetailsActivity.class, new Intent().putExtra("id", t.id));
        waitFor("the details", () -> "未开始".equals(text(details, R.id.tv_states)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_change).getVisibility());

        click(details.findViewById(R.id.btn_change));
        BigChangeTimetableActivity change = next(details, BigChangeTimetableActivity.class);
        assertEquals("修改排课", text(change, R.id.tv_title));
        assertEquals("合唱大课", text(change, R.id.et_class_name));
        waitFor("teachers", () -> listField(change, "teacherData").size() == 2);
        // The teacher's name field and the select icon are both tapped before the popup is read.
        click(change, R.id.tv_teacher);
        click(change, R.id.iv_select_teacher);
        pick(popup(), listField(change, "teacherData").indexOf("李老师"));
        type(change, R.id.et_class_name, "合唱排练");
        // Choosing private again stores open as 2, checked below along with the new name and
        // teacher.
        click(change, R.id.rl_private);
        click(change.findViewById(R.id.tv_establish));
        waitFor("the change", change::isFinishing);
        assertEquals("修改成功", lastToast());
        assertEquals("合唱排练", t.name);
        assertEquals(2, t.open);
        assertEquals(other.id, t.teacherId);

        // A fresh details screen must load the changed name and teacher from the store.
        BigTimetableDetailsActivity again = launch(BigTimetableDetailsActivity.class, new Intent().putExtra("id", t.id));
        waitFor("the changed details", () -> "名称：合唱排练".equals(text(again, R.id.tv_class_name)));
        assertEquals("教师：李老师", text(again, R.id.tv_tea_name));
        click(again, R.id.btn_delete);
        // Deletion goes through a confirm dialog; its confirm button is reached through the latest
        // dialog Robolectric recorded.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        waitFor("the deletion", again::isFinishing);
        assertEquals("删除成功", lastToast());
        // Deleting marks the Timetable as deleted, and timetablesOf no longer returns it.
        assertTrue(t.deleted);
        assertTrue(lessons().timetablesOf(org).isEmpty());
    }

    @Test
    public void teacherDeletesAOneToOneClassFromItsDetails() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        Store.User pupil = account(Store.STUDENT, "小明");
        LessonStore.Timetable t = lessons().book(teacher, 0, "钢琴课",
                new Date(LessonStore.dayStart(1).getTime() + 10 * 3600_000L), 60, Arrays.asList(pupil.id));
        signIn(teacher);
        TimetableDetailsActivity details = launch(TimetableDetailsActivity.class, new Intent().putExtra("id", t.id));
        waitFor("the details", () -> "钢琴课".equals(text(details, R.id.tv_class_name)));

        click(details, R.id.btn_delete);
        // The same confirm flow deletes a one-to-one class; the details screen closes once it
        // succeeds.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        waitFor("the deletion", details::isFinishing);
        assertEquals("删除成功", lastToast());
        assertTrue(t.deleted);
    }

    @Test
    public void detailsOfferActionsByIdentityAndStatus() {
        Store.User org = certifiedOrg("音才琴行");
        Store.User teacher = orgTeacher(org, "王老师");
        Store.User pupil = account(Store.STUDENT, "小明");
        // The appointment is the current time, so the class can be started and finished at once
        // below.
        LessonStore.Timetable t = lessons().book(teacher, org.id, "钢琴课", new Date(), 60, Arrays.asList(pupil.id));

        // A student only sees the class and its courseware.
        signIn(pupil);
        TimetableDetailsActivity seen = launch(TimetableDetailsActivity.class, new Intent().putExtra("id", t.id));
        waitFor("the details", () -> "钢琴课".equals(text(seen, R.id.tv_class_name)));
        assertEquals(View.GONE, seen.findViewById(R.id.btn_change).getVisibility());
        assertEquals(View.GONE, seen.findViewById(R.id.btn_delete).getVisibility());
        // A student keeps only the courseware entry.
        assertEquals(View.VISIBLE, seen.findViewById(R.id.tv_edit).getVisibility());

        // A class under way can be neither changed nor deleted, even by its org.
        lessons().start(t, new Date());
        signIn(org);
        TimetableDetailsActivity acting = launch(TimetableDetailsActivity.class, new Intent().putExtra("id", t.id));
        waitFor("the details", () -> "正在上课".equals(text(acting, R.id.tv_states)));
        assertEquals(View.GONE, acting.findViewById(R.id.btn_change).getVisibility());
        assertEquals(View.GONE, acting.findViewById(R.id.btn_delete).getVisibility());

        // Once it has ended it can be deleted but not changed.
        lessons().finish(t, new Date());
        TimetableDetailsActivity ended = launch(TimetableDetailsActivity.class, new Intent().putExtra("id", t.id));
        waitFor("the details", () -> "已结束".equals(text(ended, R.id.tv_states)));
        assertEquals(View.GONE, ended.findViewById(R.id.btn_change).getVisibility());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.btn_delete).getVisibility());
    }

    // ---- delete from a list -----------------------------------------------------------------

    @Test
    public void teacherDeletesAClassFromTheWholeList() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        Store.User pupil = account(Store.STUDENT, "小明");
        // Two classes, tomorrow and the day after, so that after one is deleted the list still has
        // a row to compare.
        LessonStore.Timetable t = lessons().book(teacher, 0, "钢琴课",
                new Date(LessonStore.dayStart(1).getTime() + 10 * 3600_000L), 60, Arrays.asList(pupil.id));
        lessons().book(teacher, 0, "视唱", new Date(LessonStore.dayStart(2).getTime() + 10 * 3600_000L), 60,
                Arrays.asList(pupil.id));
        WholeFragment whole = teacherTab(teacher, R.id.btnWhole, WholeFragment.class, R.id.whileRecyclerView);
        RecyclerView list = whole.getView().findViewById(R.id.whileRecyclerView);
        assertEquals(Arrays.asList("钢琴课", "视唱"), listed(whole, R.id.whileRecyclerView));

        View delete = row(list, 0).findViewById(R.id.delete_class);
        // The teacher's own row offers the delete control that a student's row hides.
        assertEquals(View.VISIBLE, delete.getVisibility());
        click(delete);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        // The list refreshes itself after the confirmed deletion, leaving only the later class.
        waitFor("the row to go", () -> column(list, R.id.tvName).equals(Arrays.asList("视唱")));
        assertTrue(t.deleted);
    }

    // ---- courseware -------------------------------------------------------------------------

    @Test
    public void teacherUploadsCoursewareThenDeletesIt() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        Store.User pupil = account(Store.STUDENT, "小明");
        LessonStore.Timetable t = lessons().book(teacher, 0, "钢琴课",
                new Date(LessonStore.dayStart(1).getTime() + 10 * 3600_000L), 60, Arrays.asList(pupil.id));
        // teacherTab returns only once the whole list has rows, so row 0 is ready to use.
        WholeFragment whole = teacherTab(teacher, R.id.btnWhole, WholeFragment.class, R.id.whileRecyclerView);
        Activity home = whole.getActivity();
        RecyclerView list = whole.getView().findViewById(R.id.whileRecyclerView);
        TextView upload = row(list, 0).findViewById(R.id.tv_courseware);
        // With no courseware, the row's courseware control reads "上传".
        assertEquals("上传", upload.getText().toString());

        click(upload);
        // The bytes start with the PDF header and are picked as scales.pdf through the
        // ACTION_GET_CONTENT picker.
        byte[] content = "%PDF-1.4 scales".getBytes(StandardCharsets.UTF_8);
        pickFile(home, Intent.ACTION_GET_CONTENT, file("scales.pdf", content));
        // The upload is complete when the store holds one courseware and the row's label has
        // turned to "编辑".
        waitFor("the courseware", () -> t.coursewares.size() == 1
                && column(list, R.id.tv_courseware).equals(Arrays.asList("编辑")));
        LessonStore.Courseware c = t.coursewares.get(0);
        assertEquals("scales.pdf", c.name);
        // StoragePaths.stored reads back the bytes kept under the courseware's link, which must
        // equal what was picked.
        assertArrayEquals(content, StoragePaths.stored(backend, c.linkUrl));
        // The row's count reads "1个" for one courseware.
        assertEquals("1个", ((TextView) row(list, 0).findViewById(R.id.tv_number)).getText().toString());

        click(row(list, 0).findViewById(R.id.tv_courseware));
        // With courseware present, the same control opens CoursewareUrlsActivity. Its file list
        // lives in a dialog.
        CoursewareUrlsActivity urls = next(home, CoursewareUrlsActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView files = dialog.findViewById(R.id.rv_courseware);
        assertEquals(Arrays.asList("scales.pdf"), column(files, R.id.tv_name));
        ((CheckBox) row(files, 0).findViewById(R.id.cb_select)).setChecked(true);
        click(dialog.findViewById(R.id.tv_delete));
        waitFor("the deletion", () -> t.coursewares.isEmpty());
        waitFor("the answer", () -> "删除成功".equals(lastToast()));
        assertEquals(Collections.emptyList(), column(files, R.id.tv_name));
    }

    @Test
    public void orgAddsCoursewareFromAClassDetails() {
        Store.User org = certifiedOrg("音才琴行");
        Store.User teacher = orgTeacher(org, "王老师");
        LessonStore.Timetable t = lessons().book(teacher, org.id, "钢琴课",
                new Date(LessonStore.dayStart(1).getTime() + 10 * 3600_000L), 60, new ArrayList<Long>());
        signIn(org);
        TimetableDetailsActivity details = launch(TimetableDetailsActivity.class, new Intent().putExtra("id", t.id));
        waitFor("the details", () -> "钢琴课".equals(text(details, R.id.tv_class_name)));

        // On the details screen the edit entry opens the courseware dialog, which starts empty
        // here.
        click(details, R.id.tv_edit);
        CoursewareUrlsActivity urls = next(details, CoursewareUrlsActivity.class);
        Dialog empty = ShadowDialog.getLatestDialog();
        assertEquals(Collections.emptyList(), column(empty.findViewById(R.id.rv_courseware), R.id.tv_name));
        click(empty.findViewById(R.id.tv_put));
        byte[] content = "slides".getBytes(StandardCharsets.UTF_8);
        // A .pptx file is accepted as well as .pdf.
        pickFile(urls, Intent.ACTION_GET_CONTENT, file("etude.pptx", content));
        waitFor("the upload", () -> "上传成功".equals(lastToast()));
        assertEquals("etude.pptx", t.coursewares.get(0).name);
        assertArrayEquals(content, StoragePaths.stored(backend, t.coursewares.get(0).linkUrl));
        // The list is read from whichever dialog is latest after the upload, not from the dialog
        // held in empty.
        assertEquals(Arrays.asList("etude.pptx"),
                column(ShadowDialog.getLatestDialog().findViewById(R.id.rv_courseware), R.id.tv_name));

        TimetableDetailsActivity again = launch(TimetableDetailsActivity.class, new Intent().putExtra("id", t.id));
        // A fresh details screen names the uploaded file in its enclosure field.
        waitFor("the details", () -> "etude.pptx".equals(text(again, R.id.tv_enclosure_name)));
    }

    @Test
    public void teacherUploadsAnUpperCaseDocumentToAPastClass() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        LessonStore.Timetable past = lessons().book(teacher, 0, "乐理",
                new Date(LessonStore.dayStart(-1).getTime() + 10 * 3600_000L), 60, new ArrayList<Long>());
        lessons().start(past, past.appointment);
        lessons().finish(past, new Date(past.appointment.getTime() + 45 * 60_000L));
        HistoryFragment history = teacherTab(teacher, R.id.btnHistory, HistoryFragment.class, R.id.historyRecyclerView);

        click(row(history.getView().findViewById(R.id.historyRecyclerView), 0).findViewById(R.id.tv_courseware));
        byte[] content = "%PDF-1.4 theory".getBytes(StandardCharsets.UTF_8);
        // An upper-case extension is still accepted.
        pickFile(history.getActivity(), Intent.ACTION_GET_CONTENT, file("THEORY.PDF", content));
        waitFor("the courseware", () -> past.coursewares.size() == 1);
        assertArrayEquals(content, StoragePaths.stored(backend, past.coursewares.get(0).linkUrl));
    }

    @Test
    public void coursewareUploadRefusesOtherFiles() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        LessonStore.Timetable t = lessons().book(teacher, 0, "钢琴课",
                new Date(LessonStore.dayStart(1).getTime() + 10 * 3600_000L), 60, new ArrayList<Long>());
        WholeFragment whole = teacherTab(teacher, R.id.btnWhole, WholeFragment.class, R.id.whileRecyclerView);

        click(row(whole.getView().findViewById(R.id.whileRecyclerView), 0).findViewById(R.id.tv_courseware));
        // An .mp3 file is refused with a toast at once.
        pickFile(whole.getActivity(), Intent.ACTION_GET_CONTENT, file("song.mp3", new byte[]{1, 2, 3}));
        assertEquals("暂不支持该文件", lastToast());
        // settle() then makes sure that nothing is stored later on.
        settle();
        assertTrue(t.coursewares.isEmpty());
    }

    @Test
    public void studentViewsAndSavesCourseware() throws IOException {
        Store.User teacher = account(Store.TEACHER, "王老师");
        Store.User pupil = account(Store.STUDENT, "小明");
        LessonStore.Timetable t = lessons().book(teacher, 0, "钢琴课",
                new Date(LessonStore.dayStart(1).getTime() + 10 * 3600_000L), 60, Arrays.asList(pupil.id));
        // The courseware is attached straight to the class. Its link is the backend's cosUrl plus
        // a path, and the same path keys both the stored bytes and their content type, so a
        // download can find them.
        lessons().addCourseware(t, backend.cosUrl() + "files/abc/scales.pdf");
        byte[] pdf = "%PDF-1.4 scales".getBytes(StandardCharsets.UTF_8);
        backend.store.domain(StoragePaths.Files.class).data.put("files/abc/scales.pdf", pdf);
        backend.store.domain(StoragePaths.Files.class).types.put("files/abc/scales.pdf", "application/pdf");
        signIn(pupil);
        HomeActivity home = launch(HomeActivity.class);
        click(page(home, CurriculumFragment.class).getView().findViewById(R.id.btnWhole));
        WholeFragment whole = page(home, WholeFragment.class);
        listed(whole, R.id.whileRecyclerView);
        TextView files = row(whole.getView().findViewById(R.id.whileRecyclerView), 0).findViewById(R.id.tv_courseware);
        // A student's row reads "1个课件" rather than the teacher's "编辑".
        assertEquals("1个课件", files.getText().toString());

        click(files);
        next(home, CoursewareUrlsActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("scales.pdf"), column(dialog.findViewById(R.id.rv_courseware), R.id.tv_name));
        // For a student the dialog hides upload and delete.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_put).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_delete).getVisibility());

        // Tapping a file's name selects it, and save downloads the selection.
        click(row(dialog.findViewById(R.id.rv_courseware), 0).findViewById(R.id.tv_name));
        click(dialog.findViewById(R.id.tv_save));

        waitFor("the download", () -> "下载完成".equals(lastToast()));
        // The file lands under YinCai/Courseware in external storage, byte for byte as stored.
        File saved = new File(Environment.getExternalStorageDirectory(), "YinCai/Courseware/scales.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
    }

    // ---- share a class over WeChat -----------------------------------------------------------

    @Test
    public void orgSharesABigClassAsAMiniProgramCardOverWeChat() {
        Store.User org = certifiedOrg("音才琴行");
        LessonStore.Timetable t = lessons().bookBig(orgTeacher(org, "王老师"), org.id, "合唱大课",
                at(today().get(Calendar.DAY_OF_MONTH), 23, 0), 60, 1, new ArrayList<Long>());
        signIn(org);
        // FakeWeChat is installed before the home screen launches.
        FakeWeChat.install();
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);
        RecyclerView list = page(home, TimetableManageFragment.class).getView().findViewById(R.id.rv_time_table);
        waitFor("the org's classes", () -> column(list, R.id.tv_title).equals(Arrays.asList("合唱大课")));
        click(row(list, 0));
        BigTimetableDetailsActivity details = next(home, BigTimetableDetailsActivity.class);
        // Sharing needs the details screen's bitmap field to be filled; it ends up as the card's
        // thumbnail.
        waitFor("the share settings and their cover picture", () -> field(details, "bitmap") != null);

        click(details, R.id.rl_share);
        // Sharing starts an activity in the com.tencent.mm package. The card travels in that
        // intent's extras.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no request handed to WeChat", sent);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        Bundle card = sent.getExtras();
        assertTrue(card.getString("_wxminiprogram_username").startsWith("gh_yincai_bigtable"));
        String path = card.getString("_wxminiprogram_path");
        // The mini program path ends with the timetable id, and the title names the organisation.
        assertTrue(path, path.startsWith("pages/bigTable/index") && path.endsWith("?TimetableId=" + t.id));
        assertEquals("音才琴行邀请你来上大班课", card.getString("_wxobject_title"));
        assertTrue(card.getByteArray("_wxobject_thumbdata").length > 0);
    }

    // ---- state --------------------------------------------------------------------------------

    private static Store.User orgTeacher(Store.User org, String name) {
        // An ordinary teacher account joined to the organisation. Tests read that link back
        // through orgOfTeacher.
        Store.User teacher = account(Store.TEACHER, name);
        backend.store.joinOrg(org, teacher);
        return teacher;
    }

    private static LessonStore.Timetable only(List<LessonStore.Timetable> list) {
        // Fails unless the list holds exactly one timetable, then returns it.
        assertEquals(1, list.size());
        return list.get(0);
    }

    private static Calendar today() {
        // A new Calendar at the current moment on every call, so callers may change it freely.
        return Calendar.getInstance();
    }

    /** That day of the current month at hh:mm. */
    private static Date at(int day, int hour, int minute) {
        // The year and month are those of the current moment, so a day past the month's end would
        // roll over into the next month. Callers pass today or a day from 1 to 3.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed, so the result is a whole minute.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** A day of the month that is neither of the two. */
    private static int freeDay(int a, int b) {
        // Counts up from 1 past a and b, so the result is at most 3. For example, a = 1 and b = 2
        // gives 3.
        int d = 1;
        while (d == a || d == b) {
            d++;
        }
        return d;
    }

    // ---- steps --------------------------------------------------------------------------------

    /** Lets answers already on their way land (for screens that show nothing new when they do). */
    private static void settle() {
        // 500,000,000 ns is half a second, spent calling idle() and sleeping 20 ms in turn, about
        // 25 rounds.
        long end = System.nanoTime() + 500_000_000L;
        while (System.nanoTime() < end) {
            idle();
            sleep(20);
        }
    }

    /** Taps the item at position of a popup's list. */
    private static void pick(PopupWindow popup, int position) {
        // The popup's content must be a ListView. The item's view is built from the adapter and
        // clicked with its position as the id, then idle() runs what the click set off.
        ListView list = (ListView) popup.getContentView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** A list the screen keeps in a field (what its pickers offer once the server answered). */
    private static List<?> listField(Object screen, String name) {
        // Reads the screen's field by name and casts it to a list. A field of another type fails
        // with ClassCastException.
        return (List<?>) field(screen, name);
    }

    // ---- screens ------------------------------------------------------------------------------

    /** The classes a home's calendar lists for the day once it is tapped. */
    private static List<String> onTheCalendar(FragmentActivity home, Date day) {
        // settle() lets the month's answer land before the cell is tapped. The wait then needs at
        // least one title, so a day with no classes would keep waiting.
        View page = page(home, TimetableManageFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.rv_time_table);
        settle();
        click(cell(page, day));
        waitFor("the day's classes", () -> !column(list, R.id.tv_title).isEmpty());
        return column(list, R.id.tv_title);
    }

    /** The course names a list fragment shows once its answer has landed (some are expected). */
    /** Signs the teacher in and opens a tab of the home screen's timetable once its list has rows. */
    private static <T extends Fragment> T teacherTab(Store.User teacher, int button, Class<T> type, int listId) {
        // A fresh home screen for the teacher, opened on the tab behind the given button.
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        click(page(home, TeacherCurriculumFragment.class).getView().findViewById(button));
        T tab = page(home, type);
        // listed() waits for rows, so a tab expected to be empty cannot use this helper.
        listed(tab, listId);
        return tab;
    }

    private static List<String> listed(Fragment page, int listId) {
        // Waits for a non-empty name column, so it only suits lists that are expected to have
        // rows.
        RecyclerView list = page.getView().findViewById(listId);
        waitFor("the list of " + page.getClass().getSimpleName(), () -> !column(list, R.id.tvName).isEmpty());
        return column(list, R.id.tvName);
    }

    /**
     * The cell of a day on the page of the month the calendar shows (its title; the grid starts on
     * the Sunday before the 1st and also holds days of the months either side).
     */
    private static DayView cell(View calendarPage, Date date) {
        // The pager holds pages for neighbouring months, so the page whose seed month matches the
        // title shown is the one chosen.
        MonthPager pager = calendarPage.findViewById(R.id.calendar_view);
        String shown = ((TextView) calendarPage.findViewById(R.id.tv_years)).getText().toString();
        for (int i = 0; i < pager.getChildCount(); i++) {
            com.ldf.calendar.view.Calendar month = (com.ldf.calendar.view.Calendar) pager.getChildAt(i);
            if (!shown.equals(month.getSeedDate().year + "年 " + month.getSeedDate().month + "月")) {
                continue;
            }
            Calendar start = Calendar.getInstance();
            start.clear();
            // The seed month counts from 1, so 1 is taken off for Calendar. DAY_OF_WEEK is 1 for
            // Sunday, so stepping back DAY_OF_WEEK − 1 days reaches the Sunday that starts the
            // grid; a 1st that falls on Sunday stays put.
            start.set(month.getSeedDate().year, month.getSeedDate().month - 1, 1);
            start.add(Calendar.DAY_OF_MONTH, 1 - start.get(Calendar.DAY_OF_WEEK));
            Calendar day = Calendar.getInstance();
            day.setTime(date);
            int index = 0;
            // Walks one day at a time until the date is reached. For example, if the 1st is a
            // Wednesday, start moves back 3 days, and the 10th then sits at index 12.
            while (start.get(Calendar.YEAR) != day.get(Calendar.YEAR) || start.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR)) {
                start.add(Calendar.DAY_OF_MONTH, 1);
                index++;
            }
            List<DayView> cells = new ArrayList<>();
            // The cells are gathered depth-first, so their order is taken to be the grid's.
            collectDays(month, cells);
            DayView cell = cells.get(index);
            // Checks that the cell's label shows the expected day number, which catches a grid
            // order that does not match.
            assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), ((TextView) cell.findViewById(R.id.date)).getText().toString());
            return cell;
        }
        // Reached only when no page carries the title shown.
        throw new AssertionError("no page for " + shown);
    }

    private static void collectDays(View v, List<DayView> out) {
        // A DayView is collected whole and not searched further. Other view groups are searched
        // child by child, in order.
        if (v instanceof DayView) {
            out.add((DayView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectDays(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The day's mark: null for none, else its opacity (full for classes to come, faded for ended ones). */
    private static Float mark(View calendarPage, Date date) {
        // Returns the alpha of the mark view when it is visible, and null when it is not.
        View maker = cell(calendarPage, date).findViewById(R.id.maker);
        return maker.getVisibility() == View.VISIBLE ? maker.getAlpha() : null;
    }
}
