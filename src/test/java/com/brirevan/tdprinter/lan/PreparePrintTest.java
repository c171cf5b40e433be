/*
 * connectIdlePrinter stores the printer and taps it in the list, so each test begins on
 * PreparePrintActivity. Each test then works one part of it: the jog buttons, the printer's file
 * list, the G-code console page, or a local file sent through TransFileService. Results are
 * checked on the printer server (position, state, received lines, stored file) and on the screen,
 * using wall-clock waitFor. send, row and reply are shared by the tests below.
 */
package com.brirevan.tdprinter.lan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.LanPrintingActivity;
import com.brirevan.tdprinter.activities.PreparePrintActivity;
import com.brirevan.tdprinter.service.TransFileService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** An idle printer's screen: the storage browser and a local file sent to it, manual control and the G-code console. */
public class PreparePrintTest extends LanTestBase {

    /**
     * Set before each test and shared by every test and helper in the class.
     */
    private ActivityController<PreparePrintActivity> prepare;

    @Before
    public void connectIdlePrinter() {
        storePrinter();
        prepare = openFromList(PreparePrintActivity.class);
    }

    @Test
    public void jogMovesTheHead() {
        // The handle-control page may not be built yet, so the test waits until the button exists.
        waitFor(5, () -> prepare.get().findViewById(R.id.fragment_handle_control_x_plus_button) != null);
        prepare.get().findViewById(R.id.fragment_handle_control_x_plus_button).performClick();
        // A single press must put X at exactly 1.
        waitFor(10, () -> printer.position()[0] == 1f);
    }

    @Test
    public void sdCardFileTappedIsPrinted() {
        RecyclerView files = prepare.get().findViewById(R.id.fileList);
        // Rows appear only after the printer answers, so each level of the listing is awaited
        // before it is clicked.
        waitFor(5, () -> row(files, "SDCard") != null);
        row(files, "SDCard").performClick();
        waitFor(10, () -> row(files, "benchy.gcode") != null);
        row(files, "benchy.gcode").performClick();
        // Confirming the file starts the print, which makes the screen start LanPrintingActivity.
        confirmLatestDialog();

        switchTo(prepare, LanPrintingActivity.class);
        waitFor(10, () -> printer.state().equals("PRINTING"));
        // The SDCard file is selected on the printer as 1:/benchy.gcode.
        assertEquals("1:/benchy.gcode", printer.selectedFile());
    }

    @Test
    public void consoleShowsEachCommandsOwnReply_andTheBoardPollsAgainAfterIt() throws InterruptedException {
        ViewPager pages = prepare.get().findViewById(R.id.vp_prepare_pager);
        // Page index 2 holds the console.
        pages.setCurrentItem(2);
        waitFor(5, () -> prepare.get().findViewById(R.id.et_command) != null);
        // The received count is taken here, so later checks see only lines sent from this test
        // onward.
        int before = printer.received().size();
        prepare.get().findViewById(R.id.ib_send).performClick();
        // An empty command gives a toast, and the subList check below shows it sent nothing.
        assertEquals(app.getString(R.string.toast_input_agin), ShadowToast.getTextOfLatestToast());
        command("G1 X12 F3000");
        RecyclerView log = prepare.get().findViewById(R.id.recyc_gcode_log);
        waitFor(10, () -> log.getAdapter().getItemCount() == 1 && reply(log, 0).equals("ok"));
        Thread.sleep(8000); // a round of the board's temperature polling, which the console pauses
        command("M114");
        // The second reply carries the position left by the first command, X at 12.
        waitFor(10, () -> log.getAdapter().getItemCount() == 2 && reply(log, 1).equals("ok\nX:12.00 Y:0.00 Z:0.00 E:0.00"));
        assertEquals("ok", reply(log, 0));
        // Exactly these two lines arrive after the mark, so no polling line was interleaved while
        // the console page was shown.
        assertEquals(Arrays.asList("G1 X12 F3000", "M114"), printer.received().subList(before, printer.received().size()));

        pages.setCurrentItem(1);
        // Leaving the console lets M105 reach the printer again after the mark.
        waitFor(15, () -> printer.received().lastIndexOf("M105") > before);
    }

    @Test
    public void localFileSentFromTheFilesPageLiesOnThePrinter() throws IOException {
        StringBuilder gcode = new StringBuilder("G28\nM104 S200\n");
        // Two header lines plus 150 generated moves make the file large enough for its compressed
        // form to pass 2048 bytes.
        for (int i = 0; i < 150; i++) {
            gcode.append("G1 X").append(i).append(".5 Y").append(i * 2).append(" E").append(i).append(".25 F3000\n");
        }
        byte[] compressed = send(gcode.append("; end\n; of file\n").toString());
        assertTrue(compressed.length > 2048);
        // The compressed file kept locally must match, byte for byte, what the printer stored
        // under SDCard/cube.gco.
        assertArrayEquals(compressed, printer.file("SDCard/cube.gco"));
        assertEquals("100.0%", text(prepare.get(), R.id.tv_compress_progress));
    }

    @Test
    public void aMessageLineKeepsItsLettersAsTextAndMayBeBlank() throws IOException {
        // "PRINTING " is 9 bytes, and Arrays.copyOf pads it with 7 zero bytes to the 16 the record
        // holds.
        byte[] message = Arrays.copyOf("PRINTING ".getBytes(), 16);
        // 22 bytes is 3 + 16 for the first line plus 3 for the all-space second line; byte 20
        // stays zero.
        byte[] expected = new byte[22];
        expected[0] = (byte) 0x82; // M and the message
        expected[1] = (byte) 0x80;
        expected[2] = 117;
        System.arraycopy(message, 0, expected, 3, 16);
        expected[19] = (byte) 0x82; // M alone: no text follows
        expected[21] = 117;
        assertArrayEquals(expected, send("M117 PRINTING\nM117   \n"));
    }

    /** Writes the G-code as cube.gcode, sends it from the files page and returns the compressed file once it lies on the printer. */
    private byte[] send(String gcode) throws IOException {
        // Local model files live in 3DPrinter/modelfile on external storage, where the compressed
        // cube.gco is also written.
        File folder = new File(Environment.getExternalStorageDirectory(), "3DPrinter/modelfile");
        folder.mkdirs();
        Files.write(new File(folder, "cube.gcode").toPath(), gcode.getBytes());

        prepare.get().findViewById(R.id.tv_send_file).performClick();
        ListView choice = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the first entry of the list dialog that the send button opens.
        choice.performItemClick(null, 0, 0);
        Intent transfer = null;
        // Keeps the last TransFileService intent among the started services; it stays null if none
        // was started.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            transfer = started.getComponent().getClassName().equals(TransFileService.class.getName()) ? started : transfer;
        }
        // A started service does not run by itself here, so it is built with that intent and its
        // start command is called directly.
        Robolectric.buildService(TransFileService.class, transfer).create().startCommand(0, 1);

        // The file list is rebuilt after the upload, and its third row must read cube.gco once the
        // transfer is done.
        RecyclerView files = prepare.get().findViewById(R.id.fileList);
        // SDCard (the folder the printer lists first) holds benchy.gcode, models and the file written
        waitFor(30, () -> files.getAdapter().getItemCount() == 3
                && text(row(files, 2, View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)), R.id.tv_lan_file_name).equals("cube.gco"));
        return Files.readAllBytes(new File(folder, "cube.gco").toPath());
    }

    private void command(String line) {
        ((EditText) prepare.get().findViewById(R.id.et_command)).setText(line);
        prepare.get().findViewById(R.id.ib_send).performClick();
    }

    private static String reply(RecyclerView log, int position) {
        // Trimmed, so a trailing newline in the reply does not break the comparison; the measure
        // spec is an exact width of 1920.
        return text(row(log, position, View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)), R.id.response).trim();
    }

    /**
     * Looks only at rows that are currently attached and returns null when none matches, so it can
     * be polled inside waitFor.
     */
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
