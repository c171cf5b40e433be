/*
 * Shows the camera devices of the signed-in EZ account in a pull-to-refresh list, or an empty
 * panel with a hint when there are no devices or no access token. Each time the fragment resumes,
 * refreshCameras checks that the SDK is initialized and a token exists, then starts
 * DeviceLoadTask. The task fetches devices in the background and, on success, hands them to the
 * adapter, the parent fragment and updateEmptyState; failures go to handleError. The add button
 * leads to AddCamActivity, the SDK-init and phone-state permission flow, or the login page. Item
 * callbacks open playback or confirm deletion, and deletion clears printer camera bindings before
 * reloading.
 */
package com.brirevan.tdprinter.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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
import com.brirevan.tdprinter.activities.AddCamActivity;
import com.brirevan.tdprinter.activities.CameraPlayActivity;
import com.brirevan.tdprinter.adapter.CamListApater;
import com.brirevan.tdprinter.common.DeleteDeviceTask;
import com.brirevan.tdprinter.common.LogoutTask;
import com.brirevan.tdprinter.common.ViewItemClickListener;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.db.LanPrinterDao;
import com.brirevan.tdprinter.db.NetPrinterDao;
import com.brirevan.tdprinter.util.EzLoginLauncher;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.util.CameraInfoUtils;
import com.brirevan.tdprinter.generator.bean.LanPrinter;
import com.brirevan.tdprinter.generator.bean.NetPrinter;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class CameraListFragment extends Fragment implements ViewItemListener,ViewItemClickListener,DeleteDeviceTask.DeleteListener {

    private static final String[] PHONE_STATE_PERMISSIONS = {"android.permission.READ_PHONE_STATE"};

    private TextView headerText;
    private ImageView headerArrow;
    private ProgressBar  loadingBar;
    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView  recyclerView;
    private LinearLayoutManager layoutManager;
    private RelativeLayout emptyLayout;
    private TextView tipText;
    private ImageView emptyImage;
    private LinearLayout addButtonLayout;
    private TextView  emptyText;
     private CamListApater adapter;
    /**
     * Backing list given to the adapter at setup; each successful load replaces this reference and
     * pushes the new list to the adapter through setDevices.
     */
    private List<EZDeviceInfo> deviceList = new ArrayList();

    private String accessToken;
    /**
     * Cached result of the last token check; refreshCameras and the add button recompute it before
     * acting on it.
     */
    private boolean hasToken = false;
    private View rootView;
    private List<NetPrinter> netPrinters;
    private List<LanPrinter> lanPrinters;

    /**
     * A new dialog is created in every load's onPreExecute and dismissed in onPostExecute or
     * handleError, so only the latest one is held here.
     */
    private ProgressDialog progressDialog;


    public CameraListFragment() {
        // Required empty public constructor
    }

    /**
     * Called once from setupListeners. It assigns loadingBar, headerText and headerArrow, so the
     * pull callbacks and stopRefresh rely on setupListeners having run first. It inflates with a
     * null parent because the refresh layout attaches the header itself.
     */
    private View createHeaderView() {
        LayoutInflater inflate = LayoutInflater.from(refreshLayout.getContext());
        View header = inflate.inflate(R.layout.listview_header1, null);
        loadingBar=header.findViewById(R.id.pb_view);
        headerText = (TextView)header.findViewById(R.id.header_text);
        headerText.setText(R.string.pull_to_refresh_header_hint_normal);
        headerArrow = (ImageView)header.findViewById(R.id.default_ptr_rotate_img);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.simple_pulltorefresh_arrow);
        loadingBar.setVisibility(View.GONE);
        return header;
    }

    /**
     * 停止刷新动画
     */
    private void stopRefresh(){
        // Resets both the layout's refreshing state and the header spinner that onRefresh made
        // visible.
        refreshLayout.setRefreshing(false);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * 初始化RecyclerView
     */
    private void setupRecycler() {

        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new CamListApater(getActivity(), deviceList);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The SDK is queried only when initialized; otherwise hasToken keeps its previous value,
        // false on first creation.
        if(AppContext.ezSdkInitialized){
            hasToken=EZOpenSDK.getInstance().getEZAccessToken().getAccessToken()!=null&&EZOpenSDK.getInstance().getEZAccessToken().getAccessToken().length()!= 0;
        }


    }


    private void setupListeners() {
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enable) {
                // enable is true once the pull is far enough that releasing triggers a refresh, so
                // the arrow flips to 180 degrees and the hint switches to the release text.
                headerText.setText(enable?R.string.pull_to_refresh_header_hint_release:R.string.pull_to_refresh_header_hint_normal);
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(enable?180:0);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onRefresh() {
                headerText.setText(R.string.pull_to_refresh_header_hint_loading);
                headerArrow.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);

                // The loading indicator shown here is hidden by stopRefresh, through
                // updateEmptyState after a successful load, or directly after a failed one.
                new DeviceLoadTask().execute();
            }
        });
        addButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the SDK is ready and a token exists, the add screen opens and the method
                // returns; a ready SDK without a token falls through to the login page at the end.
                if(AppContext.ezSdkInitialized){
                    accessToken=EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                    hasToken=accessToken!=null&&accessToken.length()!=0;
                    if(hasToken){
                        Intent intent = new Intent(getActivity(), AddCamActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
                else {
                    // Before Android M the phone-state permission is granted at install, so the
                    // SDK is initialized directly and the method returns without opening the login
                    // page.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        AppContext.initEzSdk();
                        return;
                    } else {
                        // Without the permission, the request uses code 20, which
                        // onRequestPermissionsResult handles, and returns; a later tap retries.
                        if (ContextCompat.checkSelfPermission(getActivity(), PermissionUtils.PHONE_STATE[0]) != PackageManager.PERMISSION_GRANTED) {
                            PermissionUtils.showPermissionDialog(getActivity(), 20, PermissionUtils.PHONE_STATE,
                                    getString(R.string.permission_required), getString(R.string.ys_phone_state_permission_rationale));
                            return;
                        } else {
                            AppContext.initEzSdk();
                        }
                    }
                }

                // Reached only after a ready SDK with an empty token, or after initializing the
                // SDK on M or later with the permission granted.
                EzLoginLauncher.openLoginPage2(getActivity());
            }
        });
    }

    /**
     * 绑定控件
     */
    private void findViews() {
        // Must run before setupListeners and setupRecycler, which use the views found here.
        refreshLayout= (SuperSwipeRefreshLayout) rootView.findViewById(R.id.cam_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
        tipText = (TextView) rootView.findViewById(R.id.tip_text);
        addButtonLayout = (LinearLayout) rootView.findViewById(R.id.cam_add_btn_layout);
        emptyImage =(ImageView) rootView.findViewById(R.id.empty_icon);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);

        LinearLayout addsLayout=(LinearLayout)rootView.findViewById(R.id.cam_add_layout);

    }

    private void refreshCameras(){
        if(AppContext.ezSdkInitialized){
            // Logs the cached value from the previous check, before it is refreshed below.
            Log.i("CameraListFragment",hasToken?"token存在":"token为空");
            accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
            hasToken = accessToken != null && accessToken.length() != 0;
            if(hasToken){
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                //走设备列表
                new DeviceLoadTask().execute();
                return;
            }
        }
        // Reached when the SDK is not initialized or the token is null or empty: the list is
        // hidden and the login hint shown instead.
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.mipmap.cam_empty);
        emptyText.setText(R.string.cammer_list_login_hint);

    }

    /**
     * Called only after a successful load, so it also ends any pull-refresh animation.
     */
    private void updateEmptyState(){
        tipText.setVisibility(View.GONE);
        stopRefresh();
        // An empty result hides the list and shows the empty-account hint, unlike the login hint
        // used by refreshCameras.
        if(deviceList.size()>0){
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else{
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.mipmap.cam_empty);
            emptyText.setText(R.string.cammer_list_empty_hint);
        }

    }

    @Override
    public void onObjectClick(View view, Object object, int position) {
        // The cast below assumes the adapter passes EZDeviceInfo objects.
        if(object==null)return;
        EZDeviceInfo info=(EZDeviceInfo)object;
        // Builds camera info for the device's first channel, index 0, passed along with the device
        // info to the player.
        EZCameraInfo cameraInfo = CameraInfoUtils.getCameraInfo(info, 0);

        // Status 1 opens playback; every other status shows the offline toast.
        if(info.getStatus()==1){
            Intent intent = new Intent(getActivity(), CameraPlayActivity.class);
            intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);


            intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", info);
            startActivity(intent);
        }
        else{
            Toast.makeText(getActivity(), getString(R.string.cam_offline), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStringClick(View view, String string, int position) {
    }

    @Override
    public void onItemClick(View view, final String deviceId, int position) {
        // Deletion runs only after the user confirms the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Passing this fragment as the listener makes DeleteDeviceTask call onDeleted with
                // the removed device id when it succeeds.
                new DeleteDeviceTask(getActivity(), deviceId, CameraListFragment.this).execute();

            }
        };
        DialogFactory.createConfirmDialog(getActivity(), R.string.cam_remove_confirm, listener).show();
    }

    @Override
    public void onDeleted(String delDeviceId) {
        //删除对应打印机的默认摄像头
        LanPrinterDao lanDao=new LanPrinterDao(getActivity());
        // LAN printers whose default camera was the deleted device have that serial cleared to an
        // empty string and are saved back by id.
        lanPrinters=lanDao.findByCamSerial(delDeviceId);
        if(lanPrinters!=null&&lanPrinters.size()>0){
            for(int i=0;i<lanPrinters.size();i++){
                lanPrinters.get(i).setDefaultCamSerial("");
                lanDao.updatePrinter(lanPrinters.get(i).getId(),lanPrinters.get(i));
            }
        }
        NetPrinterDao netDao=new NetPrinterDao(getActivity());
        netPrinters=netDao.findByCamSerial(delDeviceId);
        if(netPrinters!=null&&netPrinters.size()>0){
            for(int i=0;i<netPrinters.size();i++){
                // Network printers bound to the deleted device are unbound through their own DAO
                // method.
                netDao.unbindCamera(netPrinters.get(i));
            }
        }
        // Reloads the list so the removed device disappears and the parent fragment receives the
        // new list.
        new DeviceLoadTask().execute();

    }

    /**
     * Runs once per refresh; results come back on the main thread in onPostExecute.
     */
    private class DeviceLoadTask extends AsyncTask<Void,Void,List<EZDeviceInfo>> {

        /**
         * Stays 0 unless the SDK call throws, so a nonzero value marks a failed request.
         */
        private int errorCode = 0;

        @Override
        protected List<EZDeviceInfo> doInBackground(Void... voids) {
            FragmentActivity activity = getActivity();
            // Returning null with errorCode 0 makes onPostExecute do nothing beyond dismissing the
            // dialog.
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            try {
                // Requests page 0 with page size 20.
                return AppContext.getOpenSDK().getDeviceList(0, 20);
            } catch (BaseException e) {
                // The error code comes from the ErrorInfo the SDK attaches to the exception.
                ErrorInfo errorInfo = (ErrorInfo) e.getObject();
                errorCode = errorInfo.errorCode;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<EZDeviceInfo> ezDeviceInfo) {
            super.onPostExecute(ezDeviceInfo);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Log.i("当前线程", Thread.currentThread().getName());

            // Views and the parent fragment are not touched once the activity is gone.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (ezDeviceInfo != null) {
                //打印日志信息
                Log.i("摄像头个数", ezDeviceInfo.size() + "");
                deviceList = ezDeviceInfo;
                // Requires the fragment's arguments to carry the parent EquipmentListFragment
                // under the key parentFrag.
                EquipmentListFragment parentFrg=(EquipmentListFragment)getArguments().getSerializable("parentFrag");
                parentFrg.onDeviceListChanged(deviceList);
                adapter.setDevices(deviceList);
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
            // A failed load stops the pull animation itself, because updateEmptyState is only
            // reached on success.
            if (errorCode != 0) {
                stopRefresh();
                handleError(errorCode);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On a pull-to-refresh this dialog shows alongside the header spinner.
            progressDialog=DialogFactory.createProgressDialog(getActivity(),"",true);
        }

        protected void handleError(int errorCode) {
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            // Codes 110002 and 110003 send the user to login; every other nonzero code runs
            // LogoutTask instead.
            switch (errorCode) {
                case 110002:
                case 110003:
                    // 回到登录界面
                    EzLoginLauncher.startLogin(getActivity());
                    break;
                default:
                    new LogoutTask(getActivity()).execute();
                    break;
            }
        }
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager adds it.
        rootView=inflater.inflate(R.layout.fragment_camera_list, container, false);
        Log.i("CameraListFragment","onCreateView");
        // Order matters: findViews sets the views that setupListeners and setupRecycler use.
        findViews();
        setupListeners();
        setupRecycler();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 21 is the one passed to showSettingsDialog, so this runs when the user returns from
        // the settings screen and rechecks the permission.
        if (requestCode == 21) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (ContextCompat.checkSelfPermission(getActivity(), PermissionUtils.PHONE_STATE[0]) != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.showSettingsDialog(getActivity(), 21,
                            getString(R.string.setting_ys_phone_state_permission_rationale),
                            getString(R.string.ys_get_phone_state_permission));
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.ys_permission_enabled), Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 20 matches the request made from the add button.
        if(requestCode==20){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0){
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // When Android no longer shows a rationale, typically after the user chose not
                    // to be asked again, the user is sent toward settings with code 21.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        PermissionUtils.showSettingsDialog(getActivity(), 21,
                                getString(R.string.setting_ys_phone_state_permission_rationale),
                                getString(R.string.ys_get_phone_state_permission));
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.ys_permission_enabled), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public void onResume() {
        Log.i("CameraListFragment","onResume");
        // Running this on every resume reloads the list when returning from the add or login
        // screens.
        refreshCameras();
        super.onResume();
    }
}
