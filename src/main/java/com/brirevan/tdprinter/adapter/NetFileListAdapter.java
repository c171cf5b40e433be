/*
 * Binds NetFile entries into rows with type and status icons, the name, an optional description
 * block and a storage location. A tap hands the whole NetFile object to the listener through
 * onObjectClick. setFiles only swaps the list reference, so the RecyclerView still has to be
 * notified before existing rows are redrawn.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.NetFile;

import java.util.List;

public class NetFileListAdapter extends RecyclerView.Adapter<NetFileListAdapter.NetFileViewHolder> {

    private Context context;
    private List<NetFile> files;
    private ViewItemListener itemClickListener;

    public NetFileListAdapter(Context context, List<NetFile> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public NetFileViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = View.inflate(context, R.layout.listitem_net_file, null);

        return new NetFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NetFileViewHolder holder, final int position) {
    	// Directories get the folder and check icons, and plain files get the file and info icons.
    	// Both branches set both icons, so recycled rows are reset.
    	if(files.get(position).isDirectory()){
    		holder.typeIcon.setImageResource(R.drawable.ic_folder_open_black_24dp);
    		holder.statusIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
    	}else{
    		holder.typeIcon.setImageResource(R.drawable.ic_file_black_24dp);
    		holder.statusIcon.setImageResource(R.drawable.ic_info_black_24dp);
    	}
    	holder.nameText.setText(files.get(position).getName());
    	// An empty description hides the description text together with its two companion labels.
    	// GONE views take no space, so such rows collapse.
    	if(files.get(position).getDescription().length()>0){
    		holder.descText.setText(files.get(position).getDescription());
    		holder.infoText.setVisibility(View.VISIBLE);
    		holder.detailText.setVisibility(View.VISIBLE);
    		holder.descText.setVisibility(View.VISIBLE);
    	}else{
    		holder.infoText.setVisibility(View.GONE);
    		holder.detailText.setVisibility(View.GONE);
    		holder.descText.setVisibility(View.GONE);
    	}

    	// Without an explicit location, the storage is derived from the path
    	if(files.get(position).getLocation().length()==0){
    		// The test is for a prefix: indexOf must return 0. For example, "/sdcard/a.gcode"
    		// shows "sdcard", while "/mnt/usb/a.gcode", or any path without that prefix including
    		// an empty one, shows "udisk".
    		if(files.get(position).getPath().indexOf("/sdcard")==0){
        		holder.locationText.setText("sdcard");
        	}else{
        		holder.locationText.setText("udisk");
        	}
    	}else{
    		holder.locationText.setText(files.get(position).getLocation());
    	}

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Passes the NetFile object itself, unlike the string-based callbacks, so the
                    // listener gets the directory flag and path directly.
                    itemClickListener.onObjectClick(v, files.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void setFiles(List<NetFile> files) {
        this.files = files;
    }

    public void setItemClickListener(ViewItemListener listener) {
        itemClickListener = listener;
    }

    class NetFileViewHolder extends RecyclerView.ViewHolder {
        ImageView typeIcon,statusIcon;
        TextView nameText,descText,locationText,infoText,detailText;

        public NetFileViewHolder(View itemView) {
            super(itemView);
            typeIcon = (ImageView) itemView.findViewById(R.id.listitem_net_file_type_icon);
            nameText = (TextView) itemView.findViewById(R.id.listitem_net_file_name);
            descText = (TextView) itemView.findViewById(R.id.listitem_net_file_description);
            locationText = (TextView) itemView.findViewById(R.id.listitem_net_file_location);
            statusIcon = (ImageView) itemView.findViewById(R.id.listitem_net_file_status_icon);
            infoText = (TextView) itemView.findViewById(R.id.listitem_net_file_info);
            detailText = (TextView) itemView.findViewById(R.id.listitem_net_file_detail);
        }
    }
}
