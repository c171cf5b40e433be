/*
 * Drives a sign-in screen that logs a user in with a typed username and password, or through QQ,
 * WeChat, Sina Weibo or Google+ via ShareSDK. Every path ends in a form POST to "/mobile/login"
 * through HttpUtil. The OkHttp callback for that POST runs off the main thread, so it reports back
 * only by sending a numbered Message to the handler field. The handler turns those codes into
 * toasts and hides the shared progress dialog; on a successful JSON reply it copies the returned
 * profile into AppContext.currentUser, saves it and closes the activity. The static
 * thirdPartyLogin flag must be set before a request starts, because the handler reads it only when
 * the reply arrives, while pending credentials in AppContext are consumed by onNewIntent and wiped
 * by clearInputs.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button and as the TextWatcher for both input fields. The
 * three TextWatcher callbacks are empty, so typing triggers nothing until doLogin runs.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private TextView backButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private TextView loginButton;
    private TextView regWayButton;
    private TextView registerButton;
    private ImageView weiboLoginButton;
    private ImageView wechatLoginButton;
    private ImageView qqLoginButton;
    private ImageView googleLoginButton;
    /**
     * Built once in initViews and reused by every login path. Each path shows it before its
     * request and each handler code dismisses it, so a path that returns early after showing it
     * must dismiss it itself, as the Google branch does.
     */
    private ProgressDialog progressDialog;

    /**
     * Static, so one value is shared by every instance of this activity for the life of the
     * process. Each login path sets it before starting its request, and handler case 1 copies it
     * into currentUser when the reply arrives. A tap on another path before that reply changes the
     * value the handler sees.
     */
    private static boolean thirdPartyLogin = false;

    /**
     * Order matters here: the layout must be set before initViews looks up views, and initViews
     * must run before bindListeners, which attaches listeners to the fields initViews fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        bindListeners();
    }

    /**
     * Runs when an existing instance receives a new intent instead of being created again.
     * Auto-login happens only when both AppContext.pendingUsername and pendingPassword are
     * non-empty; if either is empty the method only logs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (AppContext.pendingUsername.length() != 0 && AppContext.pendingPassword.length() != 0) {
            // Resets the flag so the success handler records a password login, even if an earlier
            // third-party attempt set it to true.
            thirdPartyLogin = false;
            // The pending values are placed in the fields because doLogin reads only the fields,
            // so they pass the same checks as a tap on the login button.
            usernameInput.setText(AppContext.pendingUsername);
            passwordInput.setText(AppContext.pendingPassword);
            doLogin();
        } else {
            Log.i("收不到bundle信息", "yes");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Created on the main thread when the activity object is constructed, so handleMessage runs on
     * that thread and may touch views and show toasts. Codes: 1 carries a server reply body as a
     * String in obj, 4 is an HTTP or network failure, 5 is a user cancel, and 2, 3, 6, 7 and 8 are
     * failures of particular third-party platforms.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 登录
                    Log.i("登录参数", msg.obj.toString());
                    try {
                        // The reply must be a JSON object with a boolean "success". A body that is
                        // not JSON, or one missing that key, throws JSONException and falls to the
                        // catch, which shows the network error toast.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        if (obj.getBoolean("success")) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Clears the pending credentials so a later onNewIntent does not log
                            // in again with them.
                            clearInputs();
                            // Each getString below throws if its key is absent from "info", so one
                            // missing field aborts the whole copy and nothing is saved. Each field
                            // goes through a currentUser setter whose name differs from the key;
                            // for example, "id" goes to setTitle and "username" to setAuthor, and
                            // code reading the user must use the matching getters.
                            JSONObject info = obj.getJSONObject("info");
                            AppContext.currentUser.setTitle(info.getString("id"));
                            AppContext.currentUser.setAuthor(info.getString("username"));
                            AppContext.currentUser.setPublisher(info.getString("cnName"));
                            AppContext.currentUser.setPubDate(info.getString("birthday"));
                            AppContext.currentUser.setEdition(info.getString("phone"));
                            AppContext.currentUser.setLanguage(info.getString("gender"));
                            AppContext.currentUser.setRemark(info.getString("email"));
                            AppContext.currentUser.setCategory(info.getString("smallAvator"));
                            AppContext.currentUser.setCoverUrl(info.getString("bigAvator"));
                            AppContext.currentUser.setSummary(info.getString("area"));
                            AppContext.currentUser.setCode(info.getString("address"));
                            // The flag is read as it stands when the reply arrives, not as it was
                            // when the request was sent.
                            if (thirdPartyLogin) {
                                AppContext.currentUser.setThirdPartyLogin(true);
                            } else {
                                AppContext.currentUser.setThirdPartyLogin(false);
                            }

                            // The filled-in user is saved through AppContext before finish closes
                            // the screen.
                            AppContext.getInstance().saveUserInfo(LoginActivity.this, AppContext.currentUser);
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_success),
                                    Toast.LENGTH_LONG).show();
                            AppContext.loginState = 0;
                            finish();
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(LoginActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure still hides the dialog, so the user is not left waiting.
                        dismissProgress();
                        Toast.makeText(LoginActivity.this,
                                getResources().getString(R.string.network_error),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Sent only by the Weibo onError, when the failing action is the user-info
                // request.
                case 2:// 微博
                    dismissProgress();
                    Toast.makeText(LoginActivity.this, "未添加的测试账户暂时无法使用第三方登录",
                            Toast.LENGTH_SHORT).show();
                    break;
                // Sent by the WeChat listener for both its onError and a failed HTTP call.
                case 3:// 微信
                    dismissProgress();
                    Toast.makeText(
                            LoginActivity.this,
                            getResources().getString(
                                    R.string.wechat_sharing_auth_fail), Toast.LENGTH_SHORT).show();
                    break;
                // Shared by the password, QQ, Weibo and Google paths when the HTTP call fails or
                // returns a non-2xx status.
                case 4:
                    dismissProgress();

                    Toast.makeText(LoginActivity.this,
                            getResources().getString(R.string.network_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                // A cancelled third-party authorization only hides the dialog and shows no toast.
                case 5:
                    dismissProgress();
                    break;
                // Sent by the Weibo onError for any failing action other than the user-info
                // request.
                case 6:
                    dismissProgress();
                    Toast.makeText(
                            LoginActivity.this,
                            getResources().getString(
                                    R.string.weibo_sharing_auth_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    dismissProgress();
                    Toast.makeText(LoginActivity.this,
                            getResources().getString(R.string.qq_login_notice),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    dismissProgress();
                    Toast.makeText(LoginActivity.this,
                            getResources().getString(R.string.google_login_fail),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    dismissProgress();
                    Toast.makeText(
                            LoginActivity.this,
                            "Google+登录成功", Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    };

    /**
     * Clears both the shared pending credentials and the visible fields. It is called before each
     * registration screen opens and before each third-party login, so onNewIntent cannot reuse
     * earlier credentials afterwards.
     */
    private void clearInputs() {
        AppContext.pendingUsername = "";
        AppContext.pendingPassword = "";
        usernameInput.setText("");
        passwordInput.setText("");
    }

    /**
     * Used by every handler code except the success and "success" false branches, which dismiss
     * inline. Dismissing a dialog that is not showing has no effect, so it can be called on any
     * path.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.backButton);
        usernameInput = (EditText) findViewById(R.id.usernameInput);
        passwordInput = (EditText) findViewById(R.id.passwordInput);
        loginButton = (TextView) findViewById(R.id.loginButton);
        regWayButton = (TextView) findViewById(R.id.regWayButton);
        registerButton = (TextView) findViewById(R.id.registerButton);
        weiboLoginButton = (ImageView) findViewById(R.id.weiboLoginButton);
        wechatLoginButton = (ImageView) findViewById(R.id.wechatLoginButton);
        qqLoginButton = (ImageView) findViewById(R.id.qqLoginButton);
        googleLoginButton = (ImageView) findViewById(R.id.googleLoginButton);
        // The dialog is created once, here, with the login_notice text; the last argument is
        // passed to DialogFactory as given.
        progressDialog = DialogFactory.createProgressDialog(this, getResources().getString(R.string.login_notice), false);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        regWayButton.setOnClickListener(this);
        // Both fields register this activity as their TextWatcher, but the callbacks are empty, so
        // typing changes nothing here.
        usernameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        weiboLoginButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        googleLoginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. The four third-party branches follow one order: set thirdPartyLogin,
     * clear the inputs, fetch the ShareSDK platform (returning quietly if it is null), remove its
     * stored account, show the dialog, attach a listener, and call showUser(null), whose result
     * arrives in that listener.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Platform platform;
        switch (v.getId()) {
            case R.id.backButton: // 后退按钮
                finish();
                break;
            case R.id.loginButton:
                // Marks the coming reply as a password login before doLogin validates and sends
                // it.
                thirdPartyLogin = false;
                doLogin();
                break;
            case R.id.regWayButton: // 手机/邮箱注册
                // Both registration buttons clear credentials and pass a "requestType" extra: 0
                // here and 1 for RegisterActivity below.
                intent = new Intent(LoginActivity.this, ChooseRegWayActivity.class);
                clearInputs();
                intent.putExtra("requestType", 0);
                startActivity(intent);
                break;
            case R.id.registerButton: // 注册
                clearInputs();
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("requestType", 1);
                startActivity(intent);
                break;
            case R.id.qqLoginButton:
                thirdPartyLogin = true;
                clearInputs();
                Log.i("qq开始登录", "------qq开始登录");
                platform = ShareSDK.getPlatform(QQ.NAME);
                // The null check comes before the dialog is shown, so returning here leaves no
                // dialog open.
                if (platform == null) {
                    return;
                }
                // removeAccount(true) drops the authorization ShareSDK has stored for QQ, so each
                // tap goes through authorization again instead of reusing an earlier account.
                platform.removeAccount(true);
                platform.SSOSetting(false);

                if (progressDialog != null) {
                    progressDialog.show();
                }
                // The listener is attached before showUser so no result of that call is missed.
                // Its methods hand their outcome to the handler rather than touching views.
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i,
                                           HashMap<String, Object> hashMap) {

                        Log.i("qq登录已可以使用", "成功");
                        // Logs every returned key and value; this runs for every completed action,
                        // not only the user-info one.
                        for (String key : hashMap.keySet()) {
                            Log.i("回复内容详细", "键：" + key + "  值：" + hashMap.get(key));
                        }

                        // Only the user-info action leads to a server login; other completed
                        // actions send no message to the handler.
                        if (i == Platform.ACTION_USER_INFOR) {
                            PlatformDb platDB = platform.getDb();
                            String icon = platDB.getUserIcon();
                            String tencentQq = platDB.getUserId();
                            String username = platDB.getUserName();
                            Log.i("用户信息", "icon： " + platDB.getUserIcon());
                            Log.i("用户信息", "userid： " + platDB.getUserId());
                            Log.i("用户信息", "userid： " + platDB.get("openId"));
                            Log.i("用户信息", "username： " + platDB.getUserName());
                            // The QQ form sends loginType "QQ", the display name as "cnName", the
                            // avatar URL as "smallAvator" and the platform user id as "tencentQq".
                            FormBody.Builder builder = new FormBody.Builder();
                            builder.add("loginType", "QQ").add("cnName",
                                    username).add("smallAvator", icon).add("tencentQq", tencentQq);
                            // This callback runs on an OkHttp worker thread, so it only passes the
                            // body text to the handler. string() reads the body once and closes
                            // it, while a non-2xx response is closed explicitly before code 4 is
                            // sent.
                            HttpUtil.postForm(LoginActivity.this, builder,
                                    "/mobile/login", new Callback() {
                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (response.isSuccessful()) {
                                                Message msg = new Message();
                                                msg.obj = response.body().string();
                                                msg.what = 1;
                                                handler.sendMessage(msg);
                                            } else {
                                                response.close();
                                                handler.sendEmptyMessage(4);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            handler.sendEmptyMessage(4);
                                        }
                                    });

                        }
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable t) {
                        Log.i("qq登陆onError---", t.toString());
                        // Any QQ error maps to code 7, which shows qq_login_notice.
                        handler.sendEmptyMessage(7);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        handler.sendEmptyMessage(5);
                    }
                });
                // Starts the flow; showUser(null) requests the authorized account's own info,
                // which the listener above receives with action ACTION_USER_INFOR.
                platform.showUser(null);

                break;

            case R.id.wechatLoginButton:
                thirdPartyLogin = true;
                clearInputs();
                Log.i("Wechat登录", "----Wechat登录");
                platform = ShareSDK.getPlatform(Wechat.NAME);
                if (platform == null) {
                    return;
                }
                platform.removeAccount(true);
                platform.SSOSetting(false);
                if (progressDialog != null) {
                    progressDialog.show();
                }

                Log.i("wechat等待回复", "setPlatformActionListener");
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i,
                                           HashMap<String, Object> hashMap) {

                        for (String key : hashMap.keySet()) {
                            Log.i("回复内容详细", "键：" + key + "  值：" + hashMap.get(key));
                        }
                        if (i == Platform.ACTION_USER_INFOR) {
                            PlatformDb platDB = platform.getDb();
                            String icon = platDB.getUserIcon();
                            // The WeChat form sends the "unionid" entry from the platform store as
                            // "tencentWeChat", not the value from getUserId.
                            platDB.getUserId();
                            String username = platDB.getUserName();
                            Log.i("用户信息", "icon： " + platDB.getUserIcon());
                            Log.i("用户信息", "userid： " + platDB.get("unionid"));
                            Log.i("用户信息", "userid： " + platDB.getExpiresIn());
                            Log.i("用户信息", "username： " + platDB.getUserName());
                            FormBody.Builder builder = new FormBody.Builder();
                            builder.add("loginType", "WECHAT").add("cnName", username).add(
                                    "smallAvator", icon).add("tencentWeChat", platDB.get("unionid"));
                            HttpUtil.postForm(LoginActivity.this, builder,
                                    "/mobile/login", new Callback() {
                                        // Unlike the other paths, this callback reads and forwards
                                        // the body whatever the HTTP status. A non-2xx reply
                                        // therefore reaches handler case 1 and is parsed as JSON
                                        // there, and a body that is not JSON ends in the network
                                        // error toast.
                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            String loginResult = response.body().string();
                                            Log.i("loginResult", loginResult);
                                            Message msg = new Message();
                                            msg.obj = loginResult;
                                            msg.what = 1;
                                            handler.sendMessage(msg);
                                        }

                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            // A failed WeChat HTTP call sends code 3, the WeChat
                                            // toast, instead of the shared code 4.
                                            handler.sendEmptyMessage(3);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(Platform platform, int i,
                                        Throwable throwable) {
                        Log.i("wechat错误代码onError", "onError");
                        Log.i("wechat显示错误", throwable.toString());
                        Log.i("错误代码", i + "");
                        Log.i("错误代码", throwable + "");
                        throwable.printStackTrace();
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Log.i("wechat取消授权", i + "");
                        handler.sendEmptyMessage(5);
                    }
                });
                platform.showUser(null);

                break;
            case R.id.weiboLoginButton:
                thirdPartyLogin = true;
                clearInputs();
                platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                if (platform == null) {
                    return;
                }
                platform.removeAccount(true);
                platform.SSOSetting(false);
                Log.i("回复内容大小", "aa");
                if (progressDialog != null) {
                    progressDialog.show();
                }
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i,
                                           HashMap<String, Object> hashMap) {
                        Log.i("回复内容大小", hashMap.size() + "");
                        for (String key : hashMap.keySet()) {
                            Log.i("回复内容详细", "键：" + key + "  值：" + hashMap.get(key));
                        }
                        if (i == Platform.ACTION_USER_INFOR) {
                            PlatformDb platDB = platform.getDb();
                            String icon = platDB.getUserIcon();
                            String sinaWeibo = platDB.getUserId();
                            String username = platDB.getUserName();
                            Log.i("用户信息", "icon： " + platDB.getUserIcon());
                            Log.i("用户信息", "userid： " + platDB.getUserId());
                            Log.i("用户信息", "username： " + platDB.getUserName());
                            FormBody.Builder builder = new FormBody.Builder();
                            // The Weibo form uses loginType "WEIBO" and sends the platform user id
                            // as "sinaWeibo".
                            builder.add("loginType", "WEIBO").add("cnName", username).add(
                                    "smallAvator", icon).add("sinaWeibo", sinaWeibo);
                            HttpUtil.postForm(LoginActivity.this, builder,
                                    "/mobile/login", new Callback() {
                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (response.isSuccessful()) {
                                                Message msg = new Message();
                                                msg.obj = response.body().string();
                                                msg.what = 1;
                                                handler.sendMessage(msg);
                                            } else {
                                                response.close();
                                                handler.sendEmptyMessage(4);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            handler.sendEmptyMessage(4);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable t) {
                        // 输出错误日志
                        if (i == Platform.ACTION_USER_INFOR) {
                            Log.i("错误代码", i + "");
                            Log.i("错误代码", t + "");
                            handler.sendEmptyMessage(2);
                            return;
                        }

                        Log.i("错误代码", i + "");
                        Log.i("错误代码", t + "");
                        t.printStackTrace();
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        handler.sendEmptyMessage(5);
                    }
                });
                platform.showUser(null);

                break;
            case R.id.googleLoginButton:
                thirdPartyLogin = true;
                clearInputs();
                platform = ShareSDK.getPlatform(GooglePlus.NAME);
                if (platform == null) {
                    return;
                }
                platform.removeAccount(true);
                platform.SSOSetting(false);
                if (progressDialog != null) {
                    progressDialog.show();
                }

                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i,
                                           HashMap<String, Object> hashMap) {
                        Log.i("google登录已可以使用", "成功");
                        for (String key : hashMap.keySet()) {
                            Log.i("回复内容详细", "键：" + key + "  值：" + hashMap.get(key));
                        }
                        if (i == Platform.ACTION_USER_INFOR) {
                            PlatformDb platDB = platform.getDb();
                            String icon = platDB.getUserIcon();
                            String googlePlus = platDB.getUserId();
                            String username = platDB.getUserName();
                            Log.i("用户信息", "icon： " + platDB.getUserIcon());
                            Log.i("用户信息", "userid： " + platDB.getUserId());
                            Log.i("用户信息", "username： " + platDB.getUserName());

                            FormBody.Builder builder = new FormBody.Builder();
                            // The Google form uses loginType "GOOGLEPLUS" and sends the platform
                            // user id as "googlePlus".
                            builder.add("loginType", "GOOGLEPLUS").add("cnName",
                                    username).add("smallAvator", icon).add("googlePlus", googlePlus);
                            HttpUtil.postForm(LoginActivity.this, builder,
                                    "/mobile/login", new Callback() {
                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (response.isSuccessful()) {
                                                Message msg = new Message();
                                                msg.obj = response.body().string();
                                                msg.what = 1;
                                                handler.sendMessage(msg);
                                            } else {
                                                response.close();
                                                handler.sendEmptyMessage(4);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            handler.sendEmptyMessage(4);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable t) {
                        Log.i("显示错误", "" + t);
                        Log.i("错误代码", "" + i);
                        Log.i("错误代码", "" + t);
                        t.printStackTrace();
                        // Every Google error maps to code 8, the google_login_fail toast.
                        handler.sendEmptyMessage(8);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        handler.sendEmptyMessage(5);
                    }
                });
                // This check runs after the listener is set and the dialog is shown, so the early
                // return must dismiss the dialog itself. When the client is not valid, showUser is
                // never called.
                if (!platform.isClientValid()) {
                    dismissProgress();
                    Toast.makeText(this, getString(R.string.google_client_invalid), Toast.LENGTH_SHORT).show();
                    return;
                }
                platform.showUser(null);

                break;

            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: network
     * availability, both fields non-empty, username format, then password format. The dialog is
     * shown only after all of them pass, so no failed check leaves it open.
     */
    private void doLogin() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_info_inc, Toast.LENGTH_SHORT).show();
            return;
        }

        // The username must be 5 to 15 characters from letters, digits, underscore, @ and dot. For
        // example, "ab_1" (4 characters) fails, "user.name@x" (11 characters) passes, and any
        // space or hyphen fails.
        if (!username.matches("^[a-zA-Z_@.0-9]{5,15}$")) {
            Toast.makeText(this, R.string.username_format_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The password uses the same character set with a length of 6 to 20. For example, "abc12"
        // (5 characters) fails and "secret1" (7 characters) passes.
        if (!password.matches("^[a-zA-Z_@.0-9]{6,20}$")) {
            Toast.makeText(this, R.string.pass_format_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (progressDialog != null) {
            progressDialog.show();
        }
        FormBody.Builder builder = new FormBody.Builder();
        // The typed name is sent as "paramValue" with loginType "NORMAL" to the same endpoint the
        // third-party paths use, so every reply goes through handler case 1.
        builder.add("paramValue", username).add("password", password).add("loginType", "NORMAL");
        HttpUtil.postForm(this, builder,
                "/mobile/login", new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Logging the body object does not read its content, so string() below can
                        // still read the text once.
                        Log.i("返回", response.body().toString());
                        if (response.isSuccessful()) {
                            Message msg = new Message();
                            msg.obj = response.body().string();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            response.close();
                            handler.sendEmptyMessage(4);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A connection failure, like a non-2xx reply, maps to code 4 and the
                        // shared network error toast.
                        handler.sendEmptyMessage(4);
                    }
                });
    }


}
