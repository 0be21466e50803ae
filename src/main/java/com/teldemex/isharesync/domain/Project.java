/*
 * Bean for a project row with a name, a guid and a taskCount that ProjectCol has no column for.
 * ProjectCol also gives a second URI whose path mentions a task count.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

public class Project {
	/**
	 * Sets name to empty so a new project starts with an empty name rather than null; project_id
	 * is 0 either way.
	 */
	public Project() {
		name = "";
		project_id = 0;
	}

	/**
	 * Leaves project_id at 0 from the field default and guid empty.
	 */
	public Project(String name) {

		this.name = name;
	}

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private int project_id;
	private String name;

	/**
	 * Defaults to empty, not null, like the guid fields in the other beans.
	 */
	private String guid = "";

	private int taskCount;

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	/**
	 * Column of project entity.
	 * 
	 */
	public static final class ProjectCol implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/project");
		public static final Uri CONTENT_V_PROJECT_WITH_TASK_COUNT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/v_project_with_task_count");
		public static final String PROJECT_ID = "project_id";
		public static final String NAME = "name";
		public static final String CREATE_TIME = "create_time";
		public static final String UPDATE_TIME = "update_time";
		public static final String SYNC_TIME = "sync_time";
		public static final String GUID = "guid";

	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

}
