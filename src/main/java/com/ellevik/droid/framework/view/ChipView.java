/*
 * A LinearLayout with nothing added beyond the constructor that passes XML attributes straight
 * through.
 */
package com.ellevik.droid.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ChipView extends LinearLayout {

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
