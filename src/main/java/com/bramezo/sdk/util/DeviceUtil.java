package com.bramezo.sdk.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtil {

	/**
	 * 设备唯一标识：ANDROID_ID，取不到时用生成并保存的ID
	 */
	public static String getUdid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtil.isEmpty(id)) {
			id = SharedPreferenceUtil.getInstance().getString("UDID");
			if (StringUtil.isEmpty(id)) {
				id = GUIDGenerator.generate();
				SharedPreferenceUtil.getInstance().setString("UDID", id);
			}
		}
		return id;
	}
}
