package co.touchlab.android.scrollpicker.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * Stand-in for touchlab's scroll picker: picks a whole number between a minimum and a maximum
 * with a minus button, a number field and a plus button. With the edit text shown the number can
 * also be typed; a typed value counts once it parses. The shown number is the value times a step
 * (1 unless {@link SetPicker} sets another), so a weight picker can move in steps of, say, 2.5.
 */
public class ScrollPicker extends LinearLayout {

    private final Button minusButton;
    private final Button plusButton;
    private final EditText inputField;

    private int minValue = 0;
    private int maxValue = 100;
    private int value = 0;
    private float step = 1f;

    public ScrollPicker(Context context) {
        this(context, null);
    }

    public ScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        minusButton = new Button(context);
        minusButton.setText("-");
        inputField = new EditText(context);
        inputField.setGravity(Gravity.CENTER);
        inputField.setMinEms(3);
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        plusButton = new Button(context);
        plusButton.setText("+");

        addView(minusButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inputField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(plusButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(getValue() - 1);
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(getValue() + 1);
            }
        });
        setShowEditText(false);
        showValue();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        setValue(value);
    }

    /** Sets the value, kept between the minimum and the maximum. */
    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        showValue();
    }

    /** The picked value; a number typed into the field is taken first (kept within range). */
    public int getValue() {
        if (inputField.isEnabled() && inputField.isFocusableInTouchMode()) {
            try {
                float typed = Float.parseFloat(inputField.getText().toString().trim());
                value = Math.max(minValue, Math.min(maxValue, Math.round(typed / step)));
            } catch (NumberFormatException e) {
                // keep the last value
            }
        }
        return value;
    }

    /** Whether the number can be typed as well as stepped. */
    public void setShowEditText(boolean show) {
        inputField.setFocusable(show);
        inputField.setFocusableInTouchMode(show);
        inputField.setCursorVisible(show);
    }

    /** The number field. */
    public EditText getInputField() {
        return inputField;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        minusButton.setEnabled(enabled);
        plusButton.setEnabled(enabled);
        inputField.setEnabled(enabled);
    }

    /** The shown number is value times step. */
    void setStep(float step) {
        this.step = step;
        showValue();
    }

    private void showValue() {
        float shown = value * step;
        String text = shown == Math.rint(shown)
                ? String.valueOf((long) shown)
                : String.format(Locale.US, "%.1f", shown);
        inputField.setText(text);
    }
}
