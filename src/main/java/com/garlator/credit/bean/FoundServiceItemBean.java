/*
 * Pairs a label string with an int picture id; both public fields stay writable after
 * construction.
 */
package com.garlator.credit.bean;

/**
 * @Title: FoundServiceItemBean
 * @Description: 发现页面服务项（储存图片和文字）的bean类
 */
public class FoundServiceItemBean {

	public String tv;
	public int picId;

	public FoundServiceItemBean(String tv, int picId) {
		this.tv = tv;
		this.picId = picId;
	}

}
