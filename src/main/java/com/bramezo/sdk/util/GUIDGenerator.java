package com.bramezo.sdk.util;

import java.util.UUID;

/**
 * 唯一ID生成
 */
public class GUIDGenerator {

	public static String generate() {
		return UUID.randomUUID().toString();
	}
}
