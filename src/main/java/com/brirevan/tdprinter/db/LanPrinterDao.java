package com.brirevan.tdprinter.db;

import android.content.Context;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.generator.bean.LanPrinter;
import com.brirevan.tdprinter.model.PrinterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The LAN printers stored in LAN_PRINTER, over the greenDAO LanPrinterDao of the app's session.
 */
public class LanPrinterDao {
    private final com.brirevan.tdprinter.generator.bean.LanPrinterDao dao;

    public LanPrinterDao(Context context) {
        dao = AppContext.getDaoSession().getLanPrinterDao();
    }

    /**
     * Whether a printer with this address is stored under this user.
     */
    public boolean isPrinterExist(String userId, String ipAddress) {
        return dao.queryBuilder()
                .where(com.brirevan.tdprinter.generator.bean.LanPrinterDao.Properties.UserId.eq(userId),
                        com.brirevan.tdprinter.generator.bean.LanPrinterDao.Properties.IpAddress.eq(ipAddress))
                .count() > 0;
    }

    /**
     * Stores the printer as a new row; its id is given by the database.
     */
    public void addPrinter(PrinterInfo info) {
        dao.insert(new LanPrinter(null, info.userId, info.name, info.number, info.ipAddress, info.port,
                info.indicatorAmount, info.hasHotBed, info.printing, info.tft28or32, info.paused, info.printingFile,
                String.valueOf(info.preHeatEtemp), String.valueOf(info.preHeatBtemp),
                String.valueOf(info.highHeatEtemp), String.valueOf(info.highHeatBtemp), info.defaultCamSn));
    }

    /**
     * Overwrites the row with this id by the given values.
     */
    public void updatePrinter(long id, LanPrinter printer) {
        printer.setId(id);
        dao.update(printer);
    }

    /**
     * The row with this id, or null.
     */
    public LanPrinter findById(long id) {
        return dao.load(id);
    }

    /**
     * The printers whose default camera has this serial.
     */
    public List<LanPrinter> findByCamSerial(String camSerial) {
        return dao.queryBuilder()
                .where(com.brirevan.tdprinter.generator.bean.LanPrinterDao.Properties.DefaultCamSerial.eq(camSerial))
                .list();
    }

    public void deleteById(long id) {
        dao.deleteByKey(id);
    }

    /**
     * Every stored printer.
     */
    public List<PrinterInfo> getAll() {
        List<PrinterInfo> printers = new ArrayList<PrinterInfo>();
        for (LanPrinter printer : dao.loadAll()) {
            printers.add(new PrinterInfo(printer));
        }
        return printers;
    }
}
