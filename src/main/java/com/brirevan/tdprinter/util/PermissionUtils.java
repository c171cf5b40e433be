/*
 * Collects permission arrays, screen measurement helpers and two blocking prompts for runtime
 * permissions. showPermissionDialog leads to the system permission request through ActivityCompat,
 * and the answer arrives in the activity's onRequestPermissionsResult with the same requestCode.
 * showSettingsDialog sends the user to the app's system settings page with startActivityForResult,
 * so the activity sees the return in onActivityResult with that requestCode. Both prompts are
 * non-cancelable, and their cancel buttons only dismiss.
 */
package com.brirevan.tdprinter.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.brirevan.tdprinter.R;

public class PermissionUtils {

    // 需要申请的权限数组
    public static String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    public static String[] PHONE_STATE = new String[]{Manifest.permission.READ_PHONE_STATE};
    /**
     * Phone state plus external storage write, for callers that request both in a single call.
     */
    public static String[] PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display's metrics. widthPixels follows the current rotation, so width
        // and height swap when the device turns.
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
       return width;
    }

    /**
     * 转px的方法
     */
    public static int dpToPx(Context context,float dp){
       // The cast truncates, so 10 dp at density 2.75 is 27.5 px and is returned as 27.
       return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,context.getResources().getDisplayMetrics());
    }

    /**
     * 提示用户到设置中去打开权限
     */
    public static void showSettingsDialog(final Activity activity, final int requestCode, String msg, String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Both dialogs use the same permission_setting and permission_cancel labels; only the
        // action of the positive button differs.
        builder.setPositiveButton(activity.getResources().getString(R.string.permission_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(activity,requestCode);
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.permission_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The back key and outside taps cannot close this dialog, so the user must pick one of its
        // two buttons.
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * 显示请求权限的提示框
     */
    public static void showPermissionDialog(final Activity activity, final int requestCode, final String[] permissions, String msg, String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(activity.getResources().getString(R.string.permission_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is asynchronous: the call returns at once, and the grant results
                // arrive later in the activity's onRequestPermissionsResult with requestCode.
                requestPermissions(activity,requestCode,permissions);
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.permission_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * 打开APP的详情设置,方便用户去设置面板中手动授权
     *
     */
    private static void openAppSettings(Activity activity, int requestCode) {

        Intent intent = new Intent();
        // 跳转到系统设置app详情的地方
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package name is written out rather than taken from the activity, so this opens the
        // settings page of that package only.
        intent.setData(Uri.fromParts("package", "com.brirevan.tdprinter", null));
        // requestCode lets onActivityResult tell this return apart from other results the activity
        // receives.
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * 请求权限
     */
    private static void requestPermissions(Activity activity,int requestCode, String[] permissions) {
        android.support.v4.app.ActivityCompat.requestPermissions(activity,permissions,requestCode);
    }
}
