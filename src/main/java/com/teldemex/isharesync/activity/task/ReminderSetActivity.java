/*
 * Lets the user pick a reminder date and time on a day wheel plus hour, minute and optional AM/PM
 * wheels. The starting point comes from the task's start or end date in the launching intent's
 * extras. onResume runs the steps in a fixed order: read the device date/time settings, look up
 * the views (getCtrls), read the extras (getData), then fill the labels and set the wheels
 * (setValues). Save turns the wheel positions back into a date-time string under the
 * "reminderTime" extra and returns it with result code 12. Clear returns an empty string with the
 * same code; Cancel returns RESULT_OK with no data.
 */
package com.teldemex.isharesync.activity.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class ReminderSetActivity extends Activity {

	/**
	 * Static formatters are reset in every onResume from the device's locale settings, so they
	 * follow any change made while the screen was away; fixed patterns are used if the platform
	 * returns null.
	 */
	private static DateFormat dateFormater4Display;
	private static DateFormat timeFormater4Display;

	private Bundle bundle;
	private Intent intent;

	private TextView tvStartDateValue;
	private TextView tvEndDateValue;
	private WheelView hours;
	private WheelView mins;
	private WheelView day;
	private WheelView ampm;

	private Calendar calStart;
	private Calendar calEnd;
	private String startDate;
	private String endDate;
	private Calendar reminderTime;
	private String reminderTimeStr;
	private int taskType;
	private int isAllDay;
	private int startDateType;
	private int endDateType;

	/**
	 * The day wheel covers this many days centred on current: 60 before, 60 after, and current
	 * itself in the middle.
	 */
	private final int daysCount = 120;
	// 24 or 12
	private boolean b24 = false;

	/**
	 * Anchor day for the day wheel. setValues overwrites it with the start or end date, and
	 * listenerSet moves it to the chosen reminder before formatting it.
	 */
	private Calendar current = Calendar.getInstance();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set view
		setContentView(R.layout.reminder_set);

		// Only non-tablet devices are locked to portrait; tablets keep their default orientation.
		if (!ShareSyncUtil.isTablet(getApplicationContext()))
			// Set for portrait mode
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set DateFormat
		dateFormater4Display = android.text.format.DateFormat
				.getDateFormat(getApplicationContext());
		if (dateFormater4Display == null) {
			dateFormater4Display = new SimpleDateFormat("yyyy-MM-dd");
		}

		// Set TimeFormat
		timeFormater4Display = android.text.format.DateFormat
				.getTimeFormat(getApplicationContext());
		if (timeFormater4Display == null) {
			timeFormater4Display = new SimpleDateFormat("HH:mm");
		}

		// Check if 24 hour mode is activitated
		String timeSet = Settings.System.getString(getContentResolver(),
				Settings.System.TIME_12_24);
		// Only the exact setting "24" selects 24-hour wheels; null or any other value gives 1–12
		// hours plus an AM/PM wheel.
		if (timeSet != null && timeSet.equals("24"))
			b24 = true;
		else
			b24 = false;

		// Get Controls
		this.getCtrls();

		// Get Datas
		this.getData();

		// Set Values to Controls
		this.setValues();
	}

	/**
	 * Runs on every onResume, so the same views get fresh click listeners each time the screen
	 * returns.
	 */
	private void getCtrls() {
		tvStartDateValue = (TextView) findViewById(R.id.tvStartDateValue);
		tvEndDateValue = (TextView) findViewById(R.id.tvEndDateValue);

		hours = (WheelView) findViewById(R.id.hour);
		mins = (WheelView) findViewById(R.id.mins);
		day = (WheelView) findViewById(R.id.day);
		ampm = (WheelView) findViewById(R.id.ampm);

		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(listenerSet);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns RESULT_OK without an intent, while Save and Clear use code 12, so
				// the caller tells them apart by result code.
				setResult(RESULT_OK);

				finish();
			}
		});
		Button btnSetNone = (Button) findViewById(R.id.btnSetNone);
		btnSetNone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear the reminder
				bundle.putString("reminderTime", "");

				// An empty "reminderTime" means no reminder; setValues reads an empty string the
				// same way when the screen is opened again.
				intent.putExtras(bundle);

				setResult(12, intent);
				finish();
			}
		});
	}

	/**
	 * Copies the task fields out of the extras; with no extras the activity is asked to finish.
	 */
	private void getData() {
		this.intent = this.getIntent();

		this.bundle = intent.getExtras();
		if (null == bundle) {
			finish();
		} else {
			this.taskType = bundle.getInt("taskType");
			this.isAllDay = bundle.getInt("isAllDay");
			this.startDateType = bundle.getInt("startDateType");
			this.endDateType = bundle.getInt("endDateType");
			this.startDate = bundle.getString("startDate");
			this.endDate = bundle.getString("endDate");
			this.reminderTimeStr = bundle.getString("reminderTime");
		}
	}

	private void setValues() {
		calStart = DateUtil.getDateTimeFromStr(startDate,
				DateUtil.dateTimeFormatStr);
		calEnd = DateUtil
				.getDateTimeFromStr(endDate, DateUtil.dateTimeFormatStr);

		tvStartDateValue.setText("");
		tvEndDateValue.setText("");

		// For task type 2 the date labels and anchor come from whichever of start or end has type
		// 0, checked start first. If neither is 0, both labels stay blank and current keeps the
		// time it was created with.
		if (taskType == 2) {
			if (startDateType == 0) {
				tvStartDateValue.setText(dateFormater4Display.format(calStart
						.getTime()));
				tvEndDateValue.setText(dateFormater4Display.format(calEnd
						.getTime()));

				current.setTimeInMillis(calStart.getTimeInMillis());
			} else if (endDateType == 0) {
				tvEndDateValue.setText(dateFormater4Display.format(calEnd
						.getTime()));

				current.setTimeInMillis(calEnd.getTimeInMillis());
			}
		} else {
			// Other task types always anchor on the start date; all-day items show only dates,
			// others show date and time.
			current.setTimeInMillis(calStart.getTimeInMillis());

			if (isAllDay == 1) {
				tvStartDateValue.setText(dateFormater4Display.format(calStart
						.getTime()));
				tvEndDateValue.setText(dateFormater4Display.format(calEnd
						.getTime()));
			} else {
				tvStartDateValue.setText(dateFormater4Display
						.format(calStart.getTime())
						+ " "
						+ timeFormater4Display.format(calStart.getTime()));
				tvEndDateValue.setText(dateFormater4Display.format(calEnd
						.getTime())
						+ " "
						+ timeFormater4Display.format(calEnd.getTime()));
			}
		}

		// With no saved reminder, reminderTime is the same Calendar object as current, not a copy,
		// so the wheels open on the anchor date.
		if (!"".equals(reminderTimeStr)) {
			reminderTime = DateUtil.getDateTimeFromStr(reminderTimeStr,
					DateUtil.dateTimeFormatStr);
		} else {
			reminderTime = current;
		}

		// 24 hour
		NumericWheelAdapter hourAdapter = null;
		// The 12-hour adapter shows 1..12, so wheel index = displayed hour − 1.
		if (b24) {
			hourAdapter = new NumericWheelAdapter(this, 0, 23);
		} else {
			hourAdapter = new NumericWheelAdapter(this, 1, 12);
		}
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);

		// Minute
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59,
				"%02d");
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minAdapter);
		// Only the minute wheel wraps around; 59 is followed by 00.
		mins.setCyclic(true);

		// Ampm
		if (!b24) {
			// AM / PM
			ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(
					this, new String[] { "AM", "PM" });
			ampmAdapter.setItemResource(R.layout.wheel_text_item);
			ampmAdapter.setItemTextResource(R.id.text);
			ampm.setViewAdapter(ampmAdapter);
			ampm.setVisibility(View.VISIBLE);
		} else {
			ampm.setVisibility(View.GONE);
		}

		// 2way days
		day.setViewAdapter(new DayArrayAdapter(this, current, daysCount));

		// The day offset is shifted by half the range so an offset of 0 lands on index 60. For
		// example, a reminder 3 days after the anchor selects index 63.
		int days = DateUtil.getDaysBetween(current, reminderTime);
		day.setCurrentItem(days + daysCount / 2);

		// Hour
		if (b24)
			hours.setCurrentItem(reminderTime.get(Calendar.HOUR_OF_DAY));
		else {
			// Calendar.HOUR runs 0..11 but the wheel shows 1..12. HOUR 5 → index 4 (shows "5");
			// HOUR 0 (12 o'clock) → -1 → index 11 (shows "12").
			int hour = reminderTime.get(Calendar.HOUR) - 1;
			if (hour == -1)
				hour = 11;
			hours.setCurrentItem(hour);

			// AM_PM is 0 for AM and 1 for PM, matching the order of the {"AM","PM"} array.
			ampm.setCurrentItem(reminderTime.get(Calendar.AM_PM));
		}

		// Minute
		mins.setCurrentItem(reminderTime.get(Calendar.MINUTE));
	}

	/**
	 * Save reverses setValues: it moves current by the day offset, then sets hour, AM/PM and
	 * minute from the wheels.
	 */
	private OnClickListener listenerSet = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Index 63 → +3 days from the anchor; index 60 keeps the anchor day.
			int days = day.getCurrentItem() - daysCount / 2;
			current.add(Calendar.DAY_OF_YEAR, days);

			if (b24)
				current.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
			else {
				// Reverses the hour mapping: index 11 → 12 → HOUR 0; index 4 → 5.
				int hour = 1 + hours.getCurrentItem();
				if (hour == 12)
					hour = 0;
				current.set(Calendar.HOUR, hour);

				current.set(Calendar.AM_PM, ampm.getCurrentItem());
			}
			current.set(Calendar.MINUTE, mins.getCurrentItem());

			String reminderTime = DateUtil.getStrFromDateTime(current,
					DateUtil.dateTimeFormatStr);
			// The reminder is written into the same extras bundle that was received, so the other
			// task fields go back to the caller unchanged.
			bundle.putString("reminderTime", reminderTime);

			intent.putExtras(bundle);

			setResult(12, intent);
			finish();
		}
	};

	/**
	 * Day adapter
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter {
		// Count of days to be shown
		int daysCount;

		// Calendar
		Calendar calendar;

		// Calendar for current date
		Calendar today = Calendar.getInstance();

		/**
		 * Constructor
		 */
		protected DayArrayAdapter(Context context, Calendar calendar,
				int daysCount) {
			// Items use the time2_day layout; the month-day TextView is set as the text resource,
			// but getItem writes both labels itself.
			super(context, R.layout.time2_day, NO_RESOURCE);

			this.calendar = calendar;
			this.daysCount = daysCount;

			setItemTextResource(R.id.time2_monthday);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Maps a wheel index to a day offset from the anchor: index 0 → -60, index 60 → 0,
			// index 120 → +60.
			int day = -daysCount / 2 + index;
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.add(Calendar.DAY_OF_YEAR, day);

			View view = super.getItem(index, cachedView, parent);

			TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
			boolean bToday = false;
			// Matches today by year and day-of-year only, ignoring the time of day.
			if (newCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& newCalendar.get(Calendar.DAY_OF_YEAR) == today
							.get(Calendar.DAY_OF_YEAR))
				bToday = true;
			// Today's row shows "Today" in blue with a blank weekday; other rows show the weekday
			// and "MMM d" in dark text.
			if (bToday) {
				weekday.setText("");
			} else {
				DateFormat format = new SimpleDateFormat("EEE");
				weekday.setText(format.format(newCalendar.getTime()));
			}

			TextView monthday = (TextView) view
					.findViewById(R.id.time2_monthday);
			if (bToday) {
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
			// Returns 121 items, so both ends of the ±60 range are included and index 60 is the
			// middle.
			return daysCount + 1;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Returns empty text because the labels are filled in getItem.
			return "";
		}
	}
}
