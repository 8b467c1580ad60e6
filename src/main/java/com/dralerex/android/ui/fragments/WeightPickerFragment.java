/*
 * Lets the user pick a body weight between 1 and 1000 on a scroll picker and hands it to
 * weightListener. The starting value comes from the arguments when a positive weight was given.
 * Otherwise it comes from ProfileStatsLoader's stored entry, converted to display units. Save
 * parses the picker's text field and dismisses, while discard only dismisses. weightListener is
 * not set in this class, so a caller must assign it for a saved value to be delivered.
 */
package com.dralerex.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import co.touchlab.android.scrollpicker.widget.ScrollPicker;

import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;
import com.dralerex.android.analytics.WeightUnits;
import com.dralerex.android.data.ProfileStatsEntry;

public final class WeightPickerFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks {

    private static final String ARG_WEIGHT = "arg_weight";

    ScrollPicker weightPicker;

    WeightPickedListener weightListener;

    public static WeightPickerFragment newInstance() {
        return new WeightPickerFragment();
    }

    public static WeightPickerFragment newInstanceWithWeight(int weight) {
        final WeightPickerFragment fragment = new WeightPickerFragment();
        // A weight of 0 or less leaves the arguments null. newInstanceWithWeight(0) therefore
        // behaves like newInstance(), and the stored weight is loaded instead.
        if (weight > 0) {
            final Bundle args = new Bundle();
            args.putInt(ARG_WEIGHT, weight);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public String createIntentFilter() {
        return "Edit Body Weight";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weight_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        weightPicker = (ScrollPicker) view.findViewById(R.id.picker_weight);
        weightPicker.setMinValue(1);
        weightPicker.setMaxValue(1000);
        // Starts at 1 until the arguments or the loader supply a value.
        weightPicker.setValue(1);
        weightPicker.setShowEditText(true);

        final TextView weightText = (TextView) view.findViewById(R.id.text_weight);
        weightText.setText(WeightUnits.getWeightUnitResId(getActivity()));

        view.findViewById(R.id.discard_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int weight;
                try {
                    // Reads the typed text rather than the picker value, so edits in the text
                    // field count. The float cast truncates, so 180.7 becomes 180. Text that does
                    // not parse returns early and leaves the dialog open.
                    weight = (int) Float.parseFloat(weightPicker.getInputField().getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                if (weightListener != null) {
                    weightListener.onWeightPicked(weight);
                }
                dismiss();
            }
        });

        final Bundle args = getArguments();
        if (args != null) {
            int weight = args.getInt(ARG_WEIGHT);
            weightPicker.setValue(weight);
        } else {
            // Reached only when there are no arguments, so args is null here.
            getLoaderManager().initLoader(0, args, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The screen is tracked on first creation only, not when the dialog is restored from saved
        // state.
        if (savedInstanceState == null) {
            ((HeavyApplication) getActivity().getApplication()).trackScreen("Edit Body Weight");
        }
    }

    @Override
    public Loader<ProfileStatsEntry> onCreateLoader(int id, Bundle args) {
        return new ProfileStatsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final ProfileStatsEntry entry = (ProfileStatsEntry) data;
        if (entry != null) {
            // The stored weight is cut to a whole number before conversion, and the converted
            // value is then rounded, so 79.6 shows as 80.
            final float weight = WeightUnits.toDisplayWeight(getActivity(), Float.valueOf(entry.weight.intValue()));
            weightPicker.setValue(Math.round(weight));
        } else {
            // With no stored entry, the picker shows the fixed default 175.
            weightPicker.setValue(175);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The dialog slides up when entering and down when leaving.
        return AnimationUtils.loadAnimation(getActivity(),
                enter ? R.anim.bottom_up_slow : R.anim.bottom_down);
    }
}
