/*
 * The three pages are fixed. getPageName, getItem and getPageTitle share one position mapping,
 * where 0 is today, 1 is tomorrow and anything else is the agenda. The day pages take their date
 * from DateHelper when their fragment is created.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dralerex.android.R;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.ui.fragments.AgendaFragment;
import com.dralerex.android.ui.fragments.WorkoutDayFragment;

import java.util.Locale;

/**
 * Pages of the schedule screen: today's workouts at position 0, tomorrow's at 1 and the agenda of
 * coming days at 2. The host must implement WorkoutDayCallbacks and WorkoutInstanceListener.
 */
public final class SchedulePagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public SchedulePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * The analytics screen name of a page.
     */
    public static String getPageName(int position) {
        switch (position) {
            case 0:
                return "Today";
            case 1:
                return "Tomorrow";
            // Position 2, and any other position, counts as the agenda.
            default:
                return "Agenda";
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // DateHelper.today() is read at each getItem call, so the page holds the date of
                // the moment its fragment was built.
                return WorkoutDayFragment.newInstance(DateHelper.today());
            case 1:
                return WorkoutDayFragment.newInstance(DateHelper.tomorrow());
            default:
                return AgendaFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // The count must agree with the three cases of the switch statements.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        final int title;
        switch (position) {
            case 0:
                title = R.string.today;
                break;
            case 1:
                title = R.string.tomorrow;
                break;
            default:
                title = R.string.agenda;
                break;
        }
        // Locale.US makes the upper-casing the same whatever the device locale.
        return context.getString(title).toUpperCase(Locale.US);
    }
}
