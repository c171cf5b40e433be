/*
 * Auto-scrolling pager that takes its height from its width unless the parent fixes the height
 * exactly. The height-to-width ratio is read once from the LoopViewPager styled attribute at index
 * 0 and defaults to 0.5.
 */
package com.brirevan.tdprinter.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.brirevan.tdprinter.R;

public class AutoLoopViewPager extends AutoScrollViewPager {

    //Height to width ratio
    private float heightRatio = 0.5f;

    public AutoLoopViewPager(Context context) {
        this(context, null);
    }

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoopViewPager);
        // Index 0 is the first attribute of the LoopViewPager styleable; when the XML does not set
        // it, the 0.5 default is kept.
        heightRatio = ta.getFloat(0, 0.5f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only an EXACTLY height is honoured; AT_MOST and UNSPECIFIED are replaced. For example,
        // width 1080 at ratio 0.5 gives (int)(540 + 0.5) = 540, and the +0.5 rounds to the nearest
        // pixel.
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = (int) (widthSize * heightRatio + 0.5);
        }

        // Both sizes go to the parent as EXACTLY, so the width is used as given whatever its
        // original mode was.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }
}
