/*
 * Each test signs in an account of one role (student, teacher or organisation), launches that
 * role's home activity and hands its pager, its tab buttons and the expected fragment classes to
 * one shared check. The check needs the tabs and the pages in the same order, because the index of
 * a tab in the array is the pager item it must select. It also needs the adapter to have exactly
 * as many pages as there are tabs.
 */
package art.quanse.yincai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.activity.HomeMechanismActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.backend.Store;
import art.quanse.yincai.fragment.ClassFragment;
import art.quanse.yincai.fragment.CurriculumFragment;
import art.quanse.yincai.fragment.MyFragment;
import art.quanse.yincai.fragment.RechargeFragment;
import art.quanse.yincai.fragment.SeekFragment;
import art.quanse.yincai.fragment.ShopFragment;
import art.quanse.yincai.fragment.StudentClassFragment;
import art.quanse.yincai.fragment.StudentFragment;
import art.quanse.yincai.fragment.StudentManageFragment;
import art.quanse.yincai.fragment.StudentTaskFragment;
import art.quanse.yincai.fragment.TaskFragment;
import art.quanse.yincai.fragment.TeacherCurriculumFragment;
import art.quanse.yincai.fragment.TeacherManageFragment;
import art.quanse.yincai.fragment.TimetableManageFragment;

import org.junit.Test;

/** The three home screens after sign-in: each tab button shows its page of the home pager. */
public class HomeScreensTest extends AppTest {

    @Test
    public void studentHomeShowsItsFourPages() {
        // The role decides which home screen the account may open; the student gets four tabs.
        signIn(account(Store.STUDENT, "小明"));
        HomeActivity home = launch(HomeActivity.class);

        // Tab i must show pages[i], so the two lists are in step: btnPersonal, the fourth tab,
        // must show MyFragment.
        assertTabsShowPages(home, R.id.homePager,
                new int[]{R.id.btnCurriculum, R.id.btnTask, R.id.btnClass, R.id.btnPersonal},
                CurriculumFragment.class, StudentTaskFragment.class, StudentClassFragment.class, MyFragment.class);
    }

    @Test
    public void teacherHomeShowsItsSevenPages() {
        // A teacher account made here belongs to no organisation, which is why the recharge tab
        // below is visible.
        signIn(account(Store.TEACHER, "王老师"));
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);

        // A teacher of no organisation buys time: the recharge tab is there.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnRecharge).getVisibility());
        assertTabsShowPages(home, R.id.homePager,
                new int[]{R.id.btnCurriculum, R.id.btnTask, R.id.btnClass, R.id.btnStudent, R.id.btnRecharge,
                        R.id.btnNew, R.id.btnPersonal},
                TeacherCurriculumFragment.class, TaskFragment.class, ClassFragment.class, StudentFragment.class,
                RechargeFragment.class, SeekFragment.class, MyFragment.class);
    }

    @Test
    public void orgHomeShowsItsSixPages() {
        // An organisation's home uses its own pager id, mHomePager, rather than homePager.
        signIn(account(Store.ORG, "音才琴行"));
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);

        // The last tab, btnAuthentication, is expected to show MyFragment, the same page class the
        // other two homes show on their personal tab.
        assertTabsShowPages(home, R.id.mHomePager,
                new int[]{R.id.btnTimetable, R.id.btnTeacherManage, R.id.btnStudent, R.id.btnRecharge, R.id.btnShop,
                        R.id.btnAuthentication},
                TimetableManageFragment.class, TeacherManageFragment.class, StudentManageFragment.class,
                RechargeFragment.class, ShopFragment.class, MyFragment.class);
    }

    /** Taps the tabs from the last to the first; each shows its page, a fragment of the expected class. */
    private static void assertTabsShowPages(FragmentActivity home, int pagerId, int[] tabs, Class<?>... pages) {
        ViewPager pager = home.findViewById(pagerId);
        // Fails early if the adapter holds more or fewer pages than the expected classes, before
        // any tab is tapped.
        assertEquals(pages.length, pager.getAdapter().getCount());
        // The pager starts on page 0, so tapping tab 0 first would prove nothing. Going from the
        // last tab down makes every tap move the pager; the first tap, for example, goes from 0 to
        // the last index.
        assertEquals(0, pager.getCurrentItem());
        for (int i = tabs.length - 1; i >= 0; i--) {
            View tab = home.findViewById(tabs[i]);
            click(tab);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tab.isSelected());
            // FragmentPagerAdapter tags each page it creates as "android:switcher:<pager
            // id>:<position>", so this finds the fragment the adapter made for position i. A page
            // that was never created is not found.
            Fragment page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + i);
            assertNotNull("page " + i, page);
            assertTrue(page.getClass().getSimpleName() + " at page " + i, pages[i].isInstance(page));
            // FragmentPagerAdapter gives the user-visible hint only to its current item, so a true
            // hint shows that this page, not just some page, is the one on screen.
            assertTrue(page.isAdded() && page.getView() != null && page.getUserVisibleHint());
        }
    }
}
