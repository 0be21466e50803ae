/*
 * Shows a pageable list of tasks filtered by the view chosen through intent extras, activity
 * results, search or the inherited menu, and ordered by a sort choice kept in shared preferences.
 * getTaskQueryWhere builds the SQL where clause and, when needed, the order clause;
 * loadTaskListView queries TaskDao for the current window of rows and installs a new adapter.
 * Scrolling to either end of the list moves a window of up to two pages forward or back on a
 * background thread, then swaps the adapter's contents on the UI thread. A content observer and
 * returning results both force a reload from the first page.
 */
package com.teldemex.isharesync.activity.task;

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
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.common.SortAdapter;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TaskListActivity extends BaseActivity {
	
	/**
	 * Title strings indexed directly by viewId, so the array needs an entry at every viewId used,
	 * including 10 to 13.
	 */
	private String [] titles;
	private TextView tvTitle;
	private ListView lv;	
	private Intent intent;
	private Bundle bundle;

	TaskListAdapter adapter;
	private String taskQueryWhere;
	private String taskQueryOrder;
	/**
	 * Task shown alone when viewId is 10; read only from the launching intent.
	 */
	private int viewTaskId;	
	
	/**
	 * Index into the sort options handled by setTaskQueryOrder; saved under SORTOPTION in the
	 * TASKSORT preferences.
	 */
	private int sortOption = 0;
	private boolean isSortAsc = true;
	private String keywords;
	
	// define offset and limit to achieve paging action
	int offset;
	/**
	 * Page size. The list holds one page until the first forward step, then two pages (60 rows) at
	 * a time.
	 */
	int limit = 30;
	/**
	 * Order clause plus limit and offset, passed to TaskDao as the sort order; rebuilt before each
	 * query when taskQueryOrder is set.
	 */
	String orderAndLimit = ""; 
	private final String TASKSORT = "taskSort";
	private final String SORTOPTION = "sortOption";
	private final String ISSORTASC = "isSortAsc";
	/**
	 * List position and pixel offset of the first visible row, saved when scrolling stops and
	 * restored after each reload or page shift.
	 */
	private int position = 0;
	private int top = 0;
	
	/**
	 * Row count through the end of the loaded window; loadMore compares it with taskTotal to stop
	 * paging forward.
	 */
	private int loadedTotal = limit;
	private int taskTotal = 0;
	/**
	 * Number of forward page steps minus backward ones; the first forward step only widens the
	 * window to two pages, later ones also move the offset.
	 */
	private int forwared = 0;
	private boolean isRefreshFoot = false;
	private boolean isRefreshHead = false;
	/**
	 * True while a page load is in flight, so a second idle scroll event cannot start another one.
	 */
	private boolean loading = false;
	/**
	 * Makes the next onResume reload from the first page; set again by onActivityResult.
	 */
	private boolean first = true;
	
	/**
	 * Created with the activity, so its Handler is bound to the main thread's looper and onChange
	 * runs there.
	 */
	private MOfficeContentObserver mObserver = new MOfficeContentObserver();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.task_list);
		
		sortAndSearch = true;
		
		// Controls must be found before any load, and initActivityData must set viewId before
		// onResume calls loadData.
		findCtrls();
		setFooterButtonListeners();
		registerContentObservers();
		initActivityData();		
	}
    
	@Override
	public void onStart() {
		super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        FlurryAgent.logEvent("Task List");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume, and the one after a result, load from scratch. Later resumes rebuild
		// the list from the current window and return to the last idle scroll position.
		if(first) {
			loadData(true, false);
			first = false;
		}else {
			loadData(false, true);
		}
	}	
	
	/**
	 * With reloadData the paging state goes back to one page at offset 0 and the where clause and
	 * row total are recomputed; without it the current window is queried again as it stands.
	 */
	private void loadData(boolean reloadData, boolean goLastPosition) {
		if(reloadData) {
			offset = 0;
			forwared = 0;
			loadedTotal = limit;
			// Must run before countTasks, which counts with the where clause this builds.
			getTaskQueryWhere();			
			taskTotal = TaskDao.countTasks(getContentResolver(), taskQueryWhere);
		}
		loadTaskListView();
		if(goLastPosition) {
			LogUtil.log("iShareSync", Log.DEBUG, "LoadData: position : top:" + position + ":" + top);
			lv.setSelectionFromTop(position, top);
		}
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);    	  	
    	
        // Only replaces the stored intent; its extras are read by initActivityData, which is
        // called from onCreate.
        setIntent(intent);
        LogUtil.log("iShareSync", Log.DEBUG, "onNewIntent...");
    }	
    
    private void findCtrls() {
    	tvTitle = (TextView)findViewById(R.id.tvTitle);
    	
    	titles = getResources().getStringArray(R.array.task_query_cateogry_option);
    	lv = (ListView)findViewById(R.id.task_list);
    	// onScroll records whether the list touches its top or bottom, and the load is started
    	// only once scrolling goes idle at that edge.
    	lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Saved on every idle so loadMore and onResume can return the user to this
					// row.
					position = lv.getFirstVisiblePosition();
					View v = lv.getChildAt(0);
					top = v == null ? 0 : v.getTop();
					LogUtil.log("iShareSync", Log.DEBUG, "position : top:" + position + ":" + top);
					LogUtil.log("iShareSync", Log.DEBUG, "isRefreshFoot:loading:" + isRefreshFoot + ":" + loading);
					if(!loading) {
						if(isRefreshFoot) {
							loading = true;
							loadMore(true);
						}else if(isRefreshHead) {
							loading = true;
							loadMore(false);
						}
					}
					
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last item is visible, so the list is at its bottom.
				if((firstVisibleItem + visibleItemCount) == totalItemCount) {
					isRefreshFoot = true;
				}else {
					isRefreshFoot = false;
				}
				
				if(firstVisibleItem == 0) {
					isRefreshHead = true;
				}else {
					isRefreshHead = false;
				}
				
			}
		});
    }
    
    /**
     * Trace with taskTotal 100: a forward step from 30 loaded rows queries 60 rows at offset 0
     * (loadedTotal 60); the next one moves to offset 30 (loadedTotal 90) and the next to offset 60
     * (loadedTotal 120), after which no forward step starts.
     */
    private void loadMore(final boolean isForward) {
    	LogUtil.log("iShareSync", Log.DEBUG, "befor loadedTotal : taskTotal:" + loadedTotal + ":" + taskTotal);
    	if(isForward) {
    		// Every row up to taskTotal is already in the window, so the step is skipped and the
    		// loading flag released.
    		if (loadedTotal >= taskTotal) {
    			loading = false;
    			return;
    		}
    	}else if(offset == 0) {
    		loading = false;
    		return;
    	}
    	new Thread() {
    		@Override
			public void run() {
    			if (isForward) {
    				if(forwared > 0) {
    					// The window slides down one page, so the saved row now sits 30 places
    					// higher in the list and position is reduced to match.
    					offset = offset + limit;
    					position -= limit;
    				}
    				forwared++;
    				loadedTotal = loadedTotal + limit;
    			} else {
    				// Sliding back one page, for example offset 60 to 30, puts the old first row
    				// at position 30, one page into the new window.
    				offset = offset - limit;
    				forwared--;
    				position = limit;
    				loadedTotal = loadedTotal - limit;		
    			}
    			// Always fetches two pages, matching what loadTaskListView fetches once forwared
    			// is above zero.
    			orderAndLimit = taskQueryOrder.concat(" limit " + limit*2 + " offset " + offset);
				List<Task> loaded = null;
				try {
					LogUtil.log("iShareSync", Log.DEBUG, "taskQueryWhere:" + taskQueryWhere
							+ " , orderAndLimit:" + orderAndLimit);					
					// On a ParseException tasks stays null and the adapter keeps its old rows, but
					// the loading flag is still released below.
					loaded = TaskDao.getTasks(getContentResolver(), taskQueryWhere, orderAndLimit);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				final List<Task> tasks = loaded;
				runOnUiThread(new Runnable() {
					
					// Adapter changes and list selection must run on the UI thread, hence the
					// hand-off from the worker thread.
					public void run() {
						if(tasks != null) {
							adapter.clearTask();
							adapter.groupTasks(tasks);
						}
						adapter.notifyDataSetChanged();								
						loading = false;
						LogUtil.log("iShareSync", Log.DEBUG, "GO: position : top:" + position + ":" + top);
						if(isForward) {
							lv.setSelectionFromTop(position, top);
						}else {
							lv.setSelectionFromTop(position, top);
						}
					}
				});
    		}
    	}.start(); 
    }

    /**
     * Views 10, 12 and 13 also carry a task id, a project id and name, or a tag id and name.
     */
    private void initActivityData() {
    	bundle = this.getIntent().getExtras();
    	if(bundle !=null) {
    		viewId = bundle.getInt("viewId");
    		if(10 == viewId) {
        		viewTaskId = bundle.getInt("taskId");
        	}
        	if(12 == viewId) {
        		projectId = bundle.getInt("projectId");
        		projectName = bundle.getString("projectName");
        	}        	
        	if(13 == viewId) {
        		tagId = bundle.getInt("tagId");
        		tagName = bundle.getString("tagName");
        	}     
    	}
    	
    	LogUtil.log("iShareSync", Log.DEBUG, "initActivityData:viewId:" + viewId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A result with no data changes nothing and leaves first false, so onResume keeps the
    	// current window.
    	if(data == null){
    		return;    		
    	}
    	
    	if(bundle!=null) {
    		bundle.clear();
    	}
    	
    	// Project, tag and view are reset before reading the result, so a result without a viewId
    	// returns to view 0 with no project or tag.
    	projectId = 0;
    	tagId = 0;
    	viewId = 0;
    	// The next onResume reloads from the first page with whatever filter the result set.
    	first = true;

    	bundle = data.getExtras();  
    	if(bundle!=null) {
			// Only results from quick add and the edit screen that return RESULT_OK may change the
			// view.
			if ((requestCode == REQUEST_CODE_ACTIVITY_EXISTS || requestCode == REQUEST_CODE_TASK_LIST_EDIT)
					&& resultCode == Activity.RESULT_OK) {
				if(bundle.containsKey("viewId")){
					viewId = bundle.getInt("viewId");
				}
				
				if(bundle.containsKey("projectId")){
					projectId = bundle.getInt("projectId");
					projectName = bundle.getString("projectName");
				}
				
				if(bundle.containsKey("tagId")) {
					tagId = bundle.getInt("tagId");
					tagName = bundle.getString("tagName");
				}
			}

        	super.onActivityResult(requestCode, resultCode, data);
    		LogUtil.log("iShareSync", Log.DEBUG, "onActivityResult:viewId:" + viewId);
    	}    	    	
    }
    
    /**
     * Rebuilds the list from scratch: a new adapter each time, so the scroll position is lost
     * unless the caller restores it.
     */
    private void loadTaskListView(){
    	LogUtil.log("iShareSync", Log.DEBUG, "reloadTaskListView:viewId:" + viewId);
    	if(projectId>0){
    		tvTitle.setText(titles[viewId] + ": " + projectName);
    	}else if(tagId > 0){
    		tvTitle.setText(titles[viewId] + ": " + tagName);
    	}else{
    		tvTitle.setText(titles[viewId]);    		
    	}
    	
    	// taskQueryWhere must not be null here; loadData(true, ...) always sets it first through
    	// getTaskQueryWhere.
    	if("".equals(taskQueryWhere.trim())) {
    		getTaskQueryWhere();
    	}
    	
    	try {    		
    		// For view 10 the order is null, so orderAndLimit keeps its previous value.
    		if(taskQueryOrder != null) {
    			// once paged forward, two pages are loaded at once
    			int tmpLimit = limit;
    			if(forwared>0){
    				tmpLimit = limit*2;
    			}
    			orderAndLimit = taskQueryOrder.concat(" limit " + tmpLimit + " offset " + offset);
    		}
            
            
			LogUtil.log("iShareSync", Log.DEBUG, "taskQueryWhere:" + taskQueryWhere
					+ " , orderAndLimit:" + orderAndLimit);
			
			List<Task> tasks = TaskDao.getTasks(getContentResolver(), taskQueryWhere, orderAndLimit);
			
			adapter = new TaskListAdapter(this, tasks, sortOption, viewId, this.getClass());
        	lv.setAdapter(adapter);
        	
        	if(projectId > 0) {
        		adapter.setProjectId(projectId);
        		adapter.setProjectName(projectName);
        	}
        	if(tagId > 0) {
        		adapter.setTagId(tagId);
        		adapter.setTagName(tagName);
        	}
        	
    		setClickListener(lv);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void setClickListener(ListView lv) {
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item id is the task id, cast to int.
				int taskId = (int)parent.getAdapter().getItemId(position);
				
               	viewTask(taskId);
			}
        });
    	
    	lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int location,
					long id) {
				
				final int taskId = (int)parent.getAdapter().getItemId(location);
				final Task task = (Task) parent.getAdapter().getItem(location);
				final int i = location;
				// Menu order matters: 0 edit, 1 delete, 2 share, 3 copy.
				new AlertDialog.Builder(TaskListActivity.this).setTitle("Task")
    	        	.setItems(R.array.menu_for_task_list, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						/* User clicked so do some stuff */
    						switch (which) {
    						case 0:
    							editTask(taskId);    							
    							break;
    						case 1:
    							deleteTask(task, i);   
    							break;
    						case 2:
    							shareTask(task);
    							break;
    						case 3:
    							copyTask(taskId);
    						default:
    							break;
    						}
                		}
    				}).show();
				return true;
			}
		});
    }

	
    private void viewTask(int taskId){
    	intent = new Intent();
    	bundle = new Bundle();

    	intent.setClass(this,TaskViewActivity.class);
    	bundle.putInt("taskId", taskId);
    	intent.putExtras(bundle);   
    	this.startActivity(intent);
    }
    
    private void editTask(int taskId){
    	intent = new Intent();
    	bundle = new Bundle();

    	intent.setClass(this,TaskEditActivity.class);
    	bundle.putInt("taskId", taskId);
    	intent.putExtras(bundle);
    	// Started for a result with REQUEST_CODE_TASK_LIST_EDIT, so onActivityResult lets this
    	// screen's RESULT_OK reply change the view.
    	this.startActivityForResult(intent, REQUEST_CODE_TASK_LIST_EDIT);
    }
    
    private void copyTask(int taskId){
    	intent = new Intent();
    	bundle = new Bundle();

    	intent.setClass(this,TaskEditActivity.class);
    	bundle.putInt("taskId", taskId);
    	// The same edit screen is opened, with isCopy set.
    	bundle.putBoolean("isCopy", true);
    	intent.putExtras(bundle);
    	this.startActivityForResult(intent, REQUEST_CODE_TASK_LIST_EDIT);
    }
    
    private void shareTask(Task task) {
		try {			
			// The task is fetched again by id and the share text is built from that record; a
			// ParseException means nothing is shared.
			Task fullTask = TaskDao.getTask(getContentResolver(), task.getTask_id());
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, fullTask.getSubject());

			i.putExtra(Intent.EXTRA_TEXT, fullTask.toString4Share(getApplicationContext()));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(i, "Share"));

		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
    
    private void deleteTask(final Task task, final int location) {
		new AlertDialog.Builder(this)
				.setTitle(getApplicationContext().getResources().getString(R.string.warning_title))
				.setMessage(getApplicationContext().getResources().getString(R.string.warning_delete_item))
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									// The task is fetched again by id, deleted, then removed from
									// the adapter at the long-pressed position without requerying
									// the list.
									Task tmpTask = TaskDao.getTask(getContentResolver(), task.getTask_id());
									TaskDao.deleteTask(TaskListActivity.this,
											getContentResolver(), tmpTask);
									adapter.removeTask(location);
									adapter.notifyDataSetChanged();
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

    }
    
    /**
     * Dates are formatted as yyyy-MM-dd and compared as text with start_time and end_time, so
     * "before tomorrow" takes in today and every earlier date.
     */
    private void getTaskQueryWhere(){
    	String queryWhere = "";
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
        GregorianCalendar tomorrow = new GregorianCalendar(); 
        tomorrow.setTime(new Date());
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        
        GregorianCalendar theDayAfterTomorrow = new GregorianCalendar(); 
        theDayAfterTomorrow.setTime(new Date());
        theDayAfterTomorrow.add(Calendar.DAY_OF_MONTH, 2);
        
        // The sort order is rebuilt from preferences only when unset, which happens at start and
        // after view 10 clears it.
        if(taskQueryOrder==null || taskQueryOrder.trim().equals("")){
            SharedPreferences preference = getSharedPreferences(TASKSORT, MODE_PRIVATE); 
            sortOption = preference.getInt(SORTOPTION, sortOption); 
            isSortAsc = preference.getBoolean(ISSORTASC, isSortAsc);		
            setTaskQueryOrder();
        }
    	
    	switch(viewId){
        	case 0:
        		queryWhere = "status = 0";
        		queryWhere += " and "
	    				+ "start_time_type = " + 1 + " and "
	    				+ "end_time_type = " + 1;    		
        		break;
        	case 1:
        	    queryWhere = "status = 0";
         		// Open tasks whose start or end, where its type is 0, falls before tomorrow.
         		queryWhere += " and ( "
	    				+ "( start_time_type = " + 0 + " and start_time < '" + formater.format(tomorrow.getTime()) + "') "
	    				+ "or ( end_time_type = " + 0 + " and end_time < '" + formater.format(tomorrow.getTime()) + "'))";
        		break;
        	case 2:
        		queryWhere = "status = 0";
        		// Open tasks starting or ending within tomorrow: on or after tomorrow's date and
        		// before the day after.
        		queryWhere += " and " 
        				+ "(( start_time_type = " + 0 + " and start_time >= '" + formater.format(tomorrow.getTime()) + "' and start_time < '" + formater.format(theDayAfterTomorrow.getTime()) + "')"
        				+ " or ( end_time_type = " + 0 + " and end_time >= '" + formater.format(tomorrow.getTime()) + "' and end_time < '" + formater.format(theDayAfterTomorrow.getTime()) + "'))";
        		break;
        	case 3:
        		queryWhere = "status = 0";
        		// Open tasks starting or ending on or after the day after tomorrow.
        		queryWhere += " and ("
        				+ " start_time_type = " + 0 + " and start_time >= '" + formater.format(theDayAfterTomorrow.getTime()) + "' "
        				+ " or ( end_time_type = " + 0 + " and end_time >= '" + formater.format(theDayAfterTomorrow.getTime()) + "'))"; 
        		break;        		
        	case 4:
        	    queryWhere = "status = 0";
        		queryWhere += " and " + "stared" + " = " + 1; 
        		break;    
        	case 10:
        		queryWhere = "task_id = " + viewTaskId + " and status = 0";
        		// Clearing the order leaves orderAndLimit as it was and makes the next call reload
        		// the sort preferences.
        		taskQueryOrder = null;
        		break;     
        	case 12:
        	    queryWhere = "project_id = " + projectId + " and status = 0";
        		break;  
        	case 13:
        		// Tasks of type 2 linked to the tag through the task_tag table.
        		queryWhere = "type = 2 and task_id in (select task_id from task_tag where tag_id = " + tagId
        			+ ") and status = 0";
        		break;   
        	case 11:
        		// quotes are doubled so the keywords stay inside the SQL string literals
        		String escapedKeywords = keywords == null ? null : keywords.replace("'", "''");
        		queryWhere = "subject like '%" + escapedKeywords + "%' or " 
        			+ "description like '%" + escapedKeywords + "%' or "
        			+ "task_id in (select task_id from task_tag where tag_id in (select tag_id from tag where name like '%"
        			+ escapedKeywords + "%'))";
        		break;
        	case 7:
        		// The setting is kept as a string and parsed; any value above zero adds the status
        		// filter, otherwise this view has an empty where clause.
        		if (Integer.valueOf(getSharedPreferences("mOffice_settings", MODE_PRIVATE)
        				.getString("option_task_hide_completed", "0")) > 0) {
        			queryWhere = "status = 0";
        		}
        	    break;
        	default:
        		break;
		}
        
    	taskQueryWhere = queryWhere;
    }		

	@Override
	protected void taskSearch() {
		final EditText inputField = new EditText(this);
		new AlertDialog.Builder(this)
			.setTitle("Keywords")
			.setView(inputField)  
			.setPositiveButton("Search", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {
					keywords = inputField.getText().toString();
					// Blank input is ignored; otherwise the view becomes the keyword search and
					// the list reloads from the first page.
					if(keywords!=null && !keywords.trim().equals("")){
						viewId = 11;
						taskQueryWhere = "";
						loadData(true, false);
					}
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
	}

	@Override
	protected void taskSort() {
		SortAdapter adapter = new SortAdapter(this, getResources().getStringArray(R.array.sort_options), sortOption, isSortAsc);
		new AlertDialog.Builder(this)
			.setTitle("Sort")
			.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Picking any row, even a different option, flips the direction; for example
					// ascending then choosing option 2 gives descending start times.
					sortOption = which;
					if (isSortAsc) {
						isSortAsc = false;
					} else {
						isSortAsc = true;
					}
					setTaskQueryOrder();
					
					SharedPreferences preference = getSharedPreferences(TASKSORT, MODE_PRIVATE); 
					SharedPreferences.Editor editor = preference.edit();
					editor.putInt(SORTOPTION, sortOption);
					editor.putBoolean(ISSORTASC, isSortAsc);
					// Saved before reloading so getTaskQueryWhere reads the same choice next time
					// the order is unset.
					editor.commit();
					dialog.dismiss();
					loadData(true, false);
				}
			})
			.show();
	}

	/**
	 * Options 2 and 3 put the time type column first in the opposite direction, so ascending end
	 * times gives "end_time_type desc,end_time asc".
	 */
	private void setTaskQueryOrder() {
		switch (sortOption) {
		case 0:
			taskQueryOrder = "project_id";
			break;
		case 1:
			taskQueryOrder = "priority";
			break;
		case 2:
			taskQueryOrder = "start_time";
			break;
		case 3:
			taskQueryOrder = "end_time";
			break;
		case 4:
			// Sorting on lower(subject) keeps case from changing the order.
			taskQueryOrder = " lower(subject)";
			break;
		default:
			break;
		}
		if (isSortAsc) {
			taskQueryOrder += " asc";
			if (sortOption == 2) {
				taskQueryOrder = "start_time_type desc," + taskQueryOrder;
			}
			if (sortOption == 3) {
				taskQueryOrder = "end_time_type desc," + taskQueryOrder;
			}
		} else {
			taskQueryOrder += " desc";
			if (sortOption == 2) {
				taskQueryOrder = "start_time_type asc," + taskQueryOrder;
			}
			if (sortOption == 3) {
				taskQueryOrder = "end_time_type asc," + taskQueryOrder;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (super.onPrepareOptionsMenu(menu)) {
			// Menu item 9 is kept only in view 7.
			if (viewId != 7) {
				menu.removeItem(9);
			}
			return true;
		}
		return false;
	}

	@Override
	protected void hideCompleted() {
		super.hideCompleted();
		SharedPreferences preference = getSharedPreferences("mOffice_settings", MODE_PRIVATE);
		boolean hide = Integer.valueOf(preference.getString("option_task_hide_completed", "0")) > 0;
		if (hide) {
			taskQueryWhere = "status = 0";
		}
		// A full reload rebuilds the where clause from viewId and the setting.
		this.loadData(true, false);
	}   
	
	private void registerContentObservers() {
		ContentResolver resolver = this.getContentResolver();
		// Passing true also reports changes on URIs below this one.
		resolver.registerContentObserver( Task.TaskCol.CONTENT_URI_CHANGED, true, mObserver);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();	    

    	// Pairs with the registration in onCreate, so the observer does not outlive the activity.
    	getContentResolver().unregisterContentObserver(mObserver);

	}
	
	private class MOfficeContentObserver extends ContentObserver {

		public MOfficeContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.log("iShareSync", Log.DEBUG, "Sync finished, refresh TaskListActivity");
			// Any change under the watched URI reloads from the first page without restoring the
			// scroll position.
			loadData(true, false);
		}
	}

}
