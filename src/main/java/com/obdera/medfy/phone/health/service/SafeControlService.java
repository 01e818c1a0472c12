/*
 * Stores display entries keyed by logoId in the SAFEDATA table, each with an order number
 * (safeth), title, logo URL, link URL and show and local flags. querySafeData lists entries
 * filtered by type and ordered by safeth, saveSafeData inserts or updates by logoId, and the
 * update, order and delete helpers all locate rows by logoId. Both read methods map rows to
 * SafeData objects with the same seven-column order.
 */
package com.obdera.medfy.phone.health.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.medfy.phone.faq.db.MedSafeOpenHelper;
import com.obdera.medfy.phone.health.entity.SafeData;

import java.util.ArrayList;

/**
 * 安全设置表
 * 
 * 
 */
public class SafeControlService {

	private Context context;

	private SQLiteDatabase database;

	/**
	 * 初始化数据库
	 * 
	 * @param context
	 */
	public SafeControlService(Context context) {
		this.context = context;
		MedSafeOpenHelper oh = MedSafeOpenHelper.getInstance(context);
		database = oh.getDatabase();
	}

	/**
	 * 查找SafeData。 <br/>
	 * 
	 * @param type
	 * @return
	 */
	public ArrayList<SafeData> querySafeData(int type) {
		ArrayList<SafeData> arrList = new ArrayList<SafeData>();

		// Used for any type other than 1, 2 or 3: every row, in ascending safeth order.
		String sql = "select safeth,title,logourl,url,isShow,isLocal,logoId from SAFEDATA "
				+ " order by safeth";

		// type=1表示是本地的，type=2表示可显示的，type=3表示不可显示的
		if (type == 1) {
			sql = "select safeth,title,logourl,url,isShow,isLocal,logoId from SAFEDATA where isLocal=1  order by safeth";
		} else if (type == 2) {
			sql = "select safeth,title,logourl,url,isShow,isLocal,logoId from SAFEDATA where isShow=1  order by safeth";
		} else if (type == 3) {
			sql = "select safeth,title,logourl,url,isShow,isLocal,logoId from SAFEDATA where isShow=0  order by safeth";
		}

		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			SafeData safeData = new SafeData();
			// Column indexes follow the select list above; safeth is copied into orderth.
			int orderth = cursor.getInt(0);
			String title = cursor.getString(1);
			String logourl = cursor.getString(2);
			String url = cursor.getString(3);
			int isShow = cursor.getInt(4);
			int isLocal = cursor.getInt(5);
			int logoId = cursor.getInt(6);
			safeData.setOrderth(orderth);
			safeData.setIsLocal(isLocal);
			safeData.setIsShow(isShow);
			safeData.setLogoId(logoId);
			safeData.setLogourl(logourl);
			safeData.setTitle(title);
			safeData.setUrl(url);

			arrList.add(safeData);
		}
		cursor.close();
		return arrList;
	}

	/**
	 * 保存SafeData，已存在时修改。
	 * 
	 * <br/>
	 * 
	 * @param safeData
	 */
	public void saveSafeData(SafeData safeData) {
		// A null argument does nothing; otherwise the row count for this logoId decides between
		// updateSafeData and an insert.
		if (safeData != null) {
			String sql = "select * from SAFEDATA where logoId="
					+ safeData.getLogoId();
			Cursor cursor = database.rawQuery(sql, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				updateSafeData(safeData);
				cursor.close();
			} else {
				// String.valueOf turns a null title or URL into the text "null", and that text is
				// what gets stored.
				Object[] obj = { String.valueOf(safeData.getOrderth()),
						String.valueOf(safeData.getTitle()),
						String.valueOf(safeData.getLogourl()),
						String.valueOf(safeData.getUrl()),
						String.valueOf(safeData.getIsShow()),
						String.valueOf(safeData.getIsLocal()),
						String.valueOf(safeData.getLogoId()) };
				database.execSQL(
						"insert into SAFEDATA(safeth,title,logourl,url,isShow,isLocal,logoId) values (?,?,?,?,?,?,?)",
						obj);
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}

			}
		}
	}

	/**
	 * 
	 * 
	 * 获取logoId对应的本地SafeData。<br/>
	 * 
	 * @param safeData
	 * @return
	 */
	public SafeData getLocalSafeData(SafeData safeData) {
		// Returns null when no row with isLocal=1 has this logoId; if several match, only the
		// first row is read.
		SafeData localSafeData = null;
		String sql = " select safeth,title,logourl,url,isShow,isLocal,logoId from SAFEDATA where isLocal=1 and logoId="
				+ safeData.getLogoId();
		Cursor cursor = database.rawQuery(sql, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			localSafeData = new SafeData();

			int orderth = cursor.getInt(0);
			String title = cursor.getString(1);
			String logourl = cursor.getString(2);
			String url = cursor.getString(3);
			int isShow = cursor.getInt(4);
			int isLocal = cursor.getInt(5);
			int logoId = cursor.getInt(6);
			localSafeData.setOrderth(orderth);
			localSafeData.setIsLocal(isLocal);
			localSafeData.setIsShow(isShow);
			localSafeData.setLogoId(logoId);
			localSafeData.setLogourl(logourl);
			localSafeData.setTitle(title);
			localSafeData.setUrl(url);
		}
		if (cursor != null) {
			cursor.close();
		}
		return localSafeData;
	}

	/**
	 * 修改SafeData<br/>
	 * 
	 * @param safeData
	 */
	public void updateSafeData(SafeData safeData) {
		// The array order must match the placeholders below: safeth, logourl, url, isShow,
		// isLocal, title, then logoId for the where clause; reordering either side writes values
		// into the wrong columns.
		Object[] obj = { String.valueOf(safeData.getOrderth()),
				String.valueOf(safeData.getLogourl()),
				String.valueOf(safeData.getUrl()),
				String.valueOf(safeData.getIsShow()),
				String.valueOf(safeData.getIsLocal()),
				String.valueOf(safeData.getTitle()),
				String.valueOf(safeData.getLogoId()) };

		String sql = "update SAFEDATA set safeth=?,logourl=?,url=?,isShow=?,isLocal=?,title=? where logoId=?";
		database.execSQL(sql, obj);
	}

	/**
	 * 修改SafeData orderth<br/>
	 * 
	 * @param safeData
	 * @param safeth
	 */
	public void updateOrderth(SafeData safeData, int safeth) {

		// Every row with this logoId gets the new safeth; when none matches nothing changes.
		String sql = "update SAFEDATA set safeth=" + safeth + " where logoId="
				+ safeData.getLogoId();
		database.execSQL(sql, new Object[] {});
	}

	/**
	 * 修改SafeData isShow<br/>
	 * 
	 * @param safeData
	 * @param isShow
	 */
	public void updateShow(SafeData safeData, int isShow) {
		// Only isShow changes, for every row with the given logoId; querySafeData types 2 and 3
		// filter on this flag.
		String sql = "update SAFEDATA set isShow=" + isShow + " where logoId="
				+ safeData.getLogoId();
		database.execSQL(sql, new Object[] {});
	}

	/**
	 * 查找SafeData 中的最大排序<br/>
	 */
	public int getMaxOrderth() {
		// Stays 0 when the query yields no row; with safeth values 1, 4 and 7 the result is 7.
		int orderId = 0;
		Cursor cursor = database.rawQuery("select max(safeth)  from SAFEDATA",
				null);
		if (cursor != null && cursor.moveToNext()) {
			orderId = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return orderId;
	}

	/**
	 * 删除SafeData<br/>
	 * 
	 * @param safeData
	 */
	public void deleteSafeData(SafeData safeData) {
		// Removes all rows that share this logoId.
		String sql = "delete from  SAFEDATA  where logoId="
				+ safeData.getLogoId();
		database.execSQL(sql, new Object[] {});
	}

}
