/*
 * Drives the screen where a user logs a workout in progress. A tabbed pager shows one page per
 * exercise of a workout instance, and a loader fills it; the loader is restarted on resume and
 * after the instance is started. On create, the activity either starts a known instance directly
 * or resolves one from a scheduled day. Listener callbacks from the pages then become background
 * data processes. A rest timer is stored in preferences as an absolute elapsed-realtime deadline
 * and scheduled through the alarm manager, and the options menu is rebuilt after each timer change
 * so it shows either the timer icon or a running countdown.
 */
package com.dralerex.android;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.broadcast.WorkoutInstanceExercisesLoader;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.process.AddWorkoutInstanceExerciseSetRunnable;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.DeleteWorkoutInstanceExerciseSet;
import com.dralerex.android.data.process.MarkWorkoutInstanceCompletedRunnable;
import com.dralerex.android.data.process.StartWorkoutInstanceAsyncTask;
import com.dralerex.android.data.process.UpdateProfileStatEntryWeight;
import com.dralerex.android.data.process.UpdateWorkoutInstanceExerciseSetRunnable;
import com.dralerex.android.ui.adapters.WorkoutPagerAdapter;
import com.dralerex.android.ui.fragments.RestTimerFragment;
import com.dralerex.android.ui.fragments.TimerListener;
import com.dralerex.android.ui.fragments.TrackNowFragment;
import com.dralerex.android.ui.fragments.WorkoutInstanceEditListener;
import com.dralerex.android.ui.views.CountdownChronometer;
import com.dralerex.android.ui.widget.ContentDescriptions;

import java.util.List;

public class TrackingWorkoutActivity extends BaseSecondaryActivity implements
        LoaderManager.LoaderCallbacks,
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        StartWorkoutInstanceAsyncTask.StartWorkoutInstanceListener,
        TimerListener,
        WorkoutInstanceEditListener {

    /**
     * Holds -1 when the intent carries no id; it is replaced by the started instance's local id
     * and read by the loader, the rest-timer broadcast and the exercise picker.
     */
    int workoutInstanceId;
    /**
     * Holds -1 when absent; only a positive value counts as a scheduled day, and only then is it
     * forwarded in the rest-timer broadcast.
     */
    private int dayId;
    /**
     * Assigned only in onWorkoutInstanceStarted; finishWorkout and createRestTimerIntent read its
     * fields, so they rely on a started instance.
     */
    private WorkoutInstance workoutInstance;

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private LinearLayout emptyView;

    /**
     * Index of the tab to show after the next load. It is set from the intent, the saved state,
     * page selection, or the adapter count just before adding an exercise.
     */
    private int currentPage = 0;
    private WorkoutPagerAdapter adapter;

    /**
     * One value serves as both the PendingIntent request code and the notification id, so
     * cancelRestTimer can cancel the alarm and its notification with it.
     */
    public static int restTimerRequestCode = 1001;
    private AlarmManager alarmManager;
    /**
     * Stores the rest-timer deadline in elapsed-realtime milliseconds; cancelRestTimer writes 0 to
     * mean no timer.
     */
    private AppPreferences timerPreferences;

    public static Intent createIntent(Context context, int workoutInstanceId) {
        return new Intent(context, TrackingWorkoutActivity.class).putExtra("workoutInstanceId", workoutInstanceId);

    }

    /**
     * With a positive dayId, onCreate resolves the instance through LoadWorkoutInstanceTask
     * instead of starting the given id directly.
     */
    public static Intent createIntentForExercise(Context context, int dayId, int workoutInstanceId, int exercisePosition) {
        return new Intent(context, TrackingWorkoutActivity.class)
                .putExtra("dayId", dayId)
                .putExtra("workoutInstanceId", workoutInstanceId)
                .putExtra("exercise_position", exercisePosition);
    }

    /**
     * A non-empty list replaces the adapter's exercises, refreshes the tabs and pager, and then
     * jumps to currentPage; setCurrentItem comes after the notify so that the target index exists
     * in the new page count. An empty list hides the pager and tabs behind the add-exercise empty
     * view.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<WorkoutInstanceExercise> items = (List<WorkoutInstanceExercise>) data;
        if (items.size() > 0) {
            adapter.exercises = items;
            tabs.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
            pager.setCurrentItem(currentPage);
            emptyView.setVisibility(View.GONE);
            findViewById(R.id.pager).setVisibility(View.VISIBLE);
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            findViewById(R.id.pager).setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.GONE);
        }
    }

    /**
     * Loader id 0 is the only loader here; it queries exercises for the current workoutInstanceId,
     * which is why it is restarted whenever that id changes.
     */
    @Override
    public Loader<List<WorkoutInstanceExercise>> onCreateLoader(int id, Bundle args) {
        return new WorkoutInstanceExercisesLoader(this, workoutInstanceId);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The screen view is tracked and the timer menu item rebuilt whenever the page changes.
        currentPage = position;
        trackScreen(getScreenName());
        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Turns the chosen duration into an absolute deadline, for example 90 seconds at an uptime of
     * 1,000,000 ms gives 1,090,000. From KitKat on, plain set may defer delivery, so setExact is
     * used there. The wakeup alarm type fires even while the device sleeps. The same deadline is
     * saved so the menu countdown and isRestTimerRunning can read it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public final void onTimerSet(int seconds) {
        // The 1000L literal widens the product to long before multiplying, so a large seconds
        // value cannot overflow int.
        long time = SystemClock.elapsedRealtime() + (seconds * 1000L);
        boolean kitKatOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (kitKatOrHigher) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, createRestTimerIntent());
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, createRestTimerIntent());
        }
        timerPreferences.setCurrentTimer(time);
        invalidateOptionsMenu();
    }

    @Override
    public final void onTimerCancel() {
        invalidateOptionsMenu();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called by StartWorkoutInstanceAsyncTask. It adopts the instance's local id before restarting
     * the loader so that the pages query the new instance, then shows the instance name as the
     * title.
     */
    @Override
    public void onWorkoutInstanceStarted(WorkoutInstance instance) {
        this.workoutInstance = instance;
        this.workoutInstanceId = instance.localId;
        getSupportLoaderManager().restartLoader(0, null, this);
        setTitle(instance.name);
    }

    /**
     * Builds the broadcast RestTimerReceiver gets when rest ends, carrying enough to reopen this
     * screen on the current tab. Request code, target and flags are the same on every call, so the
     * PendingIntent built for cancel matches the scheduled one. FLAG_UPDATE_CURRENT refreshes its
     * extras and FLAG_ONE_SHOT lets it fire once.
     */
    private PendingIntent createRestTimerIntent() {
        Intent intent = new Intent(this, RestTimerReceiver.class);
        intent.putExtra("workoutInstanceId", workoutInstanceId);
        intent.putExtra("workoutName", workoutInstance.name);
        intent.putExtra("exercise_position", pager.getCurrentItem());
        // An unscheduled workout sends no dayId extra at all rather than -1.
        if (dayId > 0) {
            intent.putExtra("dayId", dayId);
        }
        return PendingIntent.getBroadcast(this, restTimerRequestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * Cancels the alarm and clears the deadline to 0 so isRestTimerRunning reads false. It also
     * removes the notification posted under the same request code and rebuilds the menu so the
     * idle icon returns.
     */
    private void cancelRestTimer() {
        alarmManager.cancel(createRestTimerIntent());
        timerPreferences.setCurrentTimer(0L);
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(restTimerRequestCode);
        invalidateOptionsMenu();
    }

    /**
     * A timer counts as running only while its deadline is in the future, so a cleared 0 and an
     * expired deadline both read as not running.
     */
    private boolean isRestTimerRunning() {
        return timerPreferences.getCurrentTimer() > SystemClock.elapsedRealtime();
    }

    /**
     * Posts to a Handler on the calling thread's looper; after 300 ms it loads the slide-up and
     * slide-down animations with fill-after set.
     */
    private void scheduleAnimation(boolean addingSet) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationUtils.loadAnimation(TrackingWorkoutActivity.this, R.anim.bottom_up)
                        .setFillAfter(true);
                AnimationUtils.loadAnimation(TrackingWorkoutActivity.this, R.anim.bottom_down)
                        .setFillAfter(true);
            }
        }, 300);
    }

    /**
     * Starting a new set ends any running rest timer, including its alarm and notification.
     */
    @Override
    public final void onAddSetRequested() {
        scheduleAnimation(false);
        cancelRestTimer();
    }

    @Override
    public final void onAddExerciseRequested() {
        scheduleAnimation(true);
    }

    @Override
    public final void onExerciseUpdated(WorkoutInstanceExercise exercise, float weight, int reps, Long time) {
        // The new set is written in the background; the pages see it when the loader delivers
        // fresh data.
        DataProcessor.runProcess(new AddWorkoutInstanceExerciseSetRunnable(getApplicationContext(), weight, reps, exercise.localId, time));
        scheduleAnimation(true);
    }

    @Override
    public final void onSetUpdated(WorkoutInstanceExerciseSet set, float weight, int reps, Long time) {
        // The set's localId is narrowed with intValue() for the update runnable.
        DataProcessor.runProcess(new UpdateWorkoutInstanceExerciseSetRunnable(this, weight, reps, set.localId.intValue(), time));
        scheduleAnimation(true);
    }

    @Override
    public final void onSetSelected(WorkoutInstanceExerciseSet set) {
        DataProcessor.runProcess(new DeleteWorkoutInstanceExerciseSet(this, set));
    }

    @Override
    public final void onExerciseSelected(WorkoutInstanceExercise exercise) {
        startActivity(ExerciseDetailsActivity.createIntent(this, exercise.exercise.localId.intValue()));
    }

    /**
     * Removal waits for a confirmation dialog keyed by the exercise's local id instead of deleting
     * at once.
     */
    @Override
    public final void onExerciseRemoved(WorkoutInstanceExercise exercise) {
        DeleteExerciseDialogFragment.newInstance(exercise.localId).show(getSupportFragmentManager(), "ConfirmDeleteDialog");
    }

    @Override
    public final void onSetIdRemoved(int setId) {
        // After a set is removed, today's profile weight stat is recomputed in the background from
        // that set id.
        DataProcessor.runProcess(new UpdateProfileStatEntryWeight(this, DateHelper.today(), setId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        timerPreferences = AppPreferences.getInstance(getApplicationContext());
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        adapter = new WorkoutPagerAdapter(getSupportFragmentManager());
        Intent intent = getIntent();
        // A value of -1 marks a missing day or instance id; the start-up branch below tests their
        // signs.
        dayId = intent.getIntExtra("dayId", -1);
        workoutInstanceId = intent.getIntExtra("workoutInstanceId", -1);
        currentPage = intent.getIntExtra("exercise_position", 0);
        // A saved page takes precedence over the exercise_position extra. The screen is tracked only
        // on a fresh start.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPage");
        } else {
            trackScreen("Track");
            trackScreen(getScreenName());
        }

        initBaseLayout();

        String mainAction = getString(R.string.finish_workout);
        initToolbar(mainAction);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(this);

        TextView title = getTitleView();
        // Marquee scrolling runs only on a selected view, so the title is selected, and -1 repeats
        // the scroll without limit.
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setMarqueeRepeatLimit(-1);
        title.setSelected(true);

        emptyView = (LinearLayout) findViewById(R.id.empty);

        // The empty view is rebuilt with a button that opens the exercise picker for whatever
        // workoutInstanceId holds when it is tapped.
        emptyView.removeAllViews();
        ViewGroup child = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_empty_button, emptyView, true);
        TextView description = (TextView) child.findViewById(R.id.empty_desc);
        description.setText(R.string.empty_desc_workout_exercises);
        TextView text = (TextView) child.findViewById(R.id.empty_text);
        text.setText(R.string.add_exercise);
        text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_add_inverse, 0, 0, 0);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(WorkoutInstanceExerciseSelectActivity.newIntent(TrackingWorkoutActivity.this, workoutInstanceId));
            }
        });

        // The pager slides in only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) {
            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_half_up);
            bottomUp.setStartOffset(250);
            pager.startAnimation(bottomUp);
        }
        // Start a known instance directly, otherwise resolve it from the scheduled day
        if (dayId < 0 && workoutInstanceId > 0) {
            startWorkoutInstance(workoutInstanceId);
        } else if (dayId > 0 && workoutInstanceId > 0 || dayId > 0 && workoutInstanceId < 0) {
            new LoadWorkoutInstanceTask(this).execute(dayId);
        }

    }

    /**
     * Restarting on every resume reloads the exercises, for example after returning from the
     * exercise picker with one added.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected final String getScreenName() {
        return "Track Exercise";
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    protected final void applyEnterTransition() {
        overridePendingTransition(R.anim.bottom_up_slow, R.anim.dim);
    }

    @Override
    protected final void applyExitTransition() {
        overridePendingTransition(0, R.anim.bottom_down);
    }

    /**
     * Marks the instance completed in the background, stops any rest timer, and opens the
     * performance review for this instance. It then finishes this screen before the base handling
     * runs.
     */
    @Override
    protected final void finishWorkout() {
        DataProcessor.runProcess(new MarkWorkoutInstanceCompletedRunnable(getApplicationContext(), workoutInstance.localId, true));
        cancelRestTimer();
        startActivity(PerformanceReviewActivity.createIntent(this, (workoutInstance.localId)));
        finish();
        super.finishWorkout();
    }

    /**
     * Without a pager no page is written, and a restored bundle then yields page 0 through
     * getInt's default, overriding the exercise_position extra.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pager != null) {
            outState.putInt("currentPage", pager.getCurrentItem());
        }
    }

    /**
     * The last argument is the listener, so the task reports back through onWorkoutInstanceStarted
     * on this activity.
     */
    void startWorkoutInstance(int id) {
        new StartWorkoutInstanceAsyncTask(this, id, this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tracking_menu, menu);

        return true;
    }

    /**
     * Runs after each invalidateOptionsMenu. It wires the timer action view so that both the icon
     * and the countdown route taps to onOptionsItemSelected, then shows one of the two based on
     * the stored deadline.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem item = menu.findItem(R.id.add_timer);
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(item);
            }
        };
        View actionView = MenuItemCompat.getActionView(item);
        final ImageView view = (ImageView) actionView.findViewById(R.id.icon);
        ContentDescriptions.setContentDescription(view, R.string.set_a_rest_timer);
        view.setOnClickListener(listener);
        final CountdownChronometer chronometer = (CountdownChronometer) actionView.findViewById(R.id.timer);
        ContentDescriptions.setContentDescription(chronometer, R.string.cancel_timer);
        chronometer.setOnClickListener(listener);
        // When the countdown completes, the view swaps back to the icon in place, without
        // rebuilding the menu.
        chronometer.setOnCompleteListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer1) {
                view.setVisibility(View.VISIBLE);
                chronometer.stop();
                chronometer.setVisibility(View.GONE);
            }
        });
        if (isRestTimerRunning()) {
            view.setVisibility(View.GONE);
            // The base is the absolute deadline, so the chronometer counts down to that moment
            // rather than up from zero.
            chronometer.setBase(timerPreferences.getCurrentTimer());
            chronometer.setVisibility(View.VISIBLE);
            chronometer.start();
        } else {
            view.setVisibility(View.VISIBLE);
            chronometer.stop();
            chronometer.setVisibility(View.GONE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = false;
        switch (item.getItemId()) {
            // The timer item toggles: a running timer is cancelled, otherwise the duration dialog
            // opens and reports back through onTimerSet.
            case R.id.add_timer:
                if (isRestTimerRunning()) {
                    cancelRestTimer();
                } else {
                    RestTimerFragment.newInstance().show(getSupportFragmentManager(), "TimerDialogFragment");
                }
                value = true;
                break;
            case R.id.add_exercise:
                // Points one past the last tab, which is the new exercise's index once the resume
                // reload runs; with 3 exercises it becomes 3, the fourth tab.
                currentPage = adapter != null ? adapter.getCount() : 0;
                startActivity(WorkoutInstanceExerciseSelectActivity.newIntent(this, workoutInstanceId));
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
        }

        return value;
    }

    /**
     * Back first leaves edit mode on the current exercise page, and only closes the screen when
     * nothing was being edited.
     */
    @Override
    public void onBackPressed() {
        boolean editing = false;
        // Skipped when the pager has no pages, as with an empty workout.
        if (pager.getChildCount() > 0) {
            TrackNowFragment trackNowFragment = (TrackNowFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
            if (trackNowFragment != null) {
                boolean editingTracking = trackNowFragment.isEditing();
                if (editingTracking) {
                    trackNowFragment.cancelEditing();
                    editing = true;
                }
            }
        }
        if (!editing) {
            super.onBackPressed();
        }
    }

}
