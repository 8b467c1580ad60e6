/*
 * Callback that receives an exercise and its new checked state when its selection checkbox
 * changes.
 */
package com.dralerex.android.ui.adapters;

import com.dralerex.android.data.Exercise;

public interface ExerciseCheckListener {

    void onExerciseCheckedChanged(boolean checked, Exercise exercise);

}
