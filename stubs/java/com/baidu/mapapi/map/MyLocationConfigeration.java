// Stand-in for the Baidu map SDK: how the location layer is shown (not drawn here, so not kept).
package com.baidu.mapapi.map;

public class MyLocationConfigeration {
	public MyLocationConfigeration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}

	public enum LocationMode {
		NORMAL
	}
}
