/*
 * Shows a map of the position the location manager last stored in shared preferences. With a
 * stored position it adds the my-location marker and uses a close zoom. With nothing stored it
 * uses a fixed default center, a wider zoom and a toast. The position is read only once, in
 * initParams, so a fix that arrives later appears only when the screen is opened again. The
 * activity's pause, resume and destroy calls are forwarded to the MapView.
 */
package com.alvenia.wenjiang.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.Const;

/**
 * <地图，我的位置>
 */
public class MapLocationActivity extends BaseActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_map_location);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
	}

	@Override
	protected void initParams() {
		super.initParams();
		tv_center_title.setText(R.string.map_location_title);
		tv_right_title_layout.setVisibility(View.GONE);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 位置由 LocationManagerBD 定位后保存
		String lat = SharedPreferenceUtil.getInstance().getString(Const.LOCATION_LAT);
		String lon = SharedPreferenceUtil.getInstance().getString(Const.LOCATION_LON);
		// Both strings must be non-empty. If either is missing, the default center is used.
		if (StringUtil.isNotEmpty(lat) && StringUtil.isNotEmpty(lon)) {
			// The parse relies on the strings having been written by String.valueOf of a double.
			LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
			mBaiduMap.setMyLocationEnabled(true);
			mBaiduMap.setMyLocationData(new MyLocationData.Builder().latitude(ll.latitude).longitude(ll.longitude).build());
			// Zoom 16 for a known position against 12 for the default center, so the fallback view
			// covers a wider area.
			setStatus(ll, 16);
		} else {
			// 尚无定位时以温江为中心
			setStatus(new LatLng(30.68927001953125, 103.86360931396484), 12);
			CustomToast.show(getString(R.string.map_location_none), Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the map in one step to center on cenpt at the given zoom level.
	 */
	private void setStatus(LatLng cenpt, int zoom) {
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(zoom).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
	}

	@Override
	protected void onPause() {
		// The MapView is paused before the activity's own onPause, and resumed before its
		// onResume.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The my-location layer is turned off before the MapView is destroyed.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
	}
}
