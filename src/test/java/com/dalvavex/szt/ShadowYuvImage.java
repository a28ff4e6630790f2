/*
 * Replaces YuvImage.compressToJpeg in the tests. It converts each NV21 pixel to RGB with the usual
 * YUV-to-RGB factors, crops the result to rect, and lets Bitmap write the JPEG, returning what
 * Bitmap.compress returns.
 */
package com.dalvavex.szt;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host setting: Robolectric's native graphics can't encode a YuvImage (compressToJpeg gives
 * false), so the tests convert the NV21 data to a bitmap and let Bitmap encode the JPEG.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage mReal;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        int width = mReal.getWidth();
        int height = mReal.getHeight();
        byte[] nv21 = mReal.getYuvData();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // NV21 keeps one interleaved V,U pair per 2x2 block after the luma plane; for
                // width 4 and height 4, the pixel at x 3, y 3 reads its pair at 16 + 1 * 4 + 2 =
                // 22.
                int uv = width * height + (y / 2) * width + (x & ~1);
                float lum = nv21[y * width + x] & 0xFF;
                float v = (nv21[uv] & 0xFF) - 128;
                float u = (nv21[uv + 1] & 0xFF) - 128;
                // When both chroma bytes are 128, both offsets are 0, so a luma of 40 gives the
                // gray pixel 40,40,40.
                pixels[y * width + x] = 0xFF000000 | clamp(lum + 1.402f * v) << 16
                        | clamp(lum - 0.344f * u - 0.714f * v) << 8 | clamp(lum + 1.772f * u);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        // The cast truncates toward zero before clamping, so 255.9 becomes 255 and -3.2 becomes 0.
        return Math.max(0, Math.min(255, (int) value));
    }
}
