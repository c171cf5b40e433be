/*
 * Hosts a three-tab screen whose bottom bar switches between an index, an equipment-list and a
 * person-center fragment by hiding all of them and showing the one that was tapped, while
 * recoloring the tab icons and labels to match. onCreate builds the views, starts BoardService,
 * wires the tab clicks and adds the three fragments once; later switches reuse them by tag. On
 * each resume it realigns the resource locale with the app's language setting and, until the
 * stored acceptance contains "true", shows a non-cancelable agreement dialog. It also relays
 * READ_PHONE_STATE grant results to one registered callback, and it exits the whole process on a
 * second Back press within two seconds.
 */
package com.brirevan.tdprinter.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.brirevan.tdprinter.util.FileUtils;
import com.brirevan.tdprinter.fragments.EquipmentListFragment;
import com.brirevan.tdprinter.fragments.IndexFragment;
import com.brirevan.tdprinter.fragments.PersonCenterFragment;
import com.brirevan.tdprinter.service.BoardService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds one permission; every check in this class reads it as permissions[0].
     */
    private static String[] permissions = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Public and replaced on every onNewIntent, so it can become null again if a later intent
     * carries no "userinfo" bundle.
     */
    public Bundle userInfo;
    //定义底部标签
    private LinearLayout bottomBar;
    private RelativeLayout indexTab, equipmentTab, personTab;
    private ImageView indexIcon, equipmentIcon, personIcon;
    private TextView indexText, equipmentText, personText;
    private IndexFragment indexFragment;
    private EquipmentListFragment equipmentListFragment;
    private PersonCenterFragment personCenterFragment;
    /**
     * Filled in the order index, equipment, person by initFragments; showTab hides every entry
     * here before showing the chosen one.
     */
    private List<Fragment> fragments = new ArrayList<>(3);
    private FragmentManager fragmentManager;
    /**
     * A transaction can be committed only once, so onClick and onNewIntent each begin a new one
     * and store it here before calling showTab.
     */
    private FragmentTransaction transaction;
    /**
     * A single slot: setPermissionCallback replaces any earlier callback, and both permission
     * paths invoke it only on a grant.
     */
    private PermissionCallback permissionCallback;
    private Intent boardServiceIntent;

    /**
     * Starts at 0, so the first Back press is always more than two seconds after it and only shows
     * the exit warning.
     */
    private long lastBackPressTime = 0;
    //权限异步回调接口

    public interface PermissionCallback {
        /**
         * Invoked from onActivityResult or onRequestPermissionsResult once READ_PHONE_STATE turns
         * out to be granted.
         */
        void onGranted();
    }

    /**
     * If the tag lookup returns null, all three fragments stay hidden but the tab styling still
     * changes. commit() is asynchronous, so the icons and colors update before the fragment switch
     * is applied.
     */
    private void showTab(Fragment fragment, FragmentTransaction transaction, int select) {
        for (Fragment fr : fragments) {
            transaction.hide(fr);
        }
        if (fragment != null)
            transaction.show(fragment);
        transaction.commit();
        updateTabIcons(select);
        updateTabColors(select);
    }


    /**
     * Treats any two non-"CN" countries as the same language: "US" and "GB" return true, while
     * "CN" against "US" returns false and triggers setLocale. An empty value on either side counts
     * as a match, so the locale is left alone.
     */
    private boolean isSameLanguage(String cn, String localcn) {
        if (TextUtils.isEmpty(localcn) || TextUtils.isEmpty(cn)) {
            return true;
        } else if (cn.equals("CN") && localcn.equals("CN")) {
            return true;
        } else if (!cn.equals("CN") && !localcn.equals("CN")) {
            return true;
        }
        return false;
    }

    /**
     * Index 0 of each pair is the unselected white icon and index 1 is the selected blue one. Any
     * id other than the equipment or person tab falls into the last branch and highlights the
     * index tab.
     */
    private void updateTabIcons(int select) {
        int tab_equipment_icon[] = {R.mipmap.equipment_white, R.mipmap.equipment_blue};
        int tab_index_icon[] = {R.mipmap.index_white, R.mipmap.index_blue};
        int tab_person_icon[] = {R.mipmap.person_white, R.mipmap.person_blue};
        if (select == R.id.tab_equipment) {
            equipmentIcon.setImageResource(tab_equipment_icon[1]);
            indexIcon.setImageResource(tab_index_icon[0]);
            personIcon.setImageResource(tab_person_icon[0]);
        } else if (select == R.id.tab_person) {
            equipmentIcon.setImageResource(tab_equipment_icon[0]);
            indexIcon.setImageResource(tab_index_icon[0]);
            personIcon.setImageResource(tab_person_icon[1]);
        } else {
            equipmentIcon.setImageResource(tab_equipment_icon[0]);
            indexIcon.setImageResource(tab_index_icon[1]);
            personIcon.setImageResource(tab_person_icon[0]);
        }
    }

    /**
     * Called from onResume with the country of the current resource locale and the app's stored
     * language.
     */
    private void checkLanguage(String cn, String localcn) {
        Log.i("当前语言aaa", cn + " " + localcn);
        if (!isSameLanguage(cn, localcn)) {
            setLocale();
        }
    }

    /**
     * Uses the same branching as updateTabIcons, so an unknown id highlights the index label.
     */
    private void updateTabColors(int select) {
        if (select == R.id.tab_equipment) {
            equipmentText.setTextColor(getResources().getColor(R.color.main_madel_color));
            indexText.setTextColor(getResources().getColor(R.color.tab_text_normal));
            personText.setTextColor(getResources().getColor(R.color.tab_text_normal));
        } else if (select == R.id.tab_person) {
            equipmentText.setTextColor(getResources().getColor(R.color.tab_text_normal));
            indexText.setTextColor(getResources().getColor(R.color.tab_text_normal));
            personText.setTextColor(getResources().getColor(R.color.main_madel_color));
        } else {
            equipmentText.setTextColor(getResources().getColor(R.color.tab_text_normal));
            indexText.setTextColor(getResources().getColor(R.color.main_madel_color));
            personText.setTextColor(getResources().getColor(R.color.tab_text_normal));
        }
    }

    /**
     * boardServiceIntent is kept so that the Back-press exit path can stop the same service it
     * started here.
     */
    private void initViews() {

        bottomBar = (LinearLayout) findViewById(R.id.bottom);
        equipmentTab = (RelativeLayout) bottomBar.findViewById(R.id.tab_equipment);
        indexTab = (RelativeLayout) bottomBar.findViewById(R.id.tab_index);
        personTab = (RelativeLayout) bottomBar.findViewById(R.id.tab_person);
        equipmentIcon = (ImageView) equipmentTab.findViewById(R.id.tab_equipment_icon);
        indexIcon = (ImageView) indexTab.findViewById(R.id.tab_index_icon);
        personIcon = (ImageView) personTab.findViewById(R.id.tab_person_icon);
        equipmentText = (TextView) findViewById(R.id.equipment_text);
        indexText = (TextView) findViewById(R.id.index_text);
        personText = (TextView) findViewById(R.id.person_text);

        boardServiceIntent = new Intent(MainActivity.this, BoardService.class);
        startService(boardServiceIntent);
    }

    /**
     * All three tabs share this activity's onClick, which tells them apart by view id.
     */
    private void initListeners() {
        equipmentTab.setOnClickListener(this);
        indexTab.setOnClickListener(this);
        personTab.setOnClickListener(this);
    }

    /**
     * This must run after initViews because it colors indexText. All three fragments are added in
     * one transaction, and only the index fragment is visible. Their tags are the keys that
     * onClick and onNewIntent later use with findFragmentByTag. Only the index label is colored
     * here; the icons keep whatever the layout defines.
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        indexFragment = new IndexFragment();
        equipmentListFragment = new EquipmentListFragment();
        personCenterFragment = new PersonCenterFragment();
        fragments.add(indexFragment);
        fragments.add(equipmentListFragment);
        fragments.add(personCenterFragment);
        transaction.add(R.id.content, indexFragment, "indexfragment_tag").show(indexFragment);
        transaction.add(R.id.content, equipmentListFragment, "equipmentlist_tag").hide(equipmentListFragment);
        transaction.add(R.id.content, personCenterFragment, "personcenter_tag").hide(personCenterFragment);
        indexText.setTextColor(getResources().getColor(R.color.main_madel_color));
        transaction.commit();
    }

    /**
     * Any stored language containing "CN" maps to simplified Chinese and everything else maps to
     * English. updateConfiguration changes this activity's Resources in place, so views that were
     * already inflated keep their old text until they load it again.
     */
    private void setLocale() {
        Resources resources;
        Configuration configuration;
        DisplayMetrics dm;
        if (AppContext.getInstance().getLanguage().contains("CN")) {
            resources = MainActivity.this.getResources();//获得res资源对象
            configuration = resources.getConfiguration();//获得设置对象
            dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
            configuration.locale = Locale.SIMPLIFIED_CHINESE; //简体中文//应用用户选择语言
        } else {
            resources = MainActivity.this.getResources();//获得res资源对象
            configuration = resources.getConfiguration();//获得设置对象
            dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
            configuration.locale = Locale.ENGLISH; //英文//应用用户选择语言
        }

        resources.updateConfiguration(configuration, dm);
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    /**
     * Request code 21 is the one passed to PermissionUtils.showSettingsDialog. When control comes
     * back from it, the permission is checked again. If it is still denied, the same dialog is
     * shown again with code 21. If it is granted, a toast appears and the callback fires. Below M
     * nothing is done.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(MainActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.showSettingsDialog(MainActivity.this, 21, getString(R.string.permission_rationale_message), getString(R.string.permission_granted_message));
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.authorization_granted), Toast.LENGTH_SHORT).show();
                    if (permissionCallback != null) {
                        permissionCallback.onGranted();
                    }
                }
            }
        }
    }

    /**
     * Each click begins its own transaction because the one from initFragments has already been
     * committed.
     */
    @Override
    public void onClick(View v) {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.tab_equipment:
                // From M on, AppContext.initEzSdk() is called only when READ_PHONE_STATE is granted. Below
                // M, only AppContext.ezSdkInitialized is checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED && !(AppContext.ezSdkInitialized)) {
                        AppContext.initEzSdk();
                    }

                } else if (!(AppContext.ezSdkInitialized)) {
                    AppContext.initEzSdk();
                }
                showTab(fragmentManager.findFragmentByTag("equipmentlist_tag"), transaction, R.id.tab_equipment);
                break;
            case R.id.tab_index:
                showTab(fragmentManager.findFragmentByTag("indexfragment_tag"), transaction, R.id.tab_index);
                break;
            case R.id.tab_person:
                showTab(fragmentManager.findFragmentByTag("personcenter_tag"), transaction, R.id.tab_person);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come before initListeners and initFragments, since both of those use the
        // views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initListeners();
        initFragments();
        // The activity registers itself in the shared list here and removes itself in onDestroy
        // and in the agreement dialog's disagree button.
        AppContext.mainActivities.add(MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.mainActivities.remove(MainActivity.this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at t=10000 ms shows the warning and records 10000. A press at 11500 is
        // 1500 ms later, which is not over 2000, so it exits. A press at 12500 would instead warn
        // again and record 12500.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2 * 1000) {// 2s内未再次点击才提示
                Toast.makeText(MainActivity.this, getResources().getString(R.string.exit_warn), Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
                return true;
            } else {
                // On exit, the model file directory under external storage is deleted and
                // BoardService is stopped before the process is killed.
                String strFilePath = Environment.getExternalStorageDirectory() + "/3DPrinter/modelfile";
                FileUtils.delete(new File(strFilePath));
                stopService(boardServiceIntent);
                this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);

            }
        }
        // Keys other than Back reach the default handling here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("返回", MainActivity.class.getName() + " onNewIntent");
        super.onNewIntent(intent);
        userInfo = intent.getBundleExtra("userinfo");
        if (null != userInfo) {
            Log.i("userNameMain", userInfo.getString("userName"));
        }
        // When the extra is absent it defaults to false, and the current tab is left unchanged.
        boolean isDownload = intent.getBooleanExtra("isDownload", false);
        // This switches to the equipment tab without the AppContext.initEzSdk() step that a tab click
        // performs. fragmentManager was already set in onCreate.
        if (isDownload) {
            transaction = fragmentManager.beginTransaction();
            showTab(fragmentManager.findFragmentByTag("equipmentlist_tag"), transaction, R.id.tab_equipment);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 20 with a non-empty result is handled, and only grantResults[0] is
        // read.
        if (requestCode == 20 && grantResults.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    // A denial with no rationale to show leads to the settings dialog. Its code 21
                    // brings the outcome back through onActivityResult. A denial that still allows
                    // a rationale does nothing here.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        PermissionUtils.showSettingsDialog(MainActivity.this, 21, getString(R.string.permission_rationale_message), getString(R.string.permission_granted_message));
                    }
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.authorization_granted), Toast.LENGTH_SHORT).show();
                    if (permissionCallback != null) {
                        permissionCallback.onGranted();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        Log.i("MainActivity", "onResume");
        // The locale check runs before super.onResume, so the configuration is updated before the
        // resume work in the base classes.
        checkLanguage(getResources().getConfiguration().locale.getCountry(), AppContext.getInstance().getLanguage());
        super.onResume();
        // This runs on every resume, so while acceptance is missing, a return from
        // DisclaimerActivity opens the dialog again.
        if (!AppContext.getInstance().getAccepted().contains("true")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("声明与条款");
            builder.setMessage("请仔细阅读《用户协议与隐私协议》内容，选择下方\u201C同意并继续\u201D表示您同意协议内容。");
            // Because the dialog cannot be canceled, only its three buttons close it.
            builder.setCancelable(false);
            // 单机监听，跳转界面
            builder.setNeutralButton("阅读协议", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(MainActivity.this, DisclaimerActivity.class);
                    startActivity(intent);
                }
            });

            builder.setNegativeButton("不同意退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // commit() writes synchronously, so the "false" value is stored before the
                    // activity finishes.
                    SharedPreferences settings = getSharedPreferences("ACCEPT", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("ACCEPT", "false");
                    editor.commit();
                    AppContext.mainActivities.remove(MainActivity.this);
                    finish();
                }
            });

            // 单机监听
            builder.setPositiveButton("同意继续", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Stores "true" under the same preferences file and key that the disagree
                    // button uses.
                    SharedPreferences settings = getSharedPreferences("ACCEPT", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("ACCEPT", "true");
                    editor.commit();
                }
            });
            builder.show();
        }
    }

    /**
     * Nothing is put into outState and super is not called, so the fragments are not saved here. A
     * recreated activity therefore gets fresh fragments from initFragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }
}
