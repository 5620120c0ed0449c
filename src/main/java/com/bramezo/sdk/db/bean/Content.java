package com.bramezo.sdk.db.bean;

/**
 * 保存的内容（收藏、历史等）
 */
public class Content {
	/** 内容主键 */
	public String guid;
	/** 内容（JSON） */
	public String content;
	/** 类型 */
	public int type;
}
