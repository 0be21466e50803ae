package com.teldemex.device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's call log provider (authority call_log), which Robolectric lacks. Plain
 * SQLite in memory: content://call_log/calls, one table calls with the device's columns (number,
 * date in epoch milliseconds, duration in seconds, type 1 incoming, 2 outgoing, 3 missed, the
 * cached name and number label).
 */
public class CallLogProvider extends DeviceDatabaseProvider {
	@Override
	void create(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
				+ " duration INTEGER, type INTEGER, new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER,"
				+ " numberlabel TEXT)");
	}

	static void check(Uri uri) {
		if (!"calls".equals(uri.getPath().replace("/", "")))
			throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		check(uri);
		return helper.getReadableDatabase().query("calls", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		check(uri);
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow("calls", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		check(uri);
		return helper.getWritableDatabase().update("calls", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		check(uri);
		return helper.getWritableDatabase().delete("calls", selection, selectionArgs);
	}
}
