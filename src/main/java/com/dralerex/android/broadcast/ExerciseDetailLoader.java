/*
 * Builds an ExerciseDetails for one exercise id: the exercise, its video and images, and the
 * workouts whose instances used it, with an "all workouts" entry put first. For each logged day it
 * adds up to three chart points: the best one-rep max, the total volume and, when durations were
 * recorded, the average set duration. It reloads on "EXERCISE_TABLE" broadcasts and on the
 * inherited metric toggle.
 */
package com.dralerex.android.broadcast;

import android.content.Context;
import android.util.Log;

import com.dralerex.android.R;
import com.dralerex.android.analytics.ChartStyles;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.ExerciseMediaQueries;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.ui.views.CountWeightPair;
import com.dralerex.android.ui.views.ExerciseDetails;
import com.dralerex.android.ui.views.ProgressPoint;
import com.dralerex.android.ui.views.RatioPoint;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ExerciseDetailLoader extends BroadcastLoader<ExerciseDetails> {

    private final int exerciseId;
    /**
     * Final and set to null by the only constructor, so loads always take the all-workouts history
     * branch.
     */
    private final Workout workout;

    public ExerciseDetailLoader(Context context, int exerciseId) {
        super(context);
        this.exerciseId = exerciseId;
        workout = null;
    }

    @Override
    public ExerciseDetails loadInBackground() {
        return loadExerciseDetail();
    }

    @Override
    protected String getTableName() {
        return "EXERCISE_TABLE";
    }

    private ExerciseDetails loadExerciseDetail() {
        Context context = getContext();
        ExerciseDetails detail = new ExerciseDetails();
        try {
            detail.exercise = ExerciseQueries.findExerciseForLocalId(context, exerciseId);
            detail.media = ExerciseMediaQueries.findVideoForExercise(context, exerciseId);
            detail.mediaList.addAll(ExerciseMediaQueries.findImagesForExercise(context, exerciseId));
            detail.workouts = ExerciseQueries.findWorkoutsForInstancesUsingExercise(context, exerciseId);
            // Inserted at index 0 so the all-workouts entry leads the list ahead of the queried
            // workouts.
            detail.workouts.add(0, new Workout(context.getString(R.string.all_workouts)));

            // If no exercise matches the id, the detail still carries the media and workouts but
            // gets no chart points.
            if (detail.exercise != null) {
                List<String[]> days;
                boolean historyForAllWorkouts;
                if (workout == null) {
                    days = WorkoutInstanceQueries.findAllWorkoutInstancesDaysForExercise(context, detail.exercise.localId);
                    historyForAllWorkouts = true;
                } else {
                    days = WorkoutInstanceQueries.findAllWorkoutInstancesDaysForExerciseAndWorkout(context, detail.exercise.localId, workout.localId);
                    historyForAllWorkouts = false;
                }
                Log.d(ExerciseDetailLoader.class.getSimpleName(), "days = " + Arrays.deepToString(days.toArray()));
                for (String[] dayString : days) {
                    // The first column of each row is parsed as the day number, and a non-numeric
                    // value throws NumberFormatException.
                    int day = Integer.parseInt(dayString[0]);

                    List<WorkoutInstanceExerciseSet> setsForDay = new ArrayList<>();
                    if (historyForAllWorkouts) {
                        setsForDay = WorkoutInstanceExerciseSetQueries.getHistoryForDayAndExercise(context, detail.exercise.localId, day);
                    } else {
                        setsForDay = WorkoutInstanceExerciseSetQueries.getHistoryForDayAndExerciseInWorkout(context, detail.exercise.localId, day, workout.localId);
                    }

                    Log.d(ExerciseDetailLoader.class.getSimpleName(), "setsForDay = " + Arrays.toString(setsForDay.toArray()));

                    // A day with no sets adds a point to none of the three series.
                    if (setsForDay.size() > 0) {
                        ProgressPoint progressPoint = new ProgressPoint();
                        progressPoint.position = day;
                        progressPoint.progress = ChartStyles.getBestOneRepMax(context, setsForDay);
                        detail.progressPoints.add(progressPoint);

                        long totalDuration = 0;
                        float totalSetVolume = 0;
                        for (WorkoutInstanceExerciseSet set : setsForDay) {
                            // Volume is weight times reps summed over the day's sets. For example,
                            // sets of 100x5 and 80x8 give 500 + 640 = 1140.
                            totalSetVolume += set.getWeight(context) * set.reps;
                            // A set with a null duration adds nothing to the total.
                            totalDuration = set.duration != null ? totalDuration + set.duration : totalDuration;
                        }

                        RatioPoint ratioPoint = new RatioPoint();
                        ratioPoint.index = day;
                        ratioPoint.ratio = totalSetVolume;
                        detail.setPoints.add(ratioPoint);

                        if (totalDuration > 0) {
                            CountWeightPair countWeightPair = new CountWeightPair();
                            countWeightPair.count = day;
                            // The total is divided by the count of all sets, including those
                            // without a duration. For example, durations 60, null and 90 give 150
                            // / 3 = 50.
                            countWeightPair.weight = (double) totalDuration / setsForDay.size();
                            detail.dataPoints.add(countWeightPair);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // Wrapped as unchecked because loadInBackground cannot throw SQLException.
            throw new RuntimeException(e);
        }
        return detail;
    }
}
