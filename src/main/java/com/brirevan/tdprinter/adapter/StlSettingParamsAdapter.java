/*
 * Shows a checkable list of setting labels, finding the row's views by ids the caller passes in.
 * The constructor picks the label source once: if paramMaps has entries, fallbackLabels are shown,
 * otherwise labels. Row count, row text and the string reported on a tap all follow that choice.
 * The check mark is read from a shared index at bind time, so after that index changes the caller
 * must notify for rows to update.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;

import java.util.List;
import java.util.Map;

/**
 * List of STL setting labels, with a check mark on the row equal to AppContext.selectedParamIndex, a
 * value shared across the app.
 */
public class StlSettingParamsAdapter extends RecyclerView.Adapter<StlSettingParamsAdapter.LabelViewHolder>{

    private Context context;
    private List<String> labels;
    private List<Map<String,String>> paramMaps;
    private List<String> fallbackLabels;
    private int[] resIds;

    private ViewItemListener clickListener;

    /**
     * Example: with two maps the rows show fallbackLabels; with no maps they show labels.
     * paramMaps must not be null, since its size is read here.
     */
    public StlSettingParamsAdapter(Context context,List<String> labels,List<Map<String,String>> paramMaps,List<String> fallbackLabels,int[] resIds) {
        this.context = context;
        if (paramMaps.size()>0){
            this.labels=fallbackLabels;
        }else{
            this.labels=labels;
        }
        this.paramMaps=paramMaps;
        this.fallbackLabels=fallbackLabels;
        this.resIds=resIds;
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, final int position) {
        // The else branch applies when the chosen list is empty but maps exist, e.g. after
        // setLabels with an empty list. fallbackLabels must then have at least paramMaps.size()
        // entries.
        if (labels.size()>0){
            holder.labelText.setText(labels.get(position));
        }else if(paramMaps.size()>0){
            holder.labelText.setText(fallbackLabels.get(position));
        }

        // Both visibilities are set so a recycled row drops an old check mark; the shared index is
        // read again on every bind.
        if (position== AppContext.selectedParamIndex){
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            holder.checkIcon.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!=null){
                    // Reports the same string the row displays, together with its position.
                    clickListener.onStringClick(v,labels.size()>0?labels.get(position):fallbackLabels.get(position),position);
                }
            }
        });

    }


    public void setClickListener(ViewItemListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces the shown list without notifying. An empty list makes the count fall back to
     * paramMaps.size().
     */
    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    @Override
    public int getItemCount() {
        // Example: three labels give 3 rows. An empty label list with four maps gives 4 rows. Both
        // empty gives 0 rows.
        return labels.size()>0?labels.size():paramMaps.size();
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_stl_setting_params,parent,false);
        LabelViewHolder holder=new LabelViewHolder(view);
        return holder;
    }

    class LabelViewHolder extends RecyclerView.ViewHolder{
        TextView labelText;
        ImageView checkIcon;


        public LabelViewHolder(View itemView) {
            super(itemView);

            // resIds must hold at least two ids: index 0 for the label text and index 1 for the
            // check icon, both found inside item_stl_setting_params.
            labelText=itemView.findViewById(resIds[0]);
            checkIcon=itemView.findViewById(resIds[1]);

        }
    }
}
