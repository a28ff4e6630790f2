/*
 * Holds one process-wide result string shared by the authentication flow and its callers.
 */
package com.alderel.um.dao;

public class Result {
	private static String sWapResult = null;

	public static void setPayResult(String res){
		sWapResult=res;
	}
	
	static public String getPayResult(){
		return sWapResult;
	}
}
