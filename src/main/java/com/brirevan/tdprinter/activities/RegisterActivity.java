/*
 * Collects a phone number and a country calling code, and asks SmsUtils to send a verification SMS
 * for them. The SMSSDK event handler is registered in onResume and unregistered in onStop. When
 * the get-code event completes, it opens VerificationCodeActivity with the zone, the phone and the
 * launching intent's requestType, plus isAreadyBind when the type is 2. The same requestType picks
 * the heading in onResume, and type 2 swaps the back button for a skip link. A failed event sends
 * message 0 to the handler, which shows an error dialog.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.model.FileItem;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.common.CodeListener;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.util.SmsUtils;
import com.brirevan.tdprinter.views.CountruCodeWindow;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher, CodeListener {

    private LinearLayout backLayout;
    private TextView zoneSelector;
    private TextView zoneText;
    private Button nextButton;
    private EditText phoneEdit;
    private TextView skipText;


    private String phone;
    private String zone;
    private CountruCodeWindow zoneWindow;
    private List<FileItem> zones;
    /**
     * Set in onResume from getIntent(). afterEvent reads requestType and isAreadyBind from it.
     */
    private Intent intent;
    private ProgressDialog progressDialog;


    /**
     * Acts only on the get-verification-code event. On RESULT_COMPLETE it closes the progress
     * dialog and moves to the code screen. Any other result closes the dialog and sends message 0.
     */
    private EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            super.afterEvent(event, result, data);
            Log.i("SMSSDKGET_VERIFICATION", data.toString());
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    progressDialog.dismiss();
                    Intent intent = new Intent(RegisterActivity.this, VerificationCodeActivity.class);
                    intent.putExtra("zone", zone);
                    intent.putExtra("phone", phoneEdit.getText().toString());
                    // requestType values 0, 1 and 2 are copied through unchanged. For any other
                    // value, no requestType extra is added. isAreadyBind defaults to true when the
                    // launching intent lacks it.
                    if (RegisterActivity.this.intent.getIntExtra("requestType", 0) == 0) {
                        intent.putExtra("requestType", 0);
                    } else if (RegisterActivity.this.intent.getIntExtra("requestType", 0) == 1) {
                        intent.putExtra("requestType", 1);
                    } else if (RegisterActivity.this.intent.getIntExtra("requestType", 0) == 2) {
                        intent.putExtra("requestType", 2);
                        if (RegisterActivity.this.intent.getBooleanExtra("isAreadyBind", true)) {
                            intent.putExtra("isAreadyBind", true);
                        } else {
                            intent.putExtra("isAreadyBind", false);
                        }
                    }

                    startActivity(intent);

                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Log.i("GET_VERIFICATION", "faile");
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };

    /**
     * Bound to the thread that creates the activity. The SMS failure path shows its dialog through
     * this handler with message 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                DialogFactory.createSingleButtonDialog(RegisterActivity.this, getResources().getString(R.string.network_error2), null).show();
            }
        }
    };

    /**
     * Must follow findViews, since it reads the selector's text. The default zone is that text
     * without its first character, so "+1" gives "1". Each array entry is split on "*" into a name
     * and a code, for example "Name*+1" gives "Name" and "+1". A language containing "CN" picks
     * the CN array.
     */
    private void initZones() {
        zone = zoneSelector.getText().toString().substring(1);
        zones = new ArrayList<FileItem>();
        String[] print_model_type = null;
        if (AppContext.getInstance().getLanguage().contains("CN")) {
            print_model_type = getResources().getStringArray(R.array.country_code_CN);
        } else {
            print_model_type = getResources().getStringArray(R.array.country_code_EN);
        }
        for (String string : print_model_type) {
            String[] str = string.split("\\*");
            String name = str[0];
            String area = str[1];
            FileItem item = new FileItem(name, area, false);
            zones.add(item);
        }
        zoneWindow = new CountruCodeWindow(this, zones, zoneText);
        zoneWindow.setListener(this);
    }

    private void findViews() {
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        nextButton = (Button) findViewById(R.id.nextButton);
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        zoneText = (TextView) findViewById(R.id.zoneText);
        skipText = (TextView) findViewById(R.id.skipText);
        zoneSelector = (TextView) findViewById(R.id.zoneSelector);
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        skipText.setOnClickListener(this);
        zoneSelector.setOnClickListener(this);
    }

    /**
     * Called by the zone window once a code is chosen. It shows the chosen code and stores it
     * without its first character, matching initZones.
     */
    @Override
    public void onItem(String zoneContry, int position) {
        zoneSelector.setText(zoneContry);
        zone = zoneContry.substring(1);
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d("TAG", "afterTextChanged--------------->");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d("TAG", "beforeTextChanged--------------->");
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.zoneSelector:
                if (zoneWindow != null)
                    zoneWindow.showAt(zoneText);
                break;
            // Sends whatever zone was last stored by initZones or onItem. The result arrives only
            // through eventHandler, and the progress dialog shown here stays until that event or
            // onStop.
            case R.id.nextButton:
            Log.i("区号", zone);
                phone = phoneEdit.getText().toString();
                progressDialog = DialogFactory.createProgressDialog(this, getResources().getString(R.string.codegeting), false);
                progressDialog.show();
                SmsUtils.sendSmsCode(phone, zone);

                break;
            case R.id.skipText:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        findViews();
        initZones();
        bindListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();


        intent = getIntent();
        // Heading choice: 0 is sign-up, 1 is bind, and 2 is the device-kicked-out case, which also
        // hides back and shows skip.
        if (intent.getIntExtra("requestType", 0) == 0) {
            zoneText.setText(getResources().getString(R.string.phone_signup));
        } else if (intent.getIntExtra("requestType", 0) == 1) {
            zoneText.setText(getResources().getString(R.string.bind));

        } else if (intent.getIntExtra("requestType", 0) == 2) {
            zoneText.setText(getResources().getString(R.string.kickout_nonbind_device));
            backLayout.setVisibility(View.INVISIBLE);
            skipText.setVisibility(View.VISIBLE);
        }


        // Registered on every resume and unregistered in onStop. A result that arrives while the
        // screen is stopped reaches no handler here, so onStop also closes the request's progress
        // dialog, and the code can be asked for again on return.
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SMSSDK.unregisterEventHandler(eventHandler);
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * The button ends up enabled for any non-empty text and disabled for empty text. No format or
     * length check is applied to the number.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("TAG", "onTextChanged--------------->");
        if (s.toString() != null) {
            nextButton.setEnabled(true);
        }

        if (s.toString().length() == 0) {
            nextButton.setEnabled(false);
        }
    }
}
