/*
 * Holds app-wide constants: a debug switch, an image cut ratio, string keys, activity request
 * codes, content-type tags and integer type codes. Multiplying by 1. first keeps the ratio in
 * double, so 1.0 * 3 / 5 is 0.6, while 3 / 5 alone would be integer 0.
 */
package com.alvenia.wenjiang.constants;

/**
 * 常量定义
 */
public class Const {
	
	/**配置开发/生产模式*/
	public static final boolean DEBUG = false;
	
	/**切割图片时高:宽*/
	public static final double HEIGHT_SCALE = 1.  * 3 / 5;
	/**
	 * Primitive and String finals like this are inlined into callers at compile time, so changing
	 * a value means recompiling every class that reads it.
	 */
	public static final int Count = 10;
	
	public static final String USER_NAME = "USER_NAME";
	public static final String USER_PASS = "USER_PASS";
	public static final String AUTO_LOGIN = "AUTO_LOGIN";
	public static final String PUSH_ENABLE = "PUSH_ENABLE"; // 是否接收推送
	public static final String USER_TOKEN = "USER_TOKEN"; // TOKEN信息
	public static final String DEVICE_ID = "DEVICE_ID"; // 设备标识
	public static final String SPLASH_URL = "SPLASH_URL"; // 图片路径
	public static final String JPUSH_REG_ID = "JPUSH_REG_ID"; // 推送标识
	
	public static final String LOCATION_LON = "LOCATION_LON";
	public static final String LOCATION_LAT = "LOCATION_LAT";
	/**
	 * Same name as NetURL.CONFIG_LIST, but here it is a plain key string, not a URL.
	 */
	public static final String CONFIG_LIST = "CONFIG_LIST";
	public static final String MAIN_TAB_TOP_DATA = "MAIN_TAB_TOP_DATA";
	
	/**调用系统拍照*/
	public final static int ACTIVITY_IMAGE_CAPTURE = 100001;
	/**调用系统相册*/
	public final static int ACTIVITY_GET_IMAGE = 100002;
	/**裁剪图片*/
	public final static int ACTIVITY_TAILOR = 100003;
	/** 图片类型 */
	public static final String IMG_TYPE = "IMG";
	/** 文本类型 */
	public static final String TXT_TYPE = "TXT";
	/** 视频类型 */
	public static final String VIDEO_TYPE = "VIDEO";

	public final static int DB_COLLECT = 1;
	public final static int DB_HISTORY = 2;
}
