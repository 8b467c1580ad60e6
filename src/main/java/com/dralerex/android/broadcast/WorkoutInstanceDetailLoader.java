/*
 * Loads one workout instance, plus the recorded sets for each of its exercises, and packs them
 * into a WorkoutInstanceDetail. It reloads when "WORKOUT_INSTANCE_EXERCISE_SET_TABLE" or the
 * metric toggle is broadcast, so edits to sets refresh the result.
 */
package com.dralerex.android.broadcast;

import android.content.Context;

import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.ui.views.WorkoutExerciseDetail;
import com.dralerex.android.ui.views.WorkoutInstanceDetail;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class WorkoutInstanceDetailLoader extends BroadcastLoader<WorkoutInstanceDetail> {

    private int workoutInstanceId;

    public WorkoutInstanceDetailLoader(Context context, int workoutInstanceId) {
        super(context);
        this.workoutInstanceId = workoutInstanceId;
    }

    @Override
    public WorkoutInstanceDetail loadInBackground() {
        return loadDetail();
    }

    @Override
    protected String getTableName() {
        return "WORKOUT_INSTANCE_EXERCISE_SET_TABLE";
    }

    private WorkoutInstanceDetail loadDetail() {
        ArrayList<WorkoutExerciseDetail> exerciseDetails = new ArrayList<WorkoutExerciseDetail>();
        WorkoutInstanceDetail workoutInstanceDetail = new WorkoutInstanceDetail();

        try {
            // Basic workout instance details
            workoutInstanceDetail.workoutInstance = WorkoutInstanceQueries.findForLocalId(getContext(), workoutInstanceId);

            // Each workout instance exercise detail (contains the sets for that exercise)
            List<WorkoutInstanceExercise> workoutInstanceExercises = WorkoutInstanceExerciseQueries.findForWorkoutInstance(getContext(), workoutInstanceDetail.workoutInstance.localId);
            // Builds one WorkoutExerciseDetail per exercise, in the order the query returns them,
            // and each one costs a further set-history query.
            for (WorkoutInstanceExercise workoutInstanceExercise : workoutInstanceExercises) {
                WorkoutExerciseDetail detail = new WorkoutExerciseDetail();
                detail.exercise = workoutInstanceExercise;
                detail.sets = WorkoutInstanceExerciseSetQueries.getHistoryOfWorkoutInstanceExercise(getContext(), workoutInstanceExercise);
                exerciseDetails.add(detail);
            }
            workoutInstanceDetail.exerciseDetails = exerciseDetails;

        } catch (SQLException e) {
            // Any SQL failure aborts the whole load, and no partial detail is returned.
            throw new RuntimeException(e);
        }

        return workoutInstanceDetail;
    }
}
