/*
 * Checks the LAN bind screen end to end against the printer server that LanTestBase starts on
 * 127.0.0.1. fill opens BindLanDeviceActivity and types every value through LanParamsActivity,
 * whose result enter hands back by hand. A save then either finishes the screen and writes a
 * PrinterInfo through LanPrinterDao, or leaves the screen open with a toast. waitFor here counts
 * wall-clock seconds, because saving talks to the printer over a socket.
 */
package com.brirevan.tdprinter.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.BindLanDeviceActivity;
import com.brirevan.tdprinter.activities.LanParamsActivity;
import com.brirevan.tdprinter.db.LanPrinterDao;
import com.brirevan.tdprinter.model.PrinterInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Binding a LAN printer: the bind screen, its parameter editor and the nozzle-count popup. */
public class BindLanDeviceTest extends LanTestBase {

    @Test
    public void printerIsSavedWithWhatTheUserChose() {
        BindLanDeviceActivity bind = fill();
        bind.findViewById(R.id.lan_device_search_layout).performClick();
        // The search row opens a popup, and value2 in it is the choice that is later stored as
        // indicatorAmount 2.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_lan_printer_params_value2).performClick();
        bind.findViewById(R.id.lan_device_save_layout).performClick();
        waitFor(10, bind::isFinishing);

        PrinterInfo saved = new LanPrinterDao(app).getAll().get(0);
        assertEquals("Bench", saved.name);
        assertEquals("127.0.0.1", saved.ipAddress);
        // No port was typed, so 8080 is what the screen fills in by itself.
        assertEquals(8080, saved.port);
        assertEquals(2, saved.indicatorAmount);
        // The first and fourth typed values, 200 and 100, land in preHeatEtemp and highHeatBtemp.
        assertEquals(200f, saved.preHeatEtemp, 0f);
        assertEquals(100f, saved.highHeatBtemp, 0f);
    }

    @Test
    public void unreachablePrinterIsNotSaved() throws IOException {
        // The server is stopped before anything is typed, so the save cannot connect and nothing
        // is written.
        printer.stop();
        BindLanDeviceActivity bind = fill();
        bind.findViewById(R.id.lan_device_save_layout).performClick();
        waitFor(10, () -> app.getString(R.string.error_cannot_connect_remote_device).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertTrue(new LanPrinterDao(app).getAll().isEmpty());
    }

    @Test
    public void signedInUserCannotBindTheSameAddressTwice() {
        logIn("1", "maker01");
        BindLanDeviceActivity first = fill();
        first.findViewById(R.id.lan_device_save_layout).performClick();
        waitFor(10, first::isFinishing);

        BindLanDeviceActivity second = fill();
        second.findViewById(R.id.lan_device_save_layout).performClick();
        // Asserted straight after the click with no wait, so the duplicate is refused before any
        // connection is made.
        assertEquals(app.getString(R.string.error_device_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new LanPrinterDao(app).getAll().size());
    }

    /** The bind screen as the equipment menu opens it, with name, address and the four temperatures typed. */
    private BindLanDeviceActivity fill() {
        // isEdit false opens the screen as for a new printer.
        BindLanDeviceActivity bind = open(BindLanDeviceActivity.class, new Intent().putExtra("isEdit", false));
        enter(bind, R.id.lan_device_bind_name_layout, "Bench");
        enter(bind, R.id.lan_device_bind_address_layout, "127.0.0.1");
        enter(bind, R.id.first_param_layout, "200");
        enter(bind, R.id.second_param_layout, "60");
        enter(bind, R.id.third_param_layout, "260");
        enter(bind, R.id.fourth_param_layout, "100");
        return bind;
    }

    private void enter(BindLanDeviceActivity bind, int row, String value) {
        bind.findViewById(row).performClick();
        // The row click starts the editor for a result, and taking that request yields the intent
        // to open the editor with.
        ShadowActivity.IntentForResult request = shadowOf(bind).getNextStartedActivityForResult();
        LanParamsActivity params = open(LanParamsActivity.class, request.intent);
        ((EditText) params.findViewById(R.id.value_edit)).setText(value);
        params.findViewById(R.id.confirm_layout).performClick();
        // Must come after the confirm click, which sets the editor's result that is then handed
        // back to the bind screen.
        shadowOf(bind).receiveResult(request.intent, shadowOf(params).getResultCode(), shadowOf(params).getResultIntent());
    }
}
