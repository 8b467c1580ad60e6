package com.dralerex.android.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Calendar view whose "today" highlight fades out (alpha 255 to 0) through todayAnimator, driven
 * by {@link TodayAlphaAnimatorListener}; {@link PointBuffer} holds its vertices.
 */
public class CalendarView extends View {

    ObjectAnimator todayAnimator;

    private final Paint todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int todayAlpha = 0;
    private boolean highlightToday = false;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        todayPaint.setColor(Color.RED);
    }

    /** Target of the "animateTodayAlpha" property animation. */
    public void setAnimateTodayAlpha(int alpha) {
        todayAlpha = alpha;
        highlightToday = true;
        invalidate();
    }

    /** Stops drawing the fading highlight. */
    void finishTodayFade() {
        highlightToday = false;
    }

    /** Returns the highlight to fully opaque for the next fade. */
    void resetTodayHighlight() {
        todayAlpha = 255;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlightToday && todayAlpha > 0) {
            todayPaint.setAlpha(todayAlpha);
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, todayPaint);
        }
    }
}
