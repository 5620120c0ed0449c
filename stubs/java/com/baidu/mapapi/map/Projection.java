// Stand-in for the Baidu map SDK: converts between map and view coordinates around the map centre
// (a flat projection, 256 px for 360 degrees at zoom 0).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final double cLat, cLng, pxPerDeg;
	private final int w, h;

	Projection(MapStatus status, int width, int height) {
		cLat = status.target == null ? 0 : status.target.latitude;
		cLng = status.target == null ? 0 : status.target.longitude;
		// At zoom 12 this is about 2912.7 px per degree at every latitude, without the Mercator
		// stretch of Baidu's projection.
		pxPerDeg = 256 * Math.pow(2, status.zoom) / 360;
		w = width;
		h = height;
	}

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(w / 2 + (ll.longitude - cLng) * pxPerDeg),
				(int) Math.round(h / 2 - (ll.latitude - cLat) * pxPerDeg));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(cLat - (p.y - h / 2) / pxPerDeg, cLng + (p.x - w / 2) / pxPerDeg);
	}
}
