/*
 * Drives the printer-binding screen under Robolectric against the test cloud, then reads what the
 * cloud recorded. Each test reaches BindingDeviceActivity in its own way: from the hub's add menu,
 * from the bind options' manual choice, or through CaptureActivity decoding a scan. It then fills
 * the serial and alias through fillIn and clicks bind. Success shows as the printer's boundUserId
 * on the cloud, the screen finishing, and its result passed by hand with receiveResult to the
 * screen that started it. The error tests check the toasts and that the screen stays open.
 */
package com.brirevan.tdprinter.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.BindOptionActivity;
import com.brirevan.tdprinter.activities.BindingDeviceActivity;
import com.brirevan.tdprinter.scan.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** J3/J9: a printer is bound by its serial, typed or scanned; the cloud holds it for the user. */
public class BindPrinterTest extends NetTestBase {

    /** Types the serial, moves on to the alias (which looks the serial up) and types the alias. */
    private static void fillIn(Activity bind, String serial, String alias) {
        // The serial field takes focus before its text is set, so the later focus move to the
        // alias counts as leaving it. The tests below wait on that lookup's outcome: the type
        // name, the status icon or the invalid-serial toast.
        EditText serialInput = bind.findViewById(R.id.serial_number_input);
        serialInput.requestFocus();
        serialInput.setText(serial);
        bind.findViewById(R.id.device_alias_input).requestFocus();
        ((EditText) bind.findViewById(R.id.device_alias_input)).setText(alias);
    }

    @Test
    public void bindingFromTheHubAddsThePrinterToTheList() {
        // The logged-in user starts with one bound printer, so a count of one shows the list has
        // loaded before the add menu is used. The bind later raises it to two.
        RecyclerView list = openPrinterList().findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        main.get().findViewById(R.id.layout_add).performClick();
        // The add button opens a popup menu. Its scan-login item starts BindingDeviceActivity,
        // which started() then takes from the started-activity queue.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.scanLoginMenuItem).performClick();
        Activity bind = show(BindingDeviceActivity.class, started(BindingDeviceActivity.class)).get();

        fillIn(bind, "TDP2018B0002", "Lab");
        // The type name filling in shows the serial lookup succeeded. The status icon is visible
        // here, unlike in the unknown-serial test, where it stays gone.
        waitFor(() -> "TD-300 Duo".equals(text(bind.getWindow().getDecorView(), R.id.type_name_text)));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.status_icon).getVisibility());
        bind.findViewById(R.id.bind_button).performClick();
        waitFor(bind::isFinishing);
        // User 1 is the account the base class logs in, so the cloud now holds printer 102 for it.
        assertEquals("1", printer("102").optString("boundUserId"));

        // Pausing and resuming the main screen makes the list load again. Row 1 is the new
        // printer, shown by its alias.
        main.pause().resume(); // back on the list
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Lab", text(row(list, 1), R.id.listitem_net_printer_model));
    }

    @Test
    public void theManualPathOfTheBindOptionsBindsTheFirstPrinter() {
        // User 3 binds printer 102, and AppContext.currentPrinterId is expected to point at it
        // afterward.
        logIn("3", "printfan");
        Activity options = show(BindOptionActivity.class, new Intent()).get();
        options.findViewById(R.id.manual_bind).performClick();
        Intent manual = started(BindingDeviceActivity.class);
        Activity bind = show(BindingDeviceActivity.class, manual).get();

        fillIn(bind, "TDP2018B0002", "Lab");
        bind.findViewById(R.id.bind_button).performClick();
        waitFor(bind::isFinishing);
        assertEquals("102", AppContext.currentPrinterId);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The bind screen's OK result is passed back to the options screen by hand, and that alone
        // finishes it.
        shadowOf(options).receiveResult(manual, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertTrue(options.isFinishing()); // back to the model that wanted a printer
    }

    @Test
    public void aScannedPrinterCodeFillsInTheSerial() {
        Activity bind = show(BindingDeviceActivity.class, new Intent()).get();
        bind.findViewById(R.id.scan_button).performClick();
        Intent scan = started(CaptureActivity.class);
        CaptureActivity capture = show(CaptureActivity.class, scan).get();

        // The decoded text is lines separated by CRLF. Its second line is the serial the bind
        // screen should show once the capture result is passed back.
        capture.handleDecode("TDPRINTER\r\nTDP2018B0002\r\nABC123\r\nTD-300 Duo", null);
        assertTrue(capture.isFinishing());
        shadowOf(bind).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("TDP2018B0002", text(bind.getWindow().getDecorView(), R.id.serial_number_input));
    }

    // rules and error paths

    @Test
    public void anUnknownSerialIsRefused() {
        Activity bind = show(BindingDeviceActivity.class, new Intent()).get();
        // TDP0000X9999 is not among the cloud's printers. Leaving the field shows the
        // invalid-serial toast and the status icon stays gone.
        fillIn(bind, "TDP0000X9999", "Lab");
        waitFor(() -> app.getString(R.string.invalid_serial_number).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, bind.findViewById(R.id.status_icon).getVisibility());

        bind.findViewById(R.id.bind_button).performClick();
        // The click checks the serial again beside the bind request: their toasts come in either order.
        waitFor(() -> ShadowToast.showedToast("Unknown serial number"));
        // A refused bind leaves the screen open.
        assertFalse(bind.isFinishing());
    }

    @Test
    public void aPrinterBoundToSomeoneElseIsRefused() {
        // Printer 101 (serial TDP2018A0001) is bound to user 1. So for user 2 the lookup succeeds,
        // the bind is refused, and the owner stays 1.
        logIn("2", "designer");
        Activity bind = show(BindingDeviceActivity.class, new Intent()).get();
        fillIn(bind, "TDP2018A0001", "Mine");
        waitFor(() -> bind.findViewById(R.id.status_icon).getVisibility() == View.VISIBLE);
        bind.findViewById(R.id.bind_button).performClick();
        waitFor(() -> "This printer is already bound".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertEquals("1", printer("101").optString("boundUserId"));
    }

    @Test
    public void anInterruptedCameraPermissionRequestLeavesTheScreenOpen() {
        Activity bind = show(BindingDeviceActivity.class, new Intent()).get();
        // Passes request code 18 with empty permission and grant arrays. There is no grant result
        // to read, and the test only requires that the screen does not finish.
        bind.onRequestPermissionsResult(18, new String[0], new int[0]); // no results: the request was cut short
        assertFalse(bind.isFinishing());
    }

    @Test
    public void aScannedSmartLinkFromTheBindOptionsOpensBindingWithItsSerial() throws Exception {
        String payload = "TDP$$$\r\nTDP2018B0002\r\nABC123\r\nTD-300 Duo";
        // The link carries the payload Base64-encoded and then URL-encoded in its f parameter.
        // CaptureActivity has to undo both to reach the serial on the payload's second line.
        String link = "http://qr.smart.jd.com/?f=" + URLEncoder.encode(
                Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        // With a from_page extra of 5, a decoded link starts BindingDeviceActivity with the serial
        // as codedContent and fromScanCode 3, as asserted below.
        CaptureActivity capture = show(CaptureActivity.class, new Intent().putExtra("from_page", 5)).get();

        capture.handleDecode(link, null);
        Intent bind = started(BindingDeviceActivity.class);
        assertEquals("TDP2018B0002", bind.getStringExtra("codedContent"));
        assertEquals(3, bind.getIntExtra("fromScanCode", 0));
        Activity binding = show(BindingDeviceActivity.class, bind).get();
        assertEquals("TDP2018B0002", text(binding.getWindow().getDecorView(), R.id.serial_number_input));

        ((EditText) binding.findViewById(R.id.device_alias_input)).setText("Lab");
        binding.findViewById(R.id.bind_button).performClick();
        waitFor(binding::isFinishing);
        // The bind screen's result goes back to the capture screen, which then finishes itself
        // with result code 1.
        shadowOf(capture).receiveResult(bind, shadowOf(binding).getResultCode(), shadowOf(binding).getResultIntent());
        assertTrue(capture.isFinishing());
        assertEquals(1, shadowOf(capture).getResultCode()); // the bind options close on it
        assertEquals("1", printer("102").optString("boundUserId"));
    }
}
