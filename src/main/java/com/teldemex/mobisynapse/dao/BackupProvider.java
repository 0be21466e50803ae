package com.teldemex.mobisynapse.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.teldemex.isharesync.Constant;

import java.util.ArrayList;
import java.util.Map;

/**
 * Content provider over a separate backup SQLite database, exposing the tables sms, raw_contacts,
 * data and groups as paths under the class-name authority.
 */
public class BackupProvider extends ContentProvider {

	// static variables
	public static String DATABASE_NAME = Constant.DB_NAME_FOR_BACKUP;
	public static int DATABASE_VERSION = 1;
	/**
	 * Match codes 1, 3, 4 and 5 must stay in step with the cases in getTableName, which turns them
	 * into table names.
	 */
	private static final UriMatcher uriMatcher;

	// member variables
	private SQLiteDatabase sqlDB;
	/**
	 * Static, so every instance and refresh share one helper.
	 */
	private static DatabaseHelper dbHelper;

	// static initializer
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.teldemex.mobisynapse.dao.BackupProvider",
				"sms", 1);
		uriMatcher.addURI("com.teldemex.mobisynapse.dao.BackupProvider",
				"raw_contacts", 3);
		uriMatcher.addURI("com.teldemex.mobisynapse.dao.BackupProvider",
				"data", 4);
		uriMatcher.addURI("com.teldemex.mobisynapse.dao.BackupProvider",
				"groups", 5);
	}

	public String getType(Uri uri) {
		return null;
	}

	// method to reconnect the database
	public static void refresh(Context context) {
		// Must run after onCreate, since the current helper is closed before being replaced. The
		// new helper opens the database file again on its next getReadableDatabase or
		// getWritableDatabase call.
		dbHelper.close();
		dbHelper = null;
		dbHelper = new DatabaseHelper(context);
	}

	// on creation of content provider
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		// Nothing is opened here; the helper opens the database lazily on first use.
		return dbHelper != null;
	}

	/*
	 * (non-Javadoc) query into the database
	 * 
	 * @see
	 * android.content.ContentProvider#query(android.net.Uri, java.lang.String[]
	 * , java.lang.String, java.lang.String[], java.lang.String)
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// if the version of the database is updated, need to reopen the database
		if (db.getVersion() != DATABASE_VERSION) {
			db.close();
			if (onCreate()) {
				db = dbHelper.getReadableDatabase();
			}
		}

		String tableName = getTableName(uri);
		sqlBuilder.setTables(tableName);

		// query into the table
		if (!"".equals(tableName)) {
			try {
				c = sqlBuilder.query(db, projection, selection, selectionArgs,
						null, null, sortOrder);
			} catch (SQLException e) {
				Log.d("query", e.getMessage());
			}
		}

		return c;
	}

	/*
	 * (non-Javadoc) insert into the database
	 * 
	 * @see
	 * android.content.ContentProvider#insert(android.net.Uri,
	 * android.content.ContentValues)
	 */
	public Uri insert(Uri uri, ContentValues values) {
		sqlDB = dbHelper.getWritableDatabase();
		String tableName = getTableName(uri);

		if ("".equals(tableName)) {
			return null;
		} else {
			try {
				long rowId = sqlDB.insert(tableName, "", values);
				if (rowId > 0) {
					String struri = "content://com.teldemex.mobisynapse.dao.BackupProvider/"
							+ tableName;
					uri = ContentUris.appendId(Uri.parse(struri).buildUpon(),
							rowId).build();
					// Observers registered on that row URI are told it changed.
					getContext().getContentResolver().notifyChange(uri, null);
					return uri;
				} else {
					return null;
				}
			} catch (SQLException e) {
				Log.d("query", e.getMessage());
				return null;
			}
		}
	}

	// update the data in the table
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// -1 marks an unknown URI or an SQL error, so it differs from 0 rows matched.
		int updateCount = -1;

		sqlDB = dbHelper.getWritableDatabase();
		String tableName = getTableName(uri);

		if (!"".equals(tableName)) {
			try {
				updateCount = sqlDB.update(tableName, values, selection,
						selectionArgs);
			} catch (SQLException e) {
				Log.d("query", e.getMessage());
			}
		}

		return updateCount;
	}

	// delete data from table
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// -1 marks an unknown URI or an SQL error, so it differs from 0 rows matched.
		int deleteCount = -1;

		sqlDB = dbHelper.getWritableDatabase();
		String tableName = getTableName(uri);

		if (!"".equals(tableName)) {
			try {
				deleteCount = sqlDB.delete(tableName, selection, selectionArgs);
			} catch (SQLException e) {
				Log.d("delete", e.getMessage());
			}
		}

		return deleteCount;
	}

	/**
	 * Insert into the table one by one in a single transaction by a single
	 * prepared sql statement.
	 */
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Stays -1 for an unknown URI or when the loop does not finish.
		int rowsAffected = -1;

		sqlDB = dbHelper.getWritableDatabase();
		String tableName = getTableName(uri);

		if (!"".equals(tableName)) {
			if (values.length == 0) {
				return 0;
			}

			ArrayList<String> filedList = new ArrayList<String>();

			// Columns come from the first ContentValues only. Every later row binds the same
			// columns, and a key missing from a row is bound as null.
			if (values.length != 0) {
				ContentValues cv = values[0];
				for (Map.Entry<String, Object> cvItem : cv.valueSet()) {
					filedList.add(cvItem.getKey());
				}
			}

			// With keys address and body on table sms the text becomes "insert into sms (
			// address,body ) values ( ?,? ) ".
			StringBuilder sbInsertCommand = new StringBuilder();

			// insert into xxx (xx1, xx2, ...) values (? , ?, ...)
			// form the sql insert sql statement first
			sbInsertCommand.append("insert into " + tableName + " ( ");

			int fl = 0;
			for (String item : filedList) {
				sbInsertCommand.append(item);
				fl++;
				if (fl < filedList.size()) {
					sbInsertCommand.append(",");
				}
			}
			sbInsertCommand.append(" ) values ( ");

			for (int i = 0; i < filedList.size(); i++) {
				sbInsertCommand.append("?");
				if (i + 1 < filedList.size()) {
					sbInsertCommand.append(",");
				}
			}
			sbInsertCommand.append(" ) ");

			String sqlInsertCommand = sbInsertCommand.toString();

			SQLiteStatement insertStm = sqlDB
					.compileStatement(sqlInsertCommand);

			// One compiled statement is executed once per row inside a single transaction.
			sqlDB.beginTransaction();

			try {
				for (ContentValues cv : values) {
					// Bind indexes are 1-based and follow the order of filedList.
					int j = 1;
					for (String field : filedList) {
						Object obj = cv.get(field);

						if (obj == null) {
							insertStm.bindNull(j);
						} else {
							// Only String, Integer, Long, Double and byte[] values have a binding
							// branch; Integer values go in as text.
							if (obj.getClass().toString()
									.equals("class java.lang.String")
									|| obj.getClass().toString()
											.equals("class java.lang.Integer")) {
								insertStm.bindString(j, String.valueOf(obj));
							} else if (obj.getClass().toString()
									.equals("class java.lang.Long")) {
								insertStm.bindLong(j, (Long) obj);
							} else if (obj.getClass().toString()
									.equals("class java.lang.Double")) {
								insertStm.bindDouble(j, cv.getAsDouble(field));
							} else if (obj.getClass().toString()
									.equals("class [B")) {
								insertStm.bindBlob(j, (byte[]) obj);
							}
						}

						j++;
					}

					insertStm.execute();
				}

				// The count is the array length and is set only after every row executed.
				rowsAffected = values.length;
				sqlDB.setTransactionSuccessful();
			} finally {
				// endTransaction commits only if setTransactionSuccessful ran, otherwise it rolls
				// back. The exception still reaches the caller, the statement is closed and the
				// shared database stays open for other users.
				sqlDB.endTransaction();
				insertStm.close();
			}
		}

		return rowsAffected;
	}

	/**
	 * apply a patch of operations, using one single transaction to ensure the
	 * atomic of this operation
	 */
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] result = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		sqlDB = db;

		// super.applyBatch calls this provider's insert, update and delete. Those get the same
		// open database from getWritableDatabase, so all operations join this one transaction. An
		// exception rolls the whole batch back.
		db.beginTransaction();

		try {
			result = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}

		return result;
	}

	/**
	 * Returns the table of the URI; an empty string means the URI matched no table.
	 */
	private String getTableName(Uri uri) {
		String tableName;
		switch (uriMatcher.match(uri)) {
		case 1:
			tableName = "sms";
			break;
		case 3:
			tableName = "raw_contacts";
			break;
		case 4:
			tableName = "data";
			break;
		case 5:
			tableName = "groups";
			break;
		default:
			// unknown uri: no table
			tableName = "";
			break;
		}
		return tableName;
	}

	// class the helps to create and update the database
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Constructor
		 * 
		 * @param context
		 *            application context
		 */
		DatabaseHelper(Context context) {
			// onCreate below runs only when the database file has no schema yet. A file with
			// another version is handed to onUpgrade rather than onCreate.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/*
		 * (non-Javadoc) when the database is not existed, the onCreate method
		 * will be called to create tables needed.
		 * 
		 * @see
		 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database
		 * .sqlite.SQLiteDatabase)
		 */
		public void onCreate(SQLiteDatabase db) {

			// DATABSE CREATION START ============================
			// cretae the sms table
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY,"
					+ "thread_id INTEGER," + "address TEXT,"
					+ "person INTEGER," + "date INTEGER,"
					+ "protocol INTEGER," + "read INTEGER DEFAULT 0,"
					+ "status INTEGER DEFAULT -1," + "type INTEGER,"
					+ "reply_path_present INTEGER," + "subject TEXT,"
					+ "body TEXT," + "service_center TEXT,"
					+ "locked INTEGER DEFAULT 0,"
					+ "error_code INTEGER DEFAULT 0,"
					+ "seen INTEGER DEFAULT 0)");

			// cretae the raw_contacts table
			db.execSQL("CREATE TABLE raw_contacts (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					// whether the contact is restrict or not
					"is_restricted INTEGER DEFAULT 0," +
					// account information
					"account_name STRING DEFAULT NULL, " +
					"account_type STRING DEFAULT NULL, " + "sourceid TEXT," +
					// version number generated by the sync adapter
					"version INTEGER NOT NULL DEFAULT 1," +
					// dirty indicator
					"dirty INTEGER NOT NULL DEFAULT 0," +
					// deletion indicator
					"deleted INTEGER NOT NULL DEFAULT 0," +
					// aggregation mode
					"aggregation_mode INTEGER NOT NULL DEFAULT 0," +
					// aggregation indicator
					"aggregation_needed INTEGER NOT NULL DEFAULT 1,"
					+ "custom_ringtone TEXT,"
					+ "send_to_voicemail INTEGER NOT NULL DEFAULT 0," +
					// time contacted
					"times_contacted INTEGER NOT NULL DEFAULT 0,"
					+ "last_time_contacted INTEGER,"
					+ "starred INTEGER NOT NULL DEFAULT 0,"
					+ "display_name TEXT,"
					+ "display_name_alt TEXT,"
					+ "display_name_source INTEGER NOT NULL DEFAULT 0,"
					+ "phonetic_name TEXT,"
					+ "phonetic_name_style TEXT,"
					+ "sort_key TEXT COLLATE PHONEBOOK,"
					+ "sort_key_alt TEXT COLLATE PHONEBOOK,"
					+ "name_verified INTEGER NOT NULL DEFAULT 0," +
					// determine whether the contact is visible or not
					"contact_in_visible_group INTEGER NOT NULL DEFAULT 0,"
					+ "sync1 TEXT, " + "sync2 TEXT, " + "sync3 TEXT, "
					+ "sync4 TEXT )");

			// create the data table
			db.execSQL("CREATE TABLE data ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "mimetype STRING DEFAULT NULL,"
					+ "raw_contact_id INTEGER REFERENCES raw_contacts(_id) NOT NULL,"
					+ "is_primary INTEGER NOT NULL DEFAULT 0,"
					+ "is_super_primary INTEGER NOT NULL DEFAULT 0,"
					+ "data_version INTEGER NOT NULL DEFAULT 0," + "data1 TEXT,"
					+ "data2 TEXT," + "data3 TEXT," + "data4 TEXT,"
					+ "data5 TEXT," + "data6 TEXT," + "data7 TEXT,"
					+ "data8 TEXT," + "data9 TEXT," + "data10 TEXT,"
					+ "data11 TEXT," + "data12 TEXT," + "data13 TEXT,"
					+ "data14 TEXT," + "data15 TEXT," + "data_sync1 TEXT, "
					+ "data_sync2 TEXT, " + "data_sync3 TEXT, "
					+ "data_sync4 TEXT" + ")");

			// create the groups table
			db.execSQL("CREATE TABLE groups ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "account_name STRING DEFAULT NULL, "
					+ "account_type STRING DEFAULT NULL, "
					+ "sourceid TEXT,"
					+ "version INTEGER NOT NULL DEFAULT 1,"
					+ "dirty INTEGER NOT NULL DEFAULT 0,"
					+ "title TEXT,"
					+ "title_res INTEGER,"
					+ "notes TEXT,"
					+ "system_id TEXT,"
					+ "deleted INTEGER NOT NULL DEFAULT 0,"
					+ "group_visible INTEGER NOT NULL DEFAULT 0,"
					+ "should_sync INTEGER NOT NULL DEFAULT 1,"
					+ "sync1 TEXT, "
					+ "sync2 TEXT, "
					+ "sync3 TEXT, "
					+ "sync4 TEXT" + ")");

			// DATABASE CREATION END ==============================
		}

		/*
		 * (non-Javadoc) this method will be called when the version of the
		 * database is updated
		 * 
		 * @see
		 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database
		 * .sqlite.SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
