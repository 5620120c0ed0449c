package com.bramezo.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/** 默认格式 */
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String date2Str(Date date) {
		return date2Str(date, PATTERN);
	}

	/** date为null时返回null */
	public static String date2Str(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date str2Date(String str) {
		return str2Date(str, PATTERN);
	}

	/** 无法解析时返回null */
	public static Date str2Date(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (Exception e) {
			return null;
		}
	}
}
