/*
 * Lays out children in lines along a chosen orientation. A new line starts when the next child
 * would pass the available length or when its params ask for one. onMeasure measures each child
 * that is not gone, stores its position in FlowLayoutParams.x and y, and sizes the layout.
 * onLayout then only places children at those stored positions, so it depends on onMeasure having
 * run first. Spacing comes from the layout's attributes unless a child's params give their own,
 * and an optional debug mode draws the gaps and line breaks over the children.
 */
package com.dralerex.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralerex.android.Styleables;

public class FlowLayout extends ViewGroup {

    /**
     * Every child gets FlowLayoutParams, which onMeasure, onLayout and drawChild cast without
     * checking.
     */
    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams();
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return new FlowLayoutParams(p);
    }

    /**
     * Default pixel gaps after each child, along and across lines; a child's own param values
     * replace them.
     */
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    /**
     * Compared with LinearLayout.HORIZONTAL; any other value lays lines out top to bottom, filling
     * columns.
     */
    private int orientation = 0;
    /**
     * When set, drawChild draws spacing arrows and new-line marks over the children.
     */
    private boolean debugDraw = false;

    public FlowLayout(Context context) {
        super(context);
        // With null attrs, readAttributes still sets the default spacing, orientation and debug
        // values.
        this.readAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Space inside the padding; it limits a line only when the mode on the flow axis is not
        // UNSPECIFIED.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // "length" runs along the orientation, "thickness" across it
        final int size, mode;
        // Only the spec on the flow axis decides wrapping; the other spec is used only for the
        // children's measure specs and the final resolveSize.
        if (this.orientation == LinearLayout.HORIZONTAL) {
            size = widthSize;
            mode = widthMode;
        } else {
            size = heightSize;
            mode = heightMode;
        }
        // lineLengthWithSpacing is where the next child starts on the current line,
        // lineThicknessWithSpacing is the current line's thickest child plus its cross gap, and
        // prevLinePosition is the offset of the current line, advanced by lineThicknessWithSpacing
        // on each wrap.
        int lineThicknessWithSpacing = 0;
        int lineThickness = 0;
        int lineLengthWithSpacing = 0;
        int prevLinePosition = 0;
        int controlMaxLength = 0;
        int controlMaxThickness = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                FlowLayoutParams flowLayoutParams = (FlowLayoutParams) child.getLayoutParams();
                // Each child is measured against the whole parent spec minus padding, not against
                // the space left on its line.
                int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), flowLayoutParams.width);
                int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), flowLayoutParams.height);
                child.measure(childWidthSpec, childHeightSpec);
                // NO_VALUE marks a spacing the child did not set, so the layout default is used
                // instead.
                boolean hasHorizontalSpacing = flowLayoutParams.horizontalSpacing != FlowLayoutParams.NO_VALUE;
                final int horizontalSpacing = hasHorizontalSpacing ? flowLayoutParams.horizontalSpacing : this.horizontalSpacing;
                boolean hasVerticalSpacing = flowLayoutParams.verticalSpacing != FlowLayoutParams.NO_VALUE;
                final int verticalSpacing = hasVerticalSpacing ? flowLayoutParams.verticalSpacing : this.verticalSpacing;
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                final int childLength, childThickness, spacingLength, spacingThickness;
                if (this.orientation == LinearLayout.HORIZONTAL) {
                    childLength = childWidth;
                    childThickness = childHeight;
                    spacingLength = horizontalSpacing;
                    spacingThickness = verticalSpacing;
                } else {
                    childLength = childHeight;
                    childThickness = childWidth;
                    spacingLength = verticalSpacing;
                    spacingThickness = horizontalSpacing;
                }
                // lineLength is where this child would end; its trailing gap is added only to the
                // start of the next child, so that gap never counts toward wrapping.
                int lineLength = lineLengthWithSpacing + childLength;
                lineLengthWithSpacing = lineLength + spacingLength;
                // Example: horizontal flow, size 100, spacing 10, children 40 wide. The first ends
                // at 40 and the next starts at 50. The second ends at 90 and the next starts at
                // 100. The third would end at 140 > 100, so it starts a new line at 0. With an
                // UNSPECIFIED mode, only newLine breaks a line.
                if (flowLayoutParams.newLine || (mode != MeasureSpec.UNSPECIFIED && lineLength > size)) {
                    prevLinePosition += lineThicknessWithSpacing;
                    lineThickness = childThickness;
                    lineLength = childLength;
                    lineThicknessWithSpacing = childThickness + spacingThickness;
                    lineLengthWithSpacing = spacingLength + childLength;
                }
                // The line grows to fit its thickest child; right after a wrap these max calls
                // keep the values just set.
                lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing, spacingThickness + childThickness);
                lineThickness = Math.max(lineThickness, childThickness);
                int left;
                int top;
                if (this.orientation == LinearLayout.HORIZONTAL) {
                    // lineLength - childLength is the child's start offset on its line; padding is
                    // added on both axes.
                    left = getPaddingLeft() + lineLength - childLength;
                    top = getPaddingTop() + prevLinePosition;
                } else {
                    left = getPaddingLeft() + prevLinePosition;
                    top = getPaddingTop() + lineLength - childHeight;
                }
                flowLayoutParams.x = left;
                flowLayoutParams.y = top;
                // Length is the longest line end seen. Thickness is the current line's offset plus
                // its thickest child, so the last visible child sets it and the last line's cross
                // gap is left out.
                controlMaxLength = Math.max(controlMaxLength, lineLength);
                controlMaxThickness = prevLinePosition + lineThickness;
            }
        }
        // Despite their names these hold pixel sizes with padding added; resolveSize then fits
        // them to the parent's specs.
        final int lengthSpec, thicknessSpec;
        if (this.orientation == LinearLayout.HORIZONTAL) {
            lengthSpec = getPaddingLeft() + getPaddingRight() + controlMaxLength;
            thicknessSpec = controlMaxThickness + (getPaddingBottom() + getPaddingTop());
        } else {
            lengthSpec = getPaddingBottom() + getPaddingTop() + controlMaxLength;
            thicknessSpec = controlMaxThickness + (getPaddingLeft() + getPaddingRight());
        }
        if (this.orientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(resolveSize(lengthSpec, widthMeasureSpec), resolveSize(thicknessSpec, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(thicknessSpec, widthMeasureSpec), resolveSize(lengthSpec, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            FlowLayoutParams flowLayoutParams = (FlowLayoutParams) child.getLayoutParams();
            // Positions are relative to this view and already include padding, so no offset from l
            // or t is applied.
            child.layout(flowLayoutParams.x, flowLayoutParams.y, flowLayoutParams.x + child.getMeasuredWidth(), flowLayoutParams.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        // The marks are drawn after the child so they appear on top of it; while debugging, the
        // paints are created on every call.
        if (this.debugDraw) {
            Paint horizontalSpacePaint = createPaint(Color.YELLOW);
            Paint verticalSpacePaint = createPaint(Color.GREEN);
            Paint newLinePaint = createPaint(Color.RED);
            FlowLayoutParams layoutParams = (FlowLayoutParams) child.getLayoutParams();
            final int length = 4;
            final int height = 4;
            // A child's own horizontal gap is drawn yellow; otherwise the layout default, if
            // positive, is drawn green. Each arrow runs from the child's right edge across the gap
            // and ends in a 4px head.
            if (layoutParams.horizontalSpacing > 0) {
                float x = child.getRight();
                float y = child.getTop() + child.getHeight() / 2f;
                canvas.drawLine(x, y, x + layoutParams.horizontalSpacing, y, horizontalSpacePaint);
                canvas.drawLine(x + layoutParams.horizontalSpacing - length, y - height, x + layoutParams.horizontalSpacing, y, horizontalSpacePaint);
                canvas.drawLine(x + layoutParams.horizontalSpacing - length, y + height, x + layoutParams.horizontalSpacing, y, horizontalSpacePaint);
            } else if (this.horizontalSpacing > 0) {
                float x = child.getRight();
                float y = child.getTop() + child.getHeight() / 2f;
                canvas.drawLine(x, y, x + this.horizontalSpacing, y, verticalSpacePaint);
                canvas.drawLine(x + this.horizontalSpacing - length, y - height, x + this.horizontalSpacing, y, verticalSpacePaint);
                canvas.drawLine(x + this.horizontalSpacing - length, y + height, x + this.horizontalSpacing, y, verticalSpacePaint);
            }
            // The vertical gap uses the same colour scheme, with the arrow pointing down from the
            // child's bottom edge.
            if (layoutParams.verticalSpacing > 0) {
                float x = child.getLeft() + child.getWidth() / 2f;
                float y = child.getBottom();
                canvas.drawLine(x, y, x, y + layoutParams.verticalSpacing, horizontalSpacePaint);
                canvas.drawLine(x - height, y + layoutParams.verticalSpacing - length, x, y + layoutParams.verticalSpacing, horizontalSpacePaint);
                canvas.drawLine(x + height, y + layoutParams.verticalSpacing - length, x, y + layoutParams.verticalSpacing, horizontalSpacePaint);
            } else if (this.verticalSpacing > 0) {
                float x = child.getLeft() + child.getWidth() / 2f;
                float y = child.getBottom();
                canvas.drawLine(x, y, x, y + this.verticalSpacing, verticalSpacePaint);
                canvas.drawLine(x - height, y + this.verticalSpacing - length, x, y + this.verticalSpacing, verticalSpacePaint);
                canvas.drawLine(x + height, y + this.verticalSpacing - length, x, y + this.verticalSpacing, verticalSpacePaint);
            }
            final int lineOffset = 6;
            // A short red tick marks a forced line break: a vertical tick on the left edge in
            // horizontal flow, a horizontal tick on the top edge otherwise.
            if (layoutParams.newLine) {
                if (this.orientation == LinearLayout.HORIZONTAL) {
                    float x = child.getLeft();
                    float y = child.getTop() + child.getHeight() / 2f;
                    canvas.drawLine(x, y - lineOffset, x, y + lineOffset, newLinePaint);
                } else {
                    float x = child.getLeft() + child.getWidth() / 2f;
                    float y = child.getTop();
                    canvas.drawLine(x - lineOffset, y, x + lineOffset, y, newLinePaint);
                }
            }
        }
        return more;
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // A false result makes addView convert other params through generateLayoutParams, so the
        // FlowLayoutParams casts hold.
        return p instanceof FlowLayoutParams;
    }

    /**
     * Styleable indices: 0 orientation, 1 horizontal spacing, 2 vertical spacing, 3 debug drawing.
     * Missing attributes give zero spacing, horizontal flow and no debug drawing. The finally
     * block recycles the TypedArray even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.FlowLayout);
        try {
            this.horizontalSpacing = a.getDimensionPixelSize(1, 0);
            this.verticalSpacing = a.getDimensionPixelSize(2, 0);
            this.orientation = a.getInteger(0, LinearLayout.HORIZONTAL);
            this.debugDraw = a.getBoolean(3, false);
        } finally {
            a.recycle();
        }
    }

    private static Paint createPaint(int color) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        p.setStrokeWidth(2f);
        return p;
    }
}
