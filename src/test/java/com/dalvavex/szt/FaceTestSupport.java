package com.dalvavex.szt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.dalvavex.szt.activity.CameraViewActivity;
import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.instance.PlaySoundInstance;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the face check tests share: host settings, camera frames and a reader for the engine's
 * data template.
 */
public class FaceTestSupport {
    private static FeatureFlags sFlags;

    /**
     * Host setting: LocalActivityManager needs the SDK sandbox activity flag off under Robolectric
     * on SDK 35; the singletons of the face check start anew; the sound clips are known to the
     * host's MediaPlayer.
     */
    public static void setUp(Context context) {
        sFlags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(sFlags);
        fake.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);
        ReflectionHelpers.setStaticField(BodyCheckFlowInstance.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PlaySoundInstance.class, "mInstance", null);
        SharedPrefCfgInstance.mInstance = null;
        for (String clip : new String[] { "succeed", "failed", "check", "anear", "front", "mouth", "eye", "up", "tick" }) {
            int id = context.getResources().getIdentifier(clip, "raw", context.getPackageName());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.garlator.credit/" + id),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    public static void tearDown() {
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", sFlags);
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
        byte[] nv21 = new byte[width * height * 3 / 2];
        Random random = new Random(seed);
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) (i >= width * height ? 128 : seed < 0 ? base : base + random.nextInt(64));
        }
        return nv21;
    }

    /** The engine's template: the self photo, then each photo's width, height and data. */
    public static List<byte[]> readTemplate(byte[] template) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(template));
        byte[] magic = new byte[4];
        in.readFully(magic);
        List<byte[]> blocks = new ArrayList<byte[]>();
        blocks.add(block(in));
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            in.readInt();
            in.readInt();
            blocks.add(block(in));
        }
        return blocks;
    }

    private static byte[] block(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }
}
