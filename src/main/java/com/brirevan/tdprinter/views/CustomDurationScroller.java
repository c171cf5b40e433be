/*
 * Scroller that multiplies every startScroll duration by a settable factor.
 */
package com.brirevan.tdprinter.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 自定义滑动速度
 **/

public class CustomDurationScroller extends Scroller {

    /**
     * A factor of 1 keeps the requested duration; 2.0 turns 250 ms into 500 ms.
     */
    private double durationScale = 1;

    public CustomDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to int, so a factor of 0.5 on 251 ms gives 125 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }
}
