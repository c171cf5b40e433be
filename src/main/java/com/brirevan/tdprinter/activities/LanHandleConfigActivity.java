/*
 * Drives a manual-control screen for a network printer: tab buttons, axis jog buttons, extrude
 * buttons, a step-size dial and temperature readouts. Each button press becomes printer commands
 * queued on the BoardService binder, which exists only between the service connecting after
 * onResume and the unbind in onPause. Text from the printer socket arrives in onText and is turned
 * into codes for messageHandler, which then updates the readouts on the UI thread, starts a
 * reconnect or closes screens. The shared pendingResponse field holds the part of the text being
 * matched. The two step-dial views are built only after their containers have been measured, and
 * the one on show depends on the current orientation layout.
 */
package com.brirevan.tdprinter.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseNormalCamActivity;
import com.brirevan.tdprinter.common.PrinterCommands;
import com.brirevan.tdprinter.common.MessageListener;
import com.brirevan.tdprinter.common.SocketManager;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.service.BoardService;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.views.IrRegularImageButton;
import com.brirevan.tdprinter.views.ScaleCircleView;
import com.brirevan.tdprinter.views.TempControlPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanHandleConfigActivity extends BaseNormalCamActivity implements View.OnClickListener,
        ScaleCircleView.OnScaleChangeListener, MessageListener,BaseNormalCamActivity.FullScreenListener,
        BaseNormalCamActivity.BackListener,BaseNormalCamActivity.ConfigurationListener{
    /**
     * Also acts as its own scale, socket-message, full-screen, back and configuration listener, so
     * the base class and BoardService call back into the methods below.
     */
    private LinearLayout offsetTabLayout;
    private LinearLayout zeroTabLayout;
    private LinearLayout tempTabLayout;
    private LinearLayout secondAxisRow;
    private LinearLayout scaleContainerLayout;
    private LinearLayout horizontalLayout;
    private LinearLayout verticalLayout;
    private LinearLayout verticalScaleContainer;
    private TextView offsetTabText;
    private TextView zeroTabText;
    private TextView tempTabText;
    private TextView verticalLabel;
    private TextView popupAnchorText;
    private TextView raiseButton;
    private TextView lowerButton;
    private TextView valueAxisXFirst;
    private TextView valueAxisXSecond;
    private TextView valueAxisYFirst;
    private TextView valueAxisYSecond;
    private TextView valueAxisZFirst;
    private TextView valueAxisZSecond;
    private IrRegularImageButton axis1PlusButton;
    private IrRegularImageButton axis1MinusButton;
    private IrRegularImageButton axis2PlusButton;
    private IrRegularImageButton axis2MinusButton;
    private IrRegularImageButton axis3PlusButton;
    private IrRegularImageButton axis3MinusButton;
    private IrRegularImageButton homeButton;
    private IrRegularImageButton stopButton;
    private Spinner printerSpinner;
    /**
     * Maps each tab TextView id to its view so setPrinterOrientation can highlight one tab and dim
     * the rest. The map holds the three tabs.
     */
    private Map<Integer, TextView> tabViewsById;
    /**
     * Current step length, shared by axis moves (moveAxis) and extrusion (setFullScreenFlag). It
     * starts at 1.0 and is replaced on each dial change.
     */
    private Float stepDistance;
    private PrinterInfo printerInfo;
    private Intent boardServiceIntent;
    private BoardService.BoardBinder boardBinder;
    private ProgressDialog progressDialog;
    private ScaleCircleView horizontalScaleView;
    private ScaleCircleView verticalScaleView;
    /**
     * Zero-based extruder index chosen in the spinner, passed straight to the extrude command.
     */
    private int selectedPrinterIndex;
    private TempControlPopupWindow tempPopup;
    private SocketManager taskManager;

    /**
     * Defaults apply until the user touches the dial or spinner: step 1.0 and the first extruder.
     */
    public LanHandleConfigActivity() {
        tabViewsById = new HashMap<>(3);
        stepDistance = 1.0F;
        selectedPrinterIndex = 0;
    }

    /**
     * Needs printerInfo, so it must run after findLoadingViews has read the intent extra. It
     * registers this activity with the base class and prepares the service intent that onResume
     * binds.
     */
    private void initData() {
        this.setBackListener(this);
        this.setPrinterId(printerInfo.name);
        updateStatusIcon(this.printerInfo.defaultCamSn);
        this.setPrinterType("lan_printer");
        this.setLanPrinterInfo(printerInfo);
        this.setFullScreenListener(this);
        this.setConfigurationListener(this);
        // Socket manager singleton shared with the reconnect path in messageHandler, which looks
        // up the socket by printerInfo.id.
        taskManager = SocketManager.getInstance();
        // Built here, before onResume first binds with it; onResume always runs after onCreate.
        boardServiceIntent = new Intent(this, BoardService.class);
    }

    @Override
    public void onBack() {
        // Back press only closes an open temperature popup; no other work is done here.
        if (tempPopup != null && tempPopup.isShowing()) {
            tempPopup.dismiss();
        }
    }

    /**
     * The new value becomes stepDistance for every later move or extrude command until the next
     * change.
     */
    @Override
    public void onScaleChanged(int selectedIndex, float newScale) {
        stepDistance = newScale;
        // stepDistance follows whichever scale reported the change. The index is mirrored into the
        // other scale view so both show the same step; when the vertical layout is gone, the
        // horizontal scale is the active one. The other view may still be null until its container
        // has been laid out.
        if (verticalLayout.getVisibility() == View.GONE) {
            if (verticalScaleView == null) return;
            verticalScaleView.setScaleViewIndex(selectedIndex);
        } else {
            if (horizontalScaleView == null) return;
            horizontalScaleView.setScaleViewIndex(selectedIndex);
        }
    }

    /**
     * Runs on each bind from onResume, so the binder is set up again every time the screen comes
     * back.
     */
    private ServiceConnection boardConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            boardBinder = (BoardService.BoardBinder) service;
            // Clears the removal flag that onPause may have set, so this listener is kept after a
            // pause and resume.
            boardBinder.setRemoveListenerPending(false);
            // The listener is added only when none is registered, which avoids duplicate onText
            // calls after repeated binds.
            if (boardBinder != null && boardBinder.getListenerCount() == 0)
                boardBinder.addListener(LanHandleConfigActivity.this);
            // Gives the service the socket for this printer's id, so polling and queued commands
            // go to the right connection.
            boardBinder.setSocket(SocketManager.getInstance().sockets.get(printerInfo.id));
            boardBinder.setStreamClosed(false);
            boardBinder.setActivity(LanHandleConfigActivity.this);
            boardBinder.setTempPolling(true);
            boardBinder.startTempPolling();
        }

        // Left empty, so boardBinder keeps its last reference after the service drops.
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Called with raw socket text. Each call may post one connection-status message and then at
     * most one state or temperature message. For example "ok T:200 /210" sets canSend, stores
     * "T:200 /210" and posts code 5 with that text.
     */
    @Override
    public void onText(String text) {
        // Null or empty text is ignored before any state changes.
        if (text == null || text.length() == 0) return;
        Log.i("Thread", text);
        // These status strings come as whole messages; each resets pendingResponse and is posted
        // as code 1 with the text.
        if (text.equals("connecterror") || text.equals("connecttimeout") || text.equals("writedataerror") ||
                text.equals("closestream") || text.equals("success")) {
            pendingResponse = "";
            Message msg = new Message();
            msg.what = 1;
            msg.obj = text;
            messageHandler.sendMessage(msg);
        }
        // M997 is checked before T:, so text holding both keeps the part from M997 onward. Text
        // with neither marker leaves pendingResponse unchanged.
        if (text.contains("M997")) {
            int index = text.indexOf("M997");
            pendingResponse = text.substring(index);
        } else if (text.contains("T:")) {
            int index = text.indexOf("T:");
            pendingResponse = text.substring(index);
        }
        // An "ok" anywhere in the text lets the service send its next queued command.
        if(text.contains("ok"))
            boardBinder.setCanSend(true);
        // Checked in this order: IDLE, then PRINTING, then PAUSE, then temperature. Each branch
        // clears pendingResponse before returning, so a report is handled only once.
        if (pendingResponse.contains("M997 IDLE")) {
            pendingResponse = "";
            messageHandler.sendEmptyMessage(4);
            return;
        } else if (pendingResponse.contains("M997 PRINTING")) {
            pendingResponse = "";
            messageHandler.sendEmptyMessage(2);
            return;
        } else if (pendingResponse.contains("M997 PAUSE")) {
            pendingResponse = "";
            messageHandler.sendEmptyMessage(3);
            return;
        } else if (pendingResponse.contains("T:")) {
            Message msg = new Message();
            msg.what = 5;
            msg.obj = pendingResponse;
            messageHandler.sendMessage(msg);
            pendingResponse = "";
            return;
        }
    }

    /**
     * Holds the marker-trimmed text between the capture step and the match step in onText. It is
     * reset to empty after each handled match and on each connection-status string.
     */
    private String pendingResponse = "";
    // 1: connection status, 2: printing, 3: paused, 4: idle, 5: temperature report
    private Handler messageHandler = new Handler() {

        // Created by the no-argument Handler constructor while the activity is built, so these
        // cases run on the main thread and may touch views.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An idle report closes the second registered activity, or the only one if there
                // is just one, then shows an error and closes this screen. Only the
                // single-activity case marks the stream closed.
                case 4:
                    if (AppContext.activities.size() > 1) {
                        AppContext.activities.get(1).finish();
                    } else if (AppContext.activities.size() > 0) {
                        AppContext.activities.get(0).finish();
                        boardBinder.setStreamClosed(true);
                    }
                    Toast.makeText(LanHandleConfigActivity.this, getString(R.string.printer_error_4), Toast.LENGTH_SHORT).show();
                    LanHandleConfigActivity.this.finish();
                    return;
                case 5:
                    // Turns the temperature text into "a / b" pairs and shows them through
                    // showResult.
                    showResult(PrinterCommands.parseTemperatures(msg.obj.toString()));
                    return;
                // A printing report only closes this screen.
                case 2:
                    LanHandleConfigActivity.this.finish();
                    return;
                case 1:
                    String stringMsg = msg.obj.toString();
                    // Any status string first dismisses the reconnect dialog, so the result of a
                    // reconnect ends the dialog that writedataerror or closestream opened.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // After a reconnect the service gets the new socket and input stream for this
                    // printer and temperature polling starts again.
                    if (stringMsg.equals("success")) {
                        if (boardBinder != null) {
                            boardBinder.setSocket(taskManager.sockets.get(printerInfo.id));
                            boardBinder.setInputStream(0, taskManager.sockets.get(printerInfo.id));
                            boardBinder.setTempPolling(true);
                            boardBinder.startTempPolling();
                        }
                        Toast.makeText(LanHandleConfigActivity.this, getResources().getString(R.string.reconnected), Toast.LENGTH_SHORT).show();
                    } else if (stringMsg.equals("connecterror")) {
                        Toast.makeText(LanHandleConfigActivity.this, getResources().getString(R.string.closestream_error), Toast.LENGTH_SHORT).show();
                        if (AppContext.activities.size() > 0) {
                            for (Activity activity : AppContext.activities) {
                                activity.finish();
                            }
                            AppContext.activities.clear();
                        }
                        boardBinder.setStreamClosed(true);
                        LanHandleConfigActivity.this.finish();
                        return;
                    } else if (stringMsg.equals("connecttimeout")) {
                        Toast.makeText(LanHandleConfigActivity.this, getResources().getString(R.string.connect_time_out), Toast.LENGTH_SHORT).show();
                        if (AppContext.activities.size() > 0) {
                            for (Activity activity : AppContext.activities) {
                                activity.finish();
                            }
                            AppContext.activities.clear();
                        }
                        boardBinder.setStreamClosed(true);
                        LanHandleConfigActivity.this.finish();
                        return;
                    } else if (stringMsg.equals("writedataerror")) {
                        Toast.makeText(LanHandleConfigActivity.this, getResources().getString(R.string.write_data_error), Toast.LENGTH_SHORT).show();
                        if (boardBinder != null) {
                            boardBinder.setStatusPolling(false);
                            boardBinder.clearCommands();
                        }
                        // The dialog is created once and reused. If it is already showing, a
                        // reconnect is under way and the second request is ignored.
                        if (progressDialog == null)
                            progressDialog = DialogFactory.createProgressDialog(LanHandleConfigActivity.this, getResources().getString(R.string.reconnecting), true);
                        if (progressDialog.isShowing()) return;
                        progressDialog.show();
                        taskManager.closeSocket(printerInfo);
                        taskManager.connect(printerInfo, 5000);
                        return;
                    } else if (stringMsg.equals("closestream")) {
                        Toast.makeText(LanHandleConfigActivity.this, getResources().getString(R.string.closestream_error), Toast.LENGTH_SHORT).show();
                        if (boardBinder != null) {
                            boardBinder.setStatusPolling(false);
                            boardBinder.clearCommands();
                        }
                        if (progressDialog == null)
                            progressDialog = DialogFactory.createProgressDialog(LanHandleConfigActivity.this, getResources().getString(R.string.reconnecting), true);
                        if (progressDialog.isShowing()) return;
                        progressDialog.show();
                        taskManager.closeSocket(printerInfo);
                        taskManager.connect(printerInfo, 5000);
                        return;

                    } else {
                        return;
                    }
            }
        }
    };


    /**
     * Inflates the control layout, reads the printer from the intent and binds all views. It must
     * run first in onCreate because later setup reads printerInfo and these view fields.
     */
    private void findLoadingViews() {
        addContentView(R.layout.fragment_lancontrol);
        // The intent must carry a PrinterInfo under "printerData". initData and the rest of this
        // method read it without a null check.
        printerInfo = (PrinterInfo) getIntent().getSerializableExtra("printerData");
        offsetTabLayout = (LinearLayout) findViewById(R.id.offsetTabLayout);
        zeroTabLayout = (LinearLayout) findViewById(R.id.zeroTabLayout);
        tempTabLayout = (LinearLayout) findViewById(R.id.tempTabLayout);

        offsetTabText = (TextView) findViewById(R.id.offsetTab);
        zeroTabText = (TextView) findViewById(R.id.zeroTab);
        tempTabText = (TextView) findViewById(R.id.tempTab);

        tabViewsById.put(R.id.offsetTab, offsetTabText);
        tabViewsById.put(R.id.zeroTab, zeroTabText);
        tabViewsById.put(R.id.tempTab, tempTabText);
        // With one extruder the Y row is hidden and its value fields stay null. showResult and the
        // popup builder handle that case by never reading the Y fields.
        boolean shouldUseDualIndicator = this.printerInfo.indicatorAmount > 1;
        if (shouldUseDualIndicator) {
            valueAxisXFirst = (TextView) findViewById(R.id.xFirseAxisValueText);
            valueAxisXSecond = (TextView) findViewById(R.id.xSecondAxisValueText);
            valueAxisYFirst = (TextView) findViewById(R.id.yFirsrAxisValueText);
            valueAxisYSecond = (TextView) findViewById(R.id.ySecondAxisValueText);
            valueAxisZFirst = (TextView) findViewById(R.id.zFirseAxisValueText);
            valueAxisZSecond = (TextView) findViewById(R.id.zSecondAxisValueText);
        } else {
            valueAxisXFirst = (TextView) findViewById(R.id.xFirseAxisValueText);
            valueAxisXSecond = (TextView) findViewById(R.id.xSecondAxisValueText);
            valueAxisZFirst = (TextView) findViewById(R.id.zFirseAxisValueText);
            valueAxisZSecond = (TextView) findViewById(R.id.zSecondAxisValueText);
            secondAxisRow = (LinearLayout) findViewById(R.id.yAxisLayout);
            secondAxisRow.setVisibility(View.GONE);
        }
        scaleContainerLayout = (LinearLayout) findViewById(R.id.scaleContainerLayout);
        horizontalLayout = (LinearLayout) findViewById(R.id.horizontalLayout);
        verticalLayout = (LinearLayout) findViewById(R.id.verticalLayout);
        verticalLabel = (TextView) findViewById(R.id.verticalLabel);
        // The dial needs the container's measured width and height, so it is built in the first
        // global-layout pass. The listener then removes itself, so only one horizontal dial is
        // ever added.
        ViewTreeObserver treeObserver = scaleContainerLayout.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = scaleContainerLayout.getHeight();
                int width = scaleContainerLayout.getWidth();
                horizontalScaleView = new ScaleCircleView(LanHandleConfigActivity.this, width, height, 1,
                        LanHandleConfigActivity.this,0);
                scaleContainerLayout.addView(horizontalScaleView);
                // 移除监听器
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    scaleContainerLayout.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                } else {
                    scaleContainerLayout.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                }
            }
        });
        verticalScaleContainer = (LinearLayout) findViewById(R.id.verticalScaleCirclelayout);
        // Starts in the horizontal layout, which hides the vertical layout and label.
        showSwitchCamPopup(0);
        popupAnchorText = (TextView) findViewById(R.id.moreString);

        raiseButton = (TextView) findViewById(R.id.raiseButton);
        lowerButton = (TextView) findViewById(R.id.lowerButton);

        axis1PlusButton = (IrRegularImageButton) findViewById(R.id.axis1Plus);
        axis1MinusButton = (IrRegularImageButton) findViewById(R.id.axis1Minus);
        axis2PlusButton = (IrRegularImageButton) findViewById(R.id.axis2Plus);
        axis2MinusButton = (IrRegularImageButton) findViewById(R.id.axis2Minus);
        axis3PlusButton = (IrRegularImageButton) findViewById(R.id.axis3Plus);
        axis3MinusButton = (IrRegularImageButton) findViewById(R.id.axis3Minus);
        homeButton = (IrRegularImageButton) findViewById(R.id.homeButton);
        stopButton = (IrRegularImageButton) findViewById(R.id.stopButton);
        printerSpinner = (Spinner) findViewById(R.id.printerSpinner);
        // Fills the spinner from indicatorAmount, so the extruder choices match the printer.
        setPrinterSpinnerItem();
    }

    /**
     * Lists one entry per extruder, named with the printer_name string plus a 1-based number. For
     * example, two extruders give the base name followed by 1 and then by 2.
     */
    private void setPrinterSpinnerItem() {
        List<String> printerList = new ArrayList<>();
        for (int i = 0; i < this.printerInfo.indicatorAmount; i++) {
            String nameBase = getResources().getString(R.string.printer_name);
            printerList.add(nameBase + (i + 1));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, printerList);
        printerSpinner.setAdapter(adapter);
        printerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is zero-based, matching the extruder index that the extrude command
                // takes.
                selectedPrinterIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sends every jog, extrude, home, stop and tab click to onClick.
     */
    private void initViewTreeListener() {
        raiseButton.setOnClickListener(this);
        lowerButton.setOnClickListener(this);
        axis1PlusButton.setOnClickListener(this);
        axis1MinusButton.setOnClickListener(this);
        axis2PlusButton.setOnClickListener(this);
        axis2MinusButton.setOnClickListener(this);
        axis3PlusButton.setOnClickListener(this);
        axis3MinusButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        offsetTabLayout.setOnClickListener(this);
        zeroTabLayout.setOnClickListener(this);
        tempTabLayout.setOnClickListener(this);
    }

    /**
     * Builds the temperature popup on first use and then shows or hides it on each call. The popup
     * starts with the current second values from the readouts, with empty text for a missing
     * second extruder or a missing bed.
     */
    private void refreshLayoutOrientation() {
        if (tempPopup == null) {
            tempPopup = new TempControlPopupWindow(this, this.printerInfo.hasHotBed, this.printerInfo.indicatorAmount,
                    valueAxisXSecond.getText().toString(), this.printerInfo.indicatorAmount == 1 ? "" : valueAxisYSecond.getText().toString(),
                    this.printerInfo.hasHotBed ? valueAxisZSecond.getText().toString() : "", true, printerInfo, boardBinder, true, "");
        }
        // Anchored to the "more" text view; later readings reach the popup through showResult.
        tempPopup.toggle(popupAnchorText);
    }

    /**
     * The chosen tab is enabled and turned white; every other tab is disabled and given a fixed
     * non-white colour.
     */
    private void setPrinterOrientation(int tabId) {
        for (Map.Entry<Integer, TextView> entry : tabViewsById.entrySet()) {
            if (entry.getKey() == tabId) {
                entry.getValue().setEnabled(true);
                entry.getValue().setTextColor(Color.WHITE);
            } else {
                entry.getValue().setTextColor(0xff00aa88);
                entry.getValue().setEnabled(false);
            }
        }
    }

    /**
     * Queues the home-all command on the service.
     */
    private void parseRtspParams() {
        boardBinder.enqueueCommand(PrinterCommands.homeAll());
    }

    /**
     * Sets extruder 0 to 0, then extruder 1 to 0 when there are two or more extruders, then the
     * bed to 0 when the printer has one.
     */
    private void initViews() {
        boardBinder.enqueueCommand(PrinterCommands.setExtruderTemperature(0, 0));
        if (this.printerInfo.indicatorAmount > 1) {
            boardBinder.enqueueCommand(PrinterCommands.setExtruderTemperature(1, 0));
        }
        if (this.printerInfo.hasHotBed) {
            boardBinder.enqueueCommand(PrinterCommands.setBedTemperature(0));
        }

    }

    /**
     * Queues preheat targets from printerInfo, rounded to whole numbers. For example, a
     * preHeatEtemp of 199.6 is sent as 200. Targets go to extruder 0, to extruder 1 when there are
     * two or more, and to the bed when present.
     */
    private void bindClickListeners() {
        boardBinder.enqueueCommand(PrinterCommands.setExtruderTemperature(0, Math.round(this.printerInfo.preHeatEtemp)));
        if (this.printerInfo.indicatorAmount > 1) {
            boardBinder.enqueueCommand(PrinterCommands.setExtruderTemperature(1, Math.round(this.printerInfo.preHeatEtemp)));
        }
        if (this.printerInfo.hasHotBed) {
            boardBinder.enqueueCommand(PrinterCommands.setBedTemperature(Math.round(this.printerInfo.preHeatBtemp)));
        }
    }

    @Override
    public void onClick(View view) {
        // The base class gets the click first, then the switch below handles this screen's own
        // ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.offsetTabLayout:
                setPrinterOrientation(R.id.offsetTab);
                bindClickListeners();
                return;
            case R.id.tempTabLayout:
                setPrinterOrientation(R.id.tempTab);
                refreshLayoutOrientation();
                return;
            case R.id.zeroTabLayout:
                setPrinterOrientation(R.id.zeroTab);
                initViews();
                return;
            case R.id.raiseButton:
                setFullScreenFlag(true);
                return;
            case R.id.lowerButton:
                setFullScreenFlag(false);
                return;
            case R.id.homeButton:
                parseRtspParams();
                return;
            case R.id.stopButton:
                boardBinder.enqueueCommand(PrinterCommands.stopAll());
                return;
            case R.id.axis1Plus:
                moveAxis(1, true);
                return;
            case R.id.axis2Plus:
                moveAxis(2, true);
                return;
            case R.id.axis3Plus:
                moveAxis(3, true);
                return;
            case R.id.axis1Minus:
                moveAxis(1, false);
                return;
            case R.id.axis2Minus:
                moveAxis(2, false);
                return;
            case R.id.axis3Minus:
                moveAxis(3, false);
                return;
            default:
                return;
        }
    }

    /**
     * true shows the horizontal layout and false the vertical one. The vertical path also builds
     * the vertical dial if needed.
     */
    @Override
    public void onFullScreenChanged(boolean state) {
        if (state) {
            showSwitchCamPopup(0);
        } else {
            showSwitchCamPopup(1);
        }
    }

    /**
     * Queues three commands in order: a position query, a move of plus or minus stepDistance on
     * the chosen axis, and the finishing command. X and Y moves pass 3000 as the last argument, Z
     * moves pass 600. An axis number outside 1 to 3 still queues the query and the finishing
     * command.
     */
    private void moveAxis(int axis, boolean direction) {
        boardBinder.enqueueCommand(PrinterCommands.queryPosition());
        switch (axis) {
            case 1:
                if (direction) {
                    boardBinder.enqueueCommand(PrinterCommands.moveAxisCommand("X", stepDistance, 3000.0F));
                } else {
                    boardBinder.enqueueCommand(PrinterCommands.moveAxisCommand("X", -stepDistance, 3000.0F));
                }
                break;
            case 2:
                if (direction) {
                    boardBinder.enqueueCommand(PrinterCommands.moveAxisCommand("Y", stepDistance, 3000.0F));
                } else {
                    boardBinder.enqueueCommand(PrinterCommands.moveAxisCommand("Y", -stepDistance, 3000.0F));
                }
                break;
            case 3:
                if (direction) {
                    boardBinder.enqueueCommand(PrinterCommands.moveAxisCommand("Z", stepDistance, 600.0F));
                } else {
                    boardBinder.enqueueCommand(PrinterCommands.moveAxisCommand("Z", -stepDistance, 600.0F));
                }
                break;
        }
        // every move is followed by the finishing command
        boardBinder.enqueueCommand(PrinterCommands.finishMove());
    }


    /**
     * A configuration change closes an open temperature popup, which would otherwise stay anchored
     * to the old layout.
     */
    @Override
    public void onConfigChanged() {
        if (tempPopup != null && tempPopup.isShowing()) {
            tempPopup.dismiss();
        }
    }

    /**
     * Orientation 0 shows the horizontal controls; any other value shows the vertical controls and
     * label.
     */
    public void showSwitchCamPopup(int orientation) {
        if (orientation == 0) {
            Log.i("改变", "HORIZONTAL");
            horizontalLayout.setVisibility(View.VISIBLE);
            verticalLayout.setVisibility(View.GONE);
            verticalLabel.setVisibility(View.GONE);
        } else {
            Log.i("改变", "Vertical");
            horizontalLayout.setVisibility(View.GONE);
            verticalLayout.setVisibility(View.VISIBLE);
            verticalLabel.setVisibility(View.VISIBLE);
            // Makes sure the vertical dial exists once its container is laid out.
            exit();
        }
    }

    /**
     * Only acts when the vertical dial has not been created. It builds the dial after the vertical
     * container's first layout, with the same self-removing listener used for the horizontal dial.
     */
    public void exit() {
        if (verticalScaleView == null) {
            verticalScaleContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = verticalScaleContainer.getHeight();
                    int width = verticalScaleContainer.getWidth();
                    Log.i("gaohekuan", height + "he" + width);
                    verticalScaleView = new ScaleCircleView(LanHandleConfigActivity.this, width, height, 1,
                            LanHandleConfigActivity.this, 1);
                    verticalScaleContainer.addView(verticalScaleView);
                    // 移除监听器
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        verticalScaleContainer.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    } else {
                        verticalScaleContainer.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Rounds a numeric string to a whole number, so "205.6" becomes "206" and "-0.4" becomes "0".
     * Text that is not a number makes parseFloat throw.
     */
    public String formatValue(String before) {
        Log.i("formatResult", before == null ? "result is null" : before);
        float value = Float.parseFloat(before);
        int round = Math.round(value);
        String result = round + "";
        Log.i("formatResult", result == null ? "result is null" : result);
        return result;
    }

    /**
     * Each entry is expected as "first / second". Entry 0 feeds the X row, entry 1 the Y row and
     * entry 2 the Z row. For example, "200.4 / 210" shows 200 and 210 in the X row.
     */
    private void showResult(String[] result) {
        for (int i = 0; i < result.length; i++) {
            Log.i("result", result[i]);
        }
        Log.i("currentThread", Thread.currentThread().getName());
        // Only indicator counts of exactly 2 and 1 update the views; any other count leaves them
        // unchanged.
        if (this.printerInfo.indicatorAmount == 2) {
            valueAxisXFirst.setText(formatValue(result[0].split(" / ")[0]));
            valueAxisXSecond.setText(formatValue(result[0].split(" / ")[1]));
            valueAxisYFirst.setText(formatValue(result[1].split(" / ")[0]));
            valueAxisYSecond.setText(formatValue(result[1].split(" / ")[1]));
            valueAxisZFirst.setText(formatValue(result[2].split(" / ")[0]));
            valueAxisZSecond.setText(formatValue(result[2].split(" / ")[1]));
            if (tempPopup != null) {
                tempPopup.updateTemperatures(formatValue(result[0].split(" / ")[0]),
                        formatValue(result[0].split(" / ")[1]), formatValue(result[1].split(" / ")[0]),
                        formatValue(result[1].split(" / ")[1]), formatValue(result[2].split(" / ")[0]),
                        formatValue(result[2].split(" / ")[1]));
            }
        } else if (this.printerInfo.indicatorAmount == 1) {
            // With one extruder, entry 1 is skipped, and the popup gets empty text for the second
            // extruder.
            Log.i("String[] result", result[0] == null ? "result is null" : result[0]);
            Log.i("test", "firstsecceed");
            valueAxisXFirst.setText(formatValue(result[0].split(" / ")[0]));
            valueAxisXSecond.setText(formatValue(result[0].split(" / ")[1]));
            valueAxisZFirst.setText(formatValue(result[2].split(" / ")[0]));
            valueAxisZSecond.setText(formatValue(result[2].split(" / ")[1]));
            if (tempPopup != null) {
                tempPopup.updateTemperatures(formatValue(result[0].split(" / ")[0]),
                        formatValue(result[0].split(" / ")[1]), "", "", formatValue(result[2].split(" / ")[0]),
                        formatValue(result[2].split(" / ")[1]));
            }
        }
    }

    /**
     * Queues an extrusion on the extruder chosen in the spinner: plus stepDistance when isStart is
     * true, minus stepDistance otherwise, with 600 as the last argument.
     */
    private void setFullScreenFlag(boolean isStart) {
        if (isStart) {
            boardBinder.enqueueCommand(PrinterCommands.extrude(selectedPrinterIndex, stepDistance, 600.0F));
        } else {
            boardBinder.enqueueCommand(PrinterCommands.extrude(selectedPrinterIndex, -stepDistance, 600.0F));
        }
    }


    /**
     * Views are bound and their listeners set before initData registers callbacks, so everything
     * the callbacks use is in place.
     */
    @Nullable
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findLoadingViews();
        initViewTreeListener();
        initData();
    }

    /**
     * Closes an open popup before the window goes away.
     */
    @Override
    protected void onDestroy() {
        Log.i("handkeConfigPrinter", "onDestroy");
        if (tempPopup != null && tempPopup.isShowing()) {
            tempPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Stops polling and drops queued commands, then marks this listener for removal instead of
     * removing it, so the next onServiceConnected can keep it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("HandleControlFragment", "onPause");
        if (boardBinder != null) {
            boardBinder.setTempPolling(false);
            boardBinder.clearCommands();
            if (boardBinder.getListenerCount() > 0) {
                boardBinder.setRemoveListenerPending(true);
            }
        }
        // Pairs with bindService in onResume; each pause ends the binding that the last resume
        // opened.
        unbindService(boardConnection);
    }

    /**
     * Binding here means the service connection, and so temperature polling, is restarted each
     * time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        Log.i("HandleControlFragment", "onResume");
        super.onResume();
        bindService(boardServiceIntent, boardConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Does nothing beyond the base class; pausing and the service binding are handled in onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

}
