/*
 * Shows one workout's exercises in a drag-sortable list with an editable name and schedule
 * controls, and passes renames, reorders, removals, schedule saves and deletes to the host
 * activity through WorkoutDetailsCallbacks. onActivityCreated starts two loaders: loader 1 fetches
 * the Workout and fills the name field, and loader 0 fetches the exercise list into the adapter.
 * The editing flag is set by focus on, or a click in, the name field and survives recreation. It
 * decides what saveSchedule, restoreScrollPosition and onBackPressed do, and updateDayLabels turns
 * it into keyboard and quick-return state. showScheduler opens the day scheduler once, after the
 * workout or schedule arrives.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.broadcast.WorkoutExerciseListLoader;
import com.dralerex.android.broadcast.WorkoutLoader;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.ui.adapters.DraggableExerciseAdapter;
import com.dralerex.android.ui.adapters.MenuItemListener;
import com.dralerex.android.ui.adapters.WorkoutExerciseAdapter;

import java.util.List;
import java.util.Map;

public final class WorkoutDetailsFragment extends ScheduleFabFragment implements
        LoaderManager.LoaderCallbacks<List<WorkoutExercise>>, MenuItemListener {

    /**
     * Argument key for whether the day scheduler should open by itself once data has loaded.
     */
    private static final String ARG_SHOW_SCHEDULER = "arg_show_scheduler";

    private InputMethodManager inputMethodManager;
    /**
     * The host activity, set in onAttach; every user change goes out through it.
     */
    private WorkoutDetailsCallbacks callbacks;
    /**
     * Set from the arguments before the loaders start, because onCreateLoader for loader 0 reads
     * this field and not its args.
     */
    private int workoutId;
    protected boolean showScheduler;
    private DraggableExerciseAdapter adapter;
    EditText nameEditText;
    /**
     * True while the name is being edited; kept under "state_editing" across recreation.
     */
    boolean editing;

    public static WorkoutDetailsFragment newInstance(int workoutId, boolean showScheduler) {
        WorkoutDetailsFragment instance = new WorkoutDetailsFragment();

        Bundle args = new Bundle();
        args.putInt("arg_id", workoutId);
        args.putBoolean(ARG_SHOW_SCHEDULER, showScheduler);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public String createIntentFilter() {
        return "Custom Workout";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            // Wraps a failed cast in a new exception that names the activity which lacks the
            // interface.
            callbacks = (WorkoutDetailsCallbacks) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.getLocalClassName() +
                    " must implement WorkoutDetailsFragment.Callbacks");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get the workoutId from intent
        workoutId = getArguments().getInt("arg_id");
        showScheduler = getArguments().getBoolean(ARG_SHOW_SCHEDULER);

        adapter = new WorkoutExerciseAdapter(
                getActivity(), getDragSortListView(), this);
        setListAdapter(adapter);

        // The screen is tracked only when there is no saved state, so a recreated fragment does
        // not track it again.
        if (savedInstanceState != null) {
            editing = savedInstanceState.getBoolean("state_editing");
        } else {
            ((HeavyApplication) getActivity().getApplication()).trackScreen("Custom Workout");
        }

        LoaderManager lm = getLoaderManager();
        // Now create and initialize the loader
        lm.initLoader(1, getArguments(), workoutLoaderCallbacks);
        // The workout loader is started first, and this fragment handles loader 0, the exercise
        // list.
        lm.initLoader(0, getArguments(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putBoolean("state_editing", editing);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the editing state, so an editing flag restored as true shows the field and the
        // keyboard again.
        updateDayLabels();
    }

    @Override
    public Loader<List<WorkoutExercise>> onCreateLoader(int i, Bundle args) {
        return new WorkoutExerciseListLoader(getActivity(), workoutId);
    }

    @Override
    public void onLoadFinished(Loader<List<WorkoutExercise>> listLoader, List<WorkoutExercise> exercises) {
        new StringBuilder("onLoadFinished WorkoutExercises = ").append(exercises);

        // Fills the adapter and then shows the empty-list button for the add-exercise case.
        setListShown(true);
        adapter.setItems(exercises);
        showEmptyButton(R.drawable.ic_action_add_red, R.string.empty_desc_workout_exercises, R.string.add_exercise);
        quickReturnController.show();

        final ListView listView = getDragSortListView();

        // This listener removes itself on its first call, so it runs once, after the new items are
        // laid out and positions are current. For example, with 5 items and last visible position
        // 4, the list fits and the touch listener is removed.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final int lastVisiblePosition = listView.getLastVisiblePosition();
                final int count = listView.getCount();
                new StringBuilder("onLoadFinished : onGlobalLayout : lastVisiblePosition = ").append(lastVisiblePosition)
                        .append(" count  = ").append(count);
                // All items fit on screen: drop the touch listener
                if (lastVisiblePosition == count - 1) {
                    listView.setOnTouchListener(null);
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<List<WorkoutExercise>> loader) {
    }

    /**
     * Handles loader 1. The workout id is taken from the loader args, which are the fragment
     * arguments.
     */
    private LoaderManager.LoaderCallbacks<Workout> workoutLoaderCallbacks = new LoaderManager.LoaderCallbacks<Workout>() {
        @Override
        public Loader<Workout> onCreateLoader(int i, Bundle args) {
            int workoutId = args.getInt("arg_id");
            return new WorkoutLoader(getActivity(), workoutId);
        }

        @Override
        public void onLoadFinished(Loader<Workout> listLoader, Workout workout) {
            new StringBuilder("mWorkoutLoaderCallbacks : onLoadFinished workout = ").append(workout.toFullString());
            setWorkout(workout);
            // This relies on setupFab having already set nameEditText when the workout arrives.
            nameEditText.setText(WorkoutDetailsFragment.this.workout.name);

            // Either this callback or onScheduleSet may run first; the one that does clears the
            // flag, so the scheduler opens only once.
            if (showScheduler) {
                onScheduleClick();
                showScheduler = false;
            }
        }

        @Override
        public void onLoaderReset(Loader<Workout> loader) {}
    };

    @Override
    protected void onScheduleSet(Schedule schedule) {
        new StringBuilder("onScheduleLoaded schedule = ").append(schedule);
        if (showScheduler) {
            onScheduleClick();
            showScheduler = false;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        WorkoutExercise exercise = (WorkoutExercise) adapter.getItem(position);
        callbacks.onExerciseSelected(exercise);
    }

    @Override
    public void onPendingDeletionExpired(long id) {
        // The list's long id is narrowed to the int id the activity expects.
        callbacks.onExerciseRemoved((int) id);
    }

    @Override
    public void onItemMenuClick(MenuItem menuItem, int position, long id, int item) {
        switch (item) {
            case R.id.menu_remove:
                getDragSortListView().removeItem(position);
                break;
        }
        // The click is tracked for every menu item, including ones the switch does not handle.
        trackEvent(new AnalyticsEvent("UI", "Click", "Overflow", (String) menuItem.getTitle()));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The items are toggled only when isHostReady() is false. A deleted workout shows "add",
        // and any other workout, or a null one, shows "remove".
        if (!isHostReady()) {
            final boolean deleted = workout != null && workout.deleted;

            // Show add menu entry if deleted, else remove
            menu.findItem(R.id.add).setVisible(deleted);
            menu.findItem(R.id.remove).setVisible(!deleted);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.workout_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.remove:
                // Needs the workout to be loaded, since it reads workout.localId.
                DeleteWorkoutDialogFragment.newInstance(workout.localId)
                        .show(getChildFragmentManager(), "DeleteConfirmDialog");
                break;
            case R.id.add:
                callbacks.onWorkoutLoaded(workout);
                break;
            case R.id.remove_schedule:
                // Shown through the child fragment manager, so this fragment becomes the dialog's
                // parent fragment, which the dialog's on-the-fly path reads.
                DeleteScheduleDialogFragment.newInstance(schedule)
                        .show(getChildFragmentManager(), "DeleteScheduleConfirmDialog");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected boolean saveSchedule(Schedule schedule, int date) {
        // In edit mode only the name is saved and the schedule arguments are ignored; leaving edit
        // mode then hides the keyboard. Always returns false.
        if (editing) {
            final String name = nameEditText.getText().toString();
            callbacks.onWorkoutRenamed(workout.localId, name);
            editing = false;
            // Otherwise, a null schedule with date <= 0 saves nothing; for example
            // saveSchedule(null, -1) outside edit mode does nothing.
            updateDayLabels();
        } else if (schedule != null || date > 0) {
            // Don't save if nothing to be saved
            callbacks.onScheduleSaved(workout.localId, schedule, date);
        }
        return false;
    }

    @Override
    protected boolean restoreScrollPosition() {
        // Leaves edit mode without sending the typed name.
        if (editing) {
            editing = false;
            updateDayLabels();
        }
        return false;
    }

    @Override
    protected void scheduleListAnimation() {
        // Asks the activity to delete this workout, by its id.
        callbacks.onDeleteRequested(workout.localId);
    }

    @Override
    public void onScheduleClick() {
        showDayScheduler();
    }

    @Override
    public void onEmptyButtonClick() {
        callbacks.onWorkoutSelected(workout.localId);
    }

    @Override
    void applyPositionChanges(Map<Integer, Integer> orderMap) {
        workout.localId.intValue();
        callbacks.onExerciseOrderChanged(orderMap);
    }

    @Override
    int getIdForPosition(int position) {
        // Maps a list position to the exercise's localId, which is unboxed to int.
        return ((WorkoutExercise) getListAdapter().getItem(position)).localId;
    }

    @Override
    protected void setupFab(Bundle savedInstanceState) {
        super.setupFab(savedInstanceState);

        // getView() must be non-null here, so this runs only after the fragment's view exists.
        nameEditText = (EditText) getView().findViewById(R.id.name);

        // Track edit mode of name (value is set on save)
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // The keyboard's Done key goes through saveSchedule(null, -1), so only the rename
                // branch can do anything.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveSchedule(null, -1);
                    result = true;
                }
                return result;
            }
        });
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus ends edit mode without saving the name.
                editing = hasFocus;
                if (editing) {
                    refreshQuickReturn(true);
                }
            }
        });
        nameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers a click on a field that already has focus, where no focus change fires.
                if (!editing) {
                    editing = true;
                    refreshQuickReturn(true);
                }
            }
        });
    }

    private void updateDayLabels() {
        // Edit mode shows and focuses the name field and asks for the keyboard; otherwise the
        // keyboard is hidden from the field's window.
        if (editing) {
            nameEditText.setVisibility(View.VISIBLE);
            nameEditText.requestFocus();
            inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
            refreshQuickReturn(true);
        } else {
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
            refreshQuickReturn(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean retval = true;
        // Back first leaves edit mode and consumes the press; only outside edit mode does it reach
        // the superclass.
        if (editing) {
            editing = false;
            updateDayLabels();
        } else {
            retval = super.onBackPressed();
        }
        return retval;
    }

    @Override
    protected void onRemoveItems(List<Integer> ids) {
        // The given ids are passed on to the activity's onExercisesReordered.
        callbacks.onExercisesReordered(ids);
    }

    @Override
    public void onActionClicked() {
        // Sends the workout id to onWorkoutSelected, the same as the empty-list button does.
        callbacks.onWorkoutSelected(workout.localId);
    }

    @Override
    public CharSequence getTitle() {
        return getText(R.string.add_exercise);
    }

}
