/*
 * Opens NetPrinterActivity from the printer list for an idle cloud printer, drives its control and
 * file-list fragments, then reads the effect from the cloud's JSON for that printer. The values
 * read are position, extruded amount, heater targets, fan, job and state. openControl waits for
 * the first "Operational" status before any control is used. The at and target helpers read nested
 * values, and optDouble gives NaN for a missing key, which equals no number, so a wait on it keeps
 * waiting. The error tests stop or redirect the cloud, or hold calls until the screen is
 * destroyed.
 */
package com.brirevan.tdprinter.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.NetPrinterActivity;
import com.brirevan.tdprinter.activities.PrintingActivity;
import com.brirevan.tdprinter.fragments.NetHandelControlFragment;
import com.brirevan.tdprinter.fragments.NetPrinterFileListFragment;
import com.brirevan.tdprinter.model.PrintHistory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

/** J4/J5: the control screen of an idle printer moves, heats and feeds it through the cloud, and prints its files. */
public class PrinterControlTest extends NetTestBase {

    /**
     * Set by openControl and read by the page helper and the status wait. Every test therefore
     * calls openControl first.
     */
    private NetPrinterActivity control;

    /** The control screen the printer list opens for its idle printer at the position, once its first status is in. */
    private ActivityController<NetPrinterActivity> openControl(int position) {
        Intent intent = tapPrinter(position);
        assertEquals(NetPrinterActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NetPrinterActivity> screen = show(NetPrinterActivity.class, intent);
        control = screen.get();
        // printerStatus is read straight from the activity. No control is touched until the first
        // poll has answered.
        waitFor(() -> "Operational".equals(control.printerStatus));
        return screen;
    }

    private View page(Class<? extends Fragment> type) {
        View page = fragmentView(control, type);
        assertNotNull("no " + type.getSimpleName(), page);
        return page;
    }

    private double at(String group, String key) {
        return at("101", group, key);
    }

    private double at(String printerId, String group, String key) {
        // Reads a number from a top-level object of the cloud's printer record, such as
        // position.x. A missing key gives NaN.
        return printer(printerId).optJSONObject(group).optDouble(key);
    }

    private double target(String heater) {
        // Heater targets sit under status.temperature.<heater>.target, with tool0 or bed as the
        // heater.
        return printer("101").optJSONObject("status").optJSONObject("temperature").optJSONObject(heater).optDouble("target");
    }

    @Test
    public void jogHomeAndExtrudeMoveThePrinter() {
        openControl(0);
        View panel = page(NetHandelControlFragment.class);
        // Each jog moves one unit: X plus gives x = 1 and Z minus gives z = -1. Homing X and Y
        // then resets x to 0 but leaves z at -1.
        panel.findViewById(R.id.buttonXPlus).performClick();
        panel.findViewById(R.id.buttonZMinus).performClick();
        waitFor(() -> at("position", "x") == 1 && at("position", "z") == -1);
        panel.findViewById(R.id.buttonHomeXyAxes).performClick();
        waitFor(() -> at("position", "x") == 0);
        assertEquals(-1, at("position", "z"), 0);
        panel.findViewById(R.id.textExtrudePlus).performClick();
        // Extrude plus adds 1 to tool0's extruded amount, and the command's success toast follows.
        waitFor(() -> at("extruded", "tool0") == 1);
        waitFor(() -> app.getString(R.string.command_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void temperaturesAndFanReachThePrinter() {
        openControl(0);
        // Before anything is set, the first status shows 25 for the nozzle.
        assertEquals("25", text(page(NetHandelControlFragment.class), R.id.text_toolATemperature));
        page(NetHandelControlFragment.class).findViewById(R.id.textTitle).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_tool0_target)).setText("200");
        ((EditText) popup.findViewById(R.id.et_bed_target)).setText("60");
        popup.findViewById(R.id.tv_temp_off).performClick(); // the switch shows the fan on: off,
        popup.findViewById(R.id.tv_temp_here).performClick(); // then on
        // Apply sends both targets and the fan at once. Fan on reaches the cloud as 255.
        popup.findViewById(R.id.tv_dialog_set_temp_apply).performClick();

        waitFor(() -> target("tool0") == 200 && target("bed") == 60 && printer("101").optInt("fan") == 255);
    }

    @Test
    public void aFileInAFolderOfTheCardIsPrinted() {
        openControl(0);
        RecyclerView files = page(NetPrinterFileListFragment.class).findViewById(R.id.listview);
        // The card's root lists two entries, the second being the folder parts. Opening it swaps
        // in the folder's two entries, with gear set.gcode first.
        waitFor(() -> files.getAdapter().getItemCount() == 2);
        assertEquals("parts", text(row(files, 1), R.id.listitem_net_file_name));
        row(files, 1).performClick();
        waitFor(() -> files.getAdapter().getItemCount() == 2 && "gear set.gcode".equals(text(row(files, 0), R.id.listitem_net_file_name)));

        row(files, 0).performClick();
        // Printing asks for confirmation. Once confirmed, the cloud state becomes Printing, with
        // the file as the job name.
        confirmLatestDialog();
        waitFor(() -> "Printing".equals(state("101")));
        assertEquals("gear set.gcode", printer("101").optJSONObject("job").optString("name"));
        // Allows up to 8 seconds for the screen's next status poll to see the print and open
        // PrintingActivity. Its record names the file in printerNumber.
        waitFor(8, () -> shadowOf(app).peekNextStartedActivity() != null); // the next status poll
        PrintHistory record = (PrintHistory) started(PrintingActivity.class).getSerializableExtra("printHisInfo");
        assertEquals("gear set.gcode", record.getPrinterNumber());
    }

    // rules and error paths

    @Test
    public void aTwoNozzlePrinterWithoutBedFeedsTheChosenNozzle() throws IOException {
        // Binds 102 as a second printer so it lands at row 1. Its panel shows a second tool and no
        // bed.
        post("/mobile/bindprinter", "userId", "1", "printerSerialNumber", "TDP2018B0002", "printerAlias", "Lab");
        openControl(1);
        View panel = page(NetHandelControlFragment.class);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.layoutSecondTool).getVisibility());
        waitFor(() -> app.getString(R.string.no_available).equals(text(panel, R.id.text_bedATemperature)));
        ((Spinner) panel.findViewById(R.id.spinnerTool)).setSelection(1); // nozzle 2
        // Idling the main looper delivers the spinner's selection before extruding, so the extrude
        // goes to tool1.
        shadowOf(Looper.getMainLooper()).idle();
        panel.findViewById(R.id.textExtrudePlus).performClick();
        waitFor(() -> at("102", "extruded", "tool1") == 1);
        // Only tool1 moved; tool0 stays at 0.
        assertEquals(0, at("102", "extruded", "tool0"), 0);
    }

    @Test
    public void anEmptiedNozzleTargetTurnsItsHeatingOff() {
        openControl(0);
        View panel = page(NetHandelControlFragment.class);
        panel.findViewById(R.id.textTitle).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_tool0_target)).setText("200");
        popup.findViewById(R.id.tv_dialog_set_temp_apply).performClick();
        waitFor(() -> target("tool0") == 200);

        // The popup view obtained on the first opening is edited again. Clearing the nozzle field
        // and applying sends a target of 0.
        panel.findViewById(R.id.textTitle).performClick();
        ((EditText) popup.findViewById(R.id.et_tool0_target)).setText("");
        popup.findViewById(R.id.tv_dialog_set_temp_apply).performClick();
        waitFor(() -> target("tool0") == 0);
    }

    @Test
    public void aFileListAnswerThatIsNoListShowsTheLoadError() {
        openControl(0);
        View page = page(NetPrinterFileListFragment.class);
        RecyclerView files = page.findViewById(R.id.listview);
        waitFor(() -> files.getAdapter().getItemCount() == 2);
        System.setProperty("tdprinter.cloud", cloud.url() + "/gone"); // every call gets the server's 404 page
        page.findViewById(R.id.refresh).performClick();
        // An answer that is not a list shows the error view, with the loading view hidden.
        waitFor(() -> page.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.loadingView).getVisibility());
    }

    @Test
    public void aPrinterThatStopsAnsweringEndsTheControlScreen() {
        openControl(0);
        cloud.stop();
        // 75 seconds covers the 60 s of twelve polls with room to spare. Finishing is expected to
        // come with the disconnected toast.
        waitFor(75, control::isFinishing); // twelve unanswered polls, five seconds apart
        assertTrue(ShadowToast.showedToast(app.getString(R.string.printer_disconnected)));
    }

    @Test
    public void aPrintRequestThatFailsAfterTheScreenIsLeftIsDropped() throws IOException {
        ActivityController<NetPrinterActivity> screen = openControl(0);
        RecyclerView files = page(NetPrinterFileListFragment.class).findViewById(R.id.listview);
        waitFor(() -> files.getAdapter().getItemCount() == 2);
        // Calls are held from here, so the print request sent on confirming stays open while the
        // screen is destroyed. Closing the socket then lets it fail with no screen.
        ServerSocket held = holdCloudCalls();
        row(files, 0).performClick();
        confirmLatestDialog();
        screen.pause().stop().destroy();
        held.close();
        closeScreens(); // the failure lands here, with no screen to show it
    }
}
