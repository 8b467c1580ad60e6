/*
 * Sort choices for workout lists, each carrying the label it displays. getDisplayValues returns
 * the labels in declaration order, so an index picked from them maps back to the same constant
 * through getType.
 */
package com.dralerex.android.data;

public enum WorkoutSortType{
    ASCENDING("Sort A - Z"), 
    DESCENDING("Sort Z - A"), 
    DIFFICULTY_HARD("Hardest First"), 
    DIFFICULTY_EASY("Easiest First");
    
    private String mPrettyName;
    private WorkoutSortType(String prettyName){mPrettyName = prettyName;}
    
    /**
     * An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static WorkoutSortType getType(int index){
        return values()[index];
    }
    
    public final String toString(){
        return getPrettyName();
    }
    
    public static String[] getDisplayValues(){
        String[] a = new String[values().length];
        for(int i=0; i < a.length; i++) a[i] = values()[i].getPrettyName();
        return a;
    }

    public final String getPrettyName() {
        return mPrettyName;
    }
}
