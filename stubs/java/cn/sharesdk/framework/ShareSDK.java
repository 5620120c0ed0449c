// Stand-in for ShareSDK: knows the platforms the app names; sharing goes through Android's own
// share intent (see Platform.share).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static final String[] NAMES = {Wechat.NAME};

	/** 替身无需初始化 */
	public static void initSDK(Context context) {
	}

	/** 平台在列表中的序号，未知平台为 -1 */
	public static int platformNameToId(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public static Platform[] getPlatformList(Context context) {
		// This always gives one new Wechat, unlike ShareSDK, which lists every configured
		// platform.
		return new Platform[] {new Wechat(context)};
	}
}
