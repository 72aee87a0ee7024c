/*
 * Robolectric tests that drive the account screens through backend.store, which they both seed and
 * read. They cover the update prompt and install, password and WeChat login for each identity,
 * registration, password reset, log out, account deletion and the legal texts, plus one test that
 * calls UserApi directly. Each test sets up state in the store (account, joinOrg,
 * approveDeletion), launches a screen, types into and clicks its views, and follows each newly
 * started screen with next. Asynchronous results are awaited with waitFor on a condition. The
 * SPUtils keys identity, user_id, orgId and the forbidden flags are asserted after login.
 */
package art.quanse.yincai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import art.quanse.yincai.activity.AboutActivity;
import art.quanse.yincai.activity.AgreementActivity;
import art.quanse.yincai.activity.BindMobileActivity;
import art.quanse.yincai.activity.CancellationActivity;
import art.quanse.yincai.activity.CancellationConfirmActivity;
import art.quanse.yincai.activity.ForgetPasswordActivity;
import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.activity.HomeMechanismActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.activity.PerfectActivity;
import art.quanse.yincai.activity.RegisterActivity;
import art.quanse.yincai.activity.SetUpActivity;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.RegisteredBean;
import art.quanse.yincai.api.bean.StudentBean;
import art.quanse.yincai.api.bean.StudentForm;
import art.quanse.yincai.api.from.RegisterStudentForm;
import art.quanse.yincai.api.from.RegisteredForm;
import art.quanse.yincai.backend.Store;
import art.quanse.yincai.fragment.MyFragment;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.UpdateService;
import art.quanse.yincai.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Response;

/** Update, log in (password, WeChat), register, reset password, log out, delete the account, legal texts. */
public class AccountJobsTest extends AppTest {

    // ---- update ----------------------------------------------------------------------------

    @Test
    public void newerBuildIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Raising the backend's latest build above this build (13, as a later test states) makes
        // MainActivity offer the update. The finally block puts back 13 and "1.3.0" so that other
        // tests get no update dialog.
        backend.store.latestBuild = 14;
        backend.store.latestName = "1.4.0 新版本";
        try {
            MainActivity main = launch(MainActivity.class);
            waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            assertEquals("1.4.0 新版本", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());

            // Confirming replaces the text dialog with a progress dialog and starts UpdateService.
            // Robolectric only records a started service, so the test builds the service from the
            // captured intent and starts it itself.
            click(dialog.findViewById(R.id.btn_comfirm));
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(progress.findViewById(R.id.round_progressbar));
            Intent service = shadowOf(application()).getNextStartedService();
            assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);

            // The installer needs the unknown-sources permission first: the app asks for it, then installs.
            waitFor("the unknown-sources settings", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
            assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    shadowOf(main).getNextStartedActivityForResult().intent.getAction());
            // The size check, more than 256 * 1024 bytes, rules out an empty or truncated
            // download.
            File apk = new File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "yincai.apk");
            assertTrue(apk.length() > 256 * 1024);
            assertFalse("the progress dialog closes when the download is done", progress.isShowing());
            // Allowing installs on the shadow package manager and then returning RESULT_OK plays
            // the user granting the permission in settings. Only after that result does the
            // install intent follow.
            shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
            shadowOf(main).receiveResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), Activity.RESULT_OK, null);

            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The package is handed over as a content uri from the app's FileProvider with this
            // authority, not as a file path.
            assertEquals("art.quanse.yincai.fileprovider", install.getData().getAuthority());
        } finally {
            backend.store.latestBuild = 13;
            backend.store.latestName = "1.3.0";
        }
    }

    // ---- log in with a password ------------------------------------------------------------

    @Test
    public void studentLogsInAndThePasswordIsRemembered() {
        Store.User student = account(Store.STUDENT, "小明");
        MainActivity main = launch(MainActivity.class);
        type(main, R.id.et_mobile, student.mobile);
        type(main, R.id.et_password, "pass1234");
        ((CheckBox) main.findViewById(R.id.remember_pwd)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.read)).setChecked(true);
        // No identity tab is clicked, so the student tab, which is preselected, is the one that
        // logs in here.
        click(main, R.id.tv_login);

        next(main, HomeActivity.class);
        // After login, identity is saved capitalised ("Student"), while the WeChat flow writes
        // lower-case "student" before leaving for WeChat.
        assertEquals("Student", SPUtils.share().getString("identity"));
        assertEquals(student.id, SPUtils.share().getLong("user_id"));
        assertEquals("小明", SPUtils.share().getString("usetname"));
        // The token kept by HttpUtils must map back to this user in the store, which shows the
        // session from the login response was saved.
        assertEquals(student, backend.store.userForToken(HttpUtils.getToken(application())));

        // A second launch fills the fields with the remembered mobile and password. The next
        // assertion requires that pass1234 is not kept as a plain value in the default shared
        // preferences.
        MainActivity again = launch(MainActivity.class);
        assertEquals(student.mobile, text(again, R.id.et_mobile));
        assertEquals("pass1234", text(again, R.id.et_password));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(again).getAll().containsValue("pass1234"));
    }

    @Test
    public void teacherWithoutAnOrgLogsIn() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        // An old orgId of 77 is stored first so the test can see login reset it to 0 for a teacher
        // who belongs to no org.
        SPUtils.share().put("orgId", 77L);
        MainActivity main = loginAs(R.id.bt_teacher, teacher.mobile, "pass1234");

        next(main, HomeTeacherActivity.class);
        assertEquals("Teacher", SPUtils.share().getString("identity"));
        assertEquals(0L, SPUtils.share().getLong("orgId"));
        // getBoolean is read with a default of true, so false here proves that login wrote
        // claForbidden=false explicitly.
        assertFalse(SPUtils.share().getBoolean("claForbidden", true));
    }

    @Test
    public void teacherInAnOrgGetsTheOrgsLimits() {
        Store.User org = account(Store.ORG, "星光琴行");
        Store.User teacher = account(Store.TEACHER, "李老师");
        // joinOrg links the teacher to the org. The returned relation carries the per-teacher
        // limits that login copies into SPUtils.
        Store.OrgTea rel = backend.store.joinOrg(org, teacher);
        rel.claForbidden = true;
        MainActivity main = loginAs(R.id.bt_teacher, teacher.mobile, "pass1234");

        next(main, HomeTeacherActivity.class);
        assertEquals(org.id, SPUtils.share().getLong("orgId"));
        assertTrue(SPUtils.share().getBoolean("claForbidden", true));
        // stuForbidden was left unset on the relation and still reads false against a default of
        // true, so it was written too.
        assertFalse(SPUtils.share().getBoolean("stuForbidden", true));
    }

    @Test
    public void orgLogsIn() {
        Store.User org = account(Store.ORG, "星光琴行");
        MainActivity main = loginAs(R.id.bt_mechanism, org.mobile, "pass1234");

        next(main, HomeMechanismActivity.class);
        assertEquals("Org", SPUtils.share().getString("identity"));
        // For an org, its own user id is stored as orgId.
        assertEquals(org.id, SPUtils.share().getLong("orgId"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        Store.User student = account(Store.STUDENT, "小明");
        MainActivity main = loginAs(R.id.bt_student, student.mobile, "wrong-pass");

        // The toast text matches the errmsg the API test below receives for a wrong password.
        waitFor("the refusal", () -> "密码错误".equals(lastToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    // ---- the login screen's privacy text and the agree box ------------------------------------

    @Test
    public void loginWaitsForTheAgreementShownInThePrivacyDialog() throws Exception {
        Store.User student = account(Store.STUDENT, "小明");
        MainActivity main = launch(MainActivity.class);
        type(main, R.id.et_mobile, student.mobile);
        type(main, R.id.et_password, "pass1234");
        // The agree box is left unticked, so the tap is refused on the device with a toast and no
        // screen starts.
        click(main, R.id.tv_login);
        assertEquals("请先阅读并同意协议", lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The value MainActivity holds as rule must equal store text 39, which loads after launch.
        waitFor("the privacy text", () -> backend.store.texts.get(39L).equals(field(main, "rule")));
        assertNull("build 13 is this build: no update offered", ShadowAlertDialog.getLatestAlertDialog());
        click(main, R.id.tv_privacy);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(backend.store.texts.get(39L), ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        // Tapping tv_know in the privacy dialog also ticks the agree box, after which the same
        // login tap goes through.
        click(dialog.findViewById(R.id.tv_know));
        assertTrue(((CheckBox) main.findViewById(R.id.read)).isChecked());

        click(main, R.id.tv_login);
        next(main, HomeActivity.class);
    }

    // ---- WeChat login ----------------------------------------------------------------------

    @Test
    public void studentLogsInWithWeChat() {
        // Binding this openid to the student means a WeChat code issued for it logs this account
        // in.
        Store.User student = account(Store.STUDENT, "小红");
        student.wxOpenid = "openid-" + student.id;
        // FakeWeChat is installed before launch. The tap below is then expected to start an
        // activity in the com.tencent.mm package.
        FakeWeChat.install();
        MainActivity main = launch(MainActivity.class);
        ((CheckBox) main.findViewById(R.id.read)).setChecked(true);
        click(main, R.id.iv_wx_login);
        // The login screen records the chosen identity in lower case before handing over to
        // WeChat. WXEntryActivity later replaces it with the capitalised form.
        assertEquals("student", SPUtils.share().getString("identity"));
        Intent toWeChat = shadowOf(application()).getNextStartedActivity();
        assertNotNull("the auth request goes to WeChat", toWeChat);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());

        // weChatAnswers delivers WeChat's reply carrying a code for this openid. That reply leads
        // to this student's session and the home screen.
        WXEntryActivity entry = weChatAnswers(student.wxOpenid);
        next(entry, HomeActivity.class);
        assertEquals("Student", SPUtils.share().getString("identity"));
        assertEquals(student.id, SPUtils.share().getLong("user_id"));
        assertEquals("小红", SPUtils.share().getString("usetname"));
        assertEquals(student, backend.store.userForToken(HttpUtils.getToken(application())));
    }

    @Test
    public void cancellingTheWeChatLoginClosesWithoutAskingTheServer() {
        SPUtils.share().put("identity", "student");
        WXEntryActivity entry = launch(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.state = "wechat_sdk_paidchat_quanse";
        // onResp is called directly with the cancel code, as WeChat would after the user backs out
        // of the auth screen.
        entry.onResp(resp);
        assertTrue("a cancelled login closes at once, with no login request", entry.isFinishing());
    }

    @Test
    public void newWeChatTeacherBindsAMobile() {
        // identity is set the way the login screen leaves it, which chooses the teacher role for
        // the new WeChat user.
        SPUtils.share().put("identity", "teacher");
        // nanoTime makes the openid unknown to the store, so the flow goes to BindMobileActivity
        // instead of a home screen.
        WXEntryActivity entry = weChatAnswers("openid-new-" + System.nanoTime());
        BindMobileActivity bind = next(entry, BindMobileActivity.class);

        String mobile = newMobile();
        type(bind, R.id.et_mobile, mobile);
        click(bind, R.id.tv_get_code);
        // The SMS code is read from the store, since no message is actually delivered.
        waitFor("the SMS code", () -> backend.store.lastSmsCode(mobile) != null);
        type(bind, R.id.et_code, backend.store.lastSmsCode(mobile));
        click(bind, R.id.tv_bind);

        next(bind, HomeTeacherActivity.class);
        Store.User teacher = backend.store.findUser(Store.TEACHER, mobile);
        assertNotNull(teacher);
        // Binding creates a teacher under this mobile and attaches the WeChat openid to it.
        assertNotNull(teacher.wxOpenid);
        assertEquals("Teacher", SPUtils.share().getString("identity"));
        assertEquals(teacher.id, SPUtils.share().getLong("user_id"));
        assertEquals(0L, SPUtils.share().getLong("orgId"));
    }

    // ---- register ---------------------------------------------------------------------------

    @Test
    public void studentRegistersWithTheSmsCode() {
        // The earlier student's gender 女 and grade 5 are set so that the end of the test can show
        // PerfectActivity edits the new account, not the session left on the phone.
        Store.User earlier = account(Store.STUDENT, "小明");
        earlier.gender = "女";
        earlier.grade = "5";
        signIn(earlier); // logging out leaves the earlier account's session stored on the phone
        RegisterActivity register = openRegister();
        String mobile = newMobile();
        // These are the student form's field and button ids. The org form has its own set, as
        // orgRegisters shows.
        askSmsCode(register, R.id.et_mobile, R.id.et_img_code, R.id.btn_testing, mobile);
        type(register, R.id.et_call, "小刚");
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_code, backend.store.lastSmsCode(mobile));
        click(register, R.id.tv_login);

        PerfectActivity perfect = next(register, PerfectActivity.class);
        Store.User student = backend.store.findUser(Store.STUDENT, mobile);
        assertEquals("小刚", student.userName);
        // The store holds the password exactly as typed.
        assertEquals("secret1", student.password);
        click(perfect, R.id.tv_man);
        click(perfect, R.id.ll_grade);
        // Item index 2 of the grade list is the third grade: the label shows 3年级 and the store
        // receives "3", so item n is saved as n + 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("3年级", text(perfect, R.id.tv_grade));
        click(perfect, R.id.tv_over);

        // Finishing the profile returns to the login screen rather than opening a home screen.
        next(perfect, MainActivity.class);
        assertEquals("男", student.gender);
        assertEquals("3", student.grade);
        assertEquals("女", earlier.gender);
        assertEquals("5", earlier.grade);
    }

    @Test
    public void teacherRegistersWithAnInviteCode() {
        RegisterActivity register = openRegister();
        // Choosing the teacher tab reveals the invite-code field.
        click(register, R.id.bt_teacher);
        assertTrue(register.findViewById(R.id.ll_inviteCode).isShown());
        String mobile = newMobile();
        askSmsCode(register, R.id.et_mobile, R.id.et_img_code, R.id.btn_testing, mobile);
        type(register, R.id.et_call, "赵老师");
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_code, backend.store.lastSmsCode(mobile));
        type(register, R.id.et_inviteCode, "INV42");
        click(register, R.id.tv_login);

        PerfectActivity perfect = next(register, PerfectActivity.class);
        assertEquals("teacher", perfect.getIntent().getStringExtra("identity"));
        // A teacher's profile screen has no grade row.
        assertFalse(perfect.findViewById(R.id.ll_grade).isShown());
        Store.User teacher = backend.store.findUser(Store.TEACHER, mobile);
        // The invite code is sent with the registration and stored on the teacher.
        assertEquals("INV42", teacher.inviteCode);
        click(perfect, R.id.tv_woman);
        click(perfect, R.id.tv_over);
        next(perfect, MainActivity.class);
        assertEquals("女", teacher.gender);
    }

    @Test
    public void orgRegisters() {
        RegisterActivity register = openRegister();
        click(register, R.id.bt_mechanism);
        String mobile = newMobile();
        // The org form has separate mobile, captcha and send ids, which is why askSmsCode takes
        // them as arguments.
        askSmsCode(register, R.id.et_mechanism_mobile, R.id.et_org_img_code, R.id.btn_mechanism_testing, mobile);
        type(register, R.id.et_mechanism_name, "彩虹音乐学校");
        type(register, R.id.et_mechanism_userName, "陈校长");
        type(register, R.id.et_mechanism_password, "secret1");
        type(register, R.id.et_mechanism_code, backend.store.lastSmsCode(mobile));
        click(register, R.id.tv_register);

        // An org registration skips the profile screen: the form closes with a toast instead.
        waitFor("the screen to close", register::isFinishing);
        assertEquals("注册成功", lastToast());
        Store.User org = backend.store.findUser(Store.ORG, mobile);
        assertEquals("彩虹音乐学校", org.orgName);
        assertEquals("陈校长", org.name);
    }

    @Test
    public void registrationRefusesAWrongCaptchaAndAWrongSmsCode() {
        RegisterActivity register = openRegister();
        String mobile = newMobile();
        type(register, R.id.et_mobile, mobile);
        waitFor("the captcha", () -> backend.store.captchaCode(mobile) != null);
        // 0000 is typed as the wrong captcha. After the refusal, no SMS code exists for this
        // mobile.
        type(register, R.id.et_img_code, "0000");
        click(register, R.id.btn_testing);
        waitFor("the captcha refusal", () -> "图形验证码错误".equals(lastToast()));
        assertNull(backend.store.lastSmsCode(mobile));

        // askSmsCode waits for a fresh captcha that differs from the one held before it types the
        // mobile again.
        askSmsCode(register, R.id.et_mobile, R.id.et_img_code, R.id.btn_testing, mobile);
        String code = backend.store.lastSmsCode(mobile);
        type(register, R.id.et_call, "小刚");
        type(register, R.id.et_password, "secret1");
        // Whichever of 000000 and 111111 differs from the issued code is typed, so the typed code
        // is wrong on every run.
        type(register, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.tv_login);
        waitFor("the SMS refusal", () -> "短信验证码错误".equals(lastToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
        // A refused SMS code creates no account.
        assertNull(backend.store.findUser(Store.STUDENT, mobile));
    }

    @Test
    public void theCodeButtonComesBackOnTheFormThatAskedForTheCode() {
        RegisterActivity register = openRegister();
        askSmsCode(register, R.id.et_mobile, R.id.et_img_code, R.id.btn_testing, newMobile());
        // The send button stops being clickable while its countdown runs.
        waitFor("the countdown", () -> !register.findViewById(R.id.btn_testing).isClickable());
        // Switching to the org form and idling 61 seconds lets the countdown finish while the
        // student form is hidden. Back on the student form, the button must read 获取 and accept
        // taps again.
        click(register, R.id.bt_mechanism);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(register, R.id.bt_student);
        assertEquals("获取", text(register, R.id.btn_testing));
        assertTrue(register.findViewById(R.id.btn_testing).isClickable());
    }

    // ---- reset a forgotten password --------------------------------------------------------

    @Test
    public void teacherResetsAForgottenPassword() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_forget);
        ForgetPasswordActivity forget = next(main, ForgetPasswordActivity.class);
        // The teacher tab decides which account's password this mobile resets.
        click(forget, R.id.bt_teacher);
        askSmsCode(forget, R.id.et_mobile, R.id.et_img_code, R.id.btn_testing, teacher.mobile);
        type(forget, R.id.et_password, "newpass9");
        type(forget, R.id.et_new_password, "newpass9");
        type(forget, R.id.et_code, backend.store.lastSmsCode(teacher.mobile));
        click(forget, R.id.tv_change);

        waitFor("the screen to close", forget::isFinishing);
        assertEquals("修改成功", lastToast());
        // The store's teacher object itself now holds the new password, which confirms the reset
        // reached the server.
        assertEquals("newpass9", teacher.password);
    }

    // ---- log out ----------------------------------------------------------------------------

    @Test
    public void studentLogsOutFromMyTab() {
        signIn(account(Store.STUDENT, "小明"));
        HomeActivity home = launch(HomeActivity.class);
        // tab switches to the personal tab and returns its MyFragment, whose view holds the
        // log-out icon.
        click(tab(home, R.id.btnPersonal, MyFragment.class).getView().findViewById(R.id.iv_logout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录？", ((TextView) dialog.findViewById(R.id.my_dialog_message)).getText().toString());
        // Yes leads back to MainActivity, finishes HomeActivity and closes the dialog.
        click(dialog.findViewById(R.id.my_dialog_yes));

        next(home, MainActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(dialog.isShowing());
    }

    // ---- delete the account -----------------------------------------------------------------

    @Test
    public void studentAsksForDeletionAndConfirmsItOnceApproved() {
        Store.User student = account(Store.STUDENT, "小明");
        SetUpActivity setUp = openSetUp(student);
        click(setUp, R.id.rl_cancellation);
        CancellationActivity cancellation = next(setUp, CancellationActivity.class);
        type(cancellation, R.id.etMobile, student.mobile);
        waitFor("the captcha", () -> backend.store.captchaCode(student.mobile) != null);
        type(cancellation, R.id.et_img_code, backend.store.captchaCode(student.mobile));
        click(cancellation, R.id.tv_code);
        waitFor("the SMS code", () -> backend.store.lastSmsCode(student.mobile) != null);
        type(cancellation, R.id.etCode, backend.store.lastSmsCode(student.mobile));
        type(cancellation, R.id.et_reason, "不再学琴");
        click(cancellation, R.id.tv_determine);
        // The deletion request is sent only after tv_confirm is tapped in the dialog that follows.
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm));

        CancellationConfirmActivity review = next(cancellation, CancellationConfirmActivity.class);
        // The request is only pending at this point. The store holds the state and the reason, and
        // the confirmation screen shows its in-progress panel.
        assertEquals(Store.DELETION_PENDING, student.deletionState);
        assertEquals("不再学琴", student.deletionReason);
        assertTrue(review.findViewById(R.id.ll_examine_ing).isShown());

        // approveDeletion(student, true) approves the request in the store. The next login then
        // goes from HomeActivity straight to the confirmation screen with the final-cancellation
        // panel.
        backend.store.approveDeletion(student, true);
        MainActivity main = loginAs(R.id.bt_student, student.mobile, "pass1234");
        HomeActivity home = next(main, HomeActivity.class);
        CancellationConfirmActivity confirm = next(home, CancellationConfirmActivity.class);
        assertTrue(confirm.findViewById(R.id.ll_cancellation).isShown());
        click(confirm, R.id.tv_confirm_cancellation);

        next(confirm, MainActivity.class);
        // Confirming marks the user deleted, and findUser no longer returns it.
        assertTrue(student.deleted);
        assertNull(backend.store.findUser(Store.STUDENT, student.mobile));
    }

    @Test
    public void deletionRequestIsWithdrawn() {
        Store.User student = account(Store.STUDENT, "小明");
        // The pending state is set both in the store and under the message key in SPUtils. With
        // both set, launching HomeActivity opens the confirmation screen.
        student.deletionState = Store.DELETION_PENDING;
        signIn(student);
        SPUtils.share().put("message", Store.DELETION_PENDING);
        HomeActivity home = launch(HomeActivity.class);
        CancellationConfirmActivity review = next(home, CancellationConfirmActivity.class);
        click(review, R.id.tv_cancel_cancellation);

        waitFor("the screen to close", review::isFinishing);
        // Withdrawing clears the store's state to null and rewrites message to NO_DELETION.
        assertNull(student.deletionState);
        assertEquals(Store.NO_DELETION, SPUtils.share().getString("message"));
    }

    // ---- about and agreement texts ---------------------------------------------------------

    @Test
    public void aboutAndAgreementTextsAreShown() {
        SetUpActivity setUp = openSetUp(account(Store.STUDENT, "小明"));
        click(setUp, R.id.rl_about);
        AboutActivity about = next(setUp, AboutActivity.class);
        // Store text 44 is the about text and 39 is the agreement text, the same 39 that the login
        // screen's privacy dialog shows.
        waitFor("the about text", () -> backend.store.texts.get(44L).equals(text(about, R.id.tv_about)));

        click(about, R.id.tv_agreement);
        AgreementActivity agreement = next(about, AgreementActivity.class);
        waitFor("the agreement text", () -> backend.store.texts.get(39L).equals(text(agreement, R.id.tv_content)));
    }

    // ---- the API layer against the stand-in ------------------------------------------

    @Test
    public void apiRegistersAStudentWithTheIssuedSmsCodeThenLogsIn() throws Exception {
        // Calls UserApi directly through the app's HTTP setup, without any screen.
        UserApi api = HttpUtils.create(application()).create(UserApi.class);
        String mobile = newMobile();
        // pictrueV5 issues the picture captcha for this mobile, and the store then returns it
        // through captchaCode.
        assertEquals(200, api.pictrueV5(mobile).execute().code());
        RegisteredForm codeForm = new RegisteredForm();
        codeForm.setMobile(mobile);
        codeForm.setRole("student");
        // The captcha is copied from the store, as a user would read it off the picture.
        codeForm.setImgVerfyCode(backend.store.captchaCode(mobile));
        Response<Hs<RegisteredBean>> sent = api.codeV4(codeForm).execute();
        assertEquals(0, sent.body().getErrcode());
        // errcode 0 together with a true value means the SMS code was sent.
        assertTrue(sent.body().getBean().isValue());

        RegisterStudentForm form = new RegisterStudentForm();
        form.setUserName("小刚");
        form.setMobile(mobile);
        form.setPassword("secret1");
        form.setCode(backend.store.lastSmsCode(mobile));
        form.setPlatform("android");
        assertEquals(0, api.student(form).execute().body().getErrcode());

        StudentForm login = new StudentForm();
        login.setUsername(mobile);
        login.setPassword("secret1");
        Hs<StudentBean> in = api.loginStudent(login).execute().body();
        assertEquals(0, in.getErrcode());
        assertEquals("小刚", in.getBean().getLogin().getUser().getUserName());
        // getSession3 is the token that the store maps back to the newly registered student.
        assertEquals(backend.store.findUser(Store.STUDENT, mobile), backend.store.userForToken(in.getBean().getLogin().getSession3()));

        login.setPassword("secret2");
        Hs<StudentBean> refused = api.loginStudent(login).execute().body();
        // A wrong password yields errmsg 密码错误 and no bean.
        assertEquals("密码错误", refused.getErrmsg());
        assertNull(refused.getBean());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity with an identity tab chosen, the agree box ticked and the login tapped. */
    private static MainActivity loginAs(int identityTab, String mobile, String password) {
        MainActivity main = launch(MainActivity.class);
        click(main, identityTab);
        type(main, R.id.et_mobile, mobile);
        type(main, R.id.et_password, password);
        ((CheckBox) main.findViewById(R.id.read)).setChecked(true);
        click(main, R.id.tv_login);
        return main;
    }

    /** The student's home screen, its "my" tab, and the settings it opens. */
    private static SetUpActivity openSetUp(Store.User student) {
        signIn(student);
        HomeActivity home = launch(HomeActivity.class);
        click(tab(home, R.id.btnPersonal, MyFragment.class).getView().findViewById(R.id.ll_set_up));
        return next(home, SetUpActivity.class);
    }

    private static RegisterActivity openRegister() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_register);
        return next(main, RegisterActivity.class);
    }

    /** Types the mobile (which loads a new picture captcha), reads and types the captcha, asks for the SMS code. */
    private static void askSmsCode(Activity screen, int mobileField, int captchaField, int sendButton, String mobile) {
        // The captcha held before typing is remembered so that the wait below accepts only a newly
        // issued one. Typing the mobile requests a new picture, and an older code could otherwise
        // be typed too soon.
        String earlier = backend.store.captchaCode(mobile);
        type(screen, mobileField, mobile);
        waitFor("the captcha", () -> backend.store.captchaCode(mobile) != null
                && !backend.store.captchaCode(mobile).equals(earlier));
        type(screen, captchaField, backend.store.captchaCode(mobile));
        click(screen, sendButton);
        // Returns once the store holds an SMS code; callers then read it with lastSmsCode.
        waitFor("the SMS code", () -> backend.store.lastSmsCode(mobile) != null);
    }

    /** WeChat's reply to the auth request: WXEntryActivity receives a SendAuth.Resp with a code for the openid. */
    private static WXEntryActivity weChatAnswers(String openid) {
        WXEntryActivity entry = launch(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 marks success. wxCode issues a code tied to the openid, which the app then
        // uses to log in.
        resp.errCode = 0;
        resp.code = backend.store.wxCode(openid);
        // Every reply in these tests, including the cancelled one, carries this same state string.
        resp.state = "wechat_sdk_paidchat_quanse";
        entry.onResp(resp);
        return entry;
    }
}
