/*
 * Records deleted items by guid and type, either at once through a ContentResolver or by adding an
 * insert to a caller-owned batch. It also reads back the gc_id values recorded for one account and
 * type as a lookup map.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.teldemex.isharesync.domain.DeletedGuid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeletedGuidDao {
	public static boolean insertGuid(ContentResolver resolver, int type, String guid) {
		ContentValues values = new ContentValues();
		values.put("guid", guid);
		values.put("type", type);

		// A null row URI from the provider is the only failure signal, and the boolean mirrors it.
		Uri rowUri = resolver.insert(DeletedGuid.DeletedGuidCol.CONTENT_URI, values);

		if (rowUri == null)
			return false;
		else
			return true;
	}

	public static void insertGuid(ArrayList<ContentProviderOperation> ops, int type, String guid) {
		ContentProviderOperation.Builder builder =
				ContentProviderOperation.newInsert(DeletedGuid.DeletedGuidCol.CONTENT_URI)
						.withValue("guid", guid)
						.withValue("type", type);
		// The insert only joins the list; nothing is written until the caller applies the batch.
		ops.add(builder.build());
	}

	public static Map<String, String> getDeletedGCIDMap(ContentResolver resolver, int google_account_id, int type) {
		Map<String, String> deletedTaskMap = new HashMap<String, String>();

		String strWhere = "type = " + type + " and google_account_id = " + google_account_id;

		String[] projection = new String[]{
				"gc_id"
		};

		Cursor cur = resolver.query(DeletedGuid.DeletedGuidCol.CONTENT_URI, projection, strWhere, null, null);

		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					String gc_id = cur.getString(cur.getColumnIndex("gc_id"));
					// Key and value are the same gc_id, so the map acts as a set and duplicate
					// rows collapse to one entry.
					deletedTaskMap.put(gc_id, gc_id);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return deletedTaskMap;
	}
}
