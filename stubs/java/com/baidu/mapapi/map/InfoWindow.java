// Stand-in for the Baidu map SDK: a view shown over the map (see BaiduMap.showInfoWindow).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final View view;
	final OnInfoWindowClickListener listener;

	/**
	 * position is dropped; Baidu anchors the window at that position.
	 */
	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		this.view = view;
		this.listener = listener;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
