// Stand-in for Play services Plus Person.AgeRange (obfuscated b_2).
package com.google.android.gms.plus.a.a;

public final class b_2 {
    private Integer min;
    private Integer max;

    /** getMax. */
    public final int d() {
        return max;
    }

    /** hasMax. */
    public final boolean e() {
        return max != null;
    }

    /** getMin. */
    public final int f() {
        return min;
    }

    /** hasMin. */
    public final boolean g() {
        return min != null;
    }
}
