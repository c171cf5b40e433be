/*
 * Shows and edits the slicing settings of one networked 3D printer, held in a PrintConfig that
 * comes either from AppContext.printerSettings or from the PrintItem passed in the intent. When
 * that config is not complete, a first GET fills every slot from the server's parameter lists. A
 * second GET, sent with the opposite language flag, fills the other remark field, and then the bed
 * type, main board and support type stored through SliceParamsDao are applied. Network replies
 * reach the screen only through messageHandler, keyed by msg.what. Row taps open editor screens
 * whose request codes onActivityResult maps back to a slot, and the centre-zero switch changes on
 * the server before it flips locally; leaving returns the config and caches it.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.model.PrintParams;
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.model.PrintConfig;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.db.NetPrinterDao;
import com.brirevan.tdprinter.db.SliceParamsDao;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.generator.bean.NetPrinter;
import com.brirevan.tdprinter.generator.bean.NewSliceParams;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetPrinterEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The printer being edited, read from the "printerData" intent extra in initData. Its id keys
     * the database lookups, both server queries and the AppContext cache written on exit.
     */
    private PrintItem printerInfo;
    private TextView nameText;
    private TextView snText;
    /**
     * Default camera serial for this printer. initData loads it from the NetPrinter row, and a
     * "defaultSn" result from CameraListActivity replaces it; only a non-empty value is shown or
     * saved.
     */
    private String sn;
    private TextView bedTypeText;
    private TextView headCountText;
    private TextView depthText;
    private TextView widthText;
    private TextView heightText;
    private TextView nozzleText;
    private TextView centerZeroLayout;
    private LinearLayout confirmLayout;
    private LinearLayout backLayout;
    private RelativeLayout bedTypeLayout;
    private RelativeLayout headCountLayout;
    private RelativeLayout depthLayout;
    private RelativeLayout widthLayout;
    private RelativeLayout heightLayout;
    private RelativeLayout nozzleLayout;
    private SwitchCompat centerZeroSwitch;
    /**
     * False until the first parameter reply has been parsed. It decides whether a what-1 reply
     * builds every slot or only fills the second-language remarks, and whether the handler then
     * sends the follow-up query or applies the stored choices.
     */
    private boolean loaded;
    /**
     * True when the locale's country contains "CN". For example zh_CN gives true, while en_US and
     * zh_TW give false. It decides which remark field each of the two replies fills.
     */
    private boolean isChinese;

    /**
     * Row that opens CameraListActivity; its result comes back under request code 99.
     */
    private RelativeLayout cameraLayout;

    /**
     * Once the screen is left, this object is put into AppContext.printerSettings. Later visits
     * take it from there instead of from the printer's own settings.
     */
    private PrintConfig sliceSettings;

    /**
     * Created once in initData, shown when a centre-zero change is confirmed, and dismissed by
     * handler cases 3, 4 and 12.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt on every tap of the centre-zero row, so its message always matches the flag at the
     * time of the tap.
     */
    private AlertDialog.Builder alertBuilder;
    /**
     * Filled by the what-1 handler: each bed type's display name from the "name" list is mapped to
     * its value. A later entry with the same name overwrites an earlier one.
     */
    private Map<String, String> valueMap;
    /**
     * Choices stored for this printer: bed type, main board and support type. initData makes sure
     * a row exists, so the later update calls always have a row to change.
     */
    private NewSliceParams sliceParams;
    /**
     * Local row holding the default camera serial. It is null until a serial is first saved for
     * this printer, and code 99 in onActivityResult then inserts it.
     */
    private NetPrinter netPrinter;

    /**
     * Posts one custom slicing value as a form. The reply goes to messageHandler as what 3, or as
     * what 4 on a transport failure. Only the centre-zero confirmation calls it, passing "true" or
     * "false" as the value and the slot's edit index as the type.
     */
    private void postSliceParameter(final String itemValue, final int index, final String sliceType) {
        FormBody.Builder paramMap = new FormBody.Builder();
        // The current user's title is sent as userId, as in both GET queries. printerId here comes
        // from AppContext.currentPrinterId, whereas the GET queries build it from
        // printerInfo.getId().
        paramMap.add("userId", AppContext.currentUser.getTitle());
        paramMap.add("printerId", AppContext.currentPrinterId);
        paramMap.add("value", itemValue);
        paramMap.add("type", sliceType);
        HttpUtil.postForm(this, paramMap, "/mobile/createcustomsliceparameters", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole reply. OkHttp also calls onResponse for HTTP
                // error statuses, so such a body reaches case 3 too and is parsed there like any
                // other reply.
                String bodyString = response.body().string();
                // The reply is only passed on, not handled here, so every view and state change
                // after the post happens inside messageHandler.
                Message msg = new Message();
                msg.obj = bodyString;
                msg.what = 3;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure only dismisses the dialog and shows the network toast. The
                // StoreName flag and the switch keep their old state, so the user can simply tap
                // again.
                messageHandler.sendEmptyMessage(4);
            }
        });
    }


    /**
     * Makes type the recommended value of one choice slot. Index 1 is the Total slot (bed types),
     * 2 is ReceiptNo (base boards) and 3 is BottomText (support types); any other index does
     * nothing. It matches on values, not display names, in the list built from the "name" fields.
     * With [{A=v1}, {C=v2}] and type "v2", the second entry matches and recommendValue becomes
     * "v2". With "v9" nothing matches and recommendValue is left unchanged.
     */
    private void selectSliceValue(String type, int index) {
        switch (index) {
            case 1:
                for (int i = 0; i < sliceSettings.getTotal().getStringParams().size(); i++) {

                    // Each entry is a map with a single entry of display name to value, so
                    // containsValue tests that one value.
                    if (sliceSettings.getTotal().getStringParams().get(i).containsValue(type)) {
                        Log.i("sliceeee", "genghuan");
                        sliceSettings.getTotal().setRecommendValue(type);
                        // Returning here keeps the first match, so a later entry holding the same
                        // value is never reached.
                        return;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < sliceSettings.getReceiptNo().getStringParams().size(); i++) {

                    if (sliceSettings.getReceiptNo().getStringParams().get(i).containsValue(type)) {

                        sliceSettings.getReceiptNo().setRecommendValue(type);
                        return;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < sliceSettings.getBottomText().getStringParams().size(); i++) {

                    if (sliceSettings.getBottomText().getStringParams().get(i).containsValue(type)) {

                        sliceSettings.getBottomText().setRecommendValue(type);
                        return;
                    }
                }
                break;
        }


    }

    /**
     * 获取3D打印机切片参数
     */
    private void fetchSliceArguments(final boolean isChinese) {
        // Builds the same query as loadSliceArguments, but the caller chooses the language flag.
        // The what-1 handler calls it once, with !isChinese, after its first parse. Because loaded
        // is true by then, this reply only fills the remark field of the other language and then
        // leads to applyDefaultSlice.
        String uri = "/mobile/listusersliceargument";
        uri += "?userId=" + AppContext.currentUser.getTitle();
        uri += "&printerId=" + printerInfo.getId();
        // The reply is handled by the same what-1 case as the first query; only the loaded field
        // tells the two replies apart.
        HttpUtil.getWithLocaleFlag(uri, isChinese, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                Message msg = new Message();
                msg.obj = bodyString;
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failure becomes what 2, which the handler ignores. The second-language remarks
                // then stay unset and applyDefaultSlice does not run, although the slots built
                // from the first reply stay in place.
                Message msg = new Message();
                msg.obj = "";
                msg.what = 2;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 获得3D打印机的切片参数以及参数的可使用情况
     */

    private void loadSliceArguments() {
        // First of the two parameter queries. initData sends it only when the config is not
        // complete, and its reply reaches case 1 while loaded is still false, so that reply builds
        // every slot.
        String uri = "/mobile/listusersliceargument";
        uri += "?userId=" + AppContext.currentUser.getTitle();
        uri += "&printerId=" + printerInfo.getId();
        // getWithLocale is given no language flag. fetchSliceArguments instead calls
        // getWithLocaleFlag with an explicit one.
        HttpUtil.getWithLocale(uri, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                Message msg = new Message();
                msg.obj = bodyString;
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failure sends what 2 with an empty body. Case 2 does nothing, so the rows keep
                // whatever they already show and no second query is made.
                Message msg = new Message();
                msg.obj = "";
                msg.what = 2;
                messageHandler.sendMessage(msg);
            }
        });
    }


    /**
     * 获取3D打印机切片参数成功或失败的回调
     */
    private Handler messageHandler = new Handler() {
        // The handler is created with the looper of the thread that constructs the activity, so
        // every view change after a network reply happens here. what 1 is a parameter list, 2 its
        // failure, 3 the reply to a change posted by postSliceParameter, and 4 (its network
        // failure) and 12 show a network failure toast.
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the reply body for what 1 and what 3. The other cases read nothing
            // from the message except its what code.
            switch (msg.what) {
                case 1:
                    try {
                        // The reply must be a JSON object holding one object per parameter key. A
                        // missing key makes getJSONObject throw, and the catch below then skips
                        // every later key, the valueMap fill, the follow-up query and
                        // applyDefaultSlice. Slots set before the failing key keep their new
                        // values.
                        String message = msg.obj.toString();
                        JSONObject jsonRes = new JSONObject(message);
                        // Layer thickness goes into the TopText slot. Each list slot below has the
                        // same shape: banCustomEdit, a localized title, maxValue, minValue,
                        // recommendValue, remark, unit, the "values" array as strings, and a
                        // trailing string tag are passed to the constructor.
                        JSONObject thickness = jsonRes.getJSONObject("everythickness");
                        // First reply: build the slot from scratch. Second reply: only write the
                        // remark of the other language, because the slot already exists.
                        if (!loaded) {

                            // An empty object leaves the slot exactly as it was, holding whatever
                            // the config already had for it.
                            if (thickness.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                // An empty "values" array leaves valuList empty. The key itself
                                // must still be present, since getJSONArray throws when it is
                                // absent and the whole parse then stops.
                                if (thickness.getJSONArray("values").length() > 0) {
                                    JSONArray thicknessValues = thickness.getJSONArray("values");
                                    for (int i = 0; i < thicknessValues.length(); i++) {
                                        valuList.add(thicknessValues.getString(i));
                                    }
                                }

                                sliceSettings.setTopText(new PrintParams(
                                        thickness.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_single_thickness),
                                        thickness.getString("maxValue"),
                                        thickness.getString("minValue"), null,
                                        thickness.getString("recommendValue"),
                                        thickness.getString("remark"),
                                        thickness.getString("unit"),
                                        valuList, "1"));
                                // In the first pass the remark goes to the device-language field:
                                // setRemark when isChinese, setEnRemark otherwise. The second pass
                                // writes the other field, so after both replies each slot holds
                                // both remarks.
                                if (!isChinese) {
                                    sliceSettings.getTopText().setEnRemark(thickness.getString("remark"));
                                } else {
                                    sliceSettings.getTopText().setRemark(thickness.getString("remark"));
                                }
                            }
                        } else {
                            // The second request is made in the other language, so the remark goes to the other field
                            if (thickness.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getTopText().setEnRemark(thickness.getString("remark"));
                                } else {
                                    sliceSettings.getTopText().setRemark(thickness.getString("remark"));
                                }
                            }
                        }

                        // Fill density goes into the Date slot, following the thickness pattern:
                        // build on the first reply, and only the second-language remark on the
                        // second.
                        JSONObject density = jsonRes.getJSONObject("filldensities");
                        if (!loaded) {
                            if (density.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (density.getJSONArray("values").length() > 0) {
                                    JSONArray densityValues = density
                                            .getJSONArray("values");
                                    for (int i = 0; i < densityValues.length(); i++) {
                                        valuList.add(densityValues.getString(i));
                                    }
                                }
                                sliceSettings.setDate(new PrintParams(
                                        density.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_filling_density),
                                        density.getString("maxValue"),
                                        density.getString("minValue"), null,
                                        density.getString("recommendValue"),
                                        density.getString("remark"),
                                        density.getString("unit"),
                                        valuList, "2"));
                                if (!isChinese) {
                                    sliceSettings.getDate().setEnRemark(density.getString("remark"));
                                } else {
                                    sliceSettings.getDate().setRemark(density.getString("remark"));
                                }
                            }
                        } else {
                            // Second pass for density: only the remark is written, into the field
                            // the first pass did not fill.
                            if (density.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getDate().setEnRemark(density.getString("remark"));
                                } else {
                                    sliceSettings.getDate().setRemark(density.getString("remark"));
                                }
                            }
                        }

                        // Print speed goes into the Payment slot. It has no row on this screen, so
                        // nothing is shown, but it travels with the config when the screen is
                        // left.
                        JSONObject printSpeed = jsonRes.getJSONObject("printspeeds");
                        if (!loaded) {
                            if (printSpeed.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (printSpeed.getJSONArray("values").length() > 0) {
                                    JSONArray printSpeedValues = printSpeed
                                            .getJSONArray("values");
                                    for (int i = 0; i < printSpeedValues.length(); i++) {
                                        valuList.add(printSpeedValues.getString(i));
                                    }
                                }
                                sliceSettings.setPayment(new PrintParams(
                                        printSpeed.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_print_speed),
                                        printSpeed.getString("maxValue"),
                                        printSpeed.getString("minValue"), null,
                                        printSpeed.getString("recommendValue"),
                                        printSpeed.getString("remark"),
                                        printSpeed.getString("unit"),
                                        valuList, "4"));
                                if (!isChinese) {
                                    sliceSettings.getPayment().setEnRemark(printSpeed.getString("remark"));
                                } else {
                                    sliceSettings.getPayment().setRemark(printSpeed.getString("remark"));
                                }
                            }
                        } else {
                            if (printSpeed.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getPayment().setEnRemark(printSpeed.getString("remark"));
                                } else {
                                    sliceSettings.getPayment().setRemark(printSpeed.getString("remark"));
                                }
                            }
                        }

                        // Support types form a choice list, so they read the "others" array
                        // instead of "values". They go into the BottomText slot, which
                        // selectSliceValue index 3 and the stored support type in
                        // applyDefaultSlice use.
                        JSONObject supportType = jsonRes.getJSONObject("supporttypes");
                        if (!loaded) {
                            if (supportType.length() > 0) {
                                List<Map<String, String>> valuList = new ArrayList<Map<String, String>>();
                                List<Map<String, String>> enValuList = new ArrayList<Map<String, String>>();
                                if (supportType.getJSONArray("others")
                                        .length() > 0) {
                                    JSONArray supportTypeValues = supportType
                                            .getJSONArray("others");
                                    // Each element becomes two single-entry maps at the same
                                    // position: name→value in valuList and enName→value in
                                    // enValuList. For example {name:"A", enName:"B", value:"v1"}
                                    // adds {A=v1} and {B=v1}. Lookups elsewhere take an index from
                                    // one list and read the other, so both lists must grow in
                                    // step.
                                    for (int i = 0; i < supportTypeValues.length(); i++) {
                                        JSONObject value = supportTypeValues.getJSONObject(i);

                                        Map<String, String> dataCn = new HashMap<String, String>();
                                        Map<String, String> dataEn = new HashMap<String, String>();
                                        dataCn.put(value.getString("name"), value.getString("value"));
                                        dataEn.put(value.getString("enName"), value.getString("value"));
                                        valuList.add(dataCn);
                                        enValuList.add(dataEn);
                                    }
                                }
                                // Choice slots pass the map list and a null value list, the
                                // reverse of the list slots. The English map list is attached on
                                // the next line, because the constructor receives only one.
                                sliceSettings.setBottomText(new PrintParams(
                                        supportType.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_support_types),
                                        supportType.getString("maxValue"),
                                        supportType.getString("minValue"),
                                        valuList,
                                        supportType.getString("recommendValue"),
                                        supportType.getString("remark"),
                                        supportType.getString("unit"),
                                        null));
                                sliceSettings.getBottomText().setEnStringParams(enValuList);
                                if (!isChinese) {
                                    sliceSettings.getBottomText().setEnRemark(supportType.getString("remark"));
                                } else {
                                    sliceSettings.getBottomText().setRemark(supportType.getString("remark"));
                                }
                            }
                        } else {
                            if (supportType.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getBottomText().setEnRemark(supportType.getString("remark"));
                                } else {
                                    sliceSettings.getBottomText().setRemark(supportType.getString("remark"));
                                }
                            }
                        }

                        // Base boards use the same choice-list pattern and go into the ReceiptNo
                        // slot. selectSliceValue index 2 and the stored main board in
                        // applyDefaultSlice read it.
                        JSONObject baseboard = jsonRes.getJSONObject("baseboards");
                        if (!loaded) {
                            if (baseboard.length() > 0) {
                                List<Map<String, String>> valuList = new ArrayList<Map<String, String>>();
                                List<Map<String, String>> enValuList = new ArrayList<Map<String, String>>();
                                // Each "others" element again yields a name-keyed map and an
                                // enName-keyed map at the same index, both mapping to the same
                                // value.
                                if (baseboard.getJSONArray("others").length() > 0) {
                                    JSONArray baseboardValues = baseboard.getJSONArray("others");
                                    for (int i = 0; i < baseboardValues.length(); i++) {
                                        JSONObject value = baseboardValues.getJSONObject(i);
                                        Map<String, String> dataCn = new HashMap<String, String>();
                                        Map<String, String> dataEn = new HashMap<String, String>();
                                        dataCn.put(value.getString("name"), value.getString("value"));
                                        dataEn.put(value.getString("enName"), value.getString("value"));
                                        valuList.add(dataCn);
                                        enValuList.add(dataEn);
                                    }
                                }

                                sliceSettings.setReceiptNo(new PrintParams(
                                        baseboard.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_base_boards),
                                        baseboard.getString("maxValue"),
                                        baseboard.getString("minValue"),
                                        valuList,
                                        baseboard.getString("recommendValue"),
                                        baseboard.getString("remark"),
                                        baseboard.getString("unit"),
                                        null));
                                sliceSettings.getReceiptNo().setEnStringParams(enValuList);
                                if (!isChinese) {
                                    sliceSettings.getReceiptNo().setEnRemark(baseboard.getString("remark"));
                                } else {
                                    sliceSettings.getReceiptNo().setRemark(baseboard.getString("remark"));
                                }
                            }
                        } else {
                            if (baseboard.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getReceiptNo().setEnRemark(baseboard.getString("remark"));
                                } else {
                                    sliceSettings.getReceiptNo().setRemark(baseboard.getString("remark"));
                                }
                            }
                        }

                        // Seal layer counts go into the BodyText slot, as a list slot with no row
                        // on this screen.
                        JSONObject sealinglayer = jsonRes
                                .getJSONObject("seallayercounts");
                        if (!loaded) {
                            if (sealinglayer.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (sealinglayer.getJSONArray("values").length() > 0) {
                                    JSONArray sealinglayerValues = sealinglayer
                                            .getJSONArray("values");
                                    for (int i = 0; i < sealinglayerValues.length(); i++) {
                                        valuList.add(sealinglayerValues.getString(i));
                                    }
                                }

                                sliceSettings.setBodyText(new PrintParams(
                                        sealinglayer.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_seal_layer_counts),
                                        sealinglayer.getString("maxValue"),
                                        sealinglayer.getString("minValue"), null,
                                        sealinglayer.getString("recommendValue"),
                                        sealinglayer.getString("remark"),
                                        sealinglayer.getString("unit"),
                                        valuList, "5"));

                                if (!isChinese) {
                                    sliceSettings.getBodyText().setEnRemark(sealinglayer.getString("remark"));
                                } else {
                                    sliceSettings.getBodyText().setRemark(sealinglayer.getString("remark"));
                                }
                            }
                        } else {
                            if (sealinglayer.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getBodyText().setEnRemark(sealinglayer.getString("remark"));
                                } else {
                                    sliceSettings.getBodyText().setRemark(sealinglayer.getString("remark"));
                                }
                            }
                        }

                        // Exosporium counts go into the Customer slot, as a list slot.
                        JSONObject exosporiumLayerCount = jsonRes
                                .getJSONObject("exosporiumcounts");
                        if (!loaded) {
                            if (exosporiumLayerCount.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (exosporiumLayerCount.getJSONArray("values").length() > 0) {
                                    JSONArray exosporiumLayerCountValues = exosporiumLayerCount
                                            .getJSONArray("values");
                                    for (int i = 0; i < exosporiumLayerCountValues.length(); i++) {
                                        valuList.add(exosporiumLayerCountValues.getString(i));
                                    }
                                }

                                sliceSettings.setCustomer(new PrintParams(
                                        exosporiumLayerCount.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_exosporium_counts),
                                        exosporiumLayerCount.getString("maxValue"),
                                        exosporiumLayerCount.getString("minValue"), null,
                                        exosporiumLayerCount.getString("recommendValue"),
                                        exosporiumLayerCount.getString("remark"),
                                        exosporiumLayerCount.getString("unit"),
                                        valuList, "6"));
                                if (!isChinese) {
                                    sliceSettings.getCustomer().setEnRemark(exosporiumLayerCount.getString("remark"));
                                } else {
                                    sliceSettings.getCustomer().setRemark(exosporiumLayerCount.getString("remark"));
                                }
                            }
                        } else {
                            if (exosporiumLayerCount.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getCustomer().setEnRemark(exosporiumLayerCount.getString("remark"));
                                } else {
                                    sliceSettings.getCustomer().setRemark(exosporiumLayerCount.getString("remark"));
                                }
                            }
                        }

                        // The "supportangles" object goes into the Tax slot, whatever its local
                        // variable is called.
                        JSONObject exosporiumBackSpeed = jsonRes
                                .getJSONObject("supportangles");
                        if (!loaded) {
                            if (exosporiumBackSpeed.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (exosporiumBackSpeed.getJSONArray("values").length() > 0) {
                                    JSONArray exosporiumBackValues = exosporiumBackSpeed
                                            .getJSONArray("values");
                                    for (int i = 0; i < exosporiumBackValues.length(); i++) {
                                        valuList.add(exosporiumBackValues.getString(i));
                                    }
                                }
                                sliceSettings.setTax(new PrintParams(
                                        exosporiumBackSpeed.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_exosporium_back),
                                        exosporiumBackSpeed.getString("maxValue"),
                                        exosporiumBackSpeed.getString("minValue"), null,
                                        exosporiumBackSpeed.getString("recommendValue"),
                                        exosporiumBackSpeed.getString("remark"),
                                        exosporiumBackSpeed.getString("unit"),
                                        valuList, "9"));

                                if (!isChinese) {
                                    sliceSettings.getTax().setEnRemark(exosporiumBackSpeed.getString("remark"));
                                } else {
                                    sliceSettings.getTax().setRemark(exosporiumBackSpeed.getString("remark"));
                                }
                            }
                        } else {
                            if (exosporiumBackSpeed.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getTax().setEnRemark(exosporiumBackSpeed.getString("remark"));
                                } else {
                                    sliceSettings.getTax().setRemark(exosporiumBackSpeed.getString("remark"));
                                }
                            }
                        }
                        // Support surface layer counts go into the PrintTime slot.
                        JSONObject exosporiumBackDistance = jsonRes
                                .getJSONObject("supportsurfacelayercounts");
                        if (!loaded) {
                            if (exosporiumBackDistance.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (exosporiumBackDistance.getJSONArray("values").length() > 0) {
                                    JSONArray exosporiumBackDistanceValues = exosporiumBackDistance
                                            .getJSONArray("values");
                                    for (int i = 0; i < exosporiumBackDistanceValues.length(); i++) {
                                        valuList.add(exosporiumBackDistanceValues.getString(i));
                                    }
                                }
                                sliceSettings.setPrintTime(new PrintParams(
                                        exosporiumBackDistance.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_exosporium_back_distance),
                                        exosporiumBackDistance.getString("maxValue"),
                                        exosporiumBackDistance.getString("minValue"), null,
                                        exosporiumBackDistance.getString("recommendValue"),
                                        exosporiumBackDistance.getString("remark"),
                                        exosporiumBackDistance.getString("unit"),
                                        valuList, "10"));

                                if (!isChinese) {
                                    sliceSettings.getPrintTime().setEnRemark(exosporiumBackDistance.getString("remark"));
                                } else {
                                    sliceSettings.getPrintTime().setRemark(exosporiumBackDistance.getString("remark"));
                                }
                            }
                        } else {
                            if (exosporiumBackDistance.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getPrintTime().setEnRemark(exosporiumBackDistance.getString("remark"));
                                } else {
                                    sliceSettings.getPrintTime().setRemark(exosporiumBackDistance.getString("remark"));
                                }
                            }
                        }

                        // Bed temperature goes into the Subtotal slot.
                        JSONObject hotbed = jsonRes
                                .getJSONObject("bedtemperaturer");
                        if (!loaded) {
                            if (hotbed.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (hotbed.getJSONArray("values").length() > 0) {
                                    JSONArray hotbedValues = hotbed
                                            .getJSONArray("values");
                                    for (int i = 0; i < hotbedValues.length(); i++) {
                                        valuList.add(hotbedValues.getString(i));
                                    }
                                }

                                sliceSettings.setSubtotal(new PrintParams(
                                        hotbed.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_hotbed_temperature),
                                        hotbed.getString("maxValue"),
                                        hotbed.getString("minValue"), null,
                                        hotbed.getString("recommendValue"),
                                        hotbed.getString("remark"),
                                        hotbed.getString("unit"),
                                        valuList, "3"));
                                if (!isChinese) {
                                    sliceSettings.getSubtotal().setEnRemark(hotbed.getString("remark"));
                                } else {
                                    sliceSettings.getSubtotal().setRemark(hotbed.getString("remark"));
                                }
                            }
                        } else {
                            if (hotbed.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getSubtotal().setEnRemark(hotbed.getString("remark"));
                                } else {
                                    sliceSettings.getSubtotal().setRemark(hotbed.getString("remark"));
                                }
                            }
                        }

                        // Fill counts go into the Address slot.
                        JSONObject header = jsonRes
                                .getJSONObject("fillcounts");
                        if (!loaded) {
                            if (header.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (header.getJSONArray("values").length() > 0) {
                                    JSONArray headerValues = header
                                            .getJSONArray("values");
                                    for (int i = 0; i < headerValues.length(); i++) {
                                        valuList.add(headerValues.getString(i));
                                    }
                                }

                                sliceSettings.setAddress(new PrintParams(
                                        header.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_header_counts),
                                        header.getString("maxValue"),
                                        header.getString("minValue"), null,
                                        header.getString("recommendValue"),
                                        header.getString("remark"),
                                        header.getString("unit"),
                                        valuList, "11"));
                                if (!isChinese) {
                                    sliceSettings.getAddress().setEnRemark(header.getString("remark"));
                                } else {
                                    sliceSettings.getAddress().setRemark(header.getString("remark"));
                                }
                            }
                        } else {
                            if (header.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getAddress().setEnRemark(header.getString("remark"));
                                } else {
                                    sliceSettings.getAddress().setRemark(header.getString("remark"));
                                }
                            }
                        }

                        // XY distances go into the Footer slot.
                        JSONObject header2 = jsonRes.getJSONObject("xydistances");

                        if (!loaded) {
                            if (header2.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (header2.getJSONArray("values").length() > 0) {
                                    JSONArray header2Values = header2
                                            .getJSONArray("values");
                                    for (int i = 0; i < header2Values.length(); i++) {
                                        valuList.add(header2Values.getString(i));
                                    }
                                }

                                sliceSettings.setFooter(new PrintParams(
                                        header2.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_header_2),
                                        header2.getString("maxValue"),
                                        header2.getString("minValue"), null,
                                        header2.getString("recommendValue"),
                                        header2.getString("remark"),
                                        header2.getString("unit"),
                                        valuList, "12"));
                                if (!isChinese) {
                                    sliceSettings.getFooter().setEnRemark(header2.getString("remark"));
                                } else {
                                    sliceSettings.getFooter().setRemark(header2.getString("remark"));
                                }
                            }
                        } else {
                            if (header2.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getFooter().setEnRemark(header2.getString("remark"));
                                } else {
                                    sliceSettings.getFooter().setRemark(header2.getString("remark"));
                                }
                            }
                        }
                        // Z distances go into the Header slot.
                        JSONObject header3 = jsonRes.getJSONObject("zdistances");

                        if (!loaded) {
                            if (header3.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (header3.getJSONArray("values").length() > 0) {
                                    JSONArray header3Values = header3
                                            .getJSONArray("values");
                                    for (int i = 0; i < header3Values.length(); i++) {
                                        valuList.add(header3Values.getString(i));
                                    }
                                }
                                sliceSettings.setHeader(new PrintParams(
                                        header3.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_header_3),
                                        header3.getString("maxValue"),
                                        header3.getString("minValue"), null,
                                        header3.getString("recommendValue"),
                                        header3.getString("remark"),
                                        header3.getString("unit"),
                                        valuList, "13"));
                                if (!isChinese) {
                                    sliceSettings.getHeader().setEnRemark(header3.getString("remark"));
                                } else {
                                    sliceSettings.getHeader().setRemark(header3.getString("remark"));
                                }
                            }
                        } else {
                            if (header3.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getHeader().setEnRemark(header3.getString("remark"));
                                } else {
                                    sliceSettings.getHeader().setRemark(header3.getString("remark"));
                                }
                            }
                        }

                        // Empty-walk speeds go into the Items slot.
                        JSONObject footer = jsonRes
                                .getJSONObject("emptywalkspeeds");
                        if (!loaded) {
                            if (footer.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (footer.getJSONArray("values").length() > 0) {
                                    JSONArray footerValues = footer
                                            .getJSONArray("values");
                                    for (int i = 0; i < footerValues.length(); i++) {
                                        valuList.add(footerValues.getString(i));
                                    }
                                }

                                sliceSettings.setItems(new PrintParams(
                                        footer.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_empty_walk_speeds),
                                        footer.getString("maxValue"),
                                        footer.getString("minValue"), null,
                                        footer.getString("recommendValue"),
                                        footer.getString("remark"),
                                        footer.getString("unit"),
                                        valuList, "14"));
                                if (!isChinese) {
                                    sliceSettings.getItems().setEnRemark(footer.getString("remark"));
                                } else {
                                    sliceSettings.getItems().setRemark(footer.getString("remark"));
                                }
                            }
                        } else {
                            if (footer.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getItems().setEnRemark(footer.getString("remark"));
                                } else {
                                    sliceSettings.getItems().setRemark(footer.getString("remark"));
                                }
                            }
                        }


                        // Bottom layer speeds go into the Phone slot.
                        JSONObject bottomLayerSpeed = jsonRes
                                .getJSONObject("bottomlayerspeeds");
                        if (!loaded) {
                            if (bottomLayerSpeed.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (bottomLayerSpeed.getJSONArray("values").length() > 0) {
                                    JSONArray bottomLayerSpeedValues = bottomLayerSpeed
                                            .getJSONArray("values");
                                    for (int i = 0; i < bottomLayerSpeedValues
                                            .length(); i++) {
                                        valuList.add(bottomLayerSpeedValues.getString(i));
                                    }
                                }
                                sliceSettings.setPhone(new PrintParams(
                                        bottomLayerSpeed.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_bottom_layer_speeds),
                                        bottomLayerSpeed.getString("maxValue"),
                                        bottomLayerSpeed.getString("minValue"), null,
                                        bottomLayerSpeed.getString("recommendValue"),
                                        bottomLayerSpeed.getString("remark"),
                                        bottomLayerSpeed.getString("unit"),
                                        valuList, "15"));
                                if (!isChinese) {
                                    sliceSettings.getPhone().setEnRemark(bottomLayerSpeed.getString("remark"));
                                } else {
                                    sliceSettings.getPhone().setRemark(bottomLayerSpeed.getString("remark"));
                                }
                            }
                        } else {
                            if (bottomLayerSpeed.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getPhone().setEnRemark(bottomLayerSpeed.getString("remark"));
                                } else {
                                    sliceSettings.getPhone().setRemark(bottomLayerSpeed.getString("remark"));
                                }
                            }
                        }

                        // Pump-back speeds go into the RowOne slot.
                        JSONObject pumbBackSpeed = jsonRes
                                .getJSONObject("pumpbackspeeds");
                        if (!loaded) {
                            if (pumbBackSpeed.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (pumbBackSpeed.getJSONArray("values").length() > 0) {
                                    JSONArray pumbBackSpeedValues = pumbBackSpeed
                                            .getJSONArray("values");
                                    for (int i = 0; i < pumbBackSpeedValues
                                            .length(); i++) {
                                        valuList.add(pumbBackSpeedValues.getString(i));
                                    }
                                }

                                sliceSettings.setRowOne(new PrintParams(
                                        pumbBackSpeed.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_pump_back_speed),
                                        pumbBackSpeed.getString("maxValue"),
                                        pumbBackSpeed.getString("minValue"), null,
                                        pumbBackSpeed.getString("recommendValue"),
                                        pumbBackSpeed.getString("remark"),
                                        pumbBackSpeed.getString("unit"),
                                        valuList, "7"));
                                if (!isChinese) {
                                    sliceSettings.getRowOne().setEnRemark(pumbBackSpeed.getString("remark"));
                                } else {
                                    sliceSettings.getRowOne().setRemark(pumbBackSpeed.getString("remark"));
                                }
                            }
                        } else {
                            if (pumbBackSpeed.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getRowOne().setEnRemark(pumbBackSpeed.getString("remark"));
                                } else {
                                    sliceSettings.getRowOne().setRemark(pumbBackSpeed.getString("remark"));
                                }
                            }
                        }

                        // Pump-back distances go into the RowTwo slot.
                        JSONObject pumbBackDistance = jsonRes.getJSONObject("pumpbackdistances");
                        if (!loaded) {
                            if (pumbBackDistance.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (pumbBackDistance.getJSONArray("values").length() > 0) {
                                    JSONArray pumbBackDistanceValues = pumbBackDistance
                                            .getJSONArray("values");
                                    for (int i = 0; i < pumbBackDistanceValues
                                            .length(); i++) {
                                        valuList.add(pumbBackDistanceValues.getString(i));
                                    }
                                }

                                sliceSettings.setRowTwo(new PrintParams(
                                        pumbBackDistance.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_pump_back_distance),
                                        pumbBackDistance.getString("maxValue"),
                                        pumbBackDistance.getString("minValue"), null,
                                        pumbBackDistance.getString("recommendValue"),
                                        pumbBackDistance.getString("remark"),
                                        pumbBackDistance.getString("unit"),
                                        valuList, "8"));
                                if (!isChinese) {
                                    sliceSettings.getRowTwo().setEnRemark(pumbBackDistance.getString("remark"));
                                } else {
                                    sliceSettings.getRowTwo().setRemark(pumbBackDistance.getString("remark"));
                                }
                            }
                        } else {
                            if (pumbBackDistance.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getRowTwo().setEnRemark(pumbBackDistance.getString("remark"));
                                } else {
                                    sliceSettings.getRowTwo().setRemark(pumbBackDistance.getString("remark"));
                                }
                            }
                        }
                        // Print temperature goes into the Signature slot.
                        JSONObject theme = jsonRes
                                .getJSONObject("printtemperaturer");

                        if (!loaded) {
                            if (theme.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (theme.getJSONArray("values").length() > 0) {
                                    JSONArray themeValues = theme
                                            .getJSONArray("values");
                                    for (int i = 0; i < themeValues.length(); i++) {
                                        valuList.add(themeValues.getString(i));
                                    }
                                }
                                sliceSettings.setSignature(new PrintParams(
                                        theme.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_print_temperature),
                                        theme.getString("maxValue"),
                                        theme.getString("minValue"), null,
                                        theme.getString("recommendValue"),
                                        theme.getString("remark"),
                                        theme.getString("unit"),
                                        valuList, "16"));
                                if (!isChinese) {
                                    sliceSettings.getSignature().setEnRemark(theme.getString("remark"));
                                } else {
                                    sliceSettings.getSignature().setRemark(theme.getString("remark"));
                                }
                            }
                        } else {
                            if (theme.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getSignature().setEnRemark(theme.getString("remark"));
                                } else {
                                    sliceSettings.getSignature().setRemark(theme.getString("remark"));
                                }
                            }
                        }

                        // Bed types are the third choice list and fill the Total slot. The bed
                        // type row, refreshSummaryTexts, applyDefaultSlice, selectSliceValue index
                        // 1, request code 18 and the valueMap fill below all read this slot.
                        JSONObject bedType = jsonRes.getJSONObject("bedType");

                        if (!loaded) {
                            if (bedType.length() > 0) {
                                List<Map<String, String>> valuList = new ArrayList<Map<String, String>>();
                                List<Map<String, String>> enValuList = new ArrayList<Map<String, String>>();

                                // Entries are paired by index exactly as for support types, so the
                                // English label of entry i always belongs to the same value as the
                                // name of entry i.
                                if (bedType.getJSONArray("others").length() > 0) {
                                    JSONArray bedTypeValues = bedType.getJSONArray("others");
                                    for (int i = 0; i < bedTypeValues.length(); i++) {
                                        JSONObject value = bedTypeValues.getJSONObject(i);

                                        Map<String, String> dataCn = new HashMap<String, String>();
                                        Map<String, String> dataEn = new HashMap<String, String>();
                                        dataCn.put(value.getString("name"), value.getString("value"));
                                        dataEn.put(value.getString("enName"), value.getString("value"));
                                        valuList.add(dataCn);
                                        enValuList.add(dataEn);
                                    }
                                }
                                sliceSettings.setTotal(new PrintParams(
                                        bedType.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_bed_type),
                                        bedType.getString("maxValue"),
                                        bedType.getString("minValue"), valuList,
                                        bedType.getString("recommendValue"),
                                        bedType.getString("remark"),
                                        bedType.getString("unit"), null));
                                sliceSettings.getTotal().setEnStringParams(enValuList);
                                if (!isChinese) {
                                    sliceSettings.getTotal().setEnRemark(bedType.getString("remark"));
                                } else {
                                    sliceSettings.getTotal().setRemark(bedType.getString("remark"));
                                }
                            }
                        } else {
                            Log.i("hotbed", "dfdf");
                            if (bedType.length() > 0) {
                                if (isChinese) {
                                    sliceSettings.getTotal().setEnRemark(bedType.getString("remark"));
                                } else {
                                    sliceSettings.getTotal().setRemark(bedType.getString("remark"));
                                }
                            }
                        }
                        // Head count goes into the Logo slot. Unlike the slots above, its
                        // recommended value is also written to headCountText at once, because this
                        // screen has a row for it.
                        JSONObject headCount = jsonRes.getJSONObject("headCount");
                        if (!loaded) {
                            if (headCount.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (headCount.getJSONArray("values").length() > 0) {
                                    JSONArray themeValues = headCount
                                            .getJSONArray("values");
                                    for (int i = 0; i < themeValues.length(); i++) {
                                        valuList.add(themeValues.getString(i));
                                    }
                                }
                                sliceSettings.setLogo(new PrintParams(
                                        headCount.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_head_count),
                                        headCount.getString("maxValue"),
                                        headCount.getString("minValue"), null,
                                        headCount.getString("recommendValue"),
                                        headCount.getString("remark"),
                                        headCount.getString("unit"),
                                        valuList, "17"));
                                // Only the first reply sets the row text. The second reply leaves
                                // it alone, so it keeps the value from the first.
                                headCountText.setText(headCount.getString("recommendValue"));
                                if (!isChinese) {
                                    sliceSettings.getLogo().setEnRemark(headCount.getString("remark"));
                                } else {
                                    sliceSettings.getLogo().setRemark(headCount.getString("remark"));
                                }
                            }
                        } else {
                            if (headCount.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getLogo().setEnRemark(headCount.getString("remark"));
                                } else {
                                    sliceSettings.getLogo().setRemark(headCount.getString("remark"));
                                }
                            }
                        }
                        // Depth goes into the Discount slot and is shown in depthText.
                        JSONObject depth = jsonRes.getJSONObject("depth");
                        if (!loaded) {
                            if (depth.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (depth.getJSONArray("values").length() > 0) {
                                    JSONArray depthValues = depth
                                            .getJSONArray("values");
                                    for (int i = 0; i < depthValues.length(); i++) {
                                        valuList.add(depthValues.getString(i));
                                    }
                                }
                                sliceSettings.setDiscount(new PrintParams(
                                        depth.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_depth),
                                        depth.getString("maxValue"),
                                        depth.getString("minValue"), null,
                                        depth.getString("recommendValue"),
                                        depth.getString("remark"),
                                        depth.getString("unit"),
                                        valuList, "18"));
                                depthText.setText(depth.getString("recommendValue"));
                                if (!isChinese) {
                                    sliceSettings.getDiscount().setEnRemark(depth.getString("remark"));
                                } else {
                                    sliceSettings.getDiscount().setRemark(depth.getString("remark"));
                                }
                            }
                        } else {
                            if (depth.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getDiscount().setEnRemark(depth.getString("remark"));
                                } else {
                                    sliceSettings.getDiscount().setRemark(depth.getString("remark"));
                                }
                            }
                        }
                        // Width goes into the Serial slot and is shown in widthText.
                        JSONObject width = jsonRes.getJSONObject("width");
                        if (!loaded) {
                            if (width.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (width.getJSONArray("values").length() > 0) {
                                    JSONArray widthValues = width
                                            .getJSONArray("values");
                                    for (int i = 0; i < widthValues.length(); i++) {
                                        valuList.add(widthValues.getString(i));
                                    }
                                }
                                sliceSettings.setSerial(new PrintParams(
                                        width.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_width),
                                        width.getString("maxValue"),
                                        width.getString("minValue"), null,
                                        width.getString("recommendValue"),
                                        width.getString("remark"),
                                        width.getString("unit"),
                                        valuList, "19"));
                                widthText.setText(width.getString("recommendValue"));
                                if (!isChinese) {
                                    sliceSettings.getSerial().setEnRemark(width.getString("remark"));
                                } else {
                                    sliceSettings.getSerial().setRemark(width.getString("remark"));
                                }
                            }
                        } else {
                            if (width.length() > 0) {
                                if (isChinese) {
                                    sliceSettings.getSerial().setEnRemark(width.getString("remark"));
                                } else {
                                    sliceSettings.getSerial().setRemark(width.getString("remark"));
                                }
                            }
                        }
                        // Height goes into the Barcode slot and is shown in heightText.
                        JSONObject height = jsonRes.getJSONObject("height");
                        if (!loaded) {
                            if (height.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (height.getJSONArray("values").length() > 0) {
                                    JSONArray heightValues = height
                                            .getJSONArray("values");
                                    for (int i = 0; i < heightValues.length(); i++) {
                                        valuList.add(heightValues.getString(i));
                                    }
                                }
                                sliceSettings.setBarcode(new PrintParams(
                                        height.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_height),
                                        height.getString("maxValue"),
                                        height.getString("minValue"), null,
                                        height.getString("recommendValue"),
                                        height.getString("remark"),
                                        height.getString("unit"),
                                        valuList, "20"));
                                heightText.setText(height.getString("recommendValue"));
                                if (!isChinese) {
                                    sliceSettings.getBarcode().setEnRemark(height.getString("remark"));
                                } else {
                                    sliceSettings.getBarcode().setRemark(height.getString("remark"));

                                }
                            }
                        } else {
                            if (height.length() > 0) {
                                if (isChinese) {
                                    sliceSettings.getBarcode().setEnRemark(height.getString("remark"));
                                } else {
                                    sliceSettings.getBarcode().setRemark(height.getString("remark"));
                                }
                            }
                        }
                        // Nozzle size goes into the Note slot and is shown in nozzleText.
                        JSONObject nozzle = jsonRes.getJSONObject("nozzleSize");
                        if (!loaded) {
                            if (nozzle.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (nozzle.getJSONArray("values").length() > 0) {
                                    JSONArray nozzleValues = nozzle
                                            .getJSONArray("values");
                                    for (int i = 0; i < nozzleValues.length(); i++) {
                                        valuList.add(nozzleValues.getString(i));
                                    }
                                }
                                sliceSettings.setNote(new PrintParams(
                                        nozzle.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_nozzle),
                                        nozzle.getString("maxValue"),
                                        nozzle.getString("minValue"), null,
                                        nozzle.getString("recommendValue"),
                                        nozzle.getString("remark"),
                                        nozzle.getString("unit"),
                                        valuList, "21"));
                                nozzleText.setText(nozzle.getString("recommendValue"));
                                if (!isChinese) {
                                    sliceSettings.getNote().setEnRemark(nozzle.getString("remark"));
                                } else {
                                    sliceSettings.getNote().setRemark(nozzle.getString("remark"));
                                }
                            }
                        } else {
                            if (nozzle.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getNote().setEnRemark(nozzle.getString("remark"));
                                } else {
                                    sliceSettings.getNote().setRemark(nozzle.getString("remark"));
                                }
                            }
                        }
                        // Filament diameter goes into the Cashier slot. It has no row here, so
                        // nothing is shown for it.
                        JSONObject diameter = jsonRes.getJSONObject("filementDiameter");
                        if (!loaded) {
                            if (diameter.length() > 0) {
                                List<String> valuList = new ArrayList<String>();
                                if (diameter.getJSONArray("values").length() > 0) {
                                    JSONArray diameterValues = diameter
                                            .getJSONArray("values");
                                    for (int i = 0; i < diameterValues.length(); i++) {
                                        valuList.add(diameterValues.getString(i));
                                    }
                                }
                                sliceSettings.setCashier(new PrintParams(
                                        diameter.getBoolean("banCustomEdit"),
                                        getResources().getString(R.string.slice_diameter),
                                        diameter.getString("maxValue"),
                                        diameter.getString("minValue"), null,
                                        diameter.getString("recommendValue"),
                                        diameter.getString("remark"),
                                        diameter.getString("unit"),
                                        valuList, "22"));
                                if (!isChinese) {
                                    sliceSettings.getCashier().setEnRemark(diameter.getString("remark"));
                                } else {
                                    sliceSettings.getCashier().setRemark(diameter.getString("remark"));
                                }
                            }
                        } else {
                            if (diameter.length() > 0) {

                                if (isChinese) {
                                    sliceSettings.getCashier().setEnRemark(diameter.getString("remark"));
                                } else {
                                    sliceSettings.getCashier().setRemark(diameter.getString("remark"));
                                }
                            }
                        }
                        // Pump-back is an on/off entry, built from banCustomEdit, a title, the
                        // isPumpback flag and a tag. This block has no loaded check, so the entry
                        // is rebuilt from each of the two replies.
                        JSONObject pumpBack = jsonRes.getJSONObject("pumpback");
                        if (pumpBack.length() > 0) {
                            sliceSettings.setQrCode(new PrintParams(pumpBack.getBoolean("banCustomEdit"), NetPrinterEditActivity.this.getString(R.string.slice_pump_back_name), pumpBack.getBoolean("isPumpback"), "23"));
                        }
                        // The centre-zero entry goes into the StoreName slot and also sets the
                        // switch. Like pump-back it is rebuilt on both replies, so the second
                        // reply's flag is the one that stays.
                        JSONObject machineCenter = jsonRes.getJSONObject("machineCenterIsZero");
                        if (machineCenter.length() > 0) {
                            sliceSettings.setStoreName(new PrintParams(machineCenter.getBoolean("banCustomEdit"), NetPrinterEditActivity.this.getString(R.string.slice_machine_center_name), machineCenter.getBoolean("machineCenterIsZero"), "24"));
                            centerZeroSwitch.setChecked(machineCenter.getBoolean("machineCenterIsZero"));
                        }

                        // Copies each bed type's display name and value into valueMap. The copy
                        // runs on both replies, so the same pairs are simply put twice.
                        for (int i = 0; i < sliceSettings.getTotal().getStringParams().size(); i++) {
                            Iterator iter = sliceSettings.getTotal().getStringParams().get(i).keySet().iterator();
                            while (iter.hasNext()) {
                                String key = iter.next().toString();
                                String value = sliceSettings.getTotal().getStringParams().get(i).get(key);
                                valueMap.put(key, value);
                            }
                        }
                        // After the first reply, mark it loaded and ask again with the opposite
                        // language flag. After the second reply, apply the stored choices.
                        // applyDefaultSlice therefore runs only when both replies parsed without
                        // an exception.
                        if (!loaded) {
                            Log.i("dierciqingqiu", "ererer");
                            loaded = true;
                            fetchSliceArguments(!isChinese);
                        } else {
                            applyDefaultSlice();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
                // Also reached when the second query fails. The slots from the first reply then
                // stay built, but the stored choices are not applied.
                case 2:
                    //获取3D打印机切片参数的参数列表失败

                    break;
                case 3:
                    // Dismissed before parsing, so the dialog closes whatever the reply turns out
                    // to contain.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String message = msg.obj.toString();
                    Log.i("修改情况", message);
                    try {
                        JSONObject jsonRes = new JSONObject(message);
                        // The value posted was the opposite of the current flag, so a success
                        // flips the flag and the switch to match. For example a flag of true posts
                        // "false" and is then set to false. A reply with success false changes
                        // neither and shows the server's msg.
                        if (jsonRes.getBoolean("success")) {
                            if (sliceSettings.getStoreName().isBooleanParams()) {
                                sliceSettings.getStoreName().setBooleanParams(false);
                                centerZeroSwitch.setChecked(false);
                            } else {
                                sliceSettings.getStoreName().setBooleanParams(true);
                                centerZeroSwitch.setChecked(true);
                            }
                        } else {

                            Toast.makeText(NetPrinterEditActivity.this, jsonRes.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 4:
                case 12:
                    // Closes the dialog opened by the confirmation before the failure toast is
                    // shown.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(NetPrinterEditActivity.this, getResources().getString(R.string.slice_network_failed), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 初始化数据
     */
    private void initData() {
        // refreshSummaryTexts, applyDefaultSlice and onActivityResult repeat this same country
        // test instead of reading the field.
        if (getResources().getConfiguration().locale.getCountry().contains("CN")) {
            isChinese = true;
        } else {
            isChinese = false;
        }
        // Reset so that the first what-1 reply builds the slots rather than only the
        // second-language remarks.
        loaded = false;
        // The "printerData" extra must hold a PrintItem. Every later step, from the title text to
        // the cache key, uses it.
        printerInfo = (PrintItem) getIntent().getSerializableExtra("printerData");
        nameText.setText(printerInfo.getDescription());
        // A null result means no camera serial is saved yet, and the serial row then stays as the
        // layout defines it.
        netPrinter = new NetPrinterDao(this).findByPrinterId(printerInfo.getId());
        if (netPrinter != null) {
            sn = netPrinter.getDefaultCamSerial();
        }
        if (sn != null && sn.length() > 0) {
            snText.setText(sn);
        }
        // The lookup uses the printer id alone. The PrintItem's own settings are used only when
        // nothing is cached under that id.
        if (AppContext.printerSettings.containsKey(printerInfo.getId())) {
            Log.i("appkey", "yes");
            sliceSettings = AppContext.printerSettings.get(printerInfo.getId());
        } else {
            Log.i("loaclkey", "yes");
            sliceSettings = printerInfo.getSettings();
        }

        // A new map for each visit; only the what-1 handler fills it.
        valueMap = new HashMap<String, String>();
        Map<String, String> iHTPrinterParams = new HashMap<String, String>();
        // Created once and reused for every centre-zero post on this screen.
        progressDialog = DialogFactory.createProgressDialog(NetPrinterEditActivity.this, getString(R.string.slice_post_text), true);
        // Makes sure a stored row exists before applyDefaultSlice or onActivityResult call update
        // on it. A new row has only its printer id set, so applyDefaultSlice will later save the
        // recommended bed type into it.
        sliceParams = new SliceParamsDao(this).findByPrinterId(printerInfo.getId());
        if (sliceParams == null) {
            Log.i("sliceeee", "null");
            sliceParams = new NewSliceParams();
            sliceParams.setPrinterId(printerInfo.getId());
            new SliceParamsDao(this).insert(sliceParams);
        }

        // An incomplete config starts the two-step network load, which ends in applyDefaultSlice.
        // A complete one is shown as it is: no network call is made and the stored choices are not
        // reapplied.
        if (!sliceSettings.isComplete()) {
            loadSliceArguments();

        } else {
            refreshSummaryTexts();
        }


    }

    /**
     * Fills the row texts from a complete config without changing it. For the bed type, the entry
     * whose value equals the recommended value picks the label: its name on CN locales, or the
     * enName at the same index otherwise. Recommended "v1" with [{A=v1}] and [{B=v1}] shows "A" or
     * "B". If no entry matches, the bed type text is left as it was.
     */
    private void refreshSummaryTexts() {
        for (int i = 0; i < sliceSettings.getTotal().getStringParams().size(); i++) {

            if (sliceSettings.getTotal().getStringParams().get(i).containsValue(sliceSettings.getTotal().getRecommendValue())) {
                if (getResources().getConfiguration().locale.getCountry().contains("CN")) {
                    Iterator iterator = sliceSettings.getTotal().getStringParams().get(i).keySet().iterator();
                    // Each entry has a single key, so this loop sets the text once per matching
                    // entry. If several entries share the value, the last one wins.
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        Log.i("bedtype", key);
                        bedTypeText.setText(key);


                    }
                } else {
                    // Reads the English list at the index found in the name list, which relies on
                    // both lists having been built together.
                    Iterator iterator = sliceSettings.getTotal().getEnStringParams().get(i).keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        Log.i("bedtype", key);
                        bedTypeText.setText(key);

                    }
                }
            }
        }
        // The other rows show their slots' recommended values, and the switch shows the StoreName
        // flag.
        headCountText.setText(sliceSettings.getLogo().getRecommendValue());
        depthText.setText(sliceSettings.getDiscount().getRecommendValue());
        widthText.setText(sliceSettings.getSerial().getRecommendValue());
        heightText.setText(sliceSettings.getBarcode().getRecommendValue());
        nozzleText.setText(sliceSettings.getNote().getRecommendValue());
        centerZeroSwitch.setChecked(sliceSettings.getStoreName().isBooleanParams());

    }

    /**
     * 查找Views
     */
    private void bindViews() {
        // Must run before initData, which writes to these views straight away.
        nameText = findViewById(R.id.title_name_text);

        confirmLayout = findViewById(R.id.title_next_layout);
        backLayout = findViewById(R.id.back_layout);

        bedTypeLayout = findViewById(R.id.slice_total_layout);
        headCountLayout = findViewById(R.id.slice_logo_layout);
        depthLayout = findViewById(R.id.slice_discount_layout);
        widthLayout = findViewById(R.id.slice_serial_layout);
        heightLayout = findViewById(R.id.slice_barcode_layout);
        nozzleLayout = findViewById(R.id.slice_note_layout);
        cameraLayout = findViewById(R.id.slice_camera_layout);

        bedTypeText = findViewById(R.id.slice_total_text);
        headCountText = findViewById(R.id.slice_logo_text);
        depthText = findViewById(R.id.slice_discount_text);
        widthText = findViewById(R.id.slice_serial_text);
        heightText = findViewById(R.id.slice_barcode_text);
        nozzleText = findViewById(R.id.slice_note_text);
        // Taps on this row, not on the switch itself, start the centre-zero flow in onClick.
        centerZeroLayout = findViewById(R.id.slice_store_name_layout);
        centerZeroSwitch = findViewById(R.id.slice_store_name_switch);

        snText = findViewById(R.id.slice_camera_sn);

    }

    /**
     * 设置事件点击
     */
    private void bindClickListeners() {
        // Each row goes to this activity's onClick, which tells them apart by view id.
        confirmLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        bedTypeLayout.setOnClickListener(this);
        headCountLayout.setOnClickListener(this);
        depthLayout.setOnClickListener(this);
        widthLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        centerZeroLayout.setOnClickListener(this);
        nozzleLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
    }

    /**
     * Runs once the second parameter reply is parsed and applies the choices stored in sliceParams
     * over the server's recommendations. If no bed type is stored, the recommended one is shown
     * and saved. If one is stored, it becomes the recommended value when the list holds it, and
     * its label is shown. For example a stored "v2" with [{A=v1}, {C=v2}] sets Total's recommended
     * value to "v2" and shows "C" on a CN locale.
     */
    private void applyDefaultSlice() {
        // A null or an empty string both count as no stored bed type.
        if (sliceParams.getBedType() == null || sliceParams.getBedType().length() == 0) {
            Log.i("kongdekongde", "kongdekongde");
            for (int i = 0; i < sliceSettings.getTotal().getStringParams().size(); i++) {

                if (sliceSettings.getTotal().getStringParams().get(i).containsValue(sliceSettings.getTotal().getRecommendValue())) {
                    if (getResources().getConfiguration().locale.getCountry().contains("CN")) {
                        Iterator iterator = sliceSettings.getTotal().getStringParams().get(i).keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            bedTypeText.setText(key);


                        }
                    } else {
                        Iterator iterator = sliceSettings.getTotal().getEnStringParams().get(i).keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            bedTypeText.setText(key);

                        }
                    }
                }
            }
            // Saving the recommendation means later full loads take the else branch and keep this
            // choice.
            sliceParams.setBedType(sliceSettings.getTotal().getRecommendValue());
            new SliceParamsDao(this).update(sliceParams);
        } else {
            Log.i("kongdekongde", sliceParams.getBedType());
            // If the stored value is no longer in the list, the server's recommendation stays and
            // its label is shown instead. The stored value itself is not changed.
            selectSliceValue(sliceParams.getBedType(), 1);
            Log.i("kongdekongde2", sliceSettings.getTotal().getRecommendValue());
            for (int i = 0; i < sliceSettings.getTotal().getStringParams().size(); i++) {


                if (sliceSettings.getTotal().getStringParams().get(i).containsValue(sliceSettings.getTotal().getRecommendValue())) {
                    if (getResources().getConfiguration().locale.getCountry().contains("CN")) {
                        Iterator iterator = sliceSettings.getTotal().getStringParams().get(i).keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();


                            bedTypeText.setText(key);


                        }
                    } else {
                        Iterator iterator = sliceSettings.getTotal().getEnStringParams().get(i).keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();

                            bedTypeText.setText(key);
                        }
                    }
                }
            }
        }
        // A stored main board or support type is applied only when it is non-empty. There is no
        // row for these, so no text changes, and an unmatched value leaves the slot's
        // recommendation in place.
        if (sliceParams.getMainBoard() != null && sliceParams.getMainBoard().length() != 0) {
            selectSliceValue(sliceParams.getMainBoard(), 2);
        }

        if (sliceParams.getSupportType() != null && sliceParams.getSupportType().length() != 0) {
            selectSliceValue(sliceParams.getSupportType(), 3);
        }


    }

    /**
     * Takes each started screen's result back into the matching slot. Codes 18 to 23 are those
     * onClick uses for the six editable rows, and 99 is the camera list. A null data intent skips
     * all handling, and a result other than RESULT_OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case 18:
                    if (resultCode == RESULT_OK) {
                        // For this row paramsResult is a bed type label in the device language,
                        // not its value, so it is mapped back through the list whose keys are in
                        // that language.
                        bedTypeText.setText(data.getStringExtra("paramsResult").toString());
                        for (int i = 0; i < sliceSettings.getTotal().getStringParams().size(); i++) {
                            if (getResources().getConfiguration().locale.getCountry().contains("CN")) {
                                // Only the entry whose key equals the label is used. Its single
                                // value becomes Total's recommended value through
                                // selectSliceValue. For example label "B" with the English list
                                // [{B=v1}] selects "v1".
                                if (sliceSettings.getTotal().getStringParams().get(i).containsKey(data.getStringExtra("paramsResult").toString())) {
                                    Iterator iterator = sliceSettings.getTotal().getStringParams().get(i).keySet().iterator();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next().toString();
                                        String value = sliceSettings.getTotal().getStringParams().get(i).get(key);
                                        selectSliceValue(value, 1);


                                    }
                                }
                            } else {
                                if (sliceSettings.getTotal().getEnStringParams().get(i).containsKey(data.getStringExtra("paramsResult").toString())) {
                                    Iterator iterator = sliceSettings.getTotal().getEnStringParams().get(i).keySet().iterator();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next().toString();
                                        String value = sliceSettings.getTotal().getEnStringParams().get(i).get(key);
                                        selectSliceValue(value, 1);

                                    }
                                }

                            }

                        }
                        // Bed type is the only choice this method saves through SliceParamsDao, so
                        // applyDefaultSlice restores it on a later full load. If no key matched,
                        // the previous recommended value is the one saved.
                        sliceParams.setBedType(sliceSettings.getTotal().getRecommendValue());
                        new SliceParamsDao(this).update(sliceParams);
                    }
                    break;
                case 19:
                    if (resultCode == RESULT_OK) {
                        // These rows keep the chosen value and the "paramsDatas" list in
                        // sliceSettings only. They persist through AppContext.printerSettings when
                        // the screen is left, not in the database.
                        headCountText.setText(data.getStringExtra("paramsResult").toString());
                        sliceSettings.getLogo().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        sliceSettings.getLogo().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 20:
                    if (resultCode == RESULT_OK) {
                        depthText.setText(data.getStringExtra("paramsResult").toString());
                        sliceSettings.getDiscount().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        sliceSettings.getDiscount().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 21:
                    if (resultCode == RESULT_OK) {
                        widthText.setText(data.getStringExtra("paramsResult").toString());
                        sliceSettings.getSerial().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        sliceSettings.getSerial().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 22:
                    if (resultCode == RESULT_OK) {
                        heightText.setText(data.getStringExtra("paramsResult").toString());
                        sliceSettings.getBarcode().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        sliceSettings.getBarcode().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 23:
                    if (resultCode == RESULT_OK) {
                        nozzleText.setText(data.getStringExtra("paramsResult").toString());
                        sliceSettings.getNote().setRecommendValue(data.getStringExtra("paramsResult").toString());
                        sliceSettings.getNote().setValueList(data.getStringArrayListExtra("paramsDatas"));
                    }
                    break;
                case 99:
                    if (resultCode == RESULT_OK && data != null) {
                        // A null or empty serial changes nothing. Otherwise the row is inserted
                        // the first time and updated after that, and the field keeps the new
                        // instance, so the next result takes the update path.
                        sn = data.getStringExtra("defaultSn");
                        if (sn != null && sn.length() > 0) {
                            snText.setText(sn);
                            if (netPrinter == null) {
                                netPrinter = new NetPrinter();
                                netPrinter.setDefaultCamSerial(sn);
                                netPrinter.setPrinterId(printerInfo.getId());
                                new NetPrinterDao(this).insert(netPrinter);
                            } else {
                                netPrinter.setDefaultCamSerial(sn);
                                new NetPrinterDao(this).update(netPrinter);
                            }
                        }
                    }
                    break;
            }
        }
        // Called for every result, including request codes this method does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_layout:
            case R.id.title_next_layout:
                // Back and confirm end the screen the same way. The config is returned under
                // "slicData" with result code -1, which is Activity.RESULT_OK, and cached by
                // printer id, where initData looks first.
                Intent intent1 = new Intent();
                intent1.putExtra("slicData", sliceSettings);
                setResult(-1, intent1);
                AppContext.printerSettings.put(printerInfo.getId(), sliceSettings);
                finish();
                break;
            case R.id.slice_total_layout:
                // When isCanCustomEdit() returns true the row only shows the locked toast.
                // Otherwise the slot object goes to StlSettingParamsActivity, and code 18 brings
                // back the chosen label.
                if (sliceSettings.getTotal().isCanCustomEdit()) {
                    Toast.makeText(NetPrinterEditActivity.this, getString(R.string.slice_item_locked), Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(NetPrinterEditActivity.this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", sliceSettings.getTotal());
                    startActivityForResult(intent, 18);
                }
                break;
            case R.id.slice_logo_layout:
                // Same gate as the bed type row; code 19 returns into the Logo slot.
                if (sliceSettings.getLogo().isCanCustomEdit()) {
                    Toast.makeText(NetPrinterEditActivity.this, getString(R.string.slice_item_locked), Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(NetPrinterEditActivity.this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", sliceSettings.getLogo());
                    startActivityForResult(intent, 19);
                }

                break;
            case R.id.slice_discount_layout:
                // Same gate; code 20 returns into the Discount slot.
                if (sliceSettings.getDiscount().isCanCustomEdit()) {
                    Toast.makeText(NetPrinterEditActivity.this, getString(R.string.slice_item_locked), Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(NetPrinterEditActivity.this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", sliceSettings.getDiscount());
                    startActivityForResult(intent, 20);
                }
                break;
            case R.id.slice_serial_layout:
                // Same gate; code 21 returns into the Serial slot.
                if (sliceSettings.getSerial().isCanCustomEdit()) {
                    Toast.makeText(NetPrinterEditActivity.this, getString(R.string.slice_item_locked), Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(NetPrinterEditActivity.this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", sliceSettings.getSerial());
                    startActivityForResult(intent, 21);
                }
                break;
            case R.id.slice_barcode_layout:
                // Same gate; code 22 returns into the Barcode slot.
                if (sliceSettings.getBarcode().isCanCustomEdit()) {
                    Toast.makeText(NetPrinterEditActivity.this, getString(R.string.slice_item_locked), Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(NetPrinterEditActivity.this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", sliceSettings.getBarcode());
                    startActivityForResult(intent, 22);
                }
                break;
            case R.id.slice_note_layout:
                // Same gate; code 23 returns into the Note slot.
                if (sliceSettings.getNote().isCanCustomEdit()) {
                    Toast.makeText(NetPrinterEditActivity.this, getString(R.string.slice_item_locked), Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(NetPrinterEditActivity.this, StlSettingParamsActivity.class);
                    intent.putExtra("paramsSetting", sliceSettings.getNote());
                    startActivityForResult(intent, 23);
                }
                break;
            case R.id.slice_camera_layout:
                // The camera row has no lock check. Its choice is stored locally and comes back
                // under code 99.
                intent = new Intent(NetPrinterEditActivity.this, CameraListActivity.class);
                startActivityForResult(intent, 99);
                break;
            case R.id.slice_store_name_layout:
                // The switch changes through the server, not directly. Confirming posts the
                // opposite of the current flag and shows the progress dialog. Only a successful
                // reply in case 3 flips the flag and the switch.
                if (sliceSettings.getStoreName().isCanCustomEdit()) {
                    Toast.makeText(NetPrinterEditActivity.this, getString(R.string.slice_item_locked), Toast.LENGTH_SHORT).show();
                } else {
                    alertBuilder = DialogFactory.createHtmlDialog(this, "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //修改逻辑
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                            // The value is computed when the dialog is confirmed, so it uses the
                            // flag as it is at that moment. The slot's edit index is posted as the
                            // type.
                            postSliceParameter(sliceSettings.getStoreName().isBooleanParams() ? "false" : "true", 26, sliceSettings.getStoreName().getEditIndex());


                        }
                    });

                    // When the option is on, the message asks about turning it off; when it is
                    // off, about turning it on.
                    if (sliceSettings.getStoreName().isBooleanParams()) {
                        alertBuilder.setMessage(getString(R.string.slice_confirm_modify_center_cancel));
                    } else {
                        alertBuilder.setMessage(getString(R.string.slice_confirm_modify_center_open));
                    }
                    alertBuilder.show();
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews and bindClickListeners must come before initData, which writes to the views
        // and may start the load whose replies update them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slice_setting_layout);


        // 查找组件
        bindViews();
        // 设置事件点击
        bindClickListeners();


        // 初始化数据
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves and returns the config the same way as the back row, then still
        // passes the key event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent1 = new Intent();
            intent1.putExtra("slicData", sliceSettings);
            setResult(-1, intent1);
            AppContext.printerSettings.put(printerInfo.getId(), sliceSettings);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }
}
