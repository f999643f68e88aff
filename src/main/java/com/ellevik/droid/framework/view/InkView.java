/*
 * A view that ink strokes are drawn on. InkPoint reads two tuning values from it: the smoothing
 * ratio that places a point's curve control points (0 keeps them on the point, 1 puts them at the
 * segment midpoints), and the speed scale, the screen density, so that stroke speed comes out in
 * density-independent pixels per second.
 */
package com.ellevik.droid.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class InkView extends View {
    private static final float SMOOTHING_RATIO = 0.75f;

    private final float speedScale;

    public InkView(Context context) {
        this(context, null);
    }

    public InkView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        speedScale = getResources().getDisplayMetrics().density;
    }

    public float getSmoothingRatio() {
        return SMOOTHING_RATIO;
    }

    public static float getSpeedScale(InkView view) {
        return view.speedScale;
    }
}
