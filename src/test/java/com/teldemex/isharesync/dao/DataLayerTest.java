/*
 * Exercises the app's data layer under Robolectric by going only through DBProvider URIs and the
 * static DAO methods, then reading rows back to see what was stored. The first test checks the
 * copied database file, its version and its seed rows, and that every mapped table or view answers
 * a query. The middle tests save tasks and notes with projects, tags and repeat rules and check
 * how they are normalised on read-back and after an edit. The last test writes rows straight into
 * the database file before the provider first opens it, then checks what the upgrade derives from
 * them.
 */
package com.teldemex.isharesync.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.NoteFolder;
import com.teldemex.isharesync.domain.Project;
import com.teldemex.isharesync.domain.Recurrence;
import com.teldemex.isharesync.domain.Tag;
import com.teldemex.isharesync.domain.Task;

/** The shipped database and the DAOs, through DBProvider as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	/**
	 * Prefix for provider URIs; a table or view name is appended to it, as in the loop below and
	 * in the upgrade test.
	 */
	static final String AUTHORITY = "content://com.teldemex.isharesync.dao.DBProvider/";

	/**
	 * JUnit builds a new instance for each test method, so these two fields are set again for
	 * every test.
	 */
	Context ctx = RuntimeEnvironment.getApplication();
	ContentResolver cr = ctx.getContentResolver();

	@Test
	public void shippedDatabaseIsCopiedAndUpgradedTo16() throws Exception {
		// Every table and view the provider maps must answer a query (the provider gives null on an SQL error);
		// v_contact_data_mimetype, which step 2 to 3 drops and nothing reads, is left out.
		for (String name : new String[] { "task", "calendar", "calendar_task", "v_event_cache", "tag", "task_tag",
				"note", "note_tag", "task_note", "project", "recurrence", "profile", "faqs", "task_filter",
				"task_filter_tag", "task_filter_project", "deleted_guid", "note_folder", "v_project_with_task_count",
				"v_tag_with_task_count", "contact_contacts", "contact_raw_contacts", "contact_data", "contact_groups",
				"contact_accounts", "google_account", "google_item", "v_calendar_google",
				"v_task_google", "v_note_folder_stat", "v_event_cached", "contact_in_visible_group",
				"v_tag_with_note_count", "v_task", "v_event", "event_exception", "v_exception_event_cache",
				"native_calendars", "native_events", "v_note_tag_sort" }) {
			// A null projection, selection and sort ask for all columns and rows; a null cursor
			// here means the provider failed the SQL, and the assert names the table that failed.
			Cursor c = cr.query(Uri.parse(AUTHORITY + name), null, null, null, null);
			assertNotNull(name, c);
			c.close();
		}
		// The static helper is only reached after the queries above have made the provider open
		// the database.
		assertEquals(16, DBProvider.dbHelper.getReadableDatabase().getVersion());
		assertTrue(ctx.getDatabasePath(DBProvider.DATABASE_NAME).exists());

		// Seeds: folder 1 first in the folder list (v_note_folder_stat), one default calendar.
		ArrayList<NoteFolder> folders = NoteFolderDao.getAllNoteFoders(cr);
		// Folder 1 is the seeded folder, listed first and holding no notes yet.
		assertEquals(1, folders.get(0).getNote_folder_id());
		assertEquals(0, folders.get(0).getNoteCount());
		ArrayList<CalendarObj> cals = CalendarDao.getAllCalendars(cr, null);
		assertEquals(1, cals.size());
		assertTrue(cals.get(0).isDefault());
		// On a fresh database this call with 1 returns nothing, because no calendar has been
		// linked for sync yet.
		assertEquals(0, CalendarDao.getCalendarsForSyncWithGoogle(cr, 1).size());

		// A reopened helper (ResetActivity, OutlookSyncService) finds the file and keeps the data.
		Project p = new Project();
		p.setName("Kept");
		ProjectDao.saveProject(ctx, cr, p);
		// The helper is rebuilt here, so finding the project afterwards shows that reopening
		// reused the existing file rather than copying the shipped one over it.
		DBProvider.refresh(ctx);
		assertEquals("Kept", ProjectDao.getProject(cr, "Kept").getName());
	}

	@Test
	public void taskWithProjectTagsAndRepeatRuleReadsBackWhole() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Task task = new Task();
		task.setType(2);
		task.setSubject("Pay rent");
		task.setDescripton("by transfer");
		task.setProject("Home;Work");
		task.setMaintagStr("money");
		// Tags are split on commas and semicolons and trimmed, then de-duplicated and sorted: "b,
		// a;b" reads back as "a,b," with a trailing comma.
		task.setTaskTagStr("b, a;b");
		task.setStart_time(f.parse("2030-05-06 09:00"));
		task.setEnd_time(f.parse("2030-05-06 17:30"));
		task.setRemind_time(f.parse("2030-05-06 08:45"));
		task.setRepeat_type(Task.REPEAT_WEEKLY);
		task.setRepeat_interval(2);
		Recurrence r = new Recurrence();
		r.setDay_of_week_mask(2);
		r.setEnd_type(Recurrence.END_TYPE_AFTER_X_OCCURRENCES);
		r.setOccurrence(5);
		task.setRecurrence(r);
		// As TaskEditActivity.doSaveTask saves a new task.
		assertTrue(TaskDao.saveTask(ctx, cr, task, false, false, true, false));

		Task back = TaskDao.getTask(cr, task.getTask_id());
		assertEquals("Pay rent", back.getSubject());
		assertEquals("by transfer", back.getDescripton());
		assertEquals("Home", back.getProject());
		assertEquals(ProjectDao.getProject(cr, "Home").getProject_id(), back.getProject_id());
		assertEquals("money", back.getMaintagStr());
		// The read-back form of the tag list is sorted and ends in a comma, even when there is
		// only one tag.
		assertEquals("a,b,", back.getTaskTagStr());
		assertEquals(f.parse("2030-05-06 09:00"), back.getStart_time());
		assertEquals(f.parse("2030-05-06 17:30"), back.getEnd_time());
		assertEquals(f.parse("2030-05-06 08:45"), back.getRemind_time());
		assertEquals("15", back.getReminder_minutes_before_start());
		assertEquals(Task.REPEAT_WEEKLY, back.getRepeat_type());
		assertEquals(2, back.getRepeat_interval());
		assertEquals(r, back.getRecurrence());
		assertTrue(back.getGuid() != null && back.getGuid().length() > 0);

		// Edited and saved again as the screen does: tags rebuilt, the one rule row updated in place.
		back.setTaskTagStr("c");
		back.getRecurrence().setOccurrence(7);
		// Only the second flag differs from the first save.
		assertTrue(TaskDao.saveTask(ctx, cr, back, false, true, true, false));
		Task again = TaskDao.getTask(cr, task.getTask_id());
		// The old tags a and b are replaced, not merged, and the main tag is left as it was.
		assertEquals("c,", again.getTaskTagStr());
		assertEquals("money", again.getMaintagStr());
		assertEquals(7, again.getRecurrence().getOccurrence());
		Cursor c = cr.query(Recurrence.RecurrenceCol.CONTENT_URI, null, "task_id = ?",
				new String[] { String.valueOf(task.getTask_id()) }, null);
		// Exactly one rule row for the task proves that the second save updated the row instead of
		// inserting another.
		assertEquals(1, c.getCount());
		c.close();

		// The list views count the open task under its project and tags.
		assertEquals(1, ProjectDao.getAllProjects(cr).get(0).getTaskCount());
		// Tags a and b were dropped by the edit and count 0; every other listed tag (money and c)
		// counts the one task.
		for (Tag t : TagDao.getAllTages(cr))
			assertEquals(t.getName(), t.getName().equals("a") || t.getName().equals("b") ? 0 : 1, t.getTaskCount());
	}

	@Test
	public void taskStartAfterDueAndDueAfterRepeatEnd() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Task task = new Task();
		task.setType(2);
		task.setSubject("Backwards");
		task.setStart_time(f.parse("2030-05-08 09:00"));
		// The start day (the 8th) falls after the due day (the 6th).
		task.setEnd_time(f.parse("2030-05-06 17:30"));
		// The save still succeeds, and the read-back start equals the due time, 2030-05-06 17:30.
		assertTrue(TaskDao.saveTask(ctx, cr, task, false, false, true, false));
		// a start on a later day than the due time is moved to the due time
		assertEquals(f.parse("2030-05-06 17:30"), TaskDao.getTask(cr, task.getTask_id()).getStart_time());

		// a rule that ends by date before the due day is refused
		task = new Task();
		task.setType(2);
		task.setSubject("Ends before");
		task.setStart_time(f.parse("2030-05-06 09:00"));
		task.setEnd_time(f.parse("2030-05-06 17:30"));
		task.setRepeat_type(Task.REPEAT_WEEKLY);
		task.setRepeat_interval(1);
		// The repeat ends on May 1, before the May 6 due day, so with an end-by-date rule the save
		// returns false.
		task.setRepeat_end_time(f.parse("2030-05-01 00:00"));
		Recurrence r = new Recurrence();
		r.setDay_of_week_mask(2);
		r.setEnd_type(Recurrence.END_TYPE_BY_DATE);
		task.setRecurrence(r);
		assertFalse(TaskDao.saveTask(ctx, cr, task, false, false, true, false));
	}

	@Test
	public void noteInFolderWithTagsReadsBack() throws Exception {
		NoteFolder folder = new NoteFolder();
		folder.setName("Recipes");
		NoteFolderDao.saveNoteFolder(ctx, cr, folder);
		// The id must be above 1 because the seeded folder already holds id 1.
		assertTrue(folder.getNote_folder_id() > 1);

		// As NoteEditActivity's save button saves a new note.
		Note note = new Note();
		note.setNote_folder_id(folder.getNote_folder_id());
		note.setNote("Bread: flour, water, salt");
		// The same normalisation applies as for task tags, so this reads back as "bake,kitchen,".
		note.setNoteTagStr("kitchen, bake;kitchen");
		assertTrue(NoteDao.saveNote(ctx, cr, note));

		Note back = NoteDao.getNote(cr, note.getNote_id());
		assertEquals("Bread: flour, water, salt", back.getNote());
		assertEquals(folder.getNote_folder_id(), back.getNote_folder_id());
		assertEquals("bake,kitchen,", back.getNoteTagStr());
		assertEquals(note.getGuid(), back.getGuid());
		assertNotNull(back.getCreate_time());

		// The seeded folder 1 still holds 0 notes and the new folder holds the one note.
		for (NoteFolder nf : NoteFolderDao.getAllNoteFoders(cr))
			assertEquals(nf.getName(), nf.getNote_folder_id() == 1 ? 0 : 1, nf.getNoteCount());
		// Asked by tag name, the one note comes back once for each of its two tags, with bake
		// first.
		ArrayList<Note> byTag = NoteDao.getNotes(cr, "note_folder_id = ?",
				new String[] { String.valueOf(folder.getNote_folder_id()) }, "tag_name", "", 3);
		assertEquals(2, byTag.size());
		assertEquals("bake", byTag.get(0).getTag_name());

		// An edit that clears the tags leaves the note untagged.
		back.setNoteTagStr("");
		assertTrue(NoteDao.saveNote(ctx, cr, back));
		assertEquals("", NoteDao.getNote(cr, note.getNote_id()).getNoteTagStr());
		// An id with no row gives null rather than an exception.
		assertNull(NoteDao.getNote(cr, note.getNote_id() + 100));
	}

	@Test
	public void upgradeOfAnOldInstallGivesEachTaskItsTagAndRecordsDeletedNotes() throws Exception {
		// An old install's data, in the file at the shipped version (the helper copies it into place) before
		// its first open runs onUpgrade.
		new DBProvider.DatabaseHelper(ctx);
		// The file is opened directly rather than through the helper, so its stored version stays
		// at the shipped one.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(ctx.getDatabasePath("isharesync.sqlite").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		old.execSQL("insert into task (task_id, subject) values (1, 'Pay rent'), (2, 'Call Anna'), (3, 'Untagged')");
		old.execSQL("insert into tag (tag_id, name) values (7, 'money'), (8, 'phone')");
		old.execSQL("insert into task_tag (task_id, tag_id) values (1, 7), (2, 8)");
		old.execSQL("insert into note (note, guid, sync_time, note_folder_id) values ('a', 'n1', '2012-01-01', 9),"
				+ " ('b', 'n2', '2012-01-01', 9)");
		old.close();

		// This first query through the provider opens the database and so runs the upgrade over
		// the rows inserted above.
		Cursor c = cr.query(Uri.parse(AUTHORITY + "task"), null, null, null, "task_id");
		StringBuilder tags = new StringBuilder();
		while (c.moveToNext())
			tags.append(c.getInt(c.getColumnIndexOrThrow("main_tag_id"))).append(",");
		c.close();
		// Tasks 1 and 2 take their only tag (7, 8) as their main tag, and task 3, which has no
		// tag, reads 0.
		assertEquals("7,8,0,", tags.toString());
		// Both notes that existed before the upgrade have their guids recorded as deleted rows of
		// this type, sorted by guid.
		c = cr.query(Uri.parse(AUTHORITY + "deleted_guid"), null, "type = 5", null, "guid");
		StringBuilder deleted = new StringBuilder();
		while (c.moveToNext())
			deleted.append(c.getString(c.getColumnIndexOrThrow("guid"))).append(",");
		c.close();
		assertEquals("n1,n2,", deleted.toString());
	}
}
