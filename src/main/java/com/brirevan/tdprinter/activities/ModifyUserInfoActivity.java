/*
 * Edits one user profile field: nickname, district or address. The field is chosen from an Intent
 * extra in onResume, which records the choice in fieldType. On save, validateInput rejects empty
 * text, and then submitUpdate posts the text under a form key that depends on fieldType.
 * responseHandler receives the OkHttp reply on the main thread. On success it updates
 * AppContext.currentUser and the saved user info for the same field, shows the server's message
 * and closes the screen.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private LinearLayout backLayout;
    private EditText inputEdit;
    private ImageView clearButton;
    private LinearLayout saveLayout;
    /**
     * These three constants are the values fieldType can hold. fieldType starts at 0, so if no
     * extra matches in onResume, a save is treated as a nickname change.
     */
    private final int MODIFY_NICK_NAME = 0;
    private final int MODIFY_DISTRIC = 1;
    private final int MODIFY_ADDRESS = 2;
    private int fieldType;
    /**
     * Runs on the main thread and receives only bodies of 2xx replies. If "success" is false,
     * nothing is shown and the screen stays open.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(msg.obj.toString());
                boolean success = jsonObj.getBoolean("success");
                if (success) {
                    if (fieldType == MODIFY_NICK_NAME) {
                        // When the input is empty at reply time, the in-memory user gets the
                        // literal text "null" while saveUserInfo stores the empty text.
                        String nickNameValue = "null";
                        if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
                            nickNameValue = inputEdit.getText().toString();
                        }
                        AppContext.currentUser.setPublisher(nickNameValue);
                        AppContext.getInstance().saveUserInfo(ModifyUserInfoActivity.this, "realName", inputEdit.getText().toString());
                    } else if (fieldType == MODIFY_DISTRIC) {
                        String districValue = "null";
                        if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
                            districValue = inputEdit.getText().toString();
                        }
                        AppContext.currentUser.setSummary(districValue);
                        AppContext.getInstance().saveUserInfo(ModifyUserInfoActivity.this, "district", inputEdit.getText().toString());
                    } else if (fieldType == MODIFY_ADDRESS) {
                        String addressValue = "null";
                        if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
                            addressValue = inputEdit.getText().toString();
                        }
                        AppContext.currentUser.setCode(addressValue);
                        AppContext.getInstance().saveUserInfo(ModifyUserInfoActivity.this, "address", inputEdit.getText().toString());
                    }
                    // "msg" is read only after the field update. If it is missing, JSONException
                    // is caught after the user data has already changed, and the screen stays
                    // open.
                    String msgInfo = jsonObj.getString("msg");
                    Toast.makeText(ModifyUserInfoActivity.this, msgInfo, Toast.LENGTH_LONG).show();
                    // 关闭activity
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The else branch serves MODIFY_ADDRESS and any other value. userId is added after the
     * field-specific key in every case.
     */
    private void submitUpdate(int whichData) {
        FormBody.Builder builder;
        if (whichData == MODIFY_NICK_NAME) {
            builder = new FormBody.Builder();
            builder.add("cnName", inputEdit.getText().toString());
        } else if (whichData == MODIFY_DISTRIC) {
            builder = new FormBody.Builder();
            builder.add("area", inputEdit.getText().toString());
        } else {
            builder = new FormBody.Builder();
            builder.add("address", inputEdit.getText().toString());
        }
        builder.add("userId", AppContext.currentUser.getTitle());
        HttpUtil.postForm(ModifyUserInfoActivity.this, builder, "/mobile/update", new Callback() {
            // A network failure is ignored, so the user gets no feedback and can tap save again.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                // Non-2xx replies are dropped here, so the handler never sees them.
                if (response.isSuccessful()) {
                    Message msg = new Message();
                    msg.obj = responseStr;
                    responseHandler.sendMessage(msg);
                }
            }
        });
    }

    private void clearInput() {
        inputEdit.setText("");
    }

    /**
     * Rejects only text of length zero, so a single space passes and is sent.
     */
    private boolean validateInput(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            Toast.makeText(ModifyUserInfoActivity.this, "请正确填写指定内容", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.text_title_name);
        backLayout = (LinearLayout) findViewById(R.id.back_button);
        inputEdit = (EditText) findViewById(R.id.input_nick_name_edit);
        clearButton = (ImageView) findViewById(R.id.clear_button);
        saveLayout = (LinearLayout) findViewById(R.id.save_button);
    }

    private void setListeners() {
        backLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // clearButton is registered twice; the second call replaces the same listener.
        clearButton.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button: {
                finish();
                break;
            }
            case R.id.clear_button: {
                clearInput();
                break;
            }
            case R.id.save_button: {
                // The request goes out only when validation passes, using the field chosen in
                // onResume.
                if (validateInput(inputEdit.getText().toString()))
                    submitUpdate(fieldType);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle opendState) {
        super.onCreate(opendState);
        setContentView(R.layout.modify_user_info_activity);
        bindViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on every resume, not only the first. It checks the extras in the order nickName,
     * distric, address, and the first non-null one wins. It also resets the input to that extra,
     * so text typed before leaving and returning to the screen is replaced.
     */
    @Override
    protected void onResume() {
        Intent intent = getIntent();
        if (intent.getStringExtra("nickName") != null) {
            titleView.setText(getResources().getString(R.string.nickname));
            inputEdit.setHint(getResources().getString(R.string.nickname_hint));
            fieldType = MODIFY_NICK_NAME;
            inputEdit.setText(intent.getStringExtra("nickName"));
        } else if (intent.getStringExtra("distric") != null) {
            titleView.setText(getResources().getString(R.string.district));
            inputEdit.setHint(getResources().getString(R.string.district_hint));
            fieldType = MODIFY_DISTRIC;
            inputEdit.setText(intent.getStringExtra("distric"));
        } else if (intent.getStringExtra("address") != null) {
            titleView.setText(getResources().getString(R.string.address));
            inputEdit.setHint(getResources().getString(R.string.address_hint));
            fieldType = MODIFY_ADDRESS;
            inputEdit.setText(intent.getStringExtra("address"));
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
