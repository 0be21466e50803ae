/*
 * Maps local items to their Google counterparts: each row links an item_id and type to a Google
 * account and a remote gc_id. Queries and deletes take a where clause and arguments built by the
 * caller. Inserts write the new row id back into the object, and updateGCID rewrites only the
 * remote id of an existing link.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.teldemex.isharesync.domain.GoogleItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class GoogleItemDao {
	public static List<GoogleItem> getGoogleItems(ContentResolver resolver, String strWhere, String[] strArr) {
		Cursor cur = resolver.query(GoogleItem.GoogleItemCol.CONTENT_URI, null, strWhere, strArr, null);

		List<GoogleItem> returnList = null;
		try {
			returnList = getListFromCursor(cur);
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure yields an empty list; a null cursor also gives an empty list, never
			// null.
			returnList = new ArrayList<GoogleItem>(0);
		}
		return returnList;
	}

	public static boolean addGoogleItem(ContentResolver resolver, GoogleItem googleItem) {
		Uri rowUri = resolver.insert(GoogleItem.GoogleItemCol.CONTENT_URI, setContentValue(googleItem));
		if (rowUri == null) {
			return false;
		} else {
			// The new google_item_id is the second path segment of the returned URI;
			// setContentValue leaves that column for the provider to assign.
			googleItem.setGoogle_item_id(Integer.parseInt(rowUri.getPathSegments().get(1)));
			return true;
		}
	}


	public static boolean deleteGoogleItem(ContentResolver resolver, String strWhere, String[] strArr) {
		int i_deletedCount = resolver.delete(GoogleItem.GoogleItemCol.CONTENT_URI, strWhere, strArr);
		// True only when at least one row matched.
		return i_deletedCount > 0;
	}

	private static List<GoogleItem> getListFromCursor(Cursor cur) throws ParseException {
		GoogleItem obj;
		List<GoogleItem> returnList = new ArrayList<GoogleItem>();
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					obj = new GoogleItem();
					setObjFromCur(cur, obj);
					returnList.add(obj);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return returnList;
	}

	private static void setObjFromCur(Cursor cur, GoogleItem obj) {
		obj.setGoogle_item_id(cur.getInt(cur.getColumnIndex("google_item_id")));
		obj.setItem_id(cur.getInt(cur.getColumnIndex("item_id")));
		obj.setGoogle_account_id(cur.getInt(cur.getColumnIndex(
				"google_account_id")));
		obj.setGc_id(cur.getString(cur.getColumnIndex(
				"gc_id")));
		obj.setType(cur.getInt(cur.getColumnIndex(
				"type")));
	}

	private static ContentValues setContentValue(GoogleItem googleItem) {
		ContentValues values = new ContentValues();
		values.put("item_id", googleItem.getItem_id());
		values.put("google_account_id", googleItem.getGoogle_account_id());
		values.put("gc_id", googleItem.getGc_id());
		values.put("type", googleItem.getType());
		return values;
	}

	public static void updateGCID(ContentResolver resolver, GoogleItem gItem) {
		ContentValues values = new ContentValues();
		values.put("gc_id", gItem.getGc_id());

		// Only gc_id changes, and only on the row with this google_item_id, so gItem must already
		// have been saved.
		String strWhere = "google_item_id = ?";
		String[] selectionArgs = new String[]{String.valueOf(gItem.getGoogle_item_id())};
		resolver.update(GoogleItem.GoogleItemCol.CONTENT_URI, values, strWhere, selectionArgs);
	}
}
