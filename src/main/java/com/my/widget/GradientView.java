/*
 * Puts its text on a rounded, left-to-right gradient background built once in the constructor,
 * which replaces any background set in XML.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** A button-like text on a yellow-to-orange gradient. */
public class GradientView extends TextView {

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFFFD11F, 0xFFFF9800});
        // 16 dp in pixels: 32 px at density 2 (xhdpi).
        background.setCornerRadius(16 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }
}
