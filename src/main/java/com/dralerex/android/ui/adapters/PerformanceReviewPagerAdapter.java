/*
 * The ViewPager gets a fixed two pages through FragmentPagerAdapter. getItem builds a new fragment
 * for the stored workout instance id only when the pager asks for one. Titles are string resources
 * in upper case.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dralerex.android.R;
import com.dralerex.android.ui.fragments.PerformanceBreakdownFragment;
import com.dralerex.android.ui.fragments.PerformanceOverviewFragment;

import java.util.Locale;

/**
 * Pages of the performance review of one workout instance: the overview at position 0 and the
 * per-exercise breakdown at position 1.
 */
public final class PerformanceReviewPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final int workoutInstanceId;

    public PerformanceReviewPagerAdapter(Context context, FragmentManager fm, int workoutInstanceId) {
        super(fm);
        this.context = context;
        this.workoutInstanceId = workoutInstanceId;
    }

    /**
     * The analytics screen name of a page.
     */
    public static String getPageName(int position) {
        // Any position other than 0 counts as the breakdown, the same mapping getItem and
        // getPageTitle use.
        return position == 0 ? "Performance Overview" : "Performance Breakdown";
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return PerformanceOverviewFragment.newInstance(workoutInstanceId);
        }
        return PerformanceBreakdownFragment.newInstance(workoutInstanceId);
    }

    @Override
    public int getCount() {
        // The count must agree with the positions handled in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Locale.US makes the upper-casing independent of the device locale, where rules such as
        // Turkish dotted i would change the letters.
        return context.getString(position == 0 ? R.string.overview : R.string.breakdown)
                .toUpperCase(Locale.US);
    }
}
