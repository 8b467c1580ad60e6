/*
 * Enumerates the muscle groups with their display names and links each one to an icon and a color
 * through its declaration position. getKey turns a name into that position, which indexes the
 * parallel ICONS and COLORS tables, and find turns a name into the constant itself. getNames
 * returns the names sorted alphabetically for pickers, so a picker position differs from the
 * position in declaration order and must be mapped back through the name.
 */
package com.dralerex.android.data;

import com.dralerex.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum MuscleGroup {
    CUSTOM("Other"),
    ABS("Abs"),
    BACK("Middle Back"),
    UPPER_ARMS("Biceps"),
    CHEST("Chest"),
    CARDIO("Cardio"),
    FOREARMS("Forearms"),
    CALVES("Calves"),
    SHOULDERS("Shoulders"),
    TRICEPS("Triceps"),
    THIGHS("Quads"),
    GLUTES("Glutes"),
    HAMSTRINGS("Hamstrings"),
    LATS("Lats"),
    LOW_BACK("Lower Back"),
    NECK("Neck"),
    TRAPS("Traps");
    
    /**
     * Display name, returned by both getName and toString, and the only text that getKey and find
     * match against.
     */
    private final String name;

    private MuscleGroup(String name) {
        this.name = name;
    }

    /**
     * Scans the constants in declaration order and returns the ordinal of the first whose name
     * matches ignoring case, e.g. "biceps" gives 3 (UPPER_ARMS); unmatched names give null, and a
     * null name throws NullPointerException because the argument is the receiver of
     * equalsIgnoreCase.
     */
    public static Integer getKey(String name) {
        for (int i = 0; i < values().length; i++)
            if (name.equalsIgnoreCase(values()[i].getName()))
                return i;
        // no match
        return null;
    }
    
    /**
     * Collects every display name, sorts them alphabetically, and only then inserts "All muscles"
     * at index 0 so it stays first; the result has 18 entries when addAllMuscles is true and 17
     * otherwise.
     */
    public static String[] getNames(boolean addAllMuscles) {
        List<String> muscles = new ArrayList<String>();
        for (int i = 0; i < values().length; i++)
            muscles.add(values()[i].getName());
        Collections.sort(muscles);
        if (addAllMuscles)
            muscles.add(0, "All muscles");
        return muscles.toArray(new String[muscles.size()]);
    }

    public final String getName() {
        return name;
    }
    
    public final String toString() {
        return name;
    }

    /**
     * Same case-insensitive match as getKey but returns the constant; the argument is passed to
     * equalsIgnoreCase, so a null name yields null instead of throwing.
     */
    public static MuscleGroup find(String name) {
        for(int i = 0; i < values().length; i++) {
            MuscleGroup muscle = values()[i];
            if (muscle.getName().equalsIgnoreCase(name))
                return muscle;
        }
        return null;
    }
    
    /**
     * Drawable per constant, indexed by ordinal (17 entries for 17 constants); CUSTOM and CARDIO
     * share the same icon, and adding or reordering a constant requires the same change here.
     */
    public static final int[] ICONS = new int[] {
        R.drawable.ic_muscle_other,
        R.drawable.ic_muscle_abs,
        R.drawable.ic_muscle_mid_back,
        R.drawable.ic_muscle_biceps,
        R.drawable.ic_muscle_chest,
        R.drawable.ic_muscle_other,
        R.drawable.ic_muscle_forarms,
        R.drawable.ic_muscle_leg_low,
        R.drawable.ic_muscle_shoulders,
        R.drawable.ic_muscle_triceps,
        R.drawable.ic_muscle_leg_up,
        R.drawable.ic_muscle_glutes,
        R.drawable.ic_muscle_hamstrings,
        R.drawable.ic_muscle_lats,
        R.drawable.ic_muscle_low_back,
        R.drawable.ic_muscle_neck,
        R.drawable.ic_muscle_traps
    };
    
    /**
     * Opaque ARGB colors (0xFF alpha) indexed by ordinal like ICONS, so this table must stay in
     * step with the constant order.
     */
    public static final int[] COLORS = new int[] {
        0xFF1E88E5, // blue - other
        0xFFE53935, // red - abs
        0xFFE53935, // red - back (mid back)
        0xFF2E7D32, // dark green - upper arms (biceps)
        0xFFFB8C00, // orange - chest
        0xFF43A047, // green - cardio (other)
        0xFFE53935, // red - forearms
        0xFF1E88E5, // blue - calves (lower legs)
        0xFFFB8C00, // orange - shoulders
        0xFF795548, // brown - triceps
        0xFF43A047, // green - quads (thighs)
        0xFF2E7D32, // dark green - glutes
        0xFF1E88E5, // blue - hamstrings
        0xFF43A047, // green - lats (back)
        0xFFFB8C00, // orange - lower back
        0xFF2E7D32, // dark green - neck
        0xFF9E9D24  // olive - traps
    };
}
