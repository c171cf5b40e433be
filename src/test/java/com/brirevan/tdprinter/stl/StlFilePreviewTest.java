/*
 * Tests of StlFilePreviewActivity, opened with a "ModelFile" extra. The screen starts loading only
 * on the "com.bz.startLoadView" broadcast. It takes the model from the fake cloud, or from a file
 * already under 3DPrinter/modelfile in external storage, and shows its X, Y and Z sizes in mm. A
 * seek bar rescales those sizes. The printer-select button passes the scale on as "deltaChange"
 * along with the file. It picks the next screen by AppContext.printerCount and
 * AppContext.currentUser, and these statics and the stored files hold across the steps of a test.
 */
package com.brirevan.tdprinter.stl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.ChoosePrinterActivity;
import com.brirevan.tdprinter.activities.StlFilePreviewActivity;
import com.brirevan.tdprinter.activities.StlPrepareSettingActivity;
import com.brirevan.tdprinter.model.Book;
import com.brirevan.tdprinter.model.ModelFile;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** J1: the STL preview downloads the cloud file on the model details screen's broadcast, sizes it and hands it on. */
public class StlFilePreviewTest extends StlTestBase {

    private ActivityController<StlFilePreviewActivity> open() {
        ActivityController<StlFilePreviewActivity> preview = show(StlFilePreviewActivity.class, new Intent().putExtra("ModelFile", stlFile));
        // The broadcast goes out only after show, so the screen is already up to receive it.
        app.sendBroadcast(new Intent("com.bz.startLoadView"));
        return preview;
    }

    @Test
    public void previewDownloadsSizesScalesAndGoesToSettings() {
        StlFilePreviewActivity preview = open().get();
        // the cloud's tetrahedron is 10 mm on every axis
        waitFor(() -> text(preview, R.id.textView_dimention_x).equals("X(mm):10"));
        SeekBar size = preview.findViewById(R.id.seekBar_scale);
        // With the model at 10 mm and scale 1, the seek bar starts at 10. Moving it to 25 shows 25
        // mm on each axis.
        assertEquals(10, size.getProgress());
        size.setProgress(25);
        assertEquals("Y(mm):25", text(preview, R.id.textView_dimention_y));
        assertEquals("Z(mm):25", text(preview, R.id.textView_dimention_z));

        preview.findViewById(R.id.layout_printer_select).performClick();
        Intent next = started(StlPrepareSettingActivity.class);
        // The scale passed on is 25 / 10 = 2.5.
        assertEquals(2.5f, next.getFloatExtra("deltaChange", 0), 0.001f);
        assertEquals("1002", ((ModelFile) next.getSerializableExtra("ModelFile")).getFileId());
    }

    /** A binary STL already on the phone keeps its own sizes and the scale 1 until the user scales it. */
    @Test
    public void binaryStlShowsItsOwnSizes() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "3DPrinter/modelfile/box.stl");
        file.getParentFile().mkdirs();
        // The binary STL layout here is an 80-byte header, a 4-byte facet count, one facet of
        // twelve floats (48 bytes) and a 2-byte attribute, so 80 + 4 + 48 + 2 = 134. The attribute
        // stays zero from allocate.
        ByteBuffer stl = ByteBuffer.allocate(134).order(ByteOrder.LITTLE_ENDIAN); // header, count, one facet
        stl.position(80);
        stl.putInt(1);
        // The normal comes first, then the vertices (0,0,0), (22.5,64.8,0) and (0,0,30.25). Their
        // extents are 22.5, 64.8 and 30.25 mm.
        for (float value : new float[] {0, 0, 1, 0, 0, 0, 22.5f, 64.8f, 0, 0, 0, 30.25f}) {
            stl.putFloat(value);
        }
        Files.write(file.toPath(), stl.array());
        StlFilePreviewActivity preview = show(StlFilePreviewActivity.class, new Intent()
                .putExtra("ModelFile", new ModelFile("stl", "box.stl", "1KB", "9", "/files/models/9/box.stl"))).get();
        app.sendBroadcast(new Intent("com.bz.startLoadView"));
        waitFor(() -> text(preview, R.id.textView_dimention_x).equals("X(mm):22.5"));
        assertEquals("Y(mm):64.8", text(preview, R.id.textView_dimention_y));
        assertEquals("Z(mm):30.25", text(preview, R.id.textView_dimention_z));
        preview.findViewById(R.id.layout_printer_select).performClick();
        // The seek bar was not moved, so the scale passed on stays exactly 1.
        assertEquals(1f, started(StlPrepareSettingActivity.class).getFloatExtra("deltaChange", 0), 0f);
    }

    /** A second preview after the first is closed downloads and loads again. */
    @Test
    public void secondPreviewLoadsAgain() {
        ActivityController<StlFilePreviewActivity> first = open();
        // Any size text shows that the first load finished before its screen goes through pause,
        // stop and destroy.
        waitFor(() -> text(first.get(), R.id.textView_dimention_x).startsWith("X(mm)"));
        // Only a full load of the 10 mm model on the second screen passes. Text left by the first
        // screen does not count.
        first.pause().stop().destroy();
        StlFilePreviewActivity second = open().get();
        waitFor(() -> text(second, R.id.textView_dimention_x).equals("X(mm):10"));
    }

    @Test
    public void printGoesByTheNumberOfBoundPrintersAndNeedsALogin() {
        StlFilePreviewActivity preview = open().get();
        // Two bound printers lead to the printer chooser.
        AppContext.printerCount = 2;
        preview.findViewById(R.id.layout_printer_select).performClick();
        started(ChoosePrinterActivity.class);

        // With no bound printer, a dialog asks for one instead, carrying the select_head_type
        // message.
        AppContext.printerCount = 0;
        preview.findViewById(R.id.layout_printer_select).performClick();
        AlertDialog bind = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(bind.isShowing());
        assertEquals(app.getString(R.string.select_head_type), ((TextView) bind.findViewById(android.R.id.message)).getText().toString());

        // A newly constructed Book as current user turns the same tap into the pls_log toast.
        AppContext.currentUser = new Book();
        preview.findViewById(R.id.layout_printer_select).performClick();
        assertEquals(app.getString(R.string.pls_log), ShadowToast.getTextOfLatestToast());
    }

    /** A file the cloud can't give leaves nothing behind that a later preview would take for the model. */
    @Test
    public void failedDownloadLeavesNoFile() {
        File file = new File(Environment.getExternalStorageDirectory(), "3DPrinter/modelfile/gone.stl");
        show(StlFilePreviewActivity.class, new Intent()
                .putExtra("ModelFile", new ModelFile("stl", "gone.stl", "1KB", "9", "/files/models/9/gone.stl")));
        // No download of gone.stl succeeds, so the test can pass only once the folder exists and
        // the file is gone.
        app.sendBroadcast(new Intent("com.bz.startLoadView"));
        // the model folder is made when the download starts
        waitFor(() -> file.getParentFile().exists() && !file.exists());
    }
}
