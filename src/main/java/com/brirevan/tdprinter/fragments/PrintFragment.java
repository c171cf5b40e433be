/*
 * Shows two printer lists, internet printers fetched over HTTP and LAN printers read from a local
 * database, and starts printing, editing or removing whichever printer the active tab shows. HTTP
 * callbacks and LAN text replies are turned into numbered Messages on messageHandler, so list and
 * view updates happen on the main thread. onResume reloads both lists, binds BoardService and
 * closes open LAN sockets. onPause marks the service listener for removal and unbinds. A LAN print
 * connects through SocketManager, and then onText carries a status exchange (codes 8, 6, 10, 11,
 * 12) that leads to the matching screen. printTasks is kept index-aligned with netPrinters.
 */
package com.brirevan.tdprinter.fragments;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.BindLanDeviceActivity;
import com.brirevan.tdprinter.activities.BindingDeviceActivity;
import com.brirevan.tdprinter.activities.LanPrintingActivity;
import com.brirevan.tdprinter.activities.NetPrinterActivity;
import com.brirevan.tdprinter.activities.NetPrinterEditActivity;
import com.brirevan.tdprinter.activities.PreparePrintActivity;
import com.brirevan.tdprinter.activities.PrintingActivity;
import com.brirevan.tdprinter.adapter.LanPrinterListAdapter;
import com.brirevan.tdprinter.adapter.NetPrinterListAdapter;
import com.brirevan.tdprinter.common.IntListener;
import com.brirevan.tdprinter.common.MessageListener;
import com.brirevan.tdprinter.common.PrintManager;
import com.brirevan.tdprinter.common.PrinterCommands;
import com.brirevan.tdprinter.common.SocketManager;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.db.LanPrinterDao;
import com.brirevan.tdprinter.db.PrintHistoryDao;
import com.brirevan.tdprinter.model.HeatingState;
import com.brirevan.tdprinter.model.PrintConfig;
import com.brirevan.tdprinter.model.PrintHistory;
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.service.BoardService;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.views.BindDeviceMenuPopupWindow;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives three kinds of callbacks: onCode from the bind menu popup, onStringClick from the
 * buttons of both list adapters, and onText from the BoardService binder it registers with.
 */
public class PrintFragment extends Fragment implements ViewItemListener, IntListener, MessageListener {
    /**
     * 绑定设备弹出界面
     */
    private BindDeviceMenuPopupWindow bindMenuPopup;
    /**
     * Index into lanPrinters of the LAN printer being connected. It is set on a LAN print click
     * and read by handler cases 6, 8, 10, 11 and 12, so it must still point at the same printer
     * when the socket reply arrives.
     */
    private int currentIndex = 0;
    /**
     * True while the LAN tab is shown. onStringClick uses it to decide whether a click position
     * indexes lanPrinters or netPrinters.
     */
    private boolean lanMode;
    /**
     * Shared SocketManager singleton, assigned in onActivityCreated. Its sockets map is keyed by
     * LAN printer id, not by IP address.
     */
    private SocketManager connectionManager;
    /**
     * Keyed by IP address and filled with unconnected Socket placeholders, one per LAN printer.
     * Printers with the same IP share one entry. It stays null until the service first connects.
     */
    private Map<String, Socket> socketMap;
    /**
     * Null until onServiceConnected runs, so the lifecycle code and handler cases 9, 10 and 11
     * check it before use.
     */
    private BoardService.BoardBinder boardBinder;
    /**
     * Built once in initViews and reused for startService and for every bindService call in
     * reloadLanPrinters.
     */
    private Intent serviceIntent;
    /**
     * 整个Fragment的视图
     */
    private View rootView;
    /**
     * 互联网列表下拉刷新控件
     */
    private SuperSwipeRefreshLayout refreshLayout;
    /**
     * 绑定设备按钮
     */
    private LinearLayout bindDeviceButton;
    /**
     * 下拉刷新进度条
     */
    private ProgressBar headerProgress;
    /**
     * 下拉刷新文字
     */
    private TextView headerText;
    /**
     * 下拉刷新箭头
     */
    private ImageView headerArrow;
    /**
     * 互联网打印机列表
     **/
    private RecyclerView netRecycler;
    /**
     * 空视图
     */
    private RelativeLayout emptyView;
    /**
     * 空视图状态文字
     */
    private TextView statusText;
    /**
     * 空视图提示文字
     */
    private TextView hintText;
    /**
     * 局域网模式
     **/
    private LinearLayout lanTabLayout;
    /**
     * 局域网内容文字
     **/
    private TextView lanTabText;
    /**
     * 互联网模式标签
     **/
    private LinearLayout netTabLayout;
    /**
     * 互联网内容文字
     **/
    private TextView netTabText;
    /**
     * 局域网内容组件
     **/
    private LinearLayout lanContainer;
    /**
     * Internet tab content. setTabSelected always shows exactly one of netContainer and
     * lanContainer.
     */
    private LinearLayout netContainer;
    /**
     * 互联网列表布局管理器
     **/
    private LinearLayoutManager netLayoutManager;
    /**
     * The same list instance is given to netAdapter, and case 1 clears and refills it in place.
     * Positions in this list therefore match the adapter positions that onStringClick receives.
     */
    private List<PrintItem> netPrinters;
    /**
     * The same connection object is used for every bindService in reloadLanPrinters and for
     * unbindService in onPause.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Each connect builds a fresh socket map from the lanPrinters loaded at that moment,
            // then gives it to the service.
            boardBinder = (BoardService.BoardBinder) service;
            socketMap = new HashMap<>();
            for (int i = 0; i < lanPrinters.size(); i++) {
                socketMap.put(lanPrinters.get(i).ipAddress, new Socket());
            }
            boardBinder.setSocketMap(socketMap);
            // These flags are reset so the service starts clean for this fragment. onPause sets
            // removeListenerPending back to true, and onResume re-adds the listener when the count
            // has dropped to zero.
            boardBinder.setHeartbeatEnabled(false);
            boardBinder.setStreamClosed(false);
            boardBinder.setRemoveListenerPending(false);
            boardBinder.setActivity(getActivity());
            boardBinder.addListener(PrintFragment.this);
        }

        // Nothing is cleared here, so boardBinder keeps its last reference after the service
        // disconnects.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * 互联网列表数据适配器
     **/
    private NetPrinterListAdapter netAdapter;
    /**
     * 局域网打印机列表数据适配器
     **/
    private LanPrinterListAdapter lanAdapter;
    private LinearLayoutManager lanLayoutManager;
    /**
     * 局域网打印机列表
     */
    private List<PrinterInfo> lanPrinters;
    private RecyclerView lanRecycler;
    private HeatingState printerState;
    private ProgressDialog progressDialog;
    private PrintHistoryDao printHistoryDao;
    /**
     * 当前操作的打印机位置
     */
    private int selectedPosition;
    /**
     * 一键切片配置列表
     */
    private List<PrintConfig> printTasks = new ArrayList<PrintConfig>();
    /**
     * The no-argument Handler attaches to the Looper of the thread that creates the fragment,
     * which is the main thread. okhttp callbacks and LAN replies post here by code: 1 bound list,
     * 2 unbind result, 3 printer status, 4 request failure, 5 list load failure, 6 to 12 LAN
     * states.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result;
            switch (msg.what) {
                // Expects a body shaped like {"success":..., "rows":[...]} from the bound-printer
                // request.
                case 1:
                    result = msg.obj.toString();
                    Log.i("printers", result);
                    try {
                        // The list is cleared before parsing. A response with success false, or a
                        // parse error, therefore leaves an empty or partly filled list.
                        if (netPrinters.size() > 0)
                            netPrinters.clear();
                        JSONObject object = new JSONObject(result);
                        if (object.getBoolean("success")) {
                            hideRefreshing();
                            JSONArray array = object.getJSONArray("rows");
                            if (array.length() > 0) {
                                /**
                                 * 创建对应打印机数组
                                 */
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject printerObject = array.getJSONObject(i);
                                    // A row missing any of these keys throws JSONException. The
                                    // loop stops there and the catch block runs, keeping the rows
                                    // added so far.
                                    PrintItem item = new PrintItem(printerObject.getString("printerId"), printerObject.getString("manufacturerName"),
                                            printerObject.getString("printerTypeName"), printerObject.getString("printerAlias"), printerObject.getString("printerTypeImage"),
                                            printerObject.getString("printerSerialNumber"), printerObject.getBoolean("status"),
                                            null, null);
                                    netPrinters.add(item);
                                }
                                // The global count is read by updateEmptyState to choose between
                                // the list and the empty view. When success is false, the count
                                // keeps its previous value.
                                AppContext.printerCount = array.length();

                            } else {
                                AppContext.printerCount = array.length();
                            }
                        } else {
                            hideRefreshing();
                        }

                        updateEmptyState();
                        netAdapter.setPrinters(netPrinters);
                        netAdapter.notifyDataSetChanged();
                        if (netAdapter.isMenuOpen())
                            netAdapter.closeMenu();
                        /**
                         * 只有一台打印机时设为当前打印机
                         */
                        if (netPrinters.size() == 1) {
                            AppContext.currentPrinterId = netPrinters.get(0).getId();
                            AppContext.currentPrinter = netPrinters.get(0);
                        }
                        /**
                         * 如果列表长度没有变化则不创建
                         */
                        if (netPrinters.size() != printTasks.size()) {
                            /**
                             * 如果没有打印机则一步切片配置列表删除
                             */
                            if (netPrinters.size() == 0) {
                                printTasks.clear();
                            } else {/**
                             * 如果有变化则进行配置文件同步
                             */
                                if (printTasks.size() > netPrinters.size()) {

                                    // i only advances when a task matches the printer at the same
                                    // index, because a removal shifts the next task into slot i.
                                    for (int i = 0; i < printTasks.size(); ) {
                                        /**
                                         * 配置列表长度与打印机列表长度一致时停止
                                         */
                                        if (netPrinters.size() == printTasks.size()) {
                                            break;
                                        }
                                        // When i has passed the end of netPrinters, every
                                        // remaining task is extra and gets removed.
                                        if (i >= netPrinters.size() || !netPrinters.get(i).getId().equals(printTasks.get(i).getPrinter().getId())) {
                                            printTasks.remove(i);
                                        } else {
                                            i++;
                                        }
                                    }
                                } else {
                                    // start works out to printTasks.size(). Example: 2 tasks and 5
                                    // printers give start 5-(5-2)=2, so new configs are appended
                                    // for printers 2, 3 and 4. Existing tasks keep their
                                    // positions.
                                    int start = netPrinters.size() - (netPrinters.size() - printTasks.size());
                                    for (int i = start; i < netPrinters.size(); i++) {
                                        printTasks.add(new PrintConfig(netPrinters.get(i)));
                                    }
                                }
                            }
                        }
                        // Configs are attached by position only. When the lengths were already
                        // equal, no ids are compared, so this relies on the sync above leaving the
                        // sizes equal.
                        for (int j = 0; j < netPrinters.size(); j++) {
                            netPrinters.get(j).setSettings(printTasks.get(j));
                        }
                        // Runs after the list is rebuilt, so settings are kept only for the ids
                        // just received.
                        pruneStaleStates();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideRefreshing();
                        netAdapter.notifyDataSetChanged();
                    }
                    break;
                // Unbind result. selectedPosition still holds the position clicked before the
                // confirmation dialog.
                case 2:
                    result = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getBoolean("success")) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
                            // The settings entry is removed using the id before the list entry
                            // goes, because removing first would shift the positions.
                            AppContext.printerSettings.remove(netPrinters.get(selectedPosition).getId());
                            netPrinters.remove(selectedPosition);
                            if (netAdapter.isMenuOpen()) {
                                netAdapter.closeMenu();
                            }
                            netAdapter.setPrinters(netPrinters);
                            netAdapter.notifyDataSetChanged();
                            AppContext.printerCount = netPrinters.size();
                            updateEmptyState();
                        } else {
                            Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Status reply for the clicked internet printer, with the state and temperature
                // objects under rows.
                case 3:
                    result = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getBoolean("success")) {

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            JSONObject sObject = object.getJSONObject("rows");
                            if (sObject.length() > 0) {
                                String stateStr = sObject.getString("state");

                                // org.json returns the text "null" from getString for a JSON null,
                                // so this detects a null state before getJSONObject would throw.
                                if (stateStr.contains("null")) {

                                    Toast.makeText(getActivity(), getResources().getString(R.string.error_printer_status), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                JSONObject stateObject = sObject.getJSONObject("state");
                                if (stateObject.length() > 0) {
                                    JSONObject flagObject = stateObject.getJSONObject("flags");
                                    if (flagObject.length() > 0) {
                                        // A new HeatingState is created only when flags has
                                        // entries. The setters below then copy each flag and
                                        // temperature into it, exactly as written.
                                        printerState = new HeatingState();
                                        printerState.setFanEnabled(flagObject.getBoolean("closedOrError"));
                                        printerState.setHeaterEnabled(flagObject.getBoolean("error"));
                                        printerState.setActive(flagObject.getBoolean("operational"));
                                        printerState.setLightEnabled(flagObject.getBoolean("paused"));
                                        printerState.setAlarmEnabled(flagObject.getBoolean("printing"));
                                        printerState.setPowerEnabled(flagObject.getBoolean("ready"));
                                    }
                                }
                                JSONObject tempObject = sObject.getJSONObject("temperature");
                                if (tempObject.length() > 0) {
                                    /**
                                     * 热床温度
                                     */
                                    if (!tempObject.getString("bed").contains("null")) {
                                        JSONObject bedObject = tempObject.getJSONObject("bed");
                                        if (bedObject.length() > 0) {

                                            printerState.setPeakTemperature(Float.parseFloat(bedObject.getString("actual")));
                                            printerState.setTargetTemperature(Float.parseFloat(bedObject.getString("target")));
                                        }
                                    }
                                    /**
                                     * 喷头0温度
                                     */
                                    if (!tempObject.getString("tool0").contains("null")) {
                                        JSONObject tool0Object = tempObject.getJSONObject("tool0");
                                        if (tool0Object.length() > 0) {

                                            printerState.setLowTemperature(Float.parseFloat(tool0Object.getString("actual")));
                                            printerState.setMidTemperature(Float.parseFloat(tool0Object.getString("target")));
                                        }
                                    }
                                    /**
                                     * 喷头1温度
                                     */
                                    if (!tempObject.getString("tool1").contains("null")) {
                                        JSONObject tool1Object = tempObject.getJSONObject("tool1");
                                        if (tool1Object.length() > 0) {

                                            printerState.setTemperature(Float.parseFloat(tool1Object.getString("actual")));
                                            printerState.setHighTemperature(Float.parseFloat(tool1Object.getString("target")));

                                        }
                                    } else {
                                        printerState.setTemperature(-1.0F);
                                        printerState.setHighTemperature(-1.0F);
                                    }

                                }
                                // The parsed state is stored on the clicked item. Navigation
                                // happens only when the operational flag was true; otherwise only
                                // the dialog is dismissed.
                                netPrinters.get(selectedPosition).setHeater(printerState);
                                if (netPrinters.get(selectedPosition).getHeater().isActive()) {
                                    // History is looked up by the currentPrinterId set in
                                    // onStringClick, and the first record returned is the one
                                    // passed on.
                                    List<PrintHistory> fetchText = printHistoryDao.findByPrinterId(AppContext.currentPrinterId);
                                    Intent intent;
                                    // A printer that is printing or paused opens PrintingActivity
                                    // with isAreadyComplete false. With no history record, only
                                    // printerInfo is sent.
                                    if (sObject.getString("stateStr").contains("Printing")
                                            || sObject.getString("stateStr").contains("Pause")) {/***判断打印机是否在打印或暂停打印**/
                                        intent = new Intent(getActivity(), PrintingActivity.class);
                                        if (fetchText.size() > 0) {
                                            Log.i("是否有打印记录", "yes");
                                            intent.putExtra("printHisInfo", new PrintHistory(fetchText.get(0).getId(), AppContext.currentPrinterId, fetchText.get(0).getPrinterNumber(), fetchText.get(0).getTime(), fetchText.get(0).getStatus()));
                                            Log.i("printHisInfo", "打印id：" + fetchText.get(0).getId() + "打印机id：" + AppContext.currentPrinterId + "打印文件id：" + fetchText.get(0).getTime());
                                            intent.putExtra("isAreadyComplete", false);
                                        } else {
                                            Log.i("是否有打印记录", "no");
                                        }
                                        intent.putExtra("printerInfo", (Serializable) netPrinters.get(selectedPosition));
                                        Log.i("printerId", netPrinters.get(selectedPosition).getId());
                                        getActivity().startActivity(intent);
                                    } else {
                                        /**
                                         * 如果在未打印或打印完成的状态则判断是否有打印记录,有则进入已完成页面
                                         * **/
                                        if (fetchText.size() > 0) {
                                            intent = new Intent(getActivity(), PrintingActivity.class);
                                            intent.putExtra("printerInfo", (Serializable) netPrinters.get(selectedPosition));
                                            intent.putExtra("printHisInfo", new PrintHistory(fetchText.get(0).getId(), AppContext.currentPrinterId, fetchText.get(0).getPrinterNumber(), fetchText.get(0).getTime(), fetchText.get(0).getStatus()));
                                            intent.putExtra("isAreadyComplete", true);
                                            Log.i("printerId", netPrinters.get(selectedPosition).getId());
                                            getActivity().startActivity(intent);
                                        } else {
                                            intent = new Intent(getActivity(), NetPrinterActivity.class);
                                            intent.putExtra("printerInfo", (Serializable) netPrinters.get(selectedPosition));
                                            Log.i("printerId", netPrinters.get(selectedPosition).getId());
                                            getActivity().startActivity(intent);
                                        }
                                    }

                                }
                            }
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_printer_status), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_printer_status), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Shared failure path for the status request and the unbind request.
                case 4:
                    /**
                     * 网络请求失败
                     * **/
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_printer_status), Toast.LENGTH_SHORT).show();
                    break;
                // Bound-list request failed. The empty view shows the failure text and a retry
                // hint, and tapping the hint reloads the list through setListeners.
                case 5:
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    statusText.setText(getResources().getString(R.string.network_request_failure));
                    hintText.setVisibility(View.VISIBLE);
                    break;
                // LAN printer reported idle. Queued commands are dropped and sending is allowed
                // again before the prepare screen opens for the printer at currentIndex.
                case 6:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    boardBinder.clearCommands();
                    boardBinder.setCanSend(true);
                    /**
                     * 状态空闲
                     * **/
                    Intent startPrepareIntent = new Intent(getActivity(), PreparePrintActivity.class);
                    startPrepareIntent.putExtra("data", (Serializable) lanPrinters.get(currentIndex));
                    getActivity().startActivity(startPrepareIntent);
                    break;
                // Only dismisses the dialog; no code in this class sends code 7.
                case 7:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                // Connection succeeded. The SocketManager socket for this printer id is given to
                // the binder for reading and writing. The file name list is reset, and a status
                // query is queued whose M997 reply comes back through onText.
                case 8:
                    /**
                     * 开启输出输入输出流端口
                     * **/
                    boardBinder.setInputStream(currentIndex, connectionManager.sockets.get(lanPrinters.get(currentIndex).id));
                    boardBinder.setSocket(connectionManager.sockets.get(lanPrinters.get(currentIndex).id));
                    /**
                     * 存储打印机自带文件名列表
                     * **/
                    PrinterInfo pInfo = lanPrinters.get(currentIndex);
                    pInfo.printerNames = new ArrayList<>();
                    /**
                     * 可以发送指令
                     * **/
                    boardBinder.setCanSend(true);
                    /**
                     * 发送获取状态指令
                     * **/
                    boardBinder.enqueueCommand(PrinterCommands.queryStatus());
                    break;
                // Carries the error text from onText. A write error also clears the queue and
                // stops status and temperature polling.
                case 9:
                    /**
                     * 关闭进度条
                     * **/
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String erroStr = msg.obj.toString();
                    if (erroStr.equals("connecterror")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_printer_status), Toast.LENGTH_SHORT).show();
                    } else if (erroStr.equals("connecttimeout")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
                    } else if (erroStr.equals("writedataerror")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.print_failure), Toast.LENGTH_SHORT).show();
                        if (boardBinder != null) {
                            boardBinder.clearCommands();
                            boardBinder.setStatusPolling(false);
                            boardBinder.setTempPolling(false);
                        }
                    }
                    break;
                // Printing or paused. The paused flag is recorded, then the printing file is
                // queried; its M994 reply ends in case 12.
                case 10:
                    lanPrinters.get(currentIndex).paused = false;
                    /**
                     * 打印中
                     * **/
                    if (boardBinder != null) {
                        boardBinder.enqueueCommand(PrinterCommands.queryPrintingFile());
                    }

                    break;

                case 11:
                    lanPrinters.get(currentIndex).paused = true;
                    /**
                     * 暂停
                     * **/
                    if (boardBinder != null) {
                        boardBinder.enqueueCommand(PrinterCommands.queryPrintingFile());
                    }
                    break;
                // Printing file reply. Sending is stopped, and all newlines are removed before
                // extractFileName cuts out the file name.
                case 12:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    boardBinder.clearCommands();
                    boardBinder.setCanSend(false);
                    String materialStr = msg.obj.toString().replace("\n", "");
                    if (materialStr.contains("\n")) {
                        if (materialStr.indexOf("\n") == 1) {
                            materialStr = materialStr.substring(2);
                        }
                        if (materialStr.indexOf("\n") != 1) {
                            materialStr = materialStr.substring(0, materialStr.indexOf("\n"));
                        }

                    }
                    /**
                     * 跳转到打印中页面
                     * **/
                    Intent printingIntent = new Intent(getActivity(), LanPrintingActivity.class);
                    printingIntent.putExtra("fileNameData", extractFileName(materialStr.replace("\n", "")));
                    printingIntent.putExtra("printerData", (Serializable) lanPrinters.get(currentIndex));
                    startActivity(printingIntent);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Selects the LAN tab. The internet tab's listener is set inline in setListeners.
     */
    private View.OnClickListener onTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setTabSelected(true);
        }
    };
    /**
     * 下拉刷新回调
     */
    private SuperSwipeRefreshLayout.OnPullRefreshListener pullRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
        @Override
        public void onRefresh() {
            headerText.setText(R.string.refresh_layout_refreshing);
            headerArrow.setVisibility(View.GONE);
            headerProgress.setVisibility(View.VISIBLE);
            loadBoundPrinters();
        }

        @Override
        public void onPullEnable(boolean canRefresh) {
            headerText.setText(canRefresh ? R.string.refresh_layout_can_refresh : R.string.refresh_layout_pull_to_refresh);
            headerArrow.setVisibility(View.VISIBLE);
            headerArrow.setRotation(canRefresh ? 180 : 0);
        }

        @Override
        public void onPullDistance(int distance) {
        }
    };

    /**
     * Sets lanMode and shows the matching container. The selected tab gets white, enabled text;
     * the other gets 0xFF00AA88, disabled text. onCreateView calls it with false, so the internet
     * tab is shown first.
     */
    private void setTabSelected(boolean isLan) {
        if (isLan) {
            lanMode = true;
            lanTabText.setEnabled(true);
            lanTabText.setTextColor(Color.WHITE);
            netTabText.setTextColor(0xFF00AA88);
            netTabText.setEnabled(false);
            netContainer.setVisibility(View.GONE);
            lanContainer.setVisibility(View.VISIBLE);
        } else {
            lanMode = false;
            netTabText.setEnabled(true);
            netTabText.setTextColor(Color.WHITE);
            lanTabText.setTextColor(0xFF00AA88);
            lanTabText.setEnabled(false);
            lanContainer.setVisibility(View.GONE);
            netContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the pull header with no parent and keeps its progress, text and arrow views for
     * pullRefreshListener. setListeners creates it before registering the listener.
     */
    private View createHeaderView() {
        View header = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.partial_list_refresher_header, null);
        headerProgress = header.findViewById(R.id.progress);
        headerText = header.findViewById(R.id.text);
        headerText.setText(R.string.refresh_layout_pull_to_refresh);
        headerArrow = header.findViewById(R.id.arrow);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.ptrheader_arrow);
        headerProgress.setVisibility(View.GONE);
        return header;
    }

    /**
     * Called from onResume, the pull refresh and the retry hint. The user id comes from the
     * current user's title.
     */
    private void loadBoundPrinters() {
        String userId = "?userId=" + AppContext.currentUser.getTitle();
        HttpUtil.getWithLocale("/mobile/listuserbindedprinters" + userId, new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.obj = "";
                msg.what = 5;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the okhttp callback thread, since an okhttp body can be
                // consumed only once and not on the main thread.
                String result = response.body().string();
                Message msg = new Message();
                msg.obj = result;
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Stops the refresh animation and hides the header spinner after a list reply.
     */
    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * Loads every LAN printer from the database into a new list and hands it to the adapter. It
     * binds the service on each call. If already connected, it adds placeholder sockets for the
     * current IPs to the existing map; entries for printers removed since then stay in the map.
     */
    private void reloadLanPrinters(String tag) {
        lanPrinters = new LanPrinterDao(getActivity()).getAll();
        lanAdapter.setPrinters(lanPrinters);
        if (lanAdapter.isMenuOpen())
            lanAdapter.closeMenu();
        getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (boardBinder != null) {
            for (int i = 0; i < lanPrinters.size(); i++) {
                socketMap.put(lanPrinters.get(i).ipAddress, new Socket());
            }
            boardBinder.setSocketMap(socketMap);
        }
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        lanTabLayout.setOnClickListener(onTabClickListener);
        netTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(false);
            }
        });
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(pullRefreshListener);
        bindDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindMenu();
            }
        });
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintText.setVisibility(View.GONE);
                statusText.setText(getResources().getString(R.string.network_requesting));
                loadBoundPrinters();
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        netPrinters = new ArrayList<PrintItem>();
        lanPrinters = new ArrayList<PrinterInfo>();
        refreshLayout = rootView.findViewById(R.id.list_refresh_layout);
        bindDeviceButton = rootView.findViewById(R.id.bind_layout);
        netRecycler = rootView.findViewById(R.id.list_recycler_view);
        netLayoutManager = new LinearLayoutManager(getActivity());
        netAdapter = new NetPrinterListAdapter(getActivity(), netPrinters);
        netAdapter.setItemClickListener(this);
        netRecycler.setLayoutManager(netLayoutManager);
        netRecycler.setAdapter(netAdapter);
        lanRecycler = rootView.findViewById(R.id.lan_list);
        lanLayoutManager = new LinearLayoutManager(getActivity());
        lanAdapter = new LanPrinterListAdapter(getActivity(), lanPrinters);
        lanAdapter.setOnItemClickListener(this);
        lanRecycler.setLayoutManager(lanLayoutManager);
        lanRecycler.setAdapter(lanAdapter);
        // PrintManager receives the list instance that exists at this point. reloadLanPrinters
        // later assigns a new list to the field.
        PrintManager.getInstance().updatePrinterList(lanPrinters, null);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        statusText = rootView.findViewById(R.id.status_text);
        hintText = rootView.findViewById(R.id.hint_text);
        lanTabLayout = rootView.findViewById(R.id.local_mode);
        lanTabText = rootView.findViewById(R.id.lan_content);
        netTabLayout = rootView.findViewById(R.id.net_mode);
        netTabText = rootView.findViewById(R.id.net_content);
        lanContainer = rootView.findViewById(R.id.local_refresh_layout);
        netContainer = rootView.findViewById(R.id.net_refresh_layout);
        serviceIntent = new Intent(getActivity(), BoardService.class);
        // Started as well as bound, so the service keeps running between the bind in onResume and
        // the unbind in onPause.
        getActivity().startService(serviceIntent);

    }

    /**
     * 显示绑定菜单
     */
    private void showBindMenu() {
        bindMenuPopup = new BindDeviceMenuPopupWindow(getActivity());
        bindMenuPopup.setListener(this);
        bindMenuPopup.showAt(bindDeviceButton);
    }

    /**
     * Chooses the view from AppContext.printerCount, not from the size of netPrinters, and hides
     * the retry hint.
     */
    private void updateEmptyState() {
        hintText.setVisibility(View.GONE);
        statusText.setText(getResources().getString(R.string.network_request_success));
        if (AppContext.printerCount > 0) {
            Log.i("有打印机", "yes");
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            Log.i("没有打印机", "yes");
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 移除已不在互联网打印机列表中的打印机状态
     */
    private void pruneStaleStates() {
        boolean exists = true;
        for (Iterator<String> it = AppContext.printerSettings.keySet().iterator(); it.hasNext(); ) {
            String id = it.next();
            exists = false;
            for (int i = 0; i < netPrinters.size(); i++) {
                if (id.equals(netPrinters.get(i).getId())) {
                    exists = true;
                    break;
                }
                exists = false;
            }
            if (!exists)
                it.remove();
        }
    }

    /**
     * Code 1 opens internet binding, but only when the user title is present and non-empty. Code 2
     * opens the LAN bind form in add mode.
     */
    @Override
    public void onCode(int code) {
        switch (code) {
            case 1:
                if (AppContext.currentUser.getTitle() == null || AppContext.currentUser.getTitle().length() <= 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_userId), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), BindingDeviceActivity.class);
                getActivity().startActivity(intent);
                break;
            case 2:

                Intent lanPrinterIntent = new Intent(getActivity(), BindLanDeviceActivity.class);
                lanPrinterIntent.putExtra("isEdit", false);
                getActivity().startActivity(lanPrinterIntent);

                break;
        }
    }

    @Override
    public void onObjectClick(View view, Object data, final int position) {

    }

    /**
     * The position comes from whichever adapter fired, and the clicked view id chooses print, edit
     * or delete. selectedPosition is kept for handler cases 2 and 3 and for onActivityResult.
     */
    @Override
    public void onStringClick(View view, final String serialNumber, final int position) {
        selectedPosition = position;
        Log.i("是否点击", "yes");
        int viewId = view.getId();
        if (viewId == R.id.print_button) {
            /**
             * 点击立即打印
             */
            if (lanMode) {
                currentIndex = position;
                progressDialog = DialogFactory.createProgressDialog(getActivity(), getResources().getString(R.string.hint_op_waiting), true);
                progressDialog.show();
                // Only the connection is opened here. Its outcome arrives later in onText as
                // "success", "connecterror" or "connecttimeout".
                connectionManager.connect(lanPrinters.get(position), 5000);

            } else {
                // The status request sends the serial number as printerId, while currentPrinterId
                // holds the item id used later for the history lookup.
                String userId = "?userId=" + AppContext.currentUser.getTitle();
                String printerId = "&printerId=" + serialNumber;
                AppContext.currentPrinterId = netPrinters.get(position).getId();
                /**
                 * 判断打印机属于打印还是空闲
                 * **/
                progressDialog = DialogFactory.createProgressDialog(getActivity(), getResources().getString(R.string.hint_op_waiting), true);
                progressDialog.show();
                HttpUtil.getWithLocale("/mobile/listprinterstatus" + userId + printerId, new Callback() {


                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("连接失败", "yes");
                        Message msg = new Message();
                        msg.obj = "";
                        msg.what = 4;
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 3;
                        messageHandler.sendMessage(msg);
                    }
                });

            }
        } else if (viewId == R.id.edit_button) {/*打印机参数设置**/
            if (lanMode) {
                Intent intent = new Intent(getActivity(), BindLanDeviceActivity.class);
                // The list is reloaded before indexing, so position is applied to the freshly
                // loaded database list; this call also binds the service again.
                reloadLanPrinters("编辑");
                intent.putExtra("isEdit", true);
                intent.putExtra("data", lanPrinters.get(position));
                getActivity().startActivity(intent);
            } else {
                AppContext.currentPrinterId = netPrinters.get(selectedPosition).getId();
                Intent intent = new Intent(getActivity(), NetPrinterEditActivity.class);
                intent.putExtra("printerData", netPrinters.get(selectedPosition));
                // Request code 1 is the one onActivityResult checks before storing a returned
                // slicing config.
                startActivityForResult(intent, 1);
            }
        } else if (viewId == R.id.delete_button) {/*点击删除打印机**/
            // Deletion runs only after confirmation. A LAN delete removes the row and reloads the
            // list. An internet delete posts an unbind request, and the reply is handled in case
            // 2.
            DialogFactory.createHtmlDialog(getActivity(), getResources().getString(R.string.remove_hint),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (lanMode) {
                                new LanPrinterDao(getActivity()).deleteById(lanPrinters.get(position).id);
                                reloadLanPrinters("删除");
                            } else {
                                String userId = AppContext.currentUser.getTitle();
                                String printerId = serialNumber;
                                FormBody.Builder builder = new FormBody.Builder();
                                builder.add("userId", userId);
                                builder.add("printerSerialNumber", printerId);
                                HttpUtil.postForm(getActivity(), builder, "/mobile/unbindprinter", new Callback() {

                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        Message msg = new Message();
                                        msg.obj = "";
                                        msg.what = 4;
                                        messageHandler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        String result = response.body().string();
                                        Message msg = new Message();
                                        msg.obj = result;
                                        msg.what = 2;
                                        messageHandler.sendMessage(msg);
                                    }
                                });
                            }

                        }
                    }).show();
        }
    }

    /**
     * Sorts the text replies into handler codes, so all view work happens on the handler's thread.
     * Empty or null text is ignored.
     */
    @Override
    public void onText(String text) {

        if (text != null && text.length() > 0) {
            Log.i("Thread", text);
            if (text.equals("success")) {/**
             * 打印机在线,跳转至进入打印机状态判断逻辑
             * **/
                messageHandler.sendEmptyMessage(8);
            } else if (text.equals("connecterror")) {
                Message msg = new Message();
                msg.what = 9;
                msg.obj = text;
                messageHandler.sendMessage(msg);
            } else if (text.equals("connecttimeout")) {
                Message msg = new Message();
                msg.what = 9;
                msg.obj = text;
                messageHandler.sendMessage(msg);
            } else if (text.equals("writedataerror")) {
                Message msg = new Message();
                msg.what = 9;
                msg.obj = text;
                messageHandler.sendMessage(msg);
            } else {
                /**
                 * 获取打印机状态
                 * **/
                String stateFlag = "";
                // stateFlag takes the text from the first M997, or else M994, to the end. M997 is
                // checked first, so a reply containing both is treated as a status reply.
                if (text.contains("M997")) {
                    int indexT = text.indexOf("M997");
                    stateFlag = text.substring(indexT);
                } else if (text.contains("M994")) {
                    int indexT = text.indexOf("M994");
                    stateFlag = text.substring(indexT);
                }
                /**
                 * 收到ok,可发送指令
                 * **/
                if (text.contains("ok")) {
                    boardBinder.setCanSend(true);
                }
                if (stateFlag.contains("M997 IDLE")) {
                    /**
                     * 状态空闲
                     * **/
                    messageHandler.sendEmptyMessage(6);

                } else if (stateFlag.contains("M997 PRINTING")) {
                    /**
                     * 打印中
                     * **/
                    messageHandler.sendEmptyMessage(10);

                } else if (stateFlag.contains("M997 PAUSE")) {
                    /**
                     * 暂停打印
                     * **/
                    messageHandler.sendEmptyMessage(11);

                } else if (stateFlag.contains("M994")) {
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = stateFlag;
                    messageHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Keeps the text after the last slash and before the first semicolon. Example: "M994
     * /sd/part.gcode;1234" gives "part.gcode". Text with no slash keeps its start, so "M994
     * a.gcode;1" gives "M994 a.gcode". Text with no semicolon makes substring throw.
     */
    public String extractFileName(String fullPath) {
        Log.i("文件名", fullPath);
        String result = fullPath.substring(fullPath.lastIndexOf("/") + 1);
        return result.substring(0, result.indexOf(";"));
    }

    /**
     * The DAO and the SocketManager singleton are set here, before onResume first uses
     * connectionManager.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        printHistoryDao = new PrintHistoryDao(getActivity());
        new LanPrinterDao(getActivity());
        connectionManager = SocketManager.getInstance();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * resultCode -1 is Activity.RESULT_OK. The returned config replaces the printTasks entry at
     * the position that opened the edit screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", requestCode + "onActivityResult" + resultCode);
        if (data != null && requestCode == 1 && resultCode == -1 && data.getSerializableExtra("slicData") != null) {
            printTasks.set(selectedPosition, (PrintConfig) data.getSerializableExtra("slicData"));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.partial_list_view_refresher, container, false);
        Log.i("Thread", Thread.currentThread().getId() + "");

        initViews();
        setListeners();
        setTabSelected(false);/**开始以互联网打印机模式显示**/
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.i("fragment", "ondestory");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * If the service still holds listeners, removal is flagged for the service rather than done
     * here. The fragment then unbinds.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (boardBinder != null) {
            if (boardBinder.getListenerCount() > 0) {
                boardBinder.setRemoveListenerPending(true);
            }
        }
        getActivity().unbindService(serviceConnection);

    }

    /**
     * Reloads LAN printers, which also binds the service, and reloads internet printers. It
     * re-registers the listener if the service dropped it. Connected LAN sockets are closed so the
     * next print click opens a new connection.
     */
    @Override
    public void onResume() {
        Log.i("printfrag", "onResume");
        super.onResume();
        reloadLanPrinters("onResume");

        loadBoundPrinters();/*打印机列表初始化*/
        if (boardBinder != null) {
            if (boardBinder.getListenerCount() == 0) {
                boardBinder.setActivity(getActivity());
                boardBinder.addListener(PrintFragment.this);
            }
            boardBinder.setStreamClosed(false);
        }

        // SocketManager sockets are looked up by printer id, while the binder's socketMap is keyed
        // by IP.
        for (int i = 0; i < lanPrinters.size(); i++) {
            if (connectionManager.sockets.get(lanPrinters.get(i).id) != null && connectionManager.sockets.get(lanPrinters.get(i).id).isConnected()) {
                connectionManager.closeSocket(lanPrinters.get(i));
            }
        }
        pruneStaleStates();
    }
}
