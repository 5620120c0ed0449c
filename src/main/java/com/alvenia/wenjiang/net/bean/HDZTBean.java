/*
 * Holds only a title and an image URL string.
 */
package com.alvenia.wenjiang.net.bean;

public class HDZTBean {
	public String title;
	public String imgUrl;
}
