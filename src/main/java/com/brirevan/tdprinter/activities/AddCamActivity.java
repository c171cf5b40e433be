/*
 * Collects a camera serial number and verification code, typed in or filled from a QR scan, and
 * passes them to AddCamProcessPopupWindow, which then searches for the camera by serial number. On
 * Android 6.0 and later the login button first needs the phone state permission. It then makes
 * sure the EZ SDK is initialized and holds a non-empty access token; without a token it opens the
 * login page instead of the popup. Request codes tie the flow together: 3 for the scan result, 18
 * and 20 for the camera and phone permission dialogs, and 19 and 21 for the settings dialogs shown
 * after a refusal.
 */
package com.brirevan.tdprinter.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.scan.CaptureActivity;
import com.brirevan.tdprinter.util.EzLoginLauncher;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.brirevan.tdprinter.views.AddCamProcessPopupWindow;
import com.videogo.openapi.EZOpenSDK;

public class AddCamActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleBar, backButton, hiddenLayout;
    private TextView titleText, loginButton, hintText;
    private EditText serialNoEdit, verifyCodeEdit;

    private RelativeLayout scanLayout;


    /**
     * Last token read from the EZ SDK, refreshed on each login tap and on each phone permission
     * grant.
     */
    private String accessToken;

    /**
     * True only when accessToken is non-null and non-empty.
     */
    private boolean hasAccessToken = false;
    /**
     * Null until the first showPopup; onKeyDown checks for null before using it.
     */
    private AddCamProcessPopupWindow popupWindow;
    /**
     * View that the popup is toggled against.
     */
    private View anchorView;


    private void initTitleBar() {
        titleBar = findViewById(R.id.main_title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.main_red));
        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.tv_title);
        titleText.setText(R.string.cam_add);
        hiddenLayout = findViewById(R.id.rl_msg_hint);
        hiddenLayout.setVisibility(View.GONE);
    }

    private void initViews() {
        initTitleBar();
        serialNoEdit = findViewById(R.id.et_cam_serial_no);
        verifyCodeEdit = findViewById(R.id.et_cam_ver_code);

        loginButton = findViewById(R.id.bt_login);
        anchorView = findViewById(R.id.avg_popup_anchor);
        hintText = findViewById(R.id.tv_msf_hint);

        scanLayout = findViewById(R.id.rl_scan_qr_code);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cam);
        initViews();
        setListeners();
    }

    /**
     * Builds a new popup from the current field texts on every call, so edits made after an
     * earlier popup are picked up; it is toggled at anchorView before the serial number search
     * starts.
     */
    private void showPopup() {
        popupWindow = new AddCamProcessPopupWindow(this,
                serialNoEdit.getText().toString(),
                verifyCodeEdit.getText().toString());
        popupWindow.togglePopup(anchorView);
        popupWindow.searchCameraBySN();
    }

    /**
     * Replaces the hint with the string resource strId.
     */
    public void setHintText(int strId) {
        hintText.setText(getString(strId));
    }

    /**
     * Returns the given device info to the calling activity under the "ezDeviceInfo" extra with
     * RESULT_OK, then closes this screen.
     */
    public void finishWithDeviceInfo(String deviceInfo) {
        Intent intent = new Intent();
        intent.putExtra("ezDeviceInfo", deviceInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 is the scan started from the scan row; its "SerialNo" and "very_code" extras
        // overwrite both fields.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                String qrCodeSN = bundle.getString("SerialNo");
                String qrCodeVC = bundle.getString("very_code");
                serialNoEdit.setText(qrCodeSN);
                verifyCodeEdit.setText(qrCodeVC);
            }
        }else if(requestCode == 19){
            // Runtime permissions exist only from Android 6.0 (M), so older versions have nothing
            // to recheck.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return;
            if (ContextCompat.checkSelfPermission(AddCamActivity.this, PermissionUtils.cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.showSettingsDialog(this, 19,
                        getResources().getString(R.string.you_have_not_the_camera_permission),
                        getResources().getString(R.string.set_camera_permission_msg));
            }else{
                Toast.makeText(AddCamActivity.this, getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == 21){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return;
            if (ContextCompat.checkSelfPermission(AddCamActivity.this, PermissionUtils.PHONE_STATE[0]) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.showSettingsDialog(this, 21,
                        getString(R.string.you_have_not_the_phone_permission),
                        getString(R.string.plese_set_permission));
            }else{
                Toast.makeText(AddCamActivity.this, getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                if (!AppContext.ezSdkInitialized) {
                    AppContext.initEzSdk();
                }
                accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                hasAccessToken = accessToken != null && accessToken.length() != 0;
                if (!hasAccessToken) {
                    // 没有AccessToken，则打开登录页进行授权登录
                    EzLoginLauncher.openLoginPage2(this);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.bt_login:
                // The keyboard is hidden 200 ms later through a Handler on the main thread,
                // whichever branch runs below.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
                    }
                }, 200);
                // Below Android 6.0 the check is skipped and the add flow runs at once; a missing
                // permission instead shows the request dialog with code 20, whose answer is
                // handled in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(AddCamActivity.this, PermissionUtils.PHONE_STATE[0]) != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.showPermissionDialog(this, 20, PermissionUtils.PHONE_STATE,
                            getString(R.string.do_you_grant_the_phone_permission),
                            getString(R.string.the_function_need_phone_permission_msg));
                } else {
                    // The SDK is initialized lazily on first use, before the token is read from
                    // it.
                    if (!AppContext.ezSdkInitialized) {
                        AppContext.initEzSdk();
                    }
                    accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                    hasAccessToken = accessToken != null && accessToken.length() != 0;
                    if (!hasAccessToken) {
                        // 没有AccessToken，则打开登录页进行授权登录
                        EzLoginLauncher.openLoginPage2(this);
                    } else {
                        showPopup();
                    }
                }

                break;
            case R.id.rl_scan_qr_code:
                // 检查扫描摄像头的权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(this, PermissionUtils.cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    // A missing camera permission is requested with code 18; the scan does not
                    // start and must be tapped again after granting.
                    PermissionUtils.showPermissionDialog(this, 18,
                            PermissionUtils.cameraPermissions,
                            getResources().getString(R.string.the_function_need_camera_permission),
                            getResources().getString(R.string.the_function_need_camera_permission_msg));
                }else{
                    // With the permission present, the scanner opens with from_page 3 and request
                    // code 3; its result fills the fields in onActivityResult.
                    Intent intent = new Intent(AddCamActivity.this, CaptureActivity.class);
                    intent.putExtra("from_page", 3);
                    startActivityForResult(intent, 3);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through the popup: a page above 0 goes back one page, page 0
        // dismisses it, and with no popup showing the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.setFocusable(false);
                if (popupWindow.getCurrentPage() > 0) {
                    popupWindow.previousPage();
                } else {
                    Log.i("翻页", popupWindow.getCurrentPage() + "");
                    popupWindow.dismiss();
                }
            } else {
                finish();
            }
        }
        // Returns false for every key, including a back key it has just handled, and never calls
        // super.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was cancelled, so nothing is decided.
        if (grantResults.length == 0) return;
        // 根据权限的请求结果，进行不同的处理
        if (requestCode == 18) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
            } else{
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    PermissionUtils.showSettingsDialog(this, 19,
                            getResources().getString(R.string.you_have_not_the_camera_permission),
                            getResources().getString(R.string.set_camera_permission_msg));
                }
            }
        }else if (requestCode == 20) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                if (!AppContext.ezSdkInitialized) {
                    AppContext.initEzSdk();
                }
                accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                hasAccessToken = accessToken != null && accessToken.length() != 0;
                if (!hasAccessToken) {
                    // 没有AccessToken，则打开登录页进行授权登录
                    EzLoginLauncher.openLoginPage2(this);
                }
            } else {
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                    finish();
                } else {
                    PermissionUtils.showSettingsDialog(this,
                            21,
                            getString(R.string.you_have_not_the_phone_permission),
                            getString(R.string.plese_set_permission));
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
