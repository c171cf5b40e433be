// Stand-in for FlycoDialog's shape helper (com.flyco.dialog.utils.CornerUtils).
package com.flyco.dialog.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for FlycoDialog's shape helper (com.flyco.dialog.utils.CornerUtils).
 */
public class CornerUtils {

    /**
     * A rectangle of that colour with corners of that radius (px).
     */
    public static Drawable cornerDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
