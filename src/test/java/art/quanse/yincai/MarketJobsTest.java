/*
 * Drives the teacher and student market screens under Robolectric and checks both what the lists
 * show and what backend.store's SeekPaths.Postings holds. Each test builds its own accounts, signs
 * them in, and posts either through the release screens or straight into the store. Each posting
 * title gets a System.nanoTime() suffix, so rows and stored postings can be found by title without
 * clashing with other tests. Every step whose result comes back asynchronously is wrapped in
 * waitFor. The choose helper drives the grade and subject pickers, and postingTitled finds the
 * single live posting with a given title.
 */
package art.quanse.yincai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import art.quanse.yincai.activity.FoundStudentActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.activity.MyReleaseActivity;
import art.quanse.yincai.activity.ReleaseSeekStudentActivity;
import art.quanse.yincai.activity.ReleaseSeekTeacherActivity;
import art.quanse.yincai.activity.TSDetailedActivity;
import art.quanse.yincai.backend.CertPaths;
import art.quanse.yincai.backend.SeekPaths;
import art.quanse.yincai.backend.Store;
import art.quanse.yincai.fragment.SeekFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * The find-a-teacher / find-a-student market. The teacher reaches it on home tab 5
 * (SeekFragment); no student screen holds SeekFragment, so a student's posting screens are opened
 * as SeekFragment's popup would open them.
 */
public class MarketJobsTest extends AppTest {

    @Test
    public void studentPostsForATeacherAndTheTeacherFindsItByGrade() {
        // A certified student is needed so that the release screen hides its real-name banner and
        // accepts the posting.
        Store.User student = certified(Store.STUDENT, "发布的学生");
        signIn(student);
        ReleaseSeekTeacherActivity release = launch(ReleaseSeekTeacherActivity.class);
        // The real-name check answers asynchronously, so submitting before the banner is GONE
        // could meet the refusal shown in
        // publishingIsRefusedWithoutARealNameCheckOrWithAShortTitle.
        waitFor("the real-name check", () -> release.findViewById(R.id.ll_no_authentication).getVisibility() == View.GONE);
        // The nanoTime suffix keeps the title unique, which postingTitledOrNull relies on when it
        // asserts at most one match.
        String title = "找声乐老师" + System.nanoTime();
        type(release, R.id.et_title, title);
        choose(release.findViewById(R.id.rl_class_triangle), "初三");
        choose(release.findViewById(R.id.rl_subject_triangle), "声乐");
        type(release, R.id.et_detailed, "准备中考艺术特长");
        click(release.findViewById(R.id.btn_authentication));
        // The release screen finishes only after a successful save, so isFinishing marks the save.
        waitFor("the posting saved", release::isFinishing);
        assertEquals("发布成功", lastToast());
        // Reads the stored record so owner, grade and subject are checked as saved, not only as
        // displayed.
        SeekPaths.Posting saved = postingTitled(title);
        assertEquals(student.id, saved.ownerId);
        assertEquals("初三", saved.grade);
        assertEquals("声乐", saved.teaSubject);

        signIn(certified(Store.TEACHER, "找学生的老师"));
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        // The btnNew tab is the one that holds SeekFragment, and its list is rlv_seek.
        SeekFragment seek = tab(home, R.id.btnNew, SeekFragment.class);
        RecyclerView list = seek.getView().findViewById(R.id.rlv_seek);
        waitFor("the student's posting", () -> row(list, title) != null);
        // The row shows the poster's name.
        assertTrue(texts(row(list, title)).contains("发布的学生"));

        // Picking another grade must drop the row. Picking its own grade again must bring it back,
        // which shows that the filter hid it and not a stale or empty list.
        choose(seek.getView().findViewById(R.id.ll_class), "高一");
        waitFor("the grade filter", () -> row(list, title) == null);
        choose(seek.getView().findViewById(R.id.ll_class), "初三");
        waitFor("the posting back", () -> row(list, title) != null);
        // Clicking a row opens the detail screen from the home activity.
        click(row(list, title));
        TSDetailedActivity detail = next(home, TSDetailedActivity.class);
        waitFor("the detail", () -> text(detail, R.id.tv_title).equals(title));
        assertEquals("准备中考艺术特长", text(detail, R.id.tv_describe));

        // The keyboard's search key, which sends no key event, searches by keyword.
        EditText keyword = seek.getView().findViewById(R.id.et_keyword);
        keyword.setText("钢琴");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword is absent from this posting, so a working search removes the row.
        waitFor("the keyword search", () -> row(list, title) == null);
    }

    @Test
    public void teacherPostsThenClosesEditsAndDeletesIt() {
        Store.User teacher = certified(Store.TEACHER, "发布的老师");
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        // The fragment's menu button stays valid for the whole test, since the home activity and
        // its tab remain open.
        View more = tab(home, R.id.btnNew, SeekFragment.class).getView().findViewById(R.id.rl_more);

        click(more);
        // In this menu rl_release opens the student-seeking release form.
        click(popup().getContentView().findViewById(R.id.rl_release));
        ReleaseSeekStudentActivity release = next(home, ReleaseSeekStudentActivity.class);
        String title = "钢琴陪练招学生" + System.nanoTime();
        type(release, R.id.et_title, title);
        choose(release.findViewById(R.id.rl_class_triangle), "三年级");
        choose(release.findViewById(R.id.rl_subject_triangle), "钢琴");
        // Age and fee fields exist on this form, not on the teacher-seeking one.
        type(release, R.id.et_age, "8");
        type(release, R.id.et_standard, "150");
        type(release, R.id.et_detailed, "考级辅导，一对一");
        click(release.findViewById(R.id.btn_authentication));
        waitFor("the posting saved", release::isFinishing);
        SeekPaths.Posting posting = postingTitled(title);
        // The fee is stored as a BigDecimal. BigDecimal.equals also compares scale, so a stored
        // 150.00 would not equal new BigDecimal("150").
        assertEquals(new BigDecimal("150"), posting.chargeStandard);
        // Age is stored as text in teaYear.
        assertEquals("8", posting.teaYear);

        click(more);
        // In the fragment's menu tv_look_release opens the user's own postings.
        click(popup().getContentView().findViewById(R.id.tv_look_release));
        MyReleaseActivity mine = next(home, MyReleaseActivity.class);
        RecyclerView list = mine.findViewById(R.id.rlv_seek);
        waitFor("my posting", () -> row(list, title) != null);
        // A fresh posting is labelled as open.
        assertTrue(texts(row(list, title)).contains("开启"));

        // The row's own menu reuses the same view ids with other meanings: tv_look_release toggles
        // open or closed, rl_release edits, and seek_student deletes.
        click(row(list, title).findViewById(R.id.rl_more));
        View menu = popup().getContentView();
        assertEquals("关闭发布", texts(menu.findViewById(R.id.tv_look_release)).get(0));
        click(menu.findViewById(R.id.tv_look_release));
        waitFor("closed", () -> texts(row(list, title)).contains("关闭"));
        // The store object is the one the screen changed, so its isopen flag shows the close
        // directly.
        assertFalse(posting.isopen);

        click(row(list, title).findViewById(R.id.rl_more));
        click(popup().getContentView().findViewById(R.id.rl_release));
        // The edit form is started from MyReleaseActivity, so it is looked up from mine.
        ReleaseSeekStudentActivity edit = next(mine, ReleaseSeekStudentActivity.class);
        assertEquals(title, text(edit, R.id.et_title));
        assertEquals("150", text(edit, R.id.et_standard));
        type(edit, R.id.et_standard, "180");
        click(edit.findViewById(R.id.btn_authentication));
        waitFor("the edit saved", edit::isFinishing);
        assertEquals(new BigDecimal("180"), posting.chargeStandard);
        // Editing must update the same record, not add a second posting with this title.
        assertEquals(posting, postingTitled(title));

        click(row(list, title).findViewById(R.id.rl_more));
        click(popup().getContentView().findViewById(R.id.seek_student));
        // Deleting asks for confirmation in an AlertDialog, and tv_confirm accepts it.
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm));
        waitFor("deleted", () -> row(list, title) == null);
        assertTrue(posting.deleted);
    }

    @Test
    public void studentClosesAndDeletesAPostingAndTeachersNoLongerSeeIt() {
        Store.User student = certified(Store.STUDENT, "关闭发布的学生");
        // Two postings are created directly in the store. The one left open lets the teacher's
        // list prove it has loaded before the closed one is checked as absent.
        SeekPaths.Posting open = posting(student, "找国画老师" + System.nanoTime(), "五年级", "美术");
        SeekPaths.Posting posting = posting(student, "找书法老师" + System.nanoTime(), "五年级", "美术");
        signIn(student);
        // No student screen holds SeekFragment, so the own-postings screen is launched directly.
        MyReleaseActivity mine = launch(MyReleaseActivity.class);
        RecyclerView list = mine.findViewById(R.id.rlv_seek);
        waitFor("my posting", () -> row(list, posting.title) != null);
        click(row(list, posting.title).findViewById(R.id.rl_more));
        click(popup().getContentView().findViewById(R.id.tv_look_release));
        // Waits for both the stored flag and the row label, since either may update later.
        waitFor("closed", () -> !posting.isopen && texts(row(list, posting.title)).contains("关闭"));

        // An uncertified teacher can still browse the market.
        signIn(account(Store.TEACHER, "浏览的老师"));
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        RecyclerView teacherList = tab(home, R.id.btnNew, SeekFragment.class).getView().findViewById(R.id.rlv_seek);
        // Waiting for the open posting first means the null check below is made against a loaded
        // list.
        waitFor("the open posting", () -> row(teacherList, open.title) != null);
        assertNull(row(teacherList, posting.title));

        // The student's MyReleaseActivity is still open, so the test carries on in it after
        // signing the student back in.
        signIn(student);
        click(row(list, posting.title).findViewById(R.id.rl_more));
        click(popup().getContentView().findViewById(R.id.seek_student));
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm));
        waitFor("deleted", () -> row(list, posting.title) == null);
        assertTrue(posting.deleted);
    }

    @Test
    public void publishingIsRefusedWithoutARealNameCheckOrWithAShortTitle() {
        // The account is not certified, so the release screen shows its not-certified banner.
        Store.User teacher = account(Store.TEACHER, "未认证的老师");
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        click(tab(home, R.id.btnNew, SeekFragment.class).getView().findViewById(R.id.rl_more));
        click(popup().getContentView().findViewById(R.id.rl_release));
        ReleaseSeekStudentActivity release = next(home, ReleaseSeekStudentActivity.class);
        waitFor("the not-certified banner", () -> release.findViewById(R.id.ll_no_authentication).getVisibility() == View.VISIBLE);

        // Three characters is under the five-character minimum, so the form refuses it at once
        // with a toast.
        type(release, R.id.et_title, "小提琴");
        click(release.findViewById(R.id.btn_authentication));
        assertEquals("标题不得少于5个字", lastToast());

        String title = "小提琴启蒙招生" + System.nanoTime();
        type(release, R.id.et_title, title);
        choose(release.findViewById(R.id.rl_class_triangle), "一年级");
        choose(release.findViewById(R.id.rl_subject_triangle), "小提琴");
        type(release, R.id.et_age, "3");
        type(release, R.id.et_standard, "90");
        type(release, R.id.et_detailed, "零基础也可以");
        click(release.findViewById(R.id.btn_authentication));
        // The real-name refusal comes back asynchronously, so it is awaited instead of read
        // straight away.
        waitFor("the refusal", () -> "请先完成实名认证".equals(lastToast()));
        assertFalse(release.isFinishing());
        // A refused posting leaves no record in the store.
        assertNull(postingTitledOrNull(title));
    }

    @Test
    public void teacherSeesOnlyTheStudentsWhoseContactWasPaid() {
        Store.User student = account(Store.STUDENT, "被找到的学生");
        SeekPaths.Posting found = posting(student, "找美术老师" + System.nanoTime(), "五年级", "美术");
        SeekPaths.Posting notFound = posting(student, "找舞蹈老师" + System.nanoTime(), "五年级", "美术");
        Store.User teacher = account(Store.TEACHER, "找到学生的老师");
        // Records a paid contact for the found posting only. notFound, from the same student,
        // stays unpaid.
        paid(teacher, "contact", 0, found.id);
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        click(tab(home, R.id.btnNew, SeekFragment.class).getView().findViewById(R.id.rl_more));
        View menu = popup().getContentView();
        assertEquals("查看已找到的学生", texts(menu.findViewById(R.id.seek_student)).get(0));
        click(menu.findViewById(R.id.seek_student));

        FoundStudentActivity foundScreen = next(home, FoundStudentActivity.class);
        assertEquals("已找到学生", text(foundScreen, R.id.tv_title));
        RecyclerView list = foundScreen.findViewById(R.id.rlv_seek);
        waitFor("the found student", () -> row(list, found.title) != null);
        assertNull(row(list, notFound.title));
        // A count of 2 is one student row plus the footer, so notFound is not sitting anywhere
        // else in the list.
        assertEquals(2, list.getAdapter().getItemCount()); // the row and the load-more footer

        click(row(list, found.title));
        TSDetailedActivity detail = next(foundScreen, TSDetailedActivity.class);
        waitFor("the contact", () -> text(detail, R.id.tv_phone).equals("联系方式：" + student.mobile));
        // With the contact already paid, the detail screen hides its pay button and shows the
        // phone.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_authentication).getVisibility());
    }

    // ---- helpers

    /** An account whose real-name check was filed and passed staff review at the stand-in. */
    private static Store.User certified(String role, String name) {
        // Sets certState to 1 before the review, and asserts that CertPaths.review succeeds so
        // that a failed setup stops the test here.
        Store.User u = account(role, name);
        u.certState = 1;
        assertTrue(CertPaths.review(backend.store, u, true));
        return u;
    }

    private static SeekPaths.Posting postingTitled(String title) {
        // Fails with the title in the message when nothing matches.
        SeekPaths.Posting p = postingTitledOrNull(title);
        assertNotNull("posting " + title, p);
        return p;
    }

    private static SeekPaths.Posting postingTitledOrNull(String title) {
        List<SeekPaths.Posting> out = new ArrayList<>();
        // Searches only what live() returns from the store's postings domain.
        for (SeekPaths.Posting p : backend.store.domain(SeekPaths.Postings.class).live()) {
            if (title.equals(p.title)) {
                out.add(p);
            }
        }
        // More than one match fails, which is why every test gives its titles a unique suffix.
        assertTrue(out.size() <= 1);
        return out.isEmpty() ? null : out.get(0);
    }

    /** Opens a picker list (grade or subject) once it holds the value, and picks the value. */
    private static void choose(View opener, String value) {
        // One-element arrays let the lambda pass the popup and the index back out, since captured
        // locals must be effectively final.
        final ListPopupWindow[] shown = new ListPopupWindow[1];
        final int[] index = new int[1];
        waitFor(value + " offered", () -> {
            // Each retry reopens the picker, because its items may not have loaded yet.
            click(opener);
            shown[0] = ShadowListPopupWindow.getLatestListPopupWindow();
            ListAdapter items = shown[0].getListView().getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                if (value.equals(items.getItem(i))) {
                    index[0] = i;
                    return true;
                }
            }
            // Dismisses a picker that lacks the value so retries do not stack popups.
            shown[0].dismiss();
            return false;
        });
        // Clicks the matched item in the last popup shown, then idles so the selection's follow-up
        // work runs before the caller continues.
        shown[0].performItemClick(index[0]);
        idle();
    }
}
