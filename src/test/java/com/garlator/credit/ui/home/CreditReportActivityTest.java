/*
 * Robolectric tests that drive the credit report screen and the screens it opens by clicking
 * views, with each test talking over HTTP to a CreditApiServer created in setUp and stopped in
 * tearDown. Network work runs off the main thread, so waitForNext polls: it sleeps, drains the
 * main looper and stops once a screen starts, the activity finishes or, when asked, a toast
 * appears. The longest test walks one user from login through ID and face authentication to the
 * report. After each step it reads the screen's private user info to check that the auth status
 * moves from 1 to 2 to 3. The other tests cover a face check that fails, the punish and permit
 * pages with a server that then goes down, and the screen no longer taking user updates once it is
 * destroyed.
 */
package com.garlator.credit.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dalvavex.szt.FaceTestSupport;
import com.dalvavex.szt.ShadowYuvImage;
import com.garlator.credit.LoginActivity;
import com.garlator.credit.R;
import com.garlator.credit.data.SharedPreferenceManager;
import com.garlator.credit.data.UserInfo;
import com.garlator.credit.service.ServicesTest;
import com.garlator.credit.service.UserService;
import com.garlator.credit.ui.common.NewsWebViewActivity;
import com.garlator.credit.ui.mine.auth.AuthIDActivity;
import com.garlator.credit.ui.mine.auth.AuthMethodActivity;

import java.io.File;

import creditapi.CreditApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class CreditReportActivityTest {
    /**
     * JUnit applies this rule around every test, and the face tests drive the camera check through
     * its static runFaceCheck.
     */
    @Rule
    public final FaceTestSupport mFaceCheck = new FaceTestSupport();
    /**
     * A new server is made for each test, so users, logins and auth status set by one test are not
     * seen by the next.
     */
    private CreditApiServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new CreditApiServer();
        // Sets the JVM's http.proxyHost and http.proxyPort to this server's port, so the app's
        // requests for its fixed host arrive here without any change to the app's URLs.
        mServer.useAsProxy();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Lets the worker threads answer; returns the next screen started from activity, if any. */
    static Intent waitForNext(Activity activity, boolean toast) throws InterruptedException {
        // Clears toasts from earlier steps; otherwise, when toast is true, a leftover toast would
        // end the wait on the first pass.
        ShadowToast.reset();
        // The loop runs at most 500 rounds of 10 ms, about 5 seconds, after which null is returned
        // even if the work is still running.
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            // Runs the callbacks that worker threads posted to the main thread, which is where the
            // next screen is started or the toast is shown.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes the intent off Robolectric's queue, so a later call
            // does not see the same screen again.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // With toast false, a step that only shows a toast keeps waiting for the full time, so
            // callers pass true where a toast is the expected end. An activity that finishes
            // without starting anything returns null here.
            if (next != null || activity.isFinishing() || (toast && ShadowToast.getLatestToast() != null)) {
                return next;
            }
        }
        return null;
    }

    /** Taps personal report: the dialog's OK opens the next screen. */
    private static <T extends Activity> T personalReportDialog(CreditReportActivity report, Class<T> screen) {
        // The user is logged in at this point, so the button shows a confirmation dialog instead
        // of going straight to login.
        report.findViewById(R.id.id_btn_report_person).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects the next screen to be started within one idle of the main looper, with
        // no network wait.
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Builds the target from the same intent, so it sees any extras the report put in it, and
        // runs it through create, start and resume.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String authStatus(CreditReportActivity report) {
        // mUserInfo is private, so it is read by reflection; in the flow below its authStatus is 1
        // after login, 2 after ID auth and 3 after face auth.
        return ((UserInfo) ReflectionHelpers.getField(report, "mUserInfo")).authStatus;
    }

    @Test
    public void personalReportLeadsThroughLoginAndBothAuthsToTheReport() throws Exception {
        ServicesTest.newUser("13800000010", "secret");
        // Nobody is logged in yet, so the first tap opens the login screen directly, with no
        // dialog.
        CreditReportActivity report = Robolectric.setupActivity(CreditReportActivity.class);
        report.findViewById(R.id.id_btn_report_person).performClick();
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText("13800000010");
        ((EditText) login.findViewById(R.id.login_password_et)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The wrong password only shows a toast, so toast is true to stop waiting as soon as the
        // toast appears.
        waitForNext(login, true);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_password_et)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        // A good login finishes the login screen, and that ends the wait.
        waitForNext(login, false);
        assertTrue(login.isFinishing());
        SharedPreferenceManager manager = new SharedPreferenceManager(login);
        assertTrue(manager.isLogin());
        assertEquals("13800000010", manager.getUserInfo().phone);
        // The report screen was never recreated, yet its user info already holds the logged-in
        // user's status.
        assertEquals("1", authStatus(report));

        // With status 1, the dialog leads to ID authentication.
        AuthIDActivity authID = personalReportDialog(report, AuthIDActivity.class);
        ((EditText) authID.findViewById(R.id.auth_id_name_et)).setText("王五");
        ((EditText) authID.findViewById(R.id.auth_id_no_et)).setText("110105194912310021");
        authID.findViewById(R.id.auth_id_btn).performClick();
        // Waits until the ID screen finishes or starts another screen; the success toast is
        // checked afterwards, so toast is false.
        waitForNext(authID, false);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", authStatus(report));

        // With status 2, the same button now leads to the face authentication screen.
        AuthMethodActivity authFace = personalReportDialog(report, AuthMethodActivity.class);
        authFace.findViewById(R.id.auth_face_btn).performClick();
        // The failing test below passes false for a face that never moves; here true lets the
        // check pass.
        FaceTestSupport.runFaceCheck(authFace, true);
        waitForNext(authFace, false);
        assertEquals("人脸验证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", authStatus(report));

        report.findViewById(R.id.id_btn_report_person).performClick();
        // At status 3 no dialog is shown: the report is fetched over the network and the page
        // opens once it arrives, so this call waits for it.
        next = waitForNext(report, false);
        assertEquals(NewsWebViewActivity.class.getName(), next.getComponent().getClassName());
        String page = next.getStringExtra("url").substring("file:///".length());
        assertTrue(new File(page).exists());
        // The report image sits beside the page, is named after the user's phone number and must
        // not be empty.
        assertTrue(new File(new File(page).getParent(), "13800000010.jpg").length() > 0);
    }

    @Test
    public void faceAuthOfAFaceThatNeverMovesFails() throws Exception {
        // The user is registered and ID-authenticated through the services directly, which leaves
        // status 2 so that only the face step remains.
        String token = ServicesTest.newUser("13800000011", "secret");
        UserService.authID(token, "王五", "110105194912310021");
        AuthMethodActivity authFace = Robolectric.setupActivity(AuthMethodActivity.class);
        // The login is saved into shared preferences by hand, with user info fetched from the
        // server, instead of going through the login screen.
        new SharedPreferenceManager(authFace).saveLogin(token, UserService.userQuery(token).getUserInfo());
        authFace.findViewById(R.id.auth_face_btn).performClick();
        FaceTestSupport.runFaceCheck(authFace, false);
        // A failed check shows a toast without leaving the screen, so toast is true.
        waitForNext(authFace, true);
        assertEquals("人脸验证失败", ShadowToast.getTextOfLatestToast());
        // The status on the server side is still 2 after the failure.
        assertEquals("2", UserService.userQuery(token).getUserInfo().authStatus);
    }

    @Test
    public void punishAndPermitOpenTheirPagesAndFailuresToast() throws Exception {
        // No login is set up here, because the punish and permit pages open without one.
        CreditReportActivity report = Robolectric.setupActivity(CreditReportActivity.class);
        report.findViewById(R.id.id_btn_report_punish).performClick();
        // The page address comes from the server, so the click waits for it; the intent carries
        // that url and a title taken from the string resources.
        Intent next = waitForNext(report, true);
        assertEquals("http://203.0.113.10/pages/punish", next.getStringExtra("url"));
        assertEquals(report.getString(R.string.home_report_punish), next.getStringExtra("title"));
        report.findViewById(R.id.id_btn_report_permit).performClick();
        assertEquals("http://203.0.113.10/pages/permit", waitForNext(report, true).getStringExtra("url"));

        // Stopping the server mid-test makes the next address request fail, so the screen shows
        // the URL error toast instead of opening a page.
        mServer.stop();
        report.findViewById(R.id.id_btn_report_permit).performClick();
        // Passing true ends the wait at that toast; no screen is started, so the return value is
        // null and is ignored.
        waitForNext(report, true);
        assertEquals(report.getString(R.string.app_get_url_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReportScreenFollowsUserUpdatesUntilItIsDestroyed() {
        // setup() runs create, start and resume, so the screen is live before the preferences
        // change.
        ActivityController<CreditReportActivity> controller = Robolectric.buildActivity(CreditReportActivity.class).setup();
        SharedPreferenceManager manager = new SharedPreferenceManager(controller.get());
        UserInfo info = new UserInfo();
        info.authStatus = "2";
        manager.saveUserInfo(info);
        // The user-info update reaches the screen through the main looper, so the looper is
        // drained before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", authStatus(controller.get()));

        // After destroy, the screen no longer takes updates: the later status 3 is saved, but the
        // field still reads 2.
        controller.pause().stop().destroy();
        UserInfo later = new UserInfo();
        later.authStatus = "3";
        manager.saveUserInfo(later);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", authStatus(controller.get()));
    }
}
