/*
 * Lists collected print files by name. The adapter itself is the click handler for every row view,
 * and the bind step puts the whole PrintFileInfo in the row's tag so a click can hand it to the
 * listener. updateItems swaps the list and calls notifyDataSetChanged, so every visible row is
 * rebound with the new data.
 */
package com.brirevan.tdprinter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.model.PrintFileInfo;

import java.util.List;

public class MyCollectionRightRefreshRecyclerAdapter extends RecyclerView.Adapter<MyCollectionRightRefreshRecyclerAdapter.ViewHolder> implements View.OnClickListener{
    private List<PrintFileInfo> items;
    private MyCollectionRightItemClickListener onItemClickListener = null;


    public MyCollectionRightRefreshRecyclerAdapter(List<PrintFileInfo> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // The whole record is stored, not just an id, so the listener receives it as an Object and
        // must cast it back to PrintFileInfo.
        holder.itemView.setTag(items.get(i));
        holder.titleView.setText(items.get(i).getFileName());
    }

    public void setOnItemClickListener(MyCollectionRightItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Without notifyDataSetChanged the RecyclerView would keep showing rows bound from the old
     * list.
     */
    public void updateItems(List<PrintFileInfo> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return  items.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, v.getTag());

        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_collection_item_right_refresh, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Set once per created view. The item is taken from the tag when the click happens.
        view.setOnClickListener(this);
        return holder;
    }

    /**
     * 自定义内部类ViewHolder
     */
    public static  class ViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);

            ImageView coverView = (ImageView) itemView.findViewById(R.id.listitem_collection_right_cover);
            titleView = (TextView) itemView.findViewById(R.id.listitem_collection_right_title);
        }
    }
    /**
     * 自定义点击事件需要用到的方法
     */
    public interface MyCollectionRightItemClickListener {
        /**
         * data is the PrintFileInfo stored in the row's tag.
         */
        void onItemClick(View view, Object data);
    }

}
