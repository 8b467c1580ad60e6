package com.dralerex.android;

/**
 * Attribute arrays of the custom views, taken from the styleables aapt generates from
 * res/values/attrs.xml. aapt sorts each array by attribute id, and the attributes are declared in
 * the order the views index them, so index N of each array is the attribute the views read at N.
 */
public final class Styleables {

    /** [0] rear: draw the rear anatomy. */
    public static final int[] AnatomyCharView = R.styleable.AnatomyCharView;

    /** [0] ratio: width divided by height. */
    public static final int[] AspectFrameLayout = R.styleable.AspectFrameLayout;

    /** [0] orientation, [1] horizontalSpacing, [2] verticalSpacing, [3] debugDraw. */
    public static final int[] FlowLayout = R.styleable.FlowLayout;

    /** [0] typeface: 0 Thin to 9 BoldItalic. */
    public static final int[] RobotoTextView = R.styleable.RobotoTextView;

    /** [0] text colour, [4] button background, [5] divider colour, [7] dialog background. */
    public static final int[] BetterPickersDialogFragment = R.styleable.BetterPickersDialogFragment;

    private Styleables() {
    }
}
