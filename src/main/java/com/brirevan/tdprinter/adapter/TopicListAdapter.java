/*
 * Shows feature topics as a card list. Each bind loads the cover image, shortens long titles and
 * intros, and sets a click that reports the topic id. The list can be replaced with setTopics and
 * the listener set at any time; clicks are ignored while no listener is set.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.FeatureTopic;
import com.brirevan.tdprinter.net.HttpUtil;

import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter<TopicListAdapter.TopicViewHolder> {
    private List<FeatureTopic> topics;
    private ViewItemListener itemClickListener;
    private Context context;


    public TopicListAdapter(Context context, List<FeatureTopic> topics) {
        this.context = context;
        this.topics = topics;
    }


    @Override
    public TopicListAdapter.TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_* attributes are not applied
        // against the RecyclerView.
        View view = View.inflate(context, R.layout.library_topic_list_item, null);

        return new TopicListAdapter.TopicViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final TopicListAdapter.TopicViewHolder holder, final int position) {
        // A path containing "http" anywhere is used as a full URL; otherwise it is treated as
        // relative and the base URL is put in front, e.g. "img/a.png" becomes base URL +
        // "img/a.png".
        if (topics.get(position).getImagePath().contains("http")) {
            AppContext.getImageLoader().displayImage(topics.get(position).getImagePath(), holder.cover);
        } else {
            AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() +
                    topics.get(position).getImagePath(), holder.cover);
        }

        // Text over 20 characters is cut to its first 20 plus "...", so a 25-character name shows
        // as 23 characters; exactly 20 characters are shown whole.
        if (topics.get(position).getName().length() > 20) {
            holder.title.setText(topics.get(position).getName().substring(0, 20) + "...");
        } else {
            holder.title.setText(topics.get(position).getName());
        }

        // The intro is cut by the same 20-character rule as the title.
        if (topics.get(position).getIntro().length() > 20) {
            holder.subtitle.setText(topics.get(position).getIntro().substring(0, 20) + "...");
        } else {
            holder.subtitle.setText(topics.get(position).getIntro());
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The id is read from the current list at click time, using the position
                    // captured when the row was bound.
                    itemClickListener.onStringClick(view, topics.get(position).getId(), position);
                }
            }
        });
    }

    public void setItemClickListener(ViewItemListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces only the list reference; the caller has to refresh the RecyclerView itself.
     */
    public void setTopics(List<FeatureTopic> topics) {
        this.topics = topics;
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }


    class TopicViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView cover;
        TextView title;
        TextView subtitle;

        public TopicViewHolder(View view) {
            super(view);

            container = (RelativeLayout) view.findViewById(R.id.item_container);
            cover = (ImageView) view.findViewById(R.id.topic_cover);
            title = (TextView) view.findViewById(R.id.topic_title);
            subtitle = (TextView) view.findViewById(R.id.topic_subtitle);
        }
    }
}
