/*
 * Base for screens that need a login. After normal creation it checks the stored token and, if the
 * token is missing or empty, opens the login screen and finishes itself.
 */
package com.garlator.credit.ui.common;

import android.content.Intent;
import android.os.Bundle;

import com.garlator.credit.LoginActivity;
import com.garlator.credit.data.SharedPreferenceManager;

/**
 * 需要登录的页面：没有登录用户时打开登录页并关闭自己
 */
public abstract class BaseLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first, so the subclass's views and data are set up even when the screen then
        // closes.
        super.onCreate(savedInstanceState);
        if (!new SharedPreferenceManager(this).isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
