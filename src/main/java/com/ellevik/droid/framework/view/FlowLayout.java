/*
 * Arranges children in rows, or in columns when orientation is nonzero, and wraps to a new line
 * when the next child would run past the available length or when a child asks for a new line.
 * onMeasure does all the placement work: it measures each child, computes its top-left position
 * and stores it in that child's FlowLayout.LayoutParams. onLayout then only copies those stored
 * positions into child.layout calls, so a measure pass must run before each layout. A child's
 * spacing comes from its own params when set, and otherwise from the layout-wide values read from
 * XML. An optional debug mode draws spacing arrows and new-line markers over the children.
 */
package com.ellevik.droid.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ellevik.whois.R;

public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
    }

    public FlowLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        readAttributes(context, attributeSet);
    }

    /**
     * Field initializers run right after the super call and before readAttributes in the
     * constructor body, so the XML values are not overwritten. An orientation of 0 flows
     * horizontally and any other value flows vertically.
     */
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int orientation = 0;
    private boolean debugDraw = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Available space excludes padding; the end of each line is compared against this below.
        int sizeWidth = MeasureSpec
                .getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int sizeHeight = MeasureSpec
                .getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // mode and size describe the axis along which lines run: width for horizontal flow, height
        // for vertical flow.
        int mode = (orientation == 0 ? modeWidth : modeHeight);
        int size = (orientation == 0 ? sizeWidth : sizeHeight);

        // Running state for the current line: its thickness with and without spacing, its length
        // including the gap after the last child, and the offset of the line's start across the
        // flow axis.
        int lineThicknessWithSpacing = 0;
        int lineThickness = 0;
        int lineLengthWithSpacing = 0;
        int prevLinePosition = 0;

        // Overall extent, used for the final measured size: the longest line seen and the far edge
        // of the last line.
        int controlMaxLength = 0;
        int controlMaxThickness = 0;

        int count = getChildCount();
        for(int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            // GONE children take no space and receive no new position.
            if(child.getVisibility() != View.GONE) {
                // EXACTLY is relaxed to AT_MOST so a child can wrap its content instead of being
                // forced to the full parent size; AT_MOST and UNSPECIFIED pass through unchanged.
                int childWidthMeasureSpec = MeasureSpec
                        .makeMeasureSpec(sizeWidth, (modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeWidth));
                int childHeightMeasureSpec = MeasureSpec
                        .makeMeasureSpec(sizeHeight, (modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeHeight));
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

                // The cast relies on checkLayoutParams and the generateLayoutParams overrides,
                // which give every child FlowLayout.LayoutParams.
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                // A per-child spacing wins over the layout default only when it differs from
                // NOT_SET.
                int childHorizontalSpacing = (layoutParams.hasExplicitHorizontalSpacing() ? layoutParams.horizontalSpacing : horizontalSpacing);
                int childVerticalSpacing = (layoutParams.hasExplicitVerticalSpacing() ? layoutParams.verticalSpacing : verticalSpacing);

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // length runs along the line, thickness across it
                int childLength;
                int childThickness;
                int spacingLength;
                int spacingThickness;

                if(orientation == 0) {
                    childLength = childWidth;
                    childThickness = childHeight;
                    spacingLength = childHorizontalSpacing;
                    spacingThickness = childVerticalSpacing;
                } else {
                    childLength = childHeight;
                    childThickness = childWidth;
                    spacingLength = childVerticalSpacing;
                    spacingThickness = childHorizontalSpacing;
                }

                // lineLength is where this child would end if appended to the current line, and
                // lineLengthWithSpacing adds the gap that follows it. For example, with horizontal
                // flow, size 100, spacing 10 and three children 40 wide: the first ends at 40 and
                // the next starts at 50, the second ends at 90 and the next starts at 100, and the
                // third would end at 140, which exceeds 100, so it wraps.
                int lineLength = lineLengthWithSpacing + childLength;
                lineLengthWithSpacing = lineLength + spacingLength;

                // Wrapping by length happens only when a bound exists; under UNSPECIFIED only an
                // explicit newLine breaks the line. A first child longer than size also takes this
                // branch, but prevLinePosition then grows by 0 because no thickness has built up
                // yet.
                boolean newLine = (layoutParams.newLine || ((mode != MeasureSpec.UNSPECIFIED) && (lineLength > size)));
                if(newLine) {
                    lineThickness = childThickness;
                    int newLineThicknessWithSpacing = childThickness + spacingThickness;
                    lineLengthWithSpacing = spacingLength + childLength;
                    // The new line starts after the previous line's thickness plus its spacing. In
                    // the example, the third child moves down by the tallest first-line child plus
                    // its vertical spacing.
                    prevLinePosition += lineThicknessWithSpacing;
                    lineLength = childLength;
                    lineThicknessWithSpacing = newLineThicknessWithSpacing;
                }

                // A line is as thick as its thickest child, so a tall child placed later on the
                // line pushes the next line further away.
                lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing, spacingThickness + childThickness);
                lineThickness = Math.max(lineThickness, childThickness);

                int x;
                int y;
                if(orientation == 0) {
                    // lineLength minus childLength is the child's start along the line. In the
                    // example, the second child sits at paddingLeft + 50 and the wrapped third
                    // child at paddingLeft + 0.
                    x = getPaddingLeft() + lineLength - childLength;
                    y = getPaddingTop() + prevLinePosition;
                } else {
                    x = getPaddingLeft() + prevLinePosition;
                    y = getPaddingTop() + lineLength - childHeight;
                }

                // Stored here for onLayout, which reads it back without recomputing anything.
                layoutParams.setPosition(x, y);

                controlMaxLength = Math.max(controlMaxLength, lineLength);
                // Assigned rather than maximised because the latest line is always the farthest;
                // the value leaves out that line's trailing spacing.
                controlMaxThickness = prevLinePosition + lineThickness;
            }
        }

        // Length and thickness map back to width and height, the padding is added back, and
        // resolveSize reconciles them with the parent's spec; under EXACTLY, for example, the spec
        // size is returned.
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();
        if(orientation == 0) {
            setMeasuredDimension(resolveSize(controlMaxLength + paddingWidth, widthMeasureSpec), resolveSize(controlMaxThickness + paddingHeight, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(controlMaxThickness + paddingWidth, widthMeasureSpec), resolveSize(controlMaxLength + paddingHeight, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions come only from the last onMeasure. The l, t, r, b bounds go unused because
        // child coordinates are relative to this layout.
        int count = getChildCount();
        for(int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            child.layout(
                    layoutParams.positionX,
                    layoutParams.positionY,
                    layoutParams.positionX + child.getMeasuredWidth(),
                    layoutParams.positionY + child.getMeasuredHeight());
        }
    }

    /**
     * Together with the overrides below, this gives every child FlowLayout.LayoutParams, whether
     * it comes from XML, from code, or with params of another type, so onMeasure and onLayout can
     * cast them.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return new LayoutParams(getContext(), attributeSet);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams param) {
        return new LayoutParams(param);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams param) {
        return param instanceof LayoutParams;
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // Missing attributes fall back to 0 or false.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout);
        try {
            int defaultSpacing = 0;
            horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, defaultSpacing);
            verticalSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, defaultSpacing);
            orientation = typedArray.getInteger(R.styleable.FlowLayout_orientation, 0);
            debugDraw = typedArray.getBoolean(R.styleable.FlowLayout_debugDraw, false);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            typedArray.recycle();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Debug overlays are drawn after the child itself, so they appear on top of it.
        boolean more = super.drawChild(canvas, child, drawingTime);
        if(debugDraw) {
            // Paints are created on every call, in three colors that separate per-child spacing,
            // layout-default spacing and forced line breaks.
            Paint childPaint = createPaint(0xffffff00);
            Paint dfltPaint = createPaint(0xff00ff00);
            Paint newLinePaint = createPaint(0xffff0000);

            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

            // Spacing is drawn as an arrow from the child's right edge across the gap. Because
            // NOT_SET is -1, an unset per-child value fails the > 0 test and the layout default is
            // shown instead.
            if(layoutParams.horizontalSpacing > 0) {
                float x0 = child.getRight();
                float y0 = child.getTop() + child.getHeight() / 2.0f;
                int w = layoutParams.horizontalSpacing;
                canvas.drawLine(x0, y0, x0 + w, y0, childPaint);
                canvas.drawLine(x0 + w - 4.0f, y0 - 4.0f, x0 + w, y0, childPaint);
                canvas.drawLine(x0 + w - 4.0f, y0 + 4.0f, x0 + w, y0, childPaint);
            } else if(horizontalSpacing > 0) {
                float x0 = child.getRight();
                float y0 = child.getTop() + child.getHeight() / 2.0f;
                int w = horizontalSpacing;
                canvas.drawLine(x0, y0, x0 + w, y0, dfltPaint);
                canvas.drawLine(x0 + w - 4.0f, y0 - 4.0f, x0 + w, y0, dfltPaint);
                canvas.drawLine(x0 + w - 4.0f, y0 + 4.0f, x0 + w, y0, dfltPaint);
            }

            // Same scheme for vertical spacing: an arrow pointing down from the child's bottom
            // edge.
            if(layoutParams.verticalSpacing > 0) {
                float x0 = child.getLeft() + child.getWidth() / 2.0f;
                float y0 = child.getBottom();
                int w = layoutParams.verticalSpacing;
                canvas.drawLine(x0, y0, x0, y0 + w, childPaint);
                canvas.drawLine(x0 - 4.0f, y0 + w - 4.0f, x0, y0 + w, childPaint);
                canvas.drawLine(x0 + 4.0f, y0 + w - 4.0f, x0, y0 + w, childPaint);
            } else if(verticalSpacing > 0) {
                float x0 = child.getLeft() + child.getWidth() / 2.0f;
                float y0 = child.getBottom();
                int w = verticalSpacing;
                canvas.drawLine(x0, y0, x0, y0 + w, dfltPaint);
                canvas.drawLine(x0 - 4.0f, y0 + w - 4.0f, x0, y0 + w, dfltPaint);
                canvas.drawLine(x0 + 4.0f, y0 + w - 4.0f, x0, y0 + w, dfltPaint);
            }

            // A short tick on the child's leading edge marks a child that forced a new line. It is
            // a vertical tick on the left edge for horizontal flow and a horizontal tick on the
            // top edge otherwise.
            if(layoutParams.newLine) {
                if(orientation == 0) {
                    float x0 = child.getLeft();
                    float y0 = child.getTop() + child.getHeight() / 2.0f;
                    canvas.drawLine(x0, y0 - 6.0f, x0, y0 + 6.0f, newLinePaint);
                } else {
                    float x0 = child.getLeft() + child.getWidth() / 2.0f;
                    float y0 = child.getTop();
                    canvas.drawLine(x0 - 6.0f, y0, x0 + 6.0f, y0, newLinePaint);
                }
            }
        }
        return more;
    }

    /**
     * Shared style for all debug lines: anti-aliased strokes 2 px wide.
     */
    private static Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2.0f);
        return paint;
    }

    /**
     * Per-child settings for FlowLayout: optional spacing overrides, a flag that forces the child onto
     * a new line, and the position that FlowLayout.onMeasure computes and onLayout reads back.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * -1 marks a spacing that was never set. getDimensionPixelSize returns it when the attribute
         * is absent, and the hasExplicit methods compare against it.
         */
        private static int NOT_SET = -1;

        /**
         * The horizontal spacing to use for this view.
         */
        int horizontalSpacing = NOT_SET;

        /**
         * The vertical spacing to use for this view.
         */
        int verticalSpacing = NOT_SET;

        /**
         * True if the view should start on a new line.
         */
        boolean newLine = false;

        /**
         * Written by setPosition during measure, in pixels relative to the parent's top-left corner.
         */
        int positionX;
        int positionY;

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }

        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);

            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout_LayoutParams);
            try {
                horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, NOT_SET);
                verticalSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, NOT_SET);
                newLine = typedArray.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
            } finally {
                typedArray.recycle();
            }
        }

        /**
         * Copies only the base width and height, so the spacings stay NOT_SET, newLine stays false and
         * the layout defaults apply.
         */
        public LayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
        }

        public final boolean hasExplicitHorizontalSpacing() {
            return horizontalSpacing != NOT_SET;
        }

        public final boolean hasExplicitVerticalSpacing() {
            return verticalSpacing != NOT_SET;
        }

        public final void setPosition(int x, int y) {
            positionX = x;
            positionY = y;
        }
    }
}
