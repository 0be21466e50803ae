/*
 * Answers a launcher's create-shortcut request. It returns a result describing a "Calendar"
 * shortcut with the app icon, which opens the calendar screen picked by the saved default-view
 * settings. The activity then finishes at once without showing anything.
 */
package com.teldemex.isharesync.activity.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.teldemex.isharesync.R;

public class ShortcutsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.app_icon);
		Intent intent = new Intent();

		Intent launchIntent = new Intent(this, getCalendarActivity());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Calendar");
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// The launcher reads the shortcut intent, name and icon from the extras of this result.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The view setting 0 selects the monthly screen, and 3 or any unknown value falls back to it.
	 * 1 uses calendar_weekly_views: 1 gives CalendarWeeklyEventListActivity and any other value
	 * CalendarWeeklyActivity. 2 uses calendar_daily_views: 1 gives EventListActivity and any other
	 * value CalendarDailyActivity. 3 goes straight to EventListActivity. For example, "2" with a
	 * daily setting of "1" gives EventListActivity.
	 */
	private Class<?> getCalendarActivity() {
		Class<?> cls = null;

		SharedPreferences settings = this.getSharedPreferences("mOffice_settings", Context.MODE_PRIVATE);

		// A stored value that is not numeric makes Integer.valueOf throw.
		int calendarDefaultView = Integer.valueOf(settings.getString("calendar_default_view", String.valueOf(0)));
		int calendarWeeklyView;
		int calendarDailyView;
		switch (calendarDefaultView) {
			case 0:
				cls = CalendarMonthlyActivity.class;
				break;
			case 1:
				calendarWeeklyView = Integer.valueOf(settings.getString("calendar_weekly_views", String.valueOf(0)));
				switch (calendarWeeklyView) {
					case 0:
						cls = CalendarWeeklyActivity.class;
						break;
					case 1:
						cls = CalendarWeeklyEventListActivity.class;
						break;
					default:
						cls = CalendarWeeklyActivity.class;
						break;
				}
				break;
			case 2:
				calendarDailyView = Integer.valueOf(settings.getString("calendar_daily_views", String.valueOf(0)));
				switch (calendarDailyView) {
					case 0:
						cls = CalendarDailyActivity.class;
						break;
					case 1:
						cls = EventListActivity.class;
						break;
					default:
						cls = CalendarDailyActivity.class;
						break;
				}
				break;
			case 3:
				cls = EventListActivity.class;
				break;
			default:
				cls = CalendarMonthlyActivity.class;
				break;
		}
		return cls;
	}

}
