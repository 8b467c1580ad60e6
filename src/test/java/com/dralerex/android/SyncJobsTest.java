/*
 * An end-to-end sync test for a signed-in user. Each local change is made through the app's own
 * DataProcessor runnables, and the test checks the row that lands in the stub server's per-user
 * tables, that the server id is written back locally and that references use server ids. A GCM
 * receive broadcast then starts a sync that pulls a workout another device posted, and a second
 * push re-uploads only what changed. A send_error push becomes a notification instead of a sync,
 * and a RegisterDeviceCommand reaches user/devices. The steps must run in this order, since each
 * uses the sign-in and rows left by the ones before it.
 */
package com.dralerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.process.AddWorkoutInstanceExerciseSetRunnable;
import com.dralerex.android.data.process.CreateUpdateProfileStatEntry;
import com.dralerex.android.data.process.CreateWorkoutInstanceExercises;
import com.dralerex.android.data.process.CreateWorkoutInstanceForTracking;
import com.dralerex.android.data.process.CreateWorkoutRunnable;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.DeleteWorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.RegisterDeviceCommand;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user's edits go up, other devices' rows come down, deletes and push. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    @Rule
    public final AppHarness app = AppHarness.rule();

    @Before
    public void setUp() throws Exception {
        // Uses the account from SignInJobsTest so that its signIn and userFor resolve to the same
        // server user.
        shadowOf(AccountManager.get(app.context)).addAccount(new Account(SignInJobsTest.ACCOUNT, "com.google"));
    }

    /**
     * Fails unless exactly one row exists; the message is the row list, so an unexpected count
     * shows what the server holds.
     */
    private static JsonObject only(List<JsonObject> rows) {
        assertEquals(rows.toString(), 1, rows.size());
        return rows.get(0);
    }

    @Test
    public void editsGoUpDeletesFollowAndAPushBringsOtherDevicesRows() throws Exception {
        Context ctx = app.context;
        SignInJobsTest.signIn(app);
        String uuid = app.server.userFor("local:" + SignInJobsTest.ACCOUNT);

        // A new workout with one catalogue exercise, as the create screen saves it.
        Exercise bench = ExerciseQueries.find(ctx, null, null, false).get(0);
        SparseArray<Exercise> picked = new SparseArray<>();
        // A SparseArray with one picked exercise is what CreateWorkoutRunnable is given; its
        // completion callback is ignored.
        picked.put(0, bench);
        DataProcessor.runProcess(new CreateWorkoutRunnable(ctx, "Push day", picked, w -> { }));
        AppHarness.settle();
        // The only user-made workout at this point, so index 0 is the one just created.
        Workout workout = WorkoutQueries.findAllUserWorkouts(ctx).get(0);
        JsonObject serverWorkout = only(app.server.rows(uuid, "workouts"));
        assertEquals("Push day", serverWorkout.get("name").getAsString());
        // The upload wrote the server's id back into the local row.
        assertEquals(serverWorkout.get("id").getAsInt(), (int) workout.serverId);
        JsonObject serverWe = only(app.server.rows(uuid, "workoutExercises"));
        // The server's workout-exercise row refers to the workout and exercise by their server
        // ids, not local ids.
        assertEquals((int) workout.serverId, serverWe.get("workout").getAsInt());
        assertEquals((int) bench.serverId, serverWe.get("exercise").getAsInt());

        // Track it today and save one set of 8 x 135.
        AtomicInteger instanceId = new AtomicInteger(-1);
        // The instance is created asynchronously and its id is reported through the callback; -1
        // marks "not yet", so the wait ends once any id at or above 0 arrives.
        new CreateWorkoutInstanceForTracking(ctx, DateHelper.today(), workout.localId, instanceId::set).execute();
        AppHarness.waitUntil("instance", () -> instanceId.get() >= 0);
        DataProcessor.runProcess(new CreateWorkoutInstanceExercises(ctx, instanceId.get()));
        AppHarness.settle();
        WorkoutInstanceExercise wie = WorkoutInstanceExerciseQueries.findForWorkoutInstance(ctx, instanceId.get()).get(0);
        // Weight 135 and 8 reps for the instance's first workout exercise.
        DataProcessor.runProcess(new AddWorkoutInstanceExerciseSetRunnable(ctx, 135f, 8, wie.localId, null));
        AppHarness.settle();
        WorkoutInstanceExerciseSet set = WorkoutInstanceExerciseSetQueries.findForWorkoutInstance(ctx, instanceId.get()).get(0);
        JsonObject serverSet = only(app.server.rows(uuid, "workoutInstanceExerciseSets"));
        assertEquals(135, serverSet.get("weight").getAsInt());
        assertEquals(8, serverSet.get("reps").getAsInt());
        assertNotNull(set.serverId);
        assertEquals(serverSet.get("id").getAsInt(), (int) set.serverId);
        // The workout exercise is read again from the database so its current server id is
        // compared with the set's parent reference on the server.
        assertEquals((int) WorkoutInstanceExerciseQueries.findById(ctx, wie.localId).serverId,
                serverSet.get("workoutInstanceExercise").getAsInt());

        // Deleting the set removes it on the server.
        DataProcessor.runProcess(new DeleteWorkoutInstanceExerciseSet(ctx, set));
        AppHarness.settle();
        // Deleting locally must also delete the server row, leaving the set table for this user
        // empty.
        assertTrue(app.server.rows(uuid, "workoutInstanceExerciseSets").isEmpty());

        // A body weight for today goes up as well.
        DataProcessor.runProcess(new CreateUpdateProfileStatEntry(ctx, DateHelper.today(), 180, null));
        AppHarness.settle();
        assertEquals(180, only(app.server.rows(uuid, "stats")).get("weight").getAsInt());

        // Another device adds a workout; a push message starts a sync that brings it here.
        SignInJobsTest.post(app, uuid, "workouts", "workouts", "[{\"localId\":7,\"name\":\"Pull day\"}]");
        // A GCM receive intent addressed to this package with message_type gcm is what the app's
        // push receiver treats as a data message.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(ctx.getPackageName())
                .putExtra("message_type", "gcm");
        ctx.sendBroadcast(push);
        // Two user workouts means the one from the other device arrived alongside "Push day".
        AppHarness.waitUntil("pushed workout", () -> {
            try {
                return WorkoutQueries.findAllUserWorkouts(ctx).size() == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The sync recorded its time: the next one uploads only what changed since.
        int weightPosts = count(app.server.requests(), "POST user/profile/body/weight");
        // The counts are taken before a second push so its effect can be measured alone.
        int syncs = count(app.server.requests(), "GET user/me");
        ctx.sendBroadcast(push);
        AppHarness.settle();
        assertEquals(syncs + 1, count(app.server.requests(), "GET user/me"));
        // Exactly one more GET user/me, and no new weight post because the body weight has not
        // changed since the recorded sync time.
        assertEquals(weightPosts, count(app.server.requests(), "POST user/profile/body/weight"));

        // A send error is shown as a notification, not synced.
        ctx.sendBroadcast(new Intent(push).putExtra("message_type", "send_error"));
        AppHarness.settle();
        // The error shows notification 465, and the unchanged GET user/me count shows no sync ran.
        assertNotNull(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(465));
        assertEquals(syncs + 1, count(app.server.requests(), "GET user/me"));

        // A registration id submitted for push reaches user/devices.
        co.touchlab.android.superbus.BusHelper.submitCommandAsync(ctx, new RegisterDeviceCommand("reg-1"));
        AppHarness.settle();
        assertTrue(app.server.requests().contains("POST user/devices"));
    }

    /**
     * Counts exact matches of one "METHOD path" entry in the server's request log.
     */
    private static int count(List<String> requests, String request) {
        int n = 0;
        for (String r : requests) if (r.equals(request)) n++;
        return n;
    }
}
