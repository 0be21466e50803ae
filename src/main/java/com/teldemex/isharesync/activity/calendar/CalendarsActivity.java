/*
 * Lists calendars in a ListView and lets the user edit, add or delete them. A tap opens
 * CalendarEditActivity for that calendar. A long press offers only edit for system calendars, and
 * edit or delete for others, with delete asking for confirmation first. The list is rebuilt on
 * resume, after a delete, and whenever the calendar change URI fires its observer. The options
 * menu adds a calendar or closes the screen.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.CalendarDao;
import com.teldemex.isharesync.domain.CalendarObj;
import com.teldemex.isharesync.util.LogUtil;

public class CalendarsActivity extends Activity {
	private Bundle bundle;
	private Intent intent;
	private ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendars_list);
		getCtrls();
		registerContentObservers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadCalendars();
	}

	private void getCtrls() {
		lv = (ListView) this.findViewById(R.id.calendarList);
	}

	private void loadCalendars() {
		// A new adapter is set on each call, and the click listeners are attached again with it.
		CalendarListAdapter adapter = new CalendarListAdapter(this, this.getClass());
		lv.setAdapter(adapter);
		setClickListener(lv);
	}

	private void setClickListener(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter's item id is narrowed to int and passed on as the calendar id.
				editCalendar((int) parent.getAdapter()
						.getItemId(position));
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Declared final so the dialog listeners below can capture them.
				final int calendarId = (int) parent.getAdapter().getItemId(position);
				final CalendarObj cal = (CalendarObj) parent.getAdapter().getItem(position);
				// System calendars get a list whose index 0 edits. For other calendars, index 0
				// edits and index 1 deletes.
				if (cal.isSystem()) {
					new AlertDialog.Builder(CalendarsActivity.this).setTitle("Calendar").setItems(R.array.menu_eit_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										editCalendar(calendarId);
										break;
									}
								}
							}).show();
				} else {
					new AlertDialog.Builder(CalendarsActivity.this).setTitle("Calendar").setItems(R.array.items_status_dialog,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										editCalendar(calendarId);
										break;
									case 1:
										deleteCalendar(cal);
										break;
									}
								}
							}).show();
				}
				return true;
			}
		});
	}
	/**
	 * Passes the id as "calendarId". No result handler exists here, so changes show up through the
	 * reload in onResume when this screen returns.
	 */
	private void editCalendar(int calendarId) {
		intent = new Intent();
		bundle = new Bundle();
		intent.setClass(CalendarsActivity.this, CalendarEditActivity.class);
		bundle.putInt("calendarId", calendarId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1004);
	}
	/**
	 * Deletes only after "Yes" and then reloads the list; "No" just closes the dialog.
	 */
	private void deleteCalendar(final CalendarObj cal) {
		new AlertDialog.Builder(CalendarsActivity.this).setTitle(getString(R.string.warning_title)).setMessage(
				getString(R.string.delete_calendar)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				CalendarDao.deleteCalendar(CalendarsActivity.this, getContentResolver(), cal);
				loadCalendars();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	private static final int MENU_ADD = Menu.FIRST;
	private static final int MENU_CANCEL = Menu.FIRST + 1;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared each time so that preparing the menu again does not add duplicate items.
		menu.clear();
		menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "Add");
		menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, "Return");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case MENU_ADD:
			// Opens the editor with no "calendarId" extra, for a new calendar.
			intent.setClass(CalendarsActivity.this, CalendarEditActivity.class);
			startActivity(intent);
			break;
		case MENU_CANCEL:
			finish();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void registerContentObservers() {
		ContentResolver resolver = getContentResolver();
		// The same URI the weekly view observes, so a sync refreshes both screens.
		resolver.registerContentObserver(CalendarObj.CalendarCol.CONTENT_URI_CHANGED, true, mObserver);
	}

	private MOfficeContentObserver mObserver = new MOfficeContentObserver();

	private class MOfficeContentObserver extends ContentObserver {

		public MOfficeContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.log("iShareSync", 3, "Sync finished, refresh CalendarsActivity");
			// Rebuilds the list so that changes made elsewhere appear without leaving the screen.
			loadCalendars();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mObserver);
	}
}
