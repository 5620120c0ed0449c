/*
 * Data holder for one item's full view, with body parts, float coordinates and an untyped extend
 * value.
 */
package com.alvenia.wenjiang.net.bean;

import java.util.List;

public class TFDetailBean {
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
	public List<TFContentDetailBody> detail;
	
	public static class TFContentDetailBody {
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
	 * These outer fields follow the nested class. extend is an Object, so turning it into Extend
	 * is left to callers.
	 */
	public int contentId;
	public float longitude;
	public float latitude;
	public Object extend;
	
	/**
	 * The same four fields as TFBean.Extend, but a separate type.
	 */
	public static class Extend {
		/**
		 * 楼盘类别 
		 */
		public String tfBuildingCategory;
		/**
		 * 价格
		 */
		public String tfPrice;
		/**
		 * 楼盘地址
		 */
		public String tfSite;
		/**
		 * 电话
		 */
		public String tfTelephone;
		
	}
}
