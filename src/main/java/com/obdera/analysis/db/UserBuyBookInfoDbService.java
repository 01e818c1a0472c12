/*
 * Reads book purchase records from USER_BUY_BOOK_INFO and clears them. There is no insert here.
 * queryAll loads all rows with no order or limit and returns null when there are none. deleteAll
 * wipes the whole table by plain SQL, independent of what queryAll returned.
 */
package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.bean.BookPurchaseRecord;

import java.util.ArrayList;
import java.util.List;

public class UserBuyBookInfoDbService {

	private SQLiteDatabase database;
	
	public UserBuyBookInfoDbService(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}


	public List<BookPurchaseRecord> queryAll() {
		// The entire table is read; _id and unguid sit at positions 9 and 10.
		Cursor cursor = database.rawQuery("select datatype, userid, bookid, paydate, operdate, website, latitude, appkey, deviceid, _id, unguid from USER_BUY_BOOK_INFO", null);
		// The list stays null unless at least one row exists, so callers must check for null.
		List<BookPurchaseRecord> list = null;
		if (cursor != null && cursor.getCount() > 0) {
			list = new ArrayList<BookPurchaseRecord>();
			while (cursor.moveToNext()) {
				BookPurchaseRecord bookPurchaseRecord = new BookPurchaseRecord();
				bookPurchaseRecord.setDataType(cursor.getString(0));
				bookPurchaseRecord.setUserId(cursor.getString(1));
				bookPurchaseRecord.setBookId(cursor.getString(2));
				bookPurchaseRecord.setPayDate(cursor.getString(3));
				bookPurchaseRecord.setOperDate(cursor.getString(4));
				bookPurchaseRecord.setWebsite(cursor.getString(5));
				bookPurchaseRecord.setLatitude(cursor.getString(6));
				bookPurchaseRecord.setAppKey(cursor.getString(7));
				bookPurchaseRecord.setDeviceId(cursor.getString(8));
                String unguid = cursor.getString(cursor.getColumnIndex("unguid"));
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                bookPurchaseRecord.setUnguidAndId(unguid, _id);
				list.add(bookPurchaseRecord);
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		
		return list;
	}

	public void deleteAll() {
		try {
			// Removes all rows, including any added after the last read.
			database.execSQL("delete from USER_BUY_BOOK_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
