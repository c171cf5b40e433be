/*
 * Lists PrinterInfo entries as swipeable rows showing name and IP address, and each row root is a
 * SlidingButtonView. The adapter registers itself as each row's SlidingButtonListener, so openMenu
 * holds the row whose menu last reported open. It becomes null when that row reports closed or
 * closeMenu runs. A content tap first closes an open menu, and it only reaches the click listener
 * when no menu is open. Content, right-part and right-icon taps all go to one ViewItemListener
 * with a null string, while long presses on content go to a ViewItemClickListener.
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

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.SlidingButtonListener;
import com.brirevan.tdprinter.common.ViewItemClickListener;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.brirevan.tdprinter.views.SlidingButtonView;

import java.util.List;

public class LanPrinterListAdapter extends RecyclerView.Adapter<LanPrinterListAdapter.PrinterViewHolder> implements SlidingButtonListener {
    private Context context;
    private List<PrinterInfo> printers;
    /**
     * Holds at most one open row, and a non-null value means a menu is open.
     */
    private SlidingButtonView openMenu=null;

    private ViewItemListener itemClickListener;
    private ViewItemClickListener itemLongClickListener;

    public LanPrinterListAdapter(Context context, List<PrinterInfo> printers){
        this.context=context;
        this.printers=printers;
    }

    /**
     * Requires an open menu. openMenu is dereferenced without a check, so call this only when
     * isMenuOpen returns true.
     */
    public void closeMenu(){
        openMenu.closeMenu();
        openMenu=null;
    }

    @Override
    public void onMenuOpen(SlidingButtonView slidingButtonView) {
        openMenu = slidingButtonView;
    }

    @Override
    public void onMenuClose(SlidingButtonView slidingButtonView) {
        openMenu = null;
    }

    @Override
    public void onBindViewHolder(final PrinterViewHolder holder, final int position) {
        ((SlidingButtonView) holder.itemView).setSlidingButtonListener(this);
        holder.nameText.setText(printers.get(position).name);
        holder.addressText.setText(printers.get(position).ipAddress);
        // The left part is sized to PermissionUtils.getScreenWidth on each bind, so its width
        // follows that value rather than the layout file.
        holder.leftLayout.getLayoutParams().width= PermissionUtils.getScreenWidth(context);

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a menu is open the tap only closes it, so a second tap is needed to reach
                // the listener.
                if (isMenuOpen()){
                    closeMenu();
                }else{
                    if(itemClickListener!=null){
                        itemClickListener.onStringClick(view, null, position);
                    }
                }
            }
        });

        holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns true to consume the press only when a listener is set.
                if(itemLongClickListener!=null){
                    itemLongClickListener.onItemClick(view, null, position);
                    return true;
                }else{
                    return false;
                }
            }
        });

        // Right-part and right-icon taps go to the same listener as content taps. The view argument
        // is what tells them apart.
        holder.rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onStringClick(view, null, position);
                }
            }
        });
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onStringClick(view, null, position);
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
     * Swaps the list reference and rebinds all rows, leaving openMenu as it is.
     */
    public void setPrinters(List<PrinterInfo> printers){
        this.printers=printers;
        this.notifyDataSetChanged();
    }

    /**
     * Returns a boxed Boolean that is never null: true exactly when openMenu is set.
     */
    public Boolean isMenuOpen(){
        if (openMenu != null) {
            return true;
        }else {
            Log.i("asd" ,"mMenu为null");
            return false;
        }
    }



    @Override
    public int getItemCount() {
        return printers.size();
    }

    @Override
    public PrinterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_printer, parent, false);
        return new PrinterViewHolder(view);
    }

    class PrinterViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView addressText;
        LinearLayout contentLayout;
        RelativeLayout leftLayout;
        RelativeLayout rightLayout;
        ImageView rightIcon;

        public PrinterViewHolder(View view){
            super(view);
            ImageView leftIcon=(ImageView)view.findViewById(R.id.iv_icon_left);
            nameText=(TextView)view.findViewById(R.id.tv_name);
            addressText =(TextView)view.findViewById(R.id.tv_addr);
            rightIcon=(ImageView)view.findViewById(R.id.iv_icon_right);
            contentLayout=(LinearLayout) view.findViewById(R.id.rl_content);
            leftLayout=(RelativeLayout)view.findViewById(R.id.rl_left);
            rightLayout=(RelativeLayout)view.findViewById(R.id.rl_right);
        }
    }
}
