/*
 * Lists directory names as button-style rows and shades the row whose index equals the shared
 * AppContext.parentDirPosition. Taps report the name and position through a ViewItemListener. The
 * id of the text view is passed in through textIds, and only its first element is used.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;

import java.util.List;

public class ModelParentDirAdapter extends RecyclerView.Adapter<ModelParentDirAdapter.DirViewHolder> {

	private Context context;
	private List<String> dirs;
	private int[] textIds;
	private ViewItemListener itemClickListener;

	/**
	 * textIds must hold at least one element: the id of a TextView inside listitem_button.
	 * Otherwise the holder's nameText is null, or indexing fails.
	 */
	public ModelParentDirAdapter(Context context, List<String> dirs, int[] textIds) {
		this.context = context;
		this.dirs = dirs;
		this.textIds = textIds;
	}

	@Override
	public DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.listitem_button, parent, false);

		return new DirViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DirViewHolder holder, final int position) {
		holder.nameText.setText(dirs.get(position));
		// Selection is read from the shared AppContext.parentDirPosition. Changing it only shows after
		// the rows are rebound.
		if (position == AppContext.parentDirPosition) {
			// Both branches set a colour, so recycled rows lose an earlier selection shade.
			holder.nameText.setBackgroundColor(0xffefeff4);
		} else {
			holder.nameText.setBackgroundColor(0xffdbdbdb);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onStringClick(v, dirs.get(position), position);
				}
			}
		});
		// The tag carries the directory name, so code that has only the row view can read it back.
		holder.itemView.setTag(dirs.get(position));
	}

	@Override
	public int getItemCount() {
		return dirs.size();
	}

	public void setItemClickListener(ViewItemListener listener) {
		itemClickListener = listener;
	}

	class DirViewHolder extends RecyclerView.ViewHolder {
		TextView nameText;

		public DirViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(textIds[0]);
		}
	}
}
