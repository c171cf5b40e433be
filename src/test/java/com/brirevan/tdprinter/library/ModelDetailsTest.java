/*
 * Exercises ModelDetailsActivity, mostly on model 1: what it shows, collecting and cancelling on
 * the server, and what tapping each file leads to. openModel keeps the activity and its file list
 * in the shared fields and waits for at least one file row; tapFile taps a row's thumbnail. Tests
 * that tap files therefore open the model first. An .stl file opens its preview. A .gcode file,
 * after its confirm dialog, needs a logged-in user and then follows the bound printer count: the
 * bind guide for none, a printer choice for several, and a direct print or a connection attempt
 * for one.
 */
package com.brirevan.tdprinter.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.BindOptionActivity;
import com.brirevan.tdprinter.activities.ChoosePrinterActivity;
import com.brirevan.tdprinter.activities.ModelDetailsActivity;
import com.brirevan.tdprinter.activities.PrintingActivity;
import com.brirevan.tdprinter.activities.StlFilePreviewActivity;
import com.brirevan.tdprinter.model.ModelFile;
import com.brirevan.tdprinter.model.PrintItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

/** One model's screen (ModelDetailsActivity): what it shows, collect, and a file's preview or print. */
public class ModelDetailsTest extends LibraryTestBase {

    private ModelDetailsActivity details;
    private RecyclerView files;

    /** Model 1, Spice Rack: spice_rack.stl (1002) and spice_rack.gcode (1003). */
    private void openModel(String modelId) {
        details = open(ModelDetailsActivity.class, new Intent().putExtra("modelId", modelId));
        files = details.findViewById(R.id.recycler_model_file);
        // The file rows arrive with the model's data, so a nonzero count marks the screen as
        // loaded.
        waitFor(() -> files.getAdapter().getItemCount() > 0);
    }

    private void tapFile(int position) {
        // The click goes to the thumbnail inside the row, the view that starts the preview or
        // print flow.
        row(files, position).findViewById(R.id.listitem_model_file_thumbnail).performClick();
    }

    @Test
    public void theScreenShowsTheModelItsImagesAndFiles() {
        openModel("1");
        assertEquals("Spice Rack", text(details, R.id.text_title));
        assertEquals("maker01", text(details, R.id.text_username));
        assertEquals("A rack for six jars.", text(details, R.id.text_description));
        // The slider's first child is its ViewPager; the adapter count is the number of images,
        // one for this model.
        ViewPager images = (ViewPager) ((ViewGroup) details.findViewById(R.id.convenient_slider)).getChildAt(0);
        assertEquals(1, images.getAdapter().getCount());
        assertEquals(Arrays.asList("spice_rack.stl", "spice_rack.gcode"), texts(files, R.id.listitem_model_file_name));
        // The expected values show the type as the file's extension in upper case.
        assertEquals(Arrays.asList("STL", "GCODE"), texts(files, R.id.listitem_model_file_type));
    }

    @Test
    public void collectTogglesTheModelOnTheCloud() {
        logIn("1", "maker01");
        openModel("1");
        details.findViewById(R.id.text_collect).performClick();
        // Waiting on the server's record and then settling lets the reply reach the screen before
        // the toast and labels are read.
        waitFor(() -> cloud.collections("1").contains("1"));
        settle();
        assertEquals(details.getString(R.string.tips_collect_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(details.getString(R.string.text_cancel_collection), text(details, R.id.text_collect));
        assertEquals("2", text(details, R.id.text_collection_count)); // designer had collected it

        details.findViewById(R.id.text_collect).performClick();
        waitFor(() -> !cloud.collections("1").contains("1"));
        settle();
        assertEquals(details.getString(R.string.tips_cancel_collection_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(details.getString(R.string.text_add_collection), text(details, R.id.text_collect));
    }

    @Test
    public void aGcodeFilePrintsOnTheOneBoundPrinter() throws IOException {
        logIn("1", "maker01"); // printer 101 is bound to maker01, as the equipment tab found it
        choosePrinter101();
        openModel("1");
        tapFile(1);
        confirmLatestDialog();
        // Uses peek, not get, so the intent stays queued for `started` below.
        waitFor(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(PrintingActivity.class.getName());
        });

        Intent printing = started(PrintingActivity.class);
        assertEquals("101", ((PrintItem) printing.getSerializableExtra("printerInfo")).getId());
        // The printing screen is built from the captured intent, since starting an activity only
        // records the request here.
        View screen = show(PrintingActivity.class, printing).get().getWindow().getDecorView();
        waitFor(8, () -> "210".equals(text(screen, R.id.tv_tool0_target))); // the first poll, five seconds on
        assertEquals("60", text(screen, R.id.tv_bed_target));
        // The printer's record on the server now names the gcode file.
        assertTrue(cloud.printer("101").toString().contains("spice_rack.gcode"));
        waitFor(() -> cloud.lastRequest("/mobile/createprinthistory") != null);
        // The history entry records file 1003, the gcode file, not the model id 1.
        assertEquals("1003", cloud.lastRequest("/mobile/createprinthistory").get("modelFileId"));

        // the print cancelled on the printer: the screen's next poll ends its polling
        post("/mobile/operaprinterjob", "userId", "1", "printerId", "101", "command", "cancel");
        waitFor(8, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOfflinePrinterClosesTheConnectingDialog() throws IOException {
        logIn("1", "maker01");
        post("/mobile/bindprinter", "userId", "1", "printerSerialNumber", "MKL2018C0003", "printerAlias", "Lab"); // 103, offline
        // One bound printer with 103 as the current one, so the tap goes straight to connecting
        // rather than to a choice.
        AppContext.printerCount = 1;
        AppContext.currentPrinterId = "103";
        openModel("1");
        tapFile(1);
        confirmLatestDialog();
        waitFor(() -> details.getString(R.string.tips_connect_printer_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The connecting dialog is dismissed once the connection fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anStlFileOpensItsPreview() {
        openModel("1");
        tapFile(0);
        Intent preview = started(StlFilePreviewActivity.class);
        // The preview receives the tapped ModelFile, here file 1002.
        assertEquals("1002", ((ModelFile) preview.getSerializableExtra("ModelFile")).getFileId());
    }

    @Test
    public void collectWithoutLoginAsksToLogIn() {
        openModel("1");
        details.findViewById(R.id.text_collect).performClick();
        settle();
        assertEquals(details.getString(R.string.tips_model_operation_login), ShadowToast.getTextOfLatestToast());
        // Logged out, no collect request reaches the server.
        assertNull(cloud.lastRequest("/mobile/operatecollection"));
    }

    @Test
    public void printingAGcodeFileNeedsAUserThenFollowsTheBoundPrinterCount() {
        openModel("1");
        tapFile(1);
        confirmLatestDialog();
        // With no user, confirming only toasts.
        assertEquals(details.getString(R.string.tips_please_login), ShadowToast.getTextOfLatestToast());

        logIn("4", "newcomer"); // no printer bound: the bind guide
        tapFile(1);
        confirmLatestDialog();
        // Two confirmations are needed: the print dialog, then the bind-guide dialog, before
        // BindOptionActivity starts.
        confirmLatestDialog();
        started(BindOptionActivity.class);

        AppContext.printerCount = 2; // several: the user chooses one
        tapFile(1);
        confirmLatestDialog();
        Intent choose = started(ChoosePrinterActivity.class);
        // ChoosePrinterActivity receives the tapped gcode file, 1003.
        assertEquals("1003", ((ModelFile) choose.getSerializableExtra("ModelFileFromDetail")).getFileId());
    }

    @Test
    public void withoutTheCloudTheScreenShowsTheFailureView() {
        cloud.stop();
        details = open(ModelDetailsActivity.class, new Intent().putExtra("modelId", "1"));
        // A failed load swaps the content for the empty view that carries the retry text.
        waitFor(() -> details.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertFalse(details.findViewById(R.id.scroll_content).isShown());
        assertTrue(details.findViewById(R.id.text_loading_retry).isShown());
    }
}
