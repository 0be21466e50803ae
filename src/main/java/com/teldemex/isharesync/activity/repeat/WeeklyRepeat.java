/*
 * Edits a weekly repeat, either every N weeks on chosen weekdays or regenerating N weeks later.
 * getBundle loads taskType, interval, regenerate and the weekday bit mask from the intent extras
 * and fills in defaults. Then initView checks the weekday list from the mask, initRadioGroup
 * selects the matching option and shows the interval, and initButton wires Save and Cancel, in
 * that order in onCreate. Picking an option opens an interval dialog, and Save returns interval,
 * type and, in weekday mode, the rebuilt mask with result code 8.
 */
package com.teldemex.isharesync.activity.repeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.domain.Recurrence;
import com.teldemex.isharesync.util.ShareSyncUtil;

/**
 * weekly repeat activity
 */
public class WeeklyRepeat extends Activity implements View.OnClickListener {
	private Intent intent;

	private Bundle bundle;
	private TextView regenerateAfterXWeeks;
	private TextView regenerateAfterXWeeksPostfix;
	private RelativeLayout rlRegenerateOption;

	public RadioButton mRadioEveryXWeeks, mRadioRegenerateAfterXWeeks;
	private TextView everyXWeeks, everyXWeeksPostfix;
	private EditText myDialogEditText;
	private ListView list;
	/**
	 * Stays 2 when there are no extras; a value of 1 hides the regenerate option.
	 */
	private int taskType = 2;

	/**
	 * Carries regenerate and the weekday mask, where bit i (value 2^i) marks list item i as
	 * chosen.
	 */
	private Recurrence recurrence;
	/**
	 * Weeks between repeats; shown on whichever option is selected and returned on Save.
	 */
	private int interval;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.repeat_weekly);

		if (!ShareSyncUtil.isTablet(getApplicationContext())) {
			// set this view as portrait,in phone
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
		getBundle();
		initView();
		initRadioGroup();
		initButton();
	}

	public void onClick(View v) {
		if (v.getId() == this.everyXWeeks.getId() || v.getId() == this.everyXWeeksPostfix.getId() 
				|| v.getId() == this.mRadioEveryXWeeks.getId()) {

			mRadioEveryXWeeks.setChecked(true);
			mRadioRegenerateAfterXWeeks.setChecked(false);
			// The interval is first taken from the chosen option's label, so cancelling the dialog
			// still leaves that mode's displayed value in effect.
			interval = Integer.valueOf(everyXWeeks.getText().toString());

			// The weekday list applies only to every-X-weeks mode.
			list.setVisibility(View.VISIBLE);
			setInterval();
		} else if (v.getId() == this.regenerateAfterXWeeks.getId() || v.getId() == this.regenerateAfterXWeeksPostfix.getId() 
				|| v.getId() == this.mRadioRegenerateAfterXWeeks.getId()) {
			mRadioRegenerateAfterXWeeks.setChecked(true);
			mRadioEveryXWeeks.setChecked(false);
			interval = Integer.valueOf(regenerateAfterXWeeks.getText().toString());

			list.setVisibility(View.GONE);
			setInterval();
		}
	}

	private void getBundle() {
		intent = getIntent();
		bundle = intent.getExtras();
		recurrence = new Recurrence();
		if (bundle != null) {
			// Missing int extras read as 0; initRecurrece then raises interval and the mask to
			// their defaults.
			taskType = bundle.getInt("taskType");
			interval = bundle.getInt("interval");
			recurrence.setRegenerate(bundle.getInt("regenerate"));
			recurrence.setDay_of_week_mask(bundle.getInt("week_days"));
		} else {
			bundle = new Bundle();
		}
		initRecurrece();
	}

	private void initRecurrece() {
		// An interval of 0 becomes 1, and an empty mask becomes 1, which checks the first list
		// item.
		if (interval == 0) {
			interval = 1;
		}

		if (recurrence.getDay_of_week_mask() == 0) {
			recurrence.setDay_of_week_mask(1);
		}
	}

	private void initView() {
		list = (ListView) findViewById(R.id.repeat_weekly_num);
		String week[] = getResources().getStringArray(R.array.repeat_daily_workday_option);

		list.setAdapter(new ArrayAdapter(this, R.layout.select_dialog_multichoice, week));
		list.setItemsCanFocus(false);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Days are checked from the mask only in weekday mode; for example mask 5 is 1+4, so items
		// 0 and 2 are checked.
		if (recurrence.getRegenerate() == 0 && recurrence.getDay_of_week_mask() > 0) {
			int mask = recurrence.getDay_of_week_mask();
			int k;
			for (int i = 0; i < 7; i++) {
				k = (int) Math.round(Math.pow(2, i));
				if ((mask & k) == k) {
					list.setItemChecked(i, true);
				}
			}
		}
	}

	private void initRadioGroup() {
		rlRegenerateOption = (RelativeLayout) findViewById(R.id.rlRegenerateOption);
		mRadioEveryXWeeks = (RadioButton) findViewById(R.id.repeat_weekly_option_1);
		mRadioRegenerateAfterXWeeks = (RadioButton) findViewById(R.id.repeat_weekly_option_2);

		everyXWeeks = (TextView) findViewById(R.id.repeat_weekly_radio1_num);
		regenerateAfterXWeeks = (TextView) findViewById(R.id.repeat_weekly_radio2_num);
		// The interval is shown on the option that matches regenerate; the other label keeps its
		// layout text.
		if (recurrence.getRegenerate() == 1) {
			list.setVisibility(View.GONE);
			mRadioRegenerateAfterXWeeks.setChecked(true);
			regenerateAfterXWeeks.setText(String.valueOf(interval));
		} else {
			list.setVisibility(View.VISIBLE);
			mRadioEveryXWeeks.setChecked(true);
			everyXWeeks.setText(String.valueOf(interval));
		}

		everyXWeeks.setOnClickListener(this);
		regenerateAfterXWeeks.setOnClickListener(this);

		everyXWeeksPostfix = (TextView) findViewById(R.id.repeat_weekly_radio1_week);
		regenerateAfterXWeeksPostfix = (TextView) findViewById(R.id.repeat_weekly_radio2_week);
		everyXWeeksPostfix.setOnClickListener(this);
		regenerateAfterXWeeksPostfix.setOnClickListener(this);

		mRadioEveryXWeeks.setOnClickListener(this);
		mRadioRegenerateAfterXWeeks.setOnClickListener(this);

		// taskType 1 hides the regenerate-after option.
		if (taskType == 1) {
			rlRegenerateOption.setVisibility(View.GONE);
		}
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
				// Type 2 (regenerate) is returned unless every-X-weeks is selected, which gives
				// type 1.
				int type = 2;
				if (mRadioEveryXWeeks.isChecked()) {
					type = 1;
					recurrence.setDay_of_week_mask(0);
					// The array can hold positions that were unchecked again, with value false, so
					// only true entries count; positions 1 and 3 give a mask of 2+8 = 10.
					SparseBooleanArray ids = list.getCheckedItemPositions();
					int _selected = 0;
					for (int i = 0; i < ids.size(); i++) {
						if (ids.valueAt(i)) {
							_selected++;
							int mask = (int) Math.round(Math.pow(2, (ids.keyAt(i))));
							recurrence.setDay_of_week_mask(recurrence.getDay_of_week_mask() + mask);
						}
					}
					// With no day chosen, Save shows a prompt and leaves the screen open without
					// returning anything.
					if (_selected == 0) {
						Toast.makeText(getApplicationContext(), getString(R.string.weekly_at_least_one), Toast.LENGTH_LONG).show();
						return;
					}
					// In regenerate mode week_days is not rewritten, so any incoming value goes
					// back unchanged.
					bundle.putInt("week_days", recurrence.getDay_of_week_mask());
				}

				bundle.putInt("interval", interval);
				bundle.putInt("type", type);

				intent.putExtras(bundle);
				// Result code 8, with the results placed in the incoming extras bundle.
				setResult(8, intent);
				finish();
			}
		});
	}

	/**
	 * Numeric dialog prefilled from the selected option's label; OK with a non-zero number sets
	 * interval and that label, Cancel changes nothing.
	 */
	private void setInterval() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.number_dialog_item, null);

		AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(this);
		mBuilder1.setTitle("Interval");
		mBuilder1.setView(textEntryView);

		myDialogEditText = (EditText) textEntryView.findViewById(R.id.number_editor);
		myDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

		myDialogEditText.setMaxLines(1);

		if (mRadioEveryXWeeks.isChecked()) {
			myDialogEditText.setText(everyXWeeks.getText());
		} else {
			myDialogEditText.setText(regenerateAfterXWeeks.getText());
		}

		mBuilder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {

				int value;
				try {
					value = Integer.valueOf(myDialogEditText.getText().toString());
				} catch (NumberFormatException e) {
					// empty or out-of-range input keeps the previous interval
					return;
				}
				// Zero is refused, and the previous interval stays.
				if (value == 0) {
					return;
				}
				interval = value;

				if (mRadioEveryXWeeks.isChecked()) {
					everyXWeeks.setText(myDialogEditText.getText().toString());
				} else {
					regenerateAfterXWeeks.setText(myDialogEditText.getText().toString());
				}
			}
		});
		mBuilder1.setNegativeButton("Cancel", null);
		mBuilder1.show();
	}

}
