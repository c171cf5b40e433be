/*
 * Lets the signed-in user change their password. A click on the submit button runs the input
 * checks in submitPassword and then posts a form with OkHttp. The OkHttp callback runs off the
 * main thread, so it forwards the reply body, or an empty string on any failure, to
 * responseHandler. The handler closes the progress dialog and shows a toast, and on success it
 * also closes the screen. onTextChanged keeps the submit button enabled only while all three
 * fields hold text.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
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

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private LinearLayout titleBar;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextView submitButton;
    private ImageView clearOldButton;
    private ImageView clearNewButton;
    private ImageView clearConfirmButton;
    /**
     * Created anew by each submitPassword call that passes validation; responseHandler dismisses
     * it, so the handler depends on a request having been started first.
     */
    private ProgressDialog progressDialog;
    /**
     * This Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs on the main thread and may touch views. When msg.obj is the empty string
     * from a failed request, new JSONObject throws, and the catch block shows the same failure
     * toast as a false "success".
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(msg.obj.toString());
                // A reply without a "success" key also throws JSONException and ends in the
                // failure branch.
                boolean success = jsonObj.getBoolean("success");
                if (success) {
                    progressDialog.dismiss();
                    Toast.makeText(ModifyPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(ModifyPasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(ModifyPasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs the checks in order: network, all three fields non-empty, length, character set, then
     * match. The first failing check shows its toast and returns, so no dialog or request is
     * created.
     */
    private void submitPassword() {
        if (!NetworkUtils.isNetworkAvailable(ModifyPasswordActivity.this)) {
            Toast.makeText(ModifyPasswordActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        String oldPwd = oldPasswordInput.getText().toString();
        String newPwd = newPasswordInput.getText().toString();
        String newRePwd = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newRePwd)) {
            Toast.makeText(ModifyPasswordActivity.this, R.string.password_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked before the regex so that a short password gets its own message, even though the
        // regex would also reject it.
        if (newPwd.length() < 6) {
            Toast.makeText(ModifyPasswordActivity.this, R.string.password_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        // Accepts 6 to 20 characters from letters, digits, '_', '@' and '.'. For example "abc@12"
        // passes, "abc 123" fails on the space, and a 21-character password fails here.
        if (!newPwd.matches("^[a-zA-Z_@.0-9]{6,20}$")) {
            Toast.makeText(ModifyPasswordActivity.this, R.string.password_format_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPwd.equals(newRePwd)) {
            Toast.makeText(ModifyPasswordActivity.this, R.string.password_mismatch, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = DialogFactory.createProgressDialog(ModifyPasswordActivity.this, R.string.processDataTips, false);
        progressDialog.show();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", AppContext.currentUser.getTitle());
        builder.add("oldPassword", oldPasswordInput.getText().toString());
        // The confirm field is sent as the new password; it equals the new-password field because
        // of the check above.
        builder.add("newPassword", confirmPasswordInput.getText().toString());
        HttpUtil.postForm(ModifyPasswordActivity.this, builder, "/mobile/updatepassword", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure posts an empty string, which the handler turns into the
                // failure toast and a dismissed dialog.
                responseHandler.obtainMessage(0, "").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status is checked, and it can only be read once.
                String responseStr = response.body().string();
                if (response.isSuccessful()) {
                    Message msg = new Message();
                    msg.obj = responseStr;
                    responseHandler.sendMessage(msg);
                } else {
                    // A non-2xx status takes the same empty-string path as a network failure.
                    responseHandler.obtainMessage(0, "").sendToTarget();
                }
            }
        });
    }

    private void bindViews() {
        titleBar = (LinearLayout) findViewById(R.id.header_bar);
        oldPasswordInput = (EditText) findViewById(R.id.input_old_password);
        newPasswordInput = (EditText) findViewById(R.id.input_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.input_confirm_password);
        submitButton = (TextView) findViewById(R.id.submit_modification_button);
        clearOldButton = (ImageView) findViewById(R.id.clear_old_button);
        clearNewButton = (ImageView) findViewById(R.id.clear_new_button);
        clearConfirmButton = (ImageView) findViewById(R.id.clear_confirm_button);
    }

    /**
     * The activity is the single listener for every click and text change; onClick tells the views
     * apart by id.
     */
    private void setListeners() {
        titleBar.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        clearOldButton.setOnClickListener(this);
        clearNewButton.setOnClickListener(this);
        clearConfirmButton.setOnClickListener(this);
        oldPasswordInput.addTextChangedListener(this);
        newPasswordInput.addTextChangedListener(this);
        confirmPasswordInput.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable paramEditable) {
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the header bar works as a back action.
            case R.id.header_bar: {
                finish();
                break;
            }
            case R.id.clear_old_button: {
                oldPasswordInput.setText("");
                break;
            }
            case R.id.clear_new_button: {
                newPasswordInput.setText("");
                break;
            }
            case R.id.clear_confirm_button: {
                confirmPasswordInput.setText("");
                break;
            }
            case R.id.submit_modification_button:
                submitPassword();
                break;
        }
    }

    /**
     * The layout must be set before bindViews and the views bound before setListeners, or
     * findViewById and the listener calls would get null views.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.modify_password_layout);
        bindViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called for a change in any of the three fields, and re-checks all three each time. For
     * example, clearing only the confirm field disables submit. Until the first edit, the button
     * keeps the enabled state the layout gives it.
     */
    @Override
    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        if (!TextUtils.isEmpty(oldPasswordInput.getText().toString()) &&
                !TextUtils.isEmpty(newPasswordInput.getText().toString()) &&
                !TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

}
