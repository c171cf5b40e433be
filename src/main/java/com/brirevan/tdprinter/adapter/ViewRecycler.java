/*
 * Keeps pools of detached item views keyed by position, one pool per view type, for reuse.
 * setViewTypeCount has to run first because it creates the pools. moveActiveViewsToScrap pools the
 * active views and trims each pool to the number of active slots. getScrapView then returns a
 * view, preferring the one that last held the same position.
 */
package com.brirevan.tdprinter.adapter;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {
    /**
     * Parallel arrays: activeViewTypes[i] is the type of activeViews[i], and is reset to -1 when
     * that slot is emptied.
     */
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];
    private SparseArray<View> scrapViews;
    private int viewTypeCount;
    private SparseArray<View>[] typedScrapViews;


    // 优先取出与position相同的废弃View，否则取最后一个
    static View retrieveFromScrap(SparseArray<View> sparseArray, int position) {
        // SparseArray keeps its keys sorted, so without an exact match the view at the highest key
        // is taken; e.g. keys {2,5,9} and position 4 return the view at 9. An empty pool returns
        // null.
        int size = sparseArray.size();
        if (size > 0) {
            int i;
            for (i = 0; i < size; ++i) {
                int key = sparseArray.keyAt(i);
                View scrapView = sparseArray.get(key);
                if (key == position) {
                    sparseArray.remove(key);
                    return scrapView;
                }
            }

            --size;
            View view = sparseArray.valueAt(size);
            sparseArray.remove(sparseArray.keyAt(size));
            return view;
        }

        return null;
    }

    /**
     * Drops entries from the highest keys down; e.g. a pool of 5 with 3 active slots loses its top
     * 2 keys.
     */
    private void trimScrapViews() {
        int maxViews = this.activeViews.length;
        int typeCount = this.viewTypeCount;
        SparseArray<View>[] scrapViewsByType = this.typedScrapViews;
        for (int i = 0; i < typeCount; i++) {
            SparseArray<View> scrapPile = scrapViewsByType[i];
            int size = scrapPile.size();
            int extras = size - maxViews;
            for (int index = size - 1, removed = 0; removed < extras; removed += 1, index -= 1) {
                scrapPile.remove(scrapPile.keyAt(index));
            }
        }
    }

    View getScrapView(int position, int type) {
        SparseArray<View> scrapViews;
        // With one type, the shared pool is used and type is ignored; otherwise an out-of-range
        // type returns null instead of throwing.
        if (this.viewTypeCount == 1) {
            scrapViews = this.scrapViews;
        } else {
            if (type < 0 || type >= this.typedScrapViews.length) {
                return null;
            }

            scrapViews = this.typedScrapViews[type];
        }

        return ViewRecycler.retrieveFromScrap(scrapViews, position);
    }

    void moveActiveViewsToScrap() {
        View[] views = this.activeViews;
        int[] viewTypes = this.activeViewTypes;
        boolean multipleTypes = this.viewTypeCount > 1;
        SparseArray<View> scrapPile = this.scrapViews;
        int i;
        // Every non-null slot is emptied before the recycle check, so views of unrecyclable types
        // still leave the active set.
        for (i = views.length - 1; i >= 0; --i) {
            View view = views[i];
            if (view != null) {
                int viewType = viewTypes[i];
                views[i] = null;
                viewTypes[i] = -1;
                if (!shouldRecycleViewType(viewType)) {
                    continue;
                }

                if (multipleTypes) {
                    scrapPile = this.typedScrapViews[viewType];
                }

                scrapPile.put(i, view);
                // setAccessibilityDelegate exists only from API 14, so older devices skip the
                // reset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    view.setAccessibilityDelegate(null);
                }
            }
        }

        this.trimScrapViews();
    }

    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can\'t have a viewTypeCount < 1");
        }

        SparseArray[] scrapArrays = new SparseArray[viewTypeCount];
        int i;
        for (i = 0; i < viewTypeCount; ++i) {
            scrapArrays[i] = new SparseArray();
        }

        this.viewTypeCount = viewTypeCount;
        // Slot 0 is also the single-type pool, so both lookup paths use the same array when there
        // is one type.
        this.scrapViews = scrapArrays[0];
        this.typedScrapViews = scrapArrays;
    }

    void addScrapView(View view, int position, int viewType) {
        SparseArray<View> scrapViews;
        if (this.viewTypeCount == 1) {
            scrapViews = this.scrapViews;
        } else {
            // Unlike getScrapView, there is no bounds check here, so an out-of-range type throws.
            scrapViews = this.typedScrapViews[viewType];
        }

        // put replaces any view already pooled at that position.
        scrapViews.put(position, view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.setAccessibilityDelegate(null);
        }
    }

    protected boolean shouldRecycleViewType(int viewType) {
        return viewType >= 0;
    }
}
