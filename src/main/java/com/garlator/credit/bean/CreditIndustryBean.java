/*
 * Carries one region's list of industry credit scores; the getter hands back the stored list
 * itself, which is null until setIndustryList is called.
 */
package com.garlator.credit.bean;

import java.util.List;

/**
 * 某个行政区的行业征信评分列表
 */
public class CreditIndustryBean {

    private List<CreditIndustryScoreBean> industryList;

    /**
     * 获取行业征信评分列表
     */
    public List<CreditIndustryScoreBean> getIndustryList() {
        return industryList;
    }

    /**
     * 设置行业征信评分列表
     */
    public void setIndustryList(List<CreditIndustryScoreBean> industryList) {
        this.industryList = industryList;
    }

}
