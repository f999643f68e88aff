/*
 * Checks three custom views by building them in code, with attribute sets that mimic XML
 * inflation, and then comparing exact pixel results. The FlowLayout tests add ChipViews whose min
 * sizes fix their measured size, lay the parent out at a chosen size, and compare each child's
 * left, top, width and height. LinedEditText is drawn into a bitmap so the colour of its ruled
 * lines can be read before and after focus. InkPoint checks the speed and the curve control points
 * computed from three points of a stroke at hdpi density.
 */
package com.ellevik.whois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import com.ellevik.droid.framework.view.ChipView;
import com.ellevik.droid.framework.view.FlowLayout;
import com.ellevik.droid.framework.view.InkView;
import com.ellevik.droid.framework.view.LinedEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.InkPoint;

/** Jobs 24, 25 and 26: FlowLayout with ChipViews, LinedEditText, ink stroke points. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkViewsTest {
    /**
     * One started plain Activity serves as the context for every view built in the tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A FlowLayout built from XML attributes, as LayoutInflater would. */
    private FlowLayout flow(String... attrs) {
        return new FlowLayout(activity, attributes(attrs));
    }

    /** A ChipView child, min size w x h px, its params from the FlowLayout as inflation does. */
    private ChipView chip(FlowLayout flow, int w, int h, String... params) {
        // The min size goes first, so a wrap_content chip measures to exactly w x h. The same set
        // goes to generateLayoutParams, so per-child layout_ attributes reach the FlowLayout's own
        // params.
        String[] all = new String[params.length + 2];
        all[0] = "minWidth=" + w;
        all[1] = "minHeight=" + h;
        System.arraycopy(params, 0, all, 2, params.length);
        AttributeSet set = attributes(all);
        ChipView chip = new ChipView(activity, set);
        flow.addView(chip, flow.generateLayoutParams(set));
        return chip;
    }

    /**
     * Every set starts with wrap_content width and height, which layout params built from
     * attributes require. Each "name=value" string maps to one attribute id, min sizes get a px
     * unit added, and an unknown name throws IllegalArgumentException.
     */
    private static AttributeSet attributes(String... attrs) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "wrap_content")
                .addAttribute(android.R.attr.layout_height, "wrap_content");
        for (String a : attrs) {
            // The split is at the first '=', so a value may itself contain '='.
            String name = a.substring(0, a.indexOf('=')), value = a.substring(a.indexOf('=') + 1);
            int id;
            switch (name) {
                case "minWidth": id = android.R.attr.minWidth; value += "px"; break;
                case "minHeight": id = android.R.attr.minHeight; value += "px"; break;
                case "horizontalSpacing": id = R.attr.horizontalSpacing; break;
                case "verticalSpacing": id = R.attr.verticalSpacing; break;
                case "orientation": id = R.attr.orientation; break;
                case "layout_newLine": id = R.attr.layout_newLine; break;
                case "layout_horizontalSpacing": id = R.attr.layout_horizontalSpacing; break;
                case "layout_verticalSpacing": id = R.attr.layout_verticalSpacing; break;
                default: throw new IllegalArgumentException(name);
            }
            builder.addAttribute(id, value);
        }
        return builder.build();
    }

    /**
     * EXACTLY specs fix the view at width x height before layout places it at the origin.
     */
    private static void measureAndLayout(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Gives left,top and then width x height in px, the format the position assertions compare.
     */
    private static String at(View v) {
        return v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight();
    }

    @Test
    public void flowLayoutWrapsChipsWithSpacingsNewLineAndOverrides() {
        FlowLayout flow = flow("horizontalSpacing=10px", "verticalSpacing=5px");
        ChipView a = chip(flow, 40, 20);
        ChipView b = chip(flow, 40, 20);
        ChipView c = chip(flow, 40, 20, "layout_verticalSpacing=15px"); // 40+10+40+10+40 > 100
        // layout_newLine forces d onto a new line, although it would fit after c, since 0 + 40 +
        // 10 + 40 = 90 is within 100.
        ChipView d = chip(flow, 40, 10, "layout_newLine=true", "layout_horizontalSpacing=20px");
        ChipView e = chip(flow, 40, 20); // after d's own 20 px: 40+20+40 = 100 still fits
        measureAndLayout(flow, 100, 200);

        assertEquals("0,0 40x20", at(a));
        assertEquals("50,0 40x20", at(b));
        assertEquals("0,25 40x20", at(c));
        assertEquals("0,60 40x10", at(d)); // line 2 is 20 + c's 15 thick
        assertEquals("60,60 40x20", at(e));
    }

    @Test
    public void flowLayoutOrientationOneFlowsInColumns() {
        FlowLayout flow = flow("horizontalSpacing=10px", "verticalSpacing=5px", "orientation=1");
        ChipView a = chip(flow, 30, 40);
        ChipView b = chip(flow, 20, 40);
        ChipView c = chip(flow, 30, 40); // 40+5+40+5+40 > 100
        measureAndLayout(flow, 200, 100);

        assertEquals("0,0 30x40", at(a));
        // Column flow swaps the spacings, so the vertical 5 separates chips within a column and b
        // starts at 40 + 5 = 45.
        assertEquals("0,45 20x40", at(b));
        assertEquals("40,0 30x40", at(c)); // the first column is 30 wide, plus 10
    }

    @Test
    public void flowLayoutPaddingBoundsTheColumnsAndCountsInTheWrappedSize() {
        FlowLayout flow = flow("horizontalSpacing=10px", "verticalSpacing=5px", "orientation=1");
        flow.setPadding(5, 20, 5, 20);
        ChipView a = chip(flow, 30, 40);
        ChipView b = chip(flow, 30, 40); // 40+5+40 > 100-20-20
        // AT_MOST lets the layout report its content width. The height stays exactly 100, so a
        // column may be 100 - 20 - 20 = 60 tall.
        flow.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        flow.layout(0, 0, flow.getMeasuredWidth(), 100);

        // Both chips start at the top padding of 20. a also starts at the left padding of 5, and b
        // starts a second column at 5 + 30 + 10 = 45.
        assertEquals("5,20 30x40", at(a));
        assertEquals("45,20 30x40", at(b));
        assertEquals(80, flow.getMeasuredWidth()); // 5 + 30 + 10 + 30 + 5
    }

    /**
     * Native graphics mode makes draw() paint real pixels into the bitmap, and the pixel reads
     * below depend on that.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linedEditTextRulesEachLineGreyOrFocusedBlue() {
        LinedEditText edit = new LinedEditText(activity, attributes());
        activity.setContentView(edit);
        measureAndLayout(edit, 200, 300);
        Rect r = new Rect();
        // getLineBounds returns the first line's baseline, so the rule is expected 8 px below it,
        // with x in the middle of the line's bounds.
        int rule = edit.getLineBounds(0, r) + 8, x = (r.left + r.right) / 2;

        // Unfocused, the rule is 2 px of darker_gray at rule - 1 and rule, with a transparent
        // pixel below it, and it repeats one line height lower.
        Bitmap plain = draw(edit);
        int grey = activity.getResources().getColor(android.R.color.darker_gray);
        assertEquals(grey, plain.getPixel(x, rule - 1));
        assertEquals(grey, plain.getPixel(x, rule));
        assertEquals(0, plain.getPixel(x, rule + 1)); // 2 px
        assertEquals(grey, plain.getPixel(x, rule + edit.getLineHeight())); // the next line's rule

        // Focus switches the rule to holo_blue_dark and draws it thicker, so the pixel below the
        // rule is no longer fully transparent.
        edit.requestFocus();
        Bitmap focused = draw(edit);
        int blue = activity.getResources().getColor(android.R.color.holo_blue_dark);
        assertEquals(blue, focused.getPixel(x, rule - 1));
        assertEquals(blue, focused.getPixel(x, rule));
        assertNotEquals(0, Color.alpha(focused.getPixel(x, rule + 1))); // 3 px spill over
        assertEquals(blue, focused.getPixel(x, rule + edit.getLineHeight()));
    }

    /**
     * Renders the view into a fresh ARGB bitmap of its laid-out size, so unpainted pixels read 0.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void inkPointUsesTheViewsSmoothingRatioAndSpeedScale() {
        // At hdpi the density is 1.5, which is the divisor in the speed below.
        InkView view = new InkView(activity);
        InkPoint previous = new InkPoint(view, 0, 0, 1000);
        InkPoint point = new InkPoint(view, 4, 0, 1010);
        InkPoint next = new InkPoint(view, 4, 3, 1020);

        // distance 4 over 10 ms at density 1.5: 1000 * 4 / (10 * 1.5)
        assertEquals(266.667f, point.speedFrom(previous), 0.001f);
        assertEquals(266.667f, previous.speedFrom(point), 0.001f); // the time gap counts either way

        // distances 4 and 3 put the curve 4/7 along; ratio 0.75 keeps 3/4 of the midpoints' spread
        point.computeControlPoints(previous, next);
        // The midpoints are (2, 0) and (4, 1.5), and 4/7 along from the first gives (22/7, 6/7).
        // So control1 = (4, 0) + 0.75 * ((2, 0) - (22/7, 6/7)) = (4 - 6/7, -4.5/7), and control2
        // likewise comes from (4, 1.5) as (4 + 4.5/7, 3.375/7).
        assertEquals(22 / 7f, point.control1X, 1e-4f);
        assertEquals(-4.5f / 7, point.control1Y, 1e-4f);
        assertEquals(4 + 4.5f / 7, point.control2X, 1e-4f);
        assertEquals(1.5f - 7.125f / 7, point.control2Y, 1e-4f);

        // a stroke's first point moves only control2, 0.75 of halfway toward the next point
        previous.computeControlPoints(null, point);
        assertEquals(1.5f, previous.control2X, 1e-6f);
        // control1X still reads 0, the same as this point's own x.
        assertEquals(0f, previous.control1X, 1e-6f);
        next.computeControlPoints(point, null);
        // The last point mirrors this. Its midpoint with point is (4, 1.5), and control1 moves
        // 0.75 of the way there from (4, 3), so x stays 4 and y drops by 0.75 * 1.5.
        assertEquals(4f, next.control1X, 1e-6f);
        assertEquals(3 - 0.75f * 1.5f, next.control1Y, 1e-6f);
    }
}
