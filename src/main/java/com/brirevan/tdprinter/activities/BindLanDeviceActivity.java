/*
 * Lets the user enter or edit a LAN printer's name, IP address, indicator count, hot-bed or fan
 * state, four temperatures and default camera serial, then stores the record through LanPrinterDao
 * once a TCP connection to port 8080 at that address succeeds. onCreate runs bindViews before
 * readIntent because readIntent writes into the views. In edit mode readIntent takes deviceData
 * from the "data" extra; otherwise it creates a new PrinterInfo. Text values are edited in
 * LanParamsActivity and return through onActivityResult under request codes 1 to 6, or 99 for the
 * camera list. The two choice rows open a LanPrinterParmasWindow popup, whose pick reaches
 * onStringClick and is routed by the static currentParamTarget. deviceData is the single record
 * that both paths update and that saveDevice checks and writes.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.db.LanPrinterDao;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.generator.bean.LanPrinter;
import com.brirevan.tdprinter.views.LanPrinterParmasWindow;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 用来绑定局域网内的打印机
 *
 */

public class BindLanDeviceActivity extends BaseActivity implements View.OnClickListener, ViewItemListener
{

    private LinearLayout backLayout; //返回按钮对应的布局

    private RelativeLayout nameLayout; //名字一栏
    private RelativeLayout addressLayout; //地址一栏

    private RelativeLayout searchLayout; //标识灯数目一栏
    private RelativeLayout stateLayout; //状态一栏

    private RelativeLayout firstParamLayout; //喷头参数布局
    private RelativeLayout secondParamLayout; //热床参数布局
    private RelativeLayout thirdParamLayout; //喷头参数布局
    private RelativeLayout fourthParamLayout; //热床参数布局

    private RelativeLayout snLayout; //序列号布局

    private TextView nameText; //名字
    private TextView addressText; //地址
    private TextView idText; //标识灯数目
    private TextView stateText; //选择热床还是风扇

    private TextView firstParamText; //参数喷头参数
    private TextView secondParamText; //热床参数
    private TextView thirdParamText; //喷头参数
    private TextView fourthParamText; //热床参数
    private TextView snText; //序列号

    private TextView titleText; //标题

    private LinearLayout saveLayout; //保存按钮
    /**
     * The record that onActivityResult and onStringClick update and saveDevice checks and writes;
     * in edit mode it is the object deserialized from the launching intent.
     */
    private PrinterInfo deviceData; //打印机的数据
    /**
     * Taken from the "isEdit" extra. It is passed on to every LanParamsActivity launch, and in
     * saveDevice it skips the duplicate-address check and picks updatePrinter over addPrinter.
     */
    private boolean editMode; //是否编辑模式
    /**
     * Kept in a field so onBackPressed can close an open popup; showParamsWindow replaces it with
     * a new window on each call.
     */
    private LanPrinterParmasWindow paramsWindow; //选择工作参数的对话框
    /**
     * Static, so it is shared by every instance of this activity. 0 sends the popup choice to the
     * indicator count and 1 to the hot-bed or fan state; onClick sets it before the popup opens.
     */
    private static int currentParamTarget; //设置当前正在设置的属性

    /**
     * 读取启动该Activity的数据，编辑状态显示之前的状态；绑定状态空白显示状态
     */
    private void readIntent()
    {
        Intent intent = getIntent();
        // Defaults to false, so an intent without the extra opens the screen in bind mode.
        editMode = intent.getBooleanExtra("isEdit", false);
        if (editMode) {
            // A missing "data" extra gives null here, and bindDeviceData would then throw when it
            // reads data.name.
            deviceData = (PrinterInfo) intent.getSerializableExtra("data");
            bindDeviceData(deviceData);

            titleText.setText(getString(R.string.edit));
            // The save row is shown in both modes, so either mode can reach saveDevice.
            saveLayout.setVisibility(View.VISIBLE);
        } else {
            deviceData = new PrinterInfo();

            titleText.setText(getString(R.string.bind_device));
            saveLayout.setVisibility(View.VISIBLE);

            // Only hints are set, so the text stays empty; saveDevice's length checks on the four
            // temperature texts then catch any value the user never entered.
            nameText.setHint(getString(R.string.empty));
            addressText.setHint(getString(R.string.empty));
            // Indicator count and state start from PrinterInfo's defaults and are shown as real
            // text, because only the popup can change them.
            idText.setText(deviceData.indicatorAmount + "");
            stateText.setText(getString(deviceData.hasHotBed ? R.string.heated_bed : R.string.fan));
            firstParamText.setHint(getString(R.string.empty));
            secondParamText.setHint(getString(R.string.empty));
            thirdParamText.setHint(getString(R.string.empty));
            fourthParamText.setHint(getString(R.string.empty));
            snText.setHint(getString(R.string.empty));
        }
    }

    /**
     * 把数据绑定到控件上进行显示
     */
    private void bindDeviceData(PrinterInfo data)
    {
        // Name and address are shown in full here, while onActivityResult shortens long values for
        // display.
        nameText.setText(data.name);
        addressText.setText(data.ipAddress);
        idText.setText(data.indicatorAmount + ""); //标识灯数目
        stateText.setText(getString(data.hasHotBed ? R.string.heated_bed : R.string.fan));
        // A float joined with "" prints with a decimal point, so 200 shows as "200.0"; the
        // edit-mode save later reads these texts back as strings.
        if ((data.preHeatEtemp + "").length() > 0)
            firstParamText.setText(data.preHeatEtemp + "");
        else {
            deviceData.preHeatEtemp = 200;
            firstParamText.setText(deviceData.preHeatEtemp + "");
        }
        if ((data.preHeatBtemp + "").length() > 0)
            secondParamText.setText(data.preHeatBtemp + "");
        else {
            deviceData.preHeatBtemp = 60;
            secondParamText.setText(deviceData.preHeatBtemp + "");
        }
        if ((data.highHeatEtemp + "").length() > 0)
            thirdParamText.setText(data.highHeatEtemp + "");
        else {
            deviceData.highHeatEtemp = 270;
            thirdParamText.setText(deviceData.highHeatEtemp + "");
        }
        if ((data.highHeatEtemp + "").length() > 0)
            fourthParamText.setText(data.highHeatBtemp + "");
        else {
            deviceData.highHeatBtemp = 150;
            fourthParamText.setText(deviceData.highHeatBtemp + "");
        }

        // The serial is shown only when it is non-null and non-empty; otherwise the empty hint
        // stands in the row.
        if (data.defaultCamSn != null && data.defaultCamSn.length() > 0)
            snText.setText(data.defaultCamSn);
        else
            snText.setHint(getString(R.string.empty));
    }

    /**
     * 绑定界面上的控件
     */
    private void bindViews()
    {
        // Each cast must match the view type declared in activity_lan_device_bind, or
        // findViewById's result throws ClassCastException here.
        backLayout = (LinearLayout) findViewById(R.id.lan_device_bind_back_layout);

        nameLayout = (RelativeLayout) findViewById(R.id.lan_device_bind_name_layout);
        addressLayout = (RelativeLayout) findViewById(R.id.lan_device_bind_address_layout);

        searchLayout = (RelativeLayout) findViewById(R.id.lan_device_search_layout);
        stateLayout = (RelativeLayout) findViewById(R.id.lan_device_state_layout);

        firstParamLayout = (RelativeLayout) findViewById(R.id.first_param_layout);
        secondParamLayout = (RelativeLayout) findViewById(R.id.second_param_layout);
        thirdParamLayout = (RelativeLayout) findViewById(R.id.third_param_layout);
        fourthParamLayout = (RelativeLayout) findViewById(R.id.fourth_param_layout);

        snLayout = (RelativeLayout) findViewById(R.id.lan_camera_layout);

        nameText = (TextView) findViewById(R.id.lan_device_name);
        addressText = (TextView) findViewById(R.id.lan_device_address);
        idText = (TextView) findViewById(R.id.lan_device_id);
        stateText = (TextView) findViewById(R.id.lan_device_state);

        firstParamText = (TextView) findViewById(R.id.lan_first_param_text);
        secondParamText = (TextView) findViewById(R.id.lan_second_param_text);
        thirdParamText = (TextView) findViewById(R.id.lan_third_param_text);
        fourthParamText = (TextView) findViewById(R.id.lan_fourth_param_text);
        snText = (TextView) findViewById(R.id.lan_sn_text);

        titleText = (TextView) findViewById(R.id.lan_device_title);
        // Making the title focusable in touch mode lets onResume's requestFocus move focus onto
        // it. The title also serves as the popup's anchor in showParamsWindow.
        titleText.setFocusable(true);
        titleText.setFocusableInTouchMode(true);

        saveLayout = (LinearLayout) findViewById(R.id.lan_device_save_layout);
    }

    /**
     * 绑定控件的点击事件
     */
    private void setClickListeners()
    {
        // Every row uses this activity as its listener, and onClick tells them apart by view id.
        backLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
        firstParamLayout.setOnClickListener(this);
        secondParamLayout.setOnClickListener(this);
        thirdParamLayout.setOnClickListener(this);
        fourthParamLayout.setOnClickListener(this);
        snLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The order matters: views must be looked up before readIntent writes into them, and
        // listeners are attached only once the data is in place.
        setContentView(R.layout.activity_lan_device_bind);
        bindViews();
        readIntent();
        setClickListeners();
    }

    /**
     * 保存设备
     */
    private void saveDevice()
    {
        // Checks run in a fixed order: name, address, duplicate address (bind mode only), the four
        // temperature texts, then pre-heat against high-heat for extruder and bed. The first check
        // that fails shows a toast and returns with nothing saved.
        Log.i("打印机", deviceData.toString());
        // deviceData.name must be non-null here; in edit mode it comes from the stored record, in
        // bind mode from PrinterInfo's default or the name editor.
        if (deviceData.name.length() == 0) {
            Toast.makeText(BindLanDeviceActivity.this, getResources().getString(R.string.input_device_name), Toast.LENGTH_SHORT).show();
            return;
        }

        if (deviceData.ipAddress.length() == 0) {
            Toast.makeText(BindLanDeviceActivity.this, getResources().getString(R.string.input_address), Toast.LENGTH_SHORT).show();
            return;
        }

        LanPrinterDao dao = new LanPrinterDao(BindLanDeviceActivity.this);
        // The logged-in user's author value becomes the record's userId and is also the key for
        // the duplicate lookup below.
        String userName = AppContext.getInstance().getUser(BindLanDeviceActivity.this).getAuthor();
        deviceData.userId = userName;
        // The lookup is keyed by user and IP. It is skipped in edit mode, so a record being edited
        // can keep its own address without being reported as a duplicate.
        if (dao.isPrinterExist(userName, deviceData.ipAddress) && !editMode) {
            Toast.makeText(BindLanDeviceActivity.this, getResources().getString(R.string.error_device_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        // The displayed texts are checked instead of the fields because in bind mode they stay
        // empty until the user has entered a value.
        if (firstParamText.getText().length() == 0) {
            Toast.makeText(BindLanDeviceActivity.this, getResources().getString(R.string.input_hotbead_param), Toast.LENGTH_SHORT).show();
            return;
        }

        if (secondParamText.getText().length() == 0) {
            Toast.makeText(BindLanDeviceActivity.this, getResources().getString(R.string.input_print_bed_param), Toast.LENGTH_SHORT).show();
            return;
        }

        if (thirdParamText.getText().length() == 0) {
            Toast.makeText(BindLanDeviceActivity.this, getResources().getString(R.string.input_highheat_param), Toast.LENGTH_SHORT).show();
            return;
        }

        if (fourthParamText.getText().length() == 0) {
            Toast.makeText(BindLanDeviceActivity.this, getResources().getString(R.string.input_highheat_bplate_param), Toast.LENGTH_SHORT).show();
            return;
        }

        // Equal values pass. With preHeatEtemp 200 and highHeatEtemp 190 the save stops here; with
        // 200 and 270 it goes on.
        if (deviceData.preHeatEtemp > deviceData.highHeatEtemp) {
            Toast.makeText(BindLanDeviceActivity.this, getResources().getString(R.string.eztemp_wrong_param), Toast.LENGTH_SHORT).show();
            return;
        }

        if (deviceData.preHeatBtemp > deviceData.highHeatBtemp) {
            Toast.makeText(BindLanDeviceActivity.this, getResources().getString(R.string.bpatemp_wrong_param), Toast.LENGTH_SHORT).show();
            return;
        }

        final ProgressDialog progressDialog = DialogFactory.createProgressDialog(BindLanDeviceActivity.this, getResources().getString(R.string.saving), false);
        progressDialog.show();

        // Socket I/O cannot run on Android's main thread, so the reachability check and the
        // database write both happen on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket();
                    // Waits up to 30000 ms, that is 30 seconds, for port 8080. The record is
                    // written only after the connect succeeds; the socket itself carries no data
                    // and is closed after the write.
                    socket.connect(new InetSocketAddress(deviceData.ipAddress, 8080), 30000);
                    if (editMode) {
                        // The edit path builds a new LanPrinter from deviceData, passing the four
                        // temperatures and the camera serial as the strings currently shown, such
                        // as "200.0".
                        new LanPrinterDao(BindLanDeviceActivity.this).updatePrinter(deviceData.id, new LanPrinter(deviceData.id,
                                deviceData.userId, deviceData.name, deviceData.number, deviceData.ipAddress, 8080,
                                deviceData.indicatorAmount, deviceData.hasHotBed, deviceData.printing, true, false, null,
                                firstParamText.getText().toString(), secondParamText.getText().toString(),
                                thirdParamText.getText().toString(), fourthParamText.getText().toString(), snText.getText().toString()));
                    } else {
                        Log.i("shujuku", deviceData.toString());

                        // The bind path stores deviceData as it stands, with the temperatures that
                        // onActivityResult parsed into it.
                        new LanPrinterDao(BindLanDeviceActivity.this).addPrinter(deviceData);
                    }

                    socket.close();

                    // Toasts, dialogs and finish must run on the UI thread. RESULT_OK tells the
                    // caller that a printer was saved.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BindLanDeviceActivity.this,
                                    getResources().getString(R.string.bind_success), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } catch (SocketTimeoutException e) {
                    // Reached when the connect takes longer than the 30 s limit.
                    // SocketTimeoutException and ConnectException both extend IOException, so they
                    // must be caught before the general IOException below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.hide();
                            progressDialog.dismiss();
                            Toast.makeText(BindLanDeviceActivity.this, getResources().getString(R.string.time_out_connect), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (ConnectException e1) {
                    // Reached when the address refuses or cannot take the connection. The screen
                    // stays open so the user can change the address and try again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(BindLanDeviceActivity.this, getResources().getString(R.string.error_cannot_connect_remote_device), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e2) {
                    // Any other I/O failure shows the same cannot-connect message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(BindLanDeviceActivity.this, getResources().getString(R.string.error_cannot_connect_remote_device), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view)
    {
        Intent intent;
        switch (view.getId()) {
            case R.id.lan_device_bind_back_layout:
                finish();
                break;
            case R.id.lan_device_save_layout:
                saveDevice();
                break;
            case R.id.lan_device_bind_name_layout:
                // Rows 1 to 6 each open LanParamsActivity with a label, the current value, the
                // edit flag, and a "returnCode" equal to the request code. onActivityResult
                // handles the result under that same number.
                intent = new Intent(this, LanParamsActivity.class);
                intent.putExtra("paramsName", getString(R.string.lan_device_name));
                // The current value is sent only when non-empty, so on first entry the editor
                // opens without a preset value.
                if (deviceData.name.length() != 0) {
                    intent.putExtra("paramsValue", deviceData.name);
                }
                intent.putExtra("isEdit", editMode);
                intent.putExtra("returnCode", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.lan_device_bind_address_layout:
                intent = new Intent(this, LanParamsActivity.class);
                intent.putExtra("paramsName", getString(R.string.lan_ip_address));
                if (deviceData.ipAddress.length() != 0) {
                    intent.putExtra("paramsValue", deviceData.ipAddress);
                }
                intent.putExtra("isEdit", editMode);
                intent.putExtra("returnCode", 2);
                startActivityForResult(intent, 2);
                break;
            case R.id.first_param_layout:
                intent = new Intent(this, LanParamsActivity.class);
                intent.putExtra("paramsName", getString(R.string.hotbead_temp));
                // The displayed text is sent as it is, and it may be empty in bind mode.
                intent.putExtra("paramsValue", firstParamText.getText().toString());
                intent.putExtra("isEdit", editMode);
                intent.putExtra("returnCode", 3);
                startActivityForResult(intent, 3);
                break;
            case R.id.second_param_layout:
                intent = new Intent(this, LanParamsActivity.class);
                intent.putExtra("paramsName", getString(R.string.plate_temp));
                intent.putExtra("paramsValue", secondParamText.getText().toString());
                intent.putExtra("isEdit", editMode);
                intent.putExtra("returnCode", 4);
                startActivityForResult(intent, 4);
                break;
            case R.id.third_param_layout:
                intent = new Intent(this, LanParamsActivity.class);
                intent.putExtra("paramsName", getString(R.string.high_heat_temp));
                intent.putExtra("paramsValue", thirdParamText.getText().toString());
                intent.putExtra("isEdit", editMode);
                intent.putExtra("returnCode", 5);
                startActivityForResult(intent, 5);
                break;
            case R.id.fourth_param_layout:
                intent = new Intent(this, LanParamsActivity.class);
                intent.putExtra("paramsName", getString(R.string.high_heat_print_temp));
                intent.putExtra("paramsValue", fourthParamText.getText().toString());
                intent.putExtra("isEdit", editMode);
                intent.putExtra("returnCode", 6);
                startActivityForResult(intent, 6);
                break;

            case R.id.lan_camera_layout:
                // Request code 99 returns the chosen camera's serial under "defaultSn".
                intent = new Intent(this, CameraListActivity.class);
                startActivityForResult(intent, 99);
                break;

            case R.id.lan_device_search_layout:
                // The target must be set before the popup opens, because onStringClick reads it
                // later to decide which row the pick belongs to.
                currentParamTarget = 0;
                showParamsWindow(currentParamTarget);
                break;

            case R.id.lan_device_state_layout:
                currentParamTarget = 1;
                showParamsWindow(currentParamTarget);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result without an intent is ignored, and each branch also needs RESULT_OK, so a
        // cancelled editor leaves deviceData unchanged.
        if (data != null) {
            switch (requestCode) {
                case 99:
                    if (resultCode == RESULT_OK) {
                        deviceData.defaultCamSn = data.getStringExtra("defaultSn");
                        Log.i("shujuku", deviceData.defaultCamSn);
                        snText.setText(deviceData.defaultCamSn);
                    }
                    break;
                case 1:
                    if (resultCode == RESULT_OK) {
                        deviceData.name = data.getStringExtra("paramsValue");
                        // Names of 15 or more characters show as their first 12 plus "...", so a
                        // 16-character name displays as 15 characters. The full name stays in
                        // deviceData.
                        nameText.setText(deviceData.name.length() >= 15 ? deviceData.name.substring(0, 12) + "..." : deviceData.name);
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        deviceData.ipAddress = data.getStringExtra("paramsValue");
                        // Addresses of 20 or more characters show as their first 17 plus "...";
                        // the full address stays in deviceData for the socket connect and the
                        // duplicate check.
                        addressText.setText(deviceData.ipAddress.length() >= 20 ? deviceData.ipAddress.substring(0, 17) + "..." : deviceData.ipAddress);
                    }
                    break;
                case 3:
                    if (resultCode == RESULT_OK) {
                        // parseFloat throws NumberFormatException on text that is not a number. A
                        // valid value is shown in float form, so "210" returns as "210.0".
                        deviceData.preHeatEtemp = Float.parseFloat(data.getStringExtra("paramsValue"));
                        firstParamText.setText(deviceData.preHeatEtemp + "");
                    }
                    break;
                case 4:
                    if (resultCode == RESULT_OK) {
                        deviceData.preHeatBtemp = Float.parseFloat(data.getStringExtra("paramsValue"));

                        secondParamText.setText(deviceData.preHeatBtemp + "");
                    }
                    break;
                case 5:
                    if (resultCode == RESULT_OK) {
                        deviceData.highHeatEtemp = Float.parseFloat(data.getStringExtra("paramsValue"));

                        thirdParamText.setText(deviceData.highHeatEtemp + "");
                    }
                    break;
                case 6:
                    if (resultCode == RESULT_OK) {
                        deviceData.highHeatBtemp = Float.parseFloat(data.getStringExtra("paramsValue"));

                        fourthParamText.setText(deviceData.highHeatBtemp + "");
                    }
                    break;
            }
        }
        // The parent handler runs after the local handling, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        // Focus is put on the title on every resume, ahead of the parent's onResume.
        titleText.requestFocus();
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * ViewItemListener's object callback; the popup in this screen reports through onStringClick
     * instead.
     */
    @Override
    public void onObjectClick(View view, Object object, int index)
    {

    }

    /**
     * @param param 选中的参数值，根据当前目标显示到标识灯数目或工作状态上
     * @param index 点击的位置
     */
    @Override
    public void onStringClick(View view, String param, int index)
    {
        // The label and the printer data change together. Targets other than 0 and 1 are ignored.
        switch (currentParamTarget) {
            case 0:
                idText.setText(param);
                // The popup's items for target 0 must be integer strings, or parseInt throws
                // NumberFormatException.
                deviceData.indicatorAmount = Integer.parseInt(param);
                break;
            case 1:
                stateText.setText(param);
                // The first item, index 0, means hot bed and any other item means fan, matching
                // how readIntent and bindDeviceData label hasHotBed.
                deviceData.hasHotBed = index == 0;
                break;
        }
    }

    /**
     * 根据不同的目标，显示不同的参数供用户选择
     */
    private void showParamsWindow(int target)
    {
        // Builds a new window for the target on each call and toggles it against the title bar.
        // The listener routes the user's pick back to onStringClick.
        paramsWindow = new LanPrinterParmasWindow(this, target);
        paramsWindow.toggle(titleText);
        paramsWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_shadow));
        paramsWindow.setParamsListener(this);
    }

    /**
     * 当点击手机系统的返回键时执行的操作
     */
    @Override
    public void onBackPressed()
    {
        // The back key first closes an open popup. Otherwise it finishes the screen without
        // saving.
        if (paramsWindow != null && paramsWindow.isShowing()) {
            paramsWindow.dismiss();
        } else {
            finish();
        }
    }
}
