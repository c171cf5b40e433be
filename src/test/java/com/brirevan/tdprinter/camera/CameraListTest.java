/*
 * Drives the camera features through their screens against an account built by account(...): each
 * test seeds that account and sometimes a NetPrinter row, reaches a screen through openCameraTab
 * or open, clicks views, and polls with waitFor because SDK answers arrive on other threads.
 * Afterwards it checks both the screen and the records behind it, meaning the SDK's device list or
 * the NetPrinterDao row for printer 101.
 */
package com.brirevan.tdprinter.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.CameraListActivity;
import com.brirevan.tdprinter.activities.CameraPlayActivity;
import com.brirevan.tdprinter.activities.MainActivity;
import com.brirevan.tdprinter.activities.NetPrinterEditActivity;
import com.brirevan.tdprinter.db.NetPrinterDao;
import com.brirevan.tdprinter.generator.bean.NetPrinter;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The cameras of the EZVIZ account: login, the equipment tab's page, and a camera chosen for a printer. */
public class CameraListTest extends CameraTestBase {

    @Test
    public void withoutTokenTheCameraPageAsksToLogInAndAddLogsIn() {
        ActivityController<MainActivity> main = openCameraTab();
        View page = cameraPage(main.get());
        // With no access token the page shows the login hint in empty_text rather than a list.
        assertEquals(app.getString(R.string.cammer_list_login_hint), text(page, R.id.empty_text));
        assertFalse(loggedIn());

        // The add button doubles as the login entry while logged out, and the token is set as soon
        // as it is clicked.
        page.findViewById(R.id.cam_add_btn_layout).performClick();
        assertTrue(loggedIn());
        // The empty hint is only awaited after this pause and resume, which mirrors coming back
        // from the login page.
        main.pause().resume(); // back from the login page
        // The user is logged in but no camera was added, so the empty hint replaces the login
        // hint.
        waitFor(() -> app.getString(R.string.cammer_list_empty_hint).equals(text(page, R.id.empty_text)));
    }

    @Test
    public void theCameraPageListsTheAccountsCamerasAndATapOpensThePlayer() throws Exception {
        // Rows follow the order the serials were added, which is why child 0 is SERIAL and child 2
        // reads as offline.
        account(SERIAL, "987654321", "246813579"); // the last one is offline on the platform
        RecyclerView list = cameraPage(openCameraTab().get()).findViewById(R.id.recycler_view);
        // The adapter fills asynchronously, so the test waits for exactly three rows before
        // reading any of them.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(SERIAL, text(list.getChildAt(0), R.id.tv_serial));
        assertEquals(app.getString(R.string.device_on_tips), text(list.getChildAt(0), R.id.tv_status));
        assertEquals(app.getString(R.string.device_off_tips), text(list.getChildAt(2), R.id.tv_status));

        list.getChildAt(1).performClick();
        Intent play = started(CameraPlayActivity.class);
        // Checks that the tapped row's own device, the middle serial, reaches the player, not just
        // any device.
        assertEquals("987654321", ((EZDeviceInfo) play.getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO")).getDeviceSerial());
    }

    @Test
    public void aLongPressDeletesTheCameraAndClearsItFromThePrintersRows() throws Exception {
        EZOpenSDK sdk = account(SERIAL);
        // Links printer 101 to SERIAL as its default camera, so the deletion has a row to clear.
        new NetPrinterDao(app).insert(new NetPrinter(null, "101", SERIAL));
        View page = cameraPage(openCameraTab().get());
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);

        // A long press only asks; confirmLatestDialog performs the deletion.
        list.getChildAt(0).performLongClick();
        confirmLatestDialog();
        waitFor(() -> app.getString(R.string.cammer_list_empty_hint).equals(text(page, R.id.empty_text)));
        assertTrue(sdk.getDeviceList(0, 20).isEmpty());
        // The printer row survives with its camera serial set to an empty string, because
        // findByPrinterId still returns it.
        assertEquals("", new NetPrinterDao(app).findByPrinterId("101").getDefaultCamSerial());
    }

    @Test
    public void aCameraChosenForANetPrinterIsKeptInItsRow() throws Exception {
        account(SERIAL, "987654321");
        // Printer 101's edit screen is opened by the user who owns it.
        logIn("1", "maker01"); // who owns printer 101
        Activity edit = open(NetPrinterEditActivity.class, new Intent().putExtra("printerData", printer101()));
        edit.findViewById(R.id.slice_camera_layout).performClick();
        // Tapping the camera row starts CameraListActivity for a result, and started returns that
        // request's intent.
        Intent choose = started(CameraListActivity.class);

        // The chooser is opened with the intent the edit screen sent, as Android would deliver it.
        CameraListActivity cameras = open(CameraListActivity.class, choose);
        RecyclerView list = cameras.findViewById(R.id.cam_list);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        // Picking a row finishes the chooser at once, with no further confirmation.
        assertTrue(cameras.isFinishing());
        // Results are not passed between activities here, so the chooser's code and intent are
        // handed back to the edit screen by hand.
        shadowOf(edit).receiveResult(choose, shadowOf(cameras).getResultCode(), shadowOf(cameras).getResultIntent());

        assertEquals("987654321", text(edit.getWindow().getDecorView(), R.id.slice_camera_sn));
        // The choice is both shown on the edit screen and stored in printer 101's row.
        assertEquals("987654321", new NetPrinterDao(app).findByPrinterId("101").getDefaultCamSerial());
    }
}
