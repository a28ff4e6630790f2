/*
 * Fetches credit-related page addresses and report bytes from the backend through HttpUtils. Each
 * URL method posts to a fixed endpoint, URL-decodes the reply as UTF-8 and parses it as a JSON
 * object. When the reply's "ret" field is 0 it returns data.url; a nonzero ret, a reply that is
 * not a JSON object or a missing field all give null. The methods that take a token use the
 * three-argument HttpUtils calls, while getPunishUrl, getPermitUrl and getCreditZhiUrl use the
 * token-less form.
 */
package com.garlator.credit.service;

import com.garlator.credit.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 信用的服务
 */
public class CreditService {

    /**
     * 获取信用报告的URL
     */
    public static String getCreditUrl(String token) {
        // 1.获取url的链接
        String result = null;
        String url = "http://203.0.113.10/v1/credit/url";
        // Posts with no form body, only the token.
        String body = HttpUtils.doPost(token, url, null);
        try {
            // Decoding runs over the whole body before parsing, so '+' becomes a space and %xx
            // sequences turn into characters inside the JSON text.
            String response = URLDecoder.decode(body, "UTF-8");
            JSONTokener jsonParser = new JSONTokener(response);
            // A reply whose top-level value is an array or a bare string fails this cast; the
            // ClassCastException is caught and null is returned.
            JSONObject json = (JSONObject) jsonParser.nextValue();

            // 请求结果
            int ret = json.getInt("ret");
            if (ret == 0) {
                JSONObject data = json.getJSONObject("data");
                // Appends a random digit from 0 to 7 as a query string, e.g. "u" becomes "u?5", so
                // successive calls usually return differing addresses.
                result = data.getString("url") + "?" + new Random().nextInt(8);
            } else {
                result = null;
            }
        } catch (JSONException | ClassCastException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取信用报告的数据
     */
    public static byte[] getCreditReport(String token, String id) {
        // 1.获取url的链接
        String url = "http://203.0.113.10/v1/credit/report/query";
        // Returns the bytes from HttpUtils unchanged; id is concatenated into the form body as
        // given, and a null id is sent as the text "null".
        byte[] result = HttpUtils.doPostByte(token, url, "id=" + id);
        return result;
    }

    /**
     * 获取二维码图片的URL
     */
    public static String getQRCodeUrl(String token) {
        // 1.获取url的链接
        String result = null;
        String url = "http://203.0.113.10/v1/credit/report/qrcodeurl";
        // Same token-only post as getCreditUrl, but the url is returned without any suffix.
        String body = HttpUtils.doPost(token, url, null);
        try {
            String response = URLDecoder.decode(body, "UTF-8");
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject json = (JSONObject) jsonParser.nextValue();

            // 请求结果
            int ret = json.getInt("ret");
            if (ret == 0) {
                JSONObject data = json.getJSONObject("data");
                result = data.getString("url");
            } else {
                result = null;
            }
        } catch (JSONException | ClassCastException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取惩戒的信息
     */
    public static String getPunishUrl() {
        // 1.获取url的链接
        String result = null;
        String url = "http://203.0.113.10/v1/html5/punish";
        // Two-argument form, with no token and no body.
        String body = HttpUtils.doPost(url, null);
        try {
            String response = URLDecoder.decode(body, "UTF-8");
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject json = (JSONObject) jsonParser.nextValue();

            // 请求结果
            int ret = json.getInt("ret");
            if (ret == 0) {
                JSONObject data = json.getJSONObject("data");
                result = data.getString("url");
            } else {
                result = null;
            }
        } catch (JSONException | ClassCastException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取牌照的信息
     */
    public static String getPermitUrl() {
        // 1.获取url的链接
        String result = null;
        String url = "http://203.0.113.10/v1/html5/permit";
        // Same request and parsing steps as getPunishUrl, on the permit endpoint.
        String body = HttpUtils.doPost(url, null);
        try {
            String response = URLDecoder.decode(body, "UTF-8");
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject json = (JSONObject) jsonParser.nextValue();

            // 请求结果
            int ret = json.getInt("ret");
            if (ret == 0) {
                JSONObject data = json.getJSONObject("data");
                result = data.getString("url");
            } else {
                result = null;
            }
        } catch (JSONException | ClassCastException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取三方征信的信息
     */
    public static String getCreditZhiUrl() {
        // 1.获取url的链接
        String result = null;
        String url = "http://203.0.113.10/v1/html5/three";
        // Same steps again on a third endpoint; the result is the raw data.url.
        String body = HttpUtils.doPost(url, null);
        try {
            String response = URLDecoder.decode(body, "UTF-8");
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject json = (JSONObject) jsonParser.nextValue();

            // 请求结果
            int ret = json.getInt("ret");
            if (ret == 0) {
                JSONObject data = json.getJSONObject("data");
                result = data.getString("url");
            } else {
                result = null;
            }
        } catch (JSONException | ClassCastException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

}
