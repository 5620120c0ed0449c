package com.bramezo.sdk.constants;

/**
 * 请求方式，toString()为HTTP方法名
 */
public enum InfoType {
	GET_REQUEST("GET"), POST_REQUEST("POST"), PUT_REQUEST("PUT"), DELETE_REQUEST("DELETE");

	private final String method;

	private InfoType(String method) {
		this.method = method;
	}

	@Override
	public String toString() {
		return method;
	}
}
