/*
 * Verifies the stored user by face. A worker thread gets a face template from faceAuth, sends it
 * with the saved name and ID number, and after ret 0 queries the user again and saves the returned
 * info. Results return through mHandler, which shows the message and closes the screen only when
 * what is 0.
 */
package com.garlator.credit.ui.mine.auth;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alderel.um.dao.UniTrust;
import com.garlator.credit.R;
import com.garlator.credit.bean.AuthFaceBean;
import com.garlator.credit.bean.UserQueryBean;
import com.garlator.credit.data.SharedPreferenceManager;
import com.garlator.credit.data.UserInfo;
import com.garlator.credit.service.UserService;
import com.garlator.credit.ui.common.BaseActivity;
import com.garlator.credit.util.T;

/**
 * 人脸验证：通过UniTrust做人脸检测，把数据模板交给服务器认证，成功后重新查询并保存用户信息
 */
public class AuthMethodActivity extends BaseActivity {

    /**
     * Bound to the main looper at construction; this screen has no progress dialog to dismiss,
     * only the toast and the finish on success.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            T.showShort(AuthMethodActivity.this, (String) msg.obj);
            if (msg.what == 0) {
                finish();
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_auth_method);
    }

    @Override
    protected void initializeViews() {
        showCenterAndBackView(getString(R.string.auth_face_btn));
        findViewById(R.id.auth_face_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authFace();
            }
        });
    }

    @Override
    protected void initializeData() {

    }

    private void authFace() {
        final SharedPreferenceManager spManager = new SharedPreferenceManager(this);
        // Read on the main thread before the worker starts; its userName and idNo go into the
        // request.
        final UserInfo userInfo = spManager.getUserInfo();
        new Thread(new Runnable() {
            public void run() {
                // faceAuth blocks its calling thread until the face check ends, so it is called
                // from this worker rather than the main thread.
                String template = new UniTrust(AuthMethodActivity.this).faceAuth("unitrust://auth?providerName=JunYu");
                // A null or empty template means the check gave no result. It is reported as what
                // 1 with the cancel text, so the screen stays open and no request is sent.
                if (template == null || "".equals(template)) {
                    mHandler.sendMessage(mHandler.obtainMessage(1, getString(R.string.auth_face_cancel)));
                    return;
                }
                String token = SharedPreferenceManager.getUserToken();
                AuthFaceBean authBean = UserService.authFace(token, userInfo.userName, userInfo.idNo, template);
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
