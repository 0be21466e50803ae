/*
 * Checks the data rules under the note screens. These are: what a folder delete keeps for sync and
 * what it removes, how tag links follow a note's tag string, how sort choices group rows under
 * headers and page through them, and how a private folder keeps its list behind the password. Sync
 * state is faked by writing sync_time straight into the tables. Results are read back as raw
 * columns, so the tests check the stored rows and not only the screen.
 */
package com.teldemex.isharesync.activity.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.net.Uri;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.NoteDao;
import com.teldemex.isharesync.domain.Note;

/** The rules the note jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class NoteRulesTest extends NoteTestSupport {

	/**
	 * Long press on a folder, item 1 (delete), then confirm.
	 */
	private void deleteFolderAt(Activity folders, int position) {
		longPress(folders, position, 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void folderDeleteKeepsSyncedNotesForSyncAndDropsTheRest() throws Exception {
		int synced = folder("Synced");
		int local = folder("Local");
		// The folder and one of its notes get a sync_time; every other note stays unsynced.
		markSynced("note_folder", "note_folder_id", synced);
		markSynced("note", "note_id", note("was synced", "x", synced).getNote_id());
		note("never synced", "x", synced);
		note("local note", "", local);
		note("default note", "", 1);
		// The guid is read before the delete so the deleted_guid row can be matched afterwards.
		String guid = column("note_folder", "guid", "note_folder_id = " + synced).get(0);

		Activity folders = show(intent(NoteFolderActivity.class)); // Notes, Local, Synced
		deleteFolderAt(folders, 2);
		// The synced note stays, flagged as deleted, while the unsynced note in the same folder is
		// gone.
		assertEquals(Arrays.asList("was synced"), column("note", "note", "note_folder_id = " + synced));
		assertEquals(Arrays.asList("1"), column("note", "is_deleted", "note_folder_id = " + synced));
		assertEquals(Arrays.asList("1"), column("note_tag", "note_id", null)); // the removed note's link went with it
		// The folder had been synced, so its guid is recorded in deleted_guid with type 4.
		assertEquals(Arrays.asList("4|" + guid), column("deleted_guid", "type || '|' || guid", null));

		deleteFolderAt(folders, 1); // never synced: no guid left behind
		assertEquals(1, column("deleted_guid", "guid", null).size());
		assertEquals(Arrays.asList("Notes"), column("note_folder", "name", null));

		longPress(folders, 0, 1); // the default folder is emptied, not removed
		assertEquals(app().getString(R.string.delete_note_default_folder), shadowOf(dialog()).getMessage().toString());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Notes"), column("note_folder", "name", null));
		// The default folder keeps its row but loses its note.
		assertTrue(column("note", "note", "note_folder_id = 1").isEmpty());
	}

	@Test
	public void tagLinksAreRebuiltOnEditAndGoWithTheNote() {
		// Tags are split on commas and semicolons and trimmed, and the repeated a is kept once:
		// tags a and b get ids 1 and 2.
		Note n = note("tagged", "a, b;a", 1);
		assertEquals(Arrays.asList("a", "b"), column("tag", "name", null));
		assertEquals(Arrays.asList("1", "2"), column("note_tag", "tag_id", null));

		// Saving again with "b, c" drops the link to a, keeps b, and creates c as tag 3.
		n.setNoteTagStr("b, c");
		assertTrue(NoteDao.saveNote(app(), cr(), n));
		assertEquals(Arrays.asList("2", "3"), column("note_tag", "tag_id", null));
		// a stays as a tag with no notes, so its count reads as null.
		assertEquals(Arrays.asList("a|", "b|1", "c|1"), column("v_tag_with_note_count", "name || '|' || ifnull(note_count, '')", null));

		// Marked synced, so deleting the note records its guid with type 5.
		markSynced("note", "note_id", n.getNote_id());
		assertTrue(NoteDao.deleteNote(app(), cr(), NoteDao.getNote(cr(), n.getNote_id())));
		// Deleting the note removes its tag links too.
		assertTrue(column("note_tag", "tag_id", null).isEmpty());
		assertEquals(Arrays.asList("5|" + n.getGuid()), column("deleted_guid", "type || '|' || guid", null));
	}

	/**
	 * Overwrites both timestamps through the provider, bypassing the DAO, so the sorts can be
	 * checked on chosen times.
	 */
	private void stamp(Note n, String created, String modified) {
		ContentValues cv = new ContentValues();
		cv.put("create_time", created);
		cv.put("update_time", modified);
		cr().update(Uri.parse(DB + "note"), cv, "note_id = ?", new String[] { String.valueOf(n.getNote_id()) });
	}

	private void sortBy(Activity list, int option) {
		list.findViewById(R.id.btnSort).performClick();
		shadowOf(dialog()).clickOnItem(option);
	}

	@Test
	public void sortOrdersWithTheirGroupHeaders() throws Exception {
		// old is created first but modified last, so the created and modified sorts put it on
		// opposite sides.
		stamp(note("old", "t1", 1), "2020-01-01 10:00:00+00:00", "2020-03-01 10:00:00+00:00");
		stamp(note("new", "t2", 1), "2020-02-01 10:00:00+00:00", "2020-02-01 10:00:00+00:00");
		Activity list = show(intent(NoteListActivity.class));
		// default: created, newest first, one header a day
		assertEquals(Arrays.asList("[2/1/20]", "new", "[1/1/20]", "old"), rows(list));
		sortBy(list, 2); // modified, the first choice ascends
		assertEquals(Arrays.asList("[2/1/20]", "new", "[3/1/20]", "old"), rows(list));
		sortBy(list, 3); // tag, descending
		assertEquals(Arrays.asList("[t2]", "new", "[t1]", "old"), rows(list));
	}

	@Test
	public void tagSortPagesThroughOneRowPerNoteAndTag() throws Exception {
		// Stores an ascending tag sort before the list opens, as the sort dialog would.
		app().getSharedPreferences("noteSort", 0).edit().putInt("sortOption", 3).putBoolean("isSortAsc", true).commit();
		for (int i = 0; i < 35; i++)
			note("n" + i, "p,q", 1);
		Activity list = show(intent(NoteListActivity.class));
		assertEquals("[p]", rows(list).get(0));
		scrollToEnd(list);
		scrollToEnd(list); // the window slides to rows 30..69 of the 70
		// Worked example: 40 note rows plus two headers, where rows 30 to 34 are the last five
		// under p and rows 35 to 69 are the 35 under q.
		assertEquals(42, rows(list).size());
		// [q] is at index 6: [p], then five p rows, then [q], with 35 rows after it.
		assertEquals("[q]", rows(list).get(rows(list).size() - 36));
	}

	@Test
	public void privateFolderAsksOnceForThePassword() throws Exception {
		app().getSharedPreferences("mOffice_settings", 0).edit().putString("password", "pw").commit();
		int secret = folder("Secret");
		ContentValues cv = new ContentValues();
		cv.put("is_private", 1);
		// The folder is marked private straight in the table, because folder() saves a plain
		// folder.
		cr().update(Uri.parse(DB + "note_folder"), cv, "note_folder_id = " + secret, null);
		note("hidden", "", secret);

		Activity list = show(intent(NoteListActivity.class).putExtra("currentNoteFolderId", secret));
		assertNull(list(list).getAdapter()); // nothing loaded behind the prompt
		cr().notifyChange(Note.NoteCol.CONTENT_URI_CHANGED, null); // a sync ends while the prompt shows
		ShadowLooper.idleMainLooper();
		// The change notice must not load the list behind the prompt either.
		assertNull(list(list).getAdapter());
		type(dialog(), R.id.password, "wrong");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// A wrong password closes the list and shows the mismatch toast.
		assertTrue(list.isFinishing());
		assertEquals(app().getString(R.string.password_does_not_match), ShadowToast.getTextOfLatestToast());

		list = show(intent(NoteListActivity.class).putExtra("currentNoteFolderId", secret));
		type(dialog(), R.id.password, "pw");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(rows(list).contains("hidden"));
		list = show(intent(NoteListActivity.class).putExtra("currentNoteFolderId", secret));
		assertTrue(rows(list).contains("hidden")); // no prompt this session
		assertFalse(list.isFinishing());
	}
}
