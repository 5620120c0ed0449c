/*
 * Data holder for one list item with float coordinates. extend is typed Object, so Extend is not
 * used by the field itself.
 */
package com.alvenia.wenjiang.net.bean;

public class TFBean {
	public String contentId;
	public Object extend;
	public String issueTime;
	public float latitude;
	public float longitude;
	public String previewImage;
	public String summary;
	public String title;
	/**
	 * Readers of extend must convert it to this shape themselves.
	 */
	public static class Extend {
		public String tfBuildingCategory;
		public String tfPrice;
		public String tfSite;
		public String tfTelephone;
	}
	
}
