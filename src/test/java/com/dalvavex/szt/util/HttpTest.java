/*
 * Tests HttpConnection form posts and the UpdateUtil download dialog against a local JDK
 * HttpServer. The server either echoes the request body, adding any Cookie it received, or returns
 * a fixed APK, and it always sets SID=s42. The form test shows that a second, new connection sends
 * back the session cookie set in the first response. The download tests run UpdateUtil's progress
 * dialog to its end and check the saved file and what the final dialog's buttons do. They also
 * check that a thread waiting on UniTrust.sLock gets woken. Each test assigns mServer, and
 * tearDown stops it.
 */
package com.dalvavex.szt.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alderel.um.dao.UniTrust;
import com.alderel.um.util.UpdateUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * Every test must assign this, since tearDown calls stop on it without a null check.
     */
    private HttpServer mServer;

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * Port 0 picks a free port. Without an apk, the handler reads the whole body as one token (the
     * "\\A" delimiter matches only at the start of input) and appends ";cookie" when a Cookie
     * header came in.
     */
    private void serve(int port, String path, final byte[] apk) throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext(path, exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] body = apk != null ? apk : (new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()
                    + (cookie == null ? "" : ";" + cookie)).getBytes("UTF-8");
            exchange.getResponseHeaders().add("Set-Cookie", "SID=s42; Path=/");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        mServer.start();
    }

    @Test
    public void formPostKeepsTheSessionCookie() throws Exception {
        // The "/" context matches every path, so it also serves /check.
        serve(0, "/", null);
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/check";
        HttpConnection connection = new HttpConnection();
        connection.InitHttpUrl(url);
        // setHttpEntity returns false while no form pairs are set.
        assertFalse(connection.setHttpEntity());
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("strPersonName", "张三"));
        connection.setNameValuePairs(form);
        assertTrue(connection.setHttpEntity());
        // The form is URL-encoded as UTF-8, so the name becomes %E5%BC%A0%E4%B8%89. This first
        // request has no cookie to echo back.
        assertEquals("strPersonName=%E5%BC%A0%E4%B8%89", connection.PostandResponse());

        // A fresh HttpConnection still sends SID=s42 from the earlier response, so the session
        // cookie outlives the connection that received it.
        HttpConnection next = new HttpConnection();
        next.InitHttpUrl(url);
        next.setNameValuePairs(form);
        next.setHttpEntity();
        assertEquals("strPersonName=%E5%BC%A0%E4%B8%89;SID=s42", next.PostandResponse());
    }

    /** Downloads the helper app and presses one of the finished dialog's buttons. */
    private Activity downloadAndPress(int button, byte[] apk) throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Thread waiter = new Thread() {
            public void run() {
                synchronized (UniTrust.sLock) {
                    try {
                        UniTrust.sLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        // The waiter's wait is untimed, so it is a daemon thread and cannot keep the JVM alive if
        // it is never woken.
        waiter.setDaemon(true);
        synchronized (UniTrust.sLock) {
            waiter.start();
        }
        new UpdateUtil(activity).showProgressBar();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The loop pumps the main looper for up to about 5 s until a newer dialog replaces the
        // progress dialog.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == progress; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        // The download must be saved as UniTrust.apk in the external storage root, byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "UniTrust.apk").toPath()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        return activity;
    }

    @Test
    public void updateDownloadsThenInstallsOrCancels() throws Exception {
        // A 256000-byte body whose last byte is 7, so a short or cut-off file fails the byte
        // comparison.
        byte[] apk = new byte[250 * 1024];
        apk[apk.length - 1] = 7;
        // Port 80 and this path are where UpdateUtil fetches the APK from.
        serve(80, "/download/UniTrust.apk", apk);

        // The negative button installs: it starts an ACTION_VIEW intent with the package-archive
        // MIME type and finishes the activity. The positive button only dismisses the dialog.
        Activity installed = downloadAndPress(DialogInterface.BUTTON_NEGATIVE, apk);
        Intent install = shadowOf(installed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(installed.isFinishing());

        Activity cancelled = downloadAndPress(DialogInterface.BUTTON_POSITIVE, apk);
        assertFalse(cancelled.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void brokenDownloadClosesTheDialogAndWakesTheWaiter() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // The handler declares 1000 bytes but sends 10 and closes, so the download stream breaks
        // partway through.
        mServer.createContext("/download/UniTrust.apk", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        mServer.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        long start = System.currentTimeMillis();
        // The lock is held across showProgressBar so no notify can slip in before wait. wait then
        // releases the lock for the download thread. Finishing in under 9000 of the 10000 ms shows
        // a notify ended the wait, not the timeout.
        synchronized (UniTrust.sLock) {
            new UpdateUtil(activity).showProgressBar();
            UniTrust.sLock.wait(10000);
        }
        assertTrue(System.currentTimeMillis() - start < 9000);
        Dialog progress = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // No new dialog appears after a failed download; the progress dialog is only dismissed.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }
}
