/*
 * Process-wide frame statistics kept in static fields and synchronized so that frame callbacks and
 * readers can share them. reset restarts the clock and zeroes every counter.
 */
package com.dalvavex.szt.util;

import android.os.SystemClock;

/**
 * 活体检测的帧率统计：相机帧数、处理帧数、丢弃帧数、无人脸时长
 */
public class gCount {
	/**
	 * Starts when the class loads, so getTimeCount before the first reset measures from that
	 * moment.
	 */
	private static long sStartTime = SystemClock.uptimeMillis();
	private static int sCameraFrameCount = 0;
	private static int sProcessFrameCount = 0;
	private static int sDropFrameCount = 0;
	/**
	 * Total milliseconds between no-face frames and the processed frame before each of them.
	 */
	private static long sNullCountTime = 0;

	public static synchronized void reset() {
		sStartTime = SystemClock.uptimeMillis();
		sCameraFrameCount = 0;
		sProcessFrameCount = 0;
		sDropFrameCount = 0;
		sNullCountTime = 0;
	}

	public static synchronized void addCameraFrame() {
		sCameraFrameCount++;
	}

	public static synchronized void addProcessFrame() {
		sProcessFrameCount++;
	}

	public static synchronized void addDropFrame() {
		sDropFrameCount++;
	}

	public static synchronized void addNullCountTime(long ms) {
		sNullCountTime += ms;
	}

	/** 统计开始后经过的毫秒数 */
	public static synchronized long getTimeCount() {
		// Uptime stops during deep sleep, so the elapsed time does not grow while the device
		// sleeps.
		return SystemClock.uptimeMillis() - sStartTime;
	}

	public static synchronized int getCameraFrameCount() {
		return sCameraFrameCount;
	}

	public static synchronized int getProcessFrameCount() {
		return sProcessFrameCount;
	}

	public static synchronized int getDropFrameCount() {
		return sDropFrameCount;
	}

	public static synchronized long getNullCountTime() {
		return sNullCountTime;
	}
}
