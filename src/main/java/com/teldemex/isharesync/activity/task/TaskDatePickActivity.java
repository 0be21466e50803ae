/*
 * Lets the user pick a task's start or due date, which arrives with other settings in the
 * launching intent's extras. Tasks that are neither type 2 nor all-day get date-time wheels: a
 * 741-day list centred on the edited date, hours, minutes, and AM/PM for a 12-hour clock. Other
 * tasks get month, year and day wheels. Each onResume re-reads the 12/24-hour setting and the
 * extras, then rebuilds the wheels and buttons. Save and Set None write into the received bundle
 * and return it with result code 4.
 */
package com.teldemex.isharesync.activity.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.common.DateArrayAdapter;
import com.teldemex.isharesync.common.DateNumericAdapter;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TaskDatePickActivity extends Activity {

	private LinearLayout llDatePicker, llDateTimePicker;
	private WheelView month, year, day, hours, mins, date, ampm;
	private OnWheelChangedListener wheelListener;
	private Calendar calendar, calStartDate, calEndDate;
	private Intent intent;
	private Bundle bundle;
	/**
	 * isSetStartDate picks which of startDate or endDate is edited and returned. b24 records the
	 * system 24-hour setting.
	 */
	private boolean isSetStartDate = true, b24 = false;
	private String startDate, endDate;
	private int repeatType = 0, taskType, isAllDay;

	/**
	 * The year wheel spans the edited year minus backYears to plus forwardYears, so index
	 * backYears is the edited year itself.
	 */
	private int backYears = 10, forwardYears = 100;
	/**
	 * The day list has daysCount + 1 items, and index daysCount / 2 (370) is the day held in
	 * current.
	 */
	private final int daysCount = 740;
	/**
	 * The same object is handed to DayArrayAdapter, and Save reads it, so both agree on which day
	 * sits at the centre index.
	 */
	private Calendar current = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_date);
		if (!ShareSyncUtil.isTablet(getApplicationContext())) {
			// Phones are locked to portrait; tablets may rotate.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// for check system is 24 or 12
		String timeSet = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
		// A null or "12" setting falls back to the 12-hour wheels.
		if (timeSet != null && timeSet.equals("24")) {
			b24 = true;
		} else {
			b24 = false;
		}
		calendar = Calendar.getInstance();
		getData();
		initView();
		initButton();
	}

	private void initView() {
		llDatePicker = (LinearLayout) findViewById(R.id.llDatePicker);
		llDateTimePicker = (LinearLayout) findViewById(R.id.llDateTimePicker);
		month = (WheelView) findViewById(R.id.month);
		year = (WheelView) findViewById(R.id.year);
		day = (WheelView) findViewById(R.id.day);
		hours = (WheelView) findViewById(R.id.hour);
		mins = (WheelView) findViewById(R.id.mins);
		date = (WheelView) findViewById(R.id.date);
		ampm = (WheelView) findViewById(R.id.ampm);
		TextView title = (TextView) findViewById(R.id.title);

		// Date-time mode, matching the test in the Save handler.
		if (taskType != 2 && isAllDay != 1) {
			llDatePicker.setVisibility(View.GONE);
			NumericWheelAdapter hoursAdapter = null;
			if (b24) {
				hoursAdapter = new NumericWheelAdapter(this, 0, 23);
			} else {
				hoursAdapter = new NumericWheelAdapter(this, 1, 12);
			}

			hoursAdapter.setItemResource(R.layout.wheel_text_item);
			hoursAdapter.setItemTextResource(R.id.text);
			hours.setViewAdapter(hoursAdapter);
			NumericWheelAdapter minsAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
			minsAdapter.setItemResource(R.layout.wheel_text_item);
			minsAdapter.setItemTextResource(R.id.text);
			mins.setViewAdapter(minsAdapter);
			mins.setCyclic(true);

			if (!b24) {
				ArrayWheelAdapter<String> amPmAdapter = new ArrayWheelAdapter<String>(this, new String[] {
						"AM", "PM" });
				amPmAdapter.setItemResource(R.layout.wheel_text_item);
				amPmAdapter.setItemTextResource(R.id.text);
				ampm.setViewAdapter(amPmAdapter);
				ampm.setVisibility(View.VISIBLE);
			} else {
				ampm.setVisibility(View.GONE);
			}
		} else {
			llDateTimePicker.setVisibility(View.GONE);
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays(year, month, day);
				}
			};
			// onResume runs this again on every return to the activity, so the previous listener
			// is removed first. Otherwise each resume would add another updateDays call per wheel
			// change.
			if (wheelListener != null) {
				month.removeChangingListener(wheelListener);
				year.removeChangingListener(wheelListener);
			}
			wheelListener = listener;
			month.addChangingListener(listener);
			year.addChangingListener(listener);
		}

		if (isSetStartDate == false) {
			title.setText("Due Date");
			if (taskType != 2 && isAllDay != 1) {
				calEndDate = DateUtil.getDateTimeFromStr(endDate, DateUtil.dateTimeFormatStr);
				current.setTimeInMillis(calEndDate.getTimeInMillis());
				date.setViewAdapter(new DayArrayAdapter(this, current, daysCount));
				// Because current was just set to the parsed date, the offset is measured from the
				// centre day, and that offset is added to index 370.
				int days = DateUtil.getDaysBetween(current, calEndDate);
				date.setCurrentItem(days + (daysCount / 2));
				hours.setCurrentItem(calEndDate.get(Calendar.HOUR_OF_DAY));
				if (b24) {
					hours.setCurrentItem(calEndDate.get(Calendar.HOUR_OF_DAY));
				} else {
					// The 12-hour wheel shows 1 to 12 at indices 0 to 11, while HOUR runs from 0
					// to 11. So 3 PM (HOUR 3) maps to index 2, and 12 o'clock (HOUR 0) gives -1,
					// which maps to index 11, the "12" item.
					int hour = calEndDate.get(Calendar.HOUR) - 1;
					if (hour == -1) hour = 11;
					hours.setCurrentItem(hour);
					ampm.setCurrentItem(calEndDate.get(Calendar.AM_PM));
				}
				mins.setCurrentItem(calEndDate.get(Calendar.MINUTE));
			} else {
				if (endDate != null && !"".equals(endDate)) {
					String[] dates = endDate.split("-");
					// Reads year, month and day from the first three dash-separated fields, with
					// the month shifted to 0-based for Calendar. An empty or null string leaves
					// calendar at the current time.
					calendar.set(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));
				}
				setDateValue();
			}

		} else {
			title.setText("Start Date");
			if (taskType != 2 && isAllDay != 1) {
				calStartDate = DateUtil.getDateTimeFromStr(startDate, DateUtil.dateTimeFormatStr);
				current.setTimeInMillis(calStartDate.getTimeInMillis());
				date.setViewAdapter(new DayArrayAdapter(this, current, daysCount));
				int days = DateUtil.getDaysBetween(current, calStartDate);
				date.setCurrentItem(days + (daysCount / 2));
				if (b24) {
					hours.setCurrentItem(calStartDate.get(Calendar.HOUR_OF_DAY));
				} else {
					int hour = calStartDate.get(Calendar.HOUR) - 1;
					if (hour == -1) hour = 11;
					hours.setCurrentItem(hour);
					ampm.setCurrentItem(calStartDate.get(Calendar.AM_PM));
				}
				mins.setCurrentItem(calStartDate.get(Calendar.MINUTE));
			} else {
				if (startDate != null && !"".equals(startDate)) {
					String[] dates = startDate.split("-");
					calendar.set(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));
				}
				setDateValue();
			}
		}
	}

	/**
	 * Centres the month and year wheels on calendar. The day wheel must be rebuilt by updateDays
	 * before its item is set, because its length depends on the chosen month and year.
	 */
	private void setDateValue() {
		int curMonth = calendar.get(Calendar.MONTH);
		String months[] = getResources().getStringArray(R.array.items_month);
		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month.setCurrentItem(curMonth);
		int curYear = calendar.get(Calendar.YEAR);
		year.setViewAdapter(new DateNumericAdapter(this, curYear - backYears, curYear + forwardYears, backYears));
		year.setCurrentItem(backYears);
		updateDays(year, month, day);
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	}

	private void initButton() {
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel returns the launching intent untouched, with RESULT_OK rather than the
				// code 4 used by Save and Set None.
				TaskDatePickActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				if (taskType != 2 && isAllDay != 1) {
					// Converts the selected index back into a day offset from current; index 370
					// gives offset 0, and index 372 gives two days later.
					int days = date.getCurrentItem() - (daysCount / 2);
					calendar.setTimeInMillis(current.getTimeInMillis());
					calendar.add(Calendar.DAY_OF_YEAR, days);
					int hour = 0;
					if (b24) {
						hour = hours.getCurrentItem();
					} else {
						// Reverses the display mapping: index 11 (shows "12") becomes 12, then 0,
						// so "12 PM" is HOUR 0 with PM, which is noon.
						hour = hours.getCurrentItem() + 1;
						if (hour == 12) {
							hour = 0;
						}
					}
					calendar.set(Calendar.HOUR, hour);
					calendar.set(Calendar.AM_PM, ampm.getCurrentItem());
					calendar.set(Calendar.MINUTE, mins.getCurrentItem());
				} else {
					// the year wheel is centred on the year of the edited date
					calendar.set(Calendar.YEAR, TaskDatePickActivity.this.calendar.get(Calendar.YEAR) + year.getCurrentItem() - backYears);
					calendar.set(Calendar.MONTH, month.getCurrentItem());
					calendar.set(Calendar.DATE, day.getCurrentItem() + 1);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
				}

				// Only the edited field is overwritten. The other keys of the received bundle go
				// back to the caller unchanged.
				if (isSetStartDate) {
					startDate = DateUtil.getStrFromDateTime(calendar, DateUtil.dateTimeFormatStr);
					bundle.putString("startDate", startDate);
				} else {
					endDate = DateUtil.getStrFromDateTime(calendar, DateUtil.dateTimeFormatStr);
					bundle.putString("endDate", endDate);
				}
				bundle.putBoolean("isSetStartDate", isSetStartDate);

				intent.putExtras(bundle);
				TaskDatePickActivity.this.setResult(4, intent);
				finish();
			}
		});

		Button btnSetNone = (Button) findViewById(R.id.btnSetNone);
		btnSetNone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A repeating task must keep a due date, so clearing it is refused. Clearing the
				// start date is always allowed.
				if (repeatType != 0 && !isSetStartDate) {
					Toast.makeText(TaskDatePickActivity.this, R.string.task_due_date_can_not_set_none, Toast.LENGTH_LONG).show();
				} else {
					bundle.putBoolean("isSetStartDate", isSetStartDate);
					if (isSetStartDate) {
						// An empty string marks the date as cleared.
						bundle.putString("startDate", "");
					} else {
						bundle.putString("endDate", "");
					}
					intent.putExtras(bundle);
					TaskDatePickActivity.this.setResult(4, intent);
					finish();
				}
			}
		});

		if (taskType == 1) {
			btnSetNone.setVisibility(View.GONE);
		}

	}

	/**
	 * Keys missing from the extras keep their field defaults: the start date is edited, and
	 * repeatType, taskType and isAllDay stay 0.
	 */
	private void getData() {
		intent = getIntent();
		bundle = intent.getExtras();
		if (bundle == null) {
			finish();
		} else {
			if (bundle.containsKey("isSetStartDate")) {
				isSetStartDate = bundle.getBoolean("isSetStartDate");
			}
			if (bundle.containsKey("startDate")) {
				startDate = bundle.getString("startDate");
			}
			if (bundle.containsKey("endDate")) {
				endDate = bundle.getString("endDate");
			}
			if (bundle.containsKey("repeatType")) {
				repeatType = bundle.getInt("repeatType");
			}
			if (bundle.containsKey("taskType")) {
				taskType = bundle.getInt("taskType");
			}
			if (bundle.containsKey("isAllDay")) {
				isAllDay = bundle.getInt("isAllDay");
			}
		}
	}

	/**
	 * Rebuilds the day wheel for the selected month and year while keeping the chosen day valid.
	 * For example, with day 31 selected and February of a 28-day year chosen, maxDays is 28, so
	 * curDay becomes 28 and index 27 is selected with animation.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		int todayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// The day is set to 1 before the year and month, so a current day of 31 cannot roll the
		// month forward when a shorter month is set.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, TaskDatePickActivity.this.calendar.get(Calendar.YEAR) + year.getCurrentItem() - backYears);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The third argument is today's day of month, clamped to the new month's length and made
		// 0-based.
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, Math.min(todayOfMonth, maxDays) - 1));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * Supplies the 741 rows of the date-time day wheel. Each row is the centre calendar shifted by
	 * index minus half of daysCount, shown as weekday plus "MMM d", or as "Today".
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter {
		// Calendar the list is centred on
		Calendar calendar;
		// Count of days to be shown
		int daysCount;

		// Today
		Calendar today = Calendar.getInstance();

		/**
		 * Constructor
		 */
		protected DayArrayAdapter(Context context, Calendar calendar, int daysCount) {
			super(context, R.layout.time2_day, NO_RESOURCE);
			this.calendar = calendar;
			this.daysCount = daysCount;

			setItemTextResource(R.id.time2_monthday);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Index 0 gives -370, index 370 gives 0 (the centre day), and index 740 gives +370.
			int day = -daysCount / 2 + index;
			// The clone keeps the shared centre calendar unchanged while each row adds its own
			// offset.
			Calendar newCalendar = (Calendar) calendar.clone();
			// add carries into a neighbouring year, as Save does.
			newCalendar.add(Calendar.DAY_OF_YEAR, day);

			View view = super.getItem(index, cachedView, parent);

			TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
			// Year and day of year are compared together, so the same day number in another year
			// is not shown as today.
			boolean isToday = (newCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) && (newCalendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
			if (isToday) {
				// For today, the weekday line is left blank and the month-day line shows "Today"
				// in the highlight colour.
				weekday.setText("");
			} else {
				DateFormat format = new SimpleDateFormat("EEE");
				weekday.setText(format.format(newCalendar.getTime()));
			}

			TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
			if (isToday) {
				monthday.setText("Today");
				monthday.setTextColor(0xFF0000F0);
			} else {
				DateFormat format = new SimpleDateFormat("MMM d");
				monthday.setText(format.format(newCalendar.getTime()));
				monthday.setTextColor(0xFF111111);
			}

			return view;
		}

		@Override
		public int getItemsCount() {
			// One extra item makes the list symmetric, with 370 days on each side of the centre.
			return daysCount + 1;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// getItem fills in all the text itself, so the base text is left empty.
			return "";
		}
	}

}
