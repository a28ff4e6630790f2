/*
 * Lets a user fetch a personal credit report or open two server-provided pages. Each fetch shows a
 * progress dialog and runs on a background thread. Each worker stores its result in a field and
 * posts one message code to mHandler, which dismisses the dialog and acts on the main thread. The
 * personal report needs a login and auth status "3", while statuses "1" and "2" lead through a
 * dialog to an auth screen. The report image goes to private storage inside an HTML page built
 * from the report.html asset and opens in NewsWebViewActivity.
 */
package com.garlator.credit.ui.home;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.garlator.credit.LoginActivity;
import com.garlator.credit.R;
import com.garlator.credit.data.SharedPreferenceManager;
import com.garlator.credit.data.UserInfo;
import com.garlator.credit.service.CreditService;
import com.garlator.credit.ui.common.BaseActivity;
import com.garlator.credit.ui.common.NewsWebViewActivity;
import com.garlator.credit.ui.mine.auth.AuthIDActivity;
import com.garlator.credit.ui.mine.auth.AuthMethodActivity;
import com.garlator.credit.util.T;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 我要查询征信报告
 */
public class CreditReportActivity extends BaseActivity {

    /**
     * Created in initializeData; supplies the token, the login flag and the first user info.
     */
    private SharedPreferenceManager mSPManger;
    /**
     * Replaced whenever the home broadcast arrives, so onClick checks the latest auth status
     * rather than the one loaded at start.
     */
    private UserInfo mUserInfo;

    /**
     * Message codes the worker threads post to mHandler. The punish and permit workers share
     * GET_URL_ERROR, while the report worker has its own success and error pair.
     */
    private static final int GET_PDF_SUCESS = 0;
    private static final int GET_PDF_ERROR = 1;
    private static final int GET_PUNISH_URL_SUCESS = 10;
    private static final int GET_PERMIT_URL_SUCESS = 11;
    private static final int GET_URL_ERROR = 12;


    /**
     * Each is written by its worker thread and read on the main thread only after the matching
     * success message arrives.
     */
    private byte[] mPersonJpg = null;
    private String mPunishUrl = null;
    private String mPermitUrl = null;

    /**
     * Holds the dialog of the most recent fetch; the handler dismisses whichever dialog is stored
     * here.
     */
    private ProgressDialog mProgressDlg = null;
    private BroadcastReceiver mHomeReceiver = null;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_credit_report);
    }

    @Override
    protected void initializeViews() {
        showCenterAndBackView(getString(R.string.home_credit_report));
    }

    @Override
    protected void initializeData() {
        mSPManger = new SharedPreferenceManager(this);
        mUserInfo = mSPManger.getUserInfo();
        registerHomeBroadcast();
    }

    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Every message, including unknown codes, dismisses the dialog first, so each worker
            // posts exactly one message after the dialog is shown.
            mProgressDlg.dismiss();
            switch (msg.what)
            {
                case GET_PDF_SUCESS:
                    // getReportHtml returns null on any IOException, and that gets the same error
                    // toast as an empty download.
                    String path = getReportHtml();
                    if (path == null) {
                        T.show(CreditReportActivity.this, getString(R.string.home_credit_report_error), Toast.LENGTH_SHORT);
                        break;
                    }
                    Bundle bundle = new Bundle();
                    // The absolute path is given a file scheme so the WebView loads the local
                    // page. The page's bare image name then resolves to the JPEG saved beside it.
                    bundle.putString("url", "file:///" + path);
                    bundle.putString("title", getString(R.string.home_report_person));
                    Intent intent = new Intent(CreditReportActivity.this, NewsWebViewActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case GET_PDF_ERROR:
                    T.show(CreditReportActivity.this, getString(R.string.home_credit_report_error), Toast.LENGTH_SHORT);
                    break;
                case GET_PUNISH_URL_SUCESS:
                    openUrl(mPunishUrl, getString(R.string.home_report_punish));
                    break;
                case GET_PERMIT_URL_SUCESS:
                    openUrl(mPermitUrl, getString(R.string.home_report_permit));
                    break;
                case GET_URL_ERROR:
                    T.showShort(CreditReportActivity.this, getString(R.string.app_get_url_error));
                    break;
                default:
                    break;
            }
        }
    };

    private void getCreditReport()
    {
        // The dialog is indeterminate (third argument true) and stays up until mHandler receives
        // the worker's message.
        mProgressDlg = ProgressDialog.show(this, "", getString(R.string.home_credit_report_getting), true);
        new Thread(new Runnable()
        {
            public void run()
            {
                // The token and the network call are read off the main thread; the "1" argument
                // selects the personal report, as the inline note says.
                String token = mSPManger.getUserToken();

                mPersonJpg = CreditService.getCreditReport(token, "1"); //1:个人征信报告

                // A null response and a zero-length response both count as failure and post
                // GET_PDF_ERROR.
                if(mPersonJpg != null && mPersonJpg.length > 0)
                {
                    Message msg = new Message();
                    msg.what = GET_PDF_SUCESS;
                    mHandler.sendMessage(msg);
                }
                else
                {
                    Message msg = new Message();
                    msg.what = GET_PDF_ERROR;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Reads a whole file into a buffer sized by available(), using a single read. Any exception,
     * such as a missing file, makes it return null.
     */
    public byte[] readFileSdcard(String fileName)
    {
        byte[] bs = null;
        FileInputStream fin = null;

        try
        {
            fin = new FileInputStream(fileName);

            int length = fin.available();
            bs = new byte[length];
            fin.read(bs);
            fin.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            bs = null;
        }
        return bs;
    }

    private void getPunishUrl()
    {
        mProgressDlg = ProgressDialog.show(this, "", getString(R.string.app_network_getting), true);
        new Thread(new Runnable()
        {
            public void run()
            {
                mPunishUrl = CreditService.getPunishUrl();

                // An empty string from the service counts as failure, the same as null.
                if(mPunishUrl != null && !"".equals(mPunishUrl))
                {
                    Message msg = new Message();
                    msg.what = GET_PUNISH_URL_SUCESS;
                    mHandler.sendMessage(msg);
                }
                else
                {
                    Message msg = new Message();
                    msg.what = GET_URL_ERROR;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void getPermitUrl()
    {
        mProgressDlg = ProgressDialog.show(this, "", getString(R.string.app_network_getting), true);
        new Thread(new Runnable()
        {
            public void run()
            {
                // Same pattern as getPunishUrl, but it writes mPermitUrl and posts
                // GET_PERMIT_URL_SUCESS on success.
                mPermitUrl = CreditService.getPermitUrl();

                if(mPermitUrl != null && !"".equals(mPermitUrl))
                {
                    Message msg = new Message();
                    msg.what = GET_PERMIT_URL_SUCESS;
                    mHandler.sendMessage(msg);
                }
                else
                {
                    Message msg = new Message();
                    msg.what = GET_URL_ERROR;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.id_btn_report_person:
                // Both the preference login flag and cached user info are required; if either is
                // missing the user is sent to LoginActivity. An authStatus other than "1", "2" or
                // "3" does nothing.
                if(mSPManger.isLogin() && mUserInfo != null) { //已登录
                    //判断认证状态
                    if(mUserInfo.authStatus.equals("1")) { //未认证
                        showAlertDialog(getString(R.string.home_credit_noauth), AuthIDActivity.class);
                    }
                    else if(mUserInfo.authStatus.equals("2")) { //待人脸验证
                        showAlertDialog(getString(R.string.home_credit_noface), AuthMethodActivity.class);
                    }
                    else if(mUserInfo.authStatus.equals("3"))  { //已认证
                        getCreditReport();
                    }
                } else {
                    Intent intent = new Intent(CreditReportActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.id_btn_report_punish:
                getPunishUrl();
                break;
            case R.id.id_btn_report_permit:
                getPermitUrl();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a remote page in NewsWebViewActivity without a "text" extra, so that screen shows no
     * share button.
     */
    private void openUrl(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        Intent intent = new Intent(CreditReportActivity.this, NewsWebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Only a positive button is set; confirming starts cls, and any other way of closing the
     * dialog leaves the user here.
     */
    private void showAlertDialog(String message, final Class<?> cls) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name).setMessage(message)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(CreditReportActivity.this, cls);
                        startActivity(intent);
                    }
                });
        builder.show();
    }

    /**
     * Registered in initializeData and unregistered in onDestroy. Only the local
     * "com.garlator.home_broadcast" action is accepted.
     */
    private void registerHomeBroadcast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garlator.home_broadcast");
        mHomeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals("com.garlator.home_broadcast"))
                {
                    // The "user_info" extra replaces mUserInfo entirely. A broadcast without it
                    // sets mUserInfo to null, which onClick then treats as logged out.
                    mUserInfo = (UserInfo)intent.getSerializableExtra("user_info");
                }
            }
        };
        broadcastManager.registerReceiver(mHomeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same receiver instance that registerHomeBroadcast created.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHomeReceiver);
        super.onDestroy();
    }

    private String getReportHtml() {
        String path = null;

        try {
            // File names come from the user's phone; phone "P" gives "P.jpg" and "P.html" in the
            // private files directory, which replace any earlier copies.
            path = mUserInfo.phone + ".html";
            String imageFile = mUserInfo.phone + ".jpg";

            FileOutputStream fout_img = openFileOutput(imageFile, Context.MODE_PRIVATE);
            fout_img.write(mPersonJpg);
            fout_img.close();

            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("report.html"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String data = "";
            // readLine strips line endings, so the template's lines are joined without separators.
            while ((line = bufReader.readLine()) != null) {
                data += line;
            }
            bufReader.close();
            // Every "image_report_path" placeholder in the template becomes the bare JPEG file
            // name.
            data = data.replace("image_report_path", imageFile);

            FileOutputStream fout = openFileOutput(path, Context.MODE_PRIVATE);
            fout.write(data.getBytes());
            fout.close();

            return getFilesDir() + "/" + path;
        } catch (IOException e) {

        }
        return null;
    }
}
