package com.teldemex.device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;

/**
 * Stand-in for the device's SMS provider (authority sms), which Robolectric lacks. Plain SQLite in
 * memory, one table sms with the device's columns. content://sms reaches every message,
 * content://sms/inbox, /sent, /draft, /outbox, /failed and /queued the messages of type 1 to 6 (an
 * insert there sets that type), content://sms/# one message. As on the device: an insert gets a
 * thread_id shared by messages of the same address and the current time when it has no date, and
 * answers content://sms/ID.
 */
public class SmsProvider extends DeviceDatabaseProvider {
	static final String[] BOXES = { "", "inbox", "sent", "draft", "outbox", "failed", "queued" };

	@Override
	void create(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
				+ " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
				+ " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER,"
				+ " subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
				+ " error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
	}

	/** The condition a URI adds, as {where, argument}; null for content://sms. */
	static String[] box(Uri uri) {
		String segment = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		int type = Arrays.asList(BOXES).indexOf(segment);
		if (type > 0)
			return new String[] { "type = ?", String.valueOf(type) };
		if (segment.matches("\\d+"))
			return new String[] { "_id = ?", segment };
		if (segment.length() == 0)
			return null;
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	static String where(String selection, String[] box) {
		if (box == null)
			return selection;
		return selection == null || selection.length() == 0 ? box[0] : "(" + selection + ") AND " + box[0];
	}

	static String[] args(String[] selectionArgs, String[] box) {
		if (box == null)
			return selectionArgs;
		String[] a = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
		a[a.length - 1] = box[1];
		return a;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] box = box(uri);
		return helper.getReadableDatabase().query("sms", projection, where(selection, box), args(selectionArgs, box),
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues v = new ContentValues(values);
		String[] box = box(uri);
		if (box != null && box[0].startsWith("type"))
			v.put("type", Integer.valueOf(box[1]));
		if (!v.containsKey("type"))
			v.put("type", 1);
		if (v.get("date") == null)
			v.put("date", System.currentTimeMillis());
		if (v.getAsInteger("thread_id") == null || v.getAsInteger("thread_id") <= 0) {
			String address = v.getAsString("address") == null ? "" : v.getAsString("address");
			Cursor c = db.rawQuery("SELECT coalesce((SELECT thread_id FROM sms WHERE address = ? AND thread_id > 0 LIMIT 1),"
					+ " (SELECT coalesce(max(thread_id), 0) + 1 FROM sms))", new String[] { address });
			c.moveToFirst();
			v.put("thread_id", c.getLong(0));
			c.close();
		}
		long id = db.insert("sms", null, v);
		return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://sms"), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] box = box(uri);
		return helper.getWritableDatabase().update("sms", values, where(selection, box), args(selectionArgs, box));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] box = box(uri);
		return helper.getWritableDatabase().delete("sms", where(selection, box), args(selectionArgs, box));
	}
}
