package com.bramezo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.bramezo.sdk.app.AppContext;

import java.io.File;

/**
 * 常用工具
 */
public class MDMUtils {

	/** 屏幕宽（像素），initScreenSize前为系统值 */
	public static int mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	/** 屏幕高（像素） */
	public static int mScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
	/** 屏幕密度 */
	private static float mDensity = Resources.getSystem().getDisplayMetrics().density;

	/**
	 * 记录屏幕尺寸
	 */
	public static void initScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mDensity = dm.density;
	}

	public static int dip2px(float dp) {
		return (int) (dp * mDensity + 0.5f);
	}

	/**
	 * 应用的外部存储目录是否可用
	 */
	public static boolean isSDCardEnable() {
		File dir = AppContext.mMainContext.getExternalFilesDir(null);
		return dir != null && dir.canWrite();
	}

	/**
	 * 应用存储根目录（已创建），以分隔符结尾
	 */
	public static String getAppSDRootDir() {
		File dir = AppContext.mMainContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = AppContext.mMainContext.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 根目录下的子目录（已创建），以分隔符结尾
	 */
	public static String getFolderDir(String name) {
		File dir = new File(getAppSDRootDir() + name);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 已安装应用的版本名，未安装或pkg为null时返回null
	 */
	public static String getVersion(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 比较版本号（按点分段比较数字），v1小于v2时返回负数
	 */
	public static int compareVersion(String v1, String v2) {
		String[] a = (v1 == null ? "" : v1).split("\\.");
		String[] b = (v2 == null ? "" : v2).split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		s = s.replaceAll("\\D", "");
		return s.length() == 0 ? 0 : Integer.parseInt(s);
	}

	/**
	 * 应用是否在前台（有用户可见的Activity，即处于start状态；锁屏时仍算在前台）
	 */
	public static boolean isAppInFront() {
		return AppContext.mStartedCount > 0;
	}

	/**
	 * 是否首次运行：第一次调用返回true并记录，之后返回false。启动页每次启动只调用一次。
	 */
	public static boolean isFirstRun() {
		SharedPreferences sp = AppContext.mMainContext.getSharedPreferences("first_run", Context.MODE_PRIVATE);
		boolean first = sp.getBoolean("FIRST_RUN", true);
		if (first) {
			sp.edit().putBoolean("FIRST_RUN", false).commit();
		}
		return first;
	}

	public static boolean isMobile(String str) {
		return str != null && str.matches("1\\d{10}");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 是否为数字（可带小数）
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("\\d+(\\.\\d+)?");
	}
}
