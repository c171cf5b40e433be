/*
 * Tests of StlPrepareSettingActivity, opened by openSettings with a scale. The screen loads the
 * printer's slicing arguments. Start print first checks that the printer is free, then posts a
 * slice to /mobile/sliceing with the arguments as a JSON object keyed by number. It polls for the
 * result, sends the G-code job to the printer, and records the print both on the cloud and in
 * PrintHistoryDao. It ends by starting PrintingActivity with "printerInfo" and "printHisInfo". The
 * other tests cover a printer that is already busy, and a slice cancelled and then started again.
 */
package com.brirevan.tdprinter.stl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.PrintingActivity;
import com.brirevan.tdprinter.activities.StlPrepareSettingActivity;
import com.brirevan.tdprinter.db.PrintHistoryDao;
import com.brirevan.tdprinter.model.PrintHistory;
import com.brirevan.tdprinter.model.PrintItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J4: the printer's slicing arguments load, Start print slices on the cloud and the printing screen follows. */
public class StlPrepareSettingTest extends StlTestBase {

    @Test
    public void startPrintSlicesOnTheCloudAndOpensPrinting() throws Exception {
        // The scale 2.0 given here comes back as parameter "0" in the slice request.
        StlPrepareSettingActivity settings = openSettings(2.0f);
        assertEquals("0.2", ((TextView) settings.findViewById(R.id.tv_layer_thickness_value)).getText().toString());

        settings.findViewById(R.id.stl_prepare_start_print).performClick();
        // the app polls the slice result and then the printer every 5 s
        waitFor(20, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = started(PrintingActivity.class);
        // the printer's heaters as the printing screen gets them: no second nozzle on 101
        assertEquals(-1f, ((PrintItem) next.getSerializableExtra("printerInfo")).getHeater().getTemperature(), 0);

        Map<String, String> slice = cloud.lastRequest("/mobile/sliceing");
        assertEquals("101", slice.get("printerId"));
        assertEquals("1002", slice.get("modelFileId"));
        // The parameters travel as a JSON string inside the form field, so they are parsed before
        // the checks.
        JSONObject parameters = new JSONObject(slice.get("parameters"));
        assertEquals("2.0", parameters.getString("0"));
        assertEquals("210", parameters.getString("19"));
        assertEquals("buildplate", parameters.getString("8"));
        JSONObject job = cloud.printer("101").getJSONObject("job");
        // The printer's job takes the sliced G-code name, while the local record below keeps the
        // model's .stl name.
        assertEquals("spice_rack.gcode", job.getString("name"));
        assertEquals("1002", cloud.lastRequest("/mobile/createprinthistory").get("modelFileId"));

        List<PrintHistory> local = new PrintHistoryDao(app).findByPrinterId("101");
        assertEquals(1, local.size());
        assertEquals("spice_rack.stl", local.get(0).getPrinterNumber());
        // Equal ids show that the printing screen receives the very record just stored.
        assertEquals(local.get(0).getId(), ((PrintHistory) next.getSerializableExtra("printHisInfo")).getId());
    }

    @Test
    public void printerAlreadyPrintingIsRefused() throws Exception {
        StlPrepareSettingActivity settings = openSettings(1.0f);
        // The printer turns busy after the screen has loaded, so the refusal comes from the check
        // made at Start print. No slice request is sent.
        post("/mobile/operateprinterprintsdcardfile", "userId", "1", "printerId", "101", "filePath", "/tetra.gcode");
        settings.findViewById(R.id.stl_prepare_start_print).performClick();
        waitFor(() -> app.getString(R.string.printing_is_already_in_progress).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(cloud.lastRequest("/mobile/sliceing"));
    }

    /** Cancel while slicing stops it on the cloud; a new Start print after that still gets to printing. */
    @Test
    public void cancelledSliceCanBeStartedAgain() throws Exception {
        StlPrepareSettingActivity settings = openSettings(1.0f);
        settings.findViewById(R.id.stl_prepare_start_print).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Cancel is tapped only once the dialog reads "slicing", so there is a slice on the cloud
        // to stop.
        waitFor(() -> app.getString(R.string.slicing).equals(shadowOf(progress).getMessage().toString()));
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmation dialog appear before confirmLatestDialog picks it up.
        shadowOf(Looper.getMainLooper()).idle();
        confirmLatestDialog();
        waitFor(() -> app.getString(R.string.cancel_slice_complete).equals(ShadowToast.getTextOfLatestToast()));
        // A null "slicing" on the cloud printer shows the cancel reached the cloud. The second
        // Start print must then get through to printing as before.
        assertTrue(cloud.printer("101").isNull("slicing"));

        settings.findViewById(R.id.stl_prepare_start_print).performClick();
        waitFor(20, () -> shadowOf(app).peekNextStartedActivity() != null);
        started(PrintingActivity.class);
    }
}
