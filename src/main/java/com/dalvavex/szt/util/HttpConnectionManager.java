/*
 * Creates a new Apache HttpClient on each call, with connect and read timeouts of 30 seconds.
 */
package com.dalvavex.szt.util;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnectionManager {
	private static final int TIMEOUT = 30 * 1000;

	@SuppressWarnings("deprecation")
	public static DefaultHttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		// The socket timeout limits each wait for data, not the whole request.
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return client;
	}
}
