/*
 * Per-child settings for FlowLayout: optional spacing overrides, a flag that forces the child onto
 * a new line, and the position that FlowLayout.onMeasure computes and onLayout reads back.
 */
package com.ellevik.droid.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import unnamed.Styleables;

public class FlowLayout$LayoutParams extends ViewGroup.LayoutParams {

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

    public FlowLayout$LayoutParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
    }

    public FlowLayout$LayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Index 0 is the new-line flag, and 1 and 2 are the horizontal and vertical spacings.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, Styleables.FlowLayout_LayoutParams);
        try {
            horizontalSpacing = typedArray.getDimensionPixelSize(1, NOT_SET);
            verticalSpacing = typedArray.getDimensionPixelSize(2, NOT_SET);
            newLine = typedArray.getBoolean(0, false);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Copies only the base width and height, so the spacings stay NOT_SET, newLine stays false and
     * the layout defaults apply.
     */
    public FlowLayout$LayoutParams(ViewGroup.LayoutParams layoutParams) {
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
