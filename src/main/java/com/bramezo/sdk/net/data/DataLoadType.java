package com.bramezo.sdk.net.data;

/**
 * 获取数据方式
 */
public enum DataLoadType {
	/** 先网络，失败再取缓存（默认） */
	FROM_NET_CACHE,
	/** 先缓存，没有再取网络 */
	FROM_CACHE_NET,
	/** 先回调缓存，再取网络（可能回调两次） */
	FROM_CACHE_LAZY_NET,
	/** 只取网络 */
	FROM_NET,
	/** 只取缓存 */
	FROM_CACHE
}
