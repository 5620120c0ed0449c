/*
 * Data holder for one order-list row. The amount is kept as a String, and nullable wrappers hold
 * the ids and status.
 */
package com.alvenia.wenjiang.net.bean;

public class OrderListBean {
	/**
	 * 普通用户id
	 */
	public Integer userId;
	/**
	 * 商品id
	 */
	public Integer productId;
	/**
	 * 商品名称
	 */
	public String productName;
	/**
	 * 申请时间
	 */
	public String createTime;
	/**
	 * 金额支付
	 */
	public String amount;
	/**
	 * 订单状态
	 */
	public Integer orderStatus;
	/**
	 * 订单id
	 */
	public String orderId;
}
