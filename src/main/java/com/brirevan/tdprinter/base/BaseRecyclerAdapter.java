/*
 * Generic RecyclerView adapter over a caller-supplied list that inflates one layout for every row
 * and leaves filling each row to subclasses through bindItem. While binding, each row's view is
 * tagged with its list item. The adapter is itself the click listener on every row, so a click
 * reads that tag and hands the item to the registered OnItemClickListener.
 */
package com.brirevan.tdprinter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * BaseRecyclerAdapter
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> implements View.OnClickListener {

    private Context context;
    private List<T> items;
    private int layoutId;
    /**
     * Optional; while null, row clicks are ignored.
     */
    private BaseRecyclerAdapter.OnItemClickListener listener;

    public BaseRecyclerAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is inflated from the single layoutId, so one view type is enough.
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        BaseViewHolder viewHolder = new BaseViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof BaseViewHolder) {
            // Tagging before bindItem lets onClick recover the item from the view alone, with no
            // position lookup.
            holder.itemView.setTag(items.get(position));
            bindItem(holder, items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so the row count follows whatever the caller's list holds
        // at the time of the call.
        return items.size();
    }

    public abstract void bindItem(BaseViewHolder holder, T item, int position);

    @Override
    public void onClick(View v) {

        if (listener != null) {
            listener.onItemClick(v, v.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Object item);
    }

}
