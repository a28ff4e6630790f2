/*
 * Carries two rankings, one within the industry and one within the city, both kept as strings
 * exactly as set, so callers must parse them to get numbers; each is null until set.
 */
package com.garlator.credit.bean;

/**
 * 城市和行业排名
 */
public class CreditIndustryOrderBean {

    private String industryOrder;
    private String cityOrder;

    /**
     * 获取行业内部的排名
     */
    public String getIndustryOrder() {
        return industryOrder;
    }

    /**
     * 设置行业内部的排名
     */
    public void setIndustryOrder(String industryOrder) {
        this.industryOrder = industryOrder;
    }

    /**
     * 获取在本地的排名
     */
    public String getCityOrder() {
        return cityOrder;
    }

    /**
     * 设置在本地的排名
     */
    public void setCityOrder(String cityOrder) {
        this.cityOrder = cityOrder;
    }

}
