package com.dalvavex.szt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.alderel.um.dao.MResource;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.dalvavex.szt.activity.AuthActivity;
import com.dalvavex.szt.activity.AuthMainActivity;
import com.dalvavex.szt.activity.CameraViewActivity;
import com.dalvavex.szt.activity.PictureActivity;
import com.dalvavex.szt.activity.ResultActivity;
import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.instance.PlaySoundInstance;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.InvokeSoLib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the face check tests share: host settings (as a rule), camera frames and a reader for the
 * engine's data template.
 */
public class FaceTestSupport extends ExternalResource {
    /**
     * Kept so after() can restore the real flags.
     */
    private FeatureFlags mFlags;

    /**
     * Host setting: LocalActivityManager needs the SDK sandbox activity flag off under Robolectric
     * on SDK 35; the singletons of the face check start anew; the sound clips are known to the
     * host's MediaPlayer.
     */
    @Override
    protected void before() {
        Context context = RuntimeEnvironment.getApplication();
        mFlags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(mFlags);
        fake.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);
        ReflectionHelpers.setStaticField(BodyCheckFlowInstance.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PlaySoundInstance.class, "mInstance", null);
        SharedPrefCfgInstance.mInstance = null;
        // A clip needs registered MediaInfo before the shadow MediaPlayer can play it. The values
        // are a 60000 ms duration and no preparation delay.
        for (String clip : new String[] { "succeed", "failed", "check", "anear", "front", "mouth", "eye", "up", "tick" }) {
            int id = context.getResources().getIdentifier(clip, "raw", context.getPackageName());
            // The fixed package name only matches while the app's package is com.garlator.credit.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.garlator.credit/" + id),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @Override
    protected void after() {
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", mFlags);
    }

    /**
     * Static, so it keeps counting across tests. Each frame gets a new seed and therefore
     * different noise.
     */
    private static int sSeed = 100;

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View view(Activity activity, String id) {
        return activity.getWindow().getDecorView().findViewById(MResource.getIdByName(activity, "id", id));
    }

    public static String string(Context context, String name) {
        return context.getString(MResource.getIdByName(context, "string", name));
    }

    /**
     * The tag under which the camera activity is embedded in the screen's LocalActivityManager.
     */
    public static CameraViewActivity cameraView(ActivityGroup screen) {
        return (CameraViewActivity) screen.getLocalActivityManager().getActivity("CameraViewActivity_TakeInfo");
    }

    /** Takes a self photo of a face in camera mode; returns the started AuthActivity intent. */
    public static Intent takeSelfPhoto(PictureActivity picture) {
        // A noisy frame is taken for a face, while a flat one is refused.
        feed(cameraView(picture), 40, 7);
        view(picture, "camera_btn").performClick();
        return shadowOf(picture).getNextStartedActivity();
    }

    /** Moves the face in front of the camera as often as an action needs. */
    public static void doAction(AuthActivity auth) {
        // The two frames get bases 40 and 120 in some order. This swing in brightness is what
        // moves the check on.
        for (int i = 0; i < 2; i++) {
            feed(cameraView(auth), 40 + 80 * (sSeed % 2), sSeed++);
        }
        idle();
    }

    /**
     * Runs the face check that a worker thread started from host with UniTrust.faceAuth: every
     * screen in turn, camera mode, with a face that does each action or never moves, until
     * ResultActivity has handed the template on. Returns the intent that reached ResultActivity.
     */
    public static Intent runFaceCheck(Activity host, boolean moving) throws InterruptedException {
        Intent intent = null;
        // Polls up to 500 × 10 ms = 5 s for the worker's faceAuth to start AuthMainActivity.
        for (int i = 0; i < 500 && intent == null; i++) {
            Thread.sleep(10);
            intent = shadowOf(host).getNextStartedActivity();
        }
        AuthMainActivity main = Robolectric.buildActivity(AuthMainActivity.class, intent).setup().get();
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, takeSelfPhoto(picture)).setup().get();
        // One seed for every still frame, so those frames are identical and show no movement.
        int still = sSeed++;
        feed(cameraView(auth), 120, still);
        for (int i = 0; i < 3; i++) {
            if (moving) {
                doAction(auth);
            } else {
                feed(cameraView(auth), 120, still);
                // Lets the action's countdown run out, so the check moves on without a move.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
        }
        intent = shadowOf(auth).getNextStartedActivity();
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // Up to 5 s. ResultActivity finishes once it has handed the template back.
        for (int i = 0; i < 500 && !result.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        return intent;
    }

    public static Camera camera(CameraViewActivity view) {
        return ReflectionHelpers.getField(view, "mCamera");
    }

    /** Hands the camera a preview frame: flat when seed is negative, else noise around base. */
    public static void feed(CameraViewActivity view, int base, int seed) {
        Camera camera = camera(view);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, base, seed));
    }

    public static byte[] frame(int width, int height, int base, int seed) {
        // NV21: width*height luma bytes, then half as many interleaved chroma bytes. For example,
        // 16×16 gives 256 + 128 = 384.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Random random = new Random(seed);
        for (int i = 0; i < nv21.length; i++) {
            // Chroma 128 gives grey. Luma is flat at base for a negative seed, otherwise base to
            // base+63: 120 gives 120..183, stored as signed bytes.
            nv21[i] = (byte) (i >= width * height ? 128 : seed < 0 ? base : base + random.nextInt(64));
        }
        return nv21;
    }

    /** The engine's template: the self photo, the number of moves, then each photo's width, height and data. */
    public static List<byte[]> readTemplate(byte[] template) throws IOException {
        // Layout: 4 magic bytes, the self-photo block, an ignored int, the move count, then per
        // move width, height and a block. All ints are big-endian.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(template));
        byte[] magic = new byte[4];
        in.readFully(magic);
        List<byte[]> blocks = new ArrayList<byte[]>();
        blocks.add(block(in));
        // Read only to skip it.
        in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            in.readInt();
            in.readInt();
            blocks.add(block(in));
        }
        return blocks;
    }

    /** A passed check's template, in Base64, as the engine gives it: a self photo, then every move that the actions ask for. */
    public static String passedTemplate() {
        InvokeSoLib engine = InvokeSoLib.getInstance();
        // Only the two JPEG start bytes, enough for checks on byte 1.
        engine.setSelfPhotoJpgBuffer(new byte[] { (byte) 0xFF, (byte) 0xD8 });
        // The <= gives one frame more than moves, so consecutive frames change
        // ACTION_NUM*TARGET_COUNT times, alternating base 40 and 120.
        for (int i = 0; i <= BodyCheckFlowInstance.ACTION_NUM * BodyCheckFlowInstance.TARGET_COUNT; i++) {
            engine.checkBodyFrame(frame(16, 16, 40 + 80 * (i % 2), i), 16, 16);
        }
        OFDataParam data = new OFDataParam();
        engine.getDataBuffer(data);
        return Base64ImgUtil.GetImageStr(data.DataBuf);
    }

    private static byte[] block(DataInputStream in) throws IOException {
        // Each block is an int length followed by that many bytes. A negative length throws.
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }
}
