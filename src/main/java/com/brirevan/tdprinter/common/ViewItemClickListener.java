/*
 * Item click callback passing the clicked view, its text and its position.
 */
package com.brirevan.tdprinter.common;

import android.view.View;

/**
 * 列表项Item点击事件回调
 */

public interface ViewItemClickListener {
    void onItemClick(View v, String text, int position);
}
