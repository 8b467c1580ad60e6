/*
 * Shows the exercise catalogue with a spinner that switches between all exercises and the user's
 * own, and routes each list action to another screen. Picking a spinner item either creates the
 * single ExerciseListFragment or changes the filter on the existing one and reloads it. Adding an
 * exercise to a workout takes two steps. First, onAddExercise stores the exercise id in
 * selectedAddItem and opens a workout picker. Then onActivityResult reads the chosen workout,
 * queues the insert and shows a snackbar that links to that workout. selectedAddItem is kept
 * across recreation through the saved instance state.
 */
package com.dralerex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralerex.android.data.Workout;
import com.dralerex.android.data.process.CreateWorkoutExerciseRunnable;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.DeleteExerciseRunnable;
import com.dralerex.android.ui.fragments.ExerciseListFragment;
import com.dralerex.android.ui.fragments.ExploreExercisesListener;
import com.dralerex.android.ui.widget.SpinnerView;

public class ExercisesActivity extends SpinnerTabActivity implements
        ExploreExercisesListener {
    /**
     * Bundle key under which selectedAddItem is saved and restored.
     */
    private static final String STATE_SELECTED_ADD_ITEM = "state_selected_add_item";

    public static Intent createIntent(Context context) {
        // Bring an existing instance to the front instead of starting a new one.
        Intent intent = new Intent(context, ExercisesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    /**
     * Exercise id waiting for a workout to be picked, with -1 meaning none. onAddExercise sets it,
     * and the end of onActivityResult resets it to -1 whatever the request code or result was.
     */
    private int selectedAddItem;

    @Override
    protected final String getScreenName() {
        // With no spinner the name falls back to the one used for position 0, so it matches the
        // default list.
        if (spinner != null) {
            return spinner.getSelectedItemPosition() == 1 ? "My Exercises"
                    : "All Exercises";
        }
        return "All Exercises";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedAddItem = savedInstanceState.getInt(STATE_SELECTED_ADD_ITEM,
                    -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_ADD_ITEM, selectedAddItem);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // Spinner callbacks
    @Override
    protected final String[] getSpinnerItems() {
        // Order matters here: index 1 is the entry that onItemSelected and getScreenName treat as
        // the user-only list.
        return new String[] {
                getString(R.string.all_exercises),
                getString(R.string.my_exercises),
        };
    }

    @Override
    public final void onItemSelected(SpinnerView<?> spinner, int position) {
        // Position 1 gives userOnly true. Position 0 and any other position give false.
        boolean userOnly = position == 1;
        ExerciseListFragment listFragment = (ExerciseListFragment) getContentFragment();
        // The first selection creates the fragment with the filter passed in. Later selections
        // reuse it, setting customOnly first so the reload and the empty-state update that follow
        // see the new filter.
        if (listFragment == null) {
            listFragment = ExerciseListFragment.newInstance(userOnly);
            addContentFragment(listFragment);
        }
        else {
            listFragment.customOnly = userOnly;
            listFragment.scheduleGridAnimation();
            listFragment.reloadExercises();
            listFragment.updateEmptyState();
        }
        // Uses the same two names that getScreenName returns for positions 0 and 1.
        trackScreen(userOnly ? "My Exercises" : "All Exercises");
    }

    @Override
    protected final void setActionBarElevation(boolean animatedList) {
        // Ignores the argument and passes false every time, whatever the list reports.
        super.setActionBarElevation(false);
    }

    // ExploreExercisesListener callbacks
    @Override
    public final void onExerciseClick(int position) {
        startActivity(ExerciseDetailsActivity.createIntent(this, position));
    }

    @Override
    public final void onAddExercise(int exerciseId) {
        // The id is stored in a field because the chosen workout only comes back later in
        // onActivityResult, possibly after the activity is recreated.
        selectedAddItem = exerciseId;
        Intent intent = new Intent(this, WorkoutSingleSelectActivity.class);
        intent.setAction(Intent.ACTION_PICK);
        // Request code 1 is matched by case 1 in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onRelatedExercises(int localId) {
        startActivity(RelatedExercisesActivity.createIntent(this, localId));
    }

    @Override
    public final void onFiltersChanged(String muscle, String equipment) {
        // Opens the create screen with -1 as the id, plus the equipment and muscle values from the
        // filter change.
        startActivity(ExerciseCreateEditActivity.createIntent(this, -1, equipment, muscle));
    }

    @Override
    public final void onEditExercise(int localId) {
        // Opens the same screen for an existing exercise, with no filter values.
        startActivity(ExerciseCreateEditActivity.createIntent(this, localId, null, null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled result or missing data skips both cases but still reaches the reset of
        // selectedAddItem below.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            switch (requestCode) {
                case 0:
                    // Reads the id from the my_workout_deleted extra, -1 if the extra is absent,
                    // and queues the deletion through DataProcessor.
                    int id = intent.getIntExtra("my_workout_deleted", -1);
                    DataProcessor.runProcess(new DeleteExerciseRunnable(
                            getApplicationContext(), id));
                    break;
                case 1:
                    final Workout workout = intent.getParcelableExtra("extra_workout");
                    if (workout != null) {
                        // -1 means no exercise was stored, so this throws instead of queuing an
                        // insert with no exercise.
                        if (selectedAddItem == -1) {
                            throw new IllegalArgumentException("The exercise ID is null");
                        }
                        // Queues the insert in the background and then shows the snackbar. workout
                        // is final so the action listener below can read its localId.
                        DataProcessor.runProcess(new CreateWorkoutExerciseRunnable(
                                getApplicationContext(), workout, selectedAddItem));
                        com.nispok.snackbar.Snackbar snackbar = com.nispok.snackbar.Snackbar.with(getApplicationContext())
                            .text(R.string.added_to_workout)
                            .actionLabel(R.string.view);
                        snackbar.duration(com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_LONG);
                        snackbar.actionListener(new com.nispok.snackbar.listeners.ActionClickListener() {
                            @Override
                            public final void onActionClicked(com.nispok.snackbar.Snackbar bar) {
                                // The snackbar action opens the details of the workout that was
                                // just picked.
                                startActivity(WorkoutDetailsActivity.newIntent(getApplicationContext(), workout.localId));
                            }
                        });
                        com.nispok.snackbar.SnackbarManager.show(snackbar, this);
                    }
                    break;
            }
        }
        
        // Reset selected item
        selectedAddItem = -1;
    }
}
