package com.brirevan.tdprinter.activities;

import com.brirevan.tdprinter.base.BaseActivity;

/**
 * 热门用户
 */
public class HotUsersActivity extends BaseActivity {

}
