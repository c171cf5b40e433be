/*
 * Binds print-history records to rows inflated from item_history_folder, showing each record's
 * cover, owner avatar, finished status, file name, printer, name, extension, folder-or-file icon
 * and path. The caller supplies the list and two listeners. A tap on a row or on its file icon
 * reports the file id and position. A long press outside select mode reports an empty string and
 * switches every row into select mode. The selectMode and footerEnabled flags are read at bind
 * time, so after changing them the caller must call a notify method before rows reflect the
 * change.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemClickListener;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.PrintHistory;
import com.brirevan.tdprinter.net.HttpUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PrintHisAdapter extends RecyclerView.Adapter<PrintHisAdapter.HisViewHolder>{
    private Context context;
    /**
     * Held by reference, not copied; getItemCount and every bind read it directly, so changes to
     * this list show only after a notify call.
     */
    private List<PrintHistory> items;
    private ViewItemListener clickListener;
    private ViewItemClickListener longClickListener;

    /**
     * When true, every bound row shows its action bar. It starts true, so rows show the bar until
     * setSelectMode(false) is called and rows are rebound.
     */
    private boolean selectMode=true;
    /**
     * Chooses the footer shown on the last row: false shows footerOne, true shows footerTwo.
     */
    private boolean footerEnabled;


    public PrintHisAdapter(Context context,List<PrintHistory> items){
        this.context=context;
        this.items=items;
        footerEnabled=false;
    }

    /**
     * RecyclerView calls this payload form for each bind. Payloads are only logged, so a partial
     * update still rebinds the whole row. The body repeats the two-argument form below line for
     * line, so any change to the binding must be made in both.
     */
    @Override
    public void onBindViewHolder(HisViewHolder holder,final int position, List<Object> payloads) {
        Log.i("payloads",payloads.isEmpty()?"yes":"no");
        // The file's title holds a relative image path, so the cover URL is the base URL with the
        // title appended, e.g. title "covers/a.png" loads HttpUtil.getBaseUrl() + "covers/a.png".
        AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl()+items.get(position).getFileInfo().getTitle(),holder.coverImage);
        // The owner string picks the avatar source: one containing "http" is loaded as a full URL,
        // an empty one falls back to the bundled default avatar, and anything else is treated as a
        // path under the base URL.
        if (items.get(position).getFileInfo().getOwner().contains("http")){
            AppContext.getImageLoader().displayImage(items.get(position).getFileInfo().getOwner(),holder.avatarImage);
        }else if (items.get(position).getFileInfo().getOwner().length()==0){
            holder.avatarImage.setImageResource(R.drawable.default_avatar);
        }else{
            AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl()+items.get(position).getFileInfo().getOwner(),holder.avatarImage);
        }

        // Both branches are needed because a recycled holder keeps the visibility set for its
        // previous row.
        if (selectMode){
            holder.actionBar.setVisibility(View.VISIBLE);
        }else{
            holder.actionBar.setVisibility(View.GONE);
        }

        if (items.get(position).isFinished()){
            holder.statusIcon.setImageResource(R.mipmap.status_finish);
        }else{
            holder.statusIcon.setImageResource(R.mipmap.status_continue);
        }

        holder.titleText.setText(items.get(position).getFileInfo().getFileName());
        holder.subtitleText.setText(items.get(position).getPrinter());
        holder.dateText.setText(items.get(position).getName());
        holder.priceText.setText(items.get(position).getFileInfo().getExtension());
        if (items.get(position).getFileInfo().isDirectory()){
            holder.checkIcon.setImageResource(R.drawable.icon_folder);
        }else{
            holder.checkIcon.setImageResource(R.drawable.icon_file);

        }
        holder.summaryText.setText(items.get(position).getFileInfo().getPath());

        // Each listener captures the position at bind time. If the list changes, the rows must be
        // rebound, or a tap reports the old index and reads items.get with it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener!=null){
                    clickListener.onStringClick(v,items.get(position).getFileInfo().getId(),position);
                }
            }
        });

        // The file icon forwards the same file id and position as a tap on the whole row.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener!=null){
                    clickListener.onStringClick(v,items.get(position).getFileInfo().getId(),position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a long press outside select mode acts; once selectMode is true, later long
                // presses do nothing but are still consumed.
                if (!selectMode){
                    if (longClickListener!=null){
                        longClickListener.onItemClick(v,"",position);
                    }
                    holder.actionBar.setVisibility(View.VISIBLE);
                    // notifyDataSetChanged only schedules rebinds for the next layout pass, so
                    // setting selectMode on the line after it still takes effect, and every row
                    // rebinds with its action bar shown.
                    notifyDataSetChanged();
                    selectMode=true;
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire for the same touch.
                return true;
            }
        });

        // Example with 5 items: footer disabled, position 4 shows footerOne and positions 0 to 3
        // show neither footer; footer enabled, position 4 shows only footerTwo.
        if (footerEnabled){
            if (position==items.size()-1){
                holder.footerOne.setVisibility(View.GONE);
                holder.footerTwo.setVisibility(View.VISIBLE);
                // Returning here skips the footerTwo hide below. That hide runs for every other
                // row so that a recycled last-row view does not carry footerTwo into a middle row.
                return;
            }else{
                holder.footerOne.setVisibility(View.GONE);
            }
        }else{
            if (position==items.size()-1){
                holder.footerOne.setVisibility(View.VISIBLE);
            }else{
                holder.footerOne.setVisibility(View.GONE);
            }
        }
        holder.footerTwo.setVisibility(View.GONE);




    }

    /**
     * Same binding as the payload form above, without the payload log line; keep the two bodies in
     * step.
     */
    @Override
    public void onBindViewHolder(HisViewHolder holder, final int position) {
        AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl()+items.get(position).getFileInfo().getTitle(),holder.coverImage);
        if (items.get(position).getFileInfo().getOwner().contains("http")){
            AppContext.getImageLoader().displayImage(items.get(position).getFileInfo().getOwner(),holder.avatarImage);
        }else if (items.get(position).getFileInfo().getOwner().length()==0){
            holder.avatarImage.setImageResource(R.drawable.default_avatar);
        }else{
            AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl()+items.get(position).getFileInfo().getOwner(),holder.avatarImage);
        }

        if (selectMode){
            holder.actionBar.setVisibility(View.VISIBLE);
        }else{
            holder.actionBar.setVisibility(View.GONE);
        }

        if (items.get(position).isFinished()){
            holder.statusIcon.setImageResource(R.mipmap.status_finish);
        }else{
            holder.statusIcon.setImageResource(R.mipmap.status_continue);
        }

        holder.titleText.setText(items.get(position).getFileInfo().getFileName());
        holder.subtitleText.setText(items.get(position).getPrinter());
        holder.dateText.setText(items.get(position).getName());
        holder.priceText.setText(items.get(position).getFileInfo().getExtension());
        if (items.get(position).getFileInfo().isDirectory()){
            holder.checkIcon.setImageResource(R.drawable.icon_folder);
        }else{
            holder.checkIcon.setImageResource(R.drawable.icon_file);

        }
        holder.summaryText.setText(items.get(position).getFileInfo().getPath());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener!=null){
                    clickListener.onStringClick(v,items.get(position).getFileInfo().getId(),position);
                }
            }
        });

        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener!=null){
                    clickListener.onStringClick(v,items.get(position).getFileInfo().getId(),position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!selectMode){
                    if (longClickListener!=null){
                        longClickListener.onItemClick(v,"",position);
                    }
                    holder.actionBar.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                    selectMode=true;
                }
                return true;
            }
        });

        if (footerEnabled){
            if (position==items.size()-1){
                holder.footerOne.setVisibility(View.GONE);
                holder.footerTwo.setVisibility(View.VISIBLE);
                return;
            }else{
                holder.footerOne.setVisibility(View.GONE);
            }
        }else{
            if (position==items.size()-1){
                holder.footerOne.setVisibility(View.VISIBLE);
            }else{
                holder.footerOne.setVisibility(View.GONE);
            }
        }
        holder.footerTwo.setVisibility(View.GONE);




    }

    public void setLongClickListener(ViewItemClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(ViewItemListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Swaps the list reference without notifying. getItemCount reads the new list at once, so the
     * caller must follow with a notify call to keep rows and count consistent.
     */
    public void setItems(List<PrintHistory> items) {
        this.items = items;
    }

    /**
     * Does not rebind on its own; visible rows keep their current action-bar state until a notify
     * call.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    public boolean isFooterEnabled() {
        return footerEnabled;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every row uses one layout since no view types are defined. Passing the parent with
     * attachToRoot false gives the row its layout params while leaving the attaching to
     * RecyclerView.
     */
    @Override
    public HisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_history_folder,parent,false);
        HisViewHolder holder=new HisViewHolder(view);
        return holder;
    }

    /**
     * Looks up the row's child views once per inflated row so binds reuse them. The bind code puts
     * the record's name in dateText, the file extension in priceText and the folder-or-file icon
     * in checkIcon.
     */
    class HisViewHolder extends RecyclerView.ViewHolder{
        private ImageView coverImage;
        private TextView titleText;
        private TextView subtitleText;
        private TextView dateText;
        private CircleImageView avatarImage;
        private TextView priceText;
        private ImageView checkIcon;
        private TextView summaryText;
        private ImageView statusIcon;
        RelativeLayout footerOne,footerTwo;
        private LinearLayout actionBar;



        public HisViewHolder(View itemView) {
            super(itemView);
            coverImage=itemView.findViewById(R.id.image_cover);
            titleText=itemView.findViewById(R.id.text_title);
            subtitleText=itemView.findViewById(R.id.text_subtitle);
            dateText=itemView.findViewById(R.id.text_date);
            avatarImage=itemView.findViewById(R.id.image_avatar);
            priceText=itemView.findViewById(R.id.text_price);
            checkIcon=itemView.findViewById(R.id.image_check);
            summaryText=itemView.findViewById(R.id.text_summary);
            statusIcon=itemView.findViewById(R.id.image_status);
            actionBar=itemView.findViewById(R.id.layout_action);
            footerOne=itemView.findViewById(R.id.layout_bottom_one);
            footerTwo=itemView.findViewById(R.id.layout_bottom_two);
        }
    }
}
