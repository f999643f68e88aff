/*
 * An EditText that draws a horizontal rule under each text line and continues the rules past the
 * text to fill the view's height. While the view has focus, the rules use a thicker line in
 * another color.
 */
package com.ellevik.droid.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {

    /**
     * Reused by every onDraw call as the out-parameter of getLineBounds.
     */
    private Rect bounds;
    private Paint linePaint;
    private Paint focusedLinePaint;

    public LinedEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // All the stuff you need for the lines
        bounds = new Rect();
        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        // Copies the text paint's flags, such as anti-aliasing, so the rules render like the text.
        linePaint.setFlags(super.getPaintFlags());
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(getResources().getColor(android.R.color.darker_gray));

        // create a different line style when the view is in focus
        focusedLinePaint = new Paint();
        focusedLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        focusedLinePaint.setFlags(super.getPaintFlags());
        focusedLinePaint.setStrokeWidth(3);
        focusedLinePaint.setColor(getResources().getColor(android.R.color.holo_blue_dark));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int edit = 60;
        int lineStep = 8;
        int extraPadding = 8;
        // Number of rules that fit the height: with a height of 460 and a line height of 40, (460
        // - 60) / (40 + 8) = 8. The larger of this and the text's line count is drawn, so long
        // text still gets one rule per line.
        int height = (getHeight() - edit) / (getLineHeight() + extraPadding);
        int count = (getLineCount() > height ? getLineCount() : height);

        // getLineBounds fills bounds with the first line's horizontal extent and returns its
        // baseline. Rules sit 8 px below each baseline and advance by the plain line height.
        int baseline = getLineBounds(0, bounds) + lineStep;

        for (int i = 0; i < count; i++) {
            // draw a line
            canvas.drawLine(bounds.left, baseline, bounds.right, baseline, hasFocus() ? focusedLinePaint : linePaint);
            // increase with the height
            baseline += (getLineHeight());
        }

        // Called after the rules are drawn so the text paints over them.
        super.onDraw(canvas);
    }
}
