package art.quanse.yincai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.backend.BackendServer;
import art.quanse.yincai.backend.LessonStore;
import art.quanse.yincai.backend.MoneyPaths;
import art.quanse.yincai.backend.SeekPaths;
import art.quanse.yincai.backend.Store;
import art.quanse.yincai.util.SPUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the backend stand-in on 127.0.0.1 (one per test JVM, the app pointed at
 * it), a phone that has granted the app's permissions, the steps a person takes (launch a screen,
 * type, tap, pick a file, answer a dialog, wait for the server's answer) and the state a job starts
 * from. A fake WeChat is in FakeWeChat.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
            backend.setQuiet(true);
        }
        backend.pointAppHere();
    }

    /** The home screens ask for camera, microphone and storage: this phone has granted them. */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** ButterKnife re-enables clicks from a posted runnable: run it before the next test. */
    @After
    public void idleMainLooper() {
        idle();
    }

    private static final AtomicLong MOBILES = new AtomicLong(13800000000L + System.nanoTime() % 1000000 * 100);

    /** An 11-digit mobile no other account of this test JVM has. */
    protected static String newMobile() {
        return String.valueOf(MOBILES.incrementAndGet());
    }

    /** An account made at the stand-in (role Store.STUDENT, TEACHER or ORG), password "pass1234". */
    protected static Store.User account(String role, String name) {
        return backend.store.createUser(role, newMobile(), "pass1234", name);
    }

    /** The session a password login leaves behind (MainActivity's keys), for jobs that start after it. */
    protected static void signIn(Store.User user) {
        HttpUtils.saveToken(org.robolectric.RuntimeEnvironment.getApplication(), backend.store.login(user), user.userName);
        SPUtils.share().put("identity", user.role);
        SPUtils.share().put("user_id", user.id);
        SPUtils.share().put("usetname", user.userName);
        SPUtils.share().put("name", user.userName);
        SPUtils.share().put("message", Store.NO_DELETION);
        if (Store.ORG.equals(user.role)) {
            SPUtils.share().put("orgId", user.id);
        } else if (Store.TEACHER.equals(user.role)) {
            Store.OrgTea orgTea = backend.store.orgOfTeacher(user.id);
            SPUtils.share().put("orgId", orgTea == null ? 0L : orgTea.orgId);
            SPUtils.share().put("disable", false);
            SPUtils.share().put("claForbidden", orgTea != null && orgTea.claForbidden);
            SPUtils.share().put("stuForbidden", orgTea != null && orgTea.stuForbidden);
        }
    }

    /** The stand-in's lessons (timetables, class groups, homework). */
    protected static LessonStore lessons() {
        return LessonStore.of(backend.store);
    }

    /** An org whose certification went through (the state CertPaths.review leaves). */
    protected static Store.User certifiedOrg(String name) {
        Store.User org = account(Store.ORG, name);
        org.orgName = name;
        org.orgType = "AUTH";
        return org;
    }

    /** A posting of the find-a-teacher / find-a-student market. */
    protected static SeekPaths.Posting posting(Store.User owner, String title, String grade, String subject) {
        SeekPaths.Posting p = new SeekPaths.Posting(backend.store.nextId(), owner.id, owner.role);
        p.title = title;
        p.grade = grade;
        p.teaSubject = subject;
        p.detail = "每周两次，周末上课";
        backend.store.domain(SeekPaths.Postings.class).all.add(p);
        return p;
    }

    /**
     * A purchase WeChat would have settled (kind "recharge" of a pack or "contact" of a posting):
     * WeChat pay never completes here, so this paid state is written by the test.
     */
    protected static void paid(Store.User user, String kind, long rechargeId, long postingId) {
        MoneyPaths.Order order = new MoneyPaths.Order(user.id, kind, rechargeId, postingId, 0, "paid in the test");
        order.state = "SUCCESS";
        backend.store.domain(MoneyPaths.State.class).orders.add(order);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits this long in real time. */
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (Retrofit answers land there), 10 s at most. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            sleep(20);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits until the activity starts another one, then launches that one as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName() + " to be started", () -> {
            started[0] = shadowOf(from).peekNextStartedActivity();
            return started[0] != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, intent);
    }

    /** Real time (System.currentTimeMillis) of the last tap. */
    private static long lastClick;

    /**
     * Taps the view as a person does: it is shown, and the tap comes at least 520 ms of real time
     * after the previous one, so the app's double-tap guard (Check.isFastClick: 500 ms of the real
     * clock, its last time shared by all screens and tests) lets it through. Then runs what the tap
     * posted (ButterKnife re-enables clicks from a posted runnable).
     */
    protected static void click(View view) {
        assertNotNull(view);
        assertTrue("not shown: " + view, view.isShown());
        long wait = lastClick + 520 - System.currentTimeMillis();
        if (wait > 0) {
            sleep(wait);
        }
        view.performClick();
        lastClick = System.currentTimeMillis();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The fragments the activity's pager shows, in page order of creation. */
    protected static List<Fragment> fragments(FragmentActivity activity) {
        return new ArrayList<>(activity.getSupportFragmentManager().getFragments());
    }

    /** The fragment of that type among the activity's fragments and their children. */
    protected static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        List<Fragment> all = fragments(activity);
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                all.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + fragments(activity));
    }

    /** Taps a home screen's tab button and answers the page it shows. */
    protected static <T extends Fragment> T tab(FragmentActivity home, int button, Class<T> type) {
        click(home, button);
        return page(home, type);
    }

    /** The popup window shown last. */
    protected static PopupWindow popup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", w);
        assertTrue(w.isShowing());
        return w;
    }

    /** Confirms the question shown last (the app's dialogs with tv_content and tv_confirm). */
    protected static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.tv_content));
        click(dialog.findViewById(R.id.tv_confirm));
    }

    /** Picks the day and the time of day of when in the screen's date and time pickers. */
    protected static void pickDateAndTime(Activity screen, int dateId, int timeId, Date when) {
        Calendar c = Calendar.getInstance();
        c.setTime(when);
        click(screen.findViewById(dateId));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(screen.findViewById(timeId));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Answers the picker the screen started for a result (album, file chooser: its action) with the file. */
    protected static void pickFile(Activity screen, String action, File file) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** A photo as a camera or album holds it: a PNG in external storage. */
    protected static File picture(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name + System.nanoTime() + ".png");
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(200, 220, 240));
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(10, 10, 300, 180);
        g.dispose();
        try {
            ImageIO.write(img, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** A file on the phone with that name and content. */
    protected static File file(String name, byte[] content) {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
        dir.mkdirs();
        File f = new File(dir, name);
        try {
            Files.write(f.toPath(), content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return f;
    }

    /** The list laid out on a tall screen, so that it holds a view for every row. */
    protected static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** A finger drags the list, laid out on a short screen, up until its last row is in full view, letting go each time. */
    protected static void scrollToEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        for (int i = 0; i < 50 && manager.findLastCompletelyVisibleItemPosition() < manager.getItemCount() - 1; i++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 700, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 540, 400, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 540, 100, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 540, 100, 0));
        }
    }

    /** The row views of a list (a load-more footer too), laid out first. */
    protected static List<View> rows(RecyclerView list) {
        laidOut(list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** The row view at position of a list, laid out first. */
    protected static View row(RecyclerView list, int position) {
        laidOut(list);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position + " of " + list.getAdapter().getItemCount(), h);
        return h.itemView;
    }

    /** The row of the list that shows the text, or null. */
    protected static View row(RecyclerView list, String text) {
        for (View row : rows(list)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** The text of the view id in each row of the list that holds one (a load-more footer holds none). */
    protected static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            View v = row.findViewById(id);
            if (v != null) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** A field of a screen (what it keeps of the server's answers). */
    protected static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
