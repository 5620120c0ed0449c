/*
 * Data holder for one message-list row. messageId is a String here but an int in
 * MessageDetailBean.
 */
package com.alvenia.wenjiang.net.bean;

public class MessageListBean {
	/**
	 * id
	 */
	public String messageId;
	/**
	 * 用户id
	 */
	public int userId;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 简要
	 */
	public String summary;
	/**
	 * 发布时间
	 */
	public String issueTime;
	/***
	 * 浏览数
	 */
	public int viewCount;
}
