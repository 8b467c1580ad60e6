package co.touchlab.android.scrollpicker;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for touchlab's day picker: picks when a workout happens, either once on a date
 * ({@link OneShotValues}), on chosen weekdays ({@link RepeatValues}) or every N days, weeks or
 * months ({@link IntervalValues}). Each change goes to
 * {@link SchedulerChangeListener#onDayValuesChanged}.
 */
public class SchedulerDayFragment extends SchedulerFragment {

    private static final int[] UNITS = {Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH};
    private static final String[] UNIT_NAMES = {"Days", "Weeks", "Months"};

    private Calendar oneShotDate;
    private final List<Integer> days = new ArrayList<Integer>();
    private int number = 1;
    private int unit = Calendar.WEEK_OF_YEAR;
    private Calendar endDate;
    private int type;

    private View oneShotPanel, repeatPanel, intervalPanel;
    private TextView numberView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readStartValues();

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        RadioGroup modes = new RadioGroup(getActivity());
        modes.setOrientation(RadioGroup.HORIZONTAL);
        String[] modeNames = {"Once", "Repeat", "Every"};
        for (int i = 0; i < modeNames.length; i++) {
            RadioButton mode = new RadioButton(getActivity());
            mode.setId(i + 1);
            mode.setText(modeNames[i]);
            modes.addView(mode);
        }
        modes.check(type + 1);
        modes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                type = checkedId - 1;
                showPanel();
                report();
            }
        });
        root.addView(modes);

        oneShotPanel = new DateStepper(getActivity(), oneShotDate, new OnDateStepListener() {
            @Override
            public void onDateStepped(Calendar date) {
                oneShotDate = date;
                report();
            }
        });
        root.addView(oneShotPanel);

        LinearLayout weekdays = new LinearLayout(getActivity());
        weekdays.setOrientation(LinearLayout.HORIZONTAL);
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            final int weekday = day;
            CheckBox box = new CheckBox(getActivity());
            box.setText(DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_SHORT));
            box.setChecked(days.contains(day));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    days.remove(Integer.valueOf(weekday));
                    if (isChecked) {
                        days.add(weekday);
                        java.util.Collections.sort(days);
                    }
                    report();
                }
            });
            weekdays.addView(box);
        }
        repeatPanel = weekdays;
        root.addView(repeatPanel);

        intervalPanel = buildIntervalPanel();
        root.addView(intervalPanel);

        showPanel();
        return root;
    }

    private View buildIntervalPanel() {
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);

        LinearLayout numberRow = new LinearLayout(getActivity());
        numberRow.setOrientation(LinearLayout.HORIZONTAL);
        numberRow.setGravity(Gravity.CENTER);
        Button less = new Button(getActivity());
        less.setText("-");
        Button more = new Button(getActivity());
        more.setText("+");
        numberView = new TextView(getActivity());
        numberView.setGravity(Gravity.CENTER);
        numberView.setText(String.valueOf(number));
        less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (number > 1) {
                    number--;
                    numberView.setText(String.valueOf(number));
                    report();
                }
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (number < 99) {
                    number++;
                    numberView.setText(String.valueOf(number));
                    report();
                }
            }
        });
        numberRow.addView(less);
        numberRow.addView(numberView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        numberRow.addView(more);
        panel.addView(numberRow);

        RadioGroup units = new RadioGroup(getActivity());
        units.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < UNITS.length; i++) {
            RadioButton button = new RadioButton(getActivity());
            button.setId(100 + i);
            button.setText(UNIT_NAMES[i]);
            units.addView(button);
            if (UNITS[i] == unit) {
                units.check(100 + i);
            }
        }
        units.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                unit = UNITS[checkedId - 100];
                report();
            }
        });
        panel.addView(units);
        return panel;
    }

    /** Starts from the "current_values" argument; missing parts get sensible defaults. */
    private void readStartValues() {
        Bundle args = getArguments();
        DayValues start = args != null ? (DayValues) args.getParcelable(CURRENT_VALUES) : null;
        oneShotDate = dayOf(null);
        endDate = null;
        days.clear();
        if (start instanceof OneShotValues) {
            oneShotDate = dayOf(((OneShotValues) start).date);
        } else if (start instanceof RepeatValues) {
            days.addAll(((RepeatValues) start).days);
            endDate = ((RepeatValues) start).endDate;
        } else if (start instanceof IntervalValues) {
            number = ((IntervalValues) start).number;
            unit = ((IntervalValues) start).unit;
            endDate = ((IntervalValues) start).endDate;
        }
        type = start != null ? start.type : 0;
        if (days.isEmpty()) {
            days.add(oneShotDate.get(Calendar.DAY_OF_WEEK));
        }
        if (endDate == null) {
            endDate = dayOf(oneShotDate);
            endDate.add(Calendar.MONTH, 1);
        }
    }

    private void showPanel() {
        oneShotPanel.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        repeatPanel.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        intervalPanel.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    }

    private void report() {
        DayValues values;
        if (type == 1) {
            values = new RepeatValues(new ArrayList<Integer>(days), endDate);
        } else if (type == 2) {
            values = new IntervalValues(unit, number, endDate);
        } else {
            values = new OneShotValues(oneShotDate);
        }
        SchedulerChangeListener listener = getListener();
        if (listener != null) {
            listener.onDayValuesChanged(values);
        }
    }

    /** When a workout happens; type 0 once, 1 on weekdays, 2 every N units. */
    public abstract static class DayValues implements Parcelable {

        public final int type;

        DayValues(int type) {
            this.type = type;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /** Once, on date. */
    public static class OneShotValues extends DayValues {

        public Calendar date;

        public OneShotValues(Calendar date) {
            super(0);
            this.date = date;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(date);
        }

        @Override
        public String toString() {
            return "OneShotValues{date=" + (date != null ? date.getTime() : null) + "}";
        }

        public static final Parcelable.Creator<OneShotValues> CREATOR = new Parcelable.Creator<OneShotValues>() {
            @Override
            public OneShotValues createFromParcel(Parcel source) {
                return new OneShotValues((Calendar) source.readSerializable());
            }

            @Override
            public OneShotValues[] newArray(int size) {
                return new OneShotValues[size];
            }
        };
    }

    /** On the given weekdays (Calendar.SUNDAY..SATURDAY), until endDate. */
    public static class RepeatValues extends DayValues {

        public List<Integer> days;
        public Calendar endDate;

        public RepeatValues(List<Integer> days, Calendar endDate) {
            super(1);
            this.days = days;
            this.endDate = endDate;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(new ArrayList<Integer>(days));
            dest.writeSerializable(endDate);
        }

        @Override
        public String toString() {
            return "RepeatValues{days=" + days + ", endDate=" + (endDate != null ? endDate.getTime() : null) + "}";
        }

        public static final Parcelable.Creator<RepeatValues> CREATOR = new Parcelable.Creator<RepeatValues>() {
            @Override
            @SuppressWarnings("unchecked")
            public RepeatValues createFromParcel(Parcel source) {
                List<Integer> days = (List<Integer>) source.readSerializable();
                return new RepeatValues(days, (Calendar) source.readSerializable());
            }

            @Override
            public RepeatValues[] newArray(int size) {
                return new RepeatValues[size];
            }
        };
    }

    /** Every number units (a Calendar field: DAY_OF_MONTH, WEEK_OF_YEAR or MONTH), until endDate. */
    public static class IntervalValues extends DayValues {

        public int unit;
        public int number;
        public Calendar endDate;

        public IntervalValues(int unit, int number, Calendar endDate) {
            super(2);
            this.unit = unit;
            this.number = number;
            this.endDate = endDate;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(unit);
            dest.writeInt(number);
            dest.writeSerializable(endDate);
        }

        @Override
        public String toString() {
            return "IntervalValues{unit=" + unit + ", number=" + number + ", endDate="
                    + (endDate != null ? endDate.getTime() : null) + "}";
        }

        public static final Parcelable.Creator<IntervalValues> CREATOR = new Parcelable.Creator<IntervalValues>() {
            @Override
            public IntervalValues createFromParcel(Parcel source) {
                int unit = source.readInt();
                int number = source.readInt();
                return new IntervalValues(unit, number, (Calendar) source.readSerializable());
            }

            @Override
            public IntervalValues[] newArray(int size) {
                return new IntervalValues[size];
            }
        };
    }
}
