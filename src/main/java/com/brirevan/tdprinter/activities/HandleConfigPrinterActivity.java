/*
 * Drives manual control of one network printer: jogging X/Y/Z, homing axes, extruding or
 * retracting filament, and showing tool and bed temperatures. Each button press goes from onClick
 * to a helper that builds an OkHttp form and posts it through HttpUtil. Each network callback
 * wraps its result in a Message for responseHandler, which updates the views. A background thread
 * started in onResume polls printer status every 5 seconds until the activity pauses or a newer
 * poller replaces it. When the polled state contains "rinting", the activity opens the printing
 * screen if it did not come from there, then finishes.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.base.BaseNormalCamActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.db.SliceParamsDao;
import com.brirevan.tdprinter.generator.bean.NewSliceParams;
import com.brirevan.tdprinter.receiver.NetBroadcastReceiver;
import com.brirevan.tdprinter.views.IrRegularImageButton;
import com.brirevan.tdprinter.views.ScaleCircleView;
import com.brirevan.tdprinter.views.TempControlPopupWindow;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作打印机页面
 */
public class HandleConfigPrinterActivity extends BaseNormalCamActivity implements View.OnClickListener, ScaleCircleView.OnScaleChangeListener, NetBroadcastReceiver.NetworkChangeListener, BaseNormalCamActivity.FullScreenListener, BaseNormalCamActivity.BackListener, BaseNormalCamActivity.ConfigurationListener {
    //主布局
    private LinearLayout mainLayout;
    //隐藏视图
    private LinearLayout hiddenPanel;
    private TextView tempPopupButton;
    private TempControlPopupWindow tempPopup;
    private PrintItem printerInfo;
    /**
     * Distance or extrusion amount sent with every jog and extrude command; onScaleChanged
     * overwrites it with the value chosen on the dial.
     */
    private Float stepDistance = 1f;
    /**
     * Zero-based spinner position of the chosen tool; it is sent as "tool" plus this index, so
     * position 0 becomes "tool0".
     */
    private int selectedTool = 0;
    /**
     * Printer id copied from printerInfo in onCreate and sent with every command and status
     * request.
     */
    private String printerId2;
    private LinearLayout horizontalPanel;
    private LinearLayout verticalPanel;
    private TextView verticalLabel;
    private ScaleCircleView mainScaleView;
    private ScaleCircleView verticalScaleView;
    private LinearLayout verticalScaleLayout;
    //挤出，回转
    private TextView extrudeButton;
    private TextView retractButton;

    private IrRegularImageButton xPlusButton;
    private IrRegularImageButton xMinusButton;
    private IrRegularImageButton yPlusButton;
    private IrRegularImageButton yMinusButton;
    private IrRegularImageButton zPlusButton;
    private IrRegularImageButton zMinusButton;
    private IrRegularImageButton homeXYButton;
    private IrRegularImageButton homeZButton;
    //喷嘴温度
    private TextView tool0ActualTemp;
    private TextView tool0TargetTemp;

    private LinearLayout tool1Panel;
    private TextView tool1ActualTemp;
    private TextView tool1TargetTemp;

    private TextView bedActualTemp;
    private TextView bedTargetTemp;
    private Spinner tool_spinner;

    private TextView bedTempLabel;
    /**
     * Set once in initViews from saved settings or stored slice parameters; it decides whether the
     * poller reads the bed temperature and whether the popup shows bed controls.
     */
    private boolean hasBed;
    /**
     * True when the printer's heater temperature is not -1; it controls the second tool panel, the
     * second spinner entry and the popup's tool count.
     */
    private boolean hasTool1;

    /**
     * Static, so the value is shared by every instance of this activity; the poller skips its
     * request while this is false but still sleeps.
     */
    private static boolean networkConnected = true;
    /**
     * Static stop flag read by the polling loop; onPause sets it and onResume clears it.
     */
    private static boolean paused = false;
    /**
     * Volatile so the polling loop sees a replacement at once; a loop whose own thread no longer
     * matches this field exits.
     */
    private volatile Thread pollingThread;

    /**
     * True when the launching intent says this screen was opened from the printing screen; it
     * stops the poller from opening that screen a second time.
     */
    private boolean isFromPrinting;

    /**
     * Posts one "jog" command for a single axis: 1 sends the value as "x", 2 as "y", and any other
     * index as "z". The float is turned into text by concatenation, so a step of -1 is sent as
     * "-1.0".
     */
    private void sendJogCommand(float distance, int axisIndex){
        FormBody.Builder builder;
        if(axisIndex == 1){//x
            builder = new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId2);
            builder.add("command","jog");
            builder.add("x", distance + "");
        }else if(axisIndex == 2){//y
            builder = new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId2);
            builder.add("command","jog");
            builder.add("y", distance + "");
        }else{
            builder = new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId2);
            builder.add("command","jog");
            builder.add("z", distance + "");
        }

        // Replies go to responseHandler as what=1, which shows a success toast only if the JSON
        // "success" field is true. Transport failures go as what=4, which shows a network error
        // toast.
        HttpUtil.postForm(this, builder, "/mobile/operaprinter",
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Runs on an OkHttp worker thread, so the body is read here and passed to
                        // the main-thread handler instead of touching views directly.
                        String transfer_string = response.body().string();
                        Message msg = new Message();
                        msg.obj = transfer_string;
                        msg.what = 1;
                        responseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                        Message msg = new Message();
                        msg.obj = "";
                        msg.what = 4;
                        responseHandler.sendMessage(msg);
                    }
                });
    }
    /**
     * Turns a button press into a signed step. For example, with stepDistance at its default of 1,
     * jogAxis(2, false) calls sendJogCommand(-1.0, 2). Axis indexes other than 1 to 3 send
     * nothing.
     */
    private void jogAxis(int axisIndex, boolean isPositive) {
        if(isPositive){
            if(axisIndex == 1){//x
                sendJogCommand(+stepDistance,  1);
            }else if(axisIndex == 2){//y
                sendJogCommand(+stepDistance,  2);
            }else if(axisIndex == 3){//z
                sendJogCommand(+stepDistance,  3);
            }
        }else{
            if(axisIndex == 1){//x
                sendJogCommand(-stepDistance,  1);
            }else if(axisIndex == 2){//y
                sendJogCommand(-stepDistance,  2);
            }else if(axisIndex == 3){//z
                sendJogCommand(-stepDistance,  3);
            }
        }

    }
    /**
     * 挤出，回转事件处理
     */
    private void setFullScreenFlag(boolean flag) {
        // Sends an "extrude" command for the chosen tool: true sends +stepDistance and false sends
        // -stepDistance as the amount. For example, a step of 10 with tool position 1 gives tool
        // "tool1" and amount "10.0" or "-10.0".
        FormBody.Builder builder;
        if(flag){
            builder = new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId2);
            builder.add("command","extrude");
            builder.add("tool","tool"+selectedTool);
            builder.add("amount",stepDistance + "");
        }else{
            builder = new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId2);
            builder.add("command","extrude");
            builder.add("tool","tool"+selectedTool);
            builder.add("amount",-stepDistance + "");
        }

        // Posts to "/mobile/operaprintert" and reports through the same what=1 and what=4 messages
        // as the jog command.
        HttpUtil.postForm(this, builder, "/mobile/operaprintert",
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String transfer_string = response.body().string();
                        Message msg = new Message();
                        msg.obj = transfer_string;
                        msg.what = 1;
                        responseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                        Message msg = new Message();
                        msg.obj = "";
                        msg.what = 4;
                        responseHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Only forwards to showLoadingProgress; onClick passes 1 for the X/Y home button and 2 for the
     * Z home button.
     */
    private void setOrientation(int newOrientation) {
        showLoadingProgress(newOrientation);
    }

    /**
     * Sends a "home" command: index 1 homes axes "x,y", and any other value homes "z".
     */
    private void showLoadingProgress(int axisIndex) {
        FormBody.Builder builder;
        if(axisIndex == 1){
            builder = new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId2);
            builder.add("command","home");
            builder.add("axesValue","x,y");
        }else{
            builder = new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId2);
            builder.add("command","home");
            builder.add("axesValue","z");
        }

        HttpUtil.postForm(this, builder, "/mobile/operaprinter",
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String transfer_string = response.body().string();
                        Message msg = new Message();
                        msg.obj = transfer_string;
                        msg.what = 1;
                        responseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                        Message msg = new Message();
                        msg.obj = "";
                        msg.what = 4;
                        responseHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Must run after printerInfo and printerId2 are set in onCreate and before bindClickListeners,
     * which attaches listeners to the views found here. It registers this activity with the base
     * class, finds the views, schedules creation of the main dial, and sets hasTool1 and hasBed.
     */
    private void initViews() {
        setBackListener(this);
        addContentView(R.layout.activity_handle_config_printer);
        setTitle(printerInfo.getDescription());
        updateStatusIcon(printerInfo.getStatus());
        setPrinterType("net_printer");
        setPrinterId(printerId2);
        setFullScreenListener(this);
        setConfigurationListener(this);

        mainLayout = (LinearLayout) findViewById(R.id.layout_main);
        hiddenPanel = (LinearLayout) findViewById(R.id.layout_hidden_panel);
        hiddenPanel.setVisibility(View.GONE);
        //调温
        tempPopupButton = (TextView) findViewById(R.id.tv_temp_adj);
        tempPopupButton.setVisibility(View.VISIBLE);
        horizontalPanel = (LinearLayout) findViewById(R.id.layout_horizontal_panel);
        verticalPanel = (LinearLayout) findViewById(R.id.layout_vertical_panel);
        verticalLabel = (TextView) findViewById(R.id.tv_vertical_label);
        // The dial needs the layout's real width and height, which are zero before the first
        // layout pass. So the dial is built in the first global-layout callback, and the listener
        // then removes itself so only one dial is added.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 只执行一次，立即销毁
            @Override
            public void onGlobalLayout() {
                int height = mainLayout.getHeight(); //获取高度
                int width = mainLayout.getWidth(); //获取宽度
                mainScaleView = new ScaleCircleView(HandleConfigPrinterActivity.this, width, height, 1, HandleConfigPrinterActivity.this, 0);
                mainLayout.addView(mainScaleView);
                // Before Jelly Bean only the older removal method exists, so the SDK level decides
                // which one is called.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        verticalScaleLayout = (LinearLayout) findViewById(R.id.layout_vertical_scale);

        // Starts in the horizontal panel; the vertical dial is created only when
        // onFullScreenChanged later switches to the vertical panel.
        showSwitchCamPopup(0);


        LinearLayout operate_layout = (LinearLayout) findViewById(R.id.ll_flow_model_container);
        extrudeButton = (TextView) findViewById(R.id.tv_extrude);
        retractButton = (TextView) findViewById(R.id.tv_retract);
        xPlusButton = (IrRegularImageButton) findViewById(R.id.ibtn_xplus);
        xMinusButton = (IrRegularImageButton) findViewById(R.id.ibtn_xminus);
        yPlusButton = (IrRegularImageButton) findViewById(R.id.ibtn_yplus);
        yMinusButton = (IrRegularImageButton) findViewById(R.id.ibtn_yminus);
        zPlusButton = (IrRegularImageButton) findViewById(R.id.ibtn_zplus);
        zMinusButton = (IrRegularImageButton) findViewById(R.id.ibtn_zminus);
        homeXYButton = (IrRegularImageButton) findViewById(R.id.ibtn_home_xy);
        homeZButton = (IrRegularImageButton) findViewById(R.id.ibtn_home_z);
        //机头温度
        tool0ActualTemp = (TextView) findViewById(R.id.tv_e1_actual_temp);
        tool0TargetTemp = (TextView) findViewById(R.id.tv_e1_target_temp);
        //第二个机头温度
        tool1Panel = (LinearLayout) findViewById(R.id.ll_e2_temp_container);
        tool1ActualTemp = (TextView) findViewById(R.id.tv_e2_actual_temp);
        tool1TargetTemp = (TextView) findViewById(R.id.tv_e2_target_temp);
        //热床温度
        bedActualTemp = (TextView) findViewById(R.id.tv_bed_actual_temp);
        bedTargetTemp = (TextView) findViewById(R.id.tv_bed_target_temp);
        bedTempLabel = (TextView) findViewById(R.id.textView6);


        //判断是否有第二个机头
        if(printerInfo.getHeater().getTemperature()==-1){
            // A heater temperature of -1 means no second tool, so its panel is hidden.
            tool1Panel.setVisibility(View.GONE);//GONE
            hasTool1 = false;
        }else {
            tool1Panel.setVisibility(View.VISIBLE);
            hasTool1 = true;
        }
        //判断是否有热床
        if(AppContext.printerSettings.containsKey(printerInfo.getId())){//存在
            // Saved printer settings take priority: a recommend value of "NO" means no bed, so the
            // bed row shows the no-bed text, and the early return skips the final hasBed = true.
            // If no settings are saved, the stored slice parameters decide instead, and a missing
            // record counts as having a bed.
            if("NO".equals(AppContext.printerSettings.get(printerInfo.getId()).getTotal().getRecommendValue())){//根据存档判断是否有热床
                hasBed = false;
                bedActualTemp.setText(getResources().getString(R.string.bed_none));
                bedTargetTemp.setText("");
                bedTempLabel.setVisibility(View.GONE);
                return;
            }
        }else{
            SliceParamsDao sliceParamsDao = new SliceParamsDao(this);
            NewSliceParams sliceParams = sliceParamsDao.findByPrinterId(printerId2);
            if(sliceParams!=null && "NO".equals(sliceParams.getBedType())){
                hasBed = false;
                return;
            }
        }
        // Reached only when neither source says "NO".
        hasBed = true;
    }

    private void bindClickListeners() {
        tempPopupButton.setOnClickListener(this); //调温弹窗
        extrudeButton.setOnClickListener(this);
        retractButton.setOnClickListener(this);
        xPlusButton.setOnClickListener(this);
        xMinusButton.setOnClickListener(this);
        yPlusButton.setOnClickListener(this);
        yMinusButton.setOnClickListener(this);
        zPlusButton.setOnClickListener(this);
        zMinusButton.setOnClickListener(this);
        homeXYButton.setOnClickListener(this);
        homeZButton.setOnClickListener(this);
        //控制机头spinner下拉框滑动
        tool_spinner = (Spinner) findViewById(R.id.ac_spinner_print_model);
        // Spinner entries follow the tool count: one entry when the heater temperature is -1,
        // otherwise two. The list position becomes selectedTool.
        List<String> toollist = new ArrayList<String>();
        toollist.add(getResources().getString(R.string.tool_text)+"1");
        if(printerInfo.getHeater().getTemperature()!=-1) {
            toollist.add(getResources().getString(R.string.tool_text)+"2");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, toollist);
        tool_spinner.setAdapter(adapter);

        tool_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                selectedTool = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                //不操作
            }
        });
    }

    /**
     * Opens or closes the temperature popup. It is built once, on first use, with the target texts
     * shown at that moment, and the poller keeps it current afterwards through setTemperatures.
     */
    private void refreshLayoutOrientation() {
        if (tempPopup == null) {
            // The tool count is 2 when a second tool exists, otherwise 1; the bed and second-tool
            // targets are passed as empty strings when those parts are absent.
            tempPopup = new TempControlPopupWindow(this, hasBed, hasTool1?2:1, tool0TargetTemp.getText().toString(), hasTool1 ? tool1TargetTemp.getText().toString() : "", hasBed ? bedTargetTemp.getText().toString() : "", true, null, null, false,printerId2);
        }
        tempPopup.toggle(mainLayout);
    }

    @Override
    public void onConfigChanged() {
        // Configuration changes and back presses both lead to exit, which only closes the popup if
        // it is showing.
        this.exit();
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen) {
        // Full screen selects the horizontal panel (0); otherwise the vertical panel (1) is shown
        // and its dial is created on first use.
        if (fullScreen) {
            showSwitchCamPopup(0);
        } else {
            showSwitchCamPopup(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must carry a serializable "printerInfo" extra, because its id is read right
        // away and initViews uses it.
        super.onCreate(savedInstanceState);
        printerInfo = (PrintItem) getIntent().getSerializableExtra("printerInfo");
        printerId2 = printerInfo.getId();
        // The extra key is read exactly as spelled, "isFromPrintting", with false when it is
        // absent.
        isFromPrinting = getIntent().getBooleanExtra("isFromPrintting", false);
        initViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Undoes the network listener registration made in onResume.
        NetBroadcastReceiver.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the current poller at its next loop check, which can come up to 5 seconds later
        // while it sleeps.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        // Registered on each resume so network changes update networkConnected.
        NetBroadcastReceiver.addListener(this);
        // Starts a new poller on each resume; because the field then points to the new thread, an
        // older poller that has not yet woken exits on its next check.
        initViewTreeListener();
        super.onResume();
    }

    /**
     * 获取TargetTemp
     */
    private void initViewTreeListener() {
        // Polls "/mobile/listprinterstatus" with the user and printer as query parameters. Replies
        // become what=2 messages and failures become what=3 messages for responseHandler.
        pollingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String user = "?userId="+AppContext.currentUser.getTitle();
                String printer = "&printerId="+printerId2;
                // Two exit conditions: the static paused flag, and losing ownership of
                // pollingThread. The second keeps a quick pause-and-resume from leaving two
                // pollers running.
                while (!paused && Thread.currentThread() == pollingThread) {
                    if (networkConnected) {
                        HttpUtil.getWithLocale("/mobile/listprinterstatus"+user+printer, new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String transfer_string = response.body().string();
                                Message msg = new Message();
                                msg.obj = transfer_string;
                                msg.what = 2;
                                responseHandler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                    Message msg = new Message();
                                    msg.obj = "";
                                    msg.what = 3;
                                    responseHandler.sendMessage(msg);
                            }
                        });
                    }
                    try {
                        // Sets the 5-second polling period; requests are asynchronous, so a slow
                        // reply can arrive after the next request has been sent.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        pollingThread.start();
    }

    @Override
    public void onBack() {
        this.exit();
    }

    @Override
    public void onScaleChanged(int oldScale, float newScale) {
        // The chosen value becomes the step for later jog and extrude commands.
        stepDistance = newScale;

        // Keeps the hidden dial in step with the visible one. When the vertical panel is gone, the
        // horizontal dial is in use, so the vertical dial gets the index, and the other way round.
        // A dial not yet created is skipped.
        if (verticalPanel.getVisibility() == View.GONE) {
            if (verticalScaleView == null) {
                return;
            }
            verticalScaleView.setScaleViewIndex(oldScale);
        } else {
            if (mainScaleView == null) {
                return;
            }
            mainScaleView.setScaleViewIndex(oldScale);
        }

    }

    @Override
    public void onDisconnected() {
        networkConnected = false;
        // Further polling requests are skipped until onConnected sets the flag back.
        Toast.makeText(this, getResources().getString(R.string.str_network_disconnected), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnected() {
        networkConnected = true;
    }

    /**
     * Value 0 shows the horizontal panel and hides the vertical panel and label; any other value
     * does the reverse and makes sure the vertical dial exists.
     */
    public void showSwitchCamPopup(int orientation) {
        if (orientation == 0) {//横屏
            Log.i("改变","HORIZONTAL");
            horizontalPanel.setVisibility(View.VISIBLE);
            verticalPanel.setVisibility(View.GONE);
            verticalLabel.setVisibility(View.GONE);
        } else {//竖屏
            Log.i("改变","Vertical");
            horizontalPanel.setVisibility(View.GONE);
            verticalPanel.setVisibility(View.VISIBLE);
            verticalLabel.setVisibility(View.VISIBLE);
            // Must run while the vertical panel is visible, so the layout pass that follows gives
            // the vertical scale container a real size.
            parseRtspParams();
        }
    }

    public void exit() {
        // Only closes the popup; finishing the activity is left to the caller or the base class.
        if (tempPopup != null && tempPopup.isShowing()) {
            tempPopup.dismiss();
        }
    }

    public void parseRtspParams() {
        // Builds the vertical dial only once: after the first time the field is non-null and later
        // calls do nothing. Like the main dial, it waits for the first layout pass to get its
        // size.
        if (verticalScaleView == null) {
            verticalScaleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = verticalScaleLayout.getHeight();
                    int width = verticalScaleLayout.getWidth();
                    Log.i("gaohekuan",height+"he"+width);
                    // The last argument is 1 here, while the main dial was built with 0.
                    verticalScaleView = new ScaleCircleView(HandleConfigPrinterActivity.this, width, height, 1, HandleConfigPrinterActivity.this, 1);
                    verticalScaleLayout.addView(verticalScaleView);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        verticalScaleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        verticalScaleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the switch below handles only this screen's
        // buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_temp_adj:
                refreshLayoutOrientation();
                break;
            case R.id.ibtn_home_xy:
                // 1 homes X and Y, and 2 homes Z.
                setOrientation(1);
                break;
            case R.id.ibtn_home_z:
                setOrientation(2);
                break;
            case R.id.ibtn_xplus:
                jogAxis(1, true);
                break;
            case R.id.ibtn_xminus:
                jogAxis(1, false);
                break;
            case R.id.ibtn_yplus:
                jogAxis(2, true);
                break;
            case R.id.ibtn_yminus:
                jogAxis(2, false);
                break;
            case R.id.ibtn_zplus:
                jogAxis(3, true);
                break;
            case R.id.ibtn_zminus:
                jogAxis(3, false);
                break;
            case R.id.tv_extrude:
                setFullScreenFlag(true);
                break;
            case R.id.tv_retract:
                setFullScreenFlag(false);
                break;

        }
    }

    /**
     * Created without an explicit Looper, so it is bound to the thread that builds the activity
     * (the main thread). That lets the network callbacks update views through it. Codes: 1 command
     * reply, 2 status reply, 3 status failure, 4 command failure.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Failure messages carry an empty string, so obj is never null here.
            final String response = msg.obj.toString();
            Log.i("OperateResult",response);
            switch (msg.what) {
                // A reply that is not valid JSON, or that lacks "success", throws JSONException;
                // the catch logs it and no toast appears.
                case 1:
                    try {
                        JSONObject json_data = new JSONObject(response);
                        if (json_data.getBoolean("success") == true) {
                            Toast.makeText(HandleConfigPrinterActivity.this, getResources().getString(R.string.str_instruction_suc), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A status reply is used only when "success" is true, "rows.temperature" is a
                // non-empty object, and each part's value text does not contain "null". A key
                // missing from "temperature" throws JSONException, and the catch skips the rest of
                // the update, including the state check.
                case 2:
                    Log.i("是否进入2","yes");
                    try {
                        JSONObject json_data = new JSONObject(response);
                        if(json_data.getBoolean("success")){
                            JSONObject rowsC = json_data.getJSONObject("rows");
                            Log.i("是否进入3","yes");
                            JSONObject t = rowsC.getJSONObject("temperature");
                            if(t.length()>0) {
                                // The value is read as text first, so a JSON null, which reads as
                                // "null", skips the update and leaves the last shown tool0 values
                                // in place.
                                if (!t.getString("tool0").contains("null")) {//判断tool0是否有温度
                                    JSONObject t0 = t.getJSONObject("tool0");
                                    tool0ActualTemp.setText(t0.getString("actual"));
                                    tool0TargetTemp.setText(t0.getString("target"));
                                    // Popup slot 1 is tool0, 2 is tool1 and 3 is the bed, matching
                                    // the calls below.
                                    if(tempPopup!=null) {
                                        tempPopup.setTemperatures(t0.getString("actual"), t0.getString("target"), 1);
                                    }
                                }
                                // Read only when initViews found a bed. A null bed value switches
                                // the row to the no-bed text and hides its label until a later
                                // poll returns a value.
                                if(hasBed) {//判断是否有bed
                                    if (!t.getString("bed").contains("null")) {
                                        JSONObject bt = t.getJSONObject("bed");
                                        bedActualTemp.setText(bt.getString("actual"));
                                        bedTargetTemp.setText(bt.getString("target"));
                                        bedTempLabel.setVisibility(View.VISIBLE);
                                        if(tempPopup!=null) {
                                            tempPopup.setTemperatures(bt.getString("actual"), bt.getString("target"), 3);
                                        }
                                    }else{
                                        bedActualTemp.setText(getResources().getString(R.string.bed_none));
                                        bedTargetTemp.setText("");
                                        bedTempLabel.setVisibility(View.GONE);
                                    }
                                }
                                if(hasTool1) {//判断是否有机头2
                                    if (!t.getString("tool1").contains("null")) {//判断tool1是否有温度
                                        JSONObject t1 = t.getJSONObject("tool1");
                                        tool1ActualTemp.setText(t1.getString("actual"));
                                        tool1TargetTemp.setText(t1.getString("target"));
                                        if(tempPopup!=null) {
                                            tempPopup.setTemperatures(t1.getString("actual"), t1.getString("target"), 2);
                                        }
                                    }
                                }
                                // The "rinting" substring matches both "Printing" and "printing".
                                // The printing screen is opened only when this screen was not
                                // opened from it, and this activity finishes in both cases.
                                JSONObject r = json_data.getJSONObject("rows");

                                //切换到打印页面
                                if(r.getString("stateStr").contains("rinting")) {
                                    if(!isFromPrinting){
                                        final Intent intent = new Intent(HandleConfigPrinterActivity.this, PrintingActivity.class);
                                        intent.putExtra("printerInfo", printerInfo);
                                        startActivity(intent);
                                    }
                                   finish();
                                }
                            }else{
                                // An empty temperature object blanks every reading with "-" and
                                // shows the printer error toast. The second tool's fields are
                                // blanked only when that tool exists.
                                tool0ActualTemp.setText("-");
                                tool0TargetTemp.setText("-");
                                bedActualTemp.setText("-");
                                bedTargetTemp.setText("-");
                                if(printerInfo.getHeater().getTemperature()!=-1){
                                    tool1ActualTemp.setText("-");
                                    tool1TargetTemp.setText("-");
                                }
                                Toast.makeText(HandleConfigPrinterActivity.this, getResources().getString(R.string.str_printer_err), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // A status reply with "success" false is treated the same as an empty
                            // temperature object.
                            tool0ActualTemp.setText("-");
                            tool0TargetTemp.setText("-");
                            bedActualTemp.setText("-");
                            bedTargetTemp.setText("-");
                            if(printerInfo.getHeater().getTemperature()!=-1){
                                tool1ActualTemp.setText("-");
                                tool1TargetTemp.setText("-");
                            }
                            Toast.makeText(HandleConfigPrinterActivity.this, getResources().getString(R.string.str_printer_err), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A failed status request shows the printer error toast and blanks the readings;
                // the poller keeps running and tries again after its sleep.
                case 3:
                    Toast.makeText(HandleConfigPrinterActivity.this, getResources().getString(R.string.str_printer_err), Toast.LENGTH_SHORT).show();
                    tool0ActualTemp.setText("-");
                    tool0TargetTemp.setText("-");
                    bedActualTemp.setText("-");
                    bedTargetTemp.setText("-");
                    if(printerInfo.getHeater().getTemperature()!=-1){
                        tool1ActualTemp.setText("-");
                        tool1TargetTemp.setText("-");
                    }
                    break;
                // Command failures only show a toast; the readings are left as they are.
                case 4:
                    Toast.makeText(HandleConfigPrinterActivity.this, getResources().getString(R.string.str_network_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
