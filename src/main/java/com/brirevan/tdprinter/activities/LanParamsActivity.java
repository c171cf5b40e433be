/*
 * Edits one named parameter value passed in by the caller and hands it back as an activity result.
 * The caller supplies paramsName, paramsValue and returnCode extras. onCreate binds the views
 * first, then getDataIntent fills them and addListener attaches the handlers. Typing shows or
 * hides the clear icon. Confirm validates by returnCode: codes 3 to 6 need a number in a bounded
 * range, rounded to one decimal, while any other code accepts non-empty text, and code 1 also
 * needs fewer than 20 characters. A failed check shows an error and keeps the page open; a passing
 * value is set as an OK result and the activity finishes.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;

public class LanParamsActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private LinearLayout backLayout,confirmLayout;
    private TextView nameText,errorText;
    private EditText valueEdit;
    private ImageView clearIcon;
    /**
     * Launching intent, kept so onClick can read returnCode when confirm is pressed.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_params);
        initViews();
        // Must run after initViews because it writes into the bound views.
        getDataIntent();
        addListener();
    }

    private void initViews() {
        backLayout = findViewById(R.id.back_layout);
        confirmLayout = findViewById(R.id.confirm_layout);
        nameText = findViewById(R.id.name_text);
        valueEdit = findViewById(R.id.value_edit);
        clearIcon = findViewById(R.id.clear_icon);
        errorText = findViewById(R.id.error_text);
    }

    private void getDataIntent() {
        intent = getIntent();
        if(null != intent){
            nameText.setText(intent.getStringExtra("paramsName"));
            // A missing paramsValue leaves the field empty and hides the clear icon; an empty
            // string also ends with the icon hidden.
            if(null != intent.getStringExtra("paramsValue")){
                valueEdit.setText(intent.getStringExtra("paramsValue"));
                if(intent.getStringExtra("paramsValue").length() > 0){
                    clearIcon.setVisibility(View.VISIBLE);
                }else{
                    clearIcon.setVisibility(View.GONE);
                }
            }else{
                clearIcon.setVisibility(View.GONE);
            }
            intent.getBooleanExtra("isEdit",false);
        }
        // The error line stays hidden until a confirm attempt fails.
        errorText.setVisibility(View.GONE);
    }

    private void addListener() {
        backLayout.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        // The activity is its own TextWatcher, so onTextChanged also runs for programmatic setText
        // calls, including the clear action.
        valueEdit.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int count) {
        if(text.length() > 0){
            clearIcon.setVisibility(View.VISIBLE);
        }else{
            clearIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_layout) {
            finish();
        } else if (viewId == R.id.confirm_layout) {
            // on a validation error the page stays open and shows the message
            if(intent.getIntExtra("returnCode",0) >= 3 && intent.getIntExtra("returnCode",0) <= 6){
                if(valueEdit.getText().toString().length() == 0){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.param_null_error));
                    return;
                }else if(!valueEdit.getText().toString().matches("^[-+]?\\d+(\\.\\d+)?$")){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.baud_rate_error));
                    return;
                }else{
                    float showValues = Float.parseFloat(valueEdit.getText().toString());
                    // Codes 3 and 5 allow 0 to 270 inclusive; codes 4 and 6 fall to the else
                    // branch and allow 0 to 150.
                    if(intent.getIntExtra("returnCode",0) == 3 || intent.getIntExtra("returnCode",0) == 5){
                        if(showValues < 0 || showValues > 270){
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(getString(R.string.threshold_angle_error));
                            return;
                        }else{
                            errorText.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            // The value is rounded from the text, so an input of "270" comes back
                            // as "270.0".
                            intent.putExtra("paramsValue", roundToOneDecimal(valueEdit.getText().toString()));
                            setResult(RESULT_OK, intent);
                        }
                    }else{
                        if(showValues < 0 || showValues > 150){
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(getString(R.string.threshold_error));
                            return;
                        }else{
                            errorText.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            intent.putExtra("paramsValue", roundToOneDecimal(valueEdit.getText().toString()));
                            setResult(RESULT_OK, intent);
                        }
                    }
                }
            }else{
                if(valueEdit.getText().toString().length() == 0){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.param_null_error));
                    return;
                }else if(valueEdit.getText().toString().length() >= 20 && intent.getIntExtra("returnCode",0) == 1){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.name_max_error));
                    return;
                }else{
                    errorText.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    // Non-numeric codes return the text exactly as typed, with no trimming.
                    intent.putExtra("paramsValue", valueEdit.getText().toString());
                    setResult(RESULT_OK, intent);
                }
            }
            // Reached only when no check returned early, so a result has always been set by this
            // point.
            finish();
        } else if (viewId == R.id.clear_icon) {
            // Setting empty text fires onTextChanged, which hides the clear icon.
            valueEdit.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Multiplies by ten, rounds to the nearest long and divides back, so "0.26" gives 2.6, then 3,
     * then "0.3"; whole numbers still gain a ".0" suffix.
     */
    private String roundToOneDecimal(String number) {
        // 将字符串转换为数字
        float num = Float.parseFloat(number);
        // 四舍五入保留一位小数
        long roundedNum = Math.round(num * 10);
        return roundedNum / 10f + "";
    }
}
