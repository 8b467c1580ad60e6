package com.dralerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import co.touchlab.android.superbus.CommandQueue;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.stubserver.StubServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the stub server beside the app, the launcher start, and waiting for background work. */
public final class AppHarness implements TestRule {
    public final StubServer server;
    public final Context context;

    private AppHarness() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = TestHeavyApplication.server;
    }

    /** The stub server that the app's server setting points at (started with the app). */
    public static AppHarness start() throws Exception {
        return new AppHarness();
    }

    /** Opens the launcher activity as Android would. */
    public static ScheduleActivity launch() {
        ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class).setup();
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper, the data thread, the command queue and the AsyncTask and loader pools
     * until all of them are quiet at once.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 30000;
        int quietRounds = 0;
        while (quietRounds < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch latch = new CountDownLatch(1);
            DataProcessor.runProcess(latch::countDown);
            try {
                latch.await(10, TimeUnit.SECONDS);
                CommandQueue.awaitIdle(RuntimeEnvironment.getApplication(), 10000);
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            boolean quiet = idle(AsyncTask.THREAD_POOL_EXECUTOR) && idle(LOADER_POOL);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = quiet && shadowOf(Looper.getMainLooper()).isIdle();
            quietRounds = quiet ? quietRounds + 1 : 0;
            if (quietRounds == 1) {
                // One display frame, so that work posted for the next frame (a menu invalidated
                // after a load, say) runs too.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            }
        }
    }

    private static final Executor LOADER_POOL = loaderPool();

    private static Executor loaderPool() {
        try {
            return (Executor) Class.forName("android.support.v4.content.ModernAsyncTask")
                    .getField("THREAD_POOL_EXECUTOR").get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean idle(Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Settles until the condition holds, or fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            settle();
        }
    }

    /** The texts of every shown TextView under the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    public void stop() {
        server.stop();
    }

    /**
     * Robolectric runs every test in one process, each with a new application: forgets the app's
     * process-wide singletons (preferences, database, local broadcasts) so that the new application
     * makes its own. Call before the application starts (TestHeavyApplication.onCreate).
     */
    static void forgetSingletons() {
        try {
            for (Object[] f : new Object[][] {{AppPreferences.class, "instance"},
                    {com.dralerex.android.analytics.DatabaseHelper.class, "instance"},
                    {android.support.v4.content.LocalBroadcastManager.class, "mInstance"}}) {
                java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The harness as a JUnit rule ({@code @Rule public final AppHarness app = AppHarness.rule();}):
     * started with the test, stopped after it.
     */
    public static AppHarness rule() {
        try {
            return start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    base.evaluate();
                } finally {
                    stop();
                }
            }
        };
    }

    /** Follows the activity that from started: checks its class, sets it up and settles. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " not started from " + from, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T opened = Robolectric.buildActivity(expected, next).setup().get();
        settle();
        return opened;
    }

    /** Drops the first-run sign-in screen the launcher starts (not part of most jobs). */
    public static void skipSignIn(Activity launcher) {
        shadowOf(launcher).getNextStartedActivity();
    }

    /** Taps the drawer entry with the given text, as a user would. */
    public static void tapDrawerEntry(Activity activity, int textId) {
        ViewGroup drawer = (ViewGroup) activity.findViewById(R.id.drawer_view);
        assertNotNull("no drawer on " + activity, drawer);
        View entry = findText(drawer, activity.getString(textId));
        assertNotNull(activity.getString(textId) + " not in drawer", entry);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(drawer);
        entry.performClick();
        settle();
    }

    /** The first view under root whose text is text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View t = findText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The first view under root of the given type, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The texts of every shown TextView under view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The text of the TextView with the given id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
