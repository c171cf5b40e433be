/*
 * Prepares a model for printing: the activity fetches the slicing parameters for the current
 * printer, shows them, and lets each one be edited in StlSettingParamsActivity. It then drives a
 * server-side slice and print start before opening PrintingActivity. Every network callback posts
 * a numbered Message to the main-thread handler, which parses the reply and picks the next
 * request, so the handler cases work as a state machine. The static flags sliceIdle, sliceComplete
 * and sliceCancelled are shared by the handler, the click handlers and the worker threads in
 * pollSliceResult and queryPrinterStatus. onCreate must run initViews before initData, because
 * initData writes into the views.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.db.PrintHistoryDao;
import com.brirevan.tdprinter.db.SliceParamsDao;
import com.brirevan.tdprinter.generator.bean.NewSliceParams;
import com.brirevan.tdprinter.model.HeatingState;
import com.brirevan.tdprinter.model.ModelFile;
import com.brirevan.tdprinter.model.PrintConfig;
import com.brirevan.tdprinter.model.PrintHistory;
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.model.PrintParams;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.DialogFactory;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves every parameter row and button, and onCheckedChanged serves the
 * pumpback switch. Both are attached in bindListeners, which onCreate calls last.
 */
public class StlPrepareSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * View fields are looked up in initViews. Each parameter has a clickable row (a *Layout field)
     * that opens StlSettingParamsActivity and a *Value text that shows the current value.
     * buildSliceDataJson reads numeric parameters back from those texts, so the texts, not
     * settingGroup, decide what is sliced for them.
     */
    private LinearLayout backButton;
    private LinearLayout mainPanel;
    private RelativeLayout settingsPanel;
    private RelativeLayout detailPanelToggle;
    /**
     * Its visibility follows the pumpback switch and decides slice keys 6, 7 and 18 in
     * buildSliceDataJson. When VISIBLE, the pumpback speed and distance texts are sent; when GONE,
     * zeros are sent.
     */
    private LinearLayout pumpbackPanel;
    private SwitchCompat pumpbackSwitch;
    private TextView startPrintButton;
    /**
     * Despite its name and type, this view is the pumpback toggle row. onClick opens a confirm
     * dialog and uploads the inverted pumpback setting to the server.
     */
    private TextView printButtonLayout;
    private ImageView modelImage;
    private TextView modelNameText;
    private TextView modelInfoText;
    private TextView layerThicknessValue;
    private TextView fillDensityValue;
    private TextView printSpeedValue;
    private TextView supportTypeValue;
    private TextView baseboardValue;
    private TextView sealLayerCountValue;
    private TextView exosporiumCountValue;
    private TextView supportAngleValue;
    private TextView supportSurfaceLayerValue;
    private TextView bedTemperatureValue;
    private TextView fillCountValue;
    private TextView xyDistanceValue;
    private TextView zDistanceValue;
    private TextView emptyWalkSpeedValue;
    private TextView bottomLayerSpeedValue;
    private TextView pumpbackSpeedValue;
    private TextView pumpbackDistanceValue;
    private TextView printTemperatureValue;
    private TextView filamentDiameterValue;
    private RelativeLayout layerThicknessLayout;
    private RelativeLayout fillDensityLayout;
    private RelativeLayout printSpeedLayout;
    private RelativeLayout supportTypeLayout;
    private RelativeLayout baseboardLayout;
    private RelativeLayout sealLayerCountLayout;
    private RelativeLayout exosporiumCountLayout;
    private RelativeLayout supportAngleLayout;
    private RelativeLayout supportSurfaceLayerLayout;
    private RelativeLayout bedTemperatureLayout;
    private RelativeLayout fillCountLayout;
    private RelativeLayout xyDistanceLayout;
    private RelativeLayout zDistanceLayout;
    private RelativeLayout emptyWalkSpeedLayout;
    private RelativeLayout bottomLayerSpeedLayout;
    private RelativeLayout pumpbackSpeedLayout;
    private RelativeLayout pumpbackDistanceLayout;
    private RelativeLayout printTemperatureLayout;
    private RelativeLayout filamentDiameterLayout;

    /**
     * The chosen printer: the printerInfo extra when present, else AppContext.currentPrinter. Its
     * id keys both AppContext.printerSettings and the SliceParamsDao row. The object, with its
     * heater state filled in by case 6, is passed on to PrintingActivity.
     */
    private PrintItem printer;
    /**
     * The model to slice, taken from the ModelFile extra. Its file id goes into the slice, cancel,
     * result and history requests, and its name and size fill the header texts.
     */
    private ModelFile modelFile;

    /**
     * Sent as slice key 0 in its float string form, so 1 becomes "1.0". It stays 1 when the intent
     * carries no usable deltaChange extra.
     */
    private float deltaChange;
    /**
     * True when the configured country contains CN. It picks which remark slot the first parameter
     * reply fills, and it is inverted for the second request so that the other language's remarks
     * arrive.
     */
    private boolean isChineseLocale;
    /**
     * Holds one PrintParams per slicing parameter, in slots whose names do not match the
     * parameters (TopText is layer thickness, Total is bed type, and so on); the parse blocks in
     * the handler give the pairing. It is stored in AppContext.printerSettings whenever the screen
     * is left, so edits survive until the next visit.
     */
    private PrintConfig settingGroup;
    private String printerId;
    /**
     * Label-to-value lookups, rebuilt by buildParamMaps from the name-keyed option lists after
     * each parameter reply.
     */
    private Map<String, String> bedTypeMap;
    private Map<String, String> supportTypeMap;
    private Map<String, String> baseboardMap;
    /**
     * The raw hotbedType string from the latest parameter reply. getString throws JSONException
     * when the key is absent, which lands in the catch of case 1 after every parameter has already
     * been parsed.
     */
    private String hotbedType;
    /**
     * False until the first parameter reply has been parsed. While it is false, case 1 builds
     * every PrintParams and fills the texts; once it is true, case 1 only fills the
     * second-language remarks and then calls saveSliceParams.
     */
    private boolean settingsLoaded;
    /**
     * Static slice state, read by the handler and by the worker threads in pollSliceResult and
     * queryPrinterStatus. It becomes true when the server reports the slice done or a cancel
     * succeeds, and it is cleared on each start press and when the server accepts a slice.
     */
    private static boolean sliceComplete;
    /**
     * True while no slice request is outstanding. It is set on a start press, on any failure, on a
     * cancel and on slice completion, and it is cleared when the server accepts a slice. Case 6
     * starts a new slice only while it is true.
     */
    private static boolean sliceIdle;
    private static boolean sliceCancelled;
    /**
     * Remembered choices for each printer: bed type, support type and main board, the last holding
     * the baseboard value. initData loads the row from SliceParamsDao or creates it.
     * saveSliceParams and the support and baseboard editor results write it back.
     */
    private NewSliceParams sliceParams;
    private ScrollView scrollView;

    /**
     * Static, so the worker threads and every handler case reach the same dialog. initData creates
     * it with a button that opens showCancelSliceDialog. queryPrinterStatus shows it, and the
     * handler updates its message through the slicing steps and dismisses it when the flow ends or
     * fails.
     */
    private static ProgressDialog progressDialog;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Shown while a pumpback toggle upload runs. Case 10 or case 12 dismisses it when the reply or
     * the failure arrives.
     */
    private ProgressDialog loadingDialog;

    /**
     * The local print history store. Cases 8 and 9 keep this printer's entry up to date before the
     * print screen opens.
     */
    private PrintHistoryDao historyDao;
    /**
     * The history entry passed to PrintingActivity. It is rebuilt in case 8 or 9 from the model
     * name, the file id and the current time.
     */
    private PrintHistory printHistory;
    /**
     * Receives every network result as a numbered Message on the main thread: 1 parameter reply, 2
     * parameter request failure, 3 slice start reply, 4 failure of a slice, result, status or
     * cancel request, 5 slice result, 6 printer status, 7 cancel reply, 8 and 9 history post
     * success and failure, 10 pumpback toggle reply, 12 toggle failure. A start press runs 6, then
     * 3, then 5 repeated, then 6 repeated, then 8 or 9.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The body string posted by the callback. This case parses it into all slicing
                    // parameters, once per pass.
                    String result1 = msg.obj.toString();
                    Log.i("打印参数", result1);
                    try {
                        // Each getJSONObject, getJSONArray, getString and getBoolean below throws
                        // JSONException when its key is missing or has the wrong type. That
                        // abandons the remaining parameters and jumps to the catch at the end of
                        // this case, so parameters parsed before the bad key keep their new
                        // values.
                        JSONObject getSlicesetting = new JSONObject(result1);
                        // everythickness fills the TopText slot: layer thickness, shown in
                        // layerThicknessValue and sent as slice key 1.
                        JSONObject everyThickness = getSlicesetting.getJSONObject("everythickness");

                        // The first pass builds the PrintParams and shows the recommended value.
                        // The second pass answers the request made with the opposite locale flag
                        // and only stores the remark, in the other language's slot.
                        if (!settingsLoaded) {
                            // An empty object skips this parameter and leaves the slot as initData
                            // found it.
                            if (everyThickness.length() > 0) {


                                // Copies the allowed values as strings in reply order. An empty
                                // values array leaves the list empty, while a missing values key
                                // throws.
                                List<String> settingEachThickness = new ArrayList<>();
                                if (everyThickness.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = everyThickness.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        settingEachThickness.add(jsonArray.getString(i));
                                    }
                                }

                                // Replaces the whole slot. The server's recommended value becomes
                                // the current value, and the ban flag decides whether onClick may
                                // open the editor for this row.
                                settingGroup.setTopText(new PrintParams(everyThickness.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.every_thickness), everyThickness.getString("maxValue"), everyThickness.getString("minValue"), null,
                                        everyThickness.getString("recommendValue"), everyThickness.getString("remark"), everyThickness.getString("unit"), settingEachThickness, "1"));



                                // The shown text is what buildSliceDataJson sends, so the slice
                                // starts from the recommended value unless the user edits it.
                                layerThicknessValue.setText(everyThickness.getString("recommendValue"));

                                // On the first pass the remark goes to the slot of the device
                                // language: the Chinese slot when isChineseLocale is true, the
                                // English slot otherwise. The second pass fills the other slot.
                                if (isChineseLocale) {
                                    settingGroup.getTopText().setRemark(everyThickness.getString("remark"));
                                } else {

                                    settingGroup.getTopText().setEnRemark(everyThickness.getString("remark"));
                                }


                            }

                        } else {
                            // Second pass: values, lists and texts are left untouched, so edits
                            // made after the first reply survive and only the opposite remark slot
                            // changes. An empty object leaves that remark unset.
                            if (everyThickness.length() > 0) {

                                if (isChineseLocale) {

                                    settingGroup.getTopText().setEnRemark(everyThickness.getString("remark"));
                                } else {

                                    settingGroup.getTopText().setRemark(everyThickness.getString("remark"));
                                }

                            }
                        }
                        // filldensities fills the Date slot: fill density, shown in
                        // fillDensityValue and sent as slice key 3.
                        JSONObject fillDensities = getSlicesetting.getJSONObject("filldensities");
                        if (!settingsLoaded) {
                            if (fillDensities.length() > 0) {
                                List<String> fillDensity = new ArrayList<>();
                                if (fillDensities.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = fillDensities.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        fillDensity.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setDate(new PrintParams(fillDensities.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.fill_density), fillDensities.getString("maxValue"), fillDensities.getString("minValue"),
                                        null, fillDensities.getString("recommendValue"), fillDensities.getString("remark"), fillDensities.getString("unit"), fillDensity, "2"));

                                fillDensityValue.setText(fillDensities.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getDate().setRemark(fillDensities.getString("remark"));
                                } else {
                                    settingGroup.getDate().setEnRemark(fillDensities.getString("remark"));
                                }


                            }
                        } else {
                            if (fillDensities.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getDate().setEnRemark(fillDensities.getString("remark"));
                                } else {
                                    settingGroup.getDate().setRemark(fillDensities.getString("remark"));
                                }

                            }
                        }
                        // printspeeds fills the Payment slot: print speed, shown in
                        // printSpeedValue and sent as slice key 4.
                        JSONObject printSpeeds = getSlicesetting.getJSONObject("printspeeds");
                        if (!settingsLoaded) {
                            if (printSpeeds.length() > 0) {
                                List<String> printSpeed = new ArrayList<>();
                                if (printSpeeds.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = printSpeeds.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        printSpeed.add(jsonArray.getString(i));
                                    }
                                }


                                settingGroup.setPayment(new PrintParams(printSpeeds.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.print_speed), printSpeeds.getString("maxValue"), printSpeeds.getString("minValue"),
                                        null, printSpeeds.getString("recommendValue"), printSpeeds.getString("remark"), printSpeeds.getString("unit"), printSpeed, "4"));
                                printSpeedValue.setText(printSpeeds.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getPayment().setRemark(printSpeeds.getString("remark"));
                                } else {
                                    settingGroup.getPayment().setEnRemark(printSpeeds.getString("remark"));
                                }


                            }
                        } else {
                            if (printSpeeds.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getPayment().setEnRemark(printSpeeds.getString("remark"));
                                } else {
                                    settingGroup.getPayment().setRemark(printSpeeds.getString("remark"));
                                }

                            }

                        }
                        // supporttypes fills the BottomText slot, an option list rather than a
                        // value range. Slice key 8 sends its recommended value, not the label
                        // shown in supportTypeValue.
                        JSONObject supportTypes = getSlicesetting.getJSONObject("supporttypes");
                        if (!settingsLoaded) {
                            if (supportTypes.length() > 0) {
                                // Two parallel lists: index i of each describes the same option,
                                // keyed by name in the first list and by enName in the second, and
                                // each map holds one entry. refreshParamTexts, saveSliceParams and
                                // onActivityResult rely on the indexes matching. For an entry with
                                // name A, enName B and value 2, the lists get {A=2} and {B=2}.
                                List<Map<String, String>> supportType = new ArrayList<>();
                                List<Map<String, String>> enSupportType = new ArrayList<>();
                                if (supportTypes.getJSONArray("others").length() > 0) {
                                    JSONArray jsonArray = supportTypes.getJSONArray("others");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        Map<String, String> zuida = new HashMap<>();
                                        Map<String, String> enSupport = new HashMap<>();

                                        zuida.put(jsonObject.getString("name"), jsonObject.getString("value"));
                                        enSupport.put(jsonObject.getString("enName"), jsonObject.getString("value"));
                                        supportType.add(zuida);
                                        enSupportType.add(enSupport);
                                    }
                                }


                                // Option parameters pass the option list as the fifth argument and
                                // no value list.
                                settingGroup.setBottomText(new PrintParams(supportTypes.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.support_type), supportTypes.getString("maxValue"), supportTypes.getString("minValue"),
                                        supportType, supportTypes.getString("recommendValue"), supportTypes.getString("remark"), supportTypes.getString("unit"), null));
                                // The English labels are attached separately. No text is set for
                                // this parameter here; its label appears only once saveSliceParams
                                // runs after the second reply.
                                settingGroup.getBottomText().setEnStringParams(enSupportType);
                                if (isChineseLocale) {
                                    settingGroup.getBottomText().setRemark(supportTypes.getString("remark"));
                                } else {
                                    settingGroup.getBottomText().setEnRemark(supportTypes.getString("remark"));
                                }


                            }
                        } else {
                            if (supportTypes.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getBottomText().setEnRemark(supportTypes.getString("remark"));
                                } else {
                                    settingGroup.getBottomText().setRemark(supportTypes.getString("remark"));

                                }
                            }

                        }
                        // baseboards fills the ReceiptNo slot, another option list. Slice key 9
                        // sends its value, baseboardValue shows its label after saveSliceParams,
                        // and sliceParams stores the value under main board.
                        JSONObject baseboards = getSlicesetting.getJSONObject("baseboards");
                        if (!settingsLoaded) {
                            if (baseboards.length() > 0) {

                                List<Map<String, String>> baseboard = new ArrayList<>();
                                List<Map<String, String>> enBaseboard = new ArrayList<>();
                                // The same parallel name and enName lists as for support types,
                                // matched by index.
                                if (baseboards.getJSONArray("others").length() > 0) {
                                    JSONArray jsonArray = baseboards.getJSONArray("others");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        Map<String, String> zuida = new HashMap<>();
                                        Map<String, String> enString = new HashMap<>();
                                        zuida.put(jsonObject.getString("name"), jsonObject.getString("value"));
                                        enString.put(jsonObject.getString("enName"), jsonObject.getString("value"));
                                        baseboard.add(zuida);
                                        enBaseboard.add(enString);
                                    }
                                }

                                settingGroup.setReceiptNo(new PrintParams(baseboards.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.baseboard_type), baseboards.getString("maxValue"), baseboards.getString("minValue"),
                                        baseboard, baseboards.getString("recommendValue"), baseboards.getString("remark"), baseboards.getString("unit"), null));
                                settingGroup.getReceiptNo().setEnStringParams(enBaseboard);
                                if (isChineseLocale) {
                                    settingGroup.getReceiptNo().setRemark(baseboards.getString("remark"));
                                } else {
                                    settingGroup.getReceiptNo().setEnRemark(baseboards.getString("remark"));
                                }


                            }

                        } else {
                            if (baseboards.length() > 0) {

                                if (isChineseLocale) {
                                    settingGroup.getReceiptNo().setEnRemark(baseboards.getString("remark"));
                                } else {
                                    settingGroup.getReceiptNo().setRemark(baseboards.getString("remark"));
                                }
                            }

                        }
                        // seallayercounts fills the BodyText slot: seal layer count, shown in
                        // sealLayerCountValue and sent as slice key 10.
                        JSONObject sealLayerCounts = getSlicesetting.getJSONObject("seallayercounts");
                        if (!settingsLoaded) {
                            if (sealLayerCounts.length() > 0) {
                                List<String> sealLayerCount = new ArrayList<>();
                                if (sealLayerCounts.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = sealLayerCounts.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        sealLayerCount.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setBodyText(new PrintParams(sealLayerCounts.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.seal_layer_count), sealLayerCounts.getString("maxValue"), sealLayerCounts.getString("minValue"),
                                        null, sealLayerCounts.getString("recommendValue"), sealLayerCounts.getString("remark"), sealLayerCounts.getString("unit"), sealLayerCount, "5"));
                                sealLayerCountValue.setText(sealLayerCounts.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getBodyText().setRemark(sealLayerCounts.getString("remark"));
                                } else {
                                    settingGroup.getBodyText().setEnRemark(sealLayerCounts.getString("remark"));
                                }


                            }

                        } else {
                            if (sealLayerCounts.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getBodyText().setEnRemark(sealLayerCounts.getString("remark"));
                                } else {
                                    settingGroup.getBodyText().setRemark(sealLayerCounts.getString("remark"));
                                }

                            }

                        }
                        // exosporiumcounts fills the Customer slot, shown in exosporiumCountValue
                        // and sent as slice key 11.
                        JSONObject exosporiumCounts = getSlicesetting.getJSONObject("exosporiumcounts");
                        if (!settingsLoaded) {
                            if (exosporiumCounts.length() > 0) {
                                List<String> exosporiumCount = new ArrayList<>();
                                if (exosporiumCounts.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = exosporiumCounts.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        exosporiumCount.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setCustomer(new PrintParams(exosporiumCounts.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.exosporium_count), exosporiumCounts.getString("maxValue"), exosporiumCounts.getString("minValue"),
                                        null, exosporiumCounts.getString("recommendValue"), exosporiumCounts.getString("remark"), exosporiumCounts.getString("unit"), exosporiumCount, "6"));
                                exosporiumCountValue.setText(exosporiumCounts.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getCustomer().setRemark(exosporiumCounts.getString("remark"));
                                } else {
                                    settingGroup.getCustomer().setEnRemark(exosporiumCounts.getString("remark"));
                                }


                            }
                        } else {
                            if (exosporiumCounts.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getCustomer().setEnRemark(exosporiumCounts.getString("remark"));
                                } else {
                                    settingGroup.getCustomer().setRemark(exosporiumCounts.getString("remark"));
                                }


                            }

                        }
                        // supportangles fills the Tax slot: support angle, shown in
                        // supportAngleValue and sent as slice key 12.
                        JSONObject supportAngles = getSlicesetting.getJSONObject("supportangles");
                        if (!settingsLoaded) {
                            if (supportAngles.length() > 0) {
                                List<String> supportAngle = new ArrayList<>();

                                if (supportAngles.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = supportAngles.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        supportAngle.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setTax(new PrintParams(supportAngles.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.support_angle), supportAngles.getString("maxValue"), supportAngles.getString("minValue"),
                                        null, supportAngles.getString("recommendValue"), supportAngles.getString("remark"), supportAngles.getString("unit"), supportAngle, "9"));
                                supportAngleValue.setText(supportAngles.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getTax().setRemark(supportAngles.getString("remark"));
                                } else {
                                    settingGroup.getTax().setEnRemark(supportAngles.getString("remark"));
                                }

                            }
                        } else {
                            if (supportAngles.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getTax().setEnRemark(supportAngles.getString("remark"));
                                } else {
                                    settingGroup.getTax().setRemark(supportAngles.getString("remark"));
                                }

                            }

                        }
                        // supportsurfacelayercounts fills the PrintTime slot: support surface
                        // layers, shown in supportSurfaceLayerValue and sent as slice key 13.
                        JSONObject supportSurfaceLayerCounts = getSlicesetting.getJSONObject("supportsurfacelayercounts");
                        if (!settingsLoaded) {
                            if (supportSurfaceLayerCounts.length() > 0) {
                                List<String> supportSurfaceLayerCount = new ArrayList<>();
                                if (supportSurfaceLayerCounts.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = supportSurfaceLayerCounts.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        supportSurfaceLayerCount.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setPrintTime(new PrintParams(supportSurfaceLayerCounts.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.support_surface_layer), supportSurfaceLayerCounts.getString("maxValue"), supportSurfaceLayerCounts.getString("minValue"),
                                        null, supportSurfaceLayerCounts.getString("recommendValue"), supportSurfaceLayerCounts.getString("remark"), supportSurfaceLayerCounts.getString("unit"), supportSurfaceLayerCount, "10"));

                                supportSurfaceLayerValue.setText(supportSurfaceLayerCounts.getString("recommendValue"));


                                if (isChineseLocale) {
                                    settingGroup.getPrintTime().setRemark(supportSurfaceLayerCounts.getString("remark"));
                                } else {
                                    settingGroup.getPrintTime().setEnRemark(supportSurfaceLayerCounts.getString("remark"));
                                }
                            }

                        } else {
                            if (supportSurfaceLayerCounts.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getPrintTime().setEnRemark(supportSurfaceLayerCounts.getString("remark"));
                                } else {
                                    settingGroup.getPrintTime().setRemark(supportSurfaceLayerCounts.getString("remark"));

                                }


                            }

                        }
                        // bedtemperaturer fills the Subtotal slot: bed temperature, shown in
                        // bedTemperatureValue and sent as slice key 5.
                        JSONObject bedTemperaturers = getSlicesetting.getJSONObject("bedtemperaturer");

                        if (!settingsLoaded) {
                            if (bedTemperaturers.length() > 0) {

                                List<String> bedTemperaturer = new ArrayList<>();
                                if (bedTemperaturers.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = bedTemperaturers.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        bedTemperaturer.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setSubtotal(new PrintParams(bedTemperaturers.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.bed_temperature), bedTemperaturers.getString("maxValue"), bedTemperaturers.getString("minValue"),
                                        null, bedTemperaturers.getString("recommendValue"), bedTemperaturers.getString("remark"), bedTemperaturers.getString("unit"), bedTemperaturer, "3"));
                                bedTemperatureValue.setText(bedTemperaturers.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getSubtotal().setRemark(bedTemperaturers.getString("remark"));
                                } else {
                                    settingGroup.getSubtotal().setEnRemark(bedTemperaturers.getString("remark"));
                                }


                            }
                        } else {

                            if (bedTemperaturers.length() > 0) {

                                if (isChineseLocale) {

                                    settingGroup.getSubtotal().setEnRemark(bedTemperaturers.getString("remark"));
                                } else {
                                    settingGroup.getSubtotal().setRemark(bedTemperaturers.getString("remark"));

                                }
                            }

                        }
                        // fillcounts fills the Address slot, shown in fillCountValue and sent as
                        // slice key 14.
                        JSONObject fillCounts = getSlicesetting.getJSONObject("fillcounts");
                        if (!settingsLoaded) {
                            if (fillCounts.length() > 0) {
                                List<String> fillCount = new ArrayList<>();
                                if (fillCounts.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = fillCounts.getJSONArray("values");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        fillCount.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setAddress(new PrintParams(fillCounts.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.fill_count), fillCounts.getString("maxValue"), fillCounts.getString("minValue"),
                                        null, fillCounts.getString("recommendValue"), fillCounts.getString("remark"), fillCounts.getString("unit"), fillCount, "11"));
                                fillCountValue.setText(fillCounts.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getAddress().setRemark(fillCounts.getString("remark"));
                                } else {
                                    settingGroup.getAddress().setEnRemark(fillCounts.getString("remark"));
                                }

                            }
                        } else {
                            if (fillCounts.length() > 0) {

                                if (isChineseLocale) {

                                    settingGroup.getAddress().setEnRemark(fillCounts.getString("remark"));
                                } else {
                                    settingGroup.getAddress().setRemark(fillCounts.getString("remark"));

                                }
                            }

                        }
                        // xydistances fills the Footer slot: XY distance, shown in xyDistanceValue
                        // and sent as slice key 15.
                        JSONObject xyDistances = getSlicesetting.getJSONObject("xydistances");
                        if (!settingsLoaded) {
                            if (xyDistances.length() > 0) {
                                List<String> xyDistance = new ArrayList<>();
                                if (xyDistances.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = xyDistances.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        xyDistance.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setFooter(new PrintParams(xyDistances.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.distance_xy), xyDistances.getString("maxValue"), xyDistances.getString("minValue"),
                                        null, xyDistances.getString("recommendValue"), xyDistances.getString("remark"), xyDistances.getString("unit"), xyDistance, "12"));
                                xyDistanceValue.setText(xyDistances.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getFooter().setRemark(xyDistances.getString("remark"));
                                } else {
                                    settingGroup.getFooter().setEnRemark(xyDistances.getString("remark"));
                                }

                            }
                        } else {
                            if (xyDistances.length() > 0) {
                                if (isChineseLocale) {

                                    settingGroup.getFooter().setEnRemark(xyDistances.getString("remark"));
                                } else {
                                    settingGroup.getFooter().setRemark(xyDistances.getString("remark"));
                                }


                            }

                        }
                        // zdistances fills the Header slot: Z distance, shown in zDistanceValue
                        // and sent as slice key 16.
                        JSONObject zDistances = getSlicesetting.getJSONObject("zdistances");
                        if (!settingsLoaded) {
                            if (zDistances.length() > 0) {
                                List<String> zDistance = new ArrayList<>();
                                if (zDistances.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = zDistances.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        zDistance.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setHeader(new PrintParams(zDistances.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.distance_z), zDistances.getString("maxValue"), zDistances.getString("minValue"),
                                        null, zDistances.getString("recommendValue"), zDistances.getString("remark"), zDistances.getString("unit"), zDistance, "13"));
                                zDistanceValue.setText(zDistances.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getHeader().setRemark(zDistances.getString("remark"));
                                } else {
                                    settingGroup.getHeader().setEnRemark(zDistances.getString("remark"));
                                }

                            }
                        } else {

                            if (zDistances.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getHeader().setEnRemark(zDistances.getString("remark"));
                                } else {
                                    settingGroup.getHeader().setRemark(zDistances.getString("remark"));

                                }
                            }

                        }
                        // emptywalkspeeds fills the Items slot, shown in emptyWalkSpeedValue and
                        // sent as slice key 17.
                        JSONObject emptyWalkSpeeds = getSlicesetting.getJSONObject("emptywalkspeeds");
                        if (!settingsLoaded) {
                            if (emptyWalkSpeeds.length() > 0) {
                                List<String> emptyWalkSpeed = new ArrayList<>();
                                if (emptyWalkSpeeds.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = emptyWalkSpeeds.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        emptyWalkSpeed.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setItems(new PrintParams(emptyWalkSpeeds.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.empty_walk_speed), emptyWalkSpeeds.getString("maxValue"), emptyWalkSpeeds.getString("minValue"),
                                        null, emptyWalkSpeeds.getString("recommendValue"), emptyWalkSpeeds.getString("remark"), emptyWalkSpeeds.getString("unit"), emptyWalkSpeed, "14"));
                                emptyWalkSpeedValue.setText(emptyWalkSpeeds.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getItems().setRemark(emptyWalkSpeeds.getString("remark"));
                                } else {
                                    settingGroup.getItems().setEnRemark(emptyWalkSpeeds.getString("remark"));
                                }

                            }
                        } else {

                            if (emptyWalkSpeeds.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getItems().setEnRemark(emptyWalkSpeeds.getString("remark"));
                                } else {
                                    settingGroup.getItems().setRemark(emptyWalkSpeeds.getString("remark"));

                                }

                            }

                        }
                        // bottomlayerspeeds fills the Phone slot: bottom layer speed, shown in
                        // bottomLayerSpeedValue and sent as slice key 2.
                        JSONObject bottomLayerSpeeds = getSlicesetting.getJSONObject("bottomlayerspeeds");
                        if (!settingsLoaded) {
                            if (bottomLayerSpeeds.length() > 0) {
                                List<String> bottomLayerSpeed = new ArrayList<>();
                                if (bottomLayerSpeeds.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = bottomLayerSpeeds.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        bottomLayerSpeed.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setPhone(new PrintParams(bottomLayerSpeeds.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.bottom_layer_speed), bottomLayerSpeeds.getString("maxValue"), bottomLayerSpeeds.getString("minValue"),
                                        null, bottomLayerSpeeds.getString("recommendValue"), bottomLayerSpeeds.getString("remark"), bottomLayerSpeeds.getString("unit"), bottomLayerSpeed, "15"));
                                bottomLayerSpeedValue.setText(bottomLayerSpeeds.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getPhone().setRemark(bottomLayerSpeeds.getString("remark"));
                                } else {
                                    settingGroup.getPhone().setEnRemark(bottomLayerSpeeds.getString("remark"));
                                }

                            }
                        } else {
                            if (bottomLayerSpeeds.length() > 0) {

                                if (isChineseLocale) {
                                    settingGroup.getPhone().setEnRemark(bottomLayerSpeeds.getString("remark"));
                                } else {
                                    settingGroup.getPhone().setRemark(bottomLayerSpeeds.getString("remark"));

                                }
                            }

                        }
                        // pumpbackspeeds fills the RowOne slot. Its text is sent as slice key 6
                        // only while the pumpback panel is visible; otherwise 0 is sent.
                        JSONObject pumpbackSpeeds = getSlicesetting.getJSONObject("pumpbackspeeds");
                        if (!settingsLoaded) {
                            if (pumpbackSpeeds.length() > 0) {
                                List<String> pumpbackSpeed = new ArrayList<>();
                                if (pumpbackSpeeds.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = pumpbackSpeeds.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        pumpbackSpeed.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setRowOne(new PrintParams(pumpbackSpeeds.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.pumpback_speed), pumpbackSpeeds.getString("maxValue"), pumpbackSpeeds.getString("minValue"),
                                        null, pumpbackSpeeds.getString("recommendValue"), pumpbackSpeeds.getString("remark"), pumpbackSpeeds.getString("unit"), pumpbackSpeed, "7"));
                                pumpbackSpeedValue.setText(pumpbackSpeeds.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getRowOne().setRemark(pumpbackSpeeds.getString("remark"));
                                } else {
                                    settingGroup.getRowOne().setEnRemark(pumpbackSpeeds.getString("remark"));
                                }

                            }
                        } else {

                            if (pumpbackSpeeds.length() > 0) {

                                if (isChineseLocale) {
                                    settingGroup.getRowOne().setEnRemark(pumpbackSpeeds.getString("remark"));
                                } else {
                                    settingGroup.getRowOne().setRemark(pumpbackSpeeds.getString("remark"));

                                }
                            }

                        }
                        // pumpbackdistances fills the RowTwo slot. Its text is sent as slice key
                        // 7, again only while the pumpback panel is visible.
                        JSONObject pumpbackDistance = getSlicesetting.getJSONObject("pumpbackdistances");
                        if (!settingsLoaded) {
                            if (pumpbackDistance.length() > 0) {
                                List<String> pumpbackDistances = new ArrayList<>();
                                if (pumpbackDistance.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = pumpbackDistance.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        pumpbackDistances.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setRowTwo(new PrintParams(pumpbackDistance.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.pumpback_distance), pumpbackDistance.getString("maxValue"), pumpbackDistance.getString("minValue"),
                                        null, pumpbackDistance.getString("recommendValue"), pumpbackDistance.getString("remark"), pumpbackDistance.getString("unit"), pumpbackDistances, "8"));
                                pumpbackDistanceValue.setText(pumpbackDistance.getString("recommendValue"));
                                if (isChineseLocale) {

                                    settingGroup.getRowTwo().setRemark(pumpbackDistance.getString("remark"));
                                } else {
                                    settingGroup.getRowTwo().setEnRemark(pumpbackDistance.getString("remark"));

                                }
                            }
                        } else {

                            if (pumpbackDistance.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getRowTwo().setEnRemark(pumpbackDistance.getString("remark"));
                                } else {
                                    settingGroup.getRowTwo().setRemark(pumpbackDistance.getString("remark"));

                                }
                            }

                        }
                        // printtemperaturer fills the Signature slot: print temperature, shown in
                        // printTemperatureValue and sent as slice key 19.
                        JSONObject printTemperature = getSlicesetting.getJSONObject("printtemperaturer");
                        if (!settingsLoaded) {
                            if (printTemperature.length() > 0) {
                                List<String> printTemp = new ArrayList<>();
                                if (printTemperature.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = printTemperature.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        printTemp.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setSignature(new PrintParams(printTemperature.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.print_temperature), printTemperature.getString("maxValue"), printTemperature.getString("minValue"),
                                        null, printTemperature.getString("recommendValue"), printTemperature.getString("remark"), printTemperature.getString("unit"), printTemp, "16"));
                                printTemperatureValue.setText(printTemperature.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getSignature().setRemark(printTemperature.getString("remark"));
                                } else {
                                    settingGroup.getSignature().setEnRemark(printTemperature.getString("remark"));
                                }

                            }
                        } else {
                            if (printTemperature.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getSignature().setEnRemark(printTemperature.getString("remark"));
                                } else {
                                    settingGroup.getSignature().setRemark(printTemperature.getString("remark"));
                                }

                            }
                        }
                        // bedType fills the Total slot, an option list with no text or row on this
                        // screen. Slice key 20 sends its recommended value, which saveSliceParams
                        // may replace with the bed type stored in sliceParams.
                        JSONObject bedTypes = getSlicesetting.getJSONObject("bedType");
                        if (!settingsLoaded) {
                            if (bedTypes.length() > 0) {

                                List<Map<String, String>> bedType = new ArrayList<>();
                                List<Map<String, String>> enBed = new ArrayList<>();
                                if (bedTypes.getJSONArray("others").length() > 0) {
                                    JSONArray jsonArray = bedTypes.getJSONArray("others");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        Map<String, String> zuida = new HashMap<>();
                                        Map<String, String> enString = new HashMap<>();
                                        zuida.put(jsonObject.getString("name"), jsonObject.getString("value"));
                                        enString.put(jsonObject.getString("enName"), jsonObject.getString("value"));

                                        bedType.add(zuida);
                                        enBed.add(enString);
                                    }
                                }

                                settingGroup.setTotal(new PrintParams(bedTypes.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.bed_type), bedTypes.getString("maxValue"), bedTypes.getString("minValue"),
                                        bedType, bedTypes.getString("recommendValue"), bedTypes.getString("remark"), bedTypes.getString("unit"), null));

                                settingGroup.getTotal().setEnStringParams(enBed);
                                if (isChineseLocale) {
                                    settingGroup.getTotal().setRemark(bedTypes.getString("remark"));
                                } else {
                                    settingGroup.getTotal().setEnRemark(bedTypes.getString("remark"));
                                }

                            }
                        } else {
                            if (bedTypes.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getTotal().setEnRemark(bedTypes.getString("remark"));
                                } else {
                                    settingGroup.getTotal().setRemark(bedTypes.getString("remark"));

                                }

                            }

                        }
                        // headCount fills the Logo slot. Like depth, width, height and nozzleSize
                        // below, it has no text or row here, so slice key 21 always sends the
                        // server's recommended value.
                        JSONObject headCounts = getSlicesetting.getJSONObject("headCount");
                        if (!settingsLoaded) {
                            if (headCounts.length() > 0) {
                                List<String> headCutParams = new ArrayList<>();
                                if (headCounts.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = headCounts.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        headCutParams.add(jsonArray.getString(i));
                                    }
                                }


                                settingGroup.setLogo(new PrintParams(headCounts.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.head_count), headCounts.getString("maxValue"), headCounts.getString("minValue"),
                                        null, headCounts.getString("recommendValue"), headCounts.getString("remark"), headCounts.getString("unit"), headCutParams, "17"));
                                if (isChineseLocale) {
                                    settingGroup.getLogo().setRemark(headCounts.getString("remark"));
                                } else {
                                    settingGroup.getLogo().setEnRemark(headCounts.getString("remark"));
                                }

                            }
                        } else {
                            if (headCounts.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getLogo().setEnRemark(headCounts.getString("remark"));
                                } else {
                                    settingGroup.getLogo().setRemark(headCounts.getString("remark"));

                                }

                            }

                        }
                        // depth fills the Discount slot and is sent unchanged as slice key 22.
                        JSONObject depth = getSlicesetting.getJSONObject("depth");
                        if (!settingsLoaded) {
                            if (depth.length() > 0) {
                                List<String> depthParams = new ArrayList<>();
                                if (depth.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = depth.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        depthParams.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setDiscount(new PrintParams(depth.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.depth), depth.getString("maxValue"), depth.getString("minValue"),
                                        null, depth.getString("recommendValue"), depth.getString("remark"), depth.getString("unit"), depthParams, "18"));

                                if (isChineseLocale) {
                                    settingGroup.getDiscount().setRemark(depth.getString("remark"));
                                } else {
                                    settingGroup.getDiscount().setEnRemark(depth.getString("remark"));
                                }

                            }
                        } else {
                            if (depth.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getDiscount().setEnRemark(depth.getString("remark"));
                                } else {
                                    settingGroup.getDiscount().setRemark(depth.getString("remark"));

                                }

                            }

                        }
                        // width fills the Serial slot and is sent unchanged as slice key 23.
                        JSONObject width = getSlicesetting.getJSONObject("width");
                        if (!settingsLoaded) {
                            if (width.length() > 0) {
                                List<String> widthParams = new ArrayList<>();
                                if (width.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = width.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        widthParams.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setSerial(new PrintParams(width.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.width), width.getString("maxValue"), width.getString("minValue"),
                                        null, width.getString("recommendValue"), width.getString("remark"), width.getString("unit"), widthParams, "19"));

                                if (isChineseLocale) {
                                    settingGroup.getSerial().setRemark(width.getString("remark"));
                                } else {
                                    settingGroup.getSerial().setEnRemark(width.getString("remark"));
                                }
                            }
                        } else {
                            if (width.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getSerial().setEnRemark(width.getString("remark"));
                                } else {
                                    settingGroup.getSerial().setRemark(width.getString("remark"));

                                }

                            }

                        }
                        // height fills the Barcode slot and is sent unchanged as slice key 24.
                        JSONObject height = getSlicesetting.getJSONObject("height");
                        if (!settingsLoaded) {
                            if (height.length() > 0) {
                                List<String> heightParams = new ArrayList<>();
                                if (height.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = height.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        heightParams.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setBarcode(new PrintParams(height.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.height), height.getString("maxValue"), height.getString("minValue"),
                                        null, height.getString("recommendValue"), height.getString("remark"), height.getString("unit"), heightParams, "20"));
                                if (isChineseLocale) {
                                    settingGroup.getBarcode().setRemark(height.getString("remark"));
                                } else {
                                    settingGroup.getBarcode().setEnRemark(height.getString("remark"));
                                }

                            }
                        } else {
                            if (height.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getBarcode().setEnRemark(height.getString("remark"));
                                } else {
                                    settingGroup.getBarcode().setRemark(height.getString("remark"));

                                }
                            }

                        }
                        // nozzleSize fills the Note slot and is sent unchanged as slice key 25.
                        JSONObject nozzleSize = getSlicesetting.getJSONObject("nozzleSize");
                        if (!settingsLoaded) {
                            if (nozzleSize.length() > 0) {
                                List<String> nozzleSizeParams = new ArrayList<>();
                                if (nozzleSize.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = nozzleSize.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        nozzleSizeParams.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setNote(new PrintParams(nozzleSize.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.nozzle_size), nozzleSize.getString("maxValue"), nozzleSize.getString("minValue"), null,
                                        nozzleSize.getString("recommendValue"), nozzleSize.getString("remark"), nozzleSize.getString("unit"), nozzleSizeParams, "21"));
                                if (isChineseLocale) {
                                    settingGroup.getNote().setRemark(nozzleSize.getString("remark"));
                                } else {
                                    settingGroup.getNote().setEnRemark(nozzleSize.getString("remark"));
                                }

                            }
                        } else {

                            if (nozzleSize.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getNote().setEnRemark(nozzleSize.getString("remark"));
                                } else {
                                    settingGroup.getNote().setRemark(nozzleSize.getString("remark"));

                                }
                            }

                        }
                        // filementDiameter fills the Cashier slot: filament diameter, shown in
                        // filamentDiameterValue and sent as slice key 26. Its editor uses request
                        // code 24.
                        JSONObject filementDiameter = getSlicesetting.getJSONObject("filementDiameter");
                        if (!settingsLoaded) {
                            if (filementDiameter.length() > 0) {
                                List<String> filementDiameterParams = new ArrayList<>();
                                if (filementDiameter.getJSONArray("values").length() > 0) {
                                    JSONArray jsonArray = filementDiameter.getJSONArray("values");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        filementDiameterParams.add(jsonArray.getString(i));
                                    }
                                }

                                settingGroup.setCashier(new PrintParams(filementDiameter.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.filament_diameter), filementDiameter.getString("maxValue"), filementDiameter.getString("minValue"), null,
                                        filementDiameter.getString("recommendValue"), filementDiameter.getString("remark"), filementDiameter.getString("unit"), filementDiameterParams, "22"));
                                filamentDiameterValue.setText(filementDiameter.getString("recommendValue"));
                                if (isChineseLocale) {
                                    settingGroup.getCashier().setRemark(filementDiameter.getString("remark"));
                                } else {
                                    settingGroup.getCashier().setEnRemark(filementDiameter.getString("remark"));
                                }

                            }
                        } else {
                            if (filementDiameter.length() > 0) {
                                if (isChineseLocale) {
                                    settingGroup.getCashier().setEnRemark(filementDiameter.getString("remark"));
                                } else {
                                    settingGroup.getCashier().setRemark(filementDiameter.getString("remark"));

                                }
                            }

                        }
                        // Unlike the parameters above, pumpback is rebuilt on both passes, so the
                        // second reply's isPumpback wins. Checking the switch here fires
                        // onCheckedChanged, because replies are handled after onCreate has
                        // attached the listener, and that shows or hides the pumpback panel.
                        JSONObject pumpback = getSlicesetting.getJSONObject("pumpback");
                        if (pumpback.length() > 0) {
                            // The pumpback PrintParams carries a boolean state instead of a value
                            // range; case 10 flips it after a successful toggle.
                            settingGroup.setQrCode(new PrintParams(pumpback.getBoolean("banCustomEdit"),
                                    getString(R.string.pumpback_switch), pumpback.getBoolean("isPumpback"), "23"));
                            pumpbackSwitch.setChecked(pumpback.getBoolean("isPumpback"));
                        }
                        // machineCenterIsZero fills the StoreName slot, also on both passes.
                        // buildSliceDataJson sends it as slice key 27: "1" for true, "0" for
                        // false.
                        JSONObject machineCenterIsZero = getSlicesetting.getJSONObject("machineCenterIsZero");
                        if (machineCenterIsZero.length() > 0) {
                            settingGroup.setStoreName(new PrintParams(machineCenterIsZero.getBoolean("banCustomEdit"),
                                    getString(R.string.machine_center_is_zero), machineCenterIsZero.getBoolean("machineCenterIsZero") , "24"));
                        }

                        hotbedType = getSlicesetting.getString("hotbedType");
                        // Runs on both passes, so the lookup maps always match the option lists
                        // just parsed.
                        buildParamMaps();

                        // saveSliceParams runs only after the second reply. Only then are the
                        // remembered bed, support and baseboard choices applied and the support
                        // and baseboard labels shown. If the second request fails, those choices
                        // stay unapplied.
                        if (!settingsLoaded) {
                            Log.i("dierciqingqiu", "ererer");
                            settingsLoaded = true;
                            // Request again with the other locale flag to fill in the remarks of the other language
                            loadSliceArguments(!isChineseLocale);
                        } else {

                            saveSliceParams();
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // A malformed first reply finishes the screen, since nothing usable was
                        // parsed. A malformed second reply keeps the first pass's values and
                        // leaves saveSliceParams unrun.
                        Toast.makeText(StlPrepareSettingActivity.this, getResources().getString(R.string.getting_information_failed), Toast.LENGTH_SHORT).show();
                        if (!settingsLoaded) {
                            finish();
                        }
                    }
                    break;
                case 2:
                    // A network failure of either parameter request only shows a toast. Nothing is
                    // retried, and settingsLoaded keeps its value.
                    Toast.makeText(StlPrepareSettingActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // The reply to the slice request sent by startSlicing.
                    String result4 = msg.obj.toString();
                    Log.i("上传切片参数", result4);
                    try {
                        JSONObject parameterSuccess = new JSONObject(result4);
                        // Accepted: both flags are cleared and pollSliceResult starts. Traced from
                        // a start press: sliceIdle true and sliceComplete false become false and
                        // false, so the poll thread sleeps 5 seconds and then asks for the slice
                        // result.
                        if (parameterSuccess.getBoolean("success")) {
                            if (progressDialog != null) {
                                progressDialog.setMessage(getResources().getString(R.string.slicing));
                                sliceComplete = false;
                                sliceIdle = false;
                                pollSliceResult();
                            }
                        } else {
                            if (progressDialog != null) {
                                // Rejected: sliceIdle is set so no poll runs, and the dialog
                                // closes. sliceComplete stays false, so another start press can
                                // slice again.
                                sliceIdle = true;
                                progressDialog.setMessage(getResources().getString(R.string.slice_failed));
                                progressDialog.dismiss();
                                Toast.makeText(StlPrepareSettingActivity.this, getResources().getString(R.string.slice_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 4:
                    // The shared failure path for the slice, result, status and cancel requests.
                    // Setting sliceIdle makes a sleeping pollSliceResult thread return without a
                    // request. This case sends nothing further, so the flow waits for the next
                    // start press.
                    if (progressDialog != null) {
                        sliceIdle = true;
                        progressDialog.dismiss();
                        Toast.makeText(StlPrepareSettingActivity.this, getResources().getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    // The reply of listsliceresult, requested by pollSliceResult.
                    String result5 = msg.obj.toString();
                    Log.i("切片是否完成", result5);
                    try {
                        JSONObject getSliceStatus = new JSONObject(result5);
                        // Slice finished: with sliceComplete true, queryPrinterStatus takes its
                        // delayed branch and checks every 5 seconds until the printer reports
                        // printing or paused.
                        if (getSliceStatus.getBoolean("success")) {
                            if (progressDialog != null) {
                                sliceIdle = true;
                                progressDialog.setMessage(getResources().getString(R.string.slice_complete));
                                sliceComplete = true;
                                queryPrinterStatus();
                            }
                        } else {
                            // Still slicing: the server's msg becomes the dialog text and another
                            // poll is scheduled. Results are therefore checked about every 5
                            // seconds, plus request time, until success, failure or cancel.
                            if (progressDialog != null) {
                                progressDialog.setMessage(getSliceStatus.getString("msg"));
                                sliceIdle = false;
                                sliceComplete = false;
                                pollSliceResult();
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 6:
                    // The reply of listprinterstatus. A substring test on rows.stateStr picks the
                    // branch.
                    String result6 = msg.obj.toString();
                    Log.i("打印状态", result6);
                    try {
                        buildSliceDataJson();
                        JSONObject getPrinterStatus = new JSONObject(result6);
                        if (getPrinterStatus.getBoolean("success")) {
                            // A state containing Operational leads here. Before slicing, this
                            // branch may start a slice; after slicing, it waits for the print to
                            // begin.
                            if (getPrinterStatus.getJSONObject("rows").getString("stateStr").contains("Operational")) {
                                // A slice is started only while none is outstanding; with
                                // sliceIdle false nothing is sent and the status checks stop. The
                                // slice data is rebuilt from the current texts and settingGroup at
                                // this moment, so edits made while the dialog was up are included.
                                if (!sliceComplete) {
                                    if (sliceIdle) {

                                        String slicData = buildSliceDataJson();
                                        startSlicing(slicData);
                                    }

                                    Log.i("是否进入", "yes");
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.setMessage(getResources().getString(R.string.sending_the_feeding_file));
                                        queryPrinterStatus();
                                    }
                                }
                            } else if (getPrinterStatus.getJSONObject("rows").getString("stateStr").contains("rinting") ||
                                    getPrinterStatus.getJSONObject("rows").getString("stateStr").contains("aused")) {
                                // Reached for a state containing "rinting" or "aused", which
                                // matches Printing and Paused with either a capital or a
                                // lower-case first letter. After our own slice, this means the
                                // print has begun. Before it, the printer was already busy and the
                                // flow ends with a toast.
                                if (sliceComplete) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        // rows.temperature is turned into a HeatingState and
                                        // stored on printer, which case 8 or 9 passes to
                                        // PrintingActivity.
                                        printer.setHeater(readHeatingState(getPrinterStatus.getJSONObject("rows").getJSONObject("temperature")));


                                        // The history post ends in case 8 or case 9, and both open
                                        // the print screen.
                                        createPrintHistory();
                                    }
                                } else {
                                    Toast.makeText(StlPrepareSettingActivity.this, getResources().getString(R.string.printing_is_already_in_progress), Toast.LENGTH_SHORT).show();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            } else {
                                // Any other state is shown verbatim as a toast, and the flow ends
                                // with the dialog closed.
                                Toast.makeText(StlPrepareSettingActivity.this, getPrinterStatus.getJSONObject("rows").getString("stateStr"), Toast.LENGTH_SHORT).show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        } else {
                            // With success false, the flow ends with a generic failure toast.
                            Toast.makeText(StlPrepareSettingActivity.this, getResources().getString(R.string.getting_information_failed), Toast.LENGTH_SHORT).show();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 7:
                    // The reply of cancelslicing, sent from the cancel dialog.
                    String result7 = msg.obj.toString();
                    Log.i("取消切片", result7);
                    try {
                        JSONObject cancelSliceData = new JSONObject(result7);
                        if (cancelSliceData.getBoolean("success")) {
                            if (progressDialog != null) {
                                // A successful cancel sets all three flags. With sliceComplete
                                // true, a later press of the dialog button shows the
                                // completed-slice warning instead of sending another cancel.
                                sliceCancelled = true;
                                sliceIdle = true;
                                sliceComplete = true;
                                Toast.makeText(StlPrepareSettingActivity.this, getResources().getString(R.string.cancel_slice_complete), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        } else {

                            // Cancel refused: with sliceIdle false, an outstanding pollSliceResult
                            // goes on polling, and the progress dialog stays open.
                            sliceCancelled = false;
                            sliceIdle = false;
                            Toast.makeText(StlPrepareSettingActivity.this, cancelSliceData.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    break;
                // The history post succeeded. The local record and the navigation below match case
                // 9.
                case 8:
                    Log.i("posthis", "success");
                    Date date1 = new Date();
                    // Time text with year, month, day, hour, minute and second fields, each
                    // followed by its Chinese unit character.
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
                    String nowTime1 = simpleDateFormat1.format(date1);
                    // One local entry per printer is kept in this flow. An existing first entry is
                    // overwritten under its id; otherwise a new row is built with id -1, inserted,
                    // and then given the id that insertHistory returns.
                    List<PrintHistory> printHistories = historyDao.findByPrinterId(AppContext.currentPrinterId);
                    if (printHistories.size() > 0) {

                        printHistory = new PrintHistory(printHistories.get(0).getId(), AppContext.currentPrinterId, modelFile.getFileName(), modelFile.getFileId(), nowTime1);
                        historyDao.updateHistory(printHistory);

                    } else {
                        Log.i("当前的打印机id", nowTime1);
                        printHistory = new PrintHistory(Long.valueOf(-1), AppContext.currentPrinterId, modelFile.getFileName(), modelFile.getFileId(), nowTime1);
                        Log.i("printHisInfo", "打印id：" + printHistory.getId() + "打印机id：" + printHistory.getFileName() + "打印文件名：" + printHistory.getPrinterNumber() + "打印文件id：" + printHistory.getTime());
                        Long hisId = historyDao.insertHistory(printHistory);
                        List<PrintHistory> printHistories2 = historyDao.findByPrinterId(AppContext.currentPrinterId);
                        Log.i("printHisInfo", "打印id：" + printHistories2.get(0).getId() + "打印机id：" + printHistories2.get(0).getFileName() + "打印文件id：" + printHistories2.get(0).getTime());
                        printHistory.setId(hisId);
                    }

                    // This screen is not finished, so it stays on the back stack. settingGroup is
                    // cached under the printer id first, so a later visit finds the same settings.
                    // isAreadyComplete is sent as false.
                    Intent intent1 = new Intent(StlPrepareSettingActivity.this, PrintingActivity.class);
                    intent1.putExtra("printerInfo", printer);
                    intent1.putExtra("printHisInfo", printHistory);
                    intent1.putExtra("isAreadyComplete", false);
                    AppContext.printerSettings.put(printer.getId(), settingGroup);
                    startActivity(intent1);
                    break;
                // The history post failed. The local record is still written and the print screen
                // still opens, so the server history does not gate printing.
                case 9:

                    Log.i("posthis", "failed");
                    Date date = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
                    String nowTime = simpleDateFormat.format(date);
                    List<PrintHistory> printHistories1 = historyDao.findByPrinterId(AppContext.currentPrinterId);
                    if (printHistories1.size() > 0) {
                        printHistory = new PrintHistory(printHistories1.get(0).getId(), AppContext.currentPrinterId, modelFile.getFileName(), modelFile.getFileId(), nowTime);
                        historyDao.updateHistory(printHistory);
                    } else {
                        printHistory = new PrintHistory(Long.valueOf(-1), AppContext.currentPrinterId, modelFile.getFileName(), modelFile.getFileId(), nowTime);
                        Long hisId = historyDao.insertHistory(printHistory);
                        printHistory.setId(hisId);
                    }

                    Intent intent = new Intent(StlPrepareSettingActivity.this, PrintingActivity.class);
                    intent.putExtra("printerInfo", printer);
                    intent.putExtra("printHisInfo", printHistory);
                    intent.putExtra("isAreadyComplete", false);
                    AppContext.printerSettings.put(printer.getId(), settingGroup);
                    startActivity(intent);
                    break;
                // The reply to the pumpback toggle. Only success flips the stored flag and the
                // switch. The switch then fires onCheckedChanged, which shows or hides the
                // pumpback panel and so decides slice keys 6, 7 and 18.
                case 10:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    String pumpbackResult = msg.obj.toString();
                    Log.i("修改情况", pumpbackResult);
                    try {
                        JSONObject getPumpResult = new JSONObject(pumpbackResult);
                        if (getPumpResult.getBoolean("success")) {
                            if (settingGroup.getQrCode().isBooleanParams()) {
                                settingGroup.getQrCode().setBooleanParams(false);
                                pumpbackSwitch.setChecked(false);
                            } else {
                                settingGroup.getQrCode().setBooleanParams(true);
                                pumpbackSwitch.setChecked(true);
                            }

                        } else {
                            Toast.makeText(StlPrepareSettingActivity.this, getPumpResult.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    break;

                // A transport failure of the toggle upload: the flag and the switch keep their old
                // state.
                case 12:

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    Toast.makeText(StlPrepareSettingActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    };

    /**
     * Posts one custom slicing parameter value for the current user and printer; requestCode picks
     * the handler case for the reply. The shown caller passes type "23", the same code string the
     * pumpback PrintParams is built with, and requestCode 25.
     */
    private void uploadSliceParameter(String value, final int requestCode, String type) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", AppContext.currentUser.getTitle());
        builder.add("printerId", AppContext.currentPrinterId);
        builder.add("value", value);
        builder.add("type", type);

        HttpUtil.postForm(StlPrepareSettingActivity.this, builder, "/mobile/createcustomsliceparameters", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read on the callback thread and handed to the handler as
                // message.obj.
                String result = response.body().string();
                Message message = new Message();
                message.obj = result;
                // Request code 25 maps to case 10.
                if (requestCode == 25) {
                    message.what = 10;
                } else if (requestCode == 26) {
                    message.what = 11;
                }
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {

                // Any transport failure goes to case 12, which dismisses the loading dialog.
                handler.sendEmptyMessage(12);
            }
        });

    }


    /**
     * Sets the recommended value of an option parameter, but only to a value that one of its
     * options carries. Type 1 is BottomText (support type), 2 is ReceiptNo (baseboard) and 3 is
     * Total (bed type); other types do nothing. With options [{A=1}, {B=2}], value 2 matches the
     * second map and becomes the recommended value, while value 3 matches nothing and the old
     * value stays.
     */
    private void applySliceValue(String value, int type) {
        switch (type) {
            case 1:
                for (int i = 0; i < settingGroup.getBottomText().getStringParams().size(); i++) {

                    // containsValue compares the option's value, never its label.
                    if (settingGroup.getBottomText().getStringParams().get(i).containsValue(value)) {

                        settingGroup.getBottomText().setRecommendValue(value);
                        break;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < settingGroup.getReceiptNo().getStringParams().size(); i++) {
                    if (settingGroup.getReceiptNo().getStringParams().get(i).containsValue(value)) {
                        settingGroup.getReceiptNo().setRecommendValue(value);
                        break;
                    }
                }

                break;
            case 3:
                for (int i = 0; i < settingGroup.getTotal().getStringParams().size(); i++) {
                    if (settingGroup.getTotal().getStringParams().get(i).containsValue(value)) {
                        settingGroup.getTotal().setRecommendValue(value);
                        Log.i("sliceeee", settingGroup.getTotal().getRecommendValue());
                        break;
                    }
                }
                break;
        }

    }

    /**
     * Asks the server to slice the model with the given parameter JSON. The reply goes to case 3
     * and a transport failure to case 4.
     */
    private void startSlicing(String slicingData) {


        if (progressDialog != null) {
            progressDialog.setMessage(getResources().getString(R.string.ready_to_slice));
        }


        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", AppContext.currentUser.getTitle());
        builder.add("printerId", AppContext.currentPrinterId);
        builder.add("modelFileId", modelFile.getFileId());
        builder.add("isCura", "true");
        builder.add("parameters", slicingData);
        HttpUtil.postForm(StlPrepareSettingActivity.this, builder, "/mobile/sliceing", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.obj = result;
                message.what = 3;
                handler.sendMessage(message);

            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(4);

            }
        });
    }

    /**
     * The second parameter request, with an explicit locale flag. Case 1 calls it with the flag
     * inverted, so the reply carries the other language's remarks.
     */
    private void loadSliceArguments(boolean isChinese) {


        String urlParam1 = "";
        String urlParam2 = "";

        urlParam1 = "?userId=" + AppContext.currentUser.getTitle();
        urlParam2 = "&printerId=" + printerId;
        // Both parameter requests post their reply as message 1. settingsLoaded, not the request,
        // tells case 1 which pass it is on.
        HttpUtil.getWithLocaleFlag("/mobile/listusersliceargument" + urlParam1 + urlParam2, isChinese, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                Message message = new Message();
                message.obj = result;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure posts case 2 with an empty body.
                Message message = new Message();
                message.obj = "";
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Asks the server to cancel slicing of this model on the current printer. The reply goes to
     * case 7; a transport failure goes to case 4, which also dismisses the progress dialog.
     */
    private void cancelSlicing() {
        String urlParam1 = "";
        String urlParam2 = "";
        String urlParam3 = "";

        urlParam1 = "?userId=" + AppContext.currentUser.getTitle();
        urlParam2 = "&printerId=" + AppContext.currentPrinterId;
        urlParam3 = "&modelFileId=" + modelFile.getFileId();
        HttpUtil.getWithLocale("/mobile/cancelslicing" + urlParam1 + urlParam2 + urlParam3, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String cancelSliceResult = response.body().string();
                Message message = new Message();
                message.obj = cancelSliceResult;
                message.what = 7;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(4);
            }
        });

    }

    /**
     * The first parameter request, sent through HttpUtil.getWithLocale without an explicit flag.
     * Case 1 parses its reply with settingsLoaded false.
     */
    private void loadSliceArgumentsDefault() {
        String urlParam1 = "";
        String urlParam2 = "";

        urlParam1 = "?userId=" + AppContext.currentUser.getTitle();
        urlParam2 = "&printerId=" + printerId;
        HttpUtil.getWithLocale("/mobile/listusersliceargument" + urlParam1 + urlParam2, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                Message message = new Message();
                message.obj = result;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "";
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Reads the intent and the locale, resets the static slice flags, builds both dialogs and
     * fills the model header. It then either fetches the parameters or shows cached ones. Because
     * it writes into views, initViews must run first.
     */
    private void initData() {

        // A zh_CN configuration gives true. zh_TW or en_US give false, so the English remark slot
        // is filled first.
        if (getResources().getConfiguration().locale.getCountry().contains("CN")) {
            isChineseLocale = true;
        } else {
            isChineseLocale = false;
        }
        // The static flags are reset here because they outlive any one instance of this screen.
        settingsLoaded = false;

        printerId = AppContext.currentPrinterId;
        sliceComplete = false;

        historyDao = new PrintHistoryDao(StlPrepareSettingActivity.this);
        sliceIdle = true;
        if (getIntent().getSerializableExtra("printerInfo") != null) {
            printer = (PrintItem) getIntent().getSerializableExtra("printerInfo");
        } else {
            // With no printerInfo extra, the app-wide current printer is used.
            printer = AppContext.currentPrinter;
        }

        // An extra of -1 counts as missing. With no extra, or with -1, deltaChange is 1; any other
        // value is kept, so 0.5 stays 0.5.
        if (getIntent().getFloatExtra("deltaChange", -1) != -1) {
            deltaChange = getIntent().getFloatExtra("deltaChange", 1);
        } else {
            deltaChange = 1;
        }
        // The lines below read modelFile's name and size, so the intent must carry the ModelFile
        // extra.
        if (getIntent().getSerializableExtra("ModelFile") != null) {

            modelFile = (ModelFile) getIntent().getSerializableExtra("ModelFile");


        }

        List<Map<String, String>> automs = new ArrayList<>();


        // Created hidden. queryPrinterStatus shows it on a start press, and its button opens
        // showCancelSliceDialog.
        progressDialog = DialogFactory.createProgressDialogWithButton(this, getResources().getString(R.string.please_wait), false, true, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCancelSliceDialog();
            }
        });

        loadingDialog = DialogFactory.createProgressDialog(this, getString(R.string.deal_with_it), true);

        // Names longer than 10 characters are cut to their first 10 plus "...": a 14-character
        // name shows as 10 characters and the ellipsis, while a 10-character name is shown whole.
        if (modelFile.getFileName().length() > 10) {

            String sub = modelFile.getFileName().substring(0, 10);
            modelNameText.setText(sub + "...");
        } else {
            modelNameText.setText(modelFile.getFileName());
        }
        modelInfoText.setText(modelFile.getFileSize());

        // Settings cached from an earlier visit take precedence over the printer's own, so edits
        // made here survive leaving and coming back.
        if (AppContext.printerSettings.containsKey(printer.getId())) {
            settingGroup = AppContext.printerSettings.get(printer.getId());
        } else {
            settingGroup = printer.getSettings();
        }
        // Ensures a SliceParams row exists for this printer. A missing one is created empty and
        // inserted, so later update calls have a row to change.
        sliceParams = new SliceParamsDao(StlPrepareSettingActivity.this).findByPrinterId(printer.getId());
        if (sliceParams == null) {
            Log.i("sliceeee", "null");
            sliceParams = new NewSliceParams();
            sliceParams.setPrinterId(printer.getId());
            SliceParamsDao sliceParamsDao = new SliceParamsDao(StlPrepareSettingActivity.this);
            sliceParamsDao.insert(sliceParams);
        }
        // Incomplete settings trigger the two-pass fetch, and only that path reaches
        // saveSliceParams. Complete settings are shown straight away without any request, so
        // remembered choices are not re-applied then.
        if (!settingGroup.isComplete()) {
            loadSliceArgumentsDefault();
        } else {
            refreshParamTexts();
        }

    }

    /**
     * Shows settingGroup in the views without a request. For support type and baseboard, it finds
     * the option whose value equals the recommended value and shows that option's label in the
     * device language: for [{A=1}, {B=2}] with recommended value 2, it shows B's label. The other
     * rows show their recommended values as they are.
     */
    private void refreshParamTexts() {
        for (int i = 0; i < settingGroup.getBottomText().getStringParams().size(); i++) {
            if (settingGroup.getBottomText().getStringParams().get(i).containsValue(settingGroup.getBottomText().getRecommendValue())) {
                // When the country lacks CN, the label comes from the English list at the same
                // index, so both lists must have the same length and order.
                for (String s : (getResources().getConfiguration().locale.getCountry().contains("CN")) ?
                        settingGroup.getBottomText().getStringParams().get(i).keySet() :
                        settingGroup.getBottomText().getEnStringParams().get(i).keySet()) {
                    supportTypeValue.setText(s);
                }
            }
        }
        for (int i = 0; i < settingGroup.getReceiptNo().getStringParams().size(); i++) {
            if (settingGroup.getReceiptNo().getStringParams().get(i).containsValue(settingGroup.getReceiptNo().getRecommendValue())) {
                for (String s : (getResources().getConfiguration().locale.getCountry().contains("CN")) ?
                        settingGroup.getReceiptNo().getStringParams().get(i).keySet() :
                        settingGroup.getReceiptNo().getEnStringParams().get(i).keySet()) {
                    baseboardValue.setText(s);
                }
            }
        }
        // Numeric rows show the cached recommended value, which onActivityResult keeps equal to
        // the text after every edit.
        layerThicknessValue.setText(settingGroup.getTopText().getRecommendValue());
        fillDensityValue.setText(settingGroup.getDate().getRecommendValue());
        printSpeedValue.setText(settingGroup.getPayment().getRecommendValue());
        sealLayerCountValue.setText(settingGroup.getBodyText().getRecommendValue());
        exosporiumCountValue.setText(settingGroup.getCustomer().getRecommendValue());
        supportAngleValue.setText(settingGroup.getTax().getRecommendValue());
        supportSurfaceLayerValue.setText(settingGroup.getPrintTime().getRecommendValue());
        bedTemperatureValue.setText(settingGroup.getSubtotal().getRecommendValue());
        fillCountValue.setText(settingGroup.getAddress().getRecommendValue());
        xyDistanceValue.setText(settingGroup.getFooter().getRecommendValue());
        zDistanceValue.setText(settingGroup.getHeader().getRecommendValue());
        emptyWalkSpeedValue.setText(settingGroup.getItems().getRecommendValue());
        bottomLayerSpeedValue.setText(settingGroup.getPhone().getRecommendValue());
        pumpbackDistanceValue.setText(settingGroup.getRowTwo().getRecommendValue());
        pumpbackSpeedValue.setText(settingGroup.getRowOne().getRecommendValue());
        printTemperatureValue.setText(settingGroup.getSignature().getRecommendValue());
        filamentDiameterValue.setText(settingGroup.getCashier().getRecommendValue());
        // This runs before bindListeners, so setChecked fires no listener and the panel visibility
        // has to be set by hand below.
        pumpbackSwitch.setChecked(settingGroup.getQrCode().isBooleanParams());
        if (settingGroup.getQrCode().isBooleanParams()) {
            pumpbackPanel.setVisibility(View.VISIBLE);
        } else {
            pumpbackPanel.setVisibility(View.GONE);
        }


    }

    /**
     * Binds every view field. It must run before initData, which writes into them.
     */
    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.prepare_setting_back_button);
        modelImage = (ImageView) findViewById(R.id.stl_prepare_model_image);
        modelNameText = (TextView) findViewById(R.id.tv_model_name);
        modelInfoText = (TextView) findViewById(R.id.tv_model_info);
        settingsPanel = (RelativeLayout) findViewById(R.id.stl_prepare_setting_panel);
        detailPanelToggle = (RelativeLayout) findViewById(R.id.prepare_setting_extend_button);
        mainPanel = (LinearLayout) findViewById(R.id.stl_prepare_main_panel);
        pumpbackPanel = (LinearLayout) findViewById(R.id.pumpback_panel);
        pumpbackSwitch = (SwitchCompat) findViewById(R.id.pumpback_switch);
        // The switch starts off until the settings say otherwise.
        pumpbackSwitch.setChecked(false);
        printButtonLayout = (TextView) findViewById(R.id.stl_prepare_print_layout);
        scrollView = (ScrollView) findViewById(R.id.stl_prepare_scrollview);
        layerThicknessLayout = (RelativeLayout) findViewById(R.id.rl_layer_thickness);
        fillDensityLayout = (RelativeLayout) findViewById(R.id.rl_fill_density);
        printSpeedLayout = (RelativeLayout) findViewById(R.id.rl_print_speed);
        supportTypeLayout = (RelativeLayout) findViewById(R.id.rl_support_type);
        baseboardLayout = (RelativeLayout) findViewById(R.id.rl_baseboard);
        sealLayerCountLayout = (RelativeLayout) findViewById(R.id.rl_seal_layer_count);
        exosporiumCountLayout = (RelativeLayout) findViewById(R.id.rl_exosporium_count);
        supportAngleLayout = (RelativeLayout) findViewById(R.id.rl_support_angle);
        supportSurfaceLayerLayout = (RelativeLayout) findViewById(R.id.rl_support_surface_layer);
        filamentDiameterLayout = (RelativeLayout) findViewById(R.id.rl_filament_diameter);
        bedTemperatureLayout = (RelativeLayout) findViewById(R.id.rl_bed_temperature);
        fillCountLayout = (RelativeLayout) findViewById(R.id.rl_fill_count);
        xyDistanceLayout = (RelativeLayout) findViewById(R.id.rl_xy_distance);
        zDistanceLayout = (RelativeLayout) findViewById(R.id.rl_z_distance);
        emptyWalkSpeedLayout = (RelativeLayout) findViewById(R.id.rl_empty_walk_speed);
        bottomLayerSpeedLayout = (RelativeLayout) findViewById(R.id.rl_bottom_layer_speed);
        pumpbackSpeedLayout = (RelativeLayout) findViewById(R.id.rl_pumpback_speed);
        pumpbackDistanceLayout = (RelativeLayout) findViewById(R.id.rl_pumpback_distance);
        printTemperatureLayout = (RelativeLayout) findViewById(R.id.rl_print_temperature);
        startPrintButton = (TextView) findViewById(R.id.stl_prepare_start_print);
        layerThicknessValue = (TextView) findViewById(R.id.tv_layer_thickness_value);
        fillDensityValue = (TextView) findViewById(R.id.tv_fill_density_value);
        printSpeedValue = (TextView) findViewById(R.id.tv_print_speed_value);
        supportTypeValue = (TextView) findViewById(R.id.tv_support_type_value);
        baseboardValue = (TextView) findViewById(R.id.tv_baseboard_value);
        sealLayerCountValue = (TextView) findViewById(R.id.tv_seal_layer_count_value);
        exosporiumCountValue = (TextView) findViewById(R.id.tv_exosporium_count_value);
        supportAngleValue = (TextView) findViewById(R.id.tv_support_angle_value);
        supportSurfaceLayerValue = (TextView) findViewById(R.id.tv_support_surface_layer_value);
        bedTemperatureValue = (TextView) findViewById(R.id.tv_bed_temperature_value);
        fillCountValue = (TextView) findViewById(R.id.tv_fill_count_value);
        xyDistanceValue = (TextView) findViewById(R.id.tv_xy_distance_value);
        zDistanceValue = (TextView) findViewById(R.id.tv_z_distance_value);
        emptyWalkSpeedValue = (TextView) findViewById(R.id.tv_empty_walk_speed_value);
        bottomLayerSpeedValue = (TextView) findViewById(R.id.tv_bottom_layer_speed_value);
        pumpbackDistanceValue = (TextView) findViewById(R.id.tv_pumpback_distance_value);
        pumpbackSpeedValue = (TextView) findViewById(R.id.tv_pumpback_speed_value);
        printTemperatureValue = (TextView) findViewById(R.id.tv_print_temperature_value);
        filamentDiameterValue = (TextView) findViewById(R.id.tv_filament_diameter_value);
        // The preview image comes from AppContext.modelImageUrl, not from modelFile.
        AppContext.getImageLoader().displayImage(AppContext.modelImageUrl, modelImage);
    }

    /**
     * Attached after initData, so setting the initial switch state does not trigger
     * onCheckedChanged.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        settingsPanel.setOnClickListener(this);
        detailPanelToggle.setOnClickListener(this);
        pumpbackSwitch.setOnCheckedChangeListener(this);
        layerThicknessLayout.setOnClickListener(this);
        fillDensityLayout.setOnClickListener(this);
        printSpeedLayout.setOnClickListener(this);
        supportTypeLayout.setOnClickListener(this);
        baseboardLayout.setOnClickListener(this);
        baseboardLayout.setOnClickListener(this);
        sealLayerCountLayout.setOnClickListener(this);
        exosporiumCountLayout.setOnClickListener(this);
        supportAngleLayout.setOnClickListener(this);
        supportSurfaceLayerLayout.setOnClickListener(this);
        bedTemperatureLayout.setOnClickListener(this);
        fillCountLayout.setOnClickListener(this);
        xyDistanceLayout.setOnClickListener(this);
        zDistanceLayout.setOnClickListener(this);
        emptyWalkSpeedLayout.setOnClickListener(this);
        bottomLayerSpeedLayout.setOnClickListener(this);
        pumpbackSpeedLayout.setOnClickListener(this);
        pumpbackDistanceLayout.setOnClickListener(this);
        printTemperatureLayout.setOnClickListener(this);
        filamentDiameterLayout.setOnClickListener(this);
        printButtonLayout.setOnClickListener(this);
        startPrintButton.setOnClickListener(this);
    }

    /**
     * The heater readings of a listprinterstatus reply (rows.temperature), for the printing
     * screen. ModelDetailsActivity and ChoosePrinterActivity read them here too.
     */
    static HeatingState readHeatingState(JSONObject temperature) throws JSONException {
        // An empty temperature object returns a HeatingState on which no setter has been called.
        HeatingState heatingState = new HeatingState();
        if (temperature.length() > 0) {
            // getString returns the value's JSON text, which is "null" for a JSON null. The
            // substring test therefore also skips an object that holds a null anywhere inside it.
            if (!temperature.getString("bed").contains("null")) {
                JSONObject bed = temperature.getJSONObject("bed");
                if (bed.length() > 0) {
                    // bed: actual becomes the peak temperature and target the target temperature.
                    // A non-numeric string makes Float.parseFloat throw NumberFormatException.
                    heatingState.setPeakTemperature(Float.parseFloat(bed.getString("actual")));
                    heatingState.setTargetTemperature(Float.parseFloat(bed.getString("target")));
                }
            }
            if (!temperature.getString("tool0").contains("null")) {
                JSONObject tool0 = temperature.getJSONObject("tool0");
                if (tool0.length() > 0) {
                    // tool0: actual goes to the low temperature and target to the mid temperature.
                    heatingState.setLowTemperature(Float.parseFloat(tool0.getString("actual")));
                    heatingState.setMidTemperature(Float.parseFloat(tool0.getString("target")));
                }
            }
            if (!temperature.getString("tool1").contains("null")) {
                JSONObject tool1 = temperature.getJSONObject("tool1");
                if (tool1.length() > 0) {
                    // tool1: actual goes to temperature and target to the high temperature.
                    heatingState.setTemperature(Float.parseFloat(tool1.getString("actual")));
                    heatingState.setHighTemperature(Float.parseFloat(tool1.getString("target")));
                }
            } else {
                // Without a second tool, both of its fields are -1. bed and tool0 have no such
                // fallback and keep whatever HeatingState starts with.
                heatingState.setTemperature(-1);
                heatingState.setHighTemperature(-1);
            }

        }
        return heatingState;
    }

    /**
     * Records the print of this model on the server. Both the reply (case 8) and a failure (case
     * 9) go on to open the print screen.
     */
    private void createPrintHistory() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", AppContext.currentUser.getTitle());
        builder.add("modelFileId", modelFile.getFileId());
        HttpUtil.postForm(StlPrepareSettingActivity.this, builder, "/mobile/createprinthistory", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.obj = result;
                message.what = 8;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "";
                message.what = 9;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * A status check with two modes. Before the slice is complete, it shows the progress dialog
     * and asks at once. Once sliceComplete is true, it asks after a 5-second wait on a new thread,
     * unless a cancel has ended the flow. Replies go to case 6 and failures to case 4.
     */
    private void queryPrinterStatus() {

        if (!sliceComplete) {
            // In the shown flow this branch is reached only from the start press, on the main
            // thread. Case 5, case 6 and pollSliceResult call this method only with sliceComplete
            // true.
            progressDialog.show();

            String urlParam1 = "";
            String urlParam2 = "";

            urlParam1 = "?userId=" + AppContext.currentUser.getTitle();
            urlParam2 = "&printerId=" + AppContext.currentPrinterId;
            HttpUtil.getWithLocale("/mobile/listprinterstatus" + urlParam1 + urlParam2, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();


                    Message message = new Message();
                    message.obj = result;
                    message.what = 6;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("连接失败", "yes");
                    Message message = new Message();
                    message.obj = "";
                    message.what = 4;
                    handler.sendMessage(message);
                }
            });
        } else {
            // A successful cancel leaves sliceIdle and sliceCancelled both true, and this branch
            // then stops the status loop. sliceCancelled is set true only by a successful cancel
            // and false by a failed one or by the start button.
            if (sliceIdle && sliceCancelled) {

            } else {
                // A new thread per check keeps the 5-second sleep off the main thread; the request
                // reports back through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        String urlParam1 = "";
                        String urlParam2 = "";

                        urlParam1 = "?userId=" + AppContext.currentUser.getTitle();
                        urlParam2 = "&printerId=" + AppContext.currentPrinterId;


                        try {
                            // An interrupted sleep only logs, and the request is made at once.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        HttpUtil.getWithLocale("/mobile/listprinterstatus" + urlParam1 + urlParam2, new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String result = response.body().string();


                                Message message = new Message();
                                message.obj = result;
                                message.what = 6;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.i("连接失败", "yes");
                                Message message = new Message();
                                message.obj = "";
                                message.what = 4;
                                handler.sendMessage(message);
                            }
                        });
                    }
                }).start();
            }

        }
    }


    /**
     * Flattens each option list into one label-to-value map: [{A=1}, {B=2}] becomes {A=1, B=2}.
     * Only the name-keyed lists are used, and when two options share a label the later value wins.
     */
    private void buildParamMaps() {
        PrintParams receiptNoParams = settingGroup.getReceiptNo();

        baseboardMap = new HashMap<>();
        List<Map<String, String>> baseBoards = receiptNoParams.getStringParams();
        for (int i = 0; i < baseBoards.size(); i++) {
            for (String s : baseBoards.get(i).keySet()) {
                String content = baseBoards.get(i).get(s);
                Log.i("基板", s + content);
                baseboardMap.put(s, content);
            }
        }

        PrintParams bottomTextParams = settingGroup.getBottomText();
        supportTypeMap = new HashMap<>();
        List<Map<String, String>> supportTypes = bottomTextParams.getStringParams();
        for (int j = 0; j < supportTypes.size(); j++) {
            for (String s : supportTypes.get(j).keySet()) {
                String content = supportTypes.get(j).get(s);
                Log.i("支撑角度", s + content);
                supportTypeMap.put(s, content);
            }
        }

        PrintParams totalParams = settingGroup.getTotal();
        bedTypeMap = new HashMap<>();
        List<Map<String, String>> bedTypes = totalParams.getStringParams();
        for (int k = 0; k < bedTypes.size(); k++) {
            for (String s : bedTypes.get(k).keySet()) {
                String content = bedTypes.get(k).get(s);
                Log.i("支撑角度", s + content);
                bedTypeMap.put(s, content);
            }
        }
    }

    /**
     * Builds the slicing parameters as a JSON object keyed by number strings from 0 to 27. Numeric
     * parameters come from the shown texts, option parameters from their recommended values, and
     * the pumpback keys depend on the panel's visibility. startSlicing sends the resulting text.
     */
    private String buildSliceDataJson() throws JSONException {
        JSONObject slicData = new JSONObject("{}");
        // Float-to-string concatenation: deltaChange 1 gives "1.0" and 0.5 gives "0.5".
        slicData.put("0", deltaChange + "");
        slicData.put("1", layerThicknessValue.getText().toString());
        slicData.put("2", bottomLayerSpeedValue.getText().toString());
        slicData.put("3", fillDensityValue.getText().toString());
        slicData.put("4", printSpeedValue.getText().toString());
        slicData.put("5", bedTemperatureValue.getText().toString());

        // A visible panel sends the pumpback texts and flag 1 in key 18; a gone panel sends 0 for
        // all three. Any other visibility leaves keys 6, 7 and 18 out.
        if (pumpbackPanel.getVisibility() == View.VISIBLE) {
            slicData.put("6", pumpbackSpeedValue.getText().toString());
            slicData.put("7", pumpbackDistanceValue.getText().toString());
            slicData.put("18", 1);
        } else if (pumpbackPanel.getVisibility() == View.GONE) {
            slicData.put("6", 0);
            slicData.put("7", 0);
            slicData.put("18", 0);
        }
        // Option parameters send the value, not the label that the views show.
        slicData.put("8", settingGroup.getBottomText().getRecommendValue());
        slicData.put("9", settingGroup.getReceiptNo().getRecommendValue());


        slicData.put("10", sealLayerCountValue.getText().toString());
        slicData.put("11", exosporiumCountValue.getText().toString());
        slicData.put("12", supportAngleValue.getText().toString());
        slicData.put("13", supportSurfaceLayerValue.getText().toString());
        slicData.put("14", fillCountValue.getText().toString());
        slicData.put("15", xyDistanceValue.getText().toString());
        slicData.put("16", zDistanceValue.getText().toString());
        slicData.put("17", emptyWalkSpeedValue.getText().toString());
        slicData.put("19", printTemperatureValue.getText().toString());
        slicData.put("20", settingGroup.getTotal().getRecommendValue());
        // Keys 21 to 25 have no row on this screen and always carry the value parsed from the
        // server.
        slicData.put("21", settingGroup.getLogo().getRecommendValue());
        slicData.put("22", settingGroup.getDiscount().getRecommendValue());
        slicData.put("23", settingGroup.getSerial().getRecommendValue());
        slicData.put("24", settingGroup.getBarcode().getRecommendValue());
        slicData.put("25", settingGroup.getNote().getRecommendValue());
        slicData.put("26", filamentDiameterValue.getText().toString());
        // StoreName is set only when the reply has a non-empty machineCenterIsZero object.
        slicData.put("27",settingGroup.getStoreName().isBooleanParams()?"1":"0");

        Log.i("slicData", slicData.toString());
        return slicData.toString();
    }

    /**
     * The confirm dialog behind the progress dialog's button. Before slicing completes, confirming
     * sends cancelSlicing.
     */
    private void showCancelSliceDialog() {
        String msg = "";
        DialogInterface.OnClickListener onClickListener = null;
        if (!sliceComplete) {
            msg = getString(R.string.cancel_slice_warning);
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelSlicing();
                }
            };
        } else {
            // After the slice is done, the dialog only warns: confirming does nothing, so the
            // status polling and the print start go on.
            msg = getString(R.string.cancel_slice_when_slice_complete_warning);
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                }
            };
        }
        AlertDialog.Builder builder = DialogFactory.createHtmlDialog(this, msg, onClickListener);
        builder.show();
    }

    /**
     * Runs after the second parameter reply. It re-applies the remembered bed type, support type
     * and baseboard from sliceParams through applySliceValue, which ignores values missing from
     * the current options. It then shows the support and baseboard labels and writes support type
     * and baseboard back.
     */
    private void saveSliceParams() {

        // A stored bed type is applied only when it is non-empty. Bed type has no label on this
        // screen and is not written back below.
        if (sliceParams.getBedType() != null) {
            if (sliceParams.getBedType().length() != 0) {
                applySliceValue(sliceParams.getBedType(), 3);
            }
        }

        // Both branches show the label for the current support type; only a non-empty stored
        // choice first replaces the recommended value.
        if (sliceParams.getSupportType() != null
                && sliceParams.getSupportType().length() != 0) {
            applySliceValue(sliceParams.getSupportType(), 1);
            for (int i = 0; i < settingGroup.getBottomText().getStringParams().size(); i++) {
                if (settingGroup.getBottomText().getStringParams().get(i).containsValue(settingGroup.getBottomText().getRecommendValue())) {
                    for (String s : (getResources().getConfiguration().locale.getCountry().contains("CN")) ?
                            settingGroup.getBottomText().getStringParams().get(i).keySet() :
                            settingGroup.getBottomText().getEnStringParams().get(i).keySet()) {
                        supportTypeValue.setText(s);
                    }
                }
            }
        } else {
            for (int i = 0; i < settingGroup.getBottomText().getStringParams().size(); i++) {
                if (settingGroup.getBottomText().getStringParams().get(i).containsValue(settingGroup.getBottomText().getRecommendValue())) {
                    for (String s : (getResources().getConfiguration().locale.getCountry().contains("CN")) ?
                            settingGroup.getBottomText().getStringParams().get(i).keySet() :
                            settingGroup.getBottomText().getEnStringParams().get(i).keySet()) {
                        supportTypeValue.setText(s);
                    }
                }
            }
        }
        // Main board stores the baseboard value and is handled like support type above.
        if (sliceParams.getMainBoard() != null
                && sliceParams.getMainBoard().length() != 0) {
            applySliceValue(sliceParams.getMainBoard(), 2);
            for (int i = 0; i < settingGroup.getReceiptNo().getStringParams().size(); i++) {
                if (settingGroup.getReceiptNo().getStringParams().get(i).containsValue(settingGroup.getReceiptNo().getRecommendValue())) {
                    for (String s : (getResources().getConfiguration().locale.getCountry().contains("CN")) ?
                            settingGroup.getReceiptNo().getStringParams().get(i).keySet() :
                            settingGroup.getReceiptNo().getEnStringParams().get(i).keySet()) {
                        baseboardValue.setText(s);
                    }
                }
            }
        } else {

            for (int i = 0; i < settingGroup.getReceiptNo().getStringParams().size(); i++) {
                if (settingGroup.getReceiptNo().getStringParams().get(i).containsValue(settingGroup.getReceiptNo().getRecommendValue())) {
                    for (String s : (getResources().getConfiguration().locale.getCountry().contains("CN")) ?
                            settingGroup.getReceiptNo().getStringParams().get(i).keySet() :
                            settingGroup.getReceiptNo().getEnStringParams().get(i).keySet()) {
                        baseboardValue.setText(s);
                    }
                }
            }
        }


        // Writes back what is now current, so a stored choice missing from the new options is
        // replaced by the server's recommended value.
        sliceParams.setSupportType(settingGroup.getBottomText().getRecommendValue());
        sliceParams.setMainBoard(settingGroup.getReceiptNo().getRecommendValue());
        new SliceParamsDao(StlPrepareSettingActivity.this).update(sliceParams);
    }

    /**
     * One slice-result check on a new thread. While a slice is outstanding and unfinished, it
     * sleeps 5 seconds and then asks for the result; the answer arrives in case 5, which may call
     * this method again. With sliceIdle false and sliceComplete true, it hands over to
     * queryPrinterStatus. With sliceIdle true, it does nothing.
     */
    public void pollSliceResult() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String urlParam1 = "";
                String urlParam2 = "";
                String urlParam3 = "";
                urlParam1 = "?userId=" + AppContext.currentUser.getTitle();
                urlParam2 = "&printerId=" + AppContext.currentPrinterId;
                urlParam3 = "&modelFileId=" + modelFile.getFileId();
                // Reads the dialog state from this worker thread, for logging only.
                boolean isProgressShow = progressDialog.isShowing();
                Log.i("对话框是否显示", isProgressShow ? "yes" : "no");

                // sliceIdle true, set by a failure, a cancel or completion, ends this chain
                // without a request.
                if (!sliceIdle) {
                    if (!sliceComplete) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A cancel or failure during the wait has set sliceIdle: no request then.
                        if (sliceIdle) {
                            return;
                        }


                        // Asks listsliceresult for this user, printer and model. The reply goes to
                        // case 5 and a transport failure to case 4.
                        HttpUtil.getWithLocale("/mobile/listsliceresult" + urlParam1 + urlParam2 + urlParam3, new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String result = response.body().string();


                                Message message = new Message();
                                message.obj = result;
                                message.what = 5;
                                handler.sendMessage(message);


                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                handler.sendEmptyMessage(4);

                            }
                        });

                    } else {
                        // Called from this worker thread. With sliceComplete true,
                        // queryPrinterStatus takes its delayed branch and does not touch the
                        // dialog.
                        queryPrinterStatus();
                    }
                }

            }
        }).start();

    }

    /**
     * Takes the editor's result for the row that opened it. The request codes match onClick: 0 to
     * 17 in row order, and 24 for filament diameter. Numeric rows copy paramsResult into the text
     * and the recommended value and store the paramsDatas list. Support type and baseboard receive
     * a label and map it back to a value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result intent, nothing changes.
        if (data != null) {
            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK) {
                        // The text and the recommended value get the same string; the text is what
                        // buildSliceDataJson sends.
                        layerThicknessValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getTopText().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        // paramsDatas, the editor's value list, replaces the stored list, so the
                        // next time the editor opens it starts from this list.
                        settingGroup.getTopText().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 1:
                    if (resultCode == RESULT_OK) {
                        fillDensityValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getDate().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getDate().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        Log.i("推荐数据", data.getStringExtra("paramsResult").toString());
                        printSpeedValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getPayment().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getPayment().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 3:
                    if (resultCode == RESULT_OK) {
                        // The view shows the chosen label. The loop finds the option whose label,
                        // in the device language's list, equals it and applies that option's
                        // value: choosing label B from [{A=1}, {B=2}] sets the recommended value
                        // to 2. An unknown label leaves the value unchanged, while the text still
                        // shows the label.
                        supportTypeValue.setText(data.getStringExtra("paramsResult").toString());
                        for (int i = 0; i < settingGroup.getBottomText().getStringParams().size(); i++) {
                            if (getResources().getConfiguration().locale.getCountry().contains("CN")) {
                                if (settingGroup.getBottomText().getStringParams().get(i).containsKey(
                                        data.getStringExtra("paramsResult").toString())) {
                                    for (String s : settingGroup.getBottomText().getStringParams().get(i).keySet()) {
                                        applySliceValue(settingGroup.getBottomText().getStringParams().get(i).get(s), 1);
                                    }
                                }
                            } else {
                                if (settingGroup.getBottomText().getEnStringParams().get(i).containsKey(
                                        data.getStringExtra("paramsResult").toString())) {
                                    for (String s : settingGroup.getBottomText().getEnStringParams().get(i).keySet()) {
                                        applySliceValue(settingGroup.getBottomText().getEnStringParams().get(i).get(s), 1);
                                    }
                                }
                            }
                        }


                        // The chosen support type value is remembered for this printer.
                        sliceParams.setSupportType(settingGroup.getBottomText().getRecommendValue());
                        SliceParamsDao sliceParamsDao = new SliceParamsDao(StlPrepareSettingActivity.this);
                        sliceParamsDao.update(sliceParams);
                    }
                    break;
                case 4:
                    if (resultCode == RESULT_OK) {
                        // The same label-to-value mapping for the baseboard, remembered as the
                        // main board.
                        baseboardValue.setText(data.getStringExtra("paramsResult").toString());
                        for (int i = 0; i < settingGroup.getReceiptNo().getStringParams().size(); i++) {
                            if (getResources().getConfiguration().locale.getCountry().contains("CN")) {
                                if (settingGroup.getReceiptNo().getStringParams().get(i).containsKey(
                                        data.getStringExtra("paramsResult").toString())) {
                                    for (String s : settingGroup.getReceiptNo().getStringParams().get(i).keySet()) {
                                        applySliceValue(settingGroup.getReceiptNo().getStringParams().get(i).get(s), 2);
                                    }
                                }
                            } else {
                                if (settingGroup.getReceiptNo().getEnStringParams().get(i).containsKey(
                                        data.getStringExtra("paramsResult").toString())) {
                                    for (String s : settingGroup.getReceiptNo().getEnStringParams().get(i).keySet()) {
                                        applySliceValue(settingGroup.getReceiptNo().getEnStringParams().get(i).get(s), 2);
                                    }
                                }
                            }
                        }


                        sliceParams.setMainBoard(settingGroup.getReceiptNo().getRecommendValue());
                        SliceParamsDao sliceParamsDao = new SliceParamsDao(StlPrepareSettingActivity.this);
                        sliceParamsDao.update(sliceParams);
                    }
                    break;
                case 5:
                    if (resultCode == RESULT_OK) {
                        sealLayerCountValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getBodyText().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getBodyText().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 6:
                    if (resultCode == RESULT_OK) {
                        exosporiumCountValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getCustomer().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getCustomer().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 7:
                    if (resultCode == RESULT_OK) {
                        supportAngleValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getTax().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getTax().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 8:
                    if (resultCode == RESULT_OK) {
                        supportSurfaceLayerValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getPrintTime().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getPrintTime().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 9:
                    if (resultCode == RESULT_OK) {
                        bedTemperatureValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getSubtotal().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getSubtotal().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 10:
                    if (resultCode == RESULT_OK) {
                        fillCountValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getAddress().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getAddress().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 11:
                    if (resultCode == RESULT_OK) {
                        xyDistanceValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getFooter().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getFooter().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 12:
                    if (resultCode == RESULT_OK) {
                        zDistanceValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getHeader().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getHeader().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 13:
                    if (resultCode == RESULT_OK) {
                        emptyWalkSpeedValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getItems().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getItems().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 14:
                    if (resultCode == RESULT_OK) {
                        bottomLayerSpeedValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getPhone().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getPhone().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 15:
                    if (resultCode == RESULT_OK) {
                        pumpbackSpeedValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getRowOne().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getRowOne().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 16:
                    if (resultCode == RESULT_OK) {
                        pumpbackDistanceValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getRowTwo().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getRowTwo().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 17:
                    if (resultCode == RESULT_OK) {
                        printTemperatureValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getSignature().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getSignature().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                // Request code 24 is the filament diameter row.
                case 24:
                    if (resultCode == RESULT_OK) {
                        filamentDiameterValue.setText(data.getStringExtra("paramsResult").toString());
                        settingGroup.getCashier().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        settingGroup.getCashier().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the pumpback rows when the switch turns on and hides them when it turns off.
     * buildSliceDataJson reads this visibility, not the stored pumpback flag.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            pumpbackPanel.setVisibility(View.VISIBLE);
            // Posted, so the scroll happens after the layout pass has measured the newly visible
            // panel.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else {
            pumpbackPanel.setVisibility(View.GONE);
        }
    }

    /**
     * One switch for all clicks: navigation between the main and settings panels, the start
     * button, one editor launch per parameter row, and the pumpback toggle.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.prepare_setting_back_button:
                // Settings are cached before finishing. The visibility changes after finish()
                // still run but do not stop it.
                AppContext.printerSettings.put(printer.getId(), settingGroup);
                finish();
                mainPanel.setVisibility(View.VISIBLE);
                settingsPanel.setVisibility(View.GONE);
                break;
            case R.id.prepare_setting_extend_button:
                mainPanel.setVisibility(View.GONE);
                settingsPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.stl_prepare_setting_panel:
                mainPanel.setVisibility(View.VISIBLE);
                settingsPanel.setVisibility(View.GONE);
                break;
            case R.id.stl_prepare_start_print:
                // These flags are reset so the first "Operational" reply starts a new slice.
                sliceIdle = true;
                sliceComplete = false;
                sliceCancelled = false;
                // Because sliceComplete was just cleared, this shows the progress dialog and
                // checks the printer at once.
                queryPrinterStatus();
                break;
            case R.id.rl_layer_thickness:
                // The editor opens only when isCanCustomEdit() returns false; otherwise a
                // not-customizable toast is shown. The same test guards every row below.
                if (!settingGroup.getTopText().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getTopText());
                    // The request code tells onActivityResult which slot and view to update; each
                    // row uses its own.
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_fill_density:
                if (!settingGroup.getDate().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getDate());
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_print_speed:
                if (!settingGroup.getPayment().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getPayment());
                    startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_support_type:
                if (!settingGroup.getBottomText().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getBottomText());
                    startActivityForResult(intent, 3);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_baseboard:
                if (!settingGroup.getReceiptNo().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getReceiptNo());
                    startActivityForResult(intent, 4);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_seal_layer_count:
                if (!settingGroup.getBodyText().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getBodyText());
                    startActivityForResult(intent, 5);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_exosporium_count:
                if (!settingGroup.getCustomer().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getCustomer());
                    startActivityForResult(intent, 6);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_support_angle:
                if (!settingGroup.getTax().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getTax());
                    startActivityForResult(intent, 7);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_support_surface_layer:
                if (!settingGroup.getPrintTime().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getPrintTime());
                    startActivityForResult(intent, 8);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_bed_temperature:
                if (!settingGroup.getSubtotal().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getSubtotal());
                    startActivityForResult(intent, 9);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_fill_count:
                if (!settingGroup.getAddress().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getAddress());
                    startActivityForResult(intent, 10);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_xy_distance:
                if (!settingGroup.getFooter().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getFooter());
                    startActivityForResult(intent, 11);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_z_distance:
                if (!settingGroup.getHeader().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getHeader());
                    startActivityForResult(intent, 12);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_empty_walk_speed:
                if (!settingGroup.getItems().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getItems());
                    startActivityForResult(intent, 13);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_bottom_layer_speed:
                if (!settingGroup.getPhone().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getPhone());
                    startActivityForResult(intent, 14);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_pumpback_speed:
                if (!settingGroup.getRowOne().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getRowOne());
                    startActivityForResult(intent, 15);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_pumpback_distance:
                if (!settingGroup.getRowTwo().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getRowTwo());
                    startActivityForResult(intent, 16);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_print_temperature:
                if (!settingGroup.getSignature().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getSignature());
                    startActivityForResult(intent, 17);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_filament_diameter:
                if (!settingGroup.getCashier().isCanCustomEdit()) {
                    intent = new Intent(this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", settingGroup.getCashier());
                    startActivityForResult(intent, 24);
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.stl_prepare_print_layout:
                // The pumpback toggle is allowed under the same isCanCustomEdit() test as the
                // rows.
                if (!settingGroup.getQrCode().isCanCustomEdit()) {
                    dialogBuilder = DialogFactory.createHtmlDialog(StlPrepareSettingActivity.this, "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }
                            // Uploads the inverse of the current flag as a string. The stored flag
                            // and the switch change only when case 10 sees success.
                            uploadSliceParameter(settingGroup.getQrCode().isBooleanParams() ? "false" : "true", 25, "23");
                        }
                    });
                    // The message asks to disable pumpback when it is on and to enable it when it
                    // is off.
                    dialogBuilder.setMessage(settingGroup.getQrCode().isBooleanParams() ? getString(R.string.disenable_pumpback) : getString(R.string.enable_pumpback));
                    dialogBuilder.show();
                } else {
                    Toast.makeText(this, getString(R.string.not_able_to_customize), Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * initViews, initData and bindListeners run in this order: initData writes into the views, and
     * listeners are attached only after the initial values are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stl_prepare_setting);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Back caches the settings under the printer id and finishes; the event is still passed to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppContext.printerSettings.put(printer.getId(), settingGroup);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }


}
