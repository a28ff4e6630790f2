package com.garlator.credit.bean;

/**
 * 注册的结果
 */
public class UserRegisterBean extends BaseBean {

}
