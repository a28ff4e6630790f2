package com.garlator.credit.bean;

/**
 * 修改绑定手机的结果
 */
public class ChangePhoneBean extends BaseBean {

}
