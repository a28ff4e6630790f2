/*
 * Pairs a label with an int picture id; both public fields remain writable.
 */
package com.garlator.credit.bean;

/**
 * @Title: HomeServiceItemBean
 * @Description: 首页服务项（储存图片和文字）的bean类
 */
public class HomeServiceItemBean {

	public String tv;
	public int picId;

	public HomeServiceItemBean(String tv, int picId) {
		this.tv = tv;
		this.picId = picId;
	}

}
