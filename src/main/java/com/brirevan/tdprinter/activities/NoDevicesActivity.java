/*
 * Shows a screen stating that no 3D printer device is present, with a back button that closes it
 * and a search button that opens BindingDeviceActivity. onCreate sets the layout first, because
 * initViews looks up views in it and initListeners needs those views to be non-null.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;

/**
 * 无打印机界面
 * 功能：
 *      1、需要绑定打印机并选择搜索
 */
public class NoDevicesActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView deviceStatusText,searchButton;

    private void initViews() {
        backButton = findViewById(R.id.img_back);
        deviceStatusText = findViewById(R.id.tv_device_status);
        // The status text is fixed here, and nothing on this screen changes it later.
        deviceStatusText.setText("当前3D打印机设备:无");
        searchButton = findViewById(R.id.tv_searchprinter);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 处理点击事件
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_searchprinter:
                Toast.makeText(this, "搜索打印机", Toast.LENGTH_SHORT).show();
                // This screen is not finished, so it stays on the back stack and pressing back
                // from the binding screen returns here.
                startActivity(new Intent(this, BindingDeviceActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_devices);
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
