/*
 * Shows a web page in an in-app WebView, using the URL, header title and optional share data from
 * the launching intent's extras. initializeData reads the extras and sets the header. It shows a
 * right button only for non-empty button text, then configures and loads the WebView. The right
 * button opens a news share built from the stored title, image URL and page URL. Back walks the
 * WebView history before it leaves the screen.
 */
package com.garlator.credit.ui.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlator.credit.R;
import com.garlator.credit.util.ShareUtils;
import com.garlator.credit.widget.ProgressWebView;

public class NewsWebViewActivity extends BaseActivity {

    private ProgressWebView mWebView;

    private String mUrl = null;
    private String mTitle = null;
    private String mNewsTitle = null;
    private String mImageUrl = null;
    private String mBtnText = null;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void initializeViews() {
        mWebView = (ProgressWebView) findViewById(R.id.id_web_view);
    }

    @Override
    protected void initializeData() {
        // Bundle.getString returns null for any missing key, so callers that only pass "url" and
        // "title" leave the share fields and button text null.
        Bundle bundle = getIntent().getExtras();
        mUrl = bundle.getString("url");
        mTitle = bundle.getString("title");
        mNewsTitle = bundle.getString("newsTitle");
        mImageUrl = bundle.getString("imageUrl");
        mBtnText = bundle.getString("text");
        showCenterAndBackView(mTitle);

        // Callers that omit "text" or pass an empty string get a plain page with no share button.
        if (mBtnText != null && !"".equals(mBtnText)) {
            showRightBtn(mBtnText);
        }

        // initWebView uses mWebView, so initializeViews must have set it before this point.
        initWebView();
    }

    @Override
    protected void rightBtnClick() {
        ShareUtils.showNewsShare(this, mNewsTitle, mImageUrl, mUrl);
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each clicked URL into the same view and returning true keeps navigation
                // inside the app instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only http and https download URLs go to an external ACTION_VIEW handler;
                // downloads with any other scheme are ignored.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        mWebView.loadUrl(mUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; the default handling runs only when there
        // is no history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
