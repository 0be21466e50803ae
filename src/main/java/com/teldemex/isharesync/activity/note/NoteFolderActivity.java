/*
 * Lists note folders with their note counts and lets the user open one, add, rename or delete
 * folders, or pick one as a home-screen shortcut. onCreate wires the buttons and scroll tracking,
 * registers a content observer and checks whether the activity was launched to create a shortcut.
 * onResume and every observer change rebuild the list through initView, which restores the scroll
 * position saved by the scroll listener. Clicks and long clicks set current_notefolder, which
 * editNoteFolder, deleteNoteFolder and checkPassword all act on. A private folder needs the stored
 * password once; after that the password held in mOffice.currentPassword lets later actions
 * through without a prompt.
 */
package com.teldemex.isharesync.activity.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.NoteFolderDao;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.NoteFolder;
import com.teldemex.isharesync.exception.NoteFolderExistsException;
import com.teldemex.isharesync.mOffice;
import com.teldemex.isharesync.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NoteFolderActivity extends Activity {

	private ArrayList<NoteFolder> noteFolders;
	/**
	 * The folder the edit and delete dialogs act on; null tells editNoteFolder to create a new
	 * folder.
	 */
	private NoteFolder current_notefolder;
	/**
	 * Holds a list position, not a folder id.
	 */
	private int current_notefolder_id;
	private ListView list;
	/**
	 * When true, tapping a folder returns a shortcut to the caller instead of opening the folder.
	 */
	private boolean isCreateShortcut = false;
	private int position = 0; // first list item on screen (for scrolling)
	/**
	 * Pixel offset of the first visible row, paired with position so a rebuild restores the exact
	 * scroll.
	 */
	private int top = 0;

	private boolean result4CheckPassword = false;

	private MOfficeContentObserver mObserver = new MOfficeContentObserver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_folder);
		initButton();
		setViewLayOut();

		registerContentObservers();
		isCreateShortcut();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so that folder and count changes made on other screens appear.
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void setViewLayOut() {
		// init folder list view
		list = (ListView) findViewById(R.id.task_category_list);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// when view stop moving
				if (scrollState == 0) {
					position = list.getFirstVisiblePosition();
					View v = list.getChildAt(0);
					top = (v == null) ? 0 : v.getTop();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
	}

	private void initView() {

		// Each folder becomes a map whose "name" and "noteCount" values are bound to R.id.title
		// and R.id.tvCount.
		noteFolders = NoteFolderDao.getAllNoteFoders(getContentResolver());
		// for simple adapter
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < noteFolders.size(); i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("name", noteFolders.get(i).getName());
			map.put("noteCount", noteFolders.get(i).getNoteCount());
			mylist.add(map);

		}
		SimpleAdapter mSchedule = new SimpleAdapter(this, mylist,
				R.layout.listview_project_tag, new String[] { "name",
						"noteCount" },
				new int[] { R.id.title, R.id.tvCount });

		list.setAdapter(mSchedule);

		// The listeners are reattached on each rebuild and index the freshly loaded noteFolders,
		// which has the same order as the adapter.
		setClick(list);
		// Position 0 needs no restore. If row 5 was first with top -20, the rebuilt list shows row
		// 5 shifted up 20 px.
		if (position > 0) {
			list.setSelectionFromTop(position, top);
		}
	}

	private void initButton() {
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// new folder button
		Button btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the current folder makes editNoteFolder open in "New" mode.
				current_notefolder = null;
				editNoteFolder();
			}
		});

		Button btnTags = (Button) findViewById(R.id.btnTags);
		btnTags.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NoteFolderActivity.this, TagActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setClick(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				current_notefolder_id = position;
				current_notefolder = noteFolders.get(current_notefolder_id);

				if (isCreateShortcut == false) {
					Intent intent = new Intent();
					intent.putExtra("currentNoteFolderId",
							current_notefolder.getNote_folder_id());
					intent.setClass(NoteFolderActivity.this,
							NoteListActivity.class);
					startActivity(intent);
				} else {
					createShortcut(current_notefolder);
				}
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				current_notefolder_id = position;
				current_notefolder = noteFolders.get(current_notefolder_id);

				new AlertDialog.Builder(NoteFolderActivity.this).setTitle(
						"Note Folder").setItems(R.array.items_status_dialog,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Row 0 of items_status_dialog means edit and row 1 means delete;
								// both go through checkPassword first.
								switch (which) {
								case 0:
									checkPassword(current_notefolder, "edit");
									break;
								case 1:
									checkPassword(current_notefolder, "delete");
									break;
								default:
									break;
								}
							}

						}).show();

				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
	}

	private void editNoteFolder() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.note_folder_edit_dialog_item, null);
		final AlertDialog.Builder addOrEditBuilder = new AlertDialog.Builder(
				this);
		addOrEditBuilder.setView(textEntryView);
		final EditText myDialogEditText = (EditText) textEntryView
				.findViewById(R.id.folderName);
		final CheckBox isProvateCB = (CheckBox) textEntryView
				.findViewById(R.id.isPrivate);

		final SharedPreferences settings = getSharedPreferences(
				"mOffice_settings", 0);

		final String password = settings.getString("password", "");

		// With no stored password the private checkbox is hidden, and on OK the folder's private
		// flag is left unchanged.
		if (password.equals("")) {
			isProvateCB.setVisibility(View.GONE);
		}

		if (current_notefolder != null
				&& current_notefolder.getNote_folder_id() >= 0) {
			addOrEditBuilder.setTitle("Edit");
			myDialogEditText.setText(current_notefolder.getName());
			isProvateCB.setChecked(current_notefolder.isPrivate());
			// Folder id 1 keeps its name: the name field is disabled, though the private flag can
			// still change.
			if (current_notefolder.getNote_folder_id() == 1) {
				myDialogEditText.setEnabled(false);
			}
		} else {
			// for creating new note folder
			current_notefolder = new NoteFolder();
			addOrEditBuilder.setTitle("New");
		}

		addOrEditBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {

				String name = myDialogEditText.getText().toString().trim();
				// An empty name only shows a toast; nothing is saved.
				if ("".equals(name)) {
					Toast.makeText(NoteFolderActivity.this,
							getString(R.string.folder_name_is_required),
							Toast.LENGTH_LONG).show();
				} else {
					current_notefolder.setName(name);

					if (!password.equals(""))
						current_notefolder.setIs_private(isProvateCB
								.isChecked());

					// A folder that would duplicate an existing one is rejected before saving;
					// saveNoteFolder can still throw NoteFolderExistsException, which shows the
					// message and skips the refresh.
					if (NoteFolderDao.isNoteFolderExists(getContentResolver(),
							current_notefolder)) {

						Toast.makeText(NoteFolderActivity.this,
								getString(R.string.duplicate_notefolder),
								Toast.LENGTH_LONG).show();
					} else {
						try {
							NoteFolderDao.saveNoteFolder(
									getApplicationContext(),
									getContentResolver(), current_notefolder);
						} catch (NoteFolderExistsException e) {
							e.printStackTrace();
							Toast.makeText(
									NoteFolderActivity.this,
									e.getMessage() == null ? "" : e
											.getMessage(), Toast.LENGTH_LONG)
									.show();
							return;
						}
						// The refresh happens only after a successful save.
						initView();
					}

				}
			}
		});
		addOrEditBuilder.setNegativeButton("Cancel", null);
		addOrEditBuilder.show();
	}

	private void deleteNoteFolder() {
		String s = getApplicationContext().getResources().getString(
				R.string.warning_delete_item);
		// Deleting the default folder (id 1) shows its own warning text but goes through the same
		// DAO call.
		if (current_notefolder.getNote_folder_id() == 1) {
			s = getApplicationContext().getResources().getString(
					R.string.delete_note_default_folder);
		}
		new AlertDialog.Builder(NoteFolderActivity.this)
				.setTitle(
						getApplicationContext().getResources().getString(
								R.string.warning_title))
				.setMessage(s)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								NoteFolderDao.deleteNoteFolder(
										getApplicationContext(),
										getContentResolver(),
										current_notefolder);

								initView();
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void checkPassword(NoteFolder folder, final String action) {

		final SharedPreferences settings = getSharedPreferences(
				"mOffice_settings", 0);

		final String password = settings.getString("password", "");

		// No prompt is shown when the folder is not private or when the password remembered for
		// this run already equals the stored one.
		if (!folder.isPrivate() || mOffice.currentPassword.equals(password)) {
			if (action == "edit") {
				editNoteFolder();
			} else if (action == "delete") {
				deleteNoteFolder();
			}
		} else {

			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.input_password_dialog_item, null);
			final AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(this);
			mBuilder1.setTitle("Password");
			mBuilder1.setView(textEntryView);
			final EditText passwordEditText = (EditText) textEntryView
					.findViewById(R.id.password);

			mBuilder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialoginterface, int i) {
					String inputPassword = passwordEditText.getText()
							.toString().trim();
					// The trimmed input must equal the stored password; on a mismatch a toast is
					// shown and the action is dropped.
					if (!password.equals(inputPassword)) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.password_does_not_match),
								Toast.LENGTH_LONG).show();
					} else {
						// Remembering the password lets later actions on private folders skip this
						// dialog.
						mOffice.currentPassword = inputPassword;
						if (action == "edit") {
							editNoteFolder();
						} else if (action == "delete") {
							deleteNoteFolder();
						}
					}
				}
			});
			mBuilder1.setNegativeButton("Cancel", null);
			mBuilder1.show();
		}

	}

	private void registerContentObservers() {
		ContentResolver resolver = getContentResolver();
		resolver.registerContentObserver(Note.NoteCol.CONTENT_URI_CHANGED, true,
				mObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		getContentResolver().unregisterContentObserver(mObserver);
	}

	private void isCreateShortcut() {
		Intent requestIntent = getIntent();
		String action = requestIntent.getAction();

		// ACTION_CREATE_SHORTCUT is the request a launcher sends when it asks an app for a
		// shortcut.
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			isCreateShortcut = true;
		}
	}

	private void createShortcut(NoteFolder noteFolder) {

		FlurryAgent.logEvent("Create Note Folder Short cut");

		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
				.fromContext(NoteFolderActivity.this, R.drawable.app_icon);

		Intent intent = new Intent();

		// The shortcut's launch intent carries the same "currentNoteFolderId" extra that a normal
		// tap passes to NoteListActivity.
		Intent launchIntent = new Intent(NoteFolderActivity.this,
				NoteListActivity.class);
		launchIntent
				.putExtra("currentNoteFolderId", noteFolder.getNote_folder_id());

		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		// A folder named "Work" gives the shortcut label "Notes-Work".
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Notes-"
				+ noteFolder.getName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// The shortcut extras go back to the caller as the result, and finish ends the picker.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private class MOfficeContentObserver extends ContentObserver {
		public MOfficeContentObserver() {
			super(new Handler()); // Create content observer attached to main
									// thread
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.log("iShareSync", Log.DEBUG,
					"Sync finished, refresh NoteFolderActivity");
			// Rebuilds the list after data changes; initView restores the saved scroll position.
			initView();
		}
	}
}
