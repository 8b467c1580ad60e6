/*
 * Sets negative top and bottom padding in proportion to the text size, with smaller factors for
 * bold or condensed typefaces and a separate bottom factor for separator text on old releases. The
 * right padding is the stored value c, and setPaddingRight reapplies the whole computation.
 */
package com.doomonafireball.betterpickers.hmspicker;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dralerex.android.R;

/**
 * TextView without font padding whose top and bottom padding are scaled from the text size.
 */
public class ZeroTopPaddingTextView extends TextView {

    private static final Typeface a = Typeface.create("san-serif", Typeface.BOLD);
    private static final Typeface b = Typeface.create("sans-serif-condensed", Typeface.BOLD);

    /**
     * Right padding in pixels, kept because both a and b overwrite all four padding sides.
     */
    private int c = 0;
    private String d = "";
    private String e = "";

    public ZeroTopPaddingTextView(Context context) {
        this(context, null);
    }

    public ZeroTopPaddingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZeroTopPaddingTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        // On releases before Ice Cream Sandwich, text equal to either separator gets a different
        // bottom factor in a.
        d = getResources().getString(R.string.number_picker_seperator);
        e = getResources().getString(R.string.time_picker_time_seperator);
        setIncludeFontPadding(false);
        a();
    }

    public final void a() {
        float bottomPaddingFontScale = 0.25f;
        float topPaddingFontScale = 0.328f;
        // Each matching typeface check sets both factors to 0.208, so a later match changes
        // nothing, and the separator check can still change the bottom factor. For example, 40px
        // text with the default factors gives top -13 and bottom -10 after truncation.
        if (getPaint().getTypeface() != null && getPaint().getTypeface().equals(Typeface.DEFAULT_BOLD)) {
            bottomPaddingFontScale = 0.208f;
            topPaddingFontScale = 0.208f;
        }
        if (getTypeface() != null &&
                getTypeface().equals(a)) {
            bottomPaddingFontScale = 0.208f;
            topPaddingFontScale = 0.208f;
        }
        if (getTypeface() != null &&
                getTypeface().equals(b)) {
            bottomPaddingFontScale = 0.208f;
            topPaddingFontScale = 0.208f;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                getText() != null && (getText().toString().equals(d) ||
                getText().toString().equals(e))) {
            bottomPaddingFontScale = 0.233f;
        }
        setPadding(0, (int) (-topPaddingFontScale * getTextSize()), c,
                (int) (-bottomPaddingFontScale * getTextSize()));
    }

    /**
     * Applies the bold factor regardless of typeface or text, keeping c as the right padding.
     */
    public final void b() {
        setPadding(0, (int) (-0.208f * getTextSize()), c,
                (int) (-0.208f * getTextSize()));
    }

    public void setPaddingRight(int padding) {
        this.c = padding;
        a();
    }
}
