/*
 * Binds printer entries to rows from item_printer_list: four text fields, an unavailable tag, and
 * an icon loaded through the app's shared image loader. Only the row's action layout is clickable,
 * and it reports the entry's id and position to the caller's listener. setItems swaps the list
 * without notifying, so the caller must trigger a rebind itself.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.net.HttpUtil;

import java.util.List;

public class PrinterListAdapter extends RecyclerView.Adapter<PrinterListAdapter.ListViewHolder> {
    private Context context;
    private List<PrintItem> items;
    private ViewItemListener clickListener;


    public PrinterListAdapter(Context context, List<PrintItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        Log.i("binddddd",items.size()+"");
        // Getters map to views as written here: description fills nameText, thumbnail fills
        // brandText, title fills priceText and subtitle fills stockText.
        holder.nameText.setText(items.get(position).getDescription());
        holder.brandText.setText(items.get(position).getThumbnail());
        holder.priceText.setText(items.get(position).getTitle());
        holder.stockText.setText(items.get(position).getSubtitle());
        // The tag is shown only for entries that are not enabled; both states are set so a
        // recycled row does not keep a stale tag.
        holder.tagText.setVisibility(items.get(position).isEnabled()?View.GONE:View.VISIBLE);
        // A URL containing "https" or starting with "http://" is loaded as given. Anything else is
        // treated as a path and appended to the site host.
        if (items.get(position).getUrl().contains("https") || items.get(position).getUrl().startsWith("http://")){
            AppContext.getImageLoader().displayImage(items.get(position).getUrl(),holder.iconImage);
        }else{
            // Example: "uploads/p1.png" loads HttpUtil.getBaseUrl() + "uploads/p1.png". No
            // separator is inserted, so the path must supply any slash the base URL lacks.
            AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl()+items.get(position).getUrl(),holder.iconImage);
        }

        // The listener captures the bind-time position; taps elsewhere on the row are not handled
        // by this adapter.
        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!=null){
                    clickListener.onStringClick(v,items.get(position).getId(), position);
                }

            }
        });




    }

    public void setClickListener(ViewItemListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<PrintItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_printer_list,parent,false);
        ListViewHolder holder=new ListViewHolder(view);
        return holder;
    }

    /**
     * Looks up the row's child views once per inflated row so each bind reuses them.
     */
    class ListViewHolder extends RecyclerView.ViewHolder{
        ImageView iconImage;
        TextView brandText;
        TextView nameText;
        LinearLayout actionLayout;
        TextView priceText;
        TextView stockText;
        TextView tagText;


        public ListViewHolder(View itemView) {
            super(itemView);

            iconImage=itemView.findViewById(R.id.image_icon);
            brandText=itemView.findViewById(R.id.text_brand);
            nameText=itemView.findViewById(R.id.text_name);
            TextView typeText=itemView.findViewById(R.id.text_type);
            actionLayout=itemView.findViewById(R.id.layout_printer_action);
            priceText=itemView.findViewById(R.id.text_printer_price);
            stockText=itemView.findViewById(R.id.text_stuck);
            tagText=itemView.findViewById(R.id.text_place_tag);
        }
    }
}
