/*
 * Builds one TrackNowFragment page per exercise in the public exercises list, titled with the
 * upper-cased exercise name. getItemPosition finds a kept fragment's exercise again by local id,
 * so pages follow their exercise when the list is reordered or changed.
 */
package com.dralerex.android.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.ui.fragments.TrackNowFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class WorkoutPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Public and replaced or changed by callers. The count, titles and pages all read it directly.
     */
    public List<WorkoutInstanceExercise> exercises = new ArrayList<WorkoutInstanceExercise>();

    public WorkoutPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        WorkoutInstanceExercise workoutInstanceExercise = exercises.get(i);
        new StringBuilder("position: ").append(i).append(" workoutInstanceExercise = ").append(workoutInstanceExercise.toString());
        // Only the local id is passed to the fragment, and getItemPosition later matches on that
        // id.
        return TrackNowFragment.newInstance(workoutInstanceExercise.localId.intValue());
    }

    @Override
    public int getCount() {
        return exercises.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return exercises.get(position).exercise.name.toUpperCase(Locale.US);
    }

    @Override
    public int getItemPosition(Object object) {
        // The page's fragment is matched to its exercise by the local id it was built from.
        int localId = ((Fragment) object).getArguments().getInt("arg_local_id");
        // The loop does not stop early, so if ids repeat, the last match wins.
        int index = -1;
        for (int i = 0; i < exercises.size(); i++) {
            if (exercises.get(i).localId.intValue() == localId) {
                index = i;
            }
        }
        // POSITION_NONE tells the pager the exercise is gone, so its fragment is removed.
        // Otherwise the fragment moves to the index found.
        if (index == -1) {
            return POSITION_NONE;
        } else {
            return index;
        }
    }
}
