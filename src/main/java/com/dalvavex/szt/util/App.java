/*
 * Static helpers that the face check screens call from their own key and window handlers. They
 * swallow the back, menu and home keys, toggle window flags for showing over the lock screen, and
 * end the process.
 */
package com.dalvavex.szt.util;

import android.app.Activity;
import android.os.Process;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * Behaviour shared by the face check screens.
 */
public class App {

	/**
	 * 方法功能：屏蔽物理按键（返回、菜单、HOME），检测过程中不能离开
	 */
	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		// Returns true for those keys so that a caller's onKeyDown can return it to mark them
		// handled; all other keys give false.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_HOME;
	}

	/**
	 * 方法功能：屏蔽物理按键
	 */
	public static boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
		// Routes every key event through the same key code test as onKeyDown.
		return onKeyDown(activity, event.getKeyCode(), event);
	}

	/**
	 * 方法功能：禁止（bLock为true）或取消禁止退到后台、锁屏和图案锁
	 */
	public static void setLockScreenAndPattern(Activity activity, boolean bLock) {
		// These flags show the window over the keyguard, dismiss the keyguard and turn the screen
		// on.
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		if (bLock) {
			activity.getWindow().addFlags(flags);
		} else {
			activity.getWindow().clearFlags(flags);
		}
	}

	/**
	 * 方法功能：退出整个程序
	 */
	public static void ExitApp() {
		// Kills the current process at once, without finishing activities first.
		Process.killProcess(Process.myPid());
	}
}
