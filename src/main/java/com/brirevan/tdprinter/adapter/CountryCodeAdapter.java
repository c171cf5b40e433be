/*
 * Shows a single-choice list of FileItem entries, drawing getPath in the name view and getName in
 * the code view. Selection lives in each item's selected flag. A tap clears every flag, sets the
 * tapped one, rebinds all rows so only that row is highlighted, then reports the item's getName to
 * the ViewItemListener. The constructor logs the list size, so the list must not be null.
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
import com.brirevan.tdprinter.model.FileItem;

import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder> {
    private Context context;
    private List<FileItem> countries;
    private ViewItemListener itemClickListener;

    public CountryCodeAdapter(Context context,List<FileItem> countries){
        this.context=context;
        this.countries=countries;
        Log.i("国家数量", "" + countries.size());
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, final int position) {
        holder.countryNameText.setText(countries.get(position).getPath());
        holder.codeText.setText(countries.get(position).getName());
        // Selected rows get the highlight colour on both text and divider. Other rows are reset to
        // the default colours, which also clears a highlight left on a recycled holder.
        if(countries.get(position).isSelected()){
            holder.countryNameText.setTextColor(0xFF00AA88);
            holder.divider.setBackgroundColor(0xFF00AA88);
        }else{
            holder.countryNameText.setTextColor(0xFF000000);
            holder.divider.setBackgroundColor(0xFFDBDBDB);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, with item 0 selected, tapping item 2 leaves only item 2 selected
                // after this loop and the next line.
                for(int i = 0;i<countries.size();i++){
                    countries.get(i).setSelected(false);
                }
                countries.get(position).setSelected(true);
                // Rebinding every row is what moves the highlight from the old row to the new one.
                notifyDataSetChanged();
                if(itemClickListener!=null){
                    itemClickListener.onStringClick(view, countries.get(position).getName(), position);
                }
            }
        });
    }

    public void setOnItemClickListener(ViewItemListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_countrycode,parent,false);
        return new CountryViewHolder(view);
    }

    class CountryViewHolder extends RecyclerView.ViewHolder{
        TextView countryNameText;
        TextView codeText;
        View divider;

        public CountryViewHolder(View itemView) {
            super(itemView);
            countryNameText=(TextView)itemView.findViewById(R.id.tv_country);
            codeText=(TextView)itemView.findViewById(R.id.tv_code);
            divider=itemView.findViewById(R.id.divider);
        }
    }
}
