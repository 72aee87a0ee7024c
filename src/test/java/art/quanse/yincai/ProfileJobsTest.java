/*
 * Exercises the screens reached from the "my" tab for each role: profile edits, the settings hub
 * and what it opens, feedback, logout, a teacher's personal homepage, the device check and the
 * campus ambassador application. Tests seed backend.store, LessonStore or the MiscPaths state
 * directly, sign in, and click through activities with the shared helpers. They then assert both
 * the screen and what the store or SPUtils holds afterwards. openSettings picks the home activity
 * and tab from the identity saved in SPUtils, so a sign-in must come first.
 */
package art.quanse.yincai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import art.quanse.yincai.activity.AboutActivity;
import art.quanse.yincai.activity.AgreementActivity;
import art.quanse.yincai.activity.AllClassActivity;
import art.quanse.yincai.activity.AllCurriculumActivity;
import art.quanse.yincai.activity.AllTeaOrStuActivity;
import art.quanse.yincai.activity.CameraTestingActivity;
import art.quanse.yincai.activity.CampusAmbassadorActivity;
import art.quanse.yincai.activity.CancellationActivity;
import art.quanse.yincai.activity.ChangeNameActivity;
import art.quanse.yincai.activity.FeedbackActivity;
import art.quanse.yincai.activity.FollowFansActivity;
import art.quanse.yincai.activity.FullImageActivity;
import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.activity.HomePageSetActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.activity.MessageActivity;
import art.quanse.yincai.activity.MyHomepageActivity;
import art.quanse.yincai.activity.SeekTeaOrStuActivity;
import art.quanse.yincai.activity.SetPasswordActivity;
import art.quanse.yincai.activity.SetUpActivity;
import art.quanse.yincai.activity.SignalActivity;
import art.quanse.yincai.activity.SynopsisActivity;
import art.quanse.yincai.activity.UserInformationActivity;
import art.quanse.yincai.backend.LessonStore;
import art.quanse.yincai.backend.MiscPaths;
import art.quanse.yincai.backend.StoragePaths;
import art.quanse.yincai.backend.Store;
import art.quanse.yincai.fragment.MyFragment;
import art.quanse.yincai.util.SPUtils;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The "my" tab's jobs: edit the profile, the settings hub and what it opens, the personal homepage,
 * the device check and the campus ambassador sign-up.
 */
public class ProfileJobsTest extends AppTest {

    @Test
    public void studentChangesNameAndAvatarAndTheMyTabShowsThem() throws Exception {
        Store.User me = account(Store.STUDENT, "小明");
        me.gender = "女";
        signIn(me);
        // The controller is kept so the home activity can later be paused and resumed, which is
        // what makes the "my" tab reload the user.
        ActivityController<HomeActivity> homeRun = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeRun.get();
        click(tab(home, R.id.btnPersonal, MyFragment.class).getView().findViewById(R.id.llPersonalData));
        final UserInformationActivity info = next(home, UserInformationActivity.class);
        waitFor("the name", () -> "小明".equals(text(info, R.id.tv_name)));
        // The gender was set on the account before signIn, so it must come from the stored user.
        waitFor("the account's gender", () -> "女".equals(text(info, R.id.tv_gender)));

        // Name: ChangeNameActivity gets the shown name, saves the new one.
        click(info.findViewById(R.id.rl_name));
        ChangeNameActivity change = next(info, ChangeNameActivity.class);
        assertEquals("小明", text(change, R.id.et_name));
        // Replaces the prefilled name before saving.
        type(change, R.id.et_name, "明明");
        click(change, R.id.tv_over);
        waitFor("the name saved", change::isFinishing);
        assertEquals("修改完成", lastToast());
        assertEquals("明明", me.userName);
        // The new name lands both on the account and in the preference key usetname.
        assertEquals("明明", SPUtils.share().getString("usetname"));

        // Avatar: the album's pick is uploaded to storage and saved as the profile picture.
        click(info.findViewById(R.id.rl_pic));
        // The popup's album button starts a chooser, which pickFile answers with a picture.
        click(popup().getContentView().findViewById(R.id.btn_photo));
        pickFile(info, Intent.ACTION_CHOOSER, picture("avatar"));
        // Waits for the account's profileUrl and the "head" preference to hold the same value, so
        // both the backend and the local copy are updated.
        waitFor("the avatar saved", () -> me.profileUrl != null && me.profileUrl.equals(SPUtils.share().getString("head")));
        // A non-null stored entry shows the picture was actually uploaded to storage.
        assertNotNull(StoragePaths.stored(backend, me.profileUrl));
        // The avatar upload must leave the earlier name change intact.
        assertEquals("明明", me.userName);

        // The intro screen opens from the profile (it keeps nothing).
        click(info.findViewById(R.id.rl_synopsis));
        next(info, SynopsisActivity.class);

        // Back on the "my" tab, getUserInfo brings the new name.
        homeRun.pause().resume();
        // A student's greeting is the name followed by "同学，你好！", so it reflects the renamed user
        // only after the reload.
        waitFor("the greeting", () -> "明明同学，你好！".equals(text(home, R.id.tv_name)));
    }

    @Test
    public void anEmptyNameIsRefusedAndTheScreenStays() {
        Store.User me = account(Store.TEACHER, "赵老师");
        signIn(me);
        // Launched directly with the "name" extra that ChangeNameActivity uses to prefill its
        // field.
        final ChangeNameActivity change = launch(ChangeNameActivity.class, new Intent().putExtra("name", "赵老师"));
        // The close icon empties the name field.
        click(change, R.id.iv_close);
        assertEquals("", text(change, R.id.et_name));
        click(change, R.id.tv_over);
        waitFor("the refusal", () -> "昵称不能为空".equals(lastToast()));
        // A refused save keeps the screen open and changes neither the account nor the stored
        // preference.
        assertFalse(change.isFinishing());
        assertEquals("赵老师", me.userName);
        assertEquals("赵老师", SPUtils.share().getString("usetname"));
    }

    @Test
    public void settingsOpenAboutAgreementPasswordHomepageAndDeletion() {
        signIn(account(Store.STUDENT, "小红"));
        SetUpActivity setUp = openSettings();

        click(setUp.findViewById(R.id.rl_about));
        final AboutActivity about = next(setUp, AboutActivity.class);
        // The about and agreement screens must show the store's text entries under the keys read
        // here, byte for byte.
        waitFor("the about text", () -> backend.store.texts.get(44L).equals(text(about, R.id.tv_about)));
        click(about, R.id.tv_agreement);
        final AgreementActivity agreement = next(about, AgreementActivity.class);
        waitFor("the agreement", () -> backend.store.texts.get(39L).equals(text(agreement, R.id.tv_content)));

        click(setUp.findViewById(R.id.rl_password));
        next(setUp, SetPasswordActivity.class);

        // The homepage settings show the section of the signed-in identity only.
        click(setUp.findViewById(R.id.rl_home_page_set));
        HomePageSetActivity homePageSet = next(setUp, HomePageSetActivity.class);
        // A student is signed in, so only the student section is visible.
        assertEquals(View.VISIBLE, homePageSet.findViewById(R.id.ll_student).getVisibility());
        assertEquals(View.GONE, homePageSet.findViewById(R.id.ll_teacher).getVisibility());
        assertEquals(View.GONE, homePageSet.findViewById(R.id.ll_org).getVisibility());

        click(setUp.findViewById(R.id.rl_cancellation));
        next(setUp, CancellationActivity.class);
    }

    @Test
    public void feedbackListsTheFaqAndOpensAnAnswer() {
        signIn(account(Store.TEACHER, "李老师"));
        SetUpActivity setUp = openSettings();
        click(setUp.findViewById(R.id.rl_feedback));
        final FeedbackActivity feedback = next(setUp, FeedbackActivity.class);
        final RecyclerView list = feedback.findViewById(R.id.feedback_rl);
        // The FAQ holds four entries; its first row's first text is the opening question.
        waitFor("the FAQ", () -> list.getChildCount() == 4);
        assertEquals("如何添加学生？", texts(list.getChildAt(0)).get(0));

        // Tapping the fourth entry opens MessageActivity with that question as title and its
        // answer as content.
        click(list.getChildAt(3));
        MessageActivity answer = next(feedback, MessageActivity.class);
        assertEquals("忘记密码怎么办？", text(answer, R.id.tv_title));
        assertEquals("在登录页点击“忘记密码”，通过短信验证码重设。", text(answer, R.id.tv_content));
    }

    @Test
    public void logOutFromSettingsReturnsToTheLoginScreen() {
        signIn(account(Store.ORG, "小星星琴行"));
        SetUpActivity setUp = openSettings();
        click(setUp.findViewById(R.id.tv_logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The logout dialog must carry this exact question before the yes button is tapped.
        assertEquals("确定要退出登录？", ((android.widget.TextView) confirm.findViewById(R.id.my_dialog_message)).getText().toString());
        click(confirm.findViewById(R.id.my_dialog_yes));

        Intent login = shadowOf(setUp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, and settings finishes, so the
        // signed-in screens do not remain behind it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(setUp.isFinishing());
    }

    @Test
    public void teacherOpensThePersonalHomepageAndItsLists() {
        Store.User teacher = account(Store.TEACHER, "周老师");
        Store.User student = account(Store.STUDENT, "小刚");
        backend.store.addTeaStu(teacher.id, student.id);
        // The lesson store works on the same backend store, so the group and booking are visible
        // to the app.
        LessonStore lessons = LessonStore.of(backend.store);
        lessons.createGroup(teacher, "钢琴一班", "三年级", Collections.singletonList(student.id));
        // The lesson is booked two days in the past for 45 minutes, so it shows among the
        // teacher's past lessons.
        lessons.book(teacher, 0, "钢琴入门", new Date(System.currentTimeMillis() - 2L * 24 * 3600 * 1000), 45,
                Collections.singletonList(student.id));
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        // The avatar on the "my" tab opens the profile screen, which links to the homepage.
        click(tab(home, R.id.btnPersonal, MyFragment.class).getView().findViewById(R.id.iv_pic));
        UserInformationActivity info = next(home, UserInformationActivity.class);
        click(info.findViewById(R.id.rl_homepage));
        final MyHomepageActivity homepage = next(info, MyHomepageActivity.class);

        click(homepage, R.id.ll_class);
        final AllClassActivity classes = next(homepage, AllClassActivity.class);
        waitFor("the classes", () -> shows(classes, "钢琴一班"));

        click(homepage, R.id.ll_curriculum);
        final AllCurriculumActivity curriculum = next(homepage, AllCurriculumActivity.class);
        waitFor("the past lessons", () -> shows(curriculum, "钢琴入门"));

        click(homepage, R.id.ll_see_student);
        final AllTeaOrStuActivity students = next(homepage, AllTeaOrStuActivity.class);
        // The title shows that the shared list screen was opened for a teacher's students.
        assertEquals("TA的全部学生", text(students, R.id.tv_title));
        waitFor("the students", () -> shows(students, "小刚"));

        click(homepage, R.id.ll_fans);
        FollowFansActivity fans = next(homepage, FollowFansActivity.class);
        // Opened from the fans entry, the screen shows the fans view and hides the follow view.
        assertEquals(View.VISIBLE, fans.findViewById(R.id.v_fans).getVisibility());
        assertEquals(View.GONE, fans.findViewById(R.id.v_follow).getVisibility());

        click(homepage, R.id.ll_seek_student);
        next(homepage, SeekTeaOrStuActivity.class);

        RecyclerView jobImages = homepage.findViewById(R.id.rv_job_image);
        // Polls until at least one homework picture is laid out, then opens the first one in the
        // full-screen viewer.
        waitFor("the homework pictures", () -> jobImages.getChildCount() > 0);
        click(jobImages.getChildAt(0));
        FullImageActivity full = next(homepage, FullImageActivity.class);
        // The viewer receives the picture's location in the "path" extra.
        assertNotNull(full.getIntent().getStringExtra("path"));

        click(homepage, R.id.tv_data);
        next(homepage, UserInformationActivity.class);
    }

    @Test
    public void deviceCheckLeadsToTheCameraTest() {
        signIn(account(Store.STUDENT, "小亮"));
        HomeActivity home = launch(HomeActivity.class);
        click(tab(home, R.id.btnPersonal, MyFragment.class).getView().findViewById(R.id.llDeviceProbing));
        SignalActivity signal = next(home, SignalActivity.class);
        assertEquals("设备检测", text(signal, R.id.tvTitle));

        click(signal.findViewById(R.id.tvRestart));
        // Restarting the check only shows a toast here.
        assertEquals("重新检测", lastToast());
        click(signal.findViewById(R.id.tvNext));
        next(signal, CameraTestingActivity.class);
        // Moving on to the camera test leaves the signal screen running underneath.
        assertFalse(signal.isFinishing());
    }

    @Test
    public void studentSignsUpAsCampusAmbassador() {
        Store.User me = account(Store.STUDENT, "小芳");
        signIn(me);
        HomeActivity home = launch(HomeActivity.class);
        click(tab(home, R.id.btnPersonal, MyFragment.class).getView().findViewById(R.id.llCampus));
        final CampusAmbassadorActivity campus = next(home, CampusAmbassadorActivity.class);
        // Not an ambassador: the recruiting poster instead of the ambassador's content.
        waitFor("the poster", () -> campus.findViewById(R.id.ll_content).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, campus.findViewById(R.id.tv_apply).getVisibility());
        assertEquals(View.GONE, campus.findViewById(R.id.tv_applied).getVisibility());

        click(campus.findViewById(R.id.tv_apply));
        waitFor("the sign-up", () -> "报名成功".equals(lastToast()));
        assertEquals(View.VISIBLE, campus.findViewById(R.id.tv_applied).getVisibility());
        assertEquals(View.GONE, campus.findViewById(R.id.tv_apply).getVisibility());
        // Signing up records "1" for this user in the ambassador map of the MiscPaths state.
        assertEquals("1", backend.store.domain(MiscPaths.State.class).ambassadors.get(me.id));
    }

    @Test
    public void rejectedAmbassadorMayApplyAgain() {
        Store.User me = account(Store.STUDENT, "小丽");
        signIn(me);
        MiscPaths.State ambassadors = backend.store.domain(MiscPaths.State.class);
        // Seeded as already applied, so the screen opens in the waiting state.
        ambassadors.ambassadors.put(me.id, "1");

        // Applied and waiting: the applied label, no apply button.
        final CampusAmbassadorActivity waiting = launch(CampusAmbassadorActivity.class);
        waitFor("the state", () -> waiting.findViewById(R.id.tv_apply).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.tv_applied).getVisibility());

        // Rejected: the apply button again, and a new application goes in.
        assertTrue(MiscPaths.reviewAmbassador(backend.store, me, false));
        final CampusAmbassadorActivity rejected = launch(CampusAmbassadorActivity.class);
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.tv_apply).getVisibility());
        click(rejected.findViewById(R.id.tv_apply));
        waitFor("the sign-up", () -> rejected.findViewById(R.id.tv_applied).getVisibility() == View.VISIBLE);
        assertEquals("报名成功", lastToast());
        // The new application sets this user's entry back to "1".
        assertEquals("1", ambassadors.ambassadors.get(me.id));
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** The settings screen, opened from the student's home "my" tab or the teacher's / org's. */
    private static SetUpActivity openSettings() {
        // The identity saved in SPUtils by the sign-in decides which home screen and tab hold the
        // settings entry.
        String role = SPUtils.share().getString("identity");
        FragmentActivity home;
        View my;
        if (Store.STUDENT.equals(role)) {
            home = launch(HomeActivity.class);
            my = tab(home, R.id.btnPersonal, MyFragment.class).getView();
        } else if (Store.TEACHER.equals(role)) {
            home = launch(HomeTeacherActivity.class);
            my = tab(home, R.id.btnPersonal, MyFragment.class).getView();
        } else {
            // An organisation's "my" page sits under the btnAuthentication tab rather than
            // btnPersonal.
            home = launch(art.quanse.yincai.activity.HomeMechanismActivity.class);
            my = tab(home, R.id.btnAuthentication, MyFragment.class).getView();
        }
        click(my.findViewById(R.id.ll_set_up));
        return next(home, SetUpActivity.class);
    }

    private static boolean shows(Activity activity, String text) {
        // Searches every text in the activity's window, so the test needs no knowledge of the
        // screen's list ids.
        return texts(activity.getWindow().getDecorView()).contains(text);
    }
}
