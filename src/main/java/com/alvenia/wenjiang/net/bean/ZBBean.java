/*
 * Holds one list entry: an int content id, title, summary, time and image.
 */
package com.alvenia.wenjiang.net.bean;

public class ZBBean {
	public int contentId;
	public String title;
	public String summary;
	public String issueTime;
	public String previewImage;
}
