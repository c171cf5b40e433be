/*
 * Draws one horizontal segment per adapter page, centred across the view and vertically inside its
 * padding. The current page's segment is drawn in the primary colour and the others in grey.
 * setViewPager registers a listener that updates currentPage and redraws. Until it is called, or
 * while the pager has no adapter, nothing is drawn. The view's height is the stroke width plus the
 * vertical padding.
 */
package com.brirevan.tdprinter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.brirevan.tdprinter.R;

/**
 * 轮播图页码指示器
 * One short line per page of the ViewPager, centred; the current page's line is highlighted.
 */
public class LinePageIndicator extends View {

    private ViewPager viewPager;
    /**
     * Index of the highlighted segment, kept in step by pageListener.
     */
    private int currentPage;
    private final float lineWidth;
    private final float gapWidth;
    private final float strokeWidth;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp segments, 6 dp gaps and a 3 dp stroke; at density 2 that is 32, 12 and 6 px.
        lineWidth = 16 * density;
        gapWidth = 6 * density;
        strokeWidth = 3 * density;
        selectedPaint.setStrokeWidth(strokeWidth);
        selectedPaint.setColor(context.getResources().getColor(R.color.colorPrimary));
        unselectedPaint.setStrokeWidth(strokeWidth);
        unselectedPaint.setColor(0xffcccccc);
    }

    /**
     * Follows this pager from now on; call it again after the pager gets a new adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Detaches from the previous pager so its page changes no longer move this indicator.
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        // Read here because the listener only hears selections made after this point.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a 6 px stroke with 4 px top and bottom padding asks for 14 px; resolveSize
        // keeps that unless the parent's spec is exact or smaller.
        int height = (int) (strokeWidth + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // For example, 3 pages at density 2 need 3·32 + 2·12 = 120 px, so in a 400 px wide view
        // the first segment starts at 140.
        float total = count * lineWidth + (count - 1) * gapWidth;
        float left = (getWidth() - total) / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * (lineWidth + gapWidth);
            // The default BUTT cap leaves each segment exactly lineWidth long.
            canvas.drawLine(x, y, x + lineWidth, y, i == currentPage ? selectedPaint : unselectedPaint);
        }
    }
}
