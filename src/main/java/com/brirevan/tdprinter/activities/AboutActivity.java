/*
 * Shows the about screen: a back row closes the activity, and the domain and website lines are
 * visible only when the app language string contains "CN". onCreate must set the layout and run
 * initViews before the language check, because the text fields are looked up there.
 */
package com.brirevan.tdprinter.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    private LinearLayout backLayout;
    private TextView domainText, websiteText;


    private void initViews() {
        backLayout = findViewById(R.id.about_back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        domainText = findViewById(R.id.about_domain);
        websiteText = findViewById(R.id.about_my_website);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        // Any other language hides both lines with INVISIBLE, so they keep their space in the
        // layout.
        if (AppContext.getInstance().getLanguage().contains("CN")){
            domainText.setVisibility(View.VISIBLE);
            websiteText.setVisibility(View.VISIBLE);
        }else{
            domainText.setVisibility(View.INVISIBLE);
            websiteText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
