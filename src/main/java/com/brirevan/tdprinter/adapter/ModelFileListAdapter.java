/*
 * Binds ModelFile entries into rows with a type label, the file name and a size text, and reports
 * thumbnail taps to a ViewItemListener. setFiles only swaps the list reference. The RecyclerView
 * still has to be notified before existing rows change, although getItemCount follows the new list
 * at once.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.ModelFile;

import java.util.List;

public class ModelFileListAdapter extends RecyclerView.Adapter<ModelFileListAdapter.FileViewHolder> {

    private List<ModelFile> files;
    private Context context;
    private ViewItemListener itemClickListener;

    public ModelFileListAdapter(Context context, List<ModelFile> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_model_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, final int position) {
        // The type is matched by substring, with "stl" checked first. A type matching neither
        // clears the label.
        if (files.get(position).getType().contains("stl")) {
            holder.typeText.setText("STL");
        } else if (files.get(position).getType().contains("gco")) {
            holder.typeText.setText("GCODE");
        } else {
            // Holders are recycled, so the label must be set on every branch. Without this, a
            // reused row could keep the previous file's "STL" or "GCODE".
            holder.typeText.setText("");
        }

        holder.nameText.setText(files.get(position).getFileName());
        // dateText receives the file size string from getFileSize.
        holder.dateText.setText(files.get(position).getFileSize());

        // Only the thumbnail is clickable. It reports the file name and its position.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is fixed when the row is bound, but the name is read from the
                    // list at click time, so it reflects whatever entry sits at that index then.
                    itemClickListener.onStringClick(v, files.get(position).getFileName(), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void setFiles(List<ModelFile> files) {
        this.files = files;
    }

    public void setItemClickListener(ViewItemListener listener) {
        itemClickListener = listener;
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView typeText, nameText, dateText;

        public FileViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.listitem_model_file_thumbnail);
            typeText = (TextView) itemView.findViewById(R.id.listitem_model_file_type);
            nameText = (TextView) itemView.findViewById(R.id.listitem_model_file_name);
            dateText = (TextView) itemView.findViewById(R.id.listitem_model_file_date);
        }
    }
}
