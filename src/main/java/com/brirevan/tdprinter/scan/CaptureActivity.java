/*
 * Runs a camera preview with a viewfinder and receives decoded barcode text through handleDecode.
 * From that text it extracts a serial number, a verify code and a device type, and passes them
 * back to the caller. onResume builds a fresh CameraManager. It opens the camera at once if the
 * preview surface still exists, or else waits for surfaceCreated. onPause stops the decode handler
 * and closes the camera, and restartScan runs that pause/resume pair directly. The from_page extra
 * picks the outcome: 3 validates and returns SerialNo and very_code, 4 returns only SerialNo, 5
 * opens BindingDeviceActivity.
 */
package com.brirevan.tdprinter.scan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.BindingDeviceActivity;
import com.brirevan.tdprinter.base.RootActivity;
import com.brirevan.tdprinter.camera.CameraManager;
import com.brirevan.tdprinter.views.PopupMarker;
import com.videogo.exception.BaseException;
import com.videogo.util.Base64;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalValidate;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;

/**
 * This activity opens the camera, draws a viewfinder to help the user place
 * the QR code correctly and reads camera serial numbers from scanned codes.
 */
public final class CaptureActivity extends RootActivity implements SurfaceHolder.Callback, PopupMarker {

    private static final String logTag = CaptureActivity.class.getSimpleName();

    /**
     * URLs with one of these prefixes carry the formats to decode in their query string;
     * isZxingUrl matches with startsWith.
     */
    private static final String[] zxingPrefixes = {"http://zxing.appspot.com/scan", "zxing://scan/"};

    /**
     * Replaced on every onResume and closed in onPause, so it is null until the first onResume.
     */
    private CameraManager cameraManager;
    private ViewfinderView viewfinderView = null;

    /**
     * Created by initCamera only when null, then stopped and nulled in onPause. While it is null,
     * deliverResult parks results in pendingResult.
     */
    private DecodeHandler decodeHandler;
    private InactivityTimer inactivityTimer = null;

    /**
     * Decides whether onResume opens the camera directly or waits for surfaceCreated; set in
     * surfaceCreated and cleared in surfaceDestroyed.
     */
    private boolean hasSurface;
    private Collection<com.google.zxing.BarcodeFormat> decodeFormats;
    private String characterSet;
    private Result pendingResult;

    /**
     * Set by initCamera and not cleared in this class; vibrate2 only vibrates while it is true.
     */
    private boolean previewing = false;
    /**
     * serialNo, verifyCode and deviceType are filled by handleDecode and read by returnResult. A
     * non-empty deviceSeries (the a1_device_series extra) switches handleDecode to check-only
     * mode.
     */
    private String serialNo = null;
    private String verifyCode = null;
    private String deviceSeries;

    private String sourceUrl;
    private TextView titleView;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private CheckBox frontLightCheckBox;
    private TextView hintView = null;
    /**
     * Makes the pre-draw padding adjustment run once per activity instance.
     */
    private boolean layoutAdjusted = false;

    /**
     * onPause resets these to true and false. initCamera is only reached from surfaceCreated or
     * onResume while resumeEnabled is true and restartPending is false.
     */
    private boolean resumeEnabled = true;
    private boolean restartPending = false;

    private String deviceType = "";

    private PopupWindow popupWindow;
    private Button bottomButton;
    private LocalValidate localValidator = null;

    /**
     * Returns false for null, so a missing data string adds no format restriction.
     */
    private static boolean isZxingUrl(String url) {
        if (url == null)
            return false;
        for (String prefix : zxingPrefixes) {
            if (url.startsWith(prefix))
                return true;
        }
        return false;
    }

    /**
     * Rewinds the player after each play so the next start begins from the first sample.
     */
    private MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer playing) {
            playing.seekTo(0);
        }
    };

    /**
     * Any exception from dismiss is printed and swallowed, so onDestroy still reaches
     * super.onDestroy.
     */
    private void dismissPopup() {
        try {
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showErrorAndFinish() {
        showToast(R.string.preview_camera_crash_text);
        finish();
    }

    private void dismissView(View view) {
    }

    /**
     * Must run after initData, because it reads deviceSeries to show the A1 hint and hide
     * bottomButton.
     */
    private void initViews() {
        frontLightCheckBox = (CheckBox) findViewById(R.id.front_light);
        setViewfinderView((ViewfinderView) findViewById(R.id.viewfinder_view));
        hintView = (TextView) findViewById(R.id.textview_scan_hint);
        // Mirrors the stored preference, which initData has just set to false.
        boolean front_light = isFrontLightOn();
        frontLightCheckBox.setChecked(front_light);
        //如果是A1设备跳过来的
        if (!TextUtils.isEmpty(deviceSeries)) {
            hintView.setText(R.string.a1_scan_hint);
            if (bottomButton != null) {
                bottomButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isFrontLightOn() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_front_light", false);
    }

    private void setupListeners() {
        frontLightCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag, then restartScan closes and reopens the camera.
                setFrontLight(!isFrontLightOn());
                restartScan();
            }
        });
        hintView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (!layoutAdjusted) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int height = dm.heightPixels;

                    // Half of the screen height left outside 83%, minus half the hint height. For
                    // example, 1920 px high with a 40 px hint gives (1920 - 1593.6) / 2 - 20 =
                    // 143.2, truncated to 143 px of bottom padding.
                    int moveLength = (int) ((height - height * 0.83f) / 2f - hintView.getMeasuredHeight() / 2f);
                    LogUtil.debugLog(logTag, "moveLength = " + moveLength);
                    if (moveLength > 0) {
                        hintView.setPadding(0, 0, 0, moveLength);
                    }
                    layoutAdjusted = true;
                    dismissView(findViewById(R.id.segmenting_line));
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });


    }

    private void initData() {
        inactivityTimer = new InactivityTimer(this);
        localValidator = new LocalValidate();
        deviceSeries = getIntent().getStringExtra("a1_device_series");
        // Clears the front light preference on every create, so each scan session starts with the
        // light off.
        setFrontLight(false);
    }

    private void setFrontLight(boolean on) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // isFrontLightOn sees the new value immediately.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();

        edit.putBoolean("preferences_front_light", on);
        edit.apply();

    }

    private void prepareCamera() {

    }

    /**
     * Returns false for every input, so handleDecode never takes the branches it guards.
     */
    private boolean containsMultiRecord(String string) {
        String[] separators = new String[]{"\n\r", "\r\n", "\r", "\n"};
        return false;
    }

    /**
     * Tries the separators in order and validates the second line of the first split that yields
     * at least two parts. For example, "AB\r\nSN0001\r\nXY" gives one part for "\n\r", then three
     * parts for "\r\n", so "SN0001" is validated. Text with no line break returns false.
     */
    private boolean validateSerialFromText(String string) {
        String[] separators = new String[]{"\n\r", "\r\n", "\r", "\n"};
        for (int i = 0; i < separators.length; i++) {
            String splitStr = separators[i];
            String[] strArr = string.split(splitStr);
            if (strArr != null && strArr.length >= 2) {
                String mSerialNoStr = strArr[1];
                try {
                    localValidator.localValidatSerialNo(mSerialNoStr);
                    return true;
                } catch (BaseException e) {
                    e.printStackTrace();
                    // A failed validation ends the search at once; later separators are not tried.
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Opens the camera on the preview surface and creates the decode handler if none exists. It
     * then flushes any result stored while there was no handler. An open failure shows the crash
     * toast and finishes the activity.
     */
    private void initCamera() {
        try {
            prepareCamera();
            previewing = true;
            // Clears the serial from the previous scan before a new one can arrive.
            serialNo = null;
            SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
            this.cameraManager.openDriver(surfaceHolder);
            if (this.decodeHandler == null) {
                this.decodeHandler = new DecodeHandler(this, this.decodeFormats, this.characterSet, this.cameraManager);
            }
            // With null arguments, a message is sent only if a result was parked earlier.
            this.deliverResult((Bitmap) null, (Result) null);
        } catch (IOException ex) {
            LogUtil.warnLog(logTag, ex);
            showErrorAndFinish();
        } catch (RuntimeException e) {
            LogUtil.warnLog(logTag, "Unexpected error initializing camera", e);
            showErrorAndFinish();
        }
    }

    /**
     * With no handler, the result replaces pendingResult, so a null result discards any parked
     * one. With a handler, the new result or else the parked one is posted as decode_succeeded.
     * pendingResult is then cleared.
     */
    private void deliverResult(Bitmap barcode, Result result) {
        if (this.decodeHandler == null) {
            this.pendingResult = result;
        } else {
            if (result != null) {
                this.pendingResult = result;
            }

            if (this.pendingResult != null) {

                Message message = Message.obtain(this.decodeHandler, R.id.decode_succeeded, this.pendingResult);

                this.decodeHandler.sendMessage(message);
            }

            this.pendingResult = null;
        }
    }

    /**
     * A barcode has been decoded: give an indication of success and read the
     * serial number from its contents.
     *
     * @param rawResult The contents of the barcode.
     * @param barcode   A greyscale bitmap of the camera data which was decoded.
     */
    public void handleDecode(String rawResult, Bitmap barcode) {
        Log.i(logTag, rawResult);
        // Resets the inactivity timer, and vibrates if the preview is running.
        inactivityTimer.onActivity();
        vibrate2();
        if (rawResult == null) {
            LogUtil.errorLog(logTag, "handleDecode-> resultString is null");
            return;
        }
        LogUtil.errorLog(logTag, "resultString = " + rawResult);
        // In A1 mode nothing goes back to the caller. The text is only checked, a toast reports
        // the outcome, and scanning restarts.
        if (!TextUtils.isEmpty(deviceSeries)) {
            //用于A1设备pc端跳转直接返回
            if (!containsMultiRecord(rawResult)) {
                if (validateSerialFromText(rawResult)) {
                    showToast(R.string.be_ready_for_bind_a1);
                } else
                    showHintToast();
                restartScan();
            }
            return;
        }

        // Links of this form are accepted but produce no result and no restart.
        if (rawResult.startsWith("https://") && rawResult.contains("h5/qrcode/intro")) {
        } else if (rawResult.startsWith("http://") && rawResult.contains("smart.jd.com")) {
            // 解析萤石云摄像机二维码
            this.serialNo = "";
            this.verifyCode = "";
            this.deviceType = "";

            try {
                rawResult = URLDecoder.decode(rawResult, "UTF-8");

                // Without "f=", the whole URL-decoded link becomes the serial.
                int index = rawResult.indexOf("f=");
                if (index < 0) {
                    this.serialNo = rawResult;
                    returnResult();
                    return;
                }

                rawResult = rawResult.substring(index + 2).trim();
                byte[] resultBArr = Base64.decode(rawResult);
                // new String uses the platform default charset, which is UTF-8 on Android.
                rawResult = new String(resultBArr);
                index = rawResult.indexOf("$$$");
                // Without "$$$", the whole Base64-decoded text becomes the serial.
                if (index < 0) {
                    this.serialNo = rawResult;
                    returnResult();
                    return;
                }
                rawResult = rawResult.substring(index + 3);
                String[] resultArr = rawResult.split("\r\n");
                // Element 0, the text between "$$$" and the first CRLF, is skipped. Missing
                // elements leave their fields as empty strings.
                if (resultArr.length >= 2) {
                    this.serialNo = resultArr[1];
                }

                if (resultArr.length >= 3) {
                    this.verifyCode = resultArr[2];
                }

                if (resultArr.length >= 4) {
                    this.deviceType = resultArr[3];
                }

                returnResult();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            if (containsMultiRecord(rawResult)) return;
            this.serialNo = "";
            this.verifyCode = "";
            this.deviceType = "";
            LogUtil.errorLog(logTag, rawResult);
            // 解析摄像机二维码
            String resultString = rawResult;
            String splitStr;
            String[] separators = new String[]{"\n\r", "\r\n", "\r", "\n"};
            int index = -1;
            int splitLen = 1;
            // Picks the first separator in list order, not the one earliest in the text, that
            // occurs before the last two characters. That separator ends a leading line, which is
            // then dropped.
            for (int i = 0; i < separators.length; i++) {
                splitStr = separators[i];
                if (index == -1) {
                    index = resultString.indexOf(splitStr);
                    // 最大忽略最后两个字符，防止脏数据
                    if (index > resultString.length() - 3)
                        index = -1;
                    if (index != -1)
                        splitLen = splitStr.length();
                }
            }
            if (index != -1) {
                // For "HEAD\r\nSN0001\r\nCODE\r\nTYPE", this leaves "SN0001\r\nCODE\r\nTYPE".
                resultString = resultString.substring(index + splitLen);
            }

            int index1 = -1;
            // The text up to the first separator found becomes the serial: "SN0001" in the
            // example, leaving "CODE\r\nTYPE".
            for (int i = 0; i < separators.length; i++) {
                splitStr = separators[i];
                if (index1 == -1) {
                    index1 = resultString.indexOf(splitStr);
                    if (index1 != -1) {
                        this.serialNo = resultString.substring(0, index1);
                        splitLen = splitStr.length();
                    }
                }
            }
            // serialNo was set to "" above, so only index1 decides whether the serial line is cut
            // off.
            if (this.serialNo != null && index1 != -1) {
                index1 += splitLen;
                if (index1 <= resultString.length()) {
                    resultString = resultString.substring(index1);
                }
            }

            // splitLen is not updated in this loop, so the cut below uses the length of the
            // separator found after the serial line.
            int index2 = -1;
            for (int i = 0; i < separators.length; i++) {
                splitStr = separators[i];
                if (index2 == -1) {
                    index2 = resultString.indexOf(splitStr);
                    if (index2 != -1) {
                        this.verifyCode = resultString.substring(0, index2);
                    }
                }
            }
            if (this.serialNo != null && index2 != -1) {
                index2 += splitLen;
                if (index2 <= resultString.length()) {
                    resultString = resultString.substring(index2);
                }
            }

            // Whatever remains becomes the device type: "TYPE" in the example.
            if (resultString != null && resultString.length() > 0) {
                this.deviceType = resultString;
            }

            // With no separator after the first line, the remainder is used as both the serial and
            // the device type. For example, "HEAD\r\nSN0001" yields "SN0001" for both.
            if (index1 == -1) {
                this.serialNo = resultString;
            }

            if (this.serialNo == null) {
                this.serialNo = rawResult;
            }
            LogUtil.debugLog(logTag, "mSerialNoStr = " + this.serialNo + ",mSerialVeryCodeStr = " + this.verifyCode + ",deviceType = " + this.deviceType);

            returnResult();
        }

    }

    /**
     * Builds a centered long toast with its own styled TextView. It is skipped while the activity
     * is finishing.
     */
    private void showHintToast() {
        if (isFinishing()) return;
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        TextView tv = new TextView(this);
        tv.setText(R.string.video_not_found);
        tv.setTextSize(20);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setBackgroundResource(R.drawable.bg_rect_round);
        tv.setPadding(Utils.dip2px(this, 6), Utils.dip2px(this, 16), Utils.dip2px(this, 6),
                Utils.dip2px(this, 16));
        toast.setView(tv);
        toast.show();
    }

    private void returnResult() {
        localValidator = new LocalValidate();
        // A missing from_page extra defaults to 3.
        if (getIntent().getIntExtra("from_page", 3) == 3) {
            try {
                // An invalid serial is reported by handleValidateError, which also restarts
                // scanning.
                localValidator.localValidatSerialNo(this.serialNo);
                Log.i(logTag, this.serialNo);
                Log.i(logTag, this.verifyCode);
            } catch (BaseException e) {
                this.handleValidateError(e.getErrorCode());
                LogUtil.errorLog(logTag, "searchCameraBySN-> local validate serial no fail, errCode:" + e.getErrorCode());
                return;
            }

            // 验证是否联网
            boolean has_connect_net = ConnectionDetector.isNetworkAvailable(this);

            // Without a network the method returns with no result set and no scan restart.
            if (!has_connect_net) {
                showToast(R.string.no_network_tip2);
                return;
            }

            Bundle attributeBundle = new Bundle();

            attributeBundle.putString("SerialNo", this.serialNo);
            attributeBundle.putString("very_code", this.verifyCode);
            Intent intent = new Intent();
            intent.putExtras(attributeBundle);
            // finish does not return, so execution continues to the restartPending reset below.
            setResult(RESULT_OK, intent);
            finish();
        } else if (getIntent().getIntExtra("from_page", 3) == 4) {

            Intent videoIntent = new Intent();
            videoIntent.putExtra("SerialNo", this.serialNo);
            setResult(RESULT_OK, videoIntent);
            finish();
        } else if (getIntent().getIntExtra("from_page", 3) == 5) {
            Intent intent = new Intent(this, BindingDeviceActivity.class);
            intent.putExtra("codedContent", serialNo);
            intent.putExtra("fromScanCode", 3);
            // Request code 5 makes onActivityResult finish this activity with result code 1 once
            // the binding screen returns.
            startActivityForResult(intent, 5);

        }
        // Reached after every branch except the early returns on validation or network failure;
        // from_page values other than 3, 4 and 5 only reach this line.
        restartPending = false;
    }

    private void vibrate2() {
        if (previewing) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms as scan feedback.
            vibrator.vibrate(200L);
        }
    }

    public void refreshViewfinder() {
        getViewfinderView().refresh();
    }

    /**
     * Calls the lifecycle methods directly. onPause stops decoding and closes the camera. onResume
     * then builds a new CameraManager and, because hasSurface is still true, reopens the camera at
     * once.
     */
    private void restartScan() {
        onPause();
        onResume();
    }

    /**
     * A null holder is only logged. The hasSurface guard keeps a repeated callback from opening
     * the camera twice.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            LogUtil.errorLog(logTag, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            if (resumeEnabled && !restartPending) {
                this.initCamera();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The camera is not closed here; onPause does that.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    /**
     * Returns null between onPause and the next initCamera.
     */
    public Handler getDecodeHandler() {
        return decodeHandler;
    }

    CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Two error codes get their own messages, and any other code shows the generic error with the
     * code. Every path then restarts scanning.
     */
    private void handleValidateError(int errCode) {
        Log.i("handleLocalFail", "default");
        switch (errCode) {
            case 410026:
                showToast(R.string.add_camera_explaint_too_de);
                break;
            case 410030:
                showHintToast();
                break;
            default:
                showError(R.string.qrcode_error_xxxx2, errCode);
                LogUtil.errorLog(logTag, "handleLocalValidateSerialNoFail-> unkown error, errCode:" + errCode);
        }
        // 继续扫描
        restartScan();
    }

    @Override
    public void finish() {

        super.finish();
        // Replaces the default exit animation with finish_scan.
        this.overridePendingTransition(0, R.anim.finish_scan);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            setResult(1, data);
            finish();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {

            setResult(RESULT_OK, data);
            finish();
        } else if(requestCode == 5) {
            setResult(1);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initData sets deviceSeries and the light preference before initViews
        // reads them, and setupListeners needs the views found by initViews.
        super.onCreate(savedInstanceState);
        String log = this.getClass().getSimpleName();
        Log.i(log, log);
        AppContext.setStatusBarColor(this, R.color.status_bar_grey);


        setContentView(R.layout.capture);
        hasSurface = false;
        initData();
        initTopBar();
        initViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        dismissPopup();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setResult, so the caller receives RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The decode handler is stopped before the driver is closed.
        if (decodeHandler != null) {
            decodeHandler.stop();
            decodeHandler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // The callback is removed only when no surface exists. With a live surface it stays, so
        // onResume can reopen the camera directly.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();

        this.resumeEnabled = true;
        this.restartPending = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager on every resume, shared with the viewfinder below.
        cameraManager = new CameraManager(getApplication());
        LogUtil.debugLog(logTag, " CaptureActivity  onResume .....");

        this.getViewfinderView().setCameraManager(cameraManager);

        // Cleared so that initCamera builds a new handler for the new CameraManager.
        decodeHandler = null;

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists.
            // Therefore surfaceCreated() won't be called, so init the camera
            // here.
            if (this.resumeEnabled && !this.restartPending) {
                this.initCamera();
            }
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        inactivityTimer.onResume();

        Intent intent = getIntent();

        // These are reset and then refilled from the intent on each resume.
        decodeFormats = null;
        characterSet = null;

        if (intent != null) {
            String action = intent.getAction();
            String dataString = intent.getDataString();
            if ("com.google.zxing.client.android.SCAN".equals(action)) {
                // Scan the formats the intent requested.
                decodeFormats = Intents.parseDecodeFormats(intent);

                // A manual framing rectangle is set only when both extras are present and
                // positive.
                if (intent.hasExtra("SCAN_WIDTH") && intent.hasExtra("SCAN_HEIGHT")) {
                    int width = intent.getIntExtra("SCAN_WIDTH", 0);
                    int height = intent.getIntExtra("SCAN_HEIGHT", 0);
                    if (width > 0 && height > 0) {
                        cameraManager.setManualFramingRect(width, height);
                    }
                }

            } else if (dataString != null && dataString.contains("http://www.google") && dataString.contains("/m/products/scan")) {
                // Scan only products.
                sourceUrl = dataString;
                decodeFormats = Intents.productFormats;
            } else if (isZxingUrl(dataString)) {
                // Scan formats requested in the query string.
                sourceUrl = dataString;
                Uri inputUri = Uri.parse(sourceUrl);
                decodeFormats = Intents.parseDecodeFormats(inputUri);
            }

            // Stays null when the intent has no CHARACTER_SET extra.
            characterSet = intent.getStringExtra("CHARACTER_SET");
        }
        // Re-syncs the checkbox with the preference, which the start methods may have cleared.
        frontLightCheckBox.setChecked(isFrontLightOn());
    }

    private void initTopBar() {
        topLayout = (RelativeLayout) findViewById(R.id.rl_title_bar);
        titleView = (TextView) findViewById(R.id.ezviz_title);
        titleView.setText(R.string.scan_qr);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        bottomLayout.setVisibility(View.GONE);
        // A tap anywhere on the top bar closes the scanner.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity launch from here clears the front light preference.
        setFrontLight(false);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        setFrontLight(false);
    }

    public void setViewfinderView(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

}
