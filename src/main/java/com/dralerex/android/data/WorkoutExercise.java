/*
 * Places one exercise at a position within a workout, together with its prescribed sets stored as
 * text. Both the workout and the exercise load automatically with each row, and
 * parsedPrescribedSets hands the stored text to WorkoutInstanceExercise for parsing into a list of
 * integers. The display order methods fulfil DisplayOrdered and report a null order as 0.
 */
package com.dralerex.android.data;

import com.google.gson.annotations.SerializedName;
import com.dralerex.android.analytics.DisplayOrdered;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * An exercise within a workout, with its prescribed sets.
 * 
 * @see Workout
 */
@DatabaseTable
public class WorkoutExercise implements DisplayOrdered {

    @DatabaseField(generatedId = true)
    public Integer localId;

    @SerializedName("id")
    @DatabaseField
    public Integer serverId;

    /**
     * foreignAutoRefresh loads the full workout and exercise whenever this row is queried.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Workout workout;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Exercise exercise;

    @DatabaseField
    public String prescribedSets;
    
    @DatabaseField
    public Integer displayOrder = 0;

    @DatabaseField
    public boolean global;

    @SerializedName("updatedAt")
    @DatabaseField
    public Long updateTime;
	    
    /**
     * Returns 0 for a null order so that callers comparing positions never unbox null.
     */
    public Integer getDisplayOrder() {
    	return displayOrder == null ? 0 : displayOrder;
    }
    
    @Override
    public void setDisplayOrder(Integer displayOrder) {
    	this.displayOrder = displayOrder;
    }

    public List<Integer> parsedPrescribedSets() {
        return WorkoutInstanceExercise.parsedPrescribedSets(prescribedSets);
    }
    
    public String toString() {
        return "WorkoutExercise [localId=" + localId + ", serverId="
                + serverId + ", workout=" + workout + ", exercise=" + exercise
                + ", displayOrder=" + displayOrder + ", global=" + global + "]";
    }
}
