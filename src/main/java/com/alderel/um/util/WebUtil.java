/*
 * Splits the query part of a URL, everything after the first '?', into a map of URL-decoded
 * parameter names and values.
 */
package com.alderel.um.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WebUtil {

	/**
	 * 解析URL中的参数，例如 "unitrust://auth?providerName=JunYu" 得到 {providerName=JunYu}
	 */
	public static Map<String, String> getURLRequest(String url) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		int start = url.indexOf('?');
		// A URL with no '?' has no query, so an empty map comes back.
		if (start < 0) {
			return params;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without '=' or with an empty name are skipped, and a repeated name keeps its
			// last value.
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
