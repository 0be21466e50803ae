/*
 * Helpers the note tests share: seeding notes and folders through the app's DAOs, reading raw
 * columns back through the content provider at DB, and acting on the list with id
 * task_category_list and on the latest AlertDialog. longPress, press and scrollToEnd idle the main
 * looper before they return, so the caller can assert at once; tap does not. The password unlocked
 * during a test is cleared after each test.
 */
package com.teldemex.isharesync.activity.note;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.StartApp;
import com.teldemex.isharesync.mOffice;
import com.teldemex.isharesync.dao.NoteDao;
import com.teldemex.isharesync.dao.NoteFolderDao;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.NoteFolder;

/** What the note tests share: seeding through the app's DAOs, acting on lists and dialogs, reading tables. */
abstract class NoteTestSupport {
	/**
	 * Base of the provider's content URIs; a table name is appended to it to reach that table.
	 */
	static final String DB = "content://com.teldemex.isharesync.dao.DBProvider/";

	@After
	public void forgetPassword() {
		// The unlocked password is a static field, so without this reset, a test that entered it
		// would skip the prompt in the tests after it.
		mOffice.currentPassword = "";
	}

	Context app() {
		return RuntimeEnvironment.getApplication();
	}

	ContentResolver cr() {
		return app().getContentResolver();
	}

	Intent intent(Class<?> c) {
		return new Intent(app(), c);
	}

	/**
	 * Tests read getNote_id and getGuid from the returned note after the save, so these come from
	 * the DAO.
	 */
	Note note(String text, String tags, int folderId) {
		Note n = new Note();
		n.setNote(text);
		n.setNoteTagStr(tags);
		n.setNote_folder_id(folderId);
		NoteDao.saveNote(app(), cr(), n);
		return n;
	}

	/**
	 * Returns the id the DAO assigned, and throws whatever saveNoteFolder throws.
	 */
	int folder(String name) throws Exception {
		NoteFolder f = new NoteFolder();
		f.setName(name);
		return NoteFolderDao.saveNoteFolder(app(), cr(), f).getNote_folder_id();
	}

	/**
	 * Tests treat a row with a non-null sync_time as synced; this writes a fixed value.
	 */
	void markSynced(String table, String idColumn, int id) {
		ContentValues cv = new ContentValues();
		cv.put("sync_time", "2020-01-01 00:00:00");
		cr().update(Uri.parse(DB + table), cv, idColumn + " = ?", new String[] { String.valueOf(id) });
	}

	/** One column of a table's rows (where may be null), in rowid order. */
	List<String> column(String table, String col, String where) {
		List<String> out = new ArrayList<String>();
		// There are no selection args and no sort order, so where must be literal SQL.
		Cursor c = cr().query(Uri.parse(DB + table), new String[] { col }, where, null, null);
		while (c.moveToNext())
			out.add(c.getString(0));
		c.close();
		return out;
	}

	ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.task_category_list);
	}

	/** The list rows as the adapter holds them: note text, or "[group]" for a header row. */
	List<String> rows(Activity a) {
		List<String> out = new ArrayList<String>();
		ListView lv = list(a);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Note n = (Note) lv.getAdapter().getItem(i);
			// note_type -1 marks a header row.
			out.add(n.getNote_type() == -1 ? "[" + n.getGroupName() + "]" : n.getNote());
		}
		return out;
	}

	void tap(Activity a, int position) {
		// Goes through performItemClick, so the list's item click listener runs as it would for a
		// tap.
		list(a).performItemClick(null, position, 0);
	}

	/** Long press on a row, then the menu item. */
	void longPress(Activity a, int position, int item) {
		ListView lv = list(a);
		// Calls the long-click listener directly with a null view; the menu it opens is then the
		// latest AlertDialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void type(AlertDialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Runs what the button's handler posted, such as a reload.
		ShadowLooper.idleMainLooper();
	}

	/** The user scrolls to the end of the note list and lets go; waits for the page load. */
	void scrollToEnd(Activity a) throws Exception {
		ListView lv = list(a);
		// The listener is read from the ListView's private field, since ListView has no getter for
		// it.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		int total = lv.getAdapter().getCount();
		// Reports the last five rows as visible, so the last visible item reaches the end of the
		// adapter.
		l.onScroll(lv, total - 5, 5, total);
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Polls the activity's loading flag up to 250 times, 20 ms apart (about 5 seconds), idling
		// each time so the page posted back from its own thread is applied; the loop stops early
		// once loading is false.
		for (int i = 0; i < 250 && ReflectionHelpers.<Boolean> getField(a, "loading"); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// A last idle runs anything posted after the flag cleared.
		ShadowLooper.idleMainLooper();
	}

	Activity show(Intent i) {
		return StartApp.show(i);
	}
}
