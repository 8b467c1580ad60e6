package com.dralerex.android.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.dralerex.android.AppPreferences;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class WorkoutInstanceExerciseSet implements Serializable {
    //The local Id
    @DatabaseField(generatedId = true)
    public Integer localId;

    //Id from server
    @DatabaseField
    @SerializedName("id")
    public Integer serverId;

    //The Exercise this is about
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public WorkoutInstanceExercise workoutInstanceExercise;

    //Weight of the exercise, see getWeight() for getting the converted weight for metric
    @DatabaseField
    @SerializedName("weight")
    public Float weightRaw;

    //How Many repetitions were done
    @DatabaseField
    public Integer reps;

    //Stored one rep max, -1 when not set
    private float oneRepMax = -1;

    /**
     * Not a database column, so it is not stored with the set. The same applies to title and
     * oneRepMax.
     */
    public int setCount;

    @DatabaseField
    @SerializedName("updatedAt")
    public Long updateTime;

    //The time the set was saved Date as milliseconds after the epoch
    @DatabaseField(defaultValue = "0")
    public Long saveTime = Long.valueOf(0L);

    private String title;

    //For time bound tracking
    @DatabaseField
    public Long duration;

    @DatabaseField
    public Double distance;

    public WorkoutInstanceExerciseSet(){}

    public WorkoutInstanceExerciseSet(float weight, int reps){
        super();
        this.weightRaw = weight;
        this.reps = reps;
    }

    public float calculateOneRepMax(Context context){
        Float weight = getWeight(context);
        // Epley estimate, weight × (1 + reps/30), with 1/30 ≈ 0.0333. Example: 100 with 5 reps
        // gives 100 + 16.65 = 116.65. A null weight gives 0. reps is unboxed here, so it must be
        // set whenever weight is.
        return weight == null ? 0 : weight + weight * reps * 0.0333f;   //Epley estimate
    }

    public float getOneRepMax(Context context){
        // -1 means no stored value, and in that case the estimate is recomputed on every call.
        return oneRepMax == -1 ? calculateOneRepMax(context) : oneRepMax;
    }

    /**
     * Gets the weight dependent on your users system of measurement
     */
    public Float getWeight(Context c){
        Float weight = weightRaw;
        // weightRaw is in pounds. Metric users get kilograms, e.g. 100 becomes 45.3592.
        if (AppPreferences.getInstance(c).isMetric() && weight != null) weight *= 0.453592f;
        return weight == null ? null : weight;
    }

    public int getWorkoutInstanceId() {
        // Walks two links and unboxes localId. Both links and the id must be present or this
        // throws.
        return workoutInstanceExercise.workoutInstance.localId;
    }

    public Integer getWorkoutInstanceExerciseId() {
        // Returns the linked WorkoutInstanceExercise's localId.
        return workoutInstanceExercise.localId;
    }

    public long getDay() {
        return Long.valueOf(workoutInstanceExercise.workoutInstance.day);
    }

    @Override
    public String toString() {
        return "WorkoutInstanceExerciseSet [localId=" + localId + ", serverId=" + serverId + ", workoutInstanceExercise=" + workoutInstanceExercise + ","
                + " weightRaw=" + weightRaw + ", reps=" + reps
                + ", title=" + title + ", oneRepMax=" + oneRepMax + ", setCount=" + setCount
                + ", updateTime=" + updateTime + ", saveTime=" + saveTime
                + ", duration=" + duration + ", distance=" + distance + "]";
    }
}
