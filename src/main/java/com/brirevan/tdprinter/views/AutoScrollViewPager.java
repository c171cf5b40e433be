package com.brirevan.tdprinter.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;

/**
 * 自动轮播
 * A ViewPager that turns to the next page every interval once startAutoLoop is called, and from
 * the last page back to the first. The automatic turn is slowed down through
 * CustomDurationScroller.
 */
public class AutoScrollViewPager extends ViewPager {

    // An automatic turn takes this many times the pager's own duration.
    private static final double AUTO_SCROLL_DURATION_SCALE = 3;

    private long interval = 3000;
    private boolean autoLoop;
    private CustomDurationScroller scroller;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = (getCurrentItem() + 1) % adapter.getCount();
                if (scroller != null) {
                    scroller.setDurationScale(AUTO_SCROLL_DURATION_SCALE);
                }
                setCurrentItem(next, true);
                if (scroller != null) {
                    scroller.setDurationScale(1);
                }
            }
            if (autoLoop) {
                postDelayed(this, interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewPager keeps its Scroller private; it is swapped for one whose duration can be scaled.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new CustomDurationScroller(context, new DecelerateInterpolator());
            field.set(this, scroller);
        } catch (Exception e) {
            scroller = null;
        }
    }

    /**
     * Milliseconds between two automatic turns.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoLoop() {
        autoLoop = true;
        removeCallbacks(nextPage);
        postDelayed(nextPage, interval);
    }

    public void stopAutoLoop() {
        autoLoop = false;
        removeCallbacks(nextPage);
    }
}
