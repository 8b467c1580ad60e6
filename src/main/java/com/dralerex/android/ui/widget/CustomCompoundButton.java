/*
 * Check-style button that paints its own button drawable, placed by the view's gravity, and dims
 * that drawable while the view is disabled. setButtonDrawable keeps a reference that onDraw and
 * drawableStateChanged both read.
 */
package com.dralerex.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

public class CustomCompoundButton extends CompoundButton {

    public CustomCompoundButton(Context context) {
        this(context, null);
    }

    public CustomCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCompoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, android.R.attr.checkboxStyle);
    }

    private Drawable drawable;
    /**
     * Fraction of full opacity used while disabled; 0.5 becomes alpha 127 on the 0–255 scale.
     */
    private float disabledAlpha = .5f;

    @Override
    public void setButtonDrawable(Drawable d) {
        super.setButtonDrawable(d);
        // Kept so onDraw and drawableStateChanged can reach the drawable; while it is null,
        // nothing is drawn or dimmed here.
        this.drawable = d;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so this method paints only the button drawable, sized by its
        // intrinsic width and height.
        final Drawable buttonDrawable = this.drawable;
        if (buttonDrawable != null) {
            int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int horizontalGravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
            final int height = buttonDrawable.getIntrinsicHeight();
            final int width = buttonDrawable.getIntrinsicWidth();
            int top, left;
            switch (verticalGravity) {
                case Gravity.CENTER_VERTICAL:
                    // Example: a 48px tall view with a 24px drawable gives top 12.
                    top = (getHeight() - height) / 2;
                    break;
                case Gravity.BOTTOM:
                    top = getHeight() - height;
                    break;
                default:
                    top = 0;
            }
            switch (horizontalGravity) {
                case Gravity.CENTER_HORIZONTAL:
                    left = (getWidth() - width) / 2;
                    break;
                default:
                    // Every horizontal gravity other than center puts the drawable against the
                    // right edge: a 200px wide view with a 24px drawable gives left 176.
                    left = getWidth() - width;
            }
            buttonDrawable.setBounds(left, top, left + width, top + height);
            buttonDrawable.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable buttonDrawable = this.drawable;
        if (buttonDrawable != null) {
            // Enabled gives 255; disabled gives (int)(0.5 * 255) = 127. This runs on every
            // drawable state change, so the alpha follows setEnabled.
            buttonDrawable.setAlpha(isEnabled() ? 0xFF : (int) (disabledAlpha * 0xFF));
        }
    }
}
