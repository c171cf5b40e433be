package com.brirevan.tdprinter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.brirevan.tdprinter.common.SlidingButtonListener;

/**
 * 侧滑删除的列表行
 * A list row whose one child is wider than the row by the width of its menu (the delete button)
 * at the right end. Sliding the row left and letting go past half the menu opens it, short of
 * that closes it; the SlidingButtonListener hears both.
 */
public class SlidingButtonView extends HorizontalScrollView {

    private SlidingButtonListener listener;
    private boolean open;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setSlidingButtonListener(SlidingButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (getScrollX() >= getMenuWidth() / 2 && getMenuWidth() > 0) {
                openMenu();
            } else {
                closeMenu();
            }
        }
        return handled;
    }

    private int getMenuWidth() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    private void openMenu() {
        smoothScrollTo(getMenuWidth(), 0);
        if (!open) {
            open = true;
            if (listener != null) {
                listener.onMenuOpen(this);
            }
        }
    }

    public void closeMenu() {
        smoothScrollTo(0, 0);
        if (open) {
            open = false;
            if (listener != null) {
                listener.onMenuClose(this);
            }
        }
    }
}
