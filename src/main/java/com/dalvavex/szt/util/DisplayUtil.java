/*
 * Reads the display size in pixels and converts dp values to pixels.
 */
package com.dalvavex.szt.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/**
	 * 屏幕宽高（像素）
	 */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * dp转成像素
	 */
	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel; for example, 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
