/*
 * Shows the calendar settings stored in "mOffice_settings". Most list values are numbers used as
 * indexes into their entry arrays, so each summary shows the chosen entry's label instead of the
 * raw value. On each click a change listener is installed that updates the summary and checks the
 * widget list days value.
 */
package com.teldemex.isharesync.activity.calendar;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.teldemex.isharesync.R;

public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getPreferenceManager().setSharedPreferencesName("mOffice_settings");
		addPreferencesFromResource(R.xml.calendar_settings);

		// set selected list menu item to summary
		ListPreference calendar_default_view = (ListPreference) findPreference("calendar_default_view");
		if (calendar_default_view != null) {
			// The stored value is read as a zero-based index into the entries.
			int idx = Integer.valueOf(calendar_default_view.getValue());
			calendar_default_view.setSummary(calendar_default_view.getEntries()[idx]);
		}
		ListPreference calendar_weekly_views = (ListPreference) findPreference("calendar_weekly_views");
		if (calendar_weekly_views != null) {
			int idx = Integer.valueOf(calendar_weekly_views.getValue());
			calendar_weekly_views.setSummary(calendar_weekly_views.getEntries()[idx]);

		}
		ListPreference calendar_daily_views = (ListPreference) findPreference("calendar_daily_views");
		if (calendar_daily_views != null) {
			int idx = Integer.valueOf(calendar_daily_views.getValue());
			calendar_daily_views.setSummary(calendar_daily_views.getEntries()[idx]);
		}
		ListPreference first_day_of_week = (ListPreference) findPreference("calendar_first_day_of_week");
		if (first_day_of_week != null) {
			// This list's values start at 1, so a stored "1" shows entries[0].
			int idx = Integer.valueOf(first_day_of_week.getValue()) - 1;
			first_day_of_week.setSummary(first_day_of_week.getEntries()[idx]);
		}
		ListPreference calendar_widget_default_view = (ListPreference) findPreference("calendar_widget_default_view");
		if (calendar_widget_default_view != null) {
			int idx = Integer.valueOf(calendar_widget_default_view.getValue());
			// An index past the end of the entries falls back to the first entry instead of
			// throwing.
			if (idx >= calendar_widget_default_view.getEntries().length) {
				idx = 0;
			}
			calendar_widget_default_view.setSummary(calendar_widget_default_view.getEntries()[idx]);
		}
		ListPreference calendar_color = (ListPreference) findPreference("calendar_color");
		if (calendar_color != null) {
			int idx = Integer.valueOf(calendar_color.getValue());
			calendar_color.setSummary(calendar_color.getEntries()[idx]);
		}
		EditTextPreference calendar_widget_list_days = (EditTextPreference) findPreference("calendar_widget_list_days");
		if (calendar_widget_list_days != null) {
			// Text preferences show their raw text as the summary.
			calendar_widget_list_days.setSummary(calendar_widget_list_days.getText());
		}
		EditTextPreference calendar_weekly_daily_time_row_height = (EditTextPreference) findPreference("calendar_weekly_daily_time_row_height");
		if (calendar_weekly_daily_time_row_height != null) {
			calendar_weekly_daily_time_row_height.setSummary(calendar_weekly_daily_time_row_height.getText());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		// set selected list menu item to summary
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				if (pref instanceof ListPreference) {
					// A new list value goes through the same index mapping as in onCreate,
					// including the shift by one for the first day of the week.
					int idx = Integer.valueOf(String.valueOf(newValue));
					if (pref.getKey().equals("calendar_first_day_of_week")) {
						idx = idx - 1;
					}
					pref.setSummary(((ListPreference) pref).getEntries()[idx]);
				}
				if (pref instanceof EditTextPreference) {
					if (pref.getKey().equals("calendar_widget_list_days")) {
						int tmp;
						try {
							tmp = Integer.valueOf(String.valueOf(newValue));
						} catch (NumberFormatException e) {
							tmp = 0;
						}
						// Accepted range is 1 to 30. Returning false rejects the value, so it is
						// neither saved nor shown. Non-numeric input is rejected the same way.
						if (tmp <= 0 || tmp > 30) {
							Toast.makeText(getApplicationContext(), getString(R.string.widget_list_days_limit), Toast.LENGTH_LONG).show();
							return false;
						}
					}
					// Text values other than the list days are shown as typed, with no checks.
					pref.setSummary(String.valueOf(newValue));
				}
				return true;
			}
		});

		// Returning false keeps the default dialog handling.
		return false;
	}
}
