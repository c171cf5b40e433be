/*
 * Popup list of country codes shown under an anchor; tapping a row passes the row's string and
 * position to a CodeListener and closes the popup. The constructor sets a height that leaves room
 * for the anchor and the status bar, marks the first entry selected and binds the list to a
 * CountryCodeAdapter. showAt opens the popup, or closes it when it is already showing.
 */
package com.brirevan.tdprinter.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.adapter.CountryCodeAdapter;
import com.brirevan.tdprinter.model.FileItem;
import com.brirevan.tdprinter.common.CodeListener;
import com.brirevan.tdprinter.common.ViewItemListener;

import java.util.List;

public class CountruCodeWindow extends PopupWindow implements ViewItemListener {

    private View contentView;
    private RecyclerView countryList;
    private LinearLayoutManager layoutManager;
    private CountryCodeAdapter adapter;
    private CodeListener listener;

    public CountruCodeWindow(Activity activity, List<FileItem> countryCodes, View anchorView){
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.county_code_popwindow, null);

        // Reads the status bar height from the platform dimen resource. If the lookup fails the
        // value stays -1, which adds 1 px to the height computed below.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = -1;
        if (resourceId > 0){
            //获取状态栏高度
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }

        // Height is the display height minus the anchor height, the status bar and a fixed 120 px.
        // For example, 1920 - 144 - 72 - 120 = 1584. The anchor must already be laid out, or its
        // getHeight() is 0.
        final int H = activity.getWindowManager().getDefaultDisplay().getHeight() - anchorView.getHeight() - statusBarHeight - 120;
        final int W = activity.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(contentView);
        this.setWidth(W);
        this.setHeight(H);
        this.setFocusable(true);
        this.setTouchable(true);
        this.update();
        this.setAnimationStyle(R.style.mypopwindow_anim_style_top);
        // ARGB colour with alpha 0x50, a light grey at about 31% opacity.
        ColorDrawable dw = new ColorDrawable(0x50efeff4);
        this.setBackgroundDrawable(dw);

        setupList(activity, countryCodes);
    }

    private void setupList(Activity activity, List<FileItem> countryCodes) {
        // countryCodes must not be empty, or get(0) throws; the first entry always starts out
        // selected.
        countryCodes.get(0).setSelected(true);
        countryList = contentView.findViewById(R.id.countryCodeList);
        layoutManager = new LinearLayoutManager(activity);
        adapter = new CountryCodeAdapter(activity, countryCodes);
        adapter.setOnItemClickListener(this);
        countryList.setLayoutManager(layoutManager);
        countryList.setAdapter(adapter);
    }

    public void showAt(View anchorView) {
        if (!isShowing()) {
            this.showAsDropDown(anchorView, 0, 0);
        } else {
            dismiss();
        }
    }

    @Override
    public void onObjectClick(View view, Object object, int position) {
    }

    @Override
    public void onStringClick(View view, String data, int position) {
        // Without a listener the tap does nothing and the popup stays open.
        if (listener != null){
            listener.onItem(data, position);
            dismiss();
        }
    }

    public void setListener(CodeListener listener) {
        this.listener = listener;
    }
}
