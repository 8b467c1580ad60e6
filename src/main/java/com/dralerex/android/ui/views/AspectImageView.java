/*
 * Sizes an image view to the largest box of a fixed width-to-height ratio that fits the parent's
 * measure constraints. The ratio comes from attribute index 0 (default 1) or from the float
 * constructor. It is kept in an AspectMeasureSpec, which onMeasure fills with a width and height
 * on every pass before reporting them.
 */
package com.dralerex.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dralerex.android.Styleables;
import com.dralerex.android.ui.widget.AspectMeasureSpec;

public class AspectImageView extends ImageView {
    /**
     * Width divided by height; 1 gives a square.
     */
    private float aspectRatio;
    private AspectMeasureSpec measureSpec;

	public AspectImageView(final Context context) {
		this(context, null);
	}

	public AspectImageView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectImageView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
        aspectRatio = 1;

        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.AspectFrameLayout);
        int N = a.getIndexCount();

        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);

            switch (attr) {
                case 0:
                    // Only the attribute at index 0 is read; any other index is ignored.
                    aspectRatio = a.getFloat(0, 1);
                    break;
            }
        }

        a.recycle();
        measureSpec = new AspectMeasureSpec(aspectRatio);
	}

    public AspectImageView(Context context, float aspectRatio) {
        this(context, null);
        // Replaces the ratio from the chained constructor, which built its spec from attributes,
        // so the spec is rebuilt here.
        this.aspectRatio = aspectRatio;
        measureSpec = new AspectMeasureSpec(aspectRatio);
    }

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		int height = Integer.MAX_VALUE;
		final AspectMeasureSpec spec = measureSpec;
		final double ratio = spec.aspectRatio;
		final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int width;
		// An unconstrained side is treated as Integer.MAX_VALUE, so the comparisons below favour
		// the bounded side.
		if (widthMode == View.MeasureSpec.UNSPECIFIED) {
			width = Integer.MAX_VALUE;
		} else {
			width = View.MeasureSpec.getSize(widthMeasureSpec);
		}
		final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != View.MeasureSpec.UNSPECIFIED) {
			height = View.MeasureSpec.getSize(heightMeasureSpec);
		}

		// Fit the largest size of the given ratio into the constraints
		if (heightMode == View.MeasureSpec.EXACTLY && widthMode == View.MeasureSpec.EXACTLY) {
			spec.width = width;
			spec.height = height;
		} else if (heightMode == View.MeasureSpec.EXACTLY) {
			// Height fixed: the width is the smaller of its bound and height times ratio; for
			// example height 200, ratio 1.5 and width limit 400 give 300 by 200.
			spec.width = (int) Math.min(width, height * ratio);
			spec.height = (int) (spec.width.intValue() / ratio);
		} else if (widthMode == View.MeasureSpec.EXACTLY) {
			spec.height = (int) Math.min(height, width / ratio);
			spec.width = width;
		} else if (width > height * ratio) {
			spec.height = height;
			spec.width = (int) (spec.height.intValue() * ratio);
		} else {
			spec.width = width;
			spec.height = (int) (spec.width.intValue() / ratio);
		}

		if (measureSpec.width == null) {
			throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
		}
		final int measuredWidth = measureSpec.width;
		if (measureSpec.height == null) {
			throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
		}
		setMeasuredDimension(measuredWidth, measureSpec.height);
	}
}
