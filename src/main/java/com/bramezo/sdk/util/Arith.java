package com.bramezo.sdk.util;

import java.math.BigDecimal;

/**
 * 精确计算
 */
public class Arith {

	/** 四舍五入到scale位小数 */
	public static double round(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
