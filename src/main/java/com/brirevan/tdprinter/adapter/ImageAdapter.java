/*
 * Feeds a list or grid with StringPair items. Each row shows the pair's key as a title and loads
 * the pair's value into an ImageView through Universal Image Loader. getView reuses recycled rows
 * through a tag-held ImageViewHolder and sizes each row to half the parent's height.
 */
package com.brirevan.tdprinter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.model.StringPair;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
         /**
          * Package-private and not set in this class, so items and imageLoader must both be
          * assigned before the adapter is asked for rows.
          */
         List<StringPair> items;
        ImageLoader imageLoader;

        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int i) {
            return items.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            ImageViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sdcard,null);
                holder = new ImageViewHolder();
                holder.titleText = (TextView)view.findViewById(R.id.tv_filename);
                holder.imageView = (ImageView)view.findViewById(R.id.iv_sdcard);
                view.setTag(holder);
            }
            else {
                holder = (ImageViewHolder)view.getTag();
            }
            // Applied on every call. A parent 800 px high gives rows 400 px high, so two rows fill
            // it.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (viewGroup.getHeight()) / 2));
            holder.titleText.setText(items.get(i).key);
            imageLoader.displayImage(items.get(i).value,holder.imageView);
            return view;
        }
        class ImageViewHolder{
            public TextView titleText;
            public ImageView imageView;
        }

}
