/*
 * Base screen for the app's activities: after the normal creation step it asks AppContext to tint
 * the status bar with a fixed color resource id.
 */
package com.brirevan.tdprinter.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brirevan.tdprinter.AppContext;

/**
 * BaseActivity
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.setStatusBarColor(this, 2131034153);
    }
}
