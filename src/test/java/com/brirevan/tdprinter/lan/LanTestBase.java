package com.brirevan.tdprinter.lan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.AppTestBase;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.db.LanPrinterDao;
import com.brirevan.tdprinter.fragments.LanPrinterListFragment;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.service.BoardService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.LanPrinterServer;

/**
 * The stand-in printer on 127.0.0.1:8080 and the app's BoardService, bound as Android binds it (the
 * connection hears onServiceConnected at once), with the screens reached the way the app reaches them.
 */
public abstract class LanTestBase extends AppTestBase {

    protected LanPrinterServer printer;
    protected BoardService.BoardBinder binder;

    @Before
    public void startPrinterAndBoard() throws Exception {
        stopBoardThreads();
        AppContext.activities.clear();
        printer = new LanPrinterServer();
        printer.start();
        binder = (BoardService.BoardBinder) Robolectric.buildService(BoardService.class).create().get().onBind(null);
        binder.clearCommands();
        binder.setCanSend(false);
        binder.setStreamClosed(false);
        binder.setHeartbeatEnabled(false);
        binder.setRemoveListenerPending(false);
        binder.setPaused(false);
        serveBoard(binder);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    @After
    public void stopPrinterAndBoard() throws Exception {
        closeScreens();
        binder.setTempPolling(false);
        binder.setStatusPolling(false);
        printer.stop();
        stopBoardThreads();
    }

    /** BoardService's read and timer threads run while its static keepRunning holds, so across tests. */
    private static void stopBoardThreads() throws InterruptedException {
        ReflectionHelpers.setStaticField(BoardService.class, "keepRunning", false);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(BoardService.class.getName() + "$")) {
                thread.interrupt();
                thread.join(5000);
            }
        }
        ReflectionHelpers.setStaticField(BoardService.class, "keepRunning", true);
    }

    /**
     * Idles the main looper and runs its clock on 50 ms a round until the condition holds, for the seconds given
     * by the wall clock (unlike AppTestBase's count of rounds): replies come on socket threads, and the board's
     * read and timer threads run in real time.
     */
    protected static void waitFor(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not within " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the bind screen stores: 127.0.0.1 (port 8080), one nozzle and a heated bed. */
    protected void storePrinter() {
        PrinterInfo info = new PrinterInfo();
        info.name = "Bench";
        info.ipAddress = "127.0.0.1";
        info.preHeatEtemp = 200;
        info.preHeatBtemp = 60;
        info.highHeatEtemp = 260;
        info.highHeatBtemp = 100;
        new LanPrinterDao(app).addPrinter(info);
    }

    /** Another client (the printer's own panel) gives the printer these lines first. */
    protected void printerDoes(String lines) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", LanPrinterServer.PORT)) {
            socket.getOutputStream().write(lines.getBytes());
            socket.shutdownOutput();
            InputStream replies = socket.getInputStream();
            while (replies.read() >= 0) {
                // the printer closes once every line is answered
            }
        }
    }

    /** The equipment screen's LAN tab (which reloads the list when it shows), with the printer's row tapped. */
    protected ActivityController<FragmentActivity> tapPrinter() {
        ActivityController<FragmentActivity> host = show(FragmentActivity.class, new Intent());
        LanPrinterListFragment list = new LanPrinterListFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        list.reloadPrinters();
        RecyclerView rows = host.get().findViewById(R.id.printer_list);
        waitFor(5, () -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.rl_content).performClick();
        return host;
    }

    /** Connects from the printer list and opens the screen the list starts. */
    protected <T extends Activity> ActivityController<T> openFromList(Class<T> screen) {
        ActivityController<FragmentActivity> host = tapPrinter();
        return switchTo(host, screen);
    }

    /** The screen in front starts the next one: it pauses (handing on the board's listener), the next starts. */
    protected <T extends Activity> ActivityController<T> switchTo(ActivityController<?> front, Class<T> screen) {
        waitFor(10, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = started(screen);
        front.pause();
        waitFor(5, () -> binder.getListenerCount() == 0);
        return show(screen, intent);
    }
}
