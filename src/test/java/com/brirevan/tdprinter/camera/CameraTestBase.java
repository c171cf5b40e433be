package com.brirevan.tdprinter.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.MainActivity;
import com.brirevan.tdprinter.activities.WelcomingActivity;
import com.brirevan.tdprinter.fragments.CameraListFragment;
import com.brirevan.tdprinter.service.BoardService;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;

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
import java.util.function.BooleanSupplier;

import standin.CloudServer;

/**
 * The app against the stand-in cloud and the EZVIZ stand-in, whose account lives in the new
 * application's preferences: each test starts logged out of EZVIZ with no camera.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {
    static final String SERIAL = "123456789";
    static final String CODE = "ABCDEF";

    Application app;
    private CloudServer cloud;

    @Before
    public void startApp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        cloud = CloudServer.start();
        System.setProperty("tdprinter.cloud", cloud.url());
        AppContext.ezSdkInitialized = false; // a new application gets a new SDK
        // the LAN page binds the board service, which hands out its binder as on a device
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BoardService.class),
                Robolectric.buildService(BoardService.class).get().onBind(null));
    }

    @After
    public void stopCloud() {
        cloud.stop();
        System.clearProperty("tdprinter.cloud");
    }

    /** The SDK ready, logged in to an account that holds the given cameras. */
    static EZOpenSDK account(String... serials) throws BaseException {
        AppContext.initEzSdk();
        EZOpenSDK sdk = AppContext.getOpenSDK();
        sdk.openLoginPage();
        for (String serial : serials) {
            sdk.addDevice(serial, CODE);
        }
        return sdk;
    }

    static boolean loggedIn() {
        String token = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
        return token != null && !token.isEmpty();
    }

    /** Idles the main looper until the condition holds; SDK calls answer from other threads. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("not reached in 10 s");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of the type in the tree, depth first. */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next activity started, checked to be of the given class. */
    Intent started(Class<?> activity) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return next;
    }

    static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** From the launcher to the equipment tab's camera page; returns the main screen's controller. */
    ActivityController<MainActivity> openCameraTab() {
        Robolectric.buildActivity(WelcomingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        confirmLatestDialog(); // the terms
        main.get().findViewById(R.id.tab_equipment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.tv_camera_tab).performClick();
        waitFor(() -> cameraPage(main.get()) != null && cameraPage(main.get()).isShown());
        return main;
    }

    static View cameraPage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CameraListFragment) {
                return fragment.getView();
            }
        }
        return null;
    }
}
