/*
 * Dialog that offers radio options for un-scheduling a workout instance and reports the chosen
 * option's index to the host activity. The index is tracked from the radio group and saved across
 * recreation. On Remove it is passed, with the workout instance id from the arguments, to
 * DeleteMethodListener.onDeleteChoice. Every dismissal through dismiss() also calls
 * onUnscheduleDismissed.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dralerex.android.R;

public final class UnscheduleOptionsFragment extends BaseDialogFragment {

    int workoutInstanceId;
    /**
     * This is the child index in the radio group, not a view id, and 0 selects the first option.
     */
    int choice = 0; //index of the selected option
    RadioGroup choiceGroup;

    public static UnscheduleOptionsFragment newInstance(int workoutInstanceId) {
        UnscheduleOptionsFragment dlg = new UnscheduleOptionsFragment();
        Bundle args = new Bundle();
        args.putInt("workout_instance_id", workoutInstanceId);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public final String createIntentFilter() {
        return "Un-schedule Workout Options";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prompt_to_delete, container, false);
    }

    DeleteMethodListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (DeleteMethodListener) activity;
        } catch(ClassCastException ex) {
            // Rethrown with a message naming the activity; the host must implement
            // DeleteMethodListener.
            throw new ClassCastException(activity.toString() + "must implement DeleteMethodListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("choice", choice);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        workoutInstanceId = getArguments().getInt("workout_instance_id");
        if(savedInstanceState != null) {
            choice = savedInstanceState.getInt("choice");
        }

        // The buttons are wired here, after the arguments and any saved choice have been read.
        View view = getView();
        view.findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 dismiss();
             }
        });

        ((TextView)view.findViewById(R.id.discard_button)).setText(R.string.cancel);

        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is reported before dismiss, and dismiss then reports the dismissal,
                // so the host gets both calls in that order.
                listener.onDeleteChoice(choice, workoutInstanceId);
                dismiss();
            }
        });

        //button text = Remove
        ((TextView)view.findViewById(R.id.save_button)).setText(R.string.remove);

        // The saved index checks its radio button, so each child of the group must be a
        // RadioButton and the index must be in range.
        choiceGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        ((RadioButton)choiceGroup.getChildAt(choice)).setChecked(true);

        choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = choiceGroup.findViewById(checkedId);
                // Converts the checked view id into its child index, which is what gets saved and
                // reported.
                choice = choiceGroup.indexOfChild(radioButton);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The host hears about every dismissal that goes through this method, including the one
        // after Remove.
        listener.onUnscheduleDismissed();
    }
}
