/*
 * Lets the user bind a printer to the logged-in account by serial number, typed or scanned, plus
 * an alias. Each HttpUtil callback runs on an OkHttp thread and only wraps the reply in a Message.
 * The Message's what code (1 brand info, 2 bind, 3 any failure, 4 user printer list) routes it to
 * messageHandler, which does all view and AppContext updates on the main thread. A brand lookup
 * runs when the serial field loses focus, or on bind when no check mark shows; a successful lookup
 * shows the check mark and sets brandLoaded, which the bind button checks. The first successful
 * bind then fetches the user's printers to choose currentPrinterId before finishing.
 */
package com.brirevan.tdprinter.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.brirevan.tdprinter.scan.CaptureActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingDeviceActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    private ImageView scanButton;
    private LinearLayout backLayout;
    private TextView bindButton;
    private EditText serialNumberInput;
    private EditText aliasInput;

    private TextView errorText;
    private ImageView statusIcon;
    private TextView manufacturerText;
    private TextView typeNameText;
    private ImageView typeImage;

    /**
     * Static, so its value outlives this activity instance and is shared by every instance. Reply
     * code 1 sets it true together with the check mark and false when the server reports failure;
     * the bind button reads it only while statusIcon is visible.
     */
    private static boolean brandLoaded = false;
    /**
     * Passed whole to PermissionUtils; index 0 is the only entry checked with checkSelfPermission.
     */
    private static String[] cameraPermissions = {Manifest.permission.CAMERA};

    /**
     * Kept so that later handlers can read the bindInPreview (5) and fromScanCode (3) extras,
     * which decide the serial prefill and the result returned to the caller.
     */
    private Intent launchIntent;
    private ProgressDialog progressDialog;

    AlertDialog permissionDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);

        launchIntent = getIntent();
        initViews();
        bindListeners();
    }

    private void initViews() {
        scanButton = findViewById(R.id.scan_button);
        serialNumberInput = findViewById(R.id.serial_number_input);
        bindButton = findViewById(R.id.bind_button);
        backLayout = findViewById(R.id.back_layout);
        manufacturerText = findViewById(R.id.manufacturer_text);
        typeNameText = findViewById(R.id.type_name_text);
        aliasInput = findViewById(R.id.device_alias_input);
        statusIcon = findViewById(R.id.status_icon);
        typeImage = findViewById(R.id.type_image);
        errorText = findViewById(R.id.error_text);

        // Only bindPrinter shows this dialog; reply codes 2, 3 and 4 dismiss it, each checking
        // isShowing first.
        progressDialog = DialogFactory.createProgressDialog(this, R.string.comm_loading_grayfont, true);

        // Either launch mode arrives with an already scanned code in codedContent, which becomes
        // the serial; other launches start with an empty field.
        if (launchIntent.getIntExtra("bindInPreview", 0) == 5 || launchIntent.getIntExtra("fromScanCode", 0) == 3) {
            serialNumberInput.setText(launchIntent.getStringExtra("codedContent"));
        }

    }

    private void bindListeners() {
        scanButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // Only focus changes are wired, so a brand lookup fires when the user leaves the serial
        // field, not on each keystroke.
        serialNumberInput.setOnFocusChangeListener(this);
    }

    // 获取打印机基本信息
    private void queryBrandInfo() {
        // An empty serial shows a toast and sends no request; this also happens whenever the field
        // loses focus while empty.
        if (TextUtils.isEmpty(serialNumberInput.getText().toString())) {
            Toast.makeText(BindingDeviceActivity.this, getResources().getString(R.string.enter_serialno), Toast.LENGTH_SHORT).show();
            return;
        }

        String serialNo = serialNumberInput.getText().toString();
        // The serial is appended as typed, e.g. ABC123 gives
        // /mobile/listprinterbrandinfo?printerSerialNumber=ABC123.
        String qStr = "?printerSerialNumber=" + serialNo;
        HttpUtil.getWithLocale("/mobile/listprinterbrandinfo" + qStr, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read here on the OkHttp thread; views can't be touched from
                // this thread, so the text goes to messageHandler as code 1.
                String res = response.body().string();
                Message message = new Message();
                message.obj = res;
                message.what = 1;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Every request in this class reports failure as code 3 with an empty string, so
                // the handler's msg.obj.toString() always has a non-null object.
                Message message = new Message();
                message.obj = "";
                message.what = 3;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * This needs a logged-in user, because AppContext.currentUser is dereferenced. The progress
     * dialog shown here is dismissed by the reply for code 2, 3 or 4.
     */
    private void bindPrinter() {
        String alias = aliasInput.getText().toString();
        String serialNo = serialNumberInput.getText().toString();
        String userId = AppContext.currentUser.getTitle();

        if (progressDialog != null) progressDialog.show();

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // The server receives serial, alias and the current user's title as userId, all as form
        // fields.
        formBodyBuilder.add("printerSerialNumber", serialNo);
        formBodyBuilder.add("printerAlias", alias);
        formBodyBuilder.add("userId", userId);

        HttpUtil.postForm(BindingDeviceActivity.this, formBodyBuilder, "/mobile/bindprinter", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Message message = new Message();
                message.obj = res;
                message.what = 2;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "";
                message.what = 3;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Called only from reply code 2 after the first printer is bound; its reply arrives as code 4.
     */
    private void loadUserPrinters() {
        String userId = AppContext.currentUser.getTitle();
        String queryStr = "?userId=" + userId;
        HttpUtil.getWithLocale("/mobile/listuserbindedprinters" + queryStr, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Message message = new Message();
                message.obj = res;
                message.what = 4;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "";
                message.what = 3;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Created with no Looper argument during construction, so it is tied to the main thread and
     * its handleMessage may update views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is always a String here: the response text, or an empty string for code 3.
            String res = msg.obj.toString();
            Log.i("厂商", res);
            JSONObject jsonObject;
            switch (msg.what) {
                case 1:
                    try {
                        jsonObject = new JSONObject(res);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // For this endpoint rows is a single object, unlike code 4 where it is
                            // an array.
                            JSONObject printerData = jsonObject.getJSONObject("rows");

                            // An empty rows object means the server knows no printer for that
                            // serial: only a toast is shown, with no check mark, and brandLoaded
                            // is left as it was.
                            if (printerData.length() > 0) {
                                if (!printerData.getString("typeImagePath").isEmpty()) {
                                    // A path containing http is used as given; any other path is
                                    // appended to the base URL, e.g. /img/p.png becomes
                                    // HttpUtil.getBaseUrl() + /img/p.png.
                                    if (printerData.getString("typeImagePath").contains("http")) {
                                        AppContext.getImageLoader().displayImage(printerData.getString("typeImagePath"), typeImage);
                                    } else {
                                        AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + printerData.getString("typeImagePath"), typeImage);
                                    }
                                } else {
                                    typeImage.setImageResource(R.mipmap.ic_print_default);
                                }
                                if (!printerData.getString("manufacturerName").isEmpty()) {
                                    manufacturerText.setText(printerData.getString("manufacturerName"));
                                }

                                if (!printerData.getString("typeName").isEmpty()) {
                                    typeNameText.setText(printerData.getString("typeName"));
                                }

                                errorText.setVisibility(View.GONE);
                                statusIcon.setVisibility(View.VISIBLE);
                                statusIcon.setImageResource(R.mipmap.ic_check);
                                // Set only together with the check mark, so the bind button can
                                // take a visible icon plus true as a verified serial.
                                brandLoaded = true;
                            } else {
                                Toast.makeText(BindingDeviceActivity.this, getResources().getString(R.string.invalid_serial_number), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The server's msg is shown both in a toast and in errorText, and
                            // brandLoaded is cleared so a later bind is refused while the icon is
                            // visible.
                            Toast.makeText(BindingDeviceActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(jsonObject.getString("msg"));
                            brandLoaded = false;
                        }
                    } catch (JSONException e) {
                        // A malformed reply or a missing key lands here and is only logged; views
                        // and brandLoaded keep their previous state.
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    try {
                        jsonObject = new JSONObject(res);

                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            // The counter is incremented before testing, e.g. 0 becomes 1 and
                            // takes the first-printer path, while 1 becomes 2 and finishes at
                            // once.
                            AppContext.printerCount++;
                            // With exactly one printer bound, the list is fetched so its first row
                            // can become the current printer; the dialog stays up until reply code
                            // 4 dismisses it.
                            if (AppContext.printerCount == 1) {
                                loadUserPrinters();
                            } else {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(BindingDeviceActivity.this, getResources().getString(R.string.bind_success), Toast.LENGTH_SHORT).show();
                                Log.i("当前打印机数量", AppContext.printerCount + "");
                                // Only bindInPreview launches get RESULT_OK; fromScanCode launches
                                // already received result 1 when the bind button was tapped.
                                if (launchIntent.getIntExtra("bindInPreview", 0) == 5) setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(BindingDeviceActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that does not parse is reported to the user the same way as a
                        // network failure.
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        Toast.makeText(BindingDeviceActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 3:
                    // Shared by all three requests; the isShowing check keeps a brand-lookup
                    // failure, which never showed the dialog, from affecting it.
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    Toast.makeText(BindingDeviceActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    break;

                case 4:
                    try {
                        // Dismissed before parsing, so the dialog closes whether or not the reply
                        // parses.
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        jsonObject = new JSONObject(res);
                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            JSONArray userPrinters = jsonObject.getJSONArray("rows");
                            // The first row's printerId becomes the current printer; an empty rows
                            // array throws JSONException, which is caught below and leaves the
                            // activity open.
                            AppContext.currentPrinterId = userPrinters.getJSONObject(0).getString("printerId");
                            if (launchIntent.getIntExtra("bindInPreview", 0) == 5) setResult(RESULT_OK);
                            Toast.makeText(BindingDeviceActivity.this, getResources().getString(R.string.bind_success), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(BindingDeviceActivity.this, getResources().getString(R.string.load_user_printers_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.scan_button:
                // Below Android 6.0 the camera permission is granted at install, so the scanner
                // opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {

                        // Request code 18 is matched in onRequestPermissionsResult.
                        PermissionUtils.showPermissionDialog(BindingDeviceActivity.this, 18, cameraPermissions, getResources().getString(R.string.need_camera_permission), getResources().getString(R.string.camera_permission_disabled));
                    } else {
                        intent = new Intent(this, CaptureActivity.class);
                        // from_page 4 is passed to CaptureActivity, and request code 0 is matched
                        // in onActivityResult, which reads the SerialNo extra.
                        intent.putExtra("from_page", 4);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    intent = new Intent(this, CaptureActivity.class);
                    intent.putExtra("from_page", 4);
                    startActivityForResult(intent, 0);
                }
                break;

            case R.id.back_layout:
                finish();
                break;

            case R.id.bind_button:
                // Code 3 launches get 1 here, before any validation, so it is already in place
                // whichever path finishes the activity. Code 5 launches get RESULT_OK only once
                // the bind succeeds.
                if (launchIntent.getIntExtra("bindInPreview", 0) == 5) {
                    intent = new Intent();
                } else if (launchIntent.getIntExtra("fromScanCode", 0) == 3) {
                    setResult(1);
                }

                // A visible check mark means a lookup already ran for the current text; the icon
                // is hidden again as soon as the field regains focus.
                if (statusIcon.getVisibility() == View.VISIBLE) {
                    if (!brandLoaded) {
                        Toast.makeText(BindingDeviceActivity.this, getResources().getString(R.string.invalid_serial_number), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // The lookup is asynchronous; the alias check and bindPrinter below run at
                    // once, without waiting for its reply.
                    queryBrandInfo();
                }

                // The alias is required; the serial itself is not checked again at this point.
                if (!TextUtils.isEmpty(aliasInput.getText().toString())) {
                    bindPrinter();
                } else {
                    Toast.makeText(BindingDeviceActivity.this, getResources().getString(R.string.please_input_device_alias), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //在输入框内容改变之前被调用
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //在输入框内容改变时被调用
    }

    @Override
    public void afterTextChanged(Editable s) {
        //在输入框内容改变之后被调用
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus looks the serial up, while gaining focus hides the check mark so an edited
        // serial is not taken as verified.
        if (!hasFocus) {
            queryBrandInfo();
        } else {
            statusIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // setText fires no lookup here; the scanned serial is looked up on the next
                    // focus loss or bind tap.
                    String serialNo = data.getStringExtra("SerialNo");
                    serialNumberInput.setText(serialNo);
                }
            }
        }

        // 相机权限回调
        if (requestCode == 19 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Code 19 comes back from the settings screen; if the permission is still missing, the
            // settings dialog is shown again, otherwise the user is told it was granted.
            if (ContextCompat.checkSelfPermission(this, cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.showSettingsDialog(this, 19, getResources().getString(R.string.camera_permission_setting_message), getResources().getString(R.string.camera_permission_setting_title));
            } else {
                if (permissionDialog != null && permissionDialog.isShowing()) permissionDialog.dismiss();
                Toast.makeText(this, getResources().getString(R.string.got_permissions), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 18 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A cancelled permission request delivers empty arrays, so there is nothing to check.
            if (grantResults.length == 0) return;
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // When rationale is false after a denial, the system will not ask again, so the
                // only way left is the settings screen, reached with code 19; otherwise nothing is
                // shown.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    PermissionUtils.showSettingsDialog(this, 19, getResources().getString(R.string.camera_permission_setting_message), getResources().getString(R.string.camera_permission_setting_title));
                }
            } else {
                // Granting only shows a toast; the scanner opens on the user's next tap on scan.
                Toast.makeText(this, getResources().getString(R.string.got_permissions), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
