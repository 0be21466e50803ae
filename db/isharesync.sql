-- Base schema of res/raw/isharesync, the database that DBProvider.DatabaseHelper copies into place.
-- It is shipped at user_version 1, so DatabaseHelper.onUpgrade runs every step from 1 to 2 up to
-- 15 to 16 and builds the rest: indexes, contact_contacts, contact_accounts, contact_sync,
-- contact_groups, contact_in_visible_group, event_exception, native_*, the v_event/v_task views
-- and the columns added by alter table. What stays here is what no step creates, plus the
-- version 1 objects that the steps drop without "if exists".
-- The build makes the binary with: sqlite3 target/generated-res/raw/isharesync < db/isharesync.sql

PRAGMA user_version = 1;

CREATE TABLE task (task_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, priority INTEGER DEFAULT 0,
	start_time DATETIME, start_time_type INTEGER DEFAULT 0, end_time DATETIME, end_time_type INTEGER DEFAULT 0,
	remind_time DATETIME, subject VARCHAR, project_id INTEGER DEFAULT 0, todo_type INTEGER DEFAULT 0,
	email VARCHAR, phone_number VARCHAR, mail_cc VARCHAR, location VARCHAR, description TEXT, guid VARCHAR,
	repeat INTEGER DEFAULT 0, repeat_interval INTEGER DEFAULT 0, repeat_end_time DATETIME,
	is_all_day INTEGER DEFAULT 0, is_deleted INTEGER DEFAULT 0, sync_time DATETIME, create_time DATETIME,
	update_time DATETIME, status INTEGER DEFAULT 0, type INTEGER DEFAULT 2,
	reminder_minutes_before_start INTEGER DEFAULT 0, stared INTEGER DEFAULT 0, generate_repeat_to DATETIME,
	calendar_id INTEGER DEFAULT 0, remind_event INTEGER DEFAULT 0);

CREATE TABLE project (project_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR,
	create_time DATETIME, update_time DATETIME, sync_time DATETIME, guid VARCHAR);

CREATE TABLE tag (tag_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR,
	create_time DATETIME, update_time DATETIME);

CREATE TABLE task_tag (task_tag_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, task_id INTEGER, tag_id INTEGER);

CREATE TABLE recurrence (recurrence_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, task_id INTEGER,
	day_of_week_mask INTEGER DEFAULT 0, day_of_month INTEGER DEFAULT 0, month_of_year INTEGER DEFAULT 0,
	instance INTEGER DEFAULT 0, occurrences INTEGER DEFAULT 0, regenerate INTEGER DEFAULT 0,
	end_type INTEGER DEFAULT 0);

CREATE TABLE calendar (calendar_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, guid VARCHAR, name VARCHAR,
	color INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, is_default INTEGER DEFAULT 0, system INTEGER DEFAULT 0,
	sync_with_google INTEGER DEFAULT 0, sync_with_outlook INTEGER DEFAULT 0, update_time DATETIME,
	sync_time DATETIME, create_time DATETIME);

-- year and month are written as text ("2013", "03") and compared as numbers, so they are INTEGER.
CREATE TABLE calendar_task (calendar_task_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, task_id INTEGER,
	type INTEGER, actual_start_time DATETIME, actual_end_time DATETIME, actual_remind_time DATETIME,
	year INTEGER, month INTEGER);
CREATE INDEX calendar_task_type_index ON calendar_task (type);
CREATE INDEX calendar_task_year_month_index ON calendar_task (year, month);

CREATE TABLE note (note_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, note TEXT, guid VARCHAR,
	sync_time DATETIME, create_time DATETIME, update_time DATETIME, note_folder_id INTEGER DEFAULT 1,
	note_type INTEGER DEFAULT 0, note_to VARCHAR, has_picture INTEGER DEFAULT 0, has_record INTEGER DEFAULT 0,
	is_deleted INTEGER DEFAULT 0);

CREATE TABLE note_folder (note_folder_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR,
	is_deleted INTEGER DEFAULT 0, create_time DATETIME, update_time DATETIME, sync_time DATETIME);

CREATE TABLE note_tag (note_tag_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, note_id INTEGER, tag_id INTEGER);

CREATE TABLE task_note (task_note_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, task_id INTEGER, note_id INTEGER);

CREATE TABLE task_filter (task_filter_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR);
CREATE TABLE task_filter_tag (task_filter_tag_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
	task_filter_id INTEGER, tag_id INTEGER);
CREATE TABLE task_filter_project (task_filter_project_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
	task_filter_id INTEGER, project_id INTEGER);

CREATE TABLE profile (p_key VARCHAR PRIMARY KEY NOT NULL, p_value VARCHAR);

CREATE TABLE faqs (faq_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, idx INTEGER DEFAULT 0,
	type INTEGER DEFAULT 0, title VARCHAR, description TEXT);

CREATE TABLE deleted_guid (deleted_guid_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type INTEGER,
	guid VARCHAR, gc_id VARCHAR, google_account_id INTEGER DEFAULT 0);

CREATE TABLE google_account (google_account_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
	account_name VARCHAR, auth_token VARCHAR, gsessionid VARCHAR, last_sync_time DATETIME);

CREATE TABLE google_item (google_item_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, item_id INTEGER,
	google_account_id INTEGER, gc_id VARCHAR, type INTEGER DEFAULT 0);

-- Copies of the device contacts for the desktop sync (moffice_version and contact_data.outlook_new_data
-- come from steps 3 to 4 and 4 to 5).
CREATE TABLE contact_raw_contacts (_id INTEGER, contact_id INTEGER, guid VARCHAR, account_name VARCHAR,
	account_type VARCHAR, display_name VARCHAR, deleted INTEGER NOT NULL DEFAULT 0,
	version INTEGER NOT NULL DEFAULT 0, isharesync_version INTEGER NOT NULL DEFAULT 0,
	outlook_new_data INTEGER DEFAULT 0);

CREATE TABLE contact_data (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, raw_contact_id INTEGER,
	mimetype_id INTEGER, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,
	data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB,
	guid VARCHAR);

-- Version 1 objects that step 6 to 7 drops without "if exists".
CREATE VIEW v_calendar_task AS select t.*, ct.calendar_task_id as calendar_task_id,
	ct.actual_start_time as actual_start_time, ct.actual_end_time as actual_end_time,
	ct.actual_remind_time as actual_remind_time from task as t, calendar_task as ct where t.task_id = ct.task_id;
CREATE VIEW v_repeat_event AS select t.* from task as t where t.type = 1 and t.repeat <> 0 and t.is_deleted = 0;
CREATE VIEW v_event_cached AS SELECT distinct ct.task_id as task_id, ct.year as year, ct.month as month
	FROM calendar_task as ct;
CREATE TRIGGER task_deleted BEFORE DELETE ON task BEGIN
	DELETE FROM calendar_task WHERE task_id=OLD.task_id;
	DELETE FROM recurrence WHERE task_id=OLD.task_id;
	DELETE FROM task_tag WHERE task_id=OLD.task_id;
END;

-- Views that no step creates. The counts are the open tasks that the project and tag lists show.
CREATE VIEW v_project_with_task_count AS select p.*, stat.task_count as task_count from project as p
	left outer join (select t.project_id as project_id, count(1) as task_count from task as t
	where t.type = 2 and t.status = 0 and t.is_deleted = 0 group by t.project_id) as stat
	on p.project_id = stat.project_id;
CREATE VIEW v_tag_with_task_count AS select g.*, stat.task_count as task_count from tag as g
	left outer join (select tt.tag_id as tag_id, count(1) as task_count from task_tag as tt, task as t
	where t.task_id = tt.task_id and t.type = 2 and t.status = 0 and t.is_deleted = 0 group by tt.tag_id) as stat
	on g.tag_id = stat.tag_id;
-- google_item type 0 links a calendar (item_id = calendar_id) to a Google calendar (gc_id).
CREATE VIEW v_calendar_google AS select c.*, gi.google_item_id as google_item_id, gi.gc_id as gc_id,
	gi.google_account_id as google_account_id from calendar as c, google_item as gi
	where gi.type = 0 and gi.item_id = c.calendar_id;
CREATE VIEW v_task_google AS select t.*, gi.google_item_id as google_item_id, gi.gc_id as gc_id,
	gi.google_account_id as google_account_id from task as t, google_item as gi
	where gi.type = 1 and gi.item_id = t.task_id;

-- Seeds: note folder 1 is the default folder, the default calendar, and the FAQ update time that
-- ProfileDao.updateValue only rewrites.
INSERT INTO note_folder (note_folder_id, name, is_deleted, create_time, update_time)
	VALUES (1, 'Notes', 0, '2000-01-01 00:00:00+00:00', '2000-01-01 00:00:00+00:00');
INSERT INTO calendar (calendar_id, guid, name, color, hidden, is_default, system, sync_with_google,
	sync_with_outlook, update_time, create_time)
	VALUES (1, 'default_calendar', 'Calendar', -9787058, 0, 1, 1, 0, 0, '2000-01-01 00:00:00+00:00',
	'2000-01-01 00:00:00+00:00');
INSERT INTO profile (p_key, p_value) VALUES ('last_update_faq', '');
