/*
 * Reads the divider drawable once from the theme's listDivider attribute. getItemOffsets reserves
 * the divider's intrinsic width to the right of every cell and its intrinsic height below it, and
 * onDraw paints the divider into exactly that space. If the theme has no divider, both methods do
 * nothing and cells sit flush.
 */
package com.brirevan.tdprinter.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线
 * Draws the theme's list divider to the right of and below every cell of a grid.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerGridItemDecoration(Context context) {
        // obtainStyledAttributes resolves the attribute against the context's theme, and the array
        // has to be recycled once it has been read.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = array.getDrawable(0);
        array.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
        } else {
            // Every cell gets the same offsets, so the last column and the last row also get a gap
            // on the right and below.
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The margins are added so the divider lands outside the cell's margin box, in the gap
            // that getItemOffsets reserved.
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // below the cell, under the right divider too
            divider.setBounds(left, bottom, right + divider.getIntrinsicWidth(), bottom + divider.getIntrinsicHeight());
            divider.draw(canvas);
            // right of the cell
            divider.setBounds(right, top, right + divider.getIntrinsicWidth(), bottom);
            divider.draw(canvas);
        }
    }
}
