/*
 * Holds one violation entry: place, time and text, all strings.
 */
package com.alvenia.wenjiang.net.bean;

public class JiaoTongListBean {
	/**
	 * 地点
	 */
	public String address;
	/**
	 * 时间
	 */
	public String date;
	/**
	 * 违章内容
	 */
	public String voilation;
}
