/*
 * Data holder for one content item's full view, with its body as ordered type/value parts.
 */
package com.alvenia.wenjiang.net.bean;

import java.util.List;

public class ContentDetailBean {
	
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
	 * 详细内容 List<type,value>
	 */
	public List<ContentDetailBody> detail;
	
	public static class ContentDetailBody {
		/**
		 * 体类型
		 */
		public String type;
		/**
		 * 体值
		 */
		public String value;
	}
	
	/**
	 * An ordinary outer field, declared after the nested class, and an int rather than a String.
	 */
	public int contentId;
	
}
