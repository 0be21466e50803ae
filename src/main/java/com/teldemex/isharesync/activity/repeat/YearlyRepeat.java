/*
 * Edits a yearly repeat rule for a task and hands it back to the calling screen. onCreate loads
 * the label arrays, getBundle reads the incoming extras and picks one of three modes (fixed month
 * and day, nth weekday of a month, regenerate after N years), initControls wires the radios,
 * labels and wheel pickers, and setValues shows the chosen mode's panel and fills its labels and
 * wheels. Wheel scroll listeners write each pick back into the shared fields, and clicking a radio
 * or its labels switches the mode. Save trims fields the mode does not use and returns them with
 * result code 10; Cancel finishes without setting a result.
 */
package com.teldemex.isharesync.activity.repeat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;
import com.teldemex.isharesync.util.TaskRepeatUtil;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class YearlyRepeat extends Activity implements View.OnClickListener {
    private Intent intent;

    private Bundle bundle;

    private RadioButton mRadioEveryXMonthXDay;

    private RadioButton mRadioTheXWeekdayOfXMonth;

    private RadioButton mRadioRegenerateAfterXYears;

    /**
     * Replaced from the extras when they exist; a value of 1 hides the regenerate option in
     * initControls.
     */
    private int taskType = 2;

    /**
     * Mode selector: 1 is month and day, 2 is nth weekday of a month, 3 is regenerate after
     * interval years. It decides which branch of setValues runs and which fields Save clears.
     */
    private int yearlyType;

    /**
     * Years between repeats, 1-based; the years wheel index is interval - 1.
     */
    private int interval;

    private int dayOfMonth;

    /**
     * 1-based occurrence of the weekday within the month; 0 means unset, which makes setValues
     * derive it from a date.
     */
    private int instance;

    /**
     * 1-based month (1 is January), while Calendar.MONTH and the wheels are 0-based.
     */
    private int monthOfYear;

    /**
     * One bit per weekday, 2^(DAY_OF_WEEK - 1): Sunday (1) gives 1, Wednesday (4) gives 8.
     */
    private int dayOfWeekMask;

    /**
     * 1 selects mode 3 in getBundle.
     */
    private int regenerate = 0;

    /**
     * A date in yyyy-MM-dd form; when non-empty it becomes selCalendar, which supplies default
     * month, day and weekday values.
     */
    private String selected = "";

    private Calendar selCalendar;

    private LinearLayout llPickerEveryXMonthXDay;

    private LinearLayout llTheXWeekdayOfXMonth;

    private LinearLayout llRegenerateAfterXYears;

    private WheelView wheel_every_x_month_every_x_day_month;

    private WheelView wheel_every_x_month_every_x_day_day;

    private WheelView wheel_the_x_weekday_of_x_months_no;

    private WheelView wheel_the_x_weekday_of_x_months_weekday;

    private WheelView wheel_the_x_weekday_of_x_months_month;

    private WheelView wheel_regenerate_after_x_years;

    /**
     * Label arrays loaded in onCreate; wheels and labels index them by the same 0-based position.
     */
    private static String[] weekth;

    private static String[] weeks;

    private static String[] months;

    private static String[] months_for_short;

    /**
     * Upper end of the years wheel, which runs from 1 to this value.
     */
    private static final int MAX_INTERVAL = 99;

    private TextView option_1_1_num;

    private TextView option_1_2_num;

    private TextView option_2_1_num;

    private TextView option_2_2_num;

    private TextView option_2_3_num;

    private TextView option_2_2_after_num;

    private TextView option_3_num;

    private TextView option_3_after_num;

    private RelativeLayout rlRegenerateOption;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeat_yearly);
        
        // To set orientation
        if( !ShareSyncUtil.isTablet(this.getApplicationContext()) )
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Loaded before initControls, which builds wheel adapters from these arrays, and before
        // setValues, which indexes them.
        weekth = getResources().getStringArray(R.array.repeat_the_weekth);
        weeks = getResources().getStringArray(R.array.repeat_weekly_option);
        months = getResources().getStringArray(R.array.items_month);
        months_for_short = getResources().getStringArray(R.array.items_month_for_short);
        
        // Order matters: the mode and values must come from the extras before the views exist to
        // show them, and setValues needs the views and wheels that initControls finds.
        getBundle();
        initControls();
        setValues();
        initButton();
    }

    /**
     * A radio and the labels on its row all select the same mode. setValues runs only when the
     * mode really changes, so tapping the current mode again keeps the user's wheel picks.
     */
    public void onClick(View v)
    {
        if(v.getId() == mRadioEveryXMonthXDay.getId() || v.getId() == option_1_1_num.getId() || v.getId() == option_1_2_num.getId())
        {
            if(yearlyType != 1)
            {
                yearlyType = 1;
                setValues();
            }
        }
        if(v.getId() == mRadioTheXWeekdayOfXMonth.getId() || v.getId() == option_2_1_num.getId() || v.getId() == option_2_2_num.getId() || v.getId() == option_2_3_num.getId() || v.getId() == option_2_2_after_num.getId())
        {
            if(yearlyType != 2)
            {
                yearlyType = 2;
                setValues();
            }
        }
        if(v.getId() == mRadioRegenerateAfterXYears.getId() || v.getId() == option_3_num.getId() || v.getId() == option_3_after_num.getId())
        {
            if(yearlyType != 3)
            {
                yearlyType = 3;
                setValues();
            }
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so absent values arrive as 0. An interval of 0
     * becomes 1 so the wheel index interval - 1 is never -1. Mode: regenerate == 1 gives 3;
     * otherwise instance > 0 gives 2 (for example instance 3 means the third weekday); otherwise
     * 1.
     */
    private void getBundle()
    {
        intent = getIntent();
        bundle = intent.getExtras();
        if (bundle != null)
        {
            taskType = bundle.getInt("taskType");
            interval = bundle.getInt("interval");
            if(interval == 0)
            {
                interval = 1;
            }
            dayOfMonth = bundle.getInt("dayOfMonth");
            instance = bundle.getInt("instance");
            monthOfYear = bundle.getInt("monthOfYear");
            dayOfWeekMask = bundle.getInt("dayOfWeekMask");
            regenerate = bundle.getInt("regenerate");
            // getString may give null, so the check before parsing tests for both null and empty.
            selected = bundle.getString("selected");
            if (selected != null && !selected.equals("")) {
                selCalendar = DateUtil.getDateTimeFromStr(selected,
                        "yyyy-MM-dd");
            }
            if(regenerate == 1)
            {
                yearlyType = 3;
            }
            else
            {
                if(instance > 0)
                {
                    yearlyType = 2;
                }
                else
                {
                    yearlyType = 1;
                }
            }
        }
    }

    /**
     * instance is 1-based, so the first occurrence is element 0; this expects instance to be at
     * least 1.
     */
    private String setWeekth()
    {
        return weekth[instance - 1];
    }

    /**
     * The index from TaskRepeatUtil.setWeeksValue also selects the weekday wheel item in
     * setValues, so label and wheel agree.
     */
    private String setWeekday()
    {
        return weeks[TaskRepeatUtil.setWeeksValue(dayOfWeekMask)];
    }
    
    /**
     * Shows one mode's panel and checks its radio, unchecking the other two. Missing values (0)
     * are filled with defaults from the selected date, or from today or January when there is
     * none.
     */
    private void setValues()
    {
        if(yearlyType == 3)
        {
            mRadioRegenerateAfterXYears.setChecked(true);
            mRadioTheXWeekdayOfXMonth.setChecked(false);
            mRadioEveryXMonthXDay.setChecked(false);
            option_3_num.setText(String.valueOf(interval));
            wheel_regenerate_after_x_years.setCurrentItem(interval - 1);
            llPickerEveryXMonthXDay.setVisibility(View.GONE);
            llTheXWeekdayOfXMonth.setVisibility(View.GONE);
            llRegenerateAfterXYears.setVisibility(View.VISIBLE);
        }
        if(yearlyType == 2)
        {
            mRadioTheXWeekdayOfXMonth.setChecked(true);
            mRadioRegenerateAfterXYears.setChecked(false);
            mRadioEveryXMonthXDay.setChecked(false);
            // Example with weeks starting Sunday: in a month that begins on a Saturday, the first
            // Wednesday is the 5th but falls in WEEK_OF_MONTH 2. Stepping back one week reaches
            // the previous month, so instance drops to 1.
            if(instance == 0){
                // WEEK_OF_MONTH counts a partial first week, so it can run one higher than the
                // weekday's real occurrence. Stepping back instance-1 weeks tests this: landing in
                // the previous month means one fewer same weekday precedes the date in this month.
                // A copy is used so selCalendar keeps the selected date. Without one, today is used.
                Calendar cal = selCalendar != null ? (Calendar) selCalendar.clone() : Calendar.getInstance();
                instance = cal.get(Calendar.WEEK_OF_MONTH);
                if(instance > 1){
                    int curMonth = cal.get(Calendar.MONTH);
                    cal.add(Calendar.WEEK_OF_MONTH, -(instance - 1));
                    if(cal.get(Calendar.MONTH)!=curMonth){
                        //the month has change
                        instance--;
                    }
                    // Only the weekday is read after this, and whole-week moves never change it,
                    // so the exact date reached here does not matter.
                    cal.add(Calendar.WEEK_OF_MONTH, instance - 1);
                }
                // Math.round turns the double from Math.pow into an exact int power of two.
                dayOfWeekMask = (int) Math.round(Math.pow(2, cal
                        .get(Calendar.DAY_OF_WEEK) - 1));
            }
            // Calendar.MONTH is 0-based, hence the + 1; without a selected date January is used.
            if(monthOfYear == 0){
                monthOfYear = selCalendar != null ? selCalendar.get(Calendar.MONTH) + 1 : 1;
            }
            option_2_1_num.setText(setWeekth());
            option_2_2_num.setText(" "+setWeekday());
            option_2_3_num.setText(months[monthOfYear - 1]);
            // Fields are 1-based and wheels 0-based, so each wheel gets the field minus one.
            wheel_the_x_weekday_of_x_months_no.setCurrentItem(instance-1);
            wheel_the_x_weekday_of_x_months_weekday.setCurrentItem(TaskRepeatUtil.setWeeksValue(dayOfWeekMask));
            wheel_the_x_weekday_of_x_months_month.setCurrentItem(monthOfYear - 1);
            llPickerEveryXMonthXDay.setVisibility(View.GONE);
            llTheXWeekdayOfXMonth.setVisibility(View.VISIBLE);
            llRegenerateAfterXYears.setVisibility(View.GONE);
        }
        if(yearlyType == 1)
        {
            mRadioEveryXMonthXDay.setChecked(true);
            mRadioTheXWeekdayOfXMonth.setChecked(false);
            mRadioRegenerateAfterXYears.setChecked(false);
            // If either value is missing, both are taken together from the selected date, so month
            // and day always come from the same date; otherwise 1 January.
            if(dayOfMonth == 0 || monthOfYear == 0){
                if (selCalendar != null) {
                    monthOfYear = selCalendar.get(Calendar.MONTH) + 1;
                    dayOfMonth = selCalendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    monthOfYear = 1;
                    dayOfMonth = 1;
                }
            }
            option_1_1_num.setText(months[monthOfYear - 1]);
            // The month wheel is set before the day wheel, so the day range from updateDays
            // matches this month before the day is chosen.
            wheel_every_x_month_every_x_day_month.setCurrentItem(monthOfYear - 1);
            option_1_2_num.setText(String.valueOf(dayOfMonth));
            wheel_every_x_month_every_x_day_day.setCurrentItem(dayOfMonth-1);
            llPickerEveryXMonthXDay.setVisibility(View.VISIBLE);
            llTheXWeekdayOfXMonth.setVisibility(View.GONE);
            llRegenerateAfterXYears.setVisibility(View.GONE);
        }
    }

    /**
     * Finds all views and registers this activity as the click listener for the radios and their
     * labels. Each wheel's scroll-finished listener writes its pick into a field and label, so the
     * fields change only when a scroll ends.
     */
    private void initControls()
    {
        rlRegenerateOption = (RelativeLayout) findViewById(R.id.rlRegenerateOption);
        mRadioEveryXMonthXDay = (RadioButton) findViewById(R.id.repeat_yearly_option_1);
        mRadioTheXWeekdayOfXMonth = (RadioButton) findViewById(R.id.repeat_yearly_option_2);
        mRadioRegenerateAfterXYears = (RadioButton) findViewById(R.id.repeat_yearly_option_3);
        llPickerEveryXMonthXDay = (LinearLayout) findViewById(R.id.llPickerEveryXMonthXDay);
        llTheXWeekdayOfXMonth = (LinearLayout) findViewById(R.id.llTheXWeekdayOfXMonth);
        llRegenerateAfterXYears = (LinearLayout) findViewById(R.id.llRegenerateAfterXYears);
        
        mRadioEveryXMonthXDay.setOnClickListener(this);
        mRadioTheXWeekdayOfXMonth.setOnClickListener(this);
        mRadioRegenerateAfterXYears.setOnClickListener(this);
        
        option_1_1_num = (TextView) findViewById(R.id.repeat_yearly_radio1_month_num);
        option_1_2_num = (TextView) findViewById(R.id.repeat_yearly_radio1_day_num);
        option_2_1_num = (TextView) findViewById(R.id.repeat_yearly_radio2_day_num);
        option_2_2_num = (TextView) findViewById(R.id.repeat_yearly_radio2_weekday_num);
        option_2_3_num = (TextView) findViewById(R.id.repeat_yearly_radio2_month_num);
        option_2_2_after_num = (TextView) findViewById(R.id.repeat_yearly_radio2_day);
        option_3_num = (TextView) findViewById(R.id.repeat_yearly_radio3_num);
        option_3_after_num = (TextView) findViewById(R.id.repeat_yearly_radio3_year);
        
        option_1_1_num.setOnClickListener(this);
        option_1_2_num.setOnClickListener(this);
        option_2_1_num.setOnClickListener(this);
        option_2_2_num.setOnClickListener(this);
        option_2_3_num.setOnClickListener(this);
        option_2_2_after_num.setOnClickListener(this);
        option_3_num.setOnClickListener(this);
        option_3_after_num.setOnClickListener(this);
        
        wheel_every_x_month_every_x_day_month = (WheelView) findViewById(R.id.wheel_every_x_month_every_x_day_month);
        wheel_every_x_month_every_x_day_day = (WheelView) findViewById(R.id.wheel_every_x_month_every_x_day_day);
        wheel_the_x_weekday_of_x_months_no = (WheelView) findViewById(R.id.wheel_the_x_weekday_of_x_months_no);
        wheel_the_x_weekday_of_x_months_weekday = (WheelView) findViewById(R.id.wheel_the_x_weekday_of_x_months_weekday);
        wheel_the_x_weekday_of_x_months_month = (WheelView) findViewById(R.id.wheel_the_x_weekday_of_x_months_month);
        wheel_regenerate_after_x_years = (WheelView) findViewById(R.id.wheel_regenerate_after_x_years);
        
        // Any month change rebuilds the day wheel, so its length follows the chosen month.
        OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(wheel_every_x_month_every_x_day_month, wheel_every_x_month_every_x_day_day);
            }
        };
        ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(this, months);
        wheel_every_x_month_every_x_day_month.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				monthOfYear = wheel.getCurrentItem() + 1;
				option_1_1_num.setText(months[wheel.getCurrentItem()]);
			}
		});
        wheel_every_x_month_every_x_day_month.setViewAdapter(adapter1);
        wheel_every_x_month_every_x_day_month.addChangingListener(monthChanged);
        
        wheel_every_x_month_every_x_day_day.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				dayOfMonth = wheel.getCurrentItem() + 1;
				option_1_2_num.setText(String.valueOf(dayOfMonth));
			}
		});
        // Gives the day wheel its first adapter, sized for the month wheel's current item (index
        // 0, January, with 31 days) before any month change happens.
        updateDays(wheel_every_x_month_every_x_day_month, wheel_every_x_month_every_x_day_day);
        
        final ArrayWheelAdapter<String> adapter3 = new ArrayWheelAdapter<String>(this, weekth);
        wheel_the_x_weekday_of_x_months_no.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				instance = wheel.getCurrentItem() + 1;
				option_2_1_num.setText(adapter3.getItemText(wheel.getCurrentItem()).toString());
			}
		});
        wheel_the_x_weekday_of_x_months_no.setViewAdapter(adapter3);
        
        final ArrayWheelAdapter<String> adapter4 = new ArrayWheelAdapter<String>(this, weeks);
        wheel_the_x_weekday_of_x_months_weekday.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// TaskRepeatUtil.WEEKSVALUE turns a wheel position into a weekday mask, the
				// reverse of the setWeeksValue lookup used in setValues.
				dayOfWeekMask = TaskRepeatUtil.WEEKSVALUE[wheel.getCurrentItem()];
				option_2_2_num.setText(" "+adapter4.getItemText(wheel.getCurrentItem()).toString());
			}
		});
        wheel_the_x_weekday_of_x_months_weekday.setViewAdapter(adapter4);
        
        // The wheel shows short month names, but the label takes the full name at the same index
        // from months.
        final ArrayWheelAdapter<String> adapter5 = new ArrayWheelAdapter<String>(this, months_for_short);
        wheel_the_x_weekday_of_x_months_month.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				monthOfYear = wheel.getCurrentItem() + 1;
				option_2_3_num.setText(months[wheel.getCurrentItem()]);
			}
		});
        wheel_the_x_weekday_of_x_months_month.setViewAdapter(adapter5);
        
        // Wheel index i shows i + 1; the listener reads the shown text back to get the interval.
        final NumericWheelAdapter adapter6 = new NumericWheelAdapter(this, 1, MAX_INTERVAL);
        wheel_regenerate_after_x_years.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				interval = Integer.valueOf(adapter6.getItemText(wheel.getCurrentItem()).toString());
				option_3_num.setText(String.valueOf(interval));
			}
		});
        wheel_regenerate_after_x_years.setViewAdapter(adapter6);
        
        // With task type 1 the regenerate row is hidden, so mode 3 cannot be chosen by click.
        if (taskType == 1) {
            rlRegenerateOption.setVisibility(View.GONE);
        }
    }
    
    /**
     * Updates day wheel. Sets max days according to selected month
     */
    private void updateDays(WheelView month, WheelView day) {
        // The year stays the current one, so February gets 29 days in a leap year.
        Calendar calendar = Calendar.getInstance();
        // avoid rolling into the next month when today is past the selected month's last day
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The month wheel index is 0-based like Calendar.MONTH, so it can be set directly.
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new NumericWheelAdapter(this, 1, maxDays));
        // Keeps the chosen day when it still fits and clamps it otherwise: day 31, then April (30
        // days), gives 30, index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay-1, true);
    }
    
    /**
     * Cancel closes without calling setResult. Save first zeroes the fields the chosen mode does
     * not use, so the caller can read the mode from which fields are set.
     */
    private void initButton()
    {
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                YearlyRepeat.this.finish();
            }
        });
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Mode 3 keeps only interval and monthOfYear and marks regenerate.
                if(yearlyType == 3)
                {
                    regenerate = 1;
                    dayOfMonth = 0;
                    instance = 0;
                    dayOfWeekMask = 0;
                }
                if(yearlyType == 2)
                {
                    dayOfMonth = 0;
                    regenerate = 0;
                }
                if(yearlyType == 1)
                {
                    instance = 0;
                    dayOfWeekMask = 0;
                    regenerate = 0;
                }
                // A new bundle is needed when the screen started without extras; otherwise keys
                // not written here, such as taskType and selected, travel back unchanged.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt("yearlyType", yearlyType);
                bundle.putInt("interval", interval);
                bundle.putInt("dayOfMonth", dayOfMonth);
                bundle.putInt("instance", instance);
                bundle.putInt("dayOfWeekMask", dayOfWeekMask);
                bundle.putInt("monthOfYear", monthOfYear);
                LogUtil.log("iShareSync", Log.DEBUG, "month of year:"+monthOfYear);
                bundle.putInt("regenerate", regenerate);
                // The result reuses the intent that started this screen, carrying the merged
                // extras under result code 10.
                intent.putExtras(bundle);
                setResult(10, intent);
                finish();
            }
        });
    }
}
