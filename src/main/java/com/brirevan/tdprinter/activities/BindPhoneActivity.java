/*
 * Shows whether the current user has a phone bound and opens RegisterActivity with request type 2
 * to bind one or bind a new one. Bound status means a non-empty getEdition value on
 * AppContext.currentUser. onResume reads that value again each time the screen returns, so a
 * change made in RegisterActivity appears once the user comes back.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;

/**
 * 绑定手机界面
 */

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout backLayout;
    private ImageView statusImage;
    private TextView statusText;
    private TextView phoneText;
    private Button actionButton;

    private void bindViews()
    {
        backLayout = (LinearLayout) findViewById(R.id.bind_phone_back_layout);
        statusImage = (ImageView) findViewById(R.id.bindPhoneImage);
        statusText = (TextView) findViewById(R.id.bindPhoneStatusText);
        phoneText = (TextView) findViewById(R.id.bindPhoneNumberText);
        actionButton = (Button) findViewById(R.id.bindPhoneButton);
    }

    private void setClickListeners()
    {
        actionButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        bindViews();
        setClickListeners();
    }

    @Override
    public void onClick(View view)
    {
        Intent intent;
        switch (view.getId()) {
            case R.id.bind_phone_back_layout:
                finish();
                break;
            case R.id.bindPhoneButton:
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("requestType", 2);
                // Tells the register screen whether a phone is already bound, using the same
                // non-empty getEdition test that onResume uses; the ternary yields the condition's
                // own value.
                intent.putExtra("isAreadyBind", !TextUtils.isEmpty(AppContext.currentUser.getEdition()) ?
                        true : false);
                // Started without asking for a result, because onResume refreshes the status when
                // the user returns.
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so a phone bound in the register screen shows on return. Only the
        // bound state is applied; with no phone the layout defaults remain. AppContext.currentUser
        // must be non-null here.
        if (!TextUtils.isEmpty(AppContext.currentUser.getEdition())) {
            statusText.setText(getResources().getString(R.string.yibangding));
            phoneText.setText(AppContext.currentUser.getEdition().toString());
            actionButton.setText(getResources().getString(R.string.reset_bind));
            statusImage.setImageResource(R.drawable.bind_ok);
        }
    }
}
