/*
 * Answers the contacts URIs from in-memory SQLite tables and views, computing contact fields in
 * SQL where the device runs its aggregation. Filter URIs such as data/phones/filter/NUMBER or
 * contacts/filter/NAME match nothing here, so they throw IllegalArgumentException, where the
 * device answers them.
 */
package com.teldemex.device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. Plain SQLite in memory, with the URIs the app uses: contacts (and contacts/#,
 * contacts/lookup/KEY), raw_contacts(/#), data(/#), data/phones, data/emails, groups(/#),
 * groups_summary, settings. As on the device: each raw contact is its own contact (contact _id =
 * raw contact _id, lookup key = that id as text); the contact's display name comes from the name
 * row (its display name, else given + family name), else the company, phone or e-mail; photo_id
 * is the contact's first photo row; a phone row's data4 is its number normalized; writing a raw
 * contact or its data raises its version and, unless the URI says caller_is_syncadapter=true,
 * sets dirty; deleting raw contacts or groups (without caller_is_syncadapter) only marks them
 * deleted (the raw contact also loses its contact_id), a sync adapter's delete removes them and
 * their data. A data row needs its raw_contact_id; an insert the database refuses (a taken _id,
 * say) answers null.
 */
public class ContactsProvider extends DeviceDatabaseProvider {
	static final int CONTACTS = 1, CONTACT = 2, LOOKUP = 3, RAW = 4, RAW_ITEM = 5, DATA = 6, DATA_ITEM = 7,
			PHONES = 8, EMAILS = 9, GROUPS = 10, GROUP = 11, SUMMARY = 12, SETTINGS = 13;
	static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = "com.android.contacts";
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/#", CONTACT);
		MATCHER.addURI(a, "contacts/lookup/*", LOOKUP);
		// The trailing id of a lookup URI is ignored: target selects only by the key in path
		// segment 2. The device's provider tries that id first and falls back to the key.
		MATCHER.addURI(a, "contacts/lookup/*/#", LOOKUP);
		MATCHER.addURI(a, "raw_contacts", RAW);
		MATCHER.addURI(a, "raw_contacts/#", RAW_ITEM);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/#", DATA_ITEM);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data/emails", EMAILS);
		MATCHER.addURI(a, "groups", GROUPS);
		MATCHER.addURI(a, "groups/#", GROUP);
		MATCHER.addURI(a, "groups_summary", SUMMARY);
		MATCHER.addURI(a, "settings", SETTINGS);
	}
	static final String NAME = "vnd.android.cursor.item/name", PHOTO = "vnd.android.cursor.item/photo",
			PHONE = "vnd.android.cursor.item/phone_v2", EMAIL = "vnd.android.cursor.item/email_v2";

	@Override
	void create(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " account_name TEXT, account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
				+ " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
				+ " aggregation_mode INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT,"
				+ " send_to_voicemail INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
				+ " last_time_contacted INTEGER, starred INTEGER NOT NULL DEFAULT 0, display_name TEXT,"
				+ " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
				+ " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
				+ " is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT,"
				+ " data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB,"
				+ " data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)");
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
				+ " account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
				+ " dirty INTEGER NOT NULL DEFAULT 0, title TEXT, notes TEXT, system_id TEXT,"
				+ " deleted INTEGER NOT NULL DEFAULT 0, group_visible INTEGER NOT NULL DEFAULT 0,"
				+ " should_sync INTEGER NOT NULL DEFAULT 1, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
		// Settings rows are stored and returned as written and change nothing else. On a device,
		// ungrouped_visible and group_visible decide a contact's in_visible_group, but
		// view_contacts gives every contact 1.
		db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT,"
				+ " ungrouped_visible INTEGER NOT NULL DEFAULT 0, should_sync INTEGER NOT NULL DEFAULT 1)");
		// computed columns are CAST so that, as the device's columns, they compare with text arguments
		db.execSQL("CREATE VIEW view_contacts AS SELECT contact_id AS _id, display_name, starred, custom_ringtone,"
				+ " send_to_voicemail, times_contacted, last_time_contacted, CAST(contact_id AS TEXT) AS lookup,"
				+ " CAST(1 AS INTEGER) AS in_visible_group, CAST((SELECT min(d._id) FROM data d WHERE"
				+ " d.raw_contact_id = r._id AND d.mimetype = '" + PHOTO + "') AS INTEGER) AS photo_id, CAST(EXISTS"
				+ " (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + PHONE + "') AS INTEGER)"
				+ " AS has_phone_number"
				+ " FROM raw_contacts r WHERE deleted = 0");
		db.execSQL("CREATE VIEW view_data AS SELECT data.*, r.contact_id AS contact_id, r.account_name AS account_name,"
				+ " r.account_type AS account_type, r.deleted AS deleted, c.display_name AS display_name,"
				+ " c.photo_id AS photo_id, c.starred AS starred, c.lookup AS lookup, c.in_visible_group AS in_visible_group"
				+ " FROM data JOIN raw_contacts r ON r._id = data.raw_contact_id"
				+ " LEFT JOIN view_contacts c ON c._id = r.contact_id");
		db.execSQL("CREATE VIEW view_groups_summary AS SELECT groups.*, CAST((SELECT count(DISTINCT r.contact_id)"
				+ " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.deleted = 0"
				+ " AND d.mimetype = 'vnd.android.cursor.item/group_membership' AND d.data1 = groups._id)"
				+ " AS INTEGER) AS summ_count FROM groups");
	}

	/** The table or view a URI reads, and the extra condition (with its argument) it adds. */
	static String[] target(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS: return new String[] { "view_contacts", null, null };
		case CONTACT: return new String[] { "view_contacts", "_id = ?", uri.getLastPathSegment() };
		case LOOKUP: return new String[] { "view_contacts", "lookup = ?", uri.getPathSegments().get(2) };
		case RAW: return new String[] { "raw_contacts", null, null };
		case RAW_ITEM: return new String[] { "raw_contacts", "_id = ?", uri.getLastPathSegment() };
		case DATA: return new String[] { "view_data", null, null };
		case DATA_ITEM: return new String[] { "view_data", "_id = ?", uri.getLastPathSegment() };
		case PHONES: return new String[] { "view_data", "mimetype = ?", PHONE };
		case EMAILS: return new String[] { "view_data", "mimetype = ?", EMAIL };
		case GROUPS: return new String[] { "groups", null, null };
		case GROUP: return new String[] { "groups", "_id = ?", uri.getLastPathSegment() };
		case SUMMARY: return new String[] { "view_groups_summary", null, null };
		case SETTINGS: return new String[] { "settings", null, null };
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	static String where(String selection, String[] t) {
		if (t[1] == null)
			return selection;
		return selection == null || selection.length() == 0 ? t[1] : "(" + selection + ") AND " + t[1];
	}

	static String[] args(String[] selectionArgs, String[] t) {
		if (t[1] == null)
			return selectionArgs;
		String[] a = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
		a[a.length - 1] = t[2];
		return a;
	}

	static boolean sync(Uri uri) {
		return "true".equals(uri.getQueryParameter("caller_is_syncadapter"));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] t = target(uri);
		return helper.getReadableDatabase().query(t[0], projection, where(selection, t), args(selectionArgs, t),
				null, null, sortOrder);
	}

	/** The ids of the rows (of column from table/view) that a URI and selection reach. */
	String[] ids(String column, Uri uri, String selection, String[] selectionArgs) {
		String[] t = target(uri);
		Cursor c = helper.getReadableDatabase().query(true, t[0], new String[] { column }, where(selection, t),
				args(selectionArgs, t), null, null, null, null);
		ArrayList<String> ids = new ArrayList<String>();
		while (c.moveToNext())
			if (!c.isNull(0))
				ids.add(c.getString(0));
		c.close();
		return ids.toArray(new String[ids.size()]);
	}

	static String in(String column, String[] ids) {
		StringBuilder sb = new StringBuilder(column).append(" IN (");
		for (int i = 0; i < ids.length; i++)
			sb.append(i == 0 ? "?" : ",?");
		return sb.append(")").toString();
	}

	/** A raw contact's data changed: new version, dirty unless a sync adapter wrote, display name again. */
	void touch(SQLiteDatabase db, String[] rawIds, boolean sync) {
		if (rawIds.length == 0)
			return;
		// A nickname row plays no part here, where the device ranks a nickname above the company.
		// The name built from parts joins only given (data2) and family (data3) names; the
		// device's provider also includes prefix, middle name (data5) and suffix.
		db.execSQL("UPDATE raw_contacts SET version = version + 1" + (sync ? "" : ", dirty = 1")
				+ ", display_name = coalesce((SELECT coalesce(nullif(data1, ''), nullif(trim(coalesce(data2, '') || ' '"
				+ " || coalesce(data3, '')), '')) FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype = ?),"
				+ " (SELECT data1 FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype IN (?, ?, ?)"
				+ " ORDER BY mimetype = ?, mimetype = ?, _id LIMIT 1)) WHERE " + in("_id", rawIds),
				concat(new String[] { NAME, "vnd.android.cursor.item/organization", PHONE, EMAIL, EMAIL, PHONE }, rawIds));
	}

	static String[] concat(String[] a, String[] b) {
		String[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int match = MATCHER.match(uri);
		String table = match == RAW ? "raw_contacts" : match == DATA ? "data" : match == GROUPS ? "groups"
				: match == SETTINGS ? "settings" : null;
		if (table == null)
			throw new UnsupportedOperationException("Cannot insert into " + uri);
		// A data row without a mimetype breaks the NOT NULL column, so insert answers null here,
		// where the device's provider throws IllegalArgumentException.
		if (match == DATA && values.getAsLong("raw_contact_id") == null)
			throw new IllegalArgumentException("raw_contact_id is required");
		ContentValues v = new ContentValues(values);
		if (!sync(uri) && (match == RAW || match == GROUPS))
			v.put("dirty", 1);
		if (PHONE.equals(v.getAsString("mimetype")))
			v.put("data4", PhoneNumberUtils.normalizeNumber(v.getAsString("data1")));
		long id = db.insert(table, null, v);
		if (id < 0)
			return null;
		if (match == RAW)
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
		if (match == DATA)
			touch(db, new String[] { v.getAsString("raw_contact_id") }, sync(uri));
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int match = MATCHER.match(uri);
		if (match == SETTINGS)
			return db.update("settings", values, selection, selectionArgs);
		// A group update here leaves dirty and version as they are. On a device, dirty is set to 1
		// whenever a group row changes, unless the URI has caller_is_syncadapter=true.
		if (match == GROUPS || match == GROUP) {
			String[] ids = ids("_id", uri, selection, selectionArgs);
			return ids.length == 0 ? 0 : db.update("groups", values, in("_id", ids), ids);
		}
		if (match == DATA || match == DATA_ITEM || match == PHONES || match == EMAILS) {
			String[] ids = ids("_id", uri, selection, selectionArgs);
			String[] rawIds = ids("raw_contact_id", uri, selection, selectionArgs);
			int n = ids.length == 0 ? 0 : db.update("data", values, in("_id", ids), ids);
			if (values.containsKey("data1"))
				db.execSQL("UPDATE data SET data4 = ? WHERE mimetype = ? AND " + in("_id", ids), concat(new String[] {
						PhoneNumberUtils.normalizeNumber(values.getAsString("data1")), PHONE }, ids));
			touch(db, rawIds, sync(uri));
			return n;
		}
		// contacts: their raw contacts take the change (starred and the like)
		String[] rawIds = rawIds(match, uri, selection, selectionArgs);
		if (rawIds.length == 0)
			return 0;
		int n = db.update("raw_contacts", values, in("_id", rawIds), rawIds);
		if (!values.containsKey("dirty"))
			touch(db, rawIds, sync(uri));
		return n;
	}

	static final Uri RAW_URI = Uri.parse("content://com.android.contacts/raw_contacts");

	/** Raw contacts reached through a raw_contacts or a contacts URI. */
	String[] rawIds(int match, Uri uri, String selection, String[] selectionArgs) {
		if (match == RAW || match == RAW_ITEM)
			return ids("_id", uri, selection, selectionArgs);
		String[] contactIds = ids("_id", uri, selection, selectionArgs);
		return ids("_id", RAW_URI, in("contact_id", contactIds), contactIds);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int match = MATCHER.match(uri);
		if (match == SETTINGS)
			return db.delete("settings", selection, selectionArgs);
		if (match == GROUPS || match == GROUP) {
			String[] ids = ids("_id", uri, selection, selectionArgs);
			if (ids.length == 0)
				return 0;
			if (sync(uri))
				return db.delete("groups", in("_id", ids), ids);
			db.execSQL("UPDATE groups SET deleted = 1, dirty = 1 WHERE " + in("_id", ids), ids);
			return ids.length;
		}
		if (match == DATA || match == DATA_ITEM || match == PHONES || match == EMAILS) {
			String[] ids = ids("_id", uri, selection, selectionArgs);
			String[] rawIds = ids("raw_contact_id", uri, selection, selectionArgs);
			int n = ids.length == 0 ? 0 : db.delete("data", in("_id", ids), ids);
			touch(db, rawIds, sync(uri));
			return n;
		}
		String[] rawIds = rawIds(match, uri, selection, selectionArgs);
		if (rawIds.length == 0)
			return 0;
		if (sync(uri)) {
			db.delete("data", in("raw_contact_id", rawIds), rawIds);
			return db.delete("raw_contacts", in("_id", rawIds), rawIds);
		}
		db.execSQL("UPDATE raw_contacts SET deleted = 1, dirty = 1, contact_id = NULL WHERE " + in("_id", rawIds), rawIds);
		return rawIds.length;
	}
}
