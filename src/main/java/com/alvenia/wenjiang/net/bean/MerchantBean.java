/*
 * Data holder for one merchant: id, name, image, address, summary and phone.
 */
package com.alvenia.wenjiang.net.bean;

public class MerchantBean {
	/**
	 * 商家id
	 */
	public int merchantId;
	/**
	 * 商家名字
	 */
	public String merchantName;
	/**
	 * 预览图片
	 */
	public String previewImage;
	/**
	 * 地址
	 */
	public String site;
	/**
	 * 简述
	 */
	public String summary;
	/**
	 * 电话
	 */
	public String telephone;
}
