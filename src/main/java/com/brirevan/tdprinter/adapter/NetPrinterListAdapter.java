/*
 * Lists bound printers in rows that are SlidingButtonView items. The adapter registers itself as
 * each row's sliding listener, so the onMenuOpen and onMenuClose callbacks keep openMenu pointing
 * at the row whose delete button is out, or null. The screen can call isMenuOpen and then
 * closeMenu to slide that row back. Each row loads the printer image through the shared image
 * loader and resolves relative paths against HttpUtil's base URL.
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
import com.brirevan.tdprinter.common.SlidingButtonListener;
import com.brirevan.tdprinter.common.ViewItemClickListener;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.brirevan.tdprinter.views.SlidingButtonView;

import java.util.List;

/**
 * Binds printer rows with a setting icon and a swipe-out delete button. Row and setting taps report
 * the printer id, long presses and delete taps the printer's serial number.
 */
public class NetPrinterListAdapter extends RecyclerView.Adapter<NetPrinterListAdapter.NetPrinterViewHolder> implements SlidingButtonListener {

    private Context context;
    private List<PrintItem> printers;
    /**
     * The row whose slide menu is currently open, or null when none is. Only one reference is
     * kept, so opening another row replaces it.
     */
    private SlidingButtonView openMenu = null;

    private ViewItemListener itemClickListener;
    private ViewItemClickListener itemLongClickListener;

    public NetPrinterListAdapter(Context context, List<PrintItem> printers) {
        this.context = context;
        this.printers = printers;
    }


    /**
     * Precondition: a menu must be open, because openMenu is dereferenced without a check. Call
     * this only after isMenuOpen() returns true.
     */
    public void closeMenu() {
        openMenu.closeMenu();
        openMenu = null;
    }

    @Override
    public void onMenuOpen(SlidingButtonView slidingButtonView) {
        // Fired by a SlidingButtonView once its menu has opened. This registration is made in
        // onBindViewHolder.
        openMenu = slidingButtonView;
    }

    @Override
    public void onMenuClose(SlidingButtonView slidingButtonView) {
        openMenu = null;
    }


    @Override
    public NetPrinterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_net_printer, parent, false);

        return new NetPrinterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NetPrinterViewHolder holder, final int position) {
        ((SlidingButtonView) holder.itemView).setSlidingButtonListener(this);
        // Logs the list size on each bind.
        Log.i("binddddd", "" + printers.size());

        // The text fields follow the getters as they stand: description into model, title into
        // name, id into address, and subtitle into status.
        holder.modelText.setText(printers.get(position).getDescription());
        holder.nameText.setText(printers.get(position).getTitle());
        holder.addressText.setText(printers.get(position).getId());
        holder.statusText.setText(printers.get(position).getSubtitle());
        // Sets the content layout to the screen width on every bind, whatever width the layout XML
        // gives it.
        holder.slidingLayout.getLayoutParams().width = PermissionUtils.getScreenWidth(context);
        // The tag label shows only for printers that are not enabled. Both branches set it, so
        // recycled rows are reset.
        if (printers.get(position).isEnabled()) {
            holder.tagText.setVisibility(View.GONE);
        } else {
            holder.tagText.setVisibility(View.VISIBLE);
        }
        if (printers.get(position).getUrl().contains("https") || printers.get(position).getUrl().startsWith("http://")) {
            AppContext.getImageLoader().displayImage(printers.get(position).getUrl(), holder.imageView);
        } else {
            AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + printers.get(position).getUrl(), holder.imageView);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemClickListener != null) {
                    // The row tap and the setting-icon tap send the same id. The listener tells
                    // them apart by the view it receives.
                    itemClickListener.onStringClick(v, printers.get(position).getId(), position);
                }
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemClick(v, printers.get(position).getThumbnail(), position);
                    // Returning true marks the long press as consumed, so no click follows it.
                    // With no listener, false lets normal click handling go on.
                    return true;
                } else {
                    return false;
                }
            }
        });


        holder.settingImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onStringClick(v, printers.get(position).getId(), position);
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The delete button as the view lets the shared listener tell a delete tap
                    // from a row tap; unbinding needs the serial number.
                    itemClickListener.onStringClick(v, printers.get(position).getThumbnail(), position);
                }
            }
        });

    }


    public void setItemLongClickListener(ViewItemClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setItemClickListener(ViewItemListener listener) {
        itemClickListener = listener;
    }

    public void setPrinters(List<PrintItem> printers) {
        this.printers = printers;
    }

    /**
     * Reports whether openMenu is set, which callers need to know before calling closeMenu.
     */
    public Boolean isMenuOpen() {
        if (openMenu != null) {
            return true;
        } else {
            Log.i("asd", "mMenu为null");
            return false;
        }

    }

    @Override
    public int getItemCount() {
        return printers.size();
    }

    class NetPrinterViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, settingImage;
        TextView nameText, modelText, addressText, statusText, tagText;
        LinearLayout itemLayout;
        /**
         * slidingLayout is the content part whose width is set in onBindViewHolder, and
         * deleteButton is the button that the slide reveals.
         */
        RelativeLayout slidingLayout, deleteButton;

        public NetPrinterViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.listitem_net_printer_image);
            nameText = (TextView) itemView.findViewById(R.id.listitem_net_printer_name);
            modelText = (TextView) itemView.findViewById(R.id.listitem_net_printer_model);
            itemLayout = (LinearLayout) itemView
                    .findViewById(R.id.listitem_net_printer_item);

            slidingLayout = (RelativeLayout) itemView.findViewById(R.id.more_item);
            addressText = (TextView) itemView.findViewById(R.id.listitem_net_printer_address);
            statusText = (TextView) itemView.findViewById(R.id.listitem_net_printer_status);
            tagText = (TextView) itemView.findViewById(R.id.listitem_net_printer_tag);
            settingImage = (ImageView) itemView.findViewById(R.id.listitem_net_printer_setting);

            deleteButton = (RelativeLayout) itemView.findViewById(R.id.item_right_txt);
        }
    }
}
