package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Tag shared by tasks, events and notes (table tag). taskCount and noteCount have no column in
 * tag: they come from the views v_tag_with_task_count and v_tag_with_note_count. The name
 * starts empty, not null, because the tag screens trim the name of a new Tag.
 */
public class Tag {

	private int tag_id;
	private String name = "";
	private int color;
	private int taskCount;
	private int noteCount;

	public int getTag_id() {
		return tag_id;
	}

	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public int getNoteCount() {
		return noteCount;
	}

	public void setNoteCount(int noteCount) {
		this.noteCount = noteCount;
	}

	public static final class TagCol implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/tag");
		public static final Uri CONTENT_V_TAG_WITH_TASK_COUNT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/v_tag_with_task_count");
		public static final Uri CONTENT_V_TAG_WITH_NOTE_COUNT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/v_tag_with_note_count");
	}
}
