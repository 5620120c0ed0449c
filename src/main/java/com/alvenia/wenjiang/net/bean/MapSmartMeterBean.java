/*
 * Data holder for one map point: float coordinates, text fields, a single-string detail and a
 * String content id.
 */
package com.alvenia.wenjiang.net.bean;

public class MapSmartMeterBean {
	/**
	 * 经度
	 */
	public float longitude;
	/**
	 * 纬度
	 */
	public float latitude;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 标题摘要
	 */
	public String summary;
	/**
	 * 发布时间
	 */
	public String issueTime;
	/**
	 * 预览图片
	 */
	public String previewImage;
	/**
	 * 详细内容
	 */
	public String detail;
	/**
	 * 内容id
	 */
	public String contentId;
}
