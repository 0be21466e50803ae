/*
 * Supplies screen behaviour shared by the task and calendar screens: footer buttons, an options
 * menu rebuilt on every opening, and navigation to the task, calendar, sync, backup, settings,
 * help and feedback screens. onCreate registers two receivers: one finishes the screen on a logout
 * broadcast, the other clears the stored password when the screen turns off. onDestroy unregisters
 * both. Quick add and task edit are started for a result, and onActivityResult turns the extras
 * that come back into a task list or an edit screen. Preferences such as the calendar default view
 * and the hide-completed flag are stored as strings in "mOffice_settings" and parsed as integers.
 */
package com.teldemex.isharesync.activity.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.activity.calendar.CalendarDailyActivity;
import com.teldemex.isharesync.activity.calendar.CalendarMonthlyActivity;
import com.teldemex.isharesync.activity.calendar.CalendarWeeklyActivity;
import com.teldemex.isharesync.activity.calendar.CalendarWeeklyEventListActivity;
import com.teldemex.isharesync.activity.calendar.EventListActivity;
import com.teldemex.isharesync.activity.more.BackupsActivity;
import com.teldemex.isharesync.activity.more.ConnectionSettingActivity;
import com.teldemex.isharesync.activity.more.FAQActivity;
import com.teldemex.isharesync.activity.more.ResetActivity;
import com.teldemex.isharesync.activity.more.SyncActivity;
import com.teldemex.isharesync.mOffice;
import com.teldemex.isharesync.util.AppRater;

import java.io.File;

public class BaseActivity extends Activity
{
	/**
	 * Ids are consecutive offsets from Menu.FIRST, so every item is distinct; onMenuItemSelected
	 * switches on these same values.
	 */
	public final static int MENU_NEW = Menu.FIRST;
	public final static int MENU_TASK = Menu.FIRST + 1;
	public static final int MENU_CALENDAR = Menu.FIRST + 2;
	public final static int MENU_SYNC = Menu.FIRST + 3;
	public final static int MENU_FAQ = Menu.FIRST + 4;
	public final static int MENU_CONNECTION_SETTING = Menu.FIRST + 5;
	public final static int MENU_EXIT = Menu.FIRST + 6;
	public final static int MENU_SHARE_IT = Menu.FIRST + 7;
	public final static int MENU_HIDE_COMPLETED = Menu.FIRST + 8;
	public final static int MENU_BACKUPS = Menu.FIRST + 9;
	public final static int MENU_RESET = Menu.FIRST + 10;
	public static final int MENU_FEEDBACK = Menu.FIRST + 11;
    public static final int MENU_SETTINGS = Menu.FIRST + 12;
    public static final int MENU_RATE_IT = Menu.FIRST + 13;

	/**
	 * This class only reads viewId, projectId and tagId, in quickAdd, which decides from them
	 * which extras to pass on.
	 */
	protected int viewId;
	protected int projectId;
	protected int tagId;

	private BroadcastReceiver exitReceiver = null;

	// For onActivtyResult
	protected static final int REQUEST_CODE_ACTIVITY_EXISTS = 1003;
	/**
	 * onActivityResult does not check the request code, so both codes are handled the same way.
	 */
	protected static final int REQUEST_CODE_TASK_LIST_EDIT = 1004;

	protected String projectName = "";
	protected String tagName = "";
	/**
	 * Decides in setFooterButtonListeners whether the sort and search buttons are shown; this
	 * class only reads it.
	 */
	protected boolean sortAndSearch = false;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		exitReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				BaseActivity.this.finish();
				// 不知道为啥，finish后，这里的程序还会执行，所以所有一切将影响效率的写入数据库的请求
				// 都要放到finish 以前
			}
		};
		registerReceiver(exitReceiver, intentFilter);
		
		// to register to system 's screen off
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// The filter now carries both the logout and screen-off actions, so this receiver must
		// check the action itself.
		registerReceiver(mBatInfoReceiver, intentFilter);
	}
	
    /**
     * Field initialisers run before onCreate, so this receiver already exists when onCreate
     * registers it.
     */
    private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)){
                // Emptying the static password on screen-off means the next password check starts
                // without a stored password.
                mOffice.currentPassword = "";
            }
        }
    };

	/**
	 * Call after the layout is set, since it looks up the footer views by id; any missing view
	 * would make the setOnClickListener calls fail.
	 */
	protected void setFooterButtonListeners()
	{
		ImageView btnAdd = (ImageView) this.findViewById(R.id.btn_add);
		View.OnClickListener listenerAdd = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				quickAdd(new Intent());
			}
		};
		btnAdd.setOnClickListener(listenerAdd);

		ImageView btnSort = (ImageView) this.findViewById(R.id.btn_sort);
		View.OnClickListener listenerSort = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// taskSort and taskSearch are empty here, so the sort and search buttons do
				// nothing unless the methods are overridden.
				taskSort();
			}
		};
		btnSort.setOnClickListener(listenerSort);

		ImageView btnMenu = (ImageView) this.findViewById(R.id.btn_menu);

		View.OnClickListener listenerMenu = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The menu button opens the same options menu that onPrepareOptionsMenu rebuilds.
				BaseActivity.this.openOptionsMenu();
			}
		};
		btnMenu.setOnClickListener(listenerMenu);

		ImageView btnSearch = (ImageView) this.findViewById(R.id.btn_search);
		View.OnClickListener listenerSearch = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				taskSearch();
			}
		};
		btnSearch.setOnClickListener(listenerSearch);

		ImageView btnSync = (ImageView) this.findViewById(R.id.btn_sync);
		View.OnClickListener listenerSync = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(BaseActivity.this, SyncActivity.class);
				startActivity(intent);
			}
		};
		btnSync.setOnClickListener(listenerSync);

		// Buttons are hidden with GONE rather than INVISIBLE, so they take up no space in the
		// footer.
		if (!sortAndSearch)
		{
			btnSort.setVisibility(View.GONE);
			btnSearch.setVisibility(View.GONE);
		}
		else
		{
			btnSort.setVisibility(View.VISIBLE);
			btnSearch.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The view id is always passed; the project and tag extras are added only for the project (12)
	 * and tag (13) views, and only when their ids are positive. For example viewId 13 with tagId 5
	 * and projectId 0 passes the tag only.
	 */
	private void quickAdd(Intent i)
	{
		Intent intent = new Intent(this, TaskQuickAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("viewId", viewId);

		// 12: project view, 13: tag view
		if (12 == viewId || 13 == viewId)
		{
			if (projectId > 0)
			{
				bundle.putInt("projectId", projectId);
				bundle.putString("projectName", projectName);
			}
			if (tagId > 0)
			{
				bundle.putInt("tagId", tagId);
				bundle.putString("tagName", tagName);
			}
		}

		intent.putExtras(bundle);
		// The result returns to onActivityResult, which opens TaskListActivity for any viewId it
		// carries, or the edit screen for the taskId that quick add's "More" carries.
		startActivityForResult(intent, REQUEST_CODE_ACTIVITY_EXISTS);
	}

	protected void taskSort()
	{
	}

	protected void taskSearch()
	{
	}

	/**
	 * The request and result codes are ignored: only the extras decide. A missing intent or
	 * missing extras do nothing, and "viewId" takes priority over "taskId" when both are present.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data == null)
			return;

		Bundle bundle = data.getExtras();
		if (bundle == null)
			return;

		if (bundle.containsKey("viewId"))
		{
			// This local shadows the viewId field, so the returned view is opened without changing
			// this screen's own view id.
			int viewId = bundle.getInt("viewId");
			goTaskList(viewId);
		}
		else if (bundle.containsKey("taskId"))
			editTask(bundle.getInt("taskId"));
	}

	/**
	 * Unlike TagActivity's version, only the view id is passed, with no tag or project.
	 */
	private void goTaskList(int viewId)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(BaseActivity.this, TaskListActivity.class);
		bundle.putInt("viewId", viewId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void editTask(int taskId)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(BaseActivity.this, TaskEditActivity.class);
		bundle.putInt("taskId", taskId);
		intent.putExtras(bundle);
		// Started for a result, so the edit screen's returned extras come back through
		// onActivityResult again.
		startActivityForResult(intent, REQUEST_CODE_TASK_LIST_EDIT);
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		int idGroup = Menu.NONE;
		int orderItem = Menu.NONE;
		// The menu is cleared and rebuilt every time it opens. MENU_EXIT and MENU_RATE_IT are
		// not added here: exit and the rate prompt come from the Back key.
		menu.clear();
		
		menu.add(idGroup, MENU_NEW, orderItem, "New");
		
		menu.add(idGroup, MENU_TASK, orderItem, "Task");
		
		menu.add(idGroup, MENU_CALENDAR, orderItem, "Calendar");
		
		menu.add(idGroup, MENU_SYNC, orderItem, "Sync");
		
		menu.add(idGroup, MENU_FAQ, orderItem, "FAQ");
		
		menu.add(idGroup, MENU_CONNECTION_SETTING, orderItem, "Connection");
		
		menu.add(idGroup, MENU_SHARE_IT, orderItem, "Share it");

		menu.add(idGroup, MENU_HIDE_COMPLETED, orderItem, "Hide/Display Completed");
		
		menu.add(idGroup, MENU_BACKUPS, orderItem, "Backups");
		
		menu.add(idGroup, MENU_RESET, orderItem, "Reset");
		
		menu.add(idGroup, MENU_FEEDBACK, orderItem, "Feedback");
        
        menu.add(idGroup, MENU_SETTINGS, orderItem, "Settings");

		// Returning the super result lets the system decide whether the rebuilt menu is shown.
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		Intent intent = new Intent();

		// Each case uses the same empty intent, giving it a target class only where a screen is
		// started directly.
		switch (item.getItemId())
		{
			case MENU_NEW :
                BaseActivity.this.quickAdd(intent);
				break;
			case MENU_TASK:
				intent.setClass(BaseActivity.this, MainActivity.class);
				BaseActivity.this.startActivity(intent);
				break;
			case MENU_CALENDAR:
                BaseActivity.this.goCalendar();
				break;
			case MENU_SYNC :
				intent.setClass(BaseActivity.this, SyncActivity.class);
				BaseActivity.this.startActivity(intent);
				break;
			case MENU_FAQ :
				intent.setClass(BaseActivity.this, FAQActivity.class);
				BaseActivity.this.startActivity(intent);
				break;
			case MENU_CONNECTION_SETTING :
				intent.setClass(BaseActivity.this, ConnectionSettingActivity.class);
				BaseActivity.this.startActivity(intent);
				break;
			case MENU_EXIT :
				BaseActivity.this.showTips();
				break;
			case MENU_SHARE_IT :
                BaseActivity.this.sharemOffice(this);
				break;
			case MENU_HIDE_COMPLETED :
				BaseActivity.this.hideCompleted();
				break;
			case MENU_BACKUPS:
				intent.setClass(BaseActivity.this, BackupsActivity.class);
				BaseActivity.this.startActivity(intent);
				break;
			case MENU_RESET:
				intent.setClass(BaseActivity.this, ResetActivity.class);
				BaseActivity.this.startActivity(intent);
				break;
			case MENU_FEEDBACK:
				BaseActivity.feedback(this);
				break;
			case MENU_SETTINGS:
				intent.setClass(BaseActivity.this, SettingsActivity.class);
				BaseActivity.this.startActivity(intent);
				break;
            case MENU_RATE_IT:
                // The prefs editor is handed to AppRater.showRateDialog, which can record the
                // user's choice with it.
                SharedPreferences prefs = BaseActivity.this.getApplicationContext().getSharedPreferences("mOffice_settings", 0);
                SharedPreferences.Editor editor = prefs.edit();
                AppRater.showRateDialog(this, editor);
                
                break;
				
		}
		// The super call still runs after each handled item, so the item is also passed to the
		// default handling.
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 *
	 * go to calendar view
	 **/
	protected void goCalendar()
	{
		// The view prefs are stored as strings, so each one is parsed with Integer.valueOf; a
		// stored value that is not a number makes that call throw.
		SharedPreferences settings = this.getSharedPreferences("mOffice_settings", Context.MODE_PRIVATE);
		int calendarDefaultView = Integer.valueOf(settings.getString("calendar_default_view", String.valueOf(0)));
		Intent intent = new Intent();
		// 0 gives the monthly view, 1 a weekly view, 2 a daily view, 3 the event list, and any
		// other value falls back to monthly. For example "2" with calendar_daily_views "1" opens
		// EventListActivity.
		switch (calendarDefaultView)
		{
			case 0:
				intent.setClass(BaseActivity.this, CalendarMonthlyActivity.class);
				break;
			case 1:
				int calendarWeeklyView = Integer.valueOf(settings.getString("calendar_weekly_views", String.valueOf(0)));
				switch (calendarWeeklyView)
				{
					case 0:
						intent.setClass(BaseActivity.this, CalendarWeeklyActivity.class);
						break;
					case 1:
						intent.setClass(BaseActivity.this, CalendarWeeklyEventListActivity.class);
						break;
					default:
						intent.setClass(BaseActivity.this, CalendarWeeklyActivity.class);
						break;
				}
				break;
			case 2:
				int calendarDailyView = Integer.valueOf(settings.getString("calendar_daily_views", String.valueOf(0)));
				switch (calendarDailyView)
				{
					case 0:
						intent.setClass(BaseActivity.this, CalendarDailyActivity.class);
						break;
					case 1:
						intent.setClass(BaseActivity.this, EventListActivity.class);
						break;
					default:
						intent.setClass(BaseActivity.this, CalendarDailyActivity.class);
						break;
				}
				break;
			case 3:
				intent.setClass(BaseActivity.this, EventListActivity.class);
				break;
			default:
				intent.setClass(BaseActivity.this, CalendarMonthlyActivity.class);
				break;
		}
		BaseActivity.this.startActivity(intent);
	}

	/**
	 * Flips the stored flag: "1" (any value above 0) is read as hidden and written back as "0",
	 * and "0" becomes "1". It only saves the preference and does not refresh any list.
	 */
	protected void hideCompleted()
	{
		boolean option_task_hide_completed = false;
		SharedPreferences settings = this.getSharedPreferences("mOffice_settings", Context.MODE_PRIVATE);
		if (Integer.valueOf(settings.getString("option_task_hide_completed", "0")) > 0)
			option_task_hide_completed = true;

		SharedPreferences.Editor settingsEdit = settings.edit();
		settingsEdit.putString("option_task_hide_completed", option_task_hide_completed ? "0" : "1");
		// commit writes synchronously, so the new value is on disk before the method returns.
		settingsEdit.commit();
	}

    /**
     *
     * Feedback to support
     **/
    public static void feedback(Context mContext)
    {
        Intent email = new Intent(Intent.ACTION_SEND);
        // NEW_TASK lets this static method start the chooser from any Context, not just an
        // Activity.
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        email.setType("text/html");
        String[] tos = { "support@vendor.example" };
        email.putExtra(Intent.EXTRA_EMAIL, tos);
        email.putExtra(Intent.EXTRA_SUBJECT, "mOffice feedback");
        // The body is empty HTML text; only the subject and the optional log attachment carry
        // content.
        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));
        // The log is attached only when it exists: the file FileUtil.writeLogFile writes in the
        // app's data directory.
        File file = new File(mContext.getFilesDir().getParentFile(), "log/moffice_log.txt");
        if (file.exists())
        {
            Uri uri = Uri.fromFile(file);
            email.putExtra(Intent.EXTRA_STREAM, uri);
        }
        mContext.startActivity(Intent.createChooser(email, mContext.getString(R.string.select_email_sender)));
    }

	/**
	 *
	 * share mOffice
	 **/
	private void sharemOffice(Context mContext)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_it_email_subject));
		intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_it));
		// The share text and subject come from string resources, so they can change without
		// touching code.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "Share"));
	}

	protected void showTips()
	{
		new AlertDialog.Builder(BaseActivity.this).setTitle(getString(R.string.quit_title))
				.setMessage(getString(R.string.quit))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The password is cleared before exiting so it does not stay in the static
						// field after the user quits.
						mOffice.currentPassword = "";
						AppRater.appExit(BaseActivity.this);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
	}

	protected void onDestroy()
	{
		// exitReceiver stays null if onCreate never reached its registration, so unregistering is
		// skipped in that case.
		if (exitReceiver != null)
			unregisterReceiver(exitReceiver);
		
		if (mBatInfoReceiver != null)
		    unregisterReceiver(mBatInfoReceiver);
		super.onDestroy();
	}
}
