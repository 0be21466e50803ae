/*
 * Renders each map in the list as one text row for the all-day part of the day view, showing its
 * "subject" value in the color stored under "color". The text size is read once when the adapter
 * is built and applied to every row.
 */
package com.teldemex.isharesync.activity.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teldemex.isharesync.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the all-day events list of the day view
 * 
 */
public class DailyAllDayEventAdapter extends SimpleAdapter
{
	private Context mContext;
	private ArrayList<HashMap<String, Object>> results;
	private int taskSubjectSize = -1;

	public DailyAllDayEventAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to)
	{
		super(context, data, resource, from, to);
		mContext = context;
		results = data;
		SharedPreferences settings = mContext.getSharedPreferences(
				"mOffice_settings", 0);
		// The setting is stored as text, so it is parsed here; with no stored value the size is
		// 16, and a non-numeric value makes Integer.valueOf throw NumberFormatException.
		taskSubjectSize = Integer.valueOf(settings.getString(
				"font_size_for_daily_view", String.valueOf(16)));
	}

	/**
	 * Builds the row view showing the event subject in its color
	 */
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup)
	{
		View v = view;
		if (v == null)
		{
			v = LayoutInflater.from(mContext).inflate(R.layout.listview_4_daily_all_day, null);
		}

		TextView tt = (TextView) v.findViewById(R.id.Solo_TV_Title);
		tt.setText(results.get(position).get("subject").toString());
		tt.setTextSize(taskSubjectSize);
		tt.setTextColor(Integer.valueOf(results.get(position).get("color")
				.toString()));
		return v;
	}

}
