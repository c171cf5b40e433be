/*
 * Click callback in two forms, passing either text or an object with view and position.
 */
package com.brirevan.tdprinter.common;

import android.view.View;

/**
 * 列表项Item点击事件回调
 */

public interface ViewItemListener {
    void onStringClick(View v, String text, int position);

    void onObjectClick(View v, Object object, int position);
}
