/*
 * Login response that adds the token LoginActivity uses to query and save the user.
 */
package com.garlator.credit.bean;

/**
 * 登录的结果和token
 */
public class UserLoginBean extends BaseBean {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
