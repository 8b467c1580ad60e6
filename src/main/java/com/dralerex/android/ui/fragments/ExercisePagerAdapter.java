/*
 * Supplies the four tab fragments of the exercise screen and keeps them in step with one shared
 * header height and scroll offset. getItem creates each tab with the current values and records it
 * by position. refreshScroll pushes later changes to every recorded tab, first recovering the tabs
 * by their pager tag when none are recorded. getFragmentAt finds a tab by the tag
 * FragmentPagerAdapter assigns, so it also works for fragments the FragmentManager restored.
 */
package com.dralerex.android.ui.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.dralerex.android.R;

import java.util.Locale;

public final class ExercisePagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private ViewPager mTabPager;

    private int mExerciseId;
    int headerHeight;
    /**
     * Shared vertical scroll offset of all tabs, in pixels, where 0 is the top; the owning
     * fragment reads it to save state and to gate the add button.
     */
    int scrollY = 0;

    // Used to find the fragments by tag
    private FragmentManager fragmentManager;

    // Used for actual fragment access
    private SparseArray<ExerciseBaseFragment> fragments = new SparseArray<ExerciseBaseFragment>();

    public ExercisePagerAdapter(Context context, FragmentManager fm, ViewPager pager, int exerciseId, int
            headerHeight) {
        super(fm);
        this.mContext = context;
        this.mTabPager = pager;
        this.mExerciseId = exerciseId;
        this.headerHeight = headerHeight;
        this.fragmentManager = fm;
    }

    /**
     * Stores the offset and pushes it at once to every recorded tab, so tabs not on screen line up
     * when they are selected.
     */
    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
        refreshScroll();
    }

    @Override
    public int getCount() {
        // Fixed tab count: details, steps, stats, history. Positions 0 to 3 must stay matched
        // across getItem, getPageTitle and getTrackingName.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        ExerciseBaseFragment fragment;
        switch (position) {
            // Details
            case 0:
                fragment = ExerciseDetailsFragment.newInstance(position, mExerciseId,
                        headerHeight, scrollY);
                fragments.put(position, fragment);
                return fragment;
            // Steps
            case 1:
                fragment = ExerciseStepsFragment.newInstance(position, mExerciseId,
                        headerHeight, scrollY);
                fragments.put(position, fragment);
                return fragment;
            // Stats
            case 2:
                fragment = ExerciseStatsFragment.newInstanceForExercise(position,
                        mExerciseId, headerHeight, scrollY);
                fragments.put(position, fragment);
                return fragment;
            // History
            case 3:
                fragment = ExerciseHistoryFragment.newInstance(position,
                        mExerciseId, headerHeight, scrollY);
                fragments.put(position, fragment);
                return fragment;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            // Details
            case 0:
                // Upper-casing with Locale.US keeps the titles the same whatever the device
                // locale.
                return mContext.getString(R.string.details).toUpperCase(Locale.US);
            // Steps
            case 1:
                return mContext.getString(R.string.steps).toUpperCase(Locale.US);
            // Stats
            case 2:
                return mContext.getString(R.string.stats).toUpperCase(Locale.US);
            // History
            case 3:
                return mContext.getString(R.string.history).toUpperCase(Locale.US);
        }
        return null;
    }

    public static String getTrackingName(int position) {
        switch (position) {
            case 0:
                return "Exercise Details";
            case 1:
                return "Exercise Steps";
            case 2:
                return "Exercise Stats";
            case 3:
                return "Exercise History";
        }
        // Positions outside 0 to 3 fall back to the details name.
        return "Exercise Details";
    }

    public void refreshScroll() {
        // The lookup by tag happens only when no tab is recorded at all.
        int size = fragments.size();
        // Fragments restored by the FragmentManager are not tracked yet
        if (size == 0) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                ExerciseBaseFragment fragment = getFragmentAt(i);
                if (fragment != null) {
                    fragments.put(i, fragment);
                }
            }
            size = fragments.size();
        }

        // Walks keys 0 up to size minus one; each tab first gets the header height, then the
        // scroll offset through onItemDeleted.
        for (int i = 0; i < size; i++) {
            ExerciseBaseFragment fragment = fragments.get(i);
            if (fragment != null) {
                fragment.setHeaderHeight(headerHeight);
                fragment.onItemDeleted(scrollY);
            }
        }
    }

    public ExerciseBaseFragment getFragmentAt(int position) {
        // Builds the default FragmentPagerAdapter tag, android:switcher: plus the pager id plus
        // the position. For example, pager id 42 and position 2 give android:switcher:42:2.
        // Returns null when that tab has not been added.
        return (ExerciseBaseFragment)
                fragmentManager.
                        findFragmentByTag(
                                "android:switcher:" + mTabPager.getId() + ":"
                                        + position);
    }

}
