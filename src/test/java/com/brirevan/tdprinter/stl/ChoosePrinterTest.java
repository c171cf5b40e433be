package com.brirevan.tdprinter.stl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.ChoosePrinterActivity;
import com.brirevan.tdprinter.activities.PrintingActivity;
import com.brirevan.tdprinter.activities.StlPrepareSettingActivity;
import com.brirevan.tdprinter.db.PrintHistoryDao;
import com.brirevan.tdprinter.model.HeatingState;
import com.brirevan.tdprinter.model.ModelFile;
import com.brirevan.tdprinter.model.PrintItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** J3: the user's bound printers are listed; a free one leads on to the slicing settings, a busy one is refused. */
public class ChoosePrinterTest extends StlTestBase {

    private RecyclerView list;

    @Before
    public void bindASecondPrinter() throws IOException {
        post("/mobile/bindprinter", "userId", "1", "printerSerialNumber", "TDP2018B0002", "printerAlias", "Lab");
        AppContext.printerCount = 2;
        AppContext.currentPrinterId = null;
    }

    /** The screen as the STL preview ("ModelFile") or the model details screen ("ModelFileFromDetail") opens it. */
    private void open(String extra, ModelFile file) {
        Intent intent = new Intent().putExtra("deltaChange", 1.5f).putExtra(extra, file);
        list = open(ChoosePrinterActivity.class, intent).findViewById(R.id.printers_list);
        waitFor(() -> list.getChildCount() == 2);
    }

    private void tapRow(int position) {
        list.getChildAt(position).findViewById(R.id.layout_printer_action).performClick();
    }

    @Test
    public void operationalPrinterLeadsToSettings() {
        open("ModelFile", stlFile);
        assertEquals("Lab", ((TextView) list.getChildAt(1).findViewById(R.id.text_name)).getText().toString());
        tapRow(1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = started(StlPrepareSettingActivity.class);
        assertEquals("102", ((PrintItem) next.getSerializableExtra("printerInfo")).getId());
        assertEquals(1.5f, next.getFloatExtra("deltaChange", 0), 0.001f);
        assertEquals("102", AppContext.currentPrinterId);
    }

    @Test
    public void printingPrinterIsRefused() throws IOException {
        open("ModelFile", stlFile);
        post("/mobile/operateprinterprintsdcardfile", "userId", "1", "printerId", "101", "filePath", "/tetra.gcode");
        tapRow(0);
        waitFor(() -> app.getString(R.string.print_check_error1).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A G-code file from the model details needs no settings: the printer fetches it and the printing screen follows. */
    @Test
    public void gcodeFromDetailsGoesStraightToPrinting() throws Exception {
        open("ModelFileFromDetail", new ModelFile("gcode", "spice_rack.gcode", "0.2KB", "1003", "/files/models/1003/spice_rack.gcode"));
        tapRow(0);
        // the app checks the printer again every 5 s while it downloads
        waitFor(10, () -> shadowOf(app).peekNextStartedActivity() != null);
        // the printer's temperatures for the printing screen: a single tool, the second at -1
        HeatingState heater = ((PrintItem) started(PrintingActivity.class).getSerializableExtra("printerInfo")).getHeater();
        assertEquals(-1f, heater.getTemperature(), 0f);
        assertEquals("spice_rack.gcode", cloud.printer("101").getJSONObject("job").getString("name"));
        assertEquals("1003", cloud.lastRequest("/mobile/createprinthistory").get("modelFileId"));
        assertEquals("spice_rack.gcode", new PrintHistoryDao(app).findByPrinterId("101").get(0).getPrinterNumber());
    }
}
