package com.dralerex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import co.touchlab.android.superbus.CommandQueue;
import co.touchlab.android.superbus.SuperbusService;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.stubserver.StubServer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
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
        server = StubServer.start();
        AppPreferences.getInstance(context).putString("server_url", server.baseUrl());
        // The app queued its start commands against the default address before the test could
        // point the setting here: run the queue again.
        SuperbusService.a(context);
    }

    /** Starts the stub server and points the app's server setting at it. */
    public static AppHarness start() throws Exception {
        return new AppHarness();
    }

    /** Opens the launcher activity as Android would. */
    public static ScheduleActivity launch() {
        ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class).setup();
        settle();
        return controller.get();
    }

    /** Runs the main looper, the data thread and the command queue until all are quiet. */
    public static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch latch = new CountDownLatch(1);
            DataProcessor.runProcess(latch::countDown);
            try {
                latch.await(10, TimeUnit.SECONDS);
                CommandQueue.awaitIdle(RuntimeEnvironment.getApplication(), 10000);
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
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
}
