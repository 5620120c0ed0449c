/*
 * Keeps one lazily created location client for the whole process, and while it runs writes each
 * successful fix into shared preferences as longitude and latitude strings, where other screens
 * read them. The client, its listener and its options are built only on the first start call.
 * Later calls just start the same client again, so it keeps the context passed on that first call.
 * stopBaiduLocation stops the client but keeps it, so a later start reuses it.
 */
package com.alvenia.wenjiang.action;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.alvenia.wenjiang.constants.Const;

/**
 * 百度定位：定位结果以字符串存入 LOCATION_LON / LOCATION_LAT
 */
public class LocationManagerBD {
	/**
	 * Created on the first getIns call; the method is synchronized so two threads can't each
	 * create an instance.
	 */
	private static LocationManagerBD mIns;
	private LocationClient mLocClient;

	public static synchronized LocationManagerBD getIns() {
		if (mIns == null) {
			mIns = new LocationManagerBD();
		}
		return mIns;
	}

	public boolean isStart() {
		return mLocClient != null && mLocClient.isStarted();
	}

	public void startBaiduLocation(Context context) {
		if (mLocClient == null) {
			mLocClient = new LocationClient(context);
			mLocClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Failed fixes report other location types and are skipped, so the preferences
					// keep the last good fix instead of being cleared.
					int type = location.getLocType();
					// 只保存成功的定位结果
					if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
							|| type == BDLocation.TypeOffLineLocation) {
						// Stored with String.valueOf, so a reader must parse it back, as
						// MapLocationActivity does with Double.parseDouble.
						SharedPreferenceUtil.getInstance().setString(Const.LOCATION_LON, String.valueOf(location.getLongitude()));
						SharedPreferenceUtil.getInstance().setString(Const.LOCATION_LAT, String.valueOf(location.getLatitude()));
					}
				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			// 30 * 1000 = 30000 ms, so a fix is requested every 30 seconds while the client is
			// started.
			option.setScanSpan(30 * 1000);
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setIsNeedAddress(false);
			mLocClient.setLocOption(option);
		}
		mLocClient.start();
	}

	public void stopBaiduLocation() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}
}
