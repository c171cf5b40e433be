/*
 * Bottom popup that inflates a layout with two action items and a cancel item, sizes itself to
 * full width and content height, and slides in with a bottom animation. The caller's listener
 * receives clicks from both action items and must tell them apart by view id, because the popup
 * does not dismiss itself on those clicks. It closes on the cancel item or when a touch is
 * released above the pop_layout panel.
 */
package com.brirevan.tdprinter.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirevan.tdprinter.R;

/**
 * 底部弹出选择框
 */
public class SelectPicPopupWindow extends PopupWindow {

    private TextView takePhotoButton, pickPhotoButton, cancelButton;
    private View rootView;

    /**
     * The caller shows the popup itself, for example with showAtLocation; the constructor only
     * builds and configures it.
     */
    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_popupwindow, null);

        // 初始化控件
        takePhotoButton = (TextView) rootView.findViewById(R.id.btn_take_photo);
        pickPhotoButton = (TextView) rootView.findViewById(R.id.btn_pick_photo);
        cancelButton = (TextView) rootView.findViewById(R.id.btn_cancel);

        // 取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        //绑定监听器
        pickPhotoButton.setOnClickListener(itemsOnClick);
        takePhotoButton.setOnClickListener(itemsOnClick);

        // 设置SelectPicPopupWindow的属性
        this.setContentView(rootView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focus lets the popup receive the back key and keeps touches from reaching the window
        // behind it.
        this.setFocusable(true);

        //动画效果
        this.setAnimationStyle(R.style.App_Popupwindow_bottom_anim);

        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x0);
        // PopupWindow needs a non-null background to handle outside touches and the back key; the
        // 0x0 colour keeps that background fully transparent.
        this.setBackgroundDrawable(dw);

        //为弹出窗口window绑定触屏事件
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                View mPopView = rootView.findViewById(R.id.pop_layout);
                // getTop is measured from rootView, the same frame as event.getY, so the two
                // values can be compared directly.
                int height = mPopView.getTop();

                int y = (int) event.getY();
                //此条件是判断如果手指点击在pop_layout以外则退出
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // For example, with the panel's top at 600px, lifting a finger at y=300
                    // dismisses, while y=700 lands on the panel and does nothing.
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root, so none of them pass
                // to anything underneath.
                return true;

            }
        });
    }


}
