/*
 * Full-screen dropdown listing string options through ModelOrderAdapter, which receives the entry
 * at currentIndex. Picking a row routes back through onStringClick: a row other than currentIndex
 * reports modelKey, the chosen text and flag to the StatusListener. Every pick, and every tap on
 * the cancel area, closes the window.
 */
package com.brirevan.tdprinter.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.adapter.ModelOrderAdapter;
import com.brirevan.tdprinter.common.StatusListener;
import com.brirevan.tdprinter.common.ViewItemListener;

import java.util.ArrayList;
import java.util.List;

public class ModelOrderPopupWindow extends PopupWindow implements ViewItemListener {

    private List<String> models = new ArrayList<>();
    private View contentView;
    private LinearLayout cancelLayout;
    private StatusListener listener;
    private boolean flag;
    private String modelKey;
    private int currentIndex;

    private RecyclerView recyclerView;
    private ModelOrderAdapter adapter;
    private LinearLayoutManager layoutManager;

    public ModelOrderPopupWindow(Activity context,List<String> models,int currentIndex,String modelKey,boolean flag) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_model, null);
        // The window is sized to the whole display, so the list appears over a screen-sized
        // backdrop.
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(contentView);
        this.setWidth(w);
        this.setHeight(h);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(0x50EFEFF4);
        this.setBackgroundDrawable(dw);
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.layout_model_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // These fields are assigned before initRecyclerView because the adapter reads models and
        // currentIndex when it is built.
        this.models = models;
        this.modelKey = modelKey;
        this.flag = flag;
        this.currentIndex = currentIndex;
        initRecyclerView(context);
    }

    private void initRecyclerView(Activity context){
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_model);
        adapter = new ModelOrderAdapter(context,models,currentIndex);
        // The popup itself receives row clicks through its ViewItemListener methods.
        adapter.setItemClickListener(this);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void toggle(View view){
        if( !isShowing() ){
            // Drops down directly under the anchor with no offset; a second call while it is
            // showing closes it.
            this.showAsDropDown(view,0,0);
        } else {
            dismiss();
        }
    }

    @Override
    public void onObjectClick(View v, Object obj, int position) {

    }

    @Override
    public void onStringClick(View v, String str, int position) {
        // currentIndex is the index given at construction; tapping that same row, or having no
        // listener set, only closes the window.
        if (currentIndex != position && listener != null){
            listener.onStatusChanged(modelKey,str,flag);
        }

        dismiss();
    }

    public void setListener(StatusListener listener){
        this.listener = listener;
    }
}
