/*
 * Full-screen popup that lists camera devices fetched from the open SDK in a background task, with
 * pull-to-refresh and entries that open AddCamActivity. Building the popup inflates and sizes the
 * layout, wires the views, then starts the first load at once. Each load, whether initial, pulled
 * or called from outside through loadDevices, runs LoadCamListTask, whose onPostExecute replaces
 * the device list, reports the count to the host activity and switches between the list and the
 * empty view. Tapping a row stores it as selectedDevice and dismisses. The host must be a
 * BaseCamActivity or a BaseNormalCamActivity, because both the add action and the count update
 * cast to one of them.
 */
package com.brirevan.tdprinter.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.AddCamActivity;
import com.brirevan.tdprinter.adapter.CamListApater;
import com.brirevan.tdprinter.base.BaseCamActivity;
import com.brirevan.tdprinter.base.BaseNormalCamActivity;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.util.EzLoginLauncher;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 更换摄像头
 */
public class SwitchCamPopupWindow extends PopupWindow implements ViewItemListener {

    /**
     * Host activity, used for inflating, display size, starting activities and the casts that
     * report the device count.
     */
    private Activity activity;
    /**
     * 整个布局容器
     */
    private View contentView;
    /**
     * 添加打印机布局
     */
    private LinearLayout addCamLayout;
    /**
     * 摄像头列表
     */
    private RecyclerView camRecyclerView;
    /**
     * Starts out sharing the devices list; after each successful load it is handed the new list
     * through setDevices.
     */
    private CamListApater camAdapter;
    private SuperSwipeRefreshLayout refreshLayout;
    /**
     * Visible from setupList until updateEmptyState hides it at the end of a load.
     */
    ProgressBar loadingBar;
    /**
     * headerProgress, headerText and headerArrow are assigned in createHeaderView, which runs
     * inside initViews, so they exist before any refresh callback can fire.
     */
    private ProgressBar headerProgress;
    private RelativeLayout topLayout,
            footerLayout,
            emptyLayout;
    private TextView titleText,
            headerText;
    private ImageView headerArrow;
    private LinearLayoutManager layoutManager;

    /**
     * Replaced wholesale by each successful load rather than edited in place.
     */
    private List<EZDeviceInfo> devices = new ArrayList<>();    //摄像头

    /**
     * 选择的设备
     */
    public EZDeviceInfo selectedDevice;


    /**
     * 构造
     */
    public SwitchCamPopupWindow(Activity activity, int type) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_switch_cam, null);
        this.setContentView(contentView);

        //获取到屏幕宽高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Covering the whole display is what lets a click on contentView outside topLayout act as
        // a tap outside the panel.
        this.setWidth(width);
        this.setHeight(height);
        this.setTouchable(true);
        this.update();
        this.setAnimationStyle(R.style.App_Popupwindow_anim);
        this.setBackgroundDrawable(new ColorDrawable(0x0));

        // Order matters: setupList uses loadingBar, camRecyclerView and the header views set up in
        // initViews, and setupClickListeners needs topLayout and footerLayout.
        initViews(type);
        setupList();
        setupClickListeners();
    }

    /**
     * A type of 1 resizes the panel to full display width and half its height with a 40dp top
     * margin; for example, a 1080x1920 display gives a 1080x960 panel. Any other type keeps the
     * size from the layout.
     */
    private void initViews(int type) {

        loadingBar = (ProgressBar) contentView.findViewById(R.id.cam_loadingBar);
        footerLayout = (RelativeLayout) contentView.findViewById(R.id.layout_popup_add_cam);             //页脚布局，添加打印机弹窗
        topLayout = (RelativeLayout) contentView.findViewById(R.id.layout_popup_switch_cam);             //选择摄像头弹窗
        if (type == 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight() / 2);
            params.topMargin = PermissionUtils.dpToPx(activity, 40.0F);
            topLayout.setLayoutParams(params);
        }
        refreshLayout = (SuperSwipeRefreshLayout) contentView.findViewById(R.id.srl_refresh_layout);
        camRecyclerView = (RecyclerView) contentView.findViewById(R.id.rlv_cam_list);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.layout_printer_empty);
        titleText = (TextView) contentView.findViewById(R.id.tv_popup_title);
        addCamLayout = (LinearLayout) contentView.findViewById(R.id.liner_cam_add);

        // 下拉刷新头
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setTargetScrollWithLayout(true);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enable) {
                // Once the pull is far enough to trigger a refresh, the text switches to its
                // release hint and the arrow turns 180 degrees; pulling back restores both.
                headerText.setText(enable ? R.string.pull_to_refresh_header_activity_refresh_haveRefresh : R.string.pull_to_refresh_header_hint_normal);
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(enable ? 180 : 0);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onRefresh() {
                // The spinner shown here is hidden again by stopRefreshing when updateEmptyState
                // runs after the load.
                headerText.setText(R.string.pull_to_refresh_header_hint_loading);
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                loadDevices();

            }
        });

        //添加打印机设备
        addCamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens AddCamActivity for a result with request code 1, launched through
                // whichever base activity type the host is.
                final Intent intent = new Intent(activity, AddCamActivity.class);
                if (activity instanceof BaseCamActivity) {
                    ((BaseCamActivity) activity).startActivityForResult(intent, 1);
                } else {
                    ((BaseNormalCamActivity) activity).startActivityForResult(intent, 1);
                }
            }
        });

    }

    private View createHeaderView() {
        // The header starts with the arrow visible and the spinner hidden; the refresh callbacks
        // swap them.
        View header = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.layout_header_progress, null);
        headerProgress = (ProgressBar) header.findViewById(R.id.pb_progress_top);
        headerText = (TextView) header.findViewById(R.id.tv_progress_item);
        headerText.setText(R.string.pull_to_refresh_header_hint_normal);
        headerArrow = (ImageView) header.findViewById(R.id.iv_progress_item);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
        headerProgress.setVisibility(View.GONE);
        return header;
    }

    /**
     * 停止刷新动画
     */
    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * Shows the loading bar, attaches the adapter to the current, still empty list, and starts the
     * first load.
     */
    private void setupList() {
        loadingBar.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(activity);
        camAdapter = new CamListApater(activity, devices);
        camAdapter.setOnItemClickListener(this);
        camRecyclerView.setLayoutManager(layoutManager);
        camRecyclerView.setAdapter(camAdapter);
        loadDevices();
    }

    private void setupClickListeners() {

        // A click that lands outside the panel reaches contentView and closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 拦截 topLayout 的点击，避免触发外层的关闭
            }
        });

        //添加打印机
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first and then starts AddCamActivity without asking for a result,
                // unlike the addCamLayout entry.
                dismiss();
                final Intent intent = new Intent(activity, AddCamActivity.class);
                activity.startActivity(intent);
            }
        });


    }

    /**
     * Ends the loading state in every case (title, refresh spinner and loading bar hidden, panel
     * shown), then shows either the list with its footer or the empty layout, depending on the
     * current devices.
     */
    private void updateEmptyState() {

        titleText.setVisibility(View.GONE);
        stopRefreshing();
        loadingBar.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        if (devices.size() > 0) {
            Log.i("有打印机", "yes");
            footerLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        } else {
            Log.i("没有打印机", "yes");
            footerLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * A new task is created for each call, because an AsyncTask instance can only be executed
     * once.
     */
    public void loadDevices() {
        LoadCamListTask task = new LoadCamListTask();
        task.execute();
    }

    /**
     * Shows the popup below anchorView with no offset, or closes it if it is already open.
     */
    public void toggle(View anchorView) {
         if (!isShowing()) {
            showAsDropDown(anchorView, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * 异步加载打印机列表
     */
    private class LoadCamListTask extends AsyncTask<Void, Void, List<EZDeviceInfo>> {

        /**
         * Zero means no SDK error; an exception replaces it with the SDK's code for onPostExecute
         * to act on.
         */
        private int errorCode = 0;

        @Override
        protected List<EZDeviceInfo> doInBackground(Void... voids) {
            // Skips the network call once the host is finishing; onPostExecute then returns early
            // too.
            if (activity.isFinishing()) {
                return null;
            }

            List<EZDeviceInfo> list = null;
            try {
                // Requests page index 0 with a page size of 20.
                list = AppContext.getOpenSDK().getDeviceList(0, 20);
            } catch (BaseException e) {
                // On failure, list stays null and only the error code is carried forward.
                ErrorInfo errorInfo = (ErrorInfo) e.getObject();
                errorCode = errorInfo.errorCode;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<EZDeviceInfo> result) {
            super.onPostExecute(result);
            Log.i("当前线程", Thread.currentThread().getName());
            // onPostExecute runs on the UI thread; a finishing host is left alone so that no views
            // or casts are touched.
            if (activity.isFinishing()) {
                return;
            }

            if (result != null) {
                Log.i("摄像头个数", "" + result.size());
                devices = result;

                // Reports the number of devices back to the host activity.
                if (activity instanceof BaseCamActivity) {
                    ((BaseCamActivity) activity).setCamCount(devices.size());
                } else {
                    ((BaseNormalCamActivity) activity).setCamCount(devices.size());
                }

                camAdapter.setDevices(devices);
                camAdapter.notifyDataSetChanged();
                updateEmptyState();

                // With no devices, the panel is reset to half the display height with no top
                // margin, which also undoes the 40dp margin set for type 1.
                if (devices.size() == 0) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight() / 2);
                    params.topMargin = 0;
                    topLayout.setLayoutParams(params);
                }

            }
            // An error still ends the loading state, but devices keeps the previous load's list;
            // for example, after an earlier load of 3 devices, a failed refresh still shows those
            // 3.
            if (errorCode != 0) {
                updateEmptyState();
                handleErrorCode(errorCode);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only the two listed codes start the login flow; every other code is ignored.
         */
        protected void handleErrorCode(int errorCode) {
            switch (errorCode) {
                case 110002:
                case 110003:
                    // 会话失效，重新登录
                    EzLoginLauncher.startLogin(activity);
                    break;
                default:
                    break;
            }

        }

    }


    /**
     * The adapter's row callback; the object is cast to EZDeviceInfo, stored, and then the popup
     * is dismissed, so a dismiss listener can read the selection.
     */
    @Override
    public void onObjectClick(View view, Object object, int position) {
        setSelectedDevice((EZDeviceInfo) object);
        dismiss();
    }


    /**
     * Text clicks from the adapter are not acted on here.
     */
    @Override
    public void onStringClick(View view, String text, int position) {

    }

    public void setSelectedDevice(EZDeviceInfo selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    /**
     * Returns null until a row has been tapped.
     */
    public EZDeviceInfo getSelectedDevice() {
        return selectedDevice;
    }

}
