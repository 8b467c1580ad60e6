/*
 * Describes when a workout recurs: a weekday bit mask, an end date, and a repeat interval given as
 * a count of a Calendar unit. The static helpers convert between Calendar day constants, the bit
 * mask and day numbers 1 to 7, and getUnitSrting turns the interval into a plural label. The class
 * is stored with ORMLite, mapped to JSON with Gson, and passed between components as a Parcelable.
 */
package com.dralerex.android.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dralerex.android.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@DatabaseTable
public class Schedule implements Parcelable {

    /**
     * Each day's bit is 2^(d-1), where d is the matching Calendar day number (Sunday 1 … Saturday
     * 7), so masks combine by OR or addition.
     */
    public static int SUNDAY = 1;
    public static int MONDAY = 2;
    public static int TUESDAY = 4;
    public static int WEDNESDAY = 8;
    public static int THURSDAY = 16;
    public static int FRIDAY = 32;
    public static int SATURDAY = 64;

    @DatabaseField(generatedId = true)
    public Integer localId;

    @SerializedName("id")
    @DatabaseField
    public Integer serverId;

    @DatabaseField
    public Integer endDate;
    
    @DatabaseField
    public Integer mask;

    /**
     * Holds a Calendar field constant (WEEK_OF_YEAR, MONTH or DAY_OF_MONTH) used with number as
     * the repeat interval, e.g. unit MONTH and number 2.
     */
    @DatabaseField
    public Integer unit;
    
    @DatabaseField
    public Integer number;

    @DatabaseField(foreign = true)
    public Workout workout;
    
    public enum ScheduleType {EVERY, REPEAT}
    
    @DatabaseField
    public ScheduleType scheduleType;
    
    @SerializedName("updatedAt")
    @DatabaseField
    public Long updateTime;

    public Schedule() {
    }
    
    public String toString() {
        return "Schedule[localId=" + localId + ", serverId=" + serverId
                + ", endDate=" + endDate + ", mask=" + mask + ", unit=" + unit
                + ", number=" + number + ", workout=" + workout
                + ", scheduleType=" + scheduleType + "]";
    }
    
    /**
     * Returns the set days as Calendar day numbers in Sunday-first order, e.g. mask 34 (2 + 32)
     * gives [2, 6], Monday and Friday; a null mask throws NullPointerException on unboxing.
     */
    public static ArrayList<Integer> getListOfDays(Schedule s) {
        ArrayList<Integer> mask = new ArrayList<Integer>();
        if((s.mask&SUNDAY)>0)
            mask.add(1);
        if((s.mask&MONDAY)>0)
            mask.add(2);
        if((s.mask&TUESDAY)>0)
            mask.add(3);
        if((s.mask&WEDNESDAY)>0)
            mask.add(4);
        if((s.mask&THURSDAY)>0)
            mask.add(5);
        if((s.mask&FRIDAY)>0)
            mask.add(6);
        if((s.mask&SATURDAY)>0)
            mask.add(7);
        return mask;
    }
    
    /**
     * Maps a Calendar day constant to its single bit, e.g. Calendar.WEDNESDAY (4) gives 8; any
     * value outside 1 to 7 returns -1.
     */
    public static int convertCalendarDayToBitmask(int day) {
        int bitmaskDay = -1;
        switch(day) {
            case Calendar.SUNDAY:
                bitmaskDay=SUNDAY;
                break;
            case Calendar.MONDAY:
                bitmaskDay=MONDAY;
                break;
            case Calendar.TUESDAY:
                bitmaskDay=TUESDAY;
                break;
            case Calendar.WEDNESDAY:
                bitmaskDay=WEDNESDAY;
                break;
            case Calendar.THURSDAY:
                bitmaskDay=THURSDAY;
                break;
            case Calendar.FRIDAY:
                bitmaskDay=FRIDAY;
                break;
            case Calendar.SATURDAY:
                bitmaskDay=SATURDAY;
                break;
            
        }
        return bitmaskDay;
    }
    
    /**
     * Inverse of getListOfDays, adding 2^(d-1) for each day number, e.g. [2, 6] gives 2 + 32 = 34;
     * duplicates add twice, so [2, 2] gives 4, which is the Tuesday bit.
     */
    public static Integer generateMask(List<Integer> days) {
        int mask = 0;
        for(Integer s : days) {
            mask += Math.pow(2, s-1);
        }
        return mask;
    }
    
    /**
     * Picks the plural form by number; returns null when unit is none of the three supported
     * fields, and a null unit or number throws NullPointerException on unboxing.
     */
    public String getUnitSrting(Context context) {
    	String unitString = null;
		Resources res = context.getResources();
		switch(unit) {
		case Calendar.WEEK_OF_YEAR:
			unitString = res.getQuantityString(R.plurals.weeks, number);
			break;
		case Calendar.MONTH:
			unitString = res.getQuantityString(R.plurals.months, number);
			break;
		case Calendar.DAY_OF_MONTH:
			unitString = res.getQuantityString(R.plurals.days, number);
		}
    	
    	return unitString;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, including number before
     * unit, or values land in the wrong fields.
     */
    protected Schedule(Parcel in) {
        localId = (Integer) in.readSerializable();
        serverId = (Integer) in.readSerializable();
        endDate = (Integer) in.readSerializable();
        mask = (Integer) in.readSerializable();
        number = (Integer) in.readSerializable();
        unit = (Integer) in.readSerializable();
        // writeValue records the kind of each value, so readValue rebuilds the workout through its
        // Parcelable creator and the enum through serialization.
        workout = (Workout) in.readValue(Workout.class.getClassLoader());
        scheduleType = (ScheduleType) in.readValue(ScheduleType.class.getClassLoader());
        updateTime = (Long) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(localId);
        dest.writeSerializable(serverId);
        dest.writeSerializable(endDate);
        dest.writeSerializable(mask);
        dest.writeSerializable(number);
        dest.writeSerializable(unit);
        dest.writeValue(workout);
        dest.writeValue(scheduleType);
        dest.writeSerializable(updateTime);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<Schedule> CREATOR =
            new Parcelable.Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
