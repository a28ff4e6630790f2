/*
 * Drives the face check screens under Robolectric with synthetic camera frames, with
 * ShadowYuvImage for JPEG encoding and FaceTestSupport resetting shared state around each test.
 * One test walks AuthActivity through a success, a timeout and a second success until it hands off
 * to ResultActivity. The other two call faceAuth on a worker thread and check what it returns when
 * the check ends without a result and after a full passing run.
 */
package com.dalvavex.szt.activity;

import static com.dalvavex.szt.FaceTestSupport.doAction;
import static com.dalvavex.szt.FaceTestSupport.idle;
import static com.dalvavex.szt.FaceTestSupport.string;
import static com.dalvavex.szt.FaceTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderel.um.dao.MResource;
import com.alderel.um.dao.Result;
import com.alderel.um.dao.UniTrust;
import com.dalvavex.szt.FaceTestSupport;
import com.dalvavex.szt.ShadowYuvImage;
import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.instance.PlaySoundInstance;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.gCount;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class AuthActivityTest {
    /**
     * Seed for the noise frames; each use increments it, so no two frames repeat.
     */
    private int mSeed = 0;

    @Rule
    public final FaceTestSupport mFaceCheck = new FaceTestSupport();

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** The drawable names of a row of icons. */
    private static String icons(Activity activity, String id) {
        LinearLayout row = (LinearLayout) view(activity, id);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Maps each ImageView's drawable back to the resource it was created from and joins
            // the entry names with commas, for example check,uncheck,uncheck.
            int res = shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId();
            names.append(i > 0 ? "," : "").append(activity.getResources().getResourceEntryName(res));
        }
        return names.toString();
    }

    @Test
    public void followsTheLivenessCheckAndHandsItsIntentToResultActivity() throws Exception {
        // Committed before setup, so the activity finds frame_show set from its first launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("frame_show", true).commit();
        Intent intent = PictureActivityTest.intent("");
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class, intent).setup();
        AuthActivity auth = controller.get();
        // Each clip is marked as loaded in the SoundPool shadow, so later plays can be checked
        // with wasResourcePlayed.
        SoundPool sounds = ReflectionHelpers.getField(PlaySoundInstance.getInstance(), "mSoundPool");
        for (String clip : new String[] { "succeed", "failed", "check", "anear", "front", "mouth", "eye", "up" }) {
            shadowOf(sounds).notifyResourceLoaded(MResource.getIdByName(auth, "raw", clip), true);
        }
        idle();
        String action = text(auth, "operation_action");
        // Accepts any action label, since the test doesn't fix which action comes first.
        assertTrue(action, action.startsWith("向") || action.matches("抬头|低头|张嘴|眨眼"));
        assertEquals(string(auth, "operation_count2"), text(auth, "operation_count"));
        // Three action slots with only the first checked, and five countdown icons that are all
        // still checked.
        assertEquals("check,uncheck,uncheck", icons(auth, "operation_action_range"));
        assertEquals("check,check,check,check,check", icons(auth, "operation_count_time"));

        // A flat frame, with every luma byte at 90, counts as no face, yet it is still counted as
        // a camera frame.
        FaceTestSupport.feed(FaceTestSupport.cameraView(auth), 90, -1);
        idle();
        assertEquals(string(auth, "hint_msg_nobody"), text(auth, "hint_msg"));
        assertTrue(gCount.getCameraFrameCount() > 0);

        // Two noise frames, one dark around 40 and one bright around 120, advance the count-range
        // icons; a third dark frame completes the first action and plays the success sound.
        FaceTestSupport.feed(FaceTestSupport.cameraView(auth), 40, mSeed++);
        FaceTestSupport.feed(FaceTestSupport.cameraView(auth), 120, mSeed++);
        idle();
        assertEquals("check2_enable,check,uncheck", icons(auth, "operation_count_range"));
        FaceTestSupport.feed(FaceTestSupport.cameraView(auth), 40, mSeed++);
        idle();
        assertEquals(string(auth, "operation_done_count1"), text(auth, "operation_success_count"));
        assertEquals("check,check,uncheck", icons(auth, "operation_action_range"));
        assertTrue(shadowOf(sounds).wasResourcePlayed(MResource.getIdByName(auth, "raw", "succeed")));

        // Two seconds of looper time clear two of the five countdown icons. Three more seconds let
        // the action time out, which counts one failure and plays the failure sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("uncheck,uncheck,check,check,check", icons(auth, "operation_count_time"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(string(auth, "operation_done_count1"), text(auth, "operation_fail_count"));
        assertEquals(string(auth, "hint_msg_timeout"), text(auth, "hint_msg"));
        assertTrue(shadowOf(sounds).wasResourcePlayed(MResource.getIdByName(auth, "raw", "failed")));
        // Real time passes here, not just looper time, before the warning text and the third
        // action slot are checked.
        Thread.sleep(3300);
        idle();
        assertTrue(text(auth, "CountTime_Warning").startsWith("[5;"));
        assertEquals("check,check,check", icons(auth, "operation_action_range"));

        // The second success ends the check. ResultActivity is started with the stylePosition and
        // the empty isPhoto from the launch intent, AuthActivity finishes, and the flow instance
        // is no longer initialised.
        doAction(auth);
        assertEquals(string(auth, "operation_done_count2"), text(auth, "operation_success_count"));
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("stylePosition", -1));
        assertEquals("", next.getStringExtra("isPhoto"));
        assertTrue(auth.isFinishing());
        assertFalse(BodyCheckFlowInstance.getInstance().IsInit());
        controller.pause().stop().destroy();
    }

    @Test
    public void faceAuthThatEndsWithoutAResultReturnsNoneOfAnEarlierOne() throws Exception {
        // Leaves an earlier result in place that faceAuth must not return.
        Result.setPayResult("earlier");
        final Activity host = Robolectric.setupActivity(Activity.class);
        final String[] template = { "unset" };
        Thread worker = new Thread() {
            public void run() {
                template[0] = new UniTrust(host).faceAuth("unitrust://auth?providerName=JunYu");
            }
        };
        worker.start();
        // Waits until the worker is parked on the lock, so the notify below can't come before its
        // wait and be lost.
        while (worker.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        // Wakes faceAuth without any check having run; it must then return null rather than the
        // earlier result.
        synchronized (UniTrust.sLock) {
            UniTrust.sLock.notify();
        }
        worker.join(5000);
        assertNull(template[0]);
    }

    @Test
    public void faceAuthRunsTheWholeCheckAndReturnsTheTemplate() throws Exception {
        final Activity host = Robolectric.setupActivity(Activity.class);
        final String[] template = { null };
        Thread worker = new Thread() {
            public void run() {
                UniTrust uniTrust = new UniTrust(host);
                // Style color 2 must reach the intent that ResultActivity receives, which
                // runFaceCheck returns.
                uniTrust.setStyleColor(2);
                template[0] = uniTrust.faceAuth("unitrust://auth?providerName=JunYu");
            }
        };
        worker.start();
        assertEquals(2, FaceTestSupport.runFaceCheck(host, true).getIntExtra("styleColor", -1));
        worker.join(5000);

        assertNotNull(template[0]);
        // The template is Base64. Decoded, it holds the self photo followed by one photo per move,
        // so four blocks means three moves, each with D8 as its second byte as in a JPEG start
        // marker.
        List<byte[]> blocks = FaceTestSupport.readTemplate(Base64ImgUtil.GenerateImageByte(template[0]));
        assertEquals(0xD8, blocks.get(0)[1] & 0xFF);
        assertEquals(4, blocks.size());
        for (byte[] photo : blocks.subList(1, 4)) {
            assertEquals(0xD8, photo[1] & 0xFF);
        }
    }
}
