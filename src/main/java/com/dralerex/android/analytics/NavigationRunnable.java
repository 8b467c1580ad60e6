/*
 * Starts one of four top-level screens chosen by an index, then closes the current Activity unless
 * it is the schedule screen, and applies a fast fade between them.
 */
package com.dralerex.android.analytics;

import android.app.Activity;
import android.content.Intent;

import com.dralerex.android.ExercisesActivity;
import com.dralerex.android.R;
import com.dralerex.android.ScheduleActivity;
import com.dralerex.android.StatsActivity;
import com.dralerex.android.WorkoutsActivity;

/**
 * Opens the chosen top-level screen
 */
public final class NavigationRunnable implements Runnable {

    final Activity activity;
    final int destination;

    public NavigationRunnable(final int _dest, final Activity _activity) {
        this.destination = _dest;
        this.activity = _activity;
    }

    @Override
    public final void run(){
        Intent intent = null;
        // Indexes 0 to 3 pick schedule, workouts, exercises and stats; any other value leaves
        // intent null.
        switch (destination){
            case 0:
                intent = ScheduleActivity.createIntent(activity);
                break;
            case 1:
                intent = WorkoutsActivity.newIntent(activity);
                break;
            case 2:
                intent = ExercisesActivity.createIntent(activity);
                break;
            case 3:
                intent = StatsActivity.createIntent(activity);
                break;
        }
        activity.startActivity(intent);

        if(!(activity instanceof ScheduleActivity))
        {
            activity.finish();
        }

        // Called after startActivity and finish so the fade replaces the default transition.
        activity.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }
}
