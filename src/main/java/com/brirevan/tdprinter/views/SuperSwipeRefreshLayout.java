/*
 * A drag is detected in startDragIfNeeded, called from onInterceptTouchEvent while a child handles
 * the touch and from onTouchEvent when none did. It starts once the finger passes the touch slop
 * in a direction the target cannot scroll further. drag turns finger travel into offset, and
 * moveTo applies offset as translations of header, footer and target. release then either starts a
 * refresh or load, or animates back to 0. The refreshing and loadingMore flags block new drags
 * until setRefreshing or setLoadMore clears them, and those setters animate the offset as well.
 */
package com.brirevan.tdprinter.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新、上拉加载更多
 * Wraps one scrolling child (the target, its only child in XML). Pulling down while the target is
 * at its top shows the header view above it; pushing up while it is at its bottom shows the
 * footer view below it. Letting go once the header (footer) is fully out starts a refresh (a
 * load) and the header (footer) stays out until setRefreshing(false) (setLoadMore(false)).
 * Without a header there is no pull, without a footer no push.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    // The header follows the finger at half its speed.
    private static final float DRAG_RATE = 0.5f;
    // Distance to pull or push when the header or footer has no height.
    private static final int DEFAULT_TRIGGER_DP = 64;

    /**
     * Values of dragState: no drag, pulling the header down, or pushing the footer up.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_PULL = 1;
    private static final int DRAG_PUSH = 2;

    /**
     * The first child that is neither header nor footer; it is looked up lazily and cached.
     */
    private View target;
    private View headerView;
    private View footerView;
    private boolean targetScrollWithLayout = true;
    private OnPullRefreshListener pullRefreshListener;
    private OnPushLoadMoreListener pushLoadMoreListener;

    private final int touchSlop;
    private final int defaultTrigger;
    /**
     * downY is where the gesture went down; dragStartY is the finger position from which the drag
     * distance is measured.
     */
    private float downY;
    private float dragStartY;
    private int dragState = DRAG_NONE;
    // > 0: the header is out by that many pixels; < 0: the footer is.
    private int offset;
    /**
     * The last enable value passed to the listener in the current drag, so onPullEnable and
     * onPushEnable fire only when the trigger is crossed.
     */
    private boolean enableReported;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Only one offset animation runs at a time; starting a new one or a new drag cancels the old
     * one.
     */
    private ValueAnimator animator;

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        /**
         * True once letting go would refresh, false while it would not.
         */
        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        /**
         * True once letting go would load more, false while it would not.
         */
        void onPushEnable(boolean enable);
    }

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels, for example 128 at density 2.
        defaultTrigger = (int) (DEFAULT_TRIGGER_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(View view) {
        // The old header is removed so only one header child exists.
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        if (view != null) {
            // Added after the target, so it draws over the target where the two overlap.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFooterView(View view) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * True: the target moves down (up) with the header (footer); false: they slide over it.
     */
    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        this.targetScrollWithLayout = targetScrollWithLayout;
        // Reapplies the current offset so the target's translation matches the new setting at
        // once.
        moveTo(offset);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        pullRefreshListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        pushLoadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            // With a 120 px header the offset animates to 120, so the whole header shows. Before
            // measuring, or with no header, the height is 0 and nothing comes out.
            animateTo(height(headerView));
        } else if (offset > 0) {
            animateTo(0);
        }
    }

    public void setLoadMore(boolean loadMore) {
        loadingMore = loadMore;
        if (loadMore) {
            animateTo(-height(footerView));
        } else if (offset < 0) {
            animateTo(0);
        }
    }

    private View getTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    private int height(View view) {
        return view == null ? 0 : view.getMeasuredHeight();
    }

    /**
     * The header's or footer's measured height, or 64 dp when it is missing or has no height.
     */
    private int trigger(View view) {
        int height = height(view);
        return height > 0 ? height : defaultTrigger;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as they are, whatever the mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View target = getTarget();
        if (target != null) {
            // The target exactly fills the area inside the padding.
            target.measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (headerView != null) {
            // Header and footer get the full width and an unbounded height, so they take their
            // natural height.
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
        }
        if (footerView != null) {
            footerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(),
                    width - getPaddingRight(), height - getPaddingBottom());
        }
        // Just outside the layout; moveTo slides them in.
        if (headerView != null) {
            headerView.layout(0, -headerView.getMeasuredHeight(), width, 0);
        }
        if (footerView != null) {
            footerView.layout(0, height, width, height + footerView.getMeasuredHeight());
        }
        // Translations survive layout; reapplying the offset keeps the views consistent with it
        // if, for example, the header's height changed.
        moveTo(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with no drag.
                downY = ev.getY();
                dragState = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragState = DRAG_NONE;
                break;
        }
        // Returning true takes the rest of the gesture from the child, which receives
        // ACTION_CANCEL, and later events arrive in onTouchEvent.
        return dragState != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch: keep it, it may become a pull or a push.
                downY = ev.getY();
                dragState = DRAG_NONE;
                // Returning true for the down event claims the rest of the gesture; while disabled
                // the gesture is refused.
                return isEnabled();
            case MotionEvent.ACTION_MOVE:
                // Needed here too, because once this view handles the gesture itself
                // onInterceptTouchEvent is no longer consulted.
                startDragIfNeeded(ev.getY());
                if (dragState != DRAG_NONE) {
                    drag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragState != DRAG_NONE) {
                    release();
                }
                dragState = DRAG_NONE;
                break;
        }
        // The gesture is kept even when no drag has begun.
        return true;
    }

    private void startDragIfNeeded(float y) {
        View target = getTarget();
        // At most one drag per gesture. None starts while disabled, without a target, or while a
        // refresh or load is still showing.
        if (dragState != DRAG_NONE || !isEnabled() || target == null || refreshing || loadingMore) {
            return;
        }
        float dy = y - downY;
        // canScrollVertically(-1) false means the target is at its top. With a 16 px slop and a
        // down at y 200, a move to 217 starts a pull with dragStartY 216, so the offset grows from
        // about zero instead of jumping by the slop.
        if (dy > touchSlop && headerView != null && !target.canScrollVertically(-1)) {
            dragState = DRAG_PULL;
            dragStartY = downY + touchSlop;
        } else if (dy < -touchSlop && footerView != null && !target.canScrollVertically(1)) {
            dragState = DRAG_PUSH;
            dragStartY = downY - touchSlop;
        } else {
            return;
        }
        // Stops any running offset animation so it does not fight the finger.
        if (animator != null) {
            animator.cancel();
        }
        // A new drag starts short of the threshold.
        enableReported = false;
        if (dragState == DRAG_PULL) {
            if (pullRefreshListener != null) {
                pullRefreshListener.onPullEnable(false);
            }
        } else if (pushLoadMoreListener != null) {
            pushLoadMoreListener.onPushEnable(false);
        }
    }

    private void drag(float y) {
        // Half the finger travel: a finger 100 px past dragStartY gives an offset of 50.
        int distance = (int) ((y - dragStartY) * DRAG_RATE);
        if (dragState == DRAG_PULL) {
            // Moving back above the start stops at 0 instead of turning a pull into a push.
            distance = Math.max(distance, 0);
            moveTo(distance);
            // With a 120 px header the finger must move 240 px past the start before a refresh is
            // enabled.
            boolean enable = distance >= trigger(headerView);
            if (pullRefreshListener != null) {
                pullRefreshListener.onPullDistance(distance);
                if (enable != enableReported) {
                    pullRefreshListener.onPullEnable(enable);
                }
            }
            enableReported = enable;
        } else {
            // The push distance is positive while the finger moves up, and the offset is its
            // negative.
            distance = Math.max(-distance, 0);
            moveTo(-distance);
            boolean enable = distance >= trigger(footerView);
            if (pushLoadMoreListener != null) {
                pushLoadMoreListener.onPushDistance(distance);
                if (enable != enableReported) {
                    pushLoadMoreListener.onPushEnable(enable);
                }
            }
            enableReported = enable;
        }
    }

    private void release() {
        // The current offset decides the outcome: with a 100 px footer, an offset of -100 or less
        // starts a load on release.
        if (dragState == DRAG_PULL && offset >= trigger(headerView)) {
            refreshing = true;
            // The header settles fully out, even if it was pulled further than its own height.
            animateTo(height(headerView));
            if (pullRefreshListener != null) {
                pullRefreshListener.onRefresh();
            }
        } else if (dragState == DRAG_PUSH && -offset >= trigger(footerView)) {
            loadingMore = true;
            animateTo(-height(footerView));
            if (pushLoadMoreListener != null) {
                pushLoadMoreListener.onLoadMore();
            }
        } else {
            // A pull or push short of the trigger slides back.
            animateTo(0);
        }
    }

    private void animateTo(int to) {
        if (animator != null) {
            animator.cancel();
        }
        // The animation starts from the current offset, so an interrupted animation continues
        // without a jump; it lasts 200 ms.
        animator = ValueAnimator.ofInt(offset, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through moveTo, which also updates the offset field, so a later
                // drag or release reads the animated value.
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void moveTo(int offset) {
        this.offset = offset;
        if (headerView != null) {
            // The header follows only positive offsets and the footer only negative ones, so each
            // stays hidden while the other is out.
            headerView.setTranslationY(Math.max(offset, 0));
        }
        if (footerView != null) {
            footerView.setTranslationY(Math.min(offset, 0));
        }
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(targetScrollWithLayout ? offset : 0);
        }
    }
}
