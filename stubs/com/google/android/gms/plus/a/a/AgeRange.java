// Stand-in for Play services Plus Person.AgeRange.
package com.google.android.gms.plus.a.a;

public final class AgeRange {
    private Integer min;
    private Integer max;

    /** getMax. */
    public final int getMax() {
        return max;
    }

    /** hasMax. */
    public final boolean hasMax() {
        return max != null;
    }

    /** getMin. */
    public final int getMin() {
        return min;
    }

    /** hasMin. */
    public final boolean hasMin() {
        return min != null;
    }
}
