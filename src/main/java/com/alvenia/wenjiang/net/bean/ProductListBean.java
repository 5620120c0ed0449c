/*
 * Data holder for one product-list row. Unlike ProductDetailBean, the coordinates and distance are
 * Strings and there is no detail body.
 */
package com.alvenia.wenjiang.net.bean;

import java.util.Date;

public class ProductListBean {
	/**
	 * 商品id
	 */
	public int productId;
	/**
	 * 商品名称
	 */
	public String productName;
	/**
	 * 商家名称
	 */
	public String merchantName;
	/**
	 * 简要
	 */
	public String summary;
	/**
	 * 市场价格
	 */
	public String listPrice;
	/**
	 * 销售价格
	 */
	public String salePrice;
	/**
	 * 优惠活动中，开始时间
	 */
	public Date discountStartTime;
	/**
	 * 优惠活动中，结束时间
	 */
	public Date discountEndTime;
	/**
	 * 优惠活动（折扣）
	 */
	public String discount;
	/**
	 * 预览图片
	 */
	public String previewImage;
	/**
	 * 商家
	 */
	public Merchant merchant;
	/**
	 * 经度
	 */
	public String longitude;
	/**
	 * 纬度
	 */
	public String latitude;
	/**
	 * 距离
	 */
	public String distance;

	/**
	 * Lacks the summary field that ProductDetailBean.Merchant has.
	 */
	public static class Merchant {
		/**
		 * 商家id
		 */
		public int merchantId;
		/**
		 * 商家名称
		 */
		public String merchantName;
		/**
		 * 预览图片
		 */
		public String previewImage;
		/**
		 * 商家地址
		 */
		public String site;
		/**
		 * 手机号
		 */
		public String telephone;
	}

}
