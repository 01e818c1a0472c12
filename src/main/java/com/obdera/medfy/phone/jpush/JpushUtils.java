package com.obdera.medfy.phone.jpush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obdera.frame.extra.ConfigManager;

public class JpushUtils {

	/***
	 * 所有未读的推送消息
	 * 
	 * @param context
	 * @return
	 */
	public static int getNewAllMsgNum(Context context) {
		if (null == context) {
			throw new RuntimeException("the param of getNewAllMsgNum is null");
		}
		Cursor cursor = null;
		int cursorCount = 0;
		String msgUri = ConfigManager.getInstance().getConfig().getProperty("URI_JPUSH_HISTORY");
		try {
			cursor = JPushHistoryContentProvider.getInstance().query(Uri.parse(msgUri),
					new String[] { "count(_id)" }, "state=?", new String[] { "0" }, null);
			if (null != cursor && cursor.moveToFirst()) {
				cursorCount = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return cursorCount;
	}

	/***
	 * 所有未读的老师提问信息
	 * 
	 * @param context
	 * @return
	 */
	public static int getNewAskMsgCount(Context context) {
		if (null == context) {
			throw new RuntimeException("the param of getNewAskMsgCount is null");
		}
		Cursor cursor = context.getContentResolver().query(JPushHistoryContentProvider.URI_JPUSH_HISTORY,
				new String[] { "count(_id)" }, "action=? AND state=?", new String[] { "CAU_ASK", "0" }, "date DESC");
		int cursorCount = 0;
		if (cursor != null && cursor.moveToFirst()) {
			cursorCount = cursor.getInt(0);
			cursor.close();
		}
		return cursorCount;

	}

	/**
	 * 批量更新所有未读的提问信息
	 * 
	 * @param context
	 */
	public static void updateAllAskMsgState(Context context) {
		if (null == context) {
			throw new RuntimeException("the param of updateAllAskMsgState is null");
		}
		ContentValues values = new ContentValues();
		values.put("state", true);
		context.getContentResolver().update(JPushHistoryContentProvider.URI_JPUSH_HISTORY, values,
				"action=? AND state=?", new String[] { "CAU_ASK", "0" });
	}
}
