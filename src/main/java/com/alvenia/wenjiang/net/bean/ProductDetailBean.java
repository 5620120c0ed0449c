/*
 * Data holder for a product's full view. Prices and the discount are Strings, while the discount
 * window uses Date and the coordinates are floats. The body is a list of type/value parts, and the
 * merchant is nested as its own copy of merchant fields.
 */
package com.alvenia.wenjiang.net.bean;

import java.util.Date;
import java.util.List;

public class ProductDetailBean {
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
	 * 详细内容
	 */
	public List<ProductDetail> detail;
	/**
	 * 商家
	 */
	public Merchant merchant;
	/**
	 * 经度
	 */
	public float longitude;
	/**
	 * 纬度
	 */
	public float latitude;
	
	/**
	 * A type/value pair like the content body parts, but a distinct class.
	 */
	public static class ProductDetail {
		public String type;
		public String value;
	}

	/**
	 * Mirrors MerchantBean's fields as a separate nested type, so values cannot be passed between
	 * them without copying.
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
		 * 简要
		 */
		public String summary;
		/**
		 * 手机号
		 */
		public String telephone;
	}
}
