/*
 * Lets the user pick a monthly repeat rule in one of three modes: a day of the month every N
 * months, an Nth weekday every N months, or regenerating N months after completion. onCreate loads
 * the label arrays, reads the incoming extras into fields, binds views and wheels, then renders
 * the chosen mode. Wheel scroll handlers and mode taps update the shared fields: monthlyType,
 * interval, dayOfMonth, instance, dayOfWeekMask and regenerate. Save clears the fields that do not
 * belong to the chosen mode, writes them all into a bundle and returns it with result code 9.
 */
package com.teldemex.isharesync.activity.repeat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;
import com.teldemex.isharesync.util.TaskRepeatUtil;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class MonthlyRepeat extends Activity implements View.OnClickListener {
	
	/**
	 * Upper bound of the three interval wheels, which run 1..99; a wheel's index is always
	 * interval - 1.
	 */
	private static final int MAX_INTERVAL = 99;

	/**
	 * Both label arrays are static and are reloaded on each onCreate; they must be filled before
	 * initControls, because adapters 3 and 4 wrap them.
	 */
	private static String[] weekth;
	private static String[] weeks;
	private Intent intent;
	private Bundle bundle;
	/**
	 * 1 = day of month, 2 = Nth weekday, 3 = regenerate; 0 until getBundle chooses one, and
	 * setValues renders nothing for 0.
	 */
	private int monthlyType;
	/**
	 * A value of 1 hides the regenerate row in initControls.
	 */
	private int taskType = 2;
	/**
	 * Shared by all three modes, since each mode's month wheel writes the same field, so switching
	 * modes keeps the chosen interval.
	 */
	private int interval;
	private int dayOfMonth;
	private int regenerate = 0;
	/**
	 * 1-based week index into weekth; 0 means unset and makes setValues derive it from a date.
	 */
	private int instance;
	private int dayOfWeekMask;
	private String selected = "";
	private WheelView wheel_every_x_monthly_day;
	private WheelView wheel_every_x_monthly_month;
	private WheelView wheel_the_x_weekday_of_every_x_months_no;
	private WheelView wheel_the_x_weekday_of_every_x_months_weekday;
	private WheelView wheel_the_x_weekday_of_every_x_months_month;
	private WheelView wheel_regenerate_after_x_months;
	private LinearLayout llPickerEveryXMonths;
	private LinearLayout llTheXWeekdayOfEveryXMonths;
	private LinearLayout llRegenerateAfterXMonths;
	private RadioButton mRadioEveryXDayXMonth;
	private RadioButton mRadioTheXWeekdayOfXMonths;
	private RadioButton mRadioRegenerateAfterXMonths;
	private TextView option_1_1_num, option_1_2_num, option_2_1_num, option_2_2_num, option_2_3_num, option_3_num;
	private TextView option_1_1_after_num, option_1_2_after_num, option_2_2_after_num, option_2_3_after_num, option_3_after_num;
	/**
	 * Parsed from the "selected" extra, or null; used as the source date when no day or weekday is
	 * stored.
	 */
	private Calendar selCalendar;
	private RelativeLayout rlRegenerateOption;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeat_monthly);
		if(!ShareSyncUtil.isTablet(getApplicationContext()))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		weekth = getResources().getStringArray(R.array.repeat_the_weekth);
		weeks = getResources().getStringArray(R.array.repeat_weekly_option);

		// The order matters: getBundle sets taskType, which initControls reads; initControls binds
		// the views that setValues writes to.
		getBundle();
		initControls();
		setValues();
		initButton();
	}

	@Override
	public void onClick(View v) {
		// Tapping a mode's radio button, or any of its number or label texts, switches to that
		// mode; setValues runs only when the mode actually changes.
		if(v.getId() == mRadioEveryXDayXMonth.getId() || v.getId() == option_1_1_num.getId() || v.getId() == option_1_2_num.getId() || 
				v.getId() == option_1_1_after_num.getId() || v.getId() == option_1_2_after_num.getId()) {
			if(monthlyType != 1) {
				monthlyType = 1;
				setValues();
			}
		}
		
		if(v.getId() == mRadioTheXWeekdayOfXMonths.getId() || v.getId() == option_2_1_num.getId() || v.getId() == option_2_2_num.getId() ||
				v.getId() == option_2_3_num.getId() || v.getId() == option_2_2_after_num.getId() || v.getId() == option_2_3_after_num.getId()) {
			if(monthlyType != 2) {
				monthlyType = 2;
				setValues();
			}
		}
		
		if(v.getId() == mRadioRegenerateAfterXMonths.getId() || v.getId() == option_3_num.getId() || v.getId() == option_3_after_num.getId()) {
			if(monthlyType != 3) {
				monthlyType = 3;
				setValues();
			}
		}
		
	}
	
	/**
	 * With no extras, every field keeps its default and monthlyType stays 0.
	 */
	private void getBundle() {
		intent = getIntent();
		bundle = intent.getExtras();
		if(bundle!=null) {
			taskType = bundle.getInt("taskType");
			
			/* monthly option 1 */
			interval = bundle.getInt("interval"); // every x months
			// An absent key reads as 0, so it is forced to 1 to keep the wheel index interval - 1
			// at 0 or above.
			if(interval == 0)
				interval = 1;
			dayOfMonth = bundle.getInt("dayOfMonth"); // every x th day
			
			/* monthly option 2 */
			instance = bundle.getInt("instance"); // which week
			dayOfWeekMask = bundle.getInt("dayOfWeekMask"); // which day of week
			
			regenerate = bundle.getInt("regenerate");
			selected = bundle.getString("selected");
			// getString returns null when the key is absent, so null and empty both leave
			// selCalendar null.
			if(selected != null && !selected.equals("")) {
				selCalendar = DateUtil.getDateTimeFromStr(selected, "yyyy-MM-dd");
			}
			
			
			// Mode priority: a regenerate flag wins over a stored week, and a stored week wins
			// over the day-of-month mode.
			if(regenerate == 1) {
				monthlyType = 3;
			} else if(instance > 0) {
				monthlyType = 2;
			} else {
				monthlyType = 1;
			}
		}
	}
	
	private String setWeekth() {
		// Maps the 1-based instance to an array index, for example instance 3 gives weekth[2].
		return weekth[instance - 1];
	}
	
	private String setWeekday() {
		// The index comes from TaskRepeatUtil.setWeeksValue, the same index used to position the
		// weekday wheel.
		return weeks[TaskRepeatUtil.setWeeksValue(dayOfWeekMask)];
	}
	
	/**
	 * Renders the current mode: checks its radio and clears the other two, fills its labels, puts
	 * its wheels at value - 1 and shows only its picker panel.
	 */
	private void setValues() {
		if(monthlyType == 3) {
			mRadioRegenerateAfterXMonths.setChecked(true);
			mRadioTheXWeekdayOfXMonths.setChecked(false);
			mRadioEveryXDayXMonth.setChecked(false);
			option_3_num.setText(String.valueOf(interval));
			wheel_regenerate_after_x_months.setCurrentItem(interval-1);
			llPickerEveryXMonths.setVisibility(View.GONE);
			llTheXWeekdayOfEveryXMonths.setVisibility(View.GONE);
			llRegenerateAfterXMonths.setVisibility(View.VISIBLE);
		}
		if(monthlyType == 2) {
			mRadioTheXWeekdayOfXMonths.setChecked(true);
			mRadioRegenerateAfterXMonths.setChecked(false);
			mRadioEveryXDayXMonth.setChecked(false);
			// With no stored week, derives both the week and the weekday from the selected date,
			// or from today when none was selected, working on a clone so selCalendar itself is
			// not moved.
			if(instance == 0) {
				Calendar cal = selCalendar != null ? (Calendar) selCalendar.clone() : Calendar.getInstance();
				instance = cal.get(Calendar.WEEK_OF_MONTH);
				// last week issue
				if(instance > 1) {
					int curMonth = cal.get(Calendar.MONTH);
					// Steps back instance - 1 weeks; if that leaves the month, the count is
					// reduced by one. For example, week 5 stepped back 4 weeks lands in the
					// previous month, so instance becomes 4.
					cal.add(Calendar.WEEK_OF_MONTH, -(instance-1));
					if(cal.get(Calendar.MONTH) != curMonth) {
						instance -= 1;
					}
					// Moves forward by the possibly reduced count, so after a decrement
					// cal ends one week earlier than it started.
					cal.add(Calendar.WEEK_OF_MONTH, instance-1);
				}
				
				// One bit per weekday from DAY_OF_WEEK: Sunday (1) gives 2^0 = 1, Monday (2) gives
				// 2, Saturday (7) gives 64; Math.round removes any floating-point drift from pow.
				dayOfWeekMask = (int) Math.round(Math.pow(2, (cal.get(Calendar.DAY_OF_WEEK)-1)));
			}
            option_2_1_num.setText(setWeekth());
			option_2_2_num.setText(" " + setWeekday());
			option_2_3_num.setText(String.valueOf(interval));
			wheel_the_x_weekday_of_every_x_months_no.setCurrentItem(instance-1);
			wheel_the_x_weekday_of_every_x_months_weekday.setCurrentItem(TaskRepeatUtil.setWeeksValue(dayOfWeekMask));
			wheel_the_x_weekday_of_every_x_months_month.setCurrentItem(interval-1);
			llPickerEveryXMonths.setVisibility(View.GONE);
			llTheXWeekdayOfEveryXMonths.setVisibility(View.VISIBLE);
			llRegenerateAfterXMonths.setVisibility(View.GONE);
		}
		if(monthlyType == 1) {
			mRadioEveryXDayXMonth.setChecked(true);
			mRadioTheXWeekdayOfXMonths.setChecked(false);
			mRadioRegenerateAfterXMonths.setChecked(false);
			option_1_2_num.setText(String.valueOf(interval));
			wheel_every_x_monthly_month.setCurrentItem(interval-1);
			// A day of 0 means unset: the selected date's day is used, or 1 when there is none;
			// for example 2024-03-17 gives 17 and wheel index 16.
			if(dayOfMonth == 0) {
				if(selCalendar != null) {
					dayOfMonth = selCalendar.get(Calendar.DAY_OF_MONTH);
				} else {
					dayOfMonth = 1;
				}
			}
			option_1_1_num.setText(String.valueOf(dayOfMonth));
			wheel_every_x_monthly_day.setCurrentItem(dayOfMonth-1);
			llPickerEveryXMonths.setVisibility(View.VISIBLE);
			llTheXWeekdayOfEveryXMonths.setVisibility(View.GONE);
			llRegenerateAfterXMonths.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds the views, registers this activity as the click handler for every mode control, and
	 * gives each wheel an adapter plus a scroll-finished handler that writes the matching field
	 * and label.
	 */
	private void initControls() {
		rlRegenerateOption = (RelativeLayout) findViewById(R.id.rlRegenerateOption);
		mRadioEveryXDayXMonth = (RadioButton) findViewById(R.id.repeat_monthly_option_1);
		mRadioTheXWeekdayOfXMonths = (RadioButton) findViewById(R.id.repeat_monthly_option_2);
		mRadioRegenerateAfterXMonths = (RadioButton) findViewById(R.id.repeat_monthly_option_3);
        llPickerEveryXMonths = (LinearLayout) findViewById(R.id.llPickerEveryXMonths);
        llTheXWeekdayOfEveryXMonths = (LinearLayout) findViewById(R.id.llTheXWeekdayOfEveryXMonths);
        llRegenerateAfterXMonths = (LinearLayout) findViewById(R.id.llRegenerateAfterXMonths);
		
		mRadioEveryXDayXMonth.setOnClickListener(this);
		mRadioTheXWeekdayOfXMonths.setOnClickListener(this);
		mRadioRegenerateAfterXMonths.setOnClickListener(this);
		
		option_1_1_num = (TextView) findViewById(R.id.repeat_monthly_radio1_day_num);
		option_1_2_num = (TextView) findViewById(R.id.repeat_monthly_radio1_month_num);
		option_2_1_num = (TextView) findViewById(R.id.repeat_monthly_radio2_day_num);
		option_2_2_num = (TextView) findViewById(R.id.repeat_monthly_radio2_weekday_num);
		option_2_3_num = (TextView) findViewById(R.id.repeat_monthly_radio2_month_num);
		option_3_num = (TextView) findViewById(R.id.repeat_monthly_radio3_num);
		
		option_1_1_after_num = (TextView) findViewById(R.id.repeat_monthly_radio1_day);
		option_1_2_after_num = (TextView) findViewById(R.id.repeat_monthly_radio1_month);
		option_2_2_after_num = (TextView) findViewById(R.id.repeat_monthly_radio2_day);
		option_2_3_after_num = (TextView) findViewById(R.id.repeat_monthly_radio2_month);
		option_3_after_num = (TextView) findViewById(R.id.repeat_monthly_radio3_month);
		
		option_1_1_num.setOnClickListener(this);
		option_1_2_num.setOnClickListener(this);
		option_2_1_num.setOnClickListener(this);
		option_2_2_num.setOnClickListener(this);
		option_2_3_num.setOnClickListener(this);
		option_1_1_after_num.setOnClickListener(this);
		option_1_2_after_num.setOnClickListener(this);
		option_2_2_after_num.setOnClickListener(this);
		option_2_3_after_num.setOnClickListener(this);
		option_3_num.setOnClickListener(this);
		option_3_after_num.setOnClickListener(this);
		
		wheel_every_x_monthly_day = (WheelView) findViewById(R.id.wheel_every_x_monthly_day);
		wheel_every_x_monthly_month = (WheelView) findViewById(R.id.wheel_every_x_monthly_month);
		wheel_the_x_weekday_of_every_x_months_no = (WheelView) findViewById(R.id.wheel_the_x_weekday_of_every_x_months_no);
		wheel_the_x_weekday_of_every_x_months_weekday = (WheelView) findViewById(R.id.wheel_the_x_weekday_of_every_x_months_weekday);
		wheel_the_x_weekday_of_every_x_months_month = (WheelView) findViewById(R.id.wheel_the_x_weekday_of_every_x_months_month);
		wheel_regenerate_after_x_months = (WheelView) findViewById(R.id.wheel_regenerate_after_x_months);
		
		// Days 1..31; the handler parses the item text back into an int, so index 4 yields "5" and
		// dayOfMonth becomes 5.
		final NumericWheelAdapter adapter1 = new NumericWheelAdapter(this, 1, 31);
		wheel_every_x_monthly_day.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				dayOfMonth = Integer.valueOf(adapter1.getItemText(wheel.getCurrentItem()).toString());
				option_1_1_num.setText(String.valueOf(dayOfMonth));
			}
		});
		wheel_every_x_monthly_day.setViewAdapter(adapter1);
		
		final NumericWheelAdapter adapter2 = new NumericWheelAdapter(this, 1, MAX_INTERVAL);
		wheel_every_x_monthly_month.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				// This wheel and the other two month wheels all write interval.
				interval = Integer.valueOf(adapter2.getItemText(wheel.getCurrentItem()).toString());
				option_1_2_num.setText(String.valueOf(interval));
			}
		});
		wheel_every_x_monthly_month.setViewAdapter(adapter2);
		
		final ArrayWheelAdapter<String> adapter3 = new ArrayWheelAdapter<String>(this, weekth);
		wheel_the_x_weekday_of_every_x_months_no.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				// The wheel index is 0-based and instance is 1-based, so index 0 stores 1.
				instance = wheel.getCurrentItem() + 1;
				option_2_1_num.setText(adapter3.getItemText(wheel.getCurrentItem()).toString());
			}
		});
		wheel_the_x_weekday_of_every_x_months_no.setViewAdapter(adapter3);
		
		final ArrayWheelAdapter<String> adapter4 = new ArrayWheelAdapter<String>(this, weeks);
		wheel_the_x_weekday_of_every_x_months_weekday.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				// Converts the wheel position back into a mask through the WEEKSVALUE table, the
				// reverse of setWeeksValue in setValues.
				dayOfWeekMask = TaskRepeatUtil.WEEKSVALUE[wheel.getCurrentItem()];
				option_2_2_num.setText(" " + adapter4.getItemText(wheel.getCurrentItem()).toString());
			}
		});
		wheel_the_x_weekday_of_every_x_months_weekday.setViewAdapter(adapter4);
		
		final NumericWheelAdapter adapter5 = new NumericWheelAdapter(this, 1, MAX_INTERVAL);
		wheel_the_x_weekday_of_every_x_months_month.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				interval = Integer.valueOf(adapter5.getItemText(wheel.getCurrentItem()).toString());
				option_2_3_num.setText(String.valueOf(interval));
			}
		});
		wheel_the_x_weekday_of_every_x_months_month.setViewAdapter(adapter5);
		
		final NumericWheelAdapter adapter6 = new NumericWheelAdapter(this, 1, MAX_INTERVAL);
		wheel_regenerate_after_x_months.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				interval = Integer.valueOf(adapter6.getItemText(wheel.getCurrentItem()).toString());
				option_3_num.setText(String.valueOf(interval));
			}
		});
		wheel_regenerate_after_x_months.setViewAdapter(adapter6);
		
		// Runs after the wheels are set up; with taskType 1 the regenerate option cannot be
		// chosen.
		if(taskType == 1) {
			rlRegenerateOption.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Cancel finishes with no result set; Save commits the current fields.
	 */
	private void initButton() {
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zeroes the fields that belong to other modes, so the result carries only the
				// chosen mode's values; interval is kept in every mode.
				if(monthlyType == 3) { // mRadioRegenerateAfterXMonths
					regenerate = 1;
					dayOfMonth = 0;
					instance = 0;
					dayOfWeekMask = 0;
				}
				// The week and mask are kept here and only the day and the regenerate flag are
				// cleared.
				if(monthlyType == 2) { // mRadioTheXWeekdayOfXMonths
					dayOfMonth = 0;
					regenerate = 0;
				}
				if(monthlyType == 1) { // mRadioEveryXDayXMonth
					instance = 0;
					dayOfWeekMask = 0;
					regenerate = 0;
				}
				
				// Writes back into the bundle that came in, if any, so any other extras it held are
				// returned as well.
				if(bundle == null)
					bundle = new Bundle();
				bundle.putInt("monthlyType", monthlyType);
				bundle.putInt("interval", interval); // every x months
				bundle.putInt("dayOfMonth", dayOfMonth); // every x th day
				bundle.putInt("instance", instance); // which week
				bundle.putInt("dayOfWeekMask", dayOfWeekMask); // which day of week
				bundle.putInt("regenerate", regenerate); // regenerate after completion
				// Puts the bundle back on the launch intent itself and returns it with result code
				// 9.
				intent.putExtras(bundle);
				setResult(9, intent);
				finish();
			}
		});
	}

}
