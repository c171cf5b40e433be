package com.brirevan.tdprinter.stl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.StlPrepareSettingActivity;
import com.brirevan.tdprinter.model.ModelFile;
import com.brirevan.tdprinter.model.PrintConfig;
import com.brirevan.tdprinter.model.PrintItem;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.CloudServer;

/**
 * The stand-in cloud on loopback, user maker01 (id 1) logged in with printer 101 bound and chosen, as
 * the printers tab leaves it; the STL file of model 1 as the model details screen hands it on.
 */
public abstract class StlTestBase {

    protected Application app;
    protected CloudServer cloud;
    protected final ModelFile stlFile = new ModelFile("stl", "spice_rack.stl", "0.5KB", "1002", "/files/models/1002/spice_rack.stl");

    @Before
    public void startCloudAndLogIn() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cloud = CloudServer.start();
        System.setProperty("tdprinter.cloud", cloud.url());
        AppContext.getInstance().saveUserInfo(app, "userId", "1");
        AppContext.currentUser = AppContext.getInstance().getUser(app);
        PrintItem printer101 = new PrintItem("101", "Brirevan", "TD-200", "Office", "/files/printer.png", "TDP2018A0001", true, null, null);
        printer101.setSettings(new PrintConfig(printer101));
        AppContext.printerCount = 1;
        AppContext.currentPrinterId = "101";
        AppContext.currentPrinter = printer101;
        AppContext.printerSettings = new HashMap<>();
        AppContext.receiverRegistered = false;
    }

    @After
    public void stopCloud() {
        cloud.stop();
        System.clearProperty("tdprinter.cloud");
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

    protected static void waitFor(BooleanSupplier condition) {
        waitFor(5, condition);
    }

    /** The slicing settings of printer 101 for the STL, shown once both loads (device and other language) are in. */
    protected StlPrepareSettingActivity openSettings(float deltaChange) {
        Intent intent = new Intent(app, StlPrepareSettingActivity.class).putExtra("deltaChange", deltaChange).putExtra("ModelFile", stlFile);
        StlPrepareSettingActivity settings = Robolectric.buildActivity(StlPrepareSettingActivity.class, intent).setup().get();
        TextView supportType = settings.findViewById(R.id.tv_support_type_value);
        waitFor(() -> supportType.getText().toString().equals("Touching build plate"));
        return settings;
    }

    /** A form post to the cloud made outside the app (another phone, the printer's own panel): its reply. */
    protected String post(String path, String... namesAndValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(cloud.url() + path).post(form.build()).build()).execute()) {
            return response.body().string();
        }
    }
}
