/*
 * Shows one status icon per Boolean: the finished icon for true and the continue icon for false. A
 * tap on the icon is reported to the listener with a null id and the tapped position. The list is
 * held by reference and read on every bind and count.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;

import java.util.List;

public class PrintHisOptionAdapter extends RecyclerView.Adapter<PrintHisOptionAdapter.OptionViewHolder> {
    private Context context;
    private List<Boolean> options;
    private ViewItemListener clickListener;

    public PrintHisOptionAdapter(Context context, List<Boolean> options) {
        this.context = context;
        this.options = options;
    }

    public void setClickListener(ViewItemListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Both icon branches are set so a recycled holder never keeps the previous row's icon. The
     * click listener captures the bind-time position, so rows must be rebound after the list
     * changes.
     */
    @Override
    public void onBindViewHolder(OptionViewHolder holder, final int position) {
        if (options.get(position)){
            holder.icon.setImageResource(R.mipmap.status_finish);
        }else{
            holder.icon.setImageResource(R.mipmap.status_continue);
        }


        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener!=null){
                    // An option carries no id string, so null is passed; listeners must work from
                    // the position alone.
                    clickListener.onStringClick(v,null,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_option,parent,false);
        OptionViewHolder holder=new OptionViewHolder(view);
        return holder;
    }

    class OptionViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;


        public OptionViewHolder(View itemView) {
            super(itemView);
           icon=itemView.findViewById(R.id.image_status);
        }
    }
}
