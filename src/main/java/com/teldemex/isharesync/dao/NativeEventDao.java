/*
 * Queries the provider's events table for the calendars listed in calIds and returns each matching
 * _sync_id as both key and value of a map, so the map works as a set of guids. All three queries
 * keep only master events, meaning those with originalInstanceTime null or empty. They differ in
 * their filter: events not deleted, events with deleted = 1, or events marked dirty and not
 * deleted that also have a non-empty _sync_id. calIds is pasted into the SQL IN clause as it is,
 * so it must be a comma-separated list of ids such as "3,5".
 */
package com.teldemex.isharesync.dao;

import android.content.Context;
import android.database.Cursor;

import com.teldemex.isharesync.domain.NativeEvent.NativeEventCol;

import java.util.HashMap;
import java.util.Map;

public class NativeEventDao {

	/**
	 * Rows whose _sync_id is null are added under a null key.
	 */
	public static Map<String, String> getAllEventMap(Context context, String calIds) {
		Map<String, String> guidMap = new HashMap<String, String>();

		String[] projection = { "_sync_id" };
		String where = "calendar_id"
				+ " in (  "
				+ calIds
				+ " )"
				+ " and "
				+ " (" + "originalInstanceTime" + " is null " +
						"or " + "originalInstanceTime" + " = '') "
				+ "and " + "deleted" + " <> ? ";
		// The single argument binds the deleted <> ? condition, so only rows not flagged deleted =
		// 1 are kept.
		String[] whereArgs = { "1" };
		Cursor managedCursor = context.getContentResolver()
				.query(
						NativeEventCol.NATIVE_CONTENT_URI,
						projection, where, whereArgs, null);

		if (managedCursor != null) {
			while (managedCursor.moveToNext()) {
				String guid = managedCursor.getString(0);
				guidMap.put(guid, guid);
			}
			managedCursor.close();
		}

		return guidMap;
	}

	/**
	 * Get all removed events from android phone.
	 * 
	 * @param calIds
	 *            ids of the native calendars to look in.
	 * @param context
	 * @return
	 */
	public static Map<String, String> getDeletedEvents(Context context, String calIds) {
		// Keeps only master events whose deleted flag equals 1.
		Map<String, String> guidMap = new HashMap<String, String>();

		String[] projection = { "_sync_id" };
		String where = "calendar_id"
				+ " in (  "
				+ calIds
				+ " )"
				+ " and "
				+ " ("
				+ "originalInstanceTime"
				+ " is null "
				+ "or "
				+ "originalInstanceTime"
				+ " = '') "
				+ "and "
				+ "deleted" + " = ? ";
		String[] whereArgs = { "1" };
		Cursor managedCursor = context.getContentResolver().query(
				NativeEventCol.NATIVE_CONTENT_URI, projection, where, whereArgs, null);

		if (managedCursor != null) {
			while (managedCursor.moveToNext()) {
				String guid = managedCursor.getString(0);
				guidMap.put(guid, guid);
			}
			managedCursor.close();
		}

		return guidMap;
	}

	/**
	 * Get all modified events from android phone.
	 * 
	 * @param calIds
	 *            ids of the native calendars to look in.
	 * @param context
	 * @return
	 */
	public static Map<String, String> getModifiedEvents(Context context, String calIds) {
		Map<String, String> guidMap = new HashMap<String, String>();

		String[] projection = { "_sync_id" };
		// Unlike the other two queries, this one also drops rows whose _sync_id is null or empty,
		// so every key in the result is a real guid.
		String where = "calendar_id"
				+ " in (  "
				+ calIds
				+ " )"
				+ " and "
				+ " ("
				+ "originalInstanceTime"
				+ " is null "
				+ "or originalInstanceTime = '') "
				+ "and "
				+ NativeEventCol.SYNC_DIRTY
				+ " = ? "
				+ "and "
				+ "deleted"
				+ " <> ? "
				+ "and "
				+ "_sync_id"
				+ " is not null "
				+ "and "
				+ "_sync_id" + " <> '' ";
		// The arguments bind in order: the first gives dirty = 1 and the second gives deleted <>
		// 1.
		String[] whereArgs = { "1", "1" };
		Cursor managedCursor = context.getContentResolver().query(
				NativeEventCol.NATIVE_CONTENT_URI, projection, where, whereArgs, null);

		if (managedCursor != null) {
			while (managedCursor.moveToNext()) {
				int guidColIdx = managedCursor.getColumnIndex("_sync_id");
				String guid = managedCursor.getString(guidColIdx);
				guidMap.put(guid, guid);
			}
			managedCursor.close();
		}

		return guidMap;
	}
}
