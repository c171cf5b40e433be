/*
 * Row holder that caches child-view lookups by id in a SparseArray, so findViewById normally runs
 * once per id per row, and offers a setText helper that returns the holder for chaining.
 */
package com.brirevan.tdprinter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * BaseViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views;

    public BaseViewHolder(View itemView) {
        super(itemView);

        this.views = new SparseArray<View>(10);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // A null result is cached as null too, so an id missing from the row is searched again on
        // every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }

        return (T) view;
    }

    public BaseViewHolder setText(int id, String text) {
        TextView view = findView(id);
        // Ids absent from the row are skipped silently instead of throwing.
        if(null != view){
            view.setText(text);
        }

        return this;
    }
}
