package com.brirevan.tdprinter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brirevan.tdprinter.generator.bean.LanPrinter;
import com.brirevan.tdprinter.generator.bean.NetPrinter;
import com.brirevan.tdprinter.generator.bean.NewSliceParams;
import com.brirevan.tdprinter.model.PrintHistory;
import com.brirevan.tdprinter.model.PrinterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The db wrappers store and find their rows through greenDAO in the app's database. */
@RunWith(RobolectricTestRunner.class)
public class DaoWrappersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lanPrinterIsFoundByUserAndAddressAndById_updatedAndDeleted() {
        LanPrinterDao dao = new LanPrinterDao(context);
        PrinterInfo info = new PrinterInfo();
        info.userId = "u1";
        info.name = "Bench";
        info.ipAddress = "127.0.0.1";
        info.preHeatEtemp = 200;
        dao.addPrinter(info);

        assertTrue(dao.isPrinterExist("u1", "127.0.0.1"));
        assertFalse(dao.isPrinterExist("u2", "127.0.0.1"));
        List<PrinterInfo> all = dao.getAll();
        assertEquals(1, all.size());
        assertEquals(200f, all.get(0).preHeatEtemp, 0f);
        long id = all.get(0).id;
        assertEquals("Bench", dao.findById(id).getName());

        LanPrinter row = dao.findById(id);
        row.setDefaultCamSerial("CAM1");
        dao.updatePrinter(id, row);
        assertEquals(1, dao.findByCamSerial("CAM1").size());

        dao.deleteById(id);
        assertNull(dao.findById(id));
        assertTrue(dao.getAll().isEmpty());
    }

    @Test
    public void netPrinterIsFoundByPrinterIdAndCamera_unbindClearsTheCamera() {
        NetPrinterDao dao = new NetPrinterDao(context);
        dao.insert(new NetPrinter(null, "p1", "CAM1"));
        dao.insert(new NetPrinter(null, "p2", "CAM2"));

        assertEquals("CAM1", dao.findByPrinterId("p1").getDefaultCamSerial());
        assertNull(dao.findByPrinterId("p3"));
        List<NetPrinter> withCam = dao.findByCamSerial("CAM1");
        assertEquals(1, withCam.size());

        dao.unbindCamera(withCam.get(0));
        assertTrue(dao.findByCamSerial("CAM1").isEmpty());
        assertEquals("p1", dao.findByPrinterId("p1").getPrinterId());
    }

    @Test
    public void historyRowsAreKeptPerPrinter() {
        PrintHistoryDao dao = new PrintHistoryDao(context);
        // Callers insert with -1 as a placeholder id: each insert gets a row id of its own.
        Long first = dao.insertHistory(new PrintHistory(-1L, "p1", "cube.gcode", "f1", "t1"));
        Long second = dao.insertHistory(new PrintHistory(-1L, "p2", "vase.gcode", "f2", "t2"));
        assertNotEquals(first, second);

        List<PrintHistory> p1 = dao.findByPrinterId("p1");
        assertEquals(1, p1.size());
        assertEquals(first, p1.get(0).getId());
        assertEquals("p1", p1.get(0).getFileName());
        assertEquals("cube.gcode", p1.get(0).getPrinterNumber());

        dao.updateHistory(new PrintHistory(first, "p1", "gear.gcode", "f3", "t3"));
        assertEquals("gear.gcode", dao.findByPrinterId("p1").get(0).getPrinterNumber());

        dao.delete(first);
        assertTrue(dao.findByPrinterId("p1").isEmpty());
        assertEquals(1, dao.findByPrinterId("p2").size());
    }

    @Test
    public void sliceParamsAreFoundPerPrinter_deleteAllEmptiesThem() {
        SliceParamsDao dao = new SliceParamsDao(context);
        dao.insert(new NewSliceParams(null, "p1", "NO", null, null));
        dao.insert(new NewSliceParams(null, "p2", "YES", null, null));

        assertEquals("NO", dao.findByPrinterId("p1").getBedType());
        assertEquals("YES", dao.findByPrinterId("p2").getBedType());
        assertNull(dao.findByPrinterId("p3"));

        dao.deleteAll();
        assertNull(dao.findByPrinterId("p1"));
    }
}
