/*
 * Lists the printers bound to the current user. When one is tapped, it checks that printer's
 * status on the server and then opens print settings. If the model came from a detail screen, it
 * instead slices the model, polls while the printer downloads it, records a print history and
 * opens the printing screen. Every network call goes through HttpUtil with an OkHttp callback that
 * only packs the response body and a numeric code into a Message for messageHandler, so all
 * parsing, dialog and navigation work happens in one switch. The static flags isFromDetail and
 * isDownloading decide which branch a status reply takes, and one progressDialog field is shared
 * by the whole request chain.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.adapter.PrinterListAdapter;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.db.PrintHistoryDao;
import com.brirevan.tdprinter.model.ModelFile;
import com.brirevan.tdprinter.model.PrintConfig;
import com.brirevan.tdprinter.model.PrintHistory;
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.DialogFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter reports row taps back through onStringClick, which passes the printer id and the row
 * position.
 */
public class ChoosePrinterActivity extends BaseActivity implements ViewItemListener {

    /**
     * Static, so every instance of this activity shares one value and it lasts between launches;
     * readIntentExtras sets it on each creation, true only when the model arrived under the
     * ModelFileFromDetail extra.
     */
    private static boolean isFromDetail;
    /**
     * Static flag meaning the slicing server reported a download in progress. While it is true,
     * checkPrinterStatus reuses the open dialog and polls instead of creating a new one, and a
     * printing or paused status is taken as the start of the print. It is reset to false on every
     * printer tap and whenever slicing ends.
     */
    private static boolean isDownloading;
    private LinearLayout backButton;
    private LinearLayoutManager layoutManager;
    private RecyclerView printerList;
    private PrinterListAdapter printerAdapter;
    private List<PrintItem> printers;

    /**
     * Scale factor passed on to StlPrepareSettingActivity; it defaults to 1.0 when the intent
     * carries none.
     */
    private float deltaChange;
    private ModelFile modelFile;
    private ProgressDialog progressDialog;
    /**
     * Position of the tapped printer in printers, read when the status reply opens the settings
     * screen.
     */
    private int selectedIndex;
    private PrintHistoryDao printHistoryDao;
    private PrintHistory printHistory;

    /**
     * Per-printer configs kept parallel to printers by index. The list is kept across reloads, so
     * a printer keeps its config after onResume as long as its id stays at the same position.
     */
    private List<PrintConfig> printerSelections = new ArrayList<>();

    /**
     * Built with the no-argument constructor on the thread that creates the activity, so results
     * from the OkHttp background callbacks are handled on that thread, where dialogs, toasts and
     * startActivity can be used. msg.what picks the branch: 1 list, 2 list failure, 3 status, 4
     * request failure, 5 slicing, 7 cancel, 8 and 9 print history.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Failure callbacks send an empty string rather than null, so toString always has an
            // object to call on.
            String returnMsg = msg.obj.toString();
            Log.i("printResult", returnMsg);
            Intent intent;
            JSONObject jsonObj;
            Date date;
            String dateStr;
            List<PrintHistory> printHistories;

            switch (msg.what) {

                case 1: // printer list loaded
                    try {
                        // The list is rebuilt from scratch on each load; if success is false it
                        // stays empty and the selections are cleared below.
                        if (printers.size() > 0) {
                            printers.clear();
                        }
                        jsonObj = new JSONObject(returnMsg);
                        boolean success = jsonObj.getBoolean("success");
                        if (success) {
                            JSONArray rows = jsonObj.getJSONArray("rows");
                            if (rows.length() > 0) {
                                for (int i = 0; i < rows.length(); i++) {
                                    JSONObject row = rows.getJSONObject(i);
                                    PrintItem printItem = new PrintItem(
                                            row.getString("printerId"),
                                            row.getString("manufacturerName"),
                                            row.getString("printerTypeName"),
                                            row.getString("printerAlias"),
                                            row.getString("printerTypeImage"),
                                            row.getString("printerSerialNumber"),
                                            row.getBoolean("status"),
                                            null,
                                            null);
                                    printers.add(printItem);
                                }
                                // Only updated when at least one row arrives, so an empty result
                                // leaves the previous count in place.
                                AppContext.printerCount = rows.length();
                            }
                        }
                        // setItems receives the same list instance the adapter was built with in
                        // initViews.
                        printerAdapter.setItems(printers);
                        printerAdapter.notifyDataSetChanged();

                        // keep one selection entry per printer, in the same order
                        if (printers.size() != printerSelections.size()) {
                            if (printers.size() == 0) {
                                printerSelections.clear();
                            } else {
                                // Trims selections in step with printers. A selection whose
                                // printer id differs from the printer at the same index is
                                // dropped, and anything past the end is dropped, stopping as soon
                                // as both sizes match. Example: printers A,B and selections
                                // A,X,B,Y. Index 0 matches; X is removed; index 1 matches B; Y is
                                // past the end and is removed, leaving A,B.
                                if (printerSelections.size() > printers.size()) {
                                    int index = 0;
                                    while (index < printerSelections.size()) {
                                        if (printers.size() != printerSelections.size()) {
                                            if (index >= printers.size()) {
                                                // selections past the end of the printer list have no match
                                                printerSelections.remove(index);
                                                continue;
                                            }
                                            String printId = printers.get(index).getId();
                                            String selectId = printerSelections.get(index).getPrinter().getId();
                                            if (!printId.equals(selectId)) {
                                                printerSelections.remove(index);
                                            } else {
                                                index++;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                } else {
                                    // This equals printerSelections.size(), so default configs are
                                    // appended only for the extra printers at the end. Example: 5
                                    // printers and 3 selections give index 3, which adds configs
                                    // for positions 3 and 4.
                                    int index = printers.size() - (printers.size() - printerSelections.size());
                                    while (index < printers.size()) {
                                        printerSelections.add(new PrintConfig(printers.get(index)));
                                        index++;
                                    }
                                }

                            }
                        }

                        // Relies on the sync above leaving at least as many selections as
                        // printers; each printer gets the config at its own index.
                        for (int k = 0; k < printers.size(); k++) {
                            printers.get(k).setSettings(printerSelections.get(k));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2: // printer list request failed
                    Toast.makeText(ChoosePrinterActivity.this, ChoosePrinterActivity.this.getResources().getString(R.string.no_wifi_connection), Toast.LENGTH_SHORT).show();
                    break;
                case 3: // printer status received
                    try {
                        jsonObj = new JSONObject(returnMsg);
                        // In the normal flow a status reply is a one-shot check. The dialog closes
                        // and, if the state text contains Operational, the settings screen opens
                        // with the scale, model and tapped printer. A printing or paused state
                        // only shows a busy toast, and any other state just closes the dialog.
                        if (!isFromDetail) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            boolean success = jsonObj.getBoolean("success");
                            if (success) {
                                if (jsonObj.getJSONObject("rows").getString("stateStr").contains("Operational")) {
                                    intent = new Intent(ChoosePrinterActivity.this, StlPrepareSettingActivity.class);
                                    intent.putExtra("deltaChange", deltaChange);
                                    intent.putExtra("ModelFile", modelFile);
                                    intent.putExtra("printerInfo", (Serializable) printers.get(selectedIndex));
                                    startActivity(intent);
                                } else if (jsonObj.getJSONObject("rows").getString("stateStr").contains("rinting")
                                        || jsonObj.getJSONObject("rows").getString("stateStr").contains("aused")) {
                                    // The rinting and aused checks are substring matches, so the
                                    // state text matches whatever the case of its first letter.
                                    Toast.makeText(ChoosePrinterActivity.this, ChoosePrinterActivity.this.getResources().getString(R.string.print_check_error1), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ChoosePrinterActivity.this, ChoosePrinterActivity.this.getResources().getString(R.string.net_connect_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // In the detail flow the same status reply drives slicing. An idle
                            // printer starts slicing, or is polled again while a download is
                            // reported. A printing or paused printer during a download means the
                            // print has begun, so the heater state is stored on the current
                            // printer and a history is created on the server.
                            boolean success = jsonObj.getBoolean("success");
                            if (success) {
                                if (jsonObj.getJSONObject("rows").getString("stateStr").contains("Operational")) {
                                    if (!isDownloading) {
                                        startSlicing("");
                                    } else {
                                        if (progressDialog != null) {
                                            progressDialog.setMessage(getResources().getString(R.string.downloading));
                                            // isDownloading is already true here, so this call
                                            // takes the polling branch of checkPrinterStatus.
                                            checkPrinterStatus();
                                        }

                                    }
                                } else if (jsonObj.getJSONObject("rows").getString("stateStr").contains("rinting")
                                        || jsonObj.getJSONObject("rows").getString("stateStr").contains("aused")) {

                                    if (isDownloading) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            AppContext.currentPrinter.setHeater(StlPrepareSettingActivity.readHeatingState(jsonObj.getJSONObject("rows").getJSONObject("temperature")));
                                            createPrintHistory();
                                        }
                                    } else {
                                        Toast.makeText(ChoosePrinterActivity.this, ChoosePrinterActivity.this.getResources().getString(R.string.print_check_error1), Toast.LENGTH_SHORT).show();
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                } else {
                                    // A state that is neither idle, printing nor paused ends the
                                    // chain with a printer-connection failure toast.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(ChoosePrinterActivity.this, ChoosePrinterActivity.this.getResources().getString(R.string.tips_connect_printer_failed), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ChoosePrinterActivity.this, ChoosePrinterActivity.this.getResources().getString(R.string.net_connect_failed), Toast.LENGTH_SHORT).show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Shared failure code for the status, slicing and cancel requests. Dismissing the
                // dialog also ends polling, because checkPrinterStatus only schedules another
                // round while the dialog is showing.
                case 4: // a request failed
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ChoosePrinterActivity.this, ChoosePrinterActivity.this.getResources().getString(R.string.net_connect_failed), Toast.LENGTH_SHORT).show();
                    break;
                // A reply with success false and isExisted true, whose msg contains the fixed
                // download marker, means the printer is fetching the sliced file. The server's msg
                // is shown, isDownloading is set and status polling begins. Any other reply ends
                // slicing with a finished toast.
                case 5: // slicing response received
                    try {
                        jsonObj = new JSONObject(returnMsg);
                        boolean success = jsonObj.getBoolean("success");
                        // The isExisted key is read only when success is false; if it is missing,
                        // a JSONException is thrown and caught below, and the dialog stays open.
                        if (!success && jsonObj.getBoolean("isExisted")) {
                            if (jsonObj.getString("msg").contains("下载")) {
                                if (progressDialog != null) {
                                    progressDialog.setMessage(jsonObj.getString("msg"));
                                    isDownloading = true;
                                    checkPrinterStatus();
                                }
                            } else {
                                if (progressDialog != null) {
                                    isDownloading = false;
                                    progressDialog.setMessage(getResources().getString(R.string.slicing_finish));
                                    progressDialog.dismiss();
                                    Toast.makeText(ChoosePrinterActivity.this, getResources().getString(R.string.slicing_finish), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (progressDialog != null) {
                                isDownloading = false;
                                progressDialog.setMessage(getResources().getString(R.string.slicing_finish));
                                progressDialog.dismiss();
                                Toast.makeText(ChoosePrinterActivity.this, getResources().getString(R.string.slicing_finish), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7: // cancel slicing response received
                    Log.i("取消切片", returnMsg);
                    try {
                        jsonObj = new JSONObject(returnMsg);
                        boolean success = jsonObj.getBoolean("success");
                        // The cancelled toast shows either way, but the dialog is dismissed only
                        // on success.
                        if (success) {
                            if (progressDialog != null) {
                                Toast.makeText(ChoosePrinterActivity.this, ChoosePrinterActivity.this.getResources().getString(R.string.task_cancelled), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(ChoosePrinterActivity.this, ChoosePrinterActivity.this.getResources().getString(R.string.task_cancelled), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 8: // print history created on the server
                    // The reply body is not parsed; reaching this case is enough to record the
                    // print locally. Each printer keeps one local history row: an existing row for
                    // the current printer is overwritten with the new file and timestamp,
                    // otherwise a new row is inserted.
                    date = new Date();
                    dateStr = (new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒")).format(date);
                    printHistories = printHistoryDao.findByPrinterId(AppContext.currentPrinterId);
                    if (printHistories.size() > 0) {
                        printHistory = new PrintHistory(
                                printHistories.get(0).getId(),
                                AppContext.currentPrinterId,
                                ChoosePrinterActivity.this.modelFile.getFileName(),
                                ChoosePrinterActivity.this.modelFile.getFileId(),
                                dateStr);
                        printHistoryDao.updateHistory(printHistory);
                    } else {
                        Log.i("当前的打印机id", (dateStr));
                        String printerId = AppContext.currentPrinterId;
                        // -1 is a placeholder id; the id returned by insertHistory replaces it, so
                        // PrintingActivity receives the stored row's id.
                        printHistory = new PrintHistory(
                                -1L,
                                printerId,
                                ChoosePrinterActivity.this.modelFile.getFileName(),
                                ChoosePrinterActivity.this.modelFile.getFileId(),
                                dateStr);
                        Log.i("printHisInfo", "打印id：" + printHistory.getId() + "打印机id：" + printHistory.getFileName() + "打印文件名：" + printHistory.getPrinterNumber());
                        Long id = printHistoryDao.insertHistory(printHistory);
                        printHistory.setId(id);
                    }

                    // PrintingActivity gets the printer chosen in onStringClick, the saved history
                    // and a flag saying the print is not yet complete.
                    intent = new Intent(ChoosePrinterActivity.this, PrintingActivity.class);
                    intent.putExtra("printerInfo", AppContext.currentPrinter);
                    intent.putExtra("printHisInfo", printHistory);
                    intent.putExtra("isAreadyComplete",false);
                    startActivity(intent);
                    break;
                case 9: // print history request failed, record it locally anyway
                    date = new Date();
                    dateStr = (new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒")).format(date);
                    printHistories = printHistoryDao.findByPrinterId(AppContext.currentPrinterId);
                    if (printHistories.size() > 0) {
                        printHistory = new PrintHistory(printHistories.get(0).getId(),
                                AppContext.currentPrinterId,
                                ChoosePrinterActivity.this.modelFile.getFileName(),
                                ChoosePrinterActivity.this.modelFile.getFileId(),
                                dateStr);
                        printHistoryDao.updateHistory(printHistory);
                    } else {
                        printHistory = new PrintHistory(-1L,
                                AppContext.currentPrinterId,
                                ChoosePrinterActivity.this.modelFile.getFileName(),
                                ChoosePrinterActivity.this.modelFile.getFileId(),
                                dateStr);
                        Long id = printHistoryDao.insertHistory(printHistory);
                        printHistory.setId(id);
                    }
                    intent = new Intent(ChoosePrinterActivity.this, PrintingActivity.class);
                    intent.putExtra("printerInfo", AppContext.currentPrinter);
                    intent.putExtra("printHisInfo", printHistory);
                    intent.putExtra("isAreadyComplete",false);
                    startActivity(intent);

                    break;
            }
        }
    };


    /**
     * Its only caller passes an empty string, so the parameters field is sent empty. It updates
     * the shared dialog text, then posts the form; the reply comes back as code 5, and a network
     * failure as code 4, which dismisses the dialog.
     */
    private void startSlicing(String filePath) {
        if (progressDialog != null) {
            progressDialog.setMessage(getResources().getString(R.string.slicing_modelFile));
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", AppContext.currentUser.getTitle());
        builder.add("printerId", AppContext.currentPrinterId);
        builder.add("modelFileId", modelFile.getFileId());
        builder.add("parameters", filePath);
        HttpUtil.postForm(ChoosePrinterActivity.this, builder, "/mobile/sliceing", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                Message message = new Message();
                message.obj = responseText;
                message.what = 5;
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

    /**
     * Called from the button on the status dialog; the reply arrives as code 7, a network failure
     * as code 4.
     */
    private void cancelSlicing() {
        String userId = "?userId=" + AppContext.currentUser.getTitle();
        String printerId = "&printerId=" + AppContext.currentPrinterId;
        HttpUtil.getWithLocale("/mobile/cancelslicing" + userId + printerId, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                Message message = new Message();
                message.obj = responseText;
                message.what = 7;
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

    /**
     * Called from every onResume, so the list and the selection sync run each time the screen
     * returns to the foreground. A network failure arrives as code 2 and only shows the
     * no_wifi_connection toast.
     */
    private void loadPrinters() {
        String userId = "?userId=" + AppContext.currentUser.getTitle();
        HttpUtil.getWithLocale("/mobile/listuserbindedprinters" + userId, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                Message message = new Message();
                message.obj = responseText;
                message.what = 1;
                messageHandler.sendMessage(message);
            }
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "";
                message.what = 2;
                messageHandler.sendMessage(message);
            }
        });
    }

    private void readIntentExtras() {
        // The DAO is created here, before any handler case that reads it can run.
        printHistoryDao = new PrintHistoryDao(this);
        // -1 marks an absent extra: with no extra, or an extra of exactly -1.0, deltaChange
        // becomes 1.0; any other value is kept.
        if(getIntent().getFloatExtra("deltaChange",-1.0f)!=-1.0f){
            deltaChange = getIntent().getFloatExtra("deltaChange", 1.0f);
        }else{
            deltaChange = 1.0f;
        }
        // ModelFile takes priority over ModelFileFromDetail. isFromDetail is true only when the
        // model came from the second extra; with neither extra, modelFile stays null and the flag
        // is false.
        if (getIntent().getSerializableExtra("ModelFile") != null) {
            modelFile = (ModelFile) getIntent().getSerializableExtra("ModelFile");
        } else if (getIntent().getSerializableExtra("ModelFileFromDetail") != null) {
            modelFile = (ModelFile) getIntent().getSerializableExtra("ModelFileFromDetail");
            isFromDetail = true;
            return;
        }
        isFromDetail = false;
    }

    @Override
    public void onObjectClick(View view, Object obj, int position) {

    }

    @Override
    public void onStringClick(View view, String printerId, int position) {
        // Stores the tapped printer in AppContext for the later requests and history. Clearing
        // isDownloading makes checkPrinterStatus open a new dialog and send a fresh status request
        // instead of polling.
        AppContext.currentPrinterId = printerId;
        AppContext.currentPrinter = printers.get(position);
        selectedIndex = position;
        isDownloading = false;
        checkPrinterStatus();
    }

    private void initViews() {
        // The handler reads printers and printerAdapter, so this must run before loadPrinters,
        // which onResume calls after onCreate.
        printers = new ArrayList<>();
        backButton = (LinearLayout) findViewById(2131231093);
        printerList = (RecyclerView) findViewById(R.id.printers_list);
        printerAdapter = new PrinterListAdapter(this, printers);
        printerAdapter.setClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        printerList.setLayoutManager(layoutManager);
        printerList.setAdapter(printerAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChoosePrinterActivity.this.finish();
            }
        });
    }

    /**
     * Tells the server a print started for the model. The reply goes to code 8 and a failure to
     * code 9; both record the history locally and open the printing screen.
     */
    private void createPrintHistory() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", AppContext.currentUser.getTitle());
        builder.add("modelFileId", modelFile.getFileId());
        HttpUtil.postForm(this, builder, "/mobile/createprinthistory", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                Message message = new Message();
                message.obj = responseText;
                message.what = 8;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "";
                message.what = 9;
                messageHandler.sendMessage(message);
            }
        });
    }


    private void checkPrinterStatus() {
        // When no download is in progress, it creates and shows a new progress dialog whose button
        // calls cancelSlicing, then requests the printer status (code 3, or code 4 on failure).
        if (!isDownloading) {
            progressDialog = DialogFactory.createProgressDialogWithButton(this, getResources().getString(R.string.detecting_no_limit_text), false, true, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ChoosePrinterActivity.this.cancelSlicing();
                }
            });
            progressDialog.show();
            String userId = "?userId=" + AppContext.currentUser.getTitle();
            String printerId = "&printerId=" + AppContext.currentPrinterId;
            HttpUtil.getWithLocale("/mobile/listprinterstatus" + userId + printerId, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseText = response.body().string();
                    Message message = new Message();
                    message.obj = responseText;
                    message.what = 3;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("连接失败", "yes");
                    Message message = new Message();
                    message.obj = "";
                    message.what = 4;
                    messageHandler.sendMessage(message);
                }
            });
        } else {
            // While downloading, the existing dialog is reused; callers reach this branch only
            // after checking that progressDialog is non-null. A new round is scheduled only while
            // the dialog is showing, so no further round starts once it is dismissed.
            if (progressDialog.isShowing()) {
                Log.i("正在请求", "yes");
                // poll the printer status again after a delay while the file downloads
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String userId = "?userId=" + AppContext.currentUser.getTitle();
                        String printerId = "&printerId=" + AppContext.currentPrinterId;
                        try {
                            // The 5000 ms sleep runs on a new thread so the UI thread is not
                            // blocked. Each reply re-enters case 3, which calls back here, giving
                            // about one status request every five seconds while the download
                            // lasts.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        HttpUtil.getWithLocale("/mobile/listprinterstatus" + userId + printerId, new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String responseText = response.body().string();
                                Message message = new Message();
                                message.obj = responseText;
                                message.what = 3;
                                messageHandler.sendMessage(message);
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.i("连接失败", "yes");
                                Message message = new Message();
                                message.obj = "";
                                message.what = 4;
                                messageHandler.sendMessage(message);
                            }
                        });
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_printer);
        // readIntentExtras runs before initViews so modelFile and the flags are set before any tap
        // can trigger a status check.
        readIntentExtras();
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        // Reloads on each return to this screen, for example after coming back from the settings
        // or printing screen.
        loadPrinters();
        super.onResume();
    }


}
