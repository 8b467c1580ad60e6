package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.Workout;

/**
 * Callbacks for a loaded workout and for a workout refresh.
 */
public interface WorkoutCallbacks {
    /**
     * Called with the workout once it has loaded.
     */
    public void onWorkoutLoaded(Workout workout);

    public void onWorkoutRefresh();
}
