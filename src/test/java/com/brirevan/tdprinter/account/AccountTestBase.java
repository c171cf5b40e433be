package com.brirevan.tdprinter.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.model.Book;
import com.brirevan.tdprinter.model.TimedLabel;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.CloudServer;
import standin.MailServer;

/**
 * The stand-in cloud and mail server, the app pointed at them, and the screens a test opened (closed again
 * after it, so that none stays registered with the SMS SDK).
 */
public abstract class AccountTestBase {

    protected Application app;
    protected CloudServer cloud;
    protected MailServer mail;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startStandIns() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cloud = CloudServer.start();
        mail = MailServer.start();
        System.setProperty("tdprinter.cloud", cloud.url());
        System.setProperty("tdprinter.smtp.host", mail.host());
        System.setProperty("tdprinter.smtp.port", String.valueOf(mail.port()));
        System.setProperty("tdprinter.smtp.ssl", "false");
        AppContext.pendingUsername = "";
        AppContext.pendingPassword = "";
        AppContext.verifyCode = new TimedLabel();
        AppContext.currentUser = AppContext.getInstance().getUser(app);
    }

    @After
    public void stopStandIns() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
        cloud.stop();
        mail.stop();
        for (String key : new String[]{"tdprinter.cloud", "tdprinter.smtp.host", "tdprinter.smtp.port", "tdprinter.smtp.ssl"}) {
            System.clearProperty(key);
        }
    }

    /** Stores a seed user as LoginActivity does after a login, making it the session user. */
    protected void logIn(String id, String username, String cnName, String phone, String email) {
        Book user = new Book(id, username, cnName, "", phone, email, "", "", "", "", "");
        AppContext.getInstance().saveUserInfo(app, user);
    }

    /** Creates, starts and resumes a screen; the test's end closes it. */
    protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    /** The screen the app started next (maybe from another thread), as the intent it was started with. */
    protected Intent started(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Opens the screen the app started next, which must be of this type. */
    protected <T extends Activity> T openStarted(Class<T> type) {
        return open(type, started(type));
    }

    /** Idles the main looper until the condition holds; replies come on OkHttp's and the SDKs' threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("not reached in 7.5 s");
    }

    /** Idles the main looper for half a second, so that a reply in flight would land. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The SMS code the SDK stand-in logged for this phone number. */
    protected static String smsCode(String phone) {
        Pattern line = Pattern.compile(" " + phone + ": (\\d{4})$");
        String[] code = new String[1];
        waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
                Matcher m = line.matcher(item.msg);
                if (m.find()) {
                    code[0] = m.group(1);
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** The code of the last mail the mail stand-in got for this address (the 6 digits after its label). */
    protected String mailCode(String address) {
        Pattern label = Pattern.compile(Pattern.quote(app.getString(R.string.mail_verification_code)) + "(\\d{6})");
        String[] code = new String[1];
        waitFor(() -> {
            for (MailServer.Mail m : mail.mails()) {
                Matcher digits = label.matcher(m.body);
                if (m.recipient.equals(address) && digits.find()) {
                    code[0] = digits.group(1);
                }
            }
            return code[0] != null;
        });
        return code[0];
    }
}
