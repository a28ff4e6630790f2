/*
 * Parses a trimmed integer; null, overflowing or non-numeric text gives 0.
 */
package com.dalvavex.szt.util;

public class Check {

	/**
	 * 数字字符串转为整数，不是数字时返回0
	 */
	public static int IsNum(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
