/*
 * Screen for a printer reached over the local network. A pager holds a file list, a manual control
 * panel and a G-code console, and a bound BoardService binder carries commands to the printer's
 * socket and passes its text replies back through onText. onText gathers reply chunks in
 * responseBuffer, then either forwards them to the file or control fragment or posts a code to
 * messageHandler, which handles connection results and print state. A PRINTING or PAUSE status
 * makes the handler queue a query for the printing file, and the M994 reply to that query opens
 * LanPrintingActivity. Entering or leaving the console page moves the reply listener between this
 * activity and the console and pauses or resumes polling.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseCamActivity;
import com.brirevan.tdprinter.common.MessageListener;
import com.brirevan.tdprinter.common.PrinterCommands;
import com.brirevan.tdprinter.common.SocketManager;
import com.brirevan.tdprinter.fragments.FileSelectFragment;
import com.brirevan.tdprinter.fragments.GcodeFragment;
import com.brirevan.tdprinter.fragments.HandelControlFragment;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.service.BoardService;
import com.brirevan.tdprinter.util.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreparePrintActivity extends BaseCamActivity implements View.OnClickListener, MessageListener,
        ViewPager.OnPageChangeListener, BaseCamActivity.OnPlayLayoutListener, BaseCamActivity.OnOrientationChangedListener,
        BaseCamActivity.OnBackPressedListener {
    /**
     * Set in initData from the intent extra "data". Its id keys the socket lookup in
     * SocketManager, and the handler writes its paused flag.
     */
    public static PrinterInfo currentPrinter;
    /**
     * The adapter reads this list live, so its order fixes the page numbers used by onPageSelected
     * and handOverReplies.
     */
    private List<Fragment> fragments = new ArrayList<>(3);
    private ImageView indicator;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * A quarter of the screen width in pixels, set in findLoadingViews; the indicator's margin is
     * computed in these units.
     */
    private int tabWidth;
    /**
     * Index of the previously shown page. onPageSelected updates it last so it can still compare
     * the old page with the new one.
     */
    private int currentPage;
    private TextView controlTab;
    private TextView fileTab;
    private LinearLayout controlTabContainer;
    private LinearLayout fileTabContainer;
    private FileSelectFragment fileSelectFragment;
    private HandelControlFragment handleControlFragment;
    /**
     * Null until the first onServiceConnected, and never cleared after unbinding; several paths
     * check it before use.
     */
    private BoardService.BoardBinder boardBinder;
    private ServiceConnection serviceConnection;
    private Intent serviceIntent;
    private ProgressDialog progressDialog;
    private SocketManager printTaskManager;
    /**
     * Holds reply text not yet dispatched; a file list stays here across chunks until it is
     * complete.
     */
    private String responseBuffer = "";

    public PreparePrintActivity() {
        new HashMap<>(3);
        // The connection is built in the constructor so it already exists in onStart, the first
        // lifecycle call that binds with it.
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("PreparePrintActivity", "onServiceConnected");
                PreparePrintActivity.this.boardBinder = (BoardService.BoardBinder) service;
                PreparePrintActivity.this.boardBinder.setRemoveListenerPending(false);
                // This activity is added only when the binder has no listener at all, so binding
                // again on each start or resume does not add it a second time.
                if (PreparePrintActivity.this.boardBinder != null
                        && PreparePrintActivity.this.boardBinder.getListenerCount() == 0) {
                    PreparePrintActivity.this.boardBinder.addListener(PreparePrintActivity.this);
                }
                // The printer's socket is fetched from the shared SocketManager map by the printer
                // id.
                PreparePrintActivity.this.boardBinder.setSocket(SocketManager.getInstance().sockets
                    .get(Long.valueOf(PreparePrintActivity.currentPrinter.id)));
                PreparePrintActivity.this.boardBinder.setStreamClosed(false);
                PreparePrintActivity.this.boardBinder.setActivity(PreparePrintActivity.this);
                // Every connection turns the heartbeat and temperature polling on. If the console
                // page is showing, the hand-over below switches them off again and gives the
                // console the replies.
                PreparePrintActivity.this.boardBinder.setHeartbeatEnabled(true);
                PreparePrintActivity.this.boardBinder.setTempPolling(true);
                PreparePrintActivity.this.boardBinder.startTempPolling();
                if (PreparePrintActivity.this.currentPage == 2) {
                    PreparePrintActivity.this.handOverReplies(true);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("PreparePrintActivity", "onServiceDisconnected");
            }
        };
    }

    private void initData() {
        this.setOnOrientationChangedListener(this);

        this.printTaskManager = SocketManager.getInstance();
        Intent i = this.getIntent();
        // Requires a PrinterInfo under the extra "data"; the lines below read its name, camera
        // serial and record from it.
        PreparePrintActivity.currentPrinter = (PrinterInfo) i.getSerializableExtra("data");

        this.setTitle(PreparePrintActivity.currentPrinter.name);
        this.setCamSerial(PreparePrintActivity.currentPrinter.defaultCamSn);
        this.setPrinterKind("lan_printer");
        this.setLanPrinterRecord(PreparePrintActivity.currentPrinter);

        // setupLayoutListener and findLoadingViews look up views by id only after this call.
        this.addControlView(R.layout.view_prepare_printer_control);
        this.setPlayLayoutListener(this);
        this.setOnBackListener(this);

        // Fills the fragment list before the adapter is made, so the adapter already reports three
        // pages when the pager receives it.
        this.setListeners();
        this.pagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return PreparePrintActivity.this.fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return PreparePrintActivity.this.fragments.get(position);
            }
        };
    }

    private void findLoadingViews() {
        this.indicator = (ImageView) this.findViewById(R.id.iv_prepare_indicator);
        // Reads the display size in pixels to size the tab indicator.
        Display currDisplay = this.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        currDisplay.getMetrics(dm);
        // The indicator is a quarter of the screen wide and starts centred under the first tab
        this.tabWidth = dm.widthPixels / 4;
        ViewGroup.LayoutParams layoutParams = this.indicator.getLayoutParams();
        layoutParams.width = this.tabWidth;
        this.indicator.setLayoutParams(layoutParams);
        ((LinearLayout.LayoutParams) this.indicator.getLayoutParams()).leftMargin = this.tabWidth / 2;
    }

    private void setupLayoutListener() {
        this.controlTab = (TextView) this.findViewById(R.id.tv_prepare_control);
        this.fileTab = (TextView) this.findViewById(R.id.tv_prepare_file);
        this.fileTabContainer = (LinearLayout) this.findViewById(R.id.ll_file_container);
        this.controlTabContainer = (LinearLayout) this.findViewById(R.id.ll_operation_container);

        // findLoadingViews runs here, before findViews attaches the page listener, so tabWidth is
        // set before onPageScrolled can read it.
        this.viewPager = (ViewPager) this.findViewById(R.id.vp_prepare_pager);
        this.findLoadingViews();
        this.viewPager.setAdapter(this.pagerAdapter);
        // This one intent is reused for every bind in onStart, onResume and onPause.
        this.serviceIntent = new Intent(this, BoardService.class);
    }

    /**
     * Attaches this activity as page listener and as click listener for both tabs and their
     * containers. It needs the views that setupLayoutListener looked up.
     */
    private void findViews() {
        this.viewPager.addOnPageChangeListener(this);
        this.controlTab.setOnClickListener(this);
        this.fileTab.setOnClickListener(this);
        this.controlTabContainer.setOnClickListener(this);
        this.fileTabContainer.setOnClickListener(this);
    }

    /**
     * Page index follows insertion order: 0 is the file fragment, 1 the control fragment and 2
     * the G-code console. Each call appends them again, so this runs once.
     */
    private void setListeners() {
        // The null checks keep one instance of each fragment, the same ones onText forwards
        // replies to.
        if (this.fileSelectFragment == null) {
            this.fileSelectFragment = new FileSelectFragment();
        }

        if (this.handleControlFragment == null) {
            this.handleControlFragment = new HandelControlFragment();
        }

        this.fragments.add(this.fileSelectFragment);
        this.fragments.add(this.handleControlFragment);
        this.fragments.add(new GcodeFragment());
    }

    @Override
    public void onBack() {
        // Back closes the temperature popup first.
        if (this.handleControlFragment != null) {
            this.handleControlFragment.dismissTempPopup();
        }
        // 1 is Configuration.ORIENTATION_PORTRAIT, so back marks the stream closed only in
        // portrait.
        if (this.getResources().getConfiguration().orientation == 1 && this.boardBinder != null) {
            this.boardBinder.setStreamClosed(true);
        }
    }

    @Override
    public void onText(String text) {
        // Null or empty text is ignored and leaves the buffer as it was.
        if (text != null && text.length() > 0) {
            Log.i("Thread", text);

            // Connection status words clear any partial buffer and go to the handler as message 1.
            // Text that is exactly one of these words then matches no branch below and returns
            // early with an empty buffer.
            if (text.equals("connecterror") || text.equals("connecttimeout") || text.equals("writedataerror")
                || text.equals("closestream") || text.equals("success")) {
                this.responseBuffer = "";
                Message msg = new Message();
                msg.what = 1;
                msg.obj = text;
                this.messageHandler.sendMessage(msg);
            }

            // A file list may arrive in several chunks; they are collected until "End file list" shows up
            if (text.contains("M997")) {
                // Each marker restarts the buffer at the marker, dropping any text before it and
                // any unfinished file list. A chunk that continues a list is appended even when it
                // contains "T:", because the append branch is tested first.
                this.responseBuffer = text.substring(text.indexOf("M997"));
            } else if (text.contains("M994")) {
                this.responseBuffer = text.substring(text.indexOf("M994"));
            } else if (text.contains("Begin file list")) {
                this.responseBuffer = text.substring(text.indexOf("Begin file list"));
            } else if (this.responseBuffer.contains("Begin file list")) {
                this.responseBuffer += text;
            } else if (text.contains("T:")) {
                this.responseBuffer = text.substring(text.indexOf("T:"));
            }

            // Any chunk containing "ok" lets the binder send its next queued command; this happens
            // before the reply is dispatched.
            if (text.contains("ok")) {
                this.boardBinder.setCanSend(true);
            }

            // An IDLE status skips dispatch, and the buffer is cleared below. Otherwise the first
            // match wins, so a temperature reply (T:) outranks a finished file list. Example: a
            // buffer of "M997 PRINTING" posts message 2.
            if (!this.responseBuffer.contains("M997 IDLE")) {
                if (this.responseBuffer.contains("M997 PRINTING")) {
                    this.responseBuffer = "";
                    // Messages 2 and 3 make the handler queue a printing-file query, whose M994
                    // reply returns through here as message 4.
                    this.messageHandler.sendEmptyMessage(2);
                } else if (this.responseBuffer.contains("M997 PAUSE")) {
                    this.responseBuffer = "";
                    this.messageHandler.sendEmptyMessage(3);
                } else if (this.responseBuffer.contains("M994")) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = this.responseBuffer;
                    // The message keeps the buffer text, and the field itself is reset at the end
                    // of the method.
                    this.messageHandler.sendMessage(msg);
                } else if (this.responseBuffer.contains("T:")) {
                    // Newlines are removed so the control fragment receives the temperature reply
                    // as one line.
                    this.handleControlFragment.postResponse(this.responseBuffer.replace("\n", ""));
                } else if (this.responseBuffer.contains("End file list")) {
                    // The collected text, from "Begin file list" onward, goes to the file fragment
                    // in one call.
                    this.fileSelectFragment.onListResponse(this.responseBuffer);
                } else {
                    // Keep the buffer so that further chunks can be appended
                    return;
                }
            }

            // Reached after any dispatch or an IDLE status, so the next reply starts with an empty
            // buffer.
            this.responseBuffer = "";
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewGroup.LayoutParams layoutParams = this.indicator.getLayoutParams();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
        // Moves the indicator along with the swipe between the two tabs
        if (this.currentPage == 0 && position == 0) {
            // Example: on a 1080-pixel screen tabWidth is 270, so an offset of 0.5 gives 0 + 135 +
            // 135 = 270 and an offset of 1 gives 405. Scrolls at positions above 0 leave the
            // margin unchanged.
            params.leftMargin = (int) (this.currentPage * this.tabWidth + this.tabWidth * positionOffset + this.tabWidth / 2);
        } else if (this.currentPage == 1 && position == 0) {
            // While swiping from page 1 back to page 0 the offset runs from 1 down to 0, which
            // gives 675 down to 405 pixels on a 1080-pixel screen.
            params.leftMargin = (int) (this.currentPage * this.tabWidth + this.tabWidth * (positionOffset - 1.0f)
                + this.tabWidth * 1.5);
        }

        // Setting the params again makes the view lay itself out with the new margin.
        this.indicator.setLayoutParams(layoutParams);
    }

    @Override
    public void onPlayLayoutChanged(boolean isLandscape) {
        int p;
        // Landscape maps to 0 and portrait to 1 for the control fragment.
        if (isLandscape) {
            p = 0;
            this.handleControlFragment.setOrientation(p);
        } else {
            p = 1;
            this.handleControlFragment.setOrientation(p);
        }
    }

    @Override
    public void onOrientationChanged() {
        // Rotation closes the temperature popup, as back does.
        if (this.handleControlFragment != null) {
            this.handleControlFragment.dismissTempPopup();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Hand-over happens only when entering or leaving the console page (2); moving between
        // pages 0 and 1 leaves the listener where it is. Example: going from 1 to 2 passes true,
        // and going from 2 to 0 passes false.
        if (position == 2 || this.currentPage == 2) {
            this.handOverReplies(position == 2);
        }
        // Both tabs turn black first, then the selected one turns green; page 2 has no tab, so
        // both stay black.
        this.parseSchemeUrl();
        switch (position) {
            case 0:
                this.fileTab.setTextColor(Color.parseColor("#008000"));
                break;
            case 1:
                this.controlTab.setTextColor(Color.parseColor("#008000"));
        }

        this.currentPage = position;
    }

    /**
     * The G-code console (page 2) is the one that hears the board's replies while it shows, with
     * the polling and the silence count paused; leaving it gives them back to this screen.
     */
    private void handOverReplies(boolean toConsole) {
        // Before the first connection there is nothing to hand over. onServiceConnected repeats
        // the hand-over if page 2 is showing by then.
        if (this.boardBinder == null) {
            return;
        }
        this.boardBinder.setTempPolling(!toConsole);
        this.boardBinder.setHeartbeatEnabled(!toConsole);
        // Queued commands are dropped at every hand-over, in both directions.
        this.boardBinder.clearCommands();
        // Drops the listener there is (the first), keeping the one added here.
        this.boardBinder.setRemoveListenerPending(true);
        // Fragment 2 is the GcodeFragment cast to MessageListener; the cast depends on the page
        // order set in setListeners.
        this.boardBinder.addListener(toConsole ? (MessageListener) this.fragments.get(2) : this);
        // Polling restarts only when the replies return to this screen, where onText parses
        // temperature lines.
        if (!toConsole) {
            this.boardBinder.startTempPolling();
        }
    }

    /**
     * Gives the caller the current binder, which is null before the first connection.
     */
    public BoardService.BoardBinder exitActivity() {
        return this.boardBinder;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Resets both tab labels to black; onPageSelected then colours the chosen one.
     */
    protected void parseSchemeUrl() {
        this.controlTab.setTextColor(Color.BLACK);
        this.fileTab.setTextColor(Color.BLACK);
    }

    /**
     * Created on the thread that builds the activity, so messages posted by onText are handled on
     * that thread's looper. Codes: 1 is a connection status word in obj, 2 is printing, 3 is
     * paused, and 4 is the M994 reply text in obj.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                case 1:
                    String result = msg.obj.toString();
                    // Any status word closes the reconnect dialog, which ends the guard below that
                    // keeps a second reconnect from starting.
                    if (PreparePrintActivity.this.progressDialog != null && PreparePrintActivity.this.progressDialog.isShowing()) {
                        PreparePrintActivity.this.progressDialog.dismiss();
                    }

                    if (result.equals("success")) {
                        if (PreparePrintActivity.this.boardBinder != null) {
                            // After a reconnect, the socket now in the map is given to the binder
                            // by both setSocket and setInputStream, and polling restarts.
                            PreparePrintActivity.this.boardBinder.setSocket(PreparePrintActivity.this.printTaskManager.sockets
                                .get(Long.valueOf(PreparePrintActivity.currentPrinter.id)));
                            PreparePrintActivity.this.boardBinder.setInputStream(0, PreparePrintActivity.this.printTaskManager.sockets
                                .get(Long.valueOf(PreparePrintActivity.currentPrinter.id)));
                            PreparePrintActivity.this.boardBinder.setTempPolling(true);
                            PreparePrintActivity.this.boardBinder.startTempPolling();
                        }
                    } else if (result.equals("connecterror")) {
                        // 0 is Toast.LENGTH_SHORT. A failed or timed-out connection closes the
                        // stream and finishes the screen.
                        Toast.makeText(PreparePrintActivity.this, PreparePrintActivity.this.getResources().getString(R.string.lan_connect_error), 0).show();
                        PreparePrintActivity.this.boardBinder.setStreamClosed(true);
                        PreparePrintActivity.this.finish();
                    } else if (result.equals("connecttimeout")) {
                        Toast.makeText(PreparePrintActivity.this, PreparePrintActivity.this.getResources().getString(R.string.lan_connect_timeout), 0).show();
                        PreparePrintActivity.this.boardBinder.setStreamClosed(true);
                        PreparePrintActivity.this.finish();
                    } else if (result.equals("writedataerror")) {
                        Toast.makeText(PreparePrintActivity.this, PreparePrintActivity.this.getResources().getString(R.string.write_data_failed), 0).show();
                        if (PreparePrintActivity.this.boardBinder != null) {
                            // A write failure stops polling and clears the queue. The dialog is
                            // created once, and while it shows, later failures do not start
                            // another connect.
                            PreparePrintActivity.this.boardBinder.setTempPolling(false);
                            PreparePrintActivity.this.boardBinder.clearCommands();
                        }

                        if (PreparePrintActivity.this.progressDialog == null) {
                            PreparePrintActivity.this.progressDialog = DialogFactory.createProgressDialog(PreparePrintActivity.this, PreparePrintActivity.this.getResources().getString(R.string.resume_printing), true);
                        }

                        if (!PreparePrintActivity.this.progressDialog.isShowing()) {
                            PreparePrintActivity.this.progressDialog.show();
                            PreparePrintActivity.this.printTaskManager.closeSocket(PreparePrintActivity.currentPrinter);
                            // Closes the printer's old socket before starting a new connect; the
                            // "success" branch above then attaches the socket stored in the map.
                            PreparePrintActivity.this.printTaskManager.connect(PreparePrintActivity.currentPrinter, 5000);
                        }
                    } else if (result.equals("closestream")) {
                        Toast.makeText(PreparePrintActivity.this, PreparePrintActivity.this.getResources().getString(R.string.lan_connect_error), 0).show();
                        if (PreparePrintActivity.this.boardBinder != null) {
                            PreparePrintActivity.this.boardBinder.setTempPolling(false);
                            PreparePrintActivity.this.boardBinder.clearCommands();
                        }

                        if (PreparePrintActivity.this.progressDialog == null) {
                            PreparePrintActivity.this.progressDialog = DialogFactory.createProgressDialog(PreparePrintActivity.this, PreparePrintActivity.this.getResources().getString(R.string.resume_printing), true);
                        }

                        if (!PreparePrintActivity.this.progressDialog.isShowing()) {
                            PreparePrintActivity.this.progressDialog.show();
                            PreparePrintActivity.this.printTaskManager.closeSocket(PreparePrintActivity.currentPrinter);
                            PreparePrintActivity.this.printTaskManager.connect(PreparePrintActivity.currentPrinter, 5000);
                        }
                    }
                    break;
                case 2:
                    // The flag travels with currentPrinter, which message 4 passes to
                    // LanPrintingActivity.
                    PreparePrintActivity.currentPrinter.paused = false;
                    if (PreparePrintActivity.this.boardBinder == null) {
                        return;
                    }

                    // Queues the printing-file query; onText turns an M994 reply into message 4.
                    PreparePrintActivity.this.boardBinder.enqueueCommand(PrinterCommands.queryPrintingFile());
                    break;
                case 3:
                    PreparePrintActivity.currentPrinter.paused = true;
                    if (PreparePrintActivity.this.boardBinder == null) {
                        return;
                    }

                    PreparePrintActivity.this.boardBinder.enqueueCommand(PrinterCommands.queryPrintingFile());
                    break;
                case 4:
                    // Stops further commands before this screen hands over to the printing screen.
                    PreparePrintActivity.this.boardBinder.clearCommands();
                    PreparePrintActivity.this.boardBinder.setCanSend(false);
                    String file = msg.obj.toString();
                    // Trims the reply to its first line. Example: "M994 /sd/part.gcode;1024\nok"
                    // becomes "M994 /sd/part.gcode;1024". When the newline sits at index 1, the
                    // first two characters are dropped first.
                    if (file.contains("\n")) {
                        if (file.indexOf("\n") == 1) {
                            file = file.substring(2);
                        }

                        if (file.indexOf("\n") != 1) {
                            file = file.substring(0, file.indexOf("\n"));
                        }
                    }

                    intent = new Intent(PreparePrintActivity.this, LanPrintingActivity.class);
                    file = file.replace("\n", "");
                    // For that example, showFailScreen yields "part.gcode".
                    intent.putExtra("fileNameData", PreparePrintActivity.this.showFailScreen(file));
                    intent.putExtra("printerData", PreparePrintActivity.currentPrinter);
                    PreparePrintActivity.this.startActivity(intent);
            }

        }
    };

    /**
     * Returns the text between the last '/' and the first ';' after it; without a '/' it starts at
     * index 0. The text after the last '/' must contain a ';'.
     */
    public String showFailScreen(String fileName) {
        Log.i("\u6587\u4ef6\u540d", fileName);
        String name = fileName.substring(fileName.lastIndexOf("/") + 1);
        name = name.substring(0, name.indexOf(";"));
        return name;
    }

    /**
     * Queues the command on the binder, which is set only once onServiceConnected has run.
     */
    public void sendCommand(String cmd) {
        this.boardBinder.enqueueCommand(cmd);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first. Only the tab ids are handled here, and they
        // switch pages with animation.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_file_container:
            case R.id.tv_prepare_file:
                this.viewPager.setCurrentItem(0, true);
                break;
            case R.id.ll_operation_container:
            case R.id.tv_prepare_control:
                this.viewPager.setCurrentItem(1, true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.setStatusBarColor(this, R.color.bar_grey);
        // Adds this activity to the app-wide activity list; onDestroy removes it again.
        AppContext.activities.add(this);
        // initData runs first because it builds the fragment list and adapter that
        // setupLayoutListener attaches to the pager. findViews then attaches listeners to the
        // views found there.
        this.initData();
        this.setupLayoutListener();
        this.findViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("PreparePrintActivity", "onDestroy");
        // Removes only this activity from the list.
        AppContext.activities.remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("PreparePrintActivity", "onPause");
        this.bindService(this.serviceIntent, this.serviceConnection, BIND_AUTO_CREATE);
        // While the screen is hidden, polling stops and the queue is cleared. The pending-removal
        // flag is set when the binder has a listener, and onServiceConnected clears it on return.
        if (this.boardBinder != null) {
            this.boardBinder.setTempPolling(false);
            this.boardBinder.clearCommands();
            if (this.boardBinder.getListenerCount() > 0) {
                this.boardBinder.setRemoveListenerPending(true);
            }
        }

        // The binder field is kept after unbinding, so later null checks still see the old binder.
        this.unbindService(this.serviceConnection);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("PreparePrintActivity", "onResume");
        // Binding again on resume lets onServiceConnected restore the socket, the listener and
        // polling after onPause.
        this.bindService(this.serviceIntent, this.serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("PreparePrintActivity", "onStart");
        this.bindService(this.serviceIntent, this.serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
