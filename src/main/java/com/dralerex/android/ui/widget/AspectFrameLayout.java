/*
 * Sizes a FrameLayout so that width divided by height matches a ratio, which comes from a
 * constructor argument or a styled attribute. onMeasure takes the side the parent fixed exactly
 * and derives the other side from getAspectRatio. It then passes both sides as EXACTLY specs to
 * FrameLayout's own measuring. When neither side is exact, measuring runs unchanged and no ratio
 * is applied.
 */
package com.dralerex.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dralerex.android.Styleables;

public class AspectFrameLayout extends FrameLayout {

    private final float ratio;

    protected float getDefaultRatio() {
        return 3f / 2;
    }

    /**
     * Width divided by height; subclasses may report a fixed ratio instead of the attribute's.
     */
    public double getAspectRatio() {
        return ratio;
    }

    public AspectFrameLayout(Context context) {
        this(context, null);
    }

    public AspectFrameLayout(Context context, float ratio) {
        super(context);
        this.ratio = ratio;
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.AspectFrameLayout, defStyle, 0);
        // Index 0 of the styleable is the ratio attribute; without it the ratio falls back to 1.5,
        // that is 3:2.
        this.ratio = a.getFloat(0, 1.5f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean constraintWidth;
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Height exact: width is derived from height, unless width is also exact and nonzero, in
        // which case height is derived from width and the exact height is overridden. Only width
        // exact: height is derived from width. Neither exact: the branch below measures normally.
        if (specModeHeight == MeasureSpec.EXACTLY) {
            constraintWidth = specModeWidth != MeasureSpec.EXACTLY || measuredWidth == 0;
        } else if (specModeWidth == MeasureSpec.EXACTLY) {
            constraintWidth = false;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (constraintWidth) {
            // Example: ratio 1.5 with an exact height of 200 gives width 300; the int cast drops
            // any fraction.
            final int width = (int) (measuredHeight * getAspectRatio());
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            // Example: an exact width of 301 with ratio 1.5 gives 200.67, truncated to a height of
            // 200.
            final int height = (int) (measuredWidth / getAspectRatio());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
