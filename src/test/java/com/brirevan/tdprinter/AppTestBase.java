package com.brirevan.tdprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirevan.tdprinter.activities.MainActivity;
import com.brirevan.tdprinter.activities.WelcomingActivity;
import com.brirevan.tdprinter.model.Book;
import com.brirevan.tdprinter.model.PrintConfig;
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.service.BoardService;
import com.loopj.android.http.AsyncHttpClient;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.CloudServer;

/**
 * The app against the stand-in cloud on loopback, with the permissions it asks for granted and nobody
 * logged in: AppContext's statics outlive a test in the one JVM, so each test sets those its screens read.
 * The screens a test builds are closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected CloudServer cloud;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUpApp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        startCloud();
        AppContext.getInstance().clearUser(app);
        AppContext.currentUser = AppContext.getInstance().getUser(app);
        AppContext.printerCount = 0;
        AppContext.currentPrinterId = null;
        AppContext.currentPrinter = null;
        AppContext.printerSettings = new HashMap<>();
        AppContext.ezSdkInitialized = false; // a new application gets a new SDK
    }

    @After
    public void tearDownApp() {
        closeScreens();
        cloud.stop();
        System.clearProperty("tdprinter.cloud");
    }

    /** Starts the stand-in cloud on a free port and points the app at it (again, once a test stopped it). */
    protected void startCloud() throws IOException {
        cloud = CloudServer.start();
        System.setProperty("tdprinter.cloud", cloud.url());
    }

    /**
     * Points the app at a cloud address that takes calls and answers none; closing the returned socket ends them
     * unanswered, so that they fail when the test wants (once a screen is left, say).
     */
    protected static ServerSocket holdCloudCalls() throws IOException {
        ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("tdprinter.cloud", "http://127.0.0.1:" + held.getLocalPort());
        return held;
    }

    /**
     * Waits (longer than HttpUtil's 40 s timeouts) until none of the app's cloud calls is under way and the main
     * looper has run what their replies posted, so that no reply that this test's screens asked for runs in the next.
     */
    private static void finishCloudCalls() {
        List<Dispatcher> clients = new ArrayList<>();
        clients.add(((OkHttpClient) appField(HttpUtil.class, "okClient")).dispatcher());
        clients.add(OkHttpUtils.getInstance().getOkHttpClient().dispatcher());
        ThreadPoolExecutor getClient = (ThreadPoolExecutor) ((AsyncHttpClient) appField(HttpUtil.class, "client")).getThreadPool();
        BooleanSupplier noneUnderWay = () -> getClient.getActiveCount() == 0
                && clients.stream().allMatch(client -> client.runningCallsCount() == 0);
        waitFor(Duration.ofSeconds(45), Duration.ZERO, () -> {
            if (!noneUnderWay.getAsBoolean()) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle(); // a reply's message may have been posted since the last round
            return noneUnderWay.getAsBoolean() && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    private static Object appField(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Once the cloud calls under way have returned, pauses, stops and destroys the screens built so far; one the
     * app already finished is left as it is.
     */
    protected void closeScreens() {
        if (!screens.isEmpty()) {
            finishCloudCalls();
        }
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        screens.clear();
    }

    /** Logs in as a seeded user, as the login screen leaves the session. */
    protected void logIn(String id, String username) {
        logIn(id, username, "", "", "");
    }

    protected void logIn(String id, String username, String cnName, String phone, String email) {
        AppContext.getInstance().saveUserInfo(app, new Book(id, username, cnName, "", phone, email, "", "", "", "", ""));
    }

    /** Printer 101 (maker01's "Office", TDP2018A0001) as the cloud lists it, with its settings. */
    protected static PrintItem printer101() {
        PrintItem printer = new PrintItem("101", "Brirevan", "TD-200", "Office", "/files/printer.png", "TDP2018A0001", true, null, null);
        printer.setSettings(new PrintConfig(printer));
        return printer;
    }

    /** Printer 101 bound and chosen, as the equipment tab leaves it for maker01. */
    protected static void choosePrinter101() {
        AppContext.printerCount = 1;
        AppContext.currentPrinterId = "101";
        AppContext.currentPrinter = printer101();
    }

    /** Hands this binder to whoever binds BoardService, as Android does (the equipment tab's LAN page binds it). */
    protected void serveBoard(IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BoardService.class), binder);
    }

    protected void serveBoard() {
        serveBoard(Robolectric.buildService(BoardService.class).get().onBind(null));
    }

    /** Builds and shows a screen from the intent the app (or the test) gives it; the test's end closes it. */
    protected <T extends Activity> ActivityController<T> show(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(app, screen));
        screens.add(controller);
        return controller.setup();
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        return show(screen, intent).get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /** The intent of the screen the app started last, checked to be the given one. */
    protected Intent started(Class<? extends Activity> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen the app started last, which must be of this type. */
    protected <T extends Activity> T openStarted(Class<T> screen) {
        return open(screen, started(screen));
    }

    /** Starts the app as Android does: the launcher's splash, its 2 s, then the main screen it starts. */
    protected ActivityController<MainActivity> launchApp() {
        ActivityController<WelcomingActivity> welcome = show(WelcomingActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(welcome.get().isFinishing());
        return show(MainActivity.class, started(MainActivity.class));
    }

    /** The view of the screen's fragment of this type, null while it has none. */
    protected static View fragmentView(FragmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** A row of a list 1080 px wide, measured against the height spec and laid out at the height it takes. */
    protected static View row(RecyclerView list, int position, int heightSpec) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), heightSpec);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A form post to the cloud made outside the app (another phone, the printer's own panel): its reply. */
    protected String post(String path, String... namesAndValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(cloud.url() + path).post(form.build()).build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Idles the main looper until the condition holds, in rounds 25 ms apart for at most the limit (replies come
     * on OkHttp's and the SDKs' threads); a clock step other than zero also moves the looper's clock on by it
     * each round, for delayed posts.
     */
    protected static void waitFor(Duration limit, Duration clockStep, BooleanSupplier condition) {
        for (long round = limit.toMillis() / 25; round > 0; round--) {
            if (clockStep.isZero()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            }
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("not reached in " + limit.toMillis() + " ms");
    }

    protected static void waitFor(int seconds, BooleanSupplier condition) {
        waitFor(Duration.ofSeconds(seconds), Duration.ZERO, condition);
    }

    protected static void waitFor(BooleanSupplier condition) {
        waitFor(5, condition);
    }

    /** Idles the main looper for half a second, so that the replies in flight land. */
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
}
