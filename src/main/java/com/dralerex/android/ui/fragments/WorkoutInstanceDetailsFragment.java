/*
 * Shows one scheduled workout: its name in a read-only EditText, its exercises in a drag-sort
 * list, a secondary action bar and a floating action button. Two loaders feed it. Loader 2 fetches
 * the WorkoutInstance; when the result is non-null it is passed to setWorkoutInstance and the
 * activity title is set to its date. Loader 1 fetches the instance's exercises into the adapter.
 * User actions go to the host through WorkoutInstanceDetailsCallbacks. Options-menu preparation
 * and action-mode start and end switch the secondary bar and the FAB between shown and hidden.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.AnimationHelper;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.broadcast.WorkoutInstanceExercisesLoader;
import com.dralerex.android.broadcast.WorkoutInstanceLoader;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.ui.adapters.MenuItemListener;
import com.dralerex.android.ui.adapters.WorkoutInstanceExerciseAdapter;
import com.melnykov.fab.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This fragment displays the details of a scheduled workout. Data is loaded using a {@link
 * com.dralerex.android.broadcast.WorkoutInstanceLoader}.
 */
public final class WorkoutInstanceDetailsFragment extends BaseScheduleFragment
        implements LoaderManager.LoaderCallbacks<List<WorkoutInstanceExercise>>, MenuItemListener {

    private View secondaryActionBar;

    private FloatingActionButton fab;

    /**
     * When true, the day scheduler opens once and the flag is then cleared. It opens on the first
     * of two events: onScheduleSet, or setWorkoutInstance on an instance without a schedule.
     * Clearing it stops later loads from reopening the scheduler.
     */
    protected boolean showScheduler;

    /**
     * Set only by setWorkoutInstance from loader 2's result and null until that load delivers.
     * Menu handlers, saveSchedule, doItNow and list clicks read its localId.
     */
    private WorkoutInstance workoutInstance;
    protected WorkoutInstanceExerciseAdapter exerciseAdapter;

    /**
     * putInt unboxes localId, so a null id throws NullPointerException here. The same bundle later
     * becomes both loaders' args.
     */
    public static WorkoutInstanceDetailsFragment newInstance(Integer localId,
                                                             boolean showScheduler) {
        final WorkoutInstanceDetailsFragment fragment = new WorkoutInstanceDetailsFragment();

        Bundle args = new Bundle();
        args.putInt("arg_id", localId);
        args.putBoolean("arg_show_scheduler", showScheduler);

        fragment.setArguments(args);
        return fragment;
    }

    private WorkoutInstanceDetailsCallbacks callbacks;
    private EditText nameView;
    private InputMethodManager inputMethodManager;

    /**
     * Read from "arg_id" in onActivityCreated before initLoader runs, so the exercise loader's
     * onCreateLoader sees the right id.
     */
    private int instanceId;
    private LoaderManager.LoaderCallbacks<WorkoutInstance> workoutInstanceLoaderCallbacks
            = new WorkoutInstanceLoaderCallbacks();

    @Override
    protected void onScheduleSet(Schedule schedule) {
        new StringBuilder("onScheduleLoaded schedule = ")
                .append(schedule);
        // Runs the same one-shot scheduler opening as setWorkoutInstance, but without checking
        // whether a schedule already exists.
        if (showScheduler) {
            onScheduleClick();
            showScheduler = false;
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        super.setupViews(savedInstanceState);
        exerciseAdapter = new WorkoutInstanceExerciseAdapter(getActivity(),
                getDragSortListView(), this);
        setListAdapter(exerciseAdapter);

        final View view = getView();
        secondaryActionBar = view.findViewById(R.id.secondary_actionBar);
        // The editable name field is reused as a heading. It is disabled, given no background,
        // sized text_xxlarge, and its bottom padding is zeroed while the left, top and right
        // padding are kept.
        nameView = (EditText) view.findViewById(R.id.name);
        nameView.setEnabled(false);
        nameView.setBackgroundResource(android.R.color.transparent);
        // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps the size from
        // being scaled again as the default SP unit would.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_xxlarge));

        final int padding = nameView.getPaddingLeft();
        final int top = nameView.getPaddingTop();
        final int right = nameView.getPaddingRight();
        nameView.setPadding(padding, top, right, 0);

        view.findViewById(R.id.name_label).setVisibility(View.GONE);

        // Only a fresh creation slides the bar in, with a 250 ms delay. After a restore the bar is
        // just made visible, so a rotation does not replay the animation.
        if (savedInstanceState == null) {
            animateSecondaryBar(true);
        } else {
            secondaryActionBar.setVisibility(View.VISIBLE);
        }

        fab = (FloatingActionButton) getView().findViewById(R.id.fab);
        ViewCompat.setElevation(fab, getResources().getDimension(R.dimen.elevation_5));
        fab.startAnimation((AnimationHelper.createDefaultSlideAnimation(getActivity())));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doItNow();
            }
        });

        // Animates the FAB in, with a delay, only on fresh creation. showFab does nothing if the
        // FAB is already visible.
        showFab(savedInstanceState == null, true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The input method manager and the callbacks are obtained here, before onActivityCreated
        // starts the loaders whose results use the callbacks.
        inputMethodManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            callbacks = (WorkoutInstanceDetailsCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement WorkoutInstanceDetailsFragment.Callbacks.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        final Bundle args = getArguments();
        instanceId = args.getInt("arg_id");
        showScheduler = args.getBoolean("arg_show_scheduler");

        if (savedInstanceState == null) {
            final Activity activity = getActivity();
            final HeavyApplication application =
                    (HeavyApplication) activity.getApplication();
            application.trackScreen("Scheduled Workout");
        }

        // The instance loader (id 2) is started before the exercise loader (id 1), and both get
        // the arguments bundle. On re-creation initLoader reuses existing loaders, so their last
        // data is delivered again rather than reloaded.
        final LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(2, args, workoutInstanceLoaderCallbacks);
        loaderManager.initLoader(1, args, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Group 0 is visible only while isHostReady() is false. The add item shows only when a
        // loaded instance's workout has deleted set.
        final boolean hostReady = isHostReady();
        menu.setGroupVisible(0, !hostReady);

        final boolean available = workoutInstance != null &&
                workoutInstance.workout.deleted;
        menu.findItem(R.id.add).setVisible(available);

        // In the host-ready state the secondary bar is hidden if the scheduler is visible, and the
        // FAB is hidden. Otherwise the bar slides in if it is not visible and the FAB is shown,
        // animated but with no start delay.
        if (hostReady) {
            if (isSchedulerVisible()) {
                hideSecondaryBar();
            }

            fillScheduleViews();
        } else {
            if (secondaryActionBar.getVisibility() != View.VISIBLE) {
                animateSecondaryBar(false);
            }

            showFab(true, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.workout_instance_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // remove and add are handed to the host and return true. Every other item goes to the base
        // class and returns its result.
        switch (item.getItemId()) {
            case R.id.remove: {
                callbacks.removeWorkoutInstance(workoutInstance.localId);
            }
            break;
            case R.id.add: {
                callbacks.addToWorkout(workoutInstance);
            }
            break;
            default: {
                result = super.onOptionsItemSelected(item);
            }
            break;
        }

        return result;
    }

    @Override
    protected boolean saveSchedule(Schedule schedule, int extraDay) {
        // Only two cases reach the host. A schedule with extraDay 0 is saved. No schedule with a
        // positive extraDay books that one day, but only while the instance has no schedule of its
        // own. Any other input, for example a schedule with extraDay 2, does nothing. The method
        // returns false in every case.
        if (schedule != null && extraDay == 0) {
            callbacks.saveSchedule(workoutInstance.localId, schedule, extraDay);
        } else if (schedule == null && extraDay > 0 && workoutInstance.schedule == null) {
            callbacks.scheduleDay(workoutInstance.localId, extraDay);
        }

        return false;
    }

    @Override
    protected boolean restoreScrollPosition() {
        return false;
    }

    @Override
    protected void scheduleListAnimation() {
        // Hands the current instance to the host as a changed instance instead of animating the
        // list here.
        callbacks.onWorkoutInstanceChanged(workoutInstance);
    }

    @Override
    public void setWorkoutInstance(WorkoutInstance workoutInstance) {
        super.setWorkoutInstance(workoutInstance);
        new StringBuilder("setWorkoutInstance workoutInstance = ")
                .append(workoutInstance);
        this.workoutInstance = workoutInstance;

        // nameView is assigned in setupViews, which must run before the first load result arrives
        // here.
        nameView.setText(this.workoutInstance.name);

        // For a day after DateHelper.today() the do_it_now view is hidden. Nothing in this class
        // makes it visible again.
        if (this.workoutInstance.day > DateHelper.today()) {
            getView().findViewById(R.id.do_it_now).setVisibility(View.GONE);
        }

        if (this.workoutInstance.schedule == null && showScheduler) {
            onScheduleClick();
            showScheduler = false;
        }
    }

    @Override
    public Loader<List<WorkoutInstanceExercise>> onCreateLoader(int id, Bundle args) {
        new StringBuilder("onCreateLoader id = ")
                .append(instanceId);
        // Ignores args and builds the loader from the instanceId field set in onActivityCreated.
        return new WorkoutInstanceExercisesLoader(getActivity(), instanceId);
    }

    @Override
    public void onLoadFinished(Loader<List<WorkoutInstanceExercise>> loader, List<WorkoutInstanceExercise> items) {
        new StringBuilder("onLoadFinished items = ")
                .append(items);
        setListShown(true);

        // Each result replaces the adapter's items. The empty-state button is set up every time,
        // and the quick-return bar is shown again.
        exerciseAdapter.setItems(items);

        showEmptyButton(R.drawable.ic_action_add_red, R.string.empty_desc_workout_exercises,
                R.string.add_exercise);

        quickReturnController.show();

        final ListView listView = getDragSortListView();
        final ViewTreeObserver viewTreeObserver = listView.getViewTreeObserver();

        // Once laid out, drop the touch listener if every item already fits on screen.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed straight away, so the fit check runs only on the first layout after this
                // load.
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final int lastIndex = listView.getLastVisiblePosition();
                final int count = listView.getCount();

                new StringBuilder("onLoadFinished : onGlobalLayout : lastVisiblePosition = ")
                        .append(lastIndex)
                        .append(" count  = ")
                        .append(count);

                // Example: 6 exercises give count 6. If the last visible position is 5, the whole
                // list is on screen.
                if (lastIndex == count - 1) {
                    listView.setOnTouchListener(null);
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<List<WorkoutInstanceExercise>> loader) {

    }

    @Override
    public String createIntentFilter() {
        return "Scheduled Workout";
    }

    @Override
    public void onScheduleClick() {
        showDayScheduler();
    }

    @Override
    public void onEmptyButtonClick() {
        // The empty-list button starts the scheduled workout through doItNow, just like the FAB.
        doItNow();
    }

    void doItNow() {
        callbacks.doItNow(workoutInstance.localId);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Maps the clicked row to its Exercise and lets the host open it.
        final Exercise exercise = exerciseAdapter.getExerciseInstance(position).exercise;
        workoutInstance.localId.intValue();
        callbacks.onExerciseClick(exercise);
    }

    @Override
    public void onItemMenuClick(android.view.MenuItem item, int position, long id, int itemId) {
        // Only menu_remove acts, removing that row from the drag-sort list. The analytics event is
        // sent for every item, labelled with the item's title.
        switch (itemId) {
            case R.id.menu_remove:
                getDragSortListView().removeItem(position);
                break;
            default:
                break;
        }

        trackEvent(new AnalyticsEvent("UI",
                "Click", "Overflow", (String) item.getTitle()));
    }

    @Override
    public void onPendingDeletionExpired(long id) {
        // The long id is narrowed to int and passed to deleteWorkoutInstance.
        callbacks.deleteWorkoutInstance((int) id);
    }

    @Override
    final int getIdForPosition(int position) {
        // Returns the localId of the WorkoutInstanceExercise at that adapter position.
        return ((WorkoutInstanceExercise) getListAdapter().getItem(position)).localId;
    }

    @Override
    final void applyPositionChanges(Map<Integer, Integer> positionMap) {
        workoutInstance.localId.intValue();
        // Forwards the position map to the host unchanged.
        callbacks.applyPositionChanges(positionMap);
    }

    @Override
    protected void onRemoveItems(List<Integer> ids) {
        callbacks.removeExercises(ids);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);

        // While the action mode is active the secondary bar and the FAB are hidden.
        // onDestroyActionMode brings both back.
        hideSecondaryBar();
        fillScheduleViews();

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);

        animateSecondaryBar(false);
        showFab(true, false);
    }

    private void animateSecondaryBar(boolean delayLoad) {
        // delayLoad adds a 250 ms start offset. Visibility is set right after the animation
        // starts, so the bar ends up visible whether or not the animation plays.
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
        if (delayLoad) {
            animation.setStartOffset(250);
        }

        secondaryActionBar.startAnimation(animation);
        secondaryActionBar.setVisibility(View.VISIBLE);
    }

    private void hideSecondaryBar() {
        secondaryActionBar.setVisibility(View.GONE);
    }

    private void showFab(boolean animate, boolean delayLoad) {
        // fab is checked for null before updateDayLabels, which dereferences it. The body runs
        // only if the FAB is not yet visible, so repeated calls do not replay the slide-in.
        if (fab != null && !updateDayLabels()) {
            fab.setVisibility(View.VISIBLE);
            fab.setShadow(true);

            if (animate) {
                final Animation animation =
                        AnimationHelper.createSlideInOutAnimation(getActivity(), true, delayLoad);
                fab.startAnimation(animation);
            }
        }
    }

    private void fillScheduleViews() {
        // Counterpart to showFab: it acts only when the FAB is visible. It clears any running
        // animation before starting the slide-out so the two do not overlap.
        if (fab != null && updateDayLabels()) {
            fab.setVisibility(View.GONE);

            fab.clearAnimation();
            final Animation animation =
                    AnimationHelper.createSlideInOutAnimation(getActivity(), false, false);
            fab.startAnimation(animation);
        }
    }

    private boolean updateDayLabels() {
        // Reports whether the FAB is visible. Callers must ensure fab is non-null first.
        return fab.getVisibility() == View.VISIBLE;
    }

    /**
     * A separate class is needed because Java does not let the fragment implement LoaderCallbacks
     * twice with different type arguments. This one handles the instance itself, and the fragment
     * handles its exercise list.
     */
    private class WorkoutInstanceLoaderCallbacks implements LoaderManager.LoaderCallbacks<WorkoutInstance> {

        @Override
        public Loader<WorkoutInstance> onCreateLoader(int id, Bundle args) {
            // Reads the id from the bundle passed to initLoader rather than from instanceId.
            final int localId = args.getInt("arg_id");
            new StringBuilder("onCreateLoader loaclId = ")
                    .append(localId);
            return new WorkoutInstanceLoader(getActivity(), localId);
        }

        @Override
        public void onLoadFinished(Loader<WorkoutInstance> loader, WorkoutInstance workoutInstance) {
            // A null result is ignored, so the screen keeps whatever it showed before.
            if (workoutInstance != null) {
                new StringBuilder("onLoadFinished workoutInstance = ")
                        .append(workoutInstance.toFullString());
                setWorkoutInstance(workoutInstance);
                final Calendar calendar = DateHelper.toCalendar(workoutInstance.day);
                // The title uses US English with the full month name, an unpadded day of month and
                // a four-digit year.
                final SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("MMMM d, yyyy", Locale.US);
                final String title = simpleDateFormat.format(calendar.getTime());

                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.setTitle(title);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<WorkoutInstance> loader) {

        }
    }
}
