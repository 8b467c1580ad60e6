/*
 * Lets the user name a new workout and pick its exercises, optionally for a day passed as an
 * extra. A positive day is shown in the picker as a month-and-day label. On back navigation the
 * workout is created in the background, then scheduled for that day if one was given. Each
 * callback hops to the UI thread to open either the scheduled day's workout or the workout
 * details, and then finishes this screen.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.process.CreateWorkoutRunnable;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.ScheduleWorkoutRunnable;
import com.dralerex.android.ui.fragments.ExerciseSelectFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WorkoutCreateActivity extends WorkoutExerciseSelectActivity {


    public static Intent createIntent(Context context) {
        return new Intent(context, WorkoutCreateActivity.class);
    }

    public static Intent createIntentForDay(Context context, int day) {
        Intent intent = new Intent(context, WorkoutCreateActivity.class).putExtra("extra_day", day);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    @Override
    public final String getScreenName() {
        return "Create Workout";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.create_workout);
    }

    /**
     * Stays 0 when the intent has no extras; only a value above 0 counts as a day, both for the
     * label and for scheduling.
     */
    int day;

    /**
     * The label uses a fixed US locale with the full month name and the day number. Using replace
     * rather than add keeps a single picker fragment in the content container.
     */
    @Override
    protected final void addExerciseSelectFragment() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            day = extras.getInt("extra_day");
        }
        String date = null;
        if (day > 0) {
            Calendar calendar = DateHelper.toCalendar(day);
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d", Locale.US);

            date = sdf.format(calendar.getTime());
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, ExerciseSelectFragment.newInstanceForWorkout(date), "ExerciseSelectFragment")
                .commit();
    }

    /**
     * Back doubles as save. An empty title flags the name field with an error, reveals it, and
     * leaves the screen open without saving. A non-empty title creates the workout from the
     * selected exercises.
     */
    @Override
    protected final void navigateBack() {
        ExerciseSelectFragment fragment = getExerciseSelectFragment();
        String title = fragment.nameField.getText().toString();
        if (TextUtils.isEmpty(title)) {
            fragment.nameField.setError(fragment.getString(R.string.please_enter_a_title));
            fragment.nameContainer.setVisibility(View.VISIBLE);
        }
        final SparseArray<Exercise> exercises = fragment.addedExercises;

        if (!TextUtils.isEmpty(title)) {
            DataProcessor.runProcess(new CreateWorkoutRunnable(getApplicationContext(), title, exercises, day, new CreateWorkoutRunnable.Listener() {

                @Override
                public void onWorkoutCreated(final Workout w) {
                    // With a day set, the new workout is scheduled for it and the resulting
                    // instance opens on the day screen; otherwise the workout's details open.
                    if (day > 0) {
                        DataProcessor.runProcess(new ScheduleWorkoutRunnable(null, getApplicationContext(), w.localId.intValue(), day, true, new ScheduleWorkoutRunnable.ScheduleListener() {
                            @Override
                            public void onScheduleUpdated(Schedule s, WorkoutInstance i) {
                                // Starting the next activity and finishing are posted to the UI
                                // thread from inside the scheduling callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(ScheduleDayWorkoutActivity.createIntent(WorkoutCreateActivity.this, i.localId));
                                        finish();
                                    }
                                });
                            }
                        }));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(WorkoutDetailsActivity.newIntent(WorkoutCreateActivity.this, w.localId.intValue()));
                                finish();
                            }
                        });
                    }
                }
            }));
        }
    }
}
