/*
 * Stores one printer and taps it in the LAN list. With the server up, the list opens
 * PreparePrintActivity after the printer has received M997; with the server stopped, the
 * connection-error toast is awaited instead.
 */
package com.brirevan.tdprinter.lan;

import static org.junit.Assert.assertTrue;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.PreparePrintActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The LAN printer list: a tap connects and opens the screen for the printer's state. */
public class LanPrinterListTest extends LanTestBase {

    @Test
    public void idlePrinterOpensPreparePrint() {
        storePrinter();
        openFromList(PreparePrintActivity.class);
        assertTrue(printer.received().contains("M997"));
    }

    @Test
    public void refusedConnectionShowsTheError() throws IOException {
        storePrinter();
        printer.stop();
        tapPrinter();
        waitFor(10, () -> app.getString(R.string.toast_conn_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
