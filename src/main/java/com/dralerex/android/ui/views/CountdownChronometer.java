package com.dralerex.android.ui.views;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * A Chronometer that counts down: its base is the end time on the elapsed-realtime clock, and it
 * shows the time left until then. At zero it stays on 0:00 and calls the complete listener once.
 */
public class CountdownChronometer extends Chronometer {

    private OnChronometerTickListener onCompleteListener;
    private boolean completed;

    public CountdownChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base class formats the time since the base on each tick; the tick listener then
        // replaces that text with the time left.
        super.setOnChronometerTickListener(new OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                showRemaining();
            }
        });
    }

    /**
     * @param base the end of the countdown, on the SystemClock.elapsedRealtime clock
     */
    @Override
    public void setBase(long base) {
        completed = false;
        super.setBase(base);
        showRemaining();
    }

    /**
     * Called once when the countdown reaches zero.
     */
    public void setOnCompleteListener(OnChronometerTickListener listener) {
        onCompleteListener = listener;
    }

    private void showRemaining() {
        long remaining = getBase() - SystemClock.elapsedRealtime();
        if (remaining > 0) {
            // Rounded up, so the last second shows 0:01 rather than 0:00.
            setText(DateUtils.formatElapsedTime((remaining + 999) / 1000));
        } else {
            setText(DateUtils.formatElapsedTime(0));
            if (!completed) {
                completed = true;
                if (onCompleteListener != null) {
                    onCompleteListener.onChronometerTick(this);
                }
            }
        }
    }
}
