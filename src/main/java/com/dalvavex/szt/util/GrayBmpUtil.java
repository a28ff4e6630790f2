/*
 * Holds an 8-bit grayscale copy of the last Bitmap given to PutImg, together with its size, for
 * callers to read through the getters.
 */
package com.dalvavex.szt.util;

import android.graphics.Bitmap;

/**
 * 把Bitmap转为8位灰度图
 */
public class GrayBmpUtil {
	private byte[] mGrayImg = null;
	private int mWidth = 0;
	private int mHeight = 0;

	public void PutImg(Bitmap bmp) {
		// A null Bitmap clears the buffer to null and the size to 0.
		if (bmp == null) {
			mGrayImg = null;
			mWidth = 0;
			mHeight = 0;
			return;
		}
		mWidth = bmp.getWidth();
		mHeight = bmp.getHeight();
		int[] pixels = new int[mWidth * mHeight];
		// Reads pixels row by row with stride equal to the width, so gray index i matches pixel i.
		bmp.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
		mGrayImg = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xFF;
			int g = (pixels[i] >> 8) & 0xFF;
			int b = pixels[i] & 0xFF;
			// Uses the luma weights 0.299, 0.587 and 0.114 in integer form. White gives
			// 255000/1000 = 255, which is stored as the byte -1.
			mGrayImg[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
		}
	}

	public byte[] getGrayImg() {
		return mGrayImg;
	}

	public int getGrayWidth() {
		return mWidth;
	}

	public int getGrayHeight() {
		return mHeight;
	}
}
