package com.brirevan.tdprinter.adapter;

import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.base.BaseRecyclerAdapter;
import com.brirevan.tdprinter.base.BaseViewHolder;

public class SearchResultAdapter extends BaseRecyclerAdapter<PrintFileInfo> {

    /**
     * bindItem writes nothing to the row, so no field of the item is shown.
     */
    @Override
    public void bindItem(BaseViewHolder holder, PrintFileInfo item, int position) {

    }
}
