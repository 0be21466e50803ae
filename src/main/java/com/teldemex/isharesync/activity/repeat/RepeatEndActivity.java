/*
 * Lets the user choose how a repeat ends: with no end (endType 0), after a number of occurrences
 * (endType 2, typed into a dialog) or by a date (endType 1, picked on year, month and day wheels).
 * Each onResume reloads endType, occurrences, regenerate and the dates from the launching intent's
 * extras, then builds the wheels, sets the radio state and wires the buttons, in that order
 * because each step reads what the one before it set. The shared calendar holds the picked date,
 * and wheel moves write it back to repentEndDate as yyyy-MM-dd before redrawing through setValues.
 * Save returns the choice with result code 11; Cancel returns none.
 */
package com.teldemex.isharesync.activity.repeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.common.DateArrayAdapter;
import com.teldemex.isharesync.common.DateNumericAdapter;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * repeat end time activity
 */
public class RepeatEndActivity extends Activity implements View.OnClickListener {
	/**
	 * Locale date format used only to show the end date; assigned in onResume from the system
	 * setting, with a yyyy-MM-dd fallback.
	 */
	private static DateFormat dateFormater4Display;
	/**
	 * Storage format for repentEndDate and endDate as they pass in and out through the bundle;
	 * every parse and format of those strings here goes through it.
	 */
	private static SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");

	private Intent intent;
	private Bundle bundle;
	private int endType;
	private int occurrences;
	private int regenerate;
	/**
	 * Picked end date as a yyyy-MM-dd string; this is the value Save returns.
	 */
	private String repentEndDate;
	/**
	 * Optional lower bound from the caller; when present, Save refuses an end-by-date choice
	 * earlier than it.
	 */
	private String endDate;
	private LinearLayout llOption3, llEndBy;
	private TextView repeat_end_radio2_num, repeat_end_radio2_num_postfix, repeat_end_radio3_value;
	private RadioButton repeat_end_option_1, repeat_end_option_2, repeat_end_option_3;
	private EditText myDialogEditText;

	/**
	 * Holds the picked end date: getBundle loads it, initControls centres the wheels on it and the
	 * wheel listener writes each move back into it.
	 */
	private Calendar calendar = Calendar.getInstance();
	private int currentYear = calendar.get(Calendar.YEAR);
	/**
	 * The year wheel covers backYears before currentYear to forwardYears after, 111 entries, with
	 * currentYear at index backYears (10).
	 */
	private int backYears = 10, forwardYears = 100;

	private WheelView month, year, day;
	/**
	 * Kept so a later onResume can detach this listener from the wheels before adding a new one;
	 * otherwise each resume would stack another listener.
	 */
	private OnWheelChangedListener wheelListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.repeat_end_date);

		if (!ShareSyncUtil.isTablet(getApplicationContext())) {
			// set this view as portrait,in phone
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refetched on every resume so a changed system date format shows up.
		dateFormater4Display = android.text.format.DateFormat.getDateFormat(this.getApplicationContext());

		if (dateFormater4Display == null) {
			dateFormater4Display = new SimpleDateFormat("yyyy-MM-dd");
		}

		// initControls centres the wheels on the calendar that getBundle set, and setValues needs
		// the views that initControls looked up.
		getBundle();
		initControls();

		setValues();

		initButton();
	}

	public void onClick(View v) {
		// Options 1 and 3 act only when not already selected, while option 2 and its number labels
		// act on every click, since that click is how the occurrence count gets edited.
		if (v.getId() == this.repeat_end_option_1.getId() && this.endType != 0) {
			this.endType = 0;
			repeat_end_option_1.setChecked(true);
			repeat_end_option_2.setChecked(false);
			repeat_end_option_3.setChecked(false);
			setValues();
		}

		if (v.getId() == this.repeat_end_option_2.getId() || v.getId() == this.repeat_end_radio2_num.getId() || v.getId() == this.repeat_end_radio2_num_postfix.getId()) {
			this.endType = 2;
			repeat_end_option_1.setChecked(false);
			repeat_end_option_2.setChecked(true);
			repeat_end_option_3.setChecked(false);
			// A count of 0 (for example a missing extra) is raised to 1 so the dialog starts from
			// a usable value.
			if (occurrences == 0) {
				occurrences = 1;
			}
			setAfterOccurrences();
			setValues();
		} else if ((v.getId() == this.repeat_end_option_3.getId()|| v.getId() == this.repeat_end_radio3_value.getId()) && this.endType != 1) {
			this.endType = 1;
			repeat_end_option_1.setChecked(false);
			repeat_end_option_2.setChecked(false);
			repeat_end_option_3.setChecked(true);
			setValues();
		}
	}

	private void getBundle() {
		intent = getIntent();
		bundle = intent.getExtras();

		if (bundle != null) {
			// Missing int extras read as 0, so with no endType the screen starts on option 1.
			endType = bundle.getInt("endType");
			occurrences = bundle.getInt("occurrences");
			regenerate = bundle.getInt("regenerate");

			repentEndDate = bundle.getString("repentEndDate");
			if (bundle.containsKey("endDate")) {
				endDate = bundle.getString("endDate");
			}
			
			// A parsed date moves the calendar, and so the wheels, to the passed end date; on a
			// parse failure the calendar stays at the current time. An empty string is replaced by
			// the calendar's current date.
			if(!"".equals(repentEndDate)){
				try {
					calendar.setTime(formater.parse(repentEndDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				repentEndDate = formater.format(calendar.getTime());
			}
		} else {
			// A new bundle still lets Save put its results and attach them to the intent.
			bundle = new Bundle();
		}
	}

	/**
	 * Checks the radio that matches endType, shows or hides the date wheels (llEndBy) and shows
	 * repentEndDate converted from yyyy-MM-dd to the locale format. An endType other than 0, 1 or
	 * 2 changes nothing.
	 */
	private void setValues() {
		switch (endType) {
		case 0:
			repeat_end_option_1.setChecked(true);

			llEndBy.setVisibility(View.GONE);
			// With no end chosen, a blank date is filled with today, so a later switch to
			// end-by-date has a date to show.
			if (this.repentEndDate == null || repentEndDate.trim().equals("")) {
				repentEndDate = DateUtil.getStrFromDateTime(new Date(), "yyyy-MM-dd");
			}
			try {
				String str = dateFormater4Display.format(formater.parse(repentEndDate));
				repeat_end_radio3_value.setText(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			repeat_end_option_3.setChecked(true);
			llEndBy.setVisibility(View.VISIBLE);
			try {
				String str = dateFormater4Display.format(formater.parse(repentEndDate));
				repeat_end_radio3_value.setText(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			repeat_end_option_2.setChecked(true);
			repeat_end_radio2_num.setText(String.valueOf(occurrences));

			llEndBy.setVisibility(View.GONE);
			// The date is shown here only when one exists; the count is shown either way.
			if (repentEndDate != null && !repentEndDate.equals("")) {
				try {
					String str = dateFormater4Display.format(formater.parse(repentEndDate));
					repeat_end_radio3_value.setText(str);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void initControls() {
		repeat_end_option_1 = (RadioButton) findViewById(R.id.repeat_end_option_1);
		repeat_end_option_2 = (RadioButton) findViewById(R.id.repeat_end_option_2);
		repeat_end_option_3 = (RadioButton) findViewById(R.id.repeat_end_option_3);

		repeat_end_radio2_num = (TextView) findViewById(R.id.repeat_end_radio2_num);
		repeat_end_radio2_num_postfix = (TextView) findViewById(R.id.repeat_end_radio2_num_postfix);

		repeat_end_radio3_value = (TextView) findViewById(R.id.repeat_end_radio3_value);

		llOption3 = (LinearLayout) this.findViewById(R.id.llOption3);
		llEndBy = (LinearLayout) this.findViewById(R.id.llEndBy);

		repeat_end_option_1.setOnClickListener(this);
		repeat_end_option_2.setOnClickListener(this);
		repeat_end_option_3.setOnClickListener(this);

		repeat_end_radio2_num.setOnClickListener(this);
		repeat_end_radio2_num_postfix.setOnClickListener(this);

		repeat_end_radio3_value.setOnClickListener(this);

		month = (WheelView) findViewById(R.id.month);
		year = (WheelView) findViewById(R.id.year);
		day = (WheelView) findViewById(R.id.day);
		
		// Runs on any wheel move. A year or month change first rebuilds the day wheel so its range
		// fits the month, then all three wheels are read back into calendar and repentEndDate.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel != RepeatEndActivity.this.day) {
					updateDays(RepeatEndActivity.this.year, RepeatEndActivity.this.month, RepeatEndActivity.this.day);
				}

				// Index i maps to year currentYear + i - backYears, currentYear being the year the
				// wheel is centred on. For example, index 10 is currentYear and index 12 is two
				// years later.
				calendar.set(Calendar.YEAR, currentYear + RepeatEndActivity.this.year.getCurrentItem() - backYears);
				calendar.set(Calendar.MONTH, RepeatEndActivity.this.month.getCurrentItem());
				// Day wheel index is zero-based, so index 0 is day 1.
				calendar.set(Calendar.DATE, RepeatEndActivity.this.day.getCurrentItem() + 1);
				
				repentEndDate = formater.format(calendar.getTime());

				setValues();
			}
		};
		if (wheelListener != null) {
			month.removeChangingListener(wheelListener);
			year.removeChangingListener(wheelListener);
			day.removeChangingListener(wheelListener);
		}
		wheelListener = listener;

		// Month items follow Calendar.MONTH order from index 0, so the index is used as the month
		// value directly.
		int curMonth = calendar.get(Calendar.MONTH);
		String months[] = getResources().getStringArray(R.array.items_month);
		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);

		int curYear = calendar.get(Calendar.YEAR);
		// Re-centres the year mapping on the loaded date; updateDays and the listener both rely on
		// it.
		currentYear = curYear;
		year.setViewAdapter(new DateNumericAdapter(RepeatEndActivity.this, curYear - backYears, curYear + forwardYears, backYears));
		year.setCurrentItem(backYears);
		year.addChangingListener(listener);

		// Must run before day.setCurrentItem so the day wheel already holds the month's number of
		// days.
		updateDays(year, month, day);
		day.setCurrentItem(calendar.get(Calendar.DATE) - 1);
		day.addChangingListener(listener);

		// With regenerate set to 1 the end-by-date row is hidden.
		if (regenerate == 1) {
			llOption3.setVisibility(View.GONE);
		}

	}

	/**
	 * Asks for the occurrence count in a numeric dialog prefilled with the current value; OK
	 * updates occurrences and redraws, Cancel leaves it unchanged.
	 */
	private void setAfterOccurrences() {
		LayoutInflater factory = LayoutInflater.from(this);

		final View textEntryView = factory.inflate(R.layout.task_dialog_item, null);

		AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(this);
		mBuilder1.setTitle("Repeat End");
		mBuilder1.setView(textEntryView);

		myDialogEditText = (EditText) textEntryView.findViewById(R.id.task_subject);
		myDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		myDialogEditText.setSingleLine();

		myDialogEditText.setText(String.valueOf(occurrences));

		mBuilder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {

				String strTemp = myDialogEditText.getText().toString().trim();
				
				// Keeps at most the first 7 characters, so "12345678" becomes "1234567".
				if (strTemp.length() > 6) {
					strTemp = strTemp.substring(0, 7);
				}

				int temp = 0;
				
				try {
					// Parsed as a float and rounded; an empty field throws, leaves temp at 0 and
					// so changes nothing.
					temp = Math.round(Float.valueOf(strTemp));
				} catch(NumberFormatException e) {
					e.printStackTrace();
				}

				// Zero is not accepted as a count, and the previous value stays.
				if (temp != 0) {
					occurrences = temp;
					setValues();
				}
			}
		});
		mBuilder1.setNegativeButton("Cancel", null);
		mBuilder1.show();
	}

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
				// Saving is refused when endDate is known and the chosen date is earlier. before()
				// also returns true for a null or unparseable date, so those are refused too. The
				// check runs only when option 3 (end by date) is selected.
				if ((endType == 1 && endDate != null && before(repentEndDate, endDate))) {
					Toast.makeText(RepeatEndActivity.this, R.string.repeat_end_date_prompt, Toast.LENGTH_LONG).show();
				} else {
					// Written into the incoming extras bundle, so keys it already held, such as
					// regenerate and endDate, go back to the caller as well.
					bundle.putInt("endType", endType);
					bundle.putInt("occurrences", occurrences);
					bundle.putString("repentEndDate", repentEndDate);
					intent.putExtras(bundle);
					setResult(11, intent);
					finish();
				}
			}
		});
	}

	/**
	 * True when date1 is strictly earlier than date2; equal dates give false, so an end date on
	 * the bound day itself is allowed. A parse failure falls through to true.
	 */
	private boolean before(String date1, String date2) {
		if (date1 == null || date2 == null) {
			return true;
		}
		try {
			if (formater.parse(date1).compareTo(formater.parse(date2)) >= 0) {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	private void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DATE);
		// Day is set to 1 before year and month are changed. With today's day at 31 and a 30-day
		// month picked, the lenient calendar would otherwise roll into the next month and report
		// that month's length.
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.YEAR, currentYear + year.getCurrentItem() - backYears);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// For example, February of a leap year gives 29.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));
		// Keeps the selection inside the new range: day 31 moved to a 30-day month becomes 30.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

}
