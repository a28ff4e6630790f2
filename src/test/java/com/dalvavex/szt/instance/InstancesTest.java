/*
 * Robolectric tests for three app helpers: the SharedPrefCfgInstance settings singleton, the
 * PlaySoundInstance player and the DrawImageView overlay. The settings singleton must first be
 * created with a Context, and the no-argument getInstance then returns it. It reads the default
 * SharedPreferences on every getter, so committed changes show up at once. The view test records
 * the canvas calls instead of checking pixels, so the order of the drawing steps is asserted
 * exactly.
 */
package com.dalvavex.szt.instance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.View;

import com.dalvavex.szt.FaceTestSupport;
import com.dalvavex.szt.util.DrawImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstancesTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Rule
    public final FaceTestSupport mFaceCheck = new FaceTestSupport();

    @Test
    public void settingsAndTheirDefaults() {
        SharedPrefCfgInstance.getInstance(mContext);
        SharedPrefCfgInstance cfg = SharedPrefCfgInstance.getInstance();
        // These are the defaults before any preference is written: frame display off, surface size
        // rate true, and 3 best photos.
        assertFalse(cfg.IsFrameShow());
        assertTrue(cfg.getSurfaceSizeRate());
        assertEquals(3, cfg.getBestPhotoCount());
        assertTrue(cfg.Init() && cfg.IsInit());

        // commit() writes synchronously, so the next getter calls on the same cfg object already
        // see "small", true and 5.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("frame_show", true)
                .putString("surface_size", "small").putString("bestphoto_count", "5").commit();
        assertTrue(cfg.IsFrameShow());
        assertFalse(cfg.getSurfaceSizeRate());
        assertEquals(5, cfg.getBestPhotoCount());
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("bestphoto_count", "many").commit();
        // A count that is not a number, such as "many", is read as 0.
        assertEquals(0, cfg.getBestPhotoCount());
        assertTrue(cfg.Release() && !cfg.IsInit());
    }

    @Test
    public void soundsPlayPauseAndRelease() {
        PlaySoundInstance sound = PlaySoundInstance.getInstance(mContext);
        assertTrue(sound.Init() && sound.IsInit());
        sound.startMediaPlay();
        assertTrue(sound.IsMediaPlaying());
        sound.pauseMediaPlay();
        assertFalse(sound.IsMediaPlaying());
        // The sound pool is not loaded yet in the test, so playing returns 0 and a toast says the
        // sound files are still loading.
        assertEquals(0, sound.playSoundPoolById(PlaySoundInstance.SUCCESS, 0, -1));
        assertEquals("正在加载声音文件，请稍后...", ShadowToast.getTextOfLatestToast());
        assertTrue(sound.Release() && !sound.IsInit());
        // After Release the player no longer reports media as playing.
        assertFalse(sound.IsMediaPlaying());
    }

    @Test
    public void drawImageViewDrawsOnlyAroundACentreRect() {
        DrawImageView view = new DrawImageView(mContext, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
        final List<String> calls = new ArrayList<String>();
        final List<Bitmap> faces = new ArrayList<Bitmap>();
        // Each overload is recorded under its own label: the float drawRect as "shade",
        // drawRect(Rect) as "outline" with its bounds, and drawBitmap as "face" with its
        // destination. This way the test can check both the kind and the order of the calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                calls.add("shade");
            }

            @Override
            public void drawRect(Rect rect, Paint paint) {
                calls.add("outline " + rect.toShortString());
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                calls.add("face " + dst.toShortString());
                faces.add(bitmap);
            }
        };
        // With no centre rect set, draw() issues no shade, outline or face calls.
        view.draw(canvas);
        assertTrue(calls.isEmpty());
        view.setCenterRect(new Rect(40, 75, 280, 395));
        view.draw(canvas);
        // The expected order is four shade rectangles around the centre rect, then its outline,
        // then a bitmap stretched exactly onto it.
        assertEquals("[shade, shade, shade, shade, outline [40,75][280,395], face [40.0,75.0][280.0,395.0]]",
                calls.toString());
        // The face bitmap has been recycled by the time draw() returns.
        assertTrue(faces.get(0).isRecycled());
    }
}
