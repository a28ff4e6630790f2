package com.dalvavex.szt.util;

import android.content.Context;
import android.os.Vibrator;

/**
 *	震动工具类
 */
public class VibratorUtil {
	
	/**
	 * @param ctx   上下文
	 * @param milliseconds  震动的时间
	 */
	public static void Vibrate(Context ctx,long milliseconds){
		Vibrator vib = (Vibrator)ctx.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);	
	}

    /**
     * @param ctx   上下文
     * @param pattern  震动的时间序列,{等待时间,震动时间,等待时间...}
     * @param isRepeat  是否循环震动
     */
	public static void Vibrate(Context ctx,long[] pattern, boolean isRepeat){
		Vibrator vib = (Vibrator)ctx.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 1 restarts at the first vibration, so the leading wait plays only once. -1
		// plays the pattern once.
		vib.vibrate(pattern, isRepeat?1:-1);
	}
}
