/*
 * Lets the user choose a daily recurrence (every N days, every weekday, or regenerate N days
 * later) and returns it to the caller. getBundle reads the incoming extras, and initView checks
 * the matching option and sets up a 1–99 number wheel. onClick switches options and moves the
 * wheel to the value shown next to the chosen one. Save writes interval and a type code into the
 * same bundle and finishes with result code 7. interval is one field shared by both numeric
 * options and is changed by option clicks and by wheel scrolls.
 */
package com.teldemex.isharesync.activity.repeat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.domain.Recurrence;
import com.teldemex.isharesync.util.ShareSyncUtil;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DailyRepeat extends Activity implements View.OnClickListener {

    public RadioButton mRadioEveryXDays; 
    public RadioButton mRadioEveryWeekDay; 
    public RadioButton mRadioRegenerateAfterXDays;
    
    private TextView everyXDays;
    private TextView regenerateAfterXDays;
    
    private TextView everyXDaysPostfix;
    private TextView regenerateAfterXDaysPostfix;
    
    private RelativeLayout rlRegenerateOption;
    
    /**
     * Stays 2 when no extras arrive; a taskType of 1 hides the regenerate option in initView.
     */
    private int taskType = 2;
    private WheelView numberPicker;
    private Intent intent;
    private Bundle bundle;
    /**
     * Upper bound of the wheel, whose item i shows the value i + 1.
     */
    private static int MAX_DAY = 99;
    private Recurrence recurrence;
    private int interval;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.repeat_daily);
        if (!ShareSyncUtil.isTablet(this.getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getBundle();
        initView();
        initButton();
    }

    @Override
    public void onClick(View v) {
        // Clicking an option's number, radio button or trailing label all select it; the three
        // radios are checked and cleared by hand so exactly one ends up checked.
        if (v.getId() == everyXDays.getId() || v.getId() == mRadioEveryXDays.getId()
                || v.getId() == everyXDaysPostfix.getId()) {
            mRadioEveryXDays.setChecked(true);
            mRadioEveryWeekDay.setChecked(false);
            mRadioRegenerateAfterXDays.setChecked(false);
            
            numberPicker.setVisibility(View.VISIBLE);
            
            // Reads the option's shown number back into interval and the wheel, e.g. "3" gives
            // interval 3 and wheel item 2; values below 1 leave both unchanged.
            int dayValue = Integer.valueOf(everyXDays.getText().toString());
            if(dayValue >= 1)
            {
                interval = dayValue;
                numberPicker.setCurrentItem(dayValue - 1);
            }
            
        } else if (v.getId() == mRadioEveryWeekDay.getId()) {
            mRadioEveryWeekDay.setChecked(true);
            mRadioEveryXDays.setChecked(false);
            mRadioRegenerateAfterXDays.setChecked(false);

            // Every weekday has no count, so the wheel is hidden; interval keeps its last value
            // and is still saved with type 2.
            numberPicker.setVisibility(View.GONE);

        } else if (v.getId() == mRadioRegenerateAfterXDays.getId() || v.getId() == regenerateAfterXDays.getId()
                || v.getId() == regenerateAfterXDaysPostfix.getId()) {
            mRadioRegenerateAfterXDays.setChecked(true);
            mRadioEveryXDays.setChecked(false);
            mRadioEveryWeekDay.setChecked(false);

            numberPicker.setVisibility(View.VISIBLE);

            // Same as for every X days, but reads the regenerate option's number.
            int dayValue = Integer.valueOf(regenerateAfterXDays.getText().toString());
            if(dayValue >= 1)
            {
                interval = dayValue;
                numberPicker.setCurrentItem(dayValue - 1);
            }      
        }
    }


    /**
     * An interval of 0 from the extras becomes 1; without extras interval stays 0 and an empty
     * bundle is made so Save still has somewhere to put results.
     */
    private void getBundle() {
        intent = this.getIntent();
        bundle = intent.getExtras();
        recurrence = new Recurrence();
        if (bundle != null) {
            taskType = bundle.getInt("taskType");
            interval = bundle.getInt("interval");
            if (interval == 0) {
                interval = 1;
            }
            // Only a regenerate value of 1 selects the regenerate option in initView; any other
            // value selects every X days.
            recurrence.setRegenerate(bundle.getInt("regenerate"));
        } else {
            bundle = new Bundle();
        }
    }

    private void initView() {
        rlRegenerateOption = (RelativeLayout)findViewById(R.id.rlRegenerateOption);
        
        everyXDays = (TextView) findViewById(R.id.repeat_daily_radio1_num);
        regenerateAfterXDays = (TextView) findViewById(R.id.repeat_daily_radio3_num);
        mRadioEveryXDays = (RadioButton)findViewById(R.id.repeat_daily_option_1);
        mRadioEveryWeekDay = (RadioButton)findViewById(R.id.repeat_daily_option_2);
        mRadioRegenerateAfterXDays = (RadioButton)findViewById(R.id.repeat_daily_option_3);
        
        //when edit the task, if the task is regenerate after x days, then regenerate after x days is checked
        if (recurrence.getRegenerate() == 1) {
            mRadioRegenerateAfterXDays.setChecked(true);
            regenerateAfterXDays.setText(String.valueOf(interval));
        } else {//else  every x days is checked
            mRadioEveryXDays.setChecked(true);
            everyXDays.setText(String.valueOf(interval));
        }
        everyXDays.setOnClickListener(this);
        regenerateAfterXDays.setOnClickListener(this);
        mRadioEveryXDays.setOnClickListener(this);
        mRadioEveryWeekDay.setOnClickListener(this);
        mRadioRegenerateAfterXDays.setOnClickListener(this);
        
        everyXDaysPostfix = (TextView) findViewById(R.id.repeat_daily_radio1_day);
        regenerateAfterXDaysPostfix = (TextView) findViewById(R.id.repeat_daily_radio3_day);
        everyXDaysPostfix.setOnClickListener(this);
        regenerateAfterXDaysPostfix.setOnClickListener(this);

        numberPicker = (WheelView) findViewById(R.id.repeat_daily_num);
        final NumericWheelAdapter numberWheelAdapter = new NumericWheelAdapter(this , 1 , MAX_DAY);
        numberPicker.addScrollingListener(new OnWheelScrollListener(){

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // One interval is shared by both numeric options. Only the checked option's text
                // is updated, and the checked option's value is what gets saved.
                interval = Integer.valueOf(numberWheelAdapter.getItemText(wheel.getCurrentItem()).toString());

                // With every weekday checked neither text changes, but interval is still updated
                // and saved.
                if(mRadioEveryXDays.isChecked())
                {
                    everyXDays.setText(String.valueOf(interval));

                }else if(mRadioRegenerateAfterXDays.isChecked())
                {
                    regenerateAfterXDays.setText(String.valueOf(interval));
                }
            }
            });
        numberPicker.setViewAdapter(numberWheelAdapter);
        // Moves the wheel to the current interval, e.g. interval 7 selects item 6; an interval of
        // 0 leaves the wheel on its first item.
        if(interval >= 1) {
            numberPicker.setCurrentItem(interval - 1);
        }
        
        if (taskType == 1) {
            rlRegenerateOption.setVisibility(View.GONE);
        }
    }

    private void initButton() {
        Button btnCancel = (Button) findViewById(R.id.repeat_daily_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyRepeat.this.finish();
            }
        });
        Button btnSave = (Button) findViewById(R.id.repeat_daily_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type codes: 1 for every X days, 2 for every weekday, and 3 otherwise, which
                // covers regenerate and the case of no checked option.
                int type;
                if(mRadioEveryXDays.isChecked())
                {
                    type = 1;

                } else if(mRadioEveryWeekDay.isChecked())
                {
                    type = 2;

                } else
                {
                    type = 3;
                }

                // Results go into the incoming bundle, so extras passed in, such as taskType and
                // regenerate, are returned alongside interval and type.
                bundle.putInt("interval", interval);
                bundle.putInt("type" , type);
                
                intent.putExtras(bundle);
                // Uses result code 7 rather than RESULT_OK, so the caller has to match on 7 to
                // read the result.
                DailyRepeat.this.setResult(7, intent);
                DailyRepeat.this.finish();
            }
        });
    }
}
