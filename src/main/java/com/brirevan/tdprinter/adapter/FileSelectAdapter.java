/*
 * Binds FileEntry items through BaseRecyclerAdapter, putting the name and size into each row and
 * adding a choose button. The button is hidden for names containing ".dir" or ".DIR". A tap on it
 * reports only the row position to the adapter's own ItemClickListener.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.model.FileEntry;
import com.brirevan.tdprinter.base.BaseRecyclerAdapter;
import com.brirevan.tdprinter.base.BaseViewHolder;

import java.util.List;

public class FileSelectAdapter extends BaseRecyclerAdapter<FileEntry> {

    private ItemClickListener itemClickListener;

    public FileSelectAdapter(Context context, List<FileEntry> files, int layoutId) {
        super(context, files, layoutId);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void bindItem(BaseViewHolder holder, FileEntry item, final int position) {
        TextView textView = (TextView) holder.itemView.findViewById(R.id.tv_choise);
        // contains matches anywhere in the name, so "a.directory.gcode" also counts as a directory
        // and loses its button.
        if( item.getName().contains(".dir")||item.getName().contains(".DIR")){
            textView.setVisibility(View.GONE);
        }else{
            textView.setVisibility(View.VISIBLE);
        }

        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is only called when one has been set.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
        holder.setText(R.id.rv_name, item.getName());
        holder.setText(R.id.rv_note, item.getSize());
    }

    /**
     * Receives only the tapped position, not the FileEntry itself.
     */
    public interface ItemClickListener{
        public void onItemClick(int position);
    }

}
