/*
 * ThreadBegin clears the flag and starts run() on a new thread. ThreadEnd only sets the volatile
 * flag, so run() must poll IsExit to stop.
 */
package com.dalvavex.szt.util;

/**
 * 线程基类：子类实现run()，在循环中以IsExit()判断是否结束
 */
public abstract class BaseThread implements Runnable {
	private volatile boolean mExit = true;

	public boolean ThreadBegin() {
		mExit = false;
		new Thread(this).start();
		return true;
	}

	public boolean ThreadEnd() {
		mExit = true;
		return true;
	}

	public boolean IsExit() {
		return mExit;
	}
}
