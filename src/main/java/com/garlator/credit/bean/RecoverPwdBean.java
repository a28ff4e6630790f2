package com.garlator.credit.bean;

/**
 * 找回密码的结果
 */
public class RecoverPwdBean extends BaseBean {

}
