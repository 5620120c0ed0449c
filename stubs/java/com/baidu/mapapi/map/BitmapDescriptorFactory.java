// Stand-in for the Baidu map SDK: makes BitmapDescriptors.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	/**
	 * resId is neither read nor checked.
	 */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}
}
