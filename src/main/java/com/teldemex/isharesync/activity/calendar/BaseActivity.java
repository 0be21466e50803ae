/*
 * Base activity for the calendar screens. It builds a twelve-entry options menu and routes each
 * choice either to another activity or to a local action. It keeps a start date and a selected
 * date in two Calendar fields and carries them across instance-state saves. It also offers a date
 * picker. The Today and Go actions both change the selected date and then call setDate, an empty
 * hook that subclasses override to redraw. The mYear, mMonth and mDay fields seed the picker and
 * record the last date picked.
 */
package com.teldemex.isharesync.activity.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.teldemex.isharesync.activity.task.TaskEditActivity;
import com.teldemex.isharesync.util.LogUtil;

import java.util.Calendar;

public class BaseActivity extends Activity {
	protected boolean sortAndSearch = false;

	protected static final int TIME_DIALOG_ID = 0;
	/**
	 * The only id that onCreateDialog and onPrepareDialog handle; the Go menu item and the goTo
	 * click listener both show it.
	 */
	protected static final int DATE_DIALOG_ID = 1;
	/*
	 * string for "New"
	 */
	protected static final int MENU_NEW = (Menu.FIRST);
	
	/*
	 * string for "Month"
	 */
	protected static final int MENU_MONTHLY = MENU_NEW + 1;

	/*
	 * string for "Week"
	 */
	protected static final int MENU_WEEKLY = MENU_MONTHLY + 1;

	/*
	 * string for "Day"
	 */
	protected static final int MENU_DAILY = MENU_WEEKLY + 1;
	
	/*
	 * string for "Agenda" 
	 */
	protected static final int MENU_LIST = MENU_DAILY + 1;
	
	/*
	 * go to today
	 */
	protected static final int MENU_TODAY = MENU_LIST + 1;

	/*
	 *  go to "..."
	 */
	protected static final int MENU_GO = MENU_TODAY + 1;

	/*
	 *   for opening the Acitvity for search
	 */
	protected static final int MENU_SEARCH = MENU_GO + 1;

	/*
	 * for opening the calendars list activity
	 */
	protected static final int MENU_CALENDARS = MENU_SEARCH + 1;
	
	/*
	 * for opening the tags list activity
	 */
	protected static final int MENU_TAGS = MENU_CALENDARS + 1;
	
	
	/*
	 * for settings
	 */
	protected static final int MENU_SETTINGS = MENU_TAGS + 1;
	
	/*
	 * for opening the Google account activity
	 */
	protected static final int MENU_SYNC_GOOGLE = MENU_SETTINGS + 1;
	
	
	/*
	 * Calendar
	 */
	protected Calendar calStartDate = Calendar.getInstance();
	/**
	 * The date that Today and the picker move; setDate implementations are expected to read it
	 * after either change.
	 */
	protected Calendar calSelected = Calendar.getInstance();
	
	
	/**
	 * Initial picker values, shown until a date is first picked; the month is zero-based as
	 * DatePickerDialog expects, so 9 is October.
	 */
	protected int mYear = 2011;
	protected int mMonth = 9;
	protected int mDay = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Both dates are stored as epoch milliseconds under fixed keys that onRestoreInstanceState
		// reads back.
		outState.putLong("longStartDate", calStartDate.getTimeInMillis());
		outState.putLong("longSelected", calSelected.getTimeInMillis());
		super.onSaveInstanceState(outState);
		LogUtil.log("iShareSync", Log.DEBUG,
				"onSaveInstanceState...");
	}

	@Override
	public void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		// A missing key makes getLong return 0, which would set both calendars to the epoch.
		long longStartDate = outState.getLong("longStartDate");
		long longSelected = outState.getLong("longSelected");
		this.calStartDate.setTimeInMillis(longStartDate);
		this.calSelected.setTimeInMillis(longSelected);
		LogUtil.log("iShareSync", Log.DEBUG,
				"onRestoreInstanceState we get calStartDate is: "
				+ calStartDate.getTime().toString()
				+ " and calSelected is: "
				+ calSelected.getTime().toString());
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Every item shares group 0 and order 0, so the menu shows them in the order they are
		// added below.
		final int idGroup1 = 0;
		final int orderItem1 = 0;
		/*
		 * The option menu are "New","Month","Week","Day","Agenda","Today","Go",
		 * "Search","Calendars","Tags","Settings","Google Sync"
		 */
		menu.clear();
		// The ids run from Menu.FIRST (1) up to 12 for Google Sync, matching the constant chain
		// above.
		menu.add(idGroup1, MENU_NEW, orderItem1, "New");
		menu.add(idGroup1, MENU_MONTHLY, orderItem1, "Month");
		menu.add(idGroup1, MENU_WEEKLY, orderItem1, "Week");
		menu.add(idGroup1, MENU_DAILY, orderItem1, "Day");
		menu.add(idGroup1, MENU_LIST, orderItem1, "Agenda");
		menu.add(idGroup1, MENU_TODAY, orderItem1, "Today");
		menu.add(idGroup1, MENU_GO, orderItem1, "Go");
		menu.add(idGroup1, MENU_SEARCH, orderItem1, "Search");
		menu.add(idGroup1, MENU_CALENDARS, orderItem1, "Calendars");
		menu.add(idGroup1, MENU_TAGS, orderItem1, "Tags");
		menu.add(idGroup1, MENU_SETTINGS, orderItem1, "Settings");
		menu.add(idGroup1, MENU_SYNC_GOOGLE, orderItem1, "Google Sync");
		// The menu is cleared and rebuilt each time it is about to show; without clear() every
		// opening would add another twelve duplicates.
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

    	Intent intent = new Intent();
    	
        switch (item.getItemId()) {

            case MENU_NEW:
            	// create new task
    			intent.setClass(BaseActivity.this, TaskEditActivity.class);
    			// A taskType of 1 is passed to the task editor as an extra.
    			Bundle bundle0 = new Bundle();
    			bundle0.putInt("taskType", 1);
    			intent.putExtras(bundle0);
    			startActivity(intent);
            	break;
            case MENU_MONTHLY:
    			intent.setClass(BaseActivity.this, CalendarMonthlyActivity.class);
    			startActivity(intent);
            	break;
            case MENU_WEEKLY:
            	// get default weekly calendar view
    			final SharedPreferences settings = this.getSharedPreferences(
    					"mOffice_settings", Context.MODE_PRIVATE);
    			// The preference is stored as a string and parsed here, so a non-numeric value
    			// would make Integer.valueOf throw NumberFormatException. Any number other than 1,
    			// including the default 0, opens CalendarWeeklyActivity.
    			final int calendarWeelView = Integer.valueOf(settings.getString(
							"calendar_weekly_views", String.valueOf(0)));

				switch (calendarWeelView) {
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
    			startActivity(intent);
            	break;
            case MENU_DAILY:
            	// get default daily calendar view
    			final SharedPreferences settings2 = this.getSharedPreferences(
    					"mOffice_settings", Context.MODE_PRIVATE);
    			// This follows the same rule as the weekly view: only 1 picks EventListActivity,
    			// and every other value picks CalendarDailyActivity.
    			final int calendarDailyView = Integer.valueOf(settings2.getString(
						"calendar_daily_views", String.valueOf(0)));
				
				switch (calendarDailyView) {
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
    			startActivity(intent);
            	break;
            	
            case MENU_LIST:
    			intent.setClass(BaseActivity.this, EventListActivity.class);
    			startActivity(intent);
            	break;
            case MENU_TODAY:
            	// Today and Go stay in this activity and change calSelected; every other item
            	// except Search starts a new activity with the shared intent.
            	today();
    			break;
            case MENU_GO:
            	showDialog(DATE_DIALOG_ID);
            	break;
            case MENU_SEARCH:
            	onSearchRequested();
            	break;
            case MENU_CALENDARS:
            	intent.setClass(BaseActivity.this, CalendarsActivity.class);
            	startActivity(intent);
            	break;
            case MENU_TAGS:
            	intent.setClass(BaseActivity.this, TagActivity.class);
            	startActivity(intent);
            	break;
            case MENU_SETTINGS:
            	intent.setClass(BaseActivity.this, SettingsActivity.class);
            	startActivity(intent);
            	break;
            case MENU_SYNC_GOOGLE:
            	intent.setClass(BaseActivity.this, GoogleAccountActivity.class);
            	startActivity(intent);
            	break;
            default:
            	break;
        }
        // The superclass result is returned whether or not the item was handled above.
        return super.onMenuItemSelected(featureId, item);
    }
	
	/*
	 * Opens the search dialog and passes extra app data along with the query
	 * to the target Activity.
	 */
	@Override
	public boolean onSearchRequested() {
		Bundle appSearchData = new Bundle();
		appSearchData.putString("demo_key", "text");
		// Passing null as the initial query opens an empty search box, and the bundle travels to
		// the search activity as app data.
		startSearch(null, false, appSearchData, false);
		return true;
	}

	/* dialog */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:
			// Android calls this only the first time the id is shown and then reuses the dialog,
			// which is why onPrepareDialog refreshes the date.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		default:
			break;
		}
	}

	/*
	 * date choose listener
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(final DatePicker view, final int year,
				final int monthOfYear, final int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// TODO we should perform some check
			calSelected.set(Calendar.DAY_OF_MONTH, mDay);
			calSelected.set(Calendar.MONTH, mMonth);
			calSelected.set(Calendar.YEAR, mYear);
			setDate();

		}
	};

	/*
	 * opens the date picker dialog
	 */
	protected View.OnClickListener goTo = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			showDialog(DATE_DIALOG_ID);
		}

    };


	/*
	 * when we select the "Today" data
	 */
	private void today() {
		// Only calSelected moves to the current instant; calStartDate is left unchanged.
		calSelected.setTimeInMillis(System.currentTimeMillis());
		setDate();
	}

	/**
	 * This is an empty hook, so a subclass that does not override it shows no change after Today
	 * or a picked date.
	 */
	protected void setDate() {
	}

	protected LinearLayout createLayout(final int iOrientation) {
		final LinearLayout lay = new LinearLayout(this);
		// The new layout fills the parent's width and wraps its content's height; the caller
		// passes LinearLayout.HORIZONTAL or VERTICAL as the orientation.
		lay.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}
}
