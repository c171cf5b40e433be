/*
 * Both touch hooks return false, so this pager never steals touches from its children and never
 * consumes touches they leave. Pages therefore change only when code selects them.
 */
package com.brirevan.tdprinter.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止滑动的ViewPager
 * A ViewPager that a finger cannot swipe; pages change only through setCurrentItem.
 */
public class NoScrollViewpager extends ViewPager {

    public NoScrollViewpager(Context context) {
        super(context);
    }

    public NoScrollViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
