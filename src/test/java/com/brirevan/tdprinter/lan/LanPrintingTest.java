/*
 * printerDoes first sends lines to the printer so it is already printing, which makes a tap in the
 * list open LanPrintingActivity. The tests then work that screen's control-panel popup or move on
 * to LanHandleConfigActivity through switchTo. Percent text, the server's state and the screen
 * finishing are all awaited with wall-clock waitFor, since replies arrive on socket and board
 * threads.
 */
package com.brirevan.tdprinter.lan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.LanHandleConfigActivity;
import com.brirevan.tdprinter.activities.LanPrintingActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

/** A printer that prints: the print screen the list opens, its control panel and manual control while paused. */
public class LanPrintingTest extends LanTestBase {

    @Test
    public void printShowsProgress_pausesResumesAndStops() throws IOException {
        // Sent before the app connects, these lines leave the printer printing when the list is
        // tapped.
        printerDoes("M23 UDisk/cube.gcode\nM24\n");
        storePrinter();
        LanPrintingActivity printing = openFromList(LanPrintingActivity.class).get();
        TextView percent = printing.findViewById(R.id.tv_lp_propercent);
        // Progress counts as shown once the text leaves 0%.
        waitFor(30, () -> !percent.getText().toString().equals("0%"));
        assertTrue(percent.getText().toString().endsWith("%"));

        printing.findViewById(R.id.tv_lp_print).performClick();
        View panel = shadowOf(app).getLatestPopupWindow().getContentView();
        // text02 both pauses and resumes, so the same view is clicked twice.
        TextView pauseResume = panel.findViewById(R.id.text02);
        pauseResume.performClick();
        waitFor(10, () -> printer.state().equals("PAUSE"));
        // The label switches to the isWifi string only after the pause is seen, and the next click
        // resumes the print.
        waitFor(15, () -> pauseResume.getText().toString().equals(app.getString(R.string.isWifi)));
        pauseResume.performClick();
        waitFor(10, () -> printer.state().equals("PRINTING"));

        // text03 asks to stop; after confirming, the printer goes IDLE and the print screen
        // finishes.
        panel.findViewById(R.id.text03).performClick();
        confirmLatestDialog();
        waitFor(10, () -> printer.state().equals("IDLE"));
        waitFor(15, printing::isFinishing);
    }

    @Test
    public void pausedPrintIsHomedAndJoggedByHand() throws IOException {
        // The extra lines pause the print with X moved off its start, so X can read exactly 1 only
        // after the home press and then one plus step.
        printerDoes("M23 UDisk/cube.gcode\nM24\nM25\nG1 X50\n");
        storePrinter();
        ActivityController<LanPrintingActivity> printing = openFromList(LanPrintingActivity.class);
        printing.get().findViewById(R.id.tv_lp_print).performClick();
        // text01 in the panel opens manual control.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text01).performClick();

        LanHandleConfigActivity control = switchTo(printing, LanHandleConfigActivity.class).get();
        control.findViewById(R.id.homeButton).performClick();
        control.findViewById(R.id.axis1Plus).performClick();
        waitFor(20, () -> printer.position()[0] == 1f);
        assertTrue(printer.received().contains("G28"));
    }
}
