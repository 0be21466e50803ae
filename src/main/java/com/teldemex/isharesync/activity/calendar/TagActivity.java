/*
 * Lists the tags read through TagDao and lets the user open a tag's event list, add a tag, or
 * rename or delete one through dialogs. onCreate wires the buttons, finds the list view and
 * registers a content observer. The list is rebuilt by initView on every resume, on every observer
 * callback, and after a successful save or delete. Click handlers store the chosen position and
 * tag in current_tag_id and current_tag, and the dialog buttons read those fields later. The list
 * view must be looked up in onCreate before onResume calls initView.
 */
package com.teldemex.isharesync.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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
	private ListView list;
	/**
	 * Tags loaded by the latest initView; list positions index straight into it, so it must stay
	 * the same list the adapter was built from.
	 */
	private ArrayList<Tag> tages;
	/**
	 * Tag picked by the latest tap, long press or editTag call; the dialog buttons read it when
	 * pressed, not when the dialog was shown.
	 */
	private Tag current_tag;
	/**
	 * Index of current_tag in tages, or -1 while editTag is creating a new tag.
	 */
	private int current_tag_id;
	/**
	 * Text field of the most recently shown edit dialog, read by its OK handler.
	 */
	private EditText myDialogEditText;
	/**
	 * A single instance, so the object registered in onCreate is the same one onDestroy
	 * unregisters.
	 */
	private TagActivity.MOfficeContentObserver mObserver = new MOfficeContentObserver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initButton and setViewLayOut look up views in it.
        setContentView(R.layout.task_project);
        
        initButton();
        setViewLayOut();
        registerContentObservers();
    }
    
    @Override    
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made while another screen was in front.
        initView();
    }
    
    @Override
	public void onStart() {
		super.onStart();

		
		// The session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		FlurryAgent.logEvent("Calendar Tag");
	}
    
    @Override
	public void onStop() {
		super.onStop();

		
		FlurryAgent.onEndSession(this);
	}
    
    private void setViewLayOut() {
    	list = (ListView) findViewById(R.id.task_category_list);
    }
    
    private void initView() {
    	// Replaces tages; the rows below are built in the same order, which keeps position-to-tag
    	// lookups valid.
    	tages = TagDao.getAllTages(getContentResolver());
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < tages.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", tages.get(i).getName());

			mylist.add(map);
		}
		// create a new SimpleAdapter
		SimpleAdapter mSchedule = new SimpleAdapter(this, mylist,
				R.layout.listview_tag_event, new String[] { "name" }, new int[] {
						R.id.title });

		list
				.setAdapter(mSchedule);
		// The listeners are attached again after each reload and read tages when clicked.
		setClick(list);
    }
    
    private void initButton() {
    	Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// -1 tells editTag to build a new, empty tag rather than load one from tages.
            	editTag(-1);
            }
        });
        
    }
    
    /**
     * Opens EventListActivity with the tag's id and name as the extras "tagId" and "tagName".
     */
    private void goTaskList(int tagId, String tagName) {
    	Intent intent = new Intent();

    	Bundle bundle = new Bundle();
    	
    	intent.setClass(TagActivity.this, EventListActivity.class);
    	
    	bundle.putInt("tagId", tagId);
    	bundle.putString("tagName", tagName);
    	
    	intent.putExtras(bundle);
    	
    	startActivity(intent);
    }
    
    private void setClick(ListView list) {
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				current_tag_id = position;
				// Valid because the adapter rows and tages share order and size.
				current_tag = tages.get(current_tag_id);
				goTaskList(current_tag.getTag_id(), current_tag.getName());
			}
    	});
    	
    	list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			/* 长按菜单响应函数 */
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				current_tag_id = position;
				current_tag = tages.get(current_tag_id);
				// Item 0 of R.array.items_status_dialog edits the tag and item 1 deletes it; other
				// indexes do nothing.
				new AlertDialog.Builder(TagActivity.this).setTitle("Tag").setItems(
						R.array.items_status_dialog,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									editTag(current_tag_id);
									break;
								case 1:
									deleteTag();
									break;
								}
							}
						}).show();
				// Returning true consumes the long press.
				return true;
			}
		});
    }
    
    /**
     * For id 0 or above it edits tages[id] in place; for -1 it creates a tag, showing a title of
     * "Edit" or "New" to match.
     */
    private void editTag(int id) {
    	View textEntryView = LayoutInflater.from(TagActivity.this).inflate(
				R.layout.task_dialog_item, null);

		AlertDialog.Builder addOrEditBuilder = new AlertDialog.Builder(
				TagActivity.this);
		addOrEditBuilder.setView(textEntryView);
		myDialogEditText = (EditText) textEntryView
				.findViewById(R.id.task_subject);
		
		current_tag_id = id;
		
		// In the edit case this is replaced by the list element itself, so setName below changes
		// the loaded object.
		current_tag = new Tag();
		if (current_tag_id >= 0) {
			current_tag = tages.get(current_tag_id);
			addOrEditBuilder.setTitle("Edit");
			myDialogEditText.setText(current_tag.getName());
		} else {
			addOrEditBuilder.setTitle("New");
		}
		addOrEditBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						String name = myDialogEditText.getText().toString().trim();
						// A name that is empty after trimming shows a toast and saves nothing; the
						// dialog still closes.
						if ("".equals(name)) {
							Toast.makeText(TagActivity.this,
									getString(R.string.tag_name_is_required),
									Toast.LENGTH_LONG).show();
						} else {
							// Names equal after trimming are skipped, e.g. a tag named "Work "
							// edited to "Work" compares "Work" with "Work" and is not saved.
							if (!name.equals(current_tag.getName().trim())) {
								String oldName = current_tag.getName();
								current_tag.setName(name);
								// The name is set first because isTagExists receives the whole
								// tag; on a duplicate the old name is put back so the in-memory
								// tag matches the store.
								if (TagDao.isTagExists(getContentResolver(), current_tag)) {
									Toast.makeText(TagActivity.this,
											getString(R.string.duplicate_tag),
											Toast.LENGTH_LONG).show();
									current_tag.setName(oldName);
								} else {
									TagDao.saveTag(getContentResolver(), current_tag);
									// Reloads so the new or renamed tag shows.
									initView();
								}
							}
						}
					}
				});
		addOrEditBuilder.setNegativeButton("Cancel", null);
		addOrEditBuilder.show();
	}
    
    /**
     * Asks for confirmation, then deletes current_tag, which the long press set.
     */
    private void deleteTag() {
		new AlertDialog.Builder(this)
				.setTitle(
						getApplicationContext().getResources().getString(
								R.string.warning_title))
				.setMessage(
						getApplicationContext().getResources().getString(
								R.string.warning_delete_item))
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Deletes by the tag's stored id, not by list position.
								TagDao.deleteTag(getContentResolver(), current_tag.getTag_id());
								initView();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Ignore
					}
				}).show();
	}
    
    private void registerContentObservers() {
        ContentResolver resolver = getContentResolver();
        // Registered with notifyForDescendants true, so changes under the task, calendar and note
        // change URIs all trigger a reload.
        resolver.registerContentObserver(
            Task.TaskCol.CONTENT_URI_CHANGED, true, mObserver);
        resolver.registerContentObserver(
                CalendarObj.CalendarCol.CONTENT_URI_CHANGED, true, mObserver);
        resolver.registerContentObserver(
                Note.NoteCol.CONTENT_URI_CHANGED, true, mObserver);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mObserver);
    }
    
    private class MOfficeContentObserver extends ContentObserver {
        public MOfficeContentObserver() {
            // The Handler binds to the thread that builds the field, here the main thread, so
            // onChange runs where views may be touched.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtil.log(
                "iShareSync", 3, "Sync finished, refresh TagActivity");
            // Rebuilds the list from the store.
            initView();
        }
    }
}
