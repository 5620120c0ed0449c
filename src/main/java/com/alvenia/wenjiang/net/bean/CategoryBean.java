/*
 * Data holder for one category and an optional subcategory, each with an id and a name.
 */
package com.alvenia.wenjiang.net.bean;

public class CategoryBean {
	/**
	 * 类型的id
	 */
	public String category;
	/**
	 * 类型的名字
	 */
	public String categoryName;
	/**
	 * 预览图片
	 */
	public String previewImage;
	/**
	 * 子类型的id
	 */
	public String subcategory;
	/**
	 * 子类型的名字
	 */
	public String subcategoryName;
}
