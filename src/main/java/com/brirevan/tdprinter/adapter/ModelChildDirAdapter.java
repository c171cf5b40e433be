/*
 * Lists directory name strings and reports the tapped name and position to a ViewItemListener.
 * Each row view is tagged with its name. The highlight depends only on the shared
 * AppContext.childDirPosition, so the adapter itself never moves it, and whoever changes that
 * value must rebind rows for the colours to follow. setDirs swaps the list without notifying.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;

import java.util.List;

/**
 * Shows directory names. The highlighted row is whichever index AppContext.childDirPosition holds.
 */
public class ModelChildDirAdapter extends RecyclerView.Adapter<ModelChildDirAdapter.DirViewHolder>{
    private Context context;
    private List<String> dirs;
    /**
     * viewIds[0] names the divider view and viewIds[1] the name TextView within
     * item_modelchilddir.
     */
    private int[] viewIds;

    private ViewItemListener itemClickListener;

    public ModelChildDirAdapter(Context context,List<String> dirs,int[] viewIds){
        this.context=context;
        this.dirs=dirs;
        this.viewIds=viewIds;
    }

    @Override
    public void onBindViewHolder(DirViewHolder holder, final int position) {
        holder.nameText.setText(dirs.get(position));
        // Rows not at childDirPosition are reset to the default colours, which also clears a
        // highlight left on a recycled holder. A value such as -1 matches no row, so nothing is
        // highlighted.
        if(position== AppContext.childDirPosition){
            holder.nameText.setTextColor(0xFF00AA88);
            holder.divider.setBackgroundColor(0xFF00AA88);
        }else{
            holder.nameText.setTextColor(0xFF000000);
            holder.divider.setBackgroundColor(0xFFDBDBDB);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onStringClick(view, dirs.get(position), position);
                }
            }
        });
        // The tag lets code holding the row view read its directory name without needing the
        // position.
        holder.itemView.setTag(dirs.get(position));
    }

    public void setOnItemClickListener(ViewItemListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    public void setDirs(List<String> dirs){
        this.dirs=dirs;
    }

    @Override
    public int getItemCount() {
        return dirs.size();
    }

    @Override
    public DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view=LayoutInflater.from(context).inflate(R.layout.item_modelchilddir,parent,false);
        return new DirViewHolder(view);
    }

    class DirViewHolder extends RecyclerView.ViewHolder{
        View divider;
        TextView nameText;

        public DirViewHolder(View itemView) {
            super(itemView);

            divider=itemView.findViewById(viewIds[0]);
            nameText=(TextView)itemView.findViewById(viewIds[1]);
        }
    }
}
