package com.teldemex.device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * lacks. Plain SQLite in memory, with the URIs the app uses: calendars(/#), events(/#),
 * reminders(/#), and the columns the app reads and writes. As on the device: unless the URI says
 * caller_is_syncadapter=true, writing an event sets its dirty flag, and deleting an event that has
 * a _sync_id only marks it deleted (and dirty); a sync adapter's delete removes the rows; deleting
 * a calendar removes its events, deleting an event removes its reminders.
 */
public class CalendarProvider extends DeviceDatabaseProvider {
	static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static final String[] TABLES = { "calendars", "events", "reminders" };
	static {
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI("com.android.calendar", TABLES[i], 2 * i);
			MATCHER.addURI("com.android.calendar", TABLES[i] + "/#", 2 * i + 1);
		}
	}

	@Override
	void create(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
				+ " account_type TEXT, _sync_id TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
				+ " calendar_access_level INTEGER, visible INTEGER NOT NULL DEFAULT 1,"
				+ " sync_events INTEGER NOT NULL DEFAULT 0, ownerAccount TEXT, calendar_timezone TEXT,"
				+ " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL,"
				+ " _sync_id TEXT, title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
				+ " duration TEXT, allDay INTEGER NOT NULL DEFAULT 0, rrule TEXT, eventTimezone TEXT, organizer TEXT,"
				+ " hasAlarm INTEGER NOT NULL DEFAULT 0, hasAttendeeData INTEGER NOT NULL DEFAULT 0, eventStatus INTEGER,"
				+ " original_sync_id TEXT, originalInstanceTime INTEGER, dirty INTEGER NOT NULL DEFAULT 0,"
				+ " deleted INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL,"
				+ " minutes INTEGER, method INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TRIGGER calendar_cleanup DELETE ON calendars BEGIN"
				+ " DELETE FROM events WHERE calendar_id = old._id; END");
		db.execSQL("CREATE TRIGGER events_cleanup_delete DELETE ON events BEGIN"
				+ " DELETE FROM reminders WHERE event_id = old._id; END");
	}

	static String table(Uri uri) {
		int match = MATCHER.match(uri);
		if (match < 0)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return TABLES[match / 2];
	}

	/** The selection, narrowed to the row a ".../#" URI names. */
	static String where(Uri uri, String selection) {
		if (MATCHER.match(uri) % 2 == 0)
			return selection;
		String id = "_id = " + ContentUris.parseId(uri);
		return selection == null || selection.length() == 0 ? id : "(" + selection + ") AND " + id;
	}

	static boolean sync(Uri uri) {
		return "true".equals(uri.getQueryParameter("caller_is_syncadapter"));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs, null,
				null, sortOrder);
	}

	/**
	 * Here an event needs only a calendar_id, through the NOT NULL column. Android's
	 * CalendarContract.Events also requires dtstart, eventTimezone, and dtend or duration for an
	 * insert, so an insert that succeeds here can be refused on a device.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		ContentValues v = new ContentValues(values);
		if (!sync(uri) && table.equals("events"))
			v.put("dirty", 1);
		long id = helper.getWritableDatabase().insert(table, null, v);
		return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		ContentValues v = new ContentValues(values);
		if (!sync(uri) && table.equals("events"))
			v.put("dirty", 1);
		return helper.getWritableDatabase().update(table, v, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (sync(uri) || !table.equals("events"))
			return db.delete(table, where(uri, selection), selectionArgs);
		String where = where(uri, selection);
		String synced = "_sync_id IS NOT NULL AND _sync_id <> ''";
		ContentValues v = new ContentValues();
		v.put("deleted", 1);
		v.put("dirty", 1);
		int n = db.update(table, v, where == null ? synced : "(" + where + ") AND " + synced, selectionArgs);
		return n + db.delete(table, where == null ? "NOT (" + synced + ")" : "(" + where + ") AND NOT (" + synced + ")",
				selectionArgs);
	}
}
