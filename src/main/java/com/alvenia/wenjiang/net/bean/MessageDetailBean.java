/*
 * Data holder for a site message, with body parts and an optional linked product.
 */
package com.alvenia.wenjiang.net.bean;

import java.util.List;

public class MessageDetailBean {
	/**
	 * 站内信id
	 */
	public int messageId;
	/**
	 * 普通用户id
	 */
	public int userId;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 简述
	 */
	public String summary;
	/**
	 * 发布时间
	 */
	public String issueTime;
	/**
	 * 浏览量
	 */
	public int viewCount;
	/**
	 * 内容
	 */
	public List<MessageDetailBody> detail;

	public static class MessageDetailBody {

		/**
		 * Unlike other body parts, each part here also carries a title.
		 */
		public String type;
		public String value;
		public String title;

	}
	/**
	 * 商品
	 */
	public Product product;
	
	/**
	 * productId is an Integer, so it can be null when no product is linked.
	 */
	public static class Product {
		/**
		 * 商品id
		 */
		public Integer productId;
		
	}
}
