/*
 * Runs real-name verification from a typed name and ID number. The button starts a worker thread
 * that posts both with the stored token; only when the server answers ret 0 does it query the user
 * again and save the returned user info. The worker reports back through mHandler, which closes
 * the progress dialog, shows the server's message and finishes the screen only on success.
 */
package com.garlator.credit.ui.mine.auth;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.garlator.credit.R;
import com.garlator.credit.bean.AuthIDBean;
import com.garlator.credit.bean.UserQueryBean;
import com.garlator.credit.data.SharedPreferenceManager;
import com.garlator.credit.service.UserService;
import com.garlator.credit.ui.common.BaseActivity;
import com.garlator.credit.util.T;

/**
 * 身份证号实名认证：认证成功后重新查询并保存用户信息
 */
public class AuthIDActivity extends BaseActivity {

    private EditText mNameET;
    private EditText mIdNoET;
    /**
     * Created in authID just before the worker starts, so the handler always has a dialog to
     * dismiss.
     */
    private ProgressDialog mProgressDlg = null;

    /**
     * Built on the main thread while the activity is constructed, so it binds to the main looper
     * and its dismiss, toast and finish run there; what carries the server's ret and obj its
     * message.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mProgressDlg.dismiss();
            T.showShort(AuthIDActivity.this, (String) msg.obj);
            if (msg.what == 0) {
                finish();
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_auth_id);
    }

    @Override
    protected void initializeViews() {
        showCenterAndBackView(getString(R.string.auth_id_btn));
        mNameET = (EditText) findViewById(R.id.auth_id_name_et);
        mIdNoET = (EditText) findViewById(R.id.auth_id_no_et);
        findViewById(R.id.auth_id_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authID();
            }
        });
    }

    @Override
    protected void initializeData() {

    }

    private void authID() {
        final String name = mNameET.getText().toString().trim();
        final String idNo = mIdNoET.getText().toString().trim();
        // Made on the main thread with the activity as context, and used from the worker only to
        // save the refreshed user info.
        final SharedPreferenceManager spManager = new SharedPreferenceManager(this);
        mProgressDlg = ProgressDialog.show(this, "", getString(R.string.app_network_getting), true);
        new Thread(new Runnable() {
            public void run() {
                String token = SharedPreferenceManager.getUserToken();
                AuthIDBean authBean = UserService.authID(token, name, idNo);
                // The refresh runs only after a successful verification, and a failed refresh is
                // silent: the reply sent below always comes from authBean.
                if (authBean.getRet() == 0) {
                    UserQueryBean queryBean = UserService.userQuery(token);
                    if (queryBean.getRet() == 0) {
                        spManager.saveUserInfo(queryBean.getUserInfo());
                    }
                }
                mHandler.sendMessage(mHandler.obtainMessage(authBean.getRet(), authBean.getMessage()));
            }
        }).start();
    }
}
