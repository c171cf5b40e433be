/*
 * Shows a list of order-option strings and highlights the one at selectedIndex with green text and
 * a green indicator. The other rows get black text and a grey indicator. Taps report the string
 * and its position through a ViewItemListener. selectedIndex is set only in the constructor, so
 * the highlight moves only when a new adapter is built.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;

import java.util.List;

public class ModelOrderAdapter extends RecyclerView.Adapter<ModelOrderAdapter.OrderViewHolder> {

    private Context context;
    private List<String> orders;
    /**
     * Compared directly with each row position. A value outside 0..size-1, such as -1, leaves
     * every row unhighlighted.
     */
    private int selectedIndex;
    private ViewItemListener itemClickListener;
    public ModelOrderAdapter(Context context, List<String> orders,int selectedIndex) {
        this.context = context;
        this.orders = orders;
        this.selectedIndex= selectedIndex;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_model_order, parent, false);

        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, final int position) {
        if (holder.textView != null) {
            // Logs the label of each row as it is bound.
            Log.i("列表不为空", orders.get(position));
        }
        holder.textView.setText(orders.get(position));
        // Both branches set both the text colour and the indicator colour, so a recycled holder
        // never keeps the previous row's highlight. The colours are opaque ARGB values.
        if(selectedIndex==position){
            holder.textView.setTextColor(0xff00aa88);
            holder.indicator.setBackgroundColor(0xff00aa88);
        }else{
        	holder.textView.setTextColor(0xff000000);
            holder.indicator.setBackgroundColor(0xffdbdbdb);
        }
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// Reports the option string itself, so the listener needs no access to the
					// list.
					itemClickListener.onStringClick(v, orders.get(position), position);
				}
			}
		});
    }

    public void setItemClickListener(ViewItemListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        View indicator;
        public OrderViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.orderText);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }
}
