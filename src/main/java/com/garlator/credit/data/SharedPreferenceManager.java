/*
 * Stores the login token and the user info in a private preferences file, with the user info kept
 * as a Java-serialized object in Base64 text. The token is also cached in a static field that
 * every constructor call reloads from storage, so the static getUserToken reflects disk only after
 * some instance has been created. saveUserInfo also sends the user info in a local broadcast,
 * whether or not storing it worked.
 */
package com.garlator.credit.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 保存登录的token和用户信息；用户信息变化时发出首页广播（com.garlator.home_broadcast，extra为user_info）
 */
public class SharedPreferenceManager {

    private static final String SP_NAME = "user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_INFO = "user_info";

    private static String sUserToken = null;

    private Context mContext;
    private SharedPreferences mSP;

    public SharedPreferenceManager(Context context) {
        mContext = context.getApplicationContext();
        mSP = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sUserToken = mSP.getString(KEY_TOKEN, null);
    }

    public static String getUserToken() {
        return sUserToken;
    }

    public boolean isLogin() {
        // An empty token counts as logged out, the same as none.
        return sUserToken != null && !"".equals(sUserToken);
    }

    public void saveLogin(String token, UserInfo userInfo) {
        sUserToken = token;
        // apply writes asynchronously; the static field is set first so that isLogin sees the
        // token at once.
        mSP.edit().putString(KEY_TOKEN, token).apply();
        saveUserInfo(userInfo);
    }

    public void saveUserInfo(UserInfo userInfo) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(userInfo);
            out.close();
            // NO_WRAP keeps the text on one line and must match the flag used to decode it in
            // getUserInfo.
            mSP.edit().putString(KEY_USER_INFO, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("com.garlator.home_broadcast");
        // UserInfo is Serializable, so the whole object can travel as an intent extra.
        intent.putExtra("user_info", userInfo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public UserInfo getUserInfo() {
        String data = mSP.getString(KEY_USER_INFO, null);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
            UserInfo userInfo = (UserInfo) in.readObject();
            in.close();
            return userInfo;
        } catch (Exception e) {
            e.printStackTrace();
            // Corrupt or incompatible stored data returns null, the same as when nothing was
            // saved.
            return null;
        }
    }
}
