package com.brirevan.tdprinter.db;

import android.content.Context;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.generator.bean.NewSliceParams;
import com.brirevan.tdprinter.generator.bean.NewSliceParamsDao;

/**
 * The slicing choices kept per printer (bed type, support type, main board) in NEW_SLICE_PARAMS,
 * over the greenDAO NewSliceParamsDao of the app's session.
 */
public class SliceParamsDao {
    private final NewSliceParamsDao dao;

    public SliceParamsDao(Context context) {
        dao = AppContext.getDaoSession().getNewSliceParamsDao();
    }

    /**
     * The first row of this printer id, or null.
     */
    public NewSliceParams findByPrinterId(String printerId) {
        return dao.queryBuilder()
                .where(NewSliceParamsDao.Properties.PrinterId.eq(printerId))
                .limit(1)
                .unique();
    }

    public void insert(NewSliceParams params) {
        dao.insert(params);
    }

    public void update(NewSliceParams params) {
        dao.update(params);
    }

    public void delete(NewSliceParams params) {
        dao.delete(params);
    }

    public void deleteAll() {
        dao.deleteAll();
    }
}
