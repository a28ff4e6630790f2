/*
 * Result code and server message shared by the response beans that extend it.
 */
package com.garlator.credit.bean;

/**
 * 接口返回的结果：ret为0表示成功，message为服务器的提示
 */
public class BaseBean {

    /**
     * Zero means success, which is what LoginActivity checks.
     */
    private int ret;
    private String message;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
