/*
 * Binds a list of EZDeviceInfo cameras to RecyclerView rows that show a name, a serial and an
 * online or offline status. onCreateViewHolder inflates listview_content, and CamViewHolder looks
 * up the four views once. onBindViewHolder fills them from the device at that position and wires
 * tap and long-press handlers. Taps hand the whole device object to a ViewItemListener, while long
 * presses hand only the serial to a separate ViewItemClickListener. setDevices replaces the list
 * and rebinds every row.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemClickListener;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

public class CamListApater extends RecyclerView.Adapter<CamListApater.CamViewHolder>{
    private Context context;
    /**
     * Read on every bind and click, and getItemCount returns its size, so it must not be null.
     */
    private List<EZDeviceInfo> devices;

    private ViewItemListener itemClickListener;
    private ViewItemClickListener itemLongClickListener;

    public CamListApater(Context context, List<EZDeviceInfo> devices){
        this.context=context;
        this.devices=devices;

    }

    @Override
    public void onBindViewHolder(CamViewHolder holder, final int position) {
        Log.i("bindddddee", devices.size()+"");
        holder.nameText.setText(devices.get(position).getDeviceName());
        holder.serialText.setText(devices.get(position).getDeviceSerial());
        // Status 1 draws the on icon, the on tips text and the online colour, and status 2 draws
        // the matching off set.
        if(devices.get(position).getStatus()==1){
            holder.statusIcon.setImageResource(R.drawable.cam_list_item_status_on);
            holder.statusText.setText(context.getString(R.string.device_on_tips));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.online_green));
        }else if(devices.get(position).getStatus()==2){
            holder.statusIcon.setImageResource(R.drawable.cam_list_item_status_off);
            holder.statusText.setText(context.getString(R.string.device_off_tips));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.offline_gray));
        }

        // position is captured when the row is bound, so the handler reports the device that sat
        // at that index at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onObjectClick(view, devices.get(position), position);
                }
            }
        });
        // Returning true consumes the long press. With no listener set it returns false, so the
        // press is not treated as handled.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(itemLongClickListener!=null){
                    itemLongClickListener.onItemClick(view, devices.get(position).getDeviceSerial(), position);
                    return true;
                }else{
                    return false;
                }
            }
        });
    }
    public void setOnItemLongClickListener(ViewItemClickListener itemLongClickListener){
        this.itemLongClickListener=itemLongClickListener;
    }
    public void setOnItemClickListener(ViewItemListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    /**
     * Stores the given list reference rather than copying it, then notifyDataSetChanged rebinds
     * all rows from it.
     */
    public void setDevices(List<EZDeviceInfo> devices){
        this.devices=devices;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public CamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // View.inflate with a null parent attaches nothing, so the root's layout_ attributes from
       // listview_content are not applied against the RecyclerView.
       View view = View.inflate(context,R.layout.listview_content,null);
        return new CamViewHolder(view);
    }

    class CamViewHolder extends RecyclerView.ViewHolder{
      ImageView statusIcon;
      TextView nameText;
      TextView serialText;
      TextView statusText;

        public CamViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_cam_name);
            serialText = (TextView) itemView.findViewById(R.id.tv_serial);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
