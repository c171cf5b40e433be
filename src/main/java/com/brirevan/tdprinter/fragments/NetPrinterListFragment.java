/*
 * Shows the printers bound to the signed-in user and lets the user open, configure or unbind each
 * one. loadPrinters, the status request and the unbind request go through HttpUtil. Their
 * callbacks only wrap the reply text in a Message whose what code tells the handler how to parse
 * it: 1 is the list, 2 is an unbind, 3 is a status, 4 is a failed status or unbind request, and 5
 * is a failed list load. All JSON work and view changes therefore happen on the thread that
 * created the handler. The printers list, the index-matched slices list and selectedPosition are
 * shared by the click callbacks, the handler and onActivityResult, and results also go into
 * AppContext fields such as printerCount, currentPrinterId and printerSettings.
 */
package com.brirevan.tdprinter.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.brirevan.tdprinter.activities.BindingDeviceActivity;
import com.brirevan.tdprinter.activities.NetPrinterActivity;
import com.brirevan.tdprinter.activities.NetPrinterEditActivity;
import com.brirevan.tdprinter.activities.PrintingActivity;
import com.brirevan.tdprinter.adapter.NetPrinterListAdapter;
import com.brirevan.tdprinter.common.DeviceListTask;
import com.brirevan.tdprinter.common.ViewItemClickListener;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.db.NetPrinterDao;
import com.brirevan.tdprinter.db.PrintHistoryDao;
import com.brirevan.tdprinter.db.SliceParamsDao;
import com.brirevan.tdprinter.model.HeatingState;
import com.brirevan.tdprinter.model.PrintConfig;
import com.brirevan.tdprinter.model.PrintHistory;
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.generator.bean.NetPrinter;
import com.brirevan.tdprinter.generator.bean.NewSliceParams;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetPrinterListFragment extends Fragment implements ViewItemListener, DeviceListTask.DeviceListListener, ViewItemClickListener {
    private static final String[] PHONE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE
    };

   private View rootView;
   private SuperSwipeRefreshLayout refreshLayout;
   private ProgressBar progressBar;
   private TextView footerText;
   private ImageView footerArrow;

   private RecyclerView recyclerView;
   private NetPrinterListAdapter adapter;
   private LinearLayoutManager layoutManager;
   private RelativeLayout emptyLayout;
   private LinearLayout addPrinterLayout;
   private TextView statusText;
   /**
    * Opened in onActivityCreated and read only by the status reply (case 3), to look up the print
    * history of the current printer.
    */
   private PrintHistoryDao historyDb;
   /**
    * Index into printers of the last clicked row. Every click path sets it, and the unbind reply,
    * the status reply, onDevicesLoaded and onActivityResult all act on whatever row it points at
    * when they run.
    */
   private int selectedPosition;
   /**
    * Built fresh by the status reply from the printer's flags and temperatures, then attached to
    * the selected PrintItem.
    */
   private HeatingState printerStatus;
   /**
    * The same list object the adapter receives in initViews; the list reply clears and refills it
    * in place, so the adapter and the handler work on one list.
    */
   private List<PrintItem> printers = new ArrayList();
    /**
     * One PrintConfig per printer, matched by index rather than by id. The list reply resizes and
     * rechecks it so that slices.get(j) belongs to printers.get(j), and onActivityResult
     * overwrites one entry with an edited config.
     */
    private List<PrintConfig> slices = new ArrayList<PrintConfig>();
   /**
    * Set only by a row tap in onStringClick; the status reply and the failure paths dismiss
    * whatever dialog it holds.
    */
   private ProgressDialog progressDialog;

   /**
    * Created with the no-argument constructor, so it is bound to the looper of the thread that
    * builds the fragment; replies from the network callbacks are processed there one at a time, in
    * the order sent.
    */
   private Handler handler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
           // A reply that comes after the screen is left has no activity to show it in.
           if (!isAdded()) return;
           JSONObject obj;
           switch (msg.what) {
               // Reply of listuserbindedprinters. The old rows are dropped first, so a parse error
               // part way through leaves only the rows read before it.
               case 1:
                   String info = msg.obj.toString();
                   Log.i("printers", info);
                   try {
                       if (printers.size() > 0) {
                           printers.clear();
                       }
                       obj = new JSONObject(info);
                       // getBoolean throws when success is missing, which lands in the catch
                       // below.
                       boolean success = obj.getBoolean("success");
                       if (success) {
                           stopRefresh();
                           JSONArray rowArrays = obj.getJSONArray("rows");
                           if (rowArrays.length() > 0) {
                               for (int i = 0; i < rowArrays.length(); i++) {
                                   JSONObject rowObj = rowArrays.getJSONObject(i);
                                   String id = rowObj.getString("printerId");
                                   String manu = rowObj.getString("manufacturerName");
                                   String name = rowObj.getString("printerTypeName");
                                   String alias = rowObj.getString("printerAlias");
                                   String img = rowObj.getString("printerTypeImage");
                                   String serialNum = rowObj.getString("printerSerialNumber");
                                   boolean status = rowObj.getBoolean("status");
                                   PrintItem item = new PrintItem(id, manu, name, alias, img, serialNum, status, null, null);
                                   // When a local record exists for this printer id, its default
                                   // camera serial is stored on the item through setStatus,
                                   // replacing the status value read from the reply.
                                   NetPrinterDao db = new NetPrinterDao(getActivity());
                                   NetPrinter netPrinter = db.findByPrinterId(item.getId());
                                   if (netPrinter != null) {
                                       item.setStatus(netPrinter.getDefaultCamSerial());
                                   }
                                   printers.add(item);
                               }
                               // updateEmptyState reads printerCount, not printers.size(), so the
                               // count is set before that call. An empty rows array sets it to 0,
                               // and the empty layout is shown.
                               AppContext.printerCount = rowArrays.length();
                               updateEmptyState();
                           } else {
                               AppContext.printerCount = rowArrays.length();
                               updateEmptyState();
                           }
                       } else {
                           // With success false, printerCount keeps its previous value, so the
                           // layout shown depends on the last successful load.
                           stopRefresh();
                           updateEmptyState();
                       }
                       // The adapter is handed the same list again and told to redraw every row.
                       adapter.setPrinters(printers);
                       adapter.notifyDataSetChanged();
                       // A single bound printer becomes the current printer without a tap; with
                       // several, the current printer is left as it was.
                       if (printers.size() == 1) {
                           AppContext.currentPrinterId = printers.get(0).getId();
                           AppContext.currentPrinter = printers.get(0);
                       }

                       // 使配置列表与打印机列表保持一致
                       if (printers.size()!= slices.size()){
                           // No printers means there are no configs to keep.
                           if (printers.size() == 0){
                               slices.clear();
                           }
                           else  if (slices.size() > printers.size()){
                               // Walks both lists together, keeps a config whose printer id
                               // matches the printer at the same index, and removes mismatched or
                               // surplus ones until the sizes agree. Example: printers [A,B] and
                               // slices [A,C,B,D]. At a=0, A is kept; at a=1, C is removed and
                               // then B is kept; at a=2 the index is past the printers, so D is
                               // removed, leaving [A,B].
                               for(int a=0;a<slices.size()&& printers.size()!= slices.size();) {
                                   if (a >= printers.size() || !printers.get(a).getId().equals(slices.get(a).getPrinter().getId())) {
                                       slices.remove(a);
                                   } else {
                                       a++;
                                   }
                               }
                           }else {
                               // num works out to slices.size(), so new configs are made only for
                               // the printers past the end of slices. Example: 5 printers and 3
                               // configs give num = 5 - 2 = 3, which adds configs for printers 3
                               // and 4.
                               int num = printers.size() - (printers.size() - slices.size());
                               for (int a = num; a < printers.size(); a++) {
                                   slices.add(new PrintConfig(printers.get(a)));
                               }
                           }
                       }

                       // Configs are matched to printers by position; a printer gets a new config
                       // where the one at its place was made for another printer. After the
                       // balancing above, the two lists always have the same length, so get(j)
                       // stays in range.
                       for (int j=0;j<printers.size();j++){
                           if (!printers.get(j).getId().equals(slices.get(j).getPrinter().getId())) {
                               slices.set(j, new PrintConfig(printers.get(j)));
                           }
                           PrintConfig config = slices.get(j);
                           // Each item carries its matching config, so screens that receive the
                           // PrintItem can read it.
                           printers.get(j).setSettings(config);
                       }
                       // Runs after the list is rebuilt, so AppContext.printerSettings entries are
                       // checked against the printers in this reply.
                       pruneStaleSlices();
                   } catch (JSONException e) {
                       e.printStackTrace();
                       stopRefresh();
                       // The adapter is notified even after a failed parse, because printers may
                       // already be cleared or partly refilled.
                       adapter.notifyDataSetChanged();
                   }
                   break;
               // Reply of unbindprinter; it acts on the row at selectedPosition at the moment this
               // message is handled.
               case 2:
                   String _info = msg.obj.toString();
                   try {
                       JSONObject _obj = new JSONObject(_info);
                       boolean _success = _obj.getBoolean("success");
                       if (_success) {
                           Toast.makeText(getActivity(), getResources().getString(R.string.str_unbind_success), Toast.LENGTH_SHORT).show();
                           // On success, the printer's entries in AppContext.printerSettings, the
                           // slice-parameter table and the local printer table are deleted before
                           // the row itself, because all three lookups use that row's id.
                           AppContext.printerSettings.remove(printers.get(selectedPosition).getId());

                           SliceParamsDao sliceParamsDao = new SliceParamsDao(getActivity());
                           NewSliceParams sliceParams = sliceParamsDao.findByPrinterId(printers.get(selectedPosition).getId());
                           if (sliceParams != null){
                               Log.i("printerid",sliceParams.getPrinterId());
                               sliceParamsDao.delete(sliceParams);
                           }

                           NetPrinterDao dao = new NetPrinterDao(getActivity());
                           NetPrinter netPrinter = dao.findByPrinterId(printers.get(selectedPosition).getId());
                           if (netPrinter != null) {
                               dao.delete(netPrinter);
                           }

                           // slices keeps its entry for this printer until the next list reply
                           // trims it.
                           printers.remove(selectedPosition);
                           adapter.setPrinters(printers);
                           adapter.notifyDataSetChanged();

                           // printerCount follows the shortened list, so the empty layout appears
                           // once the last printer is unbound.
                           AppContext.printerCount = printers.size();
                           updateEmptyState();
                       } else {
                           Toast.makeText(getActivity(), _obj.getString("msg"), Toast.LENGTH_SHORT).show();
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
                   break;
               // Reply of listprinterstatus, sent after a row tap or by onDevicesLoaded. It fills
               // a HeatingState for the selected printer and, when the printer reports itself
               // operational, opens the print screen or the printer screen.
               case 3:
                   String _info_ = msg.obj.toString();
                   try {
                       JSONObject _obj_ = new JSONObject(_info_);
                       boolean _success_ = _obj_.getBoolean("success");
                       if (_success_) {
                           // The dialog shown by the status request is dismissed on success here,
                           // and on failure in the else branch, the parse error handler and case 4.
                           if (progressDialog != null) {
                               progressDialog.dismiss();
                           }
                           // Here rows is a single object, unlike the array in the list reply;
                           // when it is empty, the dialog is dismissed and nothing else happens.
                           JSONObject rowObj = _obj_.getJSONObject("rows");
                           if (rowObj.length() > 0) {
                               // getString returns the text "null" for a JSON null, so a state
                               // containing that text leads only to the connection-error toast.
                               if (!rowObj.getString("state").contains("null")) {
                                   JSONObject _stateObj = rowObj.getJSONObject("state");
                                   if (_stateObj.length() > 0) {
                                       JSONObject flagsObj = _stateObj.getJSONObject("flags");
                                       if (flagsObj.length() > 0) {
                                           // Each of the six flags in state.flags is copied into
                                           // one HeatingState setter, paired as written below.
                                           printerStatus = new HeatingState();
                                           printerStatus.setFanEnabled(flagsObj.getBoolean("closedOrError"));
                                           printerStatus.setHeaterEnabled(flagsObj.getBoolean("error"));
                                           printerStatus.setActive(flagsObj.getBoolean("operational"));
                                           printerStatus.setLightEnabled(flagsObj.getBoolean("paused"));
                                           printerStatus.setAlarmEnabled(flagsObj.getBoolean("printing"));
                                           printerStatus.setPowerEnabled(flagsObj.getBoolean("ready"));
                                       }
                                   }

                                   // Bed, tool0 and tool1 each give an actual and a target reading
                                   // as text, which are turned into floats with Float.parseFloat.
                                   JSONObject tempObj = rowObj.getJSONObject("temperature");
                                   if (tempObj.length() > 0) {
                                       if (!tempObj.getString("bed").contains("null")) {
                                           JSONObject bedObj = tempObj.getJSONObject("bed");
                                           if (bedObj.length() > 0) {
                                               printerStatus.setPeakTemperature(Float.parseFloat(bedObj.getString("actual")));
                                               printerStatus.setTargetTemperature(Float.parseFloat(bedObj.getString("target")));
                                           }
                                       }

                                       if (!tempObj.getString("tool0").contains("null")) {
                                           JSONObject extrude0Obj = rowObj.getJSONObject("temperature").getJSONObject("tool0");
                                           if (extrude0Obj.length() > 0) {
                                               printerStatus.setLowTemperature(Float.parseFloat(extrude0Obj.getString("actual")));
                                               printerStatus.setMidTemperature(Float.parseFloat(extrude0Obj.getString("target")));
                                           }
                                       }

                                       if (!tempObj.getString("tool1").contains("null")) {
                                           JSONObject extrude1Obj = rowObj.getJSONObject("temperature").getJSONObject("tool1");
                                           if (extrude1Obj.length() > 0) {
                                               printerStatus.setTemperature(Float.parseFloat(extrude1Obj.getString("actual")));
                                               printerStatus.setHighTemperature(Float.parseFloat(extrude1Obj.getString("target")));
                                           }
                                       } else {
                                           // When tool1 is null, both of its readings are set to
                                           // -1.
                                           printerStatus.setTemperature(-1);
                                           printerStatus.setHighTemperature(-1);
                                       }
                                   }

                                   printers.get(selectedPosition).setHeater(printerStatus);
                                   // Navigation happens only for an operational printer; otherwise
                                   // the tap ends once the dialog is dismissed.
                                   if (printers.get(selectedPosition).getHeater().isActive()) {
                                       List<PrintHistory> historyList = historyDb.findByPrinterId(AppContext.currentPrinterId);
                                       // There are three outcomes. A printer whose state text says
                                       // Printing or Pause opens PrintingActivity, and when
                                       // history exists its first record is attached with
                                       // isAreadyComplete false. Any other state with history
                                       // opens PrintingActivity with isAreadyComplete true. Any
                                       // other state without history opens NetPrinterActivity.
                                       if (rowObj.getString("stateStr").contains("Printing") ||
                                               rowObj.getString("stateStr").contains("Pause")) {
                                           Intent intent = new Intent(getActivity(), PrintingActivity.class);
                                           // Only the first record of the list is passed on,
                                           // rebuilt as a new PrintHistory from its id, printer
                                           // number, time and status plus the current printer id.
                                           if (historyList.size() > 0) {
                                               Log.i("是否有打印记录","yes");
                                               intent.putExtra("printHisInfo", new PrintHistory(historyList.get(0).getId(), AppContext.currentPrinterId, historyList.get(0).getPrinterNumber(), historyList.get(0).getTime(), historyList.get(0).getStatus()));
                                               Log.i("printHisInfo","打印id：" + historyList.get(0).getId() + "打印机id：" + AppContext.currentPrinterId + "打印文件id：" + historyList.get(0).getTime());
                                               intent.putExtra("isAreadyComplete", false);
                                           }else {
                                               Log.i("是否有打印记录","no");
                                           }
                                           intent.putExtra("printerInfo", printers.get(selectedPosition));
                                           Log.i("printerId", printers.get(selectedPosition).getId());
                                           getActivity().startActivity(intent);
                                       } else {
                                           if (historyList.size() > 0) {
                                               Intent intent = new Intent(getActivity(), PrintingActivity.class);
                                               intent.putExtra("printHisInfo", new PrintHistory(historyList.get(0).getId(), AppContext.currentPrinterId, historyList.get(0).getPrinterNumber(), historyList.get(0).getTime(), historyList.get(0).getStatus()));
                                               intent.putExtra("printerInfo", printers.get(selectedPosition));
                                               Log.i("printerId", printers.get(selectedPosition).getId());
                                               intent.putExtra("isAreadyComplete", true);

                                               getActivity().startActivity(intent);
                                           } else {
                                               Intent intent = new Intent(getActivity(), NetPrinterActivity.class);
                                               intent.putExtra("printerInfo", printers.get(selectedPosition));
                                               getActivity().startActivity(intent);
                                           }
                                       }
                                   }
                               } else {
                                   // A null state is reported with the same toast as a failed
                                   // request.
                                   Toast.makeText(getActivity(), getResources().getString(R.string.str_connect_error), Toast.LENGTH_SHORT).show();
                               }
                           }
                       } else {
                           if (progressDialog != null) {
                               progressDialog.dismiss();
                           }
                           Toast.makeText(getActivity(), getResources().getString(R.string.str_connect_error), Toast.LENGTH_SHORT).show();
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                       if (progressDialog != null) {
                           progressDialog.dismiss();
                       }
                       Toast.makeText(getActivity(), getResources().getString(R.string.str_connect_error), Toast.LENGTH_SHORT).show();
                   }
                   break;
               // Network failure of the status or unbind request. Dismissing here closes the
               // progress dialog that a row tap opened.
               case 4:
                   if (progressDialog != null) {
                       progressDialog.dismiss();
                   }
                   Toast.makeText(getActivity(), getResources().getString(R.string.str_connect_error), Toast.LENGTH_SHORT).show();
                   break;
               // Network failure of the list load: the list is hidden and the status text offers a
               // retry, which the click listener set in setListeners turns into a new
               // loadPrinters.
               case 5:
                   emptyLayout.setVisibility(View.VISIBLE);
                   refreshLayout.setVisibility(View.GONE);
                   addPrinterLayout.setVisibility(View.GONE);
                   statusText.setVisibility(View.VISIBLE);
                   statusText.setText(getResources().getString(R.string.str_connect_retry));
           }
       }
   };

    // 移除已不在打印机列表中的打印机对应的条目
    private void pruneStaleSlices() {
        // A key of AppContext.printerSettings survives only if some printer in printers has that
        // id, and removal goes through the iterator so the map can change while it is walked. With
        // an empty printers list, every key is removed.
        boolean isDelete = false;
        for (Iterator<String> it = AppContext.printerSettings.keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            isDelete = true;
            for (int i = 0; i < printers.size(); i++) {
                if (key.equals(printers.get(i).getId())) {
                    isDelete = false;
                    break;
                }
                isDelete = true;
            }
            if (isDelete) {
                it.remove();
            }
        }
    }



    /**
     * Builds the pull-to-refresh header and keeps its progress bar, hint text and arrow in fields,
     * so the pull listener and stopRefresh can change them later. It starts in the idle look, with
     * the arrow shown and the spinner hidden.
     */
    private View createHeaderView() {
       View headerView = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.header_deviceplugv5, null);
       progressBar = (ProgressBar) headerView.findViewById(R.id.more_progress);
       footerText = (TextView) headerView.findViewById(R.id.more_text);
       footerText.setText(R.string.pull_to_refresh_header_hint_normal2);
       footerArrow = (ImageView) headerView.findViewById(R.id.more_arrow);
       footerArrow.setVisibility(View.VISIBLE);
       footerArrow.setImageResource(R.drawable.arrow_footer);
       progressBar.setVisibility(View.GONE);
       return headerView;
   }

   /**
    * Called on every list reply, whether it succeeds or not, to end the pull-to-refresh animation
    * and hide the spinner.
    */
   private void stopRefresh() {
       refreshLayout.setRefreshing(false);
       progressBar.setVisibility(View.GONE);
   }

   /**
    * Must run after initViews, because every listener here uses views that initViews looks up, and
    * the header is inflated with refreshLayout's context.
    */
   private void setListeners() {
       refreshLayout.setHeaderView(createHeaderView());
       refreshLayout.setTargetScrollWithLayout(true);
       refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

           @Override
           public void onRefresh() {
               // A completed pull swaps the arrow for the spinner and reloads; stopRefresh in the
               // reply hides the spinner again.
               footerText.setText(R.string.pull_to_refresh_header_hint_loading);
               footerArrow.setVisibility(View.GONE);
               progressBar.setVisibility(View.VISIBLE);
               loadPrinters();
           }

           @Override
           public void onPullDistance(int i) {

           }

           @Override
           public void onPullEnable(boolean isPullDown) {
               footerText.setText(isPullDown ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_header_hint_normal2);
               footerArrow.setVisibility(View.VISIBLE);
               // The arrow turns 180 degrees with the release hint once the pull is far enough,
               // and turns back when the pull is cut short.
               footerArrow.setRotation(isPullDown ? 180 : 0);
           }
       });

       // Retry link shown by a failed list load (case 5).
       statusText.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               statusText.setText(getResources().getString(R.string.str_connecting));
               loadPrinters();
           }
       });

       addPrinterLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Adding a printer needs a user id; with a null or empty title, only an error toast
               // is shown.
               if (AppContext.currentUser.getTitle() != null && AppContext.currentUser.getTitle().length() > 0) {
                   getActivity().startActivity(new Intent(getActivity(), BindingDeviceActivity.class));
               } else {
                   Toast.makeText(getActivity(), getResources().getString(R.string.str_add_device_error), Toast.LENGTH_SHORT).show();
               }
           }
       });
   }

   /**
    * Looks up the views and wires the adapter with this fragment as both its click and long-click
    * listener; the empty layout starts hidden until a reply decides.
    */
   private void initViews() {
       refreshLayout = (SuperSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
       recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
       layoutManager = new LinearLayoutManager(getActivity());
       adapter = new NetPrinterListAdapter(getActivity(), printers);
       adapter.setItemClickListener(this);
       adapter.setItemLongClickListener(this);
       // 绑定布局管理器 及 适配器
       recyclerView.setLayoutManager(layoutManager);
       recyclerView.setAdapter(adapter);
       emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rel_empty);
       emptyLayout.setVisibility(View.GONE);
       addPrinterLayout = (LinearLayout) rootView.findViewById(R.id.lin_add_printer);
       statusText = (TextView) rootView.findViewById(R.id.text_status_discon);

       if (AppContext.ezSdkInitialized && EZOpenSDK.getInstance().getEZAccessToken().getAccessToken() != null) {
           EZOpenSDK.getInstance().getEZAccessToken().getAccessToken().length();
       }
   }

   /**
    * Chooses between the list and the empty layout from AppContext.printerCount. It also hides the
    * status text and resets it to the retry message, undoing what a failed load showed.
    */
   private void updateEmptyState() {
       statusText.setVisibility(View.GONE);
       statusText.setText(getResources().getString(R.string.str_connect_retry));

       if (AppContext.printerCount > 0) {
           refreshLayout.setVisibility(View.VISIBLE);
           emptyLayout.setVisibility(View.GONE);
       } else {
           refreshLayout.setVisibility(View.GONE);
           emptyLayout.setVisibility(View.VISIBLE);
       }
   }

   /**
    * Asks for confirmation, then posts userId and the row's serial number to unbindprinter; the
    * reply goes to case 2, or to case 4 on network failure.
    */
   @Override
   public void onItemClick(View view, String serialNum, final int position) {
       // Stored before the dialog, so that case 2 knows which row to remove.
       selectedPosition = position;
       DialogFactory.createHtmlDialog(getActivity(), getResources().getString(R.string.str_unbind_prompt), new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               String userId = AppContext.currentUser.getTitle();
               String serialNumber = serialNum;
               FormBody.Builder formBuilder = new FormBody.Builder();
               formBuilder.add("userId", userId);
               formBuilder.add("printerSerialNumber", serialNumber);

               HttpUtil.postForm(getActivity(), formBuilder, "/mobile/unbindprinter", new Callback() {
                   @Override
                   public void onResponse(Call call, Response response) throws IOException {
                       String info = response.body().string();
                       Message msg = new Message();
                       msg.obj = info;
                       msg.what = 2;
                       handler.sendMessage(msg);
                   }

                   @Override
                   public void onFailure(Call call, IOException e) {
                       Message msg = new Message();
                       msg.obj = "";
                       msg.what = 4;
                       handler.sendMessage(msg);
                   }
               });
           }
       }).show();
   }

   /**
    * Dispatches a click by the id of the clicked view. The row itself checks the printer status,
    * the right-hand text unbinds, and the setting view opens the edit screen.
    */
   @Override
   public void onStringClick(View view, final String serialNumber, int position) {
       selectedPosition = position;
       switch (view.getId()) {
           case R.id.listitem_net_printer_item:
               // The value passed in as serialNumber is sent as the printerId query parameter.
               String getQuery = "?userId=" + AppContext.currentUser.getTitle();
               String getQuery2 = "&printerId=" + serialNumber;
               // Set now so that the status reply looks up print history for this printer.
               AppContext.currentPrinterId = printers.get(position).getId();

               // The dialog stays up until the status reply or a failure message is handled.
               progressDialog = DialogFactory.createProgressDialog(getActivity(), getResources().getString(R.string.str_connecting_check), true);
               progressDialog.show();

               String pathPrinterStatus = "/mobile/listprinterstatus";
               HttpUtil.getWithLocale(pathPrinterStatus + getQuery + getQuery2, new Callback() {
                   @Override
                   public void onResponse(Call call, Response response) throws IOException {
                       String info = response.body().string();
                       Message msg = new Message();
                       msg.obj = info;
                       msg.what = 3;
                       handler.sendMessage(msg);
                   }

                   @Override
                   public void onFailure(Call call, IOException e) {
                       Log.i("连接失败","yes");
                       Message msg = new Message();
                       msg.obj = "";
                       msg.what = 4;
                       handler.sendMessage(msg);
                   }
               });
               break;
           // Same confirmation and unbind request as onItemClick, with replies handled by case 2
           // or case 4.
           case R.id.item_right_txt:
               DialogFactory.createHtmlDialog(getActivity(), getResources().getString(R.string.str_unbind_prompt), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       String userId = AppContext.currentUser.getTitle();
                       String printerSerial = serialNumber;
                       FormBody.Builder formBuilder = new FormBody.Builder();
                       formBuilder.add("userId", userId);
                       formBuilder.add("printerSerialNumber", printerSerial);

                       HttpUtil.postForm(getActivity(), formBuilder, "/mobile/unbindprinter", new Callback() {
                           @Override
                           public void onResponse(Call call, Response response) throws IOException {
                               String info = response.body().string();
                               Message msg = new Message();
                               msg.obj = info;
                               msg.what = 2;
                               handler.sendMessage(msg);
                           }

                           @Override
                           public void onFailure(Call call, IOException e) {
                               Message msg = new Message();
                               msg.obj = "";
                               msg.what = 4;
                               handler.sendMessage(msg);
                           }
                       });
                   }
               }).show();
               break;
           case R.id.listitem_net_printer_setting:
               AppContext.currentPrinterId = printers.get(selectedPosition).getId();
               Intent camIntent = new Intent(getActivity(), NetPrinterEditActivity.class);
               camIntent.putExtra("printerData",printers.get(selectedPosition));
               // Request code 1 ties the edit screen's result to onActivityResult, which stores
               // the returned config at selectedPosition.
               startActivityForResult(camIntent,1);
               break;
       }
   }

   @Override
   public void onObjectClick(View view, Object object, int postion) {

   }

    //设备列表加载完成后查询打印机状态
   @Override
   public void onDevicesLoaded(List<EZDeviceInfo> deviceList) {
       // Queries the status of the printer at selectedPosition; the device list itself is not
       // read. No progress dialog is opened here, and the reply goes through case 3 like a row
       // tap.
       String getQuery = "?userId=" + AppContext.currentUser.getTitle();
       String getQuery2 = "&printerId=" + printers.get(selectedPosition).getId();

       String pathPrinterStatus = "/mobile/listprinterstatus";
       HttpUtil.getWithLocale(pathPrinterStatus + getQuery + getQuery2, new Callback() {
           @Override
           public void onResponse(Call call, Response response) throws IOException {
               String info = response.body().string();
               Message msg = new Message();
               msg.obj = info;
               msg.what = 3;
               handler.sendMessage(msg);
           }

           @Override
           public void onFailure(Call call, IOException e) {
               Log.i("连接失败","yes");
               Message msg = new Message();
               msg.obj = "";
               msg.what = 4;
               handler.sendMessage(msg);
           }
       });
   }

   /**
    * Fetches the user's bound printers. The reply is handled as case 1 and a network failure as
    * case 5. It is called from onResume, from a completed pull and from the retry text.
    */
   public void loadPrinters() {
       String getQuery = "?userId=" + AppContext.currentUser.getTitle();
       String pathGetPrinters = "/mobile/listuserbindedprinters";
       HttpUtil.getWithLocale(pathGetPrinters + getQuery, new Callback() {
           @Override
           public void onResponse(Call call, Response response) throws IOException {
               String info = response.body().string();
               Message msg = new Message();
               msg.obj = info;
               msg.what = 1;
               handler.sendMessage(msg);
           }

           @Override
           public void onFailure(Call call, IOException e) {
               Message msg = new Message();
               msg.obj = "";
               msg.what = 5;
               handler.sendMessage(msg);
           }
       });
   }

   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
       // The history table is opened once the activity exists; only the status reply uses it.
       historyDb = new PrintHistoryDao(getActivity());
   }

    /**
     * Handles the edit screen's result: a config returned under slicData replaces the one at
     * selectedPosition. onResume, which follows, reloads the list, and the list reply copies
     * slices into the printers' settings again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult",requestCode+"onActivityResult"+resultCode);
        if (data != null) {
            switch (requestCode) {
                case 1:{
                    if (resultCode == Activity.RESULT_OK){
                        if (data.getSerializableExtra("slicData") != null) {
                            PrintConfig slice = (PrintConfig) data.getSerializableExtra("slicData");
                            slices.set(selectedPosition,slice);
                        }
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
   public void onAttach(Context context) {
       super.onAttach(context);
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // initViews must run before setListeners, which depends on the views it finds.
       rootView = inflater.inflate(R.layout.fragment_net_printer_list, container, false);
       initViews();
       setListeners();
       return rootView;
   }

   @Override
   public void onDetach() {
       super.onDetach();
   }

    /**
     * 该方法在每次将此fragment显示给用户时调用
     */
   @Override
   public void onResume() {
       Log.i("NetPrinterListFragment", "onResume");
       super.onResume();
        loadPrinters();

       // The list request is asynchronous, so this prune runs against the printers still held from
       // before; the list reply prunes again once the new rows arrive.
       pruneStaleSlices();
   }
}
