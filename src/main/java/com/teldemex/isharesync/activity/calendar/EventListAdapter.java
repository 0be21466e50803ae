/*
 * Backs an agenda list of events, grouped by day. The constructor reads the agenda font size and
 * the colour mode from the "mOffice_settings" preferences and sets up the date and time formats,
 * then flattens the given tasks into rows. Each time the formatted start day changes, a Task built
 * with -1 and the day label goes in as a header row. Rows whose type is -1 are drawn with the
 * group layout and disabled in isEnabled. All other rows show colour, title, time, reminder and an
 * action icon, and tapping the icon reloads the event and starts a call, email or SMS.
 */
package com.teldemex.isharesync.activity.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.common.ColorCell;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.Tag;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.mOffice;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventListAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<Task> tasks = new ArrayList<Task>();
	/**
	 * Text size for event titles, passed to TextView.setTextSize and so read as scaled pixels; the
	 * preference default is 16.
	 */
	private int taskSubjectSize = -1;
	/**
	 * Static, so all adapters share one formatter, and each new adapter replaces it with the
	 * format for its own context.
	 */
	private static DateFormat dateFormater = null;
	private static DateFormat timeFormater = null;
	/**
	 * 0 colours each row with the task's own colour; any other value colours it with its main
	 * tag's colour.
	 */
	private int calendar_color = 0;

	public EventListAdapter(Context context, List<Task> tasks) {
		this.mContext = context;
		SharedPreferences settings = this.mContext.getSharedPreferences("mOffice_settings", Context.MODE_PRIVATE);
		// The preferences hold numbers as strings, so a stored value that is not numeric makes
		// Integer.valueOf throw here.
		this.taskSubjectSize = Integer.valueOf(settings.getString("font_size_for_agenda_view", String.valueOf(16)));
		this.calendar_color = Integer.valueOf(settings.getString("calendar_color", String.valueOf(0)));
		// Uses the device's locale date format, with a fixed ISO-style pattern as fallback if none
		// is returned.
		dateFormater = android.text.format.DateFormat.getDateFormat(this.mContext);
		if (dateFormater == null) {
			dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		}
		timeFormater = android.text.format.DateFormat.getTimeFormat(this.mContext);
		if (timeFormater == null) {
			timeFormater = new SimpleDateFormat("HH:mm");
		}
		groupTasks(tasks, false);
	}

	/**
	 * Without addToHeader, rows are appended and a header goes in whenever the day label differs
	 * from the previous task's, so unsorted input repeats headers. With addToHeader, every row is
	 * inserted at index 0. For input A(Mon), B(Mon), C(Tue) the list becomes [A], [B,A], then the
	 * Mon header [HMon,B,A], then [C,HMon,B,A], and after the loop [HTue,C,HMon,B,A]. The
	 * prepended block is therefore in reverse input order, each header above its own tasks.
	 */
	public void groupTasks(List<Task> argTasks, boolean addToHeader) {
		if (argTasks == null || argTasks.size() == 0) {
			return;
		}
		// An empty string marks that no group has been seen yet.
		String currentGroupName = "";
		for (int i = 0; i < argTasks.size(); i++) {
			Task tmpTask = argTasks.get(i);
			// The label is the abbreviated weekday from the "EEE " pattern followed by the locale
			// date.
			String tmpGroupName = DateUtil.getStrFromDateTime(tmpTask.getActual_start_time(), "EEE ") + dateFormater.format(tmpTask.getActual_start_time());
			// Prefixes "Today, " when DateUtil's default string for the start time equals the one
			// for the current moment.
			if (DateUtil.getStrFromDateTime(tmpTask.getActual_start_time()).equals(DateUtil.getStrFromDateTime(new Date()))) {
				tmpGroupName = "Today, " + tmpGroupName;
			}

			if (addToHeader) {
				if (currentGroupName.equals("")) {
					currentGroupName = tmpGroupName;
				}
				if (!currentGroupName.equals(tmpGroupName)) {
					tasks.add(0, new Task(-1, currentGroupName));
					currentGroupName = tmpGroupName;
				}
			} else {
				if (!tmpGroupName.equals(currentGroupName)) {
					currentGroupName = tmpGroupName;
					tasks.add(new Task(-1, currentGroupName));
				}
			}
			tmpTask.setGroupName(currentGroupName);
			if (addToHeader) {
				tasks.add(0, tmpTask);
			} else {
				tasks.add(tmpTask);
			}
		}
		// In prepend mode a group's header is only inserted when the next group starts, so the
		// last group gets its header here.
		if (addToHeader && !currentGroupName.equals("")) {
			tasks.add(0, new Task(-1, currentGroupName));
		}
	}

	@Override
	public int getCount() {
		return (tasks != null) ? tasks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (tasks != null && tasks.size() > 0 && position >= 0 && position < tasks.size()) ? tasks.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Out-of-range positions fall back to the position itself as id.
		return (tasks != null && tasks.size() > 0 && position >= 0 && position < tasks.size()) ? (long) tasks.get(position).getCalendar_task_id() : position;
	}

	@Override
	public boolean isEnabled(int position) {
		Task tmp = (Task) getItem(position);
		// Header rows and positions outside the list cannot be selected.
		return (tmp != null && tmp.getType() != -1) ? super.isEnabled(position) : false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so nothing from an
		// earlier row carries over.
		View view;
		final Task task = tasks.get(position);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (task.getType() == -1) {
			view = inflater.inflate(R.layout.task_list_row_group, null);
			ViewHolder holder = new ViewHolder();
			holder.tvGroupName = (TextView) view.findViewById(R.id.tvGroupName);
			holder.tvGroupName.setText(task.getGroupName());
			view.setTag(holder);
		} else {
			view = inflater.inflate(R.layout.event_list_row, null);
			ViewHolder holder = new ViewHolder();
			holder.calendarColor = (RelativeLayout) view.findViewById(R.id.rlColor);
			holder.taskTitle = (TextView) view.findViewById(R.id.taskTitle);
			holder.taskTime = (TextView) view.findViewById(R.id.taskTime);
			holder.reminder = (ImageView) view.findViewById(R.id.ivReminder);
			holder.btnAction = (ImageView) view.findViewById(R.id.ivAction);// 行动按钮
			// Colour choice: mode 0 uses the task colour. Otherwise a task with a main tag id
			// above 0 uses that tag's colour, unless it is 0. Every remaining case uses the
			// task_cell_bg resource.
			if (calendar_color == 0) {
				holder.calendarColor.addView(new ColorCell(mContext, 10, 50, task.getColor()));
			} else if (task.getMain_tag_id() > 0) {
					Tag tag = (Tag) mOffice.getTagHashMapKey_ID(false).get(task.getMain_tag_id());
	
					if (tag.getColor() != 0) {
						holder.calendarColor.addView(new ColorCell(mContext, 10, 50, tag.getColor()));
					} else {
						holder.calendarColor.addView(new ColorCell(mContext, 10, 50, mContext.getResources().getColor(R.color.task_cell_bg)));
					}
			} else {
				holder.calendarColor.addView(new ColorCell(mContext, 10, 50, mContext.getResources().getColor(R.color.task_cell_bg)));
			}
	
			holder.taskTitle.setText(task.getSubject());
			holder.taskTitle.setTextSize(taskSubjectSize);
			// Only is_all_day == 1 counts as all-day; any other value shows start and end times.
			if (task.getIs_all_day() != 1) {
				holder.taskTime.setText(timeFormater.format(task.getActual_start_time()) + " - " + timeFormater.format(task.getActual_end_time()));
			} else {
				holder.taskTime.setText("All day");
			}
	
			switch (task.getTodo_type()) {
				case 0:
					holder.btnAction.setVisibility(View.GONE);
					break;
				case 1:
					holder.btnAction.setVisibility(View.VISIBLE);
					holder.btnAction.setImageResource(R.drawable.call);
					break;
				case 2:
					holder.btnAction.setVisibility(View.VISIBLE);
					holder.btnAction.setImageResource(R.drawable.email);
					break;
				case 3:
					holder.btnAction.setVisibility(View.VISIBLE);
					holder.btnAction.setImageResource(R.drawable.sms);
					break;
				default:
					break;
			}
	
			holder.btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Task taskTmp;
					try {
						taskTmp = TaskDao.getEvent(mContext.getContentResolver(), task.getCalendar_task_id(), task.getType());
						switch (taskTmp.getTodo_type()) {
							case 1:
								ShareSyncUtil.call(mContext, taskTmp.getPhone_number());
								break;
							case 2:
								ShareSyncUtil.email(mContext, taskTmp.getEmail(), taskTmp.getMail_cc(), taskTmp.getSubject(), taskTmp.getDescripton());
								break;
							case 3:
								ShareSyncUtil.sms(mContext, taskTmp.getPhone_number(), taskTmp.getDescripton());
								break;
							default:
								break;
						}
					} catch (ParseException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "Unable to load this event", Toast.LENGTH_SHORT).show();
					}
				}
			});
	
			// The reminder icon shows only when an actual remind time is set.
			if (task.getActual_remind_time() != null) {
				holder.reminder.setVisibility(View.VISIBLE);
			} else {
				holder.reminder.setVisibility(View.GONE);
			}
	
			view.setTag(holder);
		}

		return view;
	}

	/**
	 * Header rows fill only tvGroupName and event rows fill the other fields.
	 */
	private class ViewHolder {
		TextView tvGroupName;
		TextView taskTitle;
		TextView taskTime;
		RelativeLayout calendarColor;
		ImageView reminder;
		ImageView btnAction;
	}
}
