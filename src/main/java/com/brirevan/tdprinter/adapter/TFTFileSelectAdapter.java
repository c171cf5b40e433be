/*
 * Binds file entries to rows whose action label depends on the entry name: directories open, the
 * parent entry goes back, and names containing ".g" print through a listener that takes a
 * position. Each bind resets the label before choosing one.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseRecyclerAdapter;
import com.brirevan.tdprinter.base.BaseViewHolder;
import com.brirevan.tdprinter.model.FileEntry;

import java.util.List;

public class TFTFileSelectAdapter extends BaseRecyclerAdapter<FileEntry> {
    private List<FileEntry> files;
    private FileSelectAdapter.ItemClickListener printListener;
    private FileActionListener fileActionListener;

    public TFTFileSelectAdapter(Context context, List<FileEntry> files, int layoutId,
                                FileSelectAdapter.ItemClickListener printListener, FileActionListener fileActionListener) {
        super(context, files, layoutId);
        this.files = files;
        this.printListener = printListener;
        this.fileActionListener = fileActionListener;
    }

    @Override
    public void bindItem(BaseViewHolder holder, FileEntry item, int position) {
        // Clearing the text and listener first matters because rows are reused; a name that
        // matches none of the checks below ends with an empty label that does nothing.
        TextView tvPrint = (TextView) holder.itemView.findViewById(R.id.tv_print);
        tvPrint.setText("");
        tvPrint.setOnClickListener(null);
        if (item.getName().contains(".dir")) {
            tvPrint.setText("打开");
            tvPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileActionListener.onOpenDir(item.getName());
                }
            });
        }

        if (item.getName().contains("/..")) {
            tvPrint.setText("返回");
            tvPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileActionListener.onBack();
                }
            });
        }

        // The three checks are separate ifs, not else-if, so the last match wins: a name
        // containing both ".dir" and ".g" ends up labelled 打印 with the print listener.
        if (item.getName().contains(".g")) {
            tvPrint.setText("打印");
            if (tvPrint != null && tvPrint.getText().toString().contains("打印")) {
                tvPrint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the bound position, not the entry, so the listener resolves the
                        // entry from its own list.
                        printListener.onItemClick(position);
                    }
                });
            }
        }

        holder.setText(R.id.file_name, item.getName());
        holder.setText(R.id.file_size, item.getSize());
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * onOpenDir receives the entry's full name, including its ".dir" part.
     */
    public interface FileActionListener {
        void onOpenDir(String s);
        void onBack();
    }
}
