/*
 * Bean for a note_folder row, with NoteFolderCol naming its provider URIs and columns, plus a
 * noteCount that has no column constant and is filled by whoever builds the object. The deleted
 * flag is an int while the private flag is a boolean, so mapping code handles each one
 * differently.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;

/**
 * Note Folder (note_folder)
 */
public class NoteFolder {

	private int note_folder_id;
	private String name;
	private int is_deleted;
	private Date create_time;
	private Date update_time;
	private String sync_time;
	/**
	 * Starts empty rather than null; sync_time and the dates start null.
	 */
	private String guid = "";
	private int noteCount;
	private boolean is_private;

	public int getNote_folder_id() {
		return note_folder_id;
	}

	public void setNote_folder_id(int noteFolderId) {
		this.note_folder_id = noteFolderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIs_deleted() {
		return is_deleted;
	}

	public void setIs_deleted(int isDeleted) {
		this.is_deleted = isDeleted;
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

	public String getSync_time() {
		return sync_time;
	}

	public void setSync_time(String syncTime) {
		this.sync_time = syncTime;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getNoteCount() {
		return noteCount;
	}

	public void setNoteCount(int noteCount) {
		this.noteCount = noteCount;
	}

	/**
	 * The getter is isPrivate while the setter is setIs_private, so bean tools that pair accessors
	 * by name see them as two different properties.
	 */
	public boolean isPrivate() {
		return is_private;
	}

	public void setIs_private(boolean is_private) {
		this.is_private = is_private;
	}

	/**
	 * Column of Note folder entity.
	 */
	public static final class NoteFolderCol implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/note_folder");
		/**
		 * A second path on the same authority; NoteFolderCol has no column name for the count that
		 * the bean carries.
		 */
		public static final Uri CONTENT_V_NOTE_FOLDER_STAT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/v_note_folder_stat");

		public static final String NOTE_FOLDER_ID = "note_folder_id";
		public static final String NAME = "name";
		public static final String IS_DELETED = "is_deleted";
		public static final String CREATE_TIME = "create_time";
		public static final String UPDATE_TIME = "update_time";
		public static final String SYNC_TIME = "sync_time";
		public static final String GUID = "guid";
		public static final String IS_PRIVATE = "is_private";
	}
}
