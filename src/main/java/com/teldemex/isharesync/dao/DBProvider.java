/*
 * Exposes the app's SQLite database through a content provider whose URIs map onto table or view
 * names, and keeps that database's schema current. Query, insert, update, delete and bulk insert
 * all resolve the URI through getTableName. That method turns the UriMatcher code back into a
 * table name, or returns an empty string that makes the call give up. The static DatabaseHelper is
 * shared by all callers. Its constructor seeds the database file from a bundled raw resource when
 * the file is missing, and onUpgrade walks the version steps from the stored version up to
 * DATABASE_VERSION. refresh replaces that shared helper, so later calls get fresh connections.
 */
package com.teldemex.isharesync.dao;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.domain.NativeCalendar.NativeCalendarCol;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.NoteFolder;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

/**
 * The authority string is spelled out literally both in the matcher entries and in the row URI
 * that insert builds, so the two must be kept identical.
 */
public class DBProvider extends ContentProvider {
	/**
	 * Not final, so it can be reassigned before a new DatabaseHelper is built. The helper hands
	 * whatever value it holds at construction time to SQLiteOpenHelper as the file to open.
	 */
	public static String DATABASE_NAME = "isharesync.sqlite";

	/**
	 * Target schema version. SQLiteOpenHelper compares it with the version stored in the file and
	 * calls onUpgrade when the file is older. query also compares it against the open connection.
	 */
	public static int DATABASE_VERSION = 16;

	/**
	 * Maps each path under the provider's authority to an integer code, and getTableName switches
	 * on the same codes, so a new path needs an entry in both places. The codes are not
	 * contiguous: 5, 15 to 17, 22, 27 and 41 are not used.
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * Holds the writable database last fetched by insert, update, delete, bulkInsert or
	 * applyBatch. Each of them refetches it from dbHelper before use, so nothing depends on a
	 * value left over from an earlier call.
	 */
	private SQLiteDatabase sqlDB;

	/**
	 * Shared by every provider instance and by refresh. It is assigned in onCreate, so it stays
	 * null until the provider has been created.
	 */
	public static DatabaseHelper dbHelper;

	static {
		// NO_MATCH makes unregistered URIs match as -1, which falls into getTableName's default
		// branch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "task", 1);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "calendar", 28);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "calendar_task", 2);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_event_cache", 29);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "tag", 7);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "task_tag", 9);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "note", 4);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "note_tag", 38);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "task_note", 8);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "project", 3);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "recurrence", 6);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "profile", 13);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "faqs", 14);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "task_filter", 10);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "task_filter_tag", 11);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "task_filter_project", 12);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "deleted_guid", 18);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "note_folder", 19);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_project_with_task_count", 20);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_tag_with_task_count", 21);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "contact_contacts", 39);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "contact_raw_contacts", 23);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "contact_data", 24);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "contact_groups", 25);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "contact_accounts", 26);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_contact_data_mimetype", 36);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "google_account", 30);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "google_item", 31);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_calendar_google", 32);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_task_google", 33);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_note_folder_stat", 34);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_event_cached", 35);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "contact_in_visible_group", 37);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "raw_contacts_data_group", 40);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_tag_with_note_count", 42);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_task", 43);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_event", 44);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "event_exception", 45);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_exception_event_cache", 46);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "native_calendars", 47);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "native_events", 48);
		uriMatcher.addURI("com.teldemex.isharesync.dao.DBProvider", "v_note_tag_sort", 49);
	}
	
	/**
	 * Closes the current helper's connections and builds a new one, so the next call opens the
	 * file named by DATABASE_NAME at that moment. The new constructor also reruns the seed-file
	 * check. dbHelper must already be set, because close is called on it first.
	 */
	public static void refresh(Context context) {
		dbHelper.close();
		dbHelper = null;
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns no MIME type for any URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// The constructor may create the database file from the raw resource. The database itself
		// is opened lazily, on the first getReadableDatabase or getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		return dbHelper == null ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Opening here is what triggers onUpgrade when the stored version is behind
		// DATABASE_VERSION.
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// If the connection still reports a different version, it is closed and onCreate builds a
		// new shared helper, which is then opened. This replaces the static helper used by every
		// other call too.
		if (db.getVersion() != DATABASE_VERSION) {
			db.close();
			if (this.onCreate()) {
				db = dbHelper.getReadableDatabase();
			}
		}
		
		String tableName = getTableName(uri);

		qb.setTables(tableName);

		Cursor c = null;

		// The builder's tables are set before this check, but an unmatched URI returns a null
		// cursor before any SQL runs.
		if ("".equals(tableName))
			return null;
		try {
			// No grouping or having is applied. Projection, selection, arguments and sort order
			// pass straight through, so the selection is a raw SQL fragment evaluated against the
			// mapped table or view.
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);

			// Only insert calls notifyChange in this class. update and delete do not, so cursors
			// registered here hear nothing from this provider about those changes.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (SQLException e) {
			Log
					.e("iShareSync", e.getMessage() == null ? "" : e
							.getMessage());
			FileUtil.writeLogFile(true, e);
			c = null;
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		sqlDB = dbHelper.getWritableDatabase();

		String tableName = getTableName(uri);

		Uri newUri = null;

		long rowId;

		if ("".equals(tableName))
			return null;

		try {
			// SQLiteDatabase.insert returns -1 on failure instead of throwing. The rowId check
			// below covers that case alongside the caught SQLException.
			rowId = sqlDB.insert(tableName, "", values);

			if (rowId > 0) {
				String struri = "content://com.teldemex.isharesync.dao.DBProvider/" + tableName;
				newUri = ContentUris.appendId(Uri.parse(struri)
						.buildUpon(), rowId).build();
				// A null observer means every registered observer of the URI is notified.
				getContext().getContentResolver().notifyChange(newUri, null);
			}
		} catch (SQLException e) {
			Log.e("iShareSync", e.getMessage() == null ? "" : e.getMessage());
			FileUtil.writeLogFile(true, e);
			newUri = null;
		}

		return newUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Returns -1 both for an unknown URI and for an SQL error. Otherwise it returns the number
		// of rows changed, which can be 0.
		sqlDB = dbHelper.getWritableDatabase();

		String tableName = getTableName(uri);

		if ("".equals(tableName))
			return -1;
		
		int result = -1;

		try {
			result = sqlDB.update(tableName, values, selection, selectionArgs);
		} catch (SQLException e) {
			Log.e("iShareSync", e.getMessage() == null ? "" : e.getMessage());
			FileUtil.writeLogFile(true, e);
		}

		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Same return rules as update. A null selection deletes every row of the mapped table.
		sqlDB = dbHelper.getWritableDatabase();

		String tableName = getTableName(uri);

		if ("".equals(tableName))
			return -1;
		
		int result = -1;

		try {
			result = sqlDB.delete(tableName, selection, selectionArgs);
		} catch (SQLException e) {
			Log.e("iShareSync", e.getMessage() == null ? "" : e.getMessage());
			FileUtil.writeLogFile(true, e);
		}

		return result;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		sqlDB = dbHelper.getWritableDatabase();

		String tableName = getTableName(uri);

		if ("".equals(tableName))
			return -1;

		// An empty array returns 0 before any SQL is built.
		if (values.length == 0)
			return 0;

		// Column order is the iteration order of the first element's valueSet. Later elements are
		// read by these names, so a key missing from a later element binds NULL and an extra key
		// is ignored.
		ArrayList<String> filedList = new ArrayList<String>();

		if (values.length != 0) {
			ContentValues s0 = values[0];
			for (Map.Entry<String, Object> key : s0.valueSet()) {
				filedList.add(key.getKey());
			}
		}

		StringBuilder sb = new StringBuilder();
		// Suppose the first element's keys iterate as name then color and the table is tag. The
		// text becomes insert into tag ( name,color ) values ( ?,? ), with one placeholder per
		// column.
		sb.append("insert into " + tableName + " ( ");
		int i = 0;
		for (String s : filedList) {
			sb.append(s);
			if (++i < filedList.size())
				sb.append(",");
		}
		sb.append(" ) values ( ");
		for (i = 0; i < filedList.size(); i++) {
			sb.append("?");
			if (i + 1 < filedList.size()) {
				sb.append(",");
			}
		}
		sb.append(" ) ");
		// Compiled once and reused for every row. Only the bindings change per element.
		SQLiteStatement insert = sqlDB.compileStatement(sb.toString());
		// All rows commit together. If any execute throws, the finally block ends the transaction
		// without success, so none of the rows are kept and the exception reaches the caller.
		sqlDB.beginTransaction();
		try {
			for (ContentValues s0 : values) {
				// Statement bind indexes start at 1, so they are reset for each element.
				i = 1;
				for (String s : filedList) {
					Object obj = s0.get(s);
					if (obj == null)
						insert.bindNull(i);
					else {
						// Dispatches on the runtime class name. String and Integer values are
						// bound through their decimal or text form, so column affinity decides the
						// stored type. Double is bound as a real and byte arrays as a blob. Any
						// other class, such as Long or Boolean, goes through
						// DatabaseUtils.bindObjectToProgram.
						if (obj.getClass().toString().equals(
								"class java.lang.String")) {
							insert.bindString(i, String.valueOf(obj));
						} else if (obj.getClass().toString().equals(
								"class java.lang.Integer")) {
							insert.bindString(i, String.valueOf(obj));
						} else if (obj.getClass().toString().equals(
								"class java.lang.Double")) {
							insert.bindDouble(i, s0.getAsDouble(s));
						} else if (obj.getClass().toString().equals(
								"class [B")) {
							insert.bindBlob(i, (byte[]) obj);
						} else {
							DatabaseUtils.bindObjectToProgram(insert, i, obj);
						}
					}
					i++;
				}
				insert.execute();
			}
			sqlDB.setTransactionSuccessful();
		} finally {
			sqlDB.endTransaction();
			insert.close();
		}
		// Reports the element count, not a count of affected rows.
		return values.length;
	}
	
	@Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
		// The whole batch runs in one transaction on the shared writable database.
		// super.applyBatch calls this provider's insert, update and delete for each operation.
		// Those fetch the same cached database from dbHelper, so their writes join this
		// transaction.
		sqlDB = dbHelper.getWritableDatabase();
		
        ContentProviderResult[] results;
        
        sqlDB.beginTransaction();
        
        try {
        	// An OperationApplicationException or runtime error skips setTransactionSuccessful, so
        	// endTransaction rolls back every operation. SQL errors already caught inside insert,
        	// update and delete do not reach this point.
        	results = super.applyBatch(operations);
            sqlDB.setTransactionSuccessful();
        } finally {
        	sqlDB.endTransaction();
        }
        
        return results;
    }
	
	/**
	 * Inverse of the uriMatcher table. It returns the table or view name for a registered path, or
	 * an empty string after logging the URI; every caller treats the empty string as "do nothing".
	 */
	private String getTableName(Uri uri){
		String tableName = "";
		switch (uriMatcher.match(uri)) {
		case 1:
			tableName = "task";
			break;
		case 29:
			tableName = "v_event_cache";
			break;
		case 2:
			tableName = "calendar_task";
			break;
		case 3:
			tableName = "project";
			break;
		case 4:
			tableName = "note";
			break;
		case 6:
			tableName = "recurrence";
			break;
		case 7:
			tableName = "tag";
			break;
		case 8:
			tableName = "task_note";
			break;
		case 9:
			tableName = "task_tag";
			break;
		case 10:
			tableName = "task_filter";
			break;
		case 11:
			tableName = "task_filter_tag";
			break;
		case 12:
			tableName = "task_filter_project";
			break;
		case 13:
			tableName = "profile";
			break;
		case 14:
			tableName = "faqs";
			break;
		case 18:
			tableName = "deleted_guid";
			break;
		case 19:
			tableName = "note_folder";
			break;
		case 20:
			tableName = "v_project_with_task_count";
			break;
		case 21:
			tableName = "v_tag_with_task_count";
			break;
		case 23:
			tableName = "contact_raw_contacts";
			break;
		case 39:
			tableName = "contact_contacts";
			break;
		case 24:
			tableName = "contact_data";
			break;
		case 25:
			tableName = "contact_groups";
			break;
		case 26:
			tableName = "contact_accounts";
			break;
		case 28:
			tableName = "calendar";
			break;
		case 30:
			tableName = "google_account";
			break;
		case 31:
			tableName = "google_item";
			break;
		case 32:
			tableName = "v_calendar_google";
			break;
		case 33:
			tableName = "v_task_google";
			break;
		case 34:
			tableName = "v_note_folder_stat";
			break;
		case 35:
			tableName = "v_event_cached";
			break;
		case 36:
			tableName = "v_contact_data_mimetype";
			break;
		case 37:
			tableName = "contact_in_visible_group";
			break;
		case 38:
			tableName = "note_tag";
			break;
		case 40:
			// Two tables given as a comma list make SQLiteQueryBuilder select from their cross
			// product. A query on this path must put the join condition in its selection. Writes
			// to it are passed the same two-table string.
			tableName = "contact_data, contact_raw_contacts";
			break;
		case 42:
			tableName = "v_tag_with_note_count";
			break;
		case 43:
			tableName = "v_task";
			break;
		case 44:
			tableName = "v_event";
			break;
		case 45:
			tableName = "event_exception";
			break;
		case 46:
			tableName = "v_exception_event_cache";
			break;
		case 47:
			tableName = "native_calendars";
			break;
		case 48:
			tableName = "native_events";
			break;
		case 49:
			tableName = "v_note_tag_sort";
			break;
		// Any unregistered URI lands here, including one with a row id appended, such as the URI
		// that insert returns.
		default:
			tableName = "";
			String msg = "No Such Table:" + uri;
			Log.e("iShareSync", msg);
			FileUtil.writeLogFile(true, msg, false);
			break;
		}
		return tableName;
	}

	/**
	 * SQLiteOpenHelper that never builds the schema itself. The constructor seeds the database
	 * from R.raw.isharesync when the file is missing, onCreate is empty, and onUpgrade migrates
	 * older files step by step.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Used by the upgrade steps for resources, account and contact setup, shared preferences
		 * and GUID generation.
		 */
		private Context context;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
			// The copy check looks at the app's main database file in its databases directory,
			// also while DATABASE_NAME names the tmp file that OutlookSyncService checks.
			String dbPath = context.getDatabasePath("isharesync.sqlite").getPath();
			File f = new File(dbPath);
			// The check runs on every construction, including each refresh, but acts only when the
			// file is absent. Seeding happens before SQLiteOpenHelper opens anything, so the first
			// open finds the copied file rather than an empty one.
			if (!f.exists()) {
				LogUtil.log("iShareSync", Log.DEBUG,
						"db does not exist, init db");
				FileUtil.writeLogFile(true, "db does not exist, init db", false);
				InputStream is = context.getResources().openRawResource(
						R.raw.isharesync);
				ShareSyncUtil.initDB(is, dbPath);
				LogUtil.log("iShareSync", Log.DEBUG, "init db success");
				FileUtil.writeLogFile(true, "init db success", false);
			}
		}

		/**
		 * Left empty because the tables come with the seeded file and must already exist there.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		/**
		 * Runs each step whose source version is at least oldVersion, in ascending order: a file
		 * at version 9 gets the steps 9 to 10 through 15 to 16. SQLiteOpenHelper runs this inside
		 * its own transaction and stores newVersion only if the method returns normally.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtil.log("iShareSync", Log.DEBUG, "DatabaseHelper.onUpgrade() from "
					+ String.valueOf(oldVersion) + " to "
					+ String.valueOf(newVersion));

			if (oldVersion < 2) {
				dbUpdateFromVer1To2(db);
			}
			
			if (oldVersion < 3) {
				dbUpdateFromVer2To3(db);
			}
			
			if(oldVersion < 4){
				dbUpdateFromVer3To4(db);
			}

			if(oldVersion < 5){
				dbUpdateFromVer4To5(db);
			}
			
			if(oldVersion < 6){
				dbUpdateFromVer5To6(db);
			}
			if(oldVersion<7)
			{
				dbUpdateFromVer6To7(db);
			}
			
			if(oldVersion < 8){
				dbUpdateFromVer7To8(db);
			}
			
			if(oldVersion < 9){
				dbUpdateFromVer8To9(db);
			}
			
			if(oldVersion < 10){
				dbUpdateFromVer9To10(db);
				// upateMainTagId must follow dbUpdateFromVer9To10, which adds the main_tag_id
				// columns it writes. updatePref touches only shared preferences.
				upateMainTagId(db);
				updatePref();				
			}
			
			if(oldVersion < 11){
				dbUpdateFromVer10To11(db);
			}
			
			if(oldVersion < 12){
				dbUpdateFromVer11To12(db);
			}

			if(oldVersion < 13){
				dbUpdateFromVer12To13(db);
			}
			
			if(oldVersion < 14){
				dbUpdateFromVer13To14(db);
			}
			
			if (oldVersion < 15) {
				dbUpdateFromVer14To15(db);
			}
			
			if (oldVersion < 16) {
				// The last step changes only shared preferences, not the schema.
				updatePref_for_15_to_16();
			}
		}
		
		/**
		 * Adds an is_private flag to note folders and rebuilds v_note_folder_stat to expose it;
		 * SQLite views cannot be altered, so the view is dropped and recreated. The new
		 * v_note_tag_sort left-joins notes to tags. A note with no tags appears once with null tag
		 * columns, and a note with two tags appears twice.
		 */
		private void dbUpdateFromVer14To15(SQLiteDatabase db) {
			LogUtil.log("iShareSync", Log.DEBUG, "update from 14 to 15");
			//note tag
			db.execSQL("create view v_note_tag_sort as SELECT n.*, t.tag_id,t.name as tag_name  FROM note as n left outer join note_tag as nt  on nt.note_id = n.note_id left outer join  tag as t on nt.tag_id = t.tag_id ;");
			
			//add is private
			db.execSQL("alter table note_folder add column is_private INTEGER DEFAULT (0);");
			//drop v_note_folder_stat
			db.execSQL("drop view if exists v_note_folder_stat;");
			//add v_note_folder_stat
			db.execSQL("CREATE VIEW v_note_folder_stat AS "
					+ "select f.note_folder_id as note_folder_id, f.name as name, f.is_deleted as is_deleted, f.is_private, "
					+ "f.create_time as create_time,f.update_time as update_time,f.sync_time as sync_time,  stat.note_count as note_count "
					+ "from note_folder as f left outer join ("
					+ " select n.note_folder_id as note_folder_id, count(1) as note_count from note as n where n.is_deleted =0 group by n.note_folder_id"
					+ ") as stat on f.note_folder_id = stat.note_folder_id");
			
		}
		
		/**
		 * Adds a version column to contact_sync and creates the three native_* tables. It then
		 * registers the app's sync account and a default calendar for it in the system calendar
		 * provider. That calendar is mirrored as the system row of native_calendars.
		 */
		private void dbUpdateFromVer13To14(SQLiteDatabase db) {
			LogUtil.log("iShareSync", Log.DEBUG, "update from 13 to 14");
			db.execSQL("alter table contact_sync add column version INTEGER DEFAULT (0);");
			db.execSQL("CREATE TABLE native_calendars (_id INTEGER, account_name TEXT, account_type TEXT, guid TEXT," +
					"display_name TEXT,color INTEGER, deleted BOOL default(0), system BOOL DEFAULT (0))");
			db.execSQL("CREATE TABLE native_events (_id INTEGER DEFAULT (0), calendar_guid VARCHAR NOT NULL , guid VARCHAR NOT NULL ," +
					" content  text, version INTEGER default(0), deleted  BOOL default(0), outlook_dirty BOOL default(0))");
			db.execSQL("CREATE TABLE native_calendar_sync (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL UNIQUE , pc_id VARCHAR NOT NULL , " +
					" guid VARCHAR NOT NULL , version INTEGER default(0),  update_time DATETIME DEFAULT CURRENT_TIMESTAMP)");
			
			
			Account account = new Account(context.getString(R.string.ACCOUNT_NAME),context.getString(R.string.ACCOUNT_TYPE));
			AccountManager mAccountManager = AccountManager.get(context);
			mAccountManager.addAccountExplicitly(account, "password", null);
			ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);
			ContentResolver.setSyncAutomatically(account, NativeCalendarCol.NATIVE_CONTENT_AUTHORITY, true);
			
			// Makes ungrouped contacts of this account visible in the system Contacts settings.
			Uri uri = ContactsContract.Settings.CONTENT_URI;
			
			ContentValues values = new ContentValues();
			values.put("account_name", context.getString(R.string.ACCOUNT_NAME));
			values.put("account_type", context.getString(R.string.ACCOUNT_TYPE));
			values.put("ungrouped_visible", 1);
			// Every call to another provider sits in this one try. Any failure silently skips the
			// remaining steps, so native_calendars can stay empty while the schema changes above
			// still stand.
			try{
				context.getContentResolver().insert(uri, values);
				
				int color = NativeCalendarDao.getCalendarColor(context);
				String guid = ShareSyncUtil.generateGUID(context, 0);
				values.clear();
				values.put("_sync_id", guid);
				values.put("name", context.getString(R.string.NATIVE_DEFAULT_CALENDAR_4_MOFFICE_ACCOUNT));
				values.put(NativeCalendarCol.SYNC_ACCOUNT, context.getString(R.string.ACCOUNT_NAME));
				values.put(NativeCalendarCol.SYNC_ACCOUNT_TYPE, context.getString(R.string.ACCOUNT_TYPE));
				values.put(NativeCalendarCol.DISPLAY_NAME, context.getString(R.string.NATIVE_DEFAULT_CALENDAR_4_MOFFICE_ACCOUNT));
				values.put(NativeCalendarCol.COLOR, color);
				values.put(NativeCalendarCol.ACCESS_LEVEL, 700);
				values.put(NativeCalendarCol.VISIBLE, 1);
				
				values.put(NativeCalendarCol.TIMEZONE, TimeZone.getDefault().getID());
				values.put("sync_events", 1);
				values.put("ownerAccount", context.getString(R.string.ACCOUNT_NAME));
				
				Uri rowUri = context.getContentResolver().insert(NativeCalendarCol.getSyncAdapterURI4NativeContent(), values);
				// The calendar provider's new row id is the second path segment of the returned
				// URI; a path of calendars/7 gives 7. It is stored as _id so the local row refers
				// to the system calendar.
				String strCalendarId = rowUri.getPathSegments().get(1);
				
				// The bind order follows the column list in the insert below. deleted is 0 and
				// system is 1, which marks this row as the built-in calendar.
				String[] bindARGS = {strCalendarId, 
						context.getString(R.string.ACCOUNT_NAME),
						context.getString(R.string.ACCOUNT_TYPE),
						guid,
						context.getString(R.string.NATIVE_DEFAULT_CALENDAR_4_MOFFICE_ACCOUNT),
						String.valueOf(color),
						"0",
						"1"};
				db.execSQL("insert into native_calendars(_id,account_name,account_type,guid,display_name,color,deleted, system) values(?, ?, ?, ?, ?, ?, ?, ?)", bindARGS);
				
			}catch(Exception e){
				//ignore
			}
			
		}

		/**
		 * All of the cleanup is in clearSemicolon4Tag.
		 */
		private void dbUpdateFromVer12To13(SQLiteDatabase db) {
			LogUtil.log("iShareSync", Log.DEBUG, "update from 12 to 13");
			clearSemicolon4Tag(db);
		}

		/**
		 * Removes tags whose name is empty or null. The links and main_tag_id references are
		 * cleared first because their subqueries find those tags by name, and they would find
		 * nothing once the tag rows are gone.
		 */
		private void dbUpdateFromVer11To12(SQLiteDatabase db) {
			LogUtil.log("iShareSync", Log.DEBUG, "update from 11 to 12");
			
			//clear tags with empty names
			db.execSQL("delete from task_tag where tag_id in (select tag_id from tag where name = '' or name is null);");
			db.execSQL("delete from note_tag where tag_id in (select tag_id from tag where name = '' or name is null);");
			db.execSQL("update task set main_tag_id = 0 where main_tag_id in (select tag_id from tag where name = '' or name is null);");
			db.execSQL("update calendar_task set main_tag_id = 0 where main_tag_id in (select tag_id from tag where name = '' or name is null);");
			db.execSQL("delete from tag where name = '' or name is null;");
		}

		/**
		 * Recreates the event views in dependency order: the cache views that read v_event and
		 * v_exception_event are dropped first and created last. v_event_cache now inner-joins base
		 * events to calendar_task rows with real_task_id 0. Exception events come from
		 * v_exception_event_cache, joined on real_task_id.
		 */
		private void dbUpdateFromVer10To11(SQLiteDatabase db) {
			LogUtil.log("iShareSync", Log.DEBUG, "update from 10 to 11");
			
			db.execSQL("drop view if exists v_exception_event_cache;");
			db.execSQL("drop view if exists v_event_cache;");
			
			db.execSQL("drop view if exists v_exception_event;");
			db.execSQL("drop view if exists v_event;");
			
			db.execSQL("CREATE VIEW v_event as " +
					"select t.*, c.name as calendar, c.color as color, c.hidden as hidden " +
					" from task as t, calendar as c where t.type = 1 and t.is_deleted=0  " +
					"and t.calendar_id = c.calendar_id;");
			
			db.execSQL("CREATE VIEW v_exception_event as " +
					"select t.*, c.name as calendar, c.color as color, c.hidden as hidden " +
					" from task as t, calendar as c where t.type = 3 and t.is_deleted=0  " +
					"and t.calendar_id = c.calendar_id;");
			
			db.execSQL("CREATE VIEW v_event_cache as select v_event.*, ct.calendar_task_id as calendar_task_id, " +
					"ct.actual_start_time as actual_start_time, ct.actual_end_time as actual_end_time, ct.actual_remind_time as actual_remind_time, " +
					"ct.real_task_id as real_task_id " +
					"from v_event, calendar_task as ct " +
					"where ct.real_task_id = 0 " +
					"and v_event.task_id = ct.task_id ;");
			
			db.execSQL("CREATE VIEW v_exception_event_cache as  " +
					"select v_exception_event.*, ct.calendar_task_id as calendar_task_id, " +
					"ct.actual_start_time as actual_start_time, ct.actual_end_time as actual_end_time, ct.actual_remind_time as actual_remind_time, " +
					"ct.real_task_id as real_task_id " +
					"from v_exception_event  left outer join calendar_task as ct " +
					"on v_exception_event.task_id = ct.real_task_id;");
		}

		/**
		 * Adds tag color, defaulting to 0, and a nullable main_tag_id to task, calendar_task and
		 * note. Existing rows hold null until upateMainTagId fills task and calendar_task; note is
		 * not filled.
		 */
		private void dbUpdateFromVer9To10(SQLiteDatabase db) {
			LogUtil.log("iShareSync", Log.DEBUG, "update from 9 to 10");
			
			db.execSQL("alter table tag add column color INTEGER NOT NULL  DEFAULT 0;");
			db.execSQL("alter table task add column main_tag_id INTEGER;");
			db.execSQL("alter table calendar_task add column main_tag_id INTEGER;");
			db.execSQL("alter table note add column main_tag_id INTEGER;");
		}
		
		/**
		 * Splits the cache into two views. Base events are inner-joined to calendar_task rows with
		 * real_task_id 0, and exception events are left-joined on real_task_id. calendar_task.type
		 * is then set from real_task_id: 0 gives 1 and any positive id gives 3, the same type
		 * values v_event and v_exception_event select from task.
		 */
		private void dbUpdateFromVer8To9(SQLiteDatabase db) {
			LogUtil.log("iShareSync", Log.DEBUG, "update from 8 to 9");

			db.execSQL("drop view if exists v_event_cache;");
			db.execSQL("CREATE VIEW v_event_cache as select v_event.*, ct.calendar_task_id as calendar_task_id, " +
					"ct.actual_start_time as actual_start_time, ct.actual_end_time as actual_end_time, ct.actual_remind_time as actual_remind_time, " +
					"ct.real_task_id as real_task_id " +
					"from v_event, calendar_task as ct " +
					"where ct.real_task_id = 0 " +
					"and v_event.task_id = ct.task_id ;");
			
			db.execSQL("CREATE VIEW v_exception_event_cache as  " +
					"select v_exception_event.*, ct.calendar_task_id as calendar_task_id, " +
					"ct.actual_start_time as actual_start_time, ct.actual_end_time as actual_end_time, ct.actual_remind_time as actual_remind_time, " +
					"ct.real_task_id as real_task_id " +
					"from v_exception_event  left outer join calendar_task as ct " +
					"on v_exception_event.task_id = ct.real_task_id;");
			
			db.execSQL("update calendar_task set type = 1 where real_task_id  = 0;");
			db.execSQL("update calendar_task set type = 3 where real_task_id  > 0;");
		}

		/**
		 * Rebuilds indexes. It drops the task subject index, recreates the calendar_task month and
		 * repeat indexes on those columns, and adds indexes for task times, original_task_id,
		 * event_exception and note_tag. note_note_folder_id_index now covers note_folder_id alone,
		 * with is_deleted indexed separately.
		 */
		private void dbUpdateFromVer7To8(SQLiteDatabase db) {
			LogUtil.log("iShareSync", Log.DEBUG, "update from 7 to 8");
			
			db.execSQL("drop INDEX task_subject_index;");
			db.execSQL("CREATE INDEX task_start_time_index ON task (start_time);");			
			db.execSQL("CREATE INDEX task_end_time_index ON task (end_time);");
			db.execSQL("CREATE INDEX task_original_task_id_index ON task (original_task_id);");
			
			db.execSQL("drop INDEX calendar_task_month_index;");			
			db.execSQL("drop INDEX calendar_task_repeat_index;");
			db.execSQL("CREATE INDEX calendar_task_month_index ON calendar_task (month);");			
			db.execSQL("CREATE INDEX calendar_task_repeat_index ON calendar_task (repeat);");		
			
			db.execSQL("CREATE INDEX event_exception_task_id_index ON event_exception (task_id);");			
			db.execSQL("CREATE INDEX event_exception_exception_date_index ON event_exception (exception_date);");
			
			db.execSQL("drop INDEX note_note_folder_id_index;");
			db.execSQL("CREATE INDEX note_note_folder_id_index ON note (note_folder_id);");
			db.execSQL("CREATE INDEX note_is_deleted_index ON note (is_deleted);");
			
			db.execSQL("CREATE INDEX note_tag_note_id_index ON note_tag (note_id);");
			db.execSQL("CREATE INDEX note_tag_tag_id_index ON note_tag (tag_id);");
		}

		private void dbUpdateFromVer6To7(SQLiteDatabase db) {
			
			LogUtil.log("iShareSync", Log.DEBUG, "update from 6 to 7");			
			
			db.execSQL("alter table task add column snooze DATETIME;");
			
			db.execSQL("CREATE TABLE event_exception (task_id INTEGER NOT NULL," +
					"exception_date DATETIME NOT NULL,deleted INTEGER NOT NULL DEFAULT (0), exception_task_id  INTEGER NOT NULL DEFAULT (0));");
			
			db.execSQL("alter table task add column original_task_id INTEGER;");
			
			db.execSQL("alter table calendar_task add column repeat INTEGER;");
			db.execSQL("alter table calendar_task add column subject VARCHAR;");
			db.execSQL("alter table calendar_task add column is_all_day INTEGER;");
			db.execSQL("alter table calendar_task add column todo_type INTEGER;");
			db.execSQL("alter table calendar_task add column calendar_id INTEGER;");
			db.execSQL("alter table calendar_task add column hidden INTEGER;");
			db.execSQL("alter table calendar_task add column color INTEGER;");
			db.execSQL("alter table calendar_task add column real_task_id INTEGER NOT NULL DEFAULT (0);");
			
			db.execSQL("drop index calendar_task_type_index;");
			db.execSQL("drop index  calendar_task_year_month_index;");
			db.execSQL("CREATE INDEX calendar_task_year_index ON calendar_task (year);");			
			db.execSQL("CREATE INDEX calendar_task_month_index ON calendar_task (year);");			
			db.execSQL("CREATE INDEX calendar_task_repeat_index ON calendar_task (year);");	
			db.execSQL("CREATE INDEX calendar_task_is_all_day_index ON calendar_task (is_all_day);");
			db.execSQL("CREATE INDEX calendar_task_calendar_id_index ON calendar_task (calendar_id);");	
			db.execSQL("CREATE INDEX calendar_task_hidden_index ON calendar_task (hidden);");
			db.execSQL("CREATE INDEX calendar_task_real_task_id_index ON calendar_task (real_task_id);");
			
			// Each correlated subquery matches on task_id and leaves null where no matching task,
			// or no matching calendar, exists.
			db.execSQL("update calendar_task set subject = (select t.subject from task as t where t.task_id = calendar_task.task_id );");
			db.execSQL("update calendar_task set is_all_day = (select t.is_all_day from task as t where t.task_id = calendar_task.task_id );");
			
			db.execSQL("update calendar_task set todo_type = (select t.todo_type from task as t where t.task_id = calendar_task.task_id );");
			db.execSQL("update calendar_task set repeat = (select t.repeat from task as t where t.task_id = calendar_task.task_id );");

			db.execSQL("update calendar_task set calendar_id = (select t.calendar_id from task as t where t.task_id = calendar_task.task_id );");
			db.execSQL("update calendar_task set hidden = (select hidden from (" +
					"select t.task_id, c.hidden from task as t, calendar as c where t.calendar_id = c.calendar_id " +
					") as ct where task_id = calendar_task.task_id );");
			db.execSQL("update calendar_task set color = (select color from (" +
					"select t.task_id, c.color from task as t, calendar as c where t.calendar_id = c.calendar_id " +
					") as ct where task_id = calendar_task.task_id );");
			
			db.execSQL("DROP view v_repeat_event;");			
			
			// v_event and v_exception_event select undeleted task rows of type 1 and type 3 with
			// their calendar's name, color and hidden flag. v_event_cache unions both, each
			// left-joined to its calendar_task rows.
			db.execSQL("CREATE VIEW v_event as " +
					"select t.*, c.name as calendar, c.color as color, c.hidden as hidden " +
					" from task as t, calendar as c where t.type = 1 and t.is_deleted=0  " +
					"and t.calendar_id = c.calendar_id;");
			
			db.execSQL("CREATE VIEW v_exception_event as " +
					"select t.*, c.name as calendar, c.color as color, c.hidden as hidden " +
					" from task as t, calendar as c where t.type = 3 and t.is_deleted=0  " +
					"and t.calendar_id = c.calendar_id;");
			
			db.execSQL("CREATE VIEW v_event_cache as select v_event.*, ct.calendar_task_id as calendar_task_id, " +
					"ct.actual_start_time as actual_start_time, ct.actual_end_time as actual_end_time, ct.actual_remind_time as actual_remind_time, " +
					"ct.real_task_id as real_task_id " +
					"from v_event  left outer join calendar_task as ct " +
					"on v_event.task_id = ct.task_id and ct.real_task_id = 0 " +
					"union all " +
					" select v_exception_event.*, ct.calendar_task_id as calendar_task_id, " +
					"ct.actual_start_time as actual_start_time, ct.actual_end_time as actual_end_time, ct.actual_remind_time as actual_remind_time, " +
					"ct.real_task_id as real_task_id " +
					"from v_exception_event  left outer join calendar_task as ct " +
					"on v_exception_event.task_id = ct.real_task_id ");
			
			// v_task holds undeleted type-2 tasks with their project name. The older views are
			// dropped, and type-2 rows are removed from calendar_task.
			db.execSQL("CREATE VIEW v_task AS select v_t.*,  p.name as project from (" +
					"select t.* from task as t where t.type = 2 and t.is_deleted=0" +
					") as v_t left outer join project as p on v_t.project_id = p.project_id;");
			db.execSQL("DROP view v_task_project;");
			db.execSQL("DROP view v_calendar_task;");
			db.execSQL("delete from calendar_task where type = 2;");
			
			// Drops contact accounts that lack a name or a type.
			db.execSQL("delete from contact_accounts where account_name is null or account_name = '' or account_type is null or account_type = '';");
			
			//update delete trigger
			db.execSQL("drop trigger task_deleted ;");
			// The recreated trigger also deletes the task's event_exception rows and every task
			// whose original_task_id is the deleted task. Deleting a recurring event therefore
			// removes its exception tasks too.
			db.execSQL("CREATE TRIGGER task_deleted    BEFORE DELETE ON task   BEGIN  " +
					"\t\t DELETE FROM calendar_task WHERE task_id=OLD.task_id;  " +
					"\t\t DELETE FROM recurrence WHERE task_id=OLD.task_id;      " +
					"\t\t DELETE FROM task_tag WHERE task_id=OLD.task_id;      " +
					"\t\t DELETE FROM event_exception WHERE task_id=OLD.task_id;      " +
					"\t\t DELETE FROM task WHERE original_task_id=OLD.task_id;      " +
					"\tEND ");			
			
			db.execSQL("drop view v_event_cached;");
			// One row per distinct task, repeat, year and month among calendar_task rows whose
			// repeat is not 0.
			db.execSQL("CREATE VIEW v_event_cached AS SELECT distinct ct.task_id as task_id, ct.repeat as repeat, ct.year as year, ct.month as month FROM calendar_task as ct where ct.repeat <> 0;");
		}

		/**
		 * Adds the project-joined task view and a per-tag note count view. Tags without notes get
		 * a null count. It then rewrites every note's create_time.
		 */
		private void dbUpdateFromVer5To6(SQLiteDatabase db) {
			LogUtil.log("iShareSync", Log.DEBUG, "update from 5 to 6");
			db.execSQL("CREATE VIEW v_task_project AS select t.*, p.name as project from task as t left outer join project as p on t.project_id = p.project_id");
			db.execSQL("CREATE VIEW v_tag_with_note_count AS  select t.*, stat.note_count as note_count from tag as t left outer join ( select nt.tag_id as tag_id, count(1) as note_count from note_tag as nt group by nt.tag_id) as stat on t.tag_id = stat.tag_id");
			// Keeps the first 19 characters of create_time and appends the last six characters of
			// update_time. substr(update_time, length - 5, 6) is 1-based, so for a 25-character
			// value it reads characters 20 to 25.
			db.execSQL("update note set create_time = substr(create_time, 1, 19) || substr(update_time, length(update_time) - 5, 6);");
		}

		/**
		 * Empties the contact mirror tables and recreates contact_sync, so previously mirrored
		 * contact rows are discarded. It adds contact_accounts with idx defaulting to 20 and
		 * default_account to -1, and a view pairing each contact with its raw contacts.
		 */
		private void dbUpdateFromVer4To5(SQLiteDatabase db) {
			LogUtil.log("iShareSync", Log.DEBUG, "update from 4 to 5");
			
			db.execSQL("CREATE TABLE contact_contacts (_id INTEGER ," +
					" photo_id INTEGER DEFAULT NULL, display_name VARCHAR, guid VARCHAR );");
			
			db.execSQL("delete from contact_raw_contacts;");
			db.execSQL("delete from contact_data;");
			
			db.execSQL("drop table if exists contact_sync;");
			db.execSQL("CREATE TABLE contact_sync " +
					"("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL UNIQUE , "
					+ "pc_id VARCHAR NOT NULL , "
					+ " guid VARCHAR NOT NULL , "
					+ " update_time DATETIME DEFAULT CURRENT_TIMESTAMP"
					+ ");");
			
			db.execSQL("alter table contact_data add column outlook_new_data int;");
			
			db.execSQL("CREATE TABLE contact_accounts (" +
					"account_name TEXT," +
					" account_type TEXT," +
					"account_display_type TEXT," +
					" default_account INTEGER NOT NULL DEFAULT -1, " +
					"sync INTEGER NOT NULL DEFAULT 0, " +
					"idx INTEGER NOT NULL DEFAULT 20);");
			db.execSQL("CREATE VIEW v_raw_contacts AS  " +
					"SELECT c._id AS contact_id, c.guid as guid, c.display_name AS contact_display_name, c.photo_id, raw._id AS raw_contact_id, raw.account_type as account_type, raw.account_name as account_name, raw.display_name AS raw_contact_display_name, raw.isharesync_version as isharesync_version, raw.moffice_version as moffice_version  "
					+"FROM contact_contacts c, contact_raw_contacts raw  "
					+"WHERE c._id = raw.contact_id ORDER BY c._id ASC;");
			db.execSQL("CREATE INDEX contact_data_guid_index ON contact_data (guid);");
			db.execSQL("CREATE INDEX contacts_guid_index ON contact_contacts (guid);");
		}

		private void dbUpdateFromVer3To4(SQLiteDatabase db) {
			
			LogUtil.log("iShareSync", Log.DEBUG, "update from 3 to 4");
			// Seeds moffice_version from the existing counters. Rows where isharesync_version
			// equals version take that value, and rows where isharesync_version is ahead take
			// version. All other rows keep the default 0.
			db.execSQL("alter table contact_raw_contacts add column moffice_version INTEGER NOT NULL  DEFAULT 0;");
			db.execSQL("update contact_raw_contacts set moffice_version = isharesync_version where isharesync_version = version;");
			db.execSQL("update contact_raw_contacts set moffice_version = version where isharesync_version > version;");
			
			db.execSQL("drop table if exists contact_groups;");
			db.execSQL("CREATE TABLE contact_groups " +
					"(_id INTEGER NOT NULL  DEFAULT 0,"
					+"package_id INTEGER REFERENCES package(_id),"
					+"account_name STRING DEFAULT NULL, "
					+"account_type STRING DEFAULT NULL, "
					+"sourceid TEXT,"
					+"version INTEGER NOT NULL DEFAULT 1,"
					+"dirty INTEGER NOT NULL DEFAULT 0,"
					+"title TEXT,"
					+"title_res INTEGER,"
					+"notes TEXT,"
					+"system_id TEXT,"
					+"deleted INTEGER NOT NULL DEFAULT 0,"
					+"group_visible INTEGER NOT NULL DEFAULT 0,"
					+"should_sync INTEGER NOT NULL DEFAULT 1,"
					+"sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT , is_changed INTEGER NOT NULL  DEFAULT 0);");
			
			db.execSQL("drop view if exists  v_task_tag_task;");
			db.execSQL("CREATE VIEW v_task_tag_task AS"+
						" select tt.task_id as task_id, t.status as status, tt.tag_id as tag_id from task as t, task_tag as tt"
					   +" where t.task_id = tt.task_id and t.type = 2 and t.status= 0 and t.is_deleted=0;");
		}

		/**
		 * Creates the contact_in_visible_group table, adds guid to note_folder, and drops the
		 * mimetype view and table. It then shifts note update times, assigns folder GUIDs and
		 * removes notes whose folder is gone.
		 */
		private void dbUpdateFromVer2To3(SQLiteDatabase db) {
			
			LogUtil.log("iShareSync", Log.DEBUG, "update from 2 to 3");
			
			db.execSQL("CREATE TABLE contact_in_visible_group(contact_count int default 0 NOT NULL);");

			db.execSQL("alter table note_folder add column guid VARCHAR;");
			db.execSQL("drop view if exists  v_contact_data_mimetype;");
			db.execSQL("drop table if exists  contact_mimetypes;");
			
			//update note time
			db.execSQL("update note set update_time = datetime(substr(update_time, 1, length(update_time) - 6), '+5 second') || substr(update_time, length(update_time) - 5, 6);");
			
			// Must run after the guid column above is added, since it reads and writes that
			// column.
			updateNoteGUID(db);
			clearNoteDirtyData(db);
		}

		/**
		 * Adds indexes only; no data changes.
		 */
		private void dbUpdateFromVer1To2(SQLiteDatabase db) {
			
			LogUtil.log("iShareSync", Log.DEBUG, "update from 1 to 2");
			db.execSQL("CREATE INDEX calendar_task_task_id_index ON calendar_task (task_id);");
			db.execSQL("CREATE INDEX calendar_task_actual_start_time_index ON calendar_task (actual_start_time);");
			db.execSQL("CREATE INDEX calendar_task_actual_end_time_index ON calendar_task (actual_end_time);");
			
			db.execSQL("CREATE INDEX note_note_folder_id_index ON note (note_folder_id,is_deleted);");
			db.execSQL("CREATE INDEX note_create_time_index ON note (create_time);");
			db.execSQL("CREATE INDEX note_update_time_index ON note (update_time);");
			
			db.execSQL("CREATE INDEX recurrence_task_id_index ON recurrence (task_id);");
			
			db.execSQL("CREATE INDEX task_project_index ON task (project_id);");
			db.execSQL("CREATE INDEX task_type_index ON task (type);");
			db.execSQL("CREATE INDEX task_status_index ON task (status);");
			db.execSQL("CREATE INDEX task_is_deleted_index ON task (is_deleted);");
			db.execSQL("CREATE INDEX task_stared_index ON task (stared);");
			db.execSQL("CREATE INDEX task_start_time_type_index ON task (start_time_type);");
			db.execSQL("CREATE INDEX task_end_time_type_index ON task (end_time_type);");					
			db.execSQL("CREATE INDEX task_calendar_id_index ON task (calendar_id);");	
			db.execSQL("CREATE INDEX task_priority_index ON task (priority);");
			db.execSQL("CREATE INDEX task_subject_index ON task (subject);");
			db.execSQL("CREATE INDEX task_remind_time_index ON task (remind_time);");
			
			db.execSQL("CREATE INDEX task_tag_task_id_index ON task_tag (task_id);");
			db.execSQL("CREATE INDEX task_tag_id_index ON task_tag (tag_id);");							
		}
		
		/**
		 * Converts four calendar preferences from int to string under the same keys, keeping the
		 * value: 3 becomes "3". An absent key stays absent. A key that already holds a non-int
		 * makes getInt throw; the exception is caught, and the value is left unchanged. All edits
		 * commit once at the end.
		 */
		private void updatePref() {
			SharedPreferences settings = context.getSharedPreferences("mOffice_settings", 0);
			SharedPreferences.Editor editor = settings.edit();
			if (settings.contains("calendar_default_view")) {
				try {
					int calendarDefaultView = settings.getInt("calendar_default_view", 0);
					editor.remove("calendar_default_view");
					editor.putString("calendar_default_view", String.valueOf(calendarDefaultView));
				} catch (Exception e) {}
			}
			
			if (settings.contains("calendar_daily_views")) {
				try {
					int calendarDailyView = settings.getInt("calendar_daily_views", 0);
					editor.remove("calendar_daily_views");
					editor.putString("calendar_daily_views", String.valueOf(calendarDailyView));
				} catch (Exception e) {}
			}
			
			if (settings.contains("calendar_widget_default_view")) {
				try {
					int calendarWidgetDefaultViewValue = settings.getInt("calendar_widget_default_view", 1);
					editor.remove("calendar_widget_default_view");
					editor.putString("calendar_widget_default_view", String.valueOf(calendarWidgetDefaultViewValue));
				} catch (Exception e) {}
			}
			
			if (settings.contains("calendar_widget_list_days")) {
				try {
					int calendarWidgetListDaysValue = settings.getInt("calendar_widget_list_days", 7);
					editor.remove("calendar_widget_list_days");
					editor.putString("calendar_widget_list_days", String.valueOf(calendarWidgetListDaysValue));
				} catch (Exception e) {}
			}
			
			editor.commit();
		}
		
		/**
		 * Same conversion for two task preferences. The boolean option is stored as "1" or "0",
		 * and the list-days int becomes its decimal string.
		 */
		private void updatePref_for_15_to_16() {
			SharedPreferences settings = context.getSharedPreferences("mOffice_settings", 0);
			SharedPreferences.Editor editor = settings.edit();
			if (settings.contains("option_task_hide_completed")) {
				try {
					boolean completedTaskHide = settings.getBoolean("option_task_hide_completed", false);
					editor.remove("option_task_hide_completed");
					editor.putString("option_task_hide_completed", completedTaskHide ? "1" : "0");
				} catch (Exception e) {}
			}
			
			if (settings.contains("task_widget_list_days")) {
				try {
					int taskWidgetListDaysValue = settings.getInt("task_widget_list_days", 7);
					editor.remove("task_widget_list_days");
					editor.putString("task_widget_list_days", String.valueOf(taskWidgetListDaysValue));
				} catch (Exception e) {}
			}
			
			editor.commit();
		}
		
		/**
		 * For each undeleted task with tags, sets main_tag_id from the first joined row seen for
		 * that task. For type-1 tasks it also sets main_tag_id on the task's calendar_task rows.
		 */
		private void upateMainTagId(SQLiteDatabase db) {
			LogUtil.log("iShareSync", Log.DEBUG, "update main tag id ...");
			
			
			String[] columns = {"t.task_id as task_id", 
								"t.type as type", 
								"tt.tag_id as tag_id"};
			String where = "  t.task_id = tt.task_id and t.is_deleted=0";
			Cursor cur = db.query(" task t, task_tag tt ", columns, where, null,
					null, null, null);
			if (cur.moveToFirst()) {
				StringBuilder sb = new StringBuilder();
				int last_task_id = 0;
				do {
					int task_id = cur.getInt(cur.getColumnIndex("task_id"));
					// A new task starts only when task_id differs from the previous row's, so the
					// first row of each consecutive run of that task's rows decides its tag.
					if (last_task_id != task_id) {
						last_task_id = task_id;
						int type = cur.getInt(cur.getColumnIndex("type"));
						int tag_id = cur.getInt(cur.getColumnIndex("tag_id"));
						// Statements are collected into one string and later split on semicolons.
						// Task 5 with tag 2 yields update task set main_tag_id = '2' where task_id
						// = '5';
						sb.append(String.format("update task set main_tag_id = '%s' where task_id = '%s';",
								tag_id, task_id));
						if (type == 1) { //event
							sb.append(String.format("update calendar_task set main_tag_id = '%s' where task_id = '%s';",
									tag_id, task_id));
						}
					}
				} while (cur.moveToNext());
				// Inside onUpgrade this nests in the helper's own transaction, so the updates
				// become durable only when the whole upgrade commits.
				db.beginTransaction();
				db.setTransactionSuccessful();
				for (String sql : sb.toString().split(";")) {
					db.execSQL(sql);
				}
				db.endTransaction();
			}

			cur.close();
			LogUtil.log("iShareSync", Log.DEBUG, "clear note dirty data end");
		}
		
		/**
		 * Gives every folder whose guid is null or blank a GUID generated from the context and the
		 * folder id, written back by note_folder_id. Folders that already have a GUID keep it.
		 */
		private void updateNoteGUID(SQLiteDatabase db) {
			Cursor cur = db.query("note_folder", null, null, null, null, null,
					null);
			if (cur == null)
				return;
			if (cur.moveToFirst()) {
				do {
					NoteFolder temp = new NoteFolder();
					temp.setNote_folder_id(cur.getInt(cur
							.getColumnIndex("note_folder_id")));
						
					temp.setGuid(cur.getString(cur.getColumnIndex("guid")));
					if (temp.getGuid() == null || temp.getGuid().trim().equals("")) {
						temp.setGuid(ShareSyncUtil.generateGUID(context, temp.getNote_folder_id()));
						ContentValues values = new ContentValues();
						values.put("guid", temp.getGuid());

						String[] selectionArgs = { String.valueOf(temp.getNote_folder_id()) };
						db.update("note_folder", values, "note_folder_id = ?",
								selectionArgs);
					}
				} while (cur.moveToNext());
			}
			if (cur != null)
				cur.close();
		}
		
		/**
		 * Cleans tag names containing semicolons. A name that starts with a semicolon has every
		 * semicolon removed: ";a;b" becomes "ab". Otherwise the name is cut at its first
		 * semicolon: "a;b" becomes "a". A result that is empty after trimming deletes the tag and
		 * its references.
		 */
		private void clearSemicolon4Tag(SQLiteDatabase db) {
			Cursor cur = db.query("tag", null, null, null, null, null, null);
			if (cur == null)
				return;
			if (cur.moveToFirst()) {
				do {
					int tagId = cur.getInt(cur.getColumnIndex("tag_id"));
					String name = cur.getString(cur.getColumnIndex("name"));
					// In a do-while, continue jumps to the moveToNext test, so skipped rows still
					// advance the cursor.
					if (name == null)
						continue;
					
					int idx = name.indexOf(";");
					if (idx < 0)
						continue;
					
					while (idx == 0) {
						name = name.replace(";", "");
						idx = name.indexOf(";");
					}
					if (idx > 0)
						name = name.split(";")[0];
					
					// The trimmed name is stored. For a name such as ";;", which leaves nothing,
					// links and main_tag_id references are cleared before the tag row itself is
					// deleted.
					if (name.trim().length() > 0) {
						ContentValues values = new ContentValues();
						values.put("name", name.trim());
						String[] selectionArgs = { String.valueOf(tagId) };
						db.update("tag", values, "tag_id = ?", selectionArgs);
					} else {
						db.execSQL("delete from task_tag where tag_id = " + tagId);
						db.execSQL("delete from note_tag where tag_id = " + tagId);
						db.execSQL("update task set main_tag_id = 0 where main_tag_id = " + tagId);
						db.execSQL("update calendar_task set main_tag_id = 0 where main_tag_id = " + tagId);
						db.execSQL("delete from tag where tag_id = " + tagId);
					}
	
				} while (cur.moveToNext());
			}
			if (cur != null)
				cur.close();
		}

		/**
		 * Deletes notes whose folder no longer exists. For each such note with a sync_time, a
		 * deleted_guid row of type 5 records its guid. The delete is first in the batch, but the
		 * guids were already read from the cursor, so the inserts still have them.
		 */
		private void clearNoteDirtyData(SQLiteDatabase db) {
			LogUtil.log("iShareSync", Log.DEBUG, "clear note dirty data begin ...");
			String[] columns = { "guid", "sync_time" };
			String where = " note_folder_id not in (select note_folder_id from note_folder)";
			Cursor cur = db.query("note", columns, where, null,
					null, null, null);

			// With no orphaned notes, nothing runs, not even the delete.
			if (cur.moveToFirst()) {
				StringBuilder sb = new StringBuilder();
				sb.append("delete from note where note_folder_id not in (select note_folder_id from note_folder);");
				
				do {
					Note note = new Note();
					note.setGuid(cur.getString(cur.getColumnIndex("guid")));
					note.setSync_time(cur.getString(cur.getColumnIndex("sync_time")));
		
					if (note.getSync_time() != null) {
						sb.append(String.format("insert into deleted_guid (guid,type) values('%s','%s');",
								note.getGuid(), 5));
					}
				} while (cur.moveToNext());
				db.beginTransaction();
				db.setTransactionSuccessful();
				for (String sql : sb.toString().split(";")) {
					db.execSQL(sql);
				}
				db.endTransaction();
			}

			cur.close();
			LogUtil.log("iShareSync", Log.DEBUG, "clear note dirty data end");
		}
	}

}
