/*
 * Shows the LAN printers saved in the local database in a pull-to-refresh list, where the user can
 * remove or edit a printer or connect to it. Clicking a row's content opens a socket through the
 * shared SocketManager. Text from the socket reaches onText off the main thread, which turns it
 * into numbered messages that messageHandler handles on the main thread. A successful connect
 * hands the socket to the bound BoardService binder and queues a status query. An idle reply opens
 * PreparePrintActivity, while a printing or paused reply queues a file-name query whose M994 reply
 * opens LanPrintingActivity; selectedIndex ties each reply back to its row in printerList.
 */
package com.brirevan.tdprinter.fragments;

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
import com.brirevan.tdprinter.activities.LanPrintingActivity;
import com.brirevan.tdprinter.activities.PreparePrintActivity;
import com.brirevan.tdprinter.adapter.LanPrinterListAdapter;
import com.brirevan.tdprinter.common.DeviceListTask;
import com.brirevan.tdprinter.common.MessageListener;
import com.brirevan.tdprinter.common.PrinterCommands;
import com.brirevan.tdprinter.common.SocketManager;
import com.brirevan.tdprinter.common.ViewItemClickListener;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.db.LanPrinterDao;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.service.BoardService;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * FRAGMENT TO DISPLAY PRINTER LIST
 */

public class LanPrinterListFragment extends Fragment implements MessageListener, ViewItemListener, DeviceListTask.DeviceListListener, ViewItemClickListener{

    static {
        String[] permissions = {"android.permission.READ_PHONE_STATE"};
    }

    /**
     * Set in onCreateView before initViews runs, because initViews looks up every view through it.
     */
    private View rootView;


    //UI Components
    private RelativeLayout emptyLayout;
    private RecyclerView recyclerView;
    private SuperSwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private LinearLayout bindDeviceLayout;
    //UI Components for Swipe Refresh Layout Header
    private TextView refreshHint;
    private ProgressBar headerProgressBar;
    private TextView headerText;
    private ImageView headerArrow;

    //VARIABLES FOR DEVICE Binding / Discovery / Listing / Printing
    private int selectedIndex = 0;
    /**
     * Created only when a row is clicked to connect, so it is null until then; handler cases 6, 7,
     * 9 and 12 dismiss it after checking for null.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until onServiceConnected runs. Some callers check for null, but handler cases 6, 8 and
     * 12 and the "ok" branch of onText assume it is already set.
     */
    private BoardService.BoardBinder boardBinder;
    private LanPrinterListAdapter printerListAdapter;
    /**
     * Replaced by a new list from the DAO on every reloadPrinters and handed to the adapter, so
     * click positions and selectedIndex always index the latest load.
     */
    private List<PrinterInfo> printerList;
    private Intent serviceIntent;
    /**
     * SocketManager singleton assigned in onActivityCreated; its sockets map is keyed by printer
     * id.
     */
    private SocketManager deviceManager;
    /**
     * Keyed by printer ipAddress, so two printers with the same address share one entry. Created
     * in onServiceConnected and refilled in reloadPrinters once the binder exists.
     */
    private Map<String,Socket> socketMap;

    {
        new ArrayList<>();
    }


    @Override
    public void onObjectClick(View view, Object data, int position) {

    }

    /** Handle LINE Type Printer Click Operations **/
    @Override
    public void onStringClick(View v, String data, final int position) {
        // rl_right asks to delete the printer, rl_content connects to it and iv_icon_right opens
        // it for editing; any other view id does nothing.
        int viewId = v.getId();

        if(viewId == R.id.rl_right){
            // Deletion and reload run only when the user confirms the dialog; the captured
            // position is read at that moment against whatever printerList holds then.
            DialogFactory.createHtmlDialog(getActivity(),getResources().getString(R.string.dialog_remove),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LanPrinterDao dao = new LanPrinterDao(getActivity());
                            dao.deleteById(printerList.get(position).id);
                            reloadPrinters();
                        }
                    }).show();
        }else if(viewId == R.id.rl_content){
            // Recorded before connecting, because onDevicesLoaded and every handler case look up
            // the printer through selectedIndex.
            selectedIndex = position;
            // The dialog stays up until a handler case dismisses it in response to a later socket
            // message.
            progressDialog = DialogFactory.createProgressDialog(getActivity(), getResources().getString(R.string.dialog_connecting),true);
            progressDialog.show();
            deviceManager.connect(printerList.get(position),5000);
        }else if(viewId == R.id.iv_icon_right){
            Intent intent = new Intent(getActivity(), BindLanDeviceActivity.class);
            // Reload runs before printerList.get(position), so the printer sent to the edit screen
            // comes from the freshly loaded list at that position.
            reloadPrinters();
            intent.putExtra("isEdit",true); //Sets Activity to Edit Mode
            intent.putExtra("data",printerList.get(position));
            getActivity().startActivity(intent);
        }
    }


    /*
    * Receives messages from the background socket thread and forwards them to the handler
    **/
    @Override
    public void onText(String text) {
        if (text != null && text.length() > 0) {
            Log.i("Thread",text);
            // Three exact strings are status reports: "success" becomes message 8, and the three
            // error strings become message 9 with the text as obj. Anything else is treated as
            // printer output.
            if(text.equals("success")){
                messageHandler.sendEmptyMessage(8);
            }else if(text.equals("connecterror")||text.equals("connecttimeout")||text.equals("writedataerror")){
                Message message = new Message();
                message.what = 9;
                message.obj = text;
                messageHandler.sendMessage(message);
            }else{
                String command = "";
                // command runs from the first M997 to the end of the text; M994 is used only when
                // no M997 is present. Example: "ok\nM997 IDLE" gives "M997 IDLE". With neither
                // marker, command stays empty and only the "ok" check can act.
                if(text.contains("M997")){
                    int startIndex = text.indexOf("M997");
                    command = text.substring(startIndex);
                }else if(text.contains("M994")){
                    int startIndex = text.indexOf("M994");
                    command = text.substring(startIndex);
                }
                // An "ok" anywhere in the text re-enables sending, independent of which reply was
                // found.
                if(text.contains("ok")){
                    boardBinder.setCanSend(true);
                }
                // IDLE, PRINTING and PAUSE map to messages 6, 10 and 11. An M997 reply with any
                // other state sends nothing unless M994 appears later in the same text.
                if(command.contains("M997 IDLE")){
                    messageHandler.sendEmptyMessage(6);
                }else if(command.contains("M997 PRINTING")){
                    messageHandler.sendEmptyMessage(10);
                }else if(command.contains("M997 PAUSE")){
                    messageHandler.sendEmptyMessage(11);
                }else{
                    // Example: "M994 /sd/cube.gcode;1024" is posted as message 12 with that string
                    // as obj, and case 12 later extracts the file name from it.
                    if(command.contains("M994")){
                        Message mm = new Message();
                        mm.what = 12;
                        mm.obj = command;
                        messageHandler.sendMessage(mm);
                    }

                }
            }
        }
    }


    /**
     * Connects the selected printer once the device list is loaded
     * @param data
     */
    @Override
    public void onDevicesLoaded(List<EZDeviceInfo> data){
        // The loaded device list is not read. It only retries the connection to the printer at
        // selectedIndex, with the same 5000 timeout as a row click.
        deviceManager.connect(printerList.get(selectedIndex),5000);
    }

    /** Handle Network Printer Click Operations **/
    @Override
    public void onItemClick(View view, String text, final int position) {
        // Any click on a network printer item prompts removal; the view and text are not used.
        DialogFactory.createHtmlDialog(getActivity(),getResources().getString(R.string.dialog_remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LanPrinterDao dao = new LanPrinterDao(getActivity());
                        dao.deleteById(printerList.get(position).id);
                        reloadPrinters();
                    }
                }).show();
    }


    /**
     * CREATES  SWIPE REFRESH LAYOUT HEADER UI
     * @return
     */
    private View createHeaderView() {
        // Inflated without a parent, so the header's layout parameters are decided by
        // refreshLayout once it is set as the header view.
        View header = LayoutInflater.from(refreshLayout.getContext())
                .inflate(R.layout.layout_refresh_header, null);
        headerProgressBar = (ProgressBar) header.findViewById(R.id.refresh_header_progress_bar);
        headerText = (TextView)header.findViewById(R.id.refresh_header_text_view);
        headerText.setText(R.string.refresh_pull);
        headerArrow = (ImageView) header.findViewById(R.id.refresh_header_arrow_image_view);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.arrow);
        headerProgressBar.setVisibility(View.GONE);
        return header;
    }

    /**
     * Hides only the spinner; header text and arrow are restored by onPullEnable on the next pull.
     */
    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
        headerProgressBar.setVisibility(View.GONE);
    }

    //SETUP SWIPE REFRESHLAYOUT LISTENERS
    private void setupRefreshListeners() {
        //Setup Header view of SwipeRefresh Layout
        refreshLayout.setHeaderView(createHeaderView());
        //Makes the target scroll together with the header layout
        refreshLayout.setTargetScrollWithLayout(true);
        //Attach Pull Refresh Listener to Layout
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Switches the header to its loading state. reloadPrinters reads the database and
                // calls stopRefreshing within the same call, so the spinner hides as soon as the
                // reload returns.
                headerText.setText(R.string.refresh);
                headerArrow.setVisibility(View.GONE);
                headerProgressBar.setVisibility(View.VISIBLE);
                reloadPrinters();
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean canRefresh) {
                // Example: canRefresh true shows the release text and turns the arrow 180 degrees;
                // false shows the pull text and resets the arrow to 0.
                headerText.setText(canRefresh ? R.string.refresh_release : R.string.refresh_pull);
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(canRefresh ? 180 : 0);
            }
        });

        //Attach OnClick Listeners to Refresh Hint Text View
        refreshHint.setOnClickListener(new View.OnClickListener(){
                                           @Override
                                           public void onClick(View v) {
                                               refreshHint.setVisibility(View.GONE);
                                               reloadPrinters();
                                           }
                                       }
        );

        // Opens the bind screen in add mode (isEdit false, no "data" extra), unlike the edit path
        // in onStringClick, which passes the printer.
        bindDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BindLanDeviceActivity.class);
                intent.putExtra("isEdit",false);
                getActivity().startActivity(intent);
            }
        });
    }

    /** Initialized UI components and pass necessary data to the List Adapter */
    private void initViews() {

        if(AppContext.ezSdkInitialized){
            String accessToken = "";
            if(EZOpenSDK.getInstance().getEZAccessToken().getAccessToken()!=null){
                accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
            }
            if(accessToken.length()>0){

            }
        }

        //Initialize Data Source for List Adapter
        printerList = new ArrayList<>();

        //Initialize UI Component Variables
        refreshLayout = (SuperSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.printer_list);
        layoutManager = new LinearLayoutManager(getActivity());

        // The fragment serves as both click and long-click listener. The adapter starts with the
        // empty list and gets later lists through setPrinters.
        printerListAdapter = new LanPrinterListAdapter(getActivity(),printerList);
        printerListAdapter.setOnItemClickListener(this);
        printerListAdapter.setOnItemLongClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(printerListAdapter);
        emptyLayout = (RelativeLayout)rootView.findViewById(R.id.printer_empty_layout);

        //Set Default Layouts Visibility and Visibility Rules
        refreshLayout.setVisibility(View.VISIBLE);
        // The list shows and the empty view is hidden until the first reloadPrinters decides
        // between them by the printer count.
        emptyLayout.setVisibility(View.GONE);

        // Both views must be found here, since setupRefreshListeners attaches listeners to them
        // and runs right after initViews in onCreateView.
        refreshHint = (TextView)rootView.findViewById(R.id.refresh_listbottom_hint);
        bindDeviceLayout = (LinearLayout)rootView.findViewById(R.id.bindDevice);

        //Instantiate Service intetnwith parent activity context
        serviceIntent = new Intent(getActivity(),BoardService.class);
        //start Service in background
        getActivity().startService(serviceIntent);
    }

    /**
     * Reloads and binds Printers to list
     */
    public void reloadPrinters(){
        Log.i("是否获取打印机列表","yes");
        // Reads every saved printer, updates the adapter, ends any refresh animation, then binds
        // the service and refreshes the binder's socket map.
        LanPrinterDao dao = new LanPrinterDao(getActivity());
        printerList = dao.getAll();
        printerListAdapter.setPrinters(printerList);

        refreshHint.setVisibility(View.GONE);
        stopRefreshing();

        // With no printers the whole refresh layout is hidden and the empty layout shown instead,
        // so pull-to-refresh cannot be used from that state.
        if(printerList.size()>0){
            Log.i("有打印机","yes");
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else{
            Log.i("没有打印机","yes");
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        //Bind service
        getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Runs only after onServiceConnected has set the binder. Each current printer's address
        // gets a new unconnected Socket, overwriting the old one; keys for printers deleted since
        // are left in the map.
        if(boardBinder!=null){
            for(int i = 0;i<printerList.size();i++){
                socketMap.put(printerList.get(i).ipAddress,new Socket());
            }
            boardBinder.setSocketMap(socketMap);
        }
    }


    /**
     * Returns the text after the last '/' up to the first ';'. Example: "M994 /sd/cube.gcode;1024"
     * becomes "cube.gcode;1024", then "cube.gcode". With no '/' the whole string is used; with no
     * ';' indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
     */
    public String extractFileName(String path){
        Log.i("文件名",path);
        String ss = path.substring(path.lastIndexOf("/") + 1);
        int last = ss.indexOf(";");
        ss = ss.substring(0,last);
        return ss;
    }

    /**
     * deviceManager is assigned here, after onCreateView. The click handlers, onResume and the
     * handler rely on this having run before they use it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        //Initialize sqlLite class Dao
        LanPrinterDao dao = new LanPrinterDao(getActivity());
        //Obtain socket Manager Singleton instance
        deviceManager = SocketManager.getInstance();

        super.onActivityCreated(savedInstanceState);
    }



    /*****************************  Lifecycle Management Methods START ********************************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("LanPrinterListFragment","onAttach");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("LanPrinterListFragment","onCreateView");
        rootView = inflater.inflate(R.layout.printer_list, container, false);
        initViews();
        setupRefreshListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        Log.i("LanPrinterListFragment","onDetach");
        super.onDetach();
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i("LanPrinterListFragment","onPause");
        //bind background service to activity if not already
        getActivity().bindService(serviceIntent,serviceConnection,Context.BIND_AUTO_CREATE);
        //Sets flag to remove activity associated with background activity;
        if(boardBinder!=null){
            if(boardBinder.getListenerCount()>0){
                boardBinder.setRemoveListenerPending(true);
            }
        }
        //Unbind Service from activity
        getActivity().unbindService(serviceConnection);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("LanPrinterListFragment","onResume");
        //Enable background socket event listener to be attached to activity
        if(boardBinder !=null) {
            if (boardBinder.getListenerCount() == 0) {
                boardBinder.setActivity(getActivity());
                boardBinder.addListener(this);
            }
            boardBinder.setStreamClosed(false);
        }

        //Close previous existing sockets
        for(int i = 0;i<printerList.size();i++){
            Log.i("LanPrinterListFragment",""+printerList.size());
            if(printerList.size()>0){
                if(deviceManager.sockets.get(printerList.get(i).id)!=null){
                    if(deviceManager.sockets.get(printerList.get(i).id).isConnected())
                        deviceManager.closeSocket(printerList.get(i));
                }
            }
        }
    }

    /*****************************  Lifecycle Management Methods END ********************************/


    /**
     * Handles messages posted by the socket callbacks
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 6 idle, 7 only dismisses the dialog, 8 connected, 9 connection or
            // write error, 10 printing, 11 paused, 12 printing file name.
            switch (msg.what){
                case 6:
                    Log.i("LanPrinterListFragment","handle6");
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    // Clears queued commands and re-enables sending before moving to
                    // PreparePrintActivity with the selected printer.
                    boardBinder.clearCommands();
                    boardBinder.setCanSend(true);
                    Intent intent = new Intent(getActivity(), PreparePrintActivity.class);
                    intent.putExtra("data",printerList.get(selectedIndex));
                    getActivity().startActivity(intent);
                    break;
                case 7:
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    break;
                case 8:
                    // Takes the socket opened for the selected printer id and gives it to the
                    // binder as both input source and socket. Sending is then enabled and a status
                    // query queued; its M997 reply comes back through onText.
                    boardBinder.setInputStream(selectedIndex,deviceManager.sockets.get(printerList.get(selectedIndex).id));
                    boardBinder.setSocket(deviceManager.sockets.get(printerList.get(selectedIndex).id));

                    PrinterInfo info = printerList.get(selectedIndex);
                    // The static printerNames list is reset to a new empty list on every
                    // successful connect.
                    PrinterInfo.printerNames = new ArrayList<>();

                    boardBinder.setCanSend(true);
                    boardBinder.enqueueCommand(PrinterCommands.queryStatus());
                    break;
                case 9:
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    // Each of the three error strings shows its own toast. Only a write error also
                    // clears the queue and stops status and temperature polling.
                    String status = msg.obj.toString();
                    if(status.equals("connecterror")){
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_conn_error), Toast.LENGTH_SHORT).show();
                    }else if(status.equals("connecttimeout")){
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_conn_timeout), Toast.LENGTH_SHORT).show();
                    }else if(status.equals("writedataerror")){
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_conn_write_error), Toast.LENGTH_SHORT).show();
                        if (boardBinder != null) {

                            boardBinder.clearCommands();
                            boardBinder.setStatusPolling(false);
                            boardBinder.setTempPolling(false);
                        }
                    }
                    break;
                case 10://设置当前的打印机为打印状态
                    // The paused flag lives only on the in-memory PrinterInfo and is lost on the
                    // next reload. The queued file-name query is answered with M994, which leads
                    // to case 12.
                    printerList.get(selectedIndex).paused = false;
                    if(boardBinder!=null){
                        boardBinder.enqueueCommand(PrinterCommands.queryPrintingFile());
                    }
                    break;
                case 11: //设置当前的打印机为打印暂停状态
                    printerList.get(selectedIndex).paused = true;
                    if(boardBinder!=null){
                        boardBinder.enqueueCommand(PrinterCommands.queryPrintingFile());
                    }
                    break;
                case 12:
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    // Clears the queue and blocks sending before opening the printing screen.
                    boardBinder.clearCommands();
                    boardBinder.setCanSend(false);

                    String name = msg.obj.toString();

                    name = name.replace("\n","");
                    if(name.contains("\n")){
                        if(name.indexOf("\n")==1){
                            name = name.substring(2);
                        }
                        if(name.indexOf("\n")!=1){
                            name = name.substring(0,name.indexOf("\n"));
                        }
                    }
                    Intent printIntent = new Intent(getActivity(), LanPrintingActivity.class);
                    // Gets its value from extractFileName, so the reply must hold a ';' after the
                    // name or that call throws.
                    printIntent.putExtra("fileNameData",extractFileName(name.replace("\n","")));
                    printIntent.putExtra("printerData",printerList.get(selectedIndex));
                    startActivity(printIntent);
                    break;
                default:
                    break;
            }
        }
    };





    /**Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,IBinder service) {
            Log.i("LanPrinterListFragment","onServiceConnected");
            // The cast requires BoardService's binder to be a BoardBinder. A fresh socket map is
            // built with one new Socket per printer address. The binder is then set to heartbeat
            // off, stream open and no pending listener removal, and this fragment and its activity
            // are registered to receive socket text through onText.
            boardBinder = (BoardService.BoardBinder)service;
            socketMap = new HashMap<>();
            for(int i = 0;i<printerList.size();i++){
                socketMap.put(printerList.get(i).ipAddress,new Socket());
            }
            boardBinder.setSocketMap(socketMap);
            boardBinder.setHeartbeatEnabled(false);
            boardBinder.setStreamClosed(false);
            boardBinder.setRemoveListenerPending(false);
            boardBinder.setActivity(getActivity());
            boardBinder.addListener(LanPrinterListFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };
}
