/*
 * Lets the user choose when a workout happens, using two pickers shown as child fragments tagged
 * "scheduler" on the child back stack: a day picker (one-shot, repeat on weekdays, or every N
 * units) and an end-date picker. Picker callbacks turn the chosen values into a Schedule with an
 * end date or, for a one-shot, a null schedule plus a single date int. Subclasses persist that
 * pair in saveSchedule when Done is tapped. dayValues and durationValues drive the bottom-bar
 * labels. Each back-stack change runs updateViews, and toggleScheduleBar decides whether it also
 * swaps the schedule bar for the scheduler bar.
 */
package com.dralerex.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import co.touchlab.android.scrollpicker.SchedulerChangeListener;
import co.touchlab.android.scrollpicker.SchedulerDayFragment;
import co.touchlab.android.scrollpicker.SchedulerDurationFragment;
import co.touchlab.android.scrollpicker.SchedulerFragment;

import com.dralerex.android.R;
import com.dralerex.android.StepCallbacks;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutInstance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class BaseScheduleFragment extends QuickReturnListFragment implements FragmentManager.OnBackStackChangedListener,
        SchedulerChangeListener {

    protected Workout workout;
    /**
     * Null whenever the day picker is on one-shot; only repeat and interval choices build a
     * Schedule.
     */
    Schedule schedule;
    /**
     * Date int for a one-shot, passed to saveSchedule together with a null schedule; Discard
     * resets it to 0.
     */
    int endDate;
    /**
     * When true, the next updateViews swaps between the schedule bar and the scheduler bar.
     * Switching from one picker to the other sets it false, so the bars stay as they are.
     */
    boolean toggleScheduleBar = true;
    /**
     * Last values from the day picker, handed back to it as "current_values" each time it is
     * opened.
     */
    private SchedulerDayFragment.DayValues dayValues;
    SchedulerDurationFragment.DurationValue durationValues;

    View scheduleButton, doItNowButton, bottomLeftButton, bottomRightButton;
    private TextView leftLabel, leftValue, rightLabel, rightValue;
    private View scheduleBottomBar, schedulerBar;

    /**
     * Resets the pickers to a one-shot today, with an end date one month later, then loads the
     * workout's schedule (if any) into them.
     */
    public final void setWorkout(Workout workout) {
        new StringBuilder("setWorkout workout = ").append(workout.toFullString());
        this.workout = workout;
        initValuesForDay(DateHelper.today());
        Bundle args = new Bundle();
        args.putInt("id", workout.localId);
        // Loader id 3 is used for the schedule of this workout. If a loader with that id already
        // exists, LoaderManager keeps it and ignores these new args.
        getLoaderManager().initLoader(3, args, scheduleLoaderCallbacks);
    }

    public void setWorkoutInstance(WorkoutInstance workoutInstance) {
        new StringBuilder("setWorkoutInstance workoutInstance = ").append(workoutInstance.toFullString());
        workout = workoutInstance.workout;
        // An instance that has a schedule fills the pickers from it. Otherwise the pickers become
        // a one-shot on the instance's own day.
        if(workoutInstance.schedule != null) {
            loadSchedule(workoutInstance);
        } else {
            initValuesForDay(workoutInstance.day);
        }
    }

    public boolean onBackPressed() {
        new StringBuilder("onBackPressed isSchedulerVisibile = ").append(isSchedulerVisible());
        // Back closes an open picker and reports the event as consumed. toggleScheduleBar is set
        // so that the back-stack change that follows restores the normal bottom bar.
        if(isSchedulerVisible()) {
            toggleScheduleBar = true;
            getSchedulerFragment().close();
            return true;
        }
        return false;
    }

    protected abstract boolean saveSchedule(Schedule schedule, int endDate);

    protected abstract void scheduleListAnimation();

    protected abstract boolean restoreScrollPosition();

    /**
     * Hook run after loadSchedule has filled the views; it does nothing by default.
     */
    protected void onScheduleSet (Schedule schedule) {}

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_base_scheduler;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new StringBuilder("onActivityCreated savedInstanceState != null = ").append(savedInstanceState != null);
        // Registered before any picker is shown, so every push and pop of a picker reaches
        // onBackStackChanged.
        this.getChildFragmentManager().addOnBackStackChangedListener(this);
        if(savedInstanceState != null) {
            dayValues = savedInstanceState.getParcelable(CURRENT_DAY_VALUES);
            durationValues = savedInstanceState.getParcelable(CURRENT_DURATION_VALUES);
            // Restores the overlay to the scheduler's visibility from before the restart, with the
            // same Done/Discard callbacks.
            setOverlay(savedInstanceState.getBoolean(SCHEDULER_VISIBLE), schedulerListener);
        } else {
            // A fresh start begins as a one-shot today with an end date one month ahead.
            initValuesForDay(DateHelper.today());
        }

        setupViews(savedInstanceState);
    }

    @Override
    public void onBackStackChanged() {
        updateViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values are saved only when set, so a restore without them leaves the fields null.
        if(dayValues != null)
            outState.putParcelable(CURRENT_DAY_VALUES, dayValues);
        if(durationValues != null)
            outState.putParcelable(CURRENT_DURATION_VALUES, durationValues);
        outState.putBoolean(SCHEDULER_VISIBLE, isSchedulerVisible());
    }

    @Override
    public final void onDayValuesChanged(SchedulerDayFragment.DayValues dayValues) {
        new StringBuilder("onSchedulerDayChange DayValues = ").append(dayValues.toString());
        this.dayValues = dayValues;
        updateDayLabels();

        // The end date is read from the duration picker, assuming it holds a DateValue. This local
        // shadows the endDate field, which only the one-shot case writes.
        int endDate = DateHelper.toDateInt(((SchedulerDurationFragment.DateValue)durationValues).date);
        switch(this.dayValues.type) {
            case 1: // repeat
                SchedulerDayFragment.RepeatValues repeatValues = (SchedulerDayFragment.RepeatValues) this.dayValues;
                // initSchedule keeps an existing Schedule (and its id) and only changes its
                // fields. Repeat mode stores a weekday mask and clears the interval number and
                // unit.
                initSchedule();
                schedule.scheduleType = Schedule.ScheduleType.REPEAT;
                schedule.mask = Schedule.generateMask(repeatValues.days);
                schedule.number = null;
                schedule.unit = null;
                schedule.endDate = endDate;
                if(workout != null)
                    schedule.workout = workout;
                new StringBuilder("createScheduleFromDayValues created Schedule = ").append(schedule);
                break;
            case 2: // interval
                SchedulerDayFragment.IntervalValues intervalValues = (SchedulerDayFragment.IntervalValues) this.dayValues;
                initSchedule();
                // Interval mode is the reverse of repeat: no mask, only number plus a Calendar
                // unit.
                schedule.scheduleType = Schedule.ScheduleType.EVERY;
                schedule.mask = null;
                schedule.number = intervalValues.number;
                schedule.unit = intervalValues.unit;
                schedule.endDate = endDate;
                if(workout != null)
                    schedule.workout = workout;
                new StringBuilder("createScheduleFromDayValues created Schedule = ").append(schedule);
                break;
            case 0: // one shot
                SchedulerDayFragment.OneShotValues oneShotValues = (SchedulerDayFragment.OneShotValues) this.dayValues;
                // A one-shot keeps no Schedule. Only this date int reaches saveSchedule, paired
                // with a null schedule.
                this.endDate = DateHelper.toDateInt(oneShotValues.date);
                schedule = null;
                new StringBuilder("createScheduleFromDayValues created endDate = ").append(this.endDate);
                break;
        }
    }

    @Override
    public final void onDurationValuesChanged(SchedulerDurationFragment.DurationValue durationValues) {
        new StringBuilder("onSchedulerDurationChange DurationValue = ").append(durationValues.toString());
        this.durationValues = durationValues;
        updateDurationLabels();

        // Changing the end date always creates a Schedule if none exists. Only endDate is set;
        // type, mask and interval come from the day picker.
        initSchedule();
        Calendar calendar = ((SchedulerDurationFragment.DateValue) this.durationValues).date;
        schedule.endDate = DateHelper.toDateInt(calendar);
        new StringBuilder("createScheduleFromDurationValues created Schedule = ").append(schedule.toString());
    }

    @Override
    public final void onSchedulerDismiss() {
        new StringBuilder("onSchedulerDismiss back stack count = ").append(getChildFragmentManager().getBackStackEntryCount());
        // Popping the picker fires onBackStackChanged, which refreshes the bars and labels.
        this.getChildFragmentManager().popBackStack();
    }

    protected void setupViews(Bundle savedInstanceState) {
        View view = getView();
        // The secondary action bar is raised to the elevation_4 dimension.
        ViewCompat.setElevation(view.findViewById(R.id.secondary_actionBar), getResources().getDimension(R.dimen.elevation_4));
        scheduleBottomBar = view.findViewById(R.id.schedule_bottom_bar);
        scheduleButton = view.findViewById(R.id.schedule);
        scheduleButton.setOnClickListener(clickListener);
        doItNowButton = view.findViewById(R.id.do_it_now);
        doItNowButton.setOnClickListener(clickListener);

        schedulerBar = view.findViewById(R.id.scheduler_bar);

        bottomLeftButton = view.findViewById(R.id.btn_bottom_left);
        bottomLeftButton.setOnClickListener(clickListener);
        leftLabel = (TextView) view.findViewById(R.id.btn_left_label);
        leftValue = (TextView) view.findViewById(R.id.btn_left_value);

        bottomRightButton = view.findViewById(R.id.btn_bottom_right);
        bottomRightButton.setOnClickListener(clickListener);
        rightLabel = (TextView) view.findViewById(R.id.btn_right_label);
        rightValue = (TextView) view.findViewById(R.id.btn_right_value);
        fillScheduleViews();
        // After a restore, any picker is already on the back stack, so no back-stack change will
        // fire. The bars must be brought in line with it here.
        if(savedInstanceState != null)
            updateViews();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if(view == bottomLeftButton) {
                toggleScheduleBar = false;
                // Moving between pickers keeps the scheduler bar in place because
                // toggleScheduleBar is false.
                showDayScheduler();
            } else if(view == bottomRightButton) {
                toggleScheduleBar = false;
                SchedulerFragment schedulerFragment = getSchedulerFragment();
                // Nothing happens if the end-date picker is already showing. Otherwise any open
                // picker is popped first, so only one fragment carries the "scheduler" tag.
                if (schedulerFragment == null || !(schedulerFragment instanceof SchedulerDurationFragment)) {
                    getChildFragmentManager().popBackStack();
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    SchedulerDurationFragment fragment = new SchedulerDurationFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("current_values", durationValues);
                    fragment.setArguments(args);
                    transaction.replace(R.id.scheduler_frame, fragment, "scheduler").addToBackStack(null).commit();
                }
            } else if(view == scheduleButton) {
                // Opening from the schedule button sets the flag so that the scheduler bar
                // replaces the schedule bar.
                toggleScheduleBar = true;
                showDayScheduler();
                trackEvent(new AnalyticsEvent("UI", "Click", "Button", "Schedule"));
            } else if(view == doItNowButton) {
                scheduleListAnimation();
                trackEvent(new AnalyticsEvent("UI", "Click", "Button", "Track Now"));
            }
        }
    };

    public StepCallbacks schedulerListener = new StepCallbacks() {
        @Override
        public final void onFirstAction() {
            // Done saves first and then closes the picker, letting the bars swap back.
            saveSchedule(schedule, endDate);
            if(isSchedulerVisible()) {
                toggleScheduleBar = true;
                getSchedulerFragment().close();
            }
            trackEvent(new AnalyticsEvent("UI", "Click", "Button", "Done"));
        }

        @Override
        public final void onSecondAction() {
            // Discard drops the unsaved choice before closing. dayValues and durationValues keep
            // whatever the pickers last sent.
            schedule = null;
            endDate = 0;
            if(isSchedulerVisible()) {
                toggleScheduleBar = true;
                getSchedulerFragment().close();
            }
            restoreScrollPosition();
            trackEvent(new AnalyticsEvent("UI", "Click", "Button", "Discard"));
        }
    };

    private LoaderManager.LoaderCallbacks<Schedule> scheduleLoaderCallbacks = new LoaderManager.LoaderCallbacks<Schedule>() {
        @Override
        public final void onLoadFinished(Loader<Schedule> loader, Schedule loadedSchedule) {
            new StringBuilder("onLoadFinished schedule = ").append(loadedSchedule);
            // A null result (no stored schedule) leaves the pickers as setWorkout set them and
            // only refreshes the labels.
            schedule = loadedSchedule;
            fillScheduleViews();
        }

        @Override
        public final Loader<Schedule> onCreateLoader(int id, Bundle args) {
            new StringBuilder("onCreateLoader id = ").append(args.getInt("id"));
            return new ScheduleLoader(getActivity(), args.getInt("id"));
        }

        @Override
        public final void onLoaderReset(Loader<Schedule> loader) {}
    };

    private void initValuesForDay(int day) {
        Calendar calendar = DateHelper.toCalendar(day);
        // Two separate Calendars are built so that adding a month to the end date cannot move the
        // one-shot date. Calendar.add clamps the day, so a 31st becomes the last day of a shorter
        // following month.
        dayValues = new SchedulerDayFragment.OneShotValues(calendar);
        Calendar calendar1 = DateHelper.toCalendar(day);
        calendar1.add(Calendar.MONTH, 1);
        durationValues = new SchedulerDurationFragment.DateValue(calendar1);
    }

    /**
     * Helper to show or hide the QuickReturn views along with our Scheduler
     */
    public final void refreshQuickReturn(boolean show) {
        setOverlay(show, schedulerListener);
    }

    public final boolean isSchedulerVisible() {
        // Visibility is judged only by whether a fragment tagged "scheduler" is attached to the
        // child fragment manager.
        return getSchedulerFragment() != null;
    }

    public final SchedulerFragment getSchedulerFragment() {
        return (SchedulerFragment) getChildFragmentManager().findFragmentByTag("scheduler");
    }

    public final void showDayScheduler() {
        SchedulerFragment schedulerFragment = getSchedulerFragment();
        if (schedulerFragment == null || !(schedulerFragment instanceof SchedulerDayFragment)) {
            // Same pattern as the end-date button: pop any other picker, then replace the frame
            // with a day picker that has the current values. Nothing happens if a day picker is
            // already shown.
            getChildFragmentManager().popBackStack();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            SchedulerDayFragment fragment = new SchedulerDayFragment();
            Bundle args = new Bundle();
            args.putParcelable("current_values", dayValues);
            fragment.setArguments(args);
            transaction.replace(R.id.scheduler_frame, fragment, "scheduler").addToBackStack(null).commit();
        }
    }

    public abstract void onScheduleClick();

    private void loadSchedule(WorkoutInstance workoutInstance) {
        new StringBuilder("loadSchedule workoutInstance id = ").append(workoutInstance.localId).append(" schedule = ").append(workoutInstance.schedule);

        // The instance's Schedule is taken as is and rebuilt into picker values.
        this.schedule = workoutInstance.schedule;
        fillScheduleViews();
        onScheduleSet(this.schedule);
    }

    private void fillScheduleViews() {
        new StringBuilder("fillScheduleViews schedule = ").append(schedule);
        if(this.schedule != null) {
            Calendar endDate = DateHelper.toCalendar(this.schedule.endDate);
            if (this.schedule.scheduleType == Schedule.ScheduleType.EVERY) {
                // Any schedule type other than EVERY is shown as a weekday repeat built from its
                // mask. The Schedule's end date feeds both the day values and the duration picker.
                this.dayValues = new SchedulerDayFragment.IntervalValues(this.schedule.unit, this.schedule.number, endDate);
            } else {
                this.dayValues = new SchedulerDayFragment.RepeatValues(Schedule.getListOfDays(this.schedule), endDate);
            }
            ((SchedulerDurationFragment.DateValue) this.durationValues).date = endDate;

            TextView scheduleText = (TextView)getView().findViewById(R.id.schedule_text);
            // Once a schedule exists, the button text switches to the reschedule string.
            scheduleText.setText(getText(R.string.reschedule));
        }
        updateDayLabels();
        updateDurationLabels();
    }

    @SuppressWarnings("deprecation")
    private void updateDayLabels() {
        switch (dayValues.type) {
            case 0: // one shot
                leftLabel.setText(R.string.sp_one_shot);
                Calendar oneshotDate = ((SchedulerDayFragment.OneShotValues) this.dayValues).date;
                // A date on the current day reads "today". Any other date is formatted in US
                // English, for example "Mar 5, 2015" style.
                if(DateUtils.isToday(oneshotDate.getTimeInMillis())) {
                    leftValue.setText(R.string.today);
                } else {
                    DateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.US);
                    leftValue.setText(sdf.format(oneshotDate.getTime()));
                }
                break;
            case 1: // repeat
                leftLabel.setText(R.string.sp_repeat);

                List<Integer> daysActive = ((SchedulerDayFragment.RepeatValues) this.dayValues).days;
                String dayValue = formatDays(daysActive);
                leftValue.setText(dayValue);
                break;
            case 2: // interval
                leftLabel.setText(R.string.sp_every);
                SchedulerDayFragment.IntervalValues intervalValues = (SchedulerDayFragment.IntervalValues) this.dayValues;

                String timeName = null;
                switch(intervalValues.unit) {
                    case Calendar.DAY_OF_MONTH:
                        // The plural is chosen by the interval count, and the text is built as
                        // number plus the upper-cased unit word. For example, a number of 2 with
                        // WEEK_OF_YEAR gives "2 " followed by the week plural in upper case.
                        timeName = getResources().getQuantityString(R.plurals.day, intervalValues.number);
                        break;
                    case Calendar.WEEK_OF_YEAR:
                        timeName = getResources().getQuantityString(R.plurals.week, intervalValues.number);
                        break;
                    case Calendar.MONTH:
                        timeName = getResources().getQuantityString(R.plurals.month, intervalValues.number);
                        break;
                }
                leftValue.setText(String.valueOf(intervalValues.number) + " " + timeName.toUpperCase());
        }

        // The left button looks active only while the day picker is the open one.
        bottomLeftButton.setActivated(getSchedulerFragment() instanceof SchedulerDayFragment);
        boolean isOneShot = dayValues.type == 0;
        // A one-shot has no end date, so the end-date button is hidden for it.
        bottomRightButton.setVisibility(isOneShot ? View.GONE : View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    private void updateDurationLabels() {
        switch(durationValues.type) {
            case 0: // no end date
                // Duration type 0 means no end date and shows the removed string.
                rightValue.setText(R.string.removed);
                break;
            case 1: // end date
                DateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.US);
                Calendar date = ((SchedulerDurationFragment.DateValue) durationValues).date;
                rightValue.setText(sdf.format(date.getTime()));
                break;
        }
        // The right button looks active only while the end-date picker is open.
        bottomRightButton.setActivated(getSchedulerFragment() instanceof SchedulerDurationFragment);
    }

    private void updateViews() {
        new StringBuilder("updateViews isSchedulerVisibile() = ").append(isSchedulerVisible());
        if(isSchedulerVisible()) {
            new StringBuilder("showSchedulerBar toggleScheduleBar = ").append(toggleScheduleBar);
            // The bars swap only when toggleScheduleBar is set. Labels are refreshed whenever a
            // picker is open, so the active state of each button follows the picker.
            if(toggleScheduleBar) {
                scheduleBottomBar.setVisibility(View.GONE);
                schedulerBar.setVisibility(View.VISIBLE);
                setOverlay(true, schedulerListener);
            }
            updateDayLabels();
            updateDurationLabels();
        } else {
            new StringBuilder("hideSchedulerBar toggleScheduleBar = ").append(toggleScheduleBar);
            if(toggleScheduleBar) {
                scheduleBottomBar.setVisibility(View.VISIBLE);
                schedulerBar.setVisibility(View.GONE);
                setOverlay(false, schedulerListener);
            }
        }
    }

    private void initSchedule() {
        new StringBuilder("initSchedule mSchedule = ").append(schedule);
        // An existing Schedule is kept so that edits apply to it rather than to a new object.
        if(schedule == null) {
            schedule = new Schedule();
        }
    }

    private String formatDays(List<Integer> daysActive) {
        String dayValue;
        // All seven days collapse to the every-day string. Otherwise short weekday names are
        // joined in list order; Calendar values 2 and 4 give "Mon, Wed" in English.
        if(daysActive.size() == 7) {
            dayValue = getString(R.string.sp_every_day);
        } else {
            List<String> daysAbbv = new ArrayList<String>();
            for(int num : daysActive) {
                daysAbbv.add(DateUtils.getDayOfWeekString(num, DateUtils.LENGTH_SHORT));
            }
            dayValue = TextUtils.join(", ", daysAbbv);
        }
        return dayValue;
    }

    // Default version, we might have a ScheduleFabFragment override this method to show the FAB too
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);
        // The quick-return views stay hidden for as long as the action mode lasts.
        setQuickReturnVisible(false);
        return true;
    }

    // Default version, we might have a ScheduleFabFragment override this method to show the FAB too
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        // The quick-return views come back when the action mode ends.
        setQuickReturnVisible(true);
    }

    /**
     * Bundle keys for the state saved in onSaveInstanceState and restored in onActivityCreated.
     */
    private static final String CURRENT_DAY_VALUES = "current_day_values";
    private static final String CURRENT_DURATION_VALUES = "current_duration_values";
    private static final String SCHEDULER_VISIBLE = "scheduler_visible";
}
