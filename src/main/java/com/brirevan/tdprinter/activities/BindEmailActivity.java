/*
 * Binds an email to the current user, or replaces the bound one. It sends a verification code to
 * the entered address, runs a 120 second resend countdown, checks the code and posts the email to
 * /mobile/update. A user with no email and no password also sees password fields, and the password
 * is sent along with the email. countdownHandler serves both the countdown ticks (message 0) and
 * the server reply (1 with the body, 2 on failure). canSendCode and countdownFinished are shared
 * by the click handler, the sending thread and that handler, and onDestroy sets countdownFinished
 * to end the ticking.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.util.VerifyUtils;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BindEmailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout, passwordLayout;
    private TextView titleText, sendCodeButton, submitButton;

    private EditText emailEdit, codeEdit, passwordEdit, confirmEdit;

    /**
     * countdownFinished ends the ticking loop of the sending thread; canSendCode blocks a second
     * send while a send or countdown is in progress.
     */
    private boolean countdownFinished = false, canSendCode;
    /**
     * Seconds left before a new code may be requested; reset to 120 whenever the countdown ends or
     * a code is accepted.
     */
    private int countdown = 120;
    private ProgressDialog progressDialog;

    /**
     * Read from the fields on each click; the success branch stores this email.
     */
    private String email, code;

    /**
     * The progress dialog is already showing when this runs, so every early return dismisses it.
     */
    private void submitBinding() {
        FormBody.Builder builder;
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            if (passwordEdit.getText().toString().length() == 0) {
                progressDialog.dismiss();
                Toast.makeText(this, getResources().getString(R.string.please_input_password), Toast.LENGTH_SHORT).show();
                return;
            }
            // The password must be 6 to 20 letters, digits or underscores.
            if (!passwordEdit.getText().toString().matches("^[a-zA-Z_0-9]{6,20}$")) {
                progressDialog.dismiss();
                Toast.makeText(this, getResources().getString(R.string.password_hint), Toast.LENGTH_SHORT).show();
                return;
            }
            if (confirmEdit.getText().toString().length() == 0) {
                progressDialog.dismiss();
                Toast.makeText(this, getResources().getString(R.string.please_confirm_password), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!passwordEdit.getText().toString().equals(confirmEdit.getText().toString())) {
                progressDialog.dismiss();
                Toast.makeText(this, getResources().getString(R.string.check_input), Toast.LENGTH_SHORT).show();
                return;
            }
            builder = new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("email", email);
            // The confirmation text is sent, which equals the password after the check above.
            builder.add("password", confirmEdit.getText().toString());
        } else {
            builder = new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("email", email);
        }
        // The reply goes to countdownHandler, so the dialog and toasts are handled on its thread.
        HttpUtil.postForm(this, builder, "/mobile/update", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Message msg = new Message();
                msg.obj = res;
                msg.what = 1;
                countdownHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                countdownHandler.sendEmptyMessage(2);
            }
        });
    }

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 倒计时
                    Log.i("倒计时", "" + countdown);
                    // Each tick shows the current value and then decrements it. From 120, the
                    // button shows 120s down to 1s, and the 121st tick, about two minutes in,
                    // resets the counter and enables resending.
                    if (countdown > 0) {
                        sendCodeButton.setText(countdown + "s");
                        countdown--;
                    } else {
                        sendCodeButton.setText(getString(R.string.click_resend));
                        countdown = 120;
                        canSendCode = true;
                        // This also stops the sending thread's loop, so no more ticks are posted.
                        countdownFinished = true;
                    }
                    break;
                case 1:
                    progressDialog.dismiss();
                    String res = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(res);
                        if (json.getBoolean("success")) {//绑定成功
                            // The user's remark holds the bound email; it is updated in memory and
                            // saved under "email" before the screen closes.
                            AppContext.currentUser.setRemark(email);
                            AppContext.getInstance().saveUserInfo(BindEmailActivity.this, "email", email);
                            Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {// 绑定失败
                            // On failure the server's msg text is shown as is.
                            Toast.makeText(BindEmailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.failed_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2: // 请求失败
                    progressDialog.dismiss();
                    Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.failed_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void initData() {
        // An empty remark means no email is bound yet, and the password fields appear only if the
        // user also has no password. Otherwise the title switches to rebind and the current email
        // is prefilled.
        if (AppContext.currentUser.getRemark().length() == 0) {
            if (AppContext.currentUser.getPassword().length() == 0)
                passwordLayout.setVisibility(View.VISIBLE);
            else
                passwordLayout.setVisibility(View.GONE);
        } else {
            titleText.setText(getString(R.string.rebind_email));
            emailEdit.setText(AppContext.currentUser.getRemark());
            passwordLayout.setVisibility(View.GONE);
        }
        canSendCode = true;
        // Created here so that onClick can show it for the bind request.
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.submmiting), true);
    }

    private void initViews() {
        backLayout = findViewById(R.id.back_layout);
        titleText = findViewById(R.id.tv_bind_email_title);
        emailEdit = findViewById(R.id.et_bind_email);
        codeEdit = findViewById(R.id.et_verification_code);
        sendCodeButton = findViewById(R.id.bt_send_verification);
        passwordLayout = findViewById(R.id.ll_bind_pass_word);
        passwordEdit = findViewById(R.id.et_pass_word);
        confirmEdit = findViewById(R.id.et_confirm_pass_word);
        submitButton = findViewById(R.id.bt_bind_email);
    }

    private void setListeners() {
        backLayout.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        initViews();
        initData();
        setListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout: // 返回
                finish();
                break;
            case R.id.bt_send_verification: // 发送验证码
                email = emailEdit.getText().toString();
                // canSendCode is cleared before the send starts, so taps during the countdown do
                // nothing. It is set back when the format check fails or the send throws.
                if (canSendCode && !VerifyUtils.checkPassword(this, email)) {
                    Log.i("进入", email);
                    countdownFinished = false;
                    canSendCode = false;
                    if (VerifyUtils.checkEmailFormat(email, this)) {
                        // The code email is sent off the main thread, and the same thread then
                        // posts a tick every second until countdownFinished is set.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    VerifyUtils.sendVerificationEmail(email, getString(R.string.bind_email), 2, BindEmailActivity.this);
                                    while (!countdownFinished) {
                                        countdownHandler.sendEmptyMessage(0);
                                        Thread.sleep(1000L);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            canSendCode = true;
                                            Toast.makeText(BindEmailActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        canSendCode = true;
                    }
                }
                break;
            case R.id.bt_bind_email:
                // The dialog is shown first, so each exit below that does not go on to
                // submitBinding dismisses it.
                if (progressDialog != null)
                    progressDialog.show();
                code = codeEdit.getText().toString();
                email = emailEdit.getText().toString();
                if (!VerifyUtils.checkEmailFormat(email, BindEmailActivity.this)) {
                    progressDialog.dismiss();
                    break;
                }
                if (code.length() == 0) {
                    progressDialog.dismiss();
                    Toast.makeText(this, getString(R.string.enter_verification_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                // On a valid code the countdown is stopped: the flag ends the loop, removeMessages
                // drops ticks already queued, and the counter and button are reset before
                // submitting.
                if (VerifyUtils.checkVerificationCode(BindEmailActivity.this, code)) {
                    countdownFinished = true;
                    countdownHandler.removeMessages(0);
                    countdown = 120;
                    canSendCode = true;
                    sendCodeButton.setText(getString(R.string.click_resend));
                    submitBinding();
                }else {
                    progressDialog.dismiss();
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets a running countdown thread leave its loop after its current one second sleep.
        countdownFinished = true;
    }
}
