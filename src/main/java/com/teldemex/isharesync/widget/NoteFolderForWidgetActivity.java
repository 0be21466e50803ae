/*
 * Acts as the configuration screen for a note widget. It lists note folders, lets the user add,
 * rename or delete them, and opens NoteListActivity to pick a note. The chosen note comes back
 * through onActivityResult with request code 13. startWidget then saves "noteId;folderId;text"
 * under the widget id in the "user_info" preferences, initialises the widget through NoteWidget,
 * and returns RESULT_OK with the widget id. A content observer reloads the folder list whenever
 * note data changes while the screen exists.
 */
package com.teldemex.isharesync.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.note.NoteListActivity;
import com.teldemex.isharesync.dao.NoteFolderDao;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.NoteFolder;
import com.teldemex.isharesync.exception.NoteFolderExistsException;
import com.teldemex.isharesync.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NoteFolderForWidgetActivity extends Activity
{

	private ListView list;
	private EditText myDialogEditText;
	private ArrayList<NoteFolder> noteFolders;
	private NoteFolder current_notefolder;
	private int current_notefolder_id;
	private int mAppWidgetId;
	/**
	 * Created with a Handler on the thread that builds the activity, the main thread, so onChange
	 * can safely rebuild the list views.
	 */
	private MOfficeContentObserver mObserver = new MOfficeContentObserver();

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Marked cancelled up front, so leaving the screen any other way than by picking a note
		// cancels the widget placement.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.task_project);
		createWidget();
		initButton();
		setViewLayOut();
		// Registered here and unregistered in onDestroy, so the observer lives exactly as long as
		// this activity.
		registerContentObservers();
	}

	@Override
	protected void onResume()
	{
		// The folder list is rebuilt on every resume, which also refreshes note counts after
		// returning from NoteListActivity.
		super.onResume();
		// set page data binding
		initView();
	}

	private void createWidget()
	{
		try
		{
			// mAppWidgetId starts at 0, the value of INVALID_APPWIDGET_ID, so missing extras also
			// lead to finish(). finish() does not stop onCreate from running its remaining steps.
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}

			if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				finish();
			}
		}
		catch (Exception e)
		{
		}
	}

	private void startWidget(Note note)
	{
		// Packs the note as "id;folderId;text"; the note text is last, so any ';' it contains
		// comes after the two numeric fields.
		String noteInfo = note.getNote_id() + ";" + note.getNote_folder_id() + ";" + note.getNote();
		writeWidgetIdAndNote( noteInfo);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(NoteFolderForWidgetActivity.this);
		NoteWidget.InitWidgetData(appWidgetManager, mAppWidgetId, note, NoteFolderForWidgetActivity.this);

		Intent result = getIntent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

		// Returns the widget id with RESULT_OK, which confirms placement to the host; the caller
		// finishes the activity afterwards.
		setResult(RESULT_OK, result);

	}

	// store the new created widget id and note, that will be used when user
	// click the widget, it will show the note content according to the widget
	// id stored here
	private void writeWidgetIdAndNote(String noteInfo)
	{
		// save the id of the widget and it's content
		SharedPreferences user = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor userEditor = user.edit();
		// Keyed by the widget id as a string, so each placed widget has its own entry and a reused
		// id overwrites the old one.
		userEditor.putString("" + mAppWidgetId, noteInfo);
		userEditor.commit();
	}

	/*
	 * set the layout
	 */
	private void setViewLayOut()
	{
		list = (ListView) findViewById(R.id.task_category_list);
	}

	/*
	 * initial the view
	 */
	private void initView()
	{
		// The list order here is the adapter order, which is why click positions can index
		// noteFolders directly.
		noteFolders = NoteFolderDao.getAllNoteFoders(getContentResolver());

		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < noteFolders.size(); i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", noteFolders.get(i).getName());
			map.put("noteCount", noteFolders.get(i).getNoteCount());
			mylist.add(map);
		}
		SimpleAdapter mSchedule = new SimpleAdapter(this, mylist, R.layout.listview_project_tag, new String[] { "name", "noteCount" }, new int[] { R.id.title, R.id.tvCount });
		list.setAdapter(mSchedule);
		setClick(list);
	}

	/*
	 * initial Button
	 */
	private void initButton()
	{
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				NoteFolderForWidgetActivity.this.finish();
			}

		});

		Button btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// -1 selects "create new" in editNoteFolder; non-negative values are list
				// positions.
				editNoteFolder(-1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// Request 13 is the note picker started from a folder click. The activity finishes whether
		// or not a note was returned; without data, the result stays RESULT_CANCELED.
		case 13:
			if (data != null)
			{
				try
				{
					Note note = new Note();
					// Missing numeric extras default to 0; any exception while building the widget
					// is ignored and the activity still finishes.
					note.setNote_id(data.getIntExtra("noteId", 0));
					note.setNote_folder_id(data.getIntExtra("noteFolderId", 0));
					note.setNote(data.getStringExtra("note"));
					startWidget(note);
				}
				catch (Exception e)
				{

				}
			}
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * set table item click event
	 */
	private void setClick(ListView list)
	{
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position is the list position, not a database id; the folder's own id is passed
				// on to NoteListActivity.
				current_notefolder_id = position;
				NoteFolderForWidgetActivity.this.current_notefolder = noteFolders.get(current_notefolder_id);

				Intent intent = new Intent();
				intent.putExtra("widgetId", mAppWidgetId);
				// Tells NoteListActivity, as a string flag, that it is picking a note for a
				// widget, together with the widget id and the folder to show.
				intent.putExtra("createNoteWidget", "true");
				intent.putExtra("currentNoteFolderId", current_notefolder.getNote_folder_id());
				intent.setClass(NoteFolderForWidgetActivity.this, NoteListActivity.class);
				startActivityForResult(intent, 13);

			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				current_notefolder_id = position;
				NoteFolderForWidgetActivity.this.current_notefolder = noteFolders.get(current_notefolder_id);
				// The folder with id 1 cannot be renamed or deleted. Returning false leaves the
				// long press unconsumed, so no menu appears.
				if (NoteFolderForWidgetActivity.this.current_notefolder.getNote_folder_id() == 1)
				{
					return false;
				}
				new AlertDialog.Builder(NoteFolderForWidgetActivity.this).setTitle("Note Folder").setItems(R.array.items_status_dialog, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Item 0 of the dialog array renames the folder and item 1 deletes it,
						// acting on current_notefolder set just above.
						switch (which)
						{
						case 0:
							editNoteFolder(current_notefolder_id);
							break;
						case 1:
							deleteNoteFolder();
							break;
						default:
							break;
						}
					}
				}).show();
				return true;
			}
		});
	}

	/*
	 * Add or Edit note folder name
	 */
	private void editNoteFolder(int id)
	{
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.task_dialog_item, null);
		AlertDialog.Builder AddOrEditBuilder = new AlertDialog.Builder(this);
		AddOrEditBuilder.setView(textEntryView);
		myDialogEditText = (EditText) textEntryView.findViewById(R.id.task_subject);
		current_notefolder_id = id;
		current_notefolder = new NoteFolder();
		// For an edit, the object from the list is modified in place; for a new folder, a fresh
		// NoteFolder is filled in.
		if (current_notefolder_id >= 0)
		{
			current_notefolder = noteFolders.get(current_notefolder_id);
			AddOrEditBuilder.setTitle("Edit");
			myDialogEditText.setText(current_notefolder.getName());
		}
		else
		{
			AddOrEditBuilder.setTitle("New");
		}

		DialogInterface.OnClickListener addDialogListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialoginterface, int i)
			{
				String name = myDialogEditText.getText().toString().trim();
				// A name that is empty after trimming is rejected with a toast and nothing is
				// saved.
				if ("".equals(name))
				{
					Toast.makeText(NoteFolderForWidgetActivity.this, getString(R.string.folder_name_is_required), Toast.LENGTH_LONG).show();
				}
				else
				{
					current_notefolder.setName(name);
					// Checked before saving; saveNoteFolder can still raise
					// NoteFolderExistsException, which is shown as a toast and skips the list
					// refresh.
					boolean duplicate = NoteFolderDao.isNoteFolderExists(getContentResolver(), current_notefolder);
					if (duplicate)
					{
						Toast.makeText(NoteFolderForWidgetActivity.this, getString(R.string.duplicate_notefolder), Toast.LENGTH_LONG).show();
					}
					else
					{
						try
						{
							NoteFolderDao.saveNoteFolder(getApplicationContext(), getContentResolver(), current_notefolder);
						}
						catch (NoteFolderExistsException e)
						{
							e.printStackTrace();
							Toast.makeText(NoteFolderForWidgetActivity.this, e.getMessage() == null ? "" : e.getMessage(), Toast.LENGTH_LONG).show();
							return;
						}
						initView();
					}
				}
			}
		};
		AddOrEditBuilder.setPositiveButton("OK", addDialogListener);
		AddOrEditBuilder.setNegativeButton("Cancel", null);
		AddOrEditBuilder.show();
	}

	/*
	 * Delete the Note folder
	 */
	private void deleteNoteFolder()
	{
		new AlertDialog.Builder(this)
		.setTitle(getApplicationContext().getResources().getString(R.string.warning_title))
		.setMessage(getApplicationContext().getResources().getString(R.string.warning_delete_item))
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Deletes the folder chosen by the last long press and then reloads the list.
				NoteFolderDao.deleteNoteFolder(getApplicationContext(), getContentResolver(), current_notefolder);
				initView();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
			public void onClick(DialogInterface dialog, int which)
			{}
		}).show();
	}

	private void registerContentObservers()
	{
		ContentResolver resolver = getContentResolver();
		// Passing true also reports changes to descendant URIs of both note URIs.
		resolver.registerContentObserver(Note.NoteCol.CONTENT_URI, true, mObserver);
		resolver.registerContentObserver(Note.NoteCol.CONTENT_URI_CHANGED, true, mObserver);
	}

	private class MOfficeContentObserver extends ContentObserver
	{

		public MOfficeContentObserver()
		{
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			// Any change under the note URIs, including one caused by this screen, reloads folders
			// and counts.
			LogUtil.log("iShareSync", Log.DEBUG, "Sync finished, refresh NoteFolderActivity");
			initView();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mObserver);
	}

}
