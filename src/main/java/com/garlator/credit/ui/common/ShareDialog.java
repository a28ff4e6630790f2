/*
 * Shows a bottom-anchored dialog of WeChat share targets and sends the pending content to the one
 * the user taps. Each public share method records a share type and its payload in fields, then
 * opens the dialog. The two remote-image variants first download a bitmap with OkHttpUtils and
 * open the dialog only when that download succeeds. A tap stores the chosen scene, and wxShare
 * dispatches on the stored type to a builder that wraps the payload in a WXMediaMessage and sends
 * it through the IWXAPI handle. Every share call overwrites these fields, so a newer call replaces
 * the payload of an earlier one that has not been sent.
 */
package com.garlator.credit.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garlator.credit.R;
import com.garlator.credit.bean.BaseBean;
import com.garlator.credit.data.SharedPreferenceManager;
import com.garlator.credit.util.ImageUtil;
import com.garlator.credit.util.JsonUtil;
import com.garlator.credit.util.T;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;

import okhttp3.Call;

public class ShareDialog {

    /**
     * Edge length in pixels of the square thumbnail; both builders scale to 100x100 whatever the
     * source aspect ratio.
     */
    private static final int THUMB_SIZE = 100;

    /**
     * Created once in the constructor; every request in this class is sent through it.
     */
    private IWXAPI mWxApi;

    private Context mContext;

    private static final int SHARE_TYPE_TEXT = 0;

    private static final int SHARE_TYPE_IMG = 1;

    private static final int SHARE_TYPE_URL = 2;

    /**
     * Selects which builder wxShare calls; set by each public share method before the dialog can
     * appear.
     */
    private int mShareType;

    private String mText;

    /**
     * Image payload for image shares, and the thumbnail source for URL shares.
     */
    private Bitmap mBitmap;

    private String mTitle;

    private String mDesc;

    private String mUrl;

    /**
     * Scene from the most recent tap; the builders copy it into req.scene.
     */
    private int mWxScene;


    public ShareDialog(Context context) {
        mContext = context;
        mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
    }

    public void shareText(String text) {
        mShareType = SHARE_TYPE_TEXT;
        mText = text;
        showShareDialog();
    }

    public void shareImg(Bitmap bmp) {
        mShareType = SHARE_TYPE_IMG;
        mBitmap = bmp;
        showShareDialog();

    }

    /**
     * The download is asynchronous: on success the bitmap is stored and the dialog opens, on error
     * only a toast appears and no dialog is shown.
     */
    public void shareImg(String imgUrl) {
        mShareType = SHARE_TYPE_IMG;

        OkHttpUtils
                .get()
                .url(imgUrl)
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        T.showShort(mContext, mContext.getString(R.string.share_failed));
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        mBitmap = response;
                        showShareDialog();
                    }
                });
    }

    public void shareUrl(final String title, final String desc, final String url, final Bitmap bmp) {
        mShareType = SHARE_TYPE_URL;
        this.mTitle = title;
        this.mDesc = desc;
        this.mUrl = url;
        this.mBitmap = bmp;
        showShareDialog();
    }

    /**
     * Same download flow as the image variant; title, description and URL are stored first, so
     * they are in place when the dialog opens from the callback.
     */
    public void shareUrl(final String title, final String desc, final String url, String imgUrl) {
        mShareType = SHARE_TYPE_URL;
        this.mTitle = title;
        this.mDesc = desc;
        this.mUrl = url;

        OkHttpUtils
                .get()
                .url(imgUrl)
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        T.showShort(mContext, mContext.getString(R.string.share_failed));
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        mBitmap = response;
                        showShareDialog();
                    }
                });
    }

    /**
     * A new Dialog and view are built on every call; the listener's dismiss refers to this
     * instance only.
     */
    private void showShareDialog() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_share_dialog, null);
        final Dialog dialog = new Dialog(mContext, R.style.CommonDialog);
        dialog.setContentView(dialogView);
        dialog.show();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.wx_friend_rl:
                        wxShare(SendMessageToWX.Req.WXSceneSession);
                        break;
                    case R.id.wx_timeline_rl:
                        wxShare(SendMessageToWX.Req.WXSceneTimeline);
                        break;
                    case R.id.wx_favorite_rl:
                        wxShare(SendMessageToWX.Req.WXSceneFavorite);
                        break;
                    case R.id.share_cancel_btn:
                        break;
                    default:
                        break;
                }
                // Runs for every id, so each button, including cancel, closes the dialog after any
                // send.
                dialog.dismiss();
            }
        };

        dialogView.findViewById(R.id.wx_friend_rl).setOnClickListener(listener);
        dialogView.findViewById(R.id.wx_timeline_rl).setOnClickListener(listener);
        dialogView.findViewById(R.id.wx_favorite_rl).setOnClickListener(listener);
        dialogView.findViewById(R.id.share_cancel_btn).setOnClickListener(listener);

        // The activity page is not offered for favorites
        if ("http://credit.example/acy/activity.html".equals(mUrl)) {
            dialogView.findViewById(R.id.wx_favorite_rl).setVisibility(View.GONE);
        }

        // Width MATCH_PARENT plus BOTTOM gravity stretch the dialog across the foot of the screen;
        // the attributes are applied after show().
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    private void wxShare(int scene) {
        // Stored before dispatch because the builders read mWxScene rather than taking the scene
        // as an argument; an unknown type sends nothing.
        mWxScene = scene;

        switch (mShareType) {
            case SHARE_TYPE_TEXT: {
                wxShareText(mText);
                break;
            }
            case SHARE_TYPE_IMG: {
                wxShareImg(mBitmap);
                break;
            }
            case SHARE_TYPE_URL: {
                wxShareUrl(mTitle, mDesc, mUrl, mBitmap);
                break;
            }
            default:
                break;
        }
    }

    private void wxShareText(String text) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text is used both as the object's content and as the message description.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = mWxScene;
        mWxApi.sendReq(req);
    }

    /**
     * The caller's bitmap stays usable; only a thumbnail made here is recycled.
     */
    private void wxShareImg(Bitmap bmp) {
        // The full bitmap goes as the image; only the thumbnail is encoded into thumbData, with 80
        // passed here against 50 for webpages.
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = ImageUtil.bitmap2Bytes(thumbBmp, 80);
        // Bitmap.createScaledBitmap can return the source itself when it is already 100x100, so
        // only a distinct copy is recycled.
        if (thumbBmp != bmp) {
            thumbBmp.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = mWxScene;
        mWxApi.sendReq(req);
    }

    private void wxShareUrl(String title, String desc, String url, Bitmap bmp) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        // bmp must be non-null here, since it is scaled unconditionally.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = ImageUtil.bitmap2Bytes(thumbBmp, 50);
        if (thumbBmp != bmp) {
            thumbBmp.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mWxScene;
        mWxApi.sendReq(req);

        // Checked after sendReq returns, so the notification depends only on the URL, not on
        // whether the user completed the share in WeChat; url must be non-null.
        if (url.equals("http://credit.example/acy/activity.html")) {
            prizeAcyShare();
        }
    }

    private String buildTransaction(final String type) {
        // A null type gives bare milliseconds; otherwise the prefix is prepended, e.g. "img" and
        // 12345 give "img12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Posts with the stored user token as a header; the reply is URL-decoded as UTF-8 and parsed
     * into a BaseBean, and neither outcome is shown to the user.
     */
    private void prizeAcyShare() {
        OkHttpUtils
                .post()
                .url("https://203.0.113.10/v2/prize/acy/share")
                .addHeader("token", SharedPreferenceManager.getUserToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            String respStr = URLDecoder.decode(response, "UTF-8");
                            BaseBean baseBean = (BaseBean) JsonUtil.toObject(respStr, BaseBean.class);

                            baseBean.getRet();
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
