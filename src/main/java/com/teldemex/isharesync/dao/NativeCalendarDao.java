/*
 * Adds, updates and reads calendars in the system calendar provider that belong to the app's own
 * sync account. Writes go through the sync-adapter URI. Both read methods filter on the account
 * type from resources and build maps of NativeCalendar, one keyed by guid (_sync_id) and the other
 * by native id. Whenever a calendar's color is 0, that value counts as unset, and getCalendarColor
 * picks the first built-in color that no calendar in the provider already uses.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.SparseIntArray;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.domain.NativeCalendar;
import com.teldemex.isharesync.domain.NativeCalendar.NativeCalendarCol;
import com.teldemex.isharesync.util.LogUtil;

import java.util.HashMap;
import java.util.TimeZone;

public class NativeCalendarDao {

	/**
	 * Inserts a calendar for the sync account and writes the new native id back into the passed
	 * object. It also sets that object's owner account as a side effect.
	 */
	public static void addNativeCalendar(Context context, NativeCalendar iShareSyncCal){
		// Creating the new calendar for the account.
		ContentValues values = new ContentValues();

		// The guid is stored as _sync_id, which is the key that getSysCalendarMap_Key_GUID reads
		// back.
		values.put("_sync_id", iShareSyncCal.getGuid());
		values.put("name", iShareSyncCal.getDisplayName());
		values.put(NativeCalendarCol.DISPLAY_NAME, iShareSyncCal.getDisplayName());
		values.put(NativeCalendarCol.SYNC_ACCOUNT, context
				.getString(R.string.ACCOUNT_NAME));
		values.put(NativeCalendarCol.SYNC_ACCOUNT_TYPE, context
				.getString(R.string.ACCOUNT_TYPE));
		
        
		// A color of 0 is treated as unset and replaced by an unused built-in color. Both branches
		// store the color as a string.
		values.put(NativeCalendarCol.COLOR
				, iShareSyncCal.getColor() == 0 ? String.valueOf(NativeCalendarDao.getCalendarColor(context))
						: String.valueOf(iShareSyncCal
						.getColor()));
		values.put(NativeCalendarCol.ACCESS_LEVEL,
				Integer.valueOf(700));
		values.put(NativeCalendarCol.VISIBLE, Integer.valueOf("1"));
		values.put("sync_events", Integer.valueOf("1"));
		iShareSyncCal.setOwnerAccount(context.getString(R.string.ACCOUNT_NAME));
		values.put("ownerAccount",
				iShareSyncCal.getOwnerAccount());
		values.put(NativeCalendarCol.TIMEZONE, TimeZone.getDefault().getID());
		Uri dataResult = context.getContentResolver().insert(
				NativeCalendarCol.getSyncAdapterURI4NativeContent(), values);
		// The second path segment of the returned URI is parsed as the id. For example, a URI
		// whose path is /calendars/7 gives 7.
		iShareSyncCal.setId(Integer.parseInt((dataResult.getPathSegments()
				.get(1))));
	}
	
	/**
	 * Changes only the display name and color of the calendar whose id is appended to the
	 * sync-adapter URI, so the id must already be set, for example by addNativeCalendar.
	 */
	public static void updateNativeCalendar(Context context, NativeCalendar iShareSyncCal){
		ContentValues values = new ContentValues();
		values.put(NativeCalendarCol.DISPLAY_NAME, iShareSyncCal.getDisplayName());
		values.put(NativeCalendarCol.COLOR, iShareSyncCal.getColor() == 0 ? String.valueOf(getCalendarColor(context))
														: String.valueOf(iShareSyncCal.getColor()));
		Uri uri = ContentUris
				.withAppendedId(
						NativeCalendarCol
								.getSyncAdapterURI4NativeContent(),
						iShareSyncCal.getId());
		context.getContentResolver().update(uri, values, null, null);
	}
	// Key is calendar guid
	public static HashMap<String, NativeCalendar> getSysCalendarMap_Key_GUID(Context context){
		// Only calendars with the app's account type are read. If two calendars share a _sync_id,
		// the later row replaces the earlier one, and a null _sync_id becomes a null key.
		HashMap<String, NativeCalendar> sysCalendarMap = new HashMap<String, NativeCalendar>();
		
		String[] projection = { "_id", "_sync_id",
				NativeCalendarCol.DISPLAY_NAME, NativeCalendarCol.COLOR, "ownerAccount" };
		String where = NativeCalendarCol.SYNC_ACCOUNT_TYPE + " = ? ";
		String[] whereArgs = new String[] { context.getString(R.string.ACCOUNT_TYPE)};
		Cursor managedCursor = context.getContentResolver().query(
				NativeCalendarCol.NATIVE_CONTENT_URI, projection, where, whereArgs, null);
		
		if(managedCursor != null){
			while(managedCursor.moveToNext()){
				// Column indexes are looked up again for each row. They are the same on every row
				// because the projection is fixed.
				int idColumn = managedCursor.getColumnIndex("_id");
				int syncIdColumn = managedCursor.getColumnIndex("_sync_id");
				int ownerAccountColumn = managedCursor.getColumnIndex("ownerAccount");
				int displayNameColumn = managedCursor.getColumnIndex(NativeCalendarCol.DISPLAY_NAME);
				int colorColumn = managedCursor.getColumnIndex(NativeCalendarCol.COLOR);
				
				NativeCalendar cal = new NativeCalendar();
				cal.setId(managedCursor.getInt(idColumn));
				cal.setGuid(managedCursor.getString(syncIdColumn));
				cal.setDisplayName(managedCursor.getString(displayNameColumn));
				cal.setColor(managedCursor.getInt(colorColumn));
				cal.setOwnerAccount(managedCursor.getString(ownerAccountColumn));
				sysCalendarMap.put(cal.getGuid(), cal);
			}
			managedCursor.close();
		}
		
		return sysCalendarMap;
	}
	
	// Key is native calendar id.
	public static HashMap<Integer, NativeCalendar> getSysCalendarMap_Key_ID(Context context){
		// Runs the same query as the guid-keyed map, but keys the result by _id, which is unique,
		// so no entries are overwritten.
		HashMap<Integer, NativeCalendar> sysCalendarMap = new HashMap<Integer, NativeCalendar>();
		
		String[] projection = { "_id", "_sync_id",
				NativeCalendarCol.DISPLAY_NAME, NativeCalendarCol.COLOR, "ownerAccount" };
		String where = NativeCalendarCol.SYNC_ACCOUNT_TYPE + " = ? ";
		String[] whereArgs = new String[] { context.getString(R.string.ACCOUNT_TYPE)};
		Cursor managedCursor = context.getContentResolver().query(
				NativeCalendarCol.NATIVE_CONTENT_URI, projection, where, whereArgs, null);
		
		if(managedCursor != null){
			while(managedCursor.moveToNext()){
				int idColumn = managedCursor.getColumnIndex("_id");
				int syncIdColumn = managedCursor.getColumnIndex("_sync_id");
				int ownerAccountColumn = managedCursor.getColumnIndex("ownerAccount");
				int displayNameColumn = managedCursor.getColumnIndex(NativeCalendarCol.DISPLAY_NAME);
				int colorColumn = managedCursor.getColumnIndex(NativeCalendarCol.COLOR);
				
				NativeCalendar cal = new NativeCalendar();
				cal.setId(managedCursor.getInt(idColumn));
				cal.setGuid(managedCursor.getString(syncIdColumn));
				cal.setDisplayName(managedCursor.getString(displayNameColumn));
				cal.setColor(managedCursor.getInt(colorColumn));
				cal.setOwnerAccount(managedCursor.getString(ownerAccountColumn));
				sysCalendarMap.put(cal.getId(), cal);
			}
			managedCursor.close();
		}
		
		return sysCalendarMap;
	}
	
	/**
	 * Returns 0xFF00FFFF when the cursor is null or when every built-in color is already in use.
	 * Otherwise it returns the lowest built-in color key that no calendar in the provider uses,
	 * across all accounts.
	 */
	public static int getCalendarColor(Context ctx) {
		LogUtil.log("iShareSync", Log.DEBUG, "Color Map Size: "
				+ String.valueOf(NativeCalendar.colorMap.size()));

		int color = 0xFF00FFFF;
		String[] projection = { NativeCalendarCol.COLOR };
		Cursor managedCursor = ctx.getContentResolver().query(NativeCalendarCol.NATIVE_CONTENT_URI,
				projection, null, null, null);

		if (managedCursor != null) {
			// 保存内置颜色map
			SparseIntArray colorMap = new SparseIntArray();
			// Copies only the keys of NativeCalendar.colorMap, storing each key as its own value,
			// so a copy can be trimmed without changing the shared map.
			for (int i = 0; i < NativeCalendar.colorMap.size(); ++i) {
				colorMap.put(NativeCalendar.colorMap.keyAt(i),
						NativeCalendar.colorMap.keyAt(i));
			}
			while (managedCursor.moveToNext()) {
				// Removes exact matches only. A calendar color that is not a built-in key has no
				// effect.
				int colorKey = managedCursor.getInt(0);
				// 移除已经使用的color，剩下的NativeCalendar.colorMap就是可用的
				colorMap.delete(colorKey);
			}
			managedCursor.close();
			if (colorMap.size() > 0) {
				// SparseIntArray keeps its keys sorted in ascending order, so valueAt(0) is the
				// smallest free key. For example, with built-in keys {A < B < C} and B already
				// used, A is returned.
				color = colorMap.valueAt(0);
			}
		}

		return color;
	}
}
