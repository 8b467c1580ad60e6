/*
 * Hosts the screen for creating a new exercise or editing an existing one, choosing the mode from
 * the launching intent. createIntent builds that intent: a non-negative id switches to
 * ACTION_EDIT, and the equipment and muscle labels are normalized to "other". onCreate sets the
 * title and adds ExerciseCreateEditFragment, passing it the same extras. navigateBack validates
 * the fragment's fields, copies them into an Exercise and hands it to the fragment's callbacks.
 * onExerciseSaved runs ExerciseSaveTask with the exercise it receives.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.ui.fragments.ExerciseCreateEditCallbacks;
import com.dralerex.android.ui.fragments.ExerciseCreateEditFragment;

public class ExerciseCreateEditActivity extends ToolbarActivity implements View.OnClickListener, ExerciseCreateEditCallbacks
{
    /**
     * Labels the analytics event "Edit" when the activity was opened with ACTION_EDIT and "Create"
     * otherwise, with the exercise name as the event label.
     */
    static void trackExerciseSaved(ExerciseCreateEditActivity activity, String exerciseName)
    {
        String action = Intent.ACTION_EDIT.equals(activity.getIntent().getAction()) ? "Edit" : "Create";
        activity.trackEvent(new AnalyticsEvent("Content", action, "Exercise", exerciseName));
    }

    public static Intent createIntent(Context context, int exerciseId, String equipment, String muscleGroup)
    {
        Intent intent = new Intent(context, ExerciseCreateEditActivity.class);
        String allEquipment = context.getString(R.string.all_equipment);
        String allMuscles = context.getString(R.string.all_muscles);
        String other = context.getString(R.string.other);
        // The "all" filter labels are not real categories, so they are replaced by the localized
        // "other" label, just as null is. For example, if equipment equals R.string.all_equipment
        // ignoring case, the extra holds R.string.other.
        if (equipment == null || allEquipment.equalsIgnoreCase(equipment))
        {
            equipment = other;
        }
        if (muscleGroup == null || allMuscles.equalsIgnoreCase(muscleGroup))
        {
            muscleGroup = other;
        }
        // Id 0 counts as an existing exercise; only negative ids open the create mode, and then no
        // extra_localId is stored.
        if (exerciseId >= 0)
        {
            intent.setAction(Intent.ACTION_EDIT);
            intent.putExtra("extra_localId", exerciseId);
        }
        intent.putExtra("extra_equipment_string", equipment);
        intent.putExtra("extra_muscle_string", muscleGroup);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent, which matches the create path of createIntent.
        int localId = intent.getIntExtra("extra_localId", -1);
        if (localId < 0)
        {
            setTitle(R.string.create_exercise);
        }
        else
        {
            setTitle(R.string.edit_exercise);
        }
        // After a configuration change the FragmentManager restores the existing fragment, so
        // adding it again here would stack a second copy under the same tag. The screen view is
        // also tracked only on this first creation.
        if (savedInstanceState == null)
        {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            ExerciseCreateEditFragment fragment = ExerciseCreateEditFragment.newInstance(getIntent().getExtras());
            transaction.add(R.id.content, fragment, "ExerciseCreateEditFragment");
            transaction.commit();
            trackScreen(getScreenName());
        }
    }

    @Override
    protected final String getScreenName()
    {
        return (Intent.ACTION_EDIT.equals(getIntent().getAction())) ? "Edit Exercise" : "Create Exercise";
    }

    @Override
    public final void navigateBack()
    {
        ExerciseCreateEditFragment fragment = (ExerciseCreateEditFragment) getSupportFragmentManager()
                .findFragmentByTag("ExerciseCreateEditFragment");
        if (fragment != null)
        {
            // An empty name only sets an error on the field and saves nothing.
            if (fragment.nameEditText.getText().toString().isEmpty())
            {
                fragment.nameEditText.setError(fragment.getString(R.string.please_enter_a_title));
            }
            else
            {
                if (fragment.exercise == null)
                {
                    // In create mode the fragment holds no exercise yet, so a new one is filled
                    // from the form.
                    fragment.exercise = new Exercise();
                }
                fragment.exercise.name = fragment.nameEditText.getText().toString();
                fragment.exercise.description = fragment.tipsEditText.getText().toString();
                // Each key from getKey is used as an index into values(), so it must be a valid
                // index for that enum.
                Integer key = MuscleGroup.getKey((String) fragment.muscleGroupSpinner.getSelectedItem());
                fragment.exercise.muscleGroup = MuscleGroup.values()[ key ];
                key = Equipment.getKey((String) fragment.equipmentSpinner.getSelectedItem());
                fragment.exercise.equipment = Equipment.values()[ key ];
                fragment.callbacks.onExerciseSaved(fragment.exercise);
            }
        }
    }

    /**
     * Ignores the argument and always passes true to the base class.
     */
    @Override
    protected final void setupActionBar(boolean displayHomeAsUpEnabled)
    {
        super.setupActionBar(true);
    }

    @Override
    public final void onExerciseSaved(Exercise exercise)
    {
        new ExerciseSaveTask(this).execute(exercise);
    }

    /**
     * Only the discard view is handled; it closes the screen without saving.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.discard:
                finish();
                break;
        }
    }
}
