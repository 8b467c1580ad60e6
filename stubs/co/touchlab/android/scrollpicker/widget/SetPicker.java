package co.touchlab.android.scrollpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stand-in for touchlab's set picker: picks the weight (in steps of the weight interval, labelled
 * with the unit) and the reps of one set, and optionally shows a duration field whose clicks open
 * a duration picker. Durations are in milliseconds.
 */
public class SetPicker extends LinearLayout {

    private final ScrollPicker weightPicker;
    private final ScrollPicker repsPicker;
    private final TextView unitLabel;
    private final TextView durationView;

    private float weightInterval = 1f;
    private float maxWeight = 1000f;
    private Long duration;

    public SetPicker(Context context) {
        this(context, null);
    }

    public SetPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout weightRow = new LinearLayout(context);
        weightRow.setOrientation(HORIZONTAL);
        weightRow.setGravity(Gravity.CENTER_VERTICAL);
        weightPicker = new ScrollPicker(context);
        weightPicker.setShowEditText(true);
        unitLabel = new TextView(context);
        weightRow.addView(weightPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        weightRow.addView(unitLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout repsRow = new LinearLayout(context);
        repsRow.setOrientation(HORIZONTAL);
        repsRow.setGravity(Gravity.CENTER_VERTICAL);
        repsPicker = new ScrollPicker(context);
        repsPicker.setShowEditText(true);
        TextView repsLabel = new TextView(context);
        repsLabel.setText("reps");
        repsRow.addView(repsPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        repsRow.addView(repsLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        durationView = new TextView(context);
        durationView.setGravity(Gravity.CENTER);
        durationView.setVisibility(GONE);

        addView(weightRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(repsRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(durationView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        repsPicker.setMinValue(0);
        setMaxWeight(1000);
        showDuration();
    }

    public void setUnitLabel(String label) {
        unitLabel.setText(label);
    }

    /** Sets the weight step; the picked weight stays as close as the new step allows. */
    public void setWeightInterval(float interval) {
        float weight = getWeightValue();
        weightInterval = interval > 0 ? interval : 1f;
        weightPicker.setStep(weightInterval);
        weightPicker.setMaxValue((int) (maxWeight / weightInterval));
        setWeightValue(weight);
    }

    public void setMaxWeight(int max) {
        maxWeight = max;
        weightPicker.setMinValue(0);
        weightPicker.setMaxValue((int) (maxWeight / weightInterval));
    }

    public void setMaxReps(int max) {
        repsPicker.setMaxValue(max);
    }

    public void setWeightValue(float weight) {
        weightPicker.setValue(Math.round(weight / weightInterval));
    }

    /** The picked weight: the step count times the weight interval. */
    public float getWeightValue() {
        return weightPicker.getValue() * weightInterval;
    }

    /** The weight as typed into the weight field, or NaN when the text is not a number. */
    public float getInputWeightTextValue() {
        try {
            return Float.parseFloat(weightPicker.getInputField().getText().toString().trim());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    public void setRepsValue(int reps) {
        repsPicker.setValue(reps);
    }

    public int getRepsValue() {
        return repsPicker.getValue();
    }

    /** The weight picker, e.g. to lock it. */
    public ScrollPicker getWeightPicker() {
        return weightPicker;
    }

    /** Shows the duration field; a click on it goes to listener. */
    public void setDurationShown(View.OnClickListener listener) {
        durationView.setVisibility(VISIBLE);
        durationView.setOnClickListener(listener);
    }

    /** Sets the duration in milliseconds. */
    public void setDuration(long durationMillis) {
        duration = durationMillis;
        showDuration();
    }

    /** The duration in milliseconds, or null when none was picked. */
    public Long getDuration() {
        return duration;
    }

    private void showDuration() {
        if (duration == null) {
            durationView.setText("Set duration");
        } else {
            long seconds = duration / 1000;
            durationView.setText(String.format(Locale.US, "%d:%02d:%02d",
                    seconds / 3600, (seconds / 60) % 60, seconds % 60));
        }
    }
}
