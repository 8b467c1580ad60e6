/*
 * Persisted link between one WorkoutInstance and one Exercise. It carries the prescribed sets as a
 * comma-separated string, which parsedPrescribedSets turns into integers. Gson fills serverId and
 * updateTime from the server's "id" and "updatedAt" keys, and displayOrder positions the row
 * through DisplayOrdered.
 */
package com.dralerex.android.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dralerex.android.analytics.DisplayOrdered;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class WorkoutInstanceExercise implements DisplayOrdered {

    //The local Id
    @DatabaseField(generatedId = true)
    public Integer localId;

    //Id from server
    @DatabaseField
    @SerializedName("id")
    public Integer serverId;

    //The workout Series Instance this is a part of
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public WorkoutInstance workoutInstance;

    //The Exercise this is about
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Exercise exercise;

    //Prescribed sets as a comma-separated list, ex: "1,3,5"
    @DatabaseField
    public String prescribedSets;

    @DatabaseField
    @SerializedName("updatedAt")
    public Long updateTime;

    @DatabaseField
    public Integer displayOrder = 0;

    public Integer getDisplayOrder() {
        // A null displayOrder is reported as 0.
        return displayOrder == null ? 0 : displayOrder;
    }

    @Override
    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * Parses the comma-separated prescribed sets of this exercise.
     */
    public List<Integer> parsedPrescribedSets() {
        return parsedPrescribedSets(prescribedSets);
    }

    /**
     * Null or empty text gives an empty list, but a single part that Integer.parseInt rejects
     * makes the whole result null. For example, "1,3,5" gives [1, 3, 5], while "1, 3" gives null
     * because of the space. String.split drops trailing empty parts, so "1,3," gives [1, 3],
     * whereas "1,,3" gives null.
     */
    public static List<Integer> parsedPrescribedSets(String prescribedSets) {
        if (TextUtils.isEmpty(prescribedSets)) {
            return new ArrayList<Integer>();
        } else {
            try {
                String[] parts = prescribedSets.split(",");
                List<Integer> prescribedSetsRet = new ArrayList<Integer>();
                for (String part : parts) {
                    prescribedSetsRet.add(Integer.parseInt(part));
                }
                return prescribedSetsRet;
            } catch (Exception e) {
                // malformed list, fall through and return null
            }
            return null;
        }

    }

    @Override
    public String toString() {
        return exercise.name;
    }

    public String toFullString() {
        return "Workout: " + workoutInstance.toFullString() + ", Exercise: " + exercise.toFullString();
    }
}
