package com.brirevan.tdprinter.views;

/**
 * The looping banner pager's page listener, which banner code takes as BannerPageListener.
 */
public class LoopViewPager {

    public interface PageListener {
        void onPageSelected(int position);
    }
}
