/*
 * Turns a list of tasks into one flat list for a ListView. Header entries, built as new Task(-1,
 * name), are inserted wherever the grouping key changes from the previous task. groupTasks walks
 * the input in order and keeps the last group name in a field. Tasks must therefore arrive sorted
 * by the chosen key to get one header per group, and successive calls continue the same grouping
 * until clearTask. getView draws entries of type -1 as headers and the rest as task rows. The
 * finish and star icons write through TaskDao and then start the activity class given to the
 * constructor, passing the view, tag and project back as extras.
 */
package com.teldemex.isharesync.activity.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.DateUtil;
import com.teldemex.isharesync.util.ShareSyncUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Task> tasks = new ArrayList<Task>();
	/**
	 * Grouping key: 0 is project, 1 is priority string, 2 is formatted start date and 3 is
	 * formatted due date; any other value inserts no headers.
	 */
	private int groupBy;
	/**
	 * Passed back unchanged as the viewId extra whenever the list activity is restarted after a
	 * change.
	 */
	private int viewId;
	/**
	 * Stays 0 unless the setter is called, and only ids above zero are added to the restart
	 * extras, together with the matching name.
	 */
	private int projectId;
	private int tagId;
	private String tagName;
	private String projectName;
	/**
	 * Activity class started after a task's status or star changes.
	 */
	private Class<?> cls;
	/**
	 * Persists across groupTasks calls until clearTask resets it. A later call whose first
	 * task is in the group added last gets no new header.
	 */
	private String tmpLastGroupName = "";
	/**
	 * Static, so every adapter instance shares it and each constructor call replaces it.
	 */
	private static DateFormat dateFormater;

	public TaskListAdapter(Context context, List<Task> items, int groupType,
			int viewId, Class<?> cls) {
		mContext = context;
		this.viewId = viewId;
		this.cls = cls;
		this.groupBy = groupType;

		// setting up date format
		dateFormater = android.text.format.DateFormat.getDateFormat(context);
		if (dateFormater == null) {
			dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		}

		// grouping the tasks
		groupTasks(items);
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * Resetting the last group name makes the first task of the next groupTasks call get a header
	 * even if it matches the group that ended the old list.
	 */
	public void clearTask() {
		tasks.clear();
		tmpLastGroupName = "";
	}

	/**
	 * Appends to the current list rather than replacing it. For each task a header is added when
	 * its key differs from tmpLastGroupName, then the task is tagged with that name and added.
	 * Example by project, input Home, Home, Work, null: header Home, task, task, header Work,
	 * task, header No Project, task. Unsorted input Home, Work, Home gives three headers.
	 */
	public void groupTasks(List<Task> argTasks) {
		// Null or empty input leaves both the list and the last group name unchanged.
		if (argTasks == null || argTasks.size() == 0) {
			return;
		}

		for (int i = 0; i < argTasks.size(); i++) {
			Task tmpTask = argTasks.get(i);

			switch (groupBy) {
			case 0:
				// By Project
				String tmpProject;
				// Null and empty project names share the No Project group, and names are trimmed
				// before comparing, so "Home " and "Home" fall into one group.
				if (tmpTask.getProject() != null
						&& !tmpTask.getProject().equals("")) {
					tmpProject = tmpTask.getProject();
				} else {
					tmpProject = "No Project";
				}

				if (!tmpProject.trim().equals(tmpLastGroupName)) {
					tmpLastGroupName = tmpProject.trim();
					tasks.add(new Task(-1, tmpLastGroupName));
				}
				break;
			case 1:
				// By Priority
				if (tmpTask.getPriorityStr() != tmpLastGroupName) {
					tmpLastGroupName = tmpTask.getPriorityStr();
					tasks.add(new Task(-1, tmpLastGroupName));
				}
				break;
			// A start time counts only when it is present and its type is 0; everything else goes
			// under No Start Date. Two tasks on the same day format to the same string and share
			// one header whatever their times.
			case 2:
				// By Start Date
				if (tmpTask.getStart_time() != null
						&& tmpTask.getStart_time_type() == 0) {
					String tmp = dateFormater.format(tmpTask.getStart_time());
					if (!tmp.equals(tmpLastGroupName)) {
						tmpLastGroupName = tmp;
						tasks.add(new Task(-1, tmpLastGroupName));
					}
				} else {
					String tmp = "No Start Date";
					if (!tmp.equals(tmpLastGroupName)) {
						tmpLastGroupName = tmp;
						tasks.add(new Task(-1, tmpLastGroupName));
					}
				}
				break;
			// Same rule as case 2, using the end time and its type with No Due Date as the
			// fallback.
			case 3:
				// By Due Date
				if (tmpTask.getEnd_time() != null
						&& tmpTask.getEnd_time_type() == 0) {
					String tmp = dateFormater.format(tmpTask.getEnd_time());
					if (!tmp.equals(tmpLastGroupName)) {
						tmpLastGroupName = tmp;
						tasks.add(new Task(-1, tmpLastGroupName));
					}
				} else {
					String tmp = "No Due Date";
					if (!tmp.equals(tmpLastGroupName)) {
						tmpLastGroupName = tmp;
						tasks.add(new Task(-1, tmpLastGroupName));
					}
				}
				break;
			}

			// Each task gets the current group name. When groupBy is outside 0..3 this is whatever
			// name was set last, or the empty string after clearTask.
			tmpTask.setGroupName(tmpLastGroupName);

			tasks.add(tmpTask);
		}
	}

	/**
	 * Position counts header entries as well, since it indexes the flat list; the adapter does not
	 * call notifyDataSetChanged itself.
	 */
	public void removeTask(int location) {
		tasks.remove(location);
	}

	@Override
	public int getCount() {
		return tasks != null ? tasks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return tasks != null && tasks.size() > 0 && position >= 0
				&& position < tasks.size() ? tasks.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Positions outside the list return the position itself instead of a task id.
		return tasks != null && tasks.size() > 0 && position >= 0
				&& position < tasks.size() ? tasks.get(position).getTask_id()
				: position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header entries and out-of-range positions report disabled, so only task rows respond to
		// selection.
		Task tmp = (Task) getItem(position);
		return tmp != null && tmp.getType() != -1 ? super
				.isEnabled(position) : false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		final Task task = tasks.get(position);
		ViewHolder holder;
		View v;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (task.getType() == -1) {
			v = inflater.inflate(R.layout.task_list_row_group, null);
			holder = new ViewHolder();
			holder.tvGroupName = (TextView) v.findViewById(R.id.tvGroupName);
			holder.tvGroupName.setText(task.getGroupName());
		} else {
			v = inflater.inflate(R.layout.task_list_row, null);
			holder = new ViewHolder();
			holder.taskPriority = (ImageView) v
					.findViewById(R.id.ivTaskPriority);
			holder.taskPriority.setVisibility(View.GONE);
			holder.taskTitle = (TextView) v.findViewById(R.id.taskTitle);
			holder.taskProject = (TextView) v.findViewById(R.id.taskProject);
			holder.chkFinish = (ImageView) v.findViewById(R.id.chkFinish);
			holder.star = (ImageView) v.findViewById(R.id.ivStar);
			holder.reminder = (ImageView) v.findViewById(R.id.ivReminder);
			holder.reminder.setVisibility(View.GONE);
			holder.btnAction = (ImageView) v.findViewById(R.id.ivAction);
			holder.rlProject = (RelativeLayout) v.findViewById(R.id.rlProject);

			holder.taskTitle.setText(task.getSubject());
			// A whitespace-only project name hides the project area, the same as a missing one.
			if (task.getProject() != null
					&& !task.getProject().trim().equals("")) {
				holder.rlProject.setVisibility(View.VISIBLE);
				holder.taskProject.setText(task.getProject());
			} else {
				holder.rlProject.setVisibility(View.GONE);
			}

			// setting priority icon
			switch (task.getPriority()) {
			case 0:
				holder.taskPriority.setImageResource(R.drawable.priority_low);
				break;
			case 1:
				holder.taskPriority.setImageResource(R.drawable.priority_normal);
				break;
			case 2:
				holder.taskPriority.setImageResource(R.drawable.priority_high);
				break;
			}

			// setting todo action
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
			}

			// Event handles
			final ViewHolder finalHolder = holder;
			// The listeners capture this position's task; finishing or starring restarts the list
			// activity instead of only changing this row.
			holder.chkFinish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkedChange(task, finalHolder.chkFinish);
				}
			});

			holder.star.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					staredTask(task);
				}
			});

			holder.btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Task taskTmp;
					try {
						// The task is reloaded by id so the action uses its stored phone number,
						// email and cc; a ParseException while loading shows a toast and nothing
						// is sent.
						taskTmp = TaskDao.getTask(mContext.getContentResolver(), task.getTask_id());
						switch (taskTmp.getTodo_type()) {
						case 1:
							ShareSyncUtil.call(mContext,
									taskTmp.getPhone_number());
							break;
						case 2:
							ShareSyncUtil.email(mContext, taskTmp.getEmail(),
									taskTmp.getMail_cc(), taskTmp.getSubject(),
									taskTmp.toString4Share(mContext));
							break;
						case 3:
							ShareSyncUtil.sms(mContext,
									taskTmp.getPhone_number(),
									taskTmp.toString4Share(mContext));
							break;
						}
					} catch (ParseException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "Unable to load this task", Toast.LENGTH_SHORT).show();
					}
				}
			});

			if (task.isStared()) {
				holder.star.setImageResource(R.drawable.star_checked);
			} else {
				holder.star.setImageResource(R.drawable.star_unchecked);
			}

			// A finished task (status 1) shows the done icon and disables a visible action button.
			// Otherwise a due time of type 0 earlier than DateUtil.getToday() shows the overdue
			// icon.
			if (task.getStatus() == 1) {
				holder.chkFinish.setImageResource(R.drawable.chk_finished);
				if (holder.btnAction.getVisibility() == View.VISIBLE) {
					holder.btnAction.setEnabled(false);
				}
			} else if (task.getEnd_time_type() == 0
					&& task.getEnd_time() != null
					&& task.getEnd_time().before(DateUtil.getToday())) {
				holder.chkFinish.setImageResource(R.drawable.chk_overdue);
			} else {
				holder.chkFinish.setImageResource(R.drawable.chk_normal);
			}

			// Reminder
			if (task.getRemind_time() != null) {
				holder.reminder.setVisibility(View.VISIBLE);
			} else {
				holder.reminder.setVisibility(View.GONE);
			}

			// 类型为1时不显示复选框和星标
			if (task.getType() == 1) {
				holder.chkFinish.setVisibility(View.GONE);
				holder.star.setVisibility(View.GONE);
			}
		}
		v.setTag(holder);

		return v;
	}

	// 完成/未完成任务
	private void checkedChange(Task task, ImageView v) {
		// Status 0 becomes 1; any other status, not only 1, is set back to 0. The icon changes at
		// once, and then cls is started again.
		if (task.getStatus() == 0) {
			v.setImageResource(R.drawable.chk_finished);
			TaskDao.changeTaskStatus(mContext, mContext.getContentResolver(),
					task, 1);
		} else {
			v.setImageResource(R.drawable.chk_normal);
			TaskDao.changeTaskStatus(mContext, mContext.getContentResolver(),
					task, 0);
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(mContext, cls);
		bundle.putInt("viewId", viewId);
		// Tag and project extras go in only for positive ids, so a list with neither set receives
		// just viewId.
		if (tagId > 0) {
			bundle.putInt("tagId", tagId);
			bundle.putString("tagName", tagName);
		}

		if (projectId > 0) {
			bundle.putInt("projectId", projectId);
			bundle.putString("projectName", projectName);
		}
		intent.putExtras(bundle);
		// CLEAR_TOP finishes the activities above an existing instance of cls in the task, so
		// repeated clicks do not stack copies of the list.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

	// 设置星标任务
	private void staredTask(Task task) {
		// After TaskDao records the star change, the same restart intent as in checkedChange is
		// built and started.
		TaskDao.staredTask(mContext, task);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(mContext, cls);
		bundle.putInt("viewId", viewId);
		if (tagId > 0) {
			bundle.putInt("tagId", tagId);
			bundle.putString("tagName", tagName);
		}

		if (projectId > 0) {
			bundle.putInt("projectId", projectId);
			bundle.putString("projectName", projectName);
		}
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

	// 控件列表对象
	private class ViewHolder {
		TextView tvGroupName;
		ImageView taskPriority;
		TextView taskTitle;
		TextView taskProject;
		ImageView chkFinish;
		ImageView star;
		ImageView reminder;
		ImageView btnAction;
		RelativeLayout rlProject;
	}
}
