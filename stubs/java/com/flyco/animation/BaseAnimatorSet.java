// Stand-in for FlycoAnimation's animation base (com.flyco.animation.BaseAnimatorSet).
package com.flyco.animation;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * Stand-in for FlycoAnimation's animation base (com.flyco.animation.BaseAnimatorSet): a subclass
 * sets up its animators on a view in setAnimation; playOn runs them for the set duration.
 */
public abstract class BaseAnimatorSet {
    protected AnimatorSet animatorSet = new AnimatorSet();
    private long duration = 500;

    public abstract void setAnimation(View view);

    public BaseAnimatorSet duration(long duration) {
        this.duration = duration;
        return this;
    }

    public void playOn(View view) {
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
