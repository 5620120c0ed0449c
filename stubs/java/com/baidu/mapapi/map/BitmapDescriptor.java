// Stand-in for the Baidu map SDK: a marker image; the map is not drawn, so it holds nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	BitmapDescriptor() {
	}

	public void recycle() {
	}
}
