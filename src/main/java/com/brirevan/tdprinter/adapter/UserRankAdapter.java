/*
 * Renders a ranked user list from Book objects whose fields are read as user data: publisher as
 * name, language as gender text, category as avatar path, pages as score. Each bind picks a badge
 * by position, trims the name, shows or hides the gender icon, loads the avatar and sets a click
 * that hands the whole Book to the listener.
 */
package com.brirevan.tdprinter.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.Book;
import com.brirevan.tdprinter.net.HttpUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserRankAdapter extends RecyclerView.Adapter<UserRankAdapter.UserRankViewHolder> {
    private List<Book> users;
    private ViewItemListener itemClickListener;
    private Activity activity;


    public UserRankAdapter(Activity activity, List<Book> users) {
        this.activity = activity;
        this.users = users;
    }


    @Override
    public UserRankAdapter.UserRankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(activity, R.layout.library_role_rank_item, null);

        return new UserRankAdapter.UserRankViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final UserRankAdapter.UserRankViewHolder holder, final int position) {
        // The first three positions get their own badges and every later position shares one; the
        // badge text is the 1-based rank, e.g. position 0 shows "1".
        if (position == 0) {
            holder.rankText.setBackground(activity.getResources().getDrawable(R.drawable.role_rank_first));
        } else if (position == 1) {
            holder.rankText.setBackground(activity.getResources().getDrawable(R.drawable.role_rank_second));
        } else if (position == 2) {
            holder.rankText.setBackground(activity.getResources().getDrawable(R.drawable.role_rank_third));
        } else {
            holder.rankText.setBackground(activity.getResources().getDrawable(R.drawable.role_rank_other));
        }
        holder.rankText.setText("" + (position + 1));

        // A name over 15 characters is cut to 12 plus "...", so the result is 15 characters long;
        // e.g. a 16-character name keeps its first 12. Exactly 15 characters are shown whole.
        if (users.get(position).getPublisher().length() > 15) {
            holder.nameText.setText(users.get(position).getPublisher().substring(0, 12) + "...");
        } else {
            holder.nameText.setText(users.get(position).getPublisher());
        }

        // An empty gender string hides the icon; any non-empty value that does not contain 男 gets
        // the female style.
        if (users.get(position).getLanguage().length() != 0) {
            holder.genderIcon.setVisibility(View.VISIBLE);
            if (users.get(position).getLanguage().contains("男")) {
                holder.genderIcon.setBackground(activity.getResources().getDrawable(R.drawable.user_gender_male_bg));
                holder.genderIcon.setImageResource(R.mipmap.user_gender_male);
            } else {
                holder.genderIcon.setBackground(activity.getResources().getDrawable(R.drawable.user_gender_female_bg));
                holder.genderIcon.setImageResource(R.mipmap.user_gender_female);
            }
        } else {
            holder.genderIcon.setVisibility(View.GONE);
        }

        // Order of checks: text containing "http" is a full URL, empty text falls back to the
        // bundled default icon, and anything else gets the base URL put in front.
        if (users.get(position).getCategory().contains("http")) {
            AppContext.getImageLoader().displayImage(users.get(position).getCategory(), holder.avatar);
        } else if (users.get(position).getCategory().length() == 0) {
            holder.avatar.setImageResource(R.mipmap.user_default_icon);
        } else {
            AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() +
                    users.get(position).getCategory(), holder.avatar);
        }

        // The score is the page value followed by the localized score suffix.
        holder.scoreText.setText(users.get(position).getPages() +
                activity.getResources().getString(R.string.title_role_rank_score));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onObjectClick(view, users.get(position), position);
                }
            }
        });
    }

    public void setItemClickListener(ViewItemListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView.
     */
    public void setUsers(List<Book> users) {
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    class UserRankViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView rankText;
        CircleImageView avatar;
        TextView nameText;
        CircleImageView genderIcon;
        TextView scoreText;

        public UserRankViewHolder(View view) {
            super(view);

            container = (RelativeLayout) view.findViewById(R.id.rank_item_container);
            rankText = (TextView) view.findViewById(R.id.role_rank_text);
            avatar = (CircleImageView) view.findViewById(R.id.user_icon);
            nameText = (TextView) view.findViewById(R.id.role_name_text);
            genderIcon = (CircleImageView) view.findViewById(R.id.user_gender_icon);
            scoreText = (TextView) view.findViewById(R.id.role_score_text);
        }
    }
}
