/*
 * Looks up the feedback and help page addresses from the backend without a token. Both methods
 * post an empty form, URL-decode the reply as UTF-8, parse it as a JSON object and return data.url
 * when ret is 0. They return null for a nonzero ret, a non-object reply or a missing field.
 */
package com.garlator.credit.service;

import com.garlator.credit.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 设置中需要操作的
 */
public class SettingService {

    /**
     * 获取反馈意见的URL
     */
    public static String getFeedbackUrl() {
        // 1.获取url的链接
        String result = null;
        String url = "http://203.0.113.10/v1/html5/feedback";
        String body = HttpUtils.doPost(url, null);
        try {
            // Decoding the whole body first turns '+' into spaces and %xx sequences into
            // characters before the JSON is parsed.
            String response = URLDecoder.decode(body, "UTF-8");
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject json = (JSONObject) jsonParser.nextValue();

            // 请求结果
            int ret = json.getInt("ret");
            if (ret == 0) {
                JSONObject data = json.getJSONObject("data");
                // Returned as-is, with no random suffix like the one CreditService.getCreditUrl
                // adds.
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
     * 获取帮助的URL
     */
    public static String getHelpUrl() {
        // 1.获取url的链接
        String result = null;
        // Same flow as getFeedbackUrl; only the endpoint differs.
        String url = "http://203.0.113.10/v1/html5/help";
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
