/*
 * Inserts and deletes links between notes and tags; NoteDao removes a note's links before saving a
 * fresh set.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import com.teldemex.isharesync.domain.NoteTag;

public class NoteTagDao {
	public static boolean saveNoteTag(ContentResolver cr, NoteTag obj) {
		 boolean isSuccess = true;
		 
		 try{
			 // On success the link id is parsed from the URI's second path segment; a null URI or
			 // any exception yields false.
			 Uri returnedUri = cr.insert(NoteTag.NoteTagCol.CONTENT_URI, setContentValue(obj));			
			 if(returnedUri == null){
				 isSuccess = false;
			 }else{
				 obj.setNote_tag_id(Integer.parseInt(returnedUri.getPathSegments().get(1)));
			 }
		 } catch (Exception e) {
			 isSuccess = false;
			 Log.e("iShareSync", e.getMessage() == null ? "" : e.getMessage());
		 }

		 return isSuccess;
	}
	
	public static boolean deleteNoteTagByNoteId(ContentResolver cr, int noteId) {
		String strWhere = "note_id = ? " ;

		// The number of deleted rows is ignored, so true is returned even when the note had no
		// links.
		cr.delete(NoteTag.NoteTagCol.CONTENT_URI, strWhere, new String[] {
				String.valueOf(noteId) });
		
		return true;
	}
	
	private static  ContentValues setContentValue(NoteTag obj) {
		ContentValues cv = new ContentValues();
		
		cv.put("note_id", obj.getNote_id());
		cv.put("tag_id", obj.getTag_id());
		
		return cv;
	}
}
