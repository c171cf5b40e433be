package com.brirevan.tdprinter.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.MainActivity;
import com.brirevan.tdprinter.activities.WelcomingActivity;
import com.brirevan.tdprinter.fragments.NetPrinterListFragment;
import com.brirevan.tdprinter.model.Book;
import com.brirevan.tdprinter.service.BoardService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.CloudServer;

/**
 * The stand-in cloud with maker01 (user 1, printer 101 "Office" bound) logged in; the screens a test
 * builds are closed after it, which ends their polling threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NetTestBase {

    protected Application app;
    protected CloudServer cloud;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** The main screen once openPrinterList reached it. */
    protected ActivityController<MainActivity> main;

    @Before
    public void startCloudAndLogIn() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        cloud = CloudServer.start();
        System.setProperty("tdprinter.cloud", cloud.url());
        AppContext.getInstance().saveUserInfo(app, new Book("1", "maker01", "", "", "", "", "", "", "", "", ""));
        AppContext.printerCount = 0;
        AppContext.currentPrinterId = null;
        AppContext.currentPrinter = null;
        AppContext.printerSettings = new HashMap<>();
        AppContext.ezSdkInitialized = false;
        // the LAN page binds the board service, which hands out its binder as on a device
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BoardService.class),
                Robolectric.buildService(BoardService.class).get().onBind(null));
    }

    @After
    public void closeScreensAndStopCloud() throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().matches(".*(PrintingActivity|NetHandelControlFragment|HandleConfigPrinterActivity)\\$\\d+") && frame.getMethodName().equals("run")) {
                    thread.interrupt(); // a polling loop asleep; its screen is paused, so it ends
                    thread.join(5000);
                    break;
                }
            }
        }
        cloud.stop();
        System.clearProperty("tdprinter.cloud");
    }

    /** Builds and shows a screen from the intent the app (or the test) gives it. */
    protected <T extends Activity> ActivityController<T> show(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(app, screen));
        screens.add(controller);
        return controller.setup();
    }

    /** The intent of the screen the app started last, checked to be the given one. */
    protected Intent started(Class<? extends Activity> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** From the launcher to the equipment tab, whose first page lists the cloud printers. */
    protected View openPrinterList() {
        Robolectric.buildActivity(WelcomingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main = show(MainActivity.class, started(MainActivity.class));
        confirmLatestDialog(); // the terms
        main.get().findViewById(R.id.tab_equipment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NetPrinterListFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no cloud printer page");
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
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

    /** A form post to the cloud made outside the app (another phone, the printer's own panel). */
    protected void post(String path, String... namesAndValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(cloud.url() + path).post(form.build()).build()).execute()) {
            response.body().string();
        }
    }

    /** Idles the main looper until the condition holds (replies come on OkHttp's threads), up to the seconds given. */
    protected static void waitFor(int seconds, BooleanSupplier condition) {
        for (int i = 0; i < seconds * 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("not reached in " + seconds + " s");
    }

    /** Lets the replies in flight land. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        waitFor(5, condition);
    }
}
