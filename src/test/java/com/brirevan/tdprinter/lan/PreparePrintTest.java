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

import java.util.Arrays;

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
    public void consoleShowsEachCommandsOwnReply_andTheBoardPollsAgainAfterIt() throws InterruptedException {
        ViewPager pages = prepare.get().findViewById(R.id.vp_prepare_pager);
        pages.setCurrentItem(2);
        waitFor(5, () -> prepare.get().findViewById(R.id.et_command) != null);
        int before = printer.received().size();
        prepare.get().findViewById(R.id.ib_send).performClick();
        assertEquals(app.getString(R.string.toast_input_agin), ShadowToast.getTextOfLatestToast());
        command("G1 X12 F3000");
        RecyclerView log = prepare.get().findViewById(R.id.recyc_gcode_log);
        waitFor(10, () -> log.getAdapter().getItemCount() == 1 && reply(log, 0).equals("ok"));
        Thread.sleep(8000); // a round of the board's temperature polling, which the console pauses
        command("M114");
        waitFor(10, () -> log.getAdapter().getItemCount() == 2 && reply(log, 1).equals("ok\nX:12.00 Y:0.00 Z:0.00 E:0.00"));
        assertEquals("ok", reply(log, 0));
        assertEquals(Arrays.asList("G1 X12 F3000", "M114"), printer.received().subList(before, printer.received().size()));

        pages.setCurrentItem(1);
        waitFor(15, () -> printer.received().lastIndexOf("M105") > before);
    }

    private void command(String line) {
        ((EditText) prepare.get().findViewById(R.id.et_command)).setText(line);
        prepare.get().findViewById(R.id.ib_send).performClick();
    }

    private static String reply(RecyclerView log, int position) {
        return text(row(log, position, View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)), R.id.response).trim();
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
