/*
 * Dialog that loads one workout set by its local id and lets the user change its weight, reps and,
 * for cardio, its duration. The id travels in the arguments to a WorkoutInstanceExerciseSetLoader,
 * and onLoadFinished fills the SetPicker and picks extra controls from the exercise's equipment
 * and muscle group. Barbell exercises get a fast-input weight dialog whose value returns through
 * onValue. Body-weight exercises get a body-weight picker that also reports the new body weight to
 * the host. Save converts metric input to pounds and passes the values to
 * EditSetListener.onSaveSet.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.touchlab.android.scrollpicker.widget.SetPicker;

import com.doomonafireball.betterpickers.hmspicker.HmsPickerBuilder;
import com.doomonafireball.betterpickers.hmspicker.HmsPickerDialogHandler;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;
import com.dralerex.android.analytics.WeightUnits;
import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;

import java.util.Locale;

/**
 * Dialog for editing an existing set.
 */
public final class EditSetFragment extends BaseDialogFragment implements
        LoaderManager.LoaderCallbacks<WorkoutInstanceExerciseSet>, View.OnClickListener,
        HmsPickerDialogHandler, FloatValueListener {

    /**
     * Null until the loader delivers; isCardio and isBarbell dereference it, so they may only run
     * after a non-null load.
     */
    private WorkoutInstanceExerciseSet workoutInstanceExerciseSet;

    private SetPicker setPicker;
    private TextView fastInputView;

    private ViewGroup addSetView;
    private ViewGroup editSetView;

    EditSetListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement EditSetListener, or attaching throws
        // ClassCastException.
        listener = (EditSetListener) activity;
    }

    public static EditSetFragment newInstance(int id) {
        EditSetFragment fragment = new EditSetFragment();
        Bundle args = new Bundle();
        args.putInt("arg_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final String createIntentFilter() {
        return "Edit Set";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_tracknow_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity act = getActivity();

        addSetView = (ViewGroup) view.findViewById(R.id.add_set);
        // The shared layout holds both add and edit controls, and only the edit ones are shown
        // here.
        addSetView.setVisibility(View.GONE);

        editSetView = (ViewGroup) view.findViewById(R.id.edit_set);
        editSetView.setVisibility(View.VISIBLE);

        setPicker = (SetPicker) view.findViewById(R.id.set_picker);
        setPicker.setUnitLabel(WeightUnits.getWeightUnitLabel(act));
        setPicker.setWeightInterval(WeightUnits.getWeightStep(act));
        // Caps the picker at 1000 weight and 100 reps, in the unit label and step that WeightUnits
        // returns.
        setPicker.setMaxWeight(1000);
        setPicker.setMaxReps(100);

        fastInputView = (TextView) view.findViewById(R.id.fast_input);
        fastInputView.setOnClickListener(this);

        View saveView = view.findViewById(R.id.save);
        saveView.setOnClickListener(this);

        View discardView = view.findViewById(R.id.discard);
        discardView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The screen is tracked only on first creation, not when the dialog is restored from saved
        // state.
        if (savedInstanceState == null) {
            ((HeavyApplication) getActivity().getApplication())
                    .trackScreen("Edit Set");
        }
        // The arguments bundle goes straight to onCreateLoader, which reads arg_id from it.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public Loader<WorkoutInstanceExerciseSet> onCreateLoader(int id, Bundle args) {
        int localId = args.getInt("arg_id", -1);

        // A missing arg_id defaults to -1 and is rejected here, and so is any negative id given to
        // newInstance.
        if (localId < 0) {
            throw new IllegalArgumentException("There was no argument found named 'arg_id'");
        }

        return new WorkoutInstanceExerciseSetLoader(getActivity(), localId);
    }

    @Override
    public void onLoadFinished(Loader<WorkoutInstanceExerciseSet> loader, WorkoutInstanceExerciseSet data) {
        new StringBuilder("onLoadFinished set = ").append(data);
        this.workoutInstanceExerciseSet = data;

        // A null result leaves the pickers as they are, and weight is set only when getWeight
        // returns a value.
        if (workoutInstanceExerciseSet != null) {
            final Float weight = workoutInstanceExerciseSet.getWeight(getActivity());
            if (weight != null) {
                setPicker.setWeightValue(weight);
            }
            setPicker.setRepsValue(workoutInstanceExerciseSet.reps);

            boolean isBodyWeight =
                    workoutInstanceExerciseSet != null &&
                            Equipment.BODY_WEIGHT.equals(workoutInstanceExerciseSet.workoutInstanceExercise.exercise.equipment);

            // The fast-input control is made visible only for barbell and body-weight exercises.
            if(isBarbell() || isBodyWeight) {
                fastInputView.setVisibility(View.VISIBLE);
                if(isBodyWeight) {
                    fastInputView.setText(getString(R.string.update_body_weight).toUpperCase(Locale.US));
                    fastInputView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_edit_red, 0, 0);
                    // For body-weight sets that are not cardio, the weight picker is locked with
                    // step 1, so the weight changes only through the body-weight dialog.
                    if(!isCardio()) {
                        setPicker.setWeightInterval(1);
                        setPicker.getWeightPicker().setEnabled(false);
                    }
                }
            }

            if(isCardio()) {
                // Cardio sets show a duration field, and the picked value comes back through
                // onDialogHmsSet(long).
                setPicker.setDurationShown(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HmsPickerBuilder picker = new HmsPickerBuilder();
                        picker.fragmentManager = getChildFragmentManager();
                        picker.useDefaultStyle().show();
                    }
                });
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fast_input:
                if(isBarbell()) {
                    FastInputDialogFragment fragment = FastInputDialogFragment.newInstance(setPicker.getWeightValue());
                    fragment.listener = this;
                    fragment.show(getChildFragmentManager(), "FastInputDialogFragment");
                } else /*must be bodyweight*/ {
                    WeightPickerFragment weightDlg = new WeightPickerFragment();
                    weightDlg.weightListener = new WeightPickedListener() {
                        @Override
                        public void onWeightPicked(int weight) {
                            setPicker.setWeightValue(weight);
                            // Metric weight is converted to pounds for the host; for example, 70 /
                            // 0.453592 is about 154.3, which rounds to 154. Imperial values pass
                            // through unchanged.
                            int newBodyWeight = AppPreferences.getInstance(getActivity()).isMetric() ? Math.round(weight / 0.453592f) : weight;
                            listener.onBodyWeightChanged(newBodyWeight);
                        }
                    };
                    weightDlg.show(getChildFragmentManager(), "BodyWeightDialog");
                }
                break;
            case R.id.save:
                float weight = setPicker.getInputWeightTextValue();
                // Typed text wins when it is positive; zero, a negative value or NaN falls back to
                // the picker value.
                if (!(weight > 0)) {
                    weight = setPicker.getWeightValue();
                }

                // Example: 100 kg becomes about 220.46 lb, so onSaveSet always receives pounds.
                if (AppPreferences.getInstance(getActivity()).isMetric()) {
                    //convert kg input to lb
                    weight = weight / 0.453592f;
                }

                int reps = setPicker.getRepsValue();

                //cardio
                Long duration = setPicker.getDuration();

                listener.onSaveSet(workoutInstanceExerciseSet, weight, reps, duration);

                getDialog().dismiss();
                break;
            case R.id.discard:
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void onValue(float value) {
        // Receives the value from FastInputDialogFragment, which onClick sets up with this
        // fragment as its listener.
        setPicker.setWeightValue(value);
    }

    private boolean isCardio() {
        return MuscleGroup.CARDIO.equals(workoutInstanceExerciseSet.workoutInstanceExercise.exercise.muscleGroup);
    }

    private boolean isBarbell() {
        return Equipment.BARBELL.equals(workoutInstanceExerciseSet.workoutInstanceExercise.exercise.equipment);
    }

    //duration picked in the duration picker
    @Override
    public void onDialogHmsSet(long duration) {
        // Stores the duration picked in the HMS picker opened from the duration field.
        setPicker.setDuration(duration);
    }
}
