/*
 * Bean for a note row plus display data: tag text, tag name, folder name and, for list grouping, a
 * group name. NoteCol names the provider URIs and the columns. Note text, guid and the tag, folder
 * and group strings default to empty strings rather than null, while the times and sync_time start
 * null. The constructors cover an empty note, a group header row, a note with only text, and a row
 * filled for display with id, text, picture and record flags and type.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;

/**
 * Note(note)
 */
public class Note {

	public static final String NOTE_IS_SORT_ASC = "isSortAsc";
	public static final String NOTE_SORT_OPTION = "sortOption";
	public static final String NOTE_SORT = "noteSort";
	
	/**
	 * The note_type value for group header rows, kept apart from the default type 0 that a new
	 * note gets.
	 */
	public static final int TYPE_GROUP = -1;
	
	public static final int SORT_BY_SUBJECT = 0;
	public static final int SORT_BY_CREATED = 1;
	public static final int SORT_BY_MODIFIED = 2;
	public static final int SORT_BY_TAG = 3;
	
	public Note() {
	}

	/**
	 * Sets only the type and group name, so a group row keeps an empty note text and id 0; pass
	 * TYPE_GROUP to get a group header.
	 */
	public Note(int type, String group) {
		note_type = type;
		groupName = group;
	}

	public Note(String note) {
		this.note = note;
	}

	/**
	 * Leaves guid, times, folder and tag fields at their defaults.
	 */
	public Note(int id, String note, boolean hasPic, boolean hasRecord, int type) {
		note_id = id;
		has_picture = hasPic;
		has_record = hasRecord;
		this.note = note;
		note_type = type;
	}

	private int note_id;
	private String note = "";
	private String guid = "";
	/**
	 * Kept as a String while the create and update times are Dates, so it is not compared as a
	 * date here.
	 */
	private String sync_time;
	private Date create_time;
	private Date update_time;
	private int note_folder_id;
	private int note_type = 0;
	private int note_to;
	private boolean has_picture = false;
	private boolean has_record = false;
	/**
	 * Named isDeleted here but stored under the is_deleted column; the getter is isDeleted() and
	 * the setter setDeleted().
	 */
	private boolean isDeleted = false;
	/**
	 * NoteCol has no column for noteTagStr, folder or groupName; tag_name maps to TAG_NAME.
	 */
	private String noteTagStr = "";
	private String tag_name = "";
	private String folder = "";
	
	// for group
	private String groupName = "";

	public int getNote_id() {
		return note_id;
	}

	public void setNote_id(int noteId) {
		this.note_id = noteId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getSync_time() {
		return sync_time;
	}

	public void setSync_time(String syncTime) {
		this.sync_time = syncTime;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date createTime) {
		this.create_time = createTime;
	}

	public Date getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Date updateTime) {
		this.update_time = updateTime;
	}

	public int getNote_folder_id() {
		return note_folder_id;
	}

	public void setNote_folder_id(int note_folder_id) {
		this.note_folder_id = note_folder_id;
	}

	public int getNote_type() {
		return note_type;
	}

	public void setNote_type(int note_type) {
		this.note_type = note_type;
	}

	public int getNote_to() {
		return note_to;
	}

	public void setNote_to(int to) {
		this.note_to = to;
	}

	public boolean isHas_picture() {
		return has_picture;
	}

	public void setHas_picture(boolean has_picture) {
		this.has_picture = has_picture;
	}

	public boolean isHas_record() {
		return has_record;
	}

	public void setHas_record(boolean has_record) {
		this.has_record = has_record;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getNoteTagStr() {
		return noteTagStr;
	}

	public void setNoteTagStr(String noteTagStr) {
		this.noteTagStr = noteTagStr;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	/**
	 * Column of Note entity.
	 */
	public static final class NoteCol implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/note");
		/**
		 * Same authority as CONTENT_URI, differing only in the path segment.
		 */
		public static final Uri CONTENT_URI_NOTE_TAG_SORT = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/v_note_tag_sort");		
		public static final Uri CONTENT_URI_CHANGED = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/note_changed");

		public static final String NOTE_ID = "note_id";
		public static final String NOTE = "note";
		public static final String GUID = "guid";
		public static final String SYNC_TIME = "sync_time";
		public static final String CREATE_TIME = "create_time";
		public static final String UPDATE_TIME = "update_time";
		public static final String NOTE_FOLDER_ID = "note_folder_id";
		public static final String NOTE_TYPE = "note_type";
		public static final String NOTE_TO = "note_to";
		public static final String HAS_PICTURE = "has_picture";
		public static final String HAS_RECORD = "has_record";
		public static final String IS_DELETED = "is_deleted";
		public static final String TAG_NAME = "tag_name";
	}
}
