/*
 * Lists FileEntry items as rows with an icon, a display name, an optional size and a storage
 * label. Names containing ".dir" or ".DIR" count as folders: they get the folder icon, an arrow,
 * and the suffix removed from the shown name. Taps pass the FileEntry and its position to a
 * ViewItemListener. setFiles only swaps the list reference, so the rows change when the adapter is
 * next notified.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.model.FileEntry;
import com.brirevan.tdprinter.common.ViewItemListener;

import java.util.List;

public class LanFileListAdapter extends RecyclerView.Adapter<LanFileListAdapter.FileViewHolder>{
    private Context context;
    /**
     * Read directly on every bind and click and by getItemCount, so it must not be null.
     */
    private List<FileEntry> files;

    private ViewItemListener itemClickListener;

    public LanFileListAdapter(Context context, List<FileEntry> files){
        this.context=context;
        this.files=files;

    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, final int position) {
        // contains matches anywhere, so any name holding ".dir" is treated as a folder.
        if(files.get(position).getName().contains(".dir")||files.get(position).getName().contains(".DIR")){
            holder.iconView.setImageResource(R.drawable.ic_cam_list_dir);
            holder.arrowIcon.setImageResource(R.drawable.ic_cam_list_rightarrow);
        }else{
            holder.iconView.setImageResource(R.drawable.ic_cam_list_camera);
            // Non-folder rows put the button selector drawable in the arrow slot instead of the
            // arrow.
            holder.arrowIcon.setImageResource(R.drawable.bg_button_selector);

        }

        // The folder suffix is stripped, and replace removes every occurrence. "model.dir" and
        // "model.DIR" both show "model".
        if(files.get(position).getName().contains(".dir") || files.get(position).getName().contains(".DIR")){
            holder.nameText.setText(files.get(position).getName().replace(".dir","").replace(".DIR",""));
        }else{
            holder.nameText.setText(files.get(position).getName());
        }

        // getSize must not be null. An empty string hides the size value and both its labels, and
        // any non-empty text shows all three.
        if(files.get(position).getSize().length()>0){
            holder.sizeLabel.setVisibility(View.VISIBLE);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.descLabel.setVisibility(View.VISIBLE);
            holder.sizeText.setText(files.get(position).getSize());
        }else{
            holder.sizeLabel.setVisibility(View.GONE);
            holder.sizeText.setVisibility(View.GONE);
            holder.descLabel.setVisibility(View.GONE);

        }

        // Storage type 1 shows "SDCard" and 2 shows "UDisk". Other values clear the recycled
        // holder's previous text.
        if(files.get(position).getStorageType()==1){
            holder.typeText.setText("SDCard");
        }else if(files.get(position).getStorageType()==2){
            holder.typeText.setText("UDisk");
        }else{
            holder.typeText.setText("");
        }


        // The handler reports the entry held at the bound position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onObjectClick(view, files.get(position), position);
                }
            }
        });
    }

    public void setOnItemClickListener(ViewItemListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    /**
     * No change notification is sent here, unlike setDevices and setPrinters, so the adapter has
     * to be notified before the rows show the new list.
     */
    public void setFiles(List<FileEntry> files){
        this.files=files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root's layout_ attributes in listview_content_lan_file are not
        // applied against the RecyclerView.
        View view = View.inflate(context,R.layout.listview_content_lan_file,null);
        return new FileViewHolder(view);
    }

    class FileViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameText;
        TextView sizeText;
        TextView typeText;
        TextView sizeLabel;
        TextView descLabel;
        ImageView arrowIcon;

        public FileViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_lan_file_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_lan_file_name);
            sizeText = (TextView) itemView.findViewById(R.id.tv_lan_file_size);
            typeText = (TextView) itemView.findViewById(R.id.tv_lan_file_type);
            arrowIcon=(ImageView) itemView.findViewById(R.id.iv_rightarrow);
            sizeLabel=(TextView) itemView.findViewById(R.id.tv_file_size);
            descLabel=(TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
