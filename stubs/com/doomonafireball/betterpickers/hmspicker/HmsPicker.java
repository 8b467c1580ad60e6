package com.doomonafireball.betterpickers.hmspicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Stand-in for betterpickers' HmsPicker: picks a duration as hours (0-99), minutes and seconds
 * (0-59 each). The set button given to it is enabled only while the duration is above zero.
 * {@link #getTime()} gives the duration in milliseconds, as the dialog
 * {@link HmsPickerDialogFragment} hands it on.
 */
public class HmsPicker extends LinearLayout {

    private final NumberPicker hours;
    private final NumberPicker minutes;
    private final NumberPicker seconds;
    private Button setButton;

    public HmsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hours = addField(context, 99, "h");
        minutes = addField(context, 59, "m");
        seconds = addField(context, 59, "s");
    }

    private NumberPicker addField(Context context, int max, String unit) {
        NumberPicker field = new NumberPicker(context);
        field.setMinValue(0);
        field.setMaxValue(max);
        field.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateSetButton();
            }
        });
        TextView label = new TextView(context);
        label.setText(unit);
        addView(field);
        addView(label);
        return field;
    }

    /** The button that confirms the picked duration. */
    public void setSetButton(Button button) {
        setButton = button;
        updateSetButton();
    }

    /** Sets the shown duration; values out of range are clamped. */
    public void a(int h, int m, int s) {
        hours.setValue(Math.max(0, Math.min(99, h)));
        minutes.setValue(Math.max(0, Math.min(59, m)));
        seconds.setValue(Math.max(0, Math.min(59, s)));
        updateSetButton();
    }

    /** The picked duration in milliseconds. */
    public long getTime() {
        return ((hours.getValue() * 60L + minutes.getValue()) * 60L + seconds.getValue()) * 1000L;
    }

    /** The theme resource id of the dialog (-1 for the default look); nothing is restyled. */
    public void setTheme(int themeResId) {
    }

    private void updateSetButton() {
        if (setButton != null) {
            setButton.setEnabled(getTime() > 0);
        }
    }
}
