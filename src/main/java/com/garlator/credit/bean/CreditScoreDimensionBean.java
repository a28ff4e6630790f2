/*
 * Carries one scored credit dimension as three strings: a code, a display name and the score. It
 * implements Serializable, so an instance can be written into a Bundle or Intent extra; its three
 * fields are plain Strings, which serialize with no further work.
 */
package com.garlator.credit.bean;

import java.io.Serializable;

/**
 * 信用评分项
 */
public class CreditScoreDimensionBean implements Serializable {

    private String dimenCode;
    private String dimenName;
    private String dimenScore;

    /**
     * 获取征信单项评分编码
     */
    public String getDimenCode() {
        return dimenCode;
    }

    /**
     * 设置征信单项评分编码
     */
    public void setDimenCode(String dimenCode) {
        this.dimenCode = dimenCode;
    }

    /**
     * 获取征信单项评分名字
     */
    public String getDimenName() {
        return dimenName;
    }

    /**
     * 设置征信单项评分名字
     */
    public void setDimenName(String dimenName) {
        this.dimenName = dimenName;
    }

    /**
     * 获取征信单项评分
     */
    public String getDimenScore() {
        return dimenScore;
    }

    /**
     * 设置征信单项评分
     */
    public void setDimenScore(String dimenScore) {
        this.dimenScore = dimenScore;
    }

}
