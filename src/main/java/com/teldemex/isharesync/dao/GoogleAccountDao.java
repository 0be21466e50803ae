/*
 * Keeps the app's Google account rows. It loads them all into a map keyed by account name, saves
 * one (insert when it has no id yet, update otherwise), deletes by id and stamps the last sync
 * time. Account details and last_sync_time are written separately: saveGoogleAccount writes only
 * name, token and gsessionid, and updateLastSyncTime writes only the time. The time is stored as
 * DateUtil.dateTimeFormater text, which setObjFromCur parses back.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teldemex.isharesync.domain.GoogleAccount;
import com.teldemex.isharesync.util.DateUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class GoogleAccountDao {
	public static Map<String, GoogleAccount> getAllGoogleAccount(ContentResolver resolver) {
		Cursor cur = resolver.query(GoogleAccount.GoogleAccountCol.CONTENT_URI, null,
				null, null, null);
		Map<String, GoogleAccount> returnMap = null;
		try {
			returnMap = getGoogleAccountsFromCursor(cur);
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure yields an empty map rather than null.
			returnMap = new HashMap<String, GoogleAccount>();
		}
		return returnMap;
	}

	public static boolean saveGoogleAccount(ContentResolver resolver, GoogleAccount gc) {
		boolean b_ok = false;
		try {
			// An id of 0 marks an unsaved account. After the insert, the id comes from the second
			// path segment of the row URI, so a later save updates the row instead of inserting
			// again.
			if (gc.getGoogle_account_id() == 0) {
				Uri rowUri = resolver.insert(GoogleAccount.GoogleAccountCol.CONTENT_URI,
						setContentValue(false, gc));
				if (rowUri == null) {
					b_ok = false;
				} else {
					b_ok = true;
					gc.setGoogle_account_id(Integer.parseInt(rowUri.getPathSegments().get(1)));
				}
			} else {
				String strWhere = "google_account_id = ? ";
				String[] selectionArgs = new String[]{String.valueOf(gc.getGoogle_account_id())};
				resolver.update(GoogleAccount.GoogleAccountCol.CONTENT_URI,
						setContentValue(true, gc), strWhere, selectionArgs);
				b_ok = true;
			}
		} catch (Exception e) {
			// Logs the message once, using an empty string when it is null, then breaks out on the
			// first pass and leaves the result false.
			do {
				Log.e("iShareSync", e.getMessage() == null ? "" : e.getMessage());
				try {
					b_ok = false;
					break;
				} catch (Exception e1) {
					b_ok = false;
				}
			} while (true);
		}
		return b_ok;
	}

	public static boolean deleteGoogleAccount(ContentResolver resolver, GoogleAccount gc) {
		String strWhere = "google_account_id = ? ";
		int i_deletedCount = resolver.delete(
				GoogleAccount.GoogleAccountCol.CONTENT_URI, strWhere,
				new String[]{String.valueOf(gc.getGoogle_account_id())});
		// True only when at least one row was removed.
		return i_deletedCount > 0;
	}

	private static Map<String, GoogleAccount> getGoogleAccountsFromCursor(Cursor cur) throws ParseException {
		GoogleAccount obj;
		Map<String, GoogleAccount> returnMap = new HashMap<String, GoogleAccount>();
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					obj = new GoogleAccount();
					setObjFromCur(cur, obj);
					// Accounts that share a name collapse to the last row read.
					returnMap.put(obj.getAccount_name(), obj);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return returnMap;
	}

	private static void setObjFromCur(Cursor cur, GoogleAccount obj) {
		obj.setGoogle_account_id(cur.getInt(cur.getColumnIndex(
				"google_account_id")));
		obj.setAccount_name(cur.getString(cur.getColumnIndex(
				"account_name")));
		obj.setAuth_token(cur.getString(cur.getColumnIndex(
				"auth_token")));
		obj.setGsessionid(cur.getString(cur.getColumnIndex(
				"gsessionid")));
		try {
			String tmp = cur.getString(cur.getColumnIndex(
					"last_sync_time"));
			// A null column stays null; a parse failure is only printed and leaves the field
			// unset.
			obj.setLast_sync_time(tmp == null ? null :
					DateUtil.dateTimeFormater.parse(tmp));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private static ContentValues setContentValue(boolean isUpdate, GoogleAccount googleAccount) {
		ContentValues values = new ContentValues();
		// Insert and update write the same three columns whatever isUpdate is; last_sync_time is
		// left to updateLastSyncTime.
		values.put("account_name", googleAccount.getAccount_name());
		values.put("auth_token", googleAccount.getAuth_token());
		values.put("gsessionid", googleAccount.getGsessionid());
		return values;
	}

	public static void updateLastSyncTime(ContentResolver resolver, GoogleAccount gc) {
		ContentValues values = new ContentValues();
		values.put("last_sync_time",
				DateUtil.dateTimeFormater.format(gc.getLast_sync_time()));

		String strWhere = "google_account_id = ? ";
		String[] selectionArgs = new String[]{String.valueOf(gc.getGoogle_account_id())};
		resolver.update(GoogleAccount.GoogleAccountCol.CONTENT_URI, values, strWhere, selectionArgs);
	}
}
