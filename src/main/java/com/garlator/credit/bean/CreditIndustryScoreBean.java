package com.garlator.credit.bean;

/**
 * 行业征信评分
 */
public class CreditIndustryScoreBean {

}
