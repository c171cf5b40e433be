/*
 * Shows the live state of one network printer job and sends it commands through a bound
 * BoardService. onCreate reads the "printerData", "fileData" and "fileNameData" extras and fills
 * the screen. Each onResume binds the service; on connect the activity registers as its message
 * listener and, on the first bind without "fileNameData", queues a file-select command. onText
 * classifies each printer reply, held across calls in responseBuffer, and posts numbered messages
 * to messageHandler, which updates temperatures, fan, progress and pause state or handles
 * connection results. onPause stops polling, clears the command queue and unbinds, so this cycle
 * repeats on every return to the foreground.
 */
package com.brirevan.tdprinter.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseNormalCamActivity;
import com.brirevan.tdprinter.common.MessageListener;
import com.brirevan.tdprinter.common.PrinterCommands;
import com.brirevan.tdprinter.common.SocketManager;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.db.LanPrinterDao;
import com.brirevan.tdprinter.model.FileEntry;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.service.BoardService;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.views.PrinterControlerPopupWindow;
import com.brirevan.tdprinter.views.TempControlPopupWindow;

/**
 * Registers itself in findLoadingViews as the base activity's back, configuration and full-screen
 * listener. It also handles clicks on the print button, events from the control pop-up, and
 * replies from the board service.
 */
public class LanPrintingActivity extends BaseNormalCamActivity implements View.OnClickListener, MessageListener, ViewItemListener, BaseNormalCamActivity.BackListener,
        BaseNormalCamActivity.ConfigurationListener, BaseNormalCamActivity.FullScreenListener {
    /**
     * Built in findLoadingViews; onResume binds with it, so onCreate must have run first.
     */
    private Intent serviceIntent;
    /**
     * Created on the first write or stream failure, then reused; every connection-state message
     * dismisses it before acting.
     */
    private ProgressDialog progressDialog;
    /**
     * May be null when the "fileNameData" extra is given, because the file name then comes from
     * that extra.
     */
    private FileEntry fileInfo;
    private PrinterInfo printerInfo;
    private SocketManager printTaskManager;
    /**
     * Path sent with the select-file command: the "fileNameData" extra if present, otherwise
     * fileInfo.getPath().
     */
    private String fileName;
    private String printFileName;
    private TextView fileNameView;
    private ImageView heatingIcon;
    private RoundCornerProgressBar progressBar;
    private TextView printFileNameView;
    private TextView nozzle1CurrentView;
    private TextView nozzle1TargetView;
    private TextView nozzle2CurrentView;
    private TextView nozzle2TargetView;
    private TextView bedCurrentView;
    private TextView bedTargetView;
    private TextView fanSpeedView;
    private TextView printButton;
    private TextView progressPercentView;
    private ImageView extruderIcon;
    private ImageView bedIcon;
    private ImageView fanIcon;
    private PrinterControlerPopupWindow printerControlPopup;
    private TempControlPopupWindow tempControlPopup;
    /**
     * Null until onServiceConnected first runs; afterwards it keeps the last binder, even after
     * unbinding.
     */
    private BoardService.BoardBinder boardBinder;
    /**
     * Lets the pause toast appear once per change: message 8 (printing) sets it and message 7
     * (paused) clears it after showing the toast.
     */
    private boolean isOpenProTxt;
    /**
     * True from creation, after each onPause and at 100% progress; cleared once message 2 is
     * posted or a file fails to open. While true, message 9 (idle or cannot print) is ignored.
     * With "fileNameData" present, the next empty reply posts message 2.
     */
    private boolean isPrint = false;
    /**
     * Makes the select-file command go out only on the first bind, not on every resume.
     */
    private boolean isfirst;
    /**
     * Set in onStop. Together with isPrint (set in onPause), it makes the first empty reply after
     * returning post message 2 again.
     */
    private boolean isFinishing = false;

    /**
     * onServiceConnected runs on each bind made in onResume, so every step here repeats after each
     * pause.
     */
    private ServiceConnection boardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Clears leftover replies so onText cannot pair a stale "Target" in slot 0 with a new
            // temperature line.
            responseBuffer[0] = "";
            responseBuffer[1] = "";
            responseBuffer[2] = "";

            boardBinder = (BoardService.BoardBinder) iBinder;
            // Cancels the pending listener removal that onPause or 100% progress requested. The
            // listener is added only when the binder reports none, which avoids a second
            // registration.
            boardBinder.setRemoveListenerPending(false);
            if (boardBinder != null) {
                if (boardBinder.getListenerCount() == 0) {
                    boardBinder.addListener(LanPrintingActivity.this);
                }
            }

            // Reopens the stream and points the binder at this activity. Commands queued before
            // the pause are dropped.
            boardBinder.setStreamClosed(false);
            boardBinder.setActivity(LanPrintingActivity.this);
            boardBinder.clearCommands();
            // The printer answers "File selected", and onText then queues the start command.
            if (getIntent().getStringExtra("fileNameData") == null && isfirst) {
                isfirst = false;
                boardBinder.enqueueCommand(PrinterCommands.selectFileCommand(fileName));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Each entry of str is "current / target"; index 0 is nozzle 1, index 1 is nozzle 2 and index
     * 2 is the bed. For example, "210 / 215" gives current "210" and target "215". An entry
     * without " / " has no index [1], and that split throws.
     */
    private void updateTemperatureTexts(String[] str) {
        nozzle1CurrentView.setText(str[0].split(" / ")[0]);
        nozzle1TargetView.setText(str[0].split(" / ")[1]);
        // Nozzle 2 views are updated only when the printer has more than one nozzle, and bed views
        // only when it has a hot bed.
        if (this.printerInfo.indicatorAmount > 1) {
            nozzle2CurrentView.setText(str[1].split(" / ")[0]);
            nozzle2TargetView.setText(str[1].split(" / ")[1]);
        }
        if (this.printerInfo.hasHotBed) {
            this.bedCurrentView.setText(str[2].split(" / ")[0]);
            this.bedTargetView.setText(str[2].split(" / ")[1]);
        }
        // The open temperature pop-up gets the same values, with empty strings for nozzle 2 on a
        // single-nozzle printer; str[2] is passed whether or not a hot bed exists.
        if (this.tempControlPopup != null) {
            this.tempControlPopup.updateTemperatures(str[0].split(" / ")[0], str[0].split(" / ")[1], this.printerInfo.indicatorAmount > 1 ? str[1]
                            .split(" / ")[0] : "", this.printerInfo.indicatorAmount > 1 ? str[1].split(" / ")[1] : "", str[2].split
                            (" / ")[0],
                    str[2].split(" / ")[1]);
        }
    }

    // Printer replies: [0] the current reply, [1] a temperature line that follows a "Target" reply
    String[] responseBuffer = new String[4];
    /**
     * What codes: 1 temperature line, 2 ready to print, 3 connection state, 4 text for
     * printFileNameView, 5 progress percent, 6 fan speed, 7 paused, 8 printing, 9 idle or cannot
     * print, 10 printing notice. onText builds these messages and view work happens here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Newlines are removed before the line is split into the three "current /
                    // target" entries.
                    updateTemperatureTexts(PrinterCommands.parseTemperatures(msg.obj.toString().replace("\n", "")));
                    break;
                case 2:
                    Log.i("starttoprint", "starttoprint");
                    // Ready: the print button leaves its disabled "loading" state and status
                    // polling restarts.
                    printButton.setEnabled(true);
                    printButton.setText(R.string.print);
                    boardBinder.setStatusPolling(true);
                    boardBinder.startStatusPolling();
                    break;
                case 3:
                    String connectState = msg.obj.toString();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (connectState.equals("success")) {
                        if (boardBinder != null) {
                            // The socket stored in SocketManager under this printer's id becomes
                            // both the binder's socket and its input stream 0, and polling starts
                            // on it.
                            boardBinder.setSocket(printTaskManager.sockets.get(printerInfo.id));
                            boardBinder.setInputStream(0, printTaskManager.sockets.get(printerInfo.id));
                            boardBinder.setStatusPolling(true);
                            boardBinder.startStatusPolling();
                        }
                    } else if (connectState.equals("connecterror")) {
                        Toast.makeText(LanPrintingActivity.this, getResources().getString(R.string
                                .stream_open_failed), Toast.LENGTH_SHORT).show();
                        if (AppContext.activities.size() > 0) {
                            for (Activity a : AppContext.activities) {
                                a.finish();
                            }
                            AppContext.activities.clear();
                        }
                        boardBinder.setStreamClosed(true);
                        finish();
                    } else if (connectState.equals("connecttimeout")) {
                        Toast.makeText(LanPrintingActivity.this, getResources().getString(R.string
                                .stream_open_timeout), Toast.LENGTH_SHORT).show();
                        if (AppContext.activities.size() > 0) {
                            for (Activity a : AppContext.activities) {
                                a.finish();
                            }
                            AppContext.activities.clear();
                        }
                        boardBinder.setStreamClosed(true);
                        finish();
                    } else if (connectState.equals("writedataerror")) {
                        Toast.makeText(LanPrintingActivity.this, getResources().getString(R.string
                                .write_failed), Toast.LENGTH_SHORT).show();
                        if (boardBinder != null) {
                            boardBinder.setStatusPolling(false);
                            boardBinder.clearCommands();
                        }
                        if (progressDialog == null) {
                            progressDialog = DialogFactory.createProgressDialog(LanPrintingActivity.this, getResources().getString(R.string
                                    .connecting), true);
                        }
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                            printTaskManager.closeSocket(printerInfo);
                            printTaskManager.connect(printerInfo, 5000);
                        }
                    } else if (connectState.equals("closestream")) {
                        // Same recovery as a write failure, with the stream-open-failed text.
                        Toast.makeText(LanPrintingActivity.this, getResources().getString(R.string
                                .stream_open_failed), Toast.LENGTH_SHORT).show();
                        if (boardBinder != null) {
                            boardBinder.setStatusPolling(false);
                            boardBinder.clearCommands();
                        }
                        if (progressDialog == null) {
                            progressDialog = DialogFactory.createProgressDialog(LanPrintingActivity.this, getResources().getString(R.string
                                    .connecting), true);
                        }
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                            printTaskManager.closeSocket(printerInfo);
                            printTaskManager.connect(printerInfo, 5000);
                        }
                    }
                    break;
                case 4:
                    printFileNameView.setText(msg.obj.toString());
                    break;
                case 5:
                    // Example: "42.5\n" becomes "42.5", so the bar is set to 42.5 and the label
                    // shows "42.5%". A value that is not a number makes parseFloat throw.
                    String progress = msg.obj.toString();
                    progress = progress.replace("\n", "");
                    Log.i("jindu", progress);
                    progressBar.setProgress(Float.parseFloat(progress));
                    progressPercentView.setText(progress + "%");
                    // Any value containing "100", such as "100" or "100.0", counts as complete.
                    if (progress.contains("100")) {
                        // isPrint makes a following idle report (message 9) do nothing while the
                        // dialog is up, and the listener is marked for removal. Dismissing the
                        // dialog closes the stream and finishes.
                        isPrint = true;
                        boardBinder.setRemoveListenerPending(true);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                boardBinder.setStreamClosed(true);
                                finish();
                            }
                        };

                        DialogFactory.createNonCancelableDialog(LanPrintingActivity.this, LanPrintingActivity.this
                                .getString(R.string
                                        .print_completed) + "  " +
                                LanPrintingActivity.this.getString(R.string
                                        .pleasetakeaway) + " " + printFileName, listener).
                                show();
                    }
                    break;
                case 6:
                    String temp = msg.obj.toString();
                    Log.i("fan12", temp);
                    // Only the first line counts. For example, "255\nok" becomes "255"; a value
                    // above 0 means the fan is on. Each fan reply shows a toast, and text that is
                    // not an integer makes parseInt throw.
                    if (temp.contains("\n")) {
                        temp = temp.substring(0, temp.indexOf("\n"));
                    }
                    fanSpeedView.setText(temp.replace("\n", ""));
                    if (Integer.parseInt(temp) > 0) {
                        fanIcon.setImageResource(R.mipmap.lantu_fanon);
                        if (tempControlPopup != null) {
                            tempControlPopup.setFanOn(true);
                        }
                        Toast.makeText(LanPrintingActivity.this, LanPrintingActivity.this.getString(R
                                        .string.fanon),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        fanIcon.setImageResource(R.mipmap.lantu_fanoff_56);
                        if (tempControlPopup != null) {
                            tempControlPopup.setFanOn(false);
                        }
                        Toast.makeText(LanPrintingActivity.this, LanPrintingActivity.this.getString(R
                                        .string.fanoff),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7:
                    Log.i("打印状态", "pause");
                    // The control pop-up text and its loading indicator change only while the
                    // pop-up is showing; printerInfo.paused is updated either way.
                    printerInfo.paused = true;
                    if (printerControlPopup != null) {
                        if (printerControlPopup.isShowing()) {
                            printerControlPopup.setModeText(LanPrintingActivity.this, printerInfo.paused);
                            boardBinder.dismissLoading();
                        }
                    }
                    // The pause toast shows only once until message 8 sets isOpenProTxt again.
                    if (isOpenProTxt) {
                        Toast.makeText(LanPrintingActivity.this, LanPrintingActivity.this.getString(R
                                .string.pause), Toast
                                .LENGTH_SHORT).show();
                        isOpenProTxt = false;
                    }
                    break;
                case 8:
                    Log.i("打印状态", "notpause");
                    // Keeps printerInfo.paused in step with the printer, so the pause button in
                    // onStringClick sends resume or pause correctly.
                    printerInfo.paused = false;
                    isOpenProTxt = true;
                    if (printerControlPopup != null) {
                        if (printerControlPopup.isShowing()) {
                            printerControlPopup.setModeText(LanPrintingActivity.this, printerInfo.paused);
                            boardBinder.dismissLoading();
                        }
                    }
                    break;
                case 9:
                    // Ignored while isPrint is true, so an idle report after completion or before
                    // the print button is enabled does not close the screen.
                    if (isPrint) {
                        break;
                    }
                    // Otherwise the printer cannot print: loading and the control pop-up are
                    // dismissed, a toast is shown and the activity finishes.
                    boardBinder.dismissLoading();
                    if (printerControlPopup != null) {
                        if (printerControlPopup.isShowing()) {
                            printerControlPopup.dismiss();
                        }
                    }
                    Toast.makeText(LanPrintingActivity.this, LanPrintingActivity.this.getString(R
                            .string
                            .cannotprinting), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 10:
                    // Shows the printing notice and finishes the activity.
                    Toast.makeText(LanPrintingActivity.this, LanPrintingActivity.this.getString(R
                    .string
                            .printing), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds activity_lanprinting into the base activity's layout and caches its views. onCreate
     * calls it before initData and findLoadingViews, which both use these fields.
     */
    private void parseRtspParams() {
        addContentView(R.layout.activity_lanprinting);
        this.heatingIcon = ((ImageView) findViewById(R.id.iv_lp_warming));
        ImageView iconView = (ImageView) findViewById(R.id.iv_lp_icon);
        fileNameView = ((TextView) findViewById(R.id.tv_lp_modelname));
        this.bedIcon = ((ImageView) findViewById(R.id.iv_lp_bedhooton70));
        this.extruderIcon = ((ImageView) findViewById(R.id.iv_lp_extruderon70));
        this.progressBar = ((RoundCornerProgressBar) findViewById(R.id.rcpb_lp_process));
        this.printFileNameView = ((TextView) findViewById(R.id.tv_lp_filename));
        this.nozzle1CurrentView = ((TextView) findViewById(R.id.tv_lp_extruder1cur));
        this.nozzle1TargetView = ((TextView) findViewById(R.id.tv_lp_extruder1pre));
        this.nozzle2CurrentView = ((TextView) findViewById(R.id.tv_lp_extruder2cur));
        this.nozzle2TargetView = ((TextView) findViewById(R.id.tv_lp_extruder2pre));
        this.bedCurrentView = ((TextView) findViewById(R.id.tv_lp_bedcur));
        this.bedTargetView = ((TextView) findViewById(R.id.tv_lp_bedpre));
        this.fanIcon = ((ImageView) findViewById(R.id.iv_lp_fan_on70));
        this.fanSpeedView = ((TextView) findViewById(R.id.tv_lp_fan));
        this.printButton = ((TextView) findViewById(R.id.tv_lp_print));
        this.progressPercentView = ((TextView) findViewById(R.id.tv_lp_propercent));
    }

    /**
     * A click on the print button goes to onClick, which toggles the print control pop-up.
     */
    private void initData() {
        this.printButton.setOnClickListener(this);
    }

    /**
     * Reads the intent extras, configures the base activity for a network printer, fills the name
     * and icons, and resets the state flags. It also builds the service intent that onResume binds
     * with.
     */
    private void findLoadingViews() {

        setBackListener(this);

        this.printTaskManager = SocketManager.getInstance();

        new LanPrinterDao(this);
        // The "printerData" extra is required; printerInfo.name is read right away.
        this.printerInfo = ((PrinterInfo) getIntent().getSerializableExtra("printerData"));
        setTitle(printerInfo.name);
        updateStatusIcon(printerInfo.defaultCamSn);
        setPrinterType("lan_printer");
        setLanPrinterInfo(this.printerInfo);
        setFullScreenListener(this);
        setConfigurationListener(this);

        this.fileInfo = ((FileEntry) getIntent().getSerializableExtra("fileData"));
        // "fileNameData" takes priority; without it, the "fileData" extra must be present for
        // getPath().
        if (getIntent().getStringExtra("fileNameData") != null) {
            fileName = getIntent().getStringExtra("fileNameData");
        } else {
            fileName = fileInfo.getPath();
        }
        // The name the completion dialog gives (the printing time goes to printFileNameView only).
        printFileName = fileInfo == null ? fileName : fileInfo.getName();
        String shownName;
        // Names of up to 15 characters are shown whole; longer ones are cut to their first 12
        // characters plus "...". A 20-character name therefore shows as 15 characters.
        if (getIntent().getStringExtra("fileNameData") != null) {
            if (fileName.length() <= 15) {
                shownName = fileName;
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(fileName.substring(0, 12)).append("...");
                shownName = sb.toString();
            }
        } else if (fileInfo.getName().length() <= 15) {
            shownName = this.fileInfo.getName();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(fileInfo.getName().substring(0, 12)).append("...");
            shownName = sb.toString();
        }
        this.fileNameView.setText(shownName);
        // Icons reflect whether a hot bed exists and whether there are one or two nozzles.
        this.bedIcon.setImageResource(printerInfo.hasHotBed ? R.mipmap.lantu_bedon70
                : R.mipmap.lantu_bedoff70);
        this.extruderIcon.setImageResource(printerInfo.indicatorAmount > 1 ? R.mipmap.lantu_double_extruderon70
                : R.mipmap.lantu_singal_extruderon70);
        // The button stays disabled with "loading" until message 2 arrives.
        this.printButton.setText(getString(R.string.loading));
        this.printButton.setEnabled(false);
        // The pop-up starts in the printer's paused state and reports clicks back to
        // onStringClick.
        this.printerControlPopup = new PrinterControlerPopupWindow(this, printerInfo.paused);
        this.printerControlPopup.setListener(this);
        isOpenProTxt = true;
        isPrint = true;
        isfirst = true;
        isFinishing = false;
        serviceIntent = new Intent(this, BoardService.class);
    }

    /**
     * Creates the temperature pop-up once, seeded with the target temperatures on screen and the
     * current boardBinder. It then toggles the pop-up at the progress bar.
     */
    private void initViewTreeListener() {
        if (tempControlPopup == null) {
            // The fan counts as off when its text contains "-" or parses as 0. So "-" means off
            // and "128" means on; other non-numeric text makes parseInt throw.
            tempControlPopup = new TempControlPopupWindow(this, printerInfo.hasHotBed, printerInfo.indicatorAmount,
                    this.nozzle1TargetView.getText().toString(), printerInfo.indicatorAmount == 1 ? "" : this.nozzle2TargetView.getText().toString(), printerInfo.hasHotBed ?
                    this.bedTargetView.getText().toString() : "", fanSpeedView.getText().toString().contains("-") || Integer.parseInt(fanSpeedView.getText().toString
                    ()) == 0 ? false : true, printerInfo, boardBinder, true, "");
        }
        tempControlPopup.toggle(progressBar);
    }

    /**
     * Shows or hides the print control pop-up at the progress bar.
     */
    private void initViews() {
        if (printerControlPopup != null) {
            printerControlPopup.toggle(progressBar);
        }
    }

    @Override
    public void onBack() {
        // Finishes each activity in AppContext.activities and empties it, then marks the binder's stream
        // closed.
        if (AppContext.activities.size() > 0) {
            for (Activity a : AppContext.activities) {
                a.finish();
            }
            AppContext.activities.clear();
        }
        boardBinder.setStreamClosed(true);
    }

    @Override
    public void onObjectClick(View view, Object object, int i) {
    }

    /**
     * i comes from the print control pop-up: 1 stop, 2 pause or resume, 3 settings.
     */
    @Override
    public void onStringClick(View view, String string, int i) {
        switch (i) {
            case 1:
                // Nothing is sent until the user confirms; then the loading indicator shows and
                // the stop command is queued.
                DialogFactory.createHtmlDialog(this, getString(R.string.stop_print_notice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        boardBinder.showLoading();
                        boardBinder.enqueueCommand(PrinterCommands.stopCommand());
                    }
                }).show();
                break;
            case 2:
                // 点击暂停按钮
                if (!printerInfo.paused) {
                    // Before the service is bound there is no binder, so the click does nothing.
                    if (boardBinder == null) {
                        return;
                    }
                    boardBinder.showLoading();
                    boardBinder.enqueueCommand(PrinterCommands.pauseCommand());
                } else {
                    if (boardBinder == null) {
                        return;
                    }
                    boardBinder.showLoading();
                    boardBinder.enqueueCommand(PrinterCommands.startCommand());
                }
                break;
            case 3:
                // When paused, the pop-up is closed and the settings screen opens for this
                // printer. Otherwise the temperature pop-up opens.
                printerControlPopup.dismiss();
                if (printerInfo.paused) {
                    Intent intent = new Intent(this, LanHandleConfigActivity.class);
                    intent.putExtra("printerData", printerInfo);
                    startActivity(intent);
                } else {
                    initViewTreeListener();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by the board service for each reply. An empty or null string acts as a tick and can
     * post message 2. Connection-state words go to case 3. Other text accumulates in
     * responseBuffer until a known reply is recognised and posted.
     */
    @Override
    public void onText(String object) {
        // On a tick, and only when the binder allows sending, this decides readiness. Without
        // "fileNameData", the print is ready when a Target reply is paired with a T: line, after
        // returning from onStop, or while slot 0 holds the "heating" marker. With "fileNameData",
        // it is ready on the first tick after each bind.
        if (object == null || object.length() <= 0) {
            if (boardBinder.isCanSend()) {
                if (getIntent().getStringExtra("fileNameData") == null) {
                    if (responseBuffer[0].contains("Target") && responseBuffer[1].contains("T:")) {
                        isPrint = false;
                        messageHandler.sendEmptyMessage(2);
                        responseBuffer[0] = "";
                        responseBuffer[1] = "";
                        responseBuffer[2] = "";
                    } else if (isFinishing && isPrint) {
                        isFinishing = false;
                        isPrint = false;
                        messageHandler.sendEmptyMessage(2);
                    } else if (responseBuffer[0].contains("heating")) {
                        Log.i("jiesu", "isCanGetPrinterStateisFinish");
                        isPrint = false;
                        messageHandler.sendEmptyMessage(2);
                        responseBuffer[0] = "";
                        responseBuffer[1] = "";
                        responseBuffer[2] = "";
                    }
                } else if (isPrint) {
                    isPrint = false;
                    messageHandler.sendEmptyMessage(2);
                    responseBuffer[0] = "";
                    responseBuffer[1] = "";
                    responseBuffer[2] = "";
                }
            }
            return;
        }
        Log.i("Thread", object);
        // Connection results skip reply parsing; the slots are cleared so a reply cut off by the
        // failure is not reused.
        if (object.equals("connecterror") || object.equals("connecttimeout") || object.equals("writedataerror") || object.equals("closestream") || object
                .equals("success")) {
            responseBuffer[0] = "";
            responseBuffer[1] = "";
            Message m = new Message();
            m.what = 3;
            m.obj = object;
            messageHandler.sendMessage(m);
            return;
        }
        // With slot 0 empty, an acknowledgement prefix is stripped. For example, "ok 0\nT:210"
        // loses its first 4 characters to "\nT:210" and then the leading newline, leaving "T:210".
        // A bare "ok" leaves the slot empty.
        if (responseBuffer[0] == null || responseBuffer[0].length() == 0) {
            if (object.contains("ok 0") && object.length() > 4) {
                responseBuffer[0] = object.substring(4);
                if (responseBuffer[0].indexOf("\n") == 0) {
                    responseBuffer[0] = responseBuffer[0].substring(responseBuffer[0].indexOf
                            ("\n") + 1);
                }
            } else if (object.contains("ok") && object.length() > 3) {
                // For example, "ok\nM27 50" keeps "M27 50" after dropping "ok" and the leading
                // newline. Text of 3 characters or fewer that contains "ok" is dropped.
                responseBuffer[0] = object.substring(2);
                if (responseBuffer[0].indexOf("\n") == 0) {
                    responseBuffer[0] = responseBuffer[0].substring(responseBuffer[0].indexOf
                            ("\n") + 1);
                }
            } else {
                if (!object.contains("ok")) {
                    responseBuffer[0] = object;
                }
            }
            Log.i("cArray[0]", "aa" + responseBuffer[0]);
        } else {
            Log.i("cArray[0]", "bb" + responseBuffer[0]);
            // While slot 0 holds a Target reply, a line containing "B@:0" is kept in slot 1 as its
            // temperature pair. Any other line without "ok" replaces slot 0.
            if (responseBuffer[0].contains("Target")) {
                if (object.contains("B@:0")) {
                    responseBuffer[1] = object;
                } else {
                    if (!object.contains("ok")) {
                        responseBuffer[0] = object;
                    }
                }
            } else {
                if (!object.contains("ok")) {
                    responseBuffer[0] = object;
                }
            }
        }
        Log.i("cArray[0]", responseBuffer[0]);
        // An acknowledgement allows sending again, except while slot 0 holds the "heating" marker.
        if (object.contains("ok")) {
            if (responseBuffer[0].contains("heating")) {
                boardBinder.setCanSend(false);
            } else {
                boardBinder.setCanSend(true);
            }
        }
        // The fan value is the text after "Fanspeed:" minus the last character. For example, "M27
        // 50\nFanspeed:255\n" gives "255", and slot 0 is cut back to "M27 50\n", which the M27
        // branch below still handles.
        if (responseBuffer[0].contains("Fanspeed:")) {
            Message fanMessage = new Message();
            fanMessage.what = 6;
            Log.i("fan11", responseBuffer[0].substring(responseBuffer[0].indexOf("Fanspeed:") + 9,
                    responseBuffer[0].length() - 1));
            String fan = responseBuffer[0].substring(responseBuffer[0].indexOf("Fanspeed:") + 9,
                    responseBuffer[0].length() - 1);
            if (fan.contains("\n")) {
                if (fan.indexOf("\n") == 1) {
                    fan = fan.substring(2);
                }
                fan = fan.substring(0, fan.indexOf("\n"));
            }
            fanMessage.obj = fan;
            responseBuffer[0] = responseBuffer[0].substring(0, responseBuffer[0].indexOf
                    ("Fanspeed:"));
            messageHandler.sendMessage(fanMessage);
        }
        // Only the first matching branch runs for each reply; M997 status replies map to messages
        // 9, 8 and 7.
        if (responseBuffer[0].contains("M997 IDLE")) {
            responseBuffer[0] = "";
            responseBuffer[1] = "";
            messageHandler.sendEmptyMessage(9);
        } else if (responseBuffer[0].contains("M997 PRINTING")) {
            responseBuffer[0] = "";
            responseBuffer[1] = "";
            messageHandler.sendEmptyMessage(8);
        } else if (responseBuffer[0].contains("M997 PAUSE")) {
            responseBuffer[0] = "";
            responseBuffer[1] = "";
            messageHandler.sendEmptyMessage(7);
        } else if (responseBuffer[0].contains("File selected")) {
            // "heating" is a marker: it blocks sending on later acknowledgements and lets ticks
            // post message 2. The start command follows the file selection.
            responseBuffer[0] = "heating";
            responseBuffer[1] = "";
            boardBinder.enqueueCommand(PrinterCommands.startCommand());
        } else if (responseBuffer[0].contains("file.open failed")) {
            responseBuffer[0] = "";
            responseBuffer[1] = "";
            // isPrint is cleared so message 9 acts and closes the screen.
            isPrint = false;
            messageHandler.sendEmptyMessage(9);
        } else if (responseBuffer[0].contains("Target") && responseBuffer[1].contains("T:")) {
            // Sending stops and the temperature text from slot 1 is cut right after "B@:0" (the +4
            // keeps those four characters). The slots are not cleared here, so the next tick sees
            // the pair, posts message 2 and clears them.
            boardBinder.setCanSend(false);
            Message idleMessage = new Message();
            idleMessage.what = 1;
            idleMessage.obj = responseBuffer[1].substring(0, responseBuffer[1].indexOf("B@:0") + 4).replace("\n", "");
            messageHandler.sendMessage(idleMessage);
        } else if (responseBuffer[0].contains("T:")) {
            Message idleMessage = new Message();
            idleMessage.what = 1;
            // Only the first line is kept; when the newline is at index 1, the first two
            // characters are dropped first.
            if (responseBuffer[0].contains("\n")) {
                if (responseBuffer[0].indexOf("\n") == 1) {
                    responseBuffer[0] = responseBuffer[0].substring(2);
                }
                responseBuffer[0] = responseBuffer[0].substring(0, responseBuffer[0].indexOf
                        ("\n"));
            }
            idleMessage.obj = responseBuffer[0].replace("\n", "");
            messageHandler.sendMessage(idleMessage);
            responseBuffer[0] = "";
            responseBuffer[1] = "";
        } else if (responseBuffer[0].contains("M992")) {
            Message idleMessage = new Message();
            idleMessage.what = 4;
            // Same first-line trimming as for temperature replies, before message 4.
            if (responseBuffer[0].contains("\n")) {
                Log.i("indexm992", "" + responseBuffer[1].indexOf("\n"));
                if (responseBuffer[0].indexOf("\n") == 1) {
                    responseBuffer[0] = responseBuffer[0].substring(2);
                }
                responseBuffer[0] = responseBuffer[0].substring(0, responseBuffer[0].indexOf
                        ("\n"));
            }
            // substring(5) drops the 5 characters of "M992 ", leaving the printing time.
            idleMessage.obj = responseBuffer[0].replace("\n", "").substring(5);
            messageHandler.sendMessage(idleMessage);
            responseBuffer[0] = "";
            responseBuffer[1] = "";
        } else if (responseBuffer[0].contains("M27")) {
            Message idleMessage = new Message();
            idleMessage.what = 5;
            // Same first-line trimming. substring(4) then drops "M27 ", so "M27 50" posts "50" as
            // progress and sending resumes.
            if (responseBuffer[0].contains("\n")) {
                Log.i("indexm27", "" + responseBuffer[1].indexOf("\n"));
                if (responseBuffer[0].indexOf("\n") == 1) {
                    responseBuffer[0] = responseBuffer[0].substring(2);
                }
                responseBuffer[0] = responseBuffer[0].substring(0, responseBuffer[0].indexOf
                        ("\n"));
            }
            idleMessage.obj = responseBuffer[0].replace("\n", "").substring(4);
            messageHandler.sendMessage(idleMessage);
            responseBuffer[0] = "";
            responseBuffer[1] = "";
            boardBinder.setCanSend(true);
        }
    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {
        // The heating icon is visible only in full screen.
        heatingIcon.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigChanged() {
        // A configuration change closes both pop-ups.
        exit();
    }

    public void exit() {
        if (tempControlPopup != null) {
            if (tempControlPopup.isShowing()) {
                tempControlPopup.dismiss();
            }
        }
        if (printerControlPopup != null) {
            if (printerControlPopup.isShowing()) {
                printerControlPopup.dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The base activity handles its own views first.
        super.onClick(view);
        if (view.getId() == R.id.tv_lp_print) {
            initViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("PrintingActivity", "onCreate");
        // Registering here lets connection failures and onBack finish this activity along with the
        // others in the list.
        AppContext.activities.add(this);
        parseRtspParams();
        initData();
        findLoadingViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Binds on every resume, which re-runs onServiceConnected to register the listener and
        // restart the command queue.
        bindService(serviceIntent, boardConnection, Context.BIND_AUTO_CREATE);
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (boardBinder != null) {
            Log.i("PrintingActivity", "onPause");
            // Listener removal is only requested, and onServiceConnected cancels it on the next
            // bind. Polling stops and queued commands are dropped before unbinding.
            if (boardBinder.getListenerCount() > 0) {
                boardBinder.setRemoveListenerPending(true);
            }
            boardBinder.setStatusPolling(false);
            boardBinder.clearCommands();
        }
        // Makes an idle report after returning do nothing until the next tick posts message 2.
        isPrint = true;
        unbindService(boardConnection);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Read by onText's tick logic to re-enable the print button after the activity returns to
        // the foreground.
        isFinishing = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Keeps AppContext.activities from holding a destroyed activity that a later failure or
        // onBack would try to finish.
        if (AppContext.activities.contains(this)) {
            AppContext.activities.remove(this);
        }
        super.onDestroy();
        Log.i("PrintingActivity", "onDestroy");
    }
}
