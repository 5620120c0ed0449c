// Stand-in for the Baidu location SDK: the options of a LocationClient. Only the GPS switch and the
// scan span change what the stand-in does.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** 坐标不做转换，原样使用系统定位结果 */
	public void setCoorType(String coorType) {
	}

	/** 大于等于1000毫秒时定时定位，否则只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/**
	 * This is ignored; unlike in the Baidu SDK, no address is looked up.
	 */
	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
