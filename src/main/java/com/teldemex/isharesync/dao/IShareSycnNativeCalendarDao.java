/*
 * Reads and updates the app's calendar rows in the native calendar table. getiShareSyncCalendarMap
 * loads every row not flagged deleted into a map keyed by guid. updateiShareSyncCalId writes a
 * calendar's id and the app's account name and type back onto the row with the same guid.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.domain.NativeCalendar;

import java.util.HashMap;

public class IShareSycnNativeCalendarDao {

	public static HashMap<String, NativeCalendar> getiShareSyncCalendarMap(Context context) {
		HashMap<String, NativeCalendar> isharesyncCalendarMap = new HashMap<String, NativeCalendar>();

		String[] projection = new String[]{
				"_id",
				"guid",
				"display_name",
				"color"
		};

		String where = "deleted <> ? ";
		String[] whereArgs = new String[]{"1"};
		Cursor managedCursor =
				context.getContentResolver().query(NativeCalendar.NativeCalendarCol.CONTENT_URI, projection, where,
						whereArgs, null);
		if (managedCursor != null) {
			// moveToNext from the starting position visits each row from the first; column indexes
			// are looked up again on every row.
			while (managedCursor.moveToNext()) {
				int idColumn = managedCursor.getColumnIndex("_id");
				int guidIdColumn = managedCursor.getColumnIndex("guid");
				int displayNameColumn = managedCursor.getColumnIndex("display_name");
				int colorColumn = managedCursor.getColumnIndex("color");

				NativeCalendar cal = new NativeCalendar();
				cal.setId(managedCursor.getInt(idColumn));
				cal.setGuid(managedCursor.getString(guidIdColumn));
				cal.setDisplayName(managedCursor.getString(displayNameColumn));
				cal.setColor(managedCursor.getInt(colorColumn));
				// Calendars that share a guid collapse to the last one read.
				isharesyncCalendarMap.put(cal.getGuid(), cal);
			}
			managedCursor.close();
		} else {
			// A null cursor gives an empty map.
			return isharesyncCalendarMap;
		}
		return isharesyncCalendarMap;
	}

	public static void updateiShareSyncCalId(Context context, NativeCalendar cal) {
		Uri uri = NativeCalendar.NativeCalendarCol.CONTENT_URI;
		String where = "guid = ? ";
		String[] args = new String[]{
				cal.getGuid()
		};

		ContentValues values = new ContentValues();
		values.put("_id", cal.getId());
		// Account name and type come from string resources, so every updated row gets the same
		// account values.
		values.put("account_name", context.getString(R.string.ACCOUNT_NAME));
		values.put("account_type", context.getString(R.string.ACCOUNT_TYPE));

		context.getContentResolver().update(uri, values, where, args);
	}

}
