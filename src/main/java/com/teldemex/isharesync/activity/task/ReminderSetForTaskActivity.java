/*
 * Lets the user pick a reminder for a task on separate year, month and day-of-month wheels plus
 * hour, minute and optional AM/PM wheels. The starting point comes from the task's start or end
 * date in the intent extras. onResume reads the device settings, wires the views, reads the extras
 * and then sets the wheels. Changing the year or month rebuilds the day wheel so it matches that
 * month's length. Save writes the chosen date-time string into "reminderTime" and returns it with
 * result code 12. Clear returns an empty string with code 12; Cancel returns RESULT_OK with no
 * data.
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

public class ReminderSetForTaskActivity extends Activity {

	/**
	 * Static formatters are reset in each onResume from the device's locale settings; fixed
	 * patterns are used if the platform gives null.
	 */
	private static DateFormat dateFormater4Display;
	private static DateFormat timeFormater4Display;

	private Bundle bundle;
	private Intent intent;

	private TextView tvStartDateValue;
	private TextView tvEndDateValue;
	private WheelView month;
	private WheelView year;
	private WheelView day;
	private WheelView hours;
	private WheelView mins;
	private WheelView ampm;

	private Calendar calStart;
	private Calendar calEnd;
	private String startDate;
	private String endDate;
	private Calendar reminderTime;
	private String reminderTimeStr;
	private int startDateType;
	private int endDateType;

	// 24 or 12
	private boolean b24 = false;

	// Listener currently attached to the year and month wheels
	private OnWheelChangedListener wheelListener;

	/**
	 * Anchor date, set from the start or end date in setValues and then overwritten field by field
	 * with the chosen reminder on Save.
	 */
	private Calendar current = Calendar.getInstance();
	/**
	 * The year wheel spans the reminder's year minus 10 to plus 100, so index 10 (backYears) is
	 * the reminder's own year.
	 */
	private int backYears = 10;
	private int forwardYears = 100;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set view
		setContentView(R.layout.task_reminder_set);

		// Only non-tablet devices are locked to portrait.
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
		// Only the exact setting "24" gives 0..23 hours; otherwise 1..12 with an AM/PM wheel.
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

	private void getCtrls() {
		tvStartDateValue = (TextView) findViewById(R.id.tvStartDateValue);
		tvEndDateValue = (TextView) findViewById(R.id.tvEndDateValue);

		month = (WheelView) findViewById(R.id.month);
		year = (WheelView) findViewById(R.id.year);
		day = (WheelView) findViewById(R.id.day);

		// Any change to the month or year rebuilds the day wheel for the new month's length.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};
		// getCtrls runs on every onResume against the same views, so the previous listener is
		// detached first; otherwise each resume would add another copy and updateDays would run
		// several times per change.
		if (wheelListener != null) {
			month.removeChangingListener(wheelListener);
			year.removeChangingListener(wheelListener);
		}
		wheelListener = listener;
		month.addChangingListener(listener);
		year.addChangingListener(listener);

		hours = (WheelView) findViewById(R.id.hour);
		mins = (WheelView) findViewById(R.id.mins);
		ampm = (WheelView) findViewById(R.id.ampm);

		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(listenerSet);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns RESULT_OK without data; Save and Clear use code 12.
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

				// An empty "reminderTime" tells the caller the reminder was cleared and makes
				// setValues use the anchor the next time.
				intent.putExtras(bundle);

				setResult(12, intent);
				finish();
			}
		});
	}

	/**
	 * Reads start/end types and dates and any existing reminder from the extras; with no extras
	 * the activity is asked to finish.
	 */
	private void getData() {
		this.intent = this.getIntent();

		this.bundle = intent.getExtras();
		if (null == bundle) {
			finish();
		} else {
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

		// The start date wins when its type is 0; otherwise the end date is used if its type is 0.
		// If neither is 0, the labels stay blank and current keeps its creation time.
		if (startDateType == 0) {
			tvStartDateValue.setText(dateFormater4Display.format(calStart
					.getTime()));
			tvEndDateValue.setText(dateFormater4Display.format(calEnd.getTime()));

			current.setTimeInMillis(calStart.getTimeInMillis());
		} else if (endDateType == 0) {
			tvEndDateValue.setText(dateFormater4Display.format(calEnd.getTime()));

			current.setTimeInMillis(calEnd.getTimeInMillis());
		}

		// With no saved reminder, reminderTime is the same Calendar object as current, not a copy.
		if (!"".equals(reminderTimeStr)) {
			reminderTime = DateUtil.getDateTimeFromStr(reminderTimeStr,
					DateUtil.dateTimeFormatStr);
		} else {
			reminderTime = current;
		}

		// Month
		int curMonth = reminderTime.get(Calendar.MONTH);
		String[] months = getResources().getStringArray(R.array.items_month);
		// Calendar.MONTH is 0-based, so it can be used directly as the month wheel index.
		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month.setCurrentItem(curMonth);

		// Year
		int curYear = reminderTime.get(Calendar.YEAR);
		// Year labels run from curYear-10 to curYear+100, and selecting index 10 shows the
		// reminder's year.
		year.setViewAdapter(new DateNumericAdapter(this, curYear - backYears,
				curYear + forwardYears, backYears));
		year.setCurrentItem(backYears);

		// Day
		updateDays(year, month, day);
		// updateDays reads the year and month wheels, so it must run after both are set;
		// day-of-month 1 is index 0.
		day.setCurrentItem(reminderTime.get(Calendar.DAY_OF_MONTH) - 1);

		// 24 hour
		NumericWheelAdapter hourAdapter = null;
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

		if (b24)
			hours.setCurrentItem(reminderTime.get(Calendar.HOUR_OF_DAY));
		else {
			// Calendar.HOUR 0..11 maps onto wheel items 1..12: HOUR 3 → index 2, HOUR 0 (12
			// o'clock) → index 11.
			int hour = reminderTime.get(Calendar.HOUR) - 1;
			if (hour == -1)
				hour = 11;
			hours.setCurrentItem(hour);

			ampm.setCurrentItem(reminderTime.get(Calendar.AM_PM));
		}

		// Minute
		mins.setCurrentItem(reminderTime.get(Calendar.MINUTE));
	}

	/**
	 * Save rebuilds current field by field from the wheels and returns it formatted with
	 * DateUtil.dateTimeFormatStr.
	 */
	private OnClickListener listenerSet = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The year is rebuilt the same way updateDays does it: for a reminder in year Y, index
			// 12 → Y+2 and index 10 → Y.
			current.set(Calendar.YEAR, reminderTime.get(Calendar.YEAR)
					+ year.getCurrentItem() - backYears);
			current.set(Calendar.MONTH, month.getCurrentItem());
			// The day wheel is 0-based, so index 14 sets day-of-month 15.
			current.set(Calendar.DATE, day.getCurrentItem() + 1);

			if (b24)
				current.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
			else {
				// Index 11 → 12 → HOUR 0 (12 o'clock); index 0 → 1.
				int hour = 1 + hours.getCurrentItem();
				if (hour == 12)
					hour = 0;
				current.set(Calendar.HOUR, hour);

				current.set(Calendar.AM_PM, ampm.getCurrentItem());
			}
			current.set(Calendar.MINUTE, mins.getCurrentItem());

			String reminderTime = DateUtil.getStrFromDateTime(current,
					DateUtil.dateTimeFormatStr);
			// The result goes back in the received bundle, so the caller's other extras come back
			// unchanged.
			bundle.putString("reminderTime", reminderTime);

			intent.putExtras(bundle);

			setResult(12, intent);
			finish();
		}
	};

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		// Builds the first day of the selected year and month; the day adapter counts each item's
		// date from this day.
		Calendar calendar = Calendar.getInstance();
		// Start from the first day so that a short month does not overflow
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.YEAR, reminderTime.get(Calendar.YEAR)
				+ year.getCurrentItem() - backYears);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// The actual length of the chosen month: 28 or 29 for February depending on the year,
		// otherwise 30 or 31.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DayArrayAdapter(this, calendar, maxDays));

		// Keeps the selected day inside the new month. Day 31 (index 30) moved to a 30-day month
		// becomes day 30 (index 29); day 10 stays day 10.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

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
			super(context, R.layout.time2_day, NO_RESOURCE);

			this.calendar = calendar;
			this.daysCount = daysCount;

			setItemTextResource(R.id.time2_monthday);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Item index i is i days after the first of the month, so index 0 is the 1st.
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.add(Calendar.DAY_OF_YEAR, index);

			View view = super.getItem(index, cachedView, parent);

			TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
			boolean bToday = false;
			if (newCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& newCalendar.get(Calendar.DAY_OF_YEAR) == today
							.get(Calendar.DAY_OF_YEAR))
				bToday = true;
			// Every row shows its weekday and day number; today differs only by its blue text
			// colour.
			DateFormat format = new SimpleDateFormat("EEE");
			weekday.setText(format.format(newCalendar.getTime()));

			TextView monthday = (TextView) view
					.findViewById(R.id.time2_monthday);
			format = new SimpleDateFormat("d");
			monthday.setText(format.format(newCalendar.getTime()));

			if (bToday) {
				weekday.setTextColor(0xFF0000F0);
				monthday.setTextColor(0xFF0000F0);
			} else {
				weekday.setTextColor(0xFF111111);
				monthday.setTextColor(0xFF111111);
			}

			return view;
		}

		@Override
		public int getItemsCount() {
			// One item per day of the month, so the wheel ends on the month's last day.
			return daysCount;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Returns empty text because getItem fills both labels itself.
			return "";
		}
	}
}
