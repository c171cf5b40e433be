/*
 * Plays a live camera stream through the videogo open SDK inside a player screen that switches
 * between portrait and landscape, and lets the user unbind the camera or switch its video
 * encryption. onCreate runs initData, which reads the camera, device and URL extras and registers
 * a screen-off receiver, then initViews and setListeners. onResume starts playback through
 * startRealPlay, which builds an EZPlayer wired to the shared Handler and SurfaceHolder. The
 * player reports back through handleMessage, which routes success, failure and progress codes to
 * helpers that show or hide the loading overlay. The integer playStatus is the state every path
 * checks: 1 while starting, 3 once playing, 2 after a stop, and 4 after a stop caused by the
 * screen turning off or by onStop, which tells onResume to restart.
 */
package com.brirevan.tdprinter.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.model.PrintOptions;
import com.brirevan.tdprinter.common.DeleteDeviceTask;
import com.brirevan.tdprinter.common.ScreenOrientationHelper;
import com.brirevan.tdprinter.db.LanPrinterDao;
import com.brirevan.tdprinter.db.NetPrinterDao;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.util.EzLoginLauncher;
import com.brirevan.tdprinter.util.NameInputDialog;
import com.brirevan.tdprinter.util.ValueCache;
import com.brirevan.tdprinter.generator.bean.LanPrinter;
import com.brirevan.tdprinter.generator.bean.NetPrinter;
import com.brirevan.tdprinter.views.InputStringDialog;
import com.brirevan.tdprinter.views.LoadingTextView;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.RotateViewUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CheckTextButton;

import java.util.List;
import java.util.Random;

/**
 * Serves as its own click, surface, handler, name-dialog and delete listener, so SDK messages,
 * surface events, button clicks and dialog results all act on the same fields below.
 */
public class CameraPlayActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback,
        Handler.Callback, View.OnTouchListener, NameInputDialog.OnNameConfirmListener, DeleteDeviceTask.DeleteListener {
    private RelativeLayout controlPanel;
    private RelativeLayout loadingLayout;
    private TextView errorText;
    private LoadingTextView loadingText;
    private ImageView playButton;
    private TextView unbindButton;
    /**
     * Assigned only in EncryptToggleTask.onPreExecute from the input dialog, and sent with every
     * encryption change request, including ones started without the dialog.
     */
    private String verifyCode;
    private List<NetPrinter> netPrinters;
    private List<LanPrinter> lanPrinters;
    private InputStringDialog verifyCodeDialog;
    private LinearLayout videoContainer;
    private RelativeLayout toggleButtonLayout;
    private LinearLayout bottomPanel;
    private RelativeLayout infoPanel;
    private RelativeLayout footerBar;
    private TextView cameraNameText;
    private RelativeLayout backButton;
    private RelativeLayout hiddenPanel;
    private SwitchCompat encryptSwitch;
    private TextView encryptStatusText;
    private TextView encryptButton;
    private TextView deviceSerialText;
    private SurfaceView videoView;
    private CheckTextButton soundButton;
    private ScreenOrientationHelper orientationHelper;
    /**
     * Tracks whether bottomPanel is shown; each tap on the toggle layout flips it and sets the
     * panel's visibility to match.
     */
    private boolean panelVisible = true;
    private LocalInfo localInfo = null;
    private Handler handler = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Playback state read throughout: 0 before the first start, 1 starting, 3 playing, 2 stopped,
     * 4 stopped by screen-off or onStop; onResume restarts on 0, 4 or 5.
     */
    private int playStatus = 0;
    /**
     * Mirrors Configuration.orientation as set in onConfigurationChanged, where 1 is portrait and
     * 2 is landscape; layout height and full-screen mode both branch on it.
     */
    private int orientation = 1;
    /**
     * When nonzero, setOrientation only logs and leaves the sensor setting as it is.
     */
    private int forceOrientation = 0;
    /**
     * Filled once, on the first global layout of the video container, with the window's visible
     * display frame; later layouts keep the first value.
     */
    private Rect decorRect = null;
    private String rtspUrl = null;
    private PrintOptions playParams = null;
    private ScreenOffReceiver screenOffReceiver = null;
    private EZPlayer player = null;
    private EZDeviceInfo deviceInfo = null;
    private EZCameraInfo cameraInfo = null;
    private EZConstants.EZVideoLevel mVideoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
    /**
     * Height-to-width ratio passed to Utils.getPlayViewLp; 0.5625 equals 9/16, and
     * handlePlaySuccess resets it to that value before each layout.
     */
    private float aspectRatio = 0.5625F;

    /**
     * Marks the stream as playing before the layout and success screen run, so updateOrientation
     * sees playStatus 3 and turns sensor rotation on.
     */
    private void handlePlaySuccess(Message message) {
        Log.i("方向改变", "handlePlaySuccess");
        LogUtil.d("RealPlayerActivity", "handlePlaySuccess");
        playStatus = 3;
        aspectRatio = 0.5625F;
        adjustPlayViewLayout();
        showSuccessScreen();
    }

    /**
     * A null payload leaves errorCode at 0, which lands in the default branch of updatePlayFailUi.
     * Playback is stopped first so playStatus is already 2 when the failure UI picks an
     * orientation mode.
     */
    private void handlePlayFail(Object object) {
        int errorCode = 0;
        if (null != object) {
            ErrorInfo errorInfo = (ErrorInfo) object;
            errorCode = errorInfo.errorCode;
            LogUtil.debugLog("RealPlayerActivity", "handlePlayFail:" + errorInfo.errorCode);
        }
        stopRealPlay();
        updatePlayFailUi(errorCode);
    }

    /**
     * Mode 4 turns on sensor-driven rotation through the helper; any other mode turns it off.
     */
    private void setOrientation(int orientationMode) {
        Log.i("方向改变", "ScreenOrientationHelper" + orientationMode);
        if (forceOrientation != 0) {
            LogUtil.debugLog("RealPlayerActivity", "setOrientation mForceOrientation:" + forceOrientation);
        } else {
            if (orientationMode == 4) {
                orientationHelper.enableSensorOrientation();
            } else {
                orientationHelper.disableSensorOrientation();
            }
        }
    }

    /**
     * Entering full screen sets both FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS so the video can
     * draw under the system bars; leaving clears both.
     */
    private void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * The value is stored as the overlay's tag so the delayed runnable can tell whether a newer
     * progress step replaced it.
     */
    private void showProgress(final int flag) {
        loadingLayout.setTag(flag);
        loadingText.setText(flag + "%");
        // Nudges the shown percentage if no newer progress arrived in the meantime
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != loadingText) {
                    Integer integer = (Integer) loadingLayout.getTag();
                    // Runs only if no later showProgress call changed the tag within the 500 ms
                    // delay.
                    if ((null != integer) && (integer.intValue() == flag)) {
                        Random rand = new Random();
                        // Integer addition happens before the string join, so a flag of 40 with a
                        // random 7 shows "47%"; the bump ranges from 0 to 19.
                        loadingText.setText(flag + rand.nextInt(20) + "%");
                    }
                }
            }
        }, 500);
    }

    /**
     * Maps SDK error codes to a message; a null message falls through to the stop screen instead
     * of the fail screen.
     */
    private void updatePlayFailUi(int errorCode) {
        LogUtil.i("RealPlayerActivity", "updateRealPlayFailUI: errorCode:" + errorCode);
        String errorMessage = null;
        switch (errorCode) {
            // These two codes produce no message, so the stop screen is shown rather than an
            // error.
            case 101011:
            case 120005:
                break;
            case 380045:
                errorMessage = getString(R.string.realplay_fail_hardware_capacity_not_enough);
                break;
            case 400034:
                errorMessage = getString(R.string.realplay_fail_device_overflow);
                break;
            case 400901:
                if (cameraInfo != null) {
                    cameraInfo.setIsShared(0);
                }
                errorMessage = getString(R.string.realplay_fail_device_offline);
                break;
            // Opens the login page and returns before any screen change, so the overlay keeps its
            // current state.
            case 400902:
                EzLoginLauncher.openLoginPage2(this);
                return;
            case 400903:
                errorMessage = getString(R.string.realplay_fail_device_not_online);
                break;
            // Clears the cached verify code for this serial and asks for a new one; confirm()
            // stores the answer and restarts playback. errorMessage stays null, so the stop screen
            // is shown behind the dialog.
            case 400035:
            case 400036:
                ValueCache.getInstance().put(cameraInfo.getDeviceSerial(), null);
                NameInputDialog.createNameInputDialog(this, this).show();
                break;
            default:
                errorMessage = Utils.getErrorTip(this, R.string.realplay_fail, errorCode);
                break;
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            showFailScreen(errorMessage);
        } else {
            showStopScreen();
        }
    }

    /**
     * Unregisters the receiver and nulls the field so onDestroy does not unregister it a second
     * time, which Android rejects with an IllegalArgumentException.
     */
    private void exit() {
        if (playStatus != 2) {
            stopRealPlay();
        }
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
        finish();
    }

    private void showFailScreen(String message) {
        Log.i("方向改变", "失败画面");
        long time = System.currentTimeMillis();
        updateOrientation();
        showErrorMessage(message);
        playButton.setImageResource(R.drawable.play2_btn);
    }

    /**
     * Fills playParams from the query part of rtspUrl; each numeric field whose value is missing
     * or not a number keeps its previous value, because Integer.parseInt throws
     * NumberFormatException on both.
     */
    private void parseRtspUrl() {

        if (!TextUtils.isEmpty(rtspUrl)) {
            // Turns the first '&' into '?' so Uri can read the rest as a query; for example
            // "…/live&squareid=3&cameraname=A" becomes "…/live?squareid=3&cameraname=A".
            String qurey = rtspUrl.replaceFirst("&", "?");
            Uri uri = Uri.parse(qurey);

            try {
                String squareid = uri.getQueryParameter("squareid");
                playParams.copies = Integer.parseInt(squareid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                // channelno is read from the raw URL with Utils.getUrlValue rather than from the
                // rewritten Uri.
                String channelno = Utils.getUrlValue(rtspUrl, "channelno=", "&");
                playParams.quality = Integer.parseInt(channelno);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String cameraname = uri.getQueryParameter("cameraname");
            playParams.printerName = cameraname;
            try {
                String soundtype = uri.getQueryParameter("soundtype");
                playParams.pageCount = Integer.parseInt(soundtype);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // fileName first takes the raw md5Serial value; if it is non-empty, it is replaced
            // with the server address plus md5Serial plus "_mobile.jpeg".
            String md5Serial = uri.getQueryParameter("md5Serial");
            playParams.fileName = md5Serial;

            if (!TextUtils.isEmpty(md5Serial)) {
                String serv = localInfo.getServAddr();
                playParams.fileName = serv + md5Serial + "_mobile.jpeg";
            }
        }
    }

    /**
     * Must run before initViews, which reads playParams, cameraInfo and deviceInfo set here.
     */
    private void initData() {
        localInfo = LocalInfo.getInstance();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        localInfo.setScreenWidthHeight(displayMetrics.widthPixels, displayMetrics.heightPixels);
        float density = getResources().getDisplayMetrics().density;
        // Reserves ceil(25 × density) pixels for the navigation bar; at density 3.0 that is 75 px,
        // subtracted from the height in portrait layout.
        localInfo.setNavigationBarHeight((int) Math.ceil(25 * density));
        handler = new Handler(this);
        new RotateViewUtil();
        playParams = new PrintOptions();
        Intent intent = getIntent();
        if (intent != null) {
            cameraInfo = intent.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
            deviceInfo = intent.getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO");
            rtspUrl = intent.getStringExtra("com.videogo.EXTRA_RTSP_URL");

            if (null != cameraInfo) {
                // The camera's stored video level replaces the HD default when camera info is
                // present.
                mVideoLevel = cameraInfo.getVideoLevel();
            }
            LogUtil.debugLog("RealPlayerActivity", "rtspUrl:" + rtspUrl);

            // The receiver is registered only when an intent is present; exit and onDestroy
            // null-check the field before unregistering.
            screenOffReceiver = new ScreenOffReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);
            // Runs after playParams is created above, since parsing writes into it.
            parseRtspUrl();
        }
    }

    private void initLoadingViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_bg);
        errorText = (TextView) findViewById(R.id.error_text);
        loadingText = (LoadingTextView) findViewById(R.id.loading_text);
    }

    /**
     * Captures the visible display frame only after the first layout pass, when the window has its
     * real size.
     */
    private void initLayoutObserver() {
        videoContainer = (LinearLayout) findViewById(R.id.theContainer);
        ViewTreeObserver vto = videoContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (decorRect == null) {
                    decorRect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(decorRect);
                }
            }

        });
    }

    /**
     * Assumes initData has already filled deviceInfo and cameraInfo; deviceInfo is read directly
     * for the serial and encryption state.
     */
    private void initViews() {
        videoContainer = (LinearLayout) findViewById(R.id.theContainer);
        toggleButtonLayout = (RelativeLayout) findViewById(R.id.text_btn_layout);
        bottomPanel = (LinearLayout) findViewById(R.id.showinfo_layout);
        infoPanel = (RelativeLayout) findViewById(R.id.real_play_info_layout);
        footerBar = (RelativeLayout) findViewById(R.id.real_play_footbar);
        unbindButton = (TextView) findViewById(R.id.unbind_btn);
        hiddenPanel = (RelativeLayout) findViewById(R.id.hidden_panel);
        hiddenPanel.setVisibility(View.GONE);
        cameraNameText = (TextView) findViewById(R.id.name_tv);
        // A camera name taken from the URL wins; otherwise the name comes from cameraInfo.
        if (!TextUtils.isEmpty(playParams.printerName)) {
            cameraNameText.setText(playParams.printerName);
        } else {
            cameraNameText.setText(cameraInfo.getCameraName());
        }

        deviceSerialText = (TextView) findViewById(R.id.device_serial);
        deviceSerialText.setText(deviceInfo.getDeviceSerial());
        backButton = (RelativeLayout) findViewById(R.id.back_btn);
        playButton = (ImageView) findViewById(R.id.play_btn);
        controlPanel = (RelativeLayout) findViewById(R.id.play_control_layout);
        encryptButton = (TextView) findViewById(R.id.encrypt_btn);
        encryptStatusText = (TextView) findViewById(R.id.encrypt_status);

        // An encryption flag of 1 shows the "on" label in red; any other value shows "off" in
        // green, and the switch below follows the same flag.
        if (deviceInfo.getIsEncrypt() == 1) {
            encryptStatusText.setText(R.string.defence_on);
            encryptStatusText.setTextColor(getResources().getColor(R.color.tab_text_red));
        } else {
            encryptStatusText.setText(R.string.defence_off);
            encryptStatusText.setTextColor(getResources().getColor(R.color.title_green));
        }

        encryptSwitch = (SwitchCompat) findViewById(R.id.encrypt_switch);
        encryptSwitch.setChecked(deviceInfo.getIsEncrypt() == 1 ? true : false);
        // Keeps the screen on while this player is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initLayoutObserver();
        videoView = (SurfaceView) findViewById(R.id.video_view);
        surfaceHolder = videoView.getHolder();
        // Registers for surface events so surfaceCreated and surfaceDestroyed can hand the live
        // holder to the player.
        surfaceHolder.addCallback(this);
        initLoadingViews();
        soundButton = (CheckTextButton) findViewById(R.id.landcape_back_btn);
        // The orientation helper drives rotation from the button with id landcape_back_btn, which
        // onConfigurationChanged also restyles.
        orientationHelper = new ScreenOrientationHelper(this, soundButton, null);
    }

    /**
     * Must run after initViews, since every view used here is looked up there.
     */
    private void setListeners() {
        toggleButtonLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        controlPanel.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        encryptButton.setOnClickListener(this);
    }

    /**
     * Resizes the video views first, then switches full-screen mode for the new orientation.
     */
    private void onOrientationChanged() {
        Log.i("方向改变", "onOrientationChanged1");
        adjustPlayViewLayout();
        updateOrientationMode();
    }

    /**
     * INVISIBLE keeps the overlay's space in the layout, while the two texts are removed entirely.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    private void beginLoading() {
        long time = System.currentTimeMillis();
        showLoadingView();
    }

    /**
     * Leaves the overlay visible with both texts hidden, which covers the video after a stop.
     */
    private void showStopScreen() {
        Log.i("方向改变", "停止画面");
        Log.i("setRealPlayStopUI", "停止画面");
        updateOrientation();
        adjustPlayViewLayout();
        showPlayingScreen();
    }

    /**
     * Hides the overlay entirely and shows the pause icon, so the next tap on play_btn stops
     * playback.
     */
    private void showSuccessScreen() {
        Log.i("方向改变", "成功画面");
        long time = System.currentTimeMillis();
        updateOrientation();
        hideLoading();
        playButton.setImageResource(R.drawable.my_pause_btn);
    }

    /**
     * Builds the video size from the screen size, with the navigation bar height removed in
     * portrait only.
     */
    private void adjustPlayViewLayout() {
        int width = localInfo.getScreenWidth();
        int height = (orientation == 1) ?
                localInfo.getScreenHeight() - localInfo.getNavigationBarHeight()
                : localInfo.getScreenHeight();
        // The fourth argument is the 9:16 height for the full screen width; for example, a 1080 px
        // wide screen gives (int) 607.5 = 607.
        RelativeLayout.LayoutParams params =
                Utils.getPlayViewLp(aspectRatio, orientation, localInfo.getScreenWidth(),
                        (int) (localInfo.getScreenWidth() * 0.5625F), width, height);
        RelativeLayout.LayoutParams videoLayoutParam =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        RelativeLayout.LayoutParams littleVideoLp =
                new RelativeLayout.LayoutParams(params.width, params.height);
        videoView.setLayoutParams(littleVideoLp);
        loadingLayout.setLayoutParams(littleVideoLp);
        // The info panel takes the video height minus the footer bar's current height, so it fits
        // above the footer.
        LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(params.width, params.height - footerBar.getHeight());
        infoPanel.setLayoutParams(infoLp);
        Log.i("方向改变", "setRealPlaySvLayoutHight1" + height);
        Log.i("方向改变", "setRealPlaySvLayoutHight2" + params.height);
    }

    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early while starting (1) or playing (3), so repeated resumes or taps do not open a
     * second stream.
     */
    private void startRealPlay() {
        LogUtil.debugLog("RealPlayerActivity", "startRealPlay");
        if (playStatus == 1 || playStatus == 3) {
            return;
        }

        // With no network the method returns before changing playStatus or showing the loader.
        if (!ConnectionDetector.isNetworkAvailable(this)) {
            return;
        }
        playStatus = 1;
        beginLoading();
        if (null != cameraInfo) {
            // The player is created once for this camera's serial and camera number and reused on
            // later starts.
            if (null == player) {
                player = AppContext.getOpenSDK().createPlayer(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo());
            }
            if (null == player) {
                return;
            }
            if (null == deviceInfo) {
                return;
            }
            // Encrypted devices need the verify code cached under the device serial; confirm()
            // stores a fresh one when the SDK asks for it.
            if (deviceInfo.getIsEncrypt() == 1) {
                player.setPlayVerifyCode(ValueCache.getInstance().get(cameraInfo.getDeviceSerial()));
            }
            // The handler and surface are attached before startRealPlay so the player's first
            // status messages and frames have somewhere to go.
            player.setHandler(handler);
            player.setSurfaceHold(surfaceHolder);
            player.startRealPlay();
        }
        // Shows 0% straight away; later progress steps arrive through handleMessage.
        showProgress(0);
    }

    /**
     * Sets playStatus to 2 even when no player exists; the play icon is reset only when a player
     * is stopped.
     */
    private void stopRealPlay() {
        LogUtil.debugLog("RealPlayerActivity", "stopRealPlay");
        playStatus = 2;
        if (null != player) {
            playButton.setImageResource(R.drawable.play2_btn);
            player.stopRealPlay();
        }
    }

    /**
     * Portrait leaves full screen and re-runs the sensor rule; landscape enters full screen.
     */
    private void updateOrientationMode() {
        if (orientation == 1) {
            setFullScreen(false);
            updateOrientation();
        } else {
            setFullScreen(true);
        }
    }

    /**
     * Sensor rotation is off only when the stream is not playing and the screen is portrait, so
     * the user can rotate while a stream plays or when already in landscape.
     */
    private void updateOrientation() {
        Log.i("方向改变", "updateOrientation mIsOnTalkfalse");
        if (playStatus != 3 && orientation == 1) {
            setOrientation(1);
        } else {
            setOrientation(4);
        }
    }


    /**
     * For the deleted camera serial, LAN printers that use it as their default camera keep their
     * records with the camera serial cleared, while net printers tied to it are deleted; the
     * screen then closes.
     */
    @Override
    public void onDeleted(String deviceSerial) {
        LanPrinterDao lanPrinterDao = new LanPrinterDao(CameraPlayActivity.this);
        lanPrinters = lanPrinterDao.findByCamSerial(deviceSerial);
        if (lanPrinters != null && lanPrinters.size() > 0) {
            for (int i = 0; i < lanPrinters.size(); i++) {
                // Writes each cleared record back by id so the change is saved.
                lanPrinters.get(i).setDefaultCamSerial("");
                lanPrinterDao.updatePrinter(lanPrinters.get(i).getId(), lanPrinters.get(i));
            }
        }
        NetPrinterDao netPrinterDao = new NetPrinterDao(CameraPlayActivity.this);
        netPrinters = netPrinterDao.findByCamSerial(deviceSerial);
        if (netPrinters != null && netPrinters.size() > 0) {
            for (int j = 0; j < netPrinters.size(); j++) {
                netPrinterDao.delete(netPrinters.get(j));
            }
        }
        exit();
    }

    /**
     * Stores the entered code under the device serial for startRealPlay to use; playback restarts
     * only if a player was already created.
     */
    @Override
    public void confirm(String inputString) {
        ValueCache.getInstance().put(cameraInfo.getDeviceSerial(), inputString);
        if (null != player) {
            startRealPlay();
        }
    }

    /**
     * Overlay visible with both texts hidden, as used by the stop screen.
     */
    public void showPlayingScreen() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    /**
     * Overlay visible with only the error text, holding the given message.
     */
    public void showErrorMessage(String message) {
        loadingLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
        loadingText.setVisibility(View.GONE);
    }

    /**
     * Codes 100, 125, 126 and 127 advance the shown progress to 20, 40, 60 and 80 percent; 102 and
     * 103 end loading with success or failure.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 102:
                handlePlaySuccess(message);
                break;
            case 103:
                handlePlayFail(message.obj);
                break;
            case 125:
                showProgress(40);
                break;
            case 126:
                showProgress(60);
                break;
            case 127:
                showProgress(80);
                break;
            case 100:
                showProgress(20);
                break;
            default:
                break;
        }
        // Returning false reports the message as not consumed by this callback.
        return false;
    }

    /**
     * In landscape, back first returns to portrait; only a portrait back press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation != 1) {
            orientationHelper.switchToPortrait();
        } else {
            exit();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_btn_layout:
                // Shows the panel if it was hidden and hides it if it was shown, then records the
                // new state.
                bottomPanel.setVisibility((panelVisible ? View.GONE : View.VISIBLE));
                panelVisible = !panelVisible;
                break;
            case R.id.back_btn:
                // In landscape with the stream not stopped, the first tap only rotates to
                // portrait; a stopped stream finishes at once in either orientation.
                if (playStatus != 2) {
                    if (getResources().getConfiguration().orientation != 1) {
                        orientationHelper.switchToPortrait();
                        return;
                    } else {
                        stopRealPlay();
                    }
                }
                finish();
                break;
            // Acts as a toggle: any state other than stopped stops the stream, and a stopped
            // stream is started again.
            case R.id.play_btn:
                if (playStatus != 2) {
                    stopRealPlay();
                } else {
                    startRealPlay();
                }
                break;
            // After confirmation, deletion runs in DeleteDeviceTask, and onDeleted here cleans up
            // printer records and closes the screen.
            case R.id.unbind_btn:
                DialogFactory.createConfirmDialog(this, R.string.delete_device_dialog_tips,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DeleteDeviceTask delTask = new DeleteDeviceTask(
                                        CameraPlayActivity.this, cameraInfo.getDeviceSerial(), CameraPlayActivity.this);
                                delTask.execute();
                            }
                        }).show();
                break;
            // Turning encryption off needs a confirm dialog followed by a verify code dialog;
            // turning it on starts the task at once with whatever verifyCode already holds.
            case R.id.encrypt_btn:
                if (deviceInfo.getIsEncrypt() == 1) {
                    DialogFactory.createConfirmDialog(this, R.string.disenable_encrypt_confirm_msg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    verifyCodeDialog = new InputStringDialog(CameraPlayActivity.this,
                                            getString(R.string.disenable_encrypt_title),
                                            getString(R.string.confirm), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // onPreExecute copies the dialog's text into
                                            // verifyCode and dismisses the dialog before the
                                            // background request runs.
                                            new EncryptToggleTask().execute(false);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            verifyCodeDialog.dismiss();
                                        }
                                    });
                                    verifyCodeDialog.show();
                                }
                            }).show();
                } else {
                    new EncryptToggleTask().execute(true);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stored before the layout update so adjustPlayViewLayout and updateOrientationMode read
        // the new orientation.
        orientation = newConfig.orientation;
        if (orientation == 2) {
            soundButton.setBackgroundResource(R.drawable.player_closeandmax);
        } else {
            soundButton.setBackgroundResource(R.drawable.player_max);
        }
        Log.i("方向改变", "onConfigurationChanged" + orientation);
        onOrientationChanged();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters: initData loads the data that initViews reads, and setListeners needs the
     * views found by initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.setStatusBarColor(CameraPlayActivity.this, R.color.black);
        setContentView(R.layout.video_layout_play);
        initData();
        initViews();
        setListeners();
    }

    /**
     * Releases the SDK player, drops the handler and unregisters the receiver unless exit already
     * did.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != player) {
            player.release();
        }
        handler = null;

        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
        orientationHelper = null;
    }

    /**
     * In landscape resume returns at once, skipping both the keyboard hiding and the playback
     * restart below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (orientation == 2) {
            return;
        }
        // Hides any soft keyboard 200 ms after resume, once the window can accept the request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    InputMethodManager inputManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(videoView.getWindowToken(), 0);
                }
            }
        }, 200);

        videoView.setVisibility(View.VISIBLE);
        LogUtil.infoLog("RealPlayerActivity", "onResume real play status:" + playStatus);
        // A device whose status is not 1 is treated as offline: playback stops and the offline
        // message is shown instead of a restart.
        if (null != cameraInfo && null != deviceInfo && deviceInfo.getStatus() != 1) {
            if (playStatus != 2) {
                stopRealPlay();
            }
            showFailScreen(getString(R.string.realplay_fail_device_offline));
            Toast.makeText(this, getString(R.string.realplay_fail), Toast.LENGTH_SHORT).show();
        } else if (playStatus == 0 || playStatus == 4 || playStatus == 5) {
            startRealPlay();
        }
    }

    /**
     * Stops playback when leaving the foreground and marks it as 4 so the next onResume starts it
     * again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (orientationHelper != null) {
            orientationHelper.onActivityStop();
        }

        // With neither camera info nor a URL nothing was started, so there is nothing to stop.
        if (null == cameraInfo && rtspUrl == null) {
            return;
        }
        if (playStatus != 2) {
            stopRealPlay();
            playStatus = 4;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Gives the player the new surface and keeps it for startRealPlay, which may run before the
     * surface exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurfaceHold(holder);
        }
        surfaceHolder = holder;
    }

    /**
     * Detaches the player from the surface that is going away and clears the stored holder.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setSurfaceHold(null);
        }
        surfaceHolder = null;
    }

    /**
     * Sends the encryption change for deviceInfo's serial off the main thread, then updates the
     * switch, the label and deviceInfo on the main thread.
     */
    private class EncryptToggleTask extends AsyncTask<Boolean, Void, Boolean> {
        private int errorCode = 0;
        private boolean encrypt;

        private EncryptToggleTask() {
        }

        /**
         * Both branches send the same request with the requested flag; success returns true, and a
         * BaseException stores the SDK error code and returns false.
         */
        protected Boolean doInBackground(Boolean... param) {
            encrypt = param[0].booleanValue();
            if (true == encrypt ) {
                try {
                    AppContext.getOpenSDK().setDeviceEncryptStatus(deviceInfo.getDeviceSerial(), verifyCode, encrypt);
                    return Boolean.valueOf(true);
                } catch (BaseException e) {
                    ErrorInfo errorInfo = (ErrorInfo) e.getObject();
                    errorCode = errorInfo.errorCode;
                    LogUtil.debugLog("RealPlayerActivity", errorInfo.toString());
                    LogUtil.errorLog("RealPlayerActivity", "error description: " + e.getMessage());
                    return Boolean.valueOf(false);
                }
            } else {
                try {
                    AppContext.getOpenSDK().setDeviceEncryptStatus(deviceInfo.getDeviceSerial(), verifyCode, encrypt);
                    return Boolean.valueOf(true);
                } catch (BaseException e) {
                    ErrorInfo errorInfo = (ErrorInfo) e.getObject();
                    errorCode = errorInfo.errorCode;
                    LogUtil.debugLog("RealPlayerActivity", errorInfo.toString());
                    LogUtil.errorLog("RealPlayerActivity", "error description: " + e.getMessage());
                    return Boolean.valueOf(false);
                }
            }
        }

        /**
         * On success deviceInfo takes the new flag, so later startRealPlay calls know whether to
         * send a verify code.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result.booleanValue()) {
                Toast.makeText(CameraPlayActivity.this, R.string.setting_success, Toast.LENGTH_SHORT).show();
                deviceInfo.setIsEncrypt(encrypt ? 1 : 0);

                if (encrypt) {
                    encryptStatusText.setText(R.string.defence_on);
                    encryptStatusText.setTextColor(getResources().getColor(R.color.tab_text_red));

                    // Enabling encryption stops a running stream, because the player was started
                    // without a verify code.
                    if (playStatus != 2) {
                        stopRealPlay();
                    }
                } else {
                    encryptStatusText.setText(R.string.defence_off);
                    encryptStatusText.setTextColor(getResources().getColor(R.color.title_green));
                }
                encryptSwitch.setChecked(encrypt);
            } else {
                // On failure the switch is reset to the device's unchanged state; codes 110002 and
                // 120004 open the login page, 120006 shows the reset-password message, and any
                // other code shows a general failure.
                encryptSwitch.setChecked(deviceInfo.getIsEncrypt() == 1);
                if (errorCode == 110002
                        || errorCode == 120004) {
                    EzLoginLauncher.startLogin(CameraPlayActivity.this);
                    return;
                } else if (errorCode == 120006) {
                    Toast.makeText(CameraPlayActivity.this,
                            R.string.setting_failed_need_resetpwd, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CameraPlayActivity.this,
                            R.string.setting_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Runs on the main thread before the request, so verifyCode holds the dialog text when
         * doInBackground reads it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != verifyCodeDialog && verifyCodeDialog.isShowing()) {
                verifyCode = verifyCodeDialog.getInputText();
                verifyCodeDialog.dismiss();
            }
        }
    }

    /**
     * Registered for both SCREEN_OFF and USER_PRESENT, but only SCREEN_OFF leads to any action.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        private ScreenOffReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the stream and marks it as 4 so the next onResume restarts it.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (playStatus != 2) {
                    stopRealPlay();
                    playStatus = 4;
                }
            }
        }
    }
}
