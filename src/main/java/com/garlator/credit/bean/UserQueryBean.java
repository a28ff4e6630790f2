/*
 * User query response carrying the UserInfo that LoginActivity saves together with the login
 * token.
 */
package com.garlator.credit.bean;

import com.garlator.credit.data.UserInfo;

/**
 * 查询用户的结果和用户信息
 */
public class UserQueryBean extends BaseBean {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
