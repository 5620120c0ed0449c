package com.bramezo.sdk.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.db.bean.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容表管理，按类型和主键保存，列表按保存/更新时间倒序
 */
public class ContentManager extends SQLiteOpenHelper {

	private static final String TABLE = "content";
	private static final String WHERE = "type=? AND guid=?";
	private static ContentManager mInstance;
	private final Context mContext;

	private ContentManager(Context context) {
		super(context, "bramezo_content.db", null, 1);
		mContext = context;
	}

	public static synchronized ContentManager getInstance() {
		// 应用上下文重新初始化后重建
		if (mInstance == null || mInstance.mContext != AppContext.mMainContext) {
			mInstance = new ContentManager(AppContext.mMainContext);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, guid TEXT, content TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public long getContentCountByTypeGuid(int type, String guid) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, WHERE, args(type, guid));
	}

	public void delByTypeGuid(int type, String guid) {
		getWritableDatabase().delete(TABLE, WHERE, args(type, guid));
	}

	/**
	 * 分页取内容，pageNum从1开始
	 */
	public List<Content> getContentListByTypeAndPage(int type, int pageNum, int pageSize) {
		List<Content> list = new ArrayList<Content>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT guid, content, type FROM " + TABLE + " WHERE type=? ORDER BY time DESC, _id DESC LIMIT ? OFFSET ?",
				new String[] { String.valueOf(type), String.valueOf(pageSize), String.valueOf((pageNum - 1) * pageSize) });
		try {
			while (c.moveToNext()) {
				Content mContent = new Content();
				mContent.guid = c.getString(0);
				mContent.content = c.getString(1);
				mContent.type = c.getInt(2);
				list.add(mContent);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 更新内容，返回更新的行数
	 */
	public long updateContentByTypeGuid(int type, String guid, String content) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("time", System.currentTimeMillis());
		return getWritableDatabase().update(TABLE, values, WHERE, args(type, guid));
	}

	/**
	 * 保存内容，返回行id，失败为-1
	 */
	public long saveContent(Content mContent) {
		ContentValues values = new ContentValues();
		values.put("type", mContent.type);
		values.put("guid", mContent.guid);
		values.put("content", mContent.content);
		values.put("time", System.currentTimeMillis());
		return getWritableDatabase().insert(TABLE, null, values);
	}

	public void delAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	private static String[] args(int type, String guid) {
		return new String[] { String.valueOf(type), guid };
	}
}
