/*
 * Robolectric tests, run with native graphics and a YuvImage shadow, for two steps of the face
 * flow. The first checks that AuthMainActivity passes its style extras on to PictureActivity and
 * closes itself, but only when providerName is "JunYu". The second feeds three frames into the
 * InvokeSoLib singleton and creates ResultActivity. It then checks that the activity stores a
 * Base64 template in the static Result holder, wakes a thread waiting on UniTrust.sLock and closes
 * its loading dialog. State shared between steps sits in static holders: the engine singleton,
 * Result's pay result and the lock.
 */
package com.dalvavex.szt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.alderel.um.dao.Result;
import com.alderel.um.dao.UniTrust;
import com.dalvavex.szt.FaceTestSupport;
import com.dalvavex.szt.ShadowYuvImage;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.InvokeSoLib;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class ResultActivityTest {

    @Rule
    public final FaceTestSupport mFaceCheck = new FaceTestSupport();

    @Test
    public void authMainForwardsJunYuOnly() {
        // The same Bundle is reused for the second activity with only providerName changed, so
        // providerName is the only input that differs between the forwarded and the non-forwarded
        // case.
        Bundle extras = new Bundle();
        extras.putString("providerName", "JunYu");
        extras.putString("isPhoto", "");
        extras.putInt("stylePosition", 1);
        extras.putInt("styleColor", 2);
        extras.putInt("styleVoice", 0);
        AuthMainActivity main = Robolectric.buildActivity(AuthMainActivity.class,
                new Intent().putExtras(extras)).setup().get();
        // Each lookup passes -1 as the default, so an extra missing from the forwarded intent
        // would fail the check instead of matching by accident.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("isPhoto"));
        assertEquals(1, next.getIntExtra("stylePosition", -1));
        assertEquals(2, next.getIntExtra("styleColor", -1));
        assertEquals(0, next.getIntExtra("styleVoice", -1));
        assertTrue(main.isFinishing());

        extras.putString("providerName", "Other");
        AuthMainActivity other = Robolectric.buildActivity(AuthMainActivity.class,
                new Intent().putExtras(extras)).setup().get();
        // With a provider other than "JunYu", no activity is started and the main activity stays
        // open.
        assertEquals(null, shadowOf(other).getNextStartedActivity());
        assertFalse(other.isFinishing());
    }

    @Test
    public void storesEachPhotoAsItsOwnJpegAndHandsTheTemplateToTheWaitingCall() throws Exception {
        InvokeSoLib engine = InvokeSoLib.getInstance();
        engine.Init();
        engine.setSelfPhotoJpgBuffer(new byte[] { 1, 2, 3 });
        // The bases are 80 apart and the pixel check below accepts a gap of at most 39. A stored
        // photo can therefore sit near only one frame's expected value, which makes the photo
        // order checkable.
        int[] bases = { 20, 100, 180 };
        for (int i = 0; i < bases.length; i++) {
            engine.checkBodyFrame(FaceTestSupport.frame(64, 48, bases[i], i), 64, 48);
        }
        // A one-element array lets the anonymous thread set a flag that the test reads after join.
        final boolean[] woken = { false };
        Thread waiter = new Thread() {
            public void run() {
                synchronized (UniTrust.sLock) {
                    try {
                        UniTrust.sLock.wait(20000);
                        woken[0] = true;
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        // The waiter starts while the test holds the lock, so it cannot enter wait until the lock
        // is released. The loop then waits for TIMED_WAITING, which is only reached inside
        // wait(20000) once the lock is free. Only after that does the activity start, so its
        // notify finds a waiting thread.
        synchronized (UniTrust.sLock) {
            waiter.start();
        }
        while (waiter.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(5);
        }
        // The static result is cleared first, so the value read at the end can only come from this
        // ResultActivity.
        Result.setPayResult(null);

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, new Intent()).create().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loop runs at most 500 rounds of 10 ms, about 5 s. Each round idles the main looper
        // so that callbacks posted by the background work get to run. It stops as soon as the
        // activity is finishing.
        for (int i = 0; i < 500 && !result.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waiter.join(5000);

        assertTrue(result.isFinishing());
        assertTrue(woken[0]);
        assertFalse(loading.isShowing());
        // The Base64 payload is turned back into bytes and split into blocks. There are four: a
        // first block, then one JPEG per frame in capture order, hence the i + 1 index.
        List<byte[]> blocks = FaceTestSupport.readTemplate(Base64ImgUtil.GenerateImageByte(Result.getPayResult()));
        assertEquals(4, blocks.size());
        for (int i = 0; i < bases.length; i++) {
            byte[] jpg = blocks.get(i + 1);
            Bitmap photo = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
            // The photo is 48 pixels wide, the height of the 64 by 48 frames that were fed in.
            assertEquals(48, photo.getWidth());
            // Masking with 0xFF keeps the lowest (blue) byte of the ARGB pixel. For frame 1, base
            // 100, the expected value is 132, so any value from 93 to 171 passes.
            int pixel = photo.getPixel(24, 32) & 0xFF;
            assertTrue("photo " + i + " is frame " + i + "'s: " + pixel, Math.abs(pixel - (bases[i] + 32)) < 40);
        }
    }
}
