/*
 * Reads and updates string values in the profile table, keyed by p_key with the value in p_value.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.teldemex.isharesync.domain.Profile;

public class ProfileDao {
	public static String getValue(ContentResolver cr, String key) {
		String strWhere = "p_key = ? ";
		String[] strColumns = new String[] { "p_value" };
		String[] selectionArgs = new String[] { key };

		String lastUpdateTime = null;
		// Only the first matching row is read; a null cursor or no match returns null.
		Cursor cur = cr.query(Profile.ProfileCol.CONTENT_URI, strColumns, strWhere, selectionArgs, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				lastUpdateTime = cur.getString(cur.getColumnIndex("p_value"));
				cur.close();
			} else {
				cur.close();
			}
		}

		return lastUpdateTime;
	}

	public static boolean updateValue(ContentResolver cr, String key, String value) {
		String strWhere = "p_key = ? ";

		ContentValues cv = new ContentValues();
		cv.put("p_value", value);

		try {
			// Only updates existing keys: a missing key inserts nothing and returns false, as does
			// an exception.
			if (cr.update(Profile.ProfileCol.CONTENT_URI, cv, strWhere, new String[] { key }) > 0) {
				return true;
			}
		} catch (Exception ex) {
			return false;
		}
		return false;
	}
}
