/*
 * Runs the screen for a print job in progress: it polls a server for the job's status and shows
 * the file name, completion, elapsed time and temperatures. It also keeps a print-history record
 * and lets the user cancel, pause or resume the job, or change temperatures, through popups. A
 * background thread sends the status requests. Each HTTP callback posts a Message to
 * messageHandler, whose what code says what kind of reply it is, and the handler updates the views
 * on the main thread and allows the next poll. The poll thread, the callbacks and the lifecycle
 * methods coordinate through static volatile flags. onCreate must build the views before
 * showLoading sets icons, onResume starts polling and onPause stops it.
 */
package com.brirevan.tdprinter.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.model.PrintHistory;
import com.brirevan.tdprinter.base.BaseNormalCamActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.db.SliceParamsDao;
import com.brirevan.tdprinter.db.PrintHistoryDao;
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.generator.bean.NewSliceParams;
import com.brirevan.tdprinter.receiver.NetBroadcastReceiver;
import com.brirevan.tdprinter.views.PrinterControlerPopupWindow;
import com.brirevan.tdprinter.views.TempControlPopupWindow;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  功能描述：正在打印相关操作
 */
public class PrintingActivity extends BaseNormalCamActivity implements View.OnClickListener, ViewItemListener, NetBroadcastReceiver.NetworkChangeListener
                                                                        ,BaseNormalCamActivity.BackListener,BaseNormalCamActivity.ConfigurationListener,BaseNormalCamActivity.FullScreenListener{

    /**
     * Static flags are shared by the poll thread, the HTTP callbacks, the handler and every
     * instance of this activity, and volatile makes main-thread writes visible to the poll loop.
     * printFinished ends the loop. pollRequested allows one request at a time. historySaved limits
     * history writes to one per resume. cancelRequested changes how an idle printer state is
     * handled. isPaused mirrors the job's pause state.
     */
    private static volatile boolean isPaused,historySaved,printFinished,pollRequested,cancelRequested;
    /**
     * Marks which polling thread is current. Assigning a new thread makes any older loop exit at
     * its next identity check, so only one thread keeps polling.
     */
    private static volatile Thread pollThread;

    private PrinterControlerPopupWindow controlPopup;
    private TextView printButton, fileNameView, completionView, printTimeView, tool0ActualView, tool0TargetView, tool1ActualView, tool1TargetView
            , bedActualView, bedTargetView, targetTempView, bedTempLayout;
    private ImageView stateIcon, toolCountIcon, bedIcon;
    private TempControlPopupWindow tempPopup;
    /**
     * hasBed and hasSecondTool are derived in showLoading and decide which temperature entries the
     * handler reads. isAlreadyComplete comes from an intent extra and is checked in onResume.
     */
    private boolean hasBed, hasSecondTool, isAlreadyComplete;
    private RoundCornerProgressBar progressBar;

    /**
     * Either passed in through the intent or created on the first status reply. Its id is what the
     * finish, cancel and complete paths delete.
     */
    private PrintHistory printHistory;
    private PrintHistoryDao historyDao;
    private PrintItem printerInfo;
    private ProgressDialog progressDialog;
    /**
     * Holds "&printerId=<id>" and is appended after the userId query on every status request.
     */
    private String queryParams;

    /**
     * Starts a new polling thread and registers it as pollThread. Because it is called from each
     * onResume, it replaces whatever thread an earlier resume started.
     */
    private void bindClickListeners() {
        // Built once per thread, so a later change to the current user does not affect requests
        // from this thread.
        final String query = "?userId=" + AppContext.currentUser.getTitle();

        // Polls the printing status every five seconds until polling is stopped
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops until printFinished is set by onPause, a final status or a failed status,
                // or a newer polling thread takes over, and sends a request only while
                // pollRequested is true.
                while (!printFinished && pollThread == Thread.currentThread()) {
                    if (pollRequested) {
                        try {
                            // The wait comes before each request, so the first status request goes
                            // out five seconds after polling is allowed. An interrupt is only
                            // logged and the request still follows.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checks again after the sleep, so a thread that was replaced while
                        // sleeping sends no request alongside its replacement.
                        if (pollThread != Thread.currentThread()) {
                            break;
                        }
                        // Cleared before sending so only one request is in flight. The handler
                        // sets it back to true after processing a status reply. After a failure it
                        // stays false until onConnected or onResume sets it again.
                        pollRequested = false;
                        // Produces a request such as
                        // /mobile/listprintinginfo?userId=<title>&printerId=<id>.
                        HttpUtil.getWithLocale("/mobile/listprintinginfo" + query + queryParams, new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // OkHttp runs this callback on a background thread, so the body is
                                // handed to messageHandler rather than touching views here.
                                String responseString = response.body().string();
                                Message message = new Message();
                                message.obj = responseString;
                                message.what = 1;
                                messageHandler.sendMessage(message);
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A failed request becomes what 4 with an empty payload, and the
                                // handler only shows a network toast for it.
                                Message message = new Message();
                                message.obj = "";
                                message.what = 4;
                                messageHandler.sendMessage(message);
                            }
                        });
                    } else {
                        // Short idle wait while requests are not allowed, so the loop notices
                        // changes to the flags within about half a second.
                        SystemClock.sleep(500);
                    }
                }
            }
        });
        pollThread = thread;
        thread.start();
    }

    Map<String, Integer> nozzleTempXMap = new HashMap<String, Integer>();
    Map<String, Integer> nozzleTempYMap = new HashMap<String, Integer>();
    /**
     * Created in a field initializer, so it is bound to the main thread's looper and every case
     * may update views. It dispatches on what: 1 is a status reply, 2 a pause reply, 3 and 5 are
     * cancel replies, 4 a failed request, and 7 asks for a popup option refresh with "1", "2" or
     * "3" as payload.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Every sender in this class puts a String in obj, and failures put an empty one.
            String responseMessage = message.obj.toString();
            Log.i("printResult", responseMessage);
            switch (message.what) {
                case 1:
                    try {
                        // Expects success, printing, info.job.file.name, info.progress.completion
                        // and printTime, status.stateStr and status.temperature. Any missing key
                        // throws JSONException, which the catch below handles.
                        JSONObject jsonObject = new JSONObject(responseMessage);
                        if (jsonObject.getBoolean("success")) {
                            if (jsonObject.getBoolean("printing")) {
                                JSONObject fileInfo = jsonObject.getJSONObject("info").getJSONObject("job").getJSONObject("file");
                                // Names longer than 15 characters are cut to 12 plus "...", so
                                // they never exceed 15 characters. For example,
                                // "benchy_large_v2.gcode" becomes "benchy_large...".
                                if (fileInfo.getString("name").length() > 15) {
                                    fileNameView.setText(fileInfo.getString("name").substring(0, 12) + "...");
                                } else {
                                    fileNameView.setText(fileInfo.getString("name"));
                                }
                                JSONObject progressObject = jsonObject.getJSONObject("info").getJSONObject("progress");
                                // completion arrives as text. For example, "42.5" is shown as
                                // "42.5%" and sets the bar to 42.5.
                                completionView.setText(progressObject.getString("completion") + "%");
                                progressBar.setProgress(Float.parseFloat(progressObject.getString("completion")));
                                // printTime is read as hours with a decimal fraction, and the
                                // fraction is converted to minutes, then the minutes' fraction to
                                // seconds. For example, "0.25" gives hour "00", minute 15.0 giving
                                // "15", and second "00", shown as "00:15:00". "1.5" gives
                                // "1:30:00".
                                String printTime = progressObject.getString("printTime");
                                // An empty time shows a placeholder instead of being parsed.
                                if (printTime.length() == 0) {
                                    printTimeView.setText("--:--:--");
                                } else if (printTime.contains(".")) {
                                    String hour = printTime.substring(0, printTime.indexOf("."));
                                    if ((Integer.parseInt(hour)) == 0) {
                                        hour = "0" + hour;
                                    }
                                    String minute = "" + Float.parseFloat("0" + printTime.substring(printTime.indexOf("."))) * 60;
                                    String second = "00";
                                    if (minute.contains(".")) {
                                        second = "" + Math.round(Float.parseFloat("0" + minute.substring(minute.indexOf("."))) * 60);
                                    }
                                    if (Integer.parseInt(second) < 10) {
                                        second = "0" + second;
                                    }
                                    System.out.println(second);
                                    minute = minute.substring(0, minute.indexOf("."));
                                    if ((Integer.parseInt(minute)) < 10) {
                                        minute = "0" + minute;
                                    }
                                    printTimeView.setText(hour + ":" + minute + ":" + second);
                                } else {
                                    // A whole number of hours gets zeros for minutes and seconds,
                                    // and a single digit is padded. For example, "3" shows
                                    // "03:00:00".
                                    if (Integer.parseInt(printTime) < 10) {
                                        printTimeView.setText("0" + printTime + ":00:00");
                                    } else {
                                        printTimeView.setText(printTime + ":00:00");
                                    }
                                }
                                // historySaved is reset on every onResume, so the record is
                                // written once per resume. Without an incoming record a new one is
                                // inserted and kept as this screen's record. Otherwise the record is updated and keeps
                                // its stored time.
                                if(!PrintingActivity.historySaved){
                                    Log.i("是否空1",  "printHisInfo为空");
                                    if(printHistory == null){
                                        Log.i("是否空", "printHisInfo为空");
                                        // The record starts with id -1L and empty extra fields.
                                        // insertHistory's return value replaces the id so later
                                        // deletes hit the stored row.
                                        printHistory = new PrintHistory(-1L, AppContext.currentPrinterId, fileInfo.getString("name"), "","");
                                        printHistory.setId(historyDao.insertHistory(printHistory));
                                    }else{
                                        Log.i("打印历史", printHistory.getId() + "");
                                        // An incoming record is rewritten with the current printer
                                        // and file name while keeping its original time.
                                        historyDao.updateHistory(new PrintHistory(printHistory.getId(), AppContext.currentPrinterId, fileInfo.getString("name"), printHistory.getTime(), ""));
                                    }
                                    PrintingActivity.historySaved=true;
                                }
                            }
                            // The printer's state text decides the outcome. "Operational" means
                            // the job has ended, "Pause" and "Printing" set the paused mode, and
                            // an empty text counts as printing. The checks run in that order, so a
                            // text matching several words takes the first branch.
                            if (jsonObject.getJSONObject("status").getString("stateStr").length() != 0) {
                                if (jsonObject.getJSONObject("status").getString("stateStr").contains("Operational")) {
                                    // Stops both the loop and further requests before any dialog,
                                    // so no further status reply can start a second finish path.
                                    printFinished = true;
                                    pollRequested = false;
                                    // Skips all UI work when the activity is already closing, so a
                                    // late reply does not show a dialog on a finishing screen.
                                    if (!isFinishing()) {
                                        // Set when the user confirmed a cancel, so an idle printer
                                        // here means the cancel took effect. The progress dialog
                                        // is closed, the record deleted, a toast shown and the
                                        // screen closed without asking.
                                        if (cancelRequested) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            if (printHistory != null && printHistory.getId() != null) {
                                                historyDao.delete(printHistory.getId());
                                            }
                                            Toast.makeText(PrintingActivity.this, PrintingActivity.this.getString(R.string.printer_canceled), Toast.LENGTH_SHORT).show();
                                            PrintingActivity.this.finish();
                                        }else{
                                            // Without a cancel, an idle printer is reported as a
                                            // finished print. Confirming deletes the record,
                                            // closes any open popups and finishes the activity.
                                            DialogFactory.createSingleButtonDialog(PrintingActivity.this, fileNameView.getText().toString() + getResources().getString(R.string.print_finished), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (printHistory != null && printHistory.getId() != null) {
                                                        historyDao.delete(printHistory.getId());
                                                    }
                                                    if (controlPopup != null && controlPopup.isShowing()) {
                                                        controlPopup.dismiss();
                                                        controlPopup = null;
                                                    }
                                                    if (tempPopup != null && tempPopup.isShowing()) {
                                                        tempPopup.dismiss();
                                                        tempPopup = null;
                                                    }
                                                    PrintingActivity.this.finish();
                                                }
                                            }).show();
                                        }
                                    }
                                } else if (jsonObject.getJSONObject("status").getString("stateStr").contains("Pause")) {
                                    // Keeps isPaused in step with the server, so the control popup
                                    // shows the right mode the next time it is opened or
                                    // refreshed.
                                    isPaused = true;
                                    setTitle(PrintingActivity.this.getString(R.string.pause));
                                } else if (jsonObject.getJSONObject("status").getString("stateStr").contains("Printing")) {
                                    isPaused = false;
                                    setTitle(PrintingActivity.this.getString(R.string.printing));
                                }
                            } else {
                                isPaused = false;
                                setTitle(PrintingActivity.this.getString(R.string.printing));
                            }
                            // While the control popup is showing, each status reply posts a what 7
                            // refresh of option 2, so its pause or resume text follows isPaused.
                            if (controlPopup != null) {
                                if (controlPopup.isShowing()) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Message message = new Message();
                                            message.obj = "2";
                                            message.what = 7;
                                            messageHandler.sendMessage(message);
                                        }
                                    }).start();
                                }
                            }
                            // An empty temperature object sets every reading to "-". Inside it, a
                            // JSON null entry reads back as the text "null" and is skipped,
                            // keeping the previous values.
                            JSONObject temperatureObject = jsonObject.getJSONObject("status").getJSONObject("temperature");
                            if (temperatureObject.length() > 0) {
                                if (!temperatureObject.getString("tool0").contains("null")) {
                                    JSONObject tool0Object = temperatureObject.getJSONObject("tool0");
                                    tool0ActualView.setText(tool0Object.getString("actual"));
                                    tool0TargetView.setText(tool0Object.getString("target"));
                                    if (tempPopup != null) {
                                        // The last argument selects the popup's slot as used here:
                                        // 1 for tool0, 2 for tool1 and 3 for bed.
                                        tempPopup.setTemperatures(tool0Object.getString("actual"), tool0Object.getString("target"), 1);
                                    }
                                }
                                // The bed and tool1 entries are only read when the printer is
                                // known to have them, so a reply without those keys does not throw
                                // for printers that lack them.
                                if (hasBed) {
                                    if (!temperatureObject.getString("bed").contains("null")) {
                                        JSONObject bedObject = temperatureObject.getJSONObject("bed");
                                        bedActualView.setText(bedObject.getString("actual"));
                                        bedTargetView.setText(bedObject.getString("target"));
                                        // The bed row becomes visible the first time bed data
                                        // arrives.
                                        if (bedTempLayout.getVisibility() == View.GONE) {
                                            bedTempLayout.setVisibility(View.VISIBLE);
                                        }
                                        if (tempPopup != null) {
                                            tempPopup.setTemperatures(bedObject.getString("actual"), bedObject.getString("target"), 3);
                                        }
                                    } else {
                                        bedActualView.setText("-");
                                        bedTargetView.setText("-");
                                    }
                                }
                                if (hasSecondTool) {
                                    if (!temperatureObject.getString("tool1").contains("null")) {
                                        JSONObject tool1Object = temperatureObject.getJSONObject("tool1");
                                        tool1ActualView.setText(tool1Object.getString("actual"));
                                        tool1TargetView.setText(tool1Object.getString("target"));
                                        if (tempPopup != null) {
                                            tempPopup.setTemperatures(tool1Object.getString("actual"), tool1Object.getString("target"), 2);
                                        }
                                    }
                                }
                            } else {
                                tool0ActualView.setText("-");
                                tool0TargetView.setText("-");
                                bedActualView.setText("-");
                                bedTargetView.setText("-");
                                tool1ActualView.setText("-");
                                tool1TargetView.setText("-");
                            }
                            // Full progress also ends polling and shows a finish dialog whose
                            // confirm deletes the record and closes the screen, whatever the state
                            // text says.
                            if (progressBar.getProgress() == 100) {
                                printFinished = true;
                                pollRequested = false;
                                DialogFactory.createSingleButtonDialog(PrintingActivity.this, fileNameView.getText().toString() + getResources().getString(R.string.printing_finish), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (printHistory != null && printHistory.getId() != null) {
                                            historyDao.delete(printHistory.getId());
                                        }
                                        PrintingActivity.this.finish();
                                    }
                                }).show();
                            } else {
                                // The only place, besides the catch below, that allows the next
                                // status request after a reply has been handled.
                                pollRequested = true;
                            }
                        } else {
                            // A reply with success false is handled as a finished job: polling
                            // stops and the finish dialog closes the screen.
                            pollRequested = false;
                            printFinished = true;
                            DialogFactory.createSingleButtonDialog(PrintingActivity.this, fileNameView.getText().toString() + getResources().getString(R.string.print_finished), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (printHistory != null && printHistory.getId() != null) {
                                        historyDao.delete(printHistory.getId());
                                    }
                                    PrintingActivity.this.finish();
                                }
                            }).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply does not stop polling unless a finish path already
                        // ran.
                        if (!printFinished) {
                            pollRequested = true;
                        }
                    }
                    break;
                // Reply to the pause command. On success the local pause flag is flipped, provided
                // a control popup exists. Then after five one-second sleeps a what 7 "2" message
                // is posted to refresh option 2, which onStringClick had greyed out.
                case 2:
                    try {
                        if (new JSONObject(responseMessage).getBoolean("success")) {
                            if (controlPopup != null) {
                                isPaused = !isPaused;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        for (int i = 0; i < 5; i++) {
                                            Thread.sleep(1000l);
                                        }
                                        Message message = new Message();
                                        message.obj = "2";
                                        message.what = 7;
                                        messageHandler.sendMessage(message);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to the cancel command. On success the history record is deleted, a toast
                // is shown and the popup closed. The screen itself closes later, when a status
                // reply reports the printer idle while cancelRequested is set.
                case 3:
                    try {
                        if (new JSONObject(responseMessage).getBoolean("success")) {
                            if(printHistory!=null) {
                                historyDao.delete(printHistory.getId());
                            }
                            Toast.makeText(PrintingActivity.this, PrintingActivity.this.getResources().getString(R.string.cancel_success), Toast.LENGTH_SHORT).show();
                            if (controlPopup.isShowing()) {
                                controlPopup.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Shared by every failed request in this class, including the status poll, pause
                // and cancel.
                case 4:
                    Toast.makeText(PrintingActivity.this, getResources().getString(R.string.please_check_network), Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    try {
                        if (new JSONObject(responseMessage).getBoolean("success")) {
                            Toast.makeText(PrintingActivity.this, PrintingActivity.this.getResources().getString(R.string.cancel_success), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Maps payload "1", "2" or "3" to option 1, 2 or 3 of the control popup and
                // re-enables it. Option 2 also updates its mode text from isPaused. Any other
                // payload leaves position at -1 and changes nothing.
                case 7:
                    int position = -1;
                    switch (responseMessage) {
                        case "1":
                            position = 0;
                            break;
                        case "2":
                            position = 1;
                            break;
                        case "3":
                            position = 2;
                            break;
                    }
                    switch (position) {
                        case 0:
                            controlPopup.setOptionColor(true, 1);
                            break;
                        case 1:
                            controlPopup.setOptionColor(true, 2);
                            controlPopup.setModeText(PrintingActivity.this, isPaused);
                            break;
                        case 2:
                            controlPopup.setOptionColor(true, 3);
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * Inflates the printing layout through the base class and caches the views. It must run before
     * showLoading, which sets images on bedIcon and toolCountIcon.
     */
    private void refreshLayoutOrientation() {
        addContentView(R.layout.ac_printing_layout);
        RelativeLayout printingStateRl = (RelativeLayout) findViewById(R.id.printing_state_rl);
        printButton = (TextView) findViewById(R.id.printing_tv_button);
        stateIcon = (ImageView) findViewById(R.id.printing_state_icon);
        fileNameView = (TextView) findViewById(R.id.printing_state_name);
        progressBar = (RoundCornerProgressBar) findViewById(R.id.printing_state_pb);
        completionView = (TextView) findViewById(R.id.printing_state_percent);
        printTimeView = (TextView) findViewById(R.id.printing_state_time);
        tool0ActualView = (TextView) findViewById(R.id.tv_tool0_actual);
        tool0TargetView = (TextView) findViewById(R.id.tv_tool0_target);
        tool1ActualView = (TextView) findViewById(R.id.tv_tool1_actual);
        tool1TargetView = (TextView) findViewById(R.id.tv_tool1_target);
        bedActualView = (TextView) findViewById(R.id.tv_bed_actual);
        bedTargetView = (TextView) findViewById(R.id.tv_bed_target);
        targetTempView = (TextView) findViewById(R.id.printing_temp_text);
        bedTempLayout = (TextView) findViewById(R.id.bed_tem_ll);
        toolCountIcon = (ImageView) findViewById(R.id.tool_count_icon);
        bedIcon = (ImageView) findViewById(R.id.bed_icon);

    }

    /**
     * Only wires the print button to onClick, which opens the control popup.
     */
    private void hideLoadingViews(){
        printButton.setOnClickListener(this);
    }

    /**
     * Registers this activity for the base class's back, configuration and full-screen callbacks,
     * opens the history DAO, and reads the printer and history extras from the intent. It then
     * sets the query parameters and works out whether the printer has a bed and a second tool.
     */
    private void showLoading() {
        setBackListener(this);
        setConfigurationListener(this);
        setFullScreenListener(this);
        historyDao = new PrintHistoryDao(this);
        // A passed-in record becomes this screen's record, so the handler updates it instead of
        // inserting a new one. isAlreadyComplete is only read when such a record is present.
        if (getIntent().getSerializableExtra("printHisInfo") != null) {
            printHistory = (PrintHistory) getIntent().getSerializableExtra("printHisInfo");
            isAlreadyComplete = getIntent().getBooleanExtra("isAreadyComplete", false);
        }
        // With a printer extra, its description becomes the title, and its status, id and type are
        // handed to the base class. Without one, AppContext.currentPrinter is used and its id goes
        // straight into the query.
        if (getIntent().getSerializableExtra("printerInfo") != null) {
            Log.i("printF", "传入");
            this.printerInfo = (PrintItem) getIntent().getSerializableExtra("printerInfo");
            setTitle(this.printerInfo.getDescription());
            updateStatusIcon( this.printerInfo.getStatus());
            setPrinterType("net_printer");
            setPrinterId(printerInfo.getId());
            // An empty printer id falls back to AppContext.currentPrinterId for the query.
            if(TextUtils.isEmpty(printerInfo.getId())) {
                this.queryParams = "&printerId=" + AppContext.currentPrinterId;
            }else{
                this.queryParams = "&printerId=" + printerInfo.getId();
            }
        } else {
            Log.i("printS", "传入");
            this.printerInfo = AppContext.currentPrinter;
            this.queryParams = "&printerId=" + printerInfo.getId();
        }

        // Bed detection first uses the cached settings for this printer id, where any recommend
        // value other than "NO" means a bed is present. Otherwise it falls back to stored slice
        // parameters, where missing parameters also count as having a bed.
        if(AppContext.printerSettings.containsKey(printerInfo.getId())){
            if(!"NO".equals(AppContext.printerSettings.get(printerInfo.getId()).getTotal().getRecommendValue())){
                hasBed = true;
                bedIcon.setImageResource(R.mipmap.ic_state_bed_white);
            }else{
                hasBed = false;
                bedIcon.setImageResource(R.mipmap.ic_state_bed_white_light);
            }
        }else {
            NewSliceParams newSliceParams= new SliceParamsDao(this).findByPrinterId(printerInfo.getId());
            if (newSliceParams == null || !"NO".equals(newSliceParams.getBedType())) {
                hasBed = true;
                bedIcon.setImageResource(R.mipmap.ic_state_bed_white);
            } else {
                hasBed = false;
                bedIcon.setImageResource(R.mipmap.ic_state_bed_white_light);
            }
        }


        // A heater temperature of -1 is taken as no second tool. The flag then decides whether
        // tool1 readings are read and whether the temperature popup gets one or two tools.
        if (this.printerInfo.getHeater().getTemperature() == -1) {
            hasSecondTool = false;
            toolCountIcon.setImageResource(R.mipmap.ic_tool_icon_white_light);
        } else {
            hasSecondTool = true;
            toolCountIcon.setImageResource(R.mipmap.ic_tool_icon_white);
        }
    }
    /**
     * Builds the temperature popup once from the current target readings and toggles it over the
     * progress bar. The boolean argument is false when the target text contains "-" or parses to
     * 0, and true otherwise. For example, "-" and "0" give false and "200" gives true.
     */
    private void showStoppedUI(){
        if (tempPopup == null) {
            tempPopup = new TempControlPopupWindow(this, hasBed, hasSecondTool ? 2 : 1,
                    tool0TargetView.getText().toString(),
                    hasSecondTool ? tool1TargetView.getText().toString() : "",
                    hasBed ? bedTargetView.getText().toString() : "",
                    targetTempView.getText().toString().contains("-") ? false : Integer.parseInt(targetTempView.getText().toString()) == 0 ? false : true,
                    null, null, false, printerInfo.getId());
        }
        tempPopup.toggle(progressBar);
    }
    /**
     * Creates a new control popup on every tap, starting from the current isPaused. The popup is
     * anchored to the print button, and setting this activity as its listener routes the chosen
     * option to onStringClick.
     */
    private void showSuccessUI() {
        controlPopup = new PrinterControlerPopupWindow(this, isPaused);
        controlPopup.toggle(printButton);
        controlPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        controlPopup.setListener(this);
    }
    /**
     * Finishes every activity registered in AppContext.activityList, this one included because
     * onCreate adds it, and empties the list. When the screen was opened without a printer extra,
     * MainActivity is started so the user does not leave the app.
     */
    @Override
    public void onBack(){
        if(AppContext.activityList.size()>0) {
            for (Activity a : AppContext.activityList) {
                a.finish();
            }
            AppContext.activityList.clear();
        }
        if(getIntent().getSerializableExtra("printerInfo")==null) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }


    @Override
    public void onObjectClick(View view, Object obj, int i) {
    }

    /**
     * i is the control popup's option: 1 cancels the job, 2 sends the pause command, and 3 opens
     * printer settings when paused or the temperature popup otherwise.
     */
    @Override
    public void onStringClick(final View view, String item, int i) {
        switch (i) {
            case 1:
                FormBody.Builder cancelPrint = new FormBody.Builder();
                cancelPrint.add("userId", AppContext.currentUser.getTitle());
                cancelPrint.add("command", "cancel");
                cancelPrint.add("printerId", printerInfo.getId());
                cancelPrint.add("isCancel", "true");
                // Copied into a final local so the dialog's anonymous listener can capture it.
                final FormBody.Builder finalCancel = cancelPrint;
                DialogFactory.createHtmlDialog(this,
                        getResources().getString(R.string.cancel_print),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog stays up until a status reply shows the
                                // printer idle, at which point the handler dismisses it.
                                progressDialog = DialogFactory.createProgressDialog(PrintingActivity.this, getString(R.string.printer_cancel), false);
                                progressDialog.show();
                                // Set before the request so a status reply arriving afterwards
                                // treats an idle printer as a completed cancel rather than a
                                // finished print.
                                cancelRequested = true;
                                HttpUtil.postForm(PrintingActivity.this, finalCancel, "/mobile/operaprinterjob", new Callback() {
                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        String s = response.body().string();
                                        Message message = new Message();
                                        message.obj = s;
                                        message.what = 3;
                                        messageHandler.sendMessage(message);
                                    }

                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        Message message = new Message();
                                        message.obj = "";
                                        message.what = 4;
                                        messageHandler.sendMessage(message);
                                    }
                                });
                            }
                        }).show();
                break;
            case 2:
                Log.i("当前状态", item);
                // Greys out option 2 until the reply. The handler re-enables it via what 7 about
                // five seconds after a successful reply. The same "pause" command is sent in both
                // states, and the handler flips isPaused when it succeeds.
                controlPopup.setOptionColor(false, 2);
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("userId", AppContext.currentUser.getTitle());
                builder.add("command", "pause");
                builder.add("printerId", this.printerInfo.getId());
                HttpUtil.postForm(PrintingActivity.this, builder, "/mobile/operaprinterjob", new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s = response.body().string();
                        Message message = new Message();
                        message.obj = s;
                        message.what = 2;
                        messageHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message message = new Message();
                        message.obj = "";
                        message.what = 4;
                        messageHandler.sendMessage(message);
                    }
                });
                break;
            case 3:
                if (controlPopup != null) {
                    controlPopup.dismiss();
                }
                // The settings screen is opened with a flag marking that it came from printing,
                // and it receives the current printer.
                if (isPaused) {
                    Intent configIntent = new Intent(PrintingActivity.this, HandleConfigPrinterActivity.class);
                    configIntent.putExtra("isFromPrintting",true);
                    configIntent.putExtra("printerInfo",printerInfo);
                    startActivity(configIntent);
                } else {
                    showStoppedUI();

                }
                break;
        }
    }

    @Override
    public void onDisconnected() {
        // Pauses requests without ending the polling loop. onConnected resumes them.
        pollRequested = false;
        Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only allows requests again. It has an effect only while a polling loop is still running,
     * which is between onResume and onPause.
     */
    @Override
    public void onConnected() {
        pollRequested = true;
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen){
        // The state icon is shown only in full-screen mode.
        stateIcon.setVisibility(fullScreen? View.VISIBLE:View.GONE);
    }
    @Override
    public void onConfigChanged(){
        // A configuration change closes any open popup, so none stays anchored to views of the old
        // layout.
        exit();
    }

    /**
     * Dismisses whichever popups are showing but keeps the references, so the next temperature
     * toggle reuses the same popup.
     */
    public void exit() {
        if ((tempPopup != null) && (tempPopup.isShowing())) {
            tempPopup.dismiss();
        }
        if (controlPopup != null) {
            if (controlPopup.isShowing()) {
                controlPopup.dismiss();
            }
        }
    }

    /**
     * Registers for network changes and for onBack's bulk finish. cancelRequested is reset
     * because, being static, it would otherwise carry over from an earlier instance. Views are
     * then built before showLoading uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetBroadcastReceiver.addListener(this);
        AppContext.activityList.add(this);
        cancelRequested = false;
        Log.i("打印开始", "onCreate");
        refreshLayoutOrientation();
        hideLoadingViews();
        showLoading();
    }

    @Override
    protected void onStart() {
        super.onStart();
          }

    @Override
    protected void onResume() {
        // Both flags are reset on every resume because onPause set printFinished to true. Without
        // the reset, the new polling loop would exit at once and no history write would happen.
        PrintingActivity.printFinished = false;
        PrintingActivity.historySaved = false;
        // A job already known to be complete gets no polling. Its dialog deletes the record and
        // closes the screen.
        if (isAlreadyComplete) {
            PrintingActivity.pollRequested = false;
            DialogFactory.createSingleButtonDialog(PrintingActivity.this,printHistory.getPrinterNumber()+getResources().getString(R.string.printer_already_over), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    historyDao.delete(printHistory.getId());
                    PrintingActivity.this.finish();
                }
            }).show();
        }else{
            PrintingActivity.pollRequested = true;
            // Starts a fresh polling thread. A thread left from an earlier resume exits when it
            // sees pollThread has changed.
            bindClickListeners();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Ends the polling loop and blocks requests while the screen is not visible. onResume
        // starts a new loop.
        PrintingActivity.printFinished = true;
        PrintingActivity.pollRequested = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only the network listener is removed and requests blocked here. The loop itself was
        // already ended by onPause.
        NetBroadcastReceiver.removeListener(this);
        PrintingActivity.pollRequested = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v){
        // The base class handles the click first, and then the print button opens a fresh control
        // popup.
        super.onClick(v);
        switch (v.getId()){
            case R.id.printing_tv_button:
                showSuccessUI();
                break;
        }
    }

}
