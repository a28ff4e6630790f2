/*
 * Encodes text as a QR code with ZXing and paints the resulting bit matrix into an ARGB bitmap,
 * black for set modules and white elsewhere. Any encoding error is printed and turns into null.
 */
package com.garlator.qrcode.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class EncodingUtils {

    /**
     * @param content 二维码的内容
     * @param widthPix 图片宽度
     * @param heightPix 图片高度
     * @param logoBm 二维码中间的logo（唯一的调用方传null，不加）
     * @return 二维码图片，失败时返回null
     */
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Keeps the quiet zone around the code to one module instead of ZXing's wider default.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Fills the array row by row: with widthPix 200, the module at x 3, y 2 lands
                    // at index 2 * 200 + 3 = 403.
                    pixels[y * widthPix + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            return Bitmap.createBitmap(pixels, widthPix, heightPix, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
