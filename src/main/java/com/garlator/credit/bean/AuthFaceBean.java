package com.garlator.credit.bean;

/**
 * 人脸识别认证的结果
 */
public class AuthFaceBean extends BaseBean {

}
