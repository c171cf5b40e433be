package com.brirevan.tdprinter.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for a RecyclerView inside a scroll view. The scroll view measures
 * the list with no height limit, and LinearLayoutManager's auto-measure then lays out and measures
 * every row, so the list is as tall as all its rows and the scroll view does the scrolling.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
