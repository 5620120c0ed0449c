/*
 * Data holder for one row of a content list, using an int content id.
 */
package com.alvenia.wenjiang.net.bean;

public class ContentListBean {
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 摘要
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
	 * 内容id
	 */
	public int contentId;
}
