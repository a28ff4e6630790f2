/*
 * Drives PictureActivity under Robolectric in both of its modes. In camera mode the test dismisses
 * the guide overlay and checks the refusals for a missing photo and for a frame without a face. It
 * then takes a self photo and finds it as the first block of the engine's data buffer. With a
 * photo passed in, the activity goes straight on to AuthActivity and the buffer holds only that
 * photo.
 */
package com.dalvavex.szt.activity;

import static com.dalvavex.szt.FaceTestSupport.string;
import static com.dalvavex.szt.FaceTestSupport.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.alderel.um.dao.MResource;
import com.dalvavex.szt.FaceTestSupport;
import com.dalvavex.szt.ShadowYuvImage;
import com.dalvavex.szt.struct.OFDataParam;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class PictureActivityTest {

    @Rule
    public final FaceTestSupport mFaceCheck = new FaceTestSupport();

    /**
     * Launch extras shared with AuthActivityTest. isPhoto carries a Base64 photo, or is empty for
     * camera mode, and the style values are checked after they pass through to the next screen.
     */
    static Intent intent(String isPhoto) {
        Bundle extras = new Bundle();
        extras.putString("isPhoto", isPhoto);
        extras.putInt("stylePosition", 1);
        extras.putInt("styleColor", 2);
        extras.putInt("styleVoice", 1);
        return new Intent().putExtras(extras);
    }

    @Test
    public void cameraModeChecksTheCaptureAndGoesOnWithAFace() throws Exception {
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, intent("")).setup().get();
        // Read by reflection; whether it is attached to the window shows whether the guide is on
        // screen.
        View guide = ReflectionHelpers.getField(picture, "mFloatLayout");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isAttachedToWindow());
        // Pressing reg_btn inside the guide removes the guide from the window once the looper
        // runs.
        guide.findViewById(MResource.getIdByName(picture, "id", "reg_btn")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isAttachedToWindow());

        // Pressing next without a photo only shows the picture_none toast.
        view(picture, "login_btn_next").performClick();
        assertEquals(string(picture, "picture_none"), ShadowToast.getTextOfLatestToast());

        CameraViewActivity camera = FaceTestSupport.cameraView(picture);
        // A flat frame has no face: the shutter shows picture_face_none, keeps no frame and leaves
        // the preview running.
        FaceTestSupport.feed(camera, 90, -1);
        view(picture, "camera_btn").performClick();
        assertEquals(string(picture, "picture_face_none"), ShadowToast.getTextOfLatestToast());
        assertNull(camera.getCurFrame());
        assertTrue(shadowOf(FaceTestSupport.camera(camera)).isPreviewing());

        Intent next = FaceTestSupport.takeSelfPhoto(picture);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("stylePosition", -1));
        assertEquals(2, next.getIntExtra("styleColor", -1));
        OFDataParam data = new OFDataParam();
        InvokeSoLib.getInstance().getDataBuffer(data);
        // The engine's data buffer starts with the self photo, which here begins with the JPEG
        // bytes FF D8.
        byte[] self = FaceTestSupport.readTemplate(data.DataBuf).get(0);
        assertEquals(0xFF, self[0] & 0xFF);
        assertEquals(0xD8, self[1] & 0xFF);

        // A second launch no longer builds the guide.
        PictureActivity again = Robolectric.buildActivity(PictureActivity.class, intent("")).setup().get();
        assertNull(ReflectionHelpers.getField(again, "mFloatLayout"));
    }

    @Test
    public void givenPhotoGoesStraightToTheLivenessCheckWithOnlyItsOwnPhotos() throws Exception {
        // An earlier run leaves action photos in the engine, which the given-photo launch must
        // clear.
        PictureActivity earlier = Robolectric.buildActivity(PictureActivity.class, intent("")).setup().get();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, FaceTestSupport.takeSelfPhoto(earlier)).setup().get();
        FaceTestSupport.doAction(auth);
        assertTrue(InvokeSoLib.getInstance().getOFPhotoNum() > 0);

        byte[] jpg = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4 };
        // Only create() runs: the activity starts AuthActivity and finishes from onCreate, with no
        // camera step.
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class,
                intent(Base64ImgUtil.GetImageStr(jpg))).create().get();
        Intent next = shadowOf(picture).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("styleVoice", -1));
        assertTrue(picture.isFinishing());
        OFDataParam data = new OFDataParam();
        InvokeSoLib.getInstance().getDataBuffer(data);
        List<byte[]> blocks = FaceTestSupport.readTemplate(data.DataBuf);
        // One block, equal to the passed bytes: the photo is stored as given, and no earlier move
        // photos remain.
        assertEquals(1, blocks.size());
        assertArrayEquals(jpg, blocks.get(0));
    }
}
