// Stand-in for the Baidu map SDK: keeps what the app puts on the map (overlays, info window, map
// status, location data). Nothing is drawn; performMarkerClick does what a tap on a marker does.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final MapView mView;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapStatus mStatus = new MapStatus(null, 12);
	private OnMarkerClickListener mMarkerListener;
	private InfoWindow mInfoWindow;
	private MyLocationData mLocationData;

	BaiduMap(MapView view) {
		mView = view;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** 不绘制，类型不保留 */
	public void setMapType(int type) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.createOverlay();
		mOverlays.add(o);
		return o;
	}

	/** 地图上的全部标注 */
	public List<Marker> getMarkers() {
		List<Marker> list = new ArrayList<Marker>();
		for (Overlay o : mOverlays) {
			if (o instanceof Marker) {
				list.add((Marker) o);
			}
		}
		return list;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerListener = listener;
	}

	/** 如同点击地图上的标注 */
	public boolean performMarkerClick(Marker marker) {
		return mMarkerListener != null && mMarkerListener.onMarkerClick(marker);
	}

	public void clear() {
		mOverlays.clear();
		hideInfoWindow();
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = update.apply(mStatus);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// The change takes effect at once; the Baidu map animates the move instead.
		setMapStatus(update);
	}

	public Projection getProjection() {
		return new Projection(mStatus, mView.getWidth(), mView.getHeight());
	}

	/** 信息窗的 View 放在地图中央，点击即回调 */
	public void showInfoWindow(final InfoWindow window) {
		hideInfoWindow();
		mInfoWindow = window;
		if (window.listener != null) {
			window.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.listener.onInfoWindowClick();
				}
			});
		}
		mView.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mView.removeView(mInfoWindow.view);
			mInfoWindow = null;
		}
	}

	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	/**
	 * This is ignored; the Baidu map shows its location layer when this is enabled.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	/** 定位图层不绘制，配置不保留 */
	public void setMyLocationConfigeration(MyLocationConfigeration config) {
	}
}
