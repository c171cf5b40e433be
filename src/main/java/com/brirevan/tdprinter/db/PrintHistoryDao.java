package com.brirevan.tdprinter.db;

import android.content.Context;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.generator.bean.PrintHis;
import com.brirevan.tdprinter.generator.bean.PrintHisDao;
import com.brirevan.tdprinter.model.PrintHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The local print history in PRINT_HIS. A PrintHistory holds the row's printer id, file name,
 * file id and time in its fileName, printerNumber, time and status slots, as PrintHistory(PrintHis)
 * reads them.
 */
public class PrintHistoryDao {
    private final PrintHisDao dao;

    public PrintHistoryDao(Context context) {
        dao = AppContext.getDaoSession().getPrintHisDao();
    }

    /**
     * The rows of this printer.
     */
    public List<PrintHistory> findByPrinterId(String printerId) {
        List<PrintHistory> histories = new ArrayList<PrintHistory>();
        for (PrintHis his : dao.queryBuilder().where(PrintHisDao.Properties.PrinterID.eq(printerId)).list()) {
            histories.add(new PrintHistory(his));
        }
        return histories;
    }

    /**
     * Stores the record as a new row, whatever id it carries, and returns the row's id.
     */
    public Long insertHistory(PrintHistory history) {
        return dao.insert(new PrintHis(null, history.getFileName(), history.getPrinterNumber(),
                history.getTime(), history.getStatus()));
    }

    /**
     * Overwrites the row with the record's id.
     */
    public void updateHistory(PrintHistory history) {
        dao.update(new PrintHis(history.getId(), history.getFileName(), history.getPrinterNumber(),
                history.getTime(), history.getStatus()));
    }

    public void delete(Long id) {
        dao.deleteByKey(id);
    }
}
