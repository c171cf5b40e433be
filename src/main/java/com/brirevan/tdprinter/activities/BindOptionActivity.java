/*
 * Lets the user choose between binding a device by scanning a QR code in CaptureActivity and
 * binding it by hand in BindingDeviceActivity. Both routes start with request code 2, and this
 * screen closes when either returns RESULT_OK or 1. On Android 6 and later the scan route first
 * needs the camera permission, which is requested through PermissionUtils with code 18. If the
 * user denies it and the system will not ask again, a settings dialog opens with code 19, and the
 * permission is checked again when the user comes back from settings.
 */
package com.brirevan.tdprinter.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.brirevan.tdprinter.scan.CaptureActivity;

/**
 * 选择绑定设备的方式
 */

public class BindOptionActivity extends BaseActivity implements View.OnClickListener
{

    private LinearLayout backLayout; //返回的按钮
    private TextView scanOptionText; //扫码选项
    private TextView manualBindText; //手动绑定选型

    AlertDialog permissionDialog;
    /**
     * The one permission the scan route needs; permissions[0] is the index used in each check.
     */
    private static String[] permissions = {

            Manifest.permission.CAMERA,

    };

    private void bindViews()
    {
        backLayout = (LinearLayout) findViewById(R.id.bind_option_back_layout);
        scanOptionText = (TextView) findViewById(R.id.scan_qrcode);
        manualBindText = (TextView) findViewById(R.id.manual_bind);
    }

    private void setClickListeners()
    {
        backLayout.setOnClickListener(this);
        scanOptionText.setOnClickListener(this);
        manualBindText.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_option);
        bindViews();
        setClickListeners();
    }

    /**
     * 该方法是用来再次返回到打印机选择页面的
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // && binds more tightly than ||, so this reads as request code 2 with a result of either
        // RESULT_OK or 1. Closing here keeps the chooser from reappearing after a binding
        // finishes.
        if (requestCode == 2 && resultCode == RESULT_OK || requestCode == 2 && resultCode == 1) {
           finish();
        }

        // Code 19 returns from the settings screen. The permission is checked again because the
        // user may have left settings without granting it, in which case the settings dialog opens
        // once more.
        if (requestCode == 19 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(BindOptionActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.showSettingsDialog(BindOptionActivity.this, 19, getResources().getString(R.string.setting), getResources().getString(2131624053));
            } else {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                Toast.makeText(BindOptionActivity.this, getResources().getString(R.string.camera_permission_ok), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        Intent intent;
        switch (view.getId()) {
            case R.id.bind_option_back_layout:
                finish();
                break;
            case R.id.scan_qrcode:
                // Runtime permission checks exist only from API 23; on older versions the
                // install-time grant covers the camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(BindOptionActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                        // When the permission is missing, no scanner is started; the user must tap
                        // again after granting it.
                        PermissionUtils.showPermissionDialog(BindOptionActivity.this, 18, permissions, getResources().getString(R.string.print_permission_camera_tip1), getResources().getString(R.string.print_permission_camera_tip2));
                    } else {
                        intent = new Intent(this, CaptureActivity.class);
                        intent.putExtra("from_page", 5);
                        startActivityForResult(intent, 2);
                    }
                } else {
                    intent = new Intent(this, CaptureActivity.class);
                    intent.putExtra("from_page", 5);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.manual_bind:
                intent = new Intent(this, BindingDeviceActivity.class);
                intent.putExtra("bindInPreview", 5);
                startActivityForResult(intent, 2);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, hence the length check before
        // reading index 0.
        if (requestCode == 18 && grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // A false rationale after a denial means the system will not show the prompt
                // again, so the only way left is the app settings page, reached with code 19.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    PermissionUtils.showSettingsDialog(BindOptionActivity.this, 19, getResources().getString(R.string.setting), getResources().getString(2131624053));
                }
            } else {
                Toast.makeText(BindOptionActivity.this, getResources().getString(R.string.camera_permission_ok), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
