package com.bramezo.sdk.net.down;

/**
 * Called on the main thread; status 1 with process 100 means the file is complete.
 */
public interface DownCallback {
	/**
	 * 下载状态回调
	 * 
	 * @param url
	 * @param local
	 * @param id
	 * @param status
	 *            1：下载中（process为进度） 2：下载失败
	 * @param process
	 */
	void down(String url, String local, String id, int status, int process);
}
