package com.brirevan.tdprinter.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.AppTestBase;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.model.TimedLabel;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.MailServer;

/**
 * Besides the cloud, the mail stand-in with the app pointed at it, and no sign-up under way; the screens a
 * test opened are closed after it, so that none stays registered with the SMS SDK.
 */
public abstract class AccountTestBase extends AppTestBase {

    protected MailServer mail;

    @Before
    public void startMail() throws IOException {
        mail = MailServer.start();
        System.setProperty("tdprinter.smtp.host", mail.host());
        System.setProperty("tdprinter.smtp.port", String.valueOf(mail.port()));
        System.setProperty("tdprinter.smtp.ssl", "false");
        AppContext.pendingUsername = "";
        AppContext.pendingPassword = "";
        AppContext.verifyCode = new TimedLabel();
    }

    @After
    public void stopMail() {
        mail.stop();
        for (String key : new String[]{"tdprinter.smtp.host", "tdprinter.smtp.port", "tdprinter.smtp.ssl"}) {
            System.clearProperty(key);
        }
    }

    /** The screen the app started next, maybe from another thread, as the intent it was started with. */
    @Override
    protected Intent started(Class<? extends Activity> screen) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return super.started(screen);
    }

    /** Idles the main looper until the condition holds; replies come on OkHttp's and the SDKs' threads. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(Duration.ofMillis(7500), Duration.ZERO, condition);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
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
