/*
 * Response bean for an SMS request that adds the returned code to ret and message.
 */
package com.garlator.credit.bean;

/**
 * 发送短信的结果和验证码
 */
public class SMSBean extends BaseBean {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
