/*
 * Feeds a fixed list of prebuilt page views to a ViewPager. Each position adds its view from the
 * list to the container and returns that same view as the page key, so isViewFromObject matches by
 * identity and destroyItem can remove the key as the view.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器，每一页为一个View
 **/
public class StlSettingParamsPagerAdapter extends PagerAdapter {
    private List<View> pageViews;

    /**
     * The context argument is not kept; only the list reference is stored, so changes made to that
     * list later change what getCount reports.
     */
    public StlSettingParamsPagerAdapter(Context context, List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }
}
