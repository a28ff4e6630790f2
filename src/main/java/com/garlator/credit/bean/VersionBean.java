/*
 * Holds a version code, name, URL and description through setters only. It does not extend
 * BaseBean, so it has no ret or message.
 */
package com.garlator.credit.bean;

/**
 * 版本信息
 */
public class VersionBean {

    private int versionCode;
    private String versionName;
    private String url;
    private String description;

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
