package co.touchlab.android.scrollpicker;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Stand-in for touchlab's end-of-schedule picker: picks the date a repeating schedule ends on.
 * Each change goes to {@link SchedulerChangeListener#onDurationValuesChanged}.
 */
public class SchedulerDurationFragment extends SchedulerFragment {

    private DateValue value;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        DurationValue start = args != null ? (DurationValue) args.getParcelable(CURRENT_VALUES) : null;
        Calendar date;
        if (start instanceof DateValue && ((DateValue) start).date != null) {
            date = ((DateValue) start).date;
        } else {
            date = dayOf(null);
            date.add(Calendar.MONTH, 1);
        }
        value = new DateValue(dayOf(date));

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText("Ends on");
        root.addView(title);
        root.addView(new DateStepper(getActivity(), value.date, new OnDateStepListener() {
            @Override
            public void onDateStepped(Calendar date) {
                value = new DateValue(date);
                SchedulerChangeListener listener = getListener();
                if (listener != null) {
                    listener.onDurationValuesChanged(value);
                }
            }
        }));
        return root;
    }

    /** The end of a schedule; type 0 is no end date, type 1 an end date ({@link DateValue}). */
    public abstract static class DurationValue implements Parcelable {

        public final int type;

        DurationValue(int type) {
            this.type = type;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /** A schedule that ends on a date. */
    public static class DateValue extends DurationValue {

        public Calendar date;

        public DateValue(Calendar date) {
            super(1);
            this.date = date;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(date);
        }

        @Override
        public String toString() {
            return "DateValue{date=" + (date != null ? date.getTime() : null) + "}";
        }

        public static final Parcelable.Creator<DateValue> CREATOR = new Parcelable.Creator<DateValue>() {
            @Override
            public DateValue createFromParcel(Parcel source) {
                return new DateValue((Calendar) source.readSerializable());
            }

            @Override
            public DateValue[] newArray(int size) {
                return new DateValue[size];
            }
        };
    }
}
