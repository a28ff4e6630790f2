/*
 * Robolectric tests, with native graphics, for the credit app's screens: the protocol page, the QR
 * code page, the certificate page behind login, two fixed screens, the news WebView and push
 * message routing. title() reads the shared title bar view that several screens fill in. The QR
 * test decodes the shown bitmap with ZXing to prove the image holds the URL. Push messages are
 * started from the application context, so those intents are read from the application's shadow.
 */
package com.garlator.credit.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlator.credit.LoginActivity;
import com.garlator.credit.ProtocolActivity;
import com.garlator.credit.R;
import com.garlator.credit.data.SharedPreferenceManager;
import com.garlator.credit.data.UserInfo;
import com.garlator.credit.push.MiMsgHandle;
import com.garlator.credit.ui.find.QRCodeActivity;
import com.garlator.credit.ui.home.ReportObjectionDealActivity;
import com.garlator.credit.ui.main.MainActivity;
import com.garlator.credit.ui.mine.CertInfoActivity;
import com.garlator.credit.ui.mine.DownloadQRCdoeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    private static String title(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_center_tv)).getText().toString();
    }

    @Test
    public void protocolShowsTheAssetTextUnderItsTitle() {
        // Both the title and the asset file come from extras. Without them the title falls back to
        // app_name, as the second activity shows.
        Intent intent = new Intent().putExtra("protocol_title", "用户协议").putExtra("protocol_file_name", "protocol.txt");
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        assertEquals("用户协议", title(protocol));
        String text = ((TextView) protocol.findViewById(R.id.protocol_tv)).getText().toString();
        assertTrue(text, text.trim().startsWith("用户服务协议"));

        ProtocolActivity untitled = Robolectric.setupActivity(ProtocolActivity.class);
        assertEquals(untitled.getString(R.string.app_name), title(untitled));
        // The title bar's back button finishes the screen.
        untitled.findViewById(R.id.title_back_btn).performClick();
        assertTrue(untitled.isFinishing());
    }

    @Test
    public void qrCodeDecodesBackToTheUrl() throws Exception {
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class,
                new Intent().putExtra("url", "http://credit.example/download")).setup().get();
        // The bitmap's ARGB pixels are copied into an array for ZXing's RGBLuminanceSource. A
        // HybridBinarizer and QRCodeReader then read it back, so the URL is checked from the
        // pixels, not from a stored string.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.id_iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("http://credit.example/download",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void certInfoIsBehindLoginAndTheStaticScreensShow() {
        // With no saved login the screen starts LoginActivity and finishes. After saveLogin it
        // stays open and shows the certificate name.
        CertInfoActivity cert = Robolectric.setupActivity(CertInfoActivity.class);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(cert).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cert.isFinishing());
        new SharedPreferenceManager(cert).saveLogin("token", new UserInfo());
        cert = Robolectric.setupActivity(CertInfoActivity.class);
        assertFalse(cert.isFinishing());
        assertEquals("张三", ((TextView) cert.findViewById(R.id.mine_cert_info_cn_tv)).getText().toString());

        ReportObjectionDealActivity objection = Robolectric.setupActivity(ReportObjectionDealActivity.class);
        assertEquals(objection.getString(R.string.home_credit_report_objection), title(objection));
        assertFalse(Robolectric.setupActivity(DownloadQRCdoeActivity.class).isFinishing());
    }

    @Test
    public void webViewLoadsSharesAndGoesBack() {
        // The newsTitle and text extras are what make the share button visible; with only a url it
        // is GONE.
        Intent intent = new Intent().putExtra("url", "http://credit.example/news/1").putExtra("title", "新闻")
                .putExtra("newsTitle", "信用新闻").putExtra("text", "分享");
        NewsWebViewActivity web = Robolectric.buildActivity(NewsWebViewActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(R.id.id_web_view));
        assertEquals("http://credit.example/news/1", webView.getLastLoadedUrl());
        assertEquals("新闻", title(web));

        View share = web.findViewById(R.id.title_right_btn);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Share starts a chooser that wraps a send intent: its subject is newsTitle and its text
        // contains the page URL.
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("信用新闻", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://credit.example/news/1"));

        // Two history entries let the WebView go back, so the back key calls goBack once instead
        // of leaving the screen.
        webView.pushEntryToHistory("http://credit.example/news/1");
        webView.pushEntryToHistory("http://credit.example/news/2");
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, webView.getGoBackInvocations());

        NewsWebViewActivity plain = Robolectric.buildActivity(NewsWebViewActivity.class,
                new Intent().putExtra("url", "http://credit.example/")).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.title_right_btn).getVisibility());
    }

    @Test
    public void pushMessageOpensItsLinkOrTheApp() {
        MiMsgHandle handle = new MiMsgHandle(RuntimeEnvironment.getApplication());
        // A message whose text is a URL opens NewsWebViewActivity with that URL. Other non-empty
        // text opens MainActivity, and an empty string starts nothing.
        handle.handleMessage(Message.obtain(null, 0, "http://credit.example/notice"));
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://credit.example/notice", web.getStringExtra("url"));

        handle.handleMessage(Message.obtain(null, 0, "您的报告已更新"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        handle.handleMessage(Message.obtain(null, 0, ""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
