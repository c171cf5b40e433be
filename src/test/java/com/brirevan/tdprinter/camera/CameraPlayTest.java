/*
 * Opens CameraPlayActivity through play with a device from an account set up by account(...), then
 * checks live view, failure after the device leaves the account, turning encryption on, the
 * verify-code dialog and unbinding. The player finishes its work on other threads, so each outcome
 * is awaited with waitFor on a view, a toast, a dialog or finishing. Afterwards the tests read the
 * SDK and the LAN and net printer DAOs to see what changed. playing and typeCode are shared by
 * several tests.
 */
package com.brirevan.tdprinter.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.CameraPlayActivity;
import com.brirevan.tdprinter.db.LanPrinterDao;
import com.brirevan.tdprinter.db.NetPrinterDao;
import com.brirevan.tdprinter.generator.bean.NetPrinter;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live view of a camera of the account (CameraPlayActivity, opened from the camera list). */
public class CameraPlayTest extends CameraTestBase {

    /**
     * Counts as playing only when both hold: the loading background is INVISIBLE and the play
     * button's drawable was created from my_pause_btn. A visible loading background or any other
     * icon reads as not playing.
     */
    static boolean playing(CameraPlayActivity player) {
        ImageView button = player.findViewById(R.id.play_btn);
        return player.findViewById(R.id.loading_bg).getVisibility() == View.INVISIBLE
                && shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.my_pause_btn;
    }

    @Test
    public void aCameraOfTheAccountPlays() throws Exception {
        EZOpenSDK sdk = account(SERIAL);
        CameraPlayActivity player = play(sdk.getDeviceInfo(SERIAL));
        assertEquals(SERIAL, text(player.getWindow().getDecorView(), R.id.device_serial));
        waitFor(() -> playing(player));
    }

    @Test
    public void aCameraNoLongerOnTheAccountShowsTheFailure() throws Exception {
        EZOpenSDK sdk = account(SERIAL);
        EZDeviceInfo device = sdk.getDeviceInfo(SERIAL);
        // The device info is read before the deletion, so the player receives a device the account
        // no longer holds.
        sdk.deleteDevice(SERIAL); // unbound on another phone after the list was shown
        CameraPlayActivity player = play(device);
        View error = player.findViewById(R.id.error_text);
        waitFor(error::isShown);
        // The message asserted is realplay_fail_device_offline, even though the device was removed
        // rather than taken offline.
        assertEquals(app.getString(R.string.realplay_fail_device_offline), text(player.getWindow().getDecorView(), R.id.error_text));
    }

    @Test
    public void encryptionTurnsOnFromAFreshScreen() throws Exception {
        EZOpenSDK sdk = account(SERIAL);
        CameraPlayActivity player = play(sdk.getDeviceInfo(SERIAL));
        // Clicked right after opening, without waiting for playback to start.
        player.findViewById(R.id.encrypt_btn).performClick();
        waitFor(() -> app.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.defence_on), text(player, R.id.encrypt_status));
        // The account's own record must also report encryption as 1, not only the screen.
        assertEquals(1, sdk.getDeviceInfo(SERIAL).getIsEncrypt());
    }

    /** Types the code into the verify-code dialog that the player opens, once it is the latest dialog. */
    private static AlertDialog typeCode(AlertDialog previous, String code) {
        // Comparing with previous makes a second call wait for a new dialog instead of returning
        // the one just answered; pass null on the first call.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != previous);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The code field is the first EditText in the dialog's view tree, found depth first.
        first(dialog.getWindow().getDecorView(), EditText.class).setText(code);
        // In this dialog the negative button is the one that submits the code.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // the "OK" side
        return dialog;
    }

    @Test
    public void anEncryptedCameraAsksItsCodeUntilTheRightOneIsTyped() throws Exception {
        EZOpenSDK sdk = account(SERIAL);
        // Encrypted with CODE, so playback asks for that code before it starts.
        sdk.setDeviceEncryptStatus(SERIAL, CODE, true);
        CameraPlayActivity player = play(sdk.getDeviceInfo(SERIAL));
        // A wrong code makes the player open a fresh dialog, and the second call waits for that
        // one.
        AlertDialog wrong = typeCode(null, "WRONG1");
        typeCode(wrong, CODE);
        waitFor(() -> playing(player));
    }

    @Test
    public void unbindingRemovesTheCameraAndUnlinksThePrinters() throws Exception {
        EZOpenSDK sdk = account(SERIAL);
        // Links SERIAL both to a LAN printer and to net printer 101, so unbinding has two kinds of
        // rows to clear.
        PrinterInfo lan = new PrinterInfo();
        lan.ipAddress = "127.0.0.1";
        lan.defaultCamSn = SERIAL;
        new LanPrinterDao(app).addPrinter(lan);
        new NetPrinterDao(app).insert(new NetPrinter(null, "101", SERIAL));
        CameraPlayActivity player = play(sdk.getDeviceInfo(SERIAL));

        player.findViewById(R.id.unbind_btn).performClick();
        confirmLatestDialog();
        waitFor(player::isFinishing);
        // No toast at all means unbinding took no error path.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(sdk.getDeviceList(0, 20).isEmpty());
        // The LAN row stays, with its camera serial cleared to an empty string.
        assertEquals("", new LanPrinterDao(app).getAll().get(0).defaultCamSn);
        // No net printer row names SERIAL any more.
        assertTrue(new NetPrinterDao(app).findByCamSerial(SERIAL).isEmpty());
    }

    @Test
    public void withoutNetworkUnbindingKeepsTheCamera() throws Exception {
        EZOpenSDK sdk = account(SERIAL);
        CameraPlayActivity player = play(sdk.getDeviceInfo(SERIAL));
        // The network is dropped after the player has opened, so only the unbind request meets it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        player.findViewById(R.id.unbind_btn).performClick();
        confirmLatestDialog();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.plug_net_disable_tip), ShadowToast.getTextOfLatestToast());
        // The device is still on the account, and the player stays open after the toast.
        assertEquals(1, sdk.getDeviceList(0, 20).size());
        assertFalse(player.isFinishing());
    }
}
