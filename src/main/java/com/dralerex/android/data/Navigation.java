/*
 * Defines the navigation drawer entries and maps the running activity to the entry to highlight.
 * getItems builds one item per id from 0 to COUNT-1, giving each a title string and, for the four
 * main screens, an icon; settings and help are footer items with no icon. getId returns the id of
 * the entry matching the activity's class, or -1.
 */
package com.dralerex.android.data;

import android.app.Activity;

import com.dralerex.android.ExercisesActivity;
import com.dralerex.android.R;
import com.dralerex.android.ScheduleActivity;
import com.dralerex.android.StatsActivity;
import com.dralerex.android.WorkoutsActivity;

import java.util.ArrayList;
import java.util.List;

public class Navigation {
    
    /**
     * Ids double as list positions, since getItems creates item i at index i; COUNT must equal the
     * number of ids or some entries are missing or left without a title.
     */
    public static final int
        COUNT = 6,
        ID_SCHEDULE = 0,
        ID_WORKOUTS = 1,
        ID_EXERCISE = 2,
        ID_PROGRESS = 3,
        ID_SETTINGS = 4,
        ID_HELP = 5;

    public int id;
    /**
     * True only for the settings and help entries.
     */
    public boolean isFooter;
    public int title;
    /**
     * Drawable resource id; it stays 0 for the footer items because their cases set no icon.
     */
    public int icon;

    public Navigation(int id) {
        this.id = id;
    }

    public static List<Navigation> getItems() {
        List<Navigation> items = new ArrayList<Navigation>(COUNT);
        for (int i = 0; i < COUNT; i++) {
            Navigation item = new Navigation(i);
            // An id not matched below would still be added, with title and icon both 0.
            switch (item.id) {
            case ID_EXERCISE:
                item.title = R.string.exercise_title;
                item.icon = R.drawable.ic_nav_exercises;
                break;
            case ID_HELP:
                item.title = R.string.help_feedback;
                item.isFooter = true;
                break;
            case ID_PROGRESS:
                item.title = R.string.stats;
                item.icon = R.drawable.ic_nav_progress;
                break;
            case ID_SCHEDULE:
                item.title = R.string.schedule;
                item.icon = R.drawable.ic_nav_schedule;
                break;
            case ID_SETTINGS:
                item.title = R.string.settings;
                item.isFooter = true;
                break;
            case ID_WORKOUTS:
                item.title = R.string.workout_title;
                item.icon = R.drawable.ic_nav_workouts;
                break;
            }
            items.add(item);
        }
        return items;
    }
    
    /**
     * Checks the activity types in order and returns -1 for any other activity, including any
     * screen for the settings or help entries, which have no mapping here.
     */
    public static int getId(Activity activity) {
        return activity instanceof WorkoutsActivity ? ID_WORKOUTS
                : (activity instanceof ExercisesActivity ? ID_EXERCISE
                : (activity instanceof ScheduleActivity ? ID_SCHEDULE
                : (activity instanceof StatsActivity ? ID_PROGRESS : -1)));
    }
}
