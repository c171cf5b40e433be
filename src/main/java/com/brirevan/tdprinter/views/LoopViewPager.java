package com.brirevan.tdprinter.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages go round: after the adapter's last page comes its first again, and
 * before the first the last. The pager shows many rounds of the adapter's pages and starts in the
 * middle; the PageListener hears the adapter's own page number.
 */
public class LoopViewPager extends ViewPager {

    private static final int ROUNDS = 1000;

    private PageListener pageListener;

    public interface PageListener {
        void onPageSelected(int position);
    }

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onPageSelected(toRealPosition(position));
                }
            }
        });
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        if (adapter != null) {
            setCurrentItem(ROUNDS / 2 * adapter.getCount(), false);
        }
    }

    /**
     * The adapter's page shown at this pager position.
     */
    public int toRealPosition(int position) {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : ((LoopAdapter) adapter).adapter.getCount();
        return count == 0 ? 0 : position % count;
    }

    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter adapter;

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount() * ROUNDS;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }
    }
}
