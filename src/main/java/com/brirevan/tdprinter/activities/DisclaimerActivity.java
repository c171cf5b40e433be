/*
 * Shows a fixed privacy and disclaimer text in a scrollable TextView, with a back area that closes
 * the screen. initViews must run after setContentView so the lookups find the layout's views, and
 * before setText, which needs contentView.
 */
package com.brirevan.tdprinter.activities;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;

public class DisclaimerActivity extends BaseActivity {

    private LinearLayout backLayout;
    private TextView contentView;


    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.goback);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView = (TextView) findViewById(R.id.disclaimer_content);
        // ScrollingMovementMethod lets the TextView itself scroll the long text when it is taller
        // than the view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer_activity);
        initViews();

        // The text is hard-coded rather than taken from string resources, so it stays the same
        // whatever the device language.
        contentView.setText("引言\n"+
                "用户在接受PrintCloud应用（以下称“本软件”）服务之前，请务必仔细阅读本隐私条款并同意本协议。\n" +
                "\n" +
                "用户直接或通过各类方式使用本软件服务和数据的行为，都将被视作已无条件接受本声明所涉全部内容；若用户对本声明的任何条款有异议，请停止使用本软件所提供的全部服务。\n" +
                "\n" +
                "本软件上提供的所有3D模型数据免费提供用户下载，没有用于任何商业用途，如果侵犯了您的版权，请联系 support@printcloud.example ，待确认后本软件会在第一时间将具有版权争议模型文件下线，感谢您的理解与配合。\n" +
                "\n" +
                "我们收集哪些信息以及如何使用信息\n" +
                "收集个人信息的目的在于向您提供产品和/或服务，并且保证我们遵守适用的相关法律、法规及其他规范性文件。您有权自行选择是否提供该信息，但多数情况下，如果您不提供，我们可能无法向您提供相应的服务，也无法回应您遇到的问题。这些功能包括：\n" +
                "1、账号的国家或地区设置\n" +
                "为了向您提供服务，我们将收集您所在国家或地区的信息。这些信息将用于判断注册发送验证码，以及为您提供对应国家或地区的不同的服务。\n" +
                "2、连接网络\n" +
                "为了向您提供服务, 我们需要连接网络，获取服务信息。\n" +
                "3、手机存储\n" +
                "为了更好服务，我们需要保留数据在本地，请允许获取手机存储读写权限\n" +
                "4、相机与麦克风\n" +
                "若您连接摄像机控制打印机，请允许我们获取相机与麦克风的权限\n" +
                "\n" +
                "本协议的解释、修改及更新权均属于本软件所有。如果您对本隐私政策有任何意见或问题，请联系我们发送邮件至support@printcloud.example \n" +
                "\n");
                }
    /**
     * Both lifecycle overrides only call the superclass.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
    }
}
