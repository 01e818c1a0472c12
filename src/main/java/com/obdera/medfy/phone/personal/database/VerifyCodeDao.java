/*
 * Reads and writes verification-code rows in user_verfycode through the PersonalDatabase
 * singleton, keyed by phone number. DatabaseUtil absorbs database errors, so callers see missing
 * rows or a null list instead of exceptions.
 */
package com.obdera.medfy.phone.personal.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.personal.entity.VerifyCodeRecord;

import java.util.ArrayList;

/** 保存验证码表的DAO */
public class VerifyCodeDao {

	/** 保存 */
	public static void save(VerifyCodeRecord record) {
		ContentValues values = new ContentValues();

		values.put("phoneNumber", record.getPhoneNumber());
		values.put("verfyCode", record.getVerifyCode());
		values.put("ptime",record.getPtime());
		PersonalDatabase.getInstance().insert("user_verfycode", null, values);
	}
	/** 删除 */
	public static void delete(String phoneNumber){
		if (StringUtils.isNotEmpty(phoneNumber)) {
			try {
				String sql = "delete from user_verfycode where phoneNumber = ?";
				// Removes every row for the number; an empty or null number skips the delete.
				PersonalDatabase.getInstance().execute(sql, new String[] { phoneNumber });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 按手机号查询验证码记录 */
	public static ArrayList<VerifyCodeRecord> queryByPhone(String phone) {
		// Stays null when no row matches or the query fails, because the fallback cursor has zero
		// rows, so callers must handle null rather than an empty list.
		ArrayList<VerifyCodeRecord> list = null;
		// sql
		String sql = "select verfyCode,phoneNumber,ptime from user_verfycode where phoneNumber = ?";
		Cursor cursor = PersonalDatabase.getInstance().query(sql, new String[] { phone });
		// get data
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			list = new ArrayList<VerifyCodeRecord>();
			do {
				VerifyCodeRecord record = new VerifyCodeRecord();
				// Indexes 0 to 2 follow the order of the select list: verfyCode, phoneNumber,
				// ptime.
				record.setVerifyCode(cursor.getString(0));
				record.setPhoneNumber(cursor.getString(1));
				record.setPtime(cursor.getString(2));
				list.add(record);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
}
