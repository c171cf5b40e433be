/*
 * Lists collection categories by title. The adapter itself is the click handler: it is attached to
 * each row view once, when the view is created. Each bind writes the current item's id into the
 * row's tag, and onClick reads that tag back. Because the id travels through the tag, clicks need
 * no position lookup and stay correct on recycled views.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.model.CollectionItem;

import java.util.List;

public class MyCollectionLeftRefreshRecyclerAdapter extends RecyclerView.Adapter<MyCollectionLeftRefreshRecyclerAdapter.ViewHolder> implements View.OnClickListener{
    private List<CollectionItem> items;
    private MyCollectionLeftItemClickListener onItemClickListener = null;
    public MyCollectionLeftRefreshRecyclerAdapter(Context context, List<CollectionItem> items) {

        this.items = items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // Rewritten on every bind so a recycled view reports the item it now shows. onClick casts
        // this tag to String, so getId has to return a String.
        holder.itemView.setTag(items.get(i).getId());
        holder.titleView.setText(items.get(i).getTitle());
    }

    public void setOnItemClickListener(MyCollectionLeftItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return  items.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The cast relies on the tag set in onBindViewHolder.
            onItemClickListener.onItemClick(v, (String) v.getTag());

        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_collection_item_left_refresh, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Attached once per created view rather than per bind, because the data comes from the tag
        // at click time.
        view.setOnClickListener(this);
        return holder;
    }

    /**
     * 自定义内部类ViewHolder
     */
    public static   class ViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.listitem_collection_title);
        }
    }
    /**
     * 自定义点击事件需要用到的方法
     */
    public interface MyCollectionLeftItemClickListener {
        /**
         * data is the id string stored in the row's tag.
         */
        void onItemClick(View view, String data);
    }

}
