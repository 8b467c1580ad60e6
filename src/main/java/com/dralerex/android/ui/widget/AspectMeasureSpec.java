package com.dralerex.android.ui.widget;

/**
 * Measured size of a view that keeps a width/height ratio. width and height stay null until a
 * measure pass has set them.
 */
public final class AspectMeasureSpec {

    /** Width divided by height. */
    public final float aspectRatio;

    public Integer width;
    public Integer height;

    public AspectMeasureSpec(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
