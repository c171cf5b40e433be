package com.brirevan.tdprinter.lan;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.LanPrintingActivity;
import com.brirevan.tdprinter.activities.PreparePrintActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** An idle printer's screen: the storage browser, manual control and the G-code console. */
public class PreparePrintTest extends LanTestBase {

    private ActivityController<PreparePrintActivity> prepare;

    @Before
    public void connectIdlePrinter() {
        storePrinter();
        prepare = openFromList(PreparePrintActivity.class);
    }

    @Test
    public void jogMovesTheHead() {
        waitFor(5, () -> prepare.get().findViewById(R.id.fragment_handle_control_x_plus_button) != null);
        prepare.get().findViewById(R.id.fragment_handle_control_x_plus_button).performClick();
        waitFor(10, () -> printer.position()[0] == 1f);
    }

    @Test
    public void sdCardFileTappedIsPrinted() {
        RecyclerView files = prepare.get().findViewById(R.id.fileList);
        waitFor(5, () -> row(files, "SDCard") != null);
        row(files, "SDCard").performClick();
        waitFor(10, () -> row(files, "benchy.gcode") != null);
        row(files, "benchy.gcode").performClick();
        confirmLatestDialog();

        switchTo(prepare, LanPrintingActivity.class);
        waitFor(10, () -> printer.state().equals("PRINTING"));
        assertEquals("1:/benchy.gcode", printer.selectedFile());
    }

    @Test
    public void consoleSendsALineAndShowsTheReply() throws InterruptedException {
        ((ViewPager) prepare.get().findViewById(R.id.vp_prepare_pager)).setCurrentItem(2);
        waitFor(5, () -> prepare.get().findViewById(R.id.et_command) != null);
        // An empty line is refused, but the tap starts the console's reader; the board's reader reads
        // the same socket, and a reply goes to whichever is waiting on it first.
        prepare.get().findViewById(R.id.ib_send).performClick();
        assertEquals(app.getString(R.string.toast_input_agin), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        ((EditText) prepare.get().findViewById(R.id.et_command)).setText("M105");
        prepare.get().findViewById(R.id.ib_send).performClick();

        RecyclerView log = prepare.get().findViewById(R.id.recyc_gcode_log);
        waitFor(10, () -> log.getChildCount() == 1
                && ((TextView) log.getChildAt(0).findViewById(R.id.response)).getText().toString().startsWith("ok T:"));
        assertEquals("M105", ((TextView) log.getChildAt(0).findViewById(R.id.command)).getText().toString());
    }

    private static View row(RecyclerView files, String name) {
        for (int i = 0; i < files.getChildCount(); i++) {
            View row = files.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_lan_file_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }
}
