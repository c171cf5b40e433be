/*
 * Tests of PrintingActivity against the fake cloud, each with printer 101 as the subject. A print
 * is started by posting to the cloud's SD-file endpoint, not through the UI. The screen then opens
 * with the intent that tapping row 0 of the printer list yields. The screen learns of changes only
 * by polling, with the first poll five seconds in, so waits that need a poll use the larger limit
 * 8. The action button opens a popup whose entries text01, text02 and text03 lead to the manual
 * controls, pause and cancel. A local PrintHistoryDao record of the job lives until the finished
 * dialog is confirmed.
 */
package com.brirevan.tdprinter.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.HandleConfigPrinterActivity;
import com.brirevan.tdprinter.activities.PrintingActivity;
import com.brirevan.tdprinter.db.PrintHistoryDao;
import com.brirevan.tdprinter.model.PrintHistory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** J6: a print running on a cloud printer is watched, paused and cancelled from its screen. */
public class PrintingTest extends NetTestBase {

    @Test
    public void aPrintIsShownPausedAndCancelled() throws IOException {
        // Posting first puts the printer into a running job before the screen exists, so the
        // screen's first poll already sees it.
        post("/mobile/operateprinterprintsdcardfile", "userId", "1", "printerId", "101", "filePath", "/tetra.gcode");
        Activity printing = show(PrintingActivity.class, tapPrinter(0)).get();
        View screen = printing.getWindow().getDecorView();
        // The limit 8 leaves room past the five seconds before that first poll.
        waitFor(8, () -> "10%".equals(text(screen, R.id.printing_state_percent))); // the first poll, five seconds on
        assertEquals("tetra.gcode", text(screen, R.id.printing_state_name));
        assertEquals("00:03:00", text(screen, R.id.printing_state_time)); // a tenth of its half hour

        printing.findViewById(R.id.printing_tv_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text02).performClick(); // pause
        // The cloud's state changes as soon as the popup entry is tapped. The screen's own label
        // follows only on a later poll, which is why there are two waits.
        waitFor(() -> "Paused".equals(state("101")));
        waitFor(8, () -> app.getString(R.string.pause).equals(text(screen, R.id.tv_printer_name)));

        printing.findViewById(R.id.printing_tv_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text03).performClick(); // cancel
        // Cancel asks for confirmation. Only after that does the cloud return the printer to
        // "Operational" and the screen finish with the printer_canceled toast.
        confirmLatestDialog();
        waitFor(() -> "Operational".equals(state("101")));
        waitFor(8, printing::isFinishing);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.printer_canceled)));
    }

    @Test
    public void whilePausedTheManualControlsOpenUntilThePrintGoesOn() throws IOException {
        post("/mobile/operateprinterprintsdcardfile", "userId", "1", "printerId", "101", "filePath", "/tetra.gcode");
        // Pausing before the screen opens makes its first poll show the pause label.
        post("/mobile/operaprinterjob", "userId", "1", "printerId", "101", "command", "pause");
        Activity printing = show(PrintingActivity.class, tapPrinter(0)).get();
        waitFor(8, () -> app.getString(R.string.pause).equals(text(printing.getWindow().getDecorView(), R.id.tv_printer_name)));

        printing.findViewById(R.id.printing_tv_button).performClick();
        // While paused, text01 opens the manual controls, which load the printer's target
        // temperature of 210.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text01).performClick();
        Activity controls = show(HandleConfigPrinterActivity.class, started(HandleConfigPrinterActivity.class)).get();
        waitFor(() -> "210".equals(text(controls.getWindow().getDecorView(), R.id.tv_e1_target_temp)));

        post("/mobile/operaprinterjob", "userId", "1", "printerId", "101", "command", "pause"); // resumed on the printer
        // The controls screen closes by itself once it sees the print going on, with no tap from
        // the user.
        waitFor(8, controls::isFinishing);
    }

    // rules

    @Test
    public void aFinishedPrintEndsTheScreenAndItsLocalRecord() throws IOException {
        post("/mobile/operateprinterprintsdcardfile", "userId", "1", "printerId", "101", "filePath", "/tetra.gcode");
        Activity printing = show(PrintingActivity.class, tapPrinter(0)).get();
        // One poll gave 10 % in the first test, so each read moves the job a tenth: nine reads
        // make 90 %, and the screen's next poll reaches 100 %.
        for (int i = 0; i < 9; i++) {
            get("/mobile/listprintinginfo?userId=1&printerId=101"); // watched on another phone: 90 %
        }
        waitFor(8, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("100%", text(printing.getWindow().getDecorView(), R.id.printing_state_percent));
        // The local record stays while the finished dialog is up. Confirming both closes the
        // screen and removes the record.
        assertEquals(1, new PrintHistoryDao(app).findByPrinterId("101").size());
        confirmLatestDialog();
        assertTrue(printing.isFinishing());
        assertTrue(new PrintHistoryDao(app).findByPrinterId("101").isEmpty());
    }

    @Test
    public void aPrintEndingOnThePrinterAfterAnEarlierCancelIsReportedFinished() throws IOException {
        post("/mobile/operateprinterprintsdcardfile", "userId", "1", "printerId", "101", "filePath", "/tetra.gcode");
        // The same intent is reused for both screens, so the second one opens with whatever the
        // first left behind.
        Intent intent = tapPrinter(0);
        Activity first = show(PrintingActivity.class, intent).get();
        first.findViewById(R.id.printing_tv_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text03).performClick();
        confirmLatestDialog();
        waitFor(8, first::isFinishing);

        post("/mobile/operateprinterprintsdcardfile", "userId", "1", "printerId", "101", "filePath", "/tetra.gcode");
        Activity second = show(PrintingActivity.class, intent).get();
        for (int i = 0; i < 10; i++) {
            get("/mobile/listprintinginfo?userId=1&printerId=101"); // watched to its end on another phone
        }
        // After ten reads the job is at 100 % before the second screen polls. The finished dialog
        // must still show and the screen must stay open for it, despite the earlier cancel.
        waitFor(8, () -> ShadowDialog.getLatestDialog().isShowing());
        assertFalse(second.isFinishing());
    }

    @Test
    public void aPrintThatEndedWhileAwayIsReportedOnce() {
        // A record for a printer with no running job means a print ended while no screen watched
        // it. The list then marks the intent "isAreadyComplete", and the dialog shows at once,
        // before any poll.
        new PrintHistoryDao(app).insertHistory(new PrintHistory(-1L, "101", "tetra.gcode", "", ""));
        Intent intent = tapPrinter(0);
        assertTrue(intent.getBooleanExtra("isAreadyComplete", false));
        Activity printing = show(PrintingActivity.class, intent).get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirmLatestDialog();
        assertTrue(printing.isFinishing());
        // Confirming clears the record, so the same print is not reported a second time.
        assertTrue(new PrintHistoryDao(app).findByPrinterId("101").isEmpty());
    }
}
