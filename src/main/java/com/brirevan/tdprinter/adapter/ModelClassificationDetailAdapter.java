/*
 * Binds PrintFileInfo records into rows with a shortened name, a cover image, an owner avatar,
 * several text labels and a trailing action icon. Row taps and action-icon taps report the record
 * id and position through a ViewItemListener. Two flags change how rows are bound: simpleImage
 * swaps the action icon for a static one, and showFooter picks which bar the last row shows.
 * setItems and the flag setters only store values and do not notify the RecyclerView, so rows
 * change only when they are rebound.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.net.HttpUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ModelClassificationDetailAdapter extends RecyclerView.Adapter<ModelClassificationDetailAdapter.ClassificationViewHolder> {

    private Context context;
    private List<PrintFileInfo> items;
    /**
     * When true, no row shows bottomBar and the last row shows emptyBar. When false, only the last
     * row shows bottomBar.
     */
    private boolean showFooter;
    /**
     * When true, favoriteIcon gets a fixed "more" drawable and this bind attaches no click
     * listener to it.
     */
    private boolean simpleImage;
    private ViewItemListener itemClickListener;


    public ModelClassificationDetailAdapter(Context context, List<PrintFileInfo> items) {
        this.context = context;
        this.items = items;
        simpleImage = false;
        showFooter = false;
    }

    @Override
    public ClassificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_model_classification_detail, parent, false);

        return new ClassificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClassificationViewHolder holder, final int position) {
        // In normal mode the icon depends on whether the entry is a directory. Both variants
        // report the same id and position as a row tap.
        if (!simpleImage) {
            if (!items.get(position).isDirectory()) {
                holder.favoriteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_highlight_off_grey_24dp));
            } else {
                holder.favoriteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_grey_24dp));
            }
            holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after binding
                    // still receives taps.
                    if (itemClickListener != null) {
                        itemClickListener.onStringClick(v, items.get(position).getId(), position);
                    }
                }
            });
        } else {
            holder.favoriteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
        }
        // Names over 10 characters are cut to their first 8 plus "...". For example, a
        // 12-character name becomes 8 + 3 = 11 characters.
        if (items.get(position).getFileName().length() > 10) {
            holder.nameText.setText(items.get(position).getFileName().substring(0, 8) + "...");
        } else {
            holder.nameText.setText(items.get(position).getFileName());
        }

        // The text views are filled from the getters as they stand: thumbnail into the subtitle,
        // path into count, size into time, and modified into summary.
        holder.subtitleText.setText(items.get(position).getThumbnail());
        // Relative image paths are resolved against the server address
        AppContext.getInstance();
        // The absolute-URL test is a substring match on "http" anywhere in the string, not a
        // prefix check.
        if (items.get(position).getTitle().contains("http")) {
            AppContext.getImageLoader().displayImage(items.get(position).getTitle(), holder.coverImage);
        } else {
            AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + items.get(position).getTitle(), holder.coverImage);
        }
        // For the avatar, a string containing "http" is loaded as is, an empty string shows the
        // bundled logo, and anything else is prefixed with the base URL.
        if (items.get(position).getOwner().contains("http")) {
            AppContext.getInstance();
            AppContext.getImageLoader().displayImage(items.get(position).getOwner(), holder.avatarImage);
        } else {
            if (items.get(position).getOwner().length() == 0) {
                holder.avatarImage.setImageResource(R.drawable.logo);
            } else {
                AppContext.getInstance();
                AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + items.get(position).getOwner(), holder.avatarImage);
            }
        }
        // Extensions over 12 characters are cut to 9 plus "...". For example, 15 characters become
        // 12.
        if (items.get(position).getExtension().length() > 12) {
            holder.titleText.setText(items.get(position).getExtension().substring(0, 9) + "...");
        } else {
            holder.titleText.setText(items.get(position).getExtension());
        }

        // The "" + prefix makes the String overload of setText run, whatever type the getter
        // returns.
        holder.countText.setText("" + items.get(position).getPath());
        holder.timeText.setText("" + items.get(position).getSize());
        // Values over 30 characters are cut to 28 plus "...". For example, a 40-character value
        // shows as 31 characters.
        if (items.get(position).getModified().length() > 30) {
            holder.summaryText.setText(items.get(position).getModified().substring(0, 28) + "...");
        } else {
            holder.summaryText.setText(items.get(position).getModified());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onStringClick(v, items.get(position).getId(), position);
                }
            }
        });
        // In footer mode the last row hides bottomBar, shows emptyBar and returns early, so the
        // reset at the end does not hide emptyBar again.
        if (showFooter) {
            if (position == items.size() - 1) {
                holder.bottomBar.setVisibility(View.GONE);
                holder.emptyBar.setVisibility(View.VISIBLE);
                return;
            } else {
                holder.bottomBar.setVisibility(View.GONE);
            }
        } else {
            // Without the footer, the last row's bottomBar stays visible. Every other row hides
            // it, which also resets recycled holders.
            if (position == items.size() - 1) {
                holder.bottomBar.setVisibility(View.VISIBLE);
            } else {
                holder.bottomBar.setVisibility(View.GONE);
            }
        }

        // Every path except the footer's last row reaches this line, so a recycled holder that
        // once showed emptyBar has it hidden again.
        holder.emptyBar.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(ViewItemListener listener) {
        itemClickListener = listener;
    }

    public void setItems(List<PrintFileInfo> items) {
        this.items = items;
    }

    public void setShowFooter(boolean show) {
        showFooter = show;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setSimpleImage(boolean simple) {
        simpleImage = simple;
    }

    class ClassificationViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, subtitleText, titleText, timeText, countText, summaryText;
        CircleImageView avatarImage;
        ImageView coverImage, favoriteIcon;
        RelativeLayout bottomBar, emptyBar;

        public ClassificationViewHolder(View itemView) {
            super(itemView);
            View clickView = itemView.findViewById(R.id.listitem_model_classification_background);
            RelativeLayout textLayout = (RelativeLayout) itemView.findViewById(R.id.listitem_model_classification_text);
            nameText = (TextView) itemView.findViewById(R.id.listitem_model_classification_name);
            subtitleText = (TextView) itemView.findViewById(R.id.listitem_model_classification_subtitle);
            coverImage = (ImageView) itemView.findViewById(R.id.listitem_model_classification_image);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.listitem_model_classification_avatar);
            titleText = (TextView) itemView.findViewById(R.id.listitem_model_classification_title);
            countText = (TextView) itemView.findViewById(R.id.listitem_model_classification_count);
            timeText = (TextView) itemView.findViewById(R.id.listitem_model_classification_time);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.listitem_model_classification_favorite);
            summaryText = (TextView) itemView.findViewById(R.id.listitem_model_classification_summary);
            bottomBar = (RelativeLayout) itemView.findViewById(R.id.listview_more_item);
            emptyBar = (RelativeLayout) itemView.findViewById(R.id.listview_empty_item);
        }
    }
}
