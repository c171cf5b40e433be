/*
 * Exercises AddCamActivity against the camera SDK that CameraTestBase sets up. The tests cover
 * scanning a QR code, typing a serial and code, and walking the multi-page popup that the add
 * button opens. typeAndAdd fills the two fields and presses add; popup reads the activity's
 * popupWindow field by reflection. shown waits until a view on the current popup page shows a
 * given text, then returns it. Tests press the primary button by its label and check the result
 * intent, finishing, hint text or the SDK's device list.
 */
package com.brirevan.tdprinter.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.AddCamActivity;
import com.brirevan.tdprinter.activities.MainActivity;
import com.brirevan.tdprinter.scan.CaptureActivity;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Adding a camera to the EZVIZ account on AddCamActivity and its add-camera popup. */
public class AddCameraTest extends CameraTestBase {

    /** AddCamActivity with the serial and code typed, its "add" button pressed. */
    private AddCamActivity typeAndAdd(String serial) {
        // Opens a new AddCamActivity on each call, so each attempt starts from an empty screen.
        return typeAndAdd(open(AddCamActivity.class), serial);
    }

    private static AddCamActivity typeAndAdd(AddCamActivity add, String serial) {
        ((EditText) add.findViewById(R.id.et_cam_serial_no)).setText(serial);
        ((EditText) add.findViewById(R.id.et_cam_ver_code)).setText(CODE);
        add.findViewById(R.id.bt_login).performClick();
        return add;
    }

    private static PopupWindow popup(Activity add) {
        // The popup is a private field read by reflection; it stays null when the activity never
        // created it, as the logged-out test asserts.
        return ReflectionHelpers.getField(add, "popupWindow");
    }

    /** The popup's view once it shows the given text (the pages are laid out after it shows). */
    private static TextView shown(Activity add, int id, String text) {
        // The view is looked up again on every check because the popup's pages change; a missing
        // or hidden view counts as not there yet.
        waitFor(() -> {
            TextView view = popup(add).getContentView().findViewById(id);
            return view != null && view.isShown() && text.equals(view.getText().toString());
        });
        return popup(add).getContentView().findViewById(id);
    }

    private static View primaryButton(Activity add, int text) {
        // Finds the primary button by its label, so the label also tells which popup page is
        // current.
        return shown(add, R.id.primary_button, add.getString(text));
    }

    @Test
    public void theScannedCameraIsFoundAddedAndReturned() throws Exception {
        EZOpenSDK sdk = account();
        AddCamActivity add = open(AddCamActivity.class);
        add.findViewById(R.id.rl_scan_qr_code).performClick();
        Intent scan = started(CaptureActivity.class);
        assertEquals(3, scan.getIntExtra("from_page", 0));
        // The scan answer carries the serial and code as the SerialNo and very_code extras, and
        // the code then appears in the code field.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SerialNo", SERIAL).putExtra("very_code", CODE));
        assertEquals(CODE, text(add.getWindow().getDecorView(), R.id.et_cam_ver_code));

        add.findViewById(R.id.bt_login).performClick();
        primaryButton(add, R.string.common_string_add).performClick();
        primaryButton(add, R.string.common_string_done).performClick();
        assertTrue(add.isFinishing());
        // The result intent carries the added serial under ezDeviceInfo, and the account's device
        // list now starts with it.
        assertEquals(SERIAL, shadowOf(add).getResultIntent().getStringExtra("ezDeviceInfo"));
        assertEquals(SERIAL, sdk.getDeviceList(0, 20).get(0).getDeviceSerial());
    }

    @Test
    public void aSerialTheAccountCannotTakeIsRefused() throws Exception {
        EZOpenSDK sdk = account(SERIAL);
        // Five digits fail the length rule and a trailing letter fails the format rule. Both close
        // the popup and show the matching hint under the fields.
        AddCamActivity add = typeAndAdd("12345");
        waitFor(() -> !popup(add).isShowing());
        assertEquals(add.getString(R.string.err_serial_no_length), text(add.getWindow().getDecorView(), R.id.tv_msf_hint));
        AddCamActivity letters = typeAndAdd("12345678A");
        waitFor(() -> !popup(letters).isShowing());
        assertEquals(add.getString(R.string.err_serial_no_format), text(letters.getWindow().getDecorView(), R.id.tv_msf_hint));

        AddCamActivity again = typeAndAdd(SERIAL); // already on the account
        // For a serial already on the account the popup offers retry; pressing it closes the
        // popup, and the list still holds one device.
        primaryButton(again, R.string.retry).performClick();
        assertFalse(popup(again).isShowing());
        assertEquals(1, sdk.getDeviceList(0, 20).size());
    }

    @Test
    public void loggedOutAddingAndPlayingOpenTheLoginPage() throws Exception {
        // Pressing add while logged out leads through the login page: afterwards loggedIn() holds,
        // and no popup was ever created.
        AddCamActivity add = typeAndAdd(SERIAL);
        assertTrue(loggedIn());
        assertNull(popup(add));

        EZOpenSDK sdk = account(SERIAL);
        EZDeviceInfo device = sdk.getDeviceInfo(SERIAL);
        // After logout, playing a known device must also go through the login page, and the wait
        // ends once loggedIn holds again.
        sdk.logout(); // e.g. from the settings screen
        play(device);
        waitFor(CameraTestBase::loggedIn);
    }

    @Test
    public void aCameraNotYetOnWifiIsSetUpAddedAndListedOnline() throws Exception {
        account();
        // The Wi-Fi and connectivity shadows report a connected Wi-Fi named Workshop, which the
        // setup page later fills in.
        WifiInfo wifi = ShadowWifiInfo.newInstance(); // the phone is on the workshop's Wi-Fi
        shadowOf(wifi).setSSID("Workshop");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<MainActivity> main = openCameraTab();
        View page = cameraPage(main.get());
        page.findViewById(R.id.cam_add_btn_layout).performClick();
        // A serial the platform does not know leads to the not-found page and then to Wi-Fi setup.
        AddCamActivity add = typeAndAdd(openStarted(AddCamActivity.class), "135792468"); // a new camera, unknown to the platform

        // Each press moves the popup one page: retry the search, then choose to add, then reach
        // the Wi-Fi page with the SSID filled in.
        primaryButton(add, R.string.sn_not_found_retry).performClick();
        primaryButton(add, R.string.addcam_by_sn_button_add).performClick();
        shown(add, R.id.edit_ssid, "Workshop");
        ((EditText) popup(add).getContentView().findViewById(R.id.edit_ssid_pwd)).setText("wifi-pass");
        // After the Wi-Fi password and the next step, the action button reads success; pressing it
        // finishes the activity.
        popup(add).getContentView().findViewById(R.id.tv_wifi_next_step).performClick();
        shown(add, R.id.btn_action, add.getString(R.string.common_string_success)).performClick();
        assertTrue(add.isFinishing());

        // Pausing and resuming MainActivity makes the camera page reload, and the new camera then
        // appears as its only row with the online status text.
        main.pause().resume(); // back on the camera page
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("135792468", text(list.getChildAt(0), R.id.tv_serial));
        assertEquals(app.getString(R.string.device_on_tips), text(list.getChildAt(0), R.id.tv_status));
    }
}
