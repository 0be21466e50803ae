/*
 * Drives the note screens end to end under Robolectric, each test starting from the screen or
 * intent a user would reach it by. Every test checks both what the screen shows and the rows the
 * provider stores. Seeding goes through NoteTestSupport, which saves with the app's own DAOs, so
 * the tests use the same save paths as the screens. Activities are opened with show, and the chain
 * of started intents is followed by hand, with results fed back through receiveResult where one
 * screen waits on another. press and longPress idle the main looper, so the assertions after them
 * see the posted work.
 */
package com.teldemex.isharesync.activity.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.StartApp;
import com.teldemex.isharesync.activity.task.MainActivity;
import com.teldemex.isharesync.dao.NoteDao;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.widget.NoteFolderForWidgetActivity;
import com.teldemex.isharesync.widget.NoteWidget;

/** The note jobs, each from where the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest extends NoteTestSupport {

	/**
	 * Opens the home screen, taps its Notes row and shows whichever activity that tap started.
	 * With only the default folder this is the note list; foldersAddRenamePrivateDelete shows that
	 * a second folder makes it the folder list instead.
	 */
	private Activity fromHome() {
		Activity home = show(intent(MainActivity.class));
		home.findViewById(R.id.relativeLayoutNotes).performClick();
		return show(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void homeNotesRowOpensTheFolderListPagingOnScroll() throws Exception {
		// 35 notes in the default folder is more than a first page of 30, so the scroll has a
		// second page to load.
		for (int i = 0; i < 35; i++)
			note("note " + i, "", 1);
		Activity list = fromHome();
		assertTrue(list instanceof NoteListActivity);
		assertTrue(StartApp.screenText(list).startsWith("Folder:Notes\n"));
		assertEquals(31, rows(list).size()); // a date header and the first 30 notes
		scrollToEnd(list);
		// After the page load there is still one header, plus all 35 notes.
		assertEquals(36, rows(list).size());
		// Row 0 is still the group header, which rows() renders in brackets.
		assertTrue(rows(list).get(0).startsWith("["));
	}

	@Test
	public void newAndEditNoteWithFolderPickerAndTags() throws Exception {
		// folder() returns the new folder's id, which the saved note must carry.
		int work = folder("Work");
		Activity list = show(intent(NoteListActivity.class));
		list.findViewById(R.id.btnAdd).performClick();
		Activity edit = show(shadowOf(list).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.note_content)).setText("buy milk");
		((EditText) edit.findViewById(R.id.mact_tages)).setText("home, shop");
		edit.findViewById(R.id.ivSelectFolder).performClick();
		press(dialog(), AlertDialog.BUTTON_NEGATIVE); // "Folders", and back from there
		// The negative button started the folder manager; after a cancel from it, the picker must
		// come back.
		Intent folders = shadowOf(edit).getNextStartedActivity();
		assertEquals(NoteFolderActivity.class.getName(), folders.getComponent().getClassName());
		shadowOf(edit).receiveResult(folders, Activity.RESULT_CANCELED, null);
		shadowOf(dialog()).clickOnItem(1); // the picker shows again: Work
		assertEquals("Work", ((TextView) edit.findViewById(R.id.tvFolder)).getText().toString());
		edit.findViewById(R.id.btnSave).performClick();
		assertTrue(edit.isFinishing());
		// The note saved here is the first in the table, so it has id 1.
		Note saved = NoteDao.getNote(cr(), 1);
		assertEquals(work, saved.getNote_folder_id());
		// The tags typed as "home, shop" are stored trimmed, joined by commas and ending in a
		// comma.
		assertEquals("home,shop,", saved.getNoteTagStr());

		// The extra opens the list on the Work folder instead of the default one.
		Intent open = intent(NoteListActivity.class).putExtra("currentNoteFolderId", work);
		list = show(open);
		// Position 1 skips the date header at 0; menu item 0 opens the editor on that note.
		longPress(list, 1, 0);
		edit = show(shadowOf(list).getNextStartedActivity());
		assertEquals("buy milk", ((EditText) edit.findViewById(R.id.note_content)).getText().toString());
		((EditText) edit.findViewById(R.id.note_content)).setText("buy oat milk");
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("buy oat milk", NoteDao.getNote(cr(), 1).getNote());
	}

	@Test
	public void sharedTextBecomesANoteInTheDefaultFolder() {
		// setPackage limits the match to this app, so resolveActivity finds the app's own share
		// target, and its class is then set so show starts that activity.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app().getPackageName())
				.putExtra(Intent.EXTRA_TEXT, "from the browser");
		ResolveInfo target = app().getPackageManager().resolveActivity(send, 0);
		send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
		Activity edit = show(send);
		assertTrue(edit instanceof NoteEditActivity);
		// The shared text is the first thing on the edit screen.
		assertTrue(StartApp.screenText(edit).startsWith("from the browser\n"));
		edit.findViewById(R.id.btnSave).performClick();
		// The note is saved into folder 1, the default Notes folder.
		assertEquals(Arrays.asList("from the browser"), column("note", "note", "note_folder_id = 1"));
	}

	@Test
	public void viewANoteThenEditShareAndDelete() {
		note("read me", "info", 1);
		Activity list = show(intent(NoteListActivity.class));
		// Position 1 is the note, after its date header.
		tap(list, 1);
		Activity view = show(shadowOf(list).getNextStartedActivity());
		// The app name line is removed, so only the note's tag, text and buttons are compared; the
		// tag shows with its trailing comma.
		assertEquals("Tags:\ninfo,\nread me\nEdit\nDelete\nShare\n", StartApp.screenText(view).replace("iShareSync\n", ""));
		view.findViewById(R.id.btnEdit).performClick();
		Intent edit = shadowOf(view).getNextStartedActivity();
		// Edit passes the note's id as the noteId extra.
		assertEquals(1, edit.getIntExtra("noteId", 0));
		view.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(view).getNextStartedActivity();
		// Share wraps a plain send intent in a chooser, and the note text is in the wrapped
		// intent's EXTRA_TEXT.
		assertEquals("read me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		view.findViewById(R.id.btnDelete).performClick();
		// Delete asks first; the positive button confirms it, the view closes and the note table
		// is empty.
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(view.isFinishing());
		assertTrue(column("note", "note", null).isEmpty());
	}

	@Test
	public void deleteAndShareFromTheListLongPress() {
		note("keep", "", 1);
		note("drop", "", 1);
		Activity list = show(intent(NoteListActivity.class));
		// The row is looked up by its text, so the test does not rest on the list's order.
		int drop = rows(list).indexOf("drop");
		// In this long-press menu, item 2 shares and item 1 deletes.
		longPress(list, drop, 2);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("drop", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		longPress(list, drop, 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The list drops the row in place after the delete, with no reopen.
		assertTrue(!rows(list).contains("drop") && rows(list).contains("keep"));
		assertEquals(Arrays.asList("keep"), column("note", "note", null));
	}

	@Test
	public void sortBySubjectFlipsAndIsKept() {
		// The notes are created as b, c, a, so the default newest-first order (a, c, b) differs
		// from both subject orders.
		note("b", "", 1);
		note("c", "", 1);
		note("a", "", 1);
		Activity list = show(intent(NoteListActivity.class));
		list.findViewById(R.id.btnSort).performClick();
		// Choice 0 sorts by subject, and the first pick ascends.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(Arrays.asList("a", "b", "c"), rows(list));
		list.findViewById(R.id.btnSort).performClick();
		// Picking the same choice again flips the direction.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(Arrays.asList("c", "b", "a"), rows(list));
		// A fresh list opens with the last sort, so the choice is stored and outlives the
		// activity.
		assertEquals(Arrays.asList("c", "b", "a"), rows(show(intent(NoteListActivity.class))));
	}

	@Test
	public void searchTheFolder() {
		note("apple pie", "", 1);
		note("banana", "", 1);
		// Built by hand so the search intent can be delivered through pause, newIntent and resume,
		// as when the list is already on top.
		ActivityController<NoteListActivity> c = Robolectric.buildActivity(NoteListActivity.class,
				intent(NoteListActivity.class)).setup();
		c.get().findViewById(R.id.btnSearch).performClick();
		c.pause();
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pie"));
		c.resume();
		// Lets the reload that the new intent posted finish.
		ShadowLooper.idleMainLooper();
		assertTrue(StartApp.screenText(c.get()).startsWith("Search:pie\n"));
		// Row 0 is the date header and the only match follows it; the size of 2 shows that banana
		// was left out.
		assertEquals(Arrays.asList("apple pie"), rows(c.get()).subList(1, 2));
		assertEquals(2, rows(c.get()).size());
	}

	@Test
	public void foldersAddRenamePrivateDelete() {
		// With an app password stored, a private folder asks for it before it is deleted.
		app().getSharedPreferences("mOffice_settings", 0).edit().putString("password", "pw").commit();
		Activity folders = show(intent(NoteFolderActivity.class));
		folders.findViewById(R.id.btnAdd).performClick();
		type(dialog(), R.id.folderName, "Work");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// Each folder is listed with its note count.
		assertTrue(StartApp.screenText(folders).startsWith("Note folders\nNotes\n0\nWork\n0\n"));
		// Long press on Work; item 0 opens the dialog that renames it to Job and marks it private.
		longPress(folders, 1, 0);
		type(dialog(), R.id.folderName, "Job");
		((CheckBox) dialog().findViewById(R.id.isPrivate)).setChecked(true);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Notes", "Job"), column("note_folder", "name", null));
		// The private flag is stored as 1.
		assertEquals(Arrays.asList("1"), column("note_folder", "is_private", "name = 'Job'"));
		// with two folders the home Notes row opens this list
		assertTrue(fromHome() instanceof NoteFolderActivity);
		longPress(folders, 1, 1); // private: the password first
		type(dialog(), R.id.password, "pw");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The second positive press confirms the delete itself.
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Notes"), column("note_folder", "name", null));
		// With only Notes left, the Add entry follows it.
		assertTrue(StartApp.screenText(folders).startsWith("Note folders\nNotes\n0\nAdd\n"));
	}

	@Test
	public void folderShortcutOpensThatFolder() throws Exception {
		int work = folder("Work");
		note("in work", "", work);
		// ACTION_CREATE_SHORTCUT turns the folder list into a picker that returns a shortcut
		// instead of opening the folder.
		Activity picker = show(intent(NoteFolderActivity.class).setAction(Intent.ACTION_CREATE_SHORTCUT));
		tap(picker, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// The shortcut name joins Notes and the folder name with a hyphen.
		assertEquals("Notes-Work", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The intent inside the result, shown directly, must open that folder's list.
		Activity list = show((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		assertTrue(StartApp.screenText(list).startsWith("Folder:Work\n"));
		assertTrue(rows(list).contains("in work"));
	}

	@Test
	public void noteTagsAddRenameDeleteAndTheTagList() {
		note("tagged", "red", 1);
		note("plain", "", 1);
		Activity list = show(intent(NoteListActivity.class));
		// The Tags button opens the note tag list.
		list.findViewById(R.id.btnTags).performClick();
		Activity tags = show(shadowOf(list).getNextStartedActivity());
		tags.findViewById(R.id.btnAdd).performClick();
		// The add dialog takes the tag name in its task_subject field.
		type(dialog(), R.id.task_subject, "blue");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// Tags are listed by name, blue at 0 and red at 1, so red is the one renamed to crimson.
		longPress(tags, 1, 0);
		type(dialog(), R.id.task_subject, "crimson");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// Each tag is shown with its note count: blue 0, crimson 1.
		assertTrue(StartApp.screenText(tags).startsWith("Note tags\nblue\n0\ncrimson\n1\n"));
		tap(tags, 1);
		Activity byTag = show(shadowOf(tags).getNextStartedActivity());
		assertTrue(StartApp.screenText(byTag).startsWith("Tag:crimson\n"));
		// The header is at 0, then only the note that carries the tag.
		assertEquals(Arrays.asList("tagged"), rows(byTag).subList(1, 2));
		// Item 1 deletes blue, so only crimson is left in the tag table.
		longPress(tags, 0, 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("crimson"), column("tag", "name", null));
	}

	@Test
	public void noteWidgetConfiguredRefreshedAndOpened() {
		note("on the home screen", "", 1);
		AppWidgetManager awm = AppWidgetManager.getInstance(app());
		// createWidget gives an id with no folder yet; the config activity below chooses one.
		int id = shadowOf(awm).createWidget(NoteWidget.class, R.layout.note_widget);
		Activity config = show(intent(NoteFolderForWidgetActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// Row 0 of the config list starts a picker, and its result is fed back to the config by
		// hand.
		tap(config, 0);
		Intent pickIntent = shadowOf(config).getNextStartedActivity();
		Activity pick = show(pickIntent);
		// Position 1 in the picker is the note, past its header.
		tap(pick, 1);
		shadowOf(config).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		// The config stores an entry in user_info under the widget id, ending with the note text.
		assertEquals("1;1;on the home screen", app().getSharedPreferences("user_info", 0).getString("" + id, ""));
		View widget = shadowOf(awm).getViewFor(id);
		assertEquals("on the home screen", ((TextView) widget.findViewById(R.id.tvNote)).getText().toString());

		Note n = NoteDao.getNote(cr(), 1);
		n.setNote("changed text");
		NoteDao.saveNote(app(), cr(), n); // broadcasts the refresh
		// Runs the refresh broadcast, which redraws the widget with the new text.
		ShadowLooper.idleMainLooper();
		widget = shadowOf(awm).getViewFor(id);
		assertEquals("changed text", ((TextView) widget.findViewById(R.id.tvNote)).getText().toString());
		// The click starts the note view from the application, so the started intent is read from
		// the application's shadow.
		widget.findViewById(R.id.tvNote).performClick();
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NoteViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("noteId", 0));
	}
}
