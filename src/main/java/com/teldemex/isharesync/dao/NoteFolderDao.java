/*
 * Static helpers that list, read, save and delete note folders through a ContentResolver. Listing
 * reads the folder-statistics view, which supplies each folder's note count, while single reads
 * and writes use the folder table. saveNoteFolder rejects a name another folder already has, then
 * inserts or updates and gives a new folder a guid from its id. deleteNoteFolder gathers every
 * change to notes, tag links, the folder and deleted guids into one list applied with applyBatch,
 * then broadcasts the widget refresh action. Folder 1 is the default: listed first and never
 * deleted.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.domain.DeletedGuid;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.NoteFolder;
import com.teldemex.isharesync.domain.NoteTag;
import com.teldemex.isharesync.exception.NoteFolderExistsException;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.text.ParseException;
import java.util.ArrayList;

public class NoteFolderDao {
	public static int countNoteFolder(ContentResolver cr) {
		int recordCount = 0;

		String[] strColumns = { "count(*) as row_count" };
		// A null is_deleted counts as not deleted, matching the filter in getAllNoteFoders and
		// getNoteFolder.
		String strWhere = "is_deleted = ?  or is_deleted is null";
		String[] selectionArgs = new String[] { String.valueOf(0) };

		Cursor cur = cr.query(NoteFolder.NoteFolderCol.CONTENT_URI, strColumns, strWhere, selectionArgs, null);

		if (cur == null) {
			recordCount = 0;
		} else {
			if (cur.moveToFirst()) {
				// No row leaves the count at 0.
				recordCount = cur.getInt(cur.getColumnIndex("row_count"));
			}
			cur.close();
		}

		return recordCount;
	}

	public static ArrayList<NoteFolder> getAllNoteFoders(ContentResolver cr) {
		ArrayList<NoteFolder> noteFolders = new ArrayList<NoteFolder>();
		
		String strWhere = "is_deleted = ?  or is_deleted is null";
		String[] selectionArgs = new String[] { String.valueOf(0) };

		// Sorting on lower(name) orders folders without regard to case; folder 1 is then moved to
		// the front below.
		Cursor cur = cr.query(NoteFolder.NoteFolderCol.CONTENT_V_NOTE_FOLDER_STAT_URI, null, strWhere, selectionArgs, " lower(name)");
		if (cur != null) {
			if (cur.moveToFirst()) {
				try{
					// A ParseException on any date ends the loop silently, returning only the
					// folders read before it.
					do{
						NoteFolder temp = new NoteFolder();
						
						temp.setNote_folder_id(cur.getInt(cur.getColumnIndex("note_folder_id")));
						
						temp.setName(cur.getString(cur.getColumnIndex("name")));
						temp.setSync_time(cur.getString(cur.getColumnIndex("sync_time")));
						
						temp.setIs_deleted(cur.getInt(cur.getColumnIndex("is_deleted")));
						temp.setCreate_time(DateUtil.dateTimeFormater.parse(cur.getString(cur.getColumnIndex("create_time"))));
						temp.setUpdate_time(DateUtil.dateTimeFormater.parse(cur.getString(cur.getColumnIndex("update_time"))));
						temp.setSync_time(cur.getString(cur.getColumnIndex("sync_time")));
						
						temp.setNoteCount(cur.getInt(cur.getColumnIndex("note_count")));
						// is_private is stored as an integer; any nonzero value reads as true.
						temp.setIs_private(cur.getInt(cur.getColumnIndex("is_private")) == 0 ? false : true);
						
						//always keep the default note folder first
						if(temp.getNote_folder_id() == 1){
							noteFolders.add(0, temp);
						}else{
							noteFolders.add(temp);
						}
					}while(cur.moveToNext());
				}catch(ParseException pe){}
			}

			cur.close();
		}

		return noteFolders;
	}
	
	public static NoteFolder getNoteFolder(ContentResolver cr, int id) {
		NoteFolder obj = null;
		
		String strWhere = "note_folder_id = ? and (is_deleted = ?  or is_deleted is null)";
		String[] selectionArgs = new String[] {
				String.valueOf(id), String.valueOf(0) 
		};
		
		Cursor cur = cr.query(NoteFolder.NoteFolderCol.CONTENT_URI, null, strWhere, selectionArgs, null);
		if (cur != null) {
			// obj only takes values when a row matched; the id check below turns a non-positive id
			// into null.
			obj = new NoteFolder();
			if (cur.moveToFirst()) {
				setObjFromCur(cur, obj);
			}
			cur.close();
			
			if(obj.getNote_folder_id() <= 0){
				obj = null;
			}
		}

		return obj;
	}
	
	/**
	 * Fills id, name, guid and privacy; deleteNoteFolder reads the guid from here.
	 */
	private static  void setObjFromCur(Cursor cur, NoteFolder obj) {
		obj.setNote_folder_id(cur.getInt(cur.getColumnIndex("note_folder_id")));
		obj.setName(cur.getString(cur.getColumnIndex("name")));
		obj.setGuid(cur.getString(cur.getColumnIndex("guid")));
		obj.setIs_private(cur.getInt(cur.getColumnIndex("is_private")) == 0 ? false : true);
	}

	/**
	 * Synced notes in the folder are marked is_deleted=1 and unsynced ones are removed with their
	 * tag links. Folder 1
	 * itself is kept, though its notes are still cleared. Any other folder is deleted, and if it
	 * was synced its guid is recorded as type 4.
	 */
	public static void deleteNoteFolder(Context context, ContentResolver cr, NoteFolder noteFolder) {
		if(noteFolder != null){
			String noteFolderId = String.valueOf(noteFolder.getNote_folder_id());
			final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			// Operations run in list order, so the tag-link delete must stay before the note
			// delete: its subquery selects ids from the note table, and after the notes are gone
			// it would match nothing and leave the links behind.
			operations.add(ContentProviderOperation.newUpdate(Note.NoteCol.CONTENT_URI)
			   .withSelection("note_folder_id = ? and sync_time is not null ", new String[] { noteFolderId })
			   .withValue("is_deleted", Integer.valueOf(1))
			   .build());
			operations.add(ContentProviderOperation.newDelete(NoteTag.NoteTagCol.CONTENT_URI)
			   .withSelection("note_id in (select note_id from note where note_folder_id = ? and sync_time is null) ", new String[] { noteFolderId })
			   .build());
			operations.add(ContentProviderOperation.newDelete(Note.NoteCol.CONTENT_URI)
			   .withSelection("note_folder_id = ? and sync_time is null ", new String[] { noteFolderId })
			   .build());
			// Folder 1 is never removed, though its notes are handled above like any other
			// folder's.
			if(noteFolder.getNote_folder_id() != 1){
				operations.add(ContentProviderOperation.newDelete(NoteFolder.NoteFolderCol.CONTENT_URI)
			   .withSelection("note_folder_id= ? ", new String[] { noteFolderId })
			   .build());
				if(noteFolder.getSync_time() != null){
					// List rows come from v_note_folder_stat, which has no guid column, so the guid is
					// read from the folder row itself.
					operations.add(ContentProviderOperation.newInsert(DeletedGuid.DeletedGuidCol.CONTENT_URI)
						   .withValue("guid", getNoteFolder(cr, noteFolder.getNote_folder_id()).getGuid())
						   .withValue("type", Integer.valueOf(4))
						   .build());
				}
			}
			if (operations.size() > 0) {
				try {
					// The authority string must match the provider behind these URIs; on any
					// exception the batch's failure is logged and the widget is not notified.
					cr.applyBatch("com.teldemex.isharesync.dao.DBProvider", operations);
					
					//send broadcast notifyWidgetChange
					notifyWidgetChange(context);
				} catch (Exception e) {
					FileUtil.writeLogFile(true, "NoteFolderDao->deleteNoteFolder exception.", false);
					Log.e("iShareSync", "NoteFolderDao->deleteNoteFolder exception: " + (e.getMessage() == null ? "" : e.getMessage()));
				}
			}
		}
	}
	
	public static NoteFolder saveNoteFolder(Context context, ContentResolver cr, NoteFolder obj) throws NoteFolderExistsException {
		// The name check runs before both insert and update and compares names with "=", so the
		// match is exact.
		if (isNoteFolderExists(cr, obj)) {
			throw new NoteFolderExistsException("The folder name exists.  Please try another one.");
		}
		if (obj.getNote_folder_id() == 0) {
			Uri returnedUri = cr.insert(NoteFolder.NoteFolderCol.CONTENT_URI, getContentValues(obj, true));
			if (returnedUri != null) {
				// The new id is parsed from the second path segment of the returned URI, as in
				// NoteDao; a null URI leaves the id 0 and no guid is written.
				obj.setNote_folder_id(Integer.parseInt(returnedUri.getPathSegments().get(1)));
				
				updateGuid(context, cr, obj);
			}
		} else {
			// The id is concatenated into the where clause; the update count is ignored and obj is
			// returned either way.
			cr.update(NoteFolder.NoteFolderCol.CONTENT_URI, getContentValues(obj, false), "note_folder_id = " + String.valueOf(obj.getNote_folder_id()),
					null);
		}

		return obj;
	}
	
	
	/**
	 * An existing folder excludes its own row, so folder 3 saved again as "Work" clashes only if
	 * another folder is named "Work"; rows are matched whatever their is_deleted value.
	 */
	public static boolean isNoteFolderExists(ContentResolver cr, NoteFolder noteFolder){
		String strWhere = "name = ? ";
		String[] selectionArgs = new String[] { noteFolder.getName() };
		if (noteFolder.getNote_folder_id() > 0) {
			strWhere += " and note_folder_id  != ? ";
			selectionArgs = new String[] { noteFolder.getName(), String.valueOf(noteFolder.getNote_folder_id()) };
		}

		boolean ret = false;
		Cursor cur = cr.query(NoteFolder.NoteFolderCol.CONTENT_URI, null, strWhere, selectionArgs, null);
		if (cur != null) {
			// moveToFirst is true exactly when at least one row matched.
			ret = cur.moveToFirst();

			cur.close();
		}

		return ret;
	}

	/**
	 * isSave adds create_time for inserts; name, privacy and update_time are written on every
	 * save.
	 */
	private static ContentValues getContentValues(NoteFolder noteFolder, boolean isSave) {
		ContentValues contentValues = new ContentValues();

		if (isSave) {
			contentValues.put("create_time", DateUtil.getCurrentTimeStr());
		}

		contentValues.put("name", noteFolder.getName());
		contentValues.put("is_private", noteFolder.isPrivate());
		contentValues.put("update_time", DateUtil.getCurrentTimeStr());

		return contentValues;
	}
	
	private static void updateGuid(Context context,ContentResolver cr, NoteFolder obj) {
		// The guid depends on the id, so it is set after the insert has produced one.
		obj.setGuid(ShareSyncUtil.generateGUID(context, obj.getNote_folder_id()));
		ContentValues cv = new ContentValues();
		cv.put("guid", obj.getGuid());
		String strWhere = "note_folder_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(obj.getNote_folder_id()) };
		cr.update(NoteFolder.NoteFolderCol.CONTENT_URI, cv, strWhere, selectionArgs);
	}
	
	private static void notifyWidgetChange(Context context){
		LogUtil.log("iShareSync", Log.DEBUG, "send ActionReceiverCurrentNote notify");
		
		Intent intent = new Intent(context.getString(R.string.noteRefreshWidget));
    	context.sendBroadcast(intent);
	}
}
