package com.alvenia.wenjiang.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

/**
 * 玩转温江的地图页：百度地图，显示用户位置
 */
public class MapRoutesWidget extends FrameLayout {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private boolean isFirstLoc = true;

	public MapRoutesWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMapView = new MapView(context);
		addView(mMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 定位前以温江为中心
		MapStatus status = new MapStatus.Builder().target(new LatLng(30.68927001953125, 103.86360931396484)).zoom(12).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
	}

	/**
	 * 开始定位，只启动一次
	 */
	public void initLocation() {
		if (mLocClient == null) {
			mBaiduMap.setMyLocationEnabled(true);
			mLocClient = new LocationClient(getContext());
			mLocClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// 销毁后不再处理
					if (location == null || mMapView == null) {
						return;
					}
					MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
							.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
					// 首次定位时移到用户位置
					if (isFirstLoc) {
						isFirstLoc = false;
						LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
					}
				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setScanSpan(30 * 1000);
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	public void onResume() {
		mMapView.onResume();
	}

	public void onPause() {
		mMapView.onPause();
	}

	public void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}
}
