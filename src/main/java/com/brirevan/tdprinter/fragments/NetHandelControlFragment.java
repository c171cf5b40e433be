/*
 * Drives a remote printer control screen: it posts jog, home and extrude commands to a server and
 * polls printer status every five seconds on a background thread. Every network callback packs its
 * reply into a Message, and the handler acts on its what code (1 command reply, 2 status reply, 3
 * status failure, 4 command failure, 5 timeout) by updating temperatures, toasts and the status
 * listener. onCreateView reads the printer from the arguments and then runs initViews before
 * bindListeners, because the listeners attach to views that initViews looks up. onResume starts a
 * fresh polling thread and onPause stops it through static flags shared by every instance.
 */
package com.brirevan.tdprinter.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.common.StringListener;
import com.brirevan.tdprinter.db.SliceParamsDao;
import com.brirevan.tdprinter.generator.bean.NewSliceParams;
import com.brirevan.tdprinter.receiver.NetBroadcastReceiver;
import com.brirevan.tdprinter.views.IrRegularImageButton;
import com.brirevan.tdprinter.views.ScaleCircleView;
import com.brirevan.tdprinter.views.TempControlPopupWindow;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetHandelControlFragment extends Fragment implements View.OnClickListener, ScaleCircleView.OnScaleChangeListener, NetBroadcastReceiver.NetworkChangeListener {
    /**
     * Distance in millimetres for each jog and amount for each extrude. It starts at 1.0 and is
     * replaced by whatever value the scale views report through onScaleChanged.
     */
    private Float stepAmount = 1.0f;
    //if there is second tool,this viable indicate which tool is selected 0 the toor1,1 the tool2;
    // by default,tool1 is selected
    private int selectedTool = 0;
    private TextView extrudePlusText;
    private TextView extrudeMinusText;
    private IrRegularImageButton xPlusButton;
    private IrRegularImageButton xMinusButton;
    private IrRegularImageButton yPlusButton;
    private IrRegularImageButton yMinusButton;
    private IrRegularImageButton zPlusButton;
    private IrRegularImageButton zMinusButton;
    private IrRegularImageButton homeXYButton;
    private IrRegularImageButton homeZButton;
    private PrintItem printerInfo;
    private StringListener statusListener;
    private TextView toolActualText;
    private TextView toolTargetText;
    private TextView secondToolActualText;
    private TextView secondToolTargetText;
    private TextView bedActualText;
    private TextView bedTargetText;
    private TextView bedLabelText;
    private LinearLayout secondToolLayout;
    private LinearLayout toolScaleContainer;
    private LinearLayout bedScaleContainer;
    private LinearLayout controlLayout;
    private LinearLayout progressLayout;
    private TextView progressText;
    /**
     * Stays null until the title is first tapped; the status handler checks it before pushing live
     * readings in.
     */
    private TempControlPopupWindow tempPopup;
    private Spinner toolSpinner;
    private TextView titleText;
    private LinearLayout placeholderLayout;
    ScaleCircleView toolScaleView;
    ScaleCircleView bedScaleView;
    private String printerId;
    /**
     * These three flags are static, so every instance of this fragment reads and writes the same
     * values, and volatile makes writes from the main thread visible to the polling thread.
     * pollEnabled gates requests inside the loop, pollStopped ends the loop, and pollElapsed
     * counts seconds since a reply last reset it.
     */
    private static volatile boolean pollEnabled = true;
    private static volatile boolean pollStopped = false;
    private static volatile int pollElapsed = 0;
    /**
     * Holds the current polling thread. The loop compares itself against this field on each pass,
     * so assigning a new thread in startStatusPolling makes any older loop exit.
     */
    private volatile Thread pollThread;
    /**
     * Set once in initViews, along with hasSecondTool below; the status handler and the
     * temperature popup read both to decide which readings to show.
     */
    private boolean hasBed;
    private boolean hasSecondTool;
    private View rootView;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment. Callbacks from OkHttp threads post here so that view updates happen on
     * that thread. msg.obj must be non-null because every case first turns it into a string; every
     * sender in this class sets it, using an empty string on failure.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.obj.toString();
            Log.i("OperateResult", result);
            switch (msg.what) {
                case 1:
                    // Any command reply, even one reporting failure, counts as contact with the
                    // server and resets the timeout counter used by the polling loop.
                    pollElapsed = 0;
                    try {
                        JSONObject response = new JSONObject(result);
                        // Only a true success flag shows a toast; a false flag is silent, and
                        // malformed JSON is only printed.
                        if(response.getBoolean("success")) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.command_success), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Reset before parsing, so even an unparseable status reply keeps the timeout
                    // from firing.
                    pollElapsed = 0;
                    Log.i("是否进入2", "yes");
                    try {
                        JSONObject response = new JSONObject(result);
                        if (response.getBoolean("success")) {
                            JSONObject data = response.getJSONObject("rows");
                            Log.i("是否进入3","yes");
                            // A missing rows or temperature key throws, and the catch below then
                            // skips everything after it, including the status update.
                            JSONObject tempData = data.getJSONObject("temperature");
                            // An empty temperature object is treated as the printer being offline,
                            // so every reading falls back to a dash.
                            if(tempData.length()>0){
                                //tool1 temperature display
                                if(!tempData.getString("tool0").contains("null")){
                                    JSONObject tool1TempData = tempData.getJSONObject("tool0");
                                    toolActualText.setText(tool1TempData.getString("actual"));
                                    toolTargetText.setText(tool1TempData.getString("target"));
                                    if (tempPopup != null) {
                                        // The popup index is 1 for the first tool, 2 for the
                                        // second tool and 3 for the bed, matching the calls below.
                                        tempPopup.setTemperatures(tool1TempData.getString("actual"), tool1TempData.getString("target"), 1);
                                    }
                                }

                                //bed temperature display
                                if(hasBed){
                                    if(!tempData.getString("bed").contains("null")){
                                        JSONObject hotData = tempData.getJSONObject("bed");
                                        bedActualText.setText(hotData.getString("actual"));
                                        bedTargetText.setText(hotData.getString("target"));
                                        bedLabelText.setVisibility(View.VISIBLE);
                                        if (tempPopup != null) {
                                            tempPopup.setTemperatures(hotData.getString("actual"), hotData.getString("target"), 3);
                                        }
                                    }else{
                                        //if not available,just display empty line
                                        bedActualText.setText(getResources().getString(R.string.no_available));
                                        bedTargetText.setText("");
                                        bedLabelText.setVisibility(View.GONE);
                                    }
                                }
                                //tool2 temperature display
                                if(hasSecondTool){
                                    if (!tempData.getString("tool1").contains("null")) {
                                        JSONObject tool2TempData = tempData.getJSONObject("tool1");
                                        secondToolActualText.setText(tool2TempData.getString("actual"));
                                        secondToolTargetText.setText(tool2TempData.getString("target"));
                                        if (tempPopup != null) {
                                            tempPopup.setTemperatures(tool2TempData.getString("actual"), tool2TempData.getString("target"), 2);
                                        }
                                    }
                                }
                            }else{
                                toolActualText.setText("-");
                                toolTargetText.setText("-");
                                bedActualText.setText("-");
                                bedTargetText.setText("-");
                                // A heater temperature of -1.0 marks a printer without a second
                                // tool. initViews uses the same test to hide that row, so the
                                // second-tool texts are only touched when they are shown.
                                if (printerInfo.getHeater().getTemperature() != -1.0f) {
                                    secondToolActualText.setText("-");
                                    secondToolTargetText.setText("-");
                                }
                                Toast.makeText(getActivity(), getResources().getString(R.string.offLine), Toast.LENGTH_SHORT).show();
                            }
                            // The substring test matches both "Printing" and "printing". Any state
                            // containing neither that nor "Pause" is reported as Operational.
                            String Status = response.getJSONObject("rows").getString("stateStr");
                            if (Status.contains("rinting")) {
                                if(statusListener!=null)
                                    statusListener.onMessage("Printing");
                                // Once printing is seen, both flags end the polling loop and this
                                // instance returns before doing anything else. Polling only
                                // restarts when onResume runs again.
                                pollStopped = true;//stop polling requests
                                pollEnabled = false;
                                return;
                            }else if(Status.contains("Pause")){
                                if(statusListener!=null)
                                    statusListener.onMessage("Pause");
                            }
                            else{
                                    if(statusListener!=null)
                                        statusListener.onMessage("Operational");
                            }

                        } else {
                            // A false success flag is reported as an error and clears the readings
                            // the same way as an offline printer.
                            if(statusListener!=null)
                                statusListener.onMessage("error");
                            toolActualText.setText("-");
                            toolTargetText.setText("-");
                            bedActualText.setText("-");
                            bedTargetText.setText("-");
                            if (printerInfo.getHeater().getTemperature() != -1.0f) {
                                secondToolActualText.setText("-");
                                secondToolTargetText.setText("-");
                            }
                            Toast.makeText(getActivity(), getResources().getString(R.string.offLine), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Sent when a status request fails at the network level. Unlike the reply
                    // cases it does not reset pollElapsed, so repeated failures move the loop
                    // toward the timeout.
                    if(statusListener!=null)
                        statusListener.onMessage("error");
                    Toast.makeText(getActivity(), getResources().getString(R.string.offLine), Toast.LENGTH_SHORT).show();
                    toolActualText.setText("-");
                    toolTargetText.setText("-");
                    bedActualText.setText("-");
                    bedTargetText.setText("-");
                    //second tool
                    if (printerInfo.getHeater().getTemperature() != -1.0f) {
                        secondToolActualText.setText("-");
                        secondToolTargetText.setText("-");
                    }
                    break;
                case 4:
                    // A command failure only shows a toast; the readings and polling are left as
                    // they are.
                    Toast.makeText(getActivity(), getResources().getString(R.string.operate_failure),Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // Reached when pollElapsed hits 60 in the polling loop. Finishing the host
                    // activity closes this screen.
                    pollElapsed = 0;
                    Toast.makeText(getActivity(),getString(R.string.printer_disconnected),Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a jog form for one axis: 1 is X, 2 is Y and any other value is Z. The distance is
     * sent as the float's string form, so a step of 10 going down becomes "-10.0". The reply
     * reaches the handler as code 1, and a network failure as code 4.
     */
    private void jogAxis(final float distanceInMM, int axis) {
        FormBody.Builder builder;
        if (axis == 1) {
            builder=new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId);
            builder.add("command", "jog");
            builder.add("x", distanceInMM+"");
        } else if (axis == 2) {
            builder=new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId);
            builder.add("command", "jog");
            builder.add("y", distanceInMM+"");
        } else { // ZAxis
            builder=new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId);
            builder.add("command", "jog");
            builder.add("z", distanceInMM+"");
        }
        // The callback runs on an OkHttp thread, so it only reads the body and posts a Message
        // instead of touching views.
        HttpUtil.postForm(getActivity(), builder, "/mobile/operaprinter", (new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                Message message = new Message();
                message.obj = msg;
                message.what = 1;
                responseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "";
                message.what = 4;
                responseHandler.sendMessage(message);
            }
        }));
    }

    /**
     * Turns a button's axis and direction into a signed step: goUp sends +stepAmount, otherwise
     * -stepAmount is sent. An axis outside 1 to 3 sends nothing, since neither switch has a
     * default.
     */
    private void jogDirection(int axis, boolean goUp) {

        if (goUp) {
            switch (axis) {
                case 1: // X
                    jogAxis(stepAmount, 1);
                    break;
                case 2: // Y
                    jogAxis(stepAmount,2);
                    break;
                case 3: //Z
                    jogAxis(stepAmount, 3);
            }
        } else {
            switch (axis) {
                case 1: // X
                    jogAxis(-stepAmount, 1);
                    break;
                case 2: // Y
                    jogAxis(-stepAmount, 2);
                    break;
                case 3: //Z
                    jogAxis(-stepAmount, 3);

            }
        }
    }

    /**
     * Extrudes with a positive amount, or retracts with a negative one, on the tool picked in the
     * spinner; selectedTool 1 becomes "tool1". The amount is the same stepAmount used for jogging,
     * so a scale value of 5 sends "5.0" or "-5.0".
     */
    private void extrudeFilament(boolean goUp) {
        FormBody.Builder builder;
        if (goUp) {
            builder=new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId", printerId);
            builder.add("command", "extrude");
            builder.add("tool", "tool"+selectedTool);
            builder.add("amount", stepAmount+"");
        } else {
            builder=new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId);
            builder.add("command", "extrude");
            builder.add("tool", "tool" + selectedTool);
            builder.add("amount", -stepAmount + "");
        }
        HttpUtil.postForm(getActivity(), builder, "/mobile/operaprintert", (new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                Message message = new Message();
                message.obj = msg;
                message.what = 1;
                responseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "";
                message.what = 4;
                responseHandler.sendMessage(message);
            }
        }));
    }

    /**
     * Passes straight through to sendHomeCommand.
     */
    private void homeAxesGroup(int axisID) {
        sendHomeCommand(axisID);
    }
    /**
     * Id 1 homes X and Y together and any other id homes Z alone. It posts to the same endpoint as
     * jogs and uses the same reply codes.
     */
    private void sendHomeCommand(int axesId) {
        FormBody.Builder builder;
        if (axesId == 1) {
            builder=new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId);
            builder.add("command", "home");
            builder.add("axesValue", "x,y");
        } else {
            builder=new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("printerId",printerId);
            builder.add("command", "home");
            builder.add("axesValue", "z");
        }
        HttpUtil.postForm(getActivity(), builder, "/mobile/operaprinter", (new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                Message message = new Message();
                message.obj = msg;
                message.what = 1;
                responseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "";
                message.what = 4; //failure
                responseHandler.sendMessage(message);
            }
        }));
    }

    /**
     * Each call starts a new thread and replaces pollThread, which ends any earlier loop at its
     * next check. On each pass with polling enabled, it fires one asynchronous status request,
     * adds 5 to pollElapsed and sleeps five seconds, so the counter tracks roughly the seconds
     * since a reply last reset it.
     */
    private void startStatusPolling() {
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The query is built once per thread, so it uses the user and printer that are
                // current when the thread starts.
                String query = "?userId=" + AppContext.currentUser.getTitle();
                String query2 = "&printerId=" + printerId;
                //not stop polling commend,polling 不stop
                while (!pollStopped && Thread.currentThread() == pollThread) {
                    // While pollEnabled is false the loop keeps running without sending requests,
                    // so polling resumes as soon as onConnected sets the flag again.
                    if (pollEnabled) {
                        String url = "/mobile/listprinterstatus" + query + query2;
                        HttpUtil.getWithLocale(url, (new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String msg = response.body().string();
                                Message message = new Message();
                                message.obj = msg;
                                message.what = 2;
                                responseHandler.sendMessage(message);
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                Message message = new Message();
                                message.obj = "";
                                message.what = 3;
                                responseHandler.sendMessage(message);
                            }
                        }));
                        // Replies reset the counter to 0, so twelve passes without a reply bring
                        // it to 60 and post code 5. The test is for exactly 60, so it fires once
                        // per silent stretch; the counter then goes on to 65 and beyond without
                        // firing again until a reply resets it.
                        if(pollElapsed == 60){
                            Message message = new Message();
                            message.what = 5;
                            message.obj = "";
                            responseHandler.sendMessage(message);
                        }
                        // Incremented after the request is sent, so a reply arriving during the
                        // sleep resets it before the next check.
                        pollElapsed += 5;
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            // An interrupt only ends this sleep early; the loop conditions, not
                            // the interrupt, decide whether the thread stops.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        pollThread.start();
    }

    /**
     * Looks up every view, then works out whether the printer has a second tool and a heated bed.
     * The order matters: setPanelMode needs controlLayout, progressLayout and progressText already
     * assigned, and the bed check can return early, so anything placed after it would be skipped
     * for printers without a bed.
     */
    private void initViews() {
        LinearLayout toolChangeContainer = (LinearLayout) rootView.findViewById(R.id.viewTooleChange);
        toolScaleContainer = (LinearLayout) rootView.findViewById(R.id.toolImageContainer);
        placeholderLayout = (LinearLayout) rootView.findViewById(R.id.layoutPlaceholder);
        placeholderLayout.setVisibility(View.GONE);
        //title
        titleText = (TextView) rootView.findViewById(R.id.textTitle);
        titleText.setVisibility(View.VISIBLE);

        controlLayout = (LinearLayout) rootView.findViewById(R.id.layoutControls);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.layoutProgress);

        progressText = (TextView) rootView.findViewById(R.id.text_receivingTime);


        // The container has no size until layout runs, so the scale view is built in the first
        // global layout pass with the measured width and height. The listener then removes itself,
        // so only one view is added.
        toolScaleContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int height = toolScaleContainer.getHeight();
                int width = toolScaleContainer.getWidth();
                toolScaleView = new ScaleCircleView(getActivity(), width, height, 1, NetHandelControlFragment.this, 0);
                toolScaleContainer.addView(toolScaleView);
                // The removal method was renamed in API 16, so older versions need the old name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    toolScaleContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    toolScaleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        bedScaleContainer = (LinearLayout) rootView.findViewById(R.id.layoutBedScale);

        //control panle conatiner
        setPanelMode(0);

        LinearLayout viewTempControl = (LinearLayout) rootView.findViewById(R.id.viewTempControl);
        
        //initialize the tools according to the printer;
        
        extrudePlusText = (TextView) rootView.findViewById(R.id.textExtrudePlus);
        extrudeMinusText = (TextView) rootView.findViewById(R.id.textExtrudeMinus);
        xPlusButton = (IrRegularImageButton) rootView.findViewById(R.id.buttonXPlus);
        xMinusButton = (IrRegularImageButton) rootView.findViewById(R.id.buttonXMinus);
        yPlusButton = (IrRegularImageButton) rootView.findViewById(R.id.buttonYPlus);
        yMinusButton = (IrRegularImageButton) rootView.findViewById(R.id.buttonYMinus);
        zPlusButton = (IrRegularImageButton) rootView.findViewById(R.id.buttonZPlus);
        zMinusButton = (IrRegularImageButton) rootView.findViewById(R.id.buttonZMinus);
        homeXYButton = (IrRegularImageButton) rootView.findViewById(R.id.buttonHomeXyAxes);
        homeZButton = (IrRegularImageButton) rootView.findViewById(R.id.buttonHomeZAxis);

        toolActualText = (TextView) rootView.findViewById(R.id.text_toolATemperature);  //tool's actual temperature
        toolTargetText = (TextView) rootView.findViewById(R.id.text_toolTTemperature);   //tool's target temperature

        secondToolLayout = (LinearLayout) rootView.findViewById(R.id.layoutSecondTool);
        secondToolActualText = (TextView) rootView.findViewById(R.id.text_tool2ATemperature); //when there are two heads, it's tool2's actual temperature
        secondToolTargetText = (TextView) rootView.findViewById(R.id.text_tool2TTemperature); //when there are two heads, it's tool2's target temperature

        bedActualText = (TextView) rootView.findViewById(R.id.text_bedATemperature);
        bedTargetText = (TextView) rootView.findViewById(R.id.text_bedTTemperature);
        bedLabelText = (TextView) rootView.findViewById(R.id.text_bedLabel);

        //second tool view display
        if (printerInfo.getHeater().getTemperature() == -1.0f) {
            secondToolLayout.setVisibility(View.GONE);
            hasSecondTool = false;
        }
        else {
            secondToolLayout.setVisibility(View.VISIBLE);
            hasSecondTool = true;
        }
        //bed display, check whether the model has a hot bed
        if (AppContext.printerSettings.containsKey(printerInfo.getId())) {
            if ("NO".equals(AppContext.printerSettings.get(printerInfo.getId()).getTotal().getRecommendValue())) {
                hasBed = false;
                bedActualText.setText(getResources().getString(R.string.no_available));
                bedTargetText.setText("");
                bedLabelText.setVisibility(View.GONE);
                // Returns before the final assignment, so hasBed stays false.
                return;
            }
        } else {
            //otherwise check the slice params database
            SliceParamsDao dao = new SliceParamsDao(getActivity());
            NewSliceParams NewSliceParams = dao.findByPrinterId(printerId);
            if (NewSliceParams != null) {
                if ("NO".equals(NewSliceParams.getBedType())) {
                    hasBed = false;
                    return;
                }
            }
        }
        hasBed = true;
    }

    /**
     * Routes every button and the title to onClick, and fills the tool spinner with one entry, or
     * two when the printer has a second tool. The spinner position is used directly as the tool
     * number, so the first entry selects tool0.
     */
    private void bindListeners() {
        titleText.setOnClickListener(this);
        extrudePlusText.setOnClickListener(this);
        extrudeMinusText.setOnClickListener(this);
        xPlusButton.setOnClickListener(this);
        xMinusButton.setOnClickListener(this);
        yPlusButton.setOnClickListener(this);
        yMinusButton.setOnClickListener(this);
        zPlusButton.setOnClickListener(this);
        zMinusButton.setOnClickListener(this);
        homeXYButton.setOnClickListener(this);
        homeZButton.setOnClickListener(this);
        toolSpinner = (Spinner) rootView.findViewById(R.id.spinnerTool);
        List<String> data_list = new ArrayList<String>();
        data_list.add(getResources().getString(R.string.nozzle) + "1");
        if(printerInfo.getHeater().getTemperature()!= -1.0f)
            data_list.add(getResources().getString(R.string.nozzle) + "2");
        ArrayAdapter<String> arr_adapter= new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, data_list);
        toolSpinner.setAdapter(arr_adapter);
        toolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedTool = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * The popup is created only on the first call, seeded with the target texts shown at that
     * moment. After that it is kept and only toggled, and the status handler pushes live readings
     * into it.
     */
    private void showTempControl() {
        if (tempPopup == null) {
            // Two heaters when a second tool exists, otherwise one.
            int heaterCount = hasSecondTool ? 2 : 1;

            String targetTool1 = toolTargetText.getText().toString();
            String targetTool2 = hasSecondTool ? secondToolTargetText.getText().toString() : "";
            String targetBed = hasBed ? bedTargetText.getText().toString() : "";
            tempPopup = new TempControlPopupWindow(getActivity(), hasBed, heaterCount, targetTool1, targetTool2, targetBed, true, null, null, false, printerId);
        }
        tempPopup.toggle(toolScaleContainer);
    }

    /**
     * Stores the chosen value as the step for jogs and extrusions, then passes mode to one scale
     * view. While the progress layout is hidden the bed scale view is used; otherwise the tool
     * scale view is used. Either view may still be null because both are created after layout, and
     * in that case nothing more happens.
     */
    @Override
    public void onScaleChanged(int mode, float scaleNum) {
        stepAmount = scaleNum;
        ScaleCircleView bedScaleCircleView;
        //set the index of the corresponding scaleview according to the scaleViewIndex
        if (progressLayout.getVisibility() == View.GONE) {
              bedScaleCircleView = bedScaleView;
            if (bedScaleCircleView == null) {
                return;
            }
        } else {
            bedScaleCircleView = toolScaleView;
            if (bedScaleCircleView == null) {
                return;
            }
        }

        bedScaleCircleView.setScaleViewIndex(mode);
    }
    /**
     * The listener receives "Printing", "Pause", "Operational" or "error" from the status handler.
     * If no listener is set, those messages are dropped.
     */
    public void setStatusListener(StringListener statusListener) {
        this.statusListener = statusListener;
    }
    @Override
    public void onDisconnected() {
        // Only pauses requests. The polling thread keeps looping and starts sending again when
        // onConnected runs.
        pollEnabled = false;
        Toast.makeText(getActivity(),getResources().getString(R.string.printer_disconnected),Toast.LENGTH_SHORT).show();
    }


    //display the control view or progress view according to the printer status
    public void setPanelMode(int status)
    {
        // Status 0 shows the controls. Any other value shows the progress view and creates the
        // second scale view on first use.
        if(status==0){
            controlLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
        else{
            controlLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            initBedScaleView();
        }
    }

    @Override
    public void onConnected() {
        pollEnabled = true;
    }

    public void dismissTempControl() {
        // Does nothing when the popup was never opened or is already hidden.
        if (tempPopup != null && tempPopup.isShowing()) tempPopup.dismiss();
    }

    //add the second scale view once its container is laid out
    public void initBedScaleView() {
        // Only the first call registers a layout listener, which builds the view at the
        // container's measured size and then removes itself, the same way as the tool scale view
        // in initViews.
        if (bedScaleView == null) {
            bedScaleContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    int height = bedScaleContainer.getHeight();
                    int width = bedScaleContainer.getWidth();
                    Log.i("gaohekuan", height + "he" + width);
                    bedScaleView = new ScaleCircleView(getActivity(), width, height, 1, NetHandelControlFragment.this, 1);
                    bedScaleContainer.addView(bedScaleView);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        bedScaleContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        bedScaleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Axis codes passed on are 1 for X, 2 for Y and 3 for Z. Home id 1 homes X and Y together
        // and 2 homes Z.
        switch (v.getId()) {
            case R.id.buttonXPlus:
                jogDirection(1, true );
                break;
            case R.id.buttonXMinus:
                jogDirection(1, false);
                break;
            case R.id.buttonYPlus:
                jogDirection(2, true );
                break;
            case R.id.buttonYMinus:
                jogDirection(2, false);
                break;
            case R.id.buttonZPlus:
                jogDirection(3, true );
                break;
            case R.id.buttonZMinus:
                jogDirection(3, false);
                break;
            case R.id.buttonHomeXyAxes:
                homeAxesGroup(1);
                break;
            case R.id.buttonHomeZAxis:
                homeAxesGroup(2);
                break;
            case R.id.textExtrudePlus:
                extrudeFilament(true);
                break;
            case R.id.textExtrudeMinus:
                extrudeFilament(false);
                break;
            case R.id.textTitle:
                // Falls through into the empty default, which does nothing.
                showTempControl();
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry a PrintItem under "printerInfo", and its id becomes printerId
        // for every request. initViews runs before bindListeners because the listeners are
        // attached to views it assigns.
        rootView = inflater.inflate(R.layout.fragment_hero_control, container, false);
        printerInfo = (PrintItem) getArguments().get("printerInfo");
        printerId = printerInfo.getId();
        initViews();
        bindListeners();
        return rootView;
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration made in onResume.
        NetBroadcastReceiver.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        //when this fragment is paused, stop polling the server
        pollStopped = true;
        // Setting pollStopped ends the current loop at its next check. The thread is not
        // interrupted, so a loop that is asleep finishes its sleep first.
        pollEnabled = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        //when resume the fragment,start requestQuery
        pollStopped = false;
        // The flags are cleared before the thread starts so that its first check sees them.
        // Because they are static, this also re-enables polling for any other instance.
        pollEnabled = true;
        NetBroadcastReceiver.addListener(this);
        startStatusPolling();
        super.onResume();
    }

}
