/*
 * Host-activity callbacks for the exercise grid; ids are item ids narrowed to int.
 */
package com.dralerex.android.ui.fragments;

public interface ExploreExercisesListener {

  void onExerciseClick(int id);

  void onFiltersChanged(String muscle, String equipment);

  void onAddExercise(int id);

  void onRelatedExercises(int id);

  void onEditExercise(int id);
}
