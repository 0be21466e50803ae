/*
 * Bean for a note_tag row linking one note_id to one tag_id, with NoteTagCol giving the provider
 * URI and column names. A note with several tags needs one such row per tag.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Note Tag(note_tag)
 */
public class NoteTag {

	private int note_tag_id;
	private int note_id;
	private int tag_id;

	public int getNote_tag_id() {
		return note_tag_id;
	}

	public void setNote_tag_id(int note_tag_id) {
		this.note_tag_id = note_tag_id;
	}

	public int getNote_id() {
		return note_id;
	}

	public void setNote_id(int note_id) {
		this.note_id = note_id;
	}

	public int getTag_id() {
		return tag_id;
	}

	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}

	/**
	 * Column of Note tag entity.
	 */
	public static final class NoteTagCol implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/note_tag");

		public static final String NOTE_ID = "note_id";
		public static final String TAG_ID = "tag_id";
		/**
		 * Listed after the two link columns, but it names the row's own id field.
		 */
		public static final String NOTE_TAG_ID = "note_tag_id";
	}
}
