/*
 * Sends POST requests over HttpURLConnection and folds every failure into one value: the shared
 * post method returns the body bytes or null, and the text wrappers turn null into an empty
 * string. The form and JSON variants differ only in Content-Type, and a non-null token goes out in
 * a header named token.
 */
package com.garlator.credit.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求的工具类：表单或JSON的POST，token放在请求头token中
 */
public class HttpUtils {

    /**
     * Thirty seconds in milliseconds, used as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 30 * 1000;

    public static String doPost(String url, String param) {
        return doPost(null, url, param);
    }

    /**
     * 返回应答的文本，失败时返回空字符串
     */
    public static String doPost(String token, String url, String param) {
        return toText(post(token, url, param, "application/x-www-form-urlencoded"));
    }

    /**
     * 返回应答的字节，失败时返回null
     */
    public static byte[] doPostByte(String token, String url, String param) {
        return post(token, url, param, "application/x-www-form-urlencoded");
    }

    public static String doJSONPost(String token, String url, String json) {
        return toText(post(token, url, json, "application/json;charset=UTF-8"));
    }

    /**
     * Decodes as UTF-8; a null from post and any decoding error both give an empty string.
     */
    private static String toText(byte[] body) {
        try {
            return body == null ? "" : new String(body, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] post(String token, String url, String body, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            if (token != null) {
                conn.setRequestProperty("token", token);
            }
            OutputStream out = conn.getOutputStream();
            // A null body still opens and closes the output stream, so the request goes out with
            // an empty body.
            if (body != null) {
                out.write(body.getBytes("UTF-8"));
            }
            out.close();
            // Anything other than 200, including other 2xx codes, counts as a failure and yields
            // null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                result.write(buf, 0, len);
            }
            in.close();
            return result.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return and exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
