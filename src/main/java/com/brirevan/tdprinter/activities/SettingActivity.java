/*
 * Settings screen that shows the app version, the size of the image loader's disk cache and
 * whether the EZ SDK holds an access token, and routes each row tap to a handler. The EZ SDK is
 * initialized only once the first permission in PermissionUtils.PHONE_STATE is held on Android M
 * and up, so several paths share one flow: request the permission, then initialize, then read the
 * token or open the EZ login page. Request code 20 comes from the update row, 21 from the
 * app-settings dialog and 22 from the resume-time check. A download-complete receiver, registered
 * in initViews and removed in onDestroy, offers to install the downloaded APK.
 */
package com.brirevan.tdprinter.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.common.LogoutTask;
import com.brirevan.tdprinter.db.SliceParamsDao;
import com.brirevan.tdprinter.util.AppInfo;
import com.brirevan.tdprinter.util.AppInfoReader;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.util.EzLoginLauncher;
import com.brirevan.tdprinter.util.FileSizeUtils;
import com.brirevan.tdprinter.util.NetworkUtils;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.videogo.openapi.EZOpenSDK;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backButton;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout networkCheckLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout checkUpdateLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout disclaimerLayout;
    private RelativeLayout languageLayout;
    private TextView logoutButton;
    private TextView versionText;
    private TextView cacheSizeText;
    private TextView loginStatusText;
    private AppInfo versionInfo;

    /**
     * True when the EZ access token is non-null and non-empty; refreshLoginStatus and checkUpdate
     * recompute it each time before it is used.
     */
    private boolean loggedIn = false;
    private String accessToken;
    /**
     * Limits the resume-time permission request to once per activity instance; onResume calls
     * refreshLoginStatus again each time the screen returns, including after the permission dialog
     * closes.
     */
    private boolean phoneStatePrompted = false;

    /**
     * Matches every DownloadManager ACTION_DOWNLOAD_COMPLETE broadcast without checking the
     * download id, so any completed download opens the install prompt while this activity is
     * registered.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            promptInstallUpdate();
        }
    };

    /**
     * Adds up the lengths of the files listed directly in the disk-cache directory, without
     * descending into subfolders. For example, two files of 1024 and 2048 bytes give 3072, which
     * FileSizeUtils.formatSize turns into the label text; a path that is not a directory leaves
     * the size at 0.
     */
    private String computeCacheSize() {
        String result;
        File cacheDir = new File(AppContext.getImageLoader().getDiskCache().getDirectory().getAbsolutePath());
        long size = 0;
        if (cacheDir.isDirectory()) {
            File[] children = cacheDir.listFiles();
            for (File file : children) {
                size += file.length();
            }
        }
        result = FileSizeUtils.formatSize(size);
        return result;
    }

    private void showNetworkStatus() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On confirmation both the disk and memory caches are cleared, and the size is measured again
     * afterwards so the label shows what is left rather than zero by assumption.
     */
    private void confirmClearCache() {
        DialogFactory.createConfirmDialog(this, R.string.clear_cache_hint, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppContext.getImageLoader().clearDiskCache();
                AppContext.getImageLoader().clearMemoryCache();
                String cacheSize = computeCacheSize();
                cacheSizeText.setText(cacheSize);
            }
        }).show();
    }

    /**
     * Runs on every resume. If the SDK is already initialized, it only reads the token. Otherwise,
     * on M and up without the permission, it asks once with code 22 and returns with the label
     * unchanged. The SDK is initialized here only when the permission is held or the device is
     * below M.
     */
    private void refreshLoginStatus() {
        if (AppContext.ezSdkInitialized) {
            accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
            // A null or empty token counts as logged out and clears the status label.
            loggedIn = !(accessToken == null || accessToken.length() == 0);
            if (loggedIn) {
                loginStatusText.setText(R.string.logged_in_status);
            } else {
                loginStatusText.setText("");
            }
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, PermissionUtils.PHONE_STATE[0]) != PackageManager.PERMISSION_GRANTED) {
                if (!phoneStatePrompted) {
                    phoneStatePrompted = true;
                    PermissionUtils.showPermissionDialog(this, 22,
                            PermissionUtils.PHONE_STATE, getString(R.string.check_ezviz_login_permission_message1), getString(R.string.check_ezviz_login_permission_message2));
                }
                return;
            }

        }
        // Reached only with the permission granted or below M; the SDK is initialized before its
        // token is read.
        AppContext.initEzSdk();
        accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
        loggedIn = !(accessToken == null || accessToken.length() == 0);
        if (loggedIn) {
            loginStatusText.setText(R.string.logged_in_status);
        } else {
            loginStatusText.setText("");
        }
    }

    /**
     * Also registers the download receiver, so it must run once per instance to match the single
     * unregisterReceiver in onDestroy.
     */
    private void initViews() {
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        this.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        backButton = (LinearLayout) findViewById(R.id.back_layout);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.clear_cache_layout);
        networkCheckLayout = (RelativeLayout) findViewById(R.id.network_layout);
        languageLayout = (RelativeLayout) findViewById(R.id.language_layout);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
        aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        disclaimerLayout = (RelativeLayout) findViewById(R.id.disclaimer_layout);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.update_layout);
        logoutButton = (TextView) findViewById(R.id.logout_button);
        loginStatusText = (TextView) findViewById(R.id.login_status_text);
        // An empty title on the stored user hides logout. The same title is what
        // StlSettingParamsActivity posts as userId.
        if (TextUtils.isEmpty(AppContext.getInstance().getUser(this).getTitle())) {
            logoutButton.setVisibility(View.GONE);
        }
        versionText = (TextView) findViewById(R.id.version_text);
        cacheSizeText = (TextView) findViewById(R.id.cache_size_text);
        // Kept in a field because promptInstallUpdate later uses its app name for both the dialog
        // text and the APK file name.
        versionInfo = AppInfoReader.getAppInfo(this);
        versionText.setText(versionInfo.getVersionName());
        String cacheSize = computeCacheSize();
        cacheSizeText.setText(cacheSize);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        networkCheckLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        disclaimerLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
    }

    /**
     * Builds the path <external storage>/3DPrinter/download/<appName>.apk and starts the package
     * installer only if that path is an existing, non-empty regular file; otherwise confirming
     * just closes the dialog.
     */
    private void promptInstallUpdate() {
        DialogFactory.createHtmlDialog(this, versionInfo.getAppName() + getString(R.string.download_complete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW);
                String path = Environment.getExternalStorageDirectory() + "/3DPrinter/download" + File.separator + versionInfo.getAppName() + ".apk";
                File file = new File(path);
                if (file.length() > 0 && file.exists() && file.isFile()) {
                    i.setDataAndType(Uri.parse("file://" + path),
                            "application/vnd.android.package-archive");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
        }).show();
    }

    /**
     * On confirmation it clears the user cache and the stored slice parameters, removes the cached
     * avatar image, resets the current user and loginState to 0, and then closes the screen.
     */
    private void confirmLogout() {
        DialogFactory.createConfirmDialog(this, R.string.confirm_logout_page, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppContext.userCache.clear();
                SliceParamsDao paramsDao = new SliceParamsDao(SettingActivity.this);
                paramsDao.deleteAll();
                final ImageLoader loader = AppContext.getImageLoader();
                // Read before clearUser so the disk-cache key comes from the user being logged
                // out.
                final String avatarUrl = AppContext.getInstance().getUser(SettingActivity.this).getCategory();
                AppContext.getInstance().clearUser(SettingActivity.this);
                // Reloaded after clearing so the global current user matches the cleared stored
                // user.
                AppContext.currentUser = AppContext.getInstance().getUser(SettingActivity.this);
                loader.getDiskCache().remove(avatarUrl);
                AppContext.loginState = 0;
                finish();
            }
        }).show(); // 确认注销
    }

    /**
     * Bound to the update row, but it handles EZ login state. With the SDK initialized, a present
     * token leads to a confirm dialog that runs LogoutTask, and no token opens the EZ login page.
     * Without the SDK on M and up and with no permission, it requests the permission with code 20
     * and stops; onRequestPermissionsResult continues from there.
     */
    private void checkUpdate() {
        if (AppContext.ezSdkInitialized) {
            accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
            loggedIn = !(accessToken == null || accessToken.length() == 0);
            if (loggedIn) {
                DialogFactory.createConfirmDialog(this, R.string.confirm_logout_ezviz, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new LogoutTask(SettingActivity.this).execute();
                    }
                }).show(); // 确认退出萤石云平台
            } else {
                EzLoginLauncher.openLoginPage2(this);
            }
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(this, PermissionUtils.PHONE_STATE[0]) != PackageManager.PERMISSION_GRANTED)) {
                PermissionUtils.showPermissionDialog(this, 20,
                        PermissionUtils.PHONE_STATE, getString(R.string.check_ezviz_login_permission_message1), getString(R.string.check_ezviz_login_permission_message2));
                return;
            }
        }
        AppContext.initEzSdk();
        EzLoginLauncher.openLoginPage2(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 21 is the return from the app-settings screen opened by showSettingsDialog. If the
        // permission is still missing, the same dialog is shown again with code 21; once it is
        // granted, this repeats the grant path of onRequestPermissionsResult.
        if (requestCode == 21 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(SettingActivity.this, PermissionUtils.PHONE_STATE[0]) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.showSettingsDialog(this, 21, getString(R.string.read_phone_or_executing_instructions), getString(R.string.permission_application_settings_dialog_title));
            } else {
                Toast.makeText(SettingActivity.this, getResources().
                        getString(R.string.tip_tips), Toast.LENGTH_SHORT).show();
                AppContext.initEzSdk();
                EzLoginLauncher.openLoginPage2(this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.clear_cache_layout:
                confirmClearCache();
                break;
            case R.id.network_layout:
                showNetworkStatus();
                break;
            case R.id.language_layout:
                intent = new Intent(this, LanguageActivity.class);
                startActivity(intent);
                break;
            case R.id.about_layout:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.disclaimer_layout:
                intent = new Intent(this, DisclaimerActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_layout:
                intent = new Intent(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.update_layout:
                checkUpdate();
                break;
            case R.id.logout_button:
                confirmLogout();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initViews();
        setListeners();
        AppContext.activityList.add(this); // 把它添加到已注册的Activity列表里
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Only code 20 is acted on. An empty grantResults array, as when the request is interrupted,
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 20: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // False after a denial with "don't ask again", so the only way forward is
                        // the app-settings dialog, whose return lands in onActivityResult as code
                        // 21; a plain denial does nothing and the user can tap again.
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        if (!showRationale) {
                            PermissionUtils.showSettingsDialog(this, 21, getString(R.string.read_phone_or_executing_instructions), getString(R.string.permission_application_settings_dialog_title));
                        }
                    } else {
                        Toast.makeText(SettingActivity.this, getResources()
                                .getString(R.string.tip_tips), Toast.LENGTH_SHORT).show();
                        AppContext.initEzSdk();
                        EzLoginLauncher.openLoginPage2(this);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here updates the label after returning from the EZ login page, the permission
        // dialog or the settings screen.
        refreshLoginStatus();
    }
}
