package com.brirevan.tdprinter.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.PrintingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** J6: a print running on a cloud printer is watched, paused and cancelled from its screen. */
public class PrintingTest extends NetTestBase {

    @Test
    public void aPrintIsShownPausedAndCancelled() throws IOException {
        post("/mobile/operateprinterprintsdcardfile", "userId", "1", "printerId", "101", "filePath", "/tetra.gcode");
        Activity printing = show(PrintingActivity.class, tapPrinter(0)).get();
        View screen = printing.getWindow().getDecorView();
        waitFor(8, () -> "10%".equals(text(screen, R.id.printing_state_percent))); // the first poll, five seconds on
        assertEquals("tetra.gcode", text(screen, R.id.printing_state_name));
        assertEquals("00:03:00", text(screen, R.id.printing_state_time)); // a tenth of its half hour

        printing.findViewById(R.id.printing_tv_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text02).performClick(); // pause
        waitFor(() -> "Paused".equals(state("101")));
        waitFor(8, () -> app.getString(R.string.pause).equals(text(screen, R.id.tv_printer_name)));

        printing.findViewById(R.id.printing_tv_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text03).performClick(); // cancel
        confirmLatestDialog();
        waitFor(() -> "Operational".equals(state("101")));
        waitFor(8, printing::isFinishing);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.printer_canceled)));
    }
}
