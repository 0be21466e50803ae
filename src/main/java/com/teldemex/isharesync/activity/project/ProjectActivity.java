/*
 * Shows every project from ProjectDao in a list with its task count, and lets the user open a
 * project's tasks or add, rename and delete projects. onCreate wires the buttons, scroll tracking,
 * a content observer and shortcut mode once. initView reloads the projects and rebuilds the
 * adapter, restoring the last scroll position, and runs on resume, after each save or delete, and
 * on each observed change. The projects list and current_project are shared by the click handlers
 * and dialogs, so list positions are only valid against the latest load. When started with
 * ACTION_CREATE_SHORTCUT, tapping a project returns a home-screen shortcut to its task list
 * instead of opening it.
 */
package com.teldemex.isharesync.activity.project;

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
import com.teldemex.isharesync.activity.task.TaskListActivity;
import com.teldemex.isharesync.dao.ProjectDao;
import com.teldemex.isharesync.domain.Project;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectActivity extends Activity{
	private ListView list;
	private EditText myDialogEditText;
	
	private Project current_project;
	/**
	 * Holds a position in projects, not a project's id; editProject treats -1 as a new project.
	 */
	private int current_project_id;
	private ArrayList<Project> projects;
	/**
	 * First visible row and its pixel offset, saved when scrolling stops so initView can put the
	 * list back where it was after rebuilding the adapter.
	 */
	private int position = 0;
	private int top = 0;
	private boolean isCreateShortcut = false;

	/**
	 * Refreshes the list when task data changes; registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private MOfficeContentObserver mObserver = new MOfficeContentObserver();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_project);
		initButton();
		setViewLayOut();
		registerContentObservers();
		isCreateShortcut();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, not just on creation, so counts changed in
		// TaskListActivity show up when the user comes back.
		initView();
	}
	
    // Let us catch your Applications Sessions
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        FlurryAgent.logEvent("Task Project");
    }

    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
	private void setViewLayOut(){
		list = (ListView) findViewById(R.id.task_category_list); 
		list.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is SCROLL_STATE_IDLE, so the offset is recorded only once scrolling settles;
				// an empty list has no first child and gives top 0.
				if(scrollState == 0){
					position = list.getFirstVisiblePosition();
					View v = list.getChildAt(0);
					top = (v == null) ? 0 : v.getTop();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
	}

	private void initView(){
		// Replaces projects with a fresh load, so any position taken from the old list now indexes
		// the new one.
		projects = ProjectDao.getAllProjects(this.getContentResolver());
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		for(int i = 0; i<projects.size(); i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", projects.get(i).getName());	
			map.put("taskCount", projects.get(i).getTaskCount());
			mylist.add(map);
		}
		// The keys "name" and "taskCount" map in order to R.id.title and R.id.tvCount in each row,
		// and rows keep the order of projects.
		SimpleAdapter mSchedule = new SimpleAdapter(this, mylist, R.layout.listview_project_tag, new String[] {"name","taskCount"}, new int[] {R.id.title,R.id.tvCount});
		list.setAdapter(mSchedule);
		setClick(list);
		// Restores only when the first visible row is past row 0, since a new adapter already
		// starts at the top.
		if (this.position > 0){
			list.setSelectionFromTop(this.position, this.top);
		}
	}
	
	private void initButton(){
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// -1 makes editProject create a new Project rather than edit an existing one.
				editProject(-1);			}}); 
	}
	
    private void goTaskList(int viewId, int projectId, String projectName) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
	   	intent.setClass(this, TaskListActivity.class);	   	
	   	// Same three extras that createShortcut puts on the shortcut intent, so both routes open
	   	// the task list the same way.
	   	bundle.putInt("viewId", viewId); 
	   	bundle.putInt("projectId", projectId); 
	   	bundle.putString("projectName", projectName);
        intent.putExtras(bundle);
	   	startActivity(intent); 
    }
    
    private void setClick(ListView list){
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			    // The clicked row position indexes projects directly, which holds because the
			    // adapter rows were built in the same order.
			    current_project_id = position;
			    current_project = projects.get(current_project_id);
				if (!isCreateShortcut){
					goTaskList(12, current_project.getProject_id(), current_project.getName());
				}
				else{
					createShortcut(current_project);
				}
			}
    	});
    	list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			    current_project_id = position;
	            current_project = projects.get(current_project_id);
				AlertDialog.Builder builder = new AlertDialog.Builder(ProjectActivity.this);
				builder.setTitle("Project").setItems(R.array.items_status_dialog,
						new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 edits and index 1 deletes; the labels come from
						// R.array.items_status_dialog, whose order must match.
						switch (which) {
						case 0:
							// The position is looked up again by id because projects may have been
							// reloaded, for example by the observer, while the dialog was open; if
							// the project is gone, -1 skips the edit.
							current_project_id = indexOfProject(current_project.getProject_id());
							if (current_project_id >= 0) {
								editProject(current_project_id);
							}
							break;
						case 1:
							deleteProject();
							break;
						}
					}
				}).show();
				return true;
			}
		});
    }
    
    /**
     * For id >= 0 edits projects.get(id) with its name prefilled, otherwise starts a new Project.
     * On OK the trimmed name is saved unless it is empty or ProjectDao reports a duplicate; either
     * case shows a toast and the dialog closes without saving.
     */
    private void editProject(int id){
    	View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.task_dialog_item, null);
   		AlertDialog.Builder addOrEditBuilder = new AlertDialog.Builder(this);
   		addOrEditBuilder.setView(textEntryView);
		myDialogEditText = (EditText) textEntryView.findViewById(R.id.task_subject);
		current_project_id = id;
		current_project = new Project();
		if (current_project_id >= 0){
		    current_project = projects.get(current_project_id);
		    addOrEditBuilder.setTitle("Edit");
		    myDialogEditText.setText(current_project.getName());
		}else{
			addOrEditBuilder.setTitle("New");
		}
		addOrEditBuilder
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,int i) {
								String name = myDialogEditText.getText().toString().trim();
								if ("".equals(name)) {
								    Toast.makeText(ProjectActivity.this, getString(R.string.project_is_required), Toast.LENGTH_LONG).show();
								} else{
									// The old name is kept so a rejected duplicate leaves the
									// in-memory project as it was.
									String oldName = current_project.getName();
									current_project.setName(name);
									if(ProjectDao.isProjectExists(getContentResolver(), current_project)){
								        current_project.setName(oldName);
								        Toast.makeText(ProjectActivity.this, getString(R.string.duplicate_project), Toast.LENGTH_LONG).show();
								    }else{
								        ProjectDao.saveProject(ProjectActivity.this, getContentResolver(), current_project);
								        // Reloading shows the saved name and rebuilds the list
								        // positions.
								        initView();
								    }
								}
							}
						});
		addOrEditBuilder.setNegativeButton("Cancel", null);
		addOrEditBuilder.show();
    }
    
    /**
     * Linear scan returning the list position of the project with this id, or -1 if no project has
     * it.
     */
    private int indexOfProject(int projectId){
    	for (int i = 0; i < projects.size(); i++){
    		if (projects.get(i).getProject_id() == projectId){
    			return i;
    		}
    	}
    	return -1;
    }
    
    /**
     * Asks for confirmation, then deletes current_project, which was set by the long click that
     * opened the menu, and reloads the list; "No" does nothing.
     */
    private void deleteProject(){
    	new AlertDialog.Builder(ProjectActivity.this)
        	.setTitle(getApplicationContext().getResources().getString(R.string.warning_title))
        	.setMessage(getApplicationContext().getResources().getString(R.string.warning_delete_item))
        	.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					ProjectDao.deleteProject(ProjectActivity.this, getContentResolver(), current_project);
					initView();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){}
	        }).show();
    }
    
    private void registerContentObservers()
    {
        ContentResolver resolver = getContentResolver();
        // notifyForDescendants is true, so changes under any URI below
        // Task.TaskCol.CONTENT_URI_CHANGED also trigger a refresh.
        resolver.registerContentObserver(Task.TaskCol.CONTENT_URI_CHANGED, true , mObserver);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        ContentResolver resolver = getContentResolver();
        // Pairs with the registration in onCreate; without it the resolver would keep calling into
        // a destroyed activity.
        resolver.unregisterContentObserver(mObserver);
    }
    
    private class MOfficeContentObserver extends ContentObserver
    {
        public MOfficeContentObserver()
        {
            // The Handler is created on the main thread, so onChange runs there and may rebuild
            // the list.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            LogUtil.log("iShareSync", Log.DEBUG,"Sync finished, refresh ProjectActivity");
            initView();
        }
    }

    /**
     * Sets the shortcut-mode flag when the launching intent's action is ACTION_CREATE_SHORTCUT;
     * the item click listener reads it.
     */
    private void isCreateShortcut(){
    	Intent requestIntent = getIntent();
    	String action = requestIntent.getAction();
    	if (Intent.ACTION_CREATE_SHORTCUT.equals(action)){
    		isCreateShortcut = true;
    	}
    }
    
    private void createShortcut(Project project){
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.app_icon);
        Intent intent = new Intent();
        // Carries the same extras as goTaskList, so the shortcut opens the project's task list
        // directly.
        Intent shortcutIntent = new Intent(this, TaskListActivity.class);  
        shortcutIntent.putExtra("viewId", 12);
        shortcutIntent.putExtra("projectId", project.getProject_id());
        shortcutIntent.putExtra("projectName", project.getName());
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);  
        // The shortcut label is "Tasks-" plus the project name, for example "Tasks-Home" for a
        // project named Home.
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Tasks-" + project.getName());
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        setResult(RESULT_OK, intent);
        // Finishing delivers the RESULT_OK intent to whoever requested the shortcut.
        finish();
    }
}
