/*
 * Final registration step: takes a username and password, validates them locally, and posts them
 * to the register endpoint together with a phone number or email passed in the launching Intent.
 * The OkHttp callback runs off the main thread, so it only packs the outcome into a Message.
 * responseHandler then dismisses the progress dialog and, on success, stores the credentials in
 * AppContext and opens LoginActivity. The username, password, phone and email fields are shared by
 * the click handler, the request builder and the handler, so validateInput must run before
 * sendRegisterRequest reads them.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.brirevan.tdprinter.util.FileUtils;
import com.brirevan.tdprinter.util.NetworkUtils;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUserItemActivity extends BaseActivity implements View.OnClickListener {
  
  //    用户名输入框
  private EditText usernameInput;
  //    密码输入框
  private EditText passwordInput;
  //    用户名
  private String username;
  //密码
  private String password;
  //    用户手机号
  private String phone;
  //    用户邮箱
  private String email;
  
  //    返回值操作
  Handler responseHandler = new Handler() {
    // Runs on the thread that created the activity, so UI calls are allowed here. what 0 carries
    // the raw response body; what 1 marks a failed call and only closes the dialog, with no
    // message to the user.
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          String responseData = msg.obj.toString();
          try {
            
            // A body that is not JSON, or that lacks the success key (or msg on failure), throws
            // JSONException and falls into the generic error toast below.
            JSONObject responseJson = new JSONObject(responseData);
            if (progressDialog != null) progressDialog.dismiss();
            if (responseJson.getBoolean("success")) {
              Toast.makeText(ConfigUserItemActivity.this,
                  getResources().getString(R.string.sign_in_sucess), Toast.LENGTH_LONG)
                  .show();
              Log.i("userName", username);
              Intent intent = new Intent(ConfigUserItemActivity.this, LoginActivity.class);
              // Credentials are passed through AppContext statics rather than Intent extras. They
              // are written before startActivity so they are in place when the next activity is
              // created.
              AppContext.pendingUsername = username;
              AppContext.pendingPassword = password;
              startActivity(intent);
              
            } else {
              
              Toast.makeText(ConfigUserItemActivity.this, responseJson.getString("msg"),
                  Toast.LENGTH_LONG)
                  .show();
            }
          } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog != null) progressDialog.dismiss();
            Toast.makeText(ConfigUserItemActivity.this, R.string.failed_error, Toast.LENGTH_SHORT)
                .show();
          }
          break;
        case 1:
          if (progressDialog != null) progressDialog.dismiss();
          break;
      }
    }
  };
  //网络请求进行中的dialog
  private ProgressDialog progressDialog;
  //导航返回
  private LinearLayout backLayout;
  //    当前页面的注册按钮
  private TextView registerButton;
  
  /**
   * contact is the phone number or the email. The phone field, set in onClick, decides which form
   * key it is sent under.
   */
  private void sendRegisterRequest(String url, String contact) {
    // 网络不可用时提示用户并返回
    if (!NetworkUtils.isNetworkAvailable(this)) {
      Toast.makeText(this, R.string.clould_error, Toast.LENGTH_SHORT).show();
      return;
    }
    Log.i("参数", username + contact);
    
    // 创建网络请求动画
    progressDialog = DialogFactory.createProgressDialog(this, R.string.msg_processing, false);
    progressDialog.show();
    
    // 请求参数
    FormBody.Builder formBodyBuilder;
    // Example: launched with a userPhone extra, phone is non-null and the form has username,
    // password and phone. Launched with only an email extra, the third key is email.
    if (phone != null) {
      formBodyBuilder = new FormBody.Builder()
          .add("username", username)
          .add("password", password)
          .add("phone", contact);
    } else {
      formBodyBuilder = new FormBody.Builder()
          .add("username", username)
          .add("password", password)
          .add("email", contact);
    }
    
    // 创建网络请求
    HttpUtil.postForm(this, formBodyBuilder, url, new Callback() {
          @Override
          public void onResponse(Call call, Response response) throws IOException {
            // 请求完成
            String responseData = response.body().string();
            
            // The body is read on the callback thread and posted as a Message, because views may
            // only be touched from responseHandler's thread.
            Message ms = new Message();
            ms.obj = responseData;
            ms.what = 0;
            responseHandler.sendMessage(ms);
          }
          
          @Override
          public void onFailure(Call call, IOException e) {
            responseHandler.sendEmptyMessage(1);
          }
        }
    );
  }
  
  //    验证输入是否合法
  private boolean validateInput() {
    // Copies the field texts into username and password, which the request and the success handler
    // later read. It then checks the rules in order, stops at the first one that fails and shows
    // its toast. Example: "abcd" fails the username pattern's 5-15 length; "abc_12" passes, and
    // then the password must be 6-20 letters, digits, _, @ or dots.
    username = usernameInput.getText().toString();
    password = passwordInput.getText().toString();
    
    boolean canReg;
    int toastMsg;
    
    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
      canReg = false;
      toastMsg = R.string.empty_input;
    } else if (!username.matches("^[a-zA-Z_0-9]{5,15}$")) {
      canReg = false;
      toastMsg = R.string.username_reg;
    } else if (!password.matches("^[a-zA-Z_@.0-9]{6,20}$")) {
      canReg = false;
      toastMsg = R.string.passerwordforreg;
    } else if (FileUtils.containsInvalidChars(password)) {
      canReg = false;
      toastMsg = R.string.invalid_password;
    } else {
      canReg = true;
      toastMsg = 0;
    }
    
    // 为输入不合法时提示用户并返回
    if (!canReg) Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    return canReg;
  }
  
  private void bindViews() {
    backLayout = (LinearLayout) findViewById(R.id.register_back);
    registerButton = (TextView) findViewById(R.id.bt_login);
    usernameInput = (EditText) findViewById(R.id.username);
    passwordInput = (EditText) findViewById(R.id.password);
  }
  
  private void setListeners() {
    backLayout.setOnClickListener(this);
    registerButton.setOnClickListener(this);
  }
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bt_login: {
        // Validation comes first so the username and password fields are current before the
        // request is built.
        if (!validateInput()) return;
        
        // 尝试注册
        phone = getIntent().getStringExtra("userPhone");
        email = getIntent().getStringExtra("email");
        String contact = (phone != null) ? phone : email;
        if (contact == null) return;
        sendRegisterRequest(HttpUtil.getBaseUrl() + "/mobile/register", contact);
      }
      break;
      case R.id.register_back:
        finish();
        break;
    }
  }
  
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.config_user_item_activity);
    bindViews();
    setListeners();
  }
}
