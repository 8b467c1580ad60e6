package co.touchlab.android.scrollpicker;

/**
 * Stand-in for touchlab's scheduler listener: hears the values picked in the scheduler fragments
 * and the request to close them. The fragments look for it on their parent fragment, then on the
 * activity.
 */
public interface SchedulerChangeListener {

    /** The day picker changed: one date, weekdays to repeat on, or a repeat interval. */
    void onDayValuesChanged(SchedulerDayFragment.DayValues dayValues);

    /** The end picker changed. */
    void onDurationValuesChanged(SchedulerDurationFragment.DurationValue durationValues);

    /** The open picker asks to be closed. */
    void onSchedulerDismiss();
}
