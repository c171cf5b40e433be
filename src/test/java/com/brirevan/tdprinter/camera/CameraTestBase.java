package com.brirevan.tdprinter.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.AppTestBase;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.CameraPlayActivity;
import com.brirevan.tdprinter.activities.MainActivity;
import com.brirevan.tdprinter.fragments.CameraListFragment;
import com.brirevan.tdprinter.util.CameraInfoUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app against the EZVIZ stand-in, whose account lives in the new application's preferences: each test
 * starts logged out of EZVIZ with no camera. The platform's cameras are those of standin/ezviz-cameras.txt.
 */
public abstract class CameraTestBase extends AppTestBase {
    static final String SERIAL = "123456789";
    static final String CODE = "ABCDEF";

    @Before
    public void serveTheBoard() {
        serveBoard();
    }

    /** The SDK ready, logged in to an account that holds the given cameras of the platform (code CODE). */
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

    /** Idles the main looper and runs its clock on until the condition holds; SDK calls answer from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(Duration.ofSeconds(5), Duration.ofMillis(25), condition);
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

    /** From the launcher to the equipment tab's camera page; returns the main screen's controller. */
    ActivityController<MainActivity> openCameraTab() {
        ActivityController<MainActivity> main = launchApp();
        confirmLatestDialog(); // the terms
        main.get().findViewById(R.id.tab_equipment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.tv_camera_tab).performClick();
        waitFor(() -> cameraPage(main.get()) != null && cameraPage(main.get()).isShown());
        return main;
    }

    static View cameraPage(MainActivity main) {
        return fragmentView(main, CameraListFragment.class);
    }

    /** The player as CameraListFragment opens it for a tapped camera. */
    CameraPlayActivity play(EZDeviceInfo device) {
        return open(CameraPlayActivity.class, new Intent()
                .putExtra("com.videogo.EXTRA_CAMERA_INFO", CameraInfoUtils.getCameraInfo(device, 0))
                .putExtra("com.videogo.EXTRA_DEVICE_INFO", device));
    }
}
