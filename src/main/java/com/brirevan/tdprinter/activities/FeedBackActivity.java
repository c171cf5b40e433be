/*
 * Feedback form: the submit button is enabled only while the content box is non-empty. A click
 * posts the current user's title as userId, plus the content and contact text, to the feedback
 * endpoint. The OkHttp callback forwards the result to responseHandler as what 1 (the body) or
 * what 2 (a failure). The handler closes the progress dialog and then either finishes the screen
 * on success or shows a message. The dialog is built once in initViews and reused for every
 * submit, and setListeners depends on the views that initViews looks up.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    //Views
    private LinearLayout backLayout;
    private EditText contactInput;
    private EditText contentInput;
    private TextView submitButton;
    //    默认获取焦点
    private TextView  hiddenFocusView;
    //    dialog
    private ProgressDialog progressDialog;
        /**
         * A hidden focusable view takes focus so that neither text box is focused when the screen
         * opens. The submit button starts disabled to match the empty content box.
         */
        private void initViews(){
        backLayout=(LinearLayout) findViewById(R.id.goback);
        contactInput=(EditText) findViewById(R.id.contact_way);
        contentInput=(EditText) findViewById(R.id.content);
        submitButton=(TextView) findViewById(R.id.submit_button);
        hiddenFocusView=(TextView) findViewById(R.id.focus_catcher);
        progressDialog=DialogFactory.createProgressDialog(this,getResources().
        getString(R.string.feedback_summiting),false);
        hiddenFocusView.setFocusable(true);
        hiddenFocusView.setFocusableInTouchMode(true);
        hiddenFocusView.requestFocus();
        submitButton.setEnabled(false);
    }

    private void setListeners(){
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        contentInput.addTextChangedListener(this);
    }

    /**
     * Both fields are read at submit time. Only content is kept non-empty by the button state;
     * contactWay may be empty.
     */
    private void submitFeedback(){
        if(progressDialog!=null)progressDialog.show();
        //读取反馈内容和联系方式
        String content=contentInput.getText().toString();
        String contactWay=contactInput.getText().toString();
        //定义反馈请求的表单
        FormBody.Builder formBody=new FormBody
                .Builder()
                .add("userId", AppContext.currentUser.getTitle())
                .add("content",content)
                .add("contactWay",contactWay);
        // The callback runs off the main thread, so it only forwards the body or the failure as a
        // Message.
        HttpUtil.postForm(this, formBody, "/mobile/createfeedback", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData=response.body().string();
                Message message=new Message();
                message.obj=responseData;
                message.what=1;
                responseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                responseHandler.sendEmptyMessage(2);
            }
        });
    }

    //    返回值处理
    private Handler responseHandler=new Handler(){
        // For what 1, the dialog is dismissed before parsing so it closes even when parsing fails.
        // success true shows a toast and finishes the screen; otherwise the server's msg text is
        // shown.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    try {
                        if(progressDialog!=null)progressDialog.dismiss();
                        String responseData=msg.obj.toString();
                        JSONObject jsonObject=new JSONObject(responseData);
                        if(jsonObject.getBoolean("success")){
                            Toast.makeText(FeedBackActivity.this,
                                    getResources().getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            Toast.makeText(FeedBackActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FeedBackActivity.this,
                                FeedBackActivity.this.getResources().getString(R.string.feedback_failed),Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A network or I/O failure brings no body, so only the failure toast is shown.
                case 2:
                    if(progressDialog!=null)progressDialog.dismiss();
                    Toast.makeText(FeedBackActivity.this,
                            FeedBackActivity.this.getResources().getString(R.string.feedback_failed),Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the box directly rather than using s. Any length above zero, including only
        // spaces, enables submit.
        String text=contentInput.getText().toString();
        if(text==null||text.length()==0){
            submitButton.setEnabled(false);
        }else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    //按键
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.goback:
                finish();
                break;
            case R.id.submit_button:
                // Without a non-empty title there is no userId to send, so submission is refused
                // with a message instead.
                if(AppContext.currentUser.getTitle()==null||AppContext.currentUser.getTitle().length()<=0){
                    Toast.makeText(this, getString(R.string.feedback_reg), Toast.LENGTH_SHORT).show();
                }else {
                    submitFeedback();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        initViews();
        setListeners();
    }
}
