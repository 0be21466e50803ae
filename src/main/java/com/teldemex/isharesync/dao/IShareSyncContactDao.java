/*
 * Reads and writes the app's own contact tables through a ContentResolver. Most write methods do
 * not touch the data themselves: they append ContentProviderOperation entries to a list the caller
 * passes in, and the caller must apply that list as a batch. The counting and map-building methods
 * query at once and return plain values. updateContactIdAndRawContactId goes around the provider
 * and opens the database through DatabaseHelper, where it fills in missing ids by matching guids
 * inside one transaction. setInVisiableGroup keeps a stored contact count, inserting it when no
 * row exists and updating it when one does.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.teldemex.isharesync.dao.DBProvider.DatabaseHelper;
import com.teldemex.isharesync.domain.Contact;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class IShareSyncContactDao {
	/**
	 * Written only by updateContactIdAndRawContactId, which replaces it with a new helper on every
	 * call.
	 */
	private static DatabaseHelper mOpenHelper;


	/**
	 * The projection asks the provider for count(*) under the alias row_count, so the result is a
	 * single row. The method returns 0 when the cursor is null or has no rows.
	 */
	public static int countiShareSyncContacts(ContentResolver appContentResolver) {
		int rowCount = 0;
		String[] projection = new String[] { "count(*) as row_count" };
		Cursor cur = appContentResolver.query(Contact.CONTENT_URI_CONTACTS, projection, null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				rowCount = cur.getInt(cur.getColumnIndex("row_count"));
				cur.close();
			} else {
				cur.close();
			}
		}
		return rowCount;
	}

	/**
	 * Counts rows the same way as countiShareSyncContacts, but against the raw contacts URI.
	 */
	public static int countRawContacts(ContentResolver appContentResolver) {
		int rowCount = 0;
		String[] projection = new String[] { "count(*) as row_count" };
		Cursor cur = appContentResolver.query(Contact.CONTENT_URI_RAW_CONTACTS, projection, null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				rowCount = cur.getInt(cur.getColumnIndex("row_count"));
				cur.close();
			} else {
				cur.close();
			}
		}
		return rowCount;
	}

	/**
	 * Returns null when the query gives no cursor. Otherwise it returns a map, which may be empty,
	 * keyed by _id. If two rows share an _id, the later row replaces the earlier one.
	 */
	public static HashMap<Integer, Contact> getContactsToHashMap(ContentResolver appContentResolver) {
		Uri uri = Contact.CONTENT_URI_CONTACTS;
		String[] projection = { "_id",
				"display_name",
				"photo_id" };
		Cursor cursor = appContentResolver.query(uri, projection, null, null, null);
		HashMap<Integer, Contact> contactMap = null;
        if (cursor != null) {
        	int count = cursor.getCount();
        	// The map's initial capacity is set from the row count, which avoids rehashing while
        	// the rows are added.
        	contactMap = new HashMap<Integer, Contact>(count);

            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(0);
                    String disName = cursor.getString(1);
                    // A null display name is stored as an empty string, so callers can compare
                    // names without a null check.
                    if(disName == null){
                    	disName = "";
                    }
                    int photoId = cursor.getInt(2);

                    Contact contact = new Contact(id, photoId, disName);
                    contactMap.put(Integer.valueOf(id), contact);
                } while (cursor.moveToNext());

                // This log line is written only when at least one row was read.
                LogUtil.log("iShareSync", Log.DEBUG,
                		"get Contacts add to hashmap end:" + DateUtil.getCurrentTimeStr());
            }

            cursor.close();
        }
		return contactMap;
	}

	public static void addContact(Context ctx, ContentResolver appContentResolver, Contact iContact,
			ArrayList<ContentProviderOperation> ops) {
		// The guid is derived from the context and the contact id, then stored with the new row so
		// that raw contacts and data rows can later be linked to it by guid.
		String contactGId = ShareSyncUtil.generateGUID(ctx, iContact.getId());
		// The insert is only queued. It sets an explicit _id taken from the Contact instead of
		// letting the provider assign one.
		ops.add(ContentProviderOperation.newInsert(
				Contact.CONTENT_URI_CONTACTS)
				.withValue("_id", iContact.getId())
				.withValue("display_name", iContact.getDisplayName())
				.withValue("photo_id", iContact.getPhotoId())
				.withValue("guid", contactGId)
				.build());
	}

	/**
	 * Queues an update matched on _id that changes display_name and photo_id. The guid is left as
	 * it is.
	 */
	public static void updateContact(ContentResolver appContentResolver, Contact iContact,
			ArrayList<ContentProviderOperation> ops) {
		// Update existing displayname
		ops.add(ContentProviderOperation.newUpdate(
				Contact.CONTENT_URI_CONTACTS)
				.withSelection("_id = ?", new String[]{String.valueOf(iContact.getId())})
				.withValue("display_name", iContact.getDisplayName())
				.withValue("photo_id", iContact.getPhotoId())
				.build());
	}

	/**
	 * Queues the delete. Nothing is removed until the caller applies the list.
	 */
	public static void deleteContact(ContentResolver appContentResolver, int contactId,
			ArrayList<ContentProviderOperation> ops) {
		ops.add(ContentProviderOperation.newDelete(
				Contact.CONTENT_URI_CONTACTS)
				.withSelection("_id = ?", new String[]{String.valueOf(contactId)})
				.build());
	}

	/**
	 * Despite its name, contactId is used as a raw contact id here: it matches raw contacts by _id
	 * and data rows by raw_contact_id.
	 */
	public static void deleteRawContact(ContentResolver appContentResolver, int contactId,
			ArrayList<ContentProviderOperation> ops) {

		ops.add(ContentProviderOperation.newDelete(
				Contact.CONTENT_URI_RAW_CONTACTS)
				.withSelection("_id = ?", new String[]{String.valueOf(contactId)})
				.build());

		// Queued after the raw contact delete, so when the batch runs, the data rows of that raw
		// contact go in the same pass.
		ops.add(ContentProviderOperation.newDelete(
				Contact.CONTENT_URI_DATA)
				.withSelection("raw_contact_id = ?", new String[]{String.valueOf(contactId)})
				.build());
	}

	/**
	 * Update Raw Contact ID in source raw contact ID field.
	 */
	public static void updateContactId(ArrayList<ContentProviderOperation> ops,	Contact contact,
			ContentResolver appContentResolver) {

		// not care about outlook_new_data
		ops.add(ContentProviderOperation.newUpdate(
				Contact.CONTENT_URI_RAW_CONTACTS)
				.withSelection("guid = ? "
						, new String[]{contact.getGuid()})
				.withValue("_id", contact.getRawContactId())
				.withValue("contact_id", contact.getId())
				.build());
	}

	/**
	 * Counts the existing rows first. If there are none, it inserts a row holding contact_count;
	 * if there are some, it updates them. For example, the first call finds 0 rows and inserts,
	 * and each later call updates. It returns true when the insert returned a URI or the update
	 * changed at least one row.
	 */
	public static boolean setInVisiableGroup(Context context, int contactCount) {
		boolean result = false;

		int rowCount = 0;
		Cursor cursor = context.getContentResolver().query(
				Contact.CONTENT_URI_CONTACT_IN_VISIABLE_GROUP, null, null,
				null, null);
		// A null cursor leaves rowCount at 0, which sends the call down the insert path.
		if (cursor != null) {
			rowCount = cursor.getCount();
			cursor.close();
		}

		ContentValues values = new ContentValues();
		values.put("contact_count", contactCount);
		if (rowCount == 0) {
			Uri iUpdatedItem = context.getContentResolver().insert(Contact.CONTENT_URI_CONTACT_IN_VISIABLE_GROUP,
					values);
			if (iUpdatedItem != null) {
				result = true;
			}

		} else {
			// With a null selection the update applies to every row at this URI.
			int iUpdatedRow = context.getContentResolver().update(
					Contact.CONTENT_URI_CONTACT_IN_VISIABLE_GROUP, values,
					null, null);
			if (iUpdatedRow > 0) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Update contact version in raw contacts table.
	 */
	public static void updateContactVersion(ArrayList<ContentProviderOperation> ops,Contact contact,ContentResolver appContentResolver) {
		// Matches the raw contact by its raw contact id, then writes version, moffice_version and
		// display_name. outlook_new_data is left unchanged.
		ops.add(ContentProviderOperation.newUpdate(
				Contact.CONTENT_URI_RAW_CONTACTS)
				.withSelection("_id = ? "
						, new String[]{String.valueOf(contact.getRawContactId())})
				.withValue("version", contact.getVersion())
				.withValue("moffice_version", contact.getmOfficeVersion())
				.withValue("display_name", contact.getDisplayName())
				.build());
	}

	/**
	 * This overload is told apart only by parameter order. It writes version and display_name,
	 * clears outlook_new_data to 0, and does not touch moffice_version.
	 */
	public static void updateContactVersion(ArrayList<ContentProviderOperation> ops,
			ContentResolver appContentResolver, Contact c) {
		ops.add(ContentProviderOperation.newUpdate(
				Contact.CONTENT_URI_RAW_CONTACTS)
				.withSelection("_id = ? "
						, new String[]{String.valueOf(c.getRawContactId())})
				.withValue("version", c.getVersion())
				.withValue("display_name", c.getDisplayName())
				.withValue("outlook_new_data", 0)// reset outlook_new_data flag
				.build());
	}

	/**
	 * Fills in missing contact ids and raw contact ids by matching guids.
	 */
	public static void updateContactIdAndRawContactId(Context ctx) {
		// A new helper is built on every call and saved in the static field before a writable
		// database is opened.
		mOpenHelper = new DatabaseHelper(ctx);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		Calendar startCal = Calendar.getInstance();

		// Both updates share one transaction, so they commit together.
		db.beginTransaction();
		// Fills a missing contact _id (0 or null) with the contact_id of the raw contact that has
		// the same guid. If no raw contact has that guid, the subquery returns NULL.
		db.execSQL("update contact_contacts set _id = (select contact_id from contact_raw_contacts where guid = contact_contacts.guid) "
		+" where _id = 0 or _id is null;");
		// Touches only data rows flagged outlook_new_data = 1 whose raw_contact_id is missing, and
		// copies in the _id of the raw contact with the matching guid.
		db.execSQL("update contact_data set raw_contact_id = (select _id from contact_raw_contacts where guid = contact_data.guid) where outlook_new_data = 1"
		+" and (raw_contact_id = 0 or raw_contact_id is null);");

		// Marking the transaction successful before endTransaction is what makes the two updates
		// commit; without it they would be rolled back.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

		Calendar endCal = Calendar.getInstance();
		// The elapsed time in milliseconds is sent both to the debug log and to the log file.
		long used = endCal.getTimeInMillis() - startCal.getTimeInMillis();
		LogUtil.log("iShareSync", Log.DEBUG, "updateContactIdAndRawContactId used: " + used);
		FileUtil.writeLogFile(true, "updateContactIdAndRawContactId used: " + used, false);
	}
}
