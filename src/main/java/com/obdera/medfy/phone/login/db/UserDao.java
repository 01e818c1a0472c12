/*
 * Reads and writes rows of the local User table, keyed on _id, with a UserName and an encrypted
 * UserPsw in each row. The three read methods pick the decryption key the same way. They use the
 * first argument when MedfyPreferences marks that name as changed by setEncryptPswChanged, and
 * otherwise use the uid argument if it is non-empty. Writes go through insertUser or
 * updatePassword and then updateLastLoginTime, whose column getLastLoginUserId sorts on. Most
 * database errors are printed and swallowed, so callers mostly get empty strings, null or false
 * rather than exceptions.
 */
package com.obdera.medfy.phone.login.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.frame.crypto.CryptUtils;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.login.entity.LocalUser;

import java.util.ArrayList;
import java.util.List;

/**
 * User表dao类<br>
 * 
 */
public class UserDao {
	/**
	 * Returns "" when username is empty, no row matches, or the query throws.
	 */
	public static String getPassword(String username, String uid) {
		String password = "";
		if (!TextUtils.isEmpty(username)) {
			try {
				Cursor cursor = DatabaseHelper.getInstance().rawQuery(
						"select UserPsw from User where _id = ?",
						new String[] { username });
				if (cursor.moveToFirst()) {
					password = cursor.getString(0);
					// An empty stored password is returned as read, without a decryption attempt.
					if (!StringUtils.isNotEmpty(password)) {
					} else {
						try {
							// When neither key applies, the stored ciphertext is returned as is,
							// unlike getUser, which leaves "" in that case.
							if (MedfyPreferences.getInstance()
									.isEncryptPswChanged(username)) {
								password = CryptUtils.decrypt(username,
										password);
							} else {
								if (StringUtils.isNotEmpty(uid)) {
									password = CryptUtils.decrypt(uid,
											password);
								}
							}
						} catch (Exception ee) {
							ee.printStackTrace();
						}
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return password;
	}

	/**
	 * Returns null for an empty name or no matching row. The password is "" when no key applies or
	 * decryption throws.
	 */
	public static LocalUser getUser(String userName, String uid) {
		LocalUser user = null;
		if (StringUtils.isNotEmpty(userName)) {
			Cursor cursor = DatabaseHelper.getInstance()
					.rawQuery("select _id,UserName,UserPsw from User where _id = ?",
							new String[] { userName });
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				user = new LocalUser();
				user.setUid(cursor.getString(0));
				user.setUserName(cursor.getString(1));
				String password =cursor.getString(2);
				String psw = "";
				if (StringUtils.isNotEmpty(password)) {
					try {
						if (MedfyPreferences.getInstance().isEncryptPswChanged(userName)) {
							psw = CryptUtils.decrypt(userName, password);
						} else {
							if (StringUtils.isNotEmpty(uid)) {
								psw = CryptUtils.decrypt(uid, password);
							}
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}

				user.setPassword(psw);
			}
			cursor.close();
		}
		return user;
	}

	/**
	 * Returns null, not an empty list, when the table has no rows.
	 */
	public static List<LocalUser> getAllUsers(String userName, String uid) {
		List<LocalUser> list = null;

		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select _id,UserName,UserPsw from User", null);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			list = new ArrayList<LocalUser>();
			do {
				LocalUser user = new LocalUser();
				user.setUid(cursor.getString(0));
				user.setUserName(cursor.getString(1));
				String psw = "";
				// The key is chosen once from the arguments and applied to every row, whatever
				// that row's own _id is.
				try {
					if (MedfyPreferences.getInstance()
							.isEncryptPswChanged(userName)) {
						psw = CryptUtils.decrypt(userName, cursor.getString(2));

					} else {
						if (StringUtils.isNotEmpty(uid)) {
							psw = CryptUtils.decrypt(uid, cursor.getString(2));
						}
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				user.setPassword(psw);
				list.add(user);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	/**
	 * A null name is searched as "".
	 */
	public static boolean userExists(String userName) {
		boolean exists = true;
		if (userName == null)
			userName = "";
		Cursor cursor;
		try {
			cursor = DatabaseHelper.getInstance().rawQuery(
					"select _id from User where _id = ?",
					new String[] { userName });
			// The result starts as true and turns false for a null cursor, zero rows, or a query
			// exception. On an exception it returns before any close.
			if (cursor == null || cursor.getCount() <= 0) {
				exists = false;
			}
		} catch (Exception e) {
			exists = false;
			e.printStackTrace();
			return exists;
		}
		try {
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	/**
	 * The first argument goes into _id and remoteKey goes into the UserName column.
	 */
	public static void insertUser(String userName, String remoteKey,
			String password) {
		try {
			DatabaseHelper.getInstance().execSQL(
					"insert into User(_id,UserName,UserPsw)"
						+ "  values (?,?,?)",
					new String[] { userName, remoteKey,  password });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void updatePassword(String userName,  String password) {
		try {
			DatabaseHelper.getInstance().execSQL(
					"update User set UserPsw =? where _id = ?",
					new String[] {  password, userName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateLastLoginTime(String userName, String time) {
		try {
			String sql = "update User set LastLoginTime = ? where _id = ?";
			String[] params = { time, userName };
			DatabaseHelper.getInstance().execSQL(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when the table is empty. Otherwise it returns the _id of the first row when
	 * sorted by LastLoginTime descending.
	 */
	public static String getLastLoginUserId() {
		String userName = "";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery(
				"select _id from USER order by LastLoginTime desc limit 1",
				null);
		if (cursor.moveToFirst() && cursor.getCount() > 0) {
			userName = cursor.getString(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return userName;
	}

}
