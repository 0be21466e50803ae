/*
 * Lists every calendar read from the store once, when the adapter is built, drawing each row with
 * a colour cell, a possibly shortened name and a visibility box. Tapping the box flips that
 * calendar's hidden flag in the list object, swaps the icon and writes the flag through
 * CalendarDao.setVisible at once. The list is never re-read here, so it reflects the store as of
 * construction plus its own toggles.
 */
package com.teldemex.isharesync.activity.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.common.ColorCell;
import com.teldemex.isharesync.dao.CalendarDao;
import com.teldemex.isharesync.domain.CalendarObj;

import java.util.ArrayList;

public class CalendarListAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<CalendarObj> calendars;
	private Class<?> cls;  
	
	public CalendarListAdapter(Context context, Class<?> cls){
        mContext = context; 
        this.calendars = CalendarDao.getAllCalendars(context.getContentResolver(), null);
        this.cls = cls;
    }
	
	public int getCount() 
	{
		return calendars != null ? calendars.size() : 0;
	}

	public Object getItem(int position) 
	{
		// A null list or an out-of-range position yields null instead of throwing.
		return calendars != null && calendars.size() > 0 && position >= 0 && position < calendars.size() ? calendars.get(position) : null;
	}

	public long getItemId(int position) 
	{
		// Uses the calendar's own id; when the position has no calendar, the position itself
		// serves as the id.
		return calendars != null && calendars.size() > 0 && position >= 0 && position < calendars.size() ? calendars.get(position).getCalendar_id() : position;
	}

	/**
	 * Inflates a new row for the calendar at the given position, showing
	 * its color, name and a visibility checkbox.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Each call inflates a fresh row rather than using convertView, so every row gets its own
		// holder and a listener bound to this calendar.
		final CalendarObj cal = calendars.get(position); 

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View locView = inflater.inflate(R.layout.calendar_list_row, null);

        final ViewHolder holder = new ViewHolder();
        
        holder.rlColor = (RelativeLayout) locView.findViewById(R.id.rlColor);
        holder.txtName = (TextView) locView.findViewById(R.id.txtName);
		holder.chkVisible = (ImageView) locView.findViewById(R.id.chkVisible);
		
		holder.rlColor.addView(new ColorCell(mContext, 20, 90, cal.getColor()));
		
		holder.txtName.setSingleLine();
		
		// Names longer than 22 characters become their first 19 plus "...", so a 30-character name
		// shows as 22 characters; a name of exactly 22 is shown whole.
		if(cal.getName().length() > 22)
			holder.txtName.setText(cal.getName().substring(0, 19) + "...");
		else
			holder.txtName.setText(cal.getName());
		
		if(cal.isHidden()) {
			holder.chkVisible.setImageResource(R.drawable.chk_normal);
		}
		else {
			holder.chkVisible.setImageResource(R.drawable.chk_finished);
		}
		holder.chkVisible.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeVisible(cal, holder.chkVisible);
			}
		});
		
		locView.setTag(holder);
		
		return locView;
	}
	
	/**
	 * Icon and flag change together so the row matches the object; the DAO call then persists the
	 * new visibility.
	 */
	private void changeVisible(CalendarObj cal, ImageView v) {
		if(cal.isHidden()) {
			v.setImageResource(R.drawable.chk_finished);
			cal.setHidden(false);
		}
		else {
			v.setImageResource(R.drawable.chk_normal);
			cal.setHidden(true);
		}
		CalendarDao.setVisible(mContext.getContentResolver(), cal);
	}
	
	private class ViewHolder
	{
		RelativeLayout rlColor;
		TextView txtName;
		ImageView chkVisible;
	}
}
