/*
 * Actions a scheduled workout card can request, each given the WorkoutInstanceItem of its card;
 * ScheduledWorkoutAdapter maps button and menu ids onto these calls.
 */
package com.dralerex.android.ui.adapters;

import com.dralerex.android.ui.views.WorkoutInstanceItem;

public interface ScheduledWorkoutListener {

    void onScheduleClick(WorkoutInstanceItem item);

    void addExercise(WorkoutInstanceItem item);

    void trackNow(WorkoutInstanceItem item);

    void continueTracking(WorkoutInstanceItem item);

    void review(WorkoutInstanceItem item);

    void reschedule(WorkoutInstanceItem item);

    void remove(WorkoutInstanceItem item);

    void removeSchedule(WorkoutInstanceItem item);

}
