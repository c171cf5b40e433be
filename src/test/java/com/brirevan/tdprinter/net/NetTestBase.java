package com.brirevan.tdprinter.net;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirevan.tdprinter.AppTestBase;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.MainActivity;
import com.brirevan.tdprinter.fragments.NetPrinterListFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * maker01 (user 1, printer 101 "Office" bound) logged in; the screens a test builds are closed after it,
 * which ends their polling threads.
 */
public abstract class NetTestBase extends AppTestBase {

    /** The main screen once openPrinterList reached it. */
    protected ActivityController<MainActivity> main;

    @Before
    public void logInMaker01() {
        logIn("1", "maker01");
        serveBoard();
    }

    @After
    public void stopPollingThreads() throws InterruptedException {
        closeScreens();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().matches(".*(PrintingActivity|NetHandelControlFragment|HandleConfigPrinterActivity)\\$\\d+") && frame.getMethodName().equals("run")) {
                    thread.interrupt(); // a polling loop asleep; its screen is paused, so it ends
                    thread.join(5000);
                    break;
                }
            }
        }
    }

    /** From the launcher to the equipment tab, whose first page lists the cloud printers. */
    protected View openPrinterList() {
        main = launchApp();
        confirmLatestDialog(); // the terms
        main.get().findViewById(R.id.tab_equipment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = fragmentView(main.get(), NetPrinterListFragment.class);
        assertNotNull("no cloud printer page", page);
        return page;
    }

    /** Taps the printer at the position on the equipment tab's list: the intent of the screen it opens. */
    protected Intent tapPrinter(int position) {
        RecyclerView list = openPrinterList().findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() > position);
        row(list, position).findViewById(R.id.listitem_net_printer_item).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A row of a list laid out on a 1080 x 1920 screen (it must be in view). */
    protected static View row(RecyclerView list, int position) {
        return row(list, position, View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    }

    /** The printer as the cloud holds it. */
    protected JSONObject printer(String id) {
        return cloud.printer(id);
    }

    protected String state(String printerId) {
        try {
            return printer(printerId).getString("stateStr");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A reading of the cloud made outside the app. */
    protected void get(String pathAndQuery) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(cloud.url() + pathAndQuery).build()).execute()) {
            response.body().string();
        }
    }
}
