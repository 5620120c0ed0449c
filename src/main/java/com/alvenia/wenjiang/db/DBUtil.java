/*
 * Wraps ContentManager to keep small JSON summaries of items keyed by an integer type and a string
 * guid. saveCollected builds the JSON, then calls isHaved to choose update or insert. This keeps
 * one row per type and guid, as long as every write goes through it. getContentListByTypeAndPage
 * reads one page back and parses each row into a JSONObject.
 */
package com.alvenia.wenjiang.db;

import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.db.bean.Content;
import com.bramezo.sdk.db.manager.ContentManager;
import com.bramezo.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {
	
	/**
	* 判断是否已经收藏了
	* 
	* @param type
	* @param contentId
	* @return
	 */
	public static boolean isHaved(int type,String contentId) {
		long count = ContentManager.getInstance().getContentCountByTypeGuid(
					type, contentId);
		// Only a positive count means present.
		return count > 0;
	}
	
	/**
	* 删除内容
	* 
	* @param type
	* @param contentId
	 */
	public static void delContent(int type,String contentId) {
		ContentManager.getInstance().delByTypeGuid(type, contentId);
	}
	
	public static List<JSONObject> getContentListByTypeAndPage(int type, int pageNum, int pageSize) {
		List<JSONObject> mList = new ArrayList<JSONObject>();
		// Any exception, including a parse failure on one row, is swallowed and the items gathered
		// so far are returned. An empty list can therefore mean no rows or an error.
		try {
			List<Content> mContentList = ContentManager.getInstance()
					.getContentListByTypeAndPage(type, pageNum, pageSize);
			for (Content mContent : mContentList) {
				// Rows with empty content are skipped, so a page may hold fewer than pageSize
				// items.
				if (StringUtil.isNotEmpty(mContent.content)) {
					mList.add(JSONObject.parseObject(mContent.content));
				}
			}
		} catch (Exception e) {
		}
		return mList;
	}
	
	/**
	* 保存信息
	* 
	* @param type
	* @param contentId
	* @return
	 */
	public static boolean saveCollected(int type,Class<?> className,String titleName,String contentId,
			String title,String summary,String previewImage) {
		JSONObject mJson = new JSONObject();// 需要缓存的内容
		// The fully qualified class name is stored, and a null className throws here before
		// anything is written.
		mJson.put("className", className.getName());
		mJson.put("titleName", titleName);
		mJson.put("contentId", contentId);
		mJson.put("title", title);
		mJson.put("summary", summary);
		mJson.put("previewImage", previewImage);
		Content mContent = new Content();// 创建新内容
		mContent.guid = contentId;
		mContent.content = mJson.toString();
		mContent.type = type;
		boolean isCollected = isHaved(type,contentId);
		// The update passes only the JSON, since the type and guid already match the existing row.
		// Both branches report success as a result above zero.
		if (isCollected) {// 已经缓存的
			long mId = ContentManager.getInstance().updateContentByTypeGuid(type, contentId, mJson.toString());// 更新数据
			return mId > 0;
		} else {// 未曾缓存
			long mId = ContentManager.getInstance().saveContent(mContent);// 插入数据
			return mId > 0;
		}
	}
	
}
