/*
 * Shows a scrollable list of notes for one folder, one tag, or a search inside a folder. From it
 * the user can open, create, edit, delete, share and re-sort notes, or pick one and return it to
 * the caller. The filter lives in strWhere and whereArgs and the sort in strOrder.
 * loadNoteListView runs the query and builds a fresh adapter, while loadMore moves a window of up
 * to two pages through the results as the list is scrolled to either end. onCreate must bind the
 * views before getActivityData writes the title, and the first resume goes through checkPassword
 * before anything is loaded.
 */
package com.teldemex.isharesync.activity.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.common.SortAdapter;
import com.teldemex.isharesync.dao.NoteDao;
import com.teldemex.isharesync.dao.NoteFolderDao;
import com.teldemex.isharesync.domain.Note;
import com.teldemex.isharesync.domain.NoteFolder;
import com.teldemex.isharesync.mOffice;
import com.teldemex.isharesync.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NoteListActivity extends Activity {

	private TextView tvTitle;
	private ListView lv;
	/**
	 * Folder used for the default filter, for new notes and for searches; in tag mode it stays 0
	 * because getActivityData never sets it there.
	 */
	private int currentNoteFolderId;
	private NoteFolder currentFolder = null;
	private int tagId;
	private String tagName = "";
	/**
	 * Index read by setQueryAndOrder: 0 note text, 1 creation time, 2 update time, 3 tag name;
	 * replaced by the saved choice on the first load.
	 */
	private int sortOption = 1;
	private boolean isSortAsc = false;
	/**
	 * Filter and sort are built once and reused by every count and page query; strOrder stays
	 * empty until loadNoteListView first reads the saved sort, which is what limits that read to
	 * one time.
	 */
	private String strWhere = "";
	private String strOrder = "";
	private String strLimit = "";
	
	private String[] whereArgs = null;
	private String keywords = "";
	
	/**
	 * Page size; loadMore always asks for two pages (60 rows) starting at offset.
	 */
	private int limit = 30;
	/**
	 * Scroll state saved on idle (first visible row and its pixel offset) and restored after each
	 * reload so the list does not jump.
	 */
	private int position = 0;//listview point
	private int top = 0;
	/**
	 * Number of rows up to the end of the current window, starting at one page; loadMore stops
	 * going forward once this reaches noteTotal.
	 */
	private int loadedTotal = limit;
	/**
	 * Row count for the current filter, refreshed only on a full reload or a new search.
	 */
	private int noteTotal = 0;
	/**
	 * Start row of the current window; 0 means loadMore cannot go back.
	 */
	private int offset;
	private ArrayList<Note> notes;
	private NoteListAdapter adapter;
	/**
	 * Net count of forward steps; while above 0 the window holds two pages, so a reload through
	 * loadNoteListView also fetches two.
	 */
	private int forwared = 0;
	
	
	private boolean isRefreshFoot = false;
	private boolean isRefreshHead = false;
	/**
	 * Set by the scroll listener before loadMore and cleared by loadMore, so a new page load is
	 * not started while one is pending.
	 */
	private boolean loading = false;
	/**
	 * Stays true until a correct password is typed, so for folders without a prompt every resume
	 * goes through checkPassword and reloads from the top.
	 */
	private boolean first = true;
	/**
	 * Set when the caller passed createNoteWidget; a tap then returns the note with result code 13
	 * instead of opening it.
	 */
	private boolean createNoteWidget = false;
	
	private MOfficeContentObserver mObserver = new MOfficeContentObserver();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_list);
        // setViewLayOut must run before getActivityData, which writes the title into tvTitle.
        initButton();
        setViewLayOut();
        getActivityData();
        registerContentObservers();       
        
    }
    
    @Override
	public void onStart()
	{
		  super.onStart();
		  FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		  FlurryAgent.logEvent("Note List");
	}
	
    
    
    @Override
	public void onStop()
	{
		  super.onStop();
		  FlurryAgent.onEndSession(this);
	}

    
    @Override
	protected void onResume() {
    	LogUtil.log("iShareSync", Log.DEBUG, "onResume...");

		super.onResume();
		
		// On later resumes the paging window and scroll are kept and only the current window is
		// queried again.
		if (first) {
			checkPassword();			
		}else {
			loadData(false, true);
		}
				
	}
    
    
    private void loadData(boolean reloadData, boolean goLastPosition) {
		LogUtil.log("iShareSync", Log.DEBUG, "loadData..., reloadData : goLastPosition:" 
				+ reloadData 
				+ ":" 
				+ goLastPosition);
		
		// A full reload resets paging to the first page of limit rows. It also recounts the rows
		// that loadMore measures loadedTotal against, after loadNoteListView has read the saved sort.
		if (reloadData) {
			offset = 0;
			forwared = 0;
			loadedTotal = limit;			
		}
		

		loadNoteListView();
		if (reloadData) {
			noteTotal = NoteDao.countNotes(getContentResolver(), strWhere, whereArgs, sortOption);
		}
		if (goLastPosition) {
			LogUtil.log("iShareSync", Log.DEBUG, "LoadData: position : top:" + position + ":" + top);
			// Restores the spot saved on the last idle scroll; loadNoteListView does this only
			// when position is above 0, so this also covers position 0 with a non-zero top.
			lv.setSelectionFromTop(position, top);
		}
		
	}
    
    
    /**
     * Retrieving activity data from intent
     */
    private void getActivityData() {
    	Intent fromIntent = getIntent();
    	Bundle bundle;
    	if (fromIntent != null) {
    		bundle = fromIntent.getExtras();
    		// Presence of the key alone switches to pick mode; its value is not read.
    		if (bundle!=null && bundle.containsKey("createNoteWidget")) {
        		createNoteWidget = true;
        	}	
    		
    		if (bundle != null && bundle.containsKey("currentNoteTagId")) {
    			
        		tagId = bundle.getInt("currentNoteTagId");   
        		tagName = bundle.getString("tagName");  
        		tvTitle.setText("Tag:" + tagName);

    			// Tag mode: notes linked to tagId through note_tag that are not deleted;
    			// currentFolder stays null, so checkPassword does not prompt.
    			strWhere = "note_id in (select note_id from note_tag where tag_id = ? ) and is_deleted = ? ";
    			whereArgs = new String[]{String.valueOf(tagId), String.valueOf(0)};
    			
    		}else {
        			
    			
    			// Folder mode defaults to folder 1 when no id is passed; the title is set only
    			// when the folder row is found.
    			currentNoteFolderId = fromIntent.getIntExtra("currentNoteFolderId", 1);
    			currentFolder = NoteFolderDao.getNoteFolder(getContentResolver(), currentNoteFolderId);
    			if (currentFolder != null) {
    				tvTitle.setText("Folder:" + currentFolder.getName());
    			}
    			
    		}
			
    		
    	}else {
    		currentNoteFolderId = 1;
    		currentFolder = NoteFolderDao.getNoteFolder(getContentResolver(), currentNoteFolderId);
    		tvTitle.setText("Folder:" + getString(R.string.note_default_folder));
		}
    		
    		// Applies the folder filter unless the tag branch already set one.
    		if (strWhere.trim().length() == 0) {
    			strWhere =  "note_folder_id = ? and is_deleted = ? ";
            	whereArgs = new String[]{String.valueOf(currentNoteFolderId), String.valueOf(0)};

    		}
    		
    	}
  
    
    
	private void setViewLayOut() {
		 // get layout view
		tvTitle = (TextView) findViewById(R.id.tvTitle);
        lv = (ListView) findViewById(R.id.task_category_list); 
        // onScroll only records whether the list touches its bottom or top; the load waits until
        // the scroll stops, so one fling triggers at most one load.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
					// Saved before loading so loadMore can shift it onto the same note in the new
					// window.
					position = lv.getFirstVisiblePosition();
					View v = lv.getChildAt(0); 
					top = (v == null) ? 0 : v.getTop();
					LogUtil.log("iShareSync", Log.DEBUG, "position : top:" + position + ":" + top);
					LogUtil.log("iShareSync", Log.DEBUG, "isRefreshFoot:loading:" 
							+ isRefreshFoot 
							+ ":" 
							+ loading);
					
					// When the whole list fits on screen both flags are true and the forward load
					// is tried first.
					if (!loading) {
						if (isRefreshFoot) {								
							loading = true;
							loadMore(true);
						}else if (isRefreshHead) {
							loading = true;
							loadMore(false);
						}
					}
					
					
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) ==totalItemCount) {
					isRefreshFoot = true;
				}else {
					isRefreshFoot = false;
				}
				
				if (firstVisibleItem == 0) {
					isRefreshHead = true;
				}else {
					isRefreshHead = false;
				}
				
			}
		});
		
	}	
	
	/**
	 * load data when scroll listview point to foot or head.
	 * @param isForward
	 */
	private void loadMore(final boolean isForward) {
		LogUtil.log("iShareSync", Log.DEBUG, "befor loadedTotal : noteTotal:"+ loadedTotal + ":" + noteTotal);
		// Forward stops once the window reaches the last counted row; e.g. with 45 notes the first
		// step raises loadedTotal from 30 to 60 and the next step is refused.
		if (isForward) {
			if (loadedTotal >= noteTotal) {
				loading = false;
				return;
			}
		}else {
			// Backward stops at the first row.
			if (offset == 0) {
				loading = false;
				return;
			}
		}
		
		// The query runs off the UI thread. The adapter is refilled and the list is told about it
		// on the UI thread below.
				if (isForward) {
					// The first forward step keeps offset 0 and only widens the window to two
					// pages; later steps slide it one page and pull position back by the same
					// amount. With limit 30: rows 0-59, then rows 30-89 with a saved position of
					// 55 moved to 25.
					if (forwared > 0) {
						offset = offset + limit;
	    				position = position - limit;
					}
			
        			forwared = forwared + 1;
        			loadedTotal = loadedTotal + limit;	        			
				}else {
					// Going back slides one page and points position at the first row of the
					// previous window, now at index limit; e.g. from rows 30-89 back to 0-59,
					// position 30 is the old first row 30.
					offset = offset - limit;
					forwared = forwared - 1;
					position = limit;
					loadedTotal = loadedTotal - limit;
				}
				

				// Always two pages from offset, e.g. " limit 60 offset 30".
				strLimit = " limit "
					+ String.valueOf(limit * 2)
					+ " offset "
					+ offset;
				LogUtil.log("iShareSync", Log.DEBUG, "strQueryAndOrder + strLimit:" + strOrder + strLimit);
				// Copied to a final local so the worker thread uses the limit built here.
				final String queryLimit = strLimit;
		new Thread() {
			public void run() {	
				
				final List<Note> notes = NoteDao.getNotes(getContentResolver(), strWhere, whereArgs, strOrder, queryLimit, sortOption); 
				
				runOnUiThread(new Runnable() {						
					@Override
					public void run() {
						// The adapter is cleared before the new window is grouped in, so rows from
						// the old window do not remain.
						adapter.clear();
						adapter.groupNotes(notes);
						adapter.notifyDataSetChanged();
						loading = false;
						LogUtil.log("iShareSync", Log.DEBUG, "GO: position : top:" + position + ":" + top);
						
						if (isForward) {
							// After the first forward step position was not shifted, so the view
							// is set one row above it.
							if ( forwared == 1 && position >= 1) {
								lv.setSelectionFromTop(position - 1, top);
							}else {
								lv.setSelectionFromTop(position, top);
							}
						}else {
							lv.setSelectionFromTop(position, top);
						}
					}
				});
			}
		}.start();
		
	}
	
    /**
     * Display the note list view
     */
	private void loadNoteListView() {
		// The saved sort is read from the noteSort preferences only while strOrder is empty,
		// falling back to the field defaults (creation time, descending).
		if (strOrder.trim().equals("")) {
	    	SharedPreferences noteSort = 
	    		getSharedPreferences("noteSort", 
	    				Activity.MODE_PRIVATE);
	    	sortOption = noteSort.getInt("sortOption", sortOption);
	    	isSortAsc = noteSort.getBoolean("isSortAsc", isSortAsc);
	    	setQueryAndOrder();
		}
		
	
		int tmpLimit = limit;
		
		if (forwared > 0) {//if scroll listview pointer to foot, will be load twice limit, so should be clear twice limit.
			tmpLimit = limit * 2;
		}
		
		strLimit = " limit "
			+ String.valueOf(tmpLimit)
			+ " offset "
			+ offset;
		LogUtil.log("iShareSync", Log.DEBUG, "strQueryAndOrder + strLimit:" + strOrder + strLimit);
		
		notes = NoteDao.getNotes(getContentResolver(), strWhere, whereArgs, strOrder, strLimit, sortOption);
		
		// A new adapter and click listeners are set on every call, and setting the adapter resets
		// the list's scroll, hence the restore below.
		adapter = new NoteListAdapter(this, notes, sortOption);
		lv.setAdapter(adapter);
		this.setClickListener(lv);
		
		if (position > 0) {
			lv.setSelectionFromTop(position, top);
		}
		
		
	}
	
    /*
     * Set listener for buttons
     */
    private void initButton() {
    	Button btnSearch = (Button) findViewById(R.id.btnSearch);
    	btnSearch.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Note Search");
				onSearchRequested();				
			}
		});
    	
    	Button btnAdd = (Button) findViewById(R.id.btnAdd);
    	btnAdd.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editNote(0);
			}

		});
    	
    	Button btnSort = (Button) findViewById(R.id.btnSort);
    	btnSort.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Note Sort");
				sortNotes();				
			}
		});
    	
    	Button btnTags = (Button) findViewById(R.id.btnTags);
    	btnTags.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NoteListActivity.this, TagActivity.class);
				startActivity(intent);				
			}
		});
    }
    
    /**
     * Set listener of list view click, and display option menu while long click.
     * 
     * @param list
     */
    private void setClickListener(ListView list){
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			Note note = (Note) parent.getAdapter().getItem(position);
    			if(note != null){
    				// In pick mode the note id, folder id and text go back to the caller and the
    				// activity closes.
    				if (createNoteWidget) {
    					Intent intent = new Intent();
    					intent.putExtra("noteId", note.getNote_id());
    					intent.putExtra("noteFolderId", note.getNote_folder_id());
    					intent.putExtra("note", note.getNote());
    					setResult(13, intent);
    					finish();
				}else {
					viewNote(note.getNote_id());
				}
    			}
    		}    		
    		
		});
    	
    	list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
            @Override  
            public boolean onItemLongClick(AdapterView<?> parent, View view,  
                    final int position, long id) {  
            	final Note note = (Note)parent.getAdapter().getItem(position);
            	if (note == null) {
            		return false;
				}
            	
            	new AlertDialog.Builder(NoteListActivity.this)  
                .setTitle("Note")  
                .setItems(R.array.menu_for_note_list,   
                    new DialogInterface.OnClickListener() {  
                        public void onClick(DialogInterface dialog, int which) {   
                        	// Dialog row 0 edits, 1 deletes, 2 shares, so the entries of
                        	// menu_for_note_list must stay in that order.
                        	switch (which) {
							case 0:
								editNote(note.getNote_id());
								break;
							case 1:
								deleteNote(note, position); 
								break;
							case 2:
								shareNote(note);
								break;
							default:
								break;
							}
                        }   
                    })   
                .show();  
                
                
                // Returning true marks the long click handled, so no normal click follows it.
                return true;  
            }  
        });  
    	
    }
    
    /**
     * Edit Note
     * noteId = 0 creates a new note in the current folder.
     * @param noteId
     */
    private void editNote(int noteId) {
        Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, NoteEditActivity.class);
		bundle.putInt("noteId", noteId);
		bundle.putInt("currentNoteFolderId", currentNoteFolderId);
		bundle.putString("tagName", tagName);
		intent.putExtras(bundle);
		startActivity(intent);
    }
    
    /**
     * View Note
     * @param noteId
     */
    private void viewNote(int noteId) {
    	Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, NoteViewActivity.class);
		bundle.putInt("noteId", noteId);
		intent.putExtras(bundle);
		startActivity(intent);
    }
    
    /**
     * Delete note
     * @param note
     */
    private void deleteNote(final Note note, final int location){
		new AlertDialog.Builder(NoteListActivity.this)
		.setTitle(getApplicationContext().getResources().getString(R.string.warning_title))
		.setMessage(getApplicationContext().getResources().getString(R.string.warning_delete_item))
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

	      public void onClick(DialogInterface dialog, int whichButton) {
	    	  // The row is removed from the adapter by list position, without running the query
	    	  // again, while that position still holds the note; after a reload the list is read again.
	    	  NoteDao.deleteNote(getApplicationContext(), getContentResolver(),  note);
	    	  if (adapter.getItem(location) == note) {
	    		  adapter.removeNote(location);
	    		  adapter.notifyDataSetChanged();
	    	  } else {
	    		  loadData(false, true);
	    	  }
	      }
	    })
	    .setNegativeButton("No", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	      }
	    })
	    .show();
    }
    
    private void shareNote(final Note note){
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_TEXT, note.getNote());    	
    	// Offers the note text to any app that accepts plain text through a chooser.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(Intent.createChooser(intent, "Share"));
    }
    
    /**
     * Set up the note list sort
     */
    private void sortNotes(){
    	
    	// SortAdapter shows the current option and direction; no row is preselected in the dialog.
    	SortAdapter adapter = new SortAdapter(this, 
						    			getResources().getStringArray(R.array.note_sort_options),
						    			sortOption,
						    			isSortAsc);
    	
        new AlertDialog.Builder(this)
        .setTitle("Sort")
        .setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Every pick flips the direction, whether or not the option changed; e.g. from
            	// creation time descending, choosing update time gives update time ascending.
            	NoteListActivity.this.sortOption = which;
            	if (isSortAsc) {
            		isSortAsc = false;
				}else {
					isSortAsc = true;
				}
            	
            	setQueryAndOrder();
        		
        		SharedPreferences noteSort = 
        			getSharedPreferences("noteSort", 
                    Activity.MODE_PRIVATE);

	            	SharedPreferences.Editor noteSortEditor = noteSort.edit();
	            	
	            	noteSortEditor.putInt("sortOption", sortOption);
	            	noteSortEditor.putBoolean("isSortAsc", isSortAsc);
	            	// Stored so a later instance of this activity, whose strOrder starts empty,
	            	// reads the same sort.
	            	noteSortEditor.commit();
	            	
	            	dialog.dismiss();
	            	loadData(true, false);
	            	// Overrides the saved position that loadNoteListView restored, so the new
	            	// order is shown from its first row.
	            	lv.setSelectionFromTop(0, 0);
            }

        })
        .show();
    }
    
    private void setQueryAndOrder() {
        // Maps sortOption to an ORDER BY term; any other value falls back to creation time. E.g.
        // option 0 ascending gives " lower(note) asc".
        switch (sortOption) {
		case 0:
			strOrder = " lower(note)";
			break;
		case 1:
			strOrder = "create_time";
			break;
		case 2:
			strOrder = "update_time";
			break;
		case 3:
			strOrder = " lower(tag_name)";
			break;
		default:
			strOrder = "create_time";
			break;
		}
        
        if (isSortAsc) {
			
			strOrder = strOrder + " asc";
			
		} else {
			strOrder = strOrder + " desc";
		}
    }
    
    
    @Override
	public boolean onSearchRequested() {
    	// Opens the system search UI with no initial text; the returned query is handled in
    	// onNewIntent.
    	startSearch(null, false, null, false);
		return true;
	}
     
    @Override
	public void onNewIntent(Intent intent) {		
		 super.onNewIntent(intent);
		 
		 // A search replaces any tag or folder filter with a text match inside
		 // currentNoteFolderId; e.g. "milk" becomes the pattern "%milk%". Paging and scroll go
		 // back to the start, and the list itself is reloaded by the onResume that follows.
		 if (Intent.ACTION_SEARCH.equals(intent.getAction())) { 
			 keywords = intent.getStringExtra(SearchManager.QUERY);
			 tvTitle.setText("Search:" + keywords);
			
			 tagId = 0;
			 strWhere = "note_folder_id = ? and is_deleted = ? and note like ? ";
			 keywords = "%" + keywords + "%";
			 whereArgs = new String[]{String.valueOf(currentNoteFolderId), 
					 					String.valueOf(0),
					 					keywords};
			 offset = 0;
			 forwared = 0;
			 loadedTotal = limit;
			 position = 0;
			 top = 0;
			 // Recounted here because a resume after the password check reloads without
			 // recounting.
			 noteTotal = NoteDao.countNotes(getContentResolver(), strWhere, whereArgs, sortOption);
		 }
		 
		 
	}
    
    private void checkPassword() {
    	SharedPreferences mOfficeSetting = getSharedPreferences("mOffice_settings", Activity.MODE_PRIVATE);
    	final String password = mOfficeSetting.getString("password", "");
    	// A tag list (no folder) opens at once. A private folder opens without a prompt when the
    	// password already entered this session matches the stored one.
    		if (currentFolder == null || !currentFolder.isPrivate() 
        			|| mOffice.currentPassword.equals(password)) {
        		loadData(true, false);
        	}else {
        		LayoutInflater factory = LayoutInflater.from(this);
            	final View textEntryView = factory.inflate(R.layout.input_password_dialog_item, null);
            	
            	AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(this);
            	mBuilder1.setTitle("Password");
            	mBuilder1.setView(textEntryView);
            	final EditText passwordEditText = (EditText)textEntryView.findViewById(R.id.password);
            	mBuilder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            				String inputPassword = passwordEditText.getText().toString().trim();
            				// A wrong password closes the list without showing it.
            				if (!password.equals(inputPassword)) {
            					Toast.makeText(getApplicationContext(),
            							getString(R.string.password_does_not_match), Toast.LENGTH_LONG).show();
            					finish();
            				}else {
            					//开放密码.
            					mOffice.currentPassword = inputPassword;
            					// first is cleared only here, so later resumes skip the prompt and
            					// keep the paging window.
            					loadData(true, false);
            					first = false;
            				} 
            			}
            		});
            	
            	// Cancel also finishes, so the locked list is not shown.
            	mBuilder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        	        	finish();
        			}
        		});			
            	
            	mBuilder1.show();
        	}
    }
    
    
    /**
     * Register the listener of Content changed for the specific Uri.
     */
    private void registerContentObservers() {
    	
    	ContentResolver resolver = getContentResolver();
    	// Changes under descendants of the URI are reported too; the observer is removed again in
    	// onDestroy.
    	resolver.registerContentObserver(Note.NoteCol.CONTENT_URI_CHANGED, true, mObserver);    	
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mObserver);
	}
    
    /**
     * Content observer class to watch changes in the provider.
     * Refresh the list of notes accordingly
     */
    private class MOfficeContentObserver extends ContentObserver {

		public MOfficeContentObserver() {
			// The Handler is bound to the thread that builds the activity, so onChange runs there
			// and can touch the list.
			super(new Handler());			
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		
			LogUtil.log("iShareSync", Log.DEBUG, "Sync finished, refresh NoteListActivity");			
		
			// Any change reloads from the top and drops the paging window, once the list has
			// been loaded.
			if (adapter != null) {
				loadData(true, false);
			}
		}
	}
}
