/*
 * Builds a form for creating or editing an exercise, with a name field, a tips field, and spinners
 * for muscle group and equipment. The arguments given to newInstance drive everything. String
 * extras preselect spinner entries in onActivityCreated. Loader 0 then fetches the exercise whose
 * id is in extra_localId, and onLoadFinished overwrites the form with its values. The host
 * activity must implement ExerciseCreateEditCallbacks, which onAttach checks, and choosing a
 * muscle group runs onItemSelected, which locks or unlocks the equipment spinner.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.CircleTransform;
import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.ui.widget.SkinnySpinner;
import com.dralerex.android.ui.widget.SpinnerSelectionListener;
import com.dralerex.android.ui.widget.SpinnerView;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

public final class ExerciseCreateEditFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, SpinnerSelectionListener {

    /**
     * Set from the host activity in onAttach; a host that does not implement the interface fails
     * there with a ClassCastException.
     */
    public ExerciseCreateEditCallbacks callbacks;

    public EditText nameEditText;

    public EditText tipsEditText;

    public SkinnySpinner equipmentSpinner;

    public SkinnySpinner muscleGroupSpinner;

    /**
     * Latest loader result; it stays null in create mode or when the lookup fails.
     */
    public Exercise exercise;

    /**
     * The adapters keep the name arrays so onLoadFinished can map a loaded exercise's names back
     * to spinner positions with getPosition.
     */
    private ArrayAdapter<String> equipmentAdapter;

    private ArrayAdapter<String> muscleGroupAdapter;

    public ExerciseCreateEditFragment() {}

    public static ExerciseCreateEditFragment newInstance(Bundle extras) {
        ExerciseCreateEditFragment localExerciseCreateEditFragment = new ExerciseCreateEditFragment();
        // Copies the extras into a fresh Bundle, so keys the caller later adds to or removes from
        // its own Bundle do not change the fragment's arguments.
        Bundle localBundle = new Bundle();
        localBundle.putAll(extras);
        localExerciseCreateEditFragment.setArguments(localBundle);
        return localExerciseCreateEditFragment;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    @Override
    public void onAttach(Activity paramActivity) {
        super.onAttach(paramActivity);
        try {
            // The cast both checks and stores the host; on failure the exception is rethrown with
            // a message naming the contract the activity lacks.
            this.callbacks = ((ExerciseCreateEditCallbacks)paramActivity);
            return;
        } catch (ClassCastException localClassCastException) {
            throw new ClassCastException(paramActivity.toString() + " must implement " + "ExerciseCreateEditFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return paramLayoutInflater.inflate(R.layout.fragment_exercise_create, paramViewGroup, false);
    }

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        // The fields are looked up here, after the view exists; getArguments() must be non-null
        // below, as newInstance ensures.
        View localView = getView();
        this.nameEditText = ((EditText) localView.findViewById(R.id.name));
        this.tipsEditText = ((EditText) localView.findViewById(R.id.tips_edit));
        // The same array backs the adapter and the preselection loop below, so a loop index is
        // always a valid spinner position.
        String[] arrayOfString1 = MuscleGroup.getNames(false);
        this.muscleGroupAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_left, android.R.id.text1, arrayOfString1);
        this.muscleGroupAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        this.muscleGroupSpinner = ((SkinnySpinner) localView.findViewById(R.id.muscleGroupSpinner));
        this.muscleGroupSpinner.setDropDownAnchor(localView.findViewById(R.id.muscleGroupSpinnerAnchor));
        this.muscleGroupSpinner.setAdapter(this.muscleGroupAdapter);
        // Only the muscle spinner gets this listener, so equipment changes never trigger
        // onItemSelected.
        this.muscleGroupSpinner.setOnItemSelectedListener(this);
        ImageView localImageView = (ImageView)localView.findViewById(R.id.icon_muscle);
        // Picasso loads the icon asynchronously, fitted and centred inside the view and passed
        // through CircleTransform, with no completion callback.
        RequestCreator localRequestCreator1 = Picasso.with(getActivity()).load(R.drawable.ic_muscle_other);
        localRequestCreator1.fit();
        localRequestCreator1.centerInside().transform(new CircleTransform()).into(localImageView, null);
        // Preselection compares case-insensitively and stops at the first match, so "chest"
        // selects an entry "Chest"; a null or unmatched string leaves the spinner's default
        // selection.
        String str1 = getArguments().getString("extra_muscle_string");
        if (str1 != null) {
            for (int i = 0; i < arrayOfString1.length; i++) {
                if (!arrayOfString1[i].equalsIgnoreCase(str1))
                    continue;
                this.muscleGroupSpinner.setSelection(i);
                break;
            }
        }
        // Equipment follows the same pattern of adapter, anchor, icon and case-insensitive
        // preselection from extra_equipment_string, but it gets no selection listener.
        String[] arrayOfString2 = Equipment.getNames(false);
        this.equipmentAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_left, android.R.id.text1, arrayOfString2);
        this.equipmentAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        this.equipmentSpinner = ((SkinnySpinner) localView.findViewById(R.id.equipmentSpinner));
        this.equipmentSpinner.setDropDownAnchor(localView.findViewById(R.id.equipmentSpinnerAnchor));
        this.equipmentSpinner.setAdapter(this.equipmentAdapter);
        ImageView localImageView2 = (ImageView)localView.findViewById(R.id.icon_equipment);
        RequestCreator localRequestCreator2 = Picasso.with(getActivity()).load(R.drawable.ic_nav_exercises_pressed);
        localRequestCreator2.fit();
        localRequestCreator2.centerInside().transform(new CircleTransform()).into(localImageView2, null);
        String str2 = getArguments().getString("extra_equipment_string");
        if (str2 != null) {
            for (int i = 0; i < arrayOfString2.length; i++) {
                if (!arrayOfString2[i].equalsIgnoreCase(str2))
                    continue;
                this.equipmentSpinner.setSelection(i);
                break;
            }
        }
        // Started last so that a stored exercise's values can overwrite the extras-based
        // preselection; the fragment's arguments become the loader's bundle.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public Loader<Exercise> onCreateLoader(int paramInt, Bundle paramBundle) {
        // Create mode passes no extra_localId: -1 skips the lookup.
        return new ExerciseLoader(getActivity(), Integer.valueOf(paramBundle.getInt("extra_localId", -1)));
    }

    @Override
    public void onLoadFinished(Loader paramLoader, Object paramObject) {
        // A null result (create mode or a failed query) keeps whatever the extras preselected.
        this.exercise = ((Exercise)paramObject);
        if (this.exercise != null) {
            this.nameEditText.setText(this.exercise.name);
            this.tipsEditText.setText(this.exercise.description);
            // Spinner positions are found by name through the adapters, so these names must match
            // entries produced by getNames(false).
            this.muscleGroupSpinner.setSelection(this.muscleGroupAdapter.getPosition(this.exercise.muscleGroup.getName()));
            this.equipmentSpinner.setSelection(this.equipmentAdapter.getPosition(this.exercise.equipment.getName()));
        }
    }

    @Override
    public void onLoaderReset(Loader paramLoader) {}

    @Override
    public void onItemSelected(SpinnerView<?> paramSpinnerView, int paramInt) {
        // Cardio locks the equipment to body weight
        if (MuscleGroup.getKey((String) this.muscleGroupSpinner.getSelectedItem()).equals(MuscleGroup.CARDIO.ordinal())) {
            this.equipmentSpinner.setEnabled(false);
            this.equipmentSpinner.setAlpha(0.5F);
            this.equipmentSpinner.setSelection(Equipment.BODY_WEIGHT.ordinal());
        } else {
            // The spinner is re-enabled only if it was disabled; the selection that cardio forced
            // stays in place after switching away.
            if (!this.equipmentSpinner.isEnabled()) {
                this.equipmentSpinner.setEnabled(true);
                this.equipmentSpinner.setAlpha(1.0F);
            }
        }
    }

}
