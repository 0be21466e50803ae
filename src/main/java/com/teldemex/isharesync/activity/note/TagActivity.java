/*
 * Lists every note tag with its note count and lets the user open, add, rename or delete tags. The
 * list is rebuilt from TagDao in onResume, after each successful save or delete, and whenever one
 * of the watched task, calendar or note change URIs fires. Each rebuild reattaches the click
 * handlers and restores the scroll spot saved when scrolling last stopped. Tapping a row opens
 * NoteListActivity for that tag, and a long press offers edit or delete; both act on current_tag,
 * the shared state the dialog buttons read when pressed.
 */
package com.teldemex.isharesync.activity.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.TagDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.Tag;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TagActivity extends Activity {

	/**
	 * Kept in the same order as the adapter rows, so a list position indexes straight into it.
	 */
	private ArrayList<Tag> tages;
	private ListView list;
	/**
	 * Set by row clicks and by editTag, then read later by the dialog button handlers.
	 */
	private Tag current_tag;
	private int current_tag_position;
	private EditText myDialogEditText;
	/**
	 * Saved first visible row, and below it its pixel offset from the list top, used to restore
	 * the scroll after a rebuild.
	 */
	private int position = 0;
	private int top = 0;
	/**
	 * Created during activity construction, so its Handler binds to the main thread's looper and
	 * change callbacks run there.
	 */
	private MOfficeContentObserver mObserver = new MOfficeContentObserver();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_tag);

		initButton();
		setViewLayOut();
		
		// Paired with unregistration in onDestroy, so the observer stays active for the whole
		// activity lifetime, not only while the screen is visible.
		registerContentObservers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up tag changes made in the screens launched from here.
		initView();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key));
		FlurryAgent.logEvent("Task Tag");
	}
	
	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	private void setViewLayOut() {
		list = (ListView) findViewById(R.id.task_category_list);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Remember the scroll position so it can be restored after a refresh
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// For example, coming to rest with row 7 first and its top 20 pixels above the
					// list stores position 7 and top -20.
					position = list.getFirstVisiblePosition();

					View v = list.getChildAt(0);
					// With no visible child, as in an empty list, the offset is stored as 0.
					top = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initView() {

		tages = TagDao.getAllTages4Note(getContentResolver());
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < tages.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", tages.get(i).getName());
			map.put("noteCount", tages.get(i).getNoteCount());
			mylist.add(map);
		}
		// Each map's "name" and "noteCount" go to R.id.title and R.id.tvCount, matched by array
		// order.
		SimpleAdapter mSchedule = new SimpleAdapter(this, mylist,
				R.layout.listview_project_tag, new String[] { "name",
						"noteCount" }, new int[] { R.id.title, R.id.tvCount });

		list.setAdapter(mSchedule);
		setClick(list);
		// Position 0 is skipped, so a list scrolled only partway into its first row comes back at
		// the very top.
		if(position>0)
			list.setSelectionFromTop(position,top);
	}

	private void initButton() {

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TagActivity.this.finish();
			}
		});
		Button btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// -1 marks a new tag, so editTag starts from a fresh Tag instead of one taken from
				// the list.
				editTag(-1);
			}
		});
		
		Button btnNoteFolder = (Button) findViewById(R.id.btnNoteFolder);
		btnNoteFolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TagActivity.this, NoteFolderActivity.class);
				startActivity(intent);
			}
		});
	}

	private void goNoteList(int tagId, String tagName) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, NoteListActivity.class);
		bundle.putInt("currentNoteTagId", tagId);
		bundle.putString("tagName", tagName);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void setClick(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				current_tag_position = position;
				current_tag = (Tag) tages.get(current_tag_position);
				goNoteList(current_tag.getTag_id(), current_tag.getName());
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				current_tag_position = position;
				current_tag = (Tag) tages.get(current_tag_position);
				new AlertDialog.Builder(TagActivity.this)
						.setTitle("Tag")
						.setItems(R.array.items_status_dialog, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Items 0 and 1 of R.array.items_status_dialog map to edit
										// and delete; any other index does nothing.
										switch (which) {
										case 0:
											editTag(current_tag_position);
											break;
										case 1:
											deleteTag();
											break;
										}
									}
								}).show();
				return true;
			}
		});
	}

	private void editTag(int id) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.task_dialog_item, null);
		AlertDialog.Builder addOrEditBuilder = new AlertDialog.Builder(this);
		addOrEditBuilder.setView(textEntryView);
		myDialogEditText = ((EditText) textEntryView.findViewById(R.id.task_subject));
		current_tag_position = id;
		current_tag = new Tag();
		// A non-negative id is a list position, and that tag and its name are loaded into the
		// dialog; otherwise the fresh Tag stays for a new entry.
		if (current_tag_position >= 0) {
			current_tag = tages.get(current_tag_position);
			addOrEditBuilder.setTitle("Edit");
			myDialogEditText.setText(current_tag.getName());
		} else
			addOrEditBuilder.setTitle("New");
		addOrEditBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						// Empty names are refused, a name equal to the current one after trimming
						// does nothing, and any other name is checked for duplicates before
						// saving.
						String name = myDialogEditText.getText().toString().trim();
						if ("".equals(name)) {
							Toast.makeText(TagActivity.this, getString(com.teldemex.isharesync.R.string.tag_name_is_required), Toast.LENGTH_LONG).show();
						} else if (name.equals(current_tag.getName().trim())) {
						} else {
							String oldName = current_tag.getName();
							// The new name is set before isTagExists because the check takes the
							// whole tag; on a duplicate it is put back, so the in-memory tag keeps
							// its old name.
							current_tag.setName(name);
							if (TagDao.isTagExists(getContentResolver(), current_tag)) {
								current_tag.setName(oldName);
								Toast.makeText(TagActivity.this, getString(R.string.duplicate_tag), Toast.LENGTH_LONG).show();
							} else {
								// The list is rebuilt only after a save; refused or unchanged
								// names leave it as it is.
								TagDao.saveTag(getContentResolver(), current_tag);
								initView();
							}
						}
					}
				});
		addOrEditBuilder.setNegativeButton("Cancel", null);
		addOrEditBuilder.show();
	}

	private void deleteTag() {

		new AlertDialog.Builder(this)
				.setTitle(getApplicationContext().getResources().getString(R.string.warning_title))
				.setMessage(getApplicationContext().getResources().getString(com.teldemex.isharesync.R.string.warning_delete_item))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Deletes by the id of the tag chosen with the long press, then rebuilds
						// the list.
						TagDao.deleteTag(getContentResolver(), current_tag.getTag_id());
						initView();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	private void registerContentObservers() {
		ContentResolver resolver = this.getContentResolver();

		// The true flag also reports changes to URIs below each of these.
		resolver.registerContentObserver(Task.TaskCol.CONTENT_URI_CHANGED, true, mObserver);
		resolver.registerContentObserver(CalendarObj.CalendarCol.CONTENT_URI_CHANGED, true, mObserver);
		resolver.registerContentObserver(Note.NoteCol.CONTENT_URI_CHANGED, true, mObserver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ContentResolver resolver = this.getContentResolver();
		resolver.unregisterContentObserver(mObserver);
	}

	private class MOfficeContentObserver extends ContentObserver {
        public MOfficeContentObserver() {
            super(new Handler());
        }
        
        @Override
        public void onChange(boolean selfChange) {
        	super.onChange(selfChange);
        	// Any change to the three URIs triggers a full rebuild from TagDao, which also
        	// restores the saved scroll position.
        	LogUtil.log("iShareSync", Log.DEBUG, "Sync finished, refresh TagActivity");
        	
        	initView();
        }
	}

}
