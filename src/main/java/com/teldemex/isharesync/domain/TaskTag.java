package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Link row joining one task_id to one tag_id in the task_tag table.
 */
public class TaskTag {
	/**
	 * task_tag_id 唯一識別號
	 */
	private int task_tag_id;

	/**
	 * task_id
	 */
	private int task_id;

	/**
	 * tag_id
	 */
	private int tag_id;

	/**
	 * @return the task_tag_id
	 */
	public int getTask_tag_id() {
		return task_tag_id;
	}

	/**
	 * @param task_tag_id the task_tag_id to set
	 */
	public void setTask_tag_id(int task_tag_id) {
		this.task_tag_id = task_tag_id;
	}

	/**
	 * @return the task_id
	 */
	public int getTask_id() {
		return task_id;
	}

	/**
	 * @param task_id the task_id to set
	 */
	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	/**
	 * @return the tag_id
	 */
	public int getTag_id() {
		return tag_id;
	}

	/**
	 * @param tag_id the tag_id to set
	 */
	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}

	/**
	 * Column names and URI for task_tag. They must match the provider's table.
	 */
	public static final class TaskTagCol implements BaseColumns {
		public final static String TASK_TAG_ID = "task_tag_id";

		public final static String TASK_ID = "task_id";

		public final static String TAG_ID = "tag_id";

		public final static Uri CONTENT_URI = Uri.parse("content://com.teldemex.isharesync.dao.DBProvider/task_tag");

	}
}
