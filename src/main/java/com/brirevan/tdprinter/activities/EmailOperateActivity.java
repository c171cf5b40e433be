/*
 * Email verification step before registration: the user enters an address and requests a code, and
 * a correct code leads to ConfigUserItemActivity with the address as the email extra. Sending runs
 * on a worker thread that, after the send call returns, posts one tick per second to
 * countdownHandler until countdownFinished is set. canSend blocks repeated sends while a send or
 * countdown is in progress. It is cleared when a send starts and restored by a bad address, a
 * failed send or the end of the countdown. The handler, a correct code and onDestroy each set
 * countdownFinished to stop the loop.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.util.VerifyUtils;

public class EmailOperateActivity extends BaseActivity implements View.OnClickListener {
    //    返回布局
    private LinearLayout backLayout;
    private EditText emailInput;
    private EditText codeInput;
    //    发送验证码按钮
    private TextView sendCodeButton;
    //    下一步按钮
    private TextView confirmButton;

    //    邮箱号，验证码
    private String email;
    private String code;
    //    是否可以发送验证码
    private boolean canSend;
    //    是否结束计时
    private boolean countdownFinished = false;
    //    倒计时时长
    private int secondsLeft = 2 * 60;

    private void enableSend() {
        canSend = true;
    }

    //    获取验证码的倒计时
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                Log.i("倒计时", secondsLeft + "");
                if (secondsLeft > 0) {
                    sendCodeButton.setText(secondsLeft + "s");
                    secondsLeft--;
                } else {
                    sendCodeButton.setText(getString((R.string.getCode)));
                    secondsLeft = 2 * 60;
                    enableSend();
                    countdownFinished = true;
                }
            }
        }
    };

    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        emailInput = (EditText) findViewById(R.id.email_input);
        codeInput = (EditText) findViewById(R.id.code_input);
        sendCodeButton = (TextView) findViewById(R.id.sendCode_button);
        confirmButton = (TextView) findViewById(R.id.confirm_button);
    }

    private void setListeners() {
        backLayout.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.sendCode_button: {
                if (canSend) {
                    // The flag is reset before the thread starts; otherwise a new loop would exit
                    // at once after a previous countdown had ended.
                    countdownFinished = false;
                    canSend = false;
                    email = emailInput.getText().toString();
                    // A malformed address restores sending immediately, without starting a thread.
                    if (!VerifyUtils.checkEmailFormat(email, this)) {
                        enableSend();
                        break;
                    }
                    // 发送验证邮件并开始倒计时
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The countdown starts only after this call returns. If it
                                // throws, no ticks are sent and sending is allowed again.
                                VerifyUtils.sendVerificationEmail(email, getString(R.string.email_regbody), 1, EmailOperateActivity.this);
                                while (!countdownFinished) {
                                    countdownHandler.sendEmptyMessage(0);
                                    Thread.sleep(1000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        enableSend();
                                        Toast.makeText(EmailOperateActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();

                }
            }
            break;
            case R.id.confirm_button: {
                code = codeInput.getText().toString();
                email = emailInput.getText().toString();
                if (!VerifyUtils.checkEmailFormat(email, this)) break;
                if (code.length() == 0) {
                    Toast.makeText(this, getString(R.string.empty_code), Toast.LENGTH_SHORT).show();
                    return;
                } else if (VerifyUtils.checkVerificationCode(this, code)) {
                    countdownFinished = true;
                    sendCodeButton.setText(getString(R.string.getCode));
                    Intent intent = new Intent(this, ConfigUserItemActivity.class);
                    intent.putExtra("email", email);
                    startActivity(intent);
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_operate_activity);
        bindViews();
        // canSend defaults to false, so this call is what makes the first send possible.
        enableSend();
        setListeners();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Stops the worker loop so it no longer posts ticks after the screen is gone.
        countdownFinished = true;
    }
}
