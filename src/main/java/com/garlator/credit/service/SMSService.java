/*
 * Asks the backend to send an SMS of a given type to a phone number and reports the outcome in an
 * SMSBean. The reply is parsed directly, and only the error message is URL-decoded.
 */
package com.garlator.credit.service;

import android.net.Uri;

import com.garlator.credit.bean.SMSBean;
import com.garlator.credit.util.HttpUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 发送短信的Service
 */
public class SMSService {

    public static SMSBean send(String phone, int smsType) {
        SMSBean bean = new SMSBean();

        // 2.设置请求的参数
        String url = "http://203.0.113.10/v1/sms/send";
        // Only the phone is encoded; smsType is appended as a decimal number.
        String param = "phone=" + Uri.encode(phone) + "&sign=signvalue&smsType=" + smsType;
        String request = HttpUtils.doPost(url, param);
        try {
            JSONTokener jsonParser = new JSONTokener(request);
            JSONObject json = (JSONObject) jsonParser.nextValue();

            // 请求结果
            int ret = json.getInt("ret");
            // 存储请求的结果、code和message
            bean.setRet(ret);
            if (ret == 0) {
                bean.setCode(json.getJSONObject("data").getString("code"));
            } else {
                String message = URLDecoder.decode(json.getString("msg"), "UTF-8");
                bean.setMessage(message);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // 10000 marks a local failure and overwrites any ret already stored, e.g. a reply with
            // ret 3 but no msg ends as 10000 with the exception text.
            bean.setRet(10000);
            bean.setMessage(ex.getLocalizedMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            bean.setRet(10000);
            bean.setMessage(ex.getLocalizedMessage());
        }
        return bean;
    }

}
