/*
 * Shows the registration choices: back closes the screen, and the email and phone entries open
 * EmailOperateActivity and RegisterActivity, each with requestType 0. One click handler serves all
 * three views by switching on the view id.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;

public class ChooseRegWayActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backButton;
    private RelativeLayout emailRegisterButton, registerButton;

    private void initData() {
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Ids without a case are ignored, so only the three views bound in bindListeners react.
        switch (view.getId()) {
            case R.id.back:
                ChooseRegWayActivity.this.finish();
                break;
            case R.id.email_register:
                intent = new Intent(this, EmailOperateActivity.class);
                intent.putExtra("requestType",0);
                startActivity(intent);
                break;
            case R.id.phone_register:
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("requestType",0);
                startActivity(intent);
                break;
        }
    }

    private void findViews() {
        backButton = findViewById(R.id.back);
        registerButton = findViewById(R.id.phone_register);
        emailRegisterButton = findViewById(R.id.email_register);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        emailRegisterButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_reg_way);
        // findViews must run before bindListeners, which attaches this activity as the click
        // listener to the views it looked up.
        findViews();
        initData();
        bindListeners();

    }


}
