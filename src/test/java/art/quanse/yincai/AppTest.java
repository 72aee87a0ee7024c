package art.quanse.yincai;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.backend.BackendServer;
import art.quanse.yincai.backend.Store;
import art.quanse.yincai.util.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the backend stand-in on 127.0.0.1 (one per test JVM, the app pointed at
 * it), and the steps a person takes: launch a screen, type, tap, wait for the server's answer.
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

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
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

    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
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

    protected static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The fragments the activity's pager shows, in page order of creation. */
    protected static List<Fragment> fragments(FragmentActivity activity) {
        return new ArrayList<>(activity.getSupportFragmentManager().getFragments());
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
