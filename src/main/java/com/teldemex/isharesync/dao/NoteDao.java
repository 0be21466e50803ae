/*
 * Static helpers that read, count, save and delete notes through a ContentResolver, and keep each
 * note's tag links in step with its comma- or semicolon-separated tag string. getNotes and
 * countNotes take the same where clause and sort option, so a caller can count the rows and then
 * page through them; sort option 3 switches both to the note-tag URI. saveNote inserts or updates
 * the note row, gives a new note its guid once the id is known, and rebuilds its tag links through
 * TagDao and NoteTagDao. Successful edits and deletes broadcast the widget refresh action.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.NoteTag;
import com.teldemex.isharesync.domain.Tag;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class NoteDao {
	/**
	 * Counts the rows getNotes pages through: with sort option 3 one row per note and tag.
	 * Returns 0 when the cursor is null or holds no row.
	 */
	public static int countNotes(ContentResolver cr, String strWhere, String[] selectionArgs, int sortOption) {
		int noteCount = 0;
		String[] strColumns = { "count(*) as note_count" };

		// Sort option 3 counts over the same note-tag URI getNotes uses, so the count matches the
		// rows it pages through.
		Cursor cur = cr.query(sortOption == 3 ? Note.NoteCol.CONTENT_URI_NOTE_TAG_SORT : Note.NoteCol.CONTENT_URI, strColumns, strWhere, selectionArgs, null);
		if (cur == null) {
			noteCount = 0;
		} else {
			if (cur.moveToFirst()) {
				noteCount = cur.getInt(cur.getColumnIndex("note_count"));
			}
			cur.close();
		}

		return noteCount;
	}

	public static ArrayList<Note> getNotes(ContentResolver cr, String strWhere, String[] selectionArgs, String strOrderBy, String strLimit, int sortOption) {
		ArrayList<Note> items = null;
		
		LogUtil.log("iShareSync", Log.DEBUG, "strWhere + strSort + strLimit: " + strWhere + strOrderBy + strLimit);

		Cursor cur = null;
		// sort option 3 sorts by tag
		if(sortOption == 3){
			// No separator or LIMIT keyword is added here, so strLimit must carry its own: order
			// "update_time desc" plus " limit 20" becomes the sort argument "update_time desc
			// limit 20".
			cur = cr.query(Note.NoteCol.CONTENT_URI_NOTE_TAG_SORT, null, strWhere, selectionArgs, strOrderBy + strLimit);
		}else{
			cur = cr.query(Note.NoteCol.CONTENT_URI, null, strWhere, selectionArgs, strOrderBy + strLimit);
		}

		try {
			// getNotesFromCursor closes the cursor; on ParseException the caller gets an empty
			// list rather than null.
			items = getNotesFromCursor(cur);
		} catch (ParseException e) {
			e.printStackTrace();
			items = new ArrayList<Note>(0);
		}

		return items;
	}
	
	public static Note getNote(ContentResolver cr, int id) {
		Note obj = null;
		
		// Rows whose is_deleted is not 0 are excluded, so a soft-deleted note comes back as null.
		String strWhere = "note_id = ?  and is_deleted = ? ";
		String[] selectionArgs = new String[] {
				String.valueOf(id), String.valueOf(0) 
		};
		
		Cursor cur = cr.query(Note.NoteCol.CONTENT_URI, null, strWhere, selectionArgs, null);
		if (cur != null) {
			// An empty result is closed here and leaves obj null.
			if(cur.getCount() == 0){
				cur.close();
			}else{
				obj = new Note();
				if (cur.moveToFirst()) {
					setObjFromCur(cur, obj);
					// The tag string is loaded separately through TagDao, keyed by the id just
					// read from the row.
					obj.setNoteTagStr(TagDao.getAllTagesStr4Note(cr, obj.getNote_id()));
				}
				cur.close();
				// A non-positive id is treated as not found.
				if(obj.getNote_id() <= 0){
					obj = null;
				}
			}
		}

		return obj;
	}

	public static boolean saveNote(Context context, ContentResolver cr, Note obj) {
		boolean isSuccess = true;

		try {
			boolean isEdit = false;

			// Id 0 marks a new note.
			if (obj.getNote_id() == 0) {
				Uri returnedUri = cr.insert(Note.NoteCol.CONTENT_URI,  setContentValue(isEdit, obj));
				if (returnedUri == null) {
					return false;
				}
				obj.setNote_id(Integer.parseInt(returnedUri.getPathSegments().get(1)));
				// The guid is built from the id, so it can only be written in a second update
				// after the insert.
				updateGuid(context, cr, obj);
			} else {
				isEdit = true;
				int affectedRowNum = cr.update(Note.NoteCol.CONTENT_URI, setContentValue(isEdit, obj), "note_id = ? ", new String[] { String.valueOf(obj.getNote_id()) });
				// No matching row means failure, and the tag links are left untouched.
				if(affectedRowNum == 0){
					return false;
				}
				// The old links are removed first so the loop below replaces them instead of
				// adding duplicates; an empty tag string then leaves the note untagged.
				NoteTagDao.deleteNoteTagByNoteId(cr, obj.getNote_id());
			}

			//add tags
			if(!"".equals(obj.getNoteTagStr())){
				// "work; home,work" splits into "work", " home" and "work"; trimming drops blanks
				// and the map skips repeats, so one link each for work and home is saved.
				String[] tages = obj.getNoteTagStr().split(",|;");
				if (tages != null) {
					Tag tag = null;
					NoteTag noteTag = null;
					HashMap<String, String> hmap = new HashMap<String, String>();
					for (int i = 0; i < tages.length; i++) {
						if(!"".equals(tages[i].trim())){
							String tagName = tages[i].trim();
							if (!hmap.containsKey(tagName)) {
								hmap.put(tagName, tagName);

								tag = TagDao.getTag(cr, tagName);
								// A tag not found by name is created through TagDao.saveTag before
								// its id is used for the link.
								if (tag == null) {
									tag = new Tag();
									tag.setName(tagName);
									TagDao.saveTag(cr, tag);
								}

								noteTag = new NoteTag();
								noteTag.setNote_id(obj.getNote_id());
								noteTag.setTag_id(tag.getTag_id());
								NoteTagDao.saveNoteTag(cr, noteTag);
							}
						}
					}
				}
			}
			
			// Only edits broadcast here; a new note does not notify the widget.
			if(isEdit){
				//send broadcast to refresh widget
				notifyWidgetChange(context);
			}
		} catch (Exception e) {
			// Any exception, including one after the insert, yields false; rows already written
			// are not undone here.
			isSuccess = false;
			
			Log.e("iShareSync", e.getMessage() == null ? "" : e.getMessage());
		}

		return isSuccess;
	}

	/**
	 * The row and its tag links are deleted outright. Only a note that was synced (sync_time set)
	 * leaves its guid behind as type 5. The widget is told only when a row went.
	 */
	public static boolean deleteNote(Context context, ContentResolver cr, Note obj) {
		boolean isSuccess = true;

		// Deletes by id alone, whatever the is_deleted flag, using the sync_time and guid carried
		// on the passed note.
		int affectedRowNum = cr.delete(Note.NoteCol.CONTENT_URI, "note_id = ? ", new String[] { String.valueOf(obj.getNote_id()) });
		if(affectedRowNum > 0){
			NoteTagDao.deleteNoteTagByNoteId(cr, obj.getNote_id());
			if(obj.getSync_time() != null){
				DeletedGuidDao.insertGuid(cr, 5, obj.getGuid());
			}
		}
		isSuccess = affectedRowNum > 0 ? true : false;
		
		if(isSuccess){
			//send broadcast notifyWidgetChange
			notifyWidgetChange(context);
		}

		return isSuccess;
	}

	/**
	 * Each row becomes a new Note; a null cursor gives an empty list, and the cursor is closed
	 * either way.
	 */
	private static ArrayList<Note> getNotesFromCursor(Cursor cur) throws ParseException {
		ArrayList<Note> result = new ArrayList<Note>();

		if (cur != null) {
			if (cur.moveToFirst()) {
				Note tempNote = null;

				do {
					tempNote = new Note();
					setObjFromCur(cur, tempNote);
					
					result.add(tempNote);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		return result;
	}

	private static void setObjFromCur(Cursor cur, Note obj) {
		obj.setNote_id(cur.getInt(cur.getColumnIndex("note_id")));
		obj.setNote_folder_id(cur.getInt(cur.getColumnIndex("note_folder_id")));
		obj.setNote(cur.getString(cur.getColumnIndex("note")));
		obj.setSync_time(cur.getString(cur.getColumnIndex("sync_time")));
		obj.setGuid(cur.getString(cur.getColumnIndex("guid")));
		// tag_name exists only on the tag-sort URI; getColumnIndex returns -1 elsewhere, so the
		// field is skipped, and a null name becomes "".
		if(cur.getColumnIndex("tag_name") > 0){
			String tagName = cur.getString(cur.getColumnIndex("tag_name"));
			tagName = tagName == null ? "" : tagName;
			obj.setTag_name(tagName);
		}
		
		try {
			// A bad date is only printed, leaving that time field and any after it unset.
			obj.setCreate_time(DateUtil.dateTimeFormater.parse(cur.getString(cur.getColumnIndex("create_time"))));
			obj.setUpdate_time(DateUtil.dateTimeFormater.parse(cur.getString(cur.getColumnIndex("update_time"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * create_time is written only on insert, so edits keep the original creation time while
	 * update_time is refreshed on each save.
	 */
	private static ContentValues setContentValue(boolean isEdit, Note obj) {
		String currenttime = DateUtil.getCurrentTimeStr();

		ContentValues cv = new ContentValues();
		cv.put("note", obj.getNote());
		cv.put("note_folder_id", obj.getNote_folder_id());
		cv.put("note_type", obj.getNote_type());

		if (!isEdit) {
			cv.put("create_time", currenttime);
		}

		cv.put("update_time", currenttime);

		return cv;
	}

	private static void updateGuid(Context context, ContentResolver cr, Note obj) {
		obj.setGuid(ShareSyncUtil.generateGUID(context, obj.getNote_id()));
		ContentValues cv = new ContentValues();
		cv.put("guid", obj.getGuid());
		String strWhere = "note_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(obj.getNote_id()) };
		cr.update(Note.NoteCol.CONTENT_URI, cv, strWhere, selectionArgs);
	}

	private static void notifyWidgetChange(Context context){
		LogUtil.log("iShareSync", Log.DEBUG, "send ActionReceiverCurrentNote notify");
		
		// The broadcast action string comes from the noteRefreshWidget resource.
		Intent intent = new Intent(context.getString(R.string.noteRefreshWidget));
    	context.sendBroadcast(intent);
	}
}
