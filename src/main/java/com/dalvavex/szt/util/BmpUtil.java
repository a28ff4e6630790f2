/*
 * Compresses a whole Bitmap in memory into JPEG bytes at quality 100; JPEG drops any alpha.
 */
package com.dalvavex.szt.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BmpUtil {

	/**
	 * Bitmap转为JPG格式的byte[]
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
