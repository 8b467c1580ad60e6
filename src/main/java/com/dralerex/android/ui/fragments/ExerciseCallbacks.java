/*
 * Events the exercise screen sends to its host activity: edit, delete, screen tracking and
 * add-to-workout.
 */
package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.Exercise;

public interface ExerciseCallbacks extends ExerciseStepsListener {
    void onEditExercise(int localId);
    void onDeleteExercise(Exercise exercise);

    void trackScreen(String screenName);

    void onAddToWorkout();
}
