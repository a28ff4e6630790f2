package com.dalvavex.szt.util;

import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the face engine, a native library in the original that cannot be had here.
 * It computes every answer from what it is given: a grey or NV21 image counts as a face when its
 * brightness varies enough, an action counts as done when a frame differs enough from the one
 * before, the frames with the most contrast are kept as best photos, and the data template is
 * built from the self photo, the number of moves seen and those photos as they stand when it is read.
 */
public class InvokeSoLib {
	/** checkBodyFrame: the frame cannot be read */
	public static final int FRAME_ERROR = -1;
	/** checkBodyFrame: nobody in front of the camera */
	public static final int FRAME_NO_FACE = 0;
	/** checkBodyFrame: a face that has not moved since the last frame */
	public static final int FRAME_FACE = 1;
	/** checkBodyFrame: a face that has moved enough to count as the action done */
	public static final int FRAME_ACTION = 2;

	private static final double FLAT_STDDEV = 8.0;
	private static final double MOVE_DIFF = 16.0;
	private static final int DEFAULT_BEST_PHOTO_COUNT = 3;

	private static final InvokeSoLib sInstance = new InvokeSoLib();

	private static class Photo {
		byte[] nv21;
		int width;
		int height;
		double score;
		byte[] jpg;
	}

	private byte[] mSelfPhoto = null;
	private final List<Photo> mPhotos = new ArrayList<Photo>();
	private byte[] mLastLuma = null;
	private int mMoves = 0;

	public static InvokeSoLib getInstance() {
		return sInstance;
	}

	/** Starts a new check: forgets the self photo, the kept photos, the moves and the last frame. */
	public synchronized boolean Init() {
		mSelfPhoto = null;
		mPhotos.clear();
		mLastLuma = null;
		mMoves = 0;
		return true;
	}

	/** The self photo comes first in both modes, so it starts a new check too. */
	public synchronized void setSelfPhotoJpgBuffer(byte[] jpg) {
		Init();
		mSelfPhoto = jpg;
	}

	/**
	 * Checks a self photo: below 0 when it can't be read, 5 for a flat image (no face), 3 when
	 * the centre third is flat (face not in place), 2 when one half is much brighter than the
	 * other (face turned), 0 otherwise.
	 */
	public int checkSelfPhotoGrayBuffer(byte[] gray, int width, int height) {
		if (gray == null || width <= 0 || height <= 0 || gray.length < width * height) {
			return -1;
		}
		if (stddev(gray, width, 0, 0, width, height) < FLAT_STDDEV) {
			return 5;
		}
		if (stddev(gray, width, width / 3, height / 3, width * 2 / 3, height * 2 / 3) < FLAT_STDDEV) {
			return 3;
		}
		if (Math.abs(mean(gray, width, 0, 0, width / 2, height)
				- mean(gray, width, width / 2, 0, width, height)) > 64) {
			return 2;
		}
		return 0;
	}

	/**
	 * Looks at one NV21 preview frame of the liveness check and keeps it among the best photos
	 * when it holds a face.
	 */
	public synchronized int checkBodyFrame(byte[] nv21, int width, int height) {
		if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
			return FRAME_ERROR;
		}
		double score = stddev(nv21, width, 0, 0, width, height);
		if (score < FLAT_STDDEV) {
			mLastLuma = null;
			return FRAME_NO_FACE;
		}
		keepPhoto(nv21, width, height, score);
		byte[] last = mLastLuma;
		mLastLuma = new byte[width * height];
		System.arraycopy(nv21, 0, mLastLuma, 0, mLastLuma.length);
		if (last != null && last.length == mLastLuma.length && diff(last, mLastLuma) >= MOVE_DIFF) {
			mMoves++;
			return FRAME_ACTION;
		}
		return FRAME_FACE;
	}

	public synchronized int getOFPhotoNum() {
		return mPhotos.size();
	}

	public synchronized boolean getPhotoNV21Buffer(int index, NV21PhotoBufParam out) {
		if (index < 0 || index >= mPhotos.size()) {
			return false;
		}
		Photo p = mPhotos.get(index);
		out.FeatureBuf = p.nv21.clone();
		out.iWidth = p.width;
		out.iHeight = p.height;
		return true;
	}

	public synchronized boolean setPhotoJpgBuffer(int index, byte[] jpg) {
		if (index < 0 || index >= mPhotos.size()) {
			return false;
		}
		mPhotos.get(index).jpg = jpg;
		return true;
	}

	/**
	 * The template for the server: "OFDT", the self photo, the number of moves, then each kept photo
	 * (its JPEG once set).
	 */
	public synchronized boolean getDataBuffer(OFDataParam out) {
		if (mSelfPhoto == null && mPhotos.isEmpty()) {
			return false;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			data.writeBytes("OFDT");
			writeBlock(data, mSelfPhoto);
			data.writeInt(mMoves);
			data.writeInt(mPhotos.size());
			for (Photo p : mPhotos) {
				data.writeInt(p.width);
				data.writeInt(p.height);
				writeBlock(data, p.jpg != null ? p.jpg : p.nv21);
			}
			data.flush();
			out.set(bytes.toByteArray());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void keepPhoto(byte[] nv21, int width, int height, double score) {
		Photo photo = new Photo();
		photo.nv21 = nv21.clone();
		photo.width = width;
		photo.height = height;
		photo.score = score;
		int max = SharedPrefCfgInstance.getInstance() != null
				? SharedPrefCfgInstance.getInstance().getBestPhotoCount() : DEFAULT_BEST_PHOTO_COUNT;
		if (mPhotos.size() < max) {
			mPhotos.add(photo);
			return;
		}
		int worst = -1;
		for (int i = 0; i < mPhotos.size(); i++) {
			if (mPhotos.get(i).score < score && (worst < 0 || mPhotos.get(i).score < mPhotos.get(worst).score)) {
				worst = i;
			}
		}
		if (worst >= 0) {
			mPhotos.set(worst, photo);
		}
	}

	private static void writeBlock(DataOutputStream data, byte[] block) throws IOException {
		data.writeInt(block == null ? 0 : block.length);
		if (block != null) {
			data.write(block);
		}
	}

	private static double mean(byte[] img, int stride, int x1, int y1, int x2, int y2) {
		long sum = 0;
		int n = 0;
		for (int y = y1; y < y2; y++) {
			for (int x = x1; x < x2; x++) {
				sum += img[y * stride + x] & 0xFF;
				n++;
			}
		}
		return n == 0 ? 0 : (double) sum / n;
	}

	private static double stddev(byte[] img, int stride, int x1, int y1, int x2, int y2) {
		double m = mean(img, stride, x1, y1, x2, y2);
		double sum = 0;
		int n = 0;
		for (int y = y1; y < y2; y++) {
			for (int x = x1; x < x2; x++) {
				double d = (img[y * stride + x] & 0xFF) - m;
				sum += d * d;
				n++;
			}
		}
		return n == 0 ? 0 : Math.sqrt(sum / n);
	}

	private static double diff(byte[] a, byte[] b) {
		long sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += Math.abs((a[i] & 0xFF) - (b[i] & 0xFF));
		}
		return (double) sum / a.length;
	}
}
