/*
 * An activity whose only step is the base activity's creation; it sets no layout.
 */
package com.brirevan.tdprinter.activities;

import android.os.Bundle;

import com.brirevan.tdprinter.base.BaseActivity;

public class ScanCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
