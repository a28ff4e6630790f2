package com.garlator.credit.bean;

/**
 * 身份证实名认证的结果
 */
public class AuthIDBean extends BaseBean {

}
