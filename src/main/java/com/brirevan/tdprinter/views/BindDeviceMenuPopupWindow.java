/*
 * Drop-down menu of three rows that reports the tapped row as an int code to an IntListener and
 * then closes itself. The constructor inflates the layout, sizes the popup to half the screen
 * width and routes every row's click to onClick. showAt opens the menu under an anchor, or closes
 * it when it is already open.
 */
package com.brirevan.tdprinter.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.IntListener;

public class BindDeviceMenuPopupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private RelativeLayout firstItem,secondItem,thirdItem;
    /**
     * May stay null; in that case row taps still close the menu but report nothing.
     */
    IntListener listener;

    public BindDeviceMenuPopupWindow(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.item_bind_device_menu, null);
        final int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        final int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(contentView);
        // The width is half the display width, and the height follows the inflated content.
        this.setWidth(w / 2);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a tap outside the menu or the back key
        // close it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // Colour 0 is fully transparent, so only the layout's own background is visible.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        bindViews();
        setClickListeners();
    }
    private void bindViews() {
        firstItem = (RelativeLayout) contentView.findViewById(R.id.scanLoginMenuItem);
        secondItem = (RelativeLayout) contentView.findViewById(R.id.scanAddMenuItem);
        thirdItem = (RelativeLayout) contentView.findViewById(R.id.manualAddMenuItem);
    }

    private void setClickListeners() {
        secondItem.setOnClickListener(this);
        firstItem.setOnClickListener(this);
        thirdItem.setOnClickListener(this);
    }

    public void showAt(View anchorView){
        if (!isShowing()){
            // The x offset is half the anchor's layout-param width, which is a pixel value only
            // when that width was set in pixels. The y offset is 10 px.
            this.showAsDropDown(anchorView, anchorView.getLayoutParams().width / 2, 10);
        }else {
            // A second showAt while the menu is open closes it, so tapping the same anchor toggles
            // the menu.
            dismiss();
        }
    }

    public void setListener(IntListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The code follows the view id, not the row order: scan login gives 1, scan add gives 2
        // and manual add gives 3. Any other id returns before dismiss, so the menu stays open.
        switch (v.getId()){
            case R.id.scanAddMenuItem:
                if (listener != null){
                    listener.onCode(2);
                }
                break;
            case R.id.scanLoginMenuItem:
                if (listener != null){
                    listener.onCode(1);
                }
                break;
            case R.id.manualAddMenuItem:
                if (listener != null){
                    listener.onCode(3);
                }
                break;
            default:
                return;
        }
        dismiss();
    }
}
