package com.garlator.credit.bean;

/**
 * 修改用户信息的结果
 */
public class UserUpdateBean extends BaseBean {

}
