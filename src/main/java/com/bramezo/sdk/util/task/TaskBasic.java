/*
 * Base for work units whose execute returns a T, tagged by a string id.
 */
package com.bramezo.sdk.util.task;

/**
 * 任务基类
 */
public abstract class TaskBasic<T> {
	
	public static final String TAG = TaskBasic.class.getName();

	public String id;
	
	public abstract T execute();
}
