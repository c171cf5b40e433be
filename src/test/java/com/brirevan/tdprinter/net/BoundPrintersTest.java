/*
 * Opens the main screen's equipment tab against the test cloud and checks the cloud printer list:
 * what its rows show, which screen a tap opens, and how delete and long-press unbind. The list
 * helper waits for the adapter to fill before returning, because the rows arrive from a cloud
 * call. Several tests change the cloud directly with post, then pause and resume the main screen
 * so the list loads again. Two tests hold cloud calls open until the screen that made them is
 * destroyed, so the late failure reaches no screen.
 */
package com.brirevan.tdprinter.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.NetPrinterActivity;
import com.brirevan.tdprinter.activities.PrintingActivity;
import com.brirevan.tdprinter.fragments.NetPrinterListFragment;
import com.brirevan.tdprinter.model.PrintItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

/** J1/J2: the equipment tab lists the printers bound on the cloud; a row opens, its delete unbinds. */
public class BoundPrintersTest extends NetTestBase {

    /**
     * The printer 101 bound to user 1 gives one row, so waiting for any row means the list is
     * ready for row().
     */
    private RecyclerView list(View page) {
        RecyclerView list = page.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void equipmentTabListsTheBoundPrinters() {
        // The row's fields don't follow their view ids. The alias sits in the model view and the
        // printer type in the status view.
        View row = row(list(openPrinterList()), 0);
        assertEquals("Office", text(row, R.id.listitem_net_printer_model));
        assertEquals("Brirevan", text(row, R.id.listitem_net_printer_name));
        assertEquals("TD-200", text(row, R.id.listitem_net_printer_status));
        // Loading the list also sets the printer count and the current printer id in AppContext.
        assertEquals(1, AppContext.printerCount);
        assertEquals("101", AppContext.currentPrinterId);
    }

    @Test
    public void anIdlePrinterOpensItsControlScreen() {
        // Printer 101 starts idle, so the tap opens the control screen with the printer passed as
        // the printerInfo extra.
        Intent control = tapPrinter(0);
        assertEquals(NetPrinterActivity.class.getName(), control.getComponent().getClassName());
        PrintItem printer = (PrintItem) control.getSerializableExtra("printerInfo");
        assertEquals("101", printer.getId());
        assertTrue(printer.getHeater().isActive());
        assertEquals(-1f, printer.getHeater().getTemperature(), 0f); // one nozzle
    }

    @Test
    public void aPrintingPrinterOpensThePrintScreen() throws IOException {
        // Starting a print of a card file on the cloud makes the printer busy, so the same tap
        // opens PrintingActivity instead of the control screen.
        post("/mobile/operateprinterprintsdcardfile", "userId", "1", "printerId", "101", "filePath", "/tetra.gcode");
        Intent printing = tapPrinter(0);
        assertEquals(PrintingActivity.class.getName(), printing.getComponent().getClassName());
        assertEquals("101", ((PrintItem) printing.getSerializableExtra("printerInfo")).getId());
    }

    @Test
    public void deleteUnbindsThePrinterBySerial() {
        View page = openPrinterList();
        // item_right_txt is the row's delete action. It asks for confirmation before unbinding.
        row(list(page), 0).findViewById(R.id.item_right_txt).performClick();
        confirmLatestDialog();
        waitFor(() -> page.findViewById(R.id.rel_empty).getVisibility() == View.VISIBLE);
        // Unbinding sends the serial rather than the id, TDP2018A0001 for printer 101. The cloud
        // then clears boundUserId and the page shows its empty view.
        assertEquals("TDP2018A0001", cloud.lastRequest("/mobile/unbindprinter").get("printerSerialNumber"));
        assertTrue(printer("101").isNull("boundUserId"));
        // With the only printer gone, the count in AppContext drops from 1 to 0.
        assertEquals(0, AppContext.printerCount);
    }

    @Test
    public void aLongPressUnbindsToo() {
        View page = openPrinterList();
        row(list(page), 0).findViewById(R.id.listitem_net_printer_item).performLongClick();
        confirmLatestDialog();
        waitFor(() -> page.findViewById(R.id.rel_empty).getVisibility() == View.VISIBLE);
        assertTrue(printer("101").isNull("boundUserId"));
    }

    // rules and error paths

    @Test
    public void aListThatFailedToLoadIsRetriedByATap() throws IOException {
        // With the cloud stopped, the list load fails and the page shows a tappable disconnect
        // text in place of the list. After startCloud, one tap reloads it and the swipe container
        // is visible again.
        cloud.stop();
        View page = openPrinterList();
        TextView retry = page.findViewById(R.id.text_status_discon);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        startCloud(); // the network is back
        retry.performClick();
        assertEquals("Office", text(row(list(page), 0), R.id.listitem_net_printer_model));
        assertEquals(View.VISIBLE, page.findViewById(R.id.swipe_container).getVisibility());
    }

    @Test
    public void anOfflinePrinterIsNotOpened() throws IOException {
        // MKL2018C0003 is bound as a second printer, at row 1. Tapping that offline row shows the
        // connect-error toast and starts no activity.
        post("/mobile/bindprinter", "userId", "1", "printerSerialNumber", "MKL2018C0003", "printerAlias", "Garage");
        RecyclerView list = list(openPrinterList());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(list, 1).findViewById(R.id.listitem_net_printer_item).performClick();
        waitFor(() -> app.getString(R.string.str_connect_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aListThatFailsAfterTheAppIsLeftIsDropped() throws IOException {
        // The list request is held open on the returned socket. The socket is closed only after
        // the main screen is destroyed, so the call fails only then.
        ServerSocket held = holdCloudCalls();
        // the LAN page's bind and unbind in its onPause bring no late connection, as on Android
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        openPrinterList();
        // The full pause, stop and destroy chain runs before the held call is released. The test
        // has no assertion: it passes when nothing is thrown.
        main.pause().stop().destroy();
        held.close();
        closeScreens(); // the failure lands here, with no screen to show it
    }

    @Test
    public void aRowBoundInPlaceOfAnotherOpensWithItsOwnSettings() throws IOException {
        RecyclerView list = list(openPrinterList());
        // The cloud is changed outside the app: 101 is unbound and 102 bound as Lab. The single
        // row now stands for a different printer at the same position.
        post("/mobile/unbindprinter", "userId", "1", "printerSerialNumber", "TDP2018A0001");
        post("/mobile/bindprinter", "userId", "1", "printerSerialNumber", "TDP2018B0002", "printerAlias", "Lab");
        main.pause().resume(); // back to the app: the list loads again
        waitFor(() -> "Lab".equals(text(row(list, 0), R.id.listitem_net_printer_model)));
        row(list, 0).findViewById(R.id.listitem_net_printer_item).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        PrintItem printer = (PrintItem) shadowOf(app).getNextStartedActivity().getSerializableExtra("printerInfo");
        // The settings in the opened printer's extra must belong to 102, not to 101, which held
        // the row before.
        assertEquals("102", printer.getSettings().getPrinter().getId());
    }

    @Test
    public void aPrinterBoundInPlaceOfAnotherGetsItsOwnSettings() throws IOException {
        list(openPrinterList());
        settle(); // the tab's own load of the printers lands too
        ((ViewPager) main.get().findViewById(R.id.viewPager)).setCurrentItem(2, false); // the camera page
        assertNull(fragmentView(main.get(), NetPrinterListFragment.class)); // let go: only the tab reloads the printers
        post("/mobile/unbindprinter", "userId", "1", "printerSerialNumber", "TDP2018A0001");
        post("/mobile/bindprinter", "userId", "1", "printerSerialNumber", "TDP2018B0002", "printerAlias", "Lab");
        main.pause().resume(); // back to the app
        // The tab's reload on resume makes AppContext.currentPrinter the new printer 102, and its
        // settings must follow it.
        waitFor(() -> "102".equals(AppContext.currentPrinter.getId()));
        assertEquals("102", AppContext.currentPrinter.getSettings().getPrinter().getId()); // as the print settings read them
    }
}
