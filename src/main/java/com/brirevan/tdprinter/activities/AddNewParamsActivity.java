/*
 * Lets the user add a custom value to a print parameter's list and send it to the server.
 * readIntent takes the PrintParams and the slice type from the starting intent; their min and max
 * strings drive both the input hint and validateValue. On confirm, a value that passes validation
 * is posted to /mobile/createcustomsliceparameters. The network callback hands the reply to
 * resultHandler as message 1 with the body or 2 on failure. A reply whose success field is true
 * returns the entered text as "addedData" with RESULT_OK and closes the screen.
 */
package com.brirevan.tdprinter.activities;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.model.PrintParams;
import com.brirevan.tdprinter.net.HttpUtil;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewParamsActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private LinearLayout backLayout;
    private TextView confirmButton, hintErrorText;
    private EditText valueEdit;
    private ImageView clearButton;
    /**
     * Bounds kept as strings, where an empty string means that side has no limit; slicIndex is
     * sent as the form's type field.
     */
    private String maxValue, minValue, slicIndex;

    private Intent intent;

    private PrintParams paramsSetting;

    /**
     * The fields are filled only when the intent carries a "paramsSetting" extra.
     */
    private void readIntent() {
        intent = getIntent();
        if (intent.getSerializableExtra("paramsSetting") == null)
            return;
        this.paramsSetting = (PrintParams) intent.getSerializableExtra("paramsSetting");
        this.slicIndex = intent.getStringExtra("slicIndex");
        maxValue = paramsSetting.getParamsMaxValue();
        minValue = paramsSetting.getParamsMinValue();
    }

    /**
     * Posts userId (the current user's title), printerId, value and type as a form; the log line
     * only records which of these are null.
     */
    private void submitValue(String value) {
        String msg;
        if (AppContext.currentPrinterId == null)
            msg = "printerId isnull";
        else
            msg = "printerId" + AppContext.currentPrinterId;
        Log.i("isNull", msg + (value == null ? " value isnull" : " value" + value)
                + (slicIndex == null ? "slicIndex isnull" : " slicIndex" + slicIndex));
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", AppContext.currentUser.getTitle());
        builder.add("printerId", AppContext.currentPrinterId);
        builder.add("value", value);
        builder.add("type", slicIndex);

        // The reply is forwarded through resultHandler, so the toast and finish in handleMessage
        // run on the handler's thread instead of the callback's.
        HttpUtil.postForm(this, builder, "/mobile/createcustomsliceparameters", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Message msg1 = new Message();
                msg1.obj = res;
                msg1.what = 1;
                resultHandler.sendMessage(msg1);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                resultHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Created as a field, so it is bound to the thread that constructs the activity.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String res = msg.obj.toString();
                    Log.i("newParams", res);
                    try {
                        JSONObject json = new JSONObject(res);
                        // Only a JSON reply whose success field is true counts; false, or a body
                        // that is not JSON, shows the add-failed toast and keeps the screen open.
                        if (json.getBoolean("success")) {
                            Toast.makeText(AddNewParamsActivity.this, getResources().getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // The text is read from the field when the reply arrives, not taken
                            // from the value that was submitted.
                            intent.putExtra("addedData", valueEdit.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }else{
                            Toast.makeText(AddNewParamsActivity.this, getResources().getString(R.string.param_add_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(AddNewParamsActivity.this, getResources().getString(R.string.param_add_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // A network failure shows the offline message and keeps the screen open.
                    Toast.makeText(AddNewParamsActivity.this, getResources().getString(R.string.param_add_failed_do_as_offline), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void initViews() {
        backLayout = findViewById(R.id.add_params_back_layout);
        confirmButton = findViewById(R.id.tv_params_adjust_confirm);
        valueEdit = findViewById(R.id.et_params_value);
        clearButton = findViewById(R.id.iv_clear_input_value);
        hintErrorText = findViewById(R.id.tv_value_error_hint);
        valueEdit.setHint(buildHintText());
    }


    private void setListeners() {
        backLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        valueEdit.addTextChangedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_params);
        readIntent();
        initViews();
        setListeners();
    }

    /**
     * With both bounds empty, the hint ends with the no-limit text. Otherwise it wraps min～max:
     * min "0.1" and max "0.3" give the range text, then "0.1～0.3", then the record-between text.
     * One empty bound leaves that side blank, as in "～5".
     */
    private String buildHintText() {
        String hintText;
        if (minValue.length() == 0 && maxValue.length() == 0) {
            hintText = getResources().getString(R.string.build_in_range) + getString(R.string.no_limit);
        } else {
            hintText = getResources().getString(R.string.build_in_range) + minValue + "～" + maxValue + getResources().getString(R.string.record_between);
        }
        return hintText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Emptying the field clears any earlier error message.
        if (TextUtils.isEmpty(s.toString())) {
            hintErrorText.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_params_back_layout:
                finish();
                break;
            case R.id.iv_clear_input_value:
                valueEdit.setText("");
                break;
            case R.id.tv_params_adjust_confirm:
                String value = valueEdit.getText().toString();
                if (!validateValue(value))
                    break;
                else {
                    submitValue(valueEdit.getText().toString());
                }
                break;
            default:
                break;
        }
    }


    /**
     * Checks run in order: non-empty, number format, duplicate when unbounded, bounds, then
     * duplicate. Each failure writes its message to hintErrorText and returns false.
     */
    public boolean validateValue(String value) {
        String error;
        if (TextUtils.isEmpty(value)) {
            error = getResources().getString(R.string.value_emty);
            hintErrorText.setText(error);
            return false;
        } else if (!value.matches("([1-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9])")) {
            error = getResources().getString(R.string.value_check);
            hintErrorText.setText(error);
            return false;
        } else if (minValue.length() == 0 && maxValue.length() == 0) {
            // Duplicates are matched on the exact text, so "1.5" and "1.50" count as different
            // values.
            if (paramsSetting.getValueList().contains(value)) {
                error = getResources().getString(R.string.cannot_add_again);
                hintErrorText.setText(error);
                return false;
            } else
                return true;
        } else if ((minValue.length() > 0 && Float.parseFloat(value) < Float.parseFloat(minValue)) || (maxValue.length() > 0 && Float.parseFloat(value) > Float.parseFloat(maxValue))) {
            error = getResources().getString(R.string.build_in_range) + minValue + "～" + maxValue + getResources().getString(R.string.record_between);
            hintErrorText.setText(error);
            return false;
        } else {
            if (paramsSetting.getValueList().contains(value)) {
                error = getResources().getString(R.string.cannot_add_again);
                hintErrorText.setText(error);
                return false;
            }else{
                return true;
            }
        }
    }
}
