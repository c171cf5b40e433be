package com.brirevan.tdprinter.db;

import android.content.Context;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.generator.bean.NetPrinter;

import java.util.List;

/**
 * The default cameras of cloud printers, stored in NET_PRINTER under the printer id, over the
 * greenDAO NetPrinterDao of the app's session.
 */
public class NetPrinterDao {
    private final com.brirevan.tdprinter.generator.bean.NetPrinterDao dao;

    public NetPrinterDao(Context context) {
        dao = AppContext.getDaoSession().getNetPrinterDao();
    }

    /**
     * The row of this printer id, or null.
     */
    public NetPrinter findByPrinterId(String printerId) {
        return dao.queryBuilder()
                .where(com.brirevan.tdprinter.generator.bean.NetPrinterDao.Properties.PrinterId.eq(printerId))
                .unique();
    }

    /**
     * The printers whose default camera has this serial.
     */
    public List<NetPrinter> findByCamSerial(String camSerial) {
        return dao.queryBuilder()
                .where(com.brirevan.tdprinter.generator.bean.NetPrinterDao.Properties.DefaultCamSerial.eq(camSerial))
                .list();
    }

    public void insert(NetPrinter printer) {
        dao.insert(printer);
    }

    public void update(NetPrinter printer) {
        dao.update(printer);
    }

    public void delete(NetPrinter printer) {
        dao.delete(printer);
    }

    /**
     * Keeps the printer's row but clears its default camera.
     */
    public void unbindCamera(NetPrinter printer) {
        printer.setDefaultCamSerial("");
        dao.update(printer);
    }
}
