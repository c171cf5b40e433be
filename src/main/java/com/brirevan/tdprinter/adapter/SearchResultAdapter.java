/*
 * Supplies PrintFileInfo rows through BaseRecyclerAdapter, passing the context, item list and row
 * layout id straight to the base constructor.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;

import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.base.BaseRecyclerAdapter;
import com.brirevan.tdprinter.base.BaseViewHolder;

import java.util.List;

public class SearchResultAdapter extends BaseRecyclerAdapter<PrintFileInfo> {

    public SearchResultAdapter(Context context, List<PrintFileInfo> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindItem(BaseViewHolder holder, PrintFileInfo item, int position) {

    }
}
