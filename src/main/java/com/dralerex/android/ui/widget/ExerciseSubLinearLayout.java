/*
 * LinearLayout that reserves a header spacer as its first child and shows a centered circular
 * progress bar below it. It can swap that progress bar for a centered message with an icon above
 * the text. The constructor inserts the header at index 0 and the progress bar at index 1, before
 * any children inflated later. showMessage removes the progress bar and appends the message as the
 * last child.
 */
package com.dralerex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerex.android.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ExerciseSubLinearLayout extends LinearLayout {

    private View header;
    private CircularProgressBar progressBar;
    private TextView textView;

    public ExerciseSubLinearLayout(Context context) {
        this(context, null);
    }

    public ExerciseSubLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExerciseSubLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.header = new View(context);
        // Full width with wrap-content height: the empty View has no content, so it takes no
        // height until setHeaderHeight gives it one.
        this.header.setLayoutParams(new LayoutParams(-1, -2));
        addView(this.header, 0);
        progressBar = new CircularProgressBar(getContext());
        // Created here but attached only by showMessage.
        textView = new TextView(getContext(), null, android.R.attr.textAppearanceSmall);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The icon goes in the top compound slot, so it sits above the text.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heavy_icon_large_black, 0, 0);
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.padding_medium));
        addView(progressBar, 1, getEmptyProgressLayoutParams());
    }

    public void setHeaderHeight(int height) {
        this.header.setLayoutParams(new LayoutParams(-1, height));
    }

    /**
     * Reports the laid-out height, which lags behind setHeaderHeight until a layout pass has run.
     */
    public int getHeaderHeight() {
        return this.header.getHeight();
    }

    public final void removeProgress() {
        removeView(this.progressBar);
    }

    public final void showMessage(CharSequence message) {
        removeProgress();
        this.textView.setText(message);
        // Detaching first lets showMessage be called again: re-adding moves the message to the
        // end, and adding a view that still has a parent would throw.
        removeView(this.textView);
        addView(this.textView, getChildCount(), getEmptyProgressLayoutParams());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        StringBuilder builder = new StringBuilder();
        builder.append("onSizeChanged : ").append("w ").append(w)
            .append("h ").append(h).append("oldw ").append(oldw)
            .append("oldh").append(oldh);
    }

    /**
     * Wrap-content box centered in its space with padding_xxlarge side margins; both the progress
     * bar and the message use it.
     */
    private LayoutParams getEmptyProgressLayoutParams() {
        LayoutParams params = new LayoutParams(-2, -2);
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_xxlarge);
        params.gravity = Gravity.CENTER;
        params.leftMargin = padding;
        params.rightMargin = padding;
        return params;
    }
}
