package com.bramezo.sdk.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
