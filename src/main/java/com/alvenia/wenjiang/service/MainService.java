/*
 * A long-running service that keeps the Baidu location tracker started and starts itself again
 * when it is destroyed. Each start command starts location if it is not already running. An intent
 * whose boolean extra stopService is true stops the service and records the request, so onDestroy
 * skips the restart. Below JELLY_BEAN_MR2 it runs in the foreground with an empty notification.
 */
package com.alvenia.wenjiang.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bramezo.sdk.util.LogUtil;
import com.alvenia.wenjiang.action.LocationManagerBD;

/**
 * 主Service
 */
public class MainService extends Service {
    private static final String TAG = "MDMService";
    private Context mContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.d(TAG, "onCreate");
        mContext = MainService.this.getApplicationContext();
        super.onCreate();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Integer.MAX_VALUE is the notification id. The foreground state is dropped in
            // onDestroy under the same version check.
            MainService.this.startForeground(Integer.MAX_VALUE, new Notification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!LocationManagerBD.getIns().isStart()) {
            LocationManagerBD.getIns().startBaiduLocation(getApplicationContext());
        }
        int mFlags = START_STICKY;
        // A null intent, as delivered when the system recreates the service, leaves stopService as
        // it was.
        if (intent == null) {
        }
        else {
            stopService = intent.getBooleanExtra("stopService", false);
            if (stopService) stopSelf();
        }
        return super.onStartCommand(intent, mFlags, startId);
    }

    /**
     * Set from the latest start intent. False makes onDestroy start the service again before
     * location is stopped.
     */
    private boolean stopService;
    @Override
    public void onDestroy() {

        if (!stopService) {
            Intent mIntent = new Intent(this, MainService.class);
            startService(mIntent);
        }
        super.onDestroy();

        LocationManagerBD.getIns().stopBaiduLocation();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            MainService.this.stopForeground(true);
        }
    }
}
