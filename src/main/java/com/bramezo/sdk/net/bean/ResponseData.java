package com.bramezo.sdk.net.bean;

import java.util.Map;

/**
 * Serves both as the request description and as the type fastjson fills from a response body.
 */
public class ResponseData {
	/** 请求路径 */
	public String path;
	/** 路径类型 */
	public String type;
	/** 请求的头部数据 */
	public Map<String, Object> header;
	/** 请求的数据 */
	public Object data;
	/** 请求上下文 */
	public String context;
	/** 请求是否采用表单传递 */
	public boolean isForm;
	/** 是否解析json数据 */
	public boolean isAnalyze = true;
	/** 响应码 */
	public int code;
	public int startIndex;
	public int count;
	public int totalCount;
	public int flag;
	/** 请求最小耗时 */
	public int miniDelay;
	/** 请求开始延时时间 */
	public int lazyDelay;
	/** 异常重试次数 */
	public int retry = 1;
}
