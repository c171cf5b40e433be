/*
 * Camera-based activity that, after BaseCamActivity's own onCreate, passes the activity_test
 * layout to addControlView.
 */
package com.brirevan.tdprinter.activities;

import android.os.Bundle;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseCamActivity;

public class TestActivity extends BaseCamActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addControlView(R.layout.activity_test);
    }
}
