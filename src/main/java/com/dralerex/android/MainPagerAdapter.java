/*
 * Two-page adapter: page 0 shows the scheduled workouts fragment and page 1 shows all workouts.
 * Page titles are the matching string resources upper-cased in the US locale, so the result does
 * not depend on the device language's casing rules.
 */
package com.dralerex.android;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dralerex.android.ui.fragments.AllWorkoutsFragment;
import com.dralerex.android.ui.fragments.BaseFabFragment;
import com.dralerex.android.ui.fragments.ScheduledWorkoutsFragment;

import java.util.Locale;

final class MainPagerAdapter extends FragmentPagerAdapter {
    private Context context;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getCount is 2, so only positions 0 and 1 are requested and the null start value is never
        // returned.
        BaseFabFragment fragment = null;
        switch (position) {
            case 0:
                fragment = ScheduledWorkoutsFragment.newInstance();
                break;

            case 1:
                fragment = AllWorkoutsFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;
        switch (position) {
            case 0:
                title = context.getString(R.string.scheduled).toUpperCase(Locale.US);
                break;

            case 1:
                title = context.getString(R.string.my_workouts).toUpperCase(Locale.US);
                break;

            default:
                // Any other position falls back to the base class title.
                title = super.getPageTitle(position);
                break;
        }
        return title;
    }
}
