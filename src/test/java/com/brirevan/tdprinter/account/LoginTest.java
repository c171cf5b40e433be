/*
 * Tests login through LoginActivity and the Me tab against the local cloud, with the mail setup
 * and longer waits of AccountTestBase. A password login and a QQ login each store the user through
 * AppContext; the tests then read the stored Book and the request the cloud recorded. Input of the
 * wrong format is refused before any request is sent, and a wrong password stores nobody. A guest
 * is sent to login from the avatar and gets a notice from the history, collections and uploads
 * rows. meTab() builds the main screen and keeps its controller in main, so a test can send it to
 * the back and restart it.
 */
package com.brirevan.tdprinter.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.LoginActivity;
import com.brirevan.tdprinter.activities.MainActivity;
import com.brirevan.tdprinter.activities.PersonInfoActivity;
import com.brirevan.tdprinter.model.Book;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Password and social login, from the Me tab, and what the Me tab lets a guest do. */
public class LoginTest extends AccountTestBase {

    /** The main screen on its Me tab; the controller lets the test send it to the back and bring it back. */
    private ActivityController<MainActivity> main;

    private View meTab() {
        // The controller is kept in the field so the caller can pause, stop and restart this
        // screen.
        main = show(MainActivity.class, new Intent());
        main.get().findViewById(R.id.tab_person).performClick();
        settle();
        return main.get().getSupportFragmentManager().findFragmentByTag("personcenter_tag").getView();
    }

    @Test
    public void passwordLoginStoresTheUserAndTheMeTabShowsTheNickname() {
        meTab().findViewById(R.id.tv_name).performClick();
        // Pausing and stopping the main screen puts it behind the login screen, as Android would;
        // restart().resume() below makes the Me tab read the stored user again.
        main.pause().stop();
        LoginActivity login = openStarted(LoginActivity.class);
        type(login, R.id.usernameInput, "maker01");
        type(login, R.id.passwordInput, "secret01");
        click(login, R.id.loginButton);
        // The login screen only finishes once the cloud's reply has landed; AccountTestBase's
        // waitFor polls for up to 7.5 s.
        waitFor(login::isFinishing);

        Book stored = AppContext.getInstance().getUser(app);
        // getTitle is empty while nobody is stored (as the wrong-password test checks), so "1"
        // shows that the cloud's user was kept.
        assertEquals("1", stored.getTitle());
        assertEquals("13800000001", stored.getEdition());
        assertFalse(stored.isThirdPartyLogin());
        main.restart().resume();
        View me = main.get().getSupportFragmentManager().findFragmentByTag("personcenter_tag").getView();
        assertEquals("造物者", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        me.findViewById(R.id.circleImageView).performClick();
        // A logged-in user's avatar tap starts PersonInfoActivity, where a guest's starts
        // LoginActivity.
        started(PersonInfoActivity.class);
    }

    @Test
    public void qqLoginSignsInThePlatformUserOnTheCloud() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.qqLoginButton);
        waitFor(login::isFinishing);

        Map<String, String> sent = cloud.lastRequest("/mobile/login");
        assertEquals("QQ", sent.get("loginType"));
        Book stored = AppContext.getInstance().getUser(app);
        // The platform id the app sent matches the one the cloud holds for the user id stored on
        // the phone, so both sides refer to the same account.
        assertEquals(sent.get("tencentQq"), cloud.user(stored.getTitle()).optString("tencentQq"));
        assertEquals("QQ user", stored.getPublisher());
        assertTrue(stored.isThirdPartyLogin());
        ImageView avatar = meTab().findViewById(R.id.circleImageView); // the QQ avatar, as the cloud serves it
        // The avatar is loaded from the cloud on another thread, so the test polls the image until
        // its pixel has the expected colour.
        waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(4, 4) == 0xFFFFD600);
    }

    @Test
    public void nameOrPasswordOfWrongFormatIsRefusedWithoutAsking() {
        LoginActivity login = open(LoginActivity.class);
        // A two-letter name fails the username format check; the toast is asserted at once because
        // the check runs before any request.
        type(login, R.id.usernameInput, "mk");
        type(login, R.id.passwordInput, "secret01");
        click(login, R.id.loginButton);
        assertEquals(app.getString(R.string.username_format_error), toast());
        type(login, R.id.usernameInput, "maker01");
        // A space in the password fails the password format check.
        type(login, R.id.passwordInput, "se cret");
        click(login, R.id.loginButton);
        assertEquals(app.getString(R.string.pass_format_error), toast());
        settle();
        // settle() gives any call that was sent time to arrive; a null last request shows the
        // cloud got no login.
        assertNull(cloud.lastRequest("/mobile/login"));
    }

    @Test
    public void aWrongPasswordShowsTheCloudsMessageAndStoresNobody() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.usernameInput, "maker01");
        type(login, R.id.passwordInput, "secret99");
        click(login, R.id.loginButton);
        // The toast text is the message from the cloud's reply, so the test waits for it.
        waitFor(() -> "Wrong user name or password".equals(toast()));

        assertFalse(login.isFinishing());
        assertEquals("", AppContext.getInstance().getUser(app).getTitle());
    }

    @Test
    public void aGuestIsSentToLoginAndKeptOutOfHistoryCollectionsAndUploads() {
        View me = meTab();
        assertEquals(app.getString(R.string.book_title), ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        Bitmap guest = ((BitmapDrawable) ((ImageView) me.findViewById(R.id.circleImageView)).getDrawable()).getBitmap();
        assertNotEquals(app.getColor(R.color.colorPrimary), guest.getPixel(guest.getWidth() / 2, guest.getHeight() / 2)); // stands apart from the header
        me.findViewById(R.id.circleImageView).performClick();
        // started() consumes the login intent, so the final null check covers only the three rows'
        // taps.
        started(LoginActivity.class);
        int[] rows = {R.id.layout_history, R.id.layout_collect, R.id.layout_upload};
        int[] notices = {R.string.not_login_his, R.string.not_login_col, R.string.not_login_up};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            // Each row shows its own notice instead of opening a screen.
            assertEquals(app.getString(notices[i]), toast());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
