/*
 * Lets the user pick Chinese or English and restarts the main screen in that language. On start,
 * the country code of the current resource locale preselects a row. Row clicks only move the check
 * mark and currentIndex, and nothing is applied until confirm. Confirm sets the chosen locale on
 * the resource configuration and stores "CN" or "EN" in the LANGUAGES preferences. It then calls
 * AppContext.onLanguageChanged, finishes this activity and launches MainActivity.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private RelativeLayout chineseLayout,englishLayout;
    private ImageView chineseCheck,englishCheck;
    private TextView confirmButton;
    private String countryCode;
    /**
     * 0 means Chinese and 1 means English; only markButton sets it.
     */
    private int currentIndex;//当前语言
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initViews();
        addListener();
        // Runs after initViews because markButton changes the check icons.
        getLanguageState();
    }

    private void initViews() {
        backLayout = findViewById(R.id.back_layout);
        chineseLayout = findViewById(R.id.chinese_layout);
        englishLayout = findViewById(R.id.english_layout);
        chineseCheck = findViewById(R.id.chinese_check);
        englishCheck = findViewById(R.id.english_check);
        confirmButton = findViewById(R.id.confirm_button);
    }

    private void addListener() {
        backLayout.setOnClickListener(this);
        chineseLayout.setOnClickListener(this);
        englishLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getLanguageState() {
        // 当前语言环境
        Locale currentLocale = getResources().getConfiguration().locale;
        // 获取当前语言环境的国家代码
        countryCode = currentLocale.getCountry();
        Log.i("当前语言",countryCode);
        // Only country "CN" counts as Chinese; Locale.ENGLISH has an empty country, so it and
        // every other locale select row 1.
        if(countryCode.equals("CN")){
            markButton(0);
        }else{
            markButton(1);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_layout) {
            finish();
        } else if (viewId == R.id.chinese_layout) {//中
            markButton(0);
        } else if (viewId == R.id.english_layout) {//英
            markButton(1);
        } else if (viewId == R.id.confirm_button) {
            String screenLanguage;
            if(currentIndex == 0){//中
                Resources resources = getResources();
                Configuration configuration = resources.getConfiguration();
                DisplayMetrics dm = resources.getDisplayMetrics();
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                // Changes this activity's resources at once; the "CN" or "EN" code saved below is
                // stored separately in preferences.
                resources.updateConfiguration(configuration, dm);
                screenLanguage = "CN";
            }else{
                Resources resources = getResources();
                Configuration configuration = resources.getConfiguration();
                DisplayMetrics dm = resources.getDisplayMetrics();
                configuration.locale = Locale.ENGLISH;
                resources.updateConfiguration(configuration, dm);
                screenLanguage = "EN";
            }
            saveLanguage(screenLanguage);
            AppContext.onLanguageChanged();
            // Finishing before starting MainActivity removes this screen from the back stack.
            finish();
            Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }

    private void saveLanguage(String s) {
        SharedPreferences sharedPreferences = getSharedPreferences("LANGUAGES", MODE_MULTI_PROCESS);
        // 创建 Editor 对象并修改值
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LANGUAGE",s);
        // commit writes synchronously and returns a success flag, which is not checked, so the
        // flow continues either way.
        editor.commit();
    }

    /**
     * Any index other than 0 or 1 leaves both icons and currentIndex unchanged.
     */
    private void markButton(int index) {
        switch (index){
            case 0:
                chineseCheck.setVisibility(View.VISIBLE);
                englishCheck.setVisibility(View.GONE);
                currentIndex = 0;
                break;
            case 1:
                englishCheck.setVisibility(View.VISIBLE);
                chineseCheck.setVisibility(View.GONE);
                currentIndex = 1;
                break;
        }
    }
}
