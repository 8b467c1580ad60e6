/*
 * Shows a dialog where the user picks a rest-timer length of 10 to 300 seconds and a repeat flag,
 * both pre-filled from stored preferences. Save writes both values back and passes the seconds to
 * the host activity through TimerListener, while Discard only reports cancellation; either button
 * then closes the dialog. The host activity must implement TimerListener, which is checked when
 * the fragment attaches.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;

import co.touchlab.android.scrollpicker.widget.ScrollPicker;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;

public final class RestTimerFragment extends BaseDialogFragment {

    public RestTimerFragment() {}

    public static RestTimerFragment newInstance() {
        return new RestTimerFragment();
    }

    @Override
    public final String createIntentFilter() {
        // Same fixed label that onActivityCreated reports as the tracked screen name.
        return "Rest Timer";
    }

    protected AppPreferences settings;

    @Override
    public final void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);
        // Must be set here because onViewCreated, which runs later in the lifecycle, reads the
        // saved timer values from it.
        settings = AppPreferences.getInstance(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancesState) {
        return inflater.inflate(R.layout.fragment_alarm_picker, container, false);
    }

    TimerListener listener;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Kept for the button handlers; a host that does not implement TimerListener fails at
            // attach time instead of at the first click.
            listener = (TimerListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement TimerListener");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    ScrollPicker secondsPicker;
    CheckBox repeatCheckBox;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        secondsPicker = (ScrollPicker) view.findViewById(R.id.picker_seconds);

        // Bounds are set before the stored value is applied, so that value is placed within the 10
        // to 300 second range.
        secondsPicker.setMinValue(10);
        secondsPicker.setMaxValue(300);
        secondsPicker.setShowEditText(true);

        int savedSeconds = settings.getTimerSeconds();

        secondsPicker.setValue(savedSeconds);

        repeatCheckBox = (CheckBox) view.findViewById(R.id.repeat);
        repeatCheckBox.setChecked(settings.isRepeatTimer());

        View v;

        v = view.findViewById(R.id.discard);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling leaves the stored preferences unchanged.
                listener.onTimerCancel();
                dismiss();
            }
        });

        v = view.findViewById(R.id.save);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int seconds = secondsPicker.getValue();
                // Both preferences are written before the listener is told, so they already hold
                // the new values during onTimerSet.
                settings.putInt("timer_seconds", seconds);
                settings.putBoolean("repeat_timer", repeatCheckBox.isChecked());
                listener.onTimerSet(seconds);
                dismiss();
            }
        });

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null bundle means first creation, so the screen is tracked once and not again when the
        // fragment is recreated.
        if(savedInstanceState == null) {
            ((HeavyApplication) getActivity().getApplication()).trackScreen("Rest Timer");
        }
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Ignores transit and nextAnim: bottom_up_slow is used when entering and bottom_down when
        // leaving.
        return AnimationUtils.loadAnimation(getActivity(), enter ? R.anim.bottom_up_slow : R.anim.bottom_down);
    }

}
