package art.quanse.yincai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import art.quanse.yincai.activity.AuthenticationActivity;
import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.activity.HomeMechanismActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.activity.Html5Activity;
import art.quanse.yincai.activity.OrgCertificationActivity;
import art.quanse.yincai.activity.PersonalCertificationActivity;
import art.quanse.yincai.activity.SAuthenticationActivity;
import art.quanse.yincai.activity.SystemMessageActivity;
import art.quanse.yincai.activity.TAuthenticationActivity;
import art.quanse.yincai.activity.UnderReviewActivity;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.from.PersonalForm;
import art.quanse.yincai.backend.CertPaths;
import art.quanse.yincai.backend.StoragePaths;
import art.quanse.yincai.backend.Store;
import art.quanse.yincai.fragment.MyFragment;
import art.quanse.yincai.fragment.ShopFragment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Real-name checks of students and teachers, org certification (company or personal, with
 * the face check and its daily limit), messages, and the org's mini-program shop.
 */
public class CertJobsTest extends AppTest {

    @Test
    public void studentPassesTheRealNameCheckWithIdPhotos() {
        Store.User stu = account(Store.STUDENT, "xiaoming");
        signIn(stu);
        HomeActivity home = launch(HomeActivity.class);
        View my = tab(home, R.id.btnPersonal, MyFragment.class).getView();
        click(my.findViewById(R.id.llSeekStudent));
        SAuthenticationActivity form = next(home, SAuthenticationActivity.class);
        // Waits for the rule text to arrive, so the screen's first load has landed before any slot
        // is tapped; the two panels being hidden shows the form starts with nothing filed.
        waitFor("the rule text", () -> text(form, R.id.tv_rule).contains("找老师"));
        assertFalse(form.findViewById(R.id.ll_authentication_in).isShown());
        assertFalse(form.findViewById(R.id.ll_authentication_fail).isShown());

        pickFromAlbum(form, R.id.rl_positive, picture("front"));
        takePhoto(form, R.id.rl_verso, picture("back"));
        type(form, R.id.et_name, "王小明");
        // For these 17 digits the weighted sum is 123, and 123 % 11 is 2, so idNumber appends 'X'.
        type(form, R.id.et_number, idNumber("11010520080301123"));
        click(form.findViewById(R.id.btn_again));

        waitFor("the in-review panel", () -> form.findViewById(R.id.ll_authentication_in).isShown());
        assertEquals(1, stu.certState);
        CertPaths.Filing filed = cert().last(stu.id);
        assertEquals("王小明", filed.realName);
        assertEquals(2, filed.files.size());
        for (String url : filed.files) {
            assertNotNull(StoragePaths.stored(backend, url));
        }
    }

    @Test
    public void teacherCertificationHidesTheEntryOnceApproved() {
        Store.User tea = account(Store.TEACHER, "laowang");
        signIn(tea);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        View my = tab(home, R.id.btnPersonal, MyFragment.class).getView();
        View entry = my.findViewById(R.id.llSeekStudent);
        click(entry);
        TAuthenticationActivity form = next(home, TAuthenticationActivity.class);
        waitFor("the rule text", () -> text(form, R.id.tv_rule).contains("求职"));

        pickFromAlbum(form, R.id.rl_positive, picture("front"));
        pickFromAlbum(form, R.id.rl_verso, picture("back"));
        type(form, R.id.et_name, "王老师");
        type(form, R.id.et_number, idNumber("44030519850612345"));
        click(form.findViewById(R.id.btn_again));
        waitFor("the in-review panel", () -> form.findViewById(R.id.ll_authentication_in).isShown());
        assertEquals(1, tea.certState);

        // Approves the filing directly at the store; the tab switch away and back makes the
        // personal page show again, and the wait gives its reload time to hide the entry.
        assertTrue(CertPaths.review(backend.store, tea, true));
        click(home, R.id.btnCurriculum);
        click(home, R.id.btnPersonal);
        // entry was found before the tabs switched, so this watches the same view the page showed
        // first.
        waitFor("the certify entry to hide", () -> entry.getVisibility() == View.GONE);
    }

    @Test
    public void orgCertifiesAsCompanyThroughTheFaceCheck() {
        Store.User org = account(Store.ORG, "yinyue");
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);
        View my = tab(home, R.id.btnAuthentication, MyFragment.class).getView();
        click(my.findViewById(R.id.llOrg));
        AuthenticationActivity choose = next(home, AuthenticationActivity.class);
        click(choose.findViewById(R.id.tv_org));
        OrgCertificationActivity form = next(choose, OrgCertificationActivity.class);

        // Kept to compare with the identity number on the filing.
        String id = idNumber("32010219800101001");
        type(form, R.id.et_company_name, "音悦艺术培训有限公司");
        pickFromAlbum(form, R.id.ll_license, picture("licence"));
        takePhoto(form, R.id.ll_nvq, picture("qualification"));
        type(form, R.id.et_name, "李四");
        type(form, R.id.et_idCard, id);
        click(form.findViewById(R.id.tv_verification));

        // The form finishes itself on success, so its finishing is the signal that the submit's
        // answer has come back.
        waitFor("the form to close", form::isFinishing);
        assertEquals("认证信息已提交，等待审核", lastToast());
        // A company filing leaves the org in review (AUTHING), unlike the personal path below,
        // which ends in PERSONAL at once.
        assertEquals("AUTHING", org.orgType);
        CertPaths.Filing filed = cert().last(org.id);
        assertEquals("音悦艺术培训有限公司", filed.companyName);
        assertEquals(id, filed.identityNumber);
        assertEquals(2, filed.files.size());

        // With the filing in review, the same entry now opens the review screen with its in-review
        // panel rather than the kind chooser.
        click(my.findViewById(R.id.llOrg));
        UnderReviewActivity review = next(home, UnderReviewActivity.class);
        assertTrue(review.findViewById(R.id.ll_authing).isShown());
        assertFalse(review.findViewById(R.id.ll_auth).isShown());
    }

    @Test
    public void rejectedOrgCertifiesAsPersonAndMayUpgrade() {
        Store.User org = account(Store.ORG, "qinhang");
        // Set on the store's own user before signing in, so the org starts in the rejected state
        // and the entry leads to the review screen's reject panel.
        org.orgType = "REJECT";
        signIn(org);
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);
        View my = tab(home, R.id.btnAuthentication, MyFragment.class).getView();
        click(my.findViewById(R.id.llOrg));
        UnderReviewActivity review = next(home, UnderReviewActivity.class);
        assertTrue(review.findViewById(R.id.ll_reject).isShown());
        click(review.findViewById(R.id.tv_again));
        AuthenticationActivity choose = next(review, AuthenticationActivity.class);
        click(choose.findViewById(R.id.tv_personal));
        PersonalCertificationActivity form = next(choose, PersonalCertificationActivity.class);

        type(form, R.id.et_name, "赵六");
        type(form, R.id.et_idCard, idNumber("51010719900909123"));
        click(form.findViewById(R.id.tv_verification));

        waitFor("the form to close", form::isFinishing);
        assertEquals("认证成功", lastToast());
        // The personal path changes the org's type and name directly, without a review step.
        assertEquals("PERSONAL", org.orgType);
        assertEquals("赵六", org.name);

        click(my.findViewById(R.id.llOrg));
        UnderReviewActivity personal = next(home, UnderReviewActivity.class);
        assertTrue(personal.findViewById(R.id.ll_personal).isShown());
        // Upgrading from personal opens the company form and closes the review screen behind it.
        click(personal.findViewById(R.id.tv_org));
        next(personal, OrgCertificationActivity.class);
        assertTrue(personal.isFinishing());
    }

    /** Three face checks a day: the next try is turned away before any form opens. */
    @Test
    public void certificationStopsAtTheDailyLimit() throws IOException {
        Store.User org = account(Store.ORG, "dayu");
        signIn(org);
        // A Retrofit client carrying the token signIn saved; calling detect DAILY_LIMIT times here
        // uses up the day's face checks without going through any screen, and each call must
        // answer errcode 0.
        UserApi api = HttpUtils.create(RuntimeEnvironment.getApplication()).create(UserApi.class);
        for (int i = 0; i < CertPaths.DAILY_LIMIT; i++) {
            assertEquals(0, api.detect("钱七", idNumber("11010119700101001")).execute().body().getErrcode());
        }
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);
        View my = tab(home, R.id.btnAuthentication, MyFragment.class).getView();
        click(my.findViewById(R.id.llOrg));
        AuthenticationActivity choose = next(home, AuthenticationActivity.class);

        // Both kinds are tried, and the toast is reset before each tap so the wait cannot match
        // the refusal left by the previous one.
        for (int kind : new int[]{R.id.tv_org, R.id.tv_personal}) {
            ShadowToast.reset();
            click(choose.findViewById(kind));
            waitFor("the refusal", () -> "今日认证次数到达上限，请联系客服处理".equals(lastToast()));
        }
        // Neither refusal started another screen.
        assertNull(shadowOf(choose).getNextStartedActivity());
    }

    /** An ID number another org certified with is refused as it is typed, and no face check starts. */
    @Test
    public void orgCertificationRefusesAnIdAnotherOrgUsed() throws IOException {
        String id = idNumber("33010619750505002");
        Store.User other = account(Store.ORG, "first");
        signIn(other);
        UserApi api = HttpUtils.create(RuntimeEnvironment.getApplication()).create(UserApi.class);
        assertEquals(0, api.detect("孙八", id).execute().body().getErrcode());
        PersonalForm personal = new PersonalForm();
        personal.setRealName("孙八");
        personal.setIdentityNumber(id);
        assertEquals(0, api.personal(personal).execute().body().getErrcode());

        Store.User org = account(Store.ORG, "second");
        signIn(org);
        OrgCertificationActivity form = launch(OrgCertificationActivity.class);
        // Only typing the number, with no tap, is enough to bring up the refusal.
        type(form, R.id.et_idCard, id);
        waitFor("the refusal", () -> "该身份证号已被其他机构认证".equals(lastToast()));
        ShadowToast.reset();
        // Checked without waiting: the refusal is expected as soon as click has idled the main
        // looper.
        click(form.findViewById(R.id.tv_verification));
        assertEquals("该身份证号已被其他机构认证", lastToast());
        assertTrue(detectsOf(org).isEmpty());
    }

    @Test
    public void messagesOpenAndTurnRead() {
        Store.User stu = account(Store.STUDENT, "xiaohong");
        String page = backend.baseUrl() + "notice/1";
        Store.Message notice = backend.store.addSysMessage(stu.id, "开课通知", "新学期开课啦", page);
        Store.Message reminder = backend.store.addBalanceMessage(stu.id, "时长提醒", "剩余时长不足60分钟");
        signIn(stu);
        HomeActivity home = launch(HomeActivity.class);
        View my = tab(home, R.id.btnPersonal, MyFragment.class).getView();
        click(my.findViewById(R.id.llMessage));
        SystemMessageActivity messages = next(home, SystemMessageActivity.class);

        // Page 0 holds system messages and page 1 reminders, as list() looks them up by pager
        // position.
        RecyclerView sys = list(messages, 0);
        waitFor("the system message", () -> rows(sys).size() == 1);
        assertTrue(texts(rows(sys).get(0)).containsAll(Arrays.asList("开课通知", "未读")));
        click(rows(sys).get(0));
        Html5Activity web = next(messages, Html5Activity.class);
        // Opening a system message loads its page URL in the web screen.
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Status 2 is the read state the tap must leave in the store; the row then shows the read
        // label.
        waitFor("the notice marked read", () -> notice.status == 2);
        assertTrue(texts(rows(sys).get(0)).contains("已读"));

        click(messages, R.id.btnRemind);
        // Looked up after the tab tap, once the pager has switched to the reminder page.
        RecyclerView remind = list(messages, 1);
        waitFor("the reminder", () -> rows(remind).size() == 1);
        // A reminder is marked read by the tap alone, with no web screen opening.
        click(rows(remind).get(0));
        waitFor("the reminder marked read", () -> reminder.status == 2);
        assertTrue(texts(rows(remind).get(0)).containsAll(Arrays.asList("时长提醒", "已读")));
    }

    @Test
    public void orgShopLaunchesAMiniProgramThroughWeChat() {
        Store.User org = account(Store.ORG, "shop");
        signIn(org);
        // Installed before the home screen starts, so the shop's launch call reaches the fake,
        // which records its arguments in lastLaunch.
        FakeWeChat.install();
        HomeMechanismActivity home = launch(HomeMechanismActivity.class);
        View shop = tab(home, R.id.btnShop, ShopFragment.class).getView();
        RecyclerView grid = shop.findViewById(R.id.shop_rl);
        waitFor("the mini-programs", () -> rows(grid).size() == 3);

        List<String> shown = new ArrayList<>();
        View douyin = null;
        View first = null;
        // Picks out the account row and the scheduling row by the texts each shows, while
        // gathering every text of the grid.
        for (View row : rows(grid)) {
            shown.addAll(texts(row));
            if (texts(row).contains("音才抖音号")) {
                douyin = row;
            } else if (texts(row).contains("音才排课")) {
                first = row;
            }
        }
        assertTrue(shown.containsAll(Arrays.asList("音才排课", "音才商城", "微信小程序", "抖音账户")));
        // The account row is shown without a use button.
        assertFalse(douyin.findViewById(R.id.btn_use).isShown());

        click(first.findViewById(R.id.btn_use));
        assertNotNull("WeChat asked to launch a mini-program", FakeWeChat.lastLaunch);
        // lastLaunch holds the launch arguments; one of them must be the scheduling mini-program's
        // id.
        assertTrue(Arrays.asList(FakeWeChat.lastLaunch).contains("gh_yincai_paike"));
    }

    // ---- steps ----

    /** Picks a picture in the album for the slot and waits for its upload. */
    private static void pickFromAlbum(Activity form, int slot, File picture) {
        // Tapping the slot opens a popup whose photo button starts the chooser; the file count is
        // read only after that, just before the result comes in, so the upload's one new file is
        // measured.
        click(form.findViewById(slot));
        click(popup().getContentView().findViewById(R.id.btn_photo));
        int before = storedFiles();
        pickFile(form, Intent.ACTION_CHOOSER, picture);
        waitForTheUpload(before);
    }

    /** Takes a photo for the slot: the camera writes the picture where the app asked, then returns. */
    private static void takePhoto(Activity form, int slot, File picture) {
        // Registered before the tap, so the app's insert for the camera's output lands in this
        // provider.
        MediaStoreOfTheApp.install();
        click(form.findViewById(slot));
        click(popup().getContentView().findViewById(R.id.btn_camera));
        // The app started the camera for a result and named an output Uri; the provider's map
        // turns it into the file path the insert asked for, and copying the picture there plays
        // the camera's part.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Files.copy(picture.toPath(), new File(MediaStoreOfTheApp.files.get(output)).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Drains the same start from the plain started list, so later next() or pickFile calls do
        // not see it.
        shadowOf(form).getNextStartedActivity();
        int before = storedFiles();
        // The result carries no data: the picture is found through the output Uri the app chose.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitForTheUpload(before);
    }

    private static void waitForTheUpload(int storedBefore) {
        // The dialog shown last when the result arrives; the upload counts as done once one more
        // file is stored and that dialog is no longer showing.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor("the upload", () -> storedFiles() == storedBefore + 1 && !wait.isShowing());
    }

    /** A resident ID number with the given 17 digits and its check character. */
    private static String idNumber(String first17) {
        // With a first17 of fewer than 17 characters charAt throws, and any non-digit skews the
        // sum.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        return first17 + "10X98765432".charAt(sum % 11);
    }

    private static int storedFiles() {
        return backend.store.domain(StoragePaths.Files.class).data.size();
    }

    private static CertPaths.State cert() {
        return backend.store.domain(CertPaths.State.class);
    }

    private static List<CertPaths.Detect> detectsOf(Store.User u) {
        List<CertPaths.Detect> out = new ArrayList<>();
        synchronized (cert().detects) {
            for (CertPaths.Detect d : cert().detects) {
                if (d.userId == u.id) {
                    out.add(d);
                }
            }
        }
        return out;
    }

    /** The message list of the pager page. */
    private static RecyclerView list(SystemMessageActivity messages, int page) {
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, which
        // finds the page's fragment without going through the adapter.
        String tag = "android:switcher:" + R.id.messagePager + ":" + page;
        Fragment f = messages.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("page " + page, f);
        return f.getView().findViewById(R.id.messageRecyclerView);
    }

    /**
     * The phone's media store as an app targeting API 28 sees it (legacy storage): an insert may name
     * the file (_data) the new entry stands for, and a query answers it.
     */
    public static class MediaStoreOfTheApp extends ContentProvider {
        /**
         * Static, so entries made by one test stay for later tests of the JVM; keys are the entry
         * Uris handed out, values the _data paths.
         */
        static final Map<Uri, String> files = new HashMap<>();

        static void install() {
            Robolectric.setupContentProvider(MediaStoreOfTheApp.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Entry numbers follow the map's size: with two entries held, an insert on base U
            // answers U/3.
            Uri entry = Uri.withAppendedPath(uri, String.valueOf(files.size() + 1));
            // The app's own _data value is kept as given, so a query on that Uri answers it.
            files.put(entry, values.getAsString(MediaStore.MediaColumns.DATA));
            return entry;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // Answers only the _data column: one row for a Uri this provider handed out, an empty
            // cursor for any other.
            if (files.containsKey(uri)) {
                c.addRow(new Object[]{files.get(uri)});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG, whatever it names.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes nothing and reports zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates nothing and reports zero rows.
            return 0;
        }
    }
}
