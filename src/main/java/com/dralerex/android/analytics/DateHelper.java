/*
 * Converts between Calendar values and dates packed into one int, gives today and tomorrow in that
 * form, and formats those ints as relative spans, ordinal suffixes and weekday name lists. Every
 * conversion passes through toDateInt or toCalendar, so all callers share the same packing.
 */
package com.dralerex.android.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dralerex.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Helpers for dates packed into an int as year * 10000 + month * 100 + day of month.
 */
public final class DateHelper {

    private static int yearMultiplier = 10000;
    private static int monthMultiplier = 100;
    private static int dayMultiplier = 1;

    public static int toDateInt(final Calendar cal){
        // Calendar.MONTH is zero-based and stored as is: 15 March 2021 packs to 2021*10000 + 2*100
        // + 15 = 20210215.
        return cal.get(Calendar.YEAR) * yearMultiplier
                + cal.get(Calendar.MONTH) * monthMultiplier
                + cal.get(Calendar.DAY_OF_MONTH) * dayMultiplier;
    }
    public static Calendar toCalendar(final int dateInt) {
        // Starts from the current moment, so the result keeps the present time of day; only year,
        // month and day are replaced.
        final GregorianCalendar cal = new GregorianCalendar();
        final int year = dateInt / yearMultiplier;
        cal.set(Calendar.YEAR, year);
        final int withoutYear = dateInt % yearMultiplier;
        final int month = withoutYear / monthMultiplier;
        cal.set(Calendar.MONTH, month);
        final int withoutMonth = withoutYear % monthMultiplier;
        // 20210215 unpacks as year 2021, month 2 (March, zero-based) and day 15.
        cal.set(Calendar.DAY_OF_MONTH, withoutMonth);

        return cal;
    }

    public static int today(){
        return toDateInt(new GregorianCalendar());
    }

    public static int tomorrow() {
        GregorianCalendar tom = new GregorianCalendar();
        tom.add(Calendar.DAY_OF_YEAR, 1);
        return toDateInt(tom);
    }

    public static boolean isToday(final int dateInt){
        final Calendar date = toCalendar(dateInt);
        final Calendar today = new GregorianCalendar();
        // Day of year alone repeats every year, so month and year are compared too.
        return date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
                &&
                date.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                &&
                date.get(Calendar.YEAR) == today.get(Calendar.YEAR);
    }

    /**
     * Only 1, 2, 3, 21, 22, 23 and 31 get st, nd or rd; 11, 12 and 13 fall to the default and get
     * th.
     */
    public static String ordinalSuffix(final int number) {
        switch (number) {
            case 1:
            case 21:
            case 31:
                return "st";
            case 2:
            case 22:
                return "nd";
            case 3:
            case 23:
                return "rd";
            default:
                return "th";
        }
    }

    public static String getRelativeTimeSpan(final int dateInt, final boolean shortHand) {
        final Calendar cal = toCalendar(dateInt);
        long now = new GregorianCalendar().getTimeInMillis();
        // Measured against now at day resolution; shortHand passes no flags, while false adds
        // FORMAT_NO_YEAR.
        return (String) DateUtils.getRelativeTimeSpanString(
                cal.getTimeInMillis(),
                now,
                DateUtils.DAY_IN_MILLIS,
                shortHand? 0: DateUtils.FORMAT_NO_YEAR);
    }

    /**
     * Relative time span of the date in days, formatted without the year.
     */
    public static String getRelativeDateString(final int dateInt) {
        return getRelativeTimeSpan(dateInt, false);
    }

    public static String formatDaysOfWeek(final Context ctx, final List<Integer> dayList) {
        // A full list of seven days is shown as one string resource instead of day names.
        if(dayList.size() == 7)
            return ctx.getString(R.string.sp_day);
        // More than two days use short names, one or two use full names; each value is taken as a
        // Calendar day-of-week constant.
        final int len = dayList.size() > 2? DateUtils.LENGTH_SHORT: DateUtils.LENGTH_LONG;
        final List<String> dayNameList = new ArrayList<String>();
        for(final int day: dayList) {
            final String dayName = DateUtils.getDayOfWeekString(day, len);
            dayNameList.add(dayName);
        }

        return TextUtils.join(", ", dayNameList);
    }

    public static Date toDate(final int dateInt) {
        return toCalendar(dateInt).getTime();
    }
}
