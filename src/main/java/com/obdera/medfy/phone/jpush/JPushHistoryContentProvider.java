package com.obdera.medfy.phone.jpush;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obdera.frame.jpush.ui.JPushHistoryDbHelper;

/**
 * 推送历史消息的contentProvider
 */
public class JPushHistoryContentProvider extends ContentProvider {

	/**
	 * contentProvider的唯一标示
	 */
	public static final Uri URI_JPUSH_HISTORY = Uri.parse("content://com.obdera.medfy.phone.jpush.history");
	
	/********************表名，字段********************************************/
	// 表名
	private static final String sJpushHistoryTable = "jpush_history";
	// 自增id，主键
	public static final String _ID = "_id";
	// 唯一id
	public static final String MSG_ID = "msg_id";
	// 接收时间
	public static final String DATE = "date";
	// 推送的包名
	public static final String PACKAGE = "package";
	// 消息发布者
	public static final String PUBLISHER = "publisher";
	// 消息类型
	public static final String ACTION = "action";
	// 消息内容
	public static final String MESSAGE = "message";
	// 消息携带的数据
	public static final String DATA = "data";
	// 消息的状态
	public static final String STATE = "state";
	// 推送标题
	public static final String TITLE = "title";
	// 跳转的URL
	public static final String URL = "url";
	// 用户ID
	public static final String UID = "uid";
	public static final String CATEGORYNAME = "categoryName";
	public static final String PUSHCATEGORY = "pushCategory";
	public static final String PUSHDATE = "pushDate";
	public static final String PUSHID = "pushID";
	public static final String PUSHSTYLE = "pushStyle";

	// 数据库版本
	private int mVersion = 2;

	private JPushHistoryDbHelper mOpenHelper;

	private static JPushHistoryContentProvider jpush;

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static JPushHistoryContentProvider getInstance() {
		if (null == jpush) {
			jpush = new JPushHistoryContentProvider();
		}
		return jpush;
	}

	@Override
	public boolean onCreate() {
		if (null == jpush) {
			jpush = this;
		}
		mOpenHelper = new JPushHistoryDbHelper(getContext(), mVersion);
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		if (URI_JPUSH_HISTORY.equals(uri)) {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			result = db.delete(sJpushHistoryTable, selection, selectionArgs);
			if (result > 0) {
				getContext().getContentResolver().notifyChange(URI_JPUSH_HISTORY, null);
			}
		}
		return result;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/jpush";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertedUri = null;
		if (URI_JPUSH_HISTORY.equals(uri)) {
			if (!values.containsKey(DATE)) {
				values.put(DATE, System.currentTimeMillis());
			}
			if (!values.containsKey(PACKAGE)) {
				values.put(PACKAGE, getContext().getPackageName());
			}
			if (!values.containsKey(STATE)) {
				values.put(STATE, false);
			}
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			long rowId = db.insert(sJpushHistoryTable, "query", values);
			if (rowId > 0) {
				insertedUri = Uri.withAppendedPath(URI_JPUSH_HISTORY, String.valueOf(rowId));
			}
			if (rowId < 0) {
				throw new IllegalArgumentException("Unknown Uri");
			}
			getContext().getContentResolver().notifyChange(insertedUri, null);
		}
		return insertedUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		if (URI_JPUSH_HISTORY.equals(uri)) {
			if (mOpenHelper == null) {
				mOpenHelper = new JPushHistoryDbHelper(getContext(), mVersion);
			}
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			String where = null;
			String[] whereArgs = null;
			if (null == selection) {
				where = PACKAGE + "=?";
				whereArgs = new String[] { getContext().getPackageName() };
			} else {
				where = selection;
				whereArgs = selectionArgs;
			}

			c = db.query(sJpushHistoryTable, projection, where, whereArgs, null, null, sortOrder);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int result = 0;
		if (URI_JPUSH_HISTORY.equals(uri)) {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			result = db.update(sJpushHistoryTable, values, selection, selectionArgs);
			if (result > 0) {
				getContext().getContentResolver().notifyChange(URI_JPUSH_HISTORY, null);
			}
		}
		return result;
	}

	public void setVersion(int version) {
		this.mVersion = version;
	}

}
