package com.garlator.credit.bean;

/**
 * 修改密码的结果
 */
public class ChangerPwdBean extends BaseBean {

}
