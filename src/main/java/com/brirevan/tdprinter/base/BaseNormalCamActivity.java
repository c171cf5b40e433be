/*
 * Shows a live camera preview for a printer screen: an EZOpenSDK player draws onto a SurfaceView,
 * and the user can pause, switch or add cameras and flip between portrait and landscape layouts.
 * onCreate reads camera, device and RTSP data from the launching intent, finds the views and
 * routes every click to onClick. onResume then either starts playback or, when only a serial is
 * known, loads device info through DeviceInfoTask, whose result goes through onDeviceChanged. The
 * player reports progress, success and failure as Handler messages to handleMessage, which drives
 * the loading overlay, the orientation lock and the layout computed in updateLayoutParams. The
 * integer playStatus is shared state read and written across these paths, and callers set the
 * printer id, type, listeners and extra content through the public setters.
 */
package com.brirevan.tdprinter.base;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.AddCamActivity;
import com.brirevan.tdprinter.common.LogoutTask;
import com.brirevan.tdprinter.common.ScreenOrientationHelper;
import com.brirevan.tdprinter.db.LanPrinterDao;
import com.brirevan.tdprinter.db.NetPrinterDao;
import com.brirevan.tdprinter.generator.bean.LanPrinter;
import com.brirevan.tdprinter.generator.bean.NetPrinter;
import com.brirevan.tdprinter.model.PrintOptions;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.util.CameraInfoUtils;
import com.brirevan.tdprinter.util.EzLoginLauncher;
import com.brirevan.tdprinter.util.NameInputDialog;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.brirevan.tdprinter.util.ValueCache;
import com.brirevan.tdprinter.views.LoadingTextView;
import com.brirevan.tdprinter.views.SwitchCamPopupWindow;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CheckTextButton;

import java.util.Random;

/**
 * 镜头预览界面
 */
public class BaseNormalCamActivity extends BaseActivity implements
        View.OnClickListener, Handler.Callback, SurfaceHolder.Callback, NameInputDialog.OnNameConfirmListener {
    /**
     * Created lazily by showSwitchCamPopup with the orientation at that moment; updateLayoutParams
     * drops it when it is closed so the next one matches the new orientation.
     */
    private SwitchCamPopupWindow switchCamPopup;//切换镜头弹窗
    private String TAG = "BaseCamActivity";
    /**
     * Built by startRealPlay from cameraInfo's serial and camera number and reused by later
     * starts; onDeviceChanged releases and clears it so a new device gets a new player.
     */
    private EZPlayer player = null;//萤石云播放器
    /**
     * Created in initData with this activity as callback; player events and the delayed progress
     * text both run through it.
     */
    private Handler handler = null;
    /**
     * Height-to-width ratio handed to Utils.getPlayViewLp; handlePlaySuccess resets it to 0.5625
     * (9/16) before each relayout.
     */
    private float aspectRatio = 0.5625F;//显示比例
    /**
     * Playback state as the code uses it: 0 before any start, 1 set when a start begins, 2 after a
     * stop or failure, 3 after the success message, 4 after screen-off or onStop; onResume
     * restarts only from 0, 4 or 5.
     */
    private int playStatus = 0;
    private LoadingTextView loadingText;
    private CheckTextButton talkButton;
    private TextView cameraNameText; //镜头名称
    private LinearLayout toolbarContainer; //标题容器
    private ScreenOrientationHelper orientationHelper;
    /**
     * Only the first entry is checked, in onResume, before the SDK is started there.
     */
    private static String[] readPhoneStatePermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
    /**
     * Set from the intent extras or replaced by onDeviceChanged; startRealPlay refuses to play
     * while it is null.
     */
    public EZDeviceInfo deviceInfo = null;//设备信息
    public EZCameraInfo cameraInfo = null;//镜头信息
    /**
     * Filled from the RTSP URL's query by parseRtspParams; its printerName takes priority over the
     * camera name in initViews.
     */
    private PrintOptions cameraParams = null;//镜头参数
    private String rtspUrl = null; //rtsp地址
    private BackListener backListener;
    private FullScreenListener fullScreenListener;
    /**
     * Follows newConfig.orientation from onConfigurationChanged and picks the portrait or
     * landscape branch in layout and orientation code.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;//横竖屏
    /**
     * Any nonzero value makes setOrientation return without touching the orientation lock.
     */
    private int forceOrientation = 0;
    /**
     * Set true by the landscape-layout click and false by the portrait-layout click; in portrait
     * it decides how tall the bottom container becomes.
     */
    private boolean isFullScreen = false;//全屏状态
    /**
     * Stays null until setUpLocalInfo or DeviceInfoTask fills it; parseRtspParams skips the server
     * prefix while it is null.
     */
    private LocalInfo localInfo = null; //屏幕显示设置
    /**
     * Kept current by surfaceCreated and surfaceDestroyed, so startRealPlay hands the player
     * whatever surface exists at that moment.
     */
    private SurfaceHolder surfaceHolder = null;

    /**
     * Non-null only while registered; exit and onDestroy clear it after unregistering so the
     * second of them does not unregister again.
     */
    private ScreenReceiver screenReceiver = null;//屏幕唤醒监听器
    /**
     * Recomputed from the SDK's access token before each action that needs a login: true only when
     * the token is non-null and non-empty.
     */
    private boolean isLoggedIn = false;

    /**
     * Filled once, on the first global layout of the play container; later layouts keep the first
     * value.
     */
    private Rect visibleFrame = null; //页面高度

    /**
     * Read from the intent (0 when absent) and raised by one each time AddCamActivity returns
     * RESULT_OK.
     */
    private int camCount;//镜头数量
    private String accessToken;
    private RelativeLayout tipLayout;//提示框
    private RelativeLayout landscapeLayout; //全频
    private RelativeLayout portraitLayout; //恢复
    private RelativeLayout infoToggleLayout; //打印机信息布局
    private LinearLayout infoPanel; //打印机信息面板
    private TextView smallTitleText; //主页上的名称
    private RelativeLayout controlBar; //控制栏
    private RelativeLayout footerLayout;
    private View popupAnchor;
    private String printerId;
    private String printerType;
    private TextView titleView; //标题
    private LinearLayout bottomContainer; //底部容器
    private RelativeLayout zoomInLayout; //放大
    private RelativeLayout zoomOutLayout; //缩小
    private RelativeLayout toolbarLayout;
    private ImageView actionButton; //添加按钮
    private ImageView switchCamButton; //切换镜头按钮
    private ImageView playButton; //播放按钮
    private RelativeLayout backLayout; //返回
    private RelativeLayout playContainer; //预览图
    private SurfaceView surfaceView; //预览view
    private RelativeLayout loadingLayout; //加载layout
    private TextView errorText; //错误提示
    private ImageView statusIcon; //状态图标
    private RelativeLayout controlLayout; //控制view

    /**
     * Stored by updateStatusIcon; onResume uses it to load device info when deviceInfo or
     * cameraInfo is missing.
     */
    private String pendingSerial;

    /**
     * Used by the switch-camera dismiss handler for any printerType other than "net_printer"; its
     * id keys the LAN printer row.
     */
    private PrinterInfo lanPrinterInfo;

    /**
     * Starts true, so the first tap on the info toggle hides the panel.
     */
    private boolean infoVisible = true;

    // Takes the SDK's LocalInfo and stores the screen size and navigation-bar height in it.
    private void setUpLocalInfo() {
        // Fills the SDK's LocalInfo with the screen size that updateLayoutParams later reads.
        localInfo = LocalInfo.getInstance();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        localInfo.setScreenWidthHeight(metric.widthPixels, metric.heightPixels);

        final float density = getResources().getDisplayMetrics().density;
        // The navigation bar is taken as 25 dp rounded up: at density 2.75, 25 × 2.75 = 68.75
        // becomes 69 pixels.
        localInfo.setNavigationBarHeight((int) Math.ceil(25 * density));
    }

    //初始化
    private void initData() {

        //SDK已初始化
        if (AppContext.ezSdkInitialized) {
            //判断登陆状态
            if (EZOpenSDK.getInstance().getEZAccessToken().getAccessToken() != null && EZOpenSDK.getInstance().getEZAccessToken().getAccessToken().length() != 0) {
                // The same non-empty-token test as the click and resume paths, done here only when
                // the SDK already reports itself initialized.
                isLoggedIn = true;
            } else {
                isLoggedIn = false;
            }

            // Skipped while the SDK is not initialized, so localInfo stays null until onResume, a
            // click path or DeviceInfoTask fills it, and parseRtspParams then leaves fileName
            // without the server prefix.
            setUpLocalInfo();
        }

        // Created before anything can start the player, because startRealPlay and
        // showLoadingProgress both post to it.
        handler = new Handler(this);

        // Must exist before parseRtspParams writes into it and before initViews reads printerName.
        cameraParams = new PrintOptions();

        //获取intent和相关参数
        Intent intent = getIntent();
        if (null != intent) {
            cameraInfo = intent.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
            deviceInfo = intent.getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO");
            // camCount defaults to 0 when the extra is missing.
            camCount = intent.getIntExtra("camCount", 0);
            rtspUrl = intent.getStringExtra("com.videogo.EXTRA_RTSP_URL"); //rtsp地址
            LogUtil.debugLog(TAG, "rtspUrl:" + rtspUrl);

            // Registered only when an intent is present, which is why exit and onDestroy test the
            // field for null before unregistering.
            screenReceiver = new ScreenReceiver(); //屏幕唤醒监听器
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, filter);

            // Runs after rtspUrl is read, since parsing works from that field.
            parseRtspParams();
        }
    }

    //解析rtsp参数
    private void parseRtspParams() {
        // A null or empty URL leaves every cameraParams field at its default.
        if (TextUtils.isEmpty(rtspUrl))
            return;

        Uri uri = Uri.parse(rtspUrl.replaceFirst("&", "?"));
        try {
            // Integer.parseInt throws NumberFormatException for null too, so a missing or
            // non-numeric value is caught and copies keeps its previous value.
            cameraParams.copies = Integer.parseInt(uri.getQueryParameter("squareid"));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }

        try {
            // This value is cut from the raw URL with Utils.getUrlValue between "channelno=" and
            // "&", not read through the parsed Uri.
            cameraParams.quality = Integer.parseInt(Utils.getUrlValue(rtspUrl, "channelno=", "&"));
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        // Null when the parameter is absent; initViews then shows cameraInfo's name instead.
        cameraParams.printerName = uri.getQueryParameter("cameraname");

        try {
            cameraParams.pageCount = Integer.parseInt(uri.getQueryParameter("soundtype"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        // A value "abc" becomes servAddr + "abc_mobile.jpeg", but only when localInfo has already
        // been set up; otherwise the bare value stays.
        cameraParams.fileName = uri.getQueryParameter("md5Serial");
        if (!TextUtils.isEmpty(cameraParams.fileName) && localInfo != null) {
            cameraParams.fileName = localInfo.getServAddr() + cameraParams.fileName + "_mobile.jpeg";
        }
    }

    //初始化UI视图
    private void initViews() {

        tipLayout = (RelativeLayout) findViewById(R.id.preview_tip_layout);
        toolbarContainer = findViewById(R.id.detail_toolbar_container);
        titleView = findViewById(R.id.tv_printer_name);
        bottomContainer = findViewById(R.id.detail_layout_full_control);
        portraitLayout = findViewById(R.id.detail_layout_portrait); //恢复
        statusIcon = findViewById(R.id.online_icon);
        smallTitleText = findViewById(R.id.tv_printer_name_small);
        zoomInLayout = findViewById(R.id.zoom_in_layout);
        zoomOutLayout = findViewById(R.id.zoom_out_layout);
        // The zoom-out layout starts hidden; updateFullScreenButtons decides later which of the
        // two zoom layouts shows.
        zoomOutLayout.setVisibility(View.GONE);
        playContainer = findViewById(R.id.play_wnd_container);
        infoToggleLayout = findViewById(R.id.layout_printer_info);
        infoPanel = findViewById(R.id.ll_printer_info);
        controlBar = findViewById(R.id.control_bar_layout);
        footerLayout = findViewById(R.id.control_header_layout);
        toolbarLayout = findViewById(R.id.detail_toolbar_layout);
        actionButton = findViewById(R.id.btn_add_printer);
        switchCamButton = findViewById(R.id.detail_menu_toggle_cam_btn);
        toolbarLayout.setVisibility(View.VISIBLE);
        popupAnchor = findViewById(R.id.anchor_view);
        cameraNameText = findViewById(R.id.picCount);
        // The name from the RTSP URL wins over the camera's own name; with neither, the text view
        // keeps its layout value.
        if (!TextUtils.isEmpty(cameraParams.printerName)) {
            cameraNameText.setText(cameraParams.printerName);
        } else if (cameraInfo != null) {
            cameraNameText.setText(cameraInfo.getCameraName());
        }

        backLayout = findViewById(R.id.back_layout);
        playButton = findViewById(R.id.toolbar_btn_play);
        controlLayout = findViewById(R.id.control_layout);
        // Keeps the display on while this window is visible, so a long preview is not cut by the
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViewTreeListener();

        surfaceView = findViewById(R.id.realplay_sv);
        surfaceHolder = surfaceView.getHolder();
        // Registering this activity as callback is what routes surface creation and destruction
        // into surfaceCreated and surfaceDestroyed.
        surfaceHolder.addCallback(this);

        findLoadingViews();
        talkButton = findViewById(R.id.detail_title_talk_btn);
        // The helper is later used to lock landscape or portrait, leave full screen, and be
        // disabled in onStop.
        orientationHelper = new ScreenOrientationHelper(this, talkButton, null);

        landscapeLayout = findViewById(R.id.detail_layout_landspace);
    }

    //设置预览图中布局附带的监听器数据
    private void initViewTreeListener() {
        // Looks the container up again itself, so it does not depend on the lookup order in
        // initViews.
        playContainer = findViewById(R.id.play_wnd_container);
        ViewTreeObserver ob = playContainer.getViewTreeObserver();
        ob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The null check makes this capture happen once; later layout passes leave the
                // first measured frame in place.
                if (visibleFrame == null) {
                    visibleFrame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                }
            }
        });
    }

    //设置点击监听器数据
    private void bindClickListeners() {
        // Every listener is this activity, so all taps land in onClick and are told apart by view
        // id.
        toolbarContainer.setOnClickListener(this);
        zoomInLayout.setOnClickListener(this);
        infoToggleLayout.setOnClickListener(this); //打印机信息面板
        backLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        controlLayout.setOnClickListener(this);
        landscapeLayout.setOnClickListener(this); //全频
        portraitLayout.setOnClickListener(this);
        switchCamButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    //获取loading界面数据
    private void findLoadingViews() {
        loadingLayout = findViewById(R.id.loading_layout);
        errorText = findViewById(R.id.tv_failure);
        loadingText = findViewById(R.id.play_loading_text);
    }

    //隐藏loading
    private void hideLoadingViews() {
        // INVISIBLE rather than GONE keeps the overlay's space in the layout while hiding it.
        loadingLayout.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    private void showLoading() {
        showLoadingStatus();
    }

    //显示播放loading
    private void showLoadingStatus() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
    }

    //播放成功ui
    private void showSuccessUI() {
        // playStatus is 3 when this runs from handlePlaySuccess, so updateOrientation passes
        // SCREEN_ORIENTATION_SENSOR and the helper locks landscape.
        Log.i("方向改变", "成功画面");
        updateOrientation();
        hideLoadingViews();
        // stopRealPlay and showPlayFailure set the button back to bofang_48.
        playButton.setImageResource(R.drawable.zhuanyebofang_48);
    }

    //显示视图返回
    public void showPlayView() {
        // Shows the overlay with neither progress text nor error text, used for a stop that has no
        // message.
        loadingLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    //重置视图界面
    private void refreshLayoutOrientation() {
        // Called from onConfigurationChanged after orientation has been updated, so both steps see
        // the new value.
        updateLayoutParams();
        applyOrientationChange();
    }

    private void updateLayoutParams() {

        // The width comes from LocalInfo, so this needs setUpLocalInfo (or DeviceInfoTask) to have
        // run first.
        final int screen_width = localInfo.getScreenWidth();
        int screen_height;

        // Portrait subtracts the navigation-bar height; landscape uses the full stored height.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            screen_height = localInfo.getScreenHeight() - localInfo.getNavigationBarHeight();
        } else {
            screen_height = localInfo.getScreenHeight();
        }
        // Width 1080 gives (int)(1080 × 0.5625) = 607 pixels, passed to Utils.getPlayViewLp as the
        // default video height.
        int height = (int) (screen_width * 0.5625f);
        RelativeLayout.LayoutParams rlp = Utils.getPlayViewLp(aspectRatio, orientation, localInfo.getScreenWidth(), height, screen_width, screen_height);
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rlp.height);

        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(rlp.width, rlp.height);

        // The surface and the loading overlay get the same size, so the overlay covers exactly the
        // video area.
        surfaceView.setLayoutParams(rlp2);
        loadingLayout.setLayoutParams(rlp2);

        // The control bar gets the video height minus the footer's measured height, which is 0
        // before the footer's first layout.
        controlBar.setLayoutParams(new LinearLayout.LayoutParams(rlp.width, rlp.height - footerLayout.getHeight()));

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait full screen the bottom container covers the usable screen height plus 5
            // and the tip shows; otherwise it fills the space below the video plus 15, e.g. 2271 −
            // 607 + 15 = 1679.
            if (isFullScreen) {
                AppContext.getDimen(this, R.dimen.title_bar_height);
                rlp2 = new RelativeLayout.LayoutParams(rlp.width, screen_height + 5);

                tipLayout.setVisibility(View.VISIBLE);
            } else {
                AppContext.getDimen(this, R.dimen.realplay_window_height);
                rlp2 = new RelativeLayout.LayoutParams(rlp.width, screen_height
                        - rlp.height + 15);
                tipLayout.setVisibility(View.GONE);
            }

            // Only the portrait branch notifies the full-screen listener and updates the zoom
            // buttons.
            if (fullScreenListener != null)
                fullScreenListener.onFullScreenChanged(isFullScreen);
            updateFullScreenButtons();
            Log.i("方向改变", "setRealPlaySvLayoutHight2" + screen_height);

        } else {
            // In landscape the bottom container gets height 0, so only the video shows.
            rlp2 = new RelativeLayout.LayoutParams(rlp.width, 0);
            Log.i("方向改变", "setRealPlaySvLayoutHight1" + screen_height);
        }
        // Bottom alignment keeps the container under the video whichever height was chosen above.
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomContainer.setLayoutParams(rlp2);

        if (null != switchCamPopup && !switchCamPopup.isShowing()) {
            // Dropping the popup means the next showSwitchCamPopup builds a new one with the
            // current orientation instead of reusing one laid out for the old orientation; an
            // open one is kept until it is dismissed.
            switchCamPopup = null;
        }
        Log.i("方向改变", "setRealPlaySvLayoutHight1" + screen_height);
        Log.i("方向改变", "setRealPlaySvLayoutHight2" + rlp.height);
    }

    //更新全屏按钮状态
    private void updateFullScreenButtons() {
        // Full screen shows the zoom-in layout and hides zoom-out and the small title; the normal
        // layout does the opposite.
        if (isFullScreen) {
            zoomOutLayout.setVisibility(View.GONE);
            zoomInLayout.setVisibility(View.VISIBLE);
            smallTitleText.setVisibility(View.GONE);
        } else {
            zoomOutLayout.setVisibility(View.VISIBLE);
            zoomInLayout.setVisibility(View.GONE);
            smallTitleText.setVisibility(View.VISIBLE);
        }

    }

    //开始播放
    private void startRealPlay() {
        LogUtil.debugLog(TAG, "startRealPlay");
        // A start already in progress (1) or playing (3) returns here, so repeated taps or
        // onResume do not start a second stream.
        if (playStatus == 1 || playStatus == 3) {
            return;
        }
        // Without a network the method returns before touching playStatus or the loading overlay.
        if (!ConnectionDetector.isNetworkAvailable(this)) {
            return;
        }
        // Set to 1 before any SDK call, so the guard above blocks re-entry while the start is
        // pending.
        playStatus = 1;
        showLoading();
        if (cameraInfo != null) {
            // An existing player is reused; onDeviceChanged clears it beforehand when the device
            // changes.
            if (player == null) {
                player = AppContext.getOpenSDK().createPlayer(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo());
            }
            // Both failure exits here set status 2 and hide the overlay without an error message,
            // so the play button can start again.
            if (player == null) {
                playStatus = 2;
                hideLoadingViews();
                return;
            }
            if (deviceInfo == null) {
                playStatus = 2;
                hideLoadingViews();
                return;
            }
            // Encrypted devices get the verify code cached under their serial; confirm() fills
            // that cache from the input dialog.
            if (deviceInfo.getIsEncrypt() == 1) {
                player.setPlayVerifyCode(ValueCache.getInstance().get(cameraInfo.getDeviceSerial()));
            }

            // The handler is attached before the start so every progress, success or failure
            // message reaches handleMessage.
            player.setHandler(handler);
            // The holder can still be null here; surfaceCreated hands the real one to the player
            // once the surface exists.
            player.setSurfaceHold(surfaceHolder);

            player.startRealPlay();
        }

        // Resets the shown progress and the overlay tag to 0, from which the player messages step
        // it to 20, 40, 60 and 80.
        showLoadingProgress(0);

    }

    //停止播放
    private void stopRealPlay() {
        LogUtil.debugLog(TAG, "stopRealPlay");

        // Status becomes 2 even when no player exists, which lets the next play tap call
        // startRealPlay.
        playStatus = 2;
        if (player != null) {
            player.stopRealPlay();
        }
        playButton.setImageResource(R.drawable.bofang_48);
    }

    //处理播放成功信息
    private void handlePlaySuccess(Message msg) {
        LogUtil.d(TAG, "handlePlaySuccess");

        // Marks playing before the UI calls, so updateOrientation inside showSuccessUI takes the
        // playing branch.
        playStatus = 3;
        aspectRatio = 0.5625F;
        updateLayoutParams();
        showSuccessUI();
    }

    //处理播放失败消息
    private void handlePlayFail(Object obj) {
        // A null message object leaves errorCode 0, which falls to the default case and the
        // generic failure tip.
        int errorCode = 0;
        if (obj != null) {
            ErrorInfo errorInfo = (ErrorInfo) obj;
            errorCode = errorInfo.errorCode;
            LogUtil.debugLog(TAG, "handlePlayFail:" + errorInfo.errorCode);
        }
        // Stopping first sets status 2, so the orientation choice made inside the failure UI
        // treats playback as stopped.
        stopRealPlay();
        updateRealPlayFailUI(errorCode);
    }

    //播放失败，更新播放失败的ui
    private void updateRealPlayFailUI(int errorCode) {

        LogUtil.i(TAG, "updateRealPlayFailUI: errorCode:" + errorCode);

        String errorStr = null;

        // Cases that set no text end in showStoppedUI; cases with text show it on the overlay.
        switch (errorCode) {
            case 101011:
            case 120005:
                break;
            case 380045:
                errorStr = getString(R.string.realplay_fail_pu_upgrade);
                break;
            case 400034:
                errorStr = getString(R.string.realplay_fail_pu_stream);
                break;
            case 400035:
            case 400036:
                // The cached verify code for this serial is cleared and a dialog asks for a new
                // one; confirm() stores it and restarts playback.
                ValueCache.getInstance().put(cameraInfo.getDeviceSerial(), null);
                NameInputDialog.createNameInputDialog(this, this).show();
                break;
            case 400901:
                // Besides the message, this case clears the camera's shared flag.
                if (null != cameraInfo) {
                    cameraInfo.setIsShared(0);
                }
                errorStr = getString(R.string.realplay_fail_device_not_exist);
                break;
            case 400902:
                // Opens the login page and returns before any failure or stopped UI is drawn.
                EzLoginLauncher.openLoginPage2(this);
                return;
            case 400903:
                errorStr = getString(R.string.realplay_fail_flow_over);
                break;
            default:
                // Also reached with errorCode 0, giving the generic failure tip for that code.
                errorStr = Utils.getErrorTip(this, R.string.realplay_fail, errorCode);
                break;
        }

        if (!TextUtils.isEmpty(errorStr)) {
            showPlayFailure(errorStr);
        } else {
            showStoppedUI();
        }
    }

    //显示播放失败的ui
    private void showPlayFailure(String errorText) {

        Log.i("方向改变", "失败画面");
        // Relayout first, then the orientation lock; showStoppedUI does the same two steps in the
        // other order.
        updateLayoutParams();
        updateOrientation();

        showErrorText(errorText);

        playButton.setImageResource(R.drawable.bofang_48);
    }

    //显示暂停ui
    private void showStoppedUI() {
        Log.i("方向改变", "停止画面");
        Log.i("setRealPlayStopUI", "停止画面");
        updateOrientation();
        updateLayoutParams();
        showPlayView();
    }

    //横竖屏转化
    private void applyOrientationChange() {

        // Portrait clears the full-screen window flags and re-applies the orientation lock;
        // landscape sets them so the video fills the screen.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullScreenFlag(false);

            updateOrientation();
        } else {
            setFullScreenFlag(true);
        }
    }

    //设置方向
    private void updateOrientation() {
        Log.i("方向改变", "updateOrientation" + "mIsOnTalkfalse");

        // Playing always asks for SCREEN_ORIENTATION_SENSOR; when not playing, portrait asks for
        // portrait and landscape asks for sensor.
        if (playStatus == 3) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

    }

    private void setOrientation(int orientation) {

        Log.i("方向改变", "ScreenOrientationHelper" + orientation);

        if (forceOrientation != 0) {
            LogUtil.debugLog(TAG, "setOrientation mForceOrientation:" + forceOrientation);
            return;
        }
        // Any value other than SCREEN_ORIENTATION_SENSOR locks portrait through the helper.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            orientationHelper.lockLandscape();
        } else {
            orientationHelper.lockPortrait();
        }
    }

    //设置全屏标志
    private void setFullScreenFlag(boolean isFullScreen) {
        if (isFullScreen) {
            // Reads, edits and writes back the window attributes, so only FLAG_FULLSCREEN changes
            // and other flags keep their values.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    //处理消息
    @Override
    public boolean handleMessage(Message msg) {

        // 102 is handled as success and 103 as failure with the ErrorInfo in msg.obj; 100, 125,
        // 126 and 127 move the shown progress to 20, 40, 60 and 80; any other code is ignored.
        switch (msg.what) {

            case 102:
                handlePlaySuccess(msg);
                break;
            case 103:
                Log.i("方向改变", "播放失败11");
                handlePlayFail(msg.obj);
                break;
            case 100:
                showLoadingProgress(20);
                break;
            case 125:
                showLoadingProgress(40);
                break;
            case 126:
                showLoadingProgress(60);
                break;
            case 127:
                showLoadingProgress(80);
                break;
        }

        // Returning false from Handler.Callback lets the Handler run its own handleMessage as
        // well.
        return false;
    }

    private void showLoadingProgress(final int progress) {
        // The tag always holds the latest progress: if 20 and then 40 arrive within 500 ms, the
        // delayed task posted for 20 finds 40 and leaves the text alone.
        loadingLayout.setTag(progress);
        loadingText.setText(progress + "%");
        // After 500 ms the text is replaced by the progress plus a random 0–19 (40 shows as
        // 40–59%). This only happens if the Integer tag read back from loadingLayout equals this
        // progress.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingText != null) {
                    Integer oldprogress = (Integer) loadingLayout.getTag();
                    if (oldprogress != null && oldprogress.intValue() == progress) {
                        Random random = new Random();
                        loadingText.setText((progress + random.nextInt(20)) + "%");
                    }
                }
            }
        }, 500);
    }

    //显示错误提示
    public void showErrorText(String errorText) {
        // Error text replaces the progress text on the same overlay; hideLoadingViews or
        // showLoadingStatus hides it again.
        loadingLayout.setVisibility(View.VISIBLE);
        this.errorText.setVisibility(View.VISIBLE);
        this.errorText.setText(errorText);
        loadingText.setVisibility(View.GONE);
    }

    //显示切换镜头窗口
    private void showSwitchCamPopup(int orientation) {


        // The popup and its dismiss listener are made once per instance; the orientation it was
        // built with stays fixed until updateLayoutParams drops it.
        if (switchCamPopup == null) {

            switchCamPopup = new SwitchCamPopupWindow(this, orientation);

            switchCamPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The check compares by reference, so closing with nothing chosen or with the
                    // current device object does nothing.
                    if (switchCamPopup.getSelectedDevice() != null && switchCamPopup.getSelectedDevice() != deviceInfo) {

                        // Net printers store the chosen serial in a row keyed by printerId,
                        // inserting the row when none exists and updating it otherwise.
                        if ("net_printer".equals(printerType)) {
                            NetPrinterDao npDao = new NetPrinterDao(BaseNormalCamActivity.this);
                            NetPrinter netPrinter = npDao.findByPrinterId(printerId);
                            if (netPrinter == null) {
                                netPrinter = new NetPrinter();
                                netPrinter.setPrinterId(printerId);
                                netPrinter.setDefaultCamSerial(switchCamPopup.getSelectedDevice().getDeviceSerial());
                                npDao.insert(netPrinter);
                            } else {
                                netPrinter.setDefaultCamSerial(switchCamPopup.getSelectedDevice().getDeviceSerial());
                                npDao.update(netPrinter);
                            }

                        } else {
                            LanPrinterDao lpDao = new LanPrinterDao(BaseNormalCamActivity.this);
                            // LAN printers are looked up by lanPrinterInfo.id, so
                            // setLanPrinterInfo must have been called before this popup is
                            // dismissed.
                            LanPrinter lanPrinter = lpDao.findById(lanPrinterInfo.id);
                            if (lanPrinter == null) {
                                // With no stored row, the whole lanPrinterInfo is saved with the
                                // chosen serial as its default camera.
                                lanPrinterInfo.defaultCamSn = switchCamPopup.getSelectedDevice().getDeviceSerial();
                                lpDao.addPrinter(lanPrinterInfo);
                            } else {
                                lanPrinter.setDefaultCamSerial(switchCamPopup.getSelectedDevice().getDeviceSerial());
                                lpDao.updatePrinter(lanPrinterInfo.id, lanPrinter);
                            }
                        }

                        // The selection is saved before the switch; onDeviceChanged then clears
                        // the popup's selection so a later dismiss does not repeat it.
                        onDeviceChanged(switchCamPopup.getSelectedDevice());

                    }

                }
            });
        }

        // toggle shows the popup at the anchor when hidden and closes it when shown.
        switchCamPopup.toggle(popupAnchor);

    }


    //常量
    private final static int REQUEST_ADD_CAMERA = 1;
    //权限申请常量
    private static final int REQUEST_CODE_PERMISSION_GOTO_SYSTEM_SETTINGS = 21;
    /**
     * REQUEST_CODE_PERMISSIONS tags the in-app permission dialog; the settings code tags a return
     * from system settings, which onActivityResult re-checks.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 20;

    @Override
    public void onClick(View v) {

        // Click targets are told apart by view id because every listener is this activity.
        int id = v.getId();
        if (id == R.id.detail_menu_toggle_cam_btn) {
            showSwitchCamPopup(orientation);
        } else if (id == R.id.toolbar_btn_play) {
            // Any state but 2 counts as active, so a tap during a pending start (1) stops it too.
            if (playStatus != 2) {
                stopRealPlay();
                updateOrientation();
            } else {
                startRealPlay();
            }
        } else if (id == R.id.detail_layout_portrait) {
            // Leaving full screen restarts a stopped stream; only when nothing ever started (0)
            // does it go through the permission, SDK and login checks to open the camera picker,
            // and only on API 23 and above.
            isFullScreen = false;
            if (playStatus == 2) {
                startRealPlay();
            }
            if (playStatus == 0) {
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.M) {
                    int flag = ContextCompat.checkSelfPermission(this, PermissionUtils.PERMISSIONS[0]);
                    if (flag != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtils.showPermissionDialog(this, REQUEST_CODE_PERMISSIONS, PermissionUtils.PERMISSIONS, getString(R.string.app_string_permission_phone_storage_fail), getString(R.string.app_string_permission_phone_storage_tip));
                    } else {
                        if (!AppContext.ezSdkInitialized) {
                            AppContext.initEzSdk();
                        }
                        setUpLocalInfo();
                        accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                        if (accessToken != null && accessToken.length() != 0) {
                            isLoggedIn = true;
                        } else {
                            isLoggedIn = false;
                        }
                        if (isLoggedIn) {
                            showSwitchCamPopup(orientation);
                        } else {
                            EzLoginLauncher.openLoginPage2(BaseNormalCamActivity.this);
                        }
                    }
                }
            }

        } else if (id == R.id.detail_layout_landspace) {
            // Entering full screen stops any active stream, leaving landscape first if the device
            // is in it, and then relayouts so the bottom container grows.
            isFullScreen = true;
            if (playStatus != 2) {
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    orientationHelper.exitFullScreen();
                }
                stopRealPlay();
                updateOrientation();
            }
            updateLayoutParams();
        } else if (id == R.id.detail_toolbar_container) {
            // Notifies the back listener and finishes without stopping playback here; onDestroy
            // releases the player.
            if (backListener != null) {
                backListener.onBack();
            }
            finish();
        } else if (id == R.id.back_layout) {
            // In landscape this tap only leaves full screen; in portrait an active stream is
            // stopped and the listener notified before finishing, while a stopped one finishes
            // with no listener call.
            if (playStatus != 2) {
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    orientationHelper.exitFullScreen();
                    return;
                }
                if (backListener != null) {
                    backListener.onBack();
                }
                stopRealPlay();

            }
            finish();
        } else if (id == R.id.btn_add_printer || id == R.id.zoom_in_layout) {
            // Both targets open AddCamActivity, after the same permission, SDK and login checks;
            // the result comes back as REQUEST_ADD_CAMERA.
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.M) {
                int flag = ContextCompat.checkSelfPermission(this, PermissionUtils.PERMISSIONS[0]);
                if (flag != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.showPermissionDialog(this, REQUEST_CODE_PERMISSIONS, PermissionUtils.PERMISSIONS, getString(R.string.app_string_permission_phone_storage_fail), getString(R.string.app_string_permission_phone_storage_tip));
                } else {
                    if (!AppContext.ezSdkInitialized) {
                        AppContext.initEzSdk();
                    }
                    setUpLocalInfo();

                    accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                    if (accessToken != null && accessToken.length() != 0) {
                        isLoggedIn = true;
                    } else {
                        isLoggedIn = false;
                    }
                    if (isLoggedIn) {

                        Intent intent = new Intent(BaseNormalCamActivity.this, AddCamActivity.class);
                        startActivityForResult(intent, REQUEST_ADD_CAMERA);

                    } else {
                        EzLoginLauncher.openLoginPage2(BaseNormalCamActivity.this);
                    }
                }
            }
        } else if (id == R.id.layout_printer_info) {
            Log.i("xianshixianshi", "aaaaa");
            // Flips the panel and then the flag, so the flag always matches the panel after the
            // tap.
            if (infoVisible) {
                infoPanel.setVisibility(View.GONE);
            } else {
                infoPanel.setVisibility(View.VISIBLE);
            }
            infoVisible = !infoVisible;
        }
    }


    /*设备信息加载异步*/
    private class DeviceInfoTask extends AsyncTask<Void, Void, EZDeviceInfo> {

        /**
         * Loads device info for one serial off the main thread; errorCode is written in the
         * background and read back in onPostExecute.
         */
        private String deviceSerial;
        private int errorCode = 0;

        public DeviceInfoTask(String serial) {
            deviceSerial = serial;
        }

        @Override
        protected EZDeviceInfo doInBackground(Void... params) {
            // A finishing activity skips the network call and yields null.
            if (isFinishing()) return null;
            EZDeviceInfo result = null;
            try {
                result = AppContext.getOpenSDK().getDeviceInfo(deviceSerial);
            } catch (BaseException e) {
                // The SDK exception carries an ErrorInfo whose code is kept for handleLoadError.
                ErrorInfo errorInfo = (ErrorInfo) e.getObject();
                errorCode = errorInfo.errorCode;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(EZDeviceInfo info) {
            super.onPostExecute(info);
            Log.i("当前线程", Thread.currentThread().getName());
            // Results that arrive after the activity began finishing are dropped.
            if (isFinishing()) return;

            if (info != null) {

                // localInfo can still be null if the SDK was not initialized in onCreate; it is
                // filled here as in setUpLocalInfo because later layout code reads it.
                if (localInfo == null) {
                    localInfo = LocalInfo.getInstance();
                    DisplayMetrics metric = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metric);
                    String mLocalInfo = localInfo == null ? "mLocalInfo is null" : "mLocalInfo is not null";
                    Log.i("mLocalInfo", mLocalInfo);
                    String metrics = "metric is not null";
                    Log.i("metric", metrics);
                    localInfo.setScreenWidthHeight(metric.widthPixels, metric.heightPixels);

                    final float density = getResources().getDisplayMetrics().density;
                    localInfo.setNavigationBarHeight((int) Math.ceil(25 * density));
                }


                // The fetched info replaces the current device and starts playback through
                // onDeviceChanged.
                onDeviceChanged(info);
            }
            // An error is handled after any result; a failed fetch returns null, so only this
            // branch runs then.
            if (errorCode != 0) {
                handleLoadError(errorCode);
            }
        }

        protected void handleLoadError(int errorCode) {
            // 110002 and 110003 open the login page; every other code, 400902 included, runs
            // LogoutTask.
            switch (errorCode) {
                case 110002:
                case 110003:
                    EzLoginLauncher.startLogin(BaseNormalCamActivity.this);
                    break;
                case 400902:
                    new LogoutTask(BaseNormalCamActivity.this).execute();
                    break;
                default:
                    new LogoutTask(BaseNormalCamActivity.this).execute();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only answers to the in-app permission dialog are handled; others just reach the
        // superclass.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.M && grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A denial where no rationale should be shown points the user to system
                    // settings; a denial with rationale does nothing, and a grant only shows a
                    // toast.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        PermissionUtils.showSettingsDialog(BaseNormalCamActivity.this, REQUEST_CODE_PERMISSION_GOTO_SYSTEM_SETTINGS, getString(R.string.app_string_permission_phone_storage_system_fail), getString(R.string.app_string_permission_phone_storage_system_tip));
                    } else {
                        return;
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.app_string_permission_request_success), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        return;
    }

    //镜头发生变化
    public void onDeviceChanged(EZDeviceInfo devInfo) {

        // A null device is ignored and the current preview keeps running.
        if (devInfo != null) {
            deviceInfo = devInfo;
            // Always previews the device's first camera, index 0.
            cameraInfo = CameraInfoUtils.getCameraInfo(deviceInfo, 0);

            cameraNameText.setText(deviceInfo.getDeviceName());
            // Stopping sets status 2, so the following startRealPlay is not blocked by its
            // in-progress or playing guard.
            if (playStatus != 2) {
                stopRealPlay();
            }

            // Releasing the old player makes startRealPlay create one for the new serial and
            // camera number.
            if (player != null) {
                player.release();
                player = null;
            }
            startRealPlay();
            if (switchCamPopup != null) {
                // Clearing the popup's choice keeps a later dismiss from switching to the same
                // device again.
                switchCamPopup.setSelectedDevice((EZDeviceInfo) null);
            }
        }
    }


    //锁屏时停止播放
    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // ACTION_USER_PRESENT is also registered, but only screen-off acts here.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (playStatus != 2) {
                    stopRealPlay();
                    // Status 4 is one of the states from which onResume restarts playback.
                    playStatus = 4;
                }
            }
        }
    }

    //按下返回
    @Override
    public void onBackPressed() {
        // An open camera popup absorbs the first back press.
        if (null != switchCamPopup && switchCamPopup.isShowing()) {
            switchCamPopup.dismiss();
            return;
        }

        // In landscape back only leaves full screen; in portrait the listener is told and exit
        // stops playback and finishes.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            orientationHelper.exitFullScreen();
        } else {
            if (backListener != null) {
                backListener.onBack();
            }
            exit();
        }
    }

    //关闭
    private void exit() {
        if (playStatus != 2) {
            stopRealPlay();
        }
        if (screenReceiver != null) {
            // Unregistering a receiver twice throws IllegalArgumentException, hence the null check
            // and the reset.
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        finish();
    }

    /**
     * 当前横竖屏改变接口
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        orientation = newConfig.orientation;
        // 2 is Configuration.ORIENTATION_LANDSCAPE, which gets the other talk-button background.
        if (orientation == 2) {
            talkButton.setBackgroundResource(R.drawable.cha);
        } else {
            talkButton.setBackgroundResource(R.drawable.video_talk_style);
        }
        // An open popup is closed because it was laid out for the old orientation; its dismiss
        // listener may still switch the device.
        if (switchCamPopup != null) {
            if (switchCamPopup.isShowing()) {
                switchCamPopup.dismiss();
            }
        }


        if (configurationListener != null) {
            configurationListener.onConfigChanged();
        }

        Log.i("方向改变", "onConfigurationChanged" + orientation);
        // Relayout runs after orientation has been updated and before the superclass call.
        refreshLayoutOrientation();
        super.onConfigurationChanged(newConfig);
    }

    //新建
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_base);
        // initData must run before initViews, because initViews reads cameraParams.printerName and
        // cameraInfo to fill in the camera name.
        initData();
        initViews();
        // Listeners are attached only after initViews has found every view.
        bindClickListeners();
    }

    //销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared AppContext.cachedData on every destroy of this activity.
        AppContext.cachedData.clear();
        if (player != null) {
            player.release();
        }
        handler = null;
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        // The helper reference is dropped; onStop checks it for null before disabling.
        orientationHelper = null;
    }

    //停止
    @Override
    protected void onStop() {
        super.onStop();
        // Disables the orientation helper whenever the activity stops.
        if (orientationHelper != null) {
            orientationHelper.disable();
        }
        // With neither a camera nor an RTSP URL there is nothing to stop.
        if (cameraInfo == null && rtspUrl == null) {
            return;
        }
        if (playStatus != 2) {
            stopRealPlay();
            // Status 4 marks a stop caused by leaving the screen, so onResume restarts playback.
            playStatus = 4;
            updateOrientation();
        }

    }

    //恢复
    @Override
    protected void onResume() {
        super.onResume();
        // In landscape resume does nothing, leaving playback as it was.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        surfaceView.setVisibility(View.VISIBLE);
        LogUtil.infoLog(TAG, "onResume real play status:" + playStatus);
        if (cameraInfo != null && deviceInfo != null) {
            // A device status other than 1 shows the not-exist failure and a toast instead of
            // starting.
            if (deviceInfo.getStatus() != 1) {
                if (playStatus != 2) {
                    stopRealPlay();
                }
                showPlayFailure(getString(R.string.realplay_fail_device_not_exist));
                Toast.makeText(this, getString(R.string.realplay_fail), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Below API 23 this method starts nothing.
        if (currentapiVersion >= Build.VERSION_CODES.M) {

            int flag = ContextCompat.checkSelfPermission(this, readPhoneStatePermissions[0]);
            if (flag != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.app_string_permission_phone_storage_fail), Toast.LENGTH_SHORT).show();
            } else {
                if (!AppContext.ezSdkInitialized) {
                    AppContext.initEzSdk();
                }
                if (localInfo == null) {
                    setUpLocalInfo();
                }
                accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                if (accessToken != null && accessToken.length() != 0) {
                    isLoggedIn = true;
                } else {
                    isLoggedIn = false;
                }
                if (isLoggedIn) {

                    // Without device or camera info, the serial stored by updateStatusIcon is
                    // fetched; with both, playback restarts from states 0, 4 or 5.
                    if (deviceInfo == null || cameraInfo == null) {
                        if (pendingSerial != null && pendingSerial.length() > 0) {
                            new DeviceInfoTask(pendingSerial).execute();
                        }
                    } else if ((playStatus == 0 || playStatus == 4 || playStatus == 5)) {
                        startRealPlay();
                    }
                }
            }

        }
    }

    public void setCamCount(int camCount) {
        this.camCount = camCount;
    }

    //预览图界面
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Hands the new surface to an existing player and keeps it for later starts.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurfaceHold(holder);
        }
        surfaceHolder = holder;
    }

    /**
     * Detaches the player before the surface goes away, and later starts see no surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setSurfaceHold(null);
        }
        surfaceHolder = null;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public void setPrinterType(String printerType) {
        this.printerType = printerType;
    }

    public void setLanPrinterInfo(PrinterInfo lanPrinterInfo) {
        this.lanPrinterInfo = lanPrinterInfo;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    public void setConfigurationListener(ConfigurationListener configurationListener) {
        this.configurationListener = configurationListener;
    }

    private ConfigurationListener configurationListener;


    /**
     * The full-size and the small title both get the same text.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        smallTitleText.setText(title);
    }

    public void updateStatusIcon(String status) {
        // A non-empty value shows the on icon and is kept for onResume's DeviceInfoTask; null or
        // empty shows the off icon.
        pendingSerial = status;
        if (status != null && status.length() > 0) {
            statusIcon.setImageResource(R.drawable.status_icon_on);
        } else {
            statusIcon.setImageResource(R.drawable.status_icon_off);
        }
    }

    /**
     * Inflated content goes into the bottom container, whose height updateLayoutParams controls.
     */
    public void addContentView(int resourceId) {
        View view = View.inflate(this, resourceId, null);
        bottomContainer.addView(view);
    }

    /**
     * Called before finishing from the toolbar tap, the back layout and the back key.
     */
    public interface BackListener {
        void onBack();
    }

    /**
     * Told the full-screen state each time updateLayoutParams runs in portrait.
     */
    public interface FullScreenListener {
        void onFullScreenChanged(boolean fullScreen);
    }

    /**
     * Runs on each configuration change, after the popup is closed and before the relayout.
     */
    public interface ConfigurationListener {
        void onConfigChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful add raises camCount and reloads the device list of an open popup.
        if (requestCode == REQUEST_ADD_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            camCount++;
            if (switchCamPopup != null && switchCamPopup.isShowing()) {
                switchCamPopup.loadDevices();
            }
        }
        // Returning from system settings re-checks the permission and shows the settings dialog
        // again while it is still denied.
        if (requestCode == REQUEST_CODE_PERMISSION_GOTO_SYSTEM_SETTINGS) {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.M) {
                int flag = ContextCompat.checkSelfPermission(this, PermissionUtils.PERMISSIONS[0]);
                if (flag != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.showSettingsDialog(this, REQUEST_CODE_PERMISSION_GOTO_SYSTEM_SETTINGS, getString(R.string.app_string_permission_phone_storage_system_fail), getString(R.string.app_string_permission_phone_storage_system_tip));
                } else {
                    Toast.makeText(this, getResources().getString(R.string.app_string_permission_request_success), Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 输入确认取消按钮事件监听器
     */
    @Override
    public void confirm(String text) {

        // The entered text becomes the verify code for this serial; playback restarts only when a
        // player exists, and after a failure playStatus is 2, so startRealPlay proceeds.
        ValueCache.getInstance().put(cameraInfo.getDeviceSerial(), text);
        if (player != null) {
            startRealPlay();
        }


    }

}
