/*
 * Holds one calendar day with its workout instances, exercise sets and enabled and selected flags.
 * A new day starts enabled with empty lists.
 */
package com.dralerex.android.ui.views;

import android.text.TextUtils;

import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class WorkoutDay {
	
	public boolean enabled;
	public boolean selected;
	public Calendar date;
	public List<WorkoutInstance> workouts;
	public List<WorkoutInstanceExerciseSet> exerciseSets;
	
	public WorkoutDay(Calendar date) {
		enabled = true;
		workouts = new ArrayList<>();
		exerciseSets = new ArrayList<>();
		this.date = date;
	}
	
	public WorkoutDay(int day, List<WorkoutInstance> workouts) {
		// The int day becomes a Calendar through DateHelper, and the given list then replaces the
		// empty one without being copied.
		this(DateHelper.toCalendar(day));
		this.workouts = workouts;
	}
	
	/**
	 * Linear search by localId that returns the first match's position or -1. For example, ids [4,
	 * 7] searched for 7 give 1.
	 */
	public final int indexOfWorkout(int workoutLocalId) {
		int index = 0;
		for (WorkoutInstance workoutInstance : workouts) {
			int instanceId = workoutInstance.localId;
			if (instanceId == workoutLocalId) {
				return index;
			}
			index++;
		}
		return -1;
	}
	
	@Override
	public String toString() {
		String str = "";
		str = str + DateHelper.toDateInt(date);
		
		List<String> names = new ArrayList<>();
		for (WorkoutInstance workoutInstance : workouts) {
			names.add(workoutInstance.name);
		}
		// Prints the day's date int and the joined workout names, with no space before "Workouts".
		return "day: " + str + "Workouts: " + TextUtils.join(", ", names);
	}
	
}
