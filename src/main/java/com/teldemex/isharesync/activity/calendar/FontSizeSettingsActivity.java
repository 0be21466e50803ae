/*
 * Shows the calendar font size choices, stored in the "mOffice_settings" file that
 * EventListAdapter reads the agenda size from. Each list shows its current value as its summary,
 * set once on create. After a click, a change listener installed on that preference keeps the
 * summary updated.
 */
package com.teldemex.isharesync.activity.calendar;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.teldemex.isharesync.R;

public class FontSizeSettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name must be set before the XML is inflated so the preferences read and write
		// that file.
		getPreferenceManager().setSharedPreferencesName("mOffice_settings");
		addPreferencesFromResource(R.xml.font_preferences);

		// set selected font size to summary
		ListPreference font_size_for_monthly_view = (ListPreference) findPreference("font_size_for_monthly_view");
		// Each lookup is null-checked, so a key missing from the XML is skipped.
		if (font_size_for_monthly_view != null) {
			font_size_for_monthly_view.setSummary(font_size_for_monthly_view.getValue());
		}
		ListPreference font_size_for_weekly_view = (ListPreference) findPreference("font_size_for_weekly_view");
		if (font_size_for_weekly_view != null) {
			font_size_for_weekly_view.setSummary(font_size_for_weekly_view.getValue());
		}
		ListPreference font_size_for_daily_view = (ListPreference) findPreference("font_size_for_daily_view");
		if (font_size_for_daily_view != null) {
			font_size_for_daily_view.setSummary(font_size_for_daily_view.getValue());
		}
		ListPreference font_size_for_agenda_view = (ListPreference) findPreference("font_size_for_agenda_view");
		if (font_size_for_agenda_view != null) {
			font_size_for_agenda_view.setSummary(font_size_for_agenda_view.getValue());
		}
	}

	/**
	 * Fires before the list dialog opens, so the listener is in place for the coming change; it is
	 * installed again on every click.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		// set selected font size to summary
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				if (pref instanceof ListPreference) {
					pref.setSummary(String.valueOf(newValue));

				}
				// Returning true lets the new value be saved.
				return true;
			}
		});

		// Returning false leaves the default click handling, such as opening the list dialog, to
		// run.
		return false;
	}
}
