/*
 * Persisted and parcelable model of one scheduled occurrence of a Workout. ORMLite maps the
 * annotated fields to a table, and Gson fills serverId and updateTime from the server's "id" and
 * "updatedAt" keys. The Parcel constructor and writeToParcel copy the same eleven fields in the
 * same order, so an instance can be passed between Android components. The two description methods
 * turn the day and the optional Schedule into display text, using DateHelper for relative dates
 * and Schedule for repeat days and unit names.
 */
package com.dralerex.android.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dralerex.android.R;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.DisplayOrdered;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WorkoutInstance implements Parcelable, DisplayOrdered {
    //The local Id
    @DatabaseField(generatedId = true)
    public Integer localId;

    //Id from server
    @DatabaseField
    @SerializedName("id")
    public Integer serverId;

    //The Name
    @DatabaseField
    public String name;

    //The day this instance is scheduled for
    @DatabaseField
    public Integer day;

    //The base workout this is an instance of
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Workout workout;

    //The starting time
    @DatabaseField(defaultValue = "0")
    public Long started = Long.valueOf(0L);

    //If this whole series instance was set repeating
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    public Schedule schedule;

    @DatabaseField
    @SerializedName("updatedAt")
    public Long updateTime;

    //Position used when ordering for display
    @DatabaseField
    public Integer displayOrder = 0;

    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    @DatabaseField
    public boolean completed = false;

    //The time this instance was finished
    @DatabaseField(defaultValue = "0")
    public Long finishedTime = Long.valueOf(0L);

    /**
     * Gets a short description of a schedule
     */
    public String getScheduleDescription(Context c, boolean truncate){
        // One-shot instance: today gets the localized "today" text, while any other day gets the
        // relative date only when truncate is true and an empty string otherwise.
        if (schedule == null){
            if (day == DateHelper.today()) return c.getString(R.string.today);
            else return truncate ? DateHelper.getRelativeDateString(day) : "";
        } else {
            // Scheduled instance: the relative date is always followed by the schedule text in
            // parentheses, whatever truncate is.
            StringBuilder sb = new StringBuilder();
            sb.append(DateHelper.getRelativeDateString(day));
            sb.append(" (");
            // REPEAT schedules list their weekdays; every other type describes an interval built
            // from number and the unit string.
            if (Schedule.ScheduleType.REPEAT.equals(schedule.scheduleType)) {
                String daysWorkoutList = DateHelper.formatDaysOfWeek(c, Schedule.getListOfDays(schedule));
                sb.append(c.getString(R.string.every_x_low, daysWorkoutList));
            } else {
                String units = schedule.getUnitSrting(c);
                // A number of 1 uses the one-argument every_x_low format with only the unit; any
                // other number passes both the count and the unit to every_x_x_low.
                if (schedule.number == 1) {
                    sb.append(c.getString(R.string.every_x_low, units));
                } else {
                    sb.append(c.getString(R.string.every_x_x_low, schedule.number, units));
                }
            }
            sb.append(")");
            return sb.toString();
        }
    }
    
    /**
     * For a one-shot instance, returns the relative date when truncate is true and the one-shot
     * label otherwise. For a scheduled instance, truncate only matters on today or tomorrow: that
     * word is prefixed and the schedule text is wrapped in parentheses using the lower-case
     * formats.
     */
    public String getTodayScheduleDescription(Context c, boolean truncate){
        if (schedule == null){
            if (truncate) return DateHelper.getRelativeDateString(day);
            else return c.getString(R.string.sp_one_shot);
        } else {
            StringBuilder sb = new StringBuilder();
            boolean today = truncate && DateHelper.isToday(day);
            // Tomorrow is found from the day difference: day 19001 with today 19000 gives 1.
            boolean tomorrow = truncate && (day - DateHelper.today() == 1);
            // On any other date trunc stays false even when truncate is set, so the full-case
            // formats are used and no parenthesis is opened or closed.
            boolean trunc = truncate && (today || tomorrow);
            if (today){
                sb.append(c.getString(R.string.today));
                sb.append(" (");
            } else if (tomorrow){
                sb.append(c.getString(R.string.tomorrow));
                sb.append(" (");
            }
            if (Schedule.ScheduleType.REPEAT.equals(schedule.scheduleType)){
                String daysWorkoutList = DateHelper.formatDaysOfWeek(c, Schedule.getListOfDays(schedule));
                sb.append(c.getString(trunc ? R.string.every_x_low : R.string.every_x, daysWorkoutList));
            } else {
                String units = schedule.getUnitSrting(c);
                // Unlike getScheduleDescription, a number of 1 still goes through the two-argument
                // format here.
                sb.append(c.getString(trunc ? R.string.every_x_x_low : R.string.every_x_x, schedule.number, units));
            }
            if (trunc) sb.append(")");
            return sb.toString();
        }
    }

    public WorkoutInstance(){}

    /**
     * Parcel constructor
     */
    protected WorkoutInstance(Parcel in) {
        // Reads must mirror writeToParcel exactly in order and type. Boxed fields go through
        // readSerializable so that a null written there comes back as null.
        localId = (Integer) in.readSerializable();
        serverId = (Integer) in.readSerializable();
        name = in.readString();
        day = (Integer) in.readSerializable();
        workout = (Workout) in.readValue(Workout.class.getClassLoader());
        // Read as a primitive long to match writeLong.
        started = in.readLong();
        schedule = (Schedule) in.readValue(Schedule.class.getClassLoader());
        updateTime = (Long) in.readSerializable();
        displayOrder = (Integer) in.readSerializable();
        completed = in.readByte() != 0;
        finishedTime = (Long) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(localId);
        dest.writeSerializable(serverId);
        dest.writeString(name);
        dest.writeSerializable(day);
        dest.writeValue(workout);
        dest.writeLong(started);
        dest.writeValue(schedule);
        dest.writeSerializable(updateTime);
        dest.writeSerializable(displayOrder);
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeSerializable(finishedTime);
    }

    /**
     * Android uses this Creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<WorkoutInstance> CREATOR = new Parcelable.Creator<WorkoutInstance>() {
        @Override
        public WorkoutInstance createFromParcel(Parcel in) {
            return new WorkoutInstance(in);
        }

        @Override
        public WorkoutInstance[] newArray(int size) {
            return new WorkoutInstance[size];
        }
    };

    public Integer getDisplayOrder() {
        // A null displayOrder is reported as 0, so callers never unbox null.
        return displayOrder == null ? 0 : displayOrder;
    }

    @Override
    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    @Override
    public String toString() {
        // Returns only the name, which can be null; toFullString includes every field.
        return name;
    }

    public String toFullString() {
        return "WorkoutInstance [localId=" + localId + ", serverId=" + serverId
                + ", name=" + name + ", day=" + day + ", workout=" + workout
                + ", started=" + started + ", schedule=" + schedule
                + ", updateTime=" + updateTime + ", displayOrder=" + displayOrder
                + ", completed=" + completed + ", finishedTime=" + finishedTime + "]";
    }
}
