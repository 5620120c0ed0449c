package com.bramezo.sdk.net.data;

import com.bramezo.sdk.net.bean.ResponseData;

/**
 * 数据异步回调接口，均在主线程回调
 */
public interface DataCallback {

	/** 请求开始前 */
	void preExecute(ResponseData request);

	/** 请求成功 */
	void notifyMessage(ResponseData request, ResponseData response) throws Exception;

	/** 请求失败，response和e可能为null */
	void notifyError(ResponseData request, ResponseData response, Exception e);
}
