// Stand-in for FlycoAnimation's zoom-in entrance (com.flyco.animation.ZoomEnter.ZoomInEnter).
package com.flyco.animation.ZoomEnter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

/**
 * Stand-in for FlycoAnimation's zoom-in entrance (com.flyco.animation.ZoomEnter.ZoomInEnter): the
 * view grows from half size and fades in.
 */
public class ZoomInEnter extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
    }
}
