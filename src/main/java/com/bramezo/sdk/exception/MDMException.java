/*
 * Unchecked exception type that carries only a detail message.
 */
package com.bramezo.sdk.exception;

/**
 * 自定义异常处理类
 */
public class MDMException extends RuntimeException {

	private static final long serialVersionUID = -816291796734778020L;

	public MDMException(String detailMessage) {
		super(detailMessage);
	}
}
