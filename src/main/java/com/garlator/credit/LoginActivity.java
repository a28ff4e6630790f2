/*
 * Login screen. The button checks that phone and password are present, shows a progress dialog,
 * and starts a background thread. That thread calls the login service, then uses the returned
 * token to query the user. When both calls succeed, it saves the token and user info and the
 * Handler closes the screen. A non-zero ret at either step sends that response's message, which
 * the Handler passes to T.showShort.
 */
package com.garlator.credit;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.garlator.credit.bean.UserLoginBean;
import com.garlator.credit.bean.UserQueryBean;
import com.garlator.credit.data.SharedPreferenceManager;
import com.garlator.credit.service.UserService;
import com.garlator.credit.ui.common.BaseActivity;
import com.garlator.credit.util.T;

/**
 * 登录：手机号和密码，登录后查询用户信息并保存
 */
public class LoginActivity extends BaseActivity {

    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_ERROR = 1;

    private EditText mPhoneET;
    private EditText mPasswordET;
    private ProgressDialog mProgressDlg = null;

    /**
     * Created with the activity on the main thread; every message first dismisses the dialog shown
     * in login().
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mProgressDlg.dismiss();
            if (msg.what == LOGIN_SUCCESS) {
                // Success only closes the screen; later screens read the saved login.
                finish();
            } else {
                T.showShort(LoginActivity.this, (String) msg.obj);
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initializeViews() {
        showCenterAndBackView(getString(R.string.login_btn));
        mPhoneET = (EditText) findViewById(R.id.login_phone_et);
        mPasswordET = (EditText) findViewById(R.id.login_password_et);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void initializeData() {

    }

    private void login() {
        // The phone is trimmed but the password is taken as typed, so its spaces count.
        final String phone = mPhoneET.getText().toString().trim();
        final String password = mPasswordET.getText().toString();
        if (phone.equals("") || password.equals("")) {
            T.showShort(this, getString(R.string.login_empty));
            return;
        }
        // Indeterminate dialog that stays until the Handler dismisses it.
        mProgressDlg = ProgressDialog.show(this, "", getString(R.string.app_network_getting), true);
        // Network calls run off the main thread, and results return only through mHandler.
        new Thread(new Runnable() {
            public void run() {
                UserLoginBean loginBean = UserService.userLogin(phone, password);
                // ret 0 means success, so the user query runs only with a token from a successful
                // login.
                if (loginBean.getRet() != 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(LOGIN_ERROR, loginBean.getMessage()));
                    return;
                }
                UserQueryBean queryBean = UserService.userQuery(loginBean.getToken());
                if (queryBean.getRet() != 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(LOGIN_ERROR, queryBean.getMessage()));
                    return;
                }
                // Saving happens before the success message, so the login is stored before the
                // screen closes; saveLogin also broadcasts the user info.
                new SharedPreferenceManager(LoginActivity.this).saveLogin(loginBean.getToken(), queryBean.getUserInfo());
                mHandler.sendEmptyMessage(LOGIN_SUCCESS);
            }
        }).start();
    }
}
