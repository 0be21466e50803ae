/*
 * Reconciles the system contact groups with the app's own group table behind
 * ContactGroup.ContactGroupCol.CONTENT_URI. Groups are matched by a trimmed
 * "accountType_accountName_title" key, not by id. processGroupSync reads both sides, fixes stored
 * ids that differ, and deletes stored rows whose system group vanished. Stored groups that never
 * had a system group are created in the system, and system groups that are new get stored rows. It
 * returns the system-side map, including any groups it just created.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;

import com.teldemex.isharesync.domain.ContactGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactGroupDao {
	public static HashMap<String, ContactGroup> processGroupSync(
			ContentResolver contentResolver) {

		HashMap<String, ContactGroup> sysGroups = getContactGroup(
				contentResolver, ContactsContract.Groups.CONTENT_URI);
		HashMap<String, ContactGroup> iShareSyncGroups = getContactGroup(
				contentResolver, ContactGroup.ContactGroupCol.CONTENT_URI);

		ArrayList<ContactGroup> needAddGroups = new ArrayList<ContactGroup>();
		// iShareSyncGroup exist((1.1)&(1.2)&(1.3)) or not exist(1.4)
		for (String key : sysGroups.keySet()) {
			ContactGroup sysGroup = sysGroups.get(key);
			ContactGroup iShareSyncGroup = iShareSyncGroups.get(key);
			// (1.1)iShareSyncGroup exist
			if (iShareSyncGroup != null) {
				// Removing the matched key leaves only unmatched stored groups for the second
				// loop.
				iShareSyncGroups.remove(key);

				// (1.2)the two groupids are different
				if (sysGroup.getId() != iShareSyncGroup.getId()) {
					// Same account and title but a different id: the stored row is re-pointed at
					// the system group's id.
					updateiShareSyncGroupId(contentResolver, sysGroup);
				}
				// (1.3)nothing for the same group
			} else {// (1.4)iShareSyncGroup not exist
				needAddGroups.add(sysGroup);
			}
		}

		// sysGroup exist((2.1) or not exist(2.2))
		for (String key : iShareSyncGroups.keySet()) {
			ContactGroup iShareSyncGroup = iShareSyncGroups.get(key);
			// (2.1)a stored group id that no system group has any more
			if (iShareSyncGroup.getId() > 0) {
				deleteiShareSyncGroupByGroupId(contentResolver, iShareSyncGroup);
				continue;
			}

			// (2.2)sysGroup not exist
			iShareSyncGroup = addSysGroup(contentResolver, iShareSyncGroup,
					sysGroups);
			// The stored row is matched by account and title and given the id the insert just
			// returned.
			updateiShareSyncGroupId(contentResolver, iShareSyncGroup);
			key = iShareSyncGroup.getAccountType().trim() + "_"
					+ iShareSyncGroup.getAccountName().trim() + "_"
					+ iShareSyncGroup.getTitle().trim();
			sysGroups.put(key, iShareSyncGroup);

		}

		// Stored rows for brand-new system groups are inserted last, carrying the system id and
		// is_changed = 1.
		for (ContactGroup group : needAddGroups) {
			addiShareSyncGroup(contentResolver, group);
		}
		return sysGroups;
	}

	/**
	 * get all groups from either iSharesync or system
	 */
	private static HashMap<String, ContactGroup> getContactGroup(
			ContentResolver contentResolver, Uri uri) {
		// Both tables are read with the same column names and the deleted = 0 filter. Null account
		// fields become "", and keys are trimmed while the stored values are kept as read. When
		// two groups share a key, the later one in account_type order wins.
		HashMap<String, ContactGroup> contactGroupMap = new HashMap<String, ContactGroup>();
		String[] resultColumns = {"_id",
				"title",
				"account_name",
				"account_type"};
		String whereClause = Groups.DELETED + " = 0 ";
		String[] selectionArgs = null;
		String sortOrder = "account_type";
		Cursor managedCursor = contentResolver.query(uri, resultColumns,
				whereClause, selectionArgs, sortOrder);
		if (managedCursor == null) {
			return contactGroupMap;
		}

		if (managedCursor.moveToFirst()) {
			contactGroupMap = new HashMap<String, ContactGroup>();

			int idColumn = managedCursor
					.getColumnIndex("_id");
			int titleColumn = managedCursor
					.getColumnIndex("title");
			int accountNameColumn = managedCursor
					.getColumnIndex("account_name");
			int accountTypeColumn = managedCursor
					.getColumnIndex("account_type");

			do {
				ContactGroup group = new ContactGroup();
				group.setId(managedCursor.getInt(idColumn));

				// groups without a title are skipped
				String title = managedCursor.getString(titleColumn);
				if (title != null) {
					group.setTitle(title);
					String accountName = managedCursor
							.getString(accountNameColumn);
					if (accountName == null) {
						accountName = "";
					}
					group.setAccountName(accountName);
					String accountType = managedCursor
							.getString(accountTypeColumn);
					if (accountType == null) {
						accountType = "";
					}
					group.setAccountType(accountType);
					String key = group.getAccountType().trim() + "_"
							+ group.getAccountName().trim() + "_"
							+ group.getTitle().trim();
					contactGroupMap.put(key, group);
				}

			} while (managedCursor.moveToNext());
		}
		managedCursor.close();

		return contactGroupMap;
	}

	private static ContactGroup addSysGroup(ContentResolver contentResolver,
			ContactGroup iShareSyncGroup, HashMap<String, ContactGroup> sysGroups) {

		// insert system group and take the new group id
		Uri uri = Groups.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, iShareSyncGroup.getTitle());
		values.put(Groups.ACCOUNT_TYPE, iShareSyncGroup.getAccountType());
		values.put(Groups.ACCOUNT_NAME, iShareSyncGroup.getAccountName());
		Uri rowUri = contentResolver.insert(uri, values);
		// The returned row URI has the new id as its second path segment. For example,
		// ".../groups/42" has the segments "groups" and "42", giving 42.
		iShareSyncGroup.setId(Integer.parseInt(rowUri.getPathSegments().get(1)));

		return iShareSyncGroup;

	}

	private static void addiShareSyncGroup(ContentResolver contentResolver,
			ContactGroup sysGroup) {
		Uri uri = ContactGroup.ContactGroupCol.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put("_id", sysGroup.getId());
		values.put("title", sysGroup.getTitle());
		values.put("account_type",
				sysGroup.getAccountType());
		values.put("account_name",
				sysGroup.getAccountName());
		values.put("is_changed", 1);
		contentResolver.insert(uri, values);
	}

	private static void updateiShareSyncGroupId(
			ContentResolver contentResolver, ContactGroup group) {
		Uri uri = ContactGroup.ContactGroupCol.CONTENT_URI;
		String whereClause = "account_type"
				+ " = ? and " + "account_name"
				+ " = ? and " + "title" + " = ? ";
		String[] selectionArgs = {group.getAccountType(),
				group.getAccountName(), group.getTitle()};
		ContentValues values = new ContentValues();
		values.put("_id", group.getId());
		// A blank account type marks a local group. Such a row is matched when its type and name
		// are null or empty. The group's own account values are written back along with the id,
		// which normalises stored nulls.
		if (group.getAccountType().trim().equals("")) {
			values.put("account_type",
					group.getAccountType());
			values.put("account_name",
					group.getAccountName());
			whereClause = "(" + "account_type"
					+ " is null or "
					+ "account_type" + " = '' ) and ("
					+ "account_name"
					+ " is null or "
					+ "account_name" + " = '' ) and "
					+ "title" + " = ? ";
			selectionArgs = new String[]{group.getTitle()};
		}
		contentResolver.update(uri, values, whereClause, selectionArgs);

	}

	private static boolean deleteiShareSyncGroupByGroupId(
			ContentResolver contentResolver, ContactGroup group) {
		Uri uri = ContactGroup.ContactGroupCol.CONTENT_URI;
		String whereClause = "_id" + " = ? ";
		String[] selectionArgs = {String.valueOf(group.getId())};
		// The number of deleted rows is ignored, so this always returns true.
		contentResolver.delete(uri, whereClause, selectionArgs);
		return true;
	}
}
