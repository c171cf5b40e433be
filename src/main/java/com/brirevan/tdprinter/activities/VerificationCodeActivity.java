/*
 * Verifies a phone number with an SMS code and then continues a flow chosen by the "requestType"
 * extra. onResume registers the SMS SDK event handler and starts a 60-second resend countdown, and
 * onStop stops both. Submitting checks the optional password fields, shows a progress dialog and
 * asks SmsUtils to verify the code. The SDK's submit result then opens ConfigUserItemActivity
 * (type 0) or ResetCodeActivity (type 1). For type 2 it hands the phone to resultHandler, which
 * posts it to "/mobile/update" and, on success, stores the number and opens PersonInfoActivity.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.util.SmsUtils;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.FormBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private LinearLayout backLayout;
    private Button submitButton;

    private TextView countryCodeText;
    private TextView phoneText;
    private EditText codeInput;

    private TextView resendHintText;
    private TextView resendButton;

    private LinearLayout passwordLayout;
    private EditText passwordInput;
    private EditText confirmPasswordInput;

    private ProgressDialog progressDialog;

    private String countryCode;
    private String phone;

    /**
     * Static, so it is shared by every instance and by every countdown thread. The thread checks
     * it only after sending each tick.
     */
    private static boolean stopCountdown;
    private Intent intent;

    /**
     * Bound to the main looper, so the countdown thread can post ticks that change views. msg.what
     * carries the seconds left, and at 0 the hint is replaced by the resend button.
     */
    public Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i("msg", "msg44444");
            // Shows the remaining seconds followed by a fixed hint text.
            resendHintText.setText(msg.what + "秒后可重发");
            if (msg.what == 0) {
                resendHintText.setVisibility(View.GONE);
                resendButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Receives SMS SDK results, possibly off the main thread, which is why the type 2 branch posts
     * to resultHandler instead of making the request itself.
     */
    public EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            Log.i("当前线程名字", Thread.currentThread().getName());
            super.afterEvent(event, result, data);
            switch (event) {
                case SMSSDK.EVENT_GET_VERIFICATION_CODE:
                    if (result == SMSSDK.RESULT_COMPLETE) {

                        Log.i("GET_VERIFICATION_CODE", "secceed");
                    } else {

                        Log.i("GET_VERIFICATION_CODE", "faile");
                    }
                    break;
                case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:
                    // Any submit result, success or not, closes the dialog opened by the submit
                    // click.
                    progressDialog.dismiss();
                    if (result == SMSSDK.RESULT_COMPLETE) {

                        Intent intent;
                        // The intent field is set in onResume, and the local variable of the same
                        // name shadows it here. A missing requestType counts as 0.
                        if (VerificationCodeActivity.this.intent.getIntExtra("requestType", 0) == 0) {
                            intent = new Intent(VerificationCodeActivity.this, ConfigUserItemActivity.class);
                        } else if (VerificationCodeActivity.this.intent.getIntExtra("requestType", 0) == 1) {
                            intent = new Intent(VerificationCodeActivity.this, ResetCodeActivity.class);
                        } else if (VerificationCodeActivity.this.intent.getIntExtra("requestType", 0) == 2) {
                            // A new Message has what 0 by default, so this lands in
                            // resultHandler's case 0 with the phone number in obj.
                            Message msg = new Message();
                            msg.obj = phone;
                            resultHandler.sendMessage(msg);
                            return;
                        } else {
                            // Any requestType other than 0, 1 or 2 does nothing after a successful
                            // verification.
                            return;
                        }
                        intent.putExtra("userPhone", phone);
                        startActivity(intent);
                    } else {

                        Log.i("VERIFICATION_CODE", "faile");
                    }
                    break;
            }
        }
    };

    /**
     * Each call starts a new thread that counts from 60 down to 0. It sleeps one second before
     * each tick, so 60 is shown after 1 second and 0 after 61 seconds.
     */
    private void startCountdown() {
        Log.i("msg", "msg11111");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("msg", "msg22222");
                int i = 60;
                while (i >= 0) {
                    Log.i("msg", "msg33333");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    countdownHandler.sendEmptyMessage(i);
                    // The tick is sent before this check, so one more value can reach the screen
                    // after stopCountdown is set.
                    if (stopCountdown) break;
                    i--;
                }
            }
        }).start();
    }

    private void initViews() {
        // "zone" and "phone" come from the launching intent and are reused for verification,
        // resend and the server update.
        countryCode = getIntent().getStringExtra("zone");
        phone = getIntent().getStringExtra("phone");
        countryCodeText = findViewById(R.id.tv_country_code);
        countryCodeText.setText("+" + countryCode);
        phoneText = findViewById(R.id.tv_phone);
        phoneText.setText(phone);
        codeInput = findViewById(R.id.et_code);
        resendHintText = findViewById(R.id.tv_seconds_later_resend);
        backLayout = findViewById(2131231079);
        submitButton = findViewById(R.id.bt_submit);
        resendButton = findViewById(R.id.tv_resend);
        passwordLayout = findViewById(R.id.ll_password);
        passwordInput = findViewById(R.id.et_password);
        confirmPasswordInput = findViewById(R.id.et_confirm_password);
    }

    private void setListeners() {
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        codeInput.addTextChangedListener(this);
        resendButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(this);
        confirmPasswordInput.addTextChangedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361869);
        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SMSSDK.registerEventHandler(smsEventHandler);
        resendHintText.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.GONE);
        // stopCountdown is static, so it is shared by every instance of this activity. onStop
        // stops the countdown, so each resume starts it again.
        stopCountdown = false;
        startCountdown();
        intent = getIntent();
        if (intent.getIntExtra("requestType", 0) == 2) {
            // For type 2 the submit button gets a different label, since that flow ends with a
            // server update.
            submitButton.setText(getResources().getString(2131624091));
        }
        // A missing isAreadyBind counts as bound. The password section appears only for an unbound
        // account whose current password is empty, and that check needs AppContext.currentUser to be set.
        if (intent.getBooleanExtra("isAreadyBind", true)) {
            passwordLayout.setVisibility(View.GONE);
        } else {
            if (AppContext.currentUser.getPassword().length() == 0) {
                passwordLayout.setVisibility(View.VISIBLE);
            } else {
                passwordLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopCountdown = true;
        SMSSDK.unregisterEventHandler(smsEventHandler);
        // The check's result no longer reaches this screen, so its progress dialog closes too.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131231079:
                finish();
                break;
            case R.id.bt_submit:
                // The password rules apply only when the password section is visible; otherwise
                // the code alone is submitted.
                if (passwordLayout.getVisibility() == View.VISIBLE) {

                    // Accepts 6 to 20 letters, digits or underscores; "abc12" fails as too short.
                    String passwordRegex = "^[a-zA-Z_0-9]{6,20}$";
                    if (!passwordInput.getText().toString().matches(passwordRegex)) {
                        Toast.makeText(this, getResources().getString(2131624086), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                        Toast.makeText(this, getResources().getString(2131624290), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // progressDialog is dismissed in smsEventHandler's submit-event branch, or in onStop.
                progressDialog = DialogFactory.createProgressDialog(VerificationCodeActivity.this,
                        getResources().getString(2131624908), false);
                progressDialog.show();
                SmsUtils.verifySmsCode(countryCode,phone,codeInput.getText().toString());
                break;
            case R.id.tv_resend:
                // Resend sends a new code and restarts the countdown, hiding the resend button
                // until the new count reaches 0.
                SmsUtils.sendSmsCode(phone,countryCode);
                resendButton.setVisibility(View.GONE);
                resendHintText.setVisibility(View.VISIBLE);
                startCountdown();
                Toast.makeText(this, getResources().getString(2131624207), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    // what 0: send the verified phone to the server; what 1: handle the server's reply
    private Handler resultHandler = new Handler() {
        // Created on the main thread with the no-argument constructor, so its messages run on the
        // main thread and can read views and show toasts.
        @Override
        public void handleMessage(Message msg) {
            FormBody.Builder formBuilder;
            switch (msg.what) {
                case 0:
                    // The password field is sent only when the password section is visible,
                    // matching the check done at submit. userId comes from
                    // AppContext.currentUser.getTitle(), so currentUser must be set.
                    if (passwordLayout.getVisibility() == View.GONE) {
                        formBuilder = new FormBody.Builder();
                        formBuilder.add("userId", AppContext.currentUser.getTitle());
                        formBuilder.add("phone", msg.obj.toString());
                    } else {
                        formBuilder = new FormBody.Builder();
                        formBuilder.add("userId", AppContext.currentUser.getTitle());
                        formBuilder.add("phone", msg.obj.toString());
                        formBuilder.add("password", passwordInput.getText().toString());
                    }
                    String url = "/mobile/update";

                    // The IOException override is empty, so a failed request leaves the
                    // dialog-free screen unchanged. The reply is forwarded as what 1 only when
                    // response.isSuccessful() is true.
                    HttpUtil.postForm(VerificationCodeActivity.this, formBuilder, url, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String responseText = response.body().string();
                            if (response.isSuccessful()) {

                                Message msg = new Message();
                                msg.obj = responseText;
                                msg.what = 1;
                                resultHandler.sendMessage(msg);
                            }
                        }
                    });
                    break;
                case 1:
                    JSONObject resultJson = null;
                    try {
                        resultJson = new JSONObject(msg.obj.toString());
                        // On success the phone is stored on currentUser through setEdition and
                        // saved under "telephone" before PersonInfoActivity opens. A failure only
                        // logs the server's "msg" and shows a toast.
                        if (resultJson.getBoolean("success")) {
                            AppContext.currentUser.setEdition(phone);
                            AppContext.getInstance().saveUserInfo(VerificationCodeActivity.this,
                                    "telephone", phone);
                            Toast.makeText(VerificationCodeActivity.this, getResources().getString(2131624323), Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(VerificationCodeActivity.this, PersonInfoActivity.class));
                        } else {

                            Log.i("返回信息", resultJson.getString("msg"));
                            Toast.makeText(VerificationCodeActivity.this, getResources().getString(2131624322), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shared by the code and both password fields, so s is whichever field changed. The button is
     * disabled when the changed field is empty, or when the password section is visible and either
     * password field is empty. Example: typing into the code with the section hidden enables it,
     * and clearing the code disables it again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString() != null) {
            if (passwordLayout.getVisibility() == View.VISIBLE && (passwordInput.getText().toString().length() == 0 || confirmPasswordInput.getText().toString().length() == 0)) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
        if (s.toString().length() == 0) {
            submitButton.setEnabled(false);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
