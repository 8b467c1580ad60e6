package co.touchlab.android.scrollpicker;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for touchlab's scheduler fragment base: a picker shown inside the host's scheduler
 * frame. It starts from the values in its "current_values" argument, reports changes to the
 * {@link SchedulerChangeListener} and asks the listener to close it.
 */
public abstract class SchedulerFragment extends Fragment {

    /** Argument key of the values the picker starts from. */
    public static final String CURRENT_VALUES = "current_values";

    /** Asks the listener to close this picker. */
    public void close() {
        SchedulerChangeListener listener = getListener();
        if (listener != null) {
            listener.onSchedulerDismiss();
        }
    }

    /** The parent fragment if it listens, else the activity if it listens, else null. */
    protected SchedulerChangeListener getListener() {
        if (getParentFragment() instanceof SchedulerChangeListener) {
            return (SchedulerChangeListener) getParentFragment();
        }
        if (getActivity() instanceof SchedulerChangeListener) {
            return (SchedulerChangeListener) getActivity();
        }
        return null;
    }

    /** A copy of the given calendar (today when null), at midnight. */
    static Calendar dayOf(Calendar calendar) {
        Calendar day = Calendar.getInstance();
        if (calendar != null) {
            day.setTimeInMillis(calendar.getTimeInMillis());
        }
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** Receives the date picked in a {@link DateStepper}. */
    interface OnDateStepListener {
        void onDateStepped(Calendar date);
    }

    /**
     * A row "‹ date ›" whose buttons move the date a day back or forward, never before today.
     */
    static final class DateStepper extends LinearLayout {

        private final TextView dateView;
        private final DateFormat format = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());
        private Calendar date;

        DateStepper(Context context, Calendar start, final OnDateStepListener listener) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            date = dayOf(start);
            Button back = new Button(context);
            back.setText("\u2039");
            Button forward = new Button(context);
            forward.setText("\u203a");
            dateView = new TextView(context);
            dateView.setGravity(Gravity.CENTER);
            dateView.setTextColor(Color.DKGRAY);
            addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(dateView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            addView(forward, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar earlier = dayOf(date);
                    earlier.add(Calendar.DAY_OF_MONTH, -1);
                    if (!earlier.before(dayOf(null))) {
                        date = earlier;
                        show();
                        listener.onDateStepped(dayOf(date));
                    }
                }
            });
            forward.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    date.add(Calendar.DAY_OF_MONTH, 1);
                    show();
                    listener.onDateStepped(dayOf(date));
                }
            });
            show();
        }

        private void show() {
            dateView.setText(format.format(date.getTime()));
        }
    }
}
