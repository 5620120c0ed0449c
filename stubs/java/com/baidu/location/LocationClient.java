// Stand-in for the Baidu location SDK: hands on to Android's LocationManager. Each request reads
// the last known location (GPS when the option opens it, else network) and reports it to the
// listeners on the main thread; nothing is reported while no fix is known.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mRequest = new Runnable() {
		@Override
		public void run() {
			report();
			if (mStarted && mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mRequest);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mRequest);
	}

	public boolean isStarted() {
		return mStarted;
	}

	private void report() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location loc = null;
		int type = BDLocation.TypeGpsLocation;
		try {
			if (mOption.openGps) {
				loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (loc == null) {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
		} catch (Exception e) {
			// 无定位权限或无此 provider
		}
		// When there is no fix, no callback happens at all, while the Baidu SDK still calls the
		// listener with an error location type.
		if (loc == null) {
			return;
		}
		BDLocation bd = new BDLocation(type, loc.getLatitude(), loc.getLongitude(), loc.getAccuracy());
		for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
			l.onReceiveLocation(bd);
		}
	}
}
