/*
 * Runs the task settings screen, stored in the "mOffice_settings" shared preferences, and keeps
 * each preference's summary equal to its current value. Clicking a preference attaches a change
 * listener. That listener updates the summary, rejects widget day counts outside 1 to 30, and
 * sends a widget refresh broadcast when a text preference changes.
 */
package com.teldemex.isharesync.activity.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.teldemex.isharesync.R;

public class SettingsActivity extends PreferenceActivity{

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before addPreferencesFromResource so that the loaded preferences read and
        // write this named file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("mOffice_settings");
        addPreferencesFromResource(R.xml.settings);
        
        ListPreference hideCompletedTask = (ListPreference) findPreference("option_task_hide_completed");
        if(hideCompletedTask != null){
        	// The stored list value is used as an index into the entries, so values must be "0",
        	// "1" and so on, in entry order. A value of "1" shows the second entry.
        	int idx = Integer.valueOf(hideCompletedTask.getValue());
        	hideCompletedTask.setSummary(hideCompletedTask.getEntries()[idx]);
        }
        
        EditTextPreference task_widget_list_days = (EditTextPreference) findPreference("task_widget_list_days");
        if(task_widget_list_days != null){
        	task_widget_list_days.setSummary(task_widget_list_days.getText());
        }
    }
	
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// The listener is attached again on each click, so a preference starts syncing its summary
		// only after it has been clicked. Returning false lets default handling, such as opening
		// its dialog, still run.
		preference
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				if (pref instanceof ListPreference) {
					int idx = Integer.valueOf(String.valueOf(newValue));
					pref.setSummary(((ListPreference) pref).getEntries()[idx]);
				}
				if (pref instanceof EditTextPreference) {
					if(pref.getKey().equals("task_widget_list_days")){
						int tmp;
						try {
							tmp = Integer.valueOf(String.valueOf(newValue));
						} catch (NumberFormatException e) {
							// non-numeric or empty input is treated as out of range
							tmp = 0;
						}
						// Only 1 to 30 is accepted. "45", "0" or "abc" show the limit toast, and
						// returning false keeps the old value and summary.
						if(tmp <= 0 || tmp > 30){
							Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.widget_list_days_limit),Toast.LENGTH_LONG);
							toast.show();
							return false;
						}
					}
					pref.setSummary(String.valueOf(newValue));
					notifyWidgetChange(getApplicationContext());
				}
				return true;
			}
		});
		return false;
	}
	
	private static void notifyWidgetChange(Context context){
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(context.getString(R.string.taskRefreshWidget));
		context.sendBroadcast(broadcastIntent);
	}
}
