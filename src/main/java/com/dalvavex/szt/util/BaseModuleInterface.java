/*
 * Lifecycle contract for modules: initialise, report state, release, and give the last error text.
 */
package com.dalvavex.szt.util;

/**
 * 模块的初始化、状态与释放
 */
public interface BaseModuleInterface {

	boolean Init();

	boolean IsInit();

	boolean Release();

	String getLastError();
}
