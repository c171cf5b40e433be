/*
 * Bottom sheet with three option rows and a cancel row spanning the full screen width. The
 * constructor sets size, animation and a transparent background, then initViews looks up the rows
 * and labels the middle one with the isWifi or isBluetooth string chosen by flag, and
 * bindClickListeners routes every row to onClick. Tapping the root or cancel dismisses the sheet;
 * tapping an option forwards its position (1 to 3) to the ViewItemListener without dismissing.
 * setModeText and setOptionColor change the label and colors after construction.
 */
package com.brirevan.tdprinter.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;

public class PrinterControlerPopupWindow extends PopupWindow implements View.OnClickListener {

    // 菜单项点击监听器
    private ViewItemListener listener;

    private View contentView;
    private TextView option1;
    private TextView option2;
    private TextView option3;
    private TextView cancelButton;
    private RelativeLayout rootLayout;

    public PrinterControlerPopupWindow(Activity context,boolean flag) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_select_file, null);

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        this.setWidth(w);
        // Width spans the display while height wraps the inflated content.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        this.update();

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);

        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // initViews must run first, because bindClickListeners dereferences the views it looks up.
        initViews(context,flag);
        bindClickListeners();

    }

    private void bindClickListeners() {
        rootLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        option1.setOnClickListener(this);
        option2.setOnClickListener(this);
        option3.setOnClickListener(this);

    }

    private void initViews(Context context,boolean flag) {
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.layout_root);
        // IDs pair in reverse, option1 with text03 and option3 with text01; onClick keeps the same
        // pairing, so option1 reports position 1.
        option1 = (TextView) contentView.findViewById(R.id.text03);
        option2 = (TextView) contentView.findViewById(R.id.text02);
        option3 = (TextView) contentView.findViewById(R.id.text01);
        cancelButton = (TextView) contentView.findViewById(R.id.text_cancel);
        // flag true shows the isWifi string and false the isBluetooth string; onClick later sends
        // this label as the string argument.
        if(flag){
            option2.setText(context.getResources().getString(R.string.isWifi));
        }else{
            option2.setText(context.getResources().getString(R.string.isBluetooth));
        }
        
    }
    
    /**
     * Same labeling rule as initViews, for switching the mode after the window exists.
     */
    public void setModeText(Context context,boolean flag){
        if(flag){
            option2.setText(context.getResources().getString(R.string.isWifi));
        }else{
            option2.setText(context.getResources().getString(R.string.isBluetooth));
        }
    }


    public void toggle(View view) {
        if (!isShowing()) {
            Log.i("是否点击", view.getLayoutParams().height + "yes");
            // Shown at the bottom center of the anchor's window, whatever the anchor's own
            // position.
            showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            dismiss();
        }
    }

    public void setListener(ViewItemListener listener) {
        this.listener = listener;
    }
    //根据flag设置选项字体颜色
     public void setOptionColor(boolean flag,int ways){
         // ways picks the option (1 to 3, matching the positions reported by onClick); flag false
         // applies the first color constant and true the second, and any other ways value changes
         // nothing.
         switch (ways){
             case 1:
                 if(!flag){
                     option1.setTextColor(0xFF95D1C4);
                 }else{
                     option1.setTextColor(0xFF00AA88);
                 }
                 break;
             case 2:
                 if(!flag){
                     option2.setTextColor(0xFF95D1C4);
                 }else{
                     option2.setTextColor(0xFF00AA88);
                 }
                 break;
             case 3:
                 if(!flag){
                     option3.setTextColor(0xFF95D1C4);
                 }else{
                     option3.setTextColor(0xFF00AA88);
                 }
                 break;
         }

    }

    @Override
    public void onClick(View v) {
        // Option rows report to the listener but leave the window open, so the listener has to
        // dismiss it if needed; with no listener set they do nothing.
        switch (v.getId()) {
            case R.id.layout_root:
                dismiss();
                break;
            case R.id.text_cancel:
                dismiss();
                break;
            case R.id.text01:
                Log.i("点击了3","yes");
                if (listener != null) {

                  // The third option carries an empty string; only the middle option sends its
                  // label.
                  listener.onStringClick(v,"",3);
                }
                break;
            case R.id.text02:
                Log.i("点击了2","yes");
                if (listener != null) {
                    String mode = option2.getText().toString();
                    // Sends the current label, which reflects the last flag given to initViews or
                    // setModeText.
                    listener.onStringClick(v,mode,2);
                }
                break;
            case R.id.text03:
                Log.i("点击了1","yes");
                if (listener != null) {
                    listener.onStringClick(v,"",1);
                }
                break;
        }

    }
}
