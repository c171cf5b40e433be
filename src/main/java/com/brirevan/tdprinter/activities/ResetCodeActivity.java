/*
 * Lets the user set a new password for the phone number passed in the starting intent, by entering
 * it twice and posting it to a reset endpoint. onCreate binds the views, registers the activity as
 * click listener and text watcher, and keeps the intent. The submit button is enabled only while
 * both fields hold text, and submitReset checks the input before showing a progress dialog and
 * sending the form. The HTTP callback does not touch views; it hands the reply body to
 * resultHandler, which reads the JSON "success" flag, closes the dialog and either opens the login
 * screen or shows a failure toast.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.util.NetworkUtils;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetCodeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private EditText passwordEdit, confirmPasswordEdit;
    private ImageView clearPasswordButton, clearConfirmButton;
    private TextView submitButton;
    private LinearLayout backLayout;
    /**
     * Created anew on each submit that passes validation; resultHandler dismisses whichever dialog
     * was assigned last, so it must be set before any request is sent.
     */
    private ProgressDialog progressDialog;

    /**
     * The intent this activity was started with, stored in onCreate; its "userPhone" extra
     * supplies the phone number for the reset form.
     */
    private Intent intent;

    /**
     * Must run after setContentView so findViewById finds the layout's views; bindListeners
     * dereferences these fields and would fail if they were still null.
     */
    private void bindViews() {
        passwordEdit = (EditText) findViewById(/*重设密码输入框*/R.id.edittext_reset_password);
        confirmPasswordEdit = (EditText) findViewById(/*重复密码输入框*/R.id.edittext_reset_password_confirm);
        clearPasswordButton = (ImageView) findViewById(/*清除重设密码按钮*/R.id.imageview_reset_password_clear);
        clearConfirmButton = (ImageView) findViewById(/*清除重复密码按钮*/R.id.imageview_reset_password_confirm_clear);
        submitButton = (TextView) findViewById(/*提交按钮*/R.id.textview_reset_password_submit);
        backLayout = (LinearLayout) findViewById(/*返回外层按钮*/R.id.linearlayout_reset_password_back);
    }

    /**
     * The activity itself is the one click listener for all four controls and dispatches on view
     * id in onClick; as watcher of both fields, an edit to either one re-evaluates the submit
     * button.
     */
    private void bindListeners() {
        clearPasswordButton.setOnClickListener(this);
        clearConfirmButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);
    }

    /**
     * Checks run in order and each failure shows a toast and returns before any dialog or request:
     * network, then both fields non-empty, then length, then equality. Example: "abc12" typed in
     * both fields passes the empty check but stops at length 5 < 6.
     */
    private void submitReset() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_work, Toast.LENGTH_SHORT).show();
            return;
        }
        String password, confirmPassword;
        password = passwordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(password)
                || TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(ResetCodeActivity.this, R.string.password_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first field's length is checked; the equality test below guarantees the confirm
        // field has the same length.
        if (password.length() < 6) {
            Toast.makeText(ResetCodeActivity.this, R.string.password_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(confirmPassword)) {
            Toast.makeText(ResetCodeActivity.this, R.string.password_two_not_eq, Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown before the request so resultHandler always has a dialog to dismiss, whatever the
        // outcome.
        progressDialog = DialogFactory.createProgressDialog(this, R.string.is_submit, false);
        progressDialog.show();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phone", intent.getStringExtra("userPhone"));
        // Read from the confirm field, which at this point equals the password field.
        builder.add("newPassword", confirmPasswordEdit.getText().toString());
        // The callbacks only build a Message for resultHandler; the handler was created on the
        // activity's thread, so its handleMessage runs there and may update views.
        HttpUtil.postForm(this, builder, "/mobile/resetpassword", new
                Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // An empty reply fails to parse, so the handler closes the dialog and
                        // shows the failure.
                        Message message = new Message();
                        message.obj = "";
                        resultHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read once into str, because an OkHttp response body can be
                        // consumed only a single time.
                        String str = response.body().string();
                        Log.i("重置密码返回", str);
                        // A reply with a non-2xx status reuses the failure path, so its body is
                        // dropped and the user sees the reset-failure message.
                        if (response.isSuccessful()) {
                            Message message = new Message();
                            message.obj = str;
                            resultHandler.sendMessage(message);
                        } else {
                            onFailure(call, null);
                        }
                    }
                });
    }

    /**
     * Reads both fields instead of charSequence, since the event may come from either one.
     * Example: password "abc" with an empty confirm field disables submit.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (TextUtils.isEmpty(passwordEdit.getText().toString())
                || TextUtils.isEmpty(confirmPasswordEdit.getText().toString())) {
            submitButton.setEnabled(false);
        } else submitButton.setEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case /*清除密码*/R.id.imageview_reset_password_clear:
                // Setting empty text fires onTextChanged, which disables the submit button.
                passwordEdit.setText("");
                break;
            case /*清除确认密码*/R.id.imageview_reset_password_confirm_clear:
                confirmPasswordEdit.setText("");
                break;
            case /*提交*/R.id.textview_reset_password_submit:
                submitReset();
                break;
            case /*返回*/R.id.linearlayout_reset_password_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, and the intent is kept here for submitReset.
        setContentView(R.layout.activity_reset_password);
        bindViews();
        bindListeners();
        intent = getIntent();
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper. A
     * "success" value of true shows the success toast, opens the login screen and finishes this
     * one, so Back does not return here; false, a missing key (getBoolean throws JSONException) or
     * an unparseable body all close the dialog and show the failure toast.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String requestResult = msg.obj.toString();
            try {
                JSONObject jsonObject = new JSONObject(requestResult);
                if (jsonObject.getBoolean("success")) {
                    progressDialog.dismiss();
                    Toast.makeText(ResetCodeActivity.this, getResources().getString(R.string.is_reset_success), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ResetCodeActivity.this, LoginActivity.class));
                    finish();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(ResetCodeActivity.this, getResources().getString(R.string.is_reset_failure), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(ResetCodeActivity.this, getResources().getString(R.string.is_reset_failure), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
