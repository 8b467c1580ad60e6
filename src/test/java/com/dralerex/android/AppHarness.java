package com.dralerex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the stub server beside the app, the launcher start, and waiting for background work. */
public final class AppHarness {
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
}
