/*
 * Base for pager adapters that reuse page views. Subclasses supply views through getView. Each
 * destroyed page is handed to the adapter's recycler, keyed by position and view type, and a
 * stored view is offered back as convertView when a page is created. destroyItem, instantiateItem
 * and isViewFromObject are final, so subclasses customize only getView, the view-type methods and
 * the count.
 */
package com.brirevan.tdprinter.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Simple pager adapter which facilitates item recycling.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final ViewRecycler recycler;

    public RecyclingPagerAdapter() {
        this(new ViewRecycler());
    }

    /**
     * getViewTypeCount runs from this constructor, before any subclass fields are initialized, so
     * an override must return a value that does not depend on subclass state.
     */
    RecyclingPagerAdapter(ViewRecycler viewRecycler) {
        recycler = viewRecycler;
        viewRecycler.setViewTypeCount(getViewTypeCount());
    }

    /**
     * @return The number of view types. The default value is 1.
     * @see Adapter#getViewTypeCount()
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * @param position The item position.
     * @return The item view type. The default value is 0.
     * @see Adapter#getItemViewType(int)
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * @see Adapter#getView(int, View, ViewGroup)
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);

        int viewType = getItemViewType(position);
        // A view of type IGNORE_ITEM_VIEW_TYPE is not given to the recycler; instantiateItem
        // matches this by always calling getView with a null convertView for that type.
        if (viewType != Adapter.IGNORE_ITEM_VIEW_TYPE) {
            recycler.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view;
        int viewType = getItemViewType(position);
        if (viewType == Adapter.IGNORE_ITEM_VIEW_TYPE) {
            view = getView(position, null, container);
        } else {
            View scrap = recycler.getScrapView(position, viewType);
            view = getView(position, scrap, container);
        }
        container.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        // The recycler's active views are moved first, then the base notifies, so the recycler
        // holds them before the pager starts rebuilding pages.
        recycler.moveActiveViewsToScrap();
        super.notifyDataSetChanged();
    }
}
