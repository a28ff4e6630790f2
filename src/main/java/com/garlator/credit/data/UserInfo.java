/*
 * User profile that SharedPreferenceManager serializes into preferences and sends in its
 * broadcast; every field is a public String.
 */
package com.garlator.credit.data;

import java.io.Serializable;

/**
 * 登录用户的信息
 */
public class UserInfo implements Serializable {

    /**
     * A fixed id keeps stored copies readable for as long as field changes stay
     * serialization-compatible.
     */
    private static final long serialVersionUID = 1L;

    public String userId;
    public String userName;
    public String nickName;
    public String userType;
    public String idNo;
    public String email;
    public String phone;
    public String company;
    public String province;
    public String city;
    public String address;
    public String logo;
    public String industryCode;
    /** 认证状态：1 未认证，2 待人脸验证，3 已认证 */
    public String authStatus;
    public String createTime;
}
