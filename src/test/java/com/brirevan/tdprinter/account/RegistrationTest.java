/*
 * Walks the sign-up and password-reset screens against the base class's fake cloud, SMS and mail
 * services. The successful paths chain screens in the order the app starts them: choose a way,
 * enter a phone or e-mail, check the code, then name and password on ConfigUserItemActivity. The
 * helpers verifyPhone and chooseAccount cover the shared steps. The other tests feed bad input, a
 * stopped service or a lifecycle interruption. They then check that a toast appears, that no
 * request is sent, that no screen starts, or that no progress dialog is left showing.
 */
package com.brirevan.tdprinter.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.ChooseRegWayActivity;
import com.brirevan.tdprinter.activities.ConfigUserItemActivity;
import com.brirevan.tdprinter.activities.EmailOperateActivity;
import com.brirevan.tdprinter.activities.LoginActivity;
import com.brirevan.tdprinter.activities.RegisterActivity;
import com.brirevan.tdprinter.activities.ResetCodeActivity;
import com.brirevan.tdprinter.activities.VerificationCodeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Sign-up by phone and by e-mail, password reset by SMS, the country-code picker, and their checks. */
public class RegistrationTest extends AccountTestBase {

    /** Types the phone on RegisterActivity, asks for the code and enters it on the code screen it opens. */
    private VerificationCodeActivity verifyPhone(RegisterActivity register, String phone) {
        type(register, R.id.phoneEdit, phone);
        click(register, R.id.nextButton);
        // The code screen is the activity started by the next button; smsCode then reads the code
        // sent to the same phone, so the check passes.
        VerificationCodeActivity verify = openStarted(VerificationCodeActivity.class);
        type(verify, R.id.et_code, smsCode(phone));
        click(verify, R.id.bt_submit);
        return verify;
    }

    /** Fills the last sign-up step and sends it. */
    private void chooseAccount(String username, String password) {
        // Must follow a passed code check, since it takes the ConfigUserItemActivity that check
        // started.
        ConfigUserItemActivity config = openStarted(ConfigUserItemActivity.class);
        type(config, R.id.username, username);
        type(config, R.id.password, password);
        click(config, R.id.bt_login);
    }

    /**
     * New accounts get ids chosen by the cloud, so the record is found by scanning ids 1 to 19 for
     * a field match. It returns null when nothing matches, and callers would then fail on
     * optString.
     */
    private JSONObject cloudUser(String field, String value) {
        for (int id = 1; id < 20; id++) {
            JSONObject user = cloud.user(String.valueOf(id));
            // The cloud gives null for ids it has no record of, and the scan skips them.
            if (user != null && value.equals(user.optString(field))) {
                return user;
            }
        }
        return null;
    }

    @Test
    public void phoneSignUpRegistersOnTheCloudAndLogsIn() {
        // The login screen is shown through a controller so it can later receive the intent that
        // sign-up ends with.
        ActivityController<LoginActivity> login = show(LoginActivity.class, new Intent());
        click(login.get(), R.id.regWayButton);
        click(openStarted(ChooseRegWayActivity.class), R.id.phone_register);
        verifyPhone(openStarted(RegisterActivity.class), "13900000009");
        chooseAccount("newmaker", "newpass1");
        // Sign-up ends by starting LoginActivity again. Delivering that intent to the existing
        // login screen lets it log the new user in and finish.
        login.newIntent(started(LoginActivity.class));
        waitFor(login.get()::isFinishing);

        JSONObject user = cloudUser("username", "newmaker");
        assertEquals("13900000009", user.optString("phone"));
        assertEquals("newpass1", user.optString("password"));
        // The stored user's getTitle holds the id the cloud assigned to the new account.
        assertEquals(user.optString("id"), AppContext.getInstance().getUser(app).getTitle());
    }

    @Test
    public void emailSignUpMailsTheCodeAndRegistersTheAddress() {
        click(open(ChooseRegWayActivity.class), R.id.email_register);
        EmailOperateActivity email = openStarted(EmailOperateActivity.class);
        type(email, R.id.email_input, "newbie7@mail.example");
        click(email, R.id.sendCode_button);
        type(email, R.id.code_input, mailCode("newbie7@mail.example"));
        click(email, R.id.confirm_button);
        chooseAccount("newbie7", "newpass7");
        started(LoginActivity.class);

        // The first mail received is the code mail, titled with mail_verification_code_title.
        assertEquals(app.getString(R.string.mail_verification_code_title), mail.mails().get(0).subject);
        assertEquals("newbie7@mail.example", cloudUser("username", "newbie7").optString("email"));
        // After e-mail sign-up, the new name is kept in pendingUsername for the login screen that
        // starts next.
        assertEquals("newbie7", AppContext.pendingUsername);
    }

    @Test
    public void passwordResetBySmsSetsTheNewPasswordOnTheCloud() {
        // The login screen's registerButton leads to the same phone and code screens as sign-up,
        // and then to ResetCodeActivity for user 3's phone.
        click(open(LoginActivity.class), R.id.registerButton);
        verifyPhone(openStarted(RegisterActivity.class), "13800000003");
        ResetCodeActivity reset = openStarted(ResetCodeActivity.class);
        type(reset, R.id.edittext_reset_password, "fresh003");
        type(reset, R.id.edittext_reset_password_confirm, "fresh003");
        click(reset, R.id.textview_reset_password_submit);
        started(LoginActivity.class);

        assertTrue(reset.isFinishing());
        // User 3's password on the cloud is now the one typed on the reset screen.
        assertEquals("fresh003", cloud.user("3").optString("password"));
    }

    @Test
    public void aPasswordResetThatFailsClosesItsSpinnerAndSaysSo() {
        ResetCodeActivity reset = open(ResetCodeActivity.class, new Intent().putExtra("userPhone", "13800000003"));
        type(reset, R.id.edittext_reset_password, "fresh003");
        type(reset, R.id.edittext_reset_password_confirm, "fresh003");
        // The app reads the cloud address from this system property, so pointing it at a missing
        // path makes the reset get an error page.
        System.setProperty("tdprinter.cloud", cloud.url() + "/gone"); // the server's 404 page
        click(reset, R.id.textview_reset_password_submit);
        // The progress dialog opened by submit is captured before the failure arrives, so its
        // closing can be checked afterwards.
        Dialog submitting = ShadowDialog.getLatestDialog();
        waitFor(() -> app.getString(R.string.is_reset_failure).equals(toast()));
        assertFalse(submitting.isShowing());

        // The second case, a server that no longer answers, must end the same way. The toast is
        // reset first so the earlier one cannot satisfy the wait.
        cloud.stop(); // no answer at all
        ShadowToast.reset();
        click(reset, R.id.textview_reset_password_submit);
        waitFor(() -> app.getString(R.string.is_reset_failure).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCodeAskedForOrCheckedWhenTheScreenIsLeftLeavesNoSpinnerOnReturn() {
        ActivityController<RegisterActivity> register = show(RegisterActivity.class, new Intent());
        type(register.get(), R.id.phoneEdit, "13900000012");
        click(register.get(), R.id.nextButton);
        Dialog asking = ShadowDialog.getLatestDialog();
        // The dialog captured right after the click must be closed once the screen has been left
        // and resumed.
        register.pause().stop().restart().resume(); // home and back before the SDK answers
        assertFalse(asking.isShowing());

        // Opened straight with the zone and phone extras that RegisterActivity passes. The typed
        // code does not matter here; only the dialog's state after the lifecycle round trip is
        // checked.
        ActivityController<VerificationCodeActivity> verify = show(VerificationCodeActivity.class,
                new Intent().putExtra("zone", "86").putExtra("phone", "13900000012"));
        type(verify.get(), R.id.et_code, "0000");
        click(verify.get(), R.id.bt_submit);
        Dialog checking = ShadowDialog.getLatestDialog();
        verify.pause().stop().restart().resume();
        assertFalse(checking.isShowing());
    }

    @Test
    public void thePickedCountryCodeIsTheZoneTheCodeIsSentFor() {
        RegisterActivity register = open(RegisterActivity.class);
        click(register, R.id.zoneSelector);
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = picker.getContentView().findViewById(R.id.countryCodeList);
        // settle lets the RecyclerView lay out its rows, so a view holder exists at position 6.
        settle();
        list.findViewHolderForAdapterPosition(6).itemView.performClick(); // United Kingdom*+44

        // Choosing a row closes the picker and puts the country code on the selector.
        assertFalse(picker.isShowing());
        assertEquals("+44", text(register, R.id.zoneSelector));
        type(register, R.id.phoneEdit, "7700900123");
        click(register, R.id.nextButton);
        // The zone extra carries the code without the plus sign: +44 on the selector becomes "44".
        assertEquals("44", started(VerificationCodeActivity.class).getStringExtra("zone"));
    }

    @Test
    public void aWrongSmsCodeLeadsNowhere() {
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.phoneEdit, "13900000010");
        click(register, R.id.nextButton);
        VerificationCodeActivity verify = openStarted(VerificationCodeActivity.class);
        String code = smsCode("13900000010");
        // Whichever of 0000 and 1111 differs from the real code is typed, so the entry is wrong
        // whatever code was sent.
        type(verify, R.id.et_code, code.equals("0000") ? "1111" : "0000");
        click(verify, R.id.bt_submit);
        settle();

        // No started activity means the wrong code kept the user on the code screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCodeMailThatCannotBeSentIsToldAndMayBeSentAgain() throws IOException {
        // With the mail server stopped, sending fails with network_error; after startMail, the
        // same screen sends again.
        mail.stop();
        EmailOperateActivity email = open(EmailOperateActivity.class);
        type(email, R.id.email_input, "newbie9@mail.example");
        click(email, R.id.sendCode_button);
        waitFor(() -> app.getString(R.string.network_error).equals(toast()));

        startMail(); // the mail server is back
        click(email, R.id.sendCode_button);
        // The code is not used; reading it checks that the resent mail reached the server.
        mailCode("newbie9@mail.example");
    }

    @Test
    public void anEmailCodeIsRefusedForABadAddressAWrongCodeOrAfterFiveMinutes() {
        EmailOperateActivity email = open(EmailOperateActivity.class);
        // This address is refused by the format check with mail_verification_error_format, and no
        // mail is sent, as the final count of one mail confirms.
        type(email, R.id.email_input, "new.bie@mail");
        click(email, R.id.sendCode_button);
        assertEquals(app.getString(R.string.mail_verification_error_format), toast());

        type(email, R.id.email_input, "newbie8@mail.example");
        click(email, R.id.sendCode_button);
        String code = mailCode("newbie8@mail.example");
        // As with SMS, whichever six-digit string differs from the real code is typed.
        type(email, R.id.code_input, code.equals("000000") ? "111111" : "000000");
        click(email, R.id.confirm_button);
        assertEquals(app.getString(R.string.mail_verification_read_error), toast());

        // Moving the stored code's timestamp back six minutes puts it past the five-minute limit,
        // so even the right code is refused with the same read error.
        AppContext.verifyCode.setTimestamp(System.currentTimeMillis() - 6 * 60 * 1000);
        type(email, R.id.code_input, code);
        click(email, R.id.confirm_button);
        assertEquals(app.getString(R.string.mail_verification_read_error), toast());
        // Only the one valid send reached the mail server, and neither refusal started another
        // screen.
        assertEquals(1, mail.mails().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theLastStepRefusesABadNameLocallyAndShowsTheCloudsRefusal() {
        // Opened with the phone extra that a passed code check provides.
        ConfigUserItemActivity config = open(ConfigUserItemActivity.class,
                new Intent(app, ConfigUserItemActivity.class).putExtra("userPhone", "13900000011"));
        // A name with a hyphen fails the local username rule, so the toast is username_reg and no
        // register request reaches the cloud.
        type(config, R.id.username, "ab-c");
        type(config, R.id.password, "newpass1");
        click(config, R.id.bt_login);
        assertEquals(app.getString(R.string.username_reg), toast());
        settle();
        assertNull(cloud.lastRequest("/mobile/register"));

        // maker01 already exists on the cloud, so the request is sent and the cloud's refusal text
        // is toasted, with no next screen started.
        type(config, R.id.username, "maker01");
        click(config, R.id.bt_login);
        waitFor(() -> "This user name is taken".equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
