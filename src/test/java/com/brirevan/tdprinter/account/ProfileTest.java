/*
 * Drives the profile screen and the screens it opens under Robolectric, then checks both the fake
 * cloud's user record and the locally stored user object. Each test logs a user in through the
 * base class, opens PersonInfoActivity, and acts through clicks, typing, dialogs or activity
 * results. It waits for asynchronous saves before asserting. The profile controller is kept in a
 * field so a test can pause and resume the screen and see it redraw from stored data. pickAvatar
 * is a shared sequence that feeds the gallery and crop answers back into the activity.
 */
package com.brirevan.tdprinter.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.BindEmailActivity;
import com.brirevan.tdprinter.activities.BindPhoneActivity;
import com.brirevan.tdprinter.activities.ModifyPasswordActivity;
import com.brirevan.tdprinter.activities.ModifyUserInfoActivity;
import com.brirevan.tdprinter.activities.PersonInfoActivity;
import com.brirevan.tdprinter.activities.RegisterActivity;
import com.brirevan.tdprinter.activities.VerificationCodeActivity;
import com.brirevan.tdprinter.model.Book;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The profile screen and what it opens: field edits, avatar, password change, phone and e-mail binding. */
public class ProfileTest extends AccountTestBase {

    /**
     * Set by openProfile. Tests that cycle the screen's lifecycle (pause, then resume) use it;
     * tests that open the profile through open() leave it untouched.
     */
    private ActivityController<PersonInfoActivity> profile;

    /** Logs in as maker01 (user 1) and opens the profile, as the Me tab's avatar does. */
    private PersonInfoActivity openProfile() {
        logIn("1", "maker01", "造物者", "13800000001", "maker01@mail.example");
        // show returns the controller rather than the activity, and the controller is kept in
        // profile so later steps can drive the lifecycle.
        profile = show(PersonInfoActivity.class, new Intent());
        return profile.get();
    }

    /**
     * Reads the fake cloud's record by id. The id matches the one given to logIn, so user("1") is
     * the account logged in by openProfile.
     */
    private JSONObject user(String id) {
        return cloud.user(id);
    }

    @Test
    public void nicknameDistrictAndAddressAreSavedOnTheCloudAndShown() {
        PersonInfoActivity info = openProfile();
        // The four arrays are parallel: index i pairs a profile row, the label that shows its
        // value, the cloud field it writes and the value typed. For example, i = 1 clicks the
        // district row and expects area to be Hangzhou.
        int[] rows = {R.id.nickname_layout, R.id.layout_district, R.id.layout_address};
        int[] shown = {R.id.tv_nickname, R.id.tv_district, R.id.tv_address};
        String[] fields = {"cnName", "area", "address"};
        String[] values = {"Maker One", "Hangzhou", "West Lake Road 2"};
        for (int i = 0; i < rows.length; i++) {
            click(info, rows[i]);
            // Every row opens the same ModifyUserInfoActivity with the same input field, so which
            // cloud field gets written depends only on the row clicked.
            ModifyUserInfoActivity modify = openStarted(ModifyUserInfoActivity.class);
            type(modify, R.id.input_nick_name_edit, values[i]);
            click(modify, R.id.save_button);
            // The save is asynchronous; waiting for the editor to finish makes sure the cloud
            // holds the value before it is read.
            waitFor(modify::isFinishing);
            assertEquals(values[i], user("1").optString(fields[i]));
        }
        // Pausing and resuming the profile makes it refresh after the three edits, so the labels
        // checked below show what was saved.
        profile.pause().resume();

        // The stored user keeps these values under other getters: publisher for the nickname,
        // summary for the district and code for the address. storedValues is built in the same
        // order as fields.
        Book stored = AppContext.getInstance().getUser(app);
        String[] storedValues = {stored.getPublisher(), stored.getSummary(), stored.getCode()};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(values[i], text(info, shown[i]));
            assertEquals(values[i], storedValues[i]);
        }
    }

    @Test
    public void genderAndBirthdayArePickedInDialogsAndSaved() {
        PersonInfoActivity info = openProfile();
        click(info, R.id.layout_gender);
        settle();
        ListView genders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the gender list is the female entry, as the assertions below expect;
        // position and id are both 1, as for a tap on the second row.
        genders.performItemClick(null, 1, 1);
        waitFor(() -> app.getString(R.string.lb_female).equals(text(info, R.id.tv_gender)));
        assertEquals(app.getString(R.string.lb_female), user("1").optString("gender"));

        click(info, R.id.layout_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so (1991, 0, 2) is January 2, which the profile
        // writes as 1991-1-2 without zero padding.
        date.updateDate(1991, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1991-1-2".equals(text(info, R.id.tv_birthday)));
        assertEquals("1991-1-2", user("1").optString("birthday"));
        // The stored user keeps the birthday in getPubDate and the gender in getLanguage.
        assertEquals("1991-1-2", AppContext.getInstance().getUser(app).getPubDate());
        assertEquals(app.getString(R.string.lb_female), AppContext.getInstance().getUser(app).getLanguage());
    }

    /** Avatar row → "pick photo" → the gallery's answer → the crop's answer, with the bitmap the crop returns. */
    private void pickAvatar(PersonInfoActivity info) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its card
        click(info, R.id.avatar_layout);
        // The avatar row opens a popup window rather than a dialog, so its button is found through
        // the latest popup on the application's shadow.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity shadow = shadowOf(info);
        // Robolectric records intents started for a result instead of launching them. Each one is
        // taken and answered with receiveResult, so the activity's result handling runs as if the
        // gallery and then the crop had returned.
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery answer carries only a content URI, and the activity answers it by starting
        // the crop, which the next assertion checks.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop returns its picture as the "data" extra; a filled 480 by 480 ARGB bitmap gives
        // the upload real pixel data.
        Bitmap cropped = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xFF3366CC);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    @Test
    public void theCroppedAvatarIsUploadedAndStored() {
        PersonInfoActivity info = openProfile();
        pickAvatar(info);
        // The uploaded file's path starts with the user id, so a smallAvator value beginning with
        // /files/avatars/1- shows that user 1's upload reached the cloud.
        waitFor(() -> user("1").optString("smallAvator").startsWith("/files/avatars/1-"));

        String avatar = user("1").optString("smallAvator");
        assertEquals("1", cloud.lastRequest("/mobile/updateavatar").get("userId"));
        // The stored user keeps the avatar path in getCategory. The wait is needed because the
        // local save follows the upload; currentUser must then agree with the stored copy.
        waitFor(() -> avatar.equals(AppContext.getInstance().getUser(app).getCategory()));
        assertEquals(avatar, AppContext.currentUser.getCategory());
    }

    @Test
    public void anAvatarUploadWithoutTheCloudShowsTheFailure() {
        PersonInfoActivity info = openProfile();
        // With the fake cloud stopped, the upload gets no answer, so the screen must toast
        // fail_to_modify and leave the stored avatar empty.
        cloud.stop();
        pickAvatar(info);
        waitFor(() -> app.getString(R.string.fail_to_modify).equals(toast()));
        assertEquals("", AppContext.getInstance().getUser(app).getCategory());
    }

    @Test
    public void changingThePasswordSetsItOnTheCloud() {
        // secret01 is user 1's current password on the cloud, as the refused-change test below
        // confirms by finding it unchanged.
        click(openProfile(), R.id.layout_modify_password);
        ModifyPasswordActivity modify = openStarted(ModifyPasswordActivity.class);
        type(modify, R.id.input_old_password, "secret01");
        type(modify, R.id.input_new_password, "secret11");
        type(modify, R.id.input_confirm_password, "secret11");
        click(modify, R.id.submit_modification_button);
        waitFor(modify::isFinishing);

        assertEquals("secret11", user("1").optString("password"));
    }

    @Test
    public void aPasswordChangeIsRefusedWhenShortDifferentOrTheOldOneIsWrong() {
        logIn("1", "maker01", "造物者", "13800000001", "maker01@mail.example");
        // Opened directly rather than through the profile, since only the password screen's own
        // checks are under test.
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class);
        type(modify, R.id.input_old_password, "secret01");
        // A four-character password is refused locally, and the first toast is password_too_short.
        type(modify, R.id.input_new_password, "sec1");
        type(modify, R.id.input_confirm_password, "sec1");
        click(modify, R.id.submit_modification_button);
        assertEquals(app.getString(R.string.password_too_short), toast());
        type(modify, R.id.input_new_password, "secret11");
        type(modify, R.id.input_confirm_password, "secret12");
        click(modify, R.id.submit_modification_button);
        assertEquals(app.getString(R.string.password_mismatch), toast());
        // settle lets pending background work run, so a missing updatepassword request is not just
        // a request still in flight.
        settle();
        assertEquals(null, cloud.lastRequest("/mobile/updatepassword"));

        // The new-password field still holds secret11 from the mismatch step. With the
        // confirmation now equal and a wrong old password, the request reaches the cloud, which
        // refuses it.
        type(modify, R.id.input_old_password, "secret09");
        type(modify, R.id.input_confirm_password, "secret11");
        click(modify, R.id.submit_modification_button);
        // The failure toast is a fixed literal rather than a string resource. The screen stays
        // open and the cloud keeps the old password.
        waitFor(() -> "修改密码失败".equals(toast()));
        assertFalse(modify.isFinishing());
        assertEquals("secret01", user("1").optString("password"));
    }

    @Test
    public void bindingAPhoneChecksTheSmsCodeAndSavesThePhone() {
        // User 2 is logged in with an empty phone, and the phone row leads to BindPhoneActivity.
        logIn("2", "designer", "Lin", "", "designer@mail.example");
        click(open(PersonInfoActivity.class), R.id.layout_phone);
        // Binding reuses the sign-up phone screens: RegisterActivity asks for the code, and
        // VerificationCodeActivity checks it with a password and then returns to the profile.
        click(openStarted(BindPhoneActivity.class), R.id.bindPhoneButton);
        RegisterActivity register = openStarted(RegisterActivity.class);
        type(register, R.id.phoneEdit, "13900000022");
        click(register, R.id.nextButton);
        VerificationCodeActivity verify = openStarted(VerificationCodeActivity.class);
        type(verify, R.id.et_password, "secret02");
        type(verify, R.id.et_confirm_password, "secret02");
        // The code comes from smsCode for the same number, so the check passes.
        type(verify, R.id.et_code, smsCode("13900000022"));
        click(verify, R.id.bt_submit);
        started(PersonInfoActivity.class);

        assertEquals("13900000022", user("2").optString("phone"));
        // The stored user keeps the phone in getEdition.
        assertEquals("13900000022", AppContext.getInstance().getUser(app).getEdition());
    }

    @Test
    public void bindingAnEmailMailsACodeAndSavesTheAddress() {
        // User 3 has a phone but an empty e-mail, and the bind screen then shows its password
        // fields, as the visibility check asserts.
        logIn("3", "printfan", "Printfan", "13800000003", "");
        click(open(PersonInfoActivity.class), R.id.layout_mail);
        BindEmailActivity bind = openStarted(BindEmailActivity.class);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.ll_bind_pass_word).getVisibility());
        type(bind, R.id.et_bind_email, "printfan@mail.example");
        click(bind, R.id.bt_send_verification);
        // The code is read from the mail the fake server received, so it can only be read after
        // the send button was clicked.
        type(bind, R.id.et_verification_code, mailCode("printfan@mail.example"));
        type(bind, R.id.et_pass_word, "secret03");
        type(bind, R.id.et_confirm_pass_word, "secret03");
        click(bind, R.id.bt_bind_email);
        waitFor(bind::isFinishing);

        // The first mail received is the code mail, and its subject is the bind_email string.
        assertEquals(app.getString(R.string.bind_email), mail.mails().get(0).subject);
        assertEquals("printfan@mail.example", user("3").optString("email"));
        // The stored user keeps the e-mail in getRemark.
        assertEquals("printfan@mail.example", AppContext.getInstance().getUser(app).getRemark());
    }

    @Test
    public void thePasswordRowIsHiddenOnlyForASocialAccountWithoutPhoneOrEmail() {
        // A third-party account whose fields after id, username and nickname are all empty;
        // setThirdPartyLogin marks it, and the profile then hides the password row.
        Book social = new Book("5", "qq_5", "QQ user", "", "", "", "", "", "", "", "");
        social.setThirdPartyLogin(true);
        AppContext.getInstance().saveUserInfo(app, social);
        // INVISIBLE rather than GONE, so the row keeps its space in the layout.
        assertEquals(View.INVISIBLE, open(PersonInfoActivity.class).findViewById(R.id.layout_modify_password).getVisibility());

        // Setting a phone through setEdition and saving again is enough to show the row on a newly
        // opened profile, while the account stays marked third-party.
        social.setEdition("13900000055");
        AppContext.getInstance().saveUserInfo(app, social);
        assertEquals(View.VISIBLE, open(PersonInfoActivity.class).findViewById(R.id.layout_modify_password).getVisibility());
        assertTrue(AppContext.currentUser.isThirdPartyLogin());
    }
}
